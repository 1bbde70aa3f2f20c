/*
 * Builds a product-search panel: an input box with optional speech input, a confirm button, left
 * and right result tabs with count badges, and a paged ListView backed by
 * SpeedOrderSearchItemAdapter. The constructor must run onAttach, onCreate and onCreateView in
 * that order, because each step reads fields the previous one filled. A confirmed search stores
 * the text in searchCommond and calls sendSearchCommand, which publishes a query and, in its
 * callback, posts a count message and then an adapter message to the handler. Every widget change
 * from listeners and network callbacks goes through that handler, so it runs on the handler's
 * thread. Callers display the tree returned by getView.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.ActivityResultCallBack;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SpPdasn2sid2;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * The visible widgets live in the inflated item_content tree that getView returns; this View
 * instance is only built with the Activity context.
 */
public class SpeedOrderSearchItemView extends View {

    /**
     * The context is cast to Activity, so it must be one. tabIndex indexes the visible
     * second-level tabs that onCreate builds, so it must be below their count.
     */
    public SpeedOrderSearchItemView(Context context, IFunction function, Bundle extras, int tabIndex) {
        super(context);
        this.activity = (Activity) context;
        this.bundle = extras;
        this.function = function;
        // Field initializers, including currentSearchSecondTab = 0 and the handler, run right
        // after super(context) and before this line, so tabIndex is not overwritten.
        currentSearchSecondTab = tabIndex;
        onAttach();
        onCreate();
        onCreateView();
    }

    Activity activity;
    Bundle bundle;
    IFunction function;
    private final boolean DEBUG = false;
    private final String TAG = "BaseSearchViewV3";
    private final int SEARCH = 0;
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;//關閉等待動畫的延遲時間(msec).
    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;//等待動畫的寬與高(dp).
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";//等待動畫的背景顏色
    private Properties messageProperties, configProperties;//字串參數.
    private View item_content;//搜尋view.
    private TextView error_view;//發生錯誤時的顯示.
    private DratetoEditText edittext_search;//搜尋輸入框.
    private String inputString;
    private ImageView icon_search;//搜尋icon.
    private ImageButton voice;//語音輸入鈕.
    private ImageView clear_edittext;//清空輸入框鈕.
    private DratetoButton button_search_confirm;//搜尋確定鈕.
    private DratetoButton tabSearchThirdLeft, tabSearchThirdRight;//左.右搜尋鈕.
    private DratetoButton tabSearchThirdLeftCount, tabSearchThirdRightCount;//左.右搜尋鈕上的數量.
    private ListView searchListview;//結果listview.
    private FrameLayout progressBar;//等待動畫.
    private SpeedOrderSearchItemAdapter searchItemAdapter;
    private String[] tabSearchSecondNames;//二層選單的名稱.
    private String[] tabSearchSecondCodes;//二層選單的代碼.
    private String[][] tabSearchContentNames;//三層選單的名稱.
    private String[][] tabSearchContentCodes;//三層選單的代碼.
    /**
     * Row index into tabSearchSecondCodes and tabSearchContentNames; it is never changed after
     * construction in this class.
     */
    private int currentSearchSecondTab = 0;
    /**
     * TAB_LEFT or TAB_RIGHT. It picks which count becomes total_count, which adapter side receives
     * results, and, for futures and options, which filter code is built.
     */
    private int currentSearchThirdTab = 0;
    /**
     * Parsed from the current tab's count in each query callback; onScroll uses it to decide
     * whether another page exists.
     */
    private int total_count;//當前電文網域的總比數.
    private String telgram_tag_m;//查詢市場別.
    private String telgram_tag_tab;//左右分頁.
    /**
     * Held as a string but parsed with Integer.parseInt in the handler and in onScroll, so it must
     * always hold digits.
     */
    private String telgram_tag_page;//當前分頁.
    private String telgram_tag_pagecnts;//每頁筆數.
    private final String DEFAULT_SEARCH_COUNT = "100";//每搜尋頁的預設比數.
    /**
     * Last confirmed search text. While it is empty, tab clicks only restyle the tabs and send no
     * query.
     */
    private String searchCommond = "";//搜尋輸入字串.
    private boolean isShowClearEdittextImage = false;//status of the clear edittext image, default is invisible.
    private int currentTopTab = 0;//查詢視窗
    private int commonCodeColumnWidth, commonNameColumnWidth, commonIconWidth;//提供給adapter使用.
    private int commonColumnHeight;//提供給adapter使用.
    /**
     * Paging gate: false until a result has reached the adapter, set false again when onScroll
     * asks for the next page, so at most one page request is outstanding.
     */
    private boolean iscallback = false;
    private boolean setSearchText = false;
    /**
     * Written by the text watcher and the click listeners, then applied to the confirm button only
     * when HANDLER_CONFITM_BUTTON_STATUS is handled.
     */
    private boolean canPressedConfirm;//搜尋鈕是否可以點選.
    private final int TAB_LEFT = 0;//左搜尋鈕.
    private final int TAB_RIGHT = 1;//右搜尋鈕.
    private LinearLayout footerView;
    /**
     * Set by sendSearchCommand before each query and copied into the result's marketType in the
     * count handler.
     */
    private String noteMarketType;
    /**
     * The request code passed to startActivityForResult and checked in onActivityResult is the
     * literal 1, which equals this value.
     */
    private final int RESULT_SPEECH = 1;//語音辨識結果Activity的識別碼.
    private final int HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE = 0;//隱藏清除編輯框圖示.
    private final int HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE = 1;//顯示清除編輯框圖示.
    private final int HANDLER_SUB_TAB = 3;//子tab選單的狀態改變
    private final int HANDLER_RESET_SEARCH = 4;//重置搜尋.
    private final int HANDLER_SET_ADAPTER = 6;//設定adapter.
    private final int HANDLER_LISTVIEW_RESET = 7;//重置listView.
    private final int HANDLER_PROGRESS_ON = 8;//等待動畫開啟.
    private final int HANDLER_PROGRESS_OFF = 9;//等待動畫關閉.
    private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 10;//重置搜尋.
    private final int HANDLER_CHANGE_SEARCH_THIRD_TAB = 12;//切換搜尋左右鈕的狀態.
    private final int RESET_SEARCH_CONTENT = 13;//重置目前搜尋內容.
    private final int HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE = 14;//掌握並顯示左右鈕的搜尋數量.
    private final int HANDLER_REFRESH_SEARCH_ADAPER = 15;//刷新搜尋Adapter.
    private final int HANDLER_CONFITM_BUTTON_STATUS = 16;//設定搜尋鈕的狀態.
    private final int INPUT_SPEECH_TO_TEXT = 17;//語音辨識轉文字.
    private final Pattern pattern = Pattern.compile("[0-9a-zA-Z\u4e00-\u9fa5\\*\\.\\-]+");//輸入商品檢查字串.
    /**
     * Set once the left tab has reported zero rows and the view has switched to the right tab, so
     * that switch happens at most once per confirmed search.
     */
    private boolean leftSearchContentIsEmpty;//左搜尋結果是否為空.

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs
     * this view. Network callbacks post here so widget calls run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each handled code returns true; unknown codes fall through to false.
            switch (msg.what) {
                //隱藏清除編輯框圖示
                case HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE:
                    // setText("") fires the watcher synchronously, which queues one more hide
                    // message. The flag is cleared right after, so that queued message finds it
                    // false and does nothing.
                    if (isShowClearEdittextImage) {
                        clear_edittext.setVisibility(GONE);
                        edittext_search.setText("");
                        isShowClearEdittextImage = false;
                    }
                    return true;
                //顯示清除編輯框圖示
                case HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE:
                    // The flag keeps repeated show messages, one per keystroke, from touching the
                    // view again.
                    if (!isShowClearEdittextImage) {
                        clear_edittext.setVisibility(VISIBLE);
                        isShowClearEdittextImage = true;
                    }
                    return true;
                //重置搜尋
                case HANDLER_RESET_SEARCH:
                    // Same reset as HANDLER_RESET_ALL_SCROLLVIEW_STATUS below.
                    resetSearch();
                    return true;
                //設定adapter
                case HANDLER_SET_ADAPTER:
                    if (currentTopTab == SEARCH)
                    {
                        // A failed cast is printed and leaves SpPdasn2si2 null.
                        SpPdasn2sid2 SpPdasn2si2 = null;
                        try {
                            SpPdasn2si2 = (SpPdasn2sid2) msg.obj;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Page 2 or later appends that page's rows to the current side with
                        // setContentItemData and hides the loading footer. Page 1 replaces the
                        // whole result with setContentData. The boolean passed is true for the
                        // left tab.
                        if (Integer.parseInt(telgram_tag_page) >= 2)//超過一頁時, 加入該頁資料並隱藏footer.
                        {
                            if (currentSearchThirdTab == TAB_LEFT) {
                                searchItemAdapter.setContentItemData(SpPdasn2si2.dataArray, true);
                            } else {
                                searchItemAdapter.setContentItemData(SpPdasn2si2.dataArray, false);
                            }

                            footerView.setVisibility(GONE);

                            searchItemAdapter.notifyDataSetChanged();
                        } else {
                            if (currentSearchThirdTab == TAB_LEFT) {
                                searchItemAdapter.setContentData(SpPdasn2si2, true);
                            } else {
                                searchItemAdapter.setContentData(SpPdasn2si2, false);
                            }
                        }


                        // Re-opens paging in onScroll now that this page is in the adapter.
                        iscallback = true;
                        searchItemAdapter.notifyDataSetChanged();
                        //若回傳的leftTabCount為0時, 轉到右側tab狀態.
                        if (SpPdasn2si2 != null) {
                            // Only for market tags "1" and "2": if the left count is "0", the
                            // right tab is clicked, which sends a right-tab query when no right
                            // data is cached. The flag stops this from repeating when that query's
                            // result comes back.
                            if (SpPdasn2si2.leftTabCount != null && SpPdasn2si2.leftTabCount.equals("0") && !leftSearchContentIsEmpty) {
                                if (telgram_tag_m.equals("1") || telgram_tag_m.equals("2")) {
                                    leftSearchContentIsEmpty = true;
                                    tabSearchThirdRight.performClick();
                                    return true;
                                }
                            }
                        }
                        //若回傳的rightTabCount為0時, 且leftTabCount不為0, 轉到左側tab狀態.
                        if (SpPdasn2si2 != null) {
                            // Example: leftTabCount "5" and rightTabCount "0" with tag "1" clicks
                            // the left tab, which shows the cached left data without a new query.
                            if (SpPdasn2si2.rightTabCount != null && SpPdasn2si2.rightTabCount.equals("0")) {
                                if (SpPdasn2si2.leftTabCount != null && !SpPdasn2si2.leftTabCount.equals("0")) {
                                    if (telgram_tag_m.equals("1") || telgram_tag_m.equals("2")) {
                                        tabSearchThirdLeft.performClick();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    return true;
                //重置listView
                case HANDLER_LISTVIEW_RESET:
                    // Re-setting the adapter and scrolling to row 0 returns the list to the top
                    // after resetView clears the data.
                    if (currentTopTab == SEARCH) {
                        searchListview.setAdapter(searchItemAdapter);
                        searchListview.setSelectionFromTop(0, 0);
                    }
                    return true;
                //等待動畫開啟
                case HANDLER_PROGRESS_ON:
                    // Shown at once; hiding may be delayed by dismissProgressBar(true).
                    progressBar.setVisibility(VISIBLE);
                    return true;
                //等待動畫關閉
                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(GONE);
                    return true;
                //重置搜尋
                case HANDLER_RESET_ALL_SCROLLVIEW_STATUS:
                    resetSearch();
                    return true;
                //切換搜尋左右鈕的狀態
                case HANDLER_CHANGE_SEARCH_THIRD_TAB:
                    changeSearchThirdTab();
                    return true;
                //重置目前搜尋內容
                case RESET_SEARCH_CONTENT:
                    // Clears the badges and all adapter data before a new search, but leaves the
                    // input and the tags. resetSearch clears those as well.
                    tabSearchThirdLeftCount.setText("");
                    tabSearchThirdLeftCount.setVisibility(INVISIBLE);
                    tabSearchThirdRightCount.setText("");
                    tabSearchThirdRightCount.setVisibility(INVISIBLE);
                    searchItemAdapter.setContentData(null, true);
                    searchItemAdapter.setLeftData(null, true);
                    searchItemAdapter.setRightData(null, false);
                    searchItemAdapter.notifyDataSetChanged();
                    return true;
                //掌握並顯示左右鈕的搜尋數量.
                case HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE:
                    // updateUI sends this message with no object, which hides both badges and
                    // disables both tabs.
                    SpPdasn2sid2 SpPdasn2Sid = (SpPdasn2sid2) msg.obj;
                    if (SpPdasn2Sid == null) {
                        tabSearchThirdLeftCount.setText("");
                        tabSearchThirdLeftCount.setVisibility(INVISIBLE);
                        tabSearchThirdRightCount.setText("");
                        tabSearchThirdRightCount.setVisibility(INVISIBLE);
                        tabSearchThirdLeft.setEnabled(false);
                        tabSearchThirdRight.setEnabled(false);
                    } else {
                        //若左或右tab所回傳的筆數大於或等於每頁筆數時, 縮小鈕上文字的大小.
                        if ((SpPdasn2Sid.leftTabCount == null) || (SpPdasn2Sid.leftTabCount != null && Integer.parseInt(SpPdasn2Sid.leftTabCount) < SpPdasn2Sid.everyPageCount)) {
                            if ((SpPdasn2Sid.rightTabCount == null) || (SpPdasn2Sid.rightTabCount != null && Integer.parseInt(SpPdasn2Sid.rightTabCount) < SpPdasn2Sid.everyPageCount)) {
                                tabSearchThirdLeftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                                tabSearchThirdRightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                            } else {
                                tabSearchThirdLeftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                                tabSearchThirdRightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                            }
                        } else {
                            tabSearchThirdLeftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                            tabSearchThirdRightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                        }

                        // Restyles the tabs for the current side before the badge texts are shown.
                        changeSearchThirdTab();
                        tabSearchThirdLeftCount.setVisibility(VISIBLE);
                        tabSearchThirdLeftCount.setText(SpPdasn2Sid.leftTabCount != null ? SpPdasn2Sid.leftTabCount : "");
                        tabSearchThirdRightCount.setVisibility(VISIBLE);
                        tabSearchThirdRightCount.setText(SpPdasn2Sid.rightTabCount != null ? SpPdasn2Sid.rightTabCount : "");

                        tabSearchThirdLeft.setEnabled(true);
                        tabSearchThirdRight.setEnabled(true);
                        //若搜尋鈕上的文字為0時, 所對應之搜尋鈕也必須不能被選取按壓.
                        if (SpPdasn2Sid.leftTabCount != null && SpPdasn2Sid.leftTabCount.equals("0")) {
                            tabSearchThirdLeft.setEnabled(false);
                        }
                        if (SpPdasn2Sid.rightTabCount != null && SpPdasn2Sid.rightTabCount.equals("0")) {
                            tabSearchThirdRight.setEnabled(false);
                        }
                        // The same object is queued next for HANDLER_SET_ADAPTER. Messages are
                        // handled in order, so the adapter receives the overridden marketType.
                        if (!noteMarketType.equals("")) {
                            SpPdasn2Sid.marketType = noteMarketType;
                        }
                    }
                    return true;
                case HANDLER_REFRESH_SEARCH_ADAPER:
                    searchItemAdapter.notifyDataSetChanged();
                    return true;
                case HANDLER_CONFITM_BUTTON_STATUS:
                    // Applies the canPressedConfirm value that was current when this message is
                    // handled, not when it was sent.
                    button_search_confirm.setEnabled(canPressedConfirm);
                    return true;

                case INPUT_SPEECH_TO_TEXT:
                    Object obj = msg.obj;
                    // Puts the recognizer's first result in the box. The watcher then enables
                    // confirm if the text qualifies; a null result shows the speech error toast.
                    if (obj != null) {
                        ArrayList<String> result = (ArrayList<String>) obj;

                        edittext_search.setText(result.get(0));
                        edittext_search.postInvalidate();
                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }

                    return true;
            }

            return false;
        }
    });

    /**
     * 左邊Tab搜尋鈕的觸發.
     */
    private OnClickListener tabSearchLeftClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cached left data is shown without a network call. Without it, a query for page 1 of
            // tab "A" is sent, but only if a search text exists. The restyle is queued in both
            // cases.
            currentSearchThirdTab = TAB_LEFT;
            telgram_tag_tab = "A";
            if (searchItemAdapter != null && searchItemAdapter.getLeftData() != null) {
                searchItemAdapter.setIsLeftTab(true);
                handler.sendEmptyMessage(HANDLER_REFRESH_SEARCH_ADAPER);
            } else {
                if (searchCommond != null && searchCommond.length() > 0) {
                    telgram_tag_page = "1";
                    sendSearchCommand();
                }
            }

            handler.sendEmptyMessage(HANDLER_CHANGE_SEARCH_THIRD_TAB);
        }
    };

    /**
     * 右邊Tab搜尋鈕的觸發.
     */
    private OnClickListener tabSearchRightClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirror of the left click with tab "B": cached right data is shown, otherwise page 1
            // of the right tab is requested when a search text exists.
            currentSearchThirdTab = TAB_RIGHT;
            telgram_tag_tab = "B";
            if (searchItemAdapter != null && searchItemAdapter.getRightData() != null) {
                searchItemAdapter.setIsLeftTab(false);
                handler.sendEmptyMessage(HANDLER_REFRESH_SEARCH_ADAPER);
            } else {
                if (searchCommond != null && searchCommond.length() > 0) {
                    telgram_tag_page = "1";
                    sendSearchCommand();
                }
            }

            handler.sendEmptyMessage(HANDLER_CHANGE_SEARCH_THIRD_TAB);
        }
    };

    /**
     * 切換搜尋tab鈕的狀態.
     */
    private void changeSearchThirdTab() {
        // The left/right row is hidden when both names for the current second-level tab are "-".
        // Each config group must therefore hold at least two names.
        LinearLayout left_right_layout = (LinearLayout) item_content.findViewById(R.id.tab_left_right_layout);
        if (tabSearchContentNames[currentSearchSecondTab][0].equals("-") && tabSearchContentNames[currentSearchSecondTab][1].equals("-")) {
            left_right_layout.setVisibility(GONE);
        } else {
            left_right_layout.setVisibility(VISIBLE);
        }

        // Both buttons are first reset to the normal look so only the selected one ends up
        // highlighted.
        tabSearchThirdLeft.setBackgroundResource(R.drawable.tab_common_search_view_v2);
        tabSearchThirdLeft.setTextColor(SkinUtility.getColor(SkinKey.A04));
        tabSearchThirdLeft.setText(tabSearchContentNames[currentSearchSecondTab][0]);
        tabSearchThirdRight.setBackgroundResource(R.drawable.tab_common_search_view_v2);
        tabSearchThirdRight.setTextColor(SkinUtility.getColor(SkinKey.A04));
        tabSearchThirdRight.setText(tabSearchContentNames[currentSearchSecondTab][1]);

        if (currentSearchThirdTab == TAB_LEFT) {
            tabSearchThirdLeft.setBackgroundResource(R.drawable.tab_common_search_view_v2_pressed);
            tabSearchThirdLeft.setTextColor(SkinUtility.getColor(SkinKey.Z06));

            // Re-applies the adapter's own left data with the side flag so the list shows that
            // side, but only after some content has loaded.
            if (searchItemAdapter != null && searchItemAdapter.getContentData() != null) {
                searchItemAdapter.setLeftData(searchItemAdapter.getLeftData(), true);
                searchItemAdapter.notifyDataSetChanged();
            }
        } else {
            tabSearchThirdRight.setBackgroundResource(R.drawable.tab_common_search_view_v2_pressed);
            tabSearchThirdRight.setTextColor(SkinUtility.getColor(SkinKey.Z06));

            if (searchItemAdapter != null && searchItemAdapter.getContentData() != null) {
                searchItemAdapter.setRightData(searchItemAdapter.getRightData(), false);
                searchItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * attach此view必要的參數設定.
     */
    private void onAttach() {
        // Must come first: onCreate reads configProperties and onCreateView reads
        // messageProperties.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    private void onCreate() {
        // Column sizes for the list rows. Example: if the screen is 1080 wide, getRatioWidth(5) is
        // 10 and getRatioWidth(30) is 60, then width_temp is 1020, the code column 255 and the
        // name column 1020 - 255 - 60 = 705.
        int width_temp = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);
        commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);//提供給adapter使用.
        commonCodeColumnWidth = width_temp / 4;//提供給adapter使用.
        commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);//提供給adapter使用.
        commonNameColumnWidth = width_temp - commonCodeColumnWidth - commonIconWidth;//提供給adapter使用.
        // Must run before the loop below, which sizes its arrays from tabSearchSecondCodes.
        getMarketMenuInfo();

        // The content name and code configs are "@"-separated groups, one per second-level code
        // of the full config list; each visible second-level tab reads the group at its code's
        // position there.
        int length = tabSearchSecondCodes.length;
        tabSearchContentNames = new String[length][];
        tabSearchContentCodes = new String[length][];
        String[] BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split("@");
        String[] BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split("@");
        String[] secondCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");
        for (int i = 0; i < length; i++) {
            // Example: visible codes [TW_STOCK, US_STOCK] in a full list [TW_STOCK,
            // TW_FUTURE_OPTION, US_STOCK, ...] read groups 0 and 2.
            int row = Arrays.asList(secondCodes).indexOf(tabSearchSecondCodes[i]);
            // A code missing from the full list falls back to the group at its own visible
            // position.
            if (row < 0) {
                row = i;
            }
            tabSearchContentNames[i] = BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES[row].split(",");
            tabSearchContentCodes[i] = BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES[row].split(",");
        }

        // setTelgram_value overwrites telgram_tag_m before every send for the six known codes.
        telgram_tag_tab = "A";
        telgram_tag_m = "A";
        telgram_tag_page = "1";
        telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;
        // Confirm starts disabled; the watcher enables it once the text qualifies.
        canPressedConfirm = false;
        leftSearchContentIsEmpty = false;
    }

    private void onCreateView() {
        LayoutInflater mInflater = activity.getLayoutInflater();
        item_content = mInflater.inflate(R.layout.popupwindow_search_listview_v3, null);
        progressBar = (FrameLayout) item_content.findViewById(R.id.progress_bar_layout);
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
        // The spinner is made square, 36 ratio units each way.
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

        TextView divide_under_line = (TextView) item_content.findViewById(R.id.search_divide_under_line);
        divide_under_line.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 1);
        divide_under_line.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

        edittext_search = (DratetoEditText) item_content.findViewById(R.id.edittext_search);
        edittext_search.setContentDescription("警示收尋輸入");
        edittext_search.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        edittext_search.setCursorColorDrawable(R.drawable.bg_edittext_cursor_white);
        edittext_search.setHint(messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
        edittext_search.setSingleLine();
        edittext_search.setHintTextColor(SkinUtility.getColor(SkinKey.Z06));
        edittext_search.setPadding((int) UICalculator.getRatioWidth(activity, 24), 0, 0, 0);
        edittext_search.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        edittext_search.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        edittext_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //檢查錯誤警告indicator.
                if (error_view.getVisibility() == VISIBLE) {
                    // Any edit clears the invalid-input state set by the confirm click and
                    // restores the normal text color.
                    error_view.setVisibility(GONE);
                    edittext_search.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                }

                int length = s.toString().length();
                if (length > 0) {
                    if (length >= 2) {
                        canPressedConfirm = true;
                        handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                    } else if (checkIsChinese(s.toString())) {
                        canPressedConfirm = true;
                        handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                    } else {
                        canPressedConfirm = false;
                        handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                    }

                    // Empty text queues the hide message instead; canPressedConfirm is left as it
                    // was.
                    handler.sendEmptyMessage(HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE);
                } else {
                    handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Assigned after the watcher is attached; the watcher reads it only on later edits.
        error_view = (TextView) item_content.findViewById(R.id.error_text);
        icon_search = (ImageView) item_content.findViewById(R.id.icon_search);
        icon_search.setBackgroundResource(R.drawable.tbar_search_n);
        icon_search.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
        icon_search.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);

        boolean isSpeechToText = CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType());
        if (isSpeechToText) {
            // reAssignSpeechListener repeats this registration and the voice button setup below.
            BaseActivity.setActivityResultListener(new ActivityResultCallBack() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // 1 is the request code the voice click passes below. The result is sent
                    // through the handler instead of being written to the box here.
                    if (requestCode == 1) {
                        if (resultCode == Activity.RESULT_OK && null != data) {
                            ArrayList<String> result = data
                                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                            Message msg = Message.obtain();
                            msg.what = INPUT_SPEECH_TO_TEXT;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                        }
                    }
                }

            });

            voice = (ImageButton) item_content.findViewById(R.id.voice);
            voice.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 35);
            voice.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 35);
            voice.setScaleType(ImageView.ScaleType.CENTER_CROP);
            voice.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));

            voice.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH); // 設定語音辨識
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    try {
                        // The box is cleared only if the recognizer launched;
                        // ActivityNotFoundException shows the unsupported-device toast instead.
                        activity.startActivityForResult(intent, 1);
                        edittext_search.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtility.showMessage(activity, messageProperties
                                .getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }

                }

            });

            voice.setVisibility(VISIBLE);

            // With the voice button present the input text is 14dp; without it, 16dp.
            edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            edittext_search.setPrivateImeOptions("nm");
        } else {
            edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        }

        clear_edittext = (ImageView) item_content.findViewById(R.id.clear_edittext);
        // isShowClearEdittextImage starts false, so the clear icon starts hidden.
        if (!isShowClearEdittextImage) {
            clear_edittext.setVisibility(GONE);
        }
        clear_edittext.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 20);
        clear_edittext.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        clear_edittext.setBackgroundResource(R.drawable.btn_clear_edittext);
        clear_edittext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disables confirm, then queues the hide message, which also empties the box.
                canPressedConfirm = false;
                handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
            }

        });

        button_search_confirm = (DratetoButton) item_content.findViewById(R.id.button_search_confirm);
        button_search_confirm.setContentDescription("警示收尋送出");
        button_search_confirm.setEnabled(canPressedConfirm);
        button_search_confirm.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(button_search_confirm, messageProperties.getProperty("OK"), (int) (UICalculator.getWidth(activity) / 6f), UICalculator.getRatioWidth(activity, 12), SkinUtility.getColor(SkinKey.Z06));
        button_search_confirm.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        button_search_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.hiddenKeyboard(activity, v);
                // Lets the auto-switch to the right tab happen again for this new search.
                leftSearchContentIsEmpty = false;
                // Confirm is disabled at once. sendSearchCommand then empties the box, and an
                // empty box never re-enables it.
                canPressedConfirm = false;
                handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                if (edittext_search.getText().toString().length() > 0) {
                    String searchText = edittext_search.getText().toString();
                    // Only when the product id equals "CHS": customInputValidate checks the size
                    // limit and allowed characters first, and a failure stops here.
                    if(CommonInfo.getProdId().equals("CHS")) {
                        boolean isPass = customInputValidate(activity, edittext_search, searchText);
                        if(!isPass) return;
                    }

                    // Two or more characters must pass CheckEditText.isSafeWord with the
                    // KEY_IN_RULE2 and INPUT_RULE2 config rules. Otherwise the text turns the Z11
                    // color and error_view is shown.
                    if (searchText.length() >= 2) {
                        if (CheckEditText.isSafeWord(searchText, configProperties.getProperty("KEY_IN_RULE2"), configProperties.getProperty("INPUT_RULE2"))) {
                            searchCommond = edittext_search.getText().toString();
                            // searchCommond was captured on the line above, so the queued hide
                            // message can empty the box without losing the query. The content
                            // reset and page 1 are set before the send.
                            handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
                            handler.sendEmptyMessage(RESET_SEARCH_CONTENT);
                            telgram_tag_page = "1";
                            sendSearchCommand();
                        } else {
                            edittext_search.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                            error_view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (checkIsChinese(searchText)) {
                            searchCommond = edittext_search.getText().toString();
                            handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
                            handler.sendEmptyMessage(RESET_SEARCH_CONTENT);
                            telgram_tag_page = "1";
                            sendSearchCommand();
                        } else if (CheckEditText.isSafeWord(searchText, configProperties.getProperty("KEY_IN_RULE2"), configProperties.getProperty("INPUT_RULE2"))) {
                                //如果不是中文又符合英數字，Please Input a string length >= 2 for search!
                                ToastUtility.showMessage(activity, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INPUT_LENGTH_ERROR"));
                        }

                        else {
                            edittext_search.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                            error_view.setVisibility(View.VISIBLE);
                        }
                    }


                } else {
                    //警告提示文字
                    ToastUtility.showMessage(activity, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
                }
            }

        });


        // UICalculator.setAutoText sets the label from the current second-level tab's first
        // content name.
        tabSearchThirdLeft = (DratetoButton) item_content.findViewById(R.id.tabSearchThirdLeft);
        tabSearchThirdLeft.setBackgroundResource(R.drawable.tab_common_search_view_v2);
        UICalculator.setAutoText(tabSearchThirdLeft, tabSearchContentNames[currentSearchSecondTab][0], (int) (UICalculator.getWidth(activity) / 6f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        tabSearchThirdLeft.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tabSearchThirdLeft.setOnClickListener(tabSearchLeftClick);

        tabSearchThirdLeftCount = (DratetoButton) item_content.findViewById(R.id.tabSearchThirdLeftCount);
        tabSearchThirdLeftCount.getLayoutParams().width = tabSearchThirdLeftCount.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 22);
        tabSearchThirdLeftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        tabSearchThirdLeftCount.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        tabSearchThirdLeftCount.setBackgroundResource(R.drawable.bg_common_search_view_v2_count);
        // The count badge shares the tab's listener, so tapping it acts like tapping the tab.
        tabSearchThirdLeftCount.setOnClickListener(tabSearchLeftClick);

        tabSearchThirdRight = (DratetoButton) item_content.findViewById(R.id.tabSearchThirdRight);
        tabSearchThirdRight.setBackgroundResource(R.drawable.tab_common_search_view_v2);
        UICalculator.setAutoText(tabSearchThirdRight, tabSearchContentNames[currentSearchSecondTab][1], (int) (UICalculator.getWidth(activity) / 6f), UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        tabSearchThirdRight.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tabSearchThirdRight.setOnClickListener(tabSearchRightClick);

        tabSearchThirdRightCount = (DratetoButton) item_content.findViewById(R.id.tabSearchThirdRightCount);
        tabSearchThirdRightCount.getLayoutParams().width = tabSearchThirdRightCount.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 22);
        tabSearchThirdRightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        tabSearchThirdRightCount.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        tabSearchThirdRightCount.setBackgroundResource(R.drawable.bg_common_search_view_v2_count);
        tabSearchThirdRightCount.setOnClickListener(tabSearchRightClick);

        // Must follow the lookup of both tab buttons, since changeSearchThirdTab styles both.
        changeSearchThirdTab();

        // A loading row, shown only while a next-page request is outstanding.
        footerView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.upmovefooterlayout, null);
        ((TextView) footerView.findViewById(R.id.upmove_text)).setText(messageProperties.getProperty("DATA_LOAD"));
        footerView.setVisibility(GONE);

        searchListview = (ListView) item_content.findViewById(R.id.search_listview);
        searchListview.setCacheColorHint(0);
        // The adapter starts with null content, so the list is empty until the first result.
        searchItemAdapter = new SpeedOrderSearchItemAdapter(activity, function, bundle);
        searchItemAdapter.setContentData(null, true);
        searchListview.setAdapter(searchItemAdapter);
        searchListview.addFooterView(footerView);
        searchListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer is hidden on every scroll callback and shown again only when a page
                // request is sent below.
                footerView.setVisibility(GONE);
                // The product of firstVisibleItem and visibleItemCount is above 0 only when the
                // list has scrolled past row 0 and something is visible. The last visible row must
                // also reach the end, and the list must hold at least a full page (100 by
                // default).
                if (firstVisibleItem * visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount >= Integer.parseInt(telgram_tag_pagecnts)) {//totalItemCount未達每頁筆數時不送出下一頁的電文.
                    if (totalItemCount < total_count) {
                        // The page count uses a fixed 100. Example: total_count 250 gives 250 /
                        // 100 + 1 = 3, so pages 2 and 3 can follow page 1 while fewer than 250
                        // rows are loaded.
                        int page = (total_count / 100) + 1;
                        // iscallback must be true, so a new page is requested only after the
                        // previous one has reached the adapter.
                        if ((Integer.parseInt(telgram_tag_page) < page) && iscallback) {
                            telgram_tag_page = String.valueOf(Integer.parseInt(telgram_tag_page) + 1);
                            sendSearchCommand();
                            iscallback = false;
                            footerView.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Runs only from handler messages, because it touches widgets directly. It returns to the left
     * tab, market tag "1", page 1 and the default page size, clears badges, data, input and search
     * text, then restyles the tabs.
     */
    private void resetSearch() {
        currentSearchThirdTab = TAB_LEFT;
        telgram_tag_m = "1";
        telgram_tag_tab = "A";
        telgram_tag_page = "1";
        telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;
        leftSearchContentIsEmpty = false;
        tabSearchThirdLeftCount.setText("");
        tabSearchThirdLeftCount.setVisibility(INVISIBLE);
        tabSearchThirdRightCount.setText("");
        tabSearchThirdRightCount.setVisibility(INVISIBLE);
        searchItemAdapter.setContentData(null, true);
        searchItemAdapter.setLeftData(null, true);
        searchItemAdapter.setRightData(null, true);
        searchItemAdapter.notifyDataSetChanged();
        // The icon and flag are reset directly here, so the setText("") below only queues a hide
        // message that finds the flag already false.
        clear_edittext.setVisibility(GONE);
        edittext_search.setText("");
        searchCommond = "";
        isShowClearEdittextImage = false;
        changeSearchThirdTab();
    }

    /**
     * Maps the current second-level code to the market tag, for example US_STOCK to "5" and OCEAN
     * to "05". Any other code keeps the previous tag.
     */
    private void setTelgram_value() {
        if (tabSearchSecondCodes[currentSearchSecondTab].equals("TW_STOCK")) {
            telgram_tag_m = "1";
        } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("TW_FUTURE_OPTION")) {
            telgram_tag_m = "2";
        } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("US_STOCK")) {
            telgram_tag_m = "5";
        } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("CN_STOCK")) {
            telgram_tag_m = "3";
        } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("HK_STOCK")) {
            telgram_tag_m = "4";
        } else if (tabSearchSecondCodes[currentSearchSecondTab].equals("OCEAN")) {
            telgram_tag_m = "05";
        }
    }

    private void sendSearchCommand() {
        // Shows the spinner and empties the box, which through the watcher queues hiding the clear
        // icon.
        if (searchCommond != null) {
            showProgressBar();
            edittext_search.setText("");
            String M_fileterType = "";
            String marketString = CommonInfo.getMarketString();
            // indexOf matches a code anywhere in marketString. TW_STOCK gives "01,02", plus ",06"
            // when "06" is present. TW_FUTURE_OPTION gives "03" on the left tab and "04" on the
            // right.
            if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("TW_STOCK") > -1) {
                M_fileterType = "01,02";
                if (marketString.indexOf("06") > -1) {
                    M_fileterType += "," + "06";
                }
            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("TW_FUTURE_OPTION") > -1) {
                if (currentSearchThirdTab == TAB_LEFT) {
                    M_fileterType = "03";
                } else {
                    M_fileterType = "04";
                }

            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("US") > -1) {

                // The US filter is built from whichever of "11", "12" and "13" appear in
                // marketString, and is empty when none do.
                if (marketString.indexOf("11") > -1) {
                    M_fileterType = "11";
                }
                if (marketString.indexOf("12") > -1) {
                    M_fileterType += ",12";
                }
                if (marketString.indexOf("13") > -1) {
                    M_fileterType += ",13";
                }
            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("CN") > -1) {
                M_fileterType = "07,08";
            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("HK") > -1) {
                M_fileterType = "09";
            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("OCEAN") > -1) {
                M_fileterType = "10";
            } else {
                // Any other code uses the whole marketString as the filter.
                M_fileterType = marketString.toString();
            }

            // An empty filter shows the account-unavailable toast, queues hiding the spinner and
            // sends nothing.
            if (M_fileterType.equals("")) {
                ToastUtility.showMessage(activity, messageProperties.getProperty("A_ACCOUNT_UNAVAILBLE"));
                dismissProgressBar(true);
                return;
            } else {
                // Example: "11,12" becomes "11", while "01,02,06" is kept whole. The handler
                // copies this into each result's marketType.
                if (M_fileterType.contains("11")) {
                    noteMarketType = "11";
                } else {
                    noteMarketType = M_fileterType;
                }
            }

            // Must run before the two flags below, which read the updated telgram_tag_m.
            setTelgram_value();

            // Copied into finals because the tag fields may change before the callback runs; the
            // parser in the "S" branch uses them.
            final boolean flagIsLeftTab = telgram_tag_tab.equals("A");
            final boolean isMarketOne = telgram_tag_m.equals("1");

            // Stays -1 unless a publish call returns; a negative value is turned into a send-error
            // toast below.
            int tmpNumber = -1;
            if (CommonInfo.isRDX()) {
                // When CommonInfo.isRDX() is true, the query goes through publishD2QTelegram with
                // "MTK" and getAAfind, and the reply is parsed from JSON. Otherwise it is sent as
                // an "S" telegram and parsed from the raw content.
                tmpNumber = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getAAfind("MTK", searchCommond, telgram_tag_m, telgram_tag_tab, telgram_tag_page, telgram_tag_pagecnts), new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        // Success needs both gatewayCode and peterCode to be 0. total_count comes
                        // from the count of the tab selected when the callback runs, so a
                        // non-numeric count makes parseInt throw.
                        if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                            SpPdasn2sid2 sp = ParserTelegram.parseAAfind(telegramData.json);
                            if (sp != null) {
                                if (currentSearchThirdTab == TAB_LEFT)
                                    total_count = Integer.parseInt(sp.leftTabCount);
                                else
                                    total_count = Integer.parseInt(sp.rightTabCount);

                                // The count message is queued before the adapter message; both
                                // carry the same object, so the marketType override applies before
                                // the adapter sees it.
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE;
                                msg.obj = sp;
                                handler.sendMessage(msg);

                                Message msgSet = Message.obtain();
                                msgSet.what = HANDLER_SET_ADAPTER;
                                msgSet.obj = sp;
                                handler.sendMessage(msgSet);

                            }

                            // The spinner hides 200 ms later even when the parser returned null
                            // and no message was queued.
                            dismissProgressBar(true);
                        } else {
                            // Failures show the server's own message and hide the spinner at once.
                            ToastUtility.showMessage(activity, telegramData.message);
                            dismissProgressBar();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        dismissProgressBar();
                    }
                });
            } else {
                String S_parameter = FunctionTelegram.getInstance().getSpPdasn2sid2(telgram_tag_m, searchCommond, telgram_tag_tab, telgram_tag_page, telgram_tag_pagecnts);

                tmpNumber = PublishTelegram.getInstance().send("S", S_parameter, new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                            SpPdasn2sid2 sp = ParserTelegram.parseSpPdasn2sid2(new String(telegramData.content), isMarketOne, flagIsLeftTab);
                            if (sp != null) {
                                if (currentSearchThirdTab == TAB_LEFT)
                                    total_count = Integer.parseInt(sp.leftTabCount);
                                else
                                    total_count = Integer.parseInt(sp.rightTabCount);

                                Message msg = Message.obtain();
                                msg.what = HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE;
                                msg.obj = sp;
                                handler.sendMessage(msg);

                                Message msgSet = Message.obtain();
                                msgSet.what = HANDLER_SET_ADAPTER;
                                msgSet.obj = sp;
                                handler.sendMessage(msgSet);

                            }

                            dismissProgressBar(true);
                        } else {
                            ToastUtility.showMessage(activity, telegramData.message);
                            dismissProgressBar();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        dismissProgressBar();
                    }
                });
            }

            // A negative return from either publish call means the query was never sent; Utility
            // turns the code into a message.
            if (tmpNumber < 0) {
                //send telegram error
                ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, tmpNumber));
                dismissProgressBar();
            }
        }
    }

    /**
     * Goes through the handler so it is safe to call from any thread that can post to it.
     */
    private void showProgressBar() {
        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
    }

    /**
     * 關閉等待動畫, hide為true時延遲關閉.
     */
    private void dismissProgressBar(boolean hide) {
        // true delays hiding by DISMISS_PROGRESS_BAR_DELAY (200 ms); false hides as soon as the
        // message is handled.
        if (hide) {
            handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);
        } else {
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
        }

    }

    private void dismissProgressBar() {
        dismissProgressBar(false);
    }

    /**
     * The inflated layout root from onCreateView; null before the constructor finishes.
     */
    public View getView() {
        return item_content;
    }

    /**
     * Builds the visible second-level tabs in fixed config order 0 to 5 and needs at least six
     * names and codes. Tabs 0, 1 and 5 depend on marketString; tabs 2 to 4 need USType, CNType or
     * HKType non-null and not "0".
     */
    private void getMarketMenuInfo() {
        String marketString = CommonInfo.getMarketString();
        String[] names = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");
        String[] codes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");

        String Tmp_name = "";
        String Tmp_code = "";

        ///////////////////// Concept ///////////////////////
        //
        //  0 :TW_STOCK        01 02 06
        //  1 :TW_FUTURE_ OPT  03 04
        //  2 :US_STOCK        11 12 13
        //  3 :CN_STOCK        07 08
        //  4 :HK_STOCK        09
        //  5 :Ocean           10
        //
        /////////////////////////////////////////////////////

        if (marketString.indexOf("01") > -1 || marketString.indexOf("02") > -1 || marketString.indexOf("06") > -1) {
            Tmp_name += names[0];
            Tmp_code += codes[0];
        }

        if (marketString.indexOf("03") > -1 || marketString.indexOf("04") > -1) {
            // A comma goes in only after the first entry. Example: "03" in marketString plus
            // HKType "1" gives codes[1],codes[4].
            if (Tmp_name.length() == 0) {
                Tmp_name += names[1];
                Tmp_code += codes[1];
            } else {
                Tmp_name += "," + names[1];
                Tmp_code += "," + codes[1];
            }
        }

        if (CommonInfo.USType != null && !CommonInfo.USType.equals("0")) {
            if (Tmp_name.length() == 0) {
                Tmp_name += names[2];
                Tmp_code += codes[2];
            } else {
                Tmp_name += "," + names[2];
                Tmp_code += "," + codes[2];
            }
        }

        if (CommonInfo.CNType != null && !CommonInfo.CNType.equals("0")) {
            if (Tmp_name.length() == 0) {
                Tmp_name += names[3];
                Tmp_code += codes[3];
            } else {
                Tmp_name += "," + names[3];
                Tmp_code += "," + codes[3];
            }
        }

        if (CommonInfo.HKType != null && !CommonInfo.HKType.equals("0")) {
            if (Tmp_name.length() == 0) {
                Tmp_name += names[4];
                Tmp_code += codes[4];
            } else {
                Tmp_name += "," + names[4];
                Tmp_code += "," + codes[4];
            }
        }

        if (marketString.indexOf("10") > -1) {
            if (Tmp_name.length() == 0) {
                Tmp_name += names[5];
                Tmp_code += codes[5];
            } else {
                Tmp_name += "," + names[5];
                Tmp_code += "," + codes[5];

            }
        }

        // If no market qualifies, "".split(",") gives one empty entry, so there is still one tab
        // row, which onCreate maps to group 0.
        tabSearchSecondNames = Tmp_name.split(",");
        tabSearchSecondCodes = Tmp_code.split(",");
    }

    /**
     * Repeats the speech setup of onCreateView: registers the result listener again, re-wires the
     * voice button and resets the text size. It uses item_content and edittext_search, so it must
     * run after construction.
     */
    public void reAssignSpeechListener() {
        boolean isSpeechToText = CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType());
        if (isSpeechToText) {
            BaseActivity.setActivityResultListener(new ActivityResultCallBack() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 1) {
                        if (resultCode == Activity.RESULT_OK && null != data) {
                            ArrayList<String> result = data
                                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                            Message msg = Message.obtain();
                            msg.what = INPUT_SPEECH_TO_TEXT;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                        }
                    }
                }

            });

            voice = (ImageButton) item_content.findViewById(R.id.voice);
            voice.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 35);
            voice.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 35);
            voice.setScaleType(ImageView.ScaleType.CENTER_CROP);
            voice.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));

            voice.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH); // 設定語音辨識
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    try {
                        activity.startActivityForResult(intent, 1);
                        edittext_search.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtility.showMessage(activity, messageProperties
                                .getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }

                }

            });

            voice.setVisibility(VISIBLE);

            edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            edittext_search.setPrivateImeOptions("nm");
        } else {
            edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

        }
    }


    private boolean checkIsChinese(String str) {
        String regex = "[\\u4E00-\\u9FA5]+";
        if (str.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reset is queued before the list reset, so the adapter is re-set on cleared data and then
     * scrolled to the top.
     */
    public void resetView() {
        handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
        handler.sendEmptyMessage(HANDLER_LISTVIEW_RESET);
    }

    /**
     * performClick calls the confirm listener directly, so the search runs through the same
     * validation at once, before the queued button-state message is handled.
     */
    public void setsearchCommond(String text) {
        edittext_search.setText(text);
        button_search_confirm.performClick();
    }

    /**
     * Resets paging to page 1. The message carries no object, so the handler hides both badges and
     * disables both tabs.
     */
    public void updateUI(int menuIndex) {
        telgram_tag_page = "1";

        Message msg = Message.obtain();
        msg.what = HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE;
        handler.sendMessage(msg);

    }

    /**
     * Empty input fails at once without a toast.
     */
    private boolean customInputValidate(Activity activity, DratetoEditText edittext, String value) {
        if (TextUtils.isEmpty(value))
            return false;

        int length = 0;
        // Steps by code point, so a surrogate pair counts once. Each code point adds the number of
        // bytes its value needs. Example: 'A' (0x41) adds 1, U+4E2D adds 2, U+1F600 adds 3.
        for (int i = 0; i < value.length(); i += Character.charCount(Character.codePointAt(value, i))) {
            int temp = Character.codePointAt(value, i);
            while (temp > 0) {
                length++;
                temp = temp >> 8;
            }
        }

        // More than 18 fails and empties the box. Example: nine characters of 2 bytes each total
        // 18 and pass; ten total 20 and fail.
        if (length > 18) {
            ToastUtility.showMessage(activity, "輸入長度過長請重新輸入!");
            edittext.setText("");

            return false;
        }

        // Checked only after the length limit passes, so over-long input never reaches this toast.
        if (!pattern.matcher(value).matches()) {
            ToastUtility.showMessage(activity, "商品名稱僅可輸入英數中文及符號 . - *");
            return false;
        }

        return true;
    }

}
