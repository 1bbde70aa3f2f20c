/*
 * Serializable group record holding an int id, five text fields and an int index, with DataCrypt
 * applied to the text fields only. encrypt returns a new encoded copy and leaves this object
 * plain. decrypt rewrites this object's fields in place and returns it, so encrypt().decrypt()
 * yields a separate plain copy.
 */
package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.CryptUtil;

import java.io.Serializable;

public class CustomListGroupData implements Serializable, DataCrypt<CustomListGroupData> {
    /**
     * Fixed serial version; changing it stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = -2190839934416915450L;

    private int id;
    private String groupName;
    private String groupCode;
    private String groupType;
    private String tp;
    private String userId;
    private int    index;

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getTp() {
        return tp;
    }

    public String getUserId() {
        return userId;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Copies all seven fields into a fresh instance without calling Object.clone, so no Cloneable
     * is needed; strings are shared references, and String is immutable.
     */
    @Override
    public CustomListGroupData clone() {
        CustomListGroupData cloneData = new CustomListGroupData();
        cloneData.id = this.id;
        cloneData.groupName = this.groupName;
        cloneData.groupCode = this.groupCode;
        cloneData.groupType = this.groupType;
        cloneData.tp = this.tp;
        cloneData.userId = this.userId;
        cloneData.index = this.index;
        return cloneData;
    }

    /**
     * Mutates this object: each text field is replaced by its decoded value, while id and index
     * stay as they are. Run it only on values produced by encrypt, since a second call decodes the
     * already decoded text again.
     */
    @Override
    public CustomListGroupData decrypt() {
        setGroupName(CryptUtil.decString(groupName));
        setGroupCode(CryptUtil.decString(groupCode));
        setGroupType(CryptUtil.decString(groupType));
        setTp(CryptUtil.decString(tp));
        setUserId(CryptUtil.decString(userId));
        return this;
    }

    /**
     * Builds a new record so the caller's plain copy is untouched; id and index are copied raw
     * because only the five strings are encoded.
     */
    @Override
    public CustomListGroupData encrypt() {
        CustomListGroupData record = new CustomListGroupData();
        record.id = id;
        record.setGroupName(CryptUtil.encString(groupName));
        record.setGroupCode(CryptUtil.encString(groupCode));
        record.setGroupType(CryptUtil.encString(groupType));
        record.setTp(CryptUtil.encString(tp));
        record.setUserId(CryptUtil.encString(userId));
        record.index = index;
        return record;
    }

}
