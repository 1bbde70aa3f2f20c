/*
 * Screens WebView resource requests when certificate pinning is on, letting each through or
 * blocking it, and tells the user about blocks. shouldInterceptRequest runs off the UI thread, so
 * a blocked request records its URL in Certs and posts message 1 to the handler. The handler shows
 * the block dialog and, when Certs allows it, lets the user add the URL to a temporary allow list
 * and reload. The broker and needCheck flags carry state between requests: a broker.asp request
 * arms one check of the next eligible request, as does the first POST seen with both flags clear,
 * and after that check later requests pass without it.
 */
package com.drateto.function.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.drateto.security.Certs;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Properties;

public class SecureWebViewClient extends WebViewClient {
    private boolean broker;
    private boolean needCheck;
    private WebView webView;
    private Context context;
    /**
     * Built without a Looper argument, so it runs on the thread that creates this client; that
     * thread needs a Looper, and must be the UI thread for the dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Index 0 equal to "Y" offers a Yes/No choice to allow the URL for now; index 1 is
                // the message text, where {@Server} is filled with the host of the last blocked
                // URL.
                String[] msgs = Certs.getBlockMessage();
                String error = msgs[1];
                Uri uri = Uri.parse(Certs.getLastUrl());

                // 尋找 Server 字樣並替換為網域
                if (error.contains("{@Server}"))
                    error = error.replace("{@Server}", uri.getHost());

                if (msgs[0].equals("Y")) {
                    Properties p = CommonUtility.getMessageProperties(context);
                    // 暫時允許
                    DialogUtility.showTwoButtonAlertDialog(context, error, p.getProperty("YES"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String url = Certs.getLastUrl();
                            // 加入暫時允許名單
                            Certs.addTempAllowUrl(url);
                            webView.loadUrl(url);
                        }
                    }, p.getProperty("NO"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                } else {
                    DialogUtility.showSimpleAlertDialog(context, error).show();
                }
            }
        }
    };

    public SecureWebViewClient(WebView view) {
        webView = view;
        context = webView.getContext();
    }

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
        String url = request.getUrl().toString();
        String path = request.getUrl().getPath();
        path = (path == null) ? "" : path;
        String host = request.getUrl().getHost();
        // 遇到 “/broker.asp” 時標記下一個請求需要檢查
        if (path.contains("/broker.asp")) {
            // Set even when pinning is off, because this test runs before the CertificatePinning
            // test.
            broker = true;
            needCheck = true;
            return super.shouldInterceptRequest(view, request);
        }
        // Analytics requests bypass the pinning checks.
        if ("www.google-analytics.com".equalsIgnoreCase(host)){
            return super.shouldInterceptRequest(view, request);
        }
        if (CommonInfo.isCertificatePinning) {
            // 過濾 js css ico
            if (path.endsWith(".js") || path.endsWith(".css") || path.endsWith(".ico"))
                return super.shouldInterceptRequest(view, request);
            // broker 流程已檢查過
            else if (broker && !needCheck)
                return super.shouldInterceptRequest(view, request);
                // BROKER URL 需要做檢查
            else if ((broker && needCheck) || (!broker && !needCheck && request.getMethod().equals("POST"))) {
                // Flags change before the check, so this branch runs once: whatever the result,
                // later requests fall into the broker && !needCheck pass-through, and nothing in
                // this class clears broker.
                broker = true;
                needCheck = false;
                // 檢查 POST URL BASE 是否正確
                if (Certs.brokerRequest(view, request))
                    return super.shouldInterceptRequest(view, request);
                Certs.setLastError(url, null);
                handler.sendEmptyMessage(1);
                // Returning an empty response instead of null keeps the WebView from loading the
                // real resource.
                return new WebResourceResponse(null, null, null);
            } else {
                // All other requests go through Certs' own check, which calls onPreventedLoading
                // when it blocks; onLoaded needs no action here.
                return Certs.shouldInterceptRequest(view, request, new Certs.OnResultListener() {
                    @Override
                    public void onPreventedLoading() {
                        Certs.setLastError(request.getUrl().toString(), null);
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onLoaded() {
                    }
                });
            }
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }
}
