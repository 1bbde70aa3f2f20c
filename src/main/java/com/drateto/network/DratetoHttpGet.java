/*
 * Each run sets the given params' method to GET and their header to headerWithUserAgent's result,
 * changing the caller's object. It then sends the params with a new DratetoHttp.
 */
package com.drateto.network;

/**
 * 以 GET 送出 DratetoHttpParams，結果交給 params.callback
 */
public class DratetoHttpGet implements Runnable {
    protected DratetoHttpParams params;

    public DratetoHttpGet(DratetoHttpParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        params.method = "GET";
        params.header = params.headerWithUserAgent();
        new DratetoHttp().send(params);
    }
}
