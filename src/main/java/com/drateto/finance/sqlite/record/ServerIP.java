/*
 * Entry with a long id and three strings, pId, type and ip, with DataCrypt applied to the strings
 * only. encrypt returns an encoded copy, while decrypt decodes in place and returns this.
 */
package com.drateto.finance.sqlite.record;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.CryptUtil;

public class ServerIP implements DataCrypt<ServerIP> {
    private long id;
    private String pId;
    private String type;
    private String ip;

    public long getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getType() {
        return type;
    }

    public String getpId() {
        return pId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    /**
     * Sets only the three strings; id stays 0 until setId is called.
     */
    public ServerIP(String pId, String type, String ip) {
        this.pId = pId;
        this.type = type;
        this.ip = ip;
    }

    public ServerIP() {

    }

    /**
     * Colon-joined id, pId, type and ip, so a record built with ("p", "t", "x") prints as 0:p:t:x;
     * values that contain colons make the parts ambiguous to split.
     */
    @Override
    public String toString() {
        return id + ":" + pId + ":" + type + ":" + ip;
    }

    @Override
    public ServerIP decrypt() {
        pId = CryptUtil.decString(pId);
        type = CryptUtil.decString(type);
        ip = CryptUtil.decString(ip);
        return this;
    }

    @Override
    public ServerIP encrypt() {
        ServerIP record = new ServerIP();
        record.id = id;
        record.pId = CryptUtil.encString(pId);
        record.type = CryptUtil.encString(type);
        record.ip = CryptUtil.encString(ip);
        return record;
    }
}
