/*
 * Sets params.method to GET and hands params to DratetoOkHttp.send, which reports to
 * params.callback.
 */
package com.drateto.network;

/**
 * 以 OkHttp 的 GET 送出 DratetoHttpParams，結果交給 params.callback
 */
public class DratetoOkHttpGet implements Runnable {
    private DratetoHttpParams params;

    public DratetoOkHttpGet(DratetoHttpParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        params.method = "GET";
        new DratetoOkHttp().send(params);
    }
}
