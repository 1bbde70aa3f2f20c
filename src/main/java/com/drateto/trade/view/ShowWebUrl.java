/*
 * A fragment that shows one web page under a custom action bar. onAttach reads the URL, title,
 * POST body and POST flag from configBundle, so it must run before onCreateView. onCreateView then
 * sets up the action bar through obtainAndSetupActionBar, inflateTopBar and setTopBarStyle, and
 * calls createWebView, which loads the page by POST or GET. The inner MyWebViewClient routes
 * requests and link clicks, and the back key walks the WebView history before leaving. Subclasses
 * can override inflateTopBar, setTopBarStyle, getCharset, getUrl, getPostData and
 * handleUrlOverride.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.drateto.securities.widget.DratetoWebView;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.widget.SecuritiesWebClientHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class ShowWebUrl extends BaseFragment {

    /**
     * Keys looked up in configBundle by onAttach; callers must fill the bundle with these exact
     * strings.
     */
    public static final String WEB_URL = "webviewrul";
    public static final String POST_DATA = "postData";
    public static final String WEB_TITLE = "webviewtitle";
    public static final String USE_POST_METHOD = "UsePostMethod";

    private String url;
    private String postData;
    private String headerName;
    private boolean usePostMethod;
    protected View topBarView;
    private TextView titleView;
    protected DratetoWebView webView;

    protected View inflateTopBar(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.trade_actionbar_normal, container, false);
    }

    protected DratetoWebView createWebView(Context context, String url, String postData) {
        DratetoWebView webView = new DratetoWebView(context);
        webView.setWebViewClient(new MyWebViewClient());

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Uses the local webView captured by this anonymous client, not the field, which
                // is only assigned after createWebView returns.
                return webView.onWebChromeClientCreateWindow(this, view, isDialog, isUserGesture, resultMsg);
            }
        };

        webView.setWebChromeClient(chromeClient);
        // Lets page scripts open windows without a user gesture; those requests arrive at
        // onCreateWindow above.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        String charset = getCharset();

        // The POST path is taken when the flag from onAttach is set or the body passed in is
        // non-empty. For example, a bundle with USE_POST_METHOD false and postData "a=1" posts
        // "a=1", while an empty body and a false flag fall back to loadUrl.
        if (usePostMethod || !TextUtils.isEmpty(postData)) {
            byte[] postBytes = EncodingUtils.getBytes(postData, charset);
            webView.postUrl(url, postBytes);
        } else
            webView.loadUrl(url);

        return webView;
    }

    public String getPostData() {
        return postData;
    }

    public String getUrl() {
        return url;
    }

    public DratetoWebView getWebView() {
        return webView;
    }

    /**
     * Encoding name handed to EncodingUtils.getBytes for the POST body in createWebView;
     * subclasses can override it.
     */
    public String getCharset() {
        return "base64";
    }

    protected ActionBar obtainAndSetupActionBar(LayoutInflater inflater, ViewGroup container) {
        // Requires the host activity to be an AppCompatActivity with a support action bar;
        // otherwise the cast or the show() call fails.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);
        function.setBottomMenu();
        function.setBottomMenuEnable(false);
        function.setLeftMenuAccount();

        // The top bar is inflated and styled before it becomes the custom view, so setTopBarStyle
        // can find its tagged children.
        topBarView = inflateTopBar(inflater, container);

        setTopBarStyle(topBarView);

        actionBar.setCustomView(topBarView);
        return actionBar;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        url = configBundle.getString(WEB_URL);
        headerName = configBundle.getString(WEB_TITLE);

        // The "" default keeps postData non-null for the isEmpty check and for createWebView.
        postData = configBundle.getString(POST_DATA, "");
        usePostMethod = configBundle.getBoolean(USE_POST_METHOD) || !TextUtils.isEmpty(postData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        obtainAndSetupActionBar(inflater, container);

        LinearLayout layout1 = new LinearLayout(activity);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Goes through getUrl and getPostData so that subclass overrides supply the values.
        webView = createWebView(activity, getUrl(), getPostData());

        // Height 0 with weight 1 makes the WebView take all the vertical space left in the layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1);
        layout1.addView(webView, params);

        return layout1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is WebView history; otherwise it is passed up so the
        // fragment can close.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode to receive key events for the listener
        // below.
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With history present, both the down and up events of Back are consumed, but only
                // ACTION_UP navigates, so one press steps back exactly one page.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP)
                            webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    protected void setTopBarStyle(View view) {
        // The inflated bar must contain views tagged "Text", "BtnLeft" and "BtnRight"; a missing
        // tag makes findViewWithTag return null and the calls below fail. headerName must already
        // be set by onAttach.
        titleView = (TextView) view.findViewWithTag("Text");
        titleView.setText(headerName);

        Button left = (Button) view.findViewWithTag("BtnLeft");
        left.setText(messageProperties.getProperty("BACK", ""));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });


        Button right = (Button) view.findViewWithTag("BtnRight");
        // INVISIBLE rather than GONE keeps the button's space, so the title stays in the same
        // place.
        right.setVisibility(View.INVISIBLE);
    }

    private class MyWebViewClient extends WebViewClient {

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // When pinning is enabled, a new helper checks each request; a null response falls
            // through to WebView's default loading. WebView calls this method off the UI thread.
            if (CommonInfo.isCertificatePinning) {
                SecuritiesWebClientHelper securitiesWebClientHelper = new SecuritiesWebClientHelper(activity);
                securitiesWebClientHelper.setWebView(webView);

                WebResourceResponse response = securitiesWebClientHelper.shouldInterceptRequest(view, request);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true below, so WebView never loads a URL by itself. Each branch
            // decides: the subclass hook first, then dialer links, then http links containing
            // "stockdog" in any letter case, then commonUrlAction, and otherwise a load in the
            // same view.
            if (handleUrlOverride(view, url))
                return true;
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                getActivity().startActivity(intent);
            } else if (url.startsWith("http") && url.toLowerCase().contains("stockdog")) {
                int startIndex = url.indexOf("$STOCK");

                if (startIndex != -1) {
                    String $STOCK = url.substring(startIndex).replace("$STOCK(", "").replace(")", "");

                    STKItem stkItem = new STKItem();
                    stkItem.itemCode = $STOCK;

                    ArrayList<STKItem> items = new ArrayList<STKItem>();
                    items.add(stkItem);

                    Bundle data = new Bundle();
                    Bundle bundle = new Bundle();

                    // The event bundle names the EventManager handler and the StockDetail event.
                    // Its Config carries a one-item list at position 0, and
                    // function.doFunctionEvent dispatches it.
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "StockDetail");
                    bundle.putParcelableArrayList("ItemSet", items);
                    bundle.putInt("ItemPosition", 0);

                    data.putBundle("Config", bundle);

                    function.doFunctionEvent(data);
                } else {
                    view.loadUrl(url);
                }
            } else if (((DratetoWebView) view).commonUrlAction(url)) {
                return true;
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    // 子類別可覆寫以自行處理網址，回傳 true 表示已處理
    protected boolean handleUrlOverride(WebView view, String url) {
        // The default declines every URL, so MyWebViewClient goes on with its built-in branches.
        return false;
    }
}
