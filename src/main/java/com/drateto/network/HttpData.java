/*
 * Outcome of one HTTP request: status, body as text or bytes, error text, headers.
 */
package com.drateto.network;

public class HttpData {
    public static final int OK = 200;
    public int code;
    public String data;
    public String message;
    public byte[] b;
    public Object obj;
    //Key-Value pairs
    public String[][] header;
}
