/*
 * Watch-list entry tying a product, user and group to one stock, with name, type, market type and
 * a sound flag as text, plus delete, insert and update markers. The text fields start as empty
 * strings and sound_flag starts as "false", so the equality checks can call equals on them unless
 * a setter stored null. encrypt returns a fresh encoded copy, while decrypt decodes this object in
 * place. Three isEquals overloads match records by key fields rather than by every field.
 */
package com.drateto.finance.sqlite.record;

import android.text.TextUtils;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.CryptUtil;

public class CustomListGroupRecordV2 implements DataCrypt<CustomListGroupRecordV2> {
    private int     id;
    /**
     * Status markers that encrypt copies unchanged and toString shows; in this class only their
     * setters change them.
     */
    private boolean delete       = false;
    private boolean insert       = false;
    private boolean update       = false;
    private String  product_id   = "";
    private String  user_id      = "";
    private String  group_id     = "";
    private String  stk_code     = "";
    private String  stk_name     = "";
    private String  stk_type     = "";
    private String  stk_market_type = "";
    private String  sound_flag      = "false";

    public String getGroupId() {
        return group_id;
    }

    public int getId() {
        return id;
    }

    public String getProductId() {
        return product_id;
    }

    public String getSoundFlag() {
        return sound_flag;
    }

    public String getStkCode() {
        return stk_code;
    }

    public String getStkMarketType() {
        return stk_market_type;
    }

    public String getStkName() {
        return stk_name;
    }

    public String getStkType() {
        return stk_type;
    }

    public String getUserId() {
        return user_id;
    }

    public boolean isDelete() {
        return delete;
    }

    /**
     * Matches on product, user, group and stock code only, ignoring id, names, types, sound flag
     * and the markers; a null argument gives false. Example: two records that differ only in
     * stk_name count as equal.
     */
    public boolean isEquals(CustomListGroupRecordV2 o) {
        if (o == null) {
            return false;
        }

        if (product_id.equals(o.getProductId()) && user_id.equals(o.getUserId()) && group_id.equals(o.getGroupId()) && stk_code.equals(o.getStkCode())) {
            return true;
        }
        else {
            return false;
        }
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

    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsert(boolean insert) {
        this.insert = insert;
    }

    public void setProductId(String product_id) {
        this.product_id = product_id;
    }

    public void setSoundFlag(String sound_flag) {
        this.sound_flag = sound_flag;
    }

    public void setStkCode(String stk_code) {
        this.stk_code = stk_code;
    }

    public void setStkMarketType(String stk_market_type) {
        this.stk_market_type = stk_market_type;
    }

    public void setStkName(String stk_name) {
        this.stk_name = stk_name;
    }

    public void setStkType(String stk_type) {
        this.stk_type = stk_type;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Single-line dump of every field in declaration order, such as
     * {id:3,product_id:...,update:false}, showing values as currently held, whether encoded or
     * plain.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("id:" + this.id);
        builder.append(",product_id:" + this.product_id);
        builder.append(",user_id:" + this.user_id);
        builder.append(",group_id:" + this.group_id);
        builder.append(",stk_code:" + this.stk_code);
        builder.append(",stk_name:" + this.stk_name);
        builder.append(",stk_type:" + this.stk_type);
        builder.append(",stk_market_type:" + this.stk_market_type);
        builder.append(",sound_flag:" + this.sound_flag);
        builder.append(",delete:" + this.delete);
        builder.append(",insert:" + this.insert);
        builder.append(",update:" + this.update);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Replaces each text field with its decoded value in place and returns this, leaving id and
     * the three markers untouched; call it on values produced by encrypt.
     */
    @Override
    public CustomListGroupRecordV2 decrypt() {
        product_id = CryptUtil.decString(product_id);
        user_id = CryptUtil.decString(user_id);
        group_id = CryptUtil.decString(group_id);
        stk_code = CryptUtil.decString(stk_code);
        stk_name = CryptUtil.decString(stk_name);
        stk_type = CryptUtil.decString(stk_type);
        stk_market_type = CryptUtil.decString(stk_market_type);
        sound_flag = CryptUtil.decryptString(sound_flag);
        return this;
    }

    /**
     * Returns a new encoded record and leaves this one plain; id and the three markers are copied
     * raw, and all eight strings are encoded.
     */
    @Override
    public CustomListGroupRecordV2 encrypt() {
        CustomListGroupRecordV2 record = new CustomListGroupRecordV2();
        record.id = id;
        record.delete = delete;
        record.insert = insert;
        record.update = update;
        record.product_id = CryptUtil.encString(product_id);
        record.user_id = CryptUtil.encString(user_id);
        record.group_id = CryptUtil.encString(group_id);
        record.stk_code = CryptUtil.encString(stk_code);
        record.stk_name = CryptUtil.encString(stk_name);
        record.stk_type = CryptUtil.encString(stk_type);
        record.stk_market_type = CryptUtil.encString(stk_market_type);
        record.sound_flag = CryptUtil.encString(sound_flag);
        return record;
    }

    /**
     * Matches on product and user only. An empty or null argument gives false before any
     * comparison, so isEquals("", "u") is false even when this record holds "" and "u".
     */
    public boolean isEquals(String productId, String userId){
        if(TextUtils.isEmpty(productId) || TextUtils.isEmpty(userId))
            return false;

        if(product_id.equals(productId) && user_id.equals(userId)){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Adds a group check on top of the two-key match: an empty or null groupId returns false at
     * once, then product and user must match, then group_id must equal groupId.
     */
    public boolean isEquals(String productId, String userId, String groupId){
        if(TextUtils.isEmpty(groupId))
            return false;
        if(isEquals(productId, userId)){
            if(group_id.equals(groupId)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

}
