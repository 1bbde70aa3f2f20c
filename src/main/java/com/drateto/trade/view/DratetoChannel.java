/*
 * Hosts a web channel page inside a fragment. onCreate splits the CODE bundle argument into a
 * channel code plus an action-bar flag and an extra-info flag. onCreateView either shows a custom
 * action bar or hides the bar, then builds the web view through createWebView when rootView is
 * null. The anonymous web view reads channelCode and sendExtraInfo from this fragment each time it
 * is asked, so onCreate must run before the page loads. onDestroyView clears rootView and webView,
 * so each new view cycle inflates and loads the page again.
 */
package com.drateto.trade.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

public class DratetoChannel extends BaseFragment {

    /**
     * Bundle keys read from configBundle in onCreate: CODE holds the channel string parsed there,
     * NAME the action-bar title and STKITEM a parcelable stock item.
     */
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String STKITEM = "stkitem";
    protected String channelCode;
    protected String channelTitle;
    protected Button mBtnL;
    protected View rootView;
    protected DratetoWebViewExt webView;
    protected boolean showActionBar;
    protected boolean sendExtraInfo;
    private STKItem stkItem;

    /**
     * 建立WebView
     */
    protected DratetoWebViewExt createWebView() {
        // Passes true as isChannel; the overrides read the enclosing fragment's fields at call
        // time, so a later setSendExtraInfo call affects the next getExtra.
        return new DratetoWebViewExtImpl(this, true) {
            @Override
            public String getChannel() {
                return channelCode;
            }

            @Override
            public Object getPrevious() {
                return null;
            }

            @Override
            public String getExtra() {
                // With sendExtraInfo false the page gets an empty string instead of the user group
                // JSON.
                return sendExtraInfo ? UserGroup.getInstance().asJSONObject().toString() : "";
            }

            @Override
            protected WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
                // With pinning on, the helper answers first and a null from it falls through to
                // the parent's interception; with pinning off this override intercepts nothing.
                if (CommonInfo.isCertificatePinning) {
                    // The helper is bound to the fragment's current webView field on every request
                    // rather than once.
                    securitiesWebClientHelper.setWebView(DratetoChannel.this.webView);
                    final WebResourceResponse preRequest = securitiesWebClientHelper.shouldInterceptRequest(view, request);
                    if (preRequest != null)
                        return preRequest;

                    return super.interceptRequest(view, request);
                } else {
                    return null;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // webView is set from onCreateView until onDestroyView, and results are passed on to it
        // for the page.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String channelExtra = configBundle.getString(CODE, "");
        // A missing NAME falls back to a fixed default title.
        channelTitle = configBundle.getString(NAME, "劵商功能");
        stkItem = configBundle.getParcelable(STKITEM);

        //若channelExtra有字串則取"@"前面的當Channel代碼，其後依序為是否顯示ActionBar及是否傳送額外資訊
        channelCode = "";
        showActionBar = true;
        sendExtraInfo = true;
        // Example: "ABC@N@Y" gives channel ABC, no action bar and extra info sent; "ABC@@N" keeps
        // the bar (the empty part leaves the default) but stops extra info; any non-empty flag
        // other than Y or y means false.
        if (!TextUtils.isEmpty(channelExtra)) {
            String[] channelExtraEvery = channelExtra.split("@");
            channelCode = channelExtraEvery[0];
            if (channelExtraEvery.length > 1 && !TextUtils.isEmpty(channelExtraEvery[1]))
                showActionBar = channelExtraEvery[1].equalsIgnoreCase("Y");
            if (channelExtraEvery.length > 2 && !TextUtils.isEmpty(channelExtraEvery[2]))
                sendExtraInfo = channelExtraEvery[2].equalsIgnoreCase("Y");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bar is set up or hidden on every view creation, even when rootView already exists.
        if (showActionBar) {
            setupActionBar(inflater, container);
        } else {
            getActionBarCompat().hide();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.drateto_channel_webview, null);

            final ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content);
            webView = createWebView();

            //自定義 WebView特性
            final String features = configBundle.getString("Features", "");
            if (!TextUtils.isEmpty(features))
                webView.setWvprops(features);

            onWebViewCreated();

            // Loading starts only after features and the onWebViewCreated hook, so both apply to
            // the first page.
            webView.startPage(true);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the web view take the remaining space in the content container.
            params.weight = 1;
            content.addView(webView, params);
        }
        // The bottom menu is turned off each time this view is created.
        function.setBottomMenuEnable(false);

        return rootView;
    }

    /**
     * Subclass hook, called after the web view is created and configured but before startPage and
     * before it is added to the layout.
     */
    protected void onWebViewCreated() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references makes the next onCreateView inflate and start a fresh page.
        mBtnL = null;
        rootView = null;
        webView = null;
    }

    public void setSendExtraInfo(boolean sendExtraInfo) {
        this.sendExtraInfo = sendExtraInfo;
    }

    protected View setupActionBar(LayoutInflater inflater, ViewGroup container) {
        final ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflated with the container for layout parameters but not attached; the action bar takes
        // it as its custom view.
        final View view = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        mBtnL = (Button) view.findViewWithTag("BtnLeft");
        mBtnL.setText(messageProperties.getProperty("BACK", ""));

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            mBtnL.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        mBtnL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button pops this fragment off the back stack.
                getFragmentManager().popBackStack();
            }
        });
        final Button mBtnR = (Button) view.findViewWithTag("BtnRight");
        // INVISIBLE rather than GONE keeps the right button's layout space.
        mBtnR.setVisibility(View.INVISIBLE);

        final TextView tv = (TextView) view.findViewWithTag("Text");
        tv.setTextColor(Color.WHITE);
        tv.setText(channelTitle);

        actionBar.setCustomView(view);
        return view;
    }

}
