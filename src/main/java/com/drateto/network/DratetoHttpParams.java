package com.drateto.network;

import java.util.HashMap;

/**
 * One HTTP request for DratetoHttp and its runners.
 * C2SDataType: 0 = kv sent form-encoded, 1 = b sent as is.
 * S2CDataType: 2 = answer as string (HttpData.data), 3 = answer as bytes (HttpData.b).
 */
public class DratetoHttpParams {
    public String url;
    public String method = "GET";
    public String userAgent;
    //Key-Value pairs
    public String[][] header;
    public HashMap<String, String> kv;
    public byte[] b;
    public int C2SDataType;
    public int S2CDataType;
    public int connectTimeout;
    public int readTimeout;
    public Object mobj;
    public IHttpCallback callback;

    /**
     * header 加上 User-Agent（header 已有者不重覆加）
     */
    String[][] headerWithUserAgent() {
        if (userAgent == null) {
            return header;
        }
        int length = header == null ? 0 : header.length;
        for (int i = 0; i < length; i++) {
            if ("User-Agent".equalsIgnoreCase(header[i][0])) {
                return header;
            }
        }
        String[][] result = new String[length + 1][];
        if (length > 0) {
            System.arraycopy(header, 0, result, 0, length);
        }
        result[length] = new String[]{"User-Agent", userAgent};
        return result;
    }
}
