/*
 * Checks WebView requests against certificate rules from Certs while
 * CommonInfo.isCertificatePinning is on. A request to broker.asp arms a check, and the next
 * qualifying request is tested with Certs.brokerRequest. If that test fails, the request's thread
 * blocks on waitLock while the main-thread handler shows a dialog. A yes answer adds the request's
 * host and path to allowDomain so later requests there pass. Requests outside these cases are
 * handed to Certs.shouldInterceptRequest or loaded normally.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drateto.security.Certs;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Properties;

public class SecuritiesWebClientHelper {

    private Context context;
    private WebView webView;
    /**
     * Once set to true by a broker.asp request, it stays true for the life of this helper.
     */
    private boolean isBrokerPage;//是否已從 broker.asp 重導向

    public SecuritiesWebClientHelper(Context context) {
        this.context = context;
        isBrokerPage = false;
        needCheck = false;
        allowSkipCertificateCheck = false;
        allowDomain = new ArrayList<>();
        waitLock = new Object();
    }


    /**
     * Returns this so calls can be chained.
     */
    public SecuritiesWebClientHelper setWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    /** event of user to do some response for certificating with domain */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1: {
                    String domain = (String) msg.obj;
                    String[] msgs;
                    if(Certs.checkDomain(domain)) {
                        msgs = Certs.getBlockMessage(domain);
                    } else {
                        msgs = Certs.getBlockMessage(brokerUrl);
                    }
                    // A first entry of "Y" offers yes and no, and any other value only informs.
                    if (msgs[0].equals("Y")) {
                        /** second time alert dialog to show msg ask user sure or not */
                        final Properties properties = CommonUtility.getMessageProperties(context);
                        DialogUtility.showTwoButtonAlertDialog(   /** twin-buttons alert dialog for expired certificate or invalid certificate */
                                context, msgs[1], properties.getProperty("YES"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        /** for custom on consequence event that the buttons to push from twin-buttons dialog */
                                        synchronized (waitLock) {
                                            allowSkipCertificateCheck = true;
                                            waitingAnswer = false;
                                            waitLock.notifyAll();
                                        }
                                    }
                                },
                                properties.getProperty("NO"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        synchronized (waitLock) {
                                            allowSkipCertificateCheck = false;
                                            waitingAnswer = false;
                                            waitLock.notifyAll();
                                        }
                                        dialog.dismiss();
                                    }
                                },
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        /** back or a touch outside answers as NO */
                                        synchronized (waitLock) {
                                            allowSkipCertificateCheck = false;
                                            waitingAnswer = false;
                                            waitLock.notifyAll();
                                        }
                                    }
                                }
                        ).show();
                    } else {
                        /** single-button dialog for other kind problems */
                        DialogUtility.showSimpleAlertDialog(context, msgs[1]).show();
                        // The waiter is released as soon as the dialog is shown, with
                        // allowSkipCertificateCheck unchanged, so the blocked request gets the
                        // empty response.
                        synchronized (waitLock) {
                            waitingAnswer = false;
                            waitLock.notifyAll();
                        }
                    }
                } break;
            }
        }
    };

    private String brokerUrl;//完整的 broker.asp 路徑
    private boolean needCheck;//當第一次進入 broker.asp 時為 true
    private boolean allowSkipCertificateCheck;//user 選擇是否跳過憑證檢查
    private ArrayList<String> allowDomain;//user 允許的 domain
    /**
     * Guards waitingAnswer and allowSkipCertificateCheck between the main thread and the request
     * thread.
     */
    private Object waitLock;
    private boolean waitingAnswer;

    /**
     * WebView calls this off the main thread, which is what lets it block while the dialog runs on
     * the main looper. Returning null lets WebView load the request normally.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
        /** initial to check request url and judge what destination */
        final String URL = request.getUrl().toString();

        /** FOR SPECIAL! URL PROCESSING
        * 有些 url 是會帶數個參數，但其實只需要根據 host 和 path，所以需去除 query */
        final String clearURL = getClearURL(URL);
        /** 當前處理的 url 是完整帶 broker.asp，表示想經由 broker.asp 進入下一頁
         * 標記經由 broker.asp 重新導向 */
        if(URL.contains("/broker.asp")) {
            // The broker.asp request itself loads normally and only arms the check for the next
            // request.
            isBrokerPage = true;
            needCheck = true;
            brokerUrl = URL;
            return null;
        }
        if(CommonInfo.isCertificatePinning) {
            // These are substring tests anywhere in the URL, so for example a URL containing
            // ".json" also matches ".js".
            if(!URL.contains(".js") && !URL.contains(".css") && !URL.contains(".ico")) {
                if(Certs.needCheckCert(URL)) {
                    // Entered when broker.asp has not been seen, or when it has been seen and the
                    // check is still armed. The direct check then runs only for the first request
                    // after broker.asp, or for a POST when broker.asp was never seen. Other cases
                    // go to Certs.shouldInterceptRequest.
                    if(!isBrokerPage || needCheck) {
                        if((isBrokerPage && needCheck) ||
                                (!isBrokerPage && !needCheck && (request.getMethod().equals("POST")))) {
                            // Disarmed first, so only one request per broker.asp visit gets the
                            // direct check.
                            needCheck = false;

                            // Matches on host plus path from getClearURL. For example, host h,
                            // path /p and any query give "h/p".
                            if(!allowDomain.isEmpty()) {
                                if(allowDomain.contains(clearURL)) {
                                    /** Allowable to pass. */
                                    return null;
                                }
                            }
                            /** skip when this url needs no certificate check */
                            if(!Certs.needCheckCert(request.getUrl().toString())) {
                                return null;
                            } else {
                                /** 通過 broker 檢查就直接放行 */
                                if(Certs.brokerRequest(view, request)) {
                                    return null;
                                } else {
                                    /** first time alert dialog to show loading fail */
                                    synchronized (waitLock) {
                                        waitingAnswer = true;
                                    }
                                    handler.sendMessage(handler.obtainMessage(1, URL));
                                    synchronized (waitLock) {
                                        /** block this request until the user answers the dialog */
                                        try {
                                            // Loops to stay blocked through spurious wakeups until
                                            // a dialog callback clears the flag.
                                            while (waitingAnswer) {
                                                waitLock.wait();
                                            }
                                        } catch (InterruptedException e) {
                                            // On interrupt the request continues with whatever
                                            // allowSkipCertificateCheck holds.
                                            e.printStackTrace();
                                        }
                                    }
                                    if (allowSkipCertificateCheck) {
                                        /** 1st, reset the flag, 2nd, add domain to trusted list */
                                        allowSkipCertificateCheck = false;
                                        allowDomain.add(clearURL);
                                        return null;
                                    }
                                    // A response with no mime type, encoding or data, which
                                    // replaces the blocked resource.
                                    return new WebResourceResponse(null, null, null);
                                }
                            }
                        }

                        // A blocked load sends message 1 with no obj, so the handler gets a null
                        // domain, and no thread waits on the dialog it shows.
                        return Certs.shouldInterceptRequest(view, request, new Certs.OnResultListener() {
                            @Override
                            public void onPreventedLoading() {
                                /** Invalid certificate can not do any thing for process. */
                                handler.sendEmptyMessage(1);
                            }
                            @Override
                            public void onLoaded() {
                                /** Valid certificate not interfere. */
                            }
                        });
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reduces a URL to host plus path. Empty or null input and non-http(s) schemes come back
     * unchanged, and so does a URL that fails to parse.
     */
    private String getClearURL(String fullURL) {
        /** return safe to pass under condition if the url is empty */
        if(TextUtils.isEmpty(fullURL)) {
            return fullURL;
        }
        if(fullURL.startsWith("http:") || fullURL.startsWith("https:")) {
            try {
                URI uri = new URI(fullURL);
                fullURL = uri.getHost() + uri.getPath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return fullURL;
    }
}
