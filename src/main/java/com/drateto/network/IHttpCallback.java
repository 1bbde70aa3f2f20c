/*
 * Receives an HTTP result, or a failure code with its message.
 */
package com.drateto.network;

public interface IHttpCallback {
    void callback(HttpData data);
    void exception(int code, String message);
}
