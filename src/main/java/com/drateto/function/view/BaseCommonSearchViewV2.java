/*
 * Builds a full-screen stock search panel with four top tabs: keyword search, the user's custom
 * groups, market-type lists and a usage record, all driven through one Handler. onAttach loads the
 * property sets, onCreate derives tab names, codes and column widths from them, and onCreateView
 * inflates the layout and wires every tab. Most user actions post message codes to the handler,
 * which swaps the visible section, resets tab state and applies network replies in posting order.
 * Search and quote requests go out through PublishTelegram; their callbacks post parsed results
 * back, tagged with the tab or side that asked for them. Row taps report the chosen item through a
 * static listener interface.
 */
package com.drateto.function.view;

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
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.ActivityResultCallBack;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.SpPdasn2sid2;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Extends View, but what it shows is rootView. Every widget field below is looked up inside that
 * inflated layout, so those fields are null until onCreateView has run.
 */
public class BaseCommonSearchViewV2 extends View {

    private final String TAG = "BaseCommonSearchViewV2";
    private final boolean DEBUG = false;

    /**
     * Value handed to UICalculator.getRatioWidth for both the spinner's width and its height, so
     * the spinner stays square.
     */
    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36; // progressBar Width & Height ratio Width;
    /**
     * Milliseconds the handler waits before hiding the overlay after a successful reply, and
     * before filling a market-type list after its tab changes.
     */
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;
    /**
     * Colour string in Color.parseColor's #AARRGGBB form; the leading pair is alpha, so the
     * overlay dims the panel behind it rather than covering it.
     */
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";

    /**
     * Page size sent as the page-count tag of every search request; resetSearch and second-level
     * tab clicks restore it.
     */
    private final String DEFAULT_SEARCH_COUNT = "100";

    /**
     * Top-tab indices. They index tabTopCodes and tabTopNames, are stored in currentTopTab, and
     * travel in msg.arg1 of quote replies so a late reply can be matched to the tab that asked for
     * it.
     */
    private final int SEARCH = 0;
    private final int CUSTOM = 1;
    private final int TYPE = 2;
    private final int RECORD = 3;

    /**
     * Sides of the search area's third-level pair; TAB_LEFT goes with the "A" side tag in requests
     * and TAB_RIGHT with "B".
     */
    private final int TAB_LEFT = 0;
    private final int TAB_RIGHT = 1;

    /**
     * Request code for the speech recognizer. The voice button passes the literal 1, which must
     * stay equal to this value for the result callback to accept the reply.
     */
    private final int RESULT_SPEECH = 1;
    /**
     * Last accepted search text. Third-level tab taps resend it when their side has no cached
     * rows, and an empty value stops them from sending.
     */
    private String searchCommond = "";
    /**
     * Mirrors whether the clear-text icon is visible, so the show and hide handler cases act only
     * on a real change.
     */
    private boolean isShowClearEdittextImage = false;


    private Properties messageProperties;
    private Properties configProperties;

    private IFunction function;
    private Bundle config;

    private Context context;
    private Activity activity;

    protected View rootView;

    /**
     * Static, so one listener is shared by every instance. It is read at tap time and may be null,
     * in which case a tap only records usage.
     */
    private static BaseCommonSearchViewV2Interface baseCommonSearchViewV2Interface;

    private TextView actionbar_title;
    private DratetoButton actionbar_back;

    private DratetoButton tab_search;
    private DratetoButton tab_custom;
    private DratetoButton tab_type;
    private DratetoButton tab_record;

    private LinearLayout scrollview_layout_search;
    private LinearLayout scrollview_layout_custom;
    private LinearLayout scrollview_layout_type;

    private LinearLayout record_content;
    private LinearLayout type_content;
    private LinearLayout custom_content;
    private LinearLayout search_content;

    private FrameLayout progressBar;

    private String[] tabTopNames; // 最上層Tab
    /**
     * Parallel to tabTopNames: index i pairs a label with its code. Each top button is tagged with
     * its code, and at least four entries are read.
     */
    private String[] tabTopCodes;
    private String[] tabSearchSecondNames; // 搜尋區第二層Tab
    private String[] tabSearchSecondCodes;
    /**
     * One row per search second-level tab, each holding the left and right third-level labels (or
     * codes). A row whose first two labels are both "-" hides the left/right pair.
     */
    private String[][] tabSearchContentNames; // 搜尋區第三層Tab
    private String[][] tabSearchContentCodes;

    /**
     * Group ids in the order getGidArray returns them; custom tab i shows group mGidArray[i].
     */
    private String[] mGidArray;
    private Bundle mCustomGroupName;
    private String[] tabCustomSecondNames; // 自選區第二層Tab
    /**
     * Stock codes per custom group, indexed like mGidArray; changeSecondTab rereads the selected
     * group's row before each query.
     */
    private String[][] tabCustomSecondCodes;

    private String[] tabTypeSecondNames; // 類型區第二層Tab
    private String[] tabTypeSecondCodes;

    /**
     * Per market-type tab, the display names and the matching codes of its list rows. They are
     * read from config keys built from the tab code plus "_Name" or "_Code".
     */
    private String[][] typeConentName;
    private String[][] typeConentCode;

    /**
     * Selected index at each tab level. All return to 0 or TAB_LEFT on reset, and handler cases
     * read them when they run, not when they were posted.
     */
    private int currentTopTab = 0; // 目前顯示第幾個最上方Tab
    private int currentSearchSecondTab = 0; // 目前顯示第幾個搜尋區第二層Tab
    private int currentSearchThirdTab = 0;
    private int currentCustomSecondTab = 0; // 目前顯示第幾個自選區第二層Tab
    private int currentTypeSecondTab = 0; // 目前顯示第幾個類型區第二層Tab

    private DratetoEditText edittext_search;
    private ImageView icon_search;
    private ImageView clear_edittext;

    private ImageButton voice;

    private DratetoButton button_search_confirm;
    /**
     * Whether confirm should be enabled. It is written directly but applied to the button only
     * when HANDLER_CONFITM_BUTTON_STATUS is processed.
     */
    private boolean canPressedConfirm;


    private DratetoButton tabSearchThirdLeft;
    private DratetoButton tabSearchThirdRight;

    private TextView tabSearchThirdLeftCount;
    private TextView tabSearchThirdRightCount;

    private ListView searchListview;

    private ListView customListView;

    private ListView typeListview;

    private ListView recordListView;

    private SearchItemAdapter searchItemAdapter;

    private CustomItemAdapter customItemAdapter;

    private TypeItemAdapter typeItemAdapter;

    private RecordItemAdapter recordItemAdapter;

    /**
     * Row sizes shared by the search, custom and record adapters, computed once in onCreate.
     */
    private int commonColumnHeight;
    private int commonCodeColumnWidth;
    private int commonIconWidth;
    private int commonNameColumnWidth;

    /**
     * Message codes for the handler. Posting instead of calling directly lets network callbacks
     * change views through the handler's thread, with changes applied in the order they were
     * posted.
     */
    private final int HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE = 0;
    private final int HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE = 1;
    private final int HANDLER_CHANGE_TOP_TAB = 2;
    private final int HANDLER_SUB_TAB = 3;
    private final int HANDLER_RESET_SEARCH = 4;
    private final int HANDLER_RESET_CUSTOM = 5;
    private final int HANDLER_SET_ADAPTER = 6;
    private final int HANDLER_LISTVIEW_RESET = 7;
    private final int HANDLER_PROGRESS_ON = 8;
    private final int HANDLER_PROGRESS_OFF = 9;
    private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 10;
    private final int HANDLER_TYPE_CONTENT_DELAY = 11;
    private final int HANDLER_CHANGE_SEARCH_THIRD_TAB = 12;
    private final int RESET_SEARCH_CONTENT = 13;
    private final int HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE = 14;
    private final int HANDLER_REFRESH_SEARCH_ADAPER = 15;
    private final int HANDLER_CONFITM_BUTTON_STATUS = 16;
    private final int INPUT_SPEECH_TO_TEXT = 17;

    /**
     * Search request tags: market selector, side ("A" left, "B" right), page number and page size.
     * sendSearchCommand reads them when it builds each request.
     */
    private String telgram_tag_m;
    private String telgram_tag_tab;
    private String telgram_tag_page;
    private String telgram_tag_pagecnts;
    /**
     * Codes from the saved usage record, or null when nothing is stored; queryCustomStock sends
     * them for the record tab.
     */
    private String allRecordData[];
    /**
     * Set once the left side comes back with count "0", so the automatic switch to the right side
     * happens at most once per search. Confirm taps and resetSearch clear it.
     */
    private boolean leftSearchContentIsEmpty;


    /**
     * The context is cast directly, so it must be an Activity. The three steps run in this order
     * because onCreate reads the properties onAttach loads, and onCreateView reads the arrays
     * onCreate builds. The handler field is already assigned here, since field initializers run
     * before the constructor body, and adapter setup posts messages to it.
     */
    public BaseCommonSearchViewV2(Context context, IFunction function, Bundle config) {
        super(context);
        this.activity = (Activity) context;
        this.config = config;
        this.function = function;

        this.onAttach();
        this.onCreate();
        this.onCreateView();
    }

    /**
     * Loads the message and config property sets that supply every label and tab definition used
     * later.
     */
    private void onAttach() {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    /**
     * Derives sizes and tab data before any view exists; the config keys read here must be
     * present.
     */
    private void onCreate() {

        // Row space left after six margins of ratio width 5. With a 1080 px screen and
        // getRatioWidth(5) returning 15, this is 1080 − 90 = 990.
        int columnWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);

        commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);

        // A quarter of the row goes to the code column; in the example, 990 / 4 gives 247 after
        // integer division.
        commonCodeColumnWidth = columnWidth / 4;

        commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);

        // The name column takes the rest. If getRatioWidth(30) returned 90, the example gives 990
        // − 247 − 90 = 653.
        commonNameColumnWidth = columnWidth - commonCodeColumnWidth - commonIconWidth;

        // Each value is split on commas into parallel arrays. A missing key makes getProperty
        // return null and the split throws a NullPointerException, so these keys are required.
        tabTopNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_NAMES").split(",");

        tabTopCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_CODES").split(",");

        tabSearchSecondNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES").split(",");

        tabSearchSecondCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES").split(",");

        // Content rows are sized by the number of second-level codes. The "@"-separated groups
        // below must be at least that many, with group i belonging to second-level tab i, or the
        // loop indexes past temp1.
        tabSearchContentNames = new String[tabSearchSecondCodes.length][];

        tabSearchContentCodes = new String[tabSearchSecondCodes.length][];

        String[] temp1 = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split("@");
        String[] temp2 = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split("@");

        for (int i = 0; i < tabSearchContentNames.length; i++) {
            tabSearchContentNames[i] = temp1[i].split(",");
            tabSearchContentCodes[i] = temp2[i].split(",");
        }

        // Custom groups take their ids from getGidArray, their display names from the name table
        // keyed by id, and their code lists from CustomStockUtilityV3 keyed by the same id.
        mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity, EnumSet.CustomListType.ALL);
        ArrayList<String> groupNameList = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
        mGidArray = groupNameList.toArray(new String[groupNameList.size()]);
        tabCustomSecondNames = new String[mGidArray.length];
        tabCustomSecondCodes = new String[mGidArray.length][];
        for (int i = 0; i < mGidArray.length; i++) {
            tabCustomSecondNames[i] = mCustomGroupName.getString(mGidArray[i]);
            tabCustomSecondCodes[i] = CustomStockUtilityV3.getCustomList(activity).getStringArray(mGidArray[i]);
        }

        // Element 0 holds the comma-separated market-type codes and element 1 the matching names.
        // Each code also forms the config keys for that tab's rows.
        String[] names = Utility.getMarketMenuInfo(activity);
        tabTypeSecondCodes = names[0].split(",");
        tabTypeSecondNames = names[1].split(",");

        typeConentName = new String[tabTypeSecondCodes.length][];
        typeConentCode = new String[tabTypeSecondCodes.length][];
        // Each market-type code needs both a "_Name" and a "_Code" key in the config properties.
        for (int i = 0; i < typeConentName.length; i++) {
            typeConentName[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Name").split(",");
            typeConentCode[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Code").split(",");
        }

        // Reads the saved usage record, a comma-separated code string.
        SharePreferenceManager sp = new SharePreferenceManager(activity);
        sp.loadPreference();

        String t = sp.getString(SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD, "");

        // An empty string yields null, so the record tab shows its no-data message. A value
        // without commas becomes a one-element array. For example, "A1,B2" gives two codes and
        // "A1" gives one.
        if (t.equals(""))
            allRecordData = null;
        else if (t.contains(","))
            allRecordData = t.split(",");
        else {
            allRecordData = new String[1];
            allRecordData[0] = t;
        }

        // Starting tags match what resetSearch restores: selector "1", left side, page one,
        // default page size.
        telgram_tag_m = "1";
        telgram_tag_tab = "A";
        telgram_tag_page = "1";
        telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;

        // Confirm starts disabled until the text watcher sees valid input.
        canPressedConfirm = false;

        leftSearchContentIsEmpty = false;
    }

    /**
     * Builds the view tree in a fixed order. The top buttons must exist and carry their tags
     * before changeTopTab looks them up, and each content section creates its own adapter.
     */
    private void onCreateView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.popupwindow_common_search_view_v2, null);
        rootView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        // The overlay covers the panel while a request is pending.
        progressBar = (FrameLayout) rootView.findViewById(R.id.progress_bar_layout);
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);


        actionBarSetting();

        topTabLayoutSetting();

        // Marks the initial top tab as pressed; that is SEARCH, since currentTopTab starts at 0.
        changeTopTab();

        searchTabContentSetting();

        customTabContentSetting();

        typeTabContentSetting();

        // The record list stays empty until the record tab is first opened.
        recordTabContentSetting();

    }

    /**
     * Title and close-button texts come from message properties. The title may use half the screen
     * width and the close label a quarter.
     */
    private void actionBarSetting() {
        View rootView = this.rootView.findViewById(R.id.actionbar);
        actionbar_title = (TextView) rootView.findViewById(R.id.actionbar_title);
        UICalculator.setAutoText(actionbar_title, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TITLE"), (int) (UICalculator.getWidth(activity) / 2.0f), (UICalculator.getRatioWidth(activity, 16)), SkinUtility.getColor(SkinKey.Z06));

        actionbar_back = (DratetoButton) rootView.findViewById(R.id.actionbar_back);
        UICalculator.setAutoText(actionbar_back, messageProperties.getProperty("CLOSE"), (int) (UICalculator.getWidth(activity) / 4.0f), (UICalculator.getRatioWidth(activity, 14)), SkinUtility.getColor(SkinKey.Z06));

        actionbar_back.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
    }

    /**
     * Each top button is tagged with its code so changeTopTab can find it with findViewWithTag.
     * This needs at least four entries in both tabTopCodes and tabTopNames.
     */
    private void topTabLayoutSetting() {

        tab_search = (DratetoButton) rootView.findViewById(R.id.tab_search);
        tab_search.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_search.setTag(tabTopCodes[0]);
        UICalculator.setAutoText(tab_search, tabTopNames[0], (int) (UICalculator.getWidth(activity) / 4.0f), (UICalculator.getRatioWidth(activity, 14)), SkinUtility.getColor(SkinKey.A04));
        tab_search.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only a change of tab acts. All pending messages are dropped first, so queued
                // replies, a delayed overlay hide and a delayed type fill from the old tab never
                // run; then the overlay is hidden and every sub-tab is reset.
                if (currentTopTab != SEARCH) {

                    handler.removeCallbacksAndMessages(null);
                    dismissProgressBar();
                    handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
                    Utility.hiddenKeyboard(activity, view);
                    // currentTopTab is set before any posted message runs, so each handler case
                    // sees the new tab. The search tab also gets an extra full search reset.
                    currentTopTab = SEARCH;
                    handler.sendEmptyMessage(HANDLER_RESET_SEARCH);
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
                }
            }
        });

        tab_custom = (DratetoButton) rootView.findViewById(R.id.tab_custom);
        tab_custom.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_custom.setTag(tabTopCodes[1]);
        UICalculator.setAutoText(tab_custom, tabTopNames[1], (int) (UICalculator.getWidth(activity) / 4.0f), (UICalculator.getRatioWidth(activity, 14)), SkinUtility.getColor(SkinKey.A04));
        tab_custom.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_custom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (currentTopTab != CUSTOM) {
                    handler.removeCallbacksAndMessages(null);
                    dismissProgressBar();
                    handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
                    Utility.hiddenKeyboard(activity, view);
                    currentTopTab = CUSTOM;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
                }
            }
        });

        tab_type = (DratetoButton) rootView.findViewById(R.id.tab_type);
        tab_type.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_type.setTag(tabTopCodes[2]);
        UICalculator.setAutoText(tab_type, tabTopNames[2], (int) (UICalculator.getWidth(activity) / 4.0f), (UICalculator.getRatioWidth(activity, 14)), SkinUtility.getColor(SkinKey.A04));
        tab_type.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_type.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (currentTopTab != TYPE) {
                    handler.removeCallbacksAndMessages(null);
                    dismissProgressBar();
                    handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
                    Utility.hiddenKeyboard(activity, view);
                    currentTopTab = TYPE;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
                }
            }
        });
        tab_record = (DratetoButton) rootView.findViewById(R.id.tab_record);
        tab_record.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_record.setTag(tabTopCodes[3]);
        UICalculator.setAutoText(tab_record, tabTopNames[3], (int) (UICalculator.getWidth(activity) / 4.0f), (UICalculator.getRatioWidth(activity, 14)), SkinUtility.getColor(SkinKey.A04));
        tab_record.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_record.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (currentTopTab != RECORD) {
                    handler.removeCallbacksAndMessages(null);
                    dismissProgressBar();
                    handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);
                    Utility.hiddenKeyboard(activity, view);
                    currentTopTab = RECORD;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);

                    // The record list is fetched only while it has never been filled. Resets of
                    // the other tabs leave it alone, so later visits show the earlier result.
                    if (recordItemAdapter.getsetStkItemArray() == null)
                        queryCustomStock();
                }
            }
        });
    }

    /**
     * Clears the pressed background from every top button, then marks the one at currentTopTab, so
     * exactly one looks selected.
     */
    private void changeTopTab() {
        for (int i = 0, len = tabTopCodes.length; i < len; i++) {
            DratetoButton topButton = (DratetoButton) rootView.findViewWithTag(tabTopCodes[i]);
            topButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        }
        ((DratetoButton) rootView.findViewWithTag(tabTopCodes[currentTopTab])).setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
    }


    /**
     * Shows only the current tab's section. Search posts HANDLER_SET_ADAPTER with no payload,
     * which clears the search list; custom starts a quote query for its selected group at once.
     */
    private void changeContentStatus() {
        if (currentTopTab == SEARCH) {
            search_content.setVisibility(View.VISIBLE);
            custom_content.setVisibility(View.GONE);
            record_content.setVisibility(View.GONE);
            type_content.setVisibility(View.GONE);
            handler.sendEmptyMessage(HANDLER_SET_ADAPTER);

        } else if (currentTopTab == CUSTOM) {
            search_content.setVisibility(View.GONE);
            custom_content.setVisibility(View.VISIBLE);
            record_content.setVisibility(View.GONE);
            type_content.setVisibility(View.GONE);
            queryCustomStock();

        } else if (currentTopTab == TYPE) {
            search_content.setVisibility(View.GONE);
            custom_content.setVisibility(View.GONE);
            record_content.setVisibility(View.GONE);
            type_content.setVisibility(View.VISIBLE);

        } else if (currentTopTab == RECORD) {
            search_content.setVisibility(View.GONE);
            custom_content.setVisibility(View.GONE);
            record_content.setVisibility(View.VISIBLE);
            type_content.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the search, custom and type tabs to their first sub-tab and clears their lists; the
     * record list is not touched here.
     */
    private void resetAllScrollviewStatus() {
        resetSearch();
        resetCustom();
        resetType();
    }

    /**
     * Restores the search tab to its start state: first second-level tab, left side, default
     * request tags, hidden count badges, empty adapter data, strip scrolled to the start, empty
     * input and no stored query.
     */
    private void resetSearch() {
        currentSearchSecondTab = 0;
        currentSearchThirdTab = TAB_LEFT;

        telgram_tag_m = "1";
        telgram_tag_tab = "A";
        telgram_tag_page = "1";
        telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;
        leftSearchContentIsEmpty = false;

        tabSearchThirdLeftCount.setText("");
        tabSearchThirdLeftCount.setVisibility(View.GONE);
        tabSearchThirdRightCount.setText("");
        tabSearchThirdRightCount.setVisibility(View.GONE);

        // Both cached sides are nulled as well, because setContentData(null) alone keeps the
        // earlier side lists.
        searchItemAdapter.setContentData(null, true);
        searchItemAdapter.setLeftData(null, true);
        searchItemAdapter.setRightData(null, true);

        searchItemAdapter.notifyDataSetChanged();

        HorizontalScrollView horizontalScrollView1 = (HorizontalScrollView) rootView.findViewById(R.id.search_horizontalScrollView1);
        horizontalScrollView1.scrollTo(0, 0);

        clear_edittext.setVisibility(View.GONE);
        // Setting empty text fires the watcher, which posts a hide message. By the time that
        // message runs, isShowClearEdittextImage is already false, so it does nothing.
        edittext_search.setText("");
        searchCommond = "";
        isShowClearEdittextImage = false;

        // Each strip item is tagged "tab_" plus its index. The loop greys them all, then the
        // selected one is coloured and underlined.
        for (int i = 0, len = tabSearchSecondNames.length; i < len; i++) {
            View searchScrollView = scrollview_layout_search.findViewWithTag("tab_" + i);
            ((TextView) searchScrollView.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A04));
            ((TextView) searchScrollView.findViewById(R.id.underline)).setVisibility(View.INVISIBLE);
        }

        View selectTab = scrollview_layout_search.findViewWithTag("tab_" + currentSearchSecondTab);
        ((TextView) selectTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A16));
        ((TextView) selectTab.findViewById(R.id.underline)).setVisibility(View.VISIBLE);

        // Refreshes the left/right labels for second-level tab 0 and marks the left side.
        changeSearchThirdTab();
    }

    /**
     * Selects the first market-type tab, scrolls its strip back to the start and clears the
     * adapter's stock list.
     */
    private void resetType() {
        currentTypeSecondTab = 0;
        HorizontalScrollView horizontalScrollView1 = (HorizontalScrollView) rootView.findViewById(R.id.type_horizontalScrollView1);
        horizontalScrollView1.scrollTo(0, 0);

        for (int i = 0, len = tabTypeSecondNames.length; i < len; i++) {
            View scrollviewText = scrollview_layout_type.findViewWithTag("tab_" + i);
            ((TextView) scrollviewText.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A04));
            ((TextView) scrollviewText.findViewById(R.id.underline)).setVisibility(View.INVISIBLE);
        }

        View selectTab = scrollview_layout_type.findViewWithTag("tab_" + currentTypeSecondTab);
        ((TextView) selectTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A16));
        ((TextView) selectTab.findViewById(R.id.underline)).setVisibility(View.VISIBLE);

        typeItemAdapter.setStkItemArray(null);
        typeItemAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the first custom group, scrolls its strip back and empties the list until a new
     * quote reply arrives.
     */
    private void resetCustom() {

        currentCustomSecondTab = 0;
        HorizontalScrollView horizontalScrollView1 = (HorizontalScrollView) rootView.findViewById(R.id.custom_horizontalScrollView1);
        horizontalScrollView1.scrollTo(0, 0);
        for (int i = 0, len = tabCustomSecondNames.length; i < len; i++) {
            View scrollviewText = scrollview_layout_custom.findViewWithTag("tab_" + i);
            ((TextView) scrollviewText.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A04));
            ((TextView) scrollviewText.findViewById(R.id.underline)).setVisibility(View.INVISIBLE);
        }

        View selectTab = scrollview_layout_custom.findViewWithTag("tab_" + currentCustomSecondTab);
        ((TextView) selectTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A16));
        ((TextView) selectTab.findViewById(R.id.underline)).setVisibility(View.VISIBLE);
        customItemAdapter.setStkItemArray(null);
        customItemAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a second-level change for the current top tab. Search clears its content. Custom
     * rereads the group's codes and queries quotes. Type shows the overlay, blanks the list and
     * fills it after DISMISS_PROGRESS_BAR_DELAY through HANDLER_TYPE_CONTENT_DELAY. In every case
     * the search third level returns to the left side.
     */
    private void changeSecondTab() {
        if (currentTopTab == SEARCH) {
            for (int i = 0, len = tabSearchSecondNames.length; i < len; i++) {
                View searchScrollView = scrollview_layout_search.findViewWithTag("tab_" + i);
                ((TextView) searchScrollView.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A04));
                ((TextView) searchScrollView.findViewById(R.id.underline)).setVisibility(View.INVISIBLE);
            }

            View selectTab = scrollview_layout_search.findViewWithTag("tab_" + currentSearchSecondTab);
            ((TextView) selectTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A16));
            ((TextView) selectTab.findViewById(R.id.underline)).setVisibility(View.VISIBLE);
            searchItemAdapter.setContentData(null, true);
            searchItemAdapter.notifyDataSetChanged();
        } else if (currentTopTab == CUSTOM) {
            for (int i = 0, len = tabCustomSecondNames.length; i < len; i++) {
                View scrollviewText = scrollview_layout_custom.findViewWithTag("tab_" + i);
                ((TextView) scrollviewText.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A04));
                ((TextView) scrollviewText.findViewById(R.id.underline)).setVisibility(View.INVISIBLE);
            }

            View selectTab = scrollview_layout_custom.findViewWithTag("tab_" + currentCustomSecondTab);
            ((TextView) selectTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A16));
            ((TextView) selectTab.findViewById(R.id.underline)).setVisibility(View.VISIBLE);

            // Codes are reread from storage, so changes made to the group since onCreate are
            // included in the query.
            tabCustomSecondCodes[currentCustomSecondTab] = CustomStockUtilityV3.getCustomList(activity).getStringArray(mGidArray[currentCustomSecondTab]);
            customItemAdapter.setStkItemArray(null);
            customItemAdapter.notifyDataSetChanged();
            queryCustomStock();
        } else if (currentTopTab == TYPE) {
            for (int i = 0, len = tabTypeSecondNames.length; i < len; i++) {
                View scrollviewText = scrollview_layout_type.findViewWithTag("tab_" + i);
                ((TextView) scrollviewText.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A04));
                ((TextView) scrollviewText.findViewById(R.id.underline)).setVisibility(View.INVISIBLE);
            }

            View selectTab = scrollview_layout_type.findViewWithTag("tab_" + currentTypeSecondTab);
            ((TextView) selectTab.findViewById(R.id.text)).setTextColor(SkinUtility.getColor(SkinKey.A16));
            ((TextView) selectTab.findViewById(R.id.underline)).setVisibility(View.VISIBLE);

            showProgressBar();
            typeItemAdapter.setContentData(null);
            typeItemAdapter.notifyDataSetChanged();

            // When this runs, the list is filled from currentTypeSecondTab as it is then; a
            // top-tab switch in between removes the message.
            handler.sendEmptyMessageDelayed(HANDLER_TYPE_CONTENT_DELAY, DISMISS_PROGRESS_BAR_DELAY);

        }
        currentSearchThirdTab = TAB_LEFT;
        changeSearchThirdTab();
    }

    /**
     * Shows the left/right pair for the current search second-level tab, marks the selected side
     * as pressed and, when content is loaded, points the adapter at that side's cached rows.
     */
    private void changeSearchThirdTab() {

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.tab_left_right_layout);

        // Each label row needs at least two entries. When both are "-", this tab has no sides and
        // the pair is hidden.
        if (tabSearchContentNames[currentSearchSecondTab][0].equals("-") && tabSearchContentNames[currentSearchSecondTab][1].equals("-"))
            layout.setVisibility(View.GONE);
        else
            layout.setVisibility(View.VISIBLE);

        // Both sides are first set to the unpressed look and given this tab's labels; only the
        // selected side is then restyled.
        tabSearchThirdLeft.setBackgroundResource(R.drawable.tab_common_search_view_v2);
        tabSearchThirdLeft.setTextColor(SkinUtility.getColor(SkinKey.A04));
        tabSearchThirdLeft.setText(tabSearchContentNames[currentSearchSecondTab][0]);
        tabSearchThirdRight.setBackgroundResource(R.drawable.tab_common_search_view_v2);
        tabSearchThirdRight.setTextColor(SkinUtility.getColor(SkinKey.A04));
        tabSearchThirdRight.setText(tabSearchContentNames[currentSearchSecondTab][1]);

        if (currentSearchThirdTab == TAB_LEFT) {
            tabSearchThirdLeft.setBackgroundResource(R.drawable.tab_common_search_view_v2_pressed);
            tabSearchThirdLeft.setTextColor(SkinUtility.getColor(SkinKey.Z06));

            // The null check covers the call from searchTabContentSetting, which runs before the
            // adapter is created.
            if (searchItemAdapter != null && searchItemAdapter.getContentData() != null) {
                // Passing the current list back only changes which side getCount and getItem read.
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
     * Builds the search tab: the second-level strip, the input row with optional voice input, the
     * confirm button, the left/right pair with count badges, and the result list.
     */
    private void searchTabContentSetting() {

        search_content = (LinearLayout) rootView.findViewById(R.id.search_content);
        scrollview_layout_search = (LinearLayout) rootView.findViewById(R.id.search_scrollview_layout);
        scrollview_layout_search.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        scrollview_layout_search.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
        // Item widths scale with label length. A 4-character label with getRatioWidth(14) of 42
        // gets 168 px.
        int h[] = new int[tabSearchSecondNames.length];
        for (int i = 0, len = h.length; i < len; i++) {
            h[i] = tabSearchSecondNames[i].length();
        }
        for (int i = 0, len = h.length; i < len; i++) {
            LinearLayout.LayoutParams layoutParams = null;

            int word_width = (int) (h[i] * UICalculator.getRatioWidth(activity, 14));

            View view = activity.getLayoutInflater().inflate(R.layout.item_common_search_tab, null);
            // The "tab_" plus index tag is how resets, restyling and click handling find and
            // identify each item.
            view.setTag("tab_" + i);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setGravity(Gravity.CENTER);
            TextView textViewUnderLine = (TextView) view.findViewById(R.id.underline);
            textViewUnderLine.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 2);
            textViewUnderLine.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

            textView.setText(tabSearchSecondNames[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (currentSearchSecondTab == i) {
                textView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                textViewUnderLine.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(SkinUtility.getColor(SkinKey.A04));
                textViewUnderLine.setVisibility(View.INVISIBLE);
            }

            layoutParams = new LinearLayout.LayoutParams(word_width, ViewGroup.LayoutParams.FILL_PARENT);

            // Every item has a left margin, and only the last also gets a right margin, so the
            // strip ends with the same gap it starts with.
            layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
            if (i == len - 1)
                layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);

            layoutParams.gravity = Gravity.CENTER;

            scrollview_layout_search.addView(view, layoutParams);

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The index is parsed back from the tag: "tab_3" splits into "tab" and "3",
                    // giving 3. Tapping the already selected item does nothing.
                    if (currentSearchSecondTab != Integer.parseInt(view.getTag().toString().split("_")[1])) {
                        currentSearchSecondTab = Integer.parseInt(view.getTag().toString().split("_")[1]);

                        // Maps the tab code to the market selector tag; any unlisted code falls
                        // back to "1".
                        if (tabSearchSecondCodes[currentSearchSecondTab].equals("TW_STOCK"))
                            telgram_tag_m = "1";
                        else if (tabSearchSecondCodes[currentSearchSecondTab].equals("TW_FUTURE_OPTION"))
                            telgram_tag_m = "2";
                        else if (tabSearchSecondCodes[currentSearchSecondTab].equals("CN_STOCK"))
                            telgram_tag_m = "3";
                        else if (tabSearchSecondCodes[currentSearchSecondTab].equals("HK_STOCK"))
                            telgram_tag_m = "4";
                        else if (tabSearchSecondCodes[currentSearchSecondTab].equals("US_STOCK"))
                            telgram_tag_m = "5";
                        else
                            telgram_tag_m = "1";
                        // Side, page and page size return to their defaults, and the stored query
                        // is cleared, so third-level taps do not resend old text under the new
                        // selector.
                        telgram_tag_tab = "A";
                        telgram_tag_page = "1";
                        telgram_tag_pagecnts = DEFAULT_SEARCH_COUNT;
                        searchCommond = "";

                        // The restyle is queued before the content reset, and the handler runs
                        // them in that order.
                        handler.sendEmptyMessage(HANDLER_SUB_TAB);
                        handler.sendEmptyMessage(RESET_SEARCH_CONTENT);
                    }
                }
            });
        }

        TextView divide_under_line = (TextView) rootView.findViewById(R.id.search_divide_under_line);
        divide_under_line.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 1);
        divide_under_line.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

        edittext_search = (DratetoEditText) rootView.findViewById(R.id.edittext_search);
        edittext_search.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        edittext_search.setHint(messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
        edittext_search.setSingleLine();
        edittext_search.setPadding((int) UICalculator.getRatioWidth(activity, 24), 0, 0, 0);
        edittext_search.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        edittext_search.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // Enables confirm for two or more characters, or for a single character that
        // checkIsChinese accepts; "A" keeps it disabled while "AB" enables it. Any non-empty text
        // shows the clear icon, and empty text posts the hide message.
        edittext_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().length();
                if (length > 0) {
                    if (length >= 2) {
                        canPressedConfirm = true;
                        handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                    } else {
                        if (checkIsChinese(s.toString())) {
                            canPressedConfirm = true;
                            handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                        } else {
                            canPressedConfirm = false;
                            handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                        }
                    }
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

        icon_search = (ImageView) rootView.findViewById(R.id.icon_search);
        icon_search.setBackgroundResource(R.drawable.tbar_search_n);
        icon_search.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
        icon_search.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
        // Voice input is wired only when CommonUtility reports support for the current charge
        // type. Otherwise the voice button is never made visible here, and the input text uses
        // 16dip instead of 14dip.
        if (CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType())) {
            // The listener is registered through a static BaseActivity method. It accepts only
            // request code RESULT_SPEECH with result -1, which is Activity.RESULT_OK, and non-null
            // data, then posts the candidate list so the handler can fill the input.
            BaseActivity.setActivityResultListener(new ActivityResultCallBack() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == RESULT_SPEECH) {
                        if (resultCode == -1 && data != null) {
                            ArrayList<String> resultArray = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            Message msg = Message.obtain();
                            msg.what = INPUT_SPEECH_TO_TEXT;
                            msg.obj = resultArray;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                        }
                    }
                }
            });
            voice = (ImageButton) rootView.findViewById(R.id.voice);
            voice.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 35);
            voice.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 35);
            voice.setScaleType(ImageView.ScaleType.CENTER_CROP);
            voice.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            voice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // The literal 1 must match RESULT_SPEECH. The input is cleared only if the
                        // recognizer starts; when no activity handles the intent, a message is
                        // shown instead.
                        activity.startActivityForResult(intent, 1);
                        edittext_search.setText("");
                    } catch (ActivityNotFoundException a) {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            voice.setVisibility(View.VISIBLE);
            edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            edittext_search.setPrivateImeOptions("nm");
        } else {
            edittext_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        clear_edittext = (ImageView) rootView.findViewById(R.id.clear_edittext);

        // isShowClearEdittextImage starts false, so the icon starts hidden.
        if (!isShowClearEdittextImage)
            clear_edittext.setVisibility(View.GONE);

        clear_edittext.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 20);
        clear_edittext.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
        clear_edittext.setBackgroundResource(R.drawable.btn_clear_edittext);
        // Disables confirm and posts the hide message; that handler case also empties the input
        // while the icon is showing.
        clear_edittext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                canPressedConfirm = false;
                handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
            }
        });

        button_search_confirm = (DratetoButton) rootView.findViewById(R.id.button_search_confirm);
        button_search_confirm.setEnabled(canPressedConfirm);
        button_search_confirm.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(button_search_confirm, messageProperties.getProperty("OK"), (int) (UICalculator.getWidth(activity) / 6.0f), (UICalculator.getRatioWidth(activity, 12)), SkinUtility.getColor(SkinKey.Z06));
        button_search_confirm.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        // Validates with the same rule as the text watcher. A valid query is stored in
        // searchCommond, the hide message clears the input, the reset message empties old results,
        // and the request is sent at once. The reset is queued ahead of the reply, so old rows are
        // gone before new ones arrive.
        button_search_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Utility.hiddenKeyboard(activity, v);

                // A new query may trigger the automatic switch to the right side again.
                leftSearchContentIsEmpty = false;
                canPressedConfirm = false;
                handler.sendEmptyMessage(HANDLER_CONFITM_BUTTON_STATUS);
                int length = edittext_search.getText().toString().length();
                if (length > 0) {
                    String input = edittext_search.getText().toString();
                    if (input.length() >= 2) {
                        searchCommond = edittext_search.getText().toString();
                        handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
                        handler.sendEmptyMessage(RESET_SEARCH_CONTENT);
                        sendSearchCommand();
                    } else {
                        if (checkIsChinese(input)) {
                            searchCommond = edittext_search.getText().toString();
                            handler.sendEmptyMessage(HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE);
                            handler.sendEmptyMessage(RESET_SEARCH_CONTENT);
                            sendSearchCommand();
                        } else {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_INPUT_LENGTH_ERROR"));
                        }
                    }
                } else {
                    // Empty input repeats the hint text as a message.
                    ToastUtility.showMessage(activity, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_HINT"));
                }
            }
        });

        // Left side: if left rows are cached, the adapter only switches side; otherwise a stored
        // query is resent with side tag "A". Restyling always follows through the handler.
        tabSearchThirdLeft = (DratetoButton) rootView.findViewById(R.id.tabSearchThirdLeft);
        tabSearchThirdLeft.setBackgroundResource(R.drawable.tab_common_search_view_v2);
        UICalculator.setAutoText(tabSearchThirdLeft, tabSearchContentNames[currentSearchSecondTab][0], (int) (UICalculator.getWidth(activity) / 6.0f), (UICalculator.getRatioWidth(activity, 14)), SkinUtility.getColor(SkinKey.A04));
        tabSearchThirdLeft.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tabSearchThirdLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                currentSearchThirdTab = TAB_LEFT;
                telgram_tag_tab = "A";

                if (searchItemAdapter != null && searchItemAdapter.getLeftData() != null) {
                    searchItemAdapter.setIsLeftTab(true);
                    handler.sendEmptyMessage(HANDLER_REFRESH_SEARCH_ADAPER);
                } else {
                    if (searchCommond != null && searchCommond.length() > 0)
                        sendSearchCommand();
                }

                handler.sendEmptyMessage(HANDLER_CHANGE_SEARCH_THIRD_TAB);
            }
        });

        tabSearchThirdLeftCount = (TextView) rootView.findViewById(R.id.tabSearchThirdLeftCount);
        tabSearchThirdLeftCount.getLayoutParams().width = (int) (UICalculator.getRatioWidth(activity, 22));
        tabSearchThirdLeftCount.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 22));
        tabSearchThirdLeftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tabSearchThirdLeftCount.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        tabSearchThirdLeftCount.setBackgroundResource(R.drawable.bg_common_search_view_v2_count);
        // Behaves exactly like the left tab, so tapping its badge also selects that side.
        tabSearchThirdLeftCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                currentSearchThirdTab = TAB_LEFT;
                telgram_tag_tab = "A";
                if (searchItemAdapter != null && searchItemAdapter.getLeftData() != null) {
                    searchItemAdapter.setIsLeftTab(true);
                    handler.sendEmptyMessage(HANDLER_REFRESH_SEARCH_ADAPER);
                } else {
                    if (searchCommond != null && searchCommond.length() > 0)
                        sendSearchCommand();
                }
                handler.sendEmptyMessage(HANDLER_CHANGE_SEARCH_THIRD_TAB);
            }
        });

        // Mirror of the left tab using side tag "B". HANDLER_SET_ADAPTER also triggers it via
        // performClick when the left side returns no rows.
        tabSearchThirdRight = (DratetoButton) rootView.findViewById(R.id.tabSearchThirdRight);
        tabSearchThirdRight.setBackgroundResource(R.drawable.tab_common_search_view_v2);
        UICalculator.setAutoText(tabSearchThirdRight, tabSearchContentNames[currentSearchSecondTab][1], (int) (UICalculator.getWidth(activity) / 6.0f), (UICalculator.getRatioWidth(activity, 14)), SkinUtility.getColor(SkinKey.A04));
        tabSearchThirdRight.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tabSearchThirdRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                currentSearchThirdTab = TAB_RIGHT;
                telgram_tag_tab = "B";
                if (searchItemAdapter != null && searchItemAdapter.getRightData() != null) {
                    searchItemAdapter.setIsLeftTab(false);
                    handler.sendEmptyMessage(HANDLER_REFRESH_SEARCH_ADAPER);
                } else {
                    if (searchCommond != null && searchCommond.length() > 0)
                        sendSearchCommand();
                }


                handler.sendEmptyMessage(HANDLER_CHANGE_SEARCH_THIRD_TAB);
            }
        });
        tabSearchThirdRightCount = (TextView) rootView.findViewById(R.id.tabSearchThirdRightCount);
        tabSearchThirdRightCount.getLayoutParams().width = (int) (UICalculator.getRatioWidth(activity, 22));
        tabSearchThirdRightCount.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 22));
        tabSearchThirdRightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tabSearchThirdRightCount.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        tabSearchThirdRightCount.setBackgroundResource(R.drawable.bg_common_search_view_v2_count);
        // Behaves exactly like the right tab.
        tabSearchThirdRightCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                currentSearchThirdTab = TAB_RIGHT;
                telgram_tag_tab = "B";
                if (searchItemAdapter != null && searchItemAdapter.getRightData() != null) {
                    searchItemAdapter.setIsLeftTab(false);
                    handler.sendEmptyMessage(HANDLER_REFRESH_SEARCH_ADAPER);
                } else {
                    if (searchCommond != null && searchCommond.length() > 0)
                        sendSearchCommand();
                }
                handler.sendEmptyMessage(HANDLER_CHANGE_SEARCH_THIRD_TAB);
            }
        });

        // Runs before the adapter exists, which is why changeSearchThirdTab checks it for null.
        changeSearchThirdTab();

        // ListView

        searchListview = (ListView) rootView.findViewById(R.id.search_listview);
        searchListview.setCacheColorHint(0);

        // Creating the adapter with null content posts a count message, and that message hides the
        // count badges.
        searchItemAdapter = new SearchItemAdapter();
        searchItemAdapter.setContentData(null, true);
        searchListview.setAdapter(searchItemAdapter);

    }

    /**
     * Builds the custom-group strip and list. It reads tabCustomSecondNames[0], so at least one
     * group must exist.
     */
    private void customTabContentSetting() {

        custom_content = (LinearLayout) rootView.findViewById(R.id.custom_content);

        // Scrollview

        scrollview_layout_custom = (LinearLayout) rootView.findViewById(R.id.custom_scrollview_layout);

        scrollview_layout_custom.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        scrollview_layout_custom.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

        // every custom tab uses the width of the first group name
        int word_width = (int) (tabCustomSecondNames[0].length() * UICalculator.getRatioWidth(activity, 14));

        for (int i = 0, len = tabCustomSecondNames.length; i < len; i++) {
            LinearLayout.LayoutParams layoutParams = null;

            View view = activity.getLayoutInflater().inflate(R.layout.item_common_search_tab, null);
            view.setTag("tab_" + i);
            final TextView textView = (TextView) view.findViewById(R.id.text);

            textView.setGravity(Gravity.CENTER);
            TextView textViewUnderLine = (TextView) view.findViewById(R.id.underline);
            textViewUnderLine.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 2);
            textViewUnderLine.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

            textView.setText(tabCustomSecondNames[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The initial highlight is decided by currentSearchSecondTab, which is 0 at this
            // point.
            if (currentSearchSecondTab == i) {
                textView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                textViewUnderLine.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(SkinUtility.getColor(SkinKey.A04));
                textViewUnderLine.setVisibility(View.INVISIBLE);
            }

            layoutParams = new LinearLayout.LayoutParams(word_width, ViewGroup.LayoutParams.FILL_PARENT);

            layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
            if (i == len - 1)
                layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);

            layoutParams.gravity = Gravity.CENTER;

            scrollview_layout_custom.addView(view, layoutParams);

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Index comes from the "tab_" tag, as in the search strip. A new group
                    // triggers HANDLER_SUB_TAB, which rereads its codes and queries quotes.
                    if (currentCustomSecondTab != Integer.parseInt(view.getTag().toString().split("_")[1])) {
                        currentCustomSecondTab = Integer.parseInt(view.getTag().toString().split("_")[1]);

                        handler.sendEmptyMessage(HANDLER_SUB_TAB);
                    }
                }

            });

        }

        TextView divide_under_line = (TextView) rootView.findViewById(R.id.custom_divide_under_line);
        divide_under_line.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 1);
        divide_under_line.setBackgroundResource(R.drawable.bg_divide_under_line_v3);


        // Starts with no list, so the count is 0 until a custom quote reply arrives.
        customItemAdapter = new CustomItemAdapter();

        customListView = (ListView) rootView.findViewById(R.id.custom_listview);
        customListView.setCacheColorHint(0);
        customListView.setAdapter(customItemAdapter);
    }

    /**
     * Builds the market-type strip and list; the list starts with the row names of tab 0.
     */
    private void typeTabContentSetting() {

        type_content = (LinearLayout) rootView.findViewById(R.id.type_content);
        scrollview_layout_type = (LinearLayout) rootView.findViewById(R.id.type_scrollview_layout);

        scrollview_layout_type.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        scrollview_layout_type.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));


        for (int i = 0, len = tabTypeSecondNames.length; i < len; i++) {
            LinearLayout.LayoutParams layoutParams = null;

            int word_width = (int) (tabTypeSecondNames[i].length() * UICalculator.getRatioWidth(activity, 14));

            View view = activity.getLayoutInflater().inflate(R.layout.item_common_search_tab, null);
            view.setTag("tab_" + i);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setGravity(Gravity.CENTER);
            TextView textViewUnderLine = (TextView) view.findViewById(R.id.underline);
            textViewUnderLine.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 2);
            textViewUnderLine.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

            textView.setText(tabTypeSecondNames[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (currentTypeSecondTab == i) {
                textView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                textViewUnderLine.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(SkinUtility.getColor(SkinKey.A04));
                textViewUnderLine.setVisibility(View.INVISIBLE);
            }

            layoutParams = new LinearLayout.LayoutParams(word_width, ViewGroup.LayoutParams.FILL_PARENT);

            layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
            if (i == len - 1)
                layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);

            layoutParams.gravity = Gravity.CENTER;

            scrollview_layout_type.addView(view, layoutParams);

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A new type tab goes through HANDLER_SUB_TAB, which fills its names after a
                    // short delay.
                    if (currentTypeSecondTab != Integer.parseInt(view.getTag().toString().split("_")[1])) {
                        currentTypeSecondTab = Integer.parseInt(view.getTag().toString().split("_")[1]);

                        handler.sendEmptyMessage(HANDLER_SUB_TAB);
                    }
                }

            });

        }

        TextView divide_under_line = (TextView) rootView.findViewById(R.id.type_divide_under_line);
        divide_under_line.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 1);
        divide_under_line.setBackgroundResource(R.drawable.bg_divide_under_line_v3);

        typeItemAdapter = new TypeItemAdapter();
        // Only names are given to the adapter; the codes are read from typeConentCode when a row
        // is tapped.
        typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);

        typeListview = (ListView) rootView.findViewById(R.id.type_listview);
        typeListview.setCacheColorHint(0);
        typeListview.setAdapter(typeItemAdapter);
    }

    /**
     * Record tab: a title and a list whose rows come from the saved codes when the tab is first
     * opened.
     */
    private void recordTabContentSetting() {

        record_content = (LinearLayout) rootView.findViewById(R.id.record_content);
        TextView title = (TextView) rootView.findViewById(R.id.record_title);

        UICalculator.setAutoText(title, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_RECORD"), (int) UICalculator.getWidth(activity), (UICalculator.getRatioWidth(activity, 16)),
                SkinUtility.getColor(SkinKey.Z06));

        recordItemAdapter = new RecordItemAdapter();

        recordListView = (ListView) rootView.findViewById(R.id.record_listview);
        recordListView.setCacheColorHint(0);
        recordListView.setAdapter(recordItemAdapter);
    }

    /**
     * Created in a field initializer, so it exists before the constructor body runs and uses the
     * looper of the thread that builds this view. Every known message code ends in a case that
     * returns true; unknown codes return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE:
                    // Hiding also empties the input; the flag turns a second hide into a no-op.
                    if (isShowClearEdittextImage) {
                        clear_edittext.setVisibility(View.GONE);
                        edittext_search.setText("");
                        isShowClearEdittextImage = false;
                    }
                    return true;
                case HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE:
                    if (!isShowClearEdittextImage) {
                        clear_edittext.setVisibility(View.VISIBLE);
                        isShowClearEdittextImage = true;
                    }
                    return true;
                // Restyles the top buttons, swaps the visible section, then resets the sub-tabs.
                // For the custom tab, the query started in changeContentStatus replies later
                // through HANDLER_SET_ADAPTER, after resetCustom has emptied the list.
                case HANDLER_CHANGE_TOP_TAB:
                    changeTopTab();
                    changeContentStatus();
                    resetAllScrollviewStatus();
                    return true;
                case HANDLER_SUB_TAB:
                    changeSecondTab();
                    return true;
                case HANDLER_RESET_SEARCH:
                    resetSearch();
                    return true;
                case HANDLER_RESET_CUSTOM:
                    resetCustom();
                    return true;
                // The meaning of msg.obj depends on the current top tab: search results for tab 0
                // and quote arrays for tabs 1 and 3. Quote replies are applied only to the tab
                // that requested them.
                case HANDLER_SET_ADAPTER:
                    // A failed cast is printed and data stays null, which clears the content.
                    if (currentTopTab == SEARCH) {
                        SpPdasn2sid2 data = null;

                        try {
                            data = (SpPdasn2sid2) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The data goes to the side it was requested for, while the list keeps
                        // showing the third-level tab selected now.
                        if (msg.arg1 == TAB_LEFT)
                            searchItemAdapter.setContentData(data, true);
                        else
                            searchItemAdapter.setContentData(data, false);
                        searchItemAdapter.setIsLeftTab(currentSearchThirdTab == TAB_LEFT);

                        searchItemAdapter.notifyDataSetChanged();

                        // When the left side comes back with count "0" under selector "1" or "2",
                        // the right tab is clicked once. That resends the query with tag "B" when
                        // no right rows are cached, and leftSearchContentIsEmpty stops a repeat.
                        if (data != null) {
                            if (data.leftTabCount != null && data.leftTabCount.equals("0") && !leftSearchContentIsEmpty && (telgram_tag_m.equals("1") || telgram_tag_m.equals("2"))) {
                                leftSearchContentIsEmpty = true;
                                tabSearchThirdRight.performClick();
                            }
                        }

                    } else if (currentTopTab == CUSTOM && msg.arg1 == CUSTOM && msg.obj instanceof STKItemArray) {
                        STKItemArray array = (STKItemArray) msg.obj;
                        customItemAdapter.setStkItemArray(array.list);
                        customItemAdapter.notifyDataSetChanged();
                    } else if (currentTopTab == RECORD && msg.arg1 == RECORD && msg.obj instanceof STKItemArray) {
                        STKItemArray array = (STKItemArray) msg.obj;
                        recordItemAdapter.setStkItemArray(array.list);
                        recordItemAdapter.notifyDataSetChanged();
                    }
                    return true;
                // Returns the current tab's list to its first row; the search list also has its
                // adapter set again.
                case HANDLER_LISTVIEW_RESET:
                    if (currentTopTab == SEARCH) {
                        searchListview.setAdapter(searchItemAdapter);
                        searchListview.setSelectionFromTop(0, 0);
                    } else if (currentTopTab == CUSTOM) {
                        customListView.setSelectionFromTop(0, 0);
                    } else if (currentTopTab == RECORD) {
                        recordListView.setSelectionFromTop(0, 0);
                    }
                    return true;
                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.GONE);
                    return true;
                case HANDLER_RESET_ALL_SCROLLVIEW_STATUS:
                    resetAllScrollviewStatus();
                    return true;
                // Fills the type list from the names of the tab selected when this runs, then
                // hides the overlay.
                case HANDLER_TYPE_CONTENT_DELAY:
                    typeItemAdapter.setContentData(typeConentName[currentTypeSecondTab]);
                    typeItemAdapter.notifyDataSetChanged();
                    dismissProgressBar();
                    return true;
                case HANDLER_CHANGE_SEARCH_THIRD_TAB:
                    changeSearchThirdTab();
                    return true;
                case RESET_SEARCH_CONTENT: // 資料清空、Count清空、ListView的資料清空
                    tabSearchThirdLeftCount.setText("");
                    tabSearchThirdLeftCount.setVisibility(View.GONE);
                    tabSearchThirdRightCount.setText("");
                    tabSearchThirdRightCount.setVisibility(View.GONE);

                    // Content and both side caches are nulled; setContentData(null) also posts a
                    // count message that hides the badges again.
                    searchItemAdapter.setContentData(null, true);
                    searchItemAdapter.setLeftData(null, true);
                    searchItemAdapter.setRightData(null, false);
                    searchItemAdapter.notifyDataSetChanged();
                    return true;
                case HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE:
                    // A null payload hides both badges. Otherwise both are shown, with 12dip text
                    // when either count reaches everyPageCount and 14dip otherwise. For example,
                    // everyPageCount 100 and a left count of "100" gives 12dip.
                    SpPdasn2sid2 spPdasn2sid2 = (SpPdasn2sid2) msg.obj;
                    if (spPdasn2sid2 == null) {
                        tabSearchThirdLeftCount.setText("");
                        tabSearchThirdLeftCount.setVisibility(View.GONE);
                        tabSearchThirdRightCount.setText("");
                        tabSearchThirdRightCount.setVisibility(View.GONE);
                    } else {

                        if ((spPdasn2sid2.leftTabCount != null && Integer.parseInt(spPdasn2sid2.leftTabCount) >= spPdasn2sid2.everyPageCount)
                                || (spPdasn2sid2.rightTabCount != null && Integer.parseInt(spPdasn2sid2.rightTabCount) >= spPdasn2sid2.everyPageCount)) {
                            tabSearchThirdLeftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            tabSearchThirdRightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        } else {
                            tabSearchThirdLeftCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            tabSearchThirdRightCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        }

                        tabSearchThirdLeftCount.setVisibility(View.VISIBLE);
                        // A null count shows an empty badge rather than hiding it.
                        tabSearchThirdLeftCount.setText((spPdasn2sid2.leftTabCount != null) ? spPdasn2sid2.leftTabCount : "");
                        tabSearchThirdRightCount.setVisibility(View.VISIBLE);
                        tabSearchThirdRightCount.setText((spPdasn2sid2.rightTabCount != null) ? spPdasn2sid2.rightTabCount : "");
                    }


                    return true;
                case HANDLER_REFRESH_SEARCH_ADAPER:
                    searchItemAdapter.notifyDataSetChanged();
                    return true;
                case HANDLER_CONFITM_BUTTON_STATUS:
                    button_search_confirm.setEnabled(canPressedConfirm);
                    return true;
                case INPUT_SPEECH_TO_TEXT:
                    // Only the first recognizer candidate is used. Setting it fires the text
                    // watcher, which enables confirm by the usual length rule.
                    if (msg.obj != null) {
                        ArrayList<String> textArray = (ArrayList<String>) msg.obj;
                        edittext_search.setText(textArray.get(0));
                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Hides the overlay through the handler with no delay.
     */
    private void dismissProgressBar() {
        dismissProgressBar(false);
    }

    /**
     * Both paths post HANDLER_PROGRESS_OFF. A top-tab switch that clears the queue drops a pending
     * delayed hide, and then posts its own hide.
     */
    private void dismissProgressBar(boolean delay) {
        // 清除ProgressBar, 若delay為true, 在0.2秒後再關閉
        if (delay)
            handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);
        else
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
    }

    /**
     * Posts instead of setting visibility directly, so the overlay appears in order with other
     * queued view changes.
     */
    private void showProgressBar() {
        // 顯示ProgressBar

        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);

    }

    public View getView() {
        return rootView;
    }

    /**
     * Replaces the single static listener for all instances; passing null stops item reporting.
     */
    public static void setBaseCommonSearchViewV2Listener(BaseCommonSearchViewV2Interface listener) {
        baseCommonSearchViewV2Interface = listener;
    }

    /**
     * Chooses codes by top tab: the selected group's codes for custom, the saved record for
     * record, and none for search or type. With codes, a quote request is sent and its reply is
     * posted tagged with the asking tab. Without codes, custom and record show a no-data message,
     * and the overlay is hidden.
     */
    private void queryCustomStock() {
        // 送Telegram查詢新的自選資料
        showProgressBar();

        String[] allData = null;

        if (currentTopTab == SEARCH) {
            allData = null;
        } else if (currentTopTab == CUSTOM) {
            if (tabCustomSecondCodes != null && tabCustomSecondCodes[currentCustomSecondTab] != null)
                allData = tabCustomSecondCodes[currentCustomSecondTab];
            else
                allData = null;
        } else if (currentTopTab == TYPE) {
            allData = null;
        } else if (currentTopTab == RECORD) {
            allData = allRecordData;
        }

        if (allData != null) {
            // Captured at send time; HANDLER_SET_ADAPTER drops the reply if the user has moved to
            // another top tab by then.
            final int queryTopTab = currentTopTab;
            int sendResult = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(allData), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    // Success needs both codes to be 0; the content bytes are copied before
                    // parsing.
                    if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                        // Telegram 成功, 解析電文
                        STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));

                        Message msg = Message.obtain();
                        msg.obj = stkItemArray;
                        msg.arg1 = queryTopTab;
                        msg.what = HANDLER_SET_ADAPTER;
                        handler.sendMessage(msg);

                        // The delayed hide lets the list update, posted just before it, run while
                        // the overlay is still up.
                        dismissProgressBar(true);
                    } else {
                        // Telegram 失敗, 顯示錯誤代碼及中文訊息
                        ToastUtility.showMessage(activity, telegramData.message);
                        dismissProgressBar();
                    }
                }

                @Override
                public void callbackTimeout() {
                    // Telegram timeout, 關閉ProgressBar, 顯示錯誤訊息
                    ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    dismissProgressBar();
                }
            });

            // A negative send result means the request was not sent; the mapped error is shown and
            // the overlay hidden.
            if (sendResult < 0) {
                // Telegram 發送失敗, 顯示對應的錯誤訊息
                ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, sendResult));
                dismissProgressBar();
            }
        } else {
            if (currentTopTab == SEARCH) {

            } else if (currentTopTab == CUSTOM) {
                // The message names the selected group; the record case below names the record top
                // tab.
                ToastUtility.showMessage(activity, tabCustomSecondNames[currentCustomSecondTab] + messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
            } else if (currentTopTab == TYPE) {

            } else if (currentTopTab == RECORD) {
                ToastUtility.showMessage(activity, tabTopNames[3] + messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
            }
            dismissProgressBar();
        }
    }

    /**
     * Sends the stored query with the current tags. It clears the input and derives a market list
     * from the selected second-level code; if that list is empty, it stops with an account
     * message. Otherwise it sends the request and posts the parsed reply twice, once for the count
     * badges and once for the list.
     */
    private void sendSearchCommand() {

        if (searchCommond != null) {
            showProgressBar();

            // Clearing fires the text watcher, which posts the hide message for the clear icon.
            edittext_search.setText("");
            String marketType = CommonInfo.getMarketString();
            String searchMarket = "";
            // map the selected second tab to the market codes to search
            if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("TW_STOCK") > -1) {
                searchMarket = "01,02";
                if (marketType.indexOf("06") > -1)
                    searchMarket += "," + "06";
            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("TW_FUTURE_OPTION") > -1) {
                if (currentSearchThirdTab == TAB_LEFT)
                    searchMarket = "03";
                else
                    searchMarket = "04";
            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("US") > -1) {
                // Starts at "11" and is emptied when the market string lacks "11"; ",12" and ",13"
                // are then appended when present. A market string of "11,13" gives "11,13", and
                // one with none of 11, 12 or 13 gives "".
                searchMarket = "11";
                if (marketType.indexOf("11") <= -1)
                    searchMarket = "";
                if (marketType.indexOf("12") > -1)
                    searchMarket += ",12";
                if (marketType.indexOf("13") > -1)
                    searchMarket += ",13";
            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("CN") > -1) {
                searchMarket = "07,08";
            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("HK") > -1) {
                searchMarket = "09";
            } else if (tabSearchSecondCodes[currentSearchSecondTab].indexOf("OCEAN") > -1) {
                searchMarket = "10";
            } else {
                // Any other code falls back to the whole market string.
                searchMarket = marketType.toString();
            }

            // An empty list stops the search before any request, and the overlay hides after the
            // usual delay.
            if (searchMarket.equals("")) {
                ToastUtility.showMessage(activity, messageProperties.getProperty("A_ACCOUNT_UNAVAILBLE"));
                dismissProgressBar(true);
                return;
            }
            // Side and selector are fixed at send time and passed to the parser, so a reply is
            // read with the tags it was requested under even if the tabs change meanwhile.
            final boolean isTabA = telgram_tag_tab.equals("A");
            final boolean isMarketOne = telgram_tag_m.equals("1");

            // The request is built from the selector, query text, side, page and page size. The
            // reply bytes are decoded with new String, which uses the platform default charset.
            int sendResult = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSpPdasn2sid2(telgram_tag_m, searchCommond, telgram_tag_tab, telgram_tag_page, telgram_tag_pagecnts), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                        // Telegram 成功, 解析電文
                        SpPdasn2sid2 response = ParserTelegram.parseSpPdasn2sid2(new String(telegramData.content), isMarketOne, isTabA);

                        // The count message is posted before the list message, and arg1 tells
                        // HANDLER_SET_ADAPTER which side cache the rows belong to. A null parse
                        // result posts nothing, so the list stays as the reset left it.
                        if (response != null) {

                            final Message msg = Message.obtain();
                            msg.obj = response;
                            msg.what = HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE;
                            handler.sendMessage(msg);

                            final Message msg1 = Message.obtain();
                            msg1.obj = response;
                            msg1.what = HANDLER_SET_ADAPTER;
                            msg1.arg1 = isTabA ? TAB_LEFT : TAB_RIGHT;
                            handler.sendMessage(msg1);
                        }

                        dismissProgressBar(true);
                    } else {
                        // Telegram 失敗, 顯示錯誤代碼及中文訊息
                        ToastUtility.showMessage(activity, telegramData.message);
                        dismissProgressBar();
                    }
                }

                @Override
                public void callbackTimeout() {
                    // Telegram timeout, 關閉ProgressBar, 顯示錯誤訊息
                    ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    dismissProgressBar();
                }
            });

            if (sendResult < 0) {
                // Telegram 發送失敗, 顯示對應的錯誤訊息
                ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, sendResult));
                dismissProgressBar();
            }
        }
    }

    /**
     * Callbacks for a chosen row: onStkItem for custom and record rows, onSearchItem for search
     * results.
     */
    public static interface BaseCommonSearchViewV2Interface {

        void onStkItem(STKItem stkItem);

        void onSearchItem(SpPdasn2sid2Detail SpPdasn2sid2Detail);

    }

    /**
     * Holds a search row's child views so recycled rows skip findViewById.
     */
    private class SearchViewHolder {

        ImageView addButton;
        TextView codeText;
        TextView nameText;
        DratetoButton interrelatedButton;
    }

    /**
     * Search results with two cached sides. isLefTab decides which side getCount and getItem read,
     * so switching to a cached side needs no request.
     */
    private class SearchItemAdapter extends BaseAdapter {

        private SpPdasn2sid2 searchData;

        private ArrayList<SpPdasn2sid2Detail> leftData;

        private ArrayList<SpPdasn2sid2Detail> rightData;

        public final int ALL_DATA = 0;

        public final int LEFT_DATA = 1;

        public final int RIGHT_DATA = 2;

        private int height = commonColumnHeight;

        private int codeColumnWidth = commonCodeColumnWidth;

        private int iconWidth = commonIconWidth;

        private int nameColumnWidth = commonNameColumnWidth;

        private boolean isLefTab = true;

        public SpPdasn2sid2 getContentData() {
            return searchData;
        }

        public ArrayList<SpPdasn2sid2Detail> getLeftData() {
            return leftData;
        }

        public ArrayList<SpPdasn2sid2Detail> getRightData() {
            return rightData;
        }

        /**
         * Stores the reply and, when it carries rows, caches them for the given side; a null reply
         * or null rows leaves both caches as they were. Every call posts the reply to the
         * count-badge case, so null also hides the badges.
         */
        public void setContentData(SpPdasn2sid2 searchData, boolean isLefTab) {
            this.searchData = searchData;

            this.isLefTab = isLefTab;

            if (searchData != null && searchData.dataArray != null) {
                if (isLefTab)
                    this.leftData = searchData.dataArray;
                else
                    this.rightData = searchData.dataArray;
            }

            Message msg = Message.obtain();
            msg.obj = this.searchData;
            msg.what = HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE;
            handler.sendMessage(msg);
        }

        public void setIsLeftTab(boolean isLefTab) {
            this.isLefTab = isLefTab;
        }

        public void setLeftData(ArrayList<SpPdasn2sid2Detail> leftData, boolean isLefTab) {
            this.leftData = leftData;
            this.isLefTab = isLefTab;
        }

        public void setRightData(ArrayList<SpPdasn2sid2Detail> rightData, boolean isLefTab) {
            this.rightData = rightData;
            this.isLefTab = isLefTab;
        }

        /**
         * Returns 0 when the selected side has no cache, which keeps getItem from being called on
         * a null list.
         */
        @Override
        public int getCount() {

            if (isLefTab) {
                if (leftData != null)
                    return leftData.size();
            } else {
                if (rightData != null)
                    return rightData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {

            if (isLefTab) {
                return leftData.get(position);
            } else {
                return rightData.get(position);
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SearchViewHolder holder = null;

            // New rows are inflated and sized once; recycled rows reuse the holder stored in their
            // tag.
            if (null == convertView) {
                holder = new SearchViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);
                convertView.getLayoutParams().height = height;

                holder.addButton = (ImageView) convertView.findViewById(R.id.add_custom);
                holder.addButton.getLayoutParams().width = iconWidth;
                holder.addButton.getLayoutParams().height = iconWidth;

                holder.codeText = (TextView) convertView.findViewById(R.id.code);
                holder.codeText.getLayoutParams().width = codeColumnWidth;
                holder.codeText.getLayoutParams().height = height;
                holder.codeText.setGravity(Gravity.CENTER_VERTICAL);

                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.nameText.getLayoutParams().width = nameColumnWidth;
                holder.nameText.getLayoutParams().height = height;
                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);

                holder.interrelatedButton = (DratetoButton) convertView.findViewById(R.id.interrelated);
                holder.interrelatedButton.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 12) + UICalculator.getRatioWidth(activity, 10) * 2);
                holder.interrelatedButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                holder.interrelatedButton.setBackgroundResource(R.drawable.btn_common_search_view_v2_interrelated);
                holder.interrelatedButton.setText(messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

                convertView.setTag(holder);
            } else {
                holder = (SearchViewHolder) convertView.getTag();
            }

            // Recycled rows are cleared first so nothing from the previous item remains.
            holder.addButton.setBackgroundResource(0);
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.interrelatedButton.setVisibility(View.GONE);

            // The related-items button appears only for market types "01", "02" and "ZZ".
            if (((SpPdasn2sid2Detail) getItem(position)).marketType != null && (((SpPdasn2sid2Detail) getItem(position)).marketType.equals("01") || ((SpPdasn2sid2Detail) getItem(position)).marketType.equals("02") || ((SpPdasn2sid2Detail) getItem(position)).marketType.equals("ZZ")))
                holder.interrelatedButton.setVisibility(View.VISIBLE);

            holder.addButton.setBackgroundResource(R.drawable.btn_add);

            // Listeners are set on every bind because a recycled row now stands for a different
            // position.
            holder.addButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Builds a minimal STKItem from code, name and market type for the
                    // add-to-group popup.
                    STKItem item = new STKItem();
                    item.code = ((SpPdasn2sid2Detail) getItem(position)).code;
                    item.name = ((SpPdasn2sid2Detail) getItem(position)).name;
                    item.marketType = ((SpPdasn2sid2Detail) getItem(position)).marketType;
                    DratetoPopwindow.getCommonAddCustom(activity, function, config, item, false);

                }
            });

            UICalculator.setAutoText(holder.codeText, ((SpPdasn2sid2Detail) getItem(position)).code, codeColumnWidth, (UICalculator.getRatioWidth(activity, 16)), SkinUtility.getColor(SkinKey.Z06));

            UICalculator.setAutoText(holder.nameText, ((SpPdasn2sid2Detail) getItem(position)).name, nameColumnWidth, (UICalculator.getRatioWidth(activity, 16)), SkinUtility.getColor(SkinKey.Z06));

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Usage is recorded by code before the listener is called.
                    CommonUtility.userRecord(activity, ((SpPdasn2sid2Detail) getItem(position)).code);

                    if (baseCommonSearchViewV2Interface != null)
                        baseCommonSearchViewV2Interface.onSearchItem((SpPdasn2sid2Detail) getItem(position));
                }
            });

            holder.interrelatedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = ((SpPdasn2sid2Detail) getItem(position)).name;
                    // Title and code are written into the shared config bundle, which is then
                    // handed to the related-items popup.
                    config.putString("actionbarTitleString", name);
                    config.putString("itemCode", ((SpPdasn2sid2Detail) getItem(position)).code);
                    DratetoPopwindow.getCommonInterrelated(activity, function, config, null);
                }
            });

            return convertView;
        }

    }

    /**
     * Child views of a custom-group row.
     */
    private class CustomViewHolder {

        ImageView addButton;
        TextView codeText;
        TextView nameText;
    }

    /**
     * Custom-group quotes, filled from STKItemArray.list when a reply for the custom tab arrives.
     */
    private class CustomItemAdapter extends BaseAdapter {

        private ArrayList<STKItem> stkItemData;

        private int height = commonColumnHeight;

        private int codeColumnWidth = commonCodeColumnWidth;

        private int iconWidth = commonIconWidth;

        private int nameColumnWidth = commonNameColumnWidth;

        public ArrayList<STKItem> getsetStkItemArray() {

            return stkItemData;

        }

        @Override
        public int getCount() {

            return stkItemData == null ? 0 : stkItemData.size();
        }

        @Override
        public Object getItem(int position) {

            return stkItemData.get(position);

        }

        /**
         * Empties the old list in place before taking the new one, so any other holder of the old
         * list sees it empty.
         */
        public void setStkItemArray(ArrayList<STKItem> stkItemArray) {
            if (stkItemData != null) {
                stkItemData.clear();
            }
            stkItemData = stkItemArray;
        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            CustomViewHolder holder = null;

            if (null == convertView) {

                holder = new CustomViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);
                convertView.getLayoutParams().height = height;
                holder.addButton = (ImageView) convertView.findViewById(R.id.add_custom);
                holder.addButton.getLayoutParams().width = iconWidth;
                holder.addButton.getLayoutParams().height = iconWidth;
                holder.codeText = (TextView) convertView.findViewById(R.id.code);
                holder.codeText.getLayoutParams().width = codeColumnWidth;
                holder.codeText.getLayoutParams().height = height;
                holder.codeText.setGravity(Gravity.CENTER_VERTICAL);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.nameText.getLayoutParams().width = nameColumnWidth;
                holder.nameText.getLayoutParams().height = height;
                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);

            } else {

                holder = (CustomViewHolder) convertView.getTag();
            }

            // Recycled rows are cleared before the item at this position is bound.
            holder.addButton.setBackgroundResource(0);
            holder.codeText.setText("");
            holder.nameText.setText("");

            holder.addButton.setBackgroundResource(R.drawable.btn_add);
            holder.addButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Passes the quoted item itself to the add-to-group popup.
                    DratetoPopwindow.getCommonAddCustom(activity, function, config, (STKItem) getItem(position), false);
                }
            });

            UICalculator.setAutoText(holder.codeText, ((STKItem) getItem(position)).code, codeColumnWidth, (UICalculator.getRatioWidth(activity, 16)), SkinUtility.getColor(SkinKey.Z06));

            UICalculator.setAutoText(holder.nameText, ((STKItem) getItem(position)).name, nameColumnWidth, (UICalculator.getRatioWidth(activity, 16)), SkinUtility.getColor(SkinKey.Z06));

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    CommonUtility.userRecord(activity, ((STKItem) getItem(position)).code);

                    // Reports the STKItem at this position, the same object getItem returns.
                    if (baseCommonSearchViewV2Interface != null)
                        baseCommonSearchViewV2Interface.onStkItem(getsetStkItemArray().get(position));
                }
            });

            return convertView;
        }
    }

    private class RecordViewHolder {

        ImageView addButton;
        TextView codeText;
        TextView nameText;
    }

    /**
     * Usage-record quotes. Same row layout and behaviour as the custom adapter, filled from the
     * record query.
     */
    private class RecordItemAdapter extends BaseAdapter {

        private ArrayList<STKItem> stkItemData;

        private int height = commonColumnHeight;

        private int codeColumnWidth = commonCodeColumnWidth;

        private int iconWidth = commonIconWidth;

        private int nameColumnWidth = commonNameColumnWidth;

        public ArrayList<STKItem> getsetStkItemArray() {

            return stkItemData;

        }

        @Override
        public int getCount() {

            return stkItemData == null ? 0 : stkItemData.size();
        }

        @Override
        public Object getItem(int position) {

            return stkItemData.get(position);

        }

        public void setStkItemArray(ArrayList<STKItem> stkItemArray) {
            if (stkItemData != null) {
                stkItemData.clear();
            }
            stkItemData = stkItemArray;
        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            RecordViewHolder holder = null;

            if (null == convertView) {

                holder = new RecordViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);
                convertView.getLayoutParams().height = height;
                holder.addButton = (ImageView) convertView.findViewById(R.id.add_custom);
                holder.addButton.getLayoutParams().width = iconWidth;
                holder.addButton.getLayoutParams().height = iconWidth;
                holder.codeText = (TextView) convertView.findViewById(R.id.code);
                holder.codeText.getLayoutParams().width = codeColumnWidth;
                holder.codeText.getLayoutParams().height = height;
                holder.codeText.setGravity(Gravity.CENTER_VERTICAL);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.nameText.getLayoutParams().width = nameColumnWidth;
                holder.nameText.getLayoutParams().height = height;
                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);

            } else {

                holder = (RecordViewHolder) convertView.getTag();
            }

            holder.addButton.setBackgroundResource(0);
            holder.codeText.setText("");
            holder.nameText.setText("");

            holder.addButton.setBackgroundResource(R.drawable.btn_add);
            holder.addButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DratetoPopwindow.getCommonAddCustom(activity, function, config, (STKItem) getItem(position), false);

                }
            });

            UICalculator.setAutoText(holder.codeText, ((STKItem) getItem(position)).code, codeColumnWidth, (UICalculator.getRatioWidth(activity, 16)), SkinUtility.getColor(SkinKey.Z06));

            UICalculator.setAutoText(holder.nameText, ((STKItem) getItem(position)).name, nameColumnWidth, (UICalculator.getRatioWidth(activity, 16)), SkinUtility.getColor(SkinKey.Z06));

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    CommonUtility.userRecord(activity, ((STKItem) getItem(position)).code);

                    if (baseCommonSearchViewV2Interface != null)
                        baseCommonSearchViewV2Interface.onStkItem(getsetStkItemArray().get(position));
                }
            });

            return convertView;
        }
    }

    private class TypeViewHolder {

        TextView nameText;
        ImageView arrowImage;
    }

    /**
     * Market-type rows. It lists names only, and a tap opens a list popup with the current tab's
     * codes, names and the tapped position.
     */
    private class TypeItemAdapter extends BaseAdapter {

        private ArrayList<STKItem> stkItemData;
        private String[] names;
        private PopupWindow mpop = null;

        private int height = commonColumnHeight;
        private int arrowWidthHeight = (int) UICalculator.getRatioWidth(activity, 16);

        /**
         * The name column fills the width minus the arrow and four ratio-5 margins. With 1080 px,
         * an arrow of 48 and margins of 15, that is 1080 − 48 − 60 = 972.
         */
        private int nameColumnWidth = (int) (UICalculator.getWidth(activity) - arrowWidthHeight - UICalculator.getRatioWidth(activity, 5) * 4);

        public ArrayList<STKItem> getsetStkItemArray() {

            return stkItemData;

        }

        @Override
        public int getCount() {

            // Row count follows the names array, not the stock list.
            return names == null ? 0 : names.length;
        }

        @Override
        public Object getItem(int position) {

            return names[position];

        }

        public void setStkItemArray(ArrayList<STKItem> stkItemArray) {
            if (stkItemData != null) {
                stkItemData.clear();
            }
            stkItemData = stkItemArray;
        }

        /**
         * Swapping the names takes effect only after notifyDataSetChanged.
         */
        public void setContentData(String[] names) {

            this.names = names;
        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TypeViewHolder holder = null;

            if (null == convertView) {

                holder = new TypeViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_common_type_v2, parent, false);
                convertView.getLayoutParams().height = height;
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.nameText.getLayoutParams().width = nameColumnWidth;
                holder.nameText.getLayoutParams().height = height;
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
                holder.arrowImage.getLayoutParams().width = arrowWidthHeight;
                holder.arrowImage.getLayoutParams().height = arrowWidthHeight;
                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
                convertView.setTag(holder);

            } else {

                holder = (TypeViewHolder) convertView.getTag();
            }

            holder.nameText.setText("");

            UICalculator.setAutoText(holder.nameText, (String) getItem(position), nameColumnWidth, (UICalculator.getRatioWidth(activity, 16)), SkinUtility.getColor(SkinKey.Z06));

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A tap while the previous popup is still showing is ignored, so each tap
                    // opens at most one popup.
                    if (mpop != null && mpop.isShowing()) {
                        return;
                    }

                    // The code and name arrays are read at tap time from currentTypeSecondTab.
                    mpop = DratetoPopwindow.getCommonTypeList(activity, function, config, typeConentCode[currentTypeSecondTab], typeConentName[currentTypeSecondTab], position, false);
                }
            });

            return convertView;
        }
    }

    /**
     * True only when the whole string is one or more characters in U+4E00–U+9FA5. "台" returns
     * true, while "" and mixed text such as "台A" return false.
     */
    private boolean checkIsChinese(String str) {

        String regEx = "[\\u4E00-\\u9FA5]+";

        if (str.matches(regEx))
            return true;
        else
            return false;
    }
}
