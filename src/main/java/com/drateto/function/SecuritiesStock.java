/*
 * Shows one stock's after-market securities figures in four panels, a to d, chosen from a top tab
 * row; each panel pairs a chart widget with a title row and a ListView below it. refreshData sends
 * a request for idCode, queryTW parses the reply into the shared mADLoanStk, and four UPDATE
 * messages pass it to every chart and adapter. All view work goes through the single Handler, so
 * tab clicks, resets and data updates run in the order they were queued. Tab choices are saved to
 * preferences and other state to the instance Bundle. The full-screen and list flags decide which
 * parts of a panel each reset shows.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.object.ADLoanStkItem;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.AfterMarketSecuritiesInOut;
import com.drateto.widget.AfterMarketSecuritiesOffset;
import com.drateto.widget.AfterMarketSecuritiesOver;
import com.drateto.widget.AfterMarketSecuritiesProportion;
import com.drateto.widget.AfterMarketSecuritiesStock;
import com.drateto.widget.DratetoButton;

/**
 * 證券類的個股負責Fragment
 */
public class SecuritiesStock extends BaseFragment implements IObserver {
    private final boolean DEBUG = false;
    private final String TAG = "SecuritiesStcok";

    /**
     * Root view inflated in onCreateView. Every findViewById in the class searches under it, and
     * setAllHeight sizes the panels from its measured height, so it must be laid out before the
     * heights mean anything.
     */
    private View layout_2;
    /**
     * Top tab buttons for panels a to d. Their view ids are overwritten with 0 to 3 so that a
     * click can compare v.getId() directly with tabIndex.
     */
    private DratetoButton tabA, tabB, tabC, tabD;
    /**
     * Selected top tab, 0 to 3. It is stored under SECURITIES_STOCK_TOP_TAB_INDEX_RECORD on every
     * change and read back from there on a fresh start, so the last panel viewed opens again.
     */
    private int tabIndex;
    /**
     * Top tab labels split from a comma-separated message property. onCreateView reads entries 0
     * to 3, so the property needs at least four entries.
     */
    private String[] titlteNames;
    private String[] titleCodes;
    /**
     * Tab text size scaled from DEFAULT_TOP_TAB_TEXT_SIZE by UICalculator.getRatioWidth. It is
     * computed once on a fresh start and after that kept in the Bundle.
     */
    private int topTabTextSize;
    /**
     * Chart/list switch. Each reset hides it, and setAllHeight turns it back on only in
     * full-screen mode.
     */
    private ImageView icon;
    /**
     * When true, a full-screen panel shows its chart above its list and the icon shows icon_list.
     * When false, only the title row and the list are shown. Each reset message carries this flag
     * in msg.obj.
     */
    private boolean isListIcon;
    /**
     * Set from the Medium or Simple argument in onActivityCreated. It decides the sub-tab rows,
     * chart titles, periods and panel heights.
     */
    private boolean isFullScreen;//是否為全螢幕模式

    /**
     * Set by setSTKItem, which stores an empty string when the item has no code. refreshData sends
     * it as the request key.
     */
    private String idCode;//股票代碼
    /**
     * Computed by setAllHeight: the height of layout_2 minus the footer, the sub-tab row and the
     * bottom title row.
     */
    private int lastHeight;//顯示用的窗格高度
    /**
     * In full screen, upWindowHeight and downWindowHeight split lastHeight in two. In the small
     * view, all of lastHeight goes to the upper window and the lower one gets 0.
     */
    private int upWindowHeight;//上面窗格高度
    private int downWindowHeight;//下面窗格高度
    /**
     * Zero in the small view, so the title rows take no height there.
     */
    private int bottomTitleHeight;//下方標題窗格高度
    /**
     * Index values 0 to 3, the same range that the top tab row uses.
     */
    public final int A = 0, B = 1, C = 2, D = 3;

    /******************************************* 內頁的變數 ***************************/
    private String[] subtitlteNames, subtitleCodes;//副標名稱與代碼
    private int subtopTabTextSize;//副標字型大小
    /**
     * Row height given to every adapter through setItemHeight.
     */
    private int itemHeight;//列表上每個Item的高度

    /**
     * Adapter of panel a's list. Its period and data are changed from the Handler cases.
     */
    private aItemAdapter aAdapter;
    /******************************************* 內頁的變數 ***************************/
    // a
    private DratetoButton aTAB_A, aTAB_B, aTAB_C, aTAB_D;
    /**
     * Selected sub-tab of panel a, 0 to 3. It is persisted like tabIndex under its own key, and in
     * full screen it indexes PERIOD for both the chart and the list.
     */
    private int atabIndex;
    /**
     * Labels of panel a's title row. The number of entries sets how many title cells createALayout
     * builds.
     */
    private String[] abottomTitle;
    /**
     * One fifth of the width reported by UICalculator.getWidth, for example 1080 / 5 = 216. This
     * width is used for every cell of panel a's title row and every column of its list rows.
     */
    private int aitemWidth;
    // b
    private DratetoButton bTAB_A, bTAB_B, bTAB_C, bTAB_D;
    private int btabIndex;
    private String[] bbottomTitle;
    /**
     * One third of the width, for example 1080 / 3 = 360, used for the date column. The other two
     * columns share what is left: (1080 - 360) / 2 = 360 each.
     */
    private int bitemWidth;
    // c
    private DratetoButton cTAB_A, cTAB_B, cTAB_C, cTAB_D;
    private int ctabIndex;
    private String[] cbottomTitle;
    /**
     * One quarter of the width, for example 270 out of 1080, for the four equal columns of panel
     * c.
     */
    private int citemWidth;
    // d
    private DratetoButton dTAB_A, dTAB_B, dTAB_C, dTAB_D;
    private int dtabIndex;
    private String[] dbottomTitle;
    /**
     * Same split as bitemWidth: one third for the date column, with the rest divided between the
     * other two columns.
     */
    private int ditemWidth;
    // a
    private AfterMarketSecuritiesInOut adiagram;//上方窗格的圖表
    private RelativeLayout adiagramLayout;//圖表
    private LinearLayout atitle_layout;//標題列
    private ListView alistview;//從後台接到的資料
    // b
    private AfterMarketSecuritiesOver bdiagram;//上方窗格的圖表
    private RelativeLayout bdiagramLayout;//圖表
    private LinearLayout btitle_layout;//標題列
    private ListView blistview;//從後台接到的資料
    /**
     * Adapter of panel b's list. Its setItemHeight call also derives the widths of the two value
     * columns.
     */
    private bItemAdapter bAdapter;
    // c
    private AfterMarketSecuritiesOffset cdiagram;//上方窗格的圖表
    private RelativeLayout cdiagramLayout;//圖表
    private LinearLayout ctitle_layout;//標題列
    private ListView clistview;//從後台接到的資料
    /**
     * Adapter of panel c's list, with four equal columns of citemWidth.
     */
    private cItemAdapter cAdapter;
    // d
    private AfterMarketSecuritiesProportion ddiagram;//上方窗格的圖表
    private RelativeLayout ddiagramLayout;//圖表
    private LinearLayout dtitle_layout;//標題列
    private ListView dlistview;//從後台接到的資料
    /**
     * Adapter of panel d's list. Like panel b's adapter, it has a date column plus two wider value
     * columns.
     */
    private dItemAdapter dAdapter;

    /**
     * Built only in composite mode. Every touch listener forwards its events to this detector, so
     * a double tap anywhere in the panels reaches GestureWindow.
     */
    private GestureDetector gestureDetector;

    /******************************** 常數 **********************************/
    public final int[] PERIOD = AfterMarketSecuritiesStock.PERIOD;
    public final int DEFAULT_CHILD_TOP_TAB_HEIGHT = 34;//上方Tab預設高度
    public final int DEFAULT_CHILD_TOP_TAB_TEXT_SIZE = 14;//上方Tab預設字型大小
    public final int DEFAULT_CHILD_ITEM_TEXT_SIZE = 14;//預設的Item字型大小
    public final int DEFAULT_CHILD_ITEM_HEIGHT = 40;//預設的單個Item的高度
    public final int DEFAULT_BUTTOM_TITLE_HEIGHT = 30;//預設的下方標題高度
    private final int DEFAULT_TOP_TAB_HEIGHT = 34;//上方Tab預設高度
    private final int DEFAULT_TOP_TAB_TEXT_SIZE = 14;//上方Tab預設字型大小
    private final int DEFAULT_ITEM_TEXT_SIZE = 14;//預設的Item字型大小
    private final int DEFAULT_ITEM_HEIGHT = 40;//預設的單個Item的高度
    /**
     * Handler message codes. Each must stay distinct because one switch in the handler dispatches
     * all of them.
     */
    private final int HANDLER_CHANGE_TAB = 0;
    private final int HANDLER_LAYOUT_CHANGE = 1;//layout改變，做調整畫面

    /**
     * For each panel, CHANGE_TAB restyles its sub-tabs and sets periods, UPDATE_DATA pushes the
     * latest reply, and RESET_LAYOUT shows the parts that suit the current mode again.
     */
    private final int HANDLER_A_CHANGE_TAB = 2;//a，tab改變
    private final int UPDATE_A_DATA = 3;//更新封包資料
    private final int HANDLER_A_RESET_LAYOUT = 4;//重新設定layout
    // b
    private final int HANDLER_B_CHANGE_TAB = 5;//b，tab改變
    private final int UPDATE_B_DATA = 6;//更新封包資料
    private final int HANDLER_B_RESET_LAYOUT = 7;//重新設定layout
    // c
    private final int HANDLER_C_CHANGE_TAB = 8;//c，tab改變
    private final int UPDATE_C_DATA = 9;//更新封包資料
    private final int HANDLER_C_RESET_LAYOUT = 10;//重新設定layout
    // d
    private final int HANDLER_D_CHANGE_TAB = 11;//d，tab改變
    private final int UPDATE_D_DATA = 12;//更新封包資料
    private final int HANDLER_D_RESET_LAYOUT = 13;//重新設定layout

    /**
     * Window state in composite mode. It is taken from the STATUS argument when the view is
     * created and replaced by AFTER_STATUS on each WINDOW_CHANGE notice.
     */
    private int mWindowState;
    /**
     * Last parsed reply. queryTW writes it and every UPDATE and CHANGE_TAB case reads it. It stays
     * null until the first successful reply, which the adapters treat as an empty list.
     */
    private ADLoanStk mADLoanStk;

    /**
     * Network status changes need no action in this fragment.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus status) {

    }

    /**
     * Fills all non-view state, either fresh from message properties and preferences or from the
     * saved Bundle. onCreateView reads these fields to build the tabs and panels.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded on both paths, because the adapters and the title setters read properties long
        // after creation.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // On a first start the window heights stay 0 until setAllHeight runs after the first
        // layout pass.
        if (savedInstanceState == null) {
            //讀取此fragment記錄的資料
            SharePreferenceManager spm = new SharePreferenceManager(activity);
            spm.loadPreference();

            //選單標題
            titlteNames = messageProperties.getProperty("SECURITIES_STOCK_TITLE_NAMES").split(",");
            // split is called directly on getProperty's result, so each of these keys must exist
            // in the message properties.
            titleCodes = messageProperties.getProperty("SECURITIES_STOCK_TITLE_CODES").split(",");

            // The scaled size is cast to int, so any fractional pixel is dropped.
            topTabTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_TOP_TAB_TEXT_SIZE);

            int defaultIndex = 0;
            // Falls back to the first tab when no index has been stored yet.
            tabIndex = spm.getInt(SharePreferenceKey.SECURITIES_STOCK_TOP_TAB_INDEX_RECORD, defaultIndex);

            // A new fragment starts in chart-plus-list mode, with no stock code and not full
            // screen.
            isListIcon = true;//UI的ICON顯示
            idCode = "";
            isFullScreen = false;

            //副標標題
            subtitlteNames = messageProperties.getProperty("SECURITIES_SUB_TOP_TITLE_NAMES").split(",");
            subtitleCodes = messageProperties.getProperty("SECURITIES_SUB_TOP_TITLE_CODES").split(",");

            subtopTabTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_TEXT_SIZE);
            // Row height for every list, scaled from DEFAULT_CHILD_ITEM_HEIGHT.
            itemHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_ITEM_HEIGHT);//列表高度

            // Each panel's sub-tab index comes from its own preference key and defaults to 0.
            atabIndex = spm.getInt(SharePreferenceKey.SECURITIES_STOCK_A_TOP_TAB_INDEX_RECORD, 0);
            abottomTitle = messageProperties.getProperty("SECURITIES_STOCK_A_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Panel a has five columns. The cast truncates, so for example 1081 / 5 gives 216.
            aitemWidth = (int) (UICalculator.getWidth(activity) / 5f);

            btabIndex = spm.getInt(SharePreferenceKey.SECURITIES_STOCK_B_TOP_TAB_INDEX_RECORD, 0);
            bbottomTitle = messageProperties.getProperty("SECURITIES_STOCK_B_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Panel b has three column slots: one date column and two that later share the rest of
            // the width.
            bitemWidth = (int) (UICalculator.getWidth(activity) / 3f);

            ctabIndex = spm.getInt(SharePreferenceKey.SECURITIES_STOCK_C_TOP_TAB_INDEX_RECORD, 0);
            cbottomTitle = messageProperties.getProperty("SECURITIES_STOCK_C_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Panel c has four equal columns.
            citemWidth = (int) (UICalculator.getWidth(activity) / 4f);

            dtabIndex = spm.getInt(SharePreferenceKey.SECURITIES_STOCK_D_TOP_TAB_INDEX_RECORD, 0);
            dbottomTitle = messageProperties.getProperty("SECURITIES_STOCK_D_SUB_BOTTOM_TITLE_NAMES").split(",");
            // Panel d uses the same three-slot split as panel b.
            ditemWidth = (int) (UICalculator.getWidth(activity) / 3f);
        } else {
            // Restore path. The keys must match those written in onSaveInstanceState; a missing
            // key yields 0, false or null.
            titlteNames = savedInstanceState.getStringArray("titlteNames");
            titleCodes = savedInstanceState.getStringArray("titleCodes");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            tabIndex = savedInstanceState.getInt("tabIndex");
            isListIcon = savedInstanceState.getBoolean("isListIcon");
            idCode = savedInstanceState.getString("idCode");
            isFullScreen = savedInstanceState.getBoolean("isFullScreen");
            subtitlteNames = savedInstanceState.getStringArray("subtitlteNames");
            subtitleCodes = savedInstanceState.getStringArray("subtitleCodes");
            subtopTabTextSize = savedInstanceState.getInt("subtopTabTextSize");
            itemHeight = savedInstanceState.getInt("itemHeight");
            // The window heights are restored too, although the global layout listener recomputes
            // them once the view has been laid out again.
            lastHeight = savedInstanceState.getInt("lastHeight");
            upWindowHeight = savedInstanceState.getInt("upWindowHeight");
            downWindowHeight = savedInstanceState.getInt("downWindowHeight");
            bottomTitleHeight = savedInstanceState.getInt("bottomTitleHeight");

            atabIndex = savedInstanceState.getInt("atabIndex");
            aitemWidth = savedInstanceState.getInt("aitemWidth");
            abottomTitle = savedInstanceState.getStringArray("abottomTitle");

            btabIndex = savedInstanceState.getInt("btabIndex");
            bitemWidth = savedInstanceState.getInt("bitemWidth");
            bbottomTitle = savedInstanceState.getStringArray("bbottomTitle");

            ctabIndex = savedInstanceState.getInt("ctabIndex");
            citemWidth = savedInstanceState.getInt("citemWidth");
            cbottomTitle = savedInstanceState.getStringArray("cbottomTitle");

            dtabIndex = savedInstanceState.getInt("dtabIndex");
            ditemWidth = savedInstanceState.getInt("ditemWidth");
            dbottomTitle = savedInstanceState.getStringArray("dbottomTitle");
        }
    }

    /**
     * Builds the top tab row and all four panels, then leaves sizing to the first global layout
     * pass, because panel heights depend on layout_2's measured height.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching to container. The returned view is what the fragment shows.
        layout_2 = inflater.inflate(R.layout.fragment_securities_layout, container, false);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        // The tab row height is set on the existing LayoutParams before the first layout, so this
        // first pass already uses it.
        layout_2.findViewById(R.id.tab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_TOP_TAB_HEIGHT);
        layout_2.findViewById(R.id.tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        tabA = (DratetoButton) layout_2.findViewById(R.id.tab_a);
        // The id is replaced with the tab's index so the click check compares it with tabIndex.
        // Every tab row reuses the ids 0 to 3.
        tabA.setId(0);
        tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Each of the four tabs fits its label into a quarter of the width.
        UICalculator.setAutoText(tabA, titlteNames[0], (int) (UICalculator.getWidth(activity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        tabA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing. Any other tab goes
                // through changeTab, which saves the index and queues a restyle.
                if (tabIndex != v.getId())
                    changeTab(0);
            }
        });

        tabB = (DratetoButton) layout_2.findViewById(R.id.tab_b);
        tabB.setId(1);
        tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // The label index matches the tab position, which is why titlteNames needs entries 0 to 3.
        UICalculator.setAutoText(tabB, titlteNames[1], (int) (UICalculator.getWidth(activity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        tabB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != tabIndex)
                    changeTab(1);
            }
        });

        tabC = (DratetoButton) layout_2.findViewById(R.id.tab_c);
        tabC.setId(2);
        tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Third tab, index 2. Its label is fitted to a quarter width like the others.
        UICalculator.setAutoText(tabC, titlteNames[2], (int) (UICalculator.getWidth(activity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        tabC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != tabIndex)
                    changeTab(2);
            }
        });

        tabD = (DratetoButton) layout_2.findViewById(R.id.tab_d);
        tabD.setId(3);
        tabD.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Fourth tab, index 3. The Handler styles it for every tabIndex above 2.
        UICalculator.setAutoText(tabD, titlteNames[3], (int) (UICalculator.getWidth(activity) / 4f), topTabTextSize, SkinUtility.getColor(SkinKey.A04));
        tabD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != tabIndex)
                    changeTab(3);
            }
        });

        // 圖表與列表切換
        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);

        // The starting visibility follows the mode. Each reset hides the icon again and
        // setAllHeight decides its final state.
        if (isFullScreen) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Square icon, 34 scaled units per side.
        icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 34);
        icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 34);

        // The image reflects the list flag, which may have come back from the Bundle.
        if (isListIcon) {
            icon.setImageResource(R.drawable.icon_list);
        } else {
            icon.setImageResource(R.drawable.icon_diagram);
        }

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode, then redraws the icon and rebuilds all four panels, so a hidden
                // panel is already in the new mode when its tab is chosen.
                isListIcon = !isListIcon;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isListIcon) {
                            icon.setImageResource(R.drawable.icon_list);
                        } else {
                            icon.setImageResource(R.drawable.icon_diagram);
                        }
                        // Each reset hides its panel's parts and queues a RESET message that shows
                        // them again for the new mode.
                        resetALayout(isFullScreen);
                        resetBLayout(isFullScreen);
                        resetCLayout(isFullScreen);
                        resetDLayout(isFullScreen);
                    }
                });
            }
        });

        // Applies the stored tab again. The index is saved once more and HANDLER_CHANGE_TAB is
        // queued; that message runs only after this method returns, when the tab buttons and panel
        // containers it touches are all assigned.
        changeTab(tabIndex, false);

        // Each create method ends with its own sub-tab change call. That call queues a Handler
        // case which needs the panel's adapter and chart to be assigned first.
        createALayout(inflater, container);
        createBLayout(inflater, container);
        createCLayout(inflater, container);
        createDLayout(inflater, container);

        // The resets wait for the first layout pass because setAllHeight reads
        // layout_2.getHeight(), which is 0 before layout.
        layout_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so these resets run once per
                // created view. JELLY_BEAN added removeOnGlobalLayoutListener; older releases only
                // have removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout_2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout_2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // isFullScreen is read at this point, after onActivityCreated may have changed it
                // from the Medium or Simple argument.
                resetALayout(isFullScreen);
                resetBLayout(isFullScreen);
                resetCLayout(isFullScreen);
                resetDLayout(isFullScreen);
            }
        });

        //多點切換處理
        if (isComposite) {
            //取得目前狀態
            mWindowState = args.getInt("STATUS", 0);
            // Registers for window changes and window touches, which arrive in updateChange.
            // onDestroyView removes the same two registrations under the same isComposite check.
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

            // One detector is shared by the root and all four lists, so a double tap is recognised
            // wherever it lands.
            gestureDetector = new GestureDetector(activity, new GestureWindow());
            layout_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns the detector's result. Because GestureWindow.onDown returns true,
                    // the down event is reported as handled and the listener receives the rest of
                    // the gesture.
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // A ListView handles its own touches, so each list gets a listener of its own that
            // forwards to the same detector.
            alistview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            blistview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            clistview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            dlistview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        return layout_2;
    }

    /**
     * 建立A的UI
     *
     * @param inflater
     * @param container
     */
    private void createALayout(LayoutInflater inflater, ViewGroup container) {
        // Panel a's container background. HANDLER_CHANGE_TAB controls whether the container is
        // visible.
        layout_2.findViewById(R.id.a_main_layoyt).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        // The sub-tab row is shown only in full screen. In the small view panel a always uses
        // PERIOD[0], so a sub-tab choice would have no effect there.
        if (isFullScreen) {
            layout_2.findViewById(R.id.atab_layout).setVisibility(View.VISIBLE);
        } else {
            layout_2.findViewById(R.id.atab_layout).setVisibility(View.GONE);
        }
        // Sub-tab row height, scaled from DEFAULT_CHILD_TOP_TAB_HEIGHT. The full-screen reset
        // applies this height again before showing the row.
        layout_2.findViewById(R.id.atab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT);
        layout_2.findViewById(R.id.atab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        // Sub-tab ids are replaced with 0 to 3 so a click can compare them with atabIndex.
        aTAB_A = (DratetoButton) layout_2.findViewById(R.id.atab_twenty);
        aTAB_A.setId(0);
        aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(aTAB_A, subtitlteNames[0], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        aTAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a different sub-tab calls changeATab, which saves the index and queues the
                // restyle.
                if (atabIndex != v.getId())
                    changeATab(0);
            }
        });

        aTAB_B = (DratetoButton) layout_2.findViewById(R.id.atab_sixty);
        aTAB_B.setId(1);
        aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Second sub-tab, index 1. Its label is subtitlteNames[1], fitted to a quarter of the
        // width.
        UICalculator.setAutoText(aTAB_B, subtitlteNames[1], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        aTAB_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (atabIndex != v.getId())
                    changeATab(1);
            }
        });

        aTAB_C = (DratetoButton) layout_2.findViewById(R.id.atab_one_twenty);
        aTAB_C.setId(2);
        aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Third sub-tab, index 2. The Handler case marks it pressed when atabIndex is 2.
        UICalculator.setAutoText(aTAB_C, subtitlteNames[2], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        aTAB_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (atabIndex != v.getId())
                    changeATab(2);
            }
        });

        aTAB_D = (DratetoButton) layout_2.findViewById(R.id.atab_two_fourty);
        aTAB_D.setId(3);
        aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Fourth sub-tab, index 3. The Handler case styles it for any atabIndex above 2.
        UICalculator.setAutoText(aTAB_D, subtitlteNames[3], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        aTAB_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (atabIndex != v.getId())
                    changeATab(3);
            }
        });

        // The chart area starts INVISIBLE. It becomes visible only in the queued reset message,
        // once heights are known.
        adiagramLayout = (RelativeLayout) layout_2.findViewById(R.id.adiagram_layout);
        adiagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        adiagramLayout.setVisibility(View.INVISIBLE);

        adiagram = (AfterMarketSecuritiesInOut) layout_2.findViewById(R.id.adiagram);
        // Passes panel a's entry of FUNCTION_ID together with the current mode flag.
        adiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[0], isFullScreen);
        // The titles depend on isFullScreen, so this call comes after setIsFullScreen.
        // HANDLER_A_RESET_LAYOUT calls it again on every reset.
        aSetLeftRightText();
        adiagram.setPeriodArray(PERIOD);
        if (isFullScreen) {
            // No data yet; the chart gets mADLoanStk later in UPDATE_A_DATA. In full screen its
            // period follows the sub-tab, otherwise it is PERIOD[0].
            adiagram.setContentData(null, PERIOD[atabIndex]);
        } else {
            adiagram.setContentData(null, PERIOD[0]);
        }

        // Title row between chart and list. It stays hidden until a full-screen reset gives it
        // bottomTitleHeight.
        atitle_layout = (LinearLayout) layout_2.findViewById(R.id.atitle_layout);
        atitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        atitle_layout.setVisibility(View.INVISIBLE);

        // Vertical margin of 5 scaled units above and below each title cell.
        int margin = (int) UICalculator.getRatioWidth(activity, 5);

        // A single LayoutParams object, width aitemWidth, is passed to addView for every cell, so
        // all cells share that one instance.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(aitemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        p.setMargins(0, margin, 0, margin);

        // Cell 0 is a plain label. Cells 1 to 4 put a coloured glyph before the label. Any cell
        // past index 4 would be plain.
        int length = abottomTitle.length;
        for (int i = 0; i < length; i++) {
            // Cell 1: square glyph in a fixed colour, and a label allowed the full column width.
            if (i == 1) {
                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = aitemWidth;

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                icon.setTextColor(0xff009893);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Square));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, abottomTitle[i], aitemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                atitle_layout.addView(itemView, p);
            } else if (i == 2) {
                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = aitemWidth;

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                // Cell 2: circle glyph in skin colour A00.
                icon.setTextColor(SkinUtility.getColor(SkinKey.A00));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Circle));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                // Cells 2 to 4 narrow the label by one text size plus 5 scaled units to leave room
                // for the glyph. For example, if getRatioWidth returned its input, the width would
                // be 216 - 14 - 5 = 197.
                UICalculator.setAutoText(text, abottomTitle[i], (int) (aitemWidth - UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE) - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                atitle_layout.addView(itemView, p);
            } else if (i == 3) {
                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = aitemWidth;

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                // Cell 3: square glyph in a fixed colour.
                icon.setTextColor(0xffaf5426);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Square));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, abottomTitle[i], (int) (aitemWidth - UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE) - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                atitle_layout.addView(itemView, p);
            } else if (i == 4) {
                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = aitemWidth;
                // Only the last cell is padded on the right, by one margin.
                itemView.setPadding(0, 0, margin, 0);

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                // Cell 4: circle glyph in skin colour A01.
                icon.setTextColor(SkinUtility.getColor(SkinKey.A01));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Circle));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, abottomTitle[i], (int) (aitemWidth - UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE) - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                atitle_layout.addView(itemView, p);
            } else {
                // Cell 0 is built in code as a plain TextView fitted to the full column width.
                TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, abottomTitle[i], aitemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));
                atitle_layout.addView(text, p);
            }
        }

        // The list stays hidden until a full-screen reset shows it.
        alistview = (ListView) layout_2.findViewById(R.id.alistview);
        alistview.setVisibility(View.INVISIBLE);

        aAdapter = new aItemAdapter();
        // Null data makes getCount return 0, so the list is empty until the first reply. The call
        // also sets the row limit from the current mode.
        aAdapter.setContentData(null);
        // Column width and row height must be set before the list asks for rows, because getView
        // sizes each new row from them.
        aAdapter.setItemHeight(aitemWidth, itemHeight);
        alistview.setAdapter(aAdapter);

        // Queues the sub-tab restyle and period setup. aAdapter and adiagram are already assigned,
        // and the Handler case relies on both.
        changeATab(atabIndex);
    }


    /**
     * 建立B的UI
     *
     * @param inflater
     * @param container
     */
    private void createBLayout(LayoutInflater inflater, ViewGroup container) {
        // Panel b's container background. Whether it is shown depends on the top tab.
        layout_2.findViewById(R.id.b_main_layoyt).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        // Unlike panel a's row, panel b's sub-tab row is not hidden here. resetBLayout hides it
        // before the first layout pass and shows it again only in full screen.
        layout_2.findViewById(R.id.btab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT);
        layout_2.findViewById(R.id.btab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        // Sub-tab ids become 0 to 3, the values compared with btabIndex on click.
        bTAB_A = (DratetoButton) layout_2.findViewById(R.id.btab_twenty);
        bTAB_A.setId(0);
        bTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(bTAB_A, subtitlteNames[0], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        bTAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a change of sub-tab reaches changeBTab.
                if (v.getId() != btabIndex)
                    changeBTab(0);
            }
        });

        bTAB_B = (DratetoButton) layout_2.findViewById(R.id.btab_sixty);
        bTAB_B.setId(1);
        bTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Second sub-tab of panel b; the label is shared with the other panels' rows.
        UICalculator.setAutoText(bTAB_B, subtitlteNames[1], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        bTAB_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != btabIndex)
                    changeBTab(1);
            }
        });

        bTAB_C = (DratetoButton) layout_2.findViewById(R.id.btab_one_twenty);
        bTAB_C.setId(2);
        bTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Third sub-tab of panel b, index 2.
        UICalculator.setAutoText(bTAB_C, subtitlteNames[2], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        bTAB_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != btabIndex)
                    changeBTab(2);
            }
        });

        bTAB_D = (DratetoButton) layout_2.findViewById(R.id.btab_two_fourty);
        bTAB_D.setId(3);
        bTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Fourth sub-tab of panel b, index 3. The Handler case treats any higher index the same
        // way.
        UICalculator.setAutoText(bTAB_D, subtitlteNames[3], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        bTAB_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != btabIndex)
                    changeBTab(3);
            }
        });

        // Chart area hidden until the reset message sizes and shows it.
        bdiagramLayout = (RelativeLayout) layout_2.findViewById(R.id.bdiagram_layout);
        bdiagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        bdiagramLayout.setVisibility(View.INVISIBLE);

        bdiagram = (AfterMarketSecuritiesOver) layout_2.findViewById(R.id.bdiagram);
        // Passes panel b's entry of FUNCTION_ID with the mode flag.
        bdiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[1], isFullScreen);

        // Left text uses skin colour A00 and right text A01, both at 10 scaled units. The same two
        // colours mark title cells 1 and 2 and the chart's extra lines below.
        bdiagram.setLeftTextSizeAndColor((int) UICalculator.getRatioWidth(activity, 10), SkinUtility.getColor(SkinKey.A00));
        bdiagram.setRightTextSizeAndColor((int) UICalculator.getRatioWidth(activity, 10), SkinUtility.getColor(SkinKey.A01));

        // Titles for the current mode. HANDLER_B_RESET_LAYOUT calls this again on every reset.
        bSetLeftRightText();

        // Vertical data labels are turned off here, and nothing else in this class turns them back
        // on for panel b.
        bdiagram.setShowVerticalData(false);

        bdiagram.setOtherTwoLineColor(SkinUtility.getColor(SkinKey.A00));
        bdiagram.setOtherThreeLineColor(SkinUtility.getColor(SkinKey.A01));

        bdiagram.setPeriodArray(PERIOD);

        if (isFullScreen) {
            // Empty chart until UPDATE_B_DATA. The period follows btabIndex only in full screen.
            bdiagram.setContentData(null, PERIOD[btabIndex]);
        } else {
            bdiagram.setContentData(null, PERIOD[0]);
        }

        // Title row of panel b, hidden until a full-screen reset.
        btitle_layout = (LinearLayout) layout_2.findViewById(R.id.btitle_layout);
        btitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        btitle_layout.setVisibility(View.INVISIBLE);

        // Margin of 5 scaled units above and below each title cell.
        int margin = (int) UICalculator.getRatioWidth(activity, 5);

        // Cell 0 takes bitemWidth. Cells 1 and 2 each take half of the remaining width, the same
        // value as centerRightWidth in bItemAdapter, so the title cells line up with the list
        // columns.
        int length = bbottomTitle.length;
        for (int i = 0; i < length; i++) {
            if (i == 1) {
                // (width - bitemWidth) / 2, for example (1080 - 360) / 2 = 360. These LayoutParams
                // are what addView applies to the cell.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) (UICalculator.getWidth(activity) - bitemWidth) / 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER;
                p.setMargins(0, margin, 0, margin);

                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = bitemWidth;

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                // Circle glyph in A00, matching the chart's left text colour.
                icon.setTextColor(SkinUtility.getColor(SkinKey.A00));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Circle));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, bbottomTitle[i], bitemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                btitle_layout.addView(itemView, p);
            } else if (i == 2) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) (UICalculator.getWidth(activity) - bitemWidth) / 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER;
                p.setMargins(0, margin, 0, margin);

                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = bitemWidth;
                // The last cell gets right padding of one margin, and its label is 10 scaled units
                // narrower than the column.
                itemView.setPadding(0, 0, margin, 0);

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                // Circle glyph in A01, matching the chart's right text colour.
                icon.setTextColor(SkinUtility.getColor(SkinKey.A01));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Circle));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, bbottomTitle[i], (int) (bitemWidth - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                btitle_layout.addView(itemView, p);
            } else {
                // Cell 0, and any cell past index 2, is a plain label of bitemWidth.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(bitemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER;
                p.setMargins(0, margin, 0, margin);

                TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, bbottomTitle[i], bitemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));
                btitle_layout.addView(text, p);
            }
        }

        // Panel b's list, hidden until a full-screen reset shows it.
        blistview = (ListView) layout_2.findViewById(R.id.blistview);
        blistview.setVisibility(View.INVISIBLE);

        bAdapter = new bItemAdapter();
        bAdapter.setContentData(null);
        // setItemHeight also derives centerRightWidth from this width.
        bAdapter.setItemHeight(bitemWidth, itemHeight);
        blistview.setAdapter(bAdapter);

        // Queues panel b's sub-tab restyle; bAdapter and bdiagram are already assigned.
        changeBTab(btabIndex);
    }


    /**
     * 建立C的UI
     *
     * @param inflater
     * @param container
     */
    private void createCLayout(LayoutInflater inflater, ViewGroup container) {
        // Panel c's container background.
        layout_2.findViewById(R.id.c_main_layoyt).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        // Sub-tab row height for panel c. The row is hidden by the first reset unless the panel is
        // full screen.
        layout_2.findViewById(R.id.ctab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT);
        layout_2.findViewById(R.id.ctab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        // Sub-tab ids become 0 to 3 for comparison with ctabIndex.
        cTAB_A = (DratetoButton) layout_2.findViewById(R.id.ctab_twenty);
        cTAB_A.setId(0);
        cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(cTAB_A, subtitlteNames[0], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        cTAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the current sub-tab is ignored.
                if (ctabIndex != v.getId())
                    changeCTab(0);
            }
        });

        cTAB_B = (DratetoButton) layout_2.findViewById(R.id.ctab_sixty);
        cTAB_B.setId(1);
        cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Second sub-tab of panel c, index 1.
        UICalculator.setAutoText(cTAB_B, subtitlteNames[1], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        cTAB_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctabIndex != v.getId())
                    changeCTab(1);
            }
        });

        cTAB_C = (DratetoButton) layout_2.findViewById(R.id.ctab_one_twenty);
        cTAB_C.setId(2);
        cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Third sub-tab of panel c, index 2.
        UICalculator.setAutoText(cTAB_C, subtitlteNames[2], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        cTAB_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctabIndex != v.getId())
                    changeCTab(2);

            }
        });

        cTAB_D = (DratetoButton) layout_2.findViewById(R.id.ctab_two_fourty);
        cTAB_D.setId(3);
        cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Fourth sub-tab of panel c, index 3.
        UICalculator.setAutoText(cTAB_D, subtitlteNames[3], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        cTAB_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctabIndex != v.getId())
                    changeCTab(3);
            }
        });

        // Chart area hidden until the reset message shows it.
        cdiagramLayout = (RelativeLayout) layout_2.findViewById(R.id.cdiagram_layout);
        cdiagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        cdiagramLayout.setVisibility(View.INVISIBLE);

        cdiagram = (AfterMarketSecuritiesOffset) layout_2.findViewById(R.id.cdiagram);
        // Panels c and d pass true to setIsStock; panels a and b never call it.
        cdiagram.setIsStock(true);
        cdiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[2], isFullScreen);
        // Sets colours, titles and vertical-data display for the current mode. It runs again on
        // every C reset.
        cSetLeftRightTextAndColor();
        // Extra line colour A00, the same skin colour as title cell 3's glyph.
        cdiagram.setOtherTwoLineColor(SkinUtility.getColor(SkinKey.A00));
        cdiagram.setPeriodArray(PERIOD);
        if (isFullScreen) {
            // Empty chart until UPDATE_C_DATA, with the period chosen by mode.
            cdiagram.setContentData(null, PERIOD[ctabIndex]);
        } else {
            cdiagram.setContentData(null, PERIOD[0]);
        }

        // Title row of panel c, hidden until a full-screen reset.
        ctitle_layout = (LinearLayout) layout_2.findViewById(R.id.ctitle_layout);
        ctitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        ctitle_layout.setVisibility(View.INVISIBLE);

        int margin = (int) UICalculator.getRatioWidth(activity, 5);

        // A single LayoutParams of citemWidth is shared by all the cells.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(citemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        p.setMargins(0, margin, 0, margin);
        int length = cbottomTitle.length;
        // Cell 1 has a square glyph and a full-width label. Cell 3 has a circle glyph, right
        // padding and a narrowed label. Cells 0 and 2, and any other index, are plain labels.
        for (int i = 0; i < length; i++) {
            if (i == 1) {
                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = citemWidth;

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                // Square glyph in a fixed colour.
                icon.setTextColor(0xff009893);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Square));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, cbottomTitle[i], citemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                ctitle_layout.addView(itemView, p);
            } else if (i == 3) {
                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = citemWidth;
                itemView.setPadding(0, 0, margin, 0);

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                icon.setTextColor(SkinUtility.getColor(SkinKey.A00));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Circle));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                // The label is narrowed by one text size plus 5 scaled units to leave room for the
                // glyph.
                UICalculator.setAutoText(text, cbottomTitle[i], (int) (citemWidth - UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE) - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                ctitle_layout.addView(itemView, p);
            } else {
                // Plain label for cells without a glyph.
                TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, cbottomTitle[i], citemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));
                ctitle_layout.addView(text, p);
            }
        }

        // Panel c's list, hidden until a full-screen reset.
        clistview = (ListView) layout_2.findViewById(R.id.clistview);
        clistview.setVisibility(View.INVISIBLE);
        cAdapter = new cItemAdapter();
        cAdapter.setContentData(null);
        // Every column of panel c's rows uses citemWidth.
        cAdapter.setItemHeight(citemWidth, itemHeight);
        clistview.setAdapter(cAdapter);

        // Queues panel c's sub-tab restyle once its adapter and chart exist.
        changeCTab(ctabIndex);
    }


    /**
     * Builds panel d the way panel b is built: a date column of ditemWidth and two columns sharing
     * the rest. Its chart gets fixed left and right text colours here and its titles from
     * dSetLeftRightTextAndColor.
     */
    private void createDLayout(LayoutInflater inflater, ViewGroup container) {
        layout_2.findViewById(R.id.d_main_layoyt).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        // Sub-tab row height for panel d.
        layout_2.findViewById(R.id.dtab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT);
        layout_2.findViewById(R.id.dtab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));

        // Sub-tab ids become 0 to 3 for comparison with dtabIndex.
        dTAB_A = (DratetoButton) layout_2.findViewById(R.id.dtab_twenty);
        dTAB_A.setId(0);
        dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(dTAB_A, subtitlteNames[0], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        dTAB_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a different sub-tab calls changeDTab.
                if (dtabIndex != v.getId())
                    changeDTab(0);
            }
        });

        dTAB_B = (DratetoButton) layout_2.findViewById(R.id.dtab_sixty);
        dTAB_B.setId(1);
        dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Second sub-tab of panel d, index 1.
        UICalculator.setAutoText(dTAB_B, subtitlteNames[1], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        dTAB_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dtabIndex != v.getId())
                    changeDTab(1);
            }
        });

        dTAB_C = (DratetoButton) layout_2.findViewById(R.id.dtab_one_twenty);
        dTAB_C.setId(2);
        dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Third sub-tab of panel d, index 2.
        UICalculator.setAutoText(dTAB_C, subtitlteNames[2], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        dTAB_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dtabIndex != v.getId())
                    changeDTab(2);

            }
        });

        dTAB_D = (DratetoButton) layout_2.findViewById(R.id.dtab_two_fourty);
        dTAB_D.setId(3);
        dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Fourth sub-tab of panel d, index 3.
        UICalculator.setAutoText(dTAB_D, subtitlteNames[3], (int) (UICalculator.getWidth(activity) / 4f), subtopTabTextSize, SkinUtility.getColor(SkinKey.A04));
        dTAB_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dtabIndex != v.getId())
                    changeDTab(3);
            }
        });
        // Chart area hidden until the reset message shows it.
        ddiagramLayout = (RelativeLayout) layout_2.findViewById(R.id.ddiagram_layout);
        ddiagramLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        ddiagramLayout.setVisibility(View.INVISIBLE);

        ddiagram = (AfterMarketSecuritiesProportion) layout_2.findViewById(R.id.ddiagram);
        // Flags panel d's chart through setIsStock, as panel c's is flagged.
        ddiagram.setIsStock(true);
        ddiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[3], isFullScreen);
        // Vertical data labels are off for panel d's chart.
        ddiagram.setShowVerticalData(false);
        ddiagram.setLeftTextSizeAndColor((int) UICalculator.getRatioWidth(activity, 10), SkinUtility.getColor(SkinKey.A00));
        // The right text colour is a fixed value rather than a skin key. Unlike panel c, it is not
        // changed by mode.
        ddiagram.setRightTextSizeAndColor((int) UICalculator.getRatioWidth(activity, 10), 0xff8f690a);
        // Sets the chart titles; on every D reset they are set again for the current mode.
        dSetLeftRightTextAndColor();
        ddiagram.setOtherTwoLineColor(SkinUtility.getColor(SkinKey.A00));
        ddiagram.setPeriodArray(PERIOD);
        if (isFullScreen) {
            // Empty chart until UPDATE_D_DATA, with the period chosen by mode.
            ddiagram.setContentData(null, PERIOD[dtabIndex]);
        } else {
            ddiagram.setContentData(null, PERIOD[0]);
        }

        // Title row of panel d, hidden until a full-screen reset.
        dtitle_layout = (LinearLayout) layout_2.findViewById(R.id.dtitle_layout);
        dtitle_layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        dtitle_layout.setVisibility(View.INVISIBLE);

        int margin = (int) UICalculator.getRatioWidth(activity, 5);

        // Cell 0 takes ditemWidth, and cells 1 and 2 take half of the remaining width, which
        // matches centerRightWidth in dItemAdapter.
        int length = dbottomTitle.length;
        for (int i = 0; i < length; i++) {
            if (i == 1) {
                // For example (1080 - 360) / 2 = 360 per cell. These LayoutParams decide the
                // cell's size in the row.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) (UICalculator.getWidth(activity) - ditemWidth) / 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER;
                p.setMargins(0, margin, 0, margin);

                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = ditemWidth;

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                // Circle glyph in A00, the chart's left text colour.
                icon.setTextColor(SkinUtility.getColor(SkinKey.A00));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Circle));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, dbottomTitle[i], ditemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                dtitle_layout.addView(itemView, p);
            } else if (i == 2) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) (UICalculator.getWidth(activity) - ditemWidth) / 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER;
                p.setMargins(0, margin, 0, margin);

                View itemView = inflater.inflate(R.layout.item_securities_center_bottom_title, container, false);
                itemView.getLayoutParams().width = ditemWidth;
                // The last cell is padded on the right by one margin.
                itemView.setPadding(0, 0, margin, 0);

                TextView icon = (TextView) itemView.findViewById(R.id.icon);
                // Dash glyph in skin colour A08. Its label is 10 scaled units narrower than the
                // column.
                icon.setTextColor(SkinUtility.getColor(SkinKey.A08));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                icon.setGravity(Gravity.CENTER);
                icon.setText(this.getString(R.string.Dash));

                TextView text = (TextView) itemView.findViewById(R.id.text);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, dbottomTitle[i], (int) (ditemWidth - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));

                dtitle_layout.addView(itemView, p);
            } else {
                // Cell 0, and any cell past index 2, is a plain label of ditemWidth.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ditemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER;
                p.setMargins(0, margin, 0, margin);

                TextView text = new TextView(activity);
                text.setGravity(Gravity.CENTER);
                UICalculator.setAutoText(text, dbottomTitle[i], ditemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.A04));
                dtitle_layout.addView(text, p);
            }
        }

        // Panel d's list, hidden until a full-screen reset.
        dlistview = (ListView) layout_2.findViewById(R.id.dlistview);
        dlistview.setVisibility(View.INVISIBLE);

        dAdapter = new dItemAdapter();
        dAdapter.setContentData(null);
        // setItemHeight derives the width of the two value columns from ditemWidth.
        dAdapter.setItemHeight(ditemWidth, itemHeight);
        dlistview.setAdapter(dAdapter);

        // Queues panel d's sub-tab restyle.
        changeDTab(dtabIndex);
    }


    /**
     * 重新建立a的layout
     *
     * @param isFullScreen true 為完全畫面，false為縮小畫面
     */
    private void resetALayout(boolean isFullScreen) {
        // Hides every part first, so nothing shows with stale heights. The queued
        // HANDLER_A_RESET_LAYOUT then shows the right parts for the mode.
        layout_2.findViewById(R.id.atab_layout).setVisibility(View.GONE);
        adiagramLayout.setVisibility(View.GONE);
        atitle_layout.setVisibility(View.GONE);
        alistview.setVisibility(View.GONE);

        // The icon is hidden here, and setAllHeight just below turns it back on in full screen, so
        // these two steps must stay in this order.
        icon.setVisibility(View.GONE);

        // The chart's mode is updated before the reset message sets its titles and period again.
        adiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[0], isFullScreen);
        // Recomputes the shared heights from layout_2's current height. All four resets call it,
        // and repeated calls in the same mode give the same values.
        setAllHeight(isFullScreen);

        Message msg = Message.obtain();
        // The flag is captured when the message is built. The Handler case treats a null obj as
        // true.
        msg.obj = isListIcon;
        msg.what = HANDLER_A_RESET_LAYOUT;
        // Queued rather than run inline, so it runs after any message queued earlier, such as a
        // sub-tab restyle.
        handler.sendMessage(msg);
    }

    /**
     * 重新建立b的layout
     *
     * @param isFullScreen true 為完全畫面，false為縮小畫面
     */
    private void resetBLayout(boolean isFullScreen) {
        // Same sequence as resetALayout, applied to panel b's sub-tab row, chart, title row and
        // list.
        layout_2.findViewById(R.id.btab_layout).setVisibility(View.GONE);
        bdiagramLayout.setVisibility(View.GONE);
        btitle_layout.setVisibility(View.GONE);
        blistview.setVisibility(View.GONE);

        icon.setVisibility(View.GONE);

        // Panel b's chart takes the new mode before the reset message reads it.
        bdiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[1], isFullScreen);
        setAllHeight(isFullScreen);

        Message msg = Message.obtain();
        msg.obj = isListIcon;
        msg.what = HANDLER_B_RESET_LAYOUT;
        // HANDLER_B_RESET_LAYOUT shows panel b's parts again once this message is processed.
        handler.sendMessage(msg);
    }

    /**
     * 重新建立c的layout
     *
     * @param isFullScreen true 為完全畫面，false為縮小畫面
     */
    private void resetCLayout(boolean isFullScreen) {
        // Same sequence for panel c. Its reset message also switches the chart's colours by mode.
        layout_2.findViewById(R.id.ctab_layout).setVisibility(View.GONE);
        cdiagramLayout.setVisibility(View.GONE);
        ctitle_layout.setVisibility(View.GONE);
        clistview.setVisibility(View.GONE);

        icon.setVisibility(View.GONE);

        cdiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[2], isFullScreen);
        setAllHeight(isFullScreen);

        Message msg = Message.obtain();
        msg.obj = isListIcon;
        msg.what = HANDLER_C_RESET_LAYOUT;
        // HANDLER_C_RESET_LAYOUT sets panel c's colours and titles again and shows its parts.
        handler.sendMessage(msg);
    }

    /**
     * 重新建立d的layout
     *
     * @param isFullScreen true 為完全畫面，false為縮小畫面
     */
    private void resetDLayout(boolean isFullScreen) {
        // Same sequence for panel d.
        layout_2.findViewById(R.id.dtab_layout).setVisibility(View.GONE);
        ddiagramLayout.setVisibility(View.GONE);
        dtitle_layout.setVisibility(View.GONE);
        dlistview.setVisibility(View.GONE);

        icon.setVisibility(View.GONE);

        ddiagram.setIsFullScreen(AfterMarketSecuritiesStock.FUNCTION_ID[3], isFullScreen);
        setAllHeight(isFullScreen);

        Message msg = Message.obtain();
        msg.obj = isListIcon;
        msg.what = HANDLER_D_RESET_LAYOUT;
        // HANDLER_D_RESET_LAYOUT shows panel d's parts again for the current mode.
        handler.sendMessage(msg);
    }

    /**
     * Click path: saves the new tab and queues the restyle, with the flag set to true.
     */
    private void changeTab(int tabIndex) {
        changeTab(tabIndex, true);
    }

    /**
     * 改變pip tab
     *
     * @param tabIndex   pip tab index
     * @param isChangeFS 附帶於訊息的旗標
     */
    private void changeTab(int tabIndex, boolean isChangeFS) {
        // A new SharePreferenceManager is created on each call and loaded before the write.
        SharePreferenceManager spm = new SharePreferenceManager(activity);
        spm.loadPreference();
        this.tabIndex = tabIndex;
        // The index is saved before the message is queued, so the stored value is current even if
        // onDestroyView clears the queue before the restyle runs.
        spm.putInt(SharePreferenceKey.SECURITIES_STOCK_TOP_TAB_INDEX_RECORD, tabIndex);

        Message msg = Message.obtain();
        msg.what = HANDLER_CHANGE_TAB;
        msg.obj = isChangeFS;
        // HANDLER_CHANGE_TAB reads this.tabIndex when it runs, not a value carried in the message.
        handler.sendMessage(msg);
    }

    /**
     * @param tabIndex pip tab index
     */
    private void changeATab(int tabIndex) {
        // Same save-then-queue pattern for panel a's sub-tab. The Handler case then sets the
        // period of both the chart and the list.
        SharePreferenceManager spm = new SharePreferenceManager(activity);
        spm.loadPreference();
        this.atabIndex = tabIndex;
        // Persisted under panel a's own key, which onCreate reads on a fresh start.
        spm.putInt(SharePreferenceKey.SECURITIES_STOCK_A_TOP_TAB_INDEX_RECORD, tabIndex);

        Message msg = Message.obtain();
        msg.what = HANDLER_A_CHANGE_TAB;
        // HANDLER_A_CHANGE_TAB reads atabIndex when it runs.
        handler.sendMessage(msg);
    }

    /**
     * Saves panel b's sub-tab and queues its restyle and period update.
     */
    private void changeBTab(int tabIndex) {
        SharePreferenceManager spm = new SharePreferenceManager(activity);
        spm.loadPreference();
        this.btabIndex = tabIndex;
        spm.putInt(SharePreferenceKey.SECURITIES_STOCK_B_TOP_TAB_INDEX_RECORD, tabIndex);

        Message msg = Message.obtain();
        msg.what = HANDLER_B_CHANGE_TAB;
        handler.sendMessage(msg);
    }

    /**
     * Saves panel c's sub-tab and queues its restyle and period update.
     */
    private void changeCTab(int tabIndex) {
        SharePreferenceManager spm = new SharePreferenceManager(activity);
        spm.loadPreference();
        this.ctabIndex = tabIndex;
        spm.putInt(SharePreferenceKey.SECURITIES_STOCK_C_TOP_TAB_INDEX_RECORD, tabIndex);

        Message msg = Message.obtain();
        msg.what = HANDLER_C_CHANGE_TAB;
        handler.sendMessage(msg);
    }

    /**
     * Saves panel d's sub-tab and queues its restyle and period update.
     */
    private void changeDTab(int tabIndex) {
        SharePreferenceManager spm = new SharePreferenceManager(activity);
        spm.loadPreference();
        this.dtabIndex = tabIndex;
        spm.putInt(SharePreferenceKey.SECURITIES_STOCK_D_TOP_TAB_INDEX_RECORD, tabIndex);

        Message msg = Message.obtain();
        msg.what = HANDLER_D_CHANGE_TAB;
        handler.sendMessage(msg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //判斷模式
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            // Applies only in composite multiple-window mode. Medium means full screen and reports
            // to the parent with request code 1. Simple means the small view and reports request
            // code 111, with the Area argument as the result code.
            if (args.getBoolean("Medium")) {
                // This runs after the panels were built, so the create methods used the earlier
                // value. The global layout listener's resets pick up this one.
                this.isFullScreen = true;
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", args.getString("FunctionCode"));
                // The parent fragment receives FunctionCode through onActivityResult.
                this.getParentFragment().onActivityResult(1, 0, intent);
            } else if (args.getBoolean("Simple")) {
                this.isFullScreen = false;
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", args.getString("FunctionCode"));
                // Simple mode also passes the Area argument so the parent can tell which area
                // reported.
                this.getParentFragment().onActivityResult(111, args.getInt("Area"), intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the progress dialog of the base fragment before the views go away.
        progressDialog.dismissProgressDialog();

        //取消handler所有嵌入message
        handler.removeCallbacksAndMessages(null);
        // The Handler queue was cleared just above, so no queued message runs against the
        // destroyed views. Removing the observers mirrors the isComposite registration in
        // onCreateView.
        if (isComposite) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate reads back. A field added to one side needs the same key
        // on the other.
        super.onSaveInstanceState(outState);

        outState.putStringArray("titlteNames", titlteNames);
        outState.putStringArray("titleCodes", titleCodes);
        outState.putInt("topTabTextSize", topTabTextSize);
        outState.putInt("tabIndex", tabIndex);
        // The list flag is saved so the icon and panel mode survive being recreated.
        outState.putBoolean("isListIcon", isListIcon);

        outState.putString("idCode", idCode);
        outState.putBoolean("isFullScreen", isFullScreen);

        outState.putStringArray("subtitlteNames", subtitlteNames);
        outState.putStringArray("subtitleCodes", subtitleCodes);
        outState.putInt("subtopTabTextSize", subtopTabTextSize);
        // Heights are saved as well, although the first layout pass recomputes them.
        outState.putInt("lastHeight", lastHeight);
        outState.putInt("upWindowHeight", upWindowHeight);
        outState.putInt("downWindowHeight", downWindowHeight);
        outState.putInt("bottomTitleHeight", bottomTitleHeight);
        outState.putInt("itemHeight", itemHeight);

        // Each panel's sub-tab index and column width are saved under their own keys.
        outState.putInt("atabIndex", atabIndex);
        outState.putInt("aitemWidth", aitemWidth);
        outState.putStringArray("abottomTitle", abottomTitle);

        outState.putInt("btabIndex", btabIndex);
        outState.putInt("bitemWidth", bitemWidth);
        outState.putStringArray("bbottomTitle", bbottomTitle);

        outState.putInt("ctabIndex", ctabIndex);
        outState.putInt("citemWidth", citemWidth);
        outState.putStringArray("cbottomTitle", cbottomTitle);

        outState.putInt("dtabIndex", dtabIndex);
        outState.putInt("ditemWidth", ditemWidth);
        outState.putStringArray("dbottomTitle", dbottomTitle);
    }

    @Override
    public void refreshData() {
        // Requests data for the current idCode; the reply arrives through queryTW.
        sendTelegram(idCode);
    }

    @Override
    public void setSTKItem(STKItem item) {
        // A null code is stored as an empty string.
        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
    }

    @Override
    public void updateChange(EnumSet.ObserverType observerType, Bundle oldData, Bundle newData) {
        // Any window notice forces chart-plus-list mode and rebuilds all four panels before the
        // type-specific step.
        isListIcon = true;
        resetALayout(isFullScreen);
        resetBLayout(isFullScreen);
        resetCLayout(isFullScreen);
        resetDLayout(isFullScreen);

        // WINDOW_CHANGE stores the new state, taken from AFTER_STATUS in oldData.
        if (observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
            //更新狀態
            mWindowState = oldData.getInt("AFTER_STATUS");
        } else if (observerType == EnumSet.ObserverType.WINDOW_TOUCH) {
            // WINDOW_TOUCH passes the touch data on to HANDLER_LAYOUT_CHANGE through msg.setData.
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(newData);
            handler.sendMessage(msg);
        }
    }

    /**
     * Lists the first period items of the ADLoanStk it was last given, in five text columns. Its
     * mADLoanStk field hides the fragment's field of the same name, so the list changes only when
     * setContentData is called.
     */
    private class aItemAdapter extends BaseAdapter {
        private ADLoanStk mADLoanStk;
        /**
         * Set by setItemHeight. width applies to all five columns and height to every row.
         */
        private int width, height;
        private final String TYPE_A = "A00";
        private final String TYPE_B = "B00";
        private String productType = TYPE_A;
        /**
         * Overwritten by setContentData, which createALayout calls before the adapter is attached
         * to the list.
         */
        private int period = 20;//顯示的資料筆數

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Valid only while getCount is above 0, which requires non-null data.
            return mADLoanStk.item.get(position);
        }

        @Override
        public int getCount() {
            // Returns min(period, item count). With period 20, a 35-item reply gives 20 rows and a
            // 12-item reply gives 12. Null data or a null item list gives 0.
            int count = 0;
            if (mADLoanStk != null && mADLoanStk.item != null) {
                if (period >= mADLoanStk.item.size()) {
                    count = mADLoanStk.item.size();
                } else {
                    count = period;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            aViewHolder viewHolder;
            // New rows are inflated and sized once. Recycled rows reuse the holder stored with
            // setTag.
            if (convertView == null) {
                viewHolder = new aViewHolder();

                convertView = SecuritiesStock.this.activity.getLayoutInflater().inflate(R.layout.item_securities_a_layout, parent, false);
                convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
                // Row height comes from setItemHeight, so a later change only affects rows
                // inflated afterwards.
                convertView.getLayoutParams().height = height;

                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.date.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.date.getLayoutParams().width = width;
                viewHolder.date.getLayoutParams().height = height;
                // The date column is centred; the four value columns are right aligned and
                // vertically centred.
                viewHolder.date.setGravity(Gravity.CENTER);

                viewHolder.dataA = (TextView) convertView.findViewById(R.id.data_a);
                viewHolder.dataA.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.dataA.getLayoutParams().width = width;
                viewHolder.dataA.getLayoutParams().height = height;
                viewHolder.dataA.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                viewHolder.dataB = (TextView) convertView.findViewById(R.id.data_b);
                viewHolder.dataB.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.dataB.getLayoutParams().width = width;
                viewHolder.dataB.getLayoutParams().height = height;
                viewHolder.dataB.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                viewHolder.dataC = (TextView) convertView.findViewById(R.id.data_c);
                viewHolder.dataC.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.dataC.getLayoutParams().width = width;
                viewHolder.dataC.getLayoutParams().height = height;
                viewHolder.dataC.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                viewHolder.dataD = (TextView) convertView.findViewById(R.id.data_d);
                viewHolder.dataD.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.dataD.getLayoutParams().width = width;
                viewHolder.dataD.getLayoutParams().height = height;
                viewHolder.dataD.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // Caches the looked-up views on the row so a recycled row skips findViewById.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (aViewHolder) convertView.getTag();
            }

            // Clears text left over from a recycled row before the new values are fitted.
            viewHolder.date.setText("");
            viewHolder.dataA.setText("");
            viewHolder.dataB.setText("");
            viewHolder.dataC.setText("");
            viewHolder.dataD.setText("");
            // Row fields a to e fill the date column and the four value columns, each fitted to
            // width at the scaled item text size.
            if (mADLoanStk.isStock) {
                UICalculator.setAutoText(viewHolder.date, ((ADLoanStkItem) getItem(position)).a, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.dataA, ((ADLoanStkItem) getItem(position)).b, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.dataB, ((ADLoanStkItem) getItem(position)).c, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.dataC, ((ADLoanStkItem) getItem(position)).d, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.dataD, ((ADLoanStkItem) getItem(position)).e, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
            } else {
                UICalculator.setAutoText(viewHolder.date, ((ADLoanStkItem) getItem(position)).a, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.dataA, ((ADLoanStkItem) getItem(position)).b, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.dataB, ((ADLoanStkItem) getItem(position)).c, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.dataC, ((ADLoanStkItem) getItem(position)).d, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.dataD, ((ADLoanStkItem) getItem(position)).e, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
            }

            return convertView;
        }

        /**
         * Stores the data and derives the row limit again. In full screen the limit comes from
         * atabIndex, with any index above 2 using PERIOD[3]; in the small view it is PERIOD[0].
         */
        public void setContentData(ADLoanStk mADLoanStk) {
            this.mADLoanStk = mADLoanStk;
            if (isFullScreen) {
                switch (atabIndex) {
                    case 0:
                        setPeriod(PERIOD[0]);
                        break;
                    case 1:
                        setPeriod(PERIOD[1]);
                        break;
                    case 2:
                        setPeriod(PERIOD[2]);
                        break;
                    default:
                        setPeriod(PERIOD[3]);
                        break;
                }
            } else {
                setPeriod(PERIOD[0]);
            }
        }

        /**
         * These sizes apply only when new rows are inflated; rows already built keep theirs.
         */
        public void setItemHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        /**
         * The Handler cases call this directly when a sub-tab or mode changes, then refresh the
         * list.
         */
        public void setPeriod(int period) {
            this.period = period;
        }
    }

    /**
     * Panel b's list: a date column plus two wider columns holding fields h and i.
     */
    private class bItemAdapter extends BaseAdapter {
        private ADLoanStk mADLoanStk;
        private int width, height;
        private final String TYPE_A = "A00";
        private final String TYPE_B = "B00";
        private String productType = TYPE_A;
        private int period = 20;//顯示的資料筆數
        /**
         * Width of the center and right columns, derived in setItemHeight from the screen width.
         */
        private int centerRightWidth;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mADLoanStk.item.get(position);
        }

        @Override
        public int getCount() {
            int count = 0;
            // Same row limit as panel a: min(period, item count), or 0 without data.
            if (mADLoanStk != null && mADLoanStk.item != null) {
                if (period >= mADLoanStk.item.size()) {
                    count = mADLoanStk.item.size();
                } else {
                    count = period;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            bViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new bViewHolder();

                // Uses the three-column row layout that panel d also uses.
                convertView = SecuritiesStock.this.activity.getLayoutInflater().inflate(R.layout.item_securities_right_layout, parent, false);
                convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
                convertView.getLayoutParams().height = height;

                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.date.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.date.getLayoutParams().width = width;
                viewHolder.date.getLayoutParams().height = height;
                viewHolder.date.setGravity(Gravity.CENTER);

                viewHolder.center = (TextView) convertView.findViewById(R.id.center);
                viewHolder.center.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                // The center and right columns use centerRightWidth, matching the width of title
                // cells 1 and 2.
                viewHolder.center.getLayoutParams().width = centerRightWidth;
                viewHolder.center.getLayoutParams().height = height;
                viewHolder.center.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                viewHolder.right = (TextView) convertView.findViewById(R.id.right);
                viewHolder.right.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.right.getLayoutParams().width = centerRightWidth;
                viewHolder.right.getLayoutParams().height = height;
                viewHolder.right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // The holder is stored on the row for reuse.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (bViewHolder) convertView.getTag();
            }

            // Clears recycled text first.
            viewHolder.date.setText("");
            viewHolder.center.setText("");
            viewHolder.right.setText("");
            if (mADLoanStk.isStock) {
                // The date text is fitted to bitemWidth, the same value createBLayout passed in as
                // width.
                UICalculator.setAutoText(viewHolder.date, ((ADLoanStkItem) getItem(position)).a, bitemWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.center, ((ADLoanStkItem) getItem(position)).h, centerRightWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.right, ((ADLoanStkItem) getItem(position)).i, centerRightWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
            } else {
                UICalculator.setAutoText(viewHolder.date, ((ADLoanStkItem) getItem(position)).a, bitemWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.center, ((ADLoanStkItem) getItem(position)).h, centerRightWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.right, ((ADLoanStkItem) getItem(position)).i, centerRightWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
            }

            return convertView;
        }

        /**
         * Row limit from btabIndex in full screen, where any index above 2 uses PERIOD[3],
         * otherwise PERIOD[0].
         */
        public void setContentData(ADLoanStk mADLoanStk) {
            this.mADLoanStk = mADLoanStk;
            if (isFullScreen) {
                switch (btabIndex) {
                    case 0:
                        setPeriod(PERIOD[0]);
                        break;
                    case 1:
                        setPeriod(PERIOD[1]);
                        break;
                    case 2:
                        setPeriod(PERIOD[2]);
                        break;
                    default:
                        setPeriod(PERIOD[3]);
                        break;
                }
            } else {
                setPeriod(PERIOD[0]);
            }
        }

        public void setItemHeight(int width, int height) {
            this.width = width;
            // (screen width - date width) / 2, for example (1080 - 360) / 2 = 360. The cast comes
            // before the division, so with an odd difference such as 721 the result is 360.
            this.centerRightWidth = (int) (UICalculator.getWidth(activity) - this.width) / 2;
            this.height = height;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public void setPeriod(int period) {
            this.period = period;
        }
    }


    /**
     * Panel c's list: a date column plus three equal value columns, all citemWidth wide.
     */
    private class cItemAdapter extends BaseAdapter {
        private ADLoanStk mADLoanStk;
        private int width, height;
        private final String TYPE_A = "A00";
        private final String TYPE_B = "B00";
        private String productType = TYPE_A;
        private int period = 20;//顯示的資料筆數

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mADLoanStk.item.get(position);
        }

        @Override
        public int getCount() {
            int count = 0;
            // Same row limit rule as the other adapters.
            if (mADLoanStk != null && mADLoanStk.item != null) {
                if (period >= mADLoanStk.item.size()) {
                    count = mADLoanStk.item.size();
                } else {
                    count = period;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            cViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new cViewHolder();

                // The center row layout provides a date column and left, center and right columns.
                convertView = SecuritiesStock.this.activity.getLayoutInflater().inflate(R.layout.item_securities_center_layout, parent, false);
                convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
                convertView.getLayoutParams().height = height;

                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.date.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.date.getLayoutParams().width = width;
                viewHolder.date.getLayoutParams().height = height;
                viewHolder.date.setGravity(Gravity.CENTER);

                viewHolder.left = (TextView) convertView.findViewById(R.id.left);
                viewHolder.left.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.left.getLayoutParams().width = width;
                viewHolder.left.getLayoutParams().height = height;
                viewHolder.left.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                viewHolder.center = (TextView) convertView.findViewById(R.id.center);
                viewHolder.center.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.center.getLayoutParams().width = width;
                viewHolder.center.getLayoutParams().height = height;
                viewHolder.center.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                viewHolder.right = (TextView) convertView.findViewById(R.id.right);
                viewHolder.right.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.right.getLayoutParams().width = width;
                viewHolder.right.getLayoutParams().height = height;
                viewHolder.right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // The holder is stored on the row for reuse.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (cViewHolder) convertView.getTag();
            }

            // Clears recycled text first.
            viewHolder.date.setText("");
            viewHolder.left.setText("");
            viewHolder.center.setText("");
            viewHolder.right.setText("");
            // Stock data fills the three value columns from fields j, k and l. Otherwise they come
            // from f, g and h, with the percent suffix property appended to h.
            if (mADLoanStk.isStock) {
                UICalculator.setAutoText(viewHolder.date, ((ADLoanStkItem) getItem(position)).a, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.left, ((ADLoanStkItem) getItem(position)).j, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.center, ((ADLoanStkItem) getItem(position)).k, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.right, ((ADLoanStkItem) getItem(position)).l, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
            } else {
                UICalculator.setAutoText(viewHolder.date, ((ADLoanStkItem) getItem(position)).a, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.left, ((ADLoanStkItem) getItem(position)).f, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.center, ((ADLoanStkItem) getItem(position)).g, width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.right, ((ADLoanStkItem) getItem(position)).h + messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"), width,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
            }

            return convertView;
        }

        /**
         * Row limit from ctabIndex in full screen, where any index above 2 uses PERIOD[3],
         * otherwise PERIOD[0].
         */
        public void setContentData(ADLoanStk mADLoanStk) {
            this.mADLoanStk = mADLoanStk;
            if (isFullScreen) {
                switch (ctabIndex) {
                    case 0:
                        setPeriod(PERIOD[0]);
                        break;
                    case 1:
                        setPeriod(PERIOD[1]);
                        break;
                    case 2:
                        setPeriod(PERIOD[2]);
                        break;
                    default:
                        setPeriod(PERIOD[3]);
                        break;
                }
            } else {
                setPeriod(PERIOD[0]);
            }
        }

        /**
         * Width used for all four columns of panel c's rows.
         */
        public void setItemHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public void setPeriod(int period) {
            this.period = period;
        }
    }


    /**
     * Panel d's list: a date column plus two wider columns whose fields depend on isStock.
     */
    private class dItemAdapter extends BaseAdapter {
        private ADLoanStk mADLoanStk;
        private int width, height;
        private final String TYPE_A = "A00";
        private final String TYPE_B = "B00";
        private String productType = TYPE_A;
        private int period = 20;//顯示的資料筆數
        /**
         * Width of the center and right columns, derived in setItemHeight.
         */
        private int centerRightWidth;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mADLoanStk.item.get(position);
        }

        @Override
        public int getCount() {
            int count = 0;
            // Same row limit rule as the other adapters.
            if (mADLoanStk != null && mADLoanStk.item != null) {
                if (period >= mADLoanStk.item.size()) {
                    count = mADLoanStk.item.size();
                } else {
                    count = period;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            dViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new dViewHolder();

                // Shares the three-column row layout with panel b.
                convertView = SecuritiesStock.this.activity.getLayoutInflater().inflate(R.layout.item_securities_right_layout, parent, false);
                convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
                convertView.getLayoutParams().height = height;

                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.date.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.date.getLayoutParams().width = width;
                viewHolder.date.getLayoutParams().height = height;
                viewHolder.date.setGravity(Gravity.CENTER);

                viewHolder.center = (TextView) convertView.findViewById(R.id.center);
                viewHolder.center.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                // The value columns use centerRightWidth so they line up under title cells 1 and
                // 2.
                viewHolder.center.getLayoutParams().width = centerRightWidth;
                viewHolder.center.getLayoutParams().height = height;
                viewHolder.center.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                viewHolder.right = (TextView) convertView.findViewById(R.id.right);
                viewHolder.right.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.right.getLayoutParams().width = centerRightWidth;
                viewHolder.right.getLayoutParams().height = height;
                viewHolder.right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (dViewHolder) convertView.getTag();
            }

            // Clears recycled text first.
            viewHolder.date.setText("");
            viewHolder.center.setText("");
            viewHolder.right.setText("");
            // Stock data shows fields m and f. Otherwise the columns show field i with the percent
            // suffix, then field j.
            if (mADLoanStk.isStock) {
                // The date is fitted to ditemWidth, the value createDLayout passed in as width.
                UICalculator.setAutoText(viewHolder.date, ((ADLoanStkItem) getItem(position)).a, ditemWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.center, ((ADLoanStkItem) getItem(position)).m, centerRightWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.right, ((ADLoanStkItem) getItem(position)).f, centerRightWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
            } else {
                UICalculator.setAutoText(viewHolder.date, ((ADLoanStkItem) getItem(position)).a, ditemWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.center, ((ADLoanStkItem) getItem(position)).i + messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"), centerRightWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
                UICalculator.setAutoText(viewHolder.right, ((ADLoanStkItem) getItem(position)).j, centerRightWidth,
                        UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE));
            }

            return convertView;
        }

        /**
         * Row limit from dtabIndex in full screen, where any index above 2 uses PERIOD[3],
         * otherwise PERIOD[0].
         */
        public void setContentData(ADLoanStk mADLoanStk) {
            this.mADLoanStk = mADLoanStk;
            if (isFullScreen) {
                switch (dtabIndex) {
                    case 0:
                        setPeriod(PERIOD[0]);
                        break;
                    case 1:
                        setPeriod(PERIOD[1]);
                        break;
                    case 2:
                        setPeriod(PERIOD[2]);
                        break;
                    default:
                        setPeriod(PERIOD[3]);
                        break;
                }
            } else {
                setPeriod(PERIOD[0]);
            }
        }

        public void setItemHeight(int width, int height) {
            this.width = width;
            // For example (1080 - 360) / 2 = 360 for each value column.
            centerRightWidth = (int) (UICalculator.getWidth(activity) - this.width) / 2;
            this.height = height;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public void setPeriod(int period) {
            this.period = period;
        }
    }

    /**
     * 改變圖表上面的兩個標題
     */
    private void aSetLeftRightText() {
        // In full screen: empty main titles, with the no-title text on the left and the percent
        // label on the right. In the small view: the first LEFT_TITLE entry on the left, and the
        // price and percent labels on the right.
        if (isFullScreen) {
            adiagram.setLeftText("", messageProperties.getProperty("AFTERMARKET_NO_TITLE"));
            adiagram.setRightText("", messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
        } else {
            // Only entry 0 is read here. bSetLeftRightText also reads entry 1, so the property
            // needs two entries.
            String[] leftName = messageProperties.getProperty("SECURITIES_STOCK_LEFT_TITLE").split(",");
            adiagram.setLeftText(leftName[0], leftName[0]);
            adiagram.setRightText(messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"), messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
        }
    }

    /**
     * 改變圖表上面的兩個標題
     */
    private void bSetLeftRightText() {
        // In full screen both sides of panel b's chart show only the no-title text.
        if (isFullScreen) {
            bdiagram.setLeftText("", messageProperties.getProperty("AFTERMARKET_NO_TITLE"));
            bdiagram.setRightText("", messageProperties.getProperty("AFTERMARKET_NO_TITLE"));
        } else {
            // Entries 0 and 1 of SECURITIES_STOCK_LEFT_TITLE head the left and right sides in the
            // small view.
            String[] leftName = messageProperties.getProperty("SECURITIES_STOCK_LEFT_TITLE").split(",");
            bdiagram.setLeftText(leftName[0], messageProperties.getProperty("AFTERMARKET_NO_TITLE"));
            bdiagram.setRightText(leftName[1], messageProperties.getProperty("AFTERMARKET_NO_TITLE"));
        }
    }

    /**
     * 改變圖表上面的兩個標題
     */
    private void cSetLeftRightTextAndColor() {
        // Full screen turns vertical data on and swaps the colours: the left text gets a fixed
        // colour and the right text skin A00. The small view sets left to A00 and right to a
        // different fixed colour.
        if (isFullScreen) {
            cdiagram.setShowVerticalData(true);
            cdiagram.setLeftTextSizeAndColor((int) UICalculator.getRatioWidth(activity, 10), 0xff009e99);
            cdiagram.setRightTextSizeAndColor((int) UICalculator.getRatioWidth(activity, 10), SkinUtility.getColor(SkinKey.A00));
            cdiagram.setLeftText("", messageProperties.getProperty("AFTERMARKET_NO_TITLE"));
            cdiagram.setRightText("", messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
        } else {
            cdiagram.setShowVerticalData(false);
            cdiagram.setLeftTextSizeAndColor((int) UICalculator.getRatioWidth(activity, 10), SkinUtility.getColor(SkinKey.A00));
            cdiagram.setRightTextSizeAndColor((int) UICalculator.getRatioWidth(activity, 10), 0xff8f690a);
            // SECURITIES_C_LEFT_TITLE needs at least two entries for the left and right titles.
            String[] leftName = messageProperties.getProperty("SECURITIES_C_LEFT_TITLE").split(",");
            cdiagram.setLeftText(leftName[0], messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PERCENT"));
            cdiagram.setRightText(leftName[1], "");
        }
    }

    /**
     * 改變圖表上面的兩個標題
     */
    private void dSetLeftRightTextAndColor() {
        // Both modes show entry 1 of SECURITIES_D_LEFT_TITLE and the price label. Only the small
        // view also shows entry 0 as the left main title.
        if (isFullScreen) {
            String[] leftName = messageProperties.getProperty("SECURITIES_D_LEFT_TITLE").split(",");
            ddiagram.setLeftText("", leftName[1]);
            ddiagram.setRightText(messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"), "");
        } else {
            String[] leftName = messageProperties.getProperty("SECURITIES_D_LEFT_TITLE").split(",");
            ddiagram.setLeftText(leftName[0], leftName[1]);
            ddiagram.setRightText(messageProperties.getProperty("SECURITIES_STOCK_RIGHT_BOTTOM_PRICE"), "");
        }
    }

    /**
     * 設定所有窗格的高度
     *
     * @param isFullScreen true 為完全畫面，false為縮小畫面
     */
    private void setAllHeight(boolean isFullScreen) {
        // Footer height of 24 scaled units, subtracted together with the sub-tab row and the title
        // row.
        int buttomHeight = (int) UICalculator.getRatioWidth(activity, 24);//footer的高度

        // Example in full screen, with scaled values of 24 for the footer, 34 for the tab row and
        // 30 for the title row, and layout_2 at 800 px: lastHeight = 712, upWindowHeight = 356,
        // downWindowHeight = 356. At 801 px, lastHeight is 713 and the lower window gets the odd
        // pixel, 357.
        if (isFullScreen) {
            bottomTitleHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_BUTTOM_TITLE_HEIGHT);
            // The cast happens after the float subtractions, so fractions are dropped only once.
            lastHeight = (int) (layout_2.getHeight() - buttomHeight - UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT) - bottomTitleHeight);
            upWindowHeight = lastHeight / 2;
            downWindowHeight = lastHeight - upWindowHeight;

            // Turning the icon on here undoes the GONE that each reset set just before this call.
            icon.setVisibility(View.VISIBLE);
        } else {
            // No title row: the whole remainder goes to the chart, for example 800 - 24 - 34 =
            // 742, and the list gets 0.
            bottomTitleHeight = 0;
            upWindowHeight = lastHeight = (int) (layout_2.getHeight() - buttomHeight - UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT) - bottomTitleHeight);
            downWindowHeight = 0;

            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Cached column views of one panel a row, stored on the row with setTag.
     */
    private class aViewHolder {
        TextView date;
        TextView dataA;
        TextView dataB;
        TextView dataC;
        TextView dataD;
    }

    /**
     * Cached views of one three-column row, for panel b.
     */
    private class bViewHolder {
        TextView date;
        TextView center;
        TextView right;
    }

    /**
     * Cached views of one four-column row, for panel c.
     */
    private class cViewHolder {
        TextView date;
        TextView left;
        TextView center;
        TextView right;
    }

    /**
     * Cached views of one three-column row, for panel d.
     */
    private class dViewHolder {
        TextView date;
        TextView center;
        TextView right;
    }

    /**
     * Single dispatcher for all view work. It is built without a Looper argument, so it binds to
     * the looper of the thread that constructs the fragment, and its messages run one at a time in
     * queue order.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Marks the selected top tab as pressed, with text in Z06 and the others in A04,
                // and shows only its panel container. Any index above 2 selects the fourth tab.
                case HANDLER_CHANGE_TAB:
                    if (tabIndex == 0) {//第一個按鈕
                        tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabA.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabB.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabC.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        tabD.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabD.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        // Only one container is VISIBLE; the others are GONE so they take no
                        // space.
                        layout_2.findViewById(R.id.a_main_layoyt).setVisibility(View.VISIBLE);
                        layout_2.findViewById(R.id.b_main_layoyt).setVisibility(View.GONE);
                        layout_2.findViewById(R.id.c_main_layoyt).setVisibility(View.GONE);
                        layout_2.findViewById(R.id.d_main_layoyt).setVisibility(View.GONE);
                    } else if (tabIndex == 1) {//第二個按鈕
                        tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabA.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabB.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabC.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        tabD.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabD.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        layout_2.findViewById(R.id.a_main_layoyt).setVisibility(View.GONE);
                        layout_2.findViewById(R.id.b_main_layoyt).setVisibility(View.VISIBLE);
                        layout_2.findViewById(R.id.c_main_layoyt).setVisibility(View.GONE);
                        layout_2.findViewById(R.id.d_main_layoyt).setVisibility(View.GONE);
                    } else if (tabIndex == 2) {//第三個按鈕
                        tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabA.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabB.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabC.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        tabD.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabD.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        layout_2.findViewById(R.id.a_main_layoyt).setVisibility(View.GONE);
                        layout_2.findViewById(R.id.b_main_layoyt).setVisibility(View.GONE);
                        layout_2.findViewById(R.id.c_main_layoyt).setVisibility(View.VISIBLE);
                        layout_2.findViewById(R.id.d_main_layoyt).setVisibility(View.GONE);
                    } else {//第四個按鈕
                        tabA.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabA.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        tabB.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabB.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        tabC.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        tabC.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        tabD.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        tabD.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        layout_2.findViewById(R.id.a_main_layoyt).setVisibility(View.GONE);
                        layout_2.findViewById(R.id.b_main_layoyt).setVisibility(View.GONE);
                        layout_2.findViewById(R.id.c_main_layoyt).setVisibility(View.GONE);
                        layout_2.findViewById(R.id.d_main_layoyt).setVisibility(View.VISIBLE);
                    }
                    return true;
                case HANDLER_LAYOUT_CHANGE:
                    // For a fragment whose PAGE argument is not the composite's current page,
                    // TOUCH_DOWN hides the whole view and any other touch value shows it again.
                    // The fragment on the current page is left as it is.
                    if (args.getInt("PAGE ") != Utility.getCompositeCurrentPage(args)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                // Restyles panel a's sub-tabs, then sets the row limit and the chart period.
                case HANDLER_A_CHANGE_TAB:
                    if (atabIndex == 0) {//第一個按鈕，20
                        aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        aTAB_A.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (atabIndex == 1) {//第二個按鈕，60
                        aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        aTAB_B.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (atabIndex == 2) {//第三個按鈕，120
                        aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        aTAB_C.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {//第四個按鈕，240
                        aTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        aTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        aTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        aTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        aTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        aTAB_D.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }

                    // In full screen, the chart and the list both use the period of the selected
                    // sub-tab, and any index above 2 uses PERIOD[3]. In the small view both use
                    // PERIOD[0].
                    if (isFullScreen) {
                        if (atabIndex == 0) {
                            aAdapter.setPeriod(PERIOD[0]);
                            adiagram.setPeriod(PERIOD[0]);
                        } else if (atabIndex == 1) {
                            aAdapter.setPeriod(PERIOD[1]);
                            adiagram.setPeriod(PERIOD[1]);
                        } else if (atabIndex == 2) {
                            aAdapter.setPeriod(PERIOD[2]);
                            adiagram.setPeriod(PERIOD[2]);
                        } else {
                            aAdapter.setPeriod(PERIOD[3]);
                            adiagram.setPeriod(PERIOD[3]);
                        }
                    } else {
                        aAdapter.setPeriod(PERIOD[0]);
                        adiagram.setPeriod(PERIOD[0]);
                    }

                    // setContentData derives the same period again from atabIndex, then the list
                    // redraws. The chart's data is not replaced here, only in UPDATE_A_DATA.
                    aAdapter.setContentData(mADLoanStk);
                    aAdapter.notifyDataSetChanged();

                    return true;
                // Sent by queryTW after each successful reply. The chart gets the data with the
                // period for the current mode, and the list gets the same object.
                case UPDATE_A_DATA:
                    if (isFullScreen) {
                        adiagram.setContentData(mADLoanStk, PERIOD[atabIndex]);
                    } else {
                        adiagram.setContentData(mADLoanStk, PERIOD[0]);
                    }
                    aAdapter.setContentData(mADLoanStk);
                    aAdapter.notifyDataSetChanged();

                    return true;
                // Shows panel a's parts again after resetALayout hid them.
                case HANDLER_A_RESET_LAYOUT:
                    // Titles for the current mode come first.
                    aSetLeftRightText();
                    // Declares a local that hides the field for the rest of the switch; the B, C
                    // and D cases assign this same local. A null obj counts as true.
                    boolean isListIcon = msg.obj == null ? true : (Boolean) msg.obj;
                    if (isFullScreen) {
                        // Chart-plus-list: the sub-tab row, the chart at upWindowHeight, the title
                        // row at bottomTitleHeight and the list at downWindowHeight are resized,
                        // laid out again and shown.
                        if (isListIcon) {
                            adiagram.setPeriod(PERIOD[atabIndex]);
                            aAdapter.setPeriod(PERIOD[atabIndex]);
                            aAdapter.notifyDataSetChanged();

                            //set a layout state
                            layout_2.findViewById(R.id.atab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT);
                            // requestLayout makes the new height take effect, and postInvalidate
                            // queues a redraw.
                            layout_2.findViewById(R.id.atab_layout).requestLayout();
                            layout_2.findViewById(R.id.atab_layout).postInvalidate();

                            adiagramLayout.getLayoutParams().height = upWindowHeight;
                            adiagramLayout.requestLayout();
                            adiagramLayout.postInvalidate();

                            atitle_layout.getLayoutParams().height = bottomTitleHeight;
                            atitle_layout.requestLayout();
                            atitle_layout.postInvalidate();

                            alistview.getLayoutParams().height = downWindowHeight;
                            alistview.requestLayout();
                            alistview.postInvalidate();

                            layout_2.findViewById(R.id.atab_layout).setVisibility(View.VISIBLE);
                            adiagramLayout.setVisibility(View.VISIBLE);
                            atitle_layout.setVisibility(View.VISIBLE);
                            alistview.setVisibility(View.VISIBLE);
                        } else {
                            // List only: the list shows up to PERIOD[3] rows and wraps its
                            // content, while the sub-tab row and the chart stay hidden from the
                            // reset.
                            aAdapter.setPeriod(PERIOD[3]);
                            aAdapter.notifyDataSetChanged();

                            atitle_layout.getLayoutParams().height = bottomTitleHeight;
                            atitle_layout.requestLayout();
                            atitle_layout.postInvalidate();

                            alistview.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            alistview.requestLayout();
                            alistview.postInvalidate();

                            atitle_layout.setVisibility(View.VISIBLE);
                            alistview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Small view: only the chart is shown, with PERIOD[0]. The sub-tab row,
                        // title row and list stay GONE from the reset.
                        adiagram.setPeriod(PERIOD[0]);

                        adiagram.requestLayout();
                        adiagram.postInvalidate();
                        adiagramLayout.setVisibility(View.VISIBLE);
                    }

                    return true;
                // Same as panel a's case, for panel b's sub-tabs, chart and adapter.
                case HANDLER_B_CHANGE_TAB:
                    if (btabIndex == 0) {//第一個按鈕，20
                        bTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        bTAB_A.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        bTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        bTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        bTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (btabIndex == 1) {//第二個按鈕，60
                        bTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        bTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        bTAB_B.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        bTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        bTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (btabIndex == 2) {//第三個按鈕，120
                        bTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        bTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        bTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        bTAB_C.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        bTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {//第四個按鈕，240
                        bTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        bTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        bTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        bTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        bTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        bTAB_D.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }

                    // Period choice for panel b: the sub-tab's entry in full screen, with any
                    // index above 2 using PERIOD[3]; otherwise PERIOD[0].
                    if (isFullScreen) {
                        if (btabIndex == 0) {
                            bAdapter.setPeriod(PERIOD[0]);
                            bdiagram.setPeriod(PERIOD[0]);
                        } else if (btabIndex == 1) {
                            bAdapter.setPeriod(PERIOD[1]);
                            bdiagram.setPeriod(PERIOD[1]);
                        } else if (btabIndex == 2) {
                            bAdapter.setPeriod(PERIOD[2]);
                            bdiagram.setPeriod(PERIOD[2]);
                        } else {
                            bAdapter.setPeriod(PERIOD[3]);
                            bdiagram.setPeriod(PERIOD[3]);
                        }
                    } else {
                        bAdapter.setPeriod(PERIOD[0]);
                        bdiagram.setPeriod(PERIOD[0]);
                    }

                    // The adapter derives its limit again from btabIndex and redraws; the chart's
                    // data is updated in UPDATE_B_DATA.
                    bAdapter.setContentData(mADLoanStk);
                    bAdapter.notifyDataSetChanged();

                    return true;
                // Gives panel b's chart and list the latest reply.
                case UPDATE_B_DATA:
                    if (isFullScreen) {
                        bdiagram.setContentData(mADLoanStk, PERIOD[btabIndex]);
                    } else {
                        bdiagram.setContentData(mADLoanStk, PERIOD[0]);
                    }
                    bAdapter.setContentData(mADLoanStk);
                    bAdapter.notifyDataSetChanged();

                    return true;
                // Shows panel b's parts again for the current mode after resetBLayout.
                case HANDLER_B_RESET_LAYOUT:
                    bSetLeftRightText();
                    // Assigns the local declared in panel a's case, not the field.
                    isListIcon = msg.obj == null ? true : (Boolean) msg.obj;
                    if (isFullScreen) {

                        // Chart-plus-list: all four parts are resized and shown.
                        if (isListIcon) {
                            bdiagram.setPeriod(PERIOD[btabIndex]);
                            bAdapter.setPeriod(PERIOD[btabIndex]);
                            bAdapter.notifyDataSetChanged();

                            layout_2.findViewById(R.id.btab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT);
                            layout_2.findViewById(R.id.btab_layout).requestLayout();
                            layout_2.findViewById(R.id.btab_layout).postInvalidate();

                            bdiagramLayout.getLayoutParams().height = upWindowHeight;
                            bdiagramLayout.requestLayout();
                            bdiagramLayout.postInvalidate();

                            btitle_layout.getLayoutParams().height = bottomTitleHeight;
                            btitle_layout.requestLayout();
                            btitle_layout.postInvalidate();

                            blistview.getLayoutParams().height = downWindowHeight;
                            blistview.requestLayout();
                            blistview.postInvalidate();

                            layout_2.findViewById(R.id.btab_layout).setVisibility(View.VISIBLE);
                            bdiagramLayout.setVisibility(View.VISIBLE);
                            btitle_layout.setVisibility(View.VISIBLE);
                            blistview.setVisibility(View.VISIBLE);
                        } else {
                            // List only: up to PERIOD[3] rows, with the list wrapping its content.
                            bAdapter.setPeriod(PERIOD[3]);
                            bAdapter.notifyDataSetChanged();

                            btitle_layout.getLayoutParams().height = bottomTitleHeight;
                            btitle_layout.requestLayout();
                            btitle_layout.postInvalidate();

                            blistview.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            blistview.requestLayout();
                            blistview.postInvalidate();

                            btitle_layout.setVisibility(View.VISIBLE);
                            blistview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Small view: only the chart, with PERIOD[0].
                        bdiagram.setPeriod(PERIOD[0]);
                        bdiagram.requestLayout();
                        bdiagram.postInvalidate();

                        bdiagramLayout.setVisibility(View.VISIBLE);
                    }

                    return true;
                // Same pattern for panel c's sub-tabs.
                case HANDLER_C_CHANGE_TAB:
                    if (ctabIndex == 0) {//第一個按鈕，20
                        cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        cTAB_A.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (ctabIndex == 1) {//第二個按鈕，60
                        cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        cTAB_B.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (ctabIndex == 2) {//第三個按鈕，120
                        cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        cTAB_C.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {//第四個按鈕，240
                        cTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        cTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        cTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        cTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        cTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        cTAB_D.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }

                    // Full screen follows ctabIndex, with any index above 2 using PERIOD[3]; the
                    // small view uses PERIOD[0].
                    if (isFullScreen) {
                        if (ctabIndex == 0) {
                            cAdapter.setPeriod(PERIOD[0]);
                            cdiagram.setPeriod(PERIOD[0]);
                        } else if (ctabIndex == 1) {
                            cAdapter.setPeriod(PERIOD[1]);
                            cdiagram.setPeriod(PERIOD[1]);
                        } else if (ctabIndex == 2) {
                            cAdapter.setPeriod(PERIOD[2]);
                            cdiagram.setPeriod(PERIOD[2]);
                        } else {
                            cAdapter.setPeriod(PERIOD[3]);
                            cdiagram.setPeriod(PERIOD[3]);
                        }
                    } else {
                        cAdapter.setPeriod(PERIOD[0]);
                        cdiagram.setPeriod(PERIOD[0]);
                    }

                    // The list redraws with the current data and limit.
                    cAdapter.setContentData(mADLoanStk);
                    cAdapter.notifyDataSetChanged();

                    return true;
                // Gives panel c's chart and list the latest reply.
                case UPDATE_C_DATA:
                    if (isFullScreen) {
                        cdiagram.setContentData(mADLoanStk, PERIOD[ctabIndex]);
                    } else {
                        cdiagram.setContentData(mADLoanStk, PERIOD[0]);
                    }
                    cAdapter.setContentData(mADLoanStk);
                    cAdapter.notifyDataSetChanged();

                    return true;
                // Sets panel c's colours and titles again, then shows its parts for the mode.
                case HANDLER_C_RESET_LAYOUT:
                    cSetLeftRightTextAndColor();
                    isListIcon = msg.obj == null ? true : (Boolean) msg.obj;
                    if (isFullScreen) {
                        // Chart-plus-list layout for panel c, using the heights from setAllHeight.
                        if (isListIcon) {
                            cdiagram.setPeriod(PERIOD[ctabIndex]);
                            cAdapter.setPeriod(PERIOD[ctabIndex]);
                            cAdapter.notifyDataSetChanged();

                            layout_2.findViewById(R.id.ctab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT);
                            layout_2.findViewById(R.id.ctab_layout).requestLayout();
                            layout_2.findViewById(R.id.ctab_layout).postInvalidate();

                            cdiagramLayout.getLayoutParams().height = upWindowHeight;
                            cdiagramLayout.requestLayout();
                            cdiagramLayout.postInvalidate();

                            ctitle_layout.getLayoutParams().height = bottomTitleHeight;
                            ctitle_layout.requestLayout();
                            ctitle_layout.postInvalidate();

                            clistview.getLayoutParams().height = downWindowHeight;
                            clistview.requestLayout();
                            clistview.postInvalidate();

                            layout_2.findViewById(R.id.ctab_layout).setVisibility(View.VISIBLE);
                            cdiagramLayout.setVisibility(View.VISIBLE);
                            ctitle_layout.setVisibility(View.VISIBLE);
                            clistview.setVisibility(View.VISIBLE);
                        } else {
                            // List only: up to PERIOD[3] rows.
                            cAdapter.setPeriod(PERIOD[3]);
                            cAdapter.notifyDataSetChanged();

                            ctitle_layout.getLayoutParams().height = bottomTitleHeight;
                            ctitle_layout.requestLayout();
                            ctitle_layout.postInvalidate();

                            clistview.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            clistview.requestLayout();
                            clistview.postInvalidate();

                            ctitle_layout.setVisibility(View.VISIBLE);
                            clistview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Small view: only the chart, with PERIOD[0].
                        cdiagram.setPeriod(PERIOD[0]);
                        cdiagram.requestLayout();
                        cdiagram.postInvalidate();

                        cdiagramLayout.setVisibility(View.VISIBLE);
                    }

                    return true;
                // Same pattern for panel d's sub-tabs.
                case HANDLER_D_CHANGE_TAB:
                    if (dtabIndex == 0) {//第一個按鈕，20
                        dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        dTAB_A.setTextColor(SkinUtility.getColor(SkinKey.Z06));

                        dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (dtabIndex == 1) {//第二個按鈕，60
                        dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        dTAB_B.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else if (dtabIndex == 2) {//第三個按鈕，120
                        dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        dTAB_C.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                        dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_D.setTextColor(SkinUtility.getColor(SkinKey.A04));
                    } else {//第四個按鈕，240
                        dTAB_A.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_A.setTextColor(SkinUtility.getColor(SkinKey.A04));

                        dTAB_B.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_B.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        dTAB_C.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                        dTAB_C.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        dTAB_D.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                        dTAB_D.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                    }

                    // Full screen follows dtabIndex, with any index above 2 using PERIOD[3]; the
                    // small view uses PERIOD[0].
                    if (isFullScreen) {
                        if (dtabIndex == 0) {
                            dAdapter.setPeriod(PERIOD[0]);
                            ddiagram.setPeriod(PERIOD[0]);
                        } else if (dtabIndex == 1) {
                            dAdapter.setPeriod(PERIOD[1]);
                            ddiagram.setPeriod(PERIOD[1]);
                        } else if (dtabIndex == 2) {
                            dAdapter.setPeriod(PERIOD[2]);
                            ddiagram.setPeriod(PERIOD[2]);
                        } else {
                            dAdapter.setPeriod(PERIOD[3]);
                            ddiagram.setPeriod(PERIOD[3]);
                        }
                    } else {
                        dAdapter.setPeriod(PERIOD[0]);
                        ddiagram.setPeriod(PERIOD[0]);
                    }

                    // The list redraws with the current data and limit.
                    dAdapter.setContentData(mADLoanStk);
                    dAdapter.notifyDataSetChanged();

                    return true;
                // Gives panel d's chart and list the latest reply.
                case UPDATE_D_DATA:
                    if (isFullScreen) {
                        ddiagram.setContentData(mADLoanStk, PERIOD[dtabIndex]);
                    } else {
                        ddiagram.setContentData(mADLoanStk, PERIOD[0]);
                    }
                    dAdapter.setContentData(mADLoanStk);
                    dAdapter.notifyDataSetChanged();

                    return true;
                // Sets panel d's titles again, then shows its parts for the mode.
                case HANDLER_D_RESET_LAYOUT:
                    dSetLeftRightTextAndColor();
                    isListIcon = msg.obj == null ? true : (Boolean) msg.obj;
                    if (isFullScreen) {
                        // Chart-plus-list layout for panel d.
                        if (isListIcon) {
                            ddiagram.setPeriod(PERIOD[dtabIndex]);
                            dAdapter.setPeriod(PERIOD[dtabIndex]);
                            dAdapter.notifyDataSetChanged();

                            layout_2.findViewById(R.id.dtab_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_CHILD_TOP_TAB_HEIGHT);
                            layout_2.findViewById(R.id.dtab_layout).requestLayout();
                            layout_2.findViewById(R.id.dtab_layout).postInvalidate();

                            ddiagramLayout.getLayoutParams().height = upWindowHeight;
                            ddiagramLayout.requestLayout();
                            ddiagramLayout.postInvalidate();

                            dtitle_layout.getLayoutParams().height = bottomTitleHeight;
                            dtitle_layout.requestLayout();
                            dtitle_layout.postInvalidate();

                            dlistview.getLayoutParams().height = downWindowHeight;
                            dlistview.requestLayout();
                            dlistview.postInvalidate();

                            layout_2.findViewById(R.id.dtab_layout).setVisibility(View.VISIBLE);
                            ddiagramLayout.setVisibility(View.VISIBLE);
                            dtitle_layout.setVisibility(View.VISIBLE);
                            dlistview.setVisibility(View.VISIBLE);
                        } else {
                            // List only: up to PERIOD[3] rows.
                            dAdapter.setPeriod(PERIOD[3]);
                            dAdapter.notifyDataSetChanged();

                            dtitle_layout.getLayoutParams().height = bottomTitleHeight;
                            dtitle_layout.requestLayout();
                            dtitle_layout.postInvalidate();

                            dlistview.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            dlistview.requestLayout();
                            dlistview.postInvalidate();

                            dtitle_layout.setVisibility(View.VISIBLE);
                            dlistview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Small view: only the chart, with PERIOD[0].
                        ddiagram.setPeriod(PERIOD[0]);
                        ddiagram.requestLayout();
                        ddiagram.postInvalidate();

                        ddiagramLayout.setVisibility(View.VISIBLE);
                    }

                    return true;
            }
            // Codes not listed above are reported as not handled.
            return false;
        }
    });

    /**
     * Reply handler passed with each request from sendTelegram.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(TelegramData oTelegramData) {
            // Success requires both codes to be 0. Otherwise the reply's message is shown as a
            // toast and the previous data stays in place.
            if (oTelegramData.gatewayCode == 0 && oTelegramData.peterCode == 0) {
                // The shared data is replaced before any UPDATE message is queued, so every case
                // reads the new reply.
                mADLoanStk = ParserTelegram.parseADLoanStk(oTelegramData.json);
                // One message per panel, so hidden panels are filled too and show current data
                // when their tab is chosen.
                handler.sendEmptyMessage(UPDATE_A_DATA);
                handler.sendEmptyMessage(UPDATE_B_DATA);
                handler.sendEmptyMessage(UPDATE_C_DATA);
                handler.sendEmptyMessage(UPDATE_D_DATA);
            } else {
                ToastUtility.showMessage(activity, oTelegramData.message);
            }
        }

        @Override
        public void callbackTimeout() {
            // On timeout the previous data stays and a message from the properties is shown.
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    private void sendTelegram(String idcode) {
        // Builds the ADLoanStk request for the code and publishes it with queryTW as the callback.
        // A negative return value signals an error.
        int reqId = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getADLoanStk(idcode), queryTW);

        if (reqId < 0) {//error
            // getErrorMessage turns the negative request id into the text shown.
            ToastUtility.showMessage(activity, getErrorMessage(reqId));
        }
    }

    /**
     * Turns a double tap on the panels into a window switch request.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In multiple-window mode the parent is told directly: request code 100 with the Area
            // argument from the Simple view, 101 otherwise.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (args.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, args.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                // In other modes the FRAME argument is sent to observers as
                // NOTIFICATION_WINDOW_CHANGE.
                String frame = args.getString("FRAME");
                if (frame == null) {//防呆
                    // Without a FRAME argument the tap is consumed and nothing is sent.
                    return true;
                }

                Bundle b = new Bundle();
                b.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Reports every event within a double tap as handled.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes onTouchEvent report the down as handled, so the touch listeners
            // consume it and receive the rest of the gesture.
            return true;
        }
    }
}
