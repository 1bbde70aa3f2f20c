/*
 * Holds a D2Q reply's header fields and body. The constructor sets strings to empty and numbers to
 * zero, but leaves content null.
 */
package com.drateto.network.jni;

public class D2QData{
    public String func;
    public int sno;
    public String returnCode;
    public int contentlength;
    public int rowcount;
    public String expires;
    public String lastmodified;
    public byte[] content;

    public D2QData()
    {
        func = "";
        sno = 0;
        returnCode = "";
        contentlength = 0;
        rowcount = 0;
        expires = "";
        lastmodified = "";
    }
}
