package com.drateto.network;

/**
 * 以 POST 送出 DratetoHttpParams（C2SDataType 0 送 kv，1 送 b），結果交給 params.callback
 */
public class DratetoHttpPost implements Runnable {
    protected DratetoHttpParams params;

    public DratetoHttpPost(DratetoHttpParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        params.method = "POST";
        params.header = params.headerWithUserAgent();
        new DratetoHttp().send(params);
    }
}
