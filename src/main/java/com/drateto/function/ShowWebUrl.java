/*
 * Shows a web page or a given HTML string in a DratetoWebView placed under a custom action bar.
 * onAttach reads the URL, title and HTML from configArgs; onCreateView then builds the bar and
 * loads the HTML when it is non-empty, or the URL otherwise. Back handling has two paths. A key
 * listener set in onResume steps back through the web view's history, while onKeyDown and the
 * bar's back button clear AppInfo.isWaitForDeclaration and return to the start menu.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.widget.DratetoWebView;

public class ShowWebUrl extends BaseFragment {
    private DratetoWebView dratetoWebView;
    private String url;
    private String headerName;
    private String html;
    private TextView titleView;

    private class MyWebViewClient extends WebViewClient {
        /**
         * Returning false makes the web view load each navigated link itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Missing keys give null; a null or empty html falls through to loading url.
        url = configArgs.getString("webviewrul");
        headerName = configArgs.getString("webviewtitle");
        html = configArgs.getString("webviewhtml");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(ownerActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        View view = inflater.inflate(R.layout.actionbar_normal, container, false);
        // In multiple-window mode the v3 bar layout replaces the one inflated just above, and the
        // tag lookups below run on it.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
            view = inflater.inflate(R.layout.actionbar_normal_v3, container, false);

        titleView = (TextView) view.findViewWithTag("Text");
        titleView.setText(headerName);

        Button btLeft = (Button) view.findViewWithTag("BtnLeft");
        btLeft.setText(messageProps.getProperty("BACK", ""));
        btLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the BACK case in onKeyDown: the flag is cleared before the start
                // menu is opened.
                AppInfo.isWaitForDeclaration = false;
                Utility.onStartMenu(ownerActivity, ownerFunction);
            }
        });

        Button btRight = (Button) view.findViewWithTag("BtnRight");
        // INVISIBLE keeps the right button's space, so the title stays in the same place.
        btRight.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(view);

        dratetoWebView = new DratetoWebView(ownerActivity);
        dratetoWebView.setWebViewClient(new MyWebViewClient());
        dratetoWebView.setWebChromeClient(new MyWebChromeClient());

        // When html is non-empty, ShowHTML replaces the field's view, so the view built just above
        // is never added to the layout.
        if (!TextUtils.isEmpty(html))
            ShowHTML(html);
        else
            dratetoWebView.loadUrl(url);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A weight of 1 lets the web view fill the height below the bar.
        params.weight = 1;
        layout.addView(dratetoWebView, params);

        return layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppInfo.isWaitForDeclaration = false;
                Utility.onStartMenu(ownerActivity, ownerFunction);
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focusable in touch mode so the root view can receive key events for the listener below.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Going back only on ACTION_UP means one press steps back once. BACK is
                    // consumed on both DOWN and UP, even when there is no history to go back to.
                    if (event.getAction() == KeyEvent.ACTION_UP && dratetoWebView.canGoBack()) {
                        dratetoWebView.goBack();
                    }
                    return true;
                }

                return false;
            }
        });
    }

    private void ShowHTML(String p_strHTML) {
        if (p_strHTML != null) {
            // This builds a second DratetoWebView with the same clients, and the HTML is loaded
            // into it. The field then points to this new view, which onCreateView adds to the
            // layout.
            dratetoWebView = new DratetoWebView(ownerActivity);
            dratetoWebView.setWebViewClient(new MyWebViewClient());
            dratetoWebView.setWebChromeClient(new MyWebChromeClient());

            // 判別有無包含<html> Tag
            boolean hasHtmlTag = false;
            boolean hasBodyTag = false;
            StringBuffer strBuf = new StringBuffer();

            // Only the spellings "<html>", "<HTML>" and a "<Html" prefix count as present; any
            // other form gets the wrapper. For example, "<p>Hi</p>" becomes
            // "<html><body><p>Hi</p></body></html>".
            if (!(p_strHTML.contains("<html>") || p_strHTML.contains("<Html") || p_strHTML.contains("<HTML>"))) {
                strBuf.append("<html>");
                hasHtmlTag = true;
            }

            if (!(p_strHTML.contains("<body>") || p_strHTML.contains("<Body") || p_strHTML.contains("<BODY>"))) {
                strBuf.append("<body>");
                hasBodyTag = true;
            }

            strBuf.append(p_strHTML);

            // Here hasBodyTag, like hasHtmlTag, is true when the opening tag was added above, so
            // the matching closing tag is appended.
            if (hasBodyTag) {
                strBuf.append("</body>");
            }

            if (hasHtmlTag) {
                strBuf.append("</html>");
            }

            String strUrl = ownerActivity.getFilesDir().getPath() + "/";

            // The base URL is the app's files directory with a trailing slash, so relative links
            // in the HTML resolve against files in that directory.
            dratetoWebView.loadDataWithBaseURL("file://" + strUrl, strBuf.toString(), "text/html", "utf-8", null);

        }
    }
}
