/*
 * Hosts a JavaScript-enabled web view that loads the address given by the IDataTransferListener.
 * When a page finishes, it reads the page's HTML back through a JavaScript bridge and passes the
 * text between a start marker and an end marker to the listener's callback. The constructor builds
 * the view at once, so getUrl is called during construction and the listener must already be
 * usable then. Callers take the LinearLayout from getView and add it to their own layout.
 */
package com.drateto.function.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.drateto.variable.object.IFunction;

public class QMAWifiAuthorize extends View {
    protected View contentView;
    protected Activity activity;
    private IDataTransferListener dataTransferListener;

    public QMAWifiAuthorize(Context context, IFunction reportHandler, Bundle savedInstanceState, IDataTransferListener dataTransferListener) {
        super(context);
        // The context must be an Activity, or this cast throws.
        this.activity = (Activity) context;
        this.dataTransferListener = dataTransferListener;
        onCreateView();
    }

    public interface IDataTransferListener {
        public String getUrl();

        void callback(String result);
    }

    public View getView() {
        return contentView;
    }

    public View onCreateView() {
        contentView = new LinearLayout(activity);
        {
            WebView webview = new WebView(activity);
            webview.setWebChromeClient(new MyWebChromeClient());
            webview.setWebViewClient(new MyWebViewClient());
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Registers the bridge as HTMLOUT, the name the script injected in onPageFinished
            // calls as window.HTMLOUT.getContent.
            webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            webview.setBackgroundColor(Color.BLACK);
            webview.loadUrl(dataTransferListener.getUrl());
            LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewLp.weight = 1;
            webview.setLayoutParams(viewLp);
            ((LinearLayout) contentView).addView(webview);
        }
        return contentView;
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Once onReceivedError sets it, it stays true for this client, so every later page finish
         * clears the view instead of reading the page.
         */
        boolean hasError;

        @Override
        public void onPageFinished(WebView view, String url) {
            if (true == hasError) {
                view.clearView();
            } else {
                // Injects a script that passes the html element's inner HTML to the bridge; bridge
                // methods run off the UI thread, so the callback does too.
                view.loadUrl("javascript:window.HTMLOUT.getContent(document.getElementsByTagName('html')[0].innerHTML);");
            }
        }

        @Override
        public void onReceivedError(WebView view, int i, String s, String s1) {
            hasError = true;
        }
    }

    /**
     * Only forwards progress changes to the default handler.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private class MyJavaScriptInterface {
        @JavascriptInterface
        public void getContent(String html) {
            if (html.indexOf("AuthModeStart@#~DratetoTelecomWIFI@#%%") > -1) {
                // The data begins right after the start marker: if the marker begins at index 100,
                // start is 100 plus the marker's length.
                int start = html.indexOf("AuthModeStart@#~DratetoTelecomWIFI@#%%") + "AuthModeStart@#~DratetoTelecomWIFI@#%%".length();
                // If the end marker is missing after the start, end is -1 and no callback is made.
                int end = html.indexOf("AuthModeEnd@#~MitakeTelecomWIFI@#%%", start);
                if (end > -1) {
                    String data = html.substring(start, end);
                    dataTransferListener.callback(data);
                }
            }
        }
    }
}
