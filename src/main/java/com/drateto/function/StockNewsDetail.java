/*
 * Shows one news article from a list in a WebView and lets the user page through the list, resize
 * the text, share it and go back to the list. onCreate takes the list, the current position and
 * the window states from the arguments or the saved state. onCreateView builds a different layout
 * for each CommonInfo.showMode, then setData fills the date and title from the list entry while
 * queryNewsDetail fetches the body from server "S". Network replies, observer events and stock
 * lookups are all posted to one Handler, which puts the body into the WebView, toggles the
 * progress bar and opens the stock dialog on the thread that created the fragment. In
 * multiple-window mode the page is a local HTML file driven by JSON commands sent to a JavaScript
 * execjs function; in the other modes the body is wrapped in HTML with a CSS file, and font size
 * is set through the WebView settings. Paging changes mPosition, then calls setPageStatus, setData
 * and queryNewsDetail in that order.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.NewsDetailWebView;
import com.drateto.widget.PopWindowDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StockNewsDetail extends BaseFragment implements IObserver, UrlWebViewClient.WebViewClientCallback {

    private final boolean DEBUG = false;
    private final String TAG = "StockNewsDetail";
    /**
     * Message codes for the handler below; each what value selects one case, and
     * HANDLER_WINDOW_CHANGE returns false, so that message goes unhandled.
     */
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_STOCK_CHANGE = 1;
    private final int HANDLER_PROGRESS_OFF = 2;
    private final int HANDLER_PROGRESS_ON = 3;
    private final int HANDLER_WINDOW_CHANGE = 4;
    private final int HANDLER_LAYOUT_CHANGE = 5;
    private final int HANDLER_GET_STK = 6;

    /**
     * The current window state, taken from the arguments, the saved state or the latest
     * WINDOW_CHANGE event; backToList compares it with mRestoreWindowState to decide whether to
     * ask for a window change before leaving.
     */
    private int mWindowState;
    private int mRestoreWindowState;
    private STKItem mItemData;
    private String mNewsDetail = "";
    /**
     * News list entries. Each entry's string array holds the date at index 0, the news id at index
     * 1 and the title at index 4, and mPosition indexes into this list.
     */
    private ArrayList<ParcelStringArray> mNewsData;
    private int mPosition;

    /**
     * Bounds for mZoomSize in the modes that are not multiple-window, read from config with the
     * defaults -10 and 10.
     */
    private int mZoomMin;
    private int mZoomMax;
    private View layout_2;

    private ImageButton btnShare;
    private ImageButton btnShareStage3;
    private DratetoButton btnZoomUp;
    private DratetoButton btnZoomDown;
    private ImageButton btnZoom;
    private ImageButton btnZoomStage3;
    private ImageButton btnPageLeft;
    private ImageButton btnPageRight;
    private DratetoButton btnPageUp;
    private DratetoButton btnPageDown;
    private DratetoButton btnBack;
    private RelativeLayout progressBar;
    /**
     * The WebView default font size plus mZoomSize; the zoom buttons change both by the same step,
     * so the two stay in line.
     */
    private int webviewFontSize = 0;
    /**
     * The font offset saved under NEWS_FONT_SIZE, changed in steps of 2.
     */
    private int mZoomSize = 0;
    private TextView textTitle;
    private TextView textDate;
    private TextView textPage;
    private NewsDetailWebView webView;
    /**
     * Title, date and body text handed to the page script in multiple-window mode; the body is
     * also what the share button sends.
     */
    private String htmNewsTitle = "";
    private String htmNewsDate = "";
    private String htmNewsBody = "";
    private boolean flag = true;
    private JSONObject initialNewsObject;
    private JSONObject changeTextSizeObject;
    /**
     * The font level the page script uses in multiple-window mode, kept from 1 to 5 and saved
     * under NewsDetailStage3Textsize.
     */
    private int textSizeForStage3 = 3;
    /**
     * Set once the multiple-window page finishes loading; onCreateView skips the script setup when
     * it is already true.
     */
    private boolean htmIsInit = false;

    private final float normalSize = 3;
    /**
     * Screen height in inches divided by normalSize, passed to the stock popup; onCreateView shows
     * the numbers.
     */
    private float scale;

    private boolean isLogin = true;
    private View actionTitle;

    UrlWebViewClient urlWebViewClient;

    private GestureDetector gestureDetector;

    private AdView adView;
    private AdRequest adRequest;
    private boolean isGoogleAdEnabled;

    /**
     * Turns a telegram return code into a user message through the base fragment.
     */
    @Override
    public String SendTelegramError(int return_code) {
        return getErrorMessage(return_code);
    }

    /**
     * Opens the requested frame through the base class's openFunction.
     */
    @Override
    public void msetNewFragment(String frameTag, Bundle bundle) {
        openFunction(frameTag, bundle);
    }

    @Override
    public void settitleView(String[] title, String adminTitle) {

    }

    /**
     * Fetches the article again when a status with code 0 arrives for server "S".
     */
    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        super.onNetworkStatus(status);
        if (status.status == 0) {
            if (status.serverName.equals("S")) {
                queryNewsDetail();
            }
        }
    }

    /**
     * The handler is created when the fragment is built, so every case below runs on that thread.
     * Returning false, for a window change or an unknown code, leaves the message unhandled, and
     * onDestroyView drops any pending messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(final Message msg) {

            switch (msg.what) {
                // The body is kept both as mNewsDetail, which is saved with the instance state,
                // and as htmNewsBody, which the share button and the page script use.
                case HANDLER_UPDATE_DATA: {
                    mNewsDetail = (String) msg.obj;
                    htmNewsBody = (String) msg.obj;
                    // In multiple-window mode the body is not written into the page here: the
                    // local news_content.htm loads, and MyWebViewClient.onPageFinished pushes
                    // title, time and body into it as JSON.
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {

                        try {
                            String dirPath = activity.getFilesDir().getPath();
                            webView.loadUrl("file://" + dirPath + "/news_content.htm");
                        } catch (Exception e) {

                        }
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        // Otherwise the page is built in memory: an opening html tag, the CSS
                        // file's text (empty when the file can't be read), the body and the
                        // closing tags.
                        byte[] css = CommonUtility.loadFile(activity, "news_content.css");
                        String cssString = "";
                        if (css != null) {
                            cssString = new String(css);
                        }
                        StringBuffer body = new StringBuffer();
                        body.append("<html>").append(cssString).append(mNewsDetail).append("</body></html>");
                        String dirPath = activity.getFilesDir().getPath();

                        // The files directory is the base URL, so relative references in the CSS
                        // or the body resolve against local files.
                        webView.loadDataWithBaseURL("file://" + dirPath + "/", body.toString(), "text/html",
                                "UTF-8", null);

                    }
                }
                break;
                case HANDLER_STOCK_CHANGE:
                    // Passing false means backToList never asks for a window change here; it only
                    // leaves the detail view.
                    backToList(false);

                    break;
                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                // Returns false so the message goes unhandled; updateChange has already stored the
                // new state.
                case HANDLER_WINDOW_CHANGE:
                    return false;
                case HANDLER_LAYOUT_CHANGE:
                    // Acts only when this fragment's "PAGE " argument differs from the current
                    // composite page. A "TOUCH_DOWN " value hides the detail layout, and any other
                    // value shows it. The keys keep their trailing spaces and must match the
                    // sender exactly.
                    int page = arguments.getInt("PAGE ");
                    int currentPageIndex = Utility.getCompositeCurrentPage(arguments);
                    if (page != currentPageIndex) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case HANDLER_GET_STK:
                    final STKItem stock = (STKItem) msg.obj;
                    // A lookup result is rejected when it is missing, carries an error, or lacks a
                    // market type or type. The alert shows the lookup's own error text if there is
                    // one, and the ERROR_ITEM message otherwise.
                    if (stock == null || stock.error != null || stock.marketType == null || stock.type == null) {
                        if (stock != null && stock.error != null)
                            DialogUtility.showSimpleAlertDialog(activity, stock.error).show();
                        else
                            DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("ERROR_ITEM")).show();
                    } else {
                        // The popup gets code, name and market type in that order, plus whether
                        // ordering is supported for this stock.
                        final String[] item = new String[]{stock.code, stock.name, stock.marketType};
                        boolean isSupportTradeOrder = TradeImpl.order.isSupportOrder(stock);

                        final PopWindowDialog popWindow = new PopWindowDialog(activity, item, isSupportTradeOrder);
                        popWindow.setScale(scale);
                        OnSTKItemClickListener listener = new OnSTKItemClickListener(activity, host, layout_2);
                        if (isLogin == false) {
                            listener.setIsLogin(false);
                        }
                        // When ordering is supported, two extra click handlers are attached. They
                        // call the same order routine and differ only in the constant passed; each
                        // then shows the action bar again and closes the popup.
                        if (isSupportTradeOrder) {
                            listener.setDialogListener(
                                    popWindow,
                                    stock.name,
                                    stock.code,
                                    stock.marketType,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            TradeImpl.order.order(activity, stock, 2, stock.deal, false);
                                            actionBar().show();

                                            popWindow.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            TradeImpl.order.order(activity, stock, 3, stock.deal, false);
                                            actionBar().show();

                                            popWindow.dismiss();
                                        }
                                    }
                            );
                        } else {
                            // Without order support the listener gets only the popup and the
                            // stock's name, code and market type.
                            listener.setDialogListener(
                                    popWindow,
                                    stock.name,
                                    stock.code,
                                    stock.marketType
                            );
                        }

                        popWindow.showDialog();
                    }

                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Leaves the detail view. Outside composite hosting it just pops one back stack entry. In
     * single-window composite mode it pops every entry on the back stack, reading each id by index
     * and popping it inclusively, then pops once more. In the other composite modes, when
     * restartLeftClick is true and the window state differs from the state to restore, it first
     * asks for a window change. It then signals the parent with request and result codes 100
     * before popping.
     */
    private void backToList(final boolean restartLeftClick) {

        if (isComposite == true) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
                FragmentManager manager = getFragmentManager();
                int backCount = manager.getBackStackEntryCount();

                int i;
                for (i = 0; i < backCount; i++) {
                    int id = manager.getBackStackEntryAt(i).getId();
                    manager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                StockNewsList stockNewsList = new StockNewsList();

                Bundle bundle = new Bundle();
                bundle.putString("FRAME", arguments.getString("FRAME"));
                bundle.putParcelable("stkItem", mItemData);

            } else {
                if (restartLeftClick == true && mRestoreWindowState != mWindowState) {

                    changeWindowStatus();

                }
                // The parent is told the detail is closing, with a null intent; the back button
                // path sends the news id separately before calling this.
                getParentFragment().onActivityResult(100, 100, null);
            }

            getFragmentManager().popBackStack();
        } else {
            getFragmentManager().popBackStack();
        }

    }

    /**
     * Broadcasts NOTIFICATION_WINDOW_CHANGE for this fragment's FRAME; without a FRAME argument
     * nothing is sent.
     */
    private void changeWindowStatus() {
        String frame = arguments.getString("FRAME");
        if (frame != null) {

            Bundle bundle = new Bundle();
            bundle.putString("FRAME", frame);

            AppInfo.observer.notifyObserver(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
        }
    }

    /**
     * Turns a double tap on the main layout into a window change request. onDown returns true so
     * the detector keeps receiving the rest of the gesture, which a double tap needs.
     */
    private class GestureWindow extends SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            changeWindowStatus();

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

    }

    /**
     * Builds the newsbody.init command from the fields that setData and the update handler filled
     * in; any field not yet set goes to the page as an empty string.
     */
    private void initialJsonObject() {
        this.initialNewsObject = new JSONObject();
        try {
            initialNewsObject.put("cmd", "newsbody.init");
            initialNewsObject.put("title", htmNewsTitle);
            initialNewsObject.put("time", htmNewsDate);
            initialNewsObject.put("body", htmNewsBody);
            initialNewsObject.put("size", textSizeForStage3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only in multiple-window mode. Each time a page finishes, it marks the page ready and
     * sends the init command to the page's execjs function.
     */
    @SuppressLint("JavascriptInterface")
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            htmIsInit = true;
            initialJsonObject();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript runs the text as it is, so the JSON goes unescaped and the page
                // script gets the same text as through the decoded URL below.
                final String url2 = "execjs(" + initialNewsObject.toString() + ")";
                webView.evaluateJavascript(url2, null);
            } else {
                // loadUrl decodes percent escapes in a javascript: URL, so each literal % is
                // written as %25 to reach the script unchanged; for example, 50% in the body
                // becomes 50%25 in the URL and 50% again in the script.
                String url2 = "javascript: execjs(" + initialNewsObject.toString().replace("%", "%25") + ")";
                webView.loadUrl(url2);
            }
        }
    }

    /**
     * On a fresh start the list, position, stock and both window states come from the arguments.
     * After recreation the same values, plus the last fetched body, come from the keys
     * onSaveInstanceState writes, and the keys must match on both sides.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mItemData = (STKItem) arguments.getParcelable("stkItem");
            mNewsData = arguments.getParcelableArrayList("NewsData");
            mPosition = arguments.getInt("NewsDataPosition");
            mWindowState = arguments.getInt("STATUS");
            mRestoreWindowState = arguments.getInt("RestoreWindowState");
        } else {
            mWindowState = savedInstanceState.getInt("STATUS");
            mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
            mNewsDetail = savedInstanceState.getString("NewsDetail");
            mNewsData = savedInstanceState.getParcelableArrayList("NewsData");
            mPosition = savedInstanceState.getInt("NewsDataPosition");
            mRestoreWindowState = savedInstanceState.getInt("RestoreWindowState");
        }
    }

    /**
     * Builds the view in several passes that branch on CommonInfo.showMode: the action bar custom
     * view, the ad banner, touch handling, the back, zoom and page buttons, text sizes and WebView
     * setup. The final setZoomStatus, setPageStatus and setData calls need the buttons and text
     * views found above, so they must stay at the end.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Composite fragments listen for window change and touch events, and onDestroyView removes
        // them; other fragments mark the view as created and let the base class run.
        if (isComposite) {
            AppInfo.observer.registerObserver(this, ObserverType.WINDOW_CHANGE);

            AppInfo.observer.registerObserver(this, ObserverType.WINDOW_TOUCH);
        } else {
            isViewCreated = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        int layoutid = R.layout.actionbar_normal;
        View view = inflater.inflate(layoutid, container, false);
        actionTitle = view.findViewWithTag("Text");
        actionTitle.setVisibility(View.GONE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        float densityDPI = displayMetrics.density;
        // density times 160 gives dots per inch, so height divided by that is the screen height in
        // inches, which is then divided by normalSize 3. For a 1920-pixel-tall screen at density
        // 3.0: 1920 / 480 = 4 inches, and 4 / 3 gives a scale of about 1.33.
        scale = ((height / (densityDPI * 160f)) / normalSize);
        Button leftBtn_1 = (Button) view.findViewWithTag("BtnLeft");
        // In multiple-window mode the left action bar button becomes a back button, sized from
        // dimension resources, that pops this fragment directly; the right button is hidden.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            leftBtn_1.setBackgroundResource(R.drawable.btn_back_2);
            leftBtn_1.setText("返回");
            MarginLayoutParams leftLayoutParams = (MarginLayoutParams) leftBtn_1.getLayoutParams();
            leftLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_width);
            leftLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_height);
            leftBtn_1.setLayoutParams(leftLayoutParams);

            leftBtn_1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            view.findViewWithTag("BtnRight").setVisibility(View.GONE);
        }
        // Also in multiple-window mode: shows the zoom button in the action bar, left-aligns the
        // white title next to the back button, reads the saved font level and installs the custom
        // view.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            view.findViewWithTag("ZoomBtnStage3Right").setVisibility(View.VISIBLE);
            actionTitle.setVisibility(View.VISIBLE);
            ((TextView) actionTitle).setGravity(Gravity.LEFT);
            ((TextView) actionTitle).setTextColor(0xFFFFFFFF);
            ((TextView) actionTitle).setText(arguments.getString("TitleName"));

            RelativeLayout titleLayout = (RelativeLayout) view.findViewWithTag("TextLayout");
            RelativeLayout.LayoutParams titleParams = (LayoutParams) actionTitle.getLayoutParams();
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            actionTitle.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams titleLayoutParams = (LayoutParams) titleLayout.getLayoutParams();
            titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.BtnLeft);
            titleLayout.setLayoutParams(titleLayoutParams);

            SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
            preferenceManager.loadPreference();
            textSizeForStage3 = preferenceManager.getInt("NewsDetailStage3Textsize", 3);

            btnZoomStage3 = (ImageButton) view.findViewById(R.id.stage3_zoom_button);
            btnZoomStage3.setOnClickListener(zoomListener);

            btnShareStage3 = (ImageButton) view.findViewById(R.id.stage3_share_button);
            btnShareStage3.setOnClickListener(shareListener);
            this.actionBar().setDisplayShowCustomEnabled(true);
            this.actionBar().setDisplayShowHomeEnabled(false);
            this.actionBar().setBackgroundDrawable(null);
            this.actionBar().setCustomView(view);
        }

        // Old version mode relies on the host's bottom menu and turns it on here.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            host.setBottomMenu();
            host.setBottomMenuEnable(true);
        }
        gestureDetector = new GestureDetector(activity, new GestureWindow());

        layout_2 = inflater.inflate(R.layout.fragment_stock_news_detail, container, false);

        ScrollView rootView = (ScrollView) layout_2.findViewById(R.id.scroll_view);
        // The scroll view takes focus before its children and grabs focus on touch, so a touch
        // draws focus away from the WebView; returning false lets the scroll view still handle the
        // touch.
        rootView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.requestFocusFromTouch();
                return false;
            }
        });

        // The banner is added only when config GOOGLE_AD_FINANCE_NEWS_DETAIL is Y in any case. It
        // goes first in the content layout and spans its width.
        isGoogleAdEnabled = CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_DETAIL", "N").equalsIgnoreCase("Y");

        if (isGoogleAdEnabled) {
            adRequest = new AdRequest
                    .Builder()
                    .build();

            adView = new AdView(activity);
            adView.setAdUnitId(CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_DETAIL_ID"));
            adView.setAdSize(AdSize.BANNER);
            LinearLayout mainLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
            mainLayout.addView(adView, 0);

            ViewGroup.LayoutParams params = adView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A new load starts only when no request is already in progress.
            if (!adView.isLoading()) {
                adView.loadAd(adRequest);
            }
        }

        ((RelativeLayout) layout_2.findViewById(R.id.mainLayout)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                // In double-window mode touches go to the gesture detector for the double tap; in
                // every other mode the listener returns true and consumes each touch on the main
                // layout.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                    return gestureDetector.onTouchEvent(ev);
                } else {
                    return true;
                }

            }
        });

        progressBar = (RelativeLayout) layout_2.findViewWithTag("ProgressBar");

        // The zoom bounds come from config as strings and are parsed directly.
        String zoomMax = configProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10");
        String zoomMin = configProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10");

        mZoomMax = Integer.parseInt(zoomMax);
        mZoomMin = Integer.parseInt(zoomMin);

        // A missing or non-numeric saved size falls back to an offset of 0.
        String size = DBUtility.loadData(activity, "NEWS_FONT_SIZE");
        try {
            mZoomSize = Integer.parseInt(size);
        } catch (Exception e) {
            mZoomSize = 0;
        }

        btnBack = (DratetoButton) layout_2.findViewWithTag("BtnBack");
        btnBack.setText(messageProperties.getProperty("NEWS_DETAIL_BACK", ""));

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            btnBack.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }

        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // In multiple-window and old version modes the news id goes to the target
                // fragment, if one is set, and this fragment pops itself. In the other modes the
                // parent fragment gets the id, and backToList(true) may also ask for a window
                // change. In both cases the id is index 1 of the current entry.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {

                    Utility.hiddenKeyboard(activity, v);

                    Fragment parentFragment = getTargetFragment();
                    if (parentFragment != null) {
                        Intent intent = new Intent();
                        intent.putExtra("NEWS_ID", mNewsData.get(mPosition).getStringArray()[1]);
                        parentFragment.onActivityResult(100, NewsList.NEWSID_RESULT_CODE, intent);
                    }
                    getFragmentManager().popBackStack();

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("NEWS_ID", mNewsData.get(mPosition).getStringArray()[1]);
                    Fragment parentFragment = getParentFragment();
                    parentFragment.onActivityResult(100, NewsList.NEWSID_RESULT_CODE, intent);
                    backToList(true);
                }
            }
        });
        // Old version mode sizes the button by screen width ratio and hides both the title and the
        // action bar; the other modes only add a small left margin.
        LayoutParams leftLayoutParams = (LayoutParams) btnBack.getLayoutParams();
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            btnBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
            leftLayoutParams.width = (int) UICalculator.getRatioWidth(activity, 50);
            actionTitle.setVisibility(View.GONE);
            actionBar().hide();

        } else {
            leftLayoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
        }
        btnBack.setLayoutParams(leftLayoutParams);

        // In multiple-window mode the left arrow goes back and the right arrow goes forward
        // through the list; the other modes use the up and down buttons, with down going back.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {

            btnPageLeft = (ImageButton) layout_2.findViewById(R.id.stage3_webview_left_button);
            btnPageLeft.setOnClickListener(pageDownListener);

            btnPageRight = (ImageButton) layout_2.findViewById(R.id.stage3_webview_right_button);
            btnPageRight.setOnClickListener(pageUpListener);

            layout_2.findViewById(R.id.zoom_button_stage3_layout).setVisibility(View.VISIBLE);
            layout_2.findViewById(R.id.zoom_change_button_layout).setVisibility(View.GONE);

            btnZoom = (ImageButton) layout_2.findViewById(R.id.stage3_zoom_button);
            btnZoom.setOnClickListener(zoomListener);

            SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
            preferenceManager.loadPreference();

            textSizeForStage3 = preferenceManager.getInt("NewsDetailStage3Textsize", 3);

            btnShare = (ImageButton) layout_2.findViewById(R.id.stage3_share_button);
            btnShare.setOnClickListener(shareListener);
            layout_2.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);

        } else {
            btnZoomUp = (DratetoButton) layout_2.findViewWithTag("BtnZoomUp");
            btnZoomUp.setContentDescription("btnZoomUp");
            btnZoomUp.setOnClickListener(zoomUpListener);

            btnZoomDown = (DratetoButton) layout_2.findViewWithTag("BtnZoomDown");
            btnZoomDown.setOnClickListener(zoomDownListener);

            btnPageUp = (DratetoButton) layout_2.findViewWithTag("BtnPageUp");
            btnPageUp.setOnClickListener(pageUpListener);

            btnPageDown = (DratetoButton) layout_2.findViewWithTag("BtnPageDown");
            btnPageDown.setContentDescription("BtnPageDown");
            btnPageDown.setOnClickListener(pageDownListener);
        }

        // The date, page counter and title text sizes scale with screen width through
        // UICalculator.
        textDate = (TextView) layout_2.findViewWithTag("TextDate");
        LayoutParams dateParams = (LayoutParams) textDate.getLayoutParams();
        dateParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
        textDate.setLayoutParams(dateParams);
        textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 16));

        textPage = (TextView) layout_2.findViewWithTag("TextPage");
        textPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 16));

        textTitle = (TextView) layout_2.findViewWithTag("TextTitle");
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) textTitle.getLayoutParams();
        titleParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
        titleParams.topMargin = (int) UICalculator.getRatioWidth(activity, 5);
        titleParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 5);
        titleParams.bottomMargin = (int) UICalculator.getRatioWidth(activity, 5);
        textTitle.setLayoutParams(titleParams);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));

        // Each mode has its own WebView in the layout, and the other one's container is hidden.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            layout_2.findViewById(R.id.webview_layout).setVisibility(View.GONE);
            webView = (NewsDetailWebView) layout_2.findViewById(R.id.stage3_webview);
            webView.setBackgroundColor(0xFF313131);
        } else {
            layout_2.findViewById(R.id.webview_stage3_layout).setVisibility(View.GONE);
            webView = (NewsDetailWebView) layout_2.findViewWithTag("Webview");
        }

        // The script-driven setup runs only if the page has not yet finished a load, so a rebuilt
        // view whose page has already reported in skips it.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !htmIsInit) {
            try {
                layout_2.findViewById(R.id.news_detail_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
                layout_2.findViewById(R.id.news_date_layout).setVisibility(View.GONE);
                layout_2.findViewWithTag("TextTitle").setVisibility(View.GONE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new MyWebViewClient());

                NewsDetailWebView.NewsDetailWebViewListener listener = new NewsDetailWebView.NewsDetailWebViewListener() {

                    @Override
                    public void keyDownLeft() {

                    }

                    @Override
                    public void keyDownRight() {

                    }

                    // Flings move through the list with the same bounds as the arrow buttons, then
                    // refresh the arrows, header fields and body in that order.
                    @Override
                    public void flingLeft() {
                        if (mPosition > 0) {
                            mPosition--;
                            setPageStatus();
                            setData();
                            queryNewsDetail();
                        }
                    }

                    @Override
                    public void flingRight() {
                        if (mPosition < mNewsData.size() - 1) {
                            mPosition++;
                            setPageStatus();
                            setData();
                            queryNewsDetail();
                        }
                    }

                };
                webView.setOnListener(activity, listener);
            } catch (Exception e) {

            }
        } else {
            // In the other modes the WebView gets a transparent background and its default font
            // size is shifted by the saved offset; for example, a default of 16 with an offset of
            // 4 gives 20. Link handling goes to UrlWebViewClient, with this fragment as its
            // callback.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setUnlockTouch(false);
            webView.setVerticalScrollBarEnabled(true);
            webviewFontSize = webView.getSettings().getDefaultFontSize() + mZoomSize;
            webView.getSettings().setDefaultFontSize(webviewFontSize);

            urlWebViewClient = new UrlWebViewClient(activity, host, messageProperties);
            urlWebViewClient.setClientCallback(this);
            webView.setWebViewClient(urlWebViewClient);
        }

        setZoomStatus();
        setPageStatus();
        setData();

        return layout_2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The action bar stays visible only for a composite fragment outside old version mode.
        if (!isComposite || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            actionBar().hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isComposite) {
            AppInfo.observer.removeObserver(this, ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, ObserverType.WINDOW_TOUCH);
        }

        // Drops pending handler messages so no late network reply or observer event touches the
        // views after they are gone.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume fetches the body again if server S is connected; otherwise onNetworkStatus
        // makes the request when the status changes.
        if (NetworkManager.getInstance().isConnect("S")) {
            queryNewsDetail();
        }

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            actionBar().hide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATUS", mWindowState);
        outState.putInt("RestoreWindowState", mRestoreWindowState);
        outState.putParcelable("stkItem", mItemData);
        outState.putParcelableArrayList("NewsData", mNewsData);
        outState.putInt("NewsDataPosition", mPosition);
        outState.putString("NewsDetail", mNewsDetail);

    }

    /**
     * The result is posted to the handler so the dialog is built on the handler's thread.
     */
    @Override
    public void handleSTK(STKItem oItem) {
        handler.obtainMessage(HANDLER_GET_STK, oItem).sendToTarget();
    }

    /**
     * A composite fragment records the new window state directly. Otherwise the state is stored
     * and a message carrying the before and after states is sent, which the handler leaves
     * unhandled. Touch events pass their shared data on for the HANDLER_LAYOUT_CHANGE case.
     */
    @Override
    public void updateChange(ObserverType eventType, Bundle stateBundle, Bundle shareData) {
        if (eventType == ObserverType.WINDOW_CHANGE) {
            if (isComposite) {
                mWindowState = stateBundle.getInt("AFTER_STATUS");
            } else {
                Message msg = new Message();
                msg.what = HANDLER_WINDOW_CHANGE;
                msg.arg1 = stateBundle.getInt("BEFORE_STATUS");
                msg.arg2 = stateBundle.getInt("AFTER_STATUS");
                mWindowState = msg.arg2;
                handler.sendMessage(msg);
            }
        } else if (eventType == ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(shareData);
            handler.sendMessage(msg);
        }
    }

    /**
     * Requests the body of the current entry, by its id at index 1, from server S. The progress
     * bar is shown first. Building the request can throw, for example when mNewsData is null or
     * the position is out of range; the bar is then hidden and nothing is sent. Replies go through
     * the handler so view updates run on its thread.
     */
    private void queryNewsDetail() {

        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
        String doc = "";
        try {
            doc = FunctionTelegram.getInstance().getNewsDoc("STK", mNewsData.get(mPosition).getStringArray()[1]);
        } catch (Exception e1) {
            e1.printStackTrace();
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            return;
        }

        int sn = PublishTelegram.getInstance().send("S", doc, new ICallback() {

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            }

            @Override
            public void callback(TelegramData telegramData) {
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                // Both the gateway code and the server code must be 0 for the content to be used;
                // any other reply shows its message.
                if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {

                    Message msgObject = new Message();
                    msgObject.what = HANDLER_UPDATE_DATA;
                    msgObject.obj = Utility.readString(telegramData.content);
                    handler.sendMessage(msgObject);

                } else {
                    ToastUtility.showMessage(activity, telegramData.message);
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                }
            }

        });

        // A negative send number means the request was not sent; getErrorMessage turns it into the
        // message shown.
        if (sn < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(sn));
            host.dismissProgressDialog();
        }

    }

    /**
     * Fills the header for mPosition from index 0 (date) and index 4 (title). In multiple-window
     * mode they are only kept for the page script; otherwise they go into the text views along
     * with a one-based counter, so position 2 of 7 entries shows 3/7. Any failure, such as a short
     * array, shows dashes.
     */
    private void setData() {

        try {

            String[] items = mNewsData.get(mPosition).getStringArray();
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                htmNewsDate = items[0];
                htmNewsTitle = items[4];
            } else {
                textDate.setText(items[0]);
                textPage.setText(String.format("%s/%s", String.valueOf(mPosition + 1), mNewsData.size()));
                textTitle.setText(items[4]);
            }
        } catch (Exception e) {

            e.printStackTrace();
            textDate.setText("-");
            textPage.setText("-/-");
            textTitle.setText("-");
        }

    }

    /**
     * The page's font command, with the level taken from textSizeForStage3.
     */
    private void setTextSizeJsonObject() {
        this.changeTextSizeObject = new JSONObject();
        try {
            changeTextSizeObject.put("cmd", "newsbody.setfontsize");
            changeTextSizeObject.put("size", textSizeForStage3);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Reapplies the title size and pushes webviewFontSize into the WebView settings so a zoom
     * change takes effect.
     */
    private void setLayout() {
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
        webView.getSettings().setDefaultFontSize(webviewFontSize);
    }

    /**
     * Only the button modes use this. Each button is enabled again and then disabled at its exact
     * bound, so with the defaults -10 and 10 and steps of 2 from 0, five presses of zoom up reach
     * 10 and disable that button.
     */
    private void setZoomStatus() {

        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            btnZoomUp.setEnabled(true);
            btnZoomDown.setEnabled(true);

            if (mZoomSize == mZoomMin) {
                btnZoomDown.setEnabled(false);
            }

            if (mZoomSize == mZoomMax) {
                btnZoomUp.setEnabled(false);
            }
        }
    }

    /**
     * Enables both directions, then blocks going back at position 0 and going forward at the last
     * entry; multiple-window mode also hides the blocked arrow. With 5 entries, position 0 blocks
     * back and position 4 blocks forward; with one entry both are blocked.
     */
    private void setPageStatus() {

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {

            btnPageLeft.setEnabled(true);
            btnPageLeft.setVisibility(View.VISIBLE);
            btnPageRight.setEnabled(true);
            btnPageRight.setVisibility(View.VISIBLE);

            if (mPosition == 0) {
                btnPageLeft.setEnabled(false);
                btnPageLeft.setVisibility(View.INVISIBLE);
            }

            if (mPosition == mNewsData.size() - 1) {
                btnPageRight.setEnabled(false);
                btnPageRight.setVisibility(View.INVISIBLE);
            }
        } else {
            btnPageUp.setEnabled(true);
            btnPageDown.setEnabled(true);

            if (mPosition == 0) {
                btnPageDown.setEnabled(false);
            }

            if (mPosition == mNewsData.size() - 1) {
                btnPageUp.setEnabled(false);
            }
        }
    }

    /**
     * In multiple-window mode the level rises by one up to 5, is saved and is sent to the page.
     * Otherwise the offset and the WebView font size both grow by 2, the offset is saved, and the
     * button states and settings are refreshed.
     */
    private OnClickListener zoomUpListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (textSizeForStage3 < 5) {
                    textSizeForStage3 += 1;
                    SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
                    preferenceManager.loadPreference();
                    preferenceManager.putInt("NewsDetailStage3Textsize", textSizeForStage3);
                    setTextSizeJsonObject();
                    webView.loadUrl("javascript: execjs('" + changeTextSizeObject.toString() + "')");
                }

            } else {
                // 放大新聞內容字體
                mZoomSize += 2;
                webviewFontSize += 2;

                // 存放資料
                DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(mZoomSize));

                setZoomStatus();
                setLayout();
            }
        }
    };

    /**
     * The single zoom button cycles the level from 1 to 5 and wraps around: 4 becomes 5, and 5
     * becomes 1. The new level is saved and sent to the page as a setfontsize command.
     */
    private OnClickListener zoomListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (textSizeForStage3 < 5) {
                textSizeForStage3 += 1;
            } else {
                textSizeForStage3 = 1;
            }
            SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
            preferenceManager.loadPreference();
            preferenceManager.putInt("NewsDetailStage3Textsize", textSizeForStage3);
            setTextSizeJsonObject();
            webView.loadUrl("javascript: execjs('" + changeTextSizeObject.toString() + "')");
        }
    };

    /**
     * Mirrors zoom up: in multiple-window mode the level falls by one down to 1; otherwise the
     * offset and font size shrink by 2 and the offset is saved.
     */
    private OnClickListener zoomDownListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (textSizeForStage3 > 1) {
                    textSizeForStage3 -= 1;
                    SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
                    preferenceManager.loadPreference();
                    preferenceManager.putInt("NewsDetailStage3Textsize", textSizeForStage3);
                    setTextSizeJsonObject();
                    webView.loadUrl("javascript: execjs('" + changeTextSizeObject.toString() + "')");
                }

            } else {
                // 縮小新聞內容字體
                mZoomSize -= 2;
                webviewFontSize -= 2;

                // 存放資料
                DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(mZoomSize));

                setZoomStatus();
                setLayout();
            }
        }
    };

    /**
     * Moves forward one entry with no bounds check of its own, relying on setPageStatus having
     * disabled this control at the last entry. In the button modes the WebView is blanked so the
     * previous article is not shown while the next one loads.
     */
    private OnClickListener pageUpListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mPosition += 1;
            setPageStatus();
            setData();

            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            }

            queryNewsDetail();
        }
    };

    /**
     * Moves back one entry, relying on the control being disabled at position 0, and blanks the
     * WebView in the button modes before fetching.
     */
    private OnClickListener pageDownListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mPosition -= 1;
            setPageStatus();
            setData();
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            }

            queryNewsDetail();
        }
    };

    /**
     * Shares the body string exactly as the server returned it, not the text as rendered in the
     * page.
     */
    private OnClickListener shareListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Utility.shareText(activity, messageProperties.getProperty("SHARE_DIALOG_TITLE"), htmNewsBody);

        }
    };
}
