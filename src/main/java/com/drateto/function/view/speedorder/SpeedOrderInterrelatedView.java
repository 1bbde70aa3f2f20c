/*
 * Builds a popup view that lists products related to one item code under three top tabs: futures,
 * options, and warrants, with warrants split into buy and sell sub-tabs. The constructor creates a
 * Handler first, then runs onAttach (load properties), onCreate (column sizes, tab labels, request
 * fields) and onCreateView (inflate and wire the layout), in that order. A tab click drops pending
 * handler messages, updates currentTopTab or currentWarrentTab and telgram_tag_tab, and sends a
 * query only when the adapter holds no rows for that tab. Each reply is parsed and posted to the
 * handler, which feeds OptionAdapter or the CommonAdapter shared by the futures and warrant lists.
 * Both adapters read currentTopTab to decide what to show.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 提供類別：「相關商品」中的個股資訊、顯示列表(期貨、選擇權、權證)
 * <p/>
 * config 使用 "itemCode"(要查詢的商品) 及 "actionbarTitleString"(標題前綴)，
 * 再以 {@link #getView()} 取得畫面。
 */

public class SpeedOrderInterrelatedView extends View {

    private final String TAG = "BaseCommonInterrelatedView";
    private final boolean DEBUG = false;

    // 進度條長寬
    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
    // 進度條關閉延遲
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;
    // 進度條背景顏色
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";

    //
    // Tab Setup
    //

    // 查詢筆數把格
    private final String DEFAULT_SEARCH_COUNT = "100";

    // 主要Tab
    private final String TAB_FUTURE = "A"; // 期貨
    /**
     * These letter codes are sent as the tab field of the query request, so a value change alters
     * what the server is asked for.
     */
    private final String TAB_OPTION = "B"; // 選擇權
    // 認購權證、認售權證
    private final String TAB_BUY = "C"; // 左(認購權證)
    /**
     * The buy and sell codes replace TAB_FUTURE in telgram_tag_tab when a warrant sub-tab is
     * queried.
     */
    private final String TAB_SELL = "D"; // 右(認售權證)

    // 主要Tab Code
    private final int FUTURE = 0;
    /**
     * These indexes select entries from tabTopNames and tabTopCodes, so the order of the
     * configured comma lists must be futures, options, warrants.
     */
    private final int OPTION = 1;
    private final int WARRANT = 2;

    // 權證的左右Tab
    private final int WARRANT_LEFT = 0;
    /**
     * Warrant sub-tab indexes into subTabWarrantNames and subTabWarrantCodes; currentWarrentTab
     * holds one of them.
     */
    private final int WARRANT_RIGHT = 1;

    /**
     * Each button carries its configured code as a view tag, and changeTopTab finds the buttons
     * again by that tag.
     */
    private DratetoButton tab_future, tab_option, tab_warrant;

    // 目前權證的左右Tab Index
    private int currentWarrentTab;

    // Action Bar 標題
    private String actionbarTitleString;

    // Tab Content容器
    private LinearLayout future_content, option_content, warrant_content;
    private FrameLayout progressBar; // 進度條

    //
    // Receivers Settings
    //

    // handler Code
    private final int HANDLER_PROGRESS_ON = 0;
    /**
     * Every what code below is handled by the callbacks built in both constructors; any other
     * value falls through and returns false.
     */
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int HANDLER_CHANGE_TOP_TAB = 2;
    private final int HANDLER_CHANGE_WARRENT_TAB = 3;
    private final int HANDLER_TELEGRAM_DATA = 4;
    private final int HANDLER_REFRESH_ADAPTER = 5;
    private final int HANDLER_CLOSE_POPUPWINDOW = 6;
    private final int HANDLER_SHOW_NOMESSAGE = 7;
    /**
     * Bound to the Looper of the thread that runs the constructor, so every message it receives is
     * handled on that thread, whatever thread posts it.
     */
    private Handler handler;

    //
    // Telegram Settings
    //

    // Telegram 欄位
    private String telgram_tag_m, telgram_tag_tab, telgram_tag_page, telgram_tag_pagecnts;

    // 要查詢的商品
    private String searchCommond;

    /**
     * Read by the click listeners, the reply callback and both adapters, so it must be set before
     * any of them asks for data.
     */
    private int currentTopTab;

    //
    // Content Settings
    //

    // 主 Tab
    private String[] tabTopCodes, tabTopNames;

    // 子Tab
    private String[] subTabWarrantCodes, subTabWarrantNames;

    // 組態設定檔
    private Properties configProperties;

    // 相關商品及權證列表
    private ListView future_listview, warrant_listview;

    // 相關商品(選擇權)列表
    private ExpandableListView option_listview;

    // 個股資訊、顯示列表 Table欄位 高度、寬度
    private int commonColumnHeight, commonCodeColumnWidth, commonIconWidth, commonNameColumnWidth;
    // 一般個股資訊顯示类別
    private CommonAdapter commonAdapter;
    // 選擇權個股資訊顯示類別
    private OptionAdapter optionAdapter;

    // context
    private Activity activity;
    private Bundle config;

    /**
     * Static, so a listener set through setBaseCommonInterrelatedViewListener applies to every
     * instance until it is replaced; back, close and row taps defer to it when it is non-null.
     */
    private static BaseCommonInterrelatedViewInterface baseCommonInterrelatedViewInterface;

    private IFunction function;

    /**
     * Static and shared across instances. Each constructor overwrites it, so building a new view
     * replaces or clears the listener of an older one.
     */
    private static CommonSearchInterface mlistener;

    private Properties messageProperties;

    /**
     * Inflated in onCreateView and returned by getView; this object itself is never given content,
     * so callers must display rootView.
     */
    protected View rootView;
    private TextView actionbar_title;
    private DratetoButton actionbar_back;

    private Context context;

    /**
     * The context must be an Activity, since it is cast to one below. The handler is built first
     * because onCreateView wires tab listeners that post to it.
     */
    public SpeedOrderInterrelatedView(Context context, IFunction function, Bundle config) {
        super(context);

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Each handled code returns true to mark the message consumed; an unknown code
                // returns false.
                switch (msg.what) {
                    // 顯示進度條
                    case HANDLER_PROGRESS_ON:
                        progressBar.setVisibility(View.VISIBLE);
                        return true;

                    // 關閉進度條
                    case HANDLER_PROGRESS_OFF:
                        progressBar.setVisibility(View.GONE);
                        return true;

                    // Re-highlights the top tab and swaps the visible content panel; the warrant
                    // sub-tab highlight is refreshed only while the warrant tab is current.
                    case HANDLER_CHANGE_TOP_TAB:
                        // 改變主要Tab元件
                        changeTopTab();
                        // 改變Tab內容
                        changeContentStatus();

                        // 切換子Tab
                        if (currentTopTab == WARRANT)
                            changeBuySellTab();

                        return true;
                    case HANDLER_CHANGE_WARRENT_TAB:
                        // 切換子Tab
                        changeBuySellTab();
                        return true;
                    case HANDLER_TELEGRAM_DATA:
                        // A null payload shows the no-data toast and leaves the adapters
                        // unchanged.
                        if (msg.obj == null) {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
                        } else {
                            // 顯示資料到Adapter
                            SpPdasn2sid2Interrelated data = (SpPdasn2sid2Interrelated) msg.obj;
                            // The payload goes to the adapter of the tab that is current now; the
                            // reply callback has already dropped replies for a top tab the user
                            // left.
                            if (currentTopTab == FUTURE) {
                                commonAdapter.setContentData(data, true);
                                commonAdapter.notifyDataSetChanged();
                            } else if (currentTopTab == OPTION) {
                                optionAdapter.setContentData(data);
                                optionAdapter.notifyDataSetChanged();

                                // 展開選擇權所有類別
                                int optionGroup = optionAdapter.getGroupCount();
                                // Expands every group so option contracts are listed without an
                                // extra tap; for example, three groups run expandGroup for 0, 1
                                // and 2.
                                for (int i = 0; i < optionGroup; i++) {
                                    option_listview.expandGroup(i);
                                }

                            } else if (currentTopTab == WARRANT) {
                                // The current sub-tab decides whether the rows are cached as buy
                                // (left) or sell (right) data.
                                if (currentWarrentTab == WARRANT_LEFT)
                                    commonAdapter.setContentData(data, true);
                                else if (currentWarrentTab == WARRANT_RIGHT)
                                    commonAdapter.setContentData(data, false);
                                commonAdapter.notifyDataSetChanged();
                            }
                        }
                        return true;
                    case HANDLER_REFRESH_ADAPTER:
                        // Sent after a warrant sub-tab switch; other tabs ignore it because
                        // CommonAdapter sizes itself from currentTopTab.
                        if (currentTopTab == WARRANT)
                            commonAdapter.notifyDataSetChanged();
                        return true;
                    case HANDLER_CLOSE_POPUPWINDOW:
                        // Clicking close runs its listener, which calls onClosePressed when an
                        // interface is set or dismisses the popup otherwise; dismissPopup then
                        // runs regardless.
                        rootView.findViewById(R.id.actionbar_close).performClick();
                        DratetoPopwindow.dismissPopup();
                        return true;
                    case HANDLER_SHOW_NOMESSAGE:
                        // Shows the no-data toast and hides the progress bar, used for error,
                        // timeout, empty and unparsable replies.
                        ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
                        dismissProgressBar();
                        return true;
                }
                return false;
            }
        });

        // The cast throws ClassCastException when the view is built from a non-Activity context.
        activity = (Activity) context;
        this.config = config;
        this.function = function;
        // Cleared here so a listener left by an earlier instance does not receive row taps from
        // this one.
        SpeedOrderInterrelatedView.mlistener = null;

        // onAttach
        onAttach();

        // onCreate
        onCreate();

        // onCreateView
        onCreateView();
    }

    /**
     * Same setup as the three-argument constructor, except that the given listener becomes the
     * static mlistener, so CommonAdapter row taps call it instead of opening the stock detail.
     */
    public SpeedOrderInterrelatedView(Context context, IFunction function, Bundle config,
                                      CommonSearchInterface mlistener) {
        super(context);

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 顯示進度條
                    case HANDLER_PROGRESS_ON:
                        progressBar.setVisibility(View.VISIBLE);
                        return true;

                    // 關閉進度條
                    case HANDLER_PROGRESS_OFF:
                        progressBar.setVisibility(View.GONE);
                        return true;

                    case HANDLER_CHANGE_TOP_TAB:
                        // 改變主要Tab元件
                        changeTopTab();
                        // 改變Tab內容
                        changeContentStatus();

                        // 切換子Tab
                        if (currentTopTab == WARRANT)
                            changeBuySellTab();

                        return true;
                    case HANDLER_CHANGE_WARRENT_TAB:
                        // 切換子Tab
                        changeBuySellTab();
                        return true;
                    case HANDLER_TELEGRAM_DATA:
                        if (msg.obj == null) {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
                        } else {
                            // 顯示資料到Adapter
                            SpPdasn2sid2Interrelated data = (SpPdasn2sid2Interrelated) msg.obj;
                            if (currentTopTab == FUTURE) {
                                commonAdapter.setContentData(data, true);
                                commonAdapter.notifyDataSetChanged();
                            } else if (currentTopTab == OPTION) {
                                optionAdapter.setContentData(data);
                                optionAdapter.notifyDataSetChanged();

                                // 展開選擇權所有類別
                                int optionGroup = optionAdapter.getGroupCount();
                                for (int i = 0; i < optionGroup; i++) {
                                    option_listview.expandGroup(i);
                                }

                            } else if (currentTopTab == WARRANT) {
                                if (currentWarrentTab == WARRANT_LEFT)
                                    commonAdapter.setContentData(data, true);
                                else if (currentWarrentTab == WARRANT_RIGHT)
                                    commonAdapter.setContentData(data, false);
                                commonAdapter.notifyDataSetChanged();
                            }
                        }
                        return true;
                    case HANDLER_REFRESH_ADAPTER:
                        if (currentTopTab == WARRANT)
                            commonAdapter.notifyDataSetChanged();
                        return true;
                    case HANDLER_CLOSE_POPUPWINDOW:
                        rootView.findViewById(R.id.actionbar_close).performClick();
                        DratetoPopwindow.dismissPopup();
                        return true;
                    case HANDLER_SHOW_NOMESSAGE:
                        ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
                        dismissProgressBar();
                        return true;
                }
                return false;
            }
        });

        activity = (Activity) context;
        this.config = config;
        this.function = function;
        // A null listener here behaves like the three-argument constructor.
        SpeedOrderInterrelatedView.mlistener = mlistener;

        // onAttach
        onAttach();

        // onCreate
        onCreate();

        // onCreateView
        onCreateView();
    }

    /**
     * Returns the inflated layout, which is what a popup should show; it is null only if the
     * constructor failed before onCreateView.
     */
    public View getView() {
        return rootView;
    }

    /**
     * @param baseCommonInterrelatedViewInterface the baseCommonInterrelatedViewInterface to set
     */
    public static void setBaseCommonInterrelatedViewListener(BaseCommonInterrelatedViewInterface baseCommonInterrelatedViewInterface) {
        // Stored statically, so it outlives this view and affects every later instance until
        // reset, for example to null.
        SpeedOrderInterrelatedView.baseCommonInterrelatedViewInterface = baseCommonInterrelatedViewInterface;
    }

    // onAttach
    private void onAttach() {
        // message properties
        messageProperties = CommonUtility.getMessageProperties(activity);
        // Both property sets must be loaded before onCreate, which reads tab labels and the title
        // suffix from them.
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    // onCreate
    private void onCreate() {
        // Table欄位 高度、寬度
        int contentWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6.0F);
        commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
        // Code column takes a quarter of the content width, and the name column gets the rest
        // after the icon. For example, with a 1080 screen, a ratio width of 10 for 5 and 60 for
        // 30: content 1080 - 60 = 1020, code 255, name 1020 - 255 - 60 = 705.
        commonCodeColumnWidth = contentWidth / 4;
        commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
        commonNameColumnWidth = contentWidth - commonCodeColumnWidth - commonIconWidth;

        // Tab 標題設定
        tabTopNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_NAMES").split(",");
        // A missing property throws a NullPointerException on split. Fewer than three top entries,
        // or fewer than two sub entries, make the tab setup index out of range. Codes must also be
        // unique in the layout, because buttons are later found by these tags.
        tabTopCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_TOP_TAB_CODES").split(",");
        subTabWarrantNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_NAMES").split(",");
        subTabWarrantCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INTERRELATED_WARRANT_SUB_TAB_CODES").split(",");

        // 查詢電文
        telgram_tag_m = TAB_FUTURE;
        // Starts on the futures tab; telgram_tag_m stays at TAB_FUTURE for every request.
        telgram_tag_tab = TAB_FUTURE;
        // Always asks for page 1 with page size "100"; nothing in this class advances the page.
        telgram_tag_page = "1"; // 傳遞頁面數
        telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;

        // 設定 Tab 標題
        actionbarTitleString = config.getString("actionbarTitleString") + messageProperties.getProperty("BASE_COMMON_INTERRELATED_VIEW_INTERRELATED_PRODUCT_TITLE");

        // 設定要查詢的商品
        searchCommond = config.getString("itemCode", "");

        // 當前期貨主要Tab
        currentTopTab = FUTURE;
        // 當前權證的認購、購售Tab
        currentWarrentTab = WARRANT_LEFT;
    }

    // onCreateView
    private void onCreateView() {

        // Inflated with no parent, so the root has no parent layout params until the popup
        // attaches it.
        rootView = activity.getLayoutInflater().inflate(R.layout.popupwindow_common_interrelated_view, null);
        rootView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        progressBar = rootView.findViewById(R.id.progress_bar_layout);
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));

        // Progress indicator is made square, using the same scaled size for width and height.
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

        // 設定 Action Bar
        actionBarSetting();

        // 設定主要Tab
        topTabLayoutSetting();

        // 改變 Top Tab
        changeTopTab();

        // Adapters are created only after onCreate, because their fields copy the column sizes at
        // construction; the null data also resets futureData while the futures tab is current.
        commonAdapter = new CommonAdapter();
        commonAdapter.setContentData(null, true);
        optionAdapter = new OptionAdapter();
        optionAdapter.setContentData(null);

        // 期貨TAB內容
        futureTabContentSetting();
        // 選擇權TAB內容
        optionTabContentSetting();
        // 權證TAB內容(包涵左右TAB)
        warrentTabContentSetting();

        // Shows only the futures panel, matching the initial currentTopTab.
        changeContentStatus();

    }

    // 設定 Action Bar
    private void actionBarSetting() {
        View actionbar = rootView.findViewById(R.id.actionbar);

        // title setting
        actionbar_title = actionbar.findViewById(R.id.actionbar_title);
        // Title text combines the configured prefix with the message property suffix built in
        // onCreate, so actionbarTitleString must be set before this runs.
        UICalculator.setAutoText(actionbar_title,
                actionbarTitleString,
                (int) (UICalculator.getWidth(activity) / 2f),
                UICalculator.getRatioWidth(activity, 16),
                SkinUtility.getColor(SkinKey.Z06));

        // actionbar_back setting
        actionbar_back = actionbar.findViewById(R.id.actionbar_back);
        actionbar_back.setBackgroundResource(R.drawable.btn_back_2);
        // The back label is a fixed string, while other labels come from messageProperties.
        actionbar_back.setText("返回");
        actionbar_back.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        actionbar_back.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        // Back and close share the same rule: hand off to the static interface if present, else
        // dismiss the popup.
        actionbar_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 有設定介面時交由介面處理
                if (baseCommonInterrelatedViewInterface != null)
                    baseCommonInterrelatedViewInterface.onClosePressed();
                else
                    DratetoPopwindow.dismissPopup();
            }
        });

        // actionbar_close setting
        Button actionbar_close = actionbar.findViewById(R.id.actionbar_close);
        actionbar_close.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        UICalculator.setAutoText(actionbar_close,
                messageProperties.getProperty("CLOSE"),
                (int) (UICalculator.getWidth(activity) / 4f),
                UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.Z06));
        actionbar_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 有設定介面時交由介面處理
                if (baseCommonInterrelatedViewInterface != null)
                    baseCommonInterrelatedViewInterface.onClosePressed();
                else
                    DratetoPopwindow.dismissPopup();
            }
        });
    }

    // 設定(期貨、選擇權、權證)主要Tab Components
    private void topTabLayoutSetting() {
        // 期貨 Tab 設定
        tab_future = rootView.findViewById(R.id.tab_future);
        tab_future.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // The tag set here is how changeTopTab later locates this button.
        tab_future.setTag(tabTopCodes[FUTURE]);
        UICalculator.setAutoText(tab_future,
                tabTopNames[FUTURE],
                (int) (UICalculator.getWidth(activity) / 4f),
                UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.A04));
        tab_future.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_future.setOnClickListener(new OnClickListener() {

            // Clicking the tab that is already current does nothing. Pending messages are removed
            // before the progress bar is dismissed, because removing them afterwards would also
            // drop that dismiss message. A query is sent only when futureData has no rows, so
            // futures replies stay cached across tab switches.
            @Override
            public void onClick(View v) {
                // 判斷目前所在Tab
                if (currentTopTab != FUTURE) {
                    // 移除之前查詢的訊息
                    handler.removeCallbacksAndMessages(null);

                    // 關閉進度條
                    dismissProgressBar();

                    // 記錄目前期貨主要Tab Index
                    currentTopTab = FUTURE;

                    // Switches the request's tab field back to futures for the query sent below.
                    telgram_tag_tab = TAB_FUTURE;

                    // 改變主要Tab元件
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);

                    // Adapter沒有資料才開始查詢
                    if (commonAdapter.getContentData() == null)
                        sendQueryTelegram();
                }
            }
        });

        // 選擇權 Tab 設定
        tab_option = rootView.findViewById(R.id.tab_option);
        tab_option.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_option.setTag(tabTopCodes[OPTION]);
        UICalculator.setAutoText(tab_option,
                tabTopNames[OPTION],
                (int) (UICalculator.getWidth(activity) / 4f),
                UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.A04));
        tab_option.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_option.setOnClickListener(new OnClickListener() {

            // Same flow as the futures tab, except that the cache check uses OptionAdapter's child
            // bundle, which is null until an option reply with data has arrived.
            @Override
            public void onClick(View v) {
                // 判斷目前所在Tab
                if (currentTopTab != OPTION) {
                    // 移除之前查詢的訊息
                    handler.removeCallbacksAndMessages(null);

                    // 關閉進度條
                    dismissProgressBar();

                    // 記錄目前選擇權主要Tab Index
                    currentTopTab = OPTION;

                    // Must be set before sendQueryTelegram, which reads the field when it builds
                    // the request.
                    telgram_tag_tab = TAB_OPTION;

                    // 改變主要Tab元件
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);

                    // Adapter沒有資料才開始查詢
                    if (optionAdapter.getContentData() == null)
                        sendQueryTelegram();
                }
            }
        });

        // 權證 Tab 設定
        tab_warrant = rootView.findViewById(R.id.tab_warrant);
        tab_warrant.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_warrant.setTag(tabTopCodes[WARRANT]);
        UICalculator.setAutoText(tab_warrant,
                tabTopNames[WARRANT],
                (int) (UICalculator.getWidth(activity) / 4f),
                UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.A04));
        tab_warrant.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_warrant.setOnClickListener(new OnClickListener() {

            // currentTopTab is set first so getContentData below reads the warrant branch. If
            // warrentData or the list for the current side is null, the view falls back to the buy
            // side and queries it. The HANDLER_CHANGE_TOP_TAB message, already posted, reads
            // currentWarrentTab only when handled, so it highlights the side chosen here.
            @Override
            public void onClick(View v) {
                // 判斷目前所在Tab
                if (currentTopTab != WARRANT) {
                    currentTopTab = WARRANT;

                    // 移除之前查詢的訊息
                    handler.removeCallbacksAndMessages(null);

                    // 關閉進度條
                    dismissProgressBar();

                    // 改變主要Tab元件
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);

                    // Adapter沒有資料才開始查詢
                    // 左右都沒有資料, 抓取左邊資料
                    if (commonAdapter.getContentData() == null) {
                        // Forces the buy side because neither side has cached rows to show.
                        currentWarrentTab = WARRANT_LEFT;
                        telgram_tag_tab = TAB_BUY;
                        sendQueryTelegram();
                    }
                    // 目前在左邊Tab
                    else if (currentWarrentTab == WARRANT_LEFT) {
                        // 左邊無資料、抓取左邊資料
                        if (commonAdapter.getWarrentLeftData() == null) {
                            // Asks for buy rows only when the buy cache is empty.
                            telgram_tag_tab = TAB_BUY;
                            sendQueryTelegram();
                        }
                    } else {
                        // 右邊無資料、抓取右邊資料
                        if (commonAdapter.getWarrentRightData() == null) {
                            // Asks for sell rows only when the sell cache is empty.
                            telgram_tag_tab = TAB_SELL;
                            sendQueryTelegram();
                        }
                    }
                }
            }
        });
    }

    /**
     * 設定期貨Tab內容
     */
    private void futureTabContentSetting() {
        // 取得此TAB的container
        future_content = rootView.findViewById(R.id.future_content);

        // 設定listview
        future_listview = rootView.findViewById(R.id.future_listview);
        future_listview.setCacheColorHint(Color.TRANSPARENT);
        // The futures list shares commonAdapter with the warrant list; its rows depend on
        // currentTopTab, not on which list is showing.
        future_listview.setAdapter(commonAdapter);
    }

    /**
     * 設定選擇權Tab內容
     */
    private void optionTabContentSetting() {
        // 取得此TAB的container
        option_content = rootView.findViewById(R.id.option_content);

        // 設定listview
        option_listview = rootView.findViewById(R.id.option_listview);
        option_listview.setCacheColorHint(Color.TRANSPARENT);
        // Removes the expand arrow; groups are expanded in code after each option reply.
        option_listview.setGroupIndicator(null);
        option_listview.setAdapter(optionAdapter);
    }

    /**
     * 設定權證Tab內容
     */
    private void warrentTabContentSetting() {
        // 取得此TAB的container
        warrant_content = rootView.findViewById(R.id.warrant_content);

        // Tab容器設定
        LinearLayout container = rootView.findViewById(R.id.tab_left_right_layout);
        // Sub-tab bar uses the same scaled height of 30 as the top tabs.
        container.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        // 權證左邊 Tab設定
        Button tabLeft = rootView.findViewById(R.id.tabWarrentLeft);
        // Sub-tab codes double as view tags for changeBuySellTab, so they must differ from the
        // top-tab codes.
        tabLeft.setTag(subTabWarrantCodes[WARRANT_LEFT]);
        tabLeft.setBackgroundResource(R.drawable.tab_interrelated);
        UICalculator.setAutoText(tabLeft,
                subTabWarrantNames[WARRANT_LEFT],
                (int) (UICalculator.getWidth(activity) / 6f),
                UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.Z06));
        tabLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // getContentData here checks the buy side, because currentWarrentTab was just set
                // to left. With no cached rows, warrentData is cleared so the list empties while
                // the buy query is pending. Otherwise the cached rows are shown from the top
                // without a query.
                if (currentWarrentTab != WARRANT_LEFT) {
                    // 移除之前查詢的訊息
                    handler.removeCallbacksAndMessages(null);

                    // 關閉進度條
                    dismissProgressBar();

                    // 查詢頁面TAG改為 認購 C
                    telgram_tag_tab = TAB_BUY;

                    currentWarrentTab = WARRANT_LEFT;

                    // 改變子Tab元件
                    handler.sendEmptyMessage(HANDLER_CHANGE_WARRENT_TAB);

                    // 左邊Adapter沒有資料則發送電文，否則直接顯示
                    if (commonAdapter.getContentData() == null) {
                        // Clears warrentData and resets the side flag to left, so getCount returns
                        // 0 until a reply arrives.
                        commonAdapter.setContentData(null, true);
                        handler.sendEmptyMessage(HANDLER_REFRESH_ADAPTER);
                        sendQueryTelegram();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Scrolls to the first row so the newly shown side does not keep
                                // the previous side's scroll position.
                                warrant_listview.setSelectionFromTop(0, 0);
                            }
                        });
                        // getCount and getItem read this flag rather than currentWarrentTab, so it
                        // must match the side being shown.
                        commonAdapter.setIsLeftTag(true);
                        handler.sendEmptyMessage(HANDLER_REFRESH_ADAPTER);
                    }
                }
            }
        });

        // 權證右邊 Tab設定
        Button tabRight = rootView.findViewById(R.id.tabWarrentRight);
        tabRight.setTag(subTabWarrantCodes[WARRANT_RIGHT]);
        tabRight.setBackgroundResource(R.drawable.tab_interrelated);
        UICalculator.setAutoText(tabRight,
                subTabWarrantNames[WARRANT_RIGHT],
                (int) (UICalculator.getWidth(activity) / 6f),
                UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.Z06));
        tabRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the left tab, but the cache test reads the sell list directly instead
                // of going through getContentData.
                if (currentWarrentTab != WARRANT_RIGHT) {
                    // 移除之前查詢的訊息
                    handler.removeCallbacksAndMessages(null);

                    // 關閉進度條
                    dismissProgressBar();

                    // 查詢頁面TAG改為 購售 D
                    telgram_tag_tab = TAB_SELL;

                    // Set before the query so the reply is stored as sell data by the handler.
                    currentWarrentTab = WARRANT_RIGHT;

                    // 改變子Tab元件
                    handler.sendEmptyMessage(HANDLER_CHANGE_WARRENT_TAB);

                    // 右邊Adapter沒有資料則發送電文，否則直接顯示
                    if (commonAdapter.getWarrentRightData() == null) {
                        // Clearing warrentData also hides the cached buy list until a sell reply
                        // with data lands; a switch back to buy before then sends the buy query
                        // again.
                        commonAdapter.setContentData(null, false);
                        // The list is empty now: warrentData is null, so getCount returns 0 even
                        // though setContentData reset the side flag to left.
                        handler.sendEmptyMessage(HANDLER_REFRESH_ADAPTER);
                        sendQueryTelegram();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                warrant_listview.setSelectionFromTop(0, 0);
                            }
                        });
                        // Shows the cached sell rows; the flag makes getCount and getItem read
                        // warrentRightData.
                        commonAdapter.setIsLeftTag(false);
                        handler.sendEmptyMessage(HANDLER_REFRESH_ADAPTER);
                    }
                }
            }
        });

        // 設定listview
        warrant_listview = rootView.findViewById(R.id.warrant_listview);
        warrant_listview.setCacheColorHint(Color.TRANSPARENT);
        // Both the warrant and futures lists observe the same adapter, so each
        // notifyDataSetChanged refreshes both.
        warrant_listview.setAdapter(commonAdapter);
    }

    /**
     * 變更目前所在Tab
     */
    private void changeTopTab() {
        // 所有Tab全部設定為沒選中
        int count = tabTopCodes.length;
        // Every top tab is reset to the normal background before the current one is marked
        // pressed, so exactly one tab looks selected.
        for (int i = 0; i < count; i++) {
            // findViewWithTag returns the first matching view, or null when none exists, which
            // would make the next call throw.
            DratetoButton btn = rootView.findViewWithTag(tabTopCodes[i]);
            btn.setBackgroundResource(
                    R.drawable.btn_system_setting_custom_v2);
        }

        // 更改目前所在Tab
        DratetoButton btn = rootView.findViewWithTag(tabTopCodes[currentTopTab]);

        btn.setBackgroundResource(
                R.drawable.btn_system_setting_custom_v2_pressed);
    }

    /**
     * 依據目前主要Tab所在位置 改變 (期貨、選擇權、權證) TAB內容
     */
    private void changeContentStatus() {
        // Exactly one panel is visible for each known tab value; any other value leaves the
        // visibility unchanged.
        if (currentTopTab == FUTURE) {
            future_content.setVisibility(View.VISIBLE);
            option_content.setVisibility(View.GONE);
            warrant_content.setVisibility(View.GONE);
        } else if (currentTopTab == OPTION) {
            future_content.setVisibility(View.GONE);
            option_content.setVisibility(View.VISIBLE);
            warrant_content.setVisibility(View.GONE);
        } else if (currentTopTab == WARRANT) {
            future_content.setVisibility(View.GONE);
            option_content.setVisibility(View.GONE);
            warrant_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 變更目前權證左右Tab
     */
    private void changeBuySellTab() {
        // 所有Tab全部設定為沒選中
        int count = subTabWarrantCodes.length;
        // Same reset-then-mark pattern as changeTopTab, applied to the buy and sell sub-tabs.
        for (int i = 0; i < count; i++) {
            DratetoButton btn = rootView.findViewWithTag(subTabWarrantCodes[i]);
            btn.setBackgroundResource(R.drawable.tab_interrelated);
        }

        // 更改目前所在Tab
        DratetoButton btn = rootView.findViewWithTag(subTabWarrantCodes[currentWarrentTab]);
        btn.setBackgroundResource(R.drawable.tab_interrelated_pressed);
    }

    /**
     * 發送電文(共用)
     */
    private void sendQueryTelegram() {
        // The progress bar is shown through the handler, so it appears on the handler's thread
        // even if this is called elsewhere.
        showProgressBar();
        // Captures the tab at send time so the callback can tell a stale reply from a current one.
        final int queryTopTab = currentTopTab;

        // A negative return code means the request was not sent, and no callback is expected in
        // that case.
        int code = PublishTelegram.getInstance().send("S",
                FunctionTelegram.getInstance().getSpPdasn2sid2(telgram_tag_m,
                        searchCommond, telgram_tag_tab,
                        telgram_tag_page, telgram_tag_pagecnts), new ICallback() {

                    @Override
                    public void callback(TelegramData data) {
                        // A nonzero gateway or peter code counts as a failure: the handler shows
                        // the no-data toast, the server message is also shown, and the progress
                        // bar is closed.
                        if (data.gatewayCode != 0 || data.peterCode != 0) {

                            handler.sendEmptyMessage(HANDLER_SHOW_NOMESSAGE);

                            ToastUtility.showMessage(activity, data.message);
                            dismissProgressBar();

                        } else {

                            // Replies for a top tab the user has since left are dropped, so the
                            // current top tab matches the one queried.
                            if (queryTopTab != currentTopTab)
                                return;

                            // 解譯資料
                            SpPdasn2sid2Interrelated parseTGData = null;
                            // Any parse exception leaves parseTGData null, which is then reported
                            // as no data.
                            try {
                                // The parser is picked from the top tab, which matches the queried
                                // tab here.
                                if (currentTopTab == OPTION)
                                    parseTGData = ParserTelegram.parseSpPdasn2sid2IterrelatedOption(new String(data.content));
                                else
                                    parseTGData = ParserTelegram.parseSpPdasn2sid2Iterrelated(new String(data.content), true);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                            // 發送資料到Handler
                            if (currentTopTab == OPTION) {
                                // Option replies are judged by their group names, and other
                                // replies by dataArray; a null or empty result triggers the
                                // no-data message instead of replacing the cached rows.
                                if (parseTGData == null || parseTGData.optionGroupName.size() <= 0) {

                                    handler.sendEmptyMessage(HANDLER_SHOW_NOMESSAGE);

                                } else {
                                    // Message.obtain reuses a pooled message; the parsed object
                                    // travels in obj for the HANDLER_TELEGRAM_DATA case.
                                    Message msg = Message.obtain();
                                    msg.what = HANDLER_TELEGRAM_DATA;
                                    msg.obj = parseTGData;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                if (parseTGData == null || parseTGData.dataArray.size() <= 0) {

                                    handler.sendEmptyMessage(HANDLER_SHOW_NOMESSAGE);

                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = HANDLER_TELEGRAM_DATA;
                                    msg.obj = parseTGData;
                                    handler.sendMessage(msg);
                                }
                            }
                            // 關閉進度條
                            dismissProgressBar(true);
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        // A timeout produces two toasts: the timeout text here and the no-data
                        // text when the handler processes HANDLER_SHOW_NOMESSAGE.
                        ToastUtility.showMessage(activity,
                                messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        handler.sendEmptyMessage(HANDLER_SHOW_NOMESSAGE);

                        // 關閉進度條
                        dismissProgressBar();
                    }
                });
        // 發送電文失敗
        if (code < 0) {
            // A send failure shows the error text for that code and closes the progress bar,
            // because no reply will arrive to do it.
            ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, code));
            // 關閉進度條
            dismissProgressBar();
        }
    }

    /**
     * 顯示進度條
     */
    private void showProgressBar() {
        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
    }

    /**
     * 關閉進度條
     */
    private void dismissProgressBar() {
        // Immediate variant, used on errors, timeouts and tab switches.
        dismissProgressBar(false);
    }

    /**
     * 關閉進度條
     */
    private void dismissProgressBar(boolean isDelay) {
        // Successful replies hide the bar after DISMISS_PROGRESS_BAR_DELAY, 200 ms, so the data
        // message already queued is handled first. A tab click cancels a pending delayed dismiss,
        // then posts an immediate one.
        if (isDelay)
            handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);
        else
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
    }

    // 個股資訊、顯示列表 Content Adapter
    private class OptionAdapter extends BaseExpandableListAdapter {

        // 欄位高度、寬度
        private int height = commonColumnHeight;
        /**
         * Copied once from the outer fields when the adapter is built, so later changes to the
         * outer sizes do not reach it.
         */
        private int iconWidth = commonIconWidth;
        /**
         * Option rows have no code column, so the name spans the full screen width minus the icon,
         * not the padded content width used by CommonAdapter.
         */
        private int nameColumnWidth = (int) (UICalculator.getWidth(activity) - iconWidth);

        private SpPdasn2sid2Interrelated optionData;

        public OptionAdapter() {
        }

        /**
         * 設定並更新Adapter資料
         */
        public void setContentData(SpPdasn2sid2Interrelated optionData) {
            // Replaces the whole reply; a null reply empties the list once notifyDataSetChanged
            // runs.
            this.optionData = optionData;
        }

        public Bundle getContentData() {
            // Returns the bundle of child names keyed by group name; the option tab uses null here
            // to decide a query is needed.
            if (optionData != null && optionData.optionChildDataName != null)
                return optionData.optionChildDataName;
            else
                return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child names are found by looking up the group's name as a key in the bundle and then
            // taking the child's index in that list.
            if (optionData != null && optionData.optionChildDataName != null && optionData.optionGroupName != null)
                return optionData.optionChildDataName.getStringArrayList(optionData.optionGroupName.get(groupPosition)).get(childPosition);
            else
                return childPosition;
        }

        /**
         * 選擇權：取得子欄位中所需要的核心代碼
         */
        private Object getChildDataCode(int groupPosition, int childPosition) {
            if (optionData == null)
                return Integer.toString(childPosition);
            // Codes live in a parallel bundle under the same group key and index as the names, so
            // both bundles must list children in the same order.
            if (optionData.optionGroupName != null && optionData.optionChildDataCode != null)
                return optionData.optionChildDataCode
                        .getStringArrayList(optionData.optionGroupName.get(groupPosition)).get(childPosition);
            else
                return Integer.toString(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            final OptionChildViewHolder holder;
            final View rowView;

            // Views are built once and reused; the holder stored as the tag avoids repeated
            // findViewById calls on recycled rows.
            if (convertView == null) {
                holder = new OptionChildViewHolder();
                rowView = activity.getLayoutInflater().inflate(R.layout.item_common_search_interrelated_v2, parent, false);
                rowView.getLayoutParams().height = height;

                // icon 欄位
                holder.icon = rowView.findViewById(R.id.add_custom);
                holder.icon.getLayoutParams().width = iconWidth;
                holder.icon.getLayoutParams().height = iconWidth;

                // name欄位
                holder.name = rowView.findViewById(R.id.name);
                holder.name.getLayoutParams().width = nameColumnWidth;
                holder.name.getLayoutParams().height = height;
                holder.name.setGravity(Gravity.CENTER_VERTICAL);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (OptionChildViewHolder) rowView.getTag();
            }

            // 清空資料
            holder.icon.setBackgroundResource(0);
            holder.name.setText("");

            // 設定icon
            holder.icon.setBackgroundResource(R.drawable.btn_add);
            // The add icon keeps its space but is hidden, so name columns stay aligned.
            holder.icon.setVisibility(View.INVISIBLE);

            // 設定代碼名稱
            UICalculator.setAutoText(holder.name, (String) getChild(groupPosition, childPosition),
                    nameColumnWidth, UICalculator.getRatioWidth(activity, 16),
                    SkinUtility.getColor(SkinKey.Z06));

            // 設定項包被點擊後事件
            rowView.setOnClickListener(new OnClickListener() {

                // Tapping a contract records it and opens the stock detail for its code with
                // position 0 in a one-item list. It then closes the right side drawer and posts a
                // popup close; unlike CommonAdapter, it does not consult mlistener.
                @Override
                public void onClick(View v) {
                    // 記錄操作訊息
                    CommonUtility.userRecord(activity, (String) getChildDataCode(groupPosition, childPosition));

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle itemSet = new Bundle();
                    ArrayList<STKItem> items = new ArrayList<STKItem>();
                    STKItem item = new STKItem();
                    item.code = (String) getChildDataCode(groupPosition, childPosition);
                    items.add(item);
                    itemSet.putParcelableArrayList("ItemSet", items);
                    itemSet.putInt("ItemPosition", 0);
                    // Passes the shared AppInfo flag so the detail screen knows whether it was
                    // opened from a popup.
                    itemSet.putBoolean("Back", AppInfo.isBackFromPopupWindow);
                    bundle.putBundle("Config", itemSet);
                    function.doFunctionEvent(bundle);
                    SimpleSideDrawer simpleSideDrawer = (SimpleSideDrawer) function.getSimpleSideDrawer();
                    simpleSideDrawer.closeRightSide();

                    // 退出popupWindow
                    handler.sendEmptyMessage(HANDLER_CLOSE_POPUPWINDOW);
                }
            });

            return rowView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Uses the same key lookup as getChild, so the count matches the children that can be
            // fetched.
            if (optionData != null && optionData.optionChildDataName != null && optionData.optionGroupName != null)
                return optionData.optionChildDataName.getStringArrayList(optionData.optionGroupName.get(groupPosition)).size();
            else
                return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (optionData != null && optionData.optionGroupName != null)
                return optionData.optionGroupName.get(groupPosition);
            else
                return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // Returns zero before any reply, so the list is empty until setContentData receives
            // data.
            if (optionData != null && optionData.optionGroupName != null)
                return optionData.optionGroupName.size();
            else
                return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final OptionGroupViewHolder holder;
            final View rowView;

            if (convertView == null) {
                holder = new OptionGroupViewHolder();
                rowView = activity.getLayoutInflater().inflate(R.layout.item_common_search_interrelated_option_group, parent, false);
                // Group headers are half the height of a child row, for example 24 when
                // commonColumnHeight is 48.
                rowView.getLayoutParams().height = height / 2;

                // name欄位
                holder.name = rowView.findViewById(R.id.name);
                holder.name.getLayoutParams().height = height / 2;
                holder.name.setGravity(Gravity.CENTER_VERTICAL);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (OptionGroupViewHolder) rowView.getTag();
            }

            // 清空資料
            holder.name.setText("");

            // 群組列不處理點擊
            rowView.setOnClickListener(null);

            rowView.setBackgroundColor(Color.parseColor("#ff060909"));

            // 設定代碼名稱
            UICalculator.setAutoText(holder.name, (String) getGroup(groupPosition),
                    nameColumnWidth, UICalculator.getRatioWidth(activity, 14),
                    SkinUtility.getColor(SkinKey.A04));

            return rowView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false stops the list from selecting children; taps are handled by each
            // row's own click listener set in getChildView.
            return false;
        }

    }

    // 使用View Holder增加效能 - Option View
    private class OptionChildViewHolder {
        ImageView icon;
        TextView name;
    }

    // 使用View Holder增加效能 - Option Group View
    private class OptionGroupViewHolder {
        TextView name;
    }

    // 個股資訊、顯示列表 Content Adapter
    private class CommonAdapter extends BaseAdapter {

        // 欄位高度、寬度
        private int height = commonColumnHeight;
        /**
         * Copies of the outer column sizes, taken when the adapter is built in onCreateView.
         */
        private int codeColumnWidth = commonCodeColumnWidth;
        private int iconWidth = commonIconWidth;
        private int nameColumnWidth = commonNameColumnWidth;

        // 期貨／權證資訊
        private SpPdasn2sid2Interrelated futureData, warrentData;

        /**
         * Buy and sell rows are cached separately so switching sub-tabs can reuse them; they
         * change only when a reply with data for that side arrives.
         */
        private ArrayList<SpPdasn2sid2Detail> warrentLeftData, warrentRightData;

        // 左右Tab查詢旗標
        private boolean isLefTab = true;


        public CommonAdapter() {

        }

        /**
         * 設定並更新Adapter資料
         * */
        public void setContentData(SpPdasn2sid2Interrelated futureData, boolean isLeftTab){
            // Which field is written depends on the current top tab; on the options tab this
            // method changes nothing. For example, a buy reply of 12 rows sets warrentLeftData to
            // 12 rows and the flag to left, so getCount returns 12.
            if(currentTopTab == FUTURE){
                this.isLefTab = true;
                this.futureData = futureData;
            }
            else if(currentTopTab == WARRANT){
                // 設定目前權證資料
                warrentData = futureData;

                // A null reply clears warrentData and resets the flag to left but keeps both side
                // caches; getCount still returns 0 until warrentData is set again.
                if(warrentData != null && warrentData.dataArray != null) {
                    this.isLefTab = isLeftTab;
                    if(isLefTab)
                        warrentLeftData = warrentData.dataArray;
                    else
                        warrentRightData = warrentData.dataArray;
                }
                else
                    this.isLefTab = true;
            }
        }

        public void setIsLeftTag(boolean isLefTab){
            this.isLefTab = isLefTab;
        }

        /**
         * 取得Adapter資料
         * */
        public ArrayList<SpPdasn2sid2Detail> getContentData(){
            // Null means the current tab, or the current warrant side, has nothing to show; the
            // tab listeners use this to decide whether to query.
            if(currentTopTab == FUTURE) {
                if (futureData == null || futureData.dataArray == null)
                    return null;
                else
                    return futureData.dataArray;
            }
            else if(currentTopTab == WARRANT) {
                // After a side switch clears warrentData, this returns null even when that side's
                // list is still cached.
                if (warrentData == null)
                    return null;
                else {
                    if(currentWarrentTab == WARRANT_LEFT) {
                        if (warrentLeftData != null)
                            return warrentLeftData;
                        else
                            return null;
                    }
                    else {
                        if (warrentRightData != null)
                            return warrentRightData;
                        else
                            return null;
                    }
                }
            }
            else
                return null;
        }

        public ArrayList<SpPdasn2sid2Detail> getWarrentLeftData() {
            if (warrentLeftData != null)
                return warrentLeftData;
            else
                return null;
        }

        public ArrayList<SpPdasn2sid2Detail> getWarrentRightData() {
            if (warrentRightData != null)
                return warrentRightData;
            else
                return null;
        }

        /**
         * Futures count rows in futureData. Warrants count the side chosen by the flag, but only
         * while warrentData is non-null. The options tab always counts 0 here, because its rows
         * come from OptionAdapter.
         */
        @Override
        public int getCount() {
            if(currentTopTab == FUTURE){
                if (futureData == null || futureData.dataArray == null)
                    return 0;
                else
                    return futureData.dataArray.size();
            }
            else if(currentTopTab == WARRANT) {
                if (warrentData == null)
                    return 0;
                else {
                    if(isLefTab) {
                        if (warrentLeftData != null)
                            return warrentLeftData.size();
                        else
                            return 0;
                    }
                    else {
                        if (warrentRightData != null)
                            return warrentRightData.size();
                        else
                            return 0;
                    }
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the detail row for the position; the Integer position returned when data is
            // missing is reached only when getCount would be zero.
            if(currentTopTab == FUTURE){
                if (futureData == null || futureData.dataArray == null)
                    return position;
                else
                    return futureData.dataArray.get(position);
            }
            else if(currentTopTab == WARRANT){
                if (isLefTab)
                    if(warrentLeftData != null)
                        return warrentLeftData.get(position);
                    else
                        return position;
                else
                if(warrentRightData != null)
                    return warrentRightData.get(position);
                else
                    return position;
            }
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows follow the same reuse-and-clear pattern as the option rows, with an extra code
         * column.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CommonViewHolder holder;
            final View rowView;

            if (convertView == null) {
                holder = new CommonViewHolder();

                rowView = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);
                rowView.getLayoutParams().height = height;

                // icon 欄位
                holder.icon = rowView.findViewById(R.id.add_custom);
                holder.icon.getLayoutParams().width = iconWidth;
                holder.icon.getLayoutParams().height = iconWidth;

                // code欄位
                holder.code = rowView.findViewById(R.id.code);
                holder.code.getLayoutParams().width = codeColumnWidth;
                holder.code.getLayoutParams().height = height;
                holder.code.setGravity(Gravity.CENTER_VERTICAL);

                // name欄位
                holder.name = rowView.findViewById(R.id.name);
                holder.name.getLayoutParams().width = nameColumnWidth;
                holder.name.getLayoutParams().height = height;
                holder.name.setGravity(Gravity.CENTER_VERTICAL);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (CommonViewHolder) rowView.getTag();
            }

            // 清空資料
            holder.icon.setBackgroundResource(0);
            holder.code.setText("");
            holder.name.setText("");

            // 設定icon
            holder.icon.setBackgroundResource(R.drawable.btn_add);
            // Kept hidden like the option rows so the code and name columns line up.
            holder.icon.setVisibility(View.INVISIBLE);

            // 設定代碼名稱
            UICalculator.setAutoText(holder.code, ((SpPdasn2sid2Detail) getItem(position)).code,
                    codeColumnWidth, UICalculator.getRatioWidth(activity, 16),
                    SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(holder.name, ((SpPdasn2sid2Detail) getItem(position)).name,
                    nameColumnWidth, UICalculator.getRatioWidth(activity, 16),
                    SkinUtility.getColor(SkinKey.Z06));

            // 設定項包被點擊後事件
            rowView.setOnClickListener(new OnClickListener() {

                // With a listener set, the row is converted to an STKItem and handed over, and the
                // popup closes only when the listener returns true, which also clears the static
                // listener. Without one, the stock detail opens, the drawer closes and a close
                // message is posted. The interface then gets the row, or the popup is dismissed.
                @Override
                public void onClick(View v) {
                    // 記錄操作訊息
                    CommonUtility.userRecord(activity, ((SpPdasn2sid2Detail) getItem(position)).code);

                    // 若有設定監聽器時，改用監聽器通知，不改變現有介面設計
                    if (mlistener != null) {
                        STKItem stkItem = new STKItem();
                        SpPdasn2sid2Detail spPdasn2sid2Detail = (SpPdasn2sid2Detail) getItem(position);
                        stkItem.code = spPdasn2sid2Detail.code;
                        stkItem.name = spPdasn2sid2Detail.name;
                        stkItem.marketType = spPdasn2sid2Detail.marketType;
                        stkItem.type = spPdasn2sid2Detail.Type;
                        // A false return leaves the popup open and keeps the listener for the next
                        // tap.
                        if (mlistener.onStkItem(stkItem, spPdasn2sid2Detail, position)) {
                            mlistener = null;
                            DratetoPopwindow.dismissPopup();
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "StockDetail");
                        Bundle itemSet = new Bundle();
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        STKItem item = new STKItem();
                        item.code = ((SpPdasn2sid2Detail) getItem(position)).code;
                        items.add(item);
                        itemSet.putParcelableArrayList("ItemSet", items);
                        itemSet.putInt("ItemPosition", 0);
                        itemSet.putBoolean("Back", AppInfo.isBackFromPopupWindow);
                        bundle.putBundle("Config", itemSet);
                        function.doFunctionEvent(bundle);
                        SimpleSideDrawer simpleSideDrawer = (SimpleSideDrawer) function.getSimpleSideDrawer();
                        simpleSideDrawer.closeRightSide();

                        // Handled later by the handler, so when it runs on this thread
                        // onInterrelatedItem below is called before the close button's click runs.
                        handler.sendEmptyMessage(HANDLER_CLOSE_POPUPWINDOW);

                        if (baseCommonInterrelatedViewInterface != null)
                            baseCommonInterrelatedViewInterface.onInterrelatedItem((SpPdasn2sid2Detail) getItem(position));
                        else
                            DratetoPopwindow.dismissPopup();
                    }
                }
            });

            return rowView;
        }

    }

    // 使用View Holder增加效能 - CommonView
    private class CommonViewHolder {
        ImageView icon;
        TextView code;
        TextView name;
    }

    /**
     * 個股資資訊集成選單(左右Tab供權證用)。</br>
     * <p>
     * Example：</br>
     * <pre>
     * <code>
     *    SpeedOrderInterrelatedView.setBaseCommonInterrelatedViewListener(new SpeedOrderInterrelatedView.BaseCommonInterrelatedViewInterface() {
     *                @Override
     *                public void onClosePressed(){
     *                    DratetoPopwindow.dismissPopup();
     *                }
     *                @Override
     *                public void onInterrelatedItem(SpPdasn2sid2Detail itemData){
     *                    Log.i(TAG, "onInterrlatedItem: " + itemData.code + "/" + itemData.name);
     *                }
     *            });
     * </code>
     * </pre>
     */
    public interface BaseCommonInterrelatedViewInterface {
        /**
         * Called for back and close taps, and from the close message, instead of the default
         * dismissPopup.
         */
        public void onClosePressed();

        /**
         * Receives the tapped row from the futures or warrant list when no CommonSearchInterface
         * listener is set; option rows never reach it.
         */
        public void onInterrelatedItem(SpPdasn2sid2Detail itemData);
    }

}
