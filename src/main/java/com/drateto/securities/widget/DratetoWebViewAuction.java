/*
 * A WebView for an auction web site that gives pages a JavaScript bridge named "mobile" whose
 * calls are handed to an IWebViewAuction. The host of the first non-javascript URL loaded is
 * recorded, and certificate selection and PKCS#7 signing requests are passed on only while the
 * current page is on that host. Downloads also go to the IWebViewAuction. getDataStr and
 * getDataStrP7 build the JSON text, with certificate fields and, for P7, a signature, that is
 * returned to the page.
 */
package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewAuction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.CertificateUtility;

@SuppressLint("AddJavascriptInterface")
public class DratetoWebViewAuction extends WebView {

    /**
     * Must be set before the page triggers a download or calls GetVersion or ResetKey, because
     * those paths call it without a null check.
     */
    public IWebViewAuction iWebViewAuction;

    /**
     * 起始網頁 (競價網站) 的主機：憑證與簽章只給它的網頁
     */
    private String startHost;

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    public DratetoWebViewAuction(Context context) {
        super(context);
        this.setDefaultItem();
    }

    public DratetoWebViewAuction(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setDefaultItem();
    }

    public DratetoWebViewAuction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setDefaultItem();
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false; //由webView 自行判定
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    };

    /**
     * Called from every constructor: turns on JavaScript, DOM storage and zoom, installs default
     * clients and registers the bridge.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    public void setDefaultItem() {
        this.setFocusableInTouchMode(true);
        this.requestFocus(View.FOCUS_DOWN);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setBuiltInZoomControls(true); //顯示放大縮小 controler
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setJavaScriptEnabled(true); //可用JS
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);//水平捲軸消失
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        int version = Build.VERSION.SDK_INT;
        if (version < 14) {
            this.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        } else {
            this.getSettings().setTextZoom(100);
        }
        webViewClient = new WebViewClient();
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(new WebChromeClient());

        // Pages reach the bridge as window.mobile; each of its methods that a page calls runs on
        // WebView's own bridge thread, not the UI thread.
        this.addJavascriptInterface(new mobile(), "mobile");
        ACCInfo instance = ACCInfo.getInstance();
        // For two product IDs, and only up to API 17, removes the "accessibility" and
        // "accessibilityTraversal" interfaces that older platform WebViews register themselves, so
        // the page sees only the app's bridge.
        if (instance.getTPProdID().equals("SNP") || instance.getTPProdID().equals("BOT")) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.removeJavascriptInterface("accessibility");
                this.removeJavascriptInterface("accessibilityTraversal");
            }
        }
        // The WebView does not download anything itself; each download URL is handed to
        // iWebViewAuction.doDownload.
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                iWebViewAuction.doDownload(url);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        if (startHost == null && !url.startsWith("javascript:")) {
            startHost = Uri.parse(url).getHost();
        }
        super.loadUrl(url);
    }

    /**
     * 目前的網頁是否在起始網頁的主機上 (UI thread 呼叫)
     */
    private boolean isStartHost() {
        // False when no start host is recorded yet or no page is loaded; getUrl must be read on
        // the UI thread, so callers reach this through post.
        String url = getUrl();
        return startHost != null && url != null && startHost.equals(Uri.parse(url).getHost());
    }

    /**
     * Method names and parameter lists are the ones the page's script calls, so renaming them
     * breaks the page side.
     */
    public class mobile {
        @JavascriptInterface
        public void GetVersion(String funcName) {
            // Replies at once by calling the page's callback, e.g. funcName "cb" and version "1.0"
            // give javascript:cb('0','','','{"version":"1.0"}').
            String version = getResources().getString(R.string.web_auction_ver);
            iWebViewAuction.loadJavaFunction("javascript:" + funcName + "('0','','','{\"version\":\"" + version + "\"}')");
            return;
        }

        @JavascriptInterface
        public void ResetKey(String funcName) {
            iWebViewAuction.loadResetKey(funcName);
            return;
        }

        @JavascriptInterface
        public void SelectSignerEx(String selectFormUrl, String e_serial, String e_issuerdn,
                                   String e_subjectdn, String type_select, String only_cn, String e_country, String e_state, final String funcName) {
            // Only funcName reaches the handler; the host check is posted to the UI thread because
            // isStartHost reads getUrl.
            post(new Runnable() {
                @Override
                public void run() {
                    if (isStartHost()) {
                        iWebViewAuction.loadSelectSigner(funcName);
                    }
                }
            });
            return;
        }

        @JavascriptInterface
        public void SignPkcs7(final String orig, String success_mes, final String funcName) {
            // orig is signed only when the current page is still on the start host; otherwise the
            // call is silently dropped.
            post(new Runnable() {
                @Override
                public void run() {
                    //--只替起始網站的網頁簽章
                    if (isStartHost()) {
                        iWebViewAuction.loadSignP7(orig, funcName);
                    }
                }
            });
            return;
        }
    }

    /**
     * Returns "" when there is no certificate or its serial is empty; a missing start date is
     * filled in by fixCaInfo before the fields are read.
     */
    public String getDataStr(Context context, CaInfo caInfo) {
        String dataStr = "";
        if (caInfo != null && !caInfo.ca_serial.equals("")) {
            if (caInfo.ca_sdate == null || caInfo.ca_sdate.equals("")) {
                //--cal sdate
                CertificateUtility.fixCaInfo(context, caInfo.pid, caInfo.uid, caInfo);
            }
            String issUser = IOUtility.readString(caInfo.ca_issUser);
            // Keys are sn (serial in upper case), ntb and nta (start and expiry), cn, issdn,
            // subdn, an empty certfinger and certb64, joined as plain text with no escaping.
            dataStr = "{\"sn\":\"" + caInfo.ca_serial.toUpperCase() + "\"";
            dataStr += ",\"ntb\":\"" + caInfo.ca_sdate + "\"";
            dataStr += ",\"nta\":\"" + caInfo.ca_expiration_date + "\"";
            dataStr += ",\"cn\":\"" + caInfo.ca_cn + "\"";
            // Issuers containing one fixed name keep their line breaks but lose double quotes;
            // others have each "\n" turned into ",", e.g. "C=TW\nO=X" becomes "C=TW,O=X".
            if (issUser.contains("Chunghwa")) {
                //--移除「"」雙引號
                dataStr += ",\"issdn\":\"" + issUser.replace("\"", "") + "\"";
            } else {
                dataStr += ",\"issdn\":\"" + IOUtility.readString(caInfo.ca_issUser).replace('\n', ',') + "\"";
            }
            dataStr += ",\"subdn\":\"" + IOUtility.readString(caInfo.ca_subject).replace('\n', ',') + "\"";
            dataStr += ",\"certfinger\":\"\"";
            dataStr += ",\"certb64\":\"" + caInfo.ca_cert + "\"}";
        }
        return dataStr;
    }

    /**
     * Like getDataStr, but it signs orig first and puts the signature as the first key; it does
     * not require a non-empty serial.
     */
    public String getDataStrP7(Context context, CaInfo caInfo, String orig) {
        String dataStr = "";
        if (caInfo != null) {
            String pid = caInfo.pid;
            String uid = caInfo.uid;
            if (caInfo.ca_sdate == null || caInfo.ca_sdate.equals("")) {
                //--cal sdate
                CertificateUtility.fixCaInfo(context, pid, uid, caInfo);
            }
            String signature = CertificateUtility.signInVoteP7(context, pid, uid, orig);
            // A null signature gives "", so the page receives no certificate fields at all when
            // signing fails.
            if (signature == null) {
                return "";
            }
            dataStr = "{\"signature\":\"" + signature + "\"";
            dataStr += ",\"sn\":\"" + caInfo.ca_serial.toUpperCase() + "\"";
            dataStr += ",\"ntb\":\"" + caInfo.ca_sdate + "\"";
            dataStr += ",\"nta\":\"" + caInfo.ca_expiration_date + "\"";
            dataStr += ",\"cn\":\"" + caInfo.ca_cn + "\"";
            String issUser = IOUtility.readString(caInfo.ca_issUser);
            if (issUser.contains("Chunghwa")) {
                //--移除「"」雙引號
                dataStr += ",\"issdn\":\"" + issUser.replace("\"", "") + "\"";
            } else {
                dataStr += ",\"issdn\":\"" + IOUtility.readString(caInfo.ca_issUser).replace('\n', ',') + "\"";
            }
            dataStr += ",\"subdn\":\"" + IOUtility.readString(caInfo.ca_subject).replace('\n', ',') + "\"";
            dataStr += ",\"certfinger\":\"\"";
            dataStr += ",\"certb64\":\"" + caInfo.ca_cert + "\"}";
        }
        return dataStr;
    }
}
