package com.drateto.network;

/**
 * One package read from a socket: the server it came from, its header and its content.
 * Peter (%9(@) servers fill packageHeader {package no, content length, telegram id};
 * RDX servers fill routeId; RD2 smart servers fill rd2Header.
 */
public class DratetoPackage {
    public String serverName;
    public String serverType;
    public int[] packageHeader;
    public byte[] content;
    public int routeId;
    public RD2Header rd2Header;
    public String funcId;
    public String checkCode;//server 回傳驗證用的checkCode
    public String clientSendChkCode;//client端送出的checkCode

    public static class RD2Header {
        public short data_len;
        public short head_len;
        public short body_len;
        public short body_org_len;
        public int message_id;
        public byte info;
        public short serial_no;
        public byte crypt;
        public byte compress;
        public short splitNums;
        public short splitIndex;
    }

    /**
     * 取出電文中 CHKCODE= 的值（到 ';' 或 ',' 為止），沒有則回傳 null
     */
    public static String getCheckCode(String telegram) {
        if (telegram == null) {
            return null;
        }
        int index = telegram.indexOf("CHKCODE=");
        if (index < 0) {
            return null;
        }
        index += 8;
        int end = index;
        while (end < telegram.length() && telegram.charAt(end) != ';' && telegram.charAt(end) != ',') {
            end++;
        }
        return telegram.substring(index, end);
    }

    /**
     * 由這個封包所回覆的電文取出 checkCode 並記在封包上
     */
    public String obtainAndSetupCheckCode(String telegram) {
        checkCode = getCheckCode(telegram);
        return checkCode;
    }
}
