/*
 * Shows one ADCorpObject in two modes. Chart mode has four selectable period tabs, an
 * AfterMarketLegalDiagram, a header row, a one-row summary of the selected tab and a detail list.
 * List mode has the header row, a per-period summary list and the detail list. Data comes in
 * through onRefresh, window and touch events through onWindowChange, and mode changes through
 * onSwitchToList. Resizing, tab highlighting and view refreshes run in the Handler callback, which
 * these entry points reach by posting messages. Section heights are computed in resetLayout after
 * the root view's first layout pass, and the selected tab index is shared by the handler, both
 * adapters and the chart.
 */
package com.drateto.function;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.LegalPersonInterface;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.ADCorpObjectItem;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.AfterMarketLegalDiagram;

/**
 * notice:法人進出版面
 *
 */
public class LegalPersonInOut extends BaseFragment implements LegalPersonInterface {
//==============Variables=====================================================================
    private final boolean DEBUG = false;
    private final String TAG = "LegalPersonInOut";

    /**
     * Root view inflated in onCreateView. The handler and resetLayout find the tab row through it,
     * resetLayout reads its measured height, and touch messages hide or show it as a whole.
     */
    private View layout_2;

    /**
     * These base sizes are never used directly. Every use passes them through
     * UICalculator.getRatioWidth and treats the result as a pixel size, for text sizes set with
     * COMPLEX_UNIT_PX as well as for heights.
     */
    private final int DEFAULT_TOP_TAB_HEIGHT = 40;
    private final int DEFAULT_TOP_TAB_TEXT_SIZE = 14;
    private final int DEFAULT_ITEM_TEXT_SIZE = 14;
    private final int DEFAULT_ITEM_HEIGHT = 40;

    /**
     * Opaque ARGB colour painted on the divide_line view in onCreateView.
     */
    private final int DIVIDE_LINE_COLOR = 0xff171d20;

    /**
     * Indexed by the TAB_ constants, so the property must hold at least four comma-separated
     * names. The selected tab's entry also fills the first cell of the summary row in
     * updateTitleData.
     */
    private String[] titlteNames;          //tabs' titles
    private String[] titleCodes;            //tabs' field codes
    private int topTabTextSize;               //tabs' titles text size
    private int tabIndex;                     //紀錄tab index 記得要做保存紀錄

    /**
     * Each tab holds two texts. The Up text shows the tab title and is recoloured when the
     * selection changes; the Down text shows the tab's value and is recoloured by sign in
     * updateTabData.
     */
    private TextView aUp;
    private TextView aDown;
    private TextView bUp;
    private TextView bDown;
    private TextView cUp;
    private TextView cDown;
    private TextView dUp;
    private TextView dDown;

    /**
     * Chart inside diagramLayout. onCreateView sets its labels and an empty first data set, and
     * the handler and onRefresh change its period and data.
     */
    private AfterMarketLegalDiagram diagram;
    /**
     * Its element count becomes bottomTitleNum, which fixes how many cells the header row and the
     * summary row get.
     */
    private String[] bottomTitle;             //defined in message properties
    /**
     * UICalculator.getWidth(ownerActivity) divided by 5 and truncated, used as the width of every
     * header, summary and list cell. A width of 1080 gives 216, so five columns fill the row.
     */
    private int itemWidth;
    private int itemHeight;
    private int bottomTitleNum;
    /**
     * Row labels of the upper list. ItemUpAdapter reads periodNames[position] for every row, so
     * this array needs at least periodCount entries.
     */
    private String[] periodNames;

    /**
     * All five heights are in pixels. resetLayout computes them, and the instance-state bundle
     * saves and restores them.
     */
    private int lastHeight;                                         //版面可用的高度
    private int upWindowHeight;                                     //上半部圖表的高度
    private int downWindowHeight;                                   //下半部listView的高度
    private int bottomTitleHeight;                                  //title item 的高度
    private int periodTabLayoutHeight;                              //上方tab的高度

    private boolean isListIcon;                                     //true時顯示圖表，false時顯示列表
    /**
     * Set by onWindowChange. resetLayout uses it to choose between full-screen and compact
     * heights, and HANDLER_RESET_LAYOUT uses it to decide whether the chart follows the selected
     * tab or stays on PERIOD[0].
     */
    private boolean isFullScreen;

    /**
     * diagramLayout wraps the chart, title_layout is the header row, upListview is used only in
     * list mode, title_layout_data is the summary row and downListview is the detail list shown in
     * both modes.
     */
    private RelativeLayout diagramLayout;
    private LinearLayout title_layout;
    private ListView upListview;
    private LinearLayout title_layout_data;
    private ListView downListview;

    /**
     * The upper adapter lists one row per period from the object's period fields. The lower
     * adapter lists detail items, capped by the period chosen for the selected tab.
     */
    private ItemUpAdapter upAdapter;
    private ItemDownAdapter downAdapter;
    /**
     * Latest object from onRefresh. Both adapters are handed the same reference, and updateTabData
     * and updateTitleData read this field directly. It stays null until the first refresh.
     */
    private ADCorpObject mADCorpObject;

    /**
     * Tab containers. onCreateView replaces their resource ids with the TAB_ constants so that
     * click handlers can compare ids with tabIndex.
     */
    private LinearLayout TAB_A;
    private LinearLayout TAB_B;
    private LinearLayout TAB_C;
    private LinearLayout TAB_D;

    /**
     * Tab indexes 0 to 3. They are also the view ids of the tab layouts and the positions used in
     * titlteNames and AfterMarketLegalDiagram.PERIOD.
     */
    private static final int TAB_TWENTY = 0;
    private static final int TAB_SIXTY = 1;
    private static final int TAB_ONE_TWENTY = 2;
    private static final int TAB_TWO_FOURTY = 3;

    /**
     * Holds the AFTER_STATUS value of the last WINDOW_CHANGE event received by onWindowChange.
     */
    private int mWindowState;                // 當前窗格狀態
//==============Handler Parameter=============================================================
    private final int HANDLER_RESET_LAYOUT = 0x001;
    private final int UPDATE_DATA = 0x002;
    private final int HANDLER_CHANGE_TAB = 0x003;
    private final int HANDLER_LAYOUT_CHANGE = 0x004;
//==============Handler========================================================================
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RESET_LAYOUT:
                    // A message without obj falls back to chart mode. resetLayout and
                    // onSwitchToList both put the boolean mode flag in obj.
                    boolean isListIcon  = msg.obj == null ? true : (Boolean) msg.obj;
                    if (isListIcon) {
                        upListview.setVisibility(View.GONE);

                        // Applies the heights from the last resetLayout. In compact mode the tab
                        // row, header row and lower list get zero height and the chart gets the
                        // whole root height, even though every section is made visible below.
                        layout_2.findViewById(R.id.tab_layout).getLayoutParams().height = periodTabLayoutHeight;
                        // Changing the LayoutParams height in place does not start a layout pass
                        // by itself, so requestLayout follows each change. postInvalidate then
                        // asks for a redraw.
                        layout_2.findViewById(R.id.tab_layout).requestLayout();
                        layout_2.findViewById(R.id.tab_layout).postInvalidate();

                        diagramLayout.getLayoutParams().height = upWindowHeight;
                        diagramLayout.requestLayout();
                        diagramLayout.postInvalidate();

                        title_layout.getLayoutParams().height = bottomTitleHeight;
                        title_layout.requestLayout();
                        title_layout.postInvalidate();

                        downListview.getLayoutParams().height = downWindowHeight;
                        downListview.requestLayout();
                        downListview.postInvalidate();

                        layout_2.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
                        diagramLayout.setVisibility(View.VISIBLE);
                        title_layout.setVisibility(View.VISIBLE);
                        title_layout_data.setVisibility(View.VISIBLE);
                        downListview.setVisibility(View.VISIBLE);

                        // In full screen the chart and lower list follow the selected tab's
                        // period. Any index other than 0 to 2 maps to PERIOD[3].
                        if (isFullScreen) {

                            if (tabIndex == TAB_TWENTY) {
                                downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                                diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                            } else if (tabIndex == TAB_SIXTY){
                                downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                                diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                            } else if (tabIndex == TAB_ONE_TWENTY){
                                downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                                diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                            } else {
                                downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                                diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                            }
                        } else {
                            // In compact mode both are fixed to PERIOD[0], whatever tab is stored.
                            downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                            diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                        }

                        // Refreshes texts and lists after the period change. The message is queued
                        // behind any messages already pending, so it runs after this one returns.
                        handler.sendEmptyMessage(UPDATE_DATA);

                    } else {
                        // List mode hides the tab row, chart and summary row. The header row keeps
                        // its computed height, while both lists switch to WRAP_CONTENT instead of
                        // the computed split.
                        layout_2.findViewById(R.id.tab_layout).setVisibility(View.GONE);
                        diagramLayout.setVisibility(View.GONE);
                        title_layout_data.setVisibility(View.GONE);

                        title_layout.getLayoutParams().height = bottomTitleHeight;
                        title_layout.requestLayout();
                        title_layout.postInvalidate();

                        upListview.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        upListview.requestLayout();
                        upListview.postInvalidate();

                        downListview.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        downListview.requestLayout();
                        downListview.postInvalidate();

                        title_layout.setVisibility(View.VISIBLE);
                        upListview.setVisibility(View.VISIBLE);
                        downListview.setVisibility(View.VISIBLE);

                        // In list mode the lower list uses PERIOD[3], the same period the fourth
                        // tab selects. The chart period is left as it was.
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);

                        handler.sendEmptyMessage(UPDATE_DATA);
                    }



                    return true;
                // Rebuilds or rewrites the summary row, rewrites the four tab values and makes
                // both lists query their adapters again. It is the final step after every layout,
                // tab and data change in this class.
                case UPDATE_DATA:

                    updateTitleData();
                    updateTabData();
                    upAdapter.notifyDataSetChanged();
                    downAdapter.notifyDataSetChanged();

                    return true;
                // Only the tab matching tabIndex gets the pressed background and Z06 title colour.
                // The others get the normal background and A04, and any index other than 0 to 2
                // selects the fourth tab. The value texts keep the colours set by updateTabData.
                case HANDLER_CHANGE_TAB:
                    if (tabIndex == TAB_TWENTY) {
                        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        aUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (tabIndex == TAB_SIXTY) {
                        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        bUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (tabIndex == TAB_ONE_TWENTY) {
                        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        cUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {
                        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cUp.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        dUp.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    // Unlike HANDLER_RESET_LAYOUT, a tab change sets the period for the chart and
                    // lower list without checking isFullScreen.
                    if (tabIndex == TAB_TWENTY) {
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                        diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
                    } else if (tabIndex == TAB_SIXTY) {
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                        diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
                    } else if (tabIndex == TAB_ONE_TWENTY) {
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                        diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
                    } else {
                        downAdapter.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                        diagram.setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
                    }
                    // Redraws with the new period. The summary row switches to the new tab's
                    // fields here too, because updateTitleData reads tabIndex.
                    handler.sendEmptyMessage(UPDATE_DATA);
                    return true;
                // 非目前頁面時，依觸控狀態隱藏或顯示版面
                case HANDLER_LAYOUT_CHANGE:
                    // Acts only when this fragment's PAGE entry in configArgs differs from the
                    // current composite page reported by Utility. Otherwise the message is
                    // consumed with no change. Bundle keys are matched exactly as written,
                    // trailing space included.
                    if (configArgs.getInt("PAGE ") != Utility.getCompositeCurrentPage(configArgs)) {
                        String type = msg.getData().getString("TOUCH ");
                        // A TOUCH_DOWN type hides the whole root view, and any other touch type
                        // shows it again.
                        if (type.equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Message and config properties are loaded on every creation. On first creation the titles,
     * sizes and selected tab come from properties and shared preferences, and the screen starts in
     * compact chart mode. On recreation the same fields, plus the heights from resetLayout, are
     * read back from the bundle written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);

        if (savedInstanceState == null) {
            SharePreferenceManager pm = new SharePreferenceManager(ownerActivity);
            pm.loadPreference();
            // Each of these properties must exist, because getProperty returns null for a missing
            // key and the result is split directly. The split is on plain commas, so a name cannot
            // contain a comma.
            titlteNames = messageProps.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");    //套用message properties裡面的資訊
            titleCodes = messageProps.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
            topTabTextSize = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE);
            // The stored index is used as is to index titlteNames and PERIOD, so it must be 0 to
            // 3. If nothing is stored, it is 0.
            tabIndex = pm.getInt(SharePreferenceKey.LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD, 0); // 依據保存資料還原選到哪個tab
            bottomTitle = messageProps.getProperty("LEGAL_PERSON_LIST_TITLE_NAMES").split(",");
            // For a width of 1080 this gives 216 pixels per column, and the same value is reused
            // for every cell in both rows and both lists.
            itemWidth = (int) (UICalculator.getWidth(ownerActivity) / 5f);
            // Item height and tab row height use the same base of 40, so on a fresh start they are
            // equal.
            itemHeight = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_HEIGHT);
            periodTabLayoutHeight = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_HEIGHT);
            // Placeholder only. onCreateView replaces it with the length of bottomTitle before any
            // row is built.
            bottomTitleNum = 0;
            periodNames = messageProps.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");

            // A fresh screen starts in chart mode and compact size. onSwitchToList and
            // onWindowChange change these flags later.
            isListIcon = true;
            isFullScreen = false;

        } else {
            // Keys must match onSaveInstanceState exactly. A missing key reads back as null for
            // arrays and 0 or false for numbers and flags, and it does not throw.
            titlteNames = savedInstanceState.getStringArray("titlteNames");
            titleCodes = savedInstanceState.getStringArray("titleCodes");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            tabIndex = savedInstanceState.getInt("tabIndex");
            lastHeight = savedInstanceState.getInt("lastHeight");
            upWindowHeight = savedInstanceState.getInt("upWindowHeight");
            downWindowHeight = savedInstanceState.getInt("downWindowHeight");
            bottomTitleHeight = savedInstanceState.getInt("bottomTitleHeight");
            periodTabLayoutHeight = savedInstanceState.getInt("periodTabLayoutHeight");
            bottomTitle = savedInstanceState.getStringArray("bottomTitle");
            itemWidth = savedInstanceState.getInt("itemWidth");
            itemHeight = savedInstanceState.getInt("itemHeight");
            bottomTitleNum = savedInstanceState.getInt("bottomTitleNum");
            periodNames = savedInstanceState.getStringArray("periodNames");

            isListIcon = savedInstanceState.getBoolean("isListIcon");
            isFullScreen = savedInstanceState.getBoolean("isFullScreen");
        }
    }

    /**
     * Builds the view tree once per view creation, sized from the fields set in onCreate. The tab
     * row comes first, then the chart, header row, summary row and both lists. Content sections
     * start INVISIBLE and get their real heights and visibility only after the first layout pass,
     * when the global layout listener calls resetLayout. The method ends by applying the stored
     * tab through changeTab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listenNetwork = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false; the fragment framework attaches the returned view to
        // the container.
        layout_2 = inflater.inflate(R.layout.fragment_legal_person_left_layout, container, false);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        // Same value as periodTabLayoutHeight on a fresh start. The handler later sets this height
        // again from that field.
        layout_2.findViewById(R.id.tab_layout).getLayoutParams().height =
                (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_HEIGHT);
        layout_2.findViewById(R.id.tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));


        // setId replaces the layout's resource id with the tab constant, so the click handler can
        // compare v.getId() with tabIndex. After this line the view can no longer be found by
        // R.id.tab_twenty_layout.
        TAB_A = (LinearLayout) layout_2.findViewById(R.id.tab_twenty_layout);
        TAB_A.setId(TAB_TWENTY);
        TAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        TAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click on the tab that is already selected does nothing, so preferences and the
                // handler are left untouched.
                if (tabIndex != v.getId()) {
                    changeTab(TAB_TWENTY);
                }
            }
        });
        aUp = (TextView) layout_2.findViewById(R.id.tab_twenty_up);
        // Each tab title is fitted by UICalculator.setAutoText into a quarter of the width,
        // because four tabs share the row.
        UICalculator.setAutoText(aUp, titlteNames[TAB_TWENTY],
                (int) (UICalculator.getWidth(ownerActivity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        aDown = (TextView) layout_2.findViewById(R.id.tab_twenty_down);
        // The value line under each tab starts as "-" and stays that way until updateTabData runs
        // with data.
        aDown.setVisibility(View.VISIBLE);
        UICalculator.setAutoText(aDown, "-",
                (int) (UICalculator.getWidth(ownerActivity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        TAB_B = (LinearLayout) layout_2.findViewById(R.id.tab_sixty_layout);
        TAB_B.setId(TAB_SIXTY);
        TAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        TAB_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(TAB_SIXTY);
                }
            }
        });
        bUp = (TextView) layout_2.findViewById(R.id.tab_sixty_up);
        UICalculator.setAutoText(bUp, titlteNames[TAB_SIXTY],
                (int) (UICalculator.getWidth(ownerActivity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        bDown = (TextView) layout_2.findViewById(R.id.tab_sixty_down);
        bDown.setVisibility(View.VISIBLE);
        UICalculator.setAutoText(bDown, "-",
                (int) (UICalculator.getWidth(ownerActivity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        TAB_C = (LinearLayout) layout_2.findViewById(R.id.tab_one_twenty_layout);
        TAB_C.setId(TAB_ONE_TWENTY);
        TAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        TAB_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(TAB_ONE_TWENTY);
                }
            }
        });
        cUp = (TextView) layout_2.findViewById(R.id.tab_one_twenty_up);
        UICalculator.setAutoText(cUp, titlteNames[TAB_ONE_TWENTY],
                (int) (UICalculator.getWidth(ownerActivity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        cDown = (TextView) layout_2.findViewById(R.id.tab_one_twenty_down);
        cDown.setVisibility(View.VISIBLE);
        UICalculator.setAutoText(cDown, "-",
                (int) (UICalculator.getWidth(ownerActivity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        TAB_D = (LinearLayout) layout_2.findViewById(R.id.tab_two_fourty_layout);
        TAB_D.setId(TAB_TWO_FOURTY);
        TAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        TAB_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(TAB_TWO_FOURTY);
                }
            }
        });
        dUp = (TextView) layout_2.findViewById(R.id.tab_two_fourty_up);
        UICalculator.setAutoText(dUp, titlteNames[TAB_TWO_FOURTY],
                (int) (UICalculator.getWidth(ownerActivity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        dDown = (TextView) layout_2.findViewById(R.id.tab_two_fourty_down);
        dDown.setVisibility(View.VISIBLE);
        UICalculator.setAutoText(dDown, "-",
                (int) (UICalculator.getWidth(ownerActivity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));

        diagramLayout = (RelativeLayout) layout_2.findViewById(R.id.diagram_layout);
        diagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        // INVISIBLE keeps the chart hidden while it still takes part in layout. resetLayout later
        // switches it to GONE, and the handler switches it to VISIBLE.
        diagramLayout.setVisibility(View.INVISIBLE);
        diagram = (AfterMarketLegalDiagram) layout_2.findViewById(R.id.diagram);
        diagram.setLeftText(messageProps.getProperty("LEGAL_PERSON_LEFT_TOTAL_TITLE"), messageProps.getProperty("AFTERMARKET_NO_TITLE"));
        diagram.setRightText(messageProps.getProperty("LEGAL_PERSON_RIGHT_STOCK_PRICE_TITLE"), "");
        // The chart gets the full period array and a fixed tab index of 0. The period it shows is
        // changed afterwards through setPeriod from the handler.
        diagram.setPeriodArray(AfterMarketLegalDiagram.PERIOD);
        diagram.setTabIndex(0);
        // First draw with no data. PERIOD[tabIndex] throws if a restored or stored index lies
        // outside the array.
        diagram.setContentData(null, AfterMarketLegalDiagram.PERIOD[tabIndex]);

        title_layout = (LinearLayout) layout_2.findViewById(R.id.title_layout);
        title_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        // Starts at half an item height until resetLayout replaces it with bottomTitleHeight. With
        // an item height of 120, that is 60 here and 80 in full screen.
        title_layout.getLayoutParams().height = itemHeight / 2;
        title_layout.setVisibility(View.INVISIBLE);

        // A scaled 5 is used as the top and bottom margin of each header cell and as right padding
        // on some cells. The single params object is passed to every addView in the loop.
        int paddingHorizontal = (int) UICalculator.getRatioWidth(ownerActivity, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, paddingHorizontal, 0, paddingHorizontal);
        // The header count sets the column count for this row and, through bottomTitleNum, for the
        // summary row.
        bottomTitleNum = bottomTitle.length;
        for (int i = 0; i < bottomTitleNum; i++) {
            // Headers 1 to 4 are inflated items with a marker text and a label. Header 1 uses skin
            // colour A00 and header 2 uses A01, both with R.string.Circle. Header 3 uses
            // R.string.Circle and header 4 uses R.string.Square, each in a fixed colour. Header 0
            // and any header above 4 get a plain centred label.
            if (i == 1) {
                View title_item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                title_item.getLayoutParams().width = itemWidth;
                TextView icon = (TextView) title_item.findViewById(R.id.icon);
                icon.setTextColor(SkinUtility.getColor(SkinKey.A00));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(R.string.Circle));
                TextView text = (TextView) title_item.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, bottomTitle[i],
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE),
                        SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(title_item, params);
            } else if (i == 2) {
                View title_item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                title_item.getLayoutParams().width = itemWidth;
                // Headers 2 to 4 get right padding of the scaled 5, and header 1 does not.
                title_item.setPadding(0, 0, paddingHorizontal, 0);
                TextView icon = (TextView) title_item.findViewById(R.id.icon);
                icon.setTextColor(SkinUtility.getColor(SkinKey.A01));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(R.string.Circle));
                TextView text = (TextView) title_item.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                // The label width leaves room for the marker: itemWidth minus one scaled text size
                // minus a scaled 5. If those scale to 14 and 5 with itemWidth 216, the label gets
                // 197 pixels.
                UICalculator.setAutoText(text, bottomTitle[i],
                        (int) (itemWidth -
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE) - UICalculator.getRatioWidth(ownerActivity, 5)),
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE),
                        SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(title_item, params);
            } else if (i == 3) {
                View title_item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                title_item.getLayoutParams().width = itemWidth;
                title_item.setPadding(0, 0, paddingHorizontal, 0);
                TextView icon = (TextView) title_item.findViewById(R.id.icon);
                icon.setTextColor(0xffa43e19);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(R.string.Circle));
                TextView text = (TextView) title_item.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, bottomTitle[i],
                        (int) (itemWidth -
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE) - UICalculator.getRatioWidth(ownerActivity, 5)),
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE),
                        SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(title_item, params);
            } else if (i == 4) {
                View title_item = inflater.inflate(R.layout.item_legal_person_title_layout, container, false);
                title_item.getLayoutParams().width = itemWidth;
                title_item.setPadding(0, 0, paddingHorizontal, 0);
                TextView icon = (TextView) title_item.findViewById(R.id.icon);
                icon.setTextColor(0xff009893);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(getString(R.string.Square));
                TextView text = (TextView) title_item.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, bottomTitle[i],
                        (int) (itemWidth -
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE) - UICalculator.getRatioWidth(ownerActivity, 5)),
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE),
                        SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(title_item, params);
            } else {
                TextView textView = new TextView(ownerActivity);
                textView.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(textView, bottomTitle[i],
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE),
                        SkinUtility.getColor(SkinKey.A04));
                title_layout.addView(textView, params);
            }
        }

        // Hidden at first. The handler shows the upper list only in list mode.
        upListview = (ListView) layout_2.findViewById(R.id.listview_up);
        upListview.setVisibility(View.INVISIBLE);
        upAdapter = new ItemUpAdapter();
        // With null data the upper adapter reports zero rows until onRefresh passes an object.
        upAdapter.setContentData(null);
        upAdapter.setItemWidthHeight(itemWidth, itemHeight);
        upListview.setAdapter(upAdapter);

        // The summary row is one item height tall. Its cells are created later by updateTitleData,
        // not here.
        title_layout_data = (LinearLayout) layout_2.findViewById(R.id.title_layout_data);
        title_layout_data.getLayoutParams().height = itemHeight;
        title_layout_data.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        layout_2.findViewById(R.id.divide_line).setBackgroundColor(DIVIDE_LINE_COLOR);

        downListview = (ListView) layout_2.findViewById(R.id.listview_down);
        downListview.setVisibility(View.INVISIBLE);
        downAdapter = new ItemDownAdapter();
        // Null data gives zero rows. This call also sets the lower list's period from the stored
        // tab.
        downAdapter.setContentData(null);
        downAdapter.setItemWidthHeight(itemWidth, itemHeight);
        downListview.setAdapter(downAdapter);

        // Waits for the first layout pass so that layout_2.getHeight() is measured. The listener
        // removes itself first, so resetLayout runs once for each created view.
        layout_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN) on. Older releases
                // only have removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout_2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout_2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Passes the current full-screen flag. Before the first onWindowChange this is the
                // value from onCreate.
                resetLayout(isFullScreen);
            }
        });

        // Re-applies the stored tab: the index is written to preferences again and
        // HANDLER_CHANGE_TAB is queued. That message runs after this method returns, once every
        // tab view exists.
        changeTab(tabIndex);

        return layout_2;
    }

    /**
     * Makes position the selected tab and stores it under
     * LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD, where a fresh onCreate reads it. The visible
     * restyle and period change happen later in the handler. Callers pass one of the TAB_
     * constants.
     */
    private void changeTab(int position) {
        SharePreferenceManager pm = new SharePreferenceManager(ownerActivity);
        pm.loadPreference();
        tabIndex = position;
        pm.putInt(SharePreferenceKey.LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD, tabIndex);
        // Message.obtain takes a message from the shared pool, and the handler releases it after
        // dispatch.
        Message m = Message.obtain();
        m.what = HANDLER_CHANGE_TAB;
        handler.sendMessage(m);
    }

    /**
     * 依目前版面高度重新計算各區塊的高度，再交由handler重新排版
     */
    private void resetLayout(boolean isFullScreen) {
        // Sections are hidden first, so the HANDLER_RESET_LAYOUT pass alone decides which ones
        // come back and with what height.
        layout_2.findViewById(R.id.tab_layout).setVisibility(View.GONE);
        diagramLayout.setVisibility(View.GONE);
        title_layout.setVisibility(View.GONE);
        downListview.setVisibility(View.GONE);

        // Example with a root height of 1000, tab row 60 and item height 120: bottomTitleHeight is
        // 80 and lastHeight is 1000 - 60 - 80 = 860. The chart gets 430 and the lower list gets
        // 860 - 430 - 120 = 310.
        if (isFullScreen) {
            periodTabLayoutHeight = (int) UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_HEIGHT);
            bottomTitleHeight = itemHeight * 2 / 3;
            lastHeight = layout_2.getHeight() - periodTabLayoutHeight - bottomTitleHeight;
            upWindowHeight = lastHeight / 2;
            // The extra itemHeight is kept for the summary row, which onCreateView sized to one
            // item height.
            downWindowHeight = lastHeight - upWindowHeight - itemHeight;
        } else {
            // In compact mode the chart takes the whole height. periodTabLayoutHeight is 0 here,
            // and the full-screen branch sets the tab row height again.
            bottomTitleHeight = 0;
            lastHeight = layout_2.getHeight();
            upWindowHeight = lastHeight;
            downWindowHeight = 0;
            periodTabLayoutHeight = 0;
        }

        // The message carries the isListIcon field, not this method's parameter, so the handler
        // picks chart or list mode from the current flag.
        Message m = Message.obtain();
        m.obj = isListIcon;
        m.what = HANDLER_RESET_LAYOUT;
        handler.sendMessage(m);
    }

    /**
     * Writes the four tab value lines from v2, v6, v12 and v24 for tabs 0 to 3. Null shows "-" in
     * A04. Text starting with "-" has its commas removed and shows in A01, and anything else has
     * its commas removed and shows in A00. For example, "-1,234" becomes "-1234" in A01 and
     * "5,600" becomes "5600" in A00. Nothing changes before the first onRefresh.
     */
    private void updateTabData() {
        if (mADCorpObject != null) {
            //A
            if (mADCorpObject.v2 == null) {
                aDown.setText("-");
                aDown.setTextColor(SkinUtility.getColor(SkinKey.A04));
            } else if (mADCorpObject.v2.startsWith("-")) {
                aDown.setText(mADCorpObject.v2.replaceAll(",", ""));
                aDown.setTextColor(SkinUtility.getColor(SkinKey.A01));
            } else {
                aDown.setText(mADCorpObject.v2.replaceAll(",", ""));
                aDown.setTextColor(SkinUtility.getColor(SkinKey.A00));
            }
            //B
            if (mADCorpObject.v6 == null) {
                bDown.setText("-");
                bDown.setTextColor(SkinUtility.getColor(SkinKey.A04));
            } else if (mADCorpObject.v6.startsWith("-")) {
                bDown.setText(mADCorpObject.v6.replaceAll(",", ""));
                bDown.setTextColor(SkinUtility.getColor(SkinKey.A01));
            } else {
                bDown.setText(mADCorpObject.v6.replaceAll(",", ""));
                bDown.setTextColor(SkinUtility.getColor(SkinKey.A00));
            }
            //C
            if (mADCorpObject.v12 == null) {
                cDown.setText("-");
                cDown.setTextColor(SkinUtility.getColor(SkinKey.A04));
            } else if (mADCorpObject.v12.startsWith("-")) {
                cDown.setText(mADCorpObject.v12.replaceAll(",", ""));
                cDown.setTextColor(SkinUtility.getColor(SkinKey.A01));
            } else {
                cDown.setText(mADCorpObject.v12.replaceAll(",", ""));
                cDown.setTextColor(SkinUtility.getColor(SkinKey.A00));
            }
            //D
            if (mADCorpObject.v24 == null) {
                dDown.setText("-");
                dDown.setTextColor(SkinUtility.getColor(SkinKey.A04));
            } else if (mADCorpObject.v24.startsWith("-")) {
                dDown.setText(mADCorpObject.v24.replaceAll(",", ""));
                dDown.setTextColor(SkinUtility.getColor(SkinKey.A01));
            } else {
                dDown.setText(mADCorpObject.v24.replaceAll(",", ""));
                dDown.setTextColor(SkinUtility.getColor(SkinKey.A00));
            }
        }
    }

    /**
     * Fills the summary row for the selected tab. Cell 0 is that tab's title and cells 1 to 4 are
     * its f, i, d and v fields: suffix 2, 6, 12 or 24 for tabs 0 to 3. A null or empty value shows
     * "-". All cells use A16 and the scaled tab text size.
     */
    private void updateTitleData() {
        // The row is built only while it has no children. Without data nothing is built and the
        // method returns, so the next call that has data builds it.
        if (title_layout_data == null || title_layout_data.getChildCount() <= 0) {
            if (mADCorpObject == null)
                return;
            int paddingHorizontal = (int) UICalculator.getRatioWidth(ownerActivity, 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, paddingHorizontal, 0, paddingHorizontal);

            // The tab selected at build time only sets the first texts; later calls rewrite the
            // same cells for whatever tab is then selected.
            if (tabIndex == TAB_TWENTY) {
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView textView = new TextView(ownerActivity);
                    // Value cells are right-aligned and vertically centred, and the title cell is
                    // reset to centred just below.
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    if (i == 0) {
                        textView.setGravity(Gravity.CENTER);
                        UICalculator.setAutoText(textView, titlteNames[0],
                                itemWidth,
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f2 == null || mADCorpObject.f2.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.f2,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i2 == null || mADCorpObject.i2.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.i2,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d2 == null || mADCorpObject.d2.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.d2,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v2 == null || mADCorpObject.v2.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.v2,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                        // Only the fifth cell gets right padding, the scaled 5 from above.
                        textView.setPadding(0, 0, paddingHorizontal, 0);
                    }

                    // Each cell is added with the shared params, including any cell past index 4,
                    // which stays blank. After the build the row has bottomTitleNum children.
                    title_layout_data.addView(textView, params);
                }
            } else if (tabIndex == TAB_SIXTY) {
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView textView = new TextView(ownerActivity);
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    if (i == 0) {
                        textView.setGravity(Gravity.CENTER);
                        UICalculator.setAutoText(textView, titlteNames[1],
                                itemWidth,
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f6 == null || mADCorpObject.f6.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.f6,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i6 == null || mADCorpObject.i6.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.i6,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d6 == null || mADCorpObject.d6.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.d6,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v6 == null || mADCorpObject.v6.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.v6,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                        textView.setPadding(0, 0, paddingHorizontal, 0);
                    }

                    title_layout_data.addView(textView, params);
                }
            } else if (tabIndex == TAB_ONE_TWENTY) {
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView textView = new TextView(ownerActivity);
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    if (i == 0) {
                        textView.setGravity(Gravity.CENTER);
                        UICalculator.setAutoText(textView, titlteNames[2],
                                itemWidth,
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f12 == null || mADCorpObject.f12.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.f12,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i12 == null || mADCorpObject.i12.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.i12,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d12 == null || mADCorpObject.d12.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.d12,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v12 == null || mADCorpObject.v12.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.v12,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                        textView.setPadding(0, 0, paddingHorizontal, 0);
                    }

                    title_layout_data.addView(textView, params);
                }
            } else {
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView textView = new TextView(ownerActivity);
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    if (i == 0) {
                        textView.setGravity(Gravity.CENTER);
                        UICalculator.setAutoText(textView, titlteNames[3],
                                itemWidth,
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f24 == null || mADCorpObject.f24.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.f24,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i24 == null || mADCorpObject.i24.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.i24,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d24 == null || mADCorpObject.d24.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.d24,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    }  else if (i == 4) {
                        if (mADCorpObject.v24 == null || mADCorpObject.v24.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.v24,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                        textView.setPadding(0, 0, paddingHorizontal, 0);
                    }

                    title_layout_data.addView(textView, params);
                }
            }
        } else {
            // Rewrite path: children are read back by index and cast to TextView, so the row must
            // hold only the views added by the build. Only text and colour are set again; gravity
            // and padding stay from the build.
            if (tabIndex == TAB_TWENTY) {
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView textView = (TextView) title_layout_data.getChildAt(i);

                    if (i == 0) {
                        UICalculator.setAutoText(textView, titlteNames[0],
                                itemWidth,
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f2 == null || mADCorpObject.f2.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.f2,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i2 == null || mADCorpObject.i2.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.i2,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d2 == null || mADCorpObject.d2.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.d2,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v2 == null || mADCorpObject.v2.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.v2,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    }
                }
            } else if (tabIndex == TAB_SIXTY) {
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView textView = (TextView) title_layout_data.getChildAt(i);

                    if (i == 0) {
                        UICalculator.setAutoText(textView, titlteNames[1],
                                itemWidth,
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f6 == null || mADCorpObject.f6.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.f6,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i6 == null || mADCorpObject.i6.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.i6,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d6 == null || mADCorpObject.d6.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.d6,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v6 == null || mADCorpObject.v6.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.v6,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    }
                }
            } else if (tabIndex == TAB_ONE_TWENTY) {
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView textView = (TextView) title_layout_data.getChildAt(i);

                    if (i == 0) {
                        UICalculator.setAutoText(textView, titlteNames[2],
                                itemWidth,
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f12 == null || mADCorpObject.f12.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.f12,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i12 == null || mADCorpObject.i12.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.i12,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d12 == null || mADCorpObject.d12.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.d12,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 4) {
                        if (mADCorpObject.v12 == null || mADCorpObject.v12.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.v12,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    }
                }
            } else {
                for (int i = 0; i < bottomTitleNum; i++) {
                    TextView textView = (TextView) title_layout_data.getChildAt(i);

                    if (i == 0) {
                        UICalculator.setAutoText(textView, titlteNames[3],
                                itemWidth,
                                UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                SkinUtility.getColor(SkinKey.A16));
                    } else if (i == 1) {
                        if (mADCorpObject.f24 == null || mADCorpObject.f24.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.f24,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 2) {
                        if (mADCorpObject.i24 == null || mADCorpObject.i24.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.i24,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    } else if (i == 3) {
                        if (mADCorpObject.d24 == null || mADCorpObject.d24.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.d24,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    }  else if (i == 4) {
                        if (mADCorpObject.v24 == null || mADCorpObject.v24.equals("")) {
                            UICalculator.setAutoText(textView, "-",
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        } else {
                            UICalculator.setAutoText(textView, mADCorpObject.v24,
                                    itemWidth,
                                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_TOP_TAB_TEXT_SIZE),
                                    SkinUtility.getColor(SkinKey.A16));
                        }
                    }

                }
            }
        }
    }

//===========內部adapter==========================================================================

    private class ItemUpAdapter extends BaseAdapter {

        /**
         * Data for the upper list, set through setContentData. While it is null, getCount reports
         * no rows.
         */
        private ADCorpObject mADCorpObject;
        /**
         * Pixel size applied to each cell's LayoutParams when a row is inflated.
         */
        private int width;
        private int height;

        /**
         * The row count comes from periodCount, not from the size of the item list.
         */
        @Override
        public int getCount() {
            return mADCorpObject == null ? 0 : mADCorpObject.periodCount;
        }

        /**
         * Returns an element of the detail item list by position. getView reads the period fields
         * directly instead of calling this.
         */
        @Override
        public Object getItem(int position) {
            return mADCorpObject.item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses a view holder: a new row is inflated and its five cells are styled once, and a
         * recycled row gets its holder back from the tag. Position selects the period. Row 0 uses
         * the fields ending in 2, row 1 those ending in 6, row 2 those ending in 12, and row 3 or
         * above those ending in 24, each showing f, i, d and v across four columns.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolderUp holder;

            if (convertView == null) {
                holder = new ViewHolderUp();
                view = ownerActivity.getLayoutInflater().inflate(R.layout.item_legal_person_left_layout, parent,
                        false);
                view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

                holder.date = (TextView) view.findViewById(R.id.date);
                holder.date.setTextColor(SkinUtility.getColor(SkinKey.A16));
                // Cell sizes come from setItemWidthHeight, which onCreateView calls before
                // attaching the adapter. A later change reaches only newly inflated rows.
                holder.date.getLayoutParams().height = height;
                holder.date.getLayoutParams().width = width;
                holder.date.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);


                holder.dataA = (TextView) view.findViewById(R.id.data_a);
                holder.dataA.setTextColor(SkinUtility.getColor(SkinKey.A16));
                holder.dataA.getLayoutParams().height = height;
                holder.dataA.getLayoutParams().width = width;
                holder.dataA.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.dataB = (TextView) view.findViewById(R.id.data_b);
                holder.dataB.setTextColor(SkinUtility.getColor(SkinKey.A16));
                holder.dataB.getLayoutParams().height = height;
                holder.dataB.getLayoutParams().width = width;
                holder.dataB.setGravity((Gravity.RIGHT | Gravity.CENTER_VERTICAL));

                holder.dataC = (TextView) view.findViewById(R.id.data_c);
                holder.dataC.setTextColor(SkinUtility.getColor(SkinKey.A16));
                holder.dataC.getLayoutParams().height = height;
                holder.dataC.getLayoutParams().width = width;
                holder.dataC.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.dataD = (TextView) view.findViewById(R.id.data_d);
                holder.dataD.setTextColor(SkinUtility.getColor(SkinKey.A16));
                holder.dataD.getLayoutParams().height = height;
                holder.dataD.getLayoutParams().width = width;
                holder.dataD.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolderUp) convertView.getTag();
            }

            // Cells are cleared before they are refilled, so a recycled row starts blank.
            holder.date.setText("");
            holder.dataA.setText("");
            holder.dataB.setText("");
            holder.dataC.setText("");
            holder.dataD.setText("");

            // Text is fitted to the outer itemWidth rather than the adapter's width field.
            // onCreateView sets both to the same value.
            UICalculator.setAutoText(holder.date, periodNames[position],
                    itemWidth,
                    UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));

            if (position == 0) {
                UICalculator.setAutoText(holder.dataA, mADCorpObject.f2,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataB, mADCorpObject.i2,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataC, mADCorpObject.d2,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataD, mADCorpObject.v2,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
            } else if (position == 1) {
                UICalculator.setAutoText(holder.dataA, mADCorpObject.f6,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataB, mADCorpObject.i6,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataC, mADCorpObject.d6,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataD, mADCorpObject.v6,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
            } else if (position == 2) {
                UICalculator.setAutoText(holder.dataA, mADCorpObject.f12,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataB, mADCorpObject.i12,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataC, mADCorpObject.d12,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataD, mADCorpObject.v12,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
            } else {
                UICalculator.setAutoText(holder.dataA, mADCorpObject.f24,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataB, mADCorpObject.i24,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataC, mADCorpObject.d24,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataD, mADCorpObject.v24,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
            }

            return view;
        }

        /**
         * Only stores the reference. The list changes after notifyDataSetChanged, which
         * UPDATE_DATA calls.
         */
        public void setContentData(ADCorpObject adCorpObject) {
            mADCorpObject = adCorpObject;
        }

        public void setItemWidthHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

    }

    /**
     * Detail-list adapter. It shows the leading entries of the object's item list, up to the
     * current period, with one ADCorpObjectItem per row and its a to e fields across five cells.
     */
    private class ItemDownAdapter extends BaseAdapter {

        private ADCorpObject mADCorpObject;
        private int width;
        private int height;
        /**
         * Codes compared with productType in getView. TYPE_A is the starting value, and
         * onCurrentProductType replaces it with whatever code it receives.
         */
        private final String TYPE_A = "A0";
        private final String TYPE_B = "B0";
        private String productType;
        /**
         * Row cap, 20 from the constructor until setPeriod or setContentData changes it.
         */
        private int period;

        private ItemDownAdapter() {
            productType = TYPE_A;
            period = 20;
        }

        @Override
        public int getCount() {
            // Returns the smaller of period and the item count. With period 20, 15 items give 15
            // rows and 60 items give 20. No data or no item list gives 0.
            if (mADCorpObject == null || mADCorpObject.item == null)
                return 0;
            else {
                if(period>=mADCorpObject.item.size()){
                    return mADCorpObject.item.size();
                }else{
                    return period;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the item at this position. getView casts the result to ADCorpObjectItem.
            return mADCorpObject.item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Same holder scheme as the upper list. Here the date is centred and every cell uses Z06
         * instead of A16.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewDownHolder holder;

            if (convertView == null) {
                holder = new ViewDownHolder();
                view = ownerActivity.getLayoutInflater().inflate(R.layout.item_legal_person_left_layout, parent,
                        false);
                view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

                holder.date = (TextView) view.findViewById(R.id.date);
                // The text colour is set only when a row is inflated, so a skin change reaches
                // only new rows.
                holder.date.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.date.getLayoutParams().height = height;
                holder.date.getLayoutParams().width = width;
                holder.date.setGravity(Gravity.CENTER);


                holder.dataA = (TextView) view.findViewById(R.id.data_a);
                holder.dataA.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.dataA.getLayoutParams().height = height;
                holder.dataA.getLayoutParams().width = width;
                holder.dataA.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.dataB = (TextView) view.findViewById(R.id.data_b);
                holder.dataB.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.dataB.getLayoutParams().height = height;
                holder.dataB.getLayoutParams().width = width;
                holder.dataB.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.dataC = (TextView) view.findViewById(R.id.data_c);
                holder.dataC.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.dataC.getLayoutParams().height = height;
                holder.dataC.getLayoutParams().width = width;
                holder.dataC.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.dataD = (TextView) view.findViewById(R.id.data_d);
                holder.dataD.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.dataD.getLayoutParams().height = height;
                holder.dataD.getLayoutParams().width = width;
                holder.dataD.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewDownHolder) convertView.getTag();
            }

            // Each cell is cleared before it is refilled, so a recycled row starts blank.
            holder.date.setText("");
            holder.dataA.setText("");
            holder.dataB.setText("");
            holder.dataC.setText("");
            holder.dataD.setText("");

            // Both product-type branches fill the date and four data cells from a, b, c, d and e
            // of the item at this position.
            if (productType.equals(TYPE_A)) {
                UICalculator.setAutoText(holder.date, ((ADCorpObjectItem) getItem(position)).a,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataA, ((ADCorpObjectItem) getItem(position)).b,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataB, ((ADCorpObjectItem) getItem(position)).c,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataC, ((ADCorpObjectItem) getItem(position)).d,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataD, ((ADCorpObjectItem) getItem(position)).e,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
            } else {
                UICalculator.setAutoText(holder.date, ((ADCorpObjectItem) getItem(position)).a,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataA, ((ADCorpObjectItem) getItem(position)).b,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataB, ((ADCorpObjectItem) getItem(position)).c,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataC, ((ADCorpObjectItem) getItem(position)).d,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(holder.dataD, ((ADCorpObjectItem) getItem(position)).e,
                        itemWidth,
                        UICalculator.getRatioWidth(ownerActivity, DEFAULT_ITEM_TEXT_SIZE));
            }
            return view;
        }

        /**
         * Besides storing the data, this picks the period from the current tabIndex and replaces
         * the one the handler set last. Any index other than 0 to 2 maps to PERIOD[3].
         */
        public void setContentData(ADCorpObject adCorpObject) {
            this.mADCorpObject = adCorpObject;
            if (tabIndex == TAB_TWENTY) {
                setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
            } else if (tabIndex == TAB_SIXTY){
                setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
            } else if (tabIndex == TAB_ONE_TWENTY){
                setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
            } else {
                setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
            }
        }

        public void setItemWidthHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Only stores the code. It shows up the next time the list rebinds its rows.
         */
        public void setProductType(String type) {
            this.productType = type;
        }

        /**
         * Only stores the cap. notifyDataSetChanged is needed to apply it, and the handler's
         * UPDATE_DATA calls it.
         */
        public void setPeriod(int period) {
            this.period = period;
        }
    }

//==============內部class=====================================================================
    private class ViewHolderUp {
        /**
         * Holder kept in each upper row's tag, so that rebinding a recycled row does not need
         * findViewById.
         */
        TextView date;
        TextView dataA;
        TextView dataB;
        TextView dataC;
        TextView dataD;
    }

    private class ViewDownHolder {
        /**
         * Same five cells as ViewHolderUp, cached in each lower row's tag.
         */
        TextView date;
        TextView dataA;
        TextView dataB;
        TextView dataC;
        TextView dataD;
    }
//============================================================================================

//===========Interface Observer Pattern methods===============================================
    @Override
    public void onRefresh(Object data) {
        // The payload is cast to ADCorpObject, so callers must pass that type or null. It goes to
        // the chart and both adapters, and UPDATE_DATA is then queued for the texts and lists.
        mADCorpObject = (ADCorpObject) data;
        // The chart gets the selected tab's period here, whatever the current mode or screen size.
        diagram.setContentData(mADCorpObject, AfterMarketLegalDiagram.PERIOD[tabIndex]);
        upAdapter.setContentData(mADCorpObject);
        downAdapter.setContentData(mADCorpObject);
        // Queued rather than run at once, so the handler refreshes the view widgets.
        handler.sendEmptyMessage(UPDATE_DATA);
    }

    @Override
    public BaseFragment getFragment() {
        // Returns this fragment so callers of LegalPersonInterface can reach it.
        return this;
    }

    /**
     * @param type :商品類型代碼
     * */
    @Override
    public void onCurrentProductType(String type) {
        // The stored type is used the next time the lower list rebinds its rows; this call does
        // not trigger a refresh.
        downAdapter.setProductType(type);
    }

    @Override
    public void onSwitchToList(int itemWidth, boolean isListIcon) {
        // Records the mode and queues HANDLER_RESET_LAYOUT with it. The handler reuses the section
        // heights from the last resetLayout and does not measure again.
        this.isListIcon = isListIcon;
        Message m = Message.obtain();
        m.obj = this.isListIcon;
        m.what = HANDLER_RESET_LAYOUT;
        handler.sendMessage(m);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every queued message and callback, so a pending layout, tab or data message cannot
        // run against views that are being torn down.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same keys that onCreate reads back. The data object is not in the
        // bundle, so after recreation the lists stay empty until onRefresh delivers data again.
        outState.putStringArray("titlteNames", titlteNames);
        outState.putStringArray("titleCodes", titleCodes);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("tabIndex", tabIndex);
        outState.putInt("lastHeight", lastHeight);
        outState.putInt("upWindowHeight", upWindowHeight);
        outState.putInt("downWindowHeight", downWindowHeight);
        outState.putInt("bottomTitleHeight", bottomTitleHeight);
        outState.putInt("periodTabLayoutHeight", periodTabLayoutHeight);
        outState.putStringArray("bottomTitle", bottomTitle);
        outState.putInt("itemWidth", itemWidth);
        outState.putInt("itemHeight", itemHeight);
        outState.putInt("bottomTitleNum", bottomTitleNum);
        outState.putStringArray("periodNames", periodNames);
        outState.putBoolean("isListIcon", isListIcon);
        outState.putBoolean("isFullScreen", isFullScreen);
    }

    @Override
    public void onWindowChange(EnumSet.ObserverType type, Bundle data,
                               Bundle motionEventData, boolean isFullScreen, Bundle configArgs) {
        // Stored before the type check, because HANDLER_LAYOUT_CHANGE reads configArgs when its
        // message runs. The new full-screen flag is used the next time a layout reset runs.
        this.isFullScreen = isFullScreen;
        this.configArgs = configArgs;

        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            // For WINDOW_CHANGE the data bundle must be non-null. Only AFTER_STATUS is read from
            // it.
            mWindowState = data.getInt("AFTER_STATUS");
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // For WINDOW_TOUCH the motion bundle becomes the message data, and the handler reads
            // its TOUCH entry. Other event types only update the two fields above.
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(motionEventData);
            handler.sendMessage(msg);
        }
    }
//============================================================================================
}
