/*
 * Request body for the MTF login, with every field a public String. Gson by default leaves out
 * null fields, so unset values are missing from the JSON rather than sent as null.
 */
package com.drateto.telegram.object.mtf;

/**
 * MTF /v2/login 的請求內容（以 Gson 轉成 JSON 送出）
 */
public class PutLogin {
    public String pid;
    public String app_key;
    public String app_ver;
    public String app_ver_name;
    public String platform;
    public String platform_os;
    public String device;
    public String device_mode;
    public String conn_type;
    public String hid;
    public String uid;
    public String acc;
    public String type;
    public String gsn;
}
