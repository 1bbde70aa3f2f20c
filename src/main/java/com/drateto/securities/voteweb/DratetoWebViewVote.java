/*
 * Hosts a voting web page in a WebView that every constructor configures through setDefaultItem.
 * Each page load shows a progress dialog until the page finishes. Links stay in the view only when
 * they keep the current host, and load errors send the user back to the vote main screen. Page
 * script reaches the app through a JavaScript bridge named "mobile", and both the bridge methods
 * and the WebViewClient callbacks forward to the iWebViewVote field, so that field needs to be
 * assigned before a page is loaded. getDataStrP7 builds the signed payload that goes back to the
 * page after a signing request.
 */
package com.drateto.securities.voteweb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewVote;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.Logger;

public class DratetoWebViewVote extends WebView {
    private ProgressDialog mProgress;
    /**
     * Receives the requests that the bridge methods and the client callbacks pass on.
     */
    public IWebViewVote iWebViewVote;

    public DratetoWebViewVote(Context context) {
        super(context);
        setDefaultItem();
    }

    public DratetoWebViewVote(Context context, AttributeSet attrs, int deftStyle) {
        super(context, attrs, deftStyle);
        setDefaultItem();
    }

    public DratetoWebViewVote(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultItem();
    }

    /**
     * Returns a JSON object string holding the signature from CertificateUtility.signInVoteP7, the
     * certificate serial in upper case and the pid, for example signature "S", serial "ab12" and
     * pid "P" give {"signature":"S","sn":"AB12","pid":"P"}. The result is an empty string when ca
     * is null or signing returns null.
     */
    public String getDataStrP7(Context context, CaInfo ca, String certSerialno) {
        String data = "";
        if (ca != null) {
            String pid = ca.pid;
            String signature = CertificateUtility.signInVoteP7(context,
                    pid, ca.uid, certSerialno);
            if (signature != null) {
                data = "{\"signature\":\"" + signature + "\"";
                data += ",\"sn\":\"" + ca.ca_serial.toUpperCase() + "\"";
                data += ",\"pid\":\"" + pid + "\"}";
            }
        }
        Logger.debug(data);
        return data;
    }

    /**
     * Clears the field after dismissing so that the next page start builds a new dialog.
     */
    private void dismissProgressDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Enables JavaScript and zoom, turns off caching and form saving, and pins text size at 100
     * percent (TextSize.NORMAL before API 14). It also installs the client, a default chrome
     * client and the "mobile" bridge.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    public void setDefaultItem() {
        setFocusableInTouchMode(true);
        this.setVerticalScrollBarEnabled(false);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setAppCacheEnabled(false);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setSaveFormData(false);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        } else {
            this.getSettings().setTextZoom(100);
        }
        this.setWebViewClient(wvClient);
        this.setWebChromeClient(new WebChromeClient());
        this.addJavascriptInterface(new Mobile(), "mobile");
        // The two accessibility JavaScript interfaces are removed only for product IDs "SNP" and
        // "BOT" on API 17 or lower.
        if (ACCInfo.getInstance().getTPProdID().equals("SNP") || ACCInfo.getInstance().getTPProdID().equals("BOT")) {
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            }
        }
    }

    /**
     * Creates a dialog only when none is showing, so several page starts in a row do not stack
     * dialogs. The dialog can be closed with back but not by touching outside it.
     */
    private void showProgressDialog(String message) {
        if (mProgress == null || !mProgress.isShowing()) {
            mProgress = ProgressDialog.show(getContext(), "", "載入畫面中請稍候...");
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(true);
        }
    }

    private WebViewClient wvClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog("");
            super.onPageStarted(view, url, favicon);
        }

        // Blanks the view with empty HTML, returns to the vote main screen and shows the
        // A_NO_RESPONSE message centered.
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            view.loadData("", "text/html", "UTF-8");
            iWebViewVote.backVoteMain();
            Toast toast = Toast.makeText(getContext(),
                    ACCInfo.getInstance().getMessage("A_NO_RESPONSE"),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            return super.shouldInterceptRequest(view, url);
        }

        // Always returns true, so the WebView never follows the link on its own. A same-host link
        // is loaded here and any other link goes to openBrowser.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isSameHost(view.getUrl(), url)) {
                view.loadUrl(url);
            } else {
                iWebViewVote.openBrowser(url);
            }
            return true;
        }
    };

    /**
     * Compares hosts ignoring case. Returns false when either URL is null or the current URL has
     * no host, so such links go to the browser.
     */
    private boolean isSameHost(String current, String target) {
        if (current == null || target == null) {
            return false;
        }
        String host = Uri.parse(current).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    /**
     * Methods that page JavaScript calls as mobile.OpenBrowser and so on, each forwarding to
     * iWebViewVote.
     */
    public class Mobile {
        @JavascriptInterface
        public void OpenBrowser(String url) {
            iWebViewVote.openBrowser(url);
        }

        @JavascriptInterface
        public void OpenPdf(String fileName) {
            iWebViewVote.openPdf(fileName);
        }

        /**
         * Keeps only the callback name before the first parenthesis, so "onSign(1)" gives
         * "onSign". With no parenthesis the name stays "FunctionX".
         */
        @JavascriptInterface
        public void SignPkcs7(String nVoteTip, String nFunctionString) {
            String functionName = "FunctionX";
            if (nFunctionString.contains("(")) {
                functionName = nFunctionString.substring(0, nFunctionString.indexOf("("));
            }
            iWebViewVote.loadSignP7(nVoteTip, functionName);
        }

        @JavascriptInterface
        public void Logout() {
            iWebViewVote.logout();
        }

    }
}
