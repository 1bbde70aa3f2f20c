/*
 * Extends WebView with a preset configuration and an in-app link protocol that turns special URLs
 * into native actions. Each constructor calls setDefaultItem, which sets zoom, JavaScript, no
 * caching, file access, DOM storage and cookies, then clears cache and history. commonUrlAction
 * checks a URL in a fixed order: the market and tel schemes, optional download filters, then the
 * $SO, STOCK(, $URL and .apk/.pdf markers. It hands the work to the AccountsCallback set by
 * setDratetoWebViewCallback or to external activities. Errors caught in ShowURLData are posted to
 * a Handler, which shows a notice dialog.
 */
package com.drateto.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drateto.widget.utility.DialogUtility;

public class DratetoWebView extends WebView {
    /**
     * Message codes read by handler; both codes build the same notice dialog, showing the string
     * carried in msg.obj.
     */
    public static final int SHOW_MESSAGE = 1;
    public static final int SHOW_DIALOG = 2;
    private Context context;
    /**
     * Receives forwarded functions, exit requests and new-page requests; every use checks for
     * null, so with no callback set those actions are silently skipped.
     */
    private AccountsCallback mForwardAssistance;
    private OnScrollChangedCallback onScrollChangedCallback;

    // 處理網頁連結轉向另開瀏覽器
    // 如果是程式內連結，則回傳flase
    // 如果是要forward給外部程式，則回傳ture
    public static boolean forwardUrlAction(Context context, String url) {
        // Anything carrying the in-app marker "$URL(" returns false at once so commonUrlAction can
        // handle it; otherwise the URL is sent to an external viewer only if it contains one of
        // the substrings listed in the R.array.url_linkout resource.
        boolean forward = false;
        // 程式內連結
        if (url.contains("$URL(")) {
            return forward;
        }

        // A missing resource or a failed startActivity, such as no app able to view the URI, lands
        // in the catch, which shows an alert naming the URL and reports false.
        try {
            // 讀取額外轉址連結
            String[] filter_strings = context.getResources().getStringArray(R.array.url_linkout);

            // 搜尋網址字串
            for (String filter_string : filter_strings) {
                if (url.contains(filter_string)) {
                    forward = true;
                    break;
                }
            }

            if (forward) {
                // 顯示瀏覽器
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtility.showSimpleAlertDialog(context, "無法執行網頁連結功能：" + url).show();
        }

        return false;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view, and the dialogs it shows are built on that thread with the view's
     * context.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MESSAGE:
                    String text = (String) msg.obj;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("通知");
                    builder.setMessage(text);
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                case SHOW_DIALOG:
                    String message = (String) msg.obj;

                    AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);
                    errorDialogBuilder.setTitle("通知");
                    errorDialogBuilder.setMessage(message);
                    errorDialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    errorDialogBuilder.show();
                    break;
            }
        }
    };

    public DratetoWebView(Context context) {
        super(context);
        this.context = context;

        setDefaultItem();
    }

    public DratetoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setDefaultItem();
    }

    public DratetoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setDefaultItem();
    }

    public enum ForwardAccountsFunctionId {
        StockOrder, StockDayTradeOrder, StockDayTradeDefaultPriceOrder, FuturesOptionsOrder, SubBrokerageOrder
        , OverseasFuturesOrder, OverseasOptionsOrder, MainMenu, RtDiagram, StockQuotation, account, back, historyBack
    }

    public interface AccountsCallback {
        void onForward(ForwardAccountsFunctionId functionId, Object data);

        void onExitApp();

        void showNewWebPage(String title, String url);
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    // 移除字串中的空白
    private String removeSpace(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String trimmed = str.trim();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c != ' ' && c != '\u00eb') {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // 去除前後空白
    private String trim(String str) {
        // Skips leading spaces by hand, then String.trim removes any remaining leading or trailing
        // whitespace and control characters; null and empty input come back unchanged.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        int start = 0;
        while (str.charAt(start) == ' ') {
            start++;
        }
        return (start > 0 ? str.substring(start) : str).trim();
    }

    public void ShowURLData(String[] urlData) {
        // urlData comes from a comma-split "$URL(...)" argument: [0] is "N" to stay in this view
        // and anything else to open a new page, [1] the action type, [2] the title and [3] the
        // URL. At least four elements are required, and the indexing and the parse run before the
        // try, so their exceptions reach the caller.
        final boolean isShowingNewPage = !urlData[0].equals("N");
        final int type = Integer.parseInt(trim(urlData[1]));
        final String title = urlData[2];
        final String url = urlData[3];
        try {
            // A type outside 0 to 3 matches no case and does nothing.
            switch (type) {
                case 0:
                    Intent send_browser = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(send_browser);
                    break;
                // Type 1 opens the URL externally and then asks the callback to exit the app; type
                // 0 only opens it.
                case 1:
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(goToMarket);

                    if (mForwardAssistance != null) {
                        mForwardAssistance.onExitApp();
                    }
                    break;
                // Types 2 and 3 behave the same: a new page through the callback, or loadUrl in
                // this view when the first field is "N".
                case 2:
                    if (isShowingNewPage) {
                        if (mForwardAssistance != null) {
                            mForwardAssistance.showNewWebPage(title, url);
                        }
                    } else {
                        loadUrl(url);
                    }
                    break;
                case 3:
                    if (isShowingNewPage) {
                        if (mForwardAssistance != null) {
                            mForwardAssistance.showNewWebPage(title, url);
                        }
                    } else {
                        loadUrl(url);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when startActivity or loadUrl throws inside the switch; the error text is
            // posted through handler rather than shown directly.
            Message msg = handler.obtainMessage();
            msg.what = SHOW_DIALOG;
            msg.obj = "無法開啟網頁!";
            handler.sendMessage(msg);
        }
    }

    protected void dial(String url) {
        // The URL keeps its tel: scheme; ACTION_DIAL only fills in the dialer and does not place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(removeSpace(url)));
        context.startActivity(intent);
    }

    protected void openUrl(String url) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, unlike the plain
        // startActivity calls in ShowURLData.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 處理共通行為
     */
    public boolean commonUrlAction(String url) {
        //檢查行為是否已被處理
        boolean isHandled = false;
        // The first three checks return at once; a URL matching none of them, or none of the
        // download filters, falls through to the marker checks. The result is true exactly when
        // one of the actions below ran.
        if (url.startsWith("market://")) {
            openUrl(url);

            return true;
        } else if (url.startsWith("tel:")) {
            dial(url);

            return true;
        } else if (!TextUtils.isEmpty(getCustomDownloadFileType())) {
            // 檔案下載擴充
            String[] filters = getCustomDownloadFileType().split(",");
            // getCustomDownloadFileType returns "" in this class, so this loop runs only in a
            // subclass that overrides it; returning ".zip,.doc" would open any URL containing
            // either substring externally.
            for (String filter : filters) {
                if (url.contains(filter)) {
                    openUrl(url);
                    return true;
                }
            }
        }
        // Markers are substring tests checked in order, so a URL containing both "$SO" and "$URL"
        // is treated as a stock order.
        if (url.contains("$SO")) {
            // The arguments are everything between the first "(" and the last ")": "$SO(2330,100)"
            // gives ["2330","100"] to the StockOrder callback. A URL with no ")" makes substring
            // throw.
            String buy_data = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"));
            String[] CheckArray = buy_data.split(",");

            onForward(ForwardAccountsFunctionId.StockOrder, CheckArray);
            isHandled = true;
        } else if (url.contains("STOCK(")) {
            // Takes the text after the last "(" and strips every ")", so "STOCK(2330)" yields
            // "2330"; an empty result such as "STOCK()" forwards nothing but still counts as
            // handled.
            String tempStock = url.substring(url.lastIndexOf("(") + 1);

            tempStock = tempStock.replace(")", "");

            if (!TextUtils.isEmpty(tempStock)) {
                onForward(ForwardAccountsFunctionId.StockQuotation, tempStock);
            }

            isHandled = true;
        } else if (url.contains("$URL")) {
            String buy_data_array = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"));
            String[] CheckArray = buy_data_array.split(",");

            ShowURLData(CheckArray);

            isHandled = true;
        } else if (url.contains(".apk") || url.contains(".pdf")) {
            // Matches .apk or .pdf anywhere in the URL, not only at its end.
            openUrl(url);
            isHandled = true;
        }

        return isHandled;
    }

    /**
     * 建議的檔案下載資料型態
     *
     * @return 以逗號分格，發現連結有包含指定的文字即另開網頁
     */
    public String getCustomDownloadFileType() {
        // Empty means no extra download filters; an override returns comma-separated substrings
        // that commonUrlAction opens externally.
        return "";
    }

    public void onForward(ForwardAccountsFunctionId functionId, Object data) {
        if (mForwardAssistance != null) {
            mForwardAssistance.onForward(functionId, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // CookieSyncManager is used only below Lollipop, matching the createInstance call in
        // setDefaultItem that every constructor runs first.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Only the new horizontal and vertical offsets are passed on; the old ones are dropped.
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScroll(l, t);
        }
    }

    /**
     * 設定webview預設值
     */
    @SuppressLint("NewApi")
    public void setDefaultItem() {
        // Runs from every constructor; it ends by clearing the cache and history, so calling it
        // again on a live view also wipes them.
        setFocusableInTouchMode(true);
        requestFocus(View.FOCUS_DOWN);
        //設定可以縮放
        getSettings().setSupportZoom(true);
        //設定縮放控制柄是否顯示
        getSettings().setBuiltInZoomControls(true);
        //設定JavaScript
        getSettings().setJavaScriptEnabled(true);
        //設定cache
        getSettings().setAppCacheEnabled(false);

        //設定cache模式
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        } else {
            // Pins WebView text scaling at 100%.
            getSettings().setTextZoom(100);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16, scripts in pages loaded from file URLs may not read other file or
            // cross-origin URLs, while general file access stays enabled below.
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
        }

        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // remove scrollbars
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        //Add Cookie
        CookieManager cookieManager = CookieManager.getInstance();

        // From Lollipop, third-party cookies are enabled for this view; earlier versions create
        // the CookieSyncManager instance that onPause and onResume later use.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this, true);
        } else {
            CookieSyncManager.createInstance(getContext());
            cookieManager.setAcceptCookie(true);
        }

        clearCache(true);
        clearHistory();
    }

    /**
     * 關閉縮放的webview設定，不設定FOCUS_DOWN
     */
    public void setDefaultItemHideZoom() {
        // Zoom support is turned off even though built-in controls stay enabled; unlike
        // setDefaultItem it requests no focus and leaves caching, cookies and history untouched.
        setFocusableInTouchMode(true);

        //設定可以縮放
        getSettings().setSupportZoom(false);
        //設定縮放控制柄是否顯示
        getSettings().setBuiltInZoomControls(true);
        //設定JavaScript
        getSettings().setJavaScriptEnabled(true);

        // remove scrollbars
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public void setDratetoWebViewCallback(AccountsCallback callback) {
        // Replaces any earlier callback; passing null turns off forwarding, new pages and exit
        // requests.
        mForwardAssistance = callback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

}
