package com.drateto.loginflow.object;

/**
 * One candidate server entry of a GSGroup list: its URI and the text shown while it is tried.
 */
public class GSobject {
    public String uri;
    public String desc;

    public GSobject(String uri, String desc) {
        this.uri = uri;
        this.desc = desc;
    }
}
