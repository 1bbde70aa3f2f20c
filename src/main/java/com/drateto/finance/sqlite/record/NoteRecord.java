/*
 * Stock note record holding a unique id, user, creation and update times, stock code, note text
 * and stock title as strings, plus delete, insert and update markers. The text fields start as
 * empty strings rather than null. encrypt produces a new encoded copy and leaves this one plain.
 * decrypt decodes this object in place and returns it, so only objects holding encoded values
 * should be decrypted.
 */
package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.CryptUtil;

public class NoteRecord implements DataCrypt<NoteRecord> {
    private int     id;
    /**
     * Status markers that encrypt carries unchanged; in this class only their setters change them.
     */
    private boolean delete      = false;
    private boolean insert      = false;
    private boolean update      = false;
    /**
     * Text identifier kept apart from the int id; unlike id, it is encoded by encrypt.
     */
    private String  unique_Id   = "";
    private String  user_Id     = "";
    private String  create_time = "";
    private String  update_time = "";
    private String  stk_code    = "";
    private String  note_content  = "";
    private String  stk_title   = "";

    public String getCreateTime() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public String getNoteContent() {
        return note_content;
    }

    public String getStkCode() {
        return stk_code;
    }

    public String getStkTitle() {
        return stk_title;
    }

    public String getUniqueId() {
        return unique_Id;
    }

    public String getUpdateTime() {
        return update_time;
    }

    public String getUserId() {
        return user_Id;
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

    public void setCreateTime(String create_time) {
        this.create_time = create_time;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsert(boolean insert) {
        this.insert = insert;
    }

    public void setNoteContent(String note_content) {
        this.note_content = note_content;
    }

    public void setStkCode(String stk_code) {
        this.stk_code = stk_code;
    }

    public void setStkTitle(String stk_title) {
        this.stk_title = stk_title;
    }

    public void setUniqueId(String unique_Id) {
        this.unique_Id = unique_Id;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setUpdateTime(String update_time) {
        this.update_time = update_time;
    }

    public void setUserId(String user_Id) {
        this.user_Id = user_Id;
    }


    /**
     * Decodes all seven text fields in place and returns this, leaving id and the markers
     * unchanged; a second call would decode the already decoded text again.
     */
    @Override
    public NoteRecord decrypt() {
        unique_Id = CryptUtil.decString(unique_Id);
        user_Id = CryptUtil.decString(user_Id);
        create_time = CryptUtil.decString(create_time);
        update_time = CryptUtil.decString(update_time);
        stk_code = CryptUtil.decString(stk_code);
        note_content = CryptUtil.decString(note_content);
        stk_title = CryptUtil.decString(stk_title);
        return this;
    }

    /**
     * Builds a fresh record so the caller keeps its plain values; id and the three markers are
     * copied raw, and all seven strings, timestamps included, are encoded.
     */
    @Override
    public NoteRecord encrypt() {
        NoteRecord record = new NoteRecord();
        record.id = id;
        record.delete = delete;
        record.insert = insert;
        record.update = update;
        record.unique_Id = CryptUtil.encString(unique_Id);
        record.user_Id = CryptUtil.encString(user_Id);
        record.create_time = CryptUtil.encString(create_time);
        record.update_time = CryptUtil.encString(update_time);
        record.stk_code = CryptUtil.encString(stk_code);
        record.note_content = CryptUtil.encString(note_content);
        record.stk_title = CryptUtil.encString(stk_title);
        return record;
    }
}
