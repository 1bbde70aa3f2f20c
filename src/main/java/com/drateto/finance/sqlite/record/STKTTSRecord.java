/*
 * Record linking a group, pid, sId and sName to a tts text value, with delete, insert and update
 * markers. Its string fields start as null until set. encrypt returns a new encoded copy, while
 * decrypt decodes this object's fields in place through the setters and returns it.
 */
package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.CryptUtil;

public class STKTTSRecord implements DataCrypt<STKTTSRecord> {
    private int id;
    private boolean delete = false;
    private boolean insert = false;
    private boolean update = false;
    private String group;
    private String pid;
    private String sId;
    private String sName;
    private String tts;

    public String getGroup() {
        return group;
    }

    public int getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getSId() {
        return sId;
    }

    public String getSName() {
        return sName;
    }

    public String getTTS() {
        return tts;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isInsert() {
        return insert;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsert(boolean insert) {
        this.insert = insert;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public void setSName(String sName) {
        this.sName = sName;
    }

    public void setTTS(String tts) {
        this.tts = tts;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * Decodes the five strings in place through the setters and returns this; id and the markers
     * stay as they are, and a second call decodes again.
     */
    @Override
    public STKTTSRecord decrypt() {
        setGroup(CryptUtil.decString(group));
        setPid(CryptUtil.decString(pid));
        setSId(CryptUtil.decString(sId));
        setSName(CryptUtil.decString(sName));
        setTTS(CryptUtil.decString(tts));
        return this;
    }

    /**
     * Works on a new instance so this record keeps its plain strings; id and the three markers are
     * copied raw, and only the five strings are encoded.
     */
    @Override
    public STKTTSRecord encrypt() {
        STKTTSRecord record = new STKTTSRecord();
        record.id = id;
        record.delete = delete;
        record.insert = insert;
        record.update = update;
        record.setGroup(CryptUtil.encString(group));
        record.setPid(CryptUtil.encString(pid));
        record.setSId(CryptUtil.encString(sId));
        record.setSName(CryptUtil.encString(sName));
        record.setTTS(CryptUtil.encString(tts));
        return record;
    }
}
