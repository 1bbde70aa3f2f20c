/*
 * Sends params as a GET with User-Agent merged into the header, then reports the result itself:
 * callback on OK, otherwise the IHttpCallbackV2 exception overload carrying the HttpData, or the
 * plain one.
 */
package com.drateto.network;

/**
 * GET 版本三：失敗時若 callback 是 IHttpCallbackV2，連同 HttpData（帶著 params.mobj）一起回傳，
 * 讓呼叫端知道是哪一個請求失敗
 */
public class DratetoHttpGetV3 implements Runnable {
    private DratetoHttpParams params;

    public DratetoHttpGetV3(DratetoHttpParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        IHttpCallback callback = params.callback;
        params.method = "GET";
        params.header = params.headerWithUserAgent();
        // Detached during send and put back afterwards, so send sees no callback.
        params.callback = null;
        HttpData data = new DratetoHttp().send(params);
        params.callback = callback;
        if (callback == null) {
            return;
        }
        if (data.code == HttpData.OK) {
            callback.callback(data);
        } else if (callback instanceof IHttpCallbackV2) {
            ((IHttpCallbackV2) callback).exception(data.code, data.message, data);
        } else {
            callback.exception(data.code, data.message);
        }
    }
}
