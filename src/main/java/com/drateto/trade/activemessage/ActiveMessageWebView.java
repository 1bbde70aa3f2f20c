/*
 * Hosts a WebView that loads the URL stored by setActiveMessageUrl, and registers itself with the
 * inherited javascriptListener so page scripts can drive the ActiveMessageDialog singleton.
 * Callers set the URL before startPage; otherwise the empty default is loaded. When a reported
 * page URL contains the active-message URL, the inherited library initialisation runs once,
 * guarded by reservedFlag.
 */
package com.drateto.trade.activemessage;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.view.DratetoWebViewExtImpl;

public class ActiveMessageWebView extends DratetoWebViewExtImpl implements DratetoWebViewExt.IActiveMessageJavaCallback {
    private String activeMessageUrl = "";
    ActiveMessageWebView (Activity context) {
        super(context);
        javascriptListener.setIActiveMessageCallback(this);
    }

    public String getActiveMessageUrl() {
        return activeMessageUrl;
    }

    @Override
    public void setDefaultItem() {
        setFocusableInTouchMode(true);
        requestFocus(View.FOCUS_DOWN);
        getSettings().setSupportZoom(false); // 不支援縮放
        getSettings().setBuiltInZoomControls(false);  //不支援縮放
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAppCacheEnabled(false);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setDomStorageEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setAllowFileAccess(true);

        setVerticalScrollBarEnabled(false); // 關閉滾動條
        setHorizontalScrollBarEnabled(false);// 關閉滾動條

        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, third-party cookies are enabled per WebView; older releases need
        // CookieSyncManager created before cookies are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this, true);
        } else {
            CookieSyncManager.createInstance(getContext());
            cookieManager.setAcceptCookie(true);
        }
        // Passing true also deletes cached files on disk, and together with no-cache loading and
        // cleared history this makes pages load fresh.
        clearCache(true);
        clearHistory();
    }

    // initialize the lib once, when the active message page is reached
    @Override
    protected void onBillReportPage(String url) {
        // With the default empty URL, contains("") matches any page. Once reservedFlag is set,
        // later matches skip initialisation.
        if (!reservedFlag && url.contains(activeMessageUrl)) {
            reservedFlag = true;
            dratetoLibInitial();
        }
    }

    //------------------- IActiveMessageJavaCallback
    @Override
    public String getWebClubUrl() {
        return activeMessageUrl;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public void dratetoLibReportShowDialog(String caller, String state) {
        // Only the exact string "1" shows the dialog; any other state, null included, hides it.
        if("1".equals(state)){
            ActiveMessageDialog.getInstance().showDialog();
        }else {
            ActiveMessageDialog.getInstance().hideDialog();
        }
    }

    @Override
    public void dratetoLibReportShowIcon(String caller, String url, String x, String y, String size, String state) {
        // Same rule as the dialog: "1" passes the raw string position and size to the icon, and
        // anything else hides it.
        if ("1".equals(state)) {
            ActiveMessageDialog.getInstance().updateFloatingIcon(url, x, y, size);
        } else {
            ActiveMessageDialog.getInstance().hideFloatingIcon();
        }
    }

    @Override
    public void startPage(boolean isForcesLoading) {
        // isForcesLoading is ignored, so every call reloads the current URL.
        loadUrl(activeMessageUrl);
    }

    public void setActiveMessageUrl(String activeMessageUrl) {
        this.activeMessageUrl = activeMessageUrl;
    }
}
