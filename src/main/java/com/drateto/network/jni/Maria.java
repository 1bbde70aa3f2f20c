/*
 * Holds a server lookup's fields as strings, each defaulting to empty.
 */
package com.drateto.network.jni;

public class Maria {
    public String rc = "";

    public String token = "";

    public String ip = "";

    public String port = "";
}
