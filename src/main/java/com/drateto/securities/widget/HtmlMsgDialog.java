/*
 * Displays a caller-supplied HTML string in a WebView placed inside an AlertDialog with an empty
 * title, and turns link taps into string keys. show stores the click listener, builds the WebView
 * with JavaScript and zoom enabled, loads the HTML under BaseUrl and opens the dialog. When the
 * page navigates to any non-empty URL, MyWebViewClient strips the BaseUrl prefix, hands the rest
 * to the listener and dismisses the dialog instead of loading the page.
 */
package com.drateto.securities.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * html message dialog.
 *
 */
public class HtmlMsgDialog {

    public static String BaseUrl = "drateto://link/";
    private Context mContext;
    private String mHtmlContent;
    private Dialog mDialog;
    private OnClickListener listener;

    /**
     * construct & init.
     */
    public HtmlMsgDialog(Context ct, String htmlContent) {
        mContext = ct;
        mHtmlContent = htmlContent;
    }


    /**
     * create dialog.
     */
    protected Dialog createDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("")
                .setView(v);
        return builder.create();
    }

    /**
     * html message dialog.
     */
    public void show(OnClickListener listener) {

        this.listener = listener;

        RelativeLayout l = new RelativeLayout(mContext);
        l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        WebView wv = new WebView(mContext);
        wv.setFocusableInTouchMode(true);
        wv.requestFocus(View.FOCUS_DOWN);

        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setWebChromeClient(new MyWebChromeClient());
        wv.setWebViewClient(new MyWebViewClient());

        // With the wide viewport off, the page lays out to the WebView's own width instead of a
        // desktop-sized viewport.
        wv.getSettings().setUseWideViewPort(false);

        wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        wv.loadDataWithBaseURL(BaseUrl, mHtmlContent, "text/html", "utf-8", null);
        l.addView(wv);
        // Stored in the field because shouldOverrideUrlLoading dismisses this dialog after a link
        // tap.
        mDialog = createDialog(l);
        mDialog.show();
    }

    /**
     * Keeps the default alert handling for script alerts shown by the page.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                if (listener != null) {
                    int baseIndex = url.indexOf(BaseUrl);
                    String key = baseIndex >= 0 ? url.substring(baseIndex + BaseUrl.length()) : url;
                    listener.onClick(key);
                }
                mDialog.dismiss();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Receives the link key before the dialog is dismissed.
     */
    public interface OnClickListener {
        public void onClick(String key);
    }
}
