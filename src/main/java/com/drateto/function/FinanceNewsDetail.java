/*
 * Shows one news item from a list passed in as raw telegram bytes, and lets the user page through
 * its neighbours, change the text size, share the text and open stock pop-ups. onCreate parses the
 * list and the current index; onResume, or a status report from server S, calls queryData, whose
 * callback stores the body in detail and posts UPDATE_CONTENT to contentHandler. In
 * multiple-window mode that message loads news_content.htm, and MyWebViewClient then pushes title,
 * time, body and size into the page as execjs JSON commands. In the other mode setupTitle and
 * setupContent fill text views and an HTML web view directly. Paging changes currentIndex and runs
 * queryData again, and zoom steps save their size so later screens start from it.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.NewsDetailWebView;
import com.drateto.widget.PopWindowDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the callback for UrlWebViewClient in the single-window layout. Its fields hold
 * state shared by both layout modes, and each method reads the active mode from
 * CommonInfo.showMode rather than from a field here.
 */
public class FinanceNewsDetail extends BaseFragment implements UrlWebViewClient.WebViewClientCallback {
    private final String TAG = "FinanceNewsDetail";
    private static boolean DEBUG = false;

    /**
     * Message code for contentHandler, posted once a news body has arrived in detail.
     */
    private final static int UPDATE_CONTENT = 0x1000;

    /**
     * Offset in dip added to every text size outside multiple-window mode: 14 for date and page,
     * 18 for title and 16 for the plain body. It moves in steps of 2 and is stored under
     * NEWS_FONT_SIZE.
     */
    private int mZoomSize = 0;
    /**
     * Web view font size outside multiple-window mode. It starts as the web view's default size
     * plus mZoomSize at view creation, then moves in the same steps of 2 as mZoomSize.
     */
    private int webviewFontSize = 3;
    /**
     * Zoom limits read from config, defaulting to 10 and -10; a zoom button is disabled when
     * mZoomSize equals its limit.
     */
    private int mZoomMax;
    private int mZoomMin;
    /**
     * Rows parsed from the raw list. Column 0 is a compact stamp cut into date and time text,
     * column 1 is the id sent in the query and returned on back, and column 4 is the title.
     */
    private String[][] titleContent;
    /**
     * functionID split on underscores. queryData sends type[1], so the ID needs at least one
     * underscore; setupContent and the query callback branch on type[0].
     */
    private String[] type;
    /**
     * Position in titleContent of the item on screen; every query, title and back result reads the
     * row at this index.
     */
    private int currentIndex;
    /**
     * Body text from the last successful query, read by both display paths and by sharing.
     */
    private String detail;
    private View layout_2;
    private ScrollView scrollView;
    private TextView content;
    private List<TextView> zoomView;

    private View actionTitle;
    private View actionPageControl;

    private TextView textDate;
    private TextView textPage;
    private TextView textTitle;
    private NewsDetailWebView webView;
    private UrlWebViewClient webViewClient;
    /**
     * Size level sent to the multiple-window page, cycling from 1 to 5 and saved under
     * NewsDetailStage3Textsize.
     */
    private int textSizeForStage3 = 3;
    private ImageButton btnZoomStage3;
    private ImageButton btnShareStage3;
    private ImageButton btnPageLeft;
    private ImageButton btnPageRight;

    private Button btnBack;
    private View btnPageUp;
    private View btnPageDown;
    private View btnZoomUp;
    private View btnZoomDown;

    private JSONObject initialNewsObject;
    private JSONObject changeTextSizeObject;

    /**
     * Message code for handler, carrying an STKItem from handleSTK.
     */
    private final int HANDLER_GET_STK = 1;

    private final float normalSize = 3f;
    /**
     * Screen height in inches divided by normalSize, passed to PopWindowDialog.setScale.
     */
    private float scale;

    private AdView adView;
    private AdRequest adRequest;
    private boolean isGoogleAdEnabled;

    private boolean isLogin = true;

    /**
     * Runs on the looper of the thread that created the fragment, so the network callback can post
     * here and leave the view work to that thread. In multiple-window mode it only reloads the
     * page; the content itself is injected later from onPageFinished.
     */
    private Handler contentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_CONTENT) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    if (DEBUG) Log.d(TAG, "handle start");
                    try {
                        // Loading the page again for each news item triggers
                        // MyWebViewClient.onPageFinished, which reads detail and currentIndex for
                        // the new item.
                        String path = activity.getFilesDir().getPath();
                        webView.loadUrl("file://" + path + "/news_content.htm");
                    } catch (Exception e) {
                        if (DEBUG) Log.d(TAG, "news_content.htm handleMessage Exception");
                    }
                } else {
                    // Fills date, page counter and title from the current row, then the body from
                    // detail.
                    setupTitle();
                    setupContent();
                }
            }
        }
    };

    @Override
    public String SendTelegramError(int errorCode) {
        return errorMessage(errorCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold functionID, newsIndex and rawData; a missing functionID throws
        // at the split.
        String functionID = arguments.getString("functionID");
        type = functionID.split("_");
        currentIndex = arguments.getInt("newsIndex");
        // Parsed once here; paging only moves currentIndex within these rows.
        titleContent = ParserTelegram.parseNews(arguments.getByteArray("rawData"));

        messageProperties = CommonUtility.getMessageProperties(activity);

        configProperties = CommonUtility.getConfigProperties(activity);

        // A non-numeric config value throws NumberFormatException here, inside onCreate.
        mZoomMax = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10"));
        mZoomMin = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        View customTitleView;

        // Multiple-window mode reuses the normal action bar layout, hides its title until later in
        // this method and gives the left button a back style. Other modes inflate a bar with its
        // own back, page and zoom buttons.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            customTitleView = inflater.inflate(R.layout.actionbar_normal, container, false);

            actionTitle = customTitleView.findViewWithTag("Text");
            actionTitle.setVisibility(View.GONE);

            Button btnBack = (Button) customTitleView.findViewWithTag("BtnLeft");
            btnBack.setBackgroundResource(R.drawable.btn_back_2);
            btnBack.setText("返回");

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) btnBack.getLayoutParams();
            marginLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_width);
            marginLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_height);
            btnBack.setLayoutParams(marginLayoutParams);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before leaving, hands the id of the item now on screen to the target
                    // fragment with request code 100, so that fragment learns which item was shown
                    // last; then pops this fragment.
                    Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        Intent intent = new Intent();
                        intent.putExtra("NEWS_ID", titleContent[currentIndex][1]);
                        fragment.onActivityResult(100, NewsList.NEWSID_RESULT_CODE, intent);
                    }
                    getFragmentManager().popBackStack();
                }
            });

            View btnRight = customTitleView.findViewWithTag("BtnRight");
            btnRight.setVisibility(View.GONE);
        } else {
            customTitleView = inflater.inflate(R.layout.actionbar_finance_news_detail, container, false);

            // scale is the screen height in inches over normalSize. A 1920-pixel height at density
            // 3 gives 1920 / (3 × 160) = 4, then 4 / 3 ≈ 1.33.
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float w = dm.heightPixels;
            float d = dm.density;
            float h = 160; //MDPI=1

            scale = w / (d * h);
            scale /= normalSize;

            DratetoActionBarButton actionBarLeftBtn = (DratetoActionBarButton) customTitleView.findViewById(R.id.actionbar_left);
            actionBarLeftBtn.setText(messageProperties.getProperty("BACK", ""));
            actionBarLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = getTargetFragment();
                    if (fragment != null) {
                        Intent intent = new Intent();
                        intent.putExtra("NEWS_ID", titleContent[currentIndex][1]);
                        fragment.onActivityResult(100, NewsList.NEWSID_RESULT_CODE, intent);
                    }
                    getFragmentManager().popBackStack();
                }
            });
        }


        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            customTitleView.findViewWithTag("ZoomBtnStage3Right").setVisibility(View.VISIBLE);

            // The title view hidden above is shown again, left aligned and placed right of the
            // back button, with the name passed as TitleName.
            actionTitle.setVisibility(View.VISIBLE);
            ((TextView) actionTitle).setGravity(Gravity.LEFT);
            ((TextView) actionTitle).setTextColor(Color.WHITE);
            ((TextView) actionTitle).setText(arguments.getString("TitleName"));
            RelativeLayout textLayout = (RelativeLayout) customTitleView.findViewWithTag("TextLayout");

            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) actionTitle.getLayoutParams();
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            actionTitle.setLayoutParams(textParams);

            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.BtnLeft);
            textLayout.setLayoutParams(textLayoutParams);

            // The stage-3 size level is kept across screens in shared preferences and starts at 3
            // when nothing is stored.
            SharePreferenceManager manager = new SharePreferenceManager(activity);
            manager.loadPreference();
            textSizeForStage3 = manager.getInt("NewsDetailStage3Textsize", 3);

            btnZoomStage3 = (ImageButton) customTitleView.findViewById(R.id.stage3_zoom_button);
            btnZoomStage3.setOnClickListener(zoomListener);

            btnShareStage3 = (ImageButton) customTitleView.findViewById(R.id.stage3_share_button);
            btnShareStage3.setOnClickListener(shareListener);

        } else {
            btnPageUp = customTitleView.findViewById(R.id.actionbar_page_left);
            ((DratetoActionBarButton) btnPageUp).setText(activity.getResources().getString(R.string.BtnPageUp));
            btnPageDown = customTitleView.findViewById(R.id.actionbar_page_right);
            ((DratetoActionBarButton) btnPageDown).setText(activity.getResources().getString(R.string.BtnPageDown));
            btnPageUp.setOnClickListener(pageUpListener);
            btnPageDown.setOnClickListener(pageDownListener);

            // The first item disables page up and the last disables page down; a single item
            // disables both.
            if (currentIndex == 0) btnPageUp.setEnabled(false);
            if (currentIndex == titleContent.length - 1) btnPageDown.setEnabled(false);

            DratetoTextView btnRight = (DratetoActionBarButton) customTitleView.findViewById(R.id.actionbar_zoom_right);
            DratetoTextView btnLeft = (DratetoActionBarButton) customTitleView.findViewById(R.id.actionbar_zoom_left);
            btnLeft.setText(activity.getResources().getString(R.string.BtnZoomDown));
            btnRight.setText(activity.getResources().getString(R.string.BtnZoomUp));
            btnZoomDown = btnLeft;
            btnZoomUp = btnRight;
            btnZoomDown.setOnClickListener(zoomDownListener);
            btnZoomUp.setOnClickListener(zoomUpListener);

            // Restores the saved zoom offset; a missing or non-numeric value falls back to 0.
            String temp = DBUtility.loadData(activity, "NEWS_FONT_SIZE");
            try {
                mZoomSize = Integer.parseInt(temp);
            } catch (Exception ex) {
                mZoomSize = 0;
            }
    
            // Both buttons start enabled, and only the one whose limit equals the restored offset
            // is then disabled; with the default limits, a stored 10 disables only zoom up.
            btnZoomUp.setEnabled(true);
            btnZoomDown.setEnabled(true);

            if (mZoomSize == mZoomMin) btnZoomDown.setEnabled(false);
            if (mZoomSize == mZoomMax) btnZoomUp.setEnabled(false);
        }

        // Replaces the action bar content with the custom view built above for either mode.
        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar().setCustomView(customTitleView);



        messageProperties = CommonUtility.getMessageProperties(activity);
        layout_2 = inflater.inflate(R.layout.fragment_news_detail, container, false);

        // The scroll view takes focus ahead of its children and grabs focus on each touch;
        // returning false lets the touch still reach normal scrolling.
        scrollView = (ScrollView) layout_2.findViewById(R.id.scroll_view);
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Ads appear only when config GOOGLE_AD_FINANCE_NEWS_DETAIL is Y, in either letter case;
        // the default N leaves adView and adRequest null.
        String value = CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_DETAIL", "N");
        isGoogleAdEnabled = value.equalsIgnoreCase("Y");

        if (isGoogleAdEnabled) {
            adRequest = new AdRequest.Builder().build();

            adView = new AdView(activity);
            adView.setFocusable(false);
            adView.setAdUnitId(CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_NEWS_DETAIL_ID"));
            adView.setAdSize(AdSize.SMART_BANNER);

            LinearLayout contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
            // Index 0 places the banner first in content_layout, before the news content. Its size
            // is set after adding it, so the layout params created by addView already exist.
            contentLayout.addView(adView, 0);

            adView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            adView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

            if (!adView.isLoading()) {
                adView.loadAd(adRequest);
            }
        }

        // Multiple-window mode hides the native title, date and web view and shows the stage-3 web
        // view instead, which runs the page script and reports flings.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            layout_2.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
            layout_2.findViewWithTag("DateLayout").setVisibility(View.GONE);
            layout_2.findViewWithTag("TextTitle").setVisibility(View.GONE);
            layout_2.findViewWithTag("Webview").setVisibility(View.GONE);

            layout_2.findViewById(R.id.webview_stage3_layout).setVisibility(View.VISIBLE);

            webView = (NewsDetailWebView) layout_2.findViewById(R.id.stage3_webview);
            webView.setBackgroundColor(0xFF313131);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new MyWebViewClient());
            // A fling left shows the previous item and a fling right the next one; key events do
            // nothing.
            webView.setOnListener(activity, new NewsDetailWebView.NewsDetailWebViewListener() {
                @Override
                public void keyDownLeft() {

                }

                @Override
                public void keyDownRight() {

                }

                @Override
                public void flingLeft() {
                    ChangeLeftNews();
                }

                @Override
                public void flingRight() {
                    ChangeRightNews();
                }
            });

            btnPageLeft = (ImageButton) layout_2.findViewById(R.id.stage3_webview_left_button);
            btnPageLeft.setOnClickListener(pageLeftListener);

            // The end buttons are made INVISIBLE, not GONE, so they keep their space in the
            // layout; ChangeLeftNews and ChangeRightNews apply the same rule after every page
            // change.
            if (currentIndex == 0) {
                btnPageLeft.setEnabled(false);
                btnPageLeft.setVisibility(View.INVISIBLE);
            }

            btnPageRight = (ImageButton) layout_2.findViewById(R.id.stage3_webview_right_button);
            btnPageRight.setOnClickListener(pageRightListener);

            if (currentIndex == titleContent.length - 1) {
                btnPageRight.setEnabled(false);
                btnPageRight.setVisibility(View.INVISIBLE);
            }
        } else {
            // Outside multiple-window mode the date, page counter and title are plain text views
            // sized from mZoomSize, and zoomView collects them.
            layout_2.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);

            zoomView = new ArrayList<TextView>();

            textDate = (TextView) layout_2.findViewWithTag("TextDate");
            textDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + mZoomSize);
            zoomView.add(textDate);

            textPage = (TextView) layout_2.findViewWithTag("TextPage");
            textPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + mZoomSize);
            zoomView.add(textPage);

            textTitle = (TextView) layout_2.findViewWithTag("TextTitle");
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 + mZoomSize);
            zoomView.add(textTitle);

            webView = (NewsDetailWebView) layout_2.findViewWithTag("Webview");
            webView.setBackgroundColor(0xFF313131);

            // Link handling goes through UrlWebViewClient, with this fragment registered as its
            // callback.
            webViewClient = new UrlWebViewClient(activity, host, messageProperties);
            webViewClient.setClientCallback(this);
            webView.setWebViewClient(webViewClient);

            // The font size is the web view's own default plus the zoom offset: a default of 16
            // with an offset of 4 gives 20.
            webviewFontSize = webView.getSettings().getDefaultFontSize() + mZoomSize;

            webView.getSettings().setDefaultFontSize(webviewFontSize);
        }

        return layout_2;
    }

    /**
     * Used only in multiple-window mode. Each finished load of news_content.htm rebuilds the init
     * command for the current item and hands it to the page's execjs function.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (DEBUG) Log.d(TAG, "PageFinished");
            setupStage3Content();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript runs the text as it is, so the JSON goes unescaped.
                String replaceString = initialNewsObject.toString();
                webView.evaluateJavascript("execjs(" + replaceString + ")", null);
            } else {
                // loadUrl percent-decodes a javascript: URL, so each % in the JSON is written as
                // %25 to reach the script as a single %.
                String replaceString = initialNewsObject.toString().replace("%", "%25");
                webView.loadUrl("javascript: execjs(" + replaceString + ")");
            }
            if (DEBUG) Log.d(TAG, initialNewsObject.toString());
        }
    }

    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        super.onNetworkStatus(networkStatus);
        // Queries the current item again when server S reports status 0.
        if (networkStatus.status == 0 && networkStatus.serverName.equals("S")) {
            queryData();
        }
    }

    @Override
    public void settitleView(String[] cells, String action) {
    }

    @Override
    public void handleSTK(STKItem stk) {
        // Hands the item to handler, so the dialog work runs on the handler's thread whatever
        // thread calls this.
        handler.obtainMessage(HANDLER_GET_STK, stk).sendToTarget();
    }

    @Override
    public void msetNewFragment(String clsName, Bundle bundle) {
        openFunction(clsName, bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queries on each resume only while server S is connected; otherwise the query waits for
        // onNetworkStatus.
        if (NetworkManager.getInstance().isConnect("S")) {
            queryData();
        }
    }

    @Override
    public void onDestroyView() {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionTitle.setVisibility(View.VISIBLE);
            btnZoomStage3.setVisibility(View.GONE);
        }

        super.onDestroyView();
    }

    private void queryData() {
        FunctionTelegram telegram = FunctionTelegram.getInstance();
        // Builds the request from type[1] and the id in column 1 of the current row, so
        // currentIndex must already point to the wanted item.
        String out = telegram.getNewsDoc(type[1], titleContent[currentIndex][1]);
        int flagCode = PublishTelegram.getInstance().send("S", out, new ICallback() {
            @Override
            public void callback(TelegramData itsd) {
                // Success needs both codes at 0. If either is non-zero, the server message is
                // shown and the progress dialog is closed, and the screen is left as it was.
                if (itsd.gatewayCode == 0 && itsd.peterCode == 0) {
                    if (type[0] != null) {
                        detail = Utility.readString(itsd.content);
                    } else {
                        detail = Utility.readString(itsd.content);
                        detail.replaceAll("\r", "");
                    }
                    // detail is assigned before the message is posted, so the handler reads the
                    // new body.
                    contentHandler.sendEmptyMessage(UPDATE_CONTENT);
                } else {
                    ToastUtility.showMessage(activity, itsd.message);
                    host.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(activity,
                        messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }
        });

        // A negative return from send is shown as a toast through errorMessage, and the progress
        // dialog is closed.
        if (flagCode < 0) {
            ToastUtility.showMessage(activity, errorMessage(flagCode));
            host.dismissProgressDialog();
        }


    }

    /**
     * Shows the previous item when there is one; at index 0 it sends no query but still refreshes
     * the buttons. Both buttons are first shown, then hidden at an end: with 3 items at index 1,
     * one call moves to 0, queries and hides only the left button.
     */
    private void ChangeLeftNews() {
        if (currentIndex > 0) {
            currentIndex--;
            queryData();
        }

        btnPageLeft.setEnabled(true);
        btnPageLeft.setVisibility(View.VISIBLE);

        btnPageRight.setEnabled(true);
        btnPageRight.setVisibility(View.VISIBLE);

        if (currentIndex == 0) {
            btnPageLeft.setEnabled(false);
            btnPageLeft.setVisibility(View.INVISIBLE);
        }

        if (currentIndex == titleContent.length - 1) {
            btnPageRight.setEnabled(false);
            btnPageRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirror of ChangeLeftNews: with 3 items at index 1, one call moves to 2, queries and hides
     * only the right button.
     */
    private void ChangeRightNews() {
        if (currentIndex < titleContent.length - 1) {
            currentIndex++;
            queryData();
        }

        btnPageLeft.setEnabled(true);
        btnPageLeft.setVisibility(View.VISIBLE);

        btnPageRight.setEnabled(true);
        btnPageRight.setVisibility(View.VISIBLE);

        if (currentIndex == 0) {
            btnPageLeft.setEnabled(false);
            btnPageLeft.setVisibility(View.INVISIBLE);
        }

        if (currentIndex == titleContent.length - 1) {
            btnPageRight.setEnabled(false);
            btnPageRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies mZoomSize and webviewFontSize to the date, page and title views and to the web view.
     */
    private void resizeText() {
        textDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + mZoomSize);
        textPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + mZoomSize);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 + mZoomSize);

        webView.getSettings().setDefaultFontSize(webviewFontSize);
    }

    /**
     * Builds the newsbody.init command for the page from the current row, detail and
     * textSizeForStage3. The stamp in column 0 needs at least 12 characters: characters 0-3, 4-5,
     * 6-7, 8-9 and 10-11 are joined as AAAA/BB/CC DD:EE, and a shorter stamp throws
     * StringIndexOutOfBoundsException.
     */
    private void setupStage3Content() {
        initialNewsObject = new JSONObject();
        if (DEBUG) Log.d(TAG, "initJobject");
        try {
            StringBuffer s = new StringBuffer();
            if (DEBUG) Log.d(TAG, titleContent[currentIndex][0]);
            s.append(titleContent[currentIndex][0].substring(0, 4));
            s.append("/");
            s.append(titleContent[currentIndex][0].substring(4, 6));
            s.append("/");
            s.append(titleContent[currentIndex][0].substring(6, 8));
            s.append(" ");
            s.append(titleContent[currentIndex][0].substring(8, 10));
            s.append(":");
            s.append(titleContent[currentIndex][0].substring(10, 12));

            initialNewsObject.put("cmd", "newsbody.init");
            initialNewsObject.put("title", titleContent[currentIndex][4]);
            initialNewsObject.put("time", s.toString());
            initialNewsObject.put("body", detail);
            initialNewsObject.put("size", textSizeForStage3);

            if (DEBUG) Log.d(TAG, "initialNewsObject=\n" + initialNewsObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setupContent() {
        // When type[0] is non-null, the body is shown as HTML. The stylesheet text is placed after
        // <html> and before detail, and the page is loaded with the files directory as its base
        // URL, so relative references resolve there. Otherwise the text goes into a plain TextView
        // at 16 dip plus mZoomSize.
        if (type[0] != null) {
            webView.setVisibility(View.VISIBLE);

            String body = "";
            // 初始化CSS style字串
            byte[] content_css = CommonUtility.loadFile(activity, "news_content.css");
            if (content_css != null) {
                body += new String(content_css);
            } else {
                if (DEBUG) Log.d(TAG, "找不到news_content.css");
            }

            StringBuffer section = new StringBuffer();

            section = section.append("<html>").append(body).append(detail).append("</body></html>");

            String path = activity.getFilesDir().getPath();
            String mimeType = "text/html";
            String encoding = "UTF-8";
            webView.loadDataWithBaseURL("file://" + path + "/", section.toString(), mimeType, encoding, null);
        } else {
            webView.setVisibility(View.GONE);
            // 將content設定在content上
            content = (TextView) layout_2.findViewById(R.id.news_details_content);
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 + mZoomSize);
            content.setText(detail);
            zoomView.add(content);
        }
    }

    /**
     * Slices the stamp as setupStage3Content does but skips the first four characters, giving
     * BB/CC DD:EE. The page counter is one-based, so index 0 of 5 shows 1/5.
     */
    private void setupTitle() {
        StringBuffer s = new StringBuffer();
        s.append(titleContent[currentIndex][0].substring(4, 6));
        s.append("/");
        s.append(titleContent[currentIndex][0].substring(6, 8));
        s.append(" ");
        s.append(titleContent[currentIndex][0].substring(8, 10));
        s.append(":");
        s.append(titleContent[currentIndex][0].substring(10, 12));

        textDate.setText(s.toString());
        textPage.setText((currentIndex + 1) + "/" + titleContent.length);
        textTitle.setText(titleContent[currentIndex][4]);
    }

    private OnClickListener shareListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shares detail as received, under the configured dialog title.
            Utility.shareText(activity, messageProperties.getProperty("SHARE_DIALOG_TITLE"), detail);
        }
    };

    /**
     * Each press moves both the offset and the web view size by 2, saves the offset and applies
     * the sizes again; from 0 with the default limit of 10, the fifth press reaches 10 and
     * disables this button.
     */
    private OnClickListener zoomUpListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mZoomSize += 2;
            webviewFontSize += 2;
            if (mZoomSize == mZoomMax) btnZoomUp.setEnabled(false);

            btnZoomDown.setEnabled(true);

            DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(mZoomSize));
            resizeText();
        }
    };

    /**
     * Mirror of zoom up: from 0 with the default limit of -10, the fifth press reaches -10 and
     * disables this button, and zoom up is enabled again on every press.
     */
    private OnClickListener zoomDownListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mZoomSize -= 2;
            webviewFontSize -= 2;
            if (mZoomSize == mZoomMin) btnZoomDown.setEnabled(false);

            btnZoomUp.setEnabled(true);

            DBUtility.saveData(activity, "NEWS_FONT_SIZE", String.valueOf(mZoomSize));
            resizeText();
        }
    };

    /**
     * Moves to the previous item and refreshes both buttons. It then enables page down again,
     * since the item just left lies after this one, and queries the new item.
     */
    private OnClickListener pageUpListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            currentIndex--;
            updatePageButtons();
            btnPageDown.setEnabled(true);
            queryData();
        }
    };

    /**
     * Index 0 is checked before the last index, so for a one-item list the first branch wins.
     */
    protected void updatePageButtons() {
        if (currentIndex == 0) {
            btnPageUp.setEnabled(false);
            btnPageDown.setEnabled(true);
        } else if (currentIndex == titleContent.length - 1) {
            btnPageUp.setEnabled(true);
            btnPageDown.setEnabled(false);
        } else {
            btnPageUp.setEnabled(true);
            btnPageDown.setEnabled(true);
        }
    }

    /**
     * Moves to the next item and enables page up again, since there is now an item before this
     * one.
     */
    private OnClickListener pageDownListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            currentIndex++;
            updatePageButtons();
            btnPageUp.setEnabled(true);
            queryData();
        }
    };

    private OnClickListener pageLeftListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangeLeftNews();
        }
    };

    private OnClickListener pageRightListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangeRightNews();
        }
    };

    /**
     * Cycles the stage-3 size 1→2→…→5→1, saves it and sends a newsbody.setfontsize command to the
     * loaded page; from the default of 3, three presses give 4, 5, then 1.
     */
    private View.OnClickListener zoomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (textSizeForStage3 < 5) {
                textSizeForStage3++;
            } else {
                textSizeForStage3 = 1;
            }

            SharePreferenceManager manager = new SharePreferenceManager(activity);
            manager.loadPreference();
            manager.putInt("NewsDetailStage3Textsize", textSizeForStage3);

            changeTextSizeObject = new JSONObject();
            try {
                changeTextSizeObject.put("cmd", "newsbody.setfontsize");
                changeTextSizeObject.put("size", textSizeForStage3);
                if (DEBUG) Log.d(TAG, "size " + textSizeForStage3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.loadUrl("javascript: execjs(" + changeTextSizeObject + ")");
        }
    };

    /**
     * Shows an alert when the item is null, carries an error, or lacks a market type or type. The
     * alert uses the item's error text if there is one and ERROR_ITEM otherwise; returning true
     * marks the message handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GET_STK:
                    final STKItem stk = (STKItem) msg.obj;
                    if (stk == null || stk.error != null || stk.marketType == null || stk.type == null) {
                        String error = null;
                        if (stk != null) error = stk.error;
                        if (error != null) {
                            Dialog error_dialog = DialogUtility.showSimpleAlertDialog(activity, error);
                            error_dialog.show();
                        } else {
                            Dialog error_dialog = DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("ERROR_ITEM"));
                            error_dialog.show();
                        }
                        return true;
                    }

                    // A valid item opens a PopWindowDialog with code, name and market type, scaled
                    // by scale. When ordering is supported, its two extra buttons call order with
                    // 2 and 3 and close the dialog.
                    final String[] sss = {stk.code, stk.name, stk.marketType};
                    boolean isSupportOrder = TradeImpl.order.isSupportOrder(stk);
                    final PopWindowDialog popWindow = new PopWindowDialog(activity, sss, isSupportOrder);
                    popWindow.setScale(scale);

                    OnSTKItemClickListener stkItemClickListener = new OnSTKItemClickListener(activity, host, layout_2);
                    if (!isLogin) stkItemClickListener.setIsLogin(false);

                    if (isSupportOrder) {
                        stkItemClickListener.setDialogListener(popWindow, stk.name, stk.code, stk.marketType, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TradeImpl.order.order(activity, stk, 2, stk.deal, false);
                                popWindow.dismiss();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TradeImpl.order.order(activity, stk, 3, stk.deal, false);
                                popWindow.dismiss();
                            }
                        });
                    } else {
                        stkItemClickListener.setDialogListener(popWindow, stk.name, stk.code, stk.marketType);
                    }

                    popWindow.showDialog();

                    return true;
                // Other message codes return false, so the Handler's own handleMessage may run for
                // them.
                default:
                    return false;
            }
        }
    });
}
