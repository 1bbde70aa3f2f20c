/*
 * Called with a telegram reply, or when a request timed out.
 */
package com.drateto.network;

public interface ICallback {
    void callback(TelegramData data);
    void callbackTimeout();
}
