/*
 * Runs one blocking OkHttp request described by DratetoHttpParams and returns the result as
 * HttpData, also passing it to params.callback when one is set. send builds the request from the
 * URL, the headers from headerWithUserAgent and, for POST, a body from buildBody. buildClient
 * makes a fresh client for each call, with optional pinning and timeouts. Response headers are
 * copied in order, and the body is read once and kept as text or bytes according to S2CDataType.
 * Once a response exists, it is closed in a finally block.
 */
package com.drateto.network;

import com.drateto.security.Certs;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 以 OkHttp 送出 DratetoHttpParams；憑證需要檢查的網址（Certs）以 public key pinning 連線。
 * 回傳的 HttpData 與 DratetoHttp 相同：200 時依 S2CDataType 填 data 或 b，否則 code 為 server 狀態或 -10001。
 */
public class DratetoOkHttp {

    private OkHttpClient buildClient(DratetoHttpParams mhp) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Pinning applies only to URLs that Certs.needCheckCert accepts, and the pins are
        // requested with the "sha256/" prefix that OkHttp's CertificatePinner expects.
        if (Certs.needCheckCert(mhp.url)) {
            builder.certificatePinner(Certs.getCertificatePinner(mhp.url, "sha256/"));
        }
        // Values are milliseconds, and zero or a negative value leaves OkHttp's default in place.
        if (mhp.connectTimeout > 0) {
            builder.connectTimeout(mhp.connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (mhp.readTimeout > 0) {
            builder.readTimeout(mhp.readTimeout, TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }

    private RequestBody buildBody(DratetoHttpParams mhp) {
        // Form encoding is used only when the type is 0 and kv exists. Otherwise b goes out raw
        // with no media type, and a null b becomes an empty body.
        if (0 == mhp.C2SDataType && mhp.kv != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> item : mhp.kv.entrySet()) {
                form.add(item.getKey(), item.getValue());
            }
            return form.build();
        }
        return RequestBody.create(mhp.b == null ? new byte[0] : mhp.b, null);
    }

    public HttpData send(DratetoHttpParams mhp) {
        HttpData hd = new HttpData();
        if (mhp.mobj != null) {
            hd.obj = mhp.mobj;
        }
        try {
            Request.Builder request = new Request.Builder().url(mhp.url);
            String[][] header = mhp.headerWithUserAgent();
            if (header != null) {
                for (int i = 0; i < header.length; i++) {
                    request.header(header[i][0], header[i][1]);
                }
            }
            if ("POST".equals(mhp.method)) {
                request.post(buildBody(mhp));
            } else {
                request.get();
            }

            Response response = buildClient(mhp).newCall(request.build()).execute();
            try {
                Headers headers = response.headers();
                hd.header = new String[headers.size()][2];
                for (int i = 0; i < headers.size(); i++) {
                    hd.header[i][0] = headers.name(i);
                    hd.header[i][1] = headers.value(i);
                }
                ResponseBody body = response.body();
                // The body is read in full before the status is checked, so error replies are
                // consumed too. An S2CDataType other than 2 or 3 fills neither data nor b.
                byte[] bytes = body == null ? new byte[0] : body.bytes();
                if (response.code() == HttpData.OK) {
                    hd.code = HttpData.OK;
                    if (2 == mhp.S2CDataType) {
                        hd.data = new String(bytes, "UTF-8");
                    } else if (3 == mhp.S2CDataType) {
                        hd.b = bytes;
                    }
                    if (mhp.callback != null) {
                        mhp.callback.callback(hd);
                    }
                } else {
                    hd.code = response.code();
                    hd.message = response.message();
                    if (mhp.callback != null) {
                        mhp.callback.exception(hd.code, hd.message);
                    }
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // A failure while building, sending or reading is reported as -10001 with the
            // exception's message.
            hd.code = -10001;
            hd.message = e.getMessage();
            if (mhp.callback != null) {
                mhp.callback.exception(hd.code, hd.message);
            }
        }
        return hd;
    }
}
