/*
 * Shows one stock's operating-capacity figures as a trend chart with a per-season list below it,
 * plus a picker-driven header row. Three tab buttons set upTabIndex, and the function popup sets
 * selectFunctionItemIndex. Together the two indexes pick one of six lists in a NativeBalanceSheet.
 * Tab clicks, picker choices and refreshData either repost the cached sheet (mNativeBalanceSheet)
 * to the handler or send a request through sendRDXTel or sendTel, chosen by CommonInfo.isRDX().
 * The two callbacks parse the reply, cache it and post HANDLER_UPDATE_LAYOUT, and the handler
 * pushes the chosen list into the chart and FourSeasonAdapter on the handler's thread. Tab,
 * column, chart-mode and season choices are stored as preferences and restored in onCreate, and
 * indexSelectLine keeps the chart, the season list and Adapter highlighting the same row.
 */
package com.drateto.function.nativeAfter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.nativeAfter.adapter.FourSeasonAdapter;
import com.drateto.function.object.PickerViewFunctionListInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.nativeafter.NativeAfterOperatingCapacityChartView;

import java.util.ArrayList;

/**
 * 平台 Native 版 營運能力 child page
 */
public class NativeOperatingCapacityList extends NativeAfterBaseFragment {
    /**
     * TAG also prefixes the preference keys for the tab, the three column indexes and the chart
     * toggle, so renaming the class changes which stored values are read back.
     */
    private static String TAG = NativeOperatingCapacityList.class.getSimpleName();
    /**
     * Only gates Log output; it changes no behaviour.
     */
    private static boolean DEBUG = false;

    /**
     * Text colour for unselected tab buttons and header cells; the selected colour below marks the
     * active tab and an open picker cell.
     */
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;
    private final int ITEM_COLOR = 0xFF777E81;

    private View layout_2;
    /**
     * Positions, within the currently selected NativeProfitLossItem list, of the items shown in
     * the three header columns. They are restored from preferences in onCreate, rewritten by
     * pickerListener and clamped by checkIndex. Adapter reads them with list.get, so each must be
     * below that list's size.
     */
    private int item1Index = 0, item2Index = 1, item3Index = 2;
    /**
     * Stored under a key without the TAG prefix, so any page using "commonFourSeasonTimeIndex"
     * shares this value; refreshData re-reads it for that reason.
     */
    protected int seasonTimeIndex = 0;
    private int sel_year_item = 0;
    private int txtWidth = 0;
    /**
     * When true the trend layout is hidden and Adapter receives content; when false the trend
     * layout is shown. The list/chart icon is swapped to match in onCreateView and in the toggle
     * listener.
     */
    private boolean isShowChart = false;
    private boolean isShowChartDefault = false;
    /**
     * Reset to 0 by every tab click and refreshData, and only compared with 0. So whenever a sheet
     * is cached, the cached-sheet branch is taken and no request is sent.
     */
    private int changeSubjectPercent;
    /**
     * Selected tab, 0 to 2. It is stored on each tab click and read back in onCreate with
     * upTabIndexLimit as the bound.
     */
    private int upTabIndex = 0, upTabIndexDefault = 0, upTabIndexLimit = 2;

    private DratetoButton leftTableText;
    private DratetoButton centerTableText;
    private DratetoButton rightTableText;
    private LinearLayout listItemTitle;
    /**
     * Row names for Adapter, loaded from a comma-separated config property chosen by the active
     * tab; Adapter indexes it by row position.
     */
    private String[] subjectList;

    private LinearLayout contentLayout;

    /**
     * Row selected in the chart, the season list and Adapter; -1 means none. Tab changes, function
     * changes and season changes reset it to -1.
     */
    private int indexSelectLine = -1;

    private RelativeLayout layoutClosePictureIcon;
    private RelativeLayout fourSeasonTimeLayout;
    private ImageView icon;
    private LinearLayout itemQ3Layout;
    private LinearLayout fourSeasonTitleFullLayout, layoutTrend, fourSeasonContentTitleLayout;
    private TextView textAbsPercent;
    private TextView itemQ1;
    private TextView itemQ2;
    private TextView itemQ3;
    private TextView fourSeasonTimeTitle;
    private TextView fourSeasonTitle1;
    private TextView fourSeasonTitle2;
    private TextView fourSeasonTitle3;
    private TextView fourSeasonTitle4;
    private TextView fourSeasonTitle5;
    private TextView function_item_spinner;
    private ListView listView;

    private View arrowIcon;
    private View forSeasonTimeArrowIcon;
    private View forSeasonEndArrowIcon;

    private LinearLayout layoutQuarterItem;

    private NativeAfterOperatingCapacityChartView CoperatingCapacityChartView;

    /**
     * The first popup lists the function items that set selectFunctionItemIndex; the second lists
     * season-time choices that set seasonTimeIndex.
     */
    private ListPopupWindow mfunctionlistpopupwindow, fourSeasonTimePopupwindow;
    private String[] subjectItem;
    private String[] functionItem;
    private String[] seasonTime;
    private Adapter adapter;
    private FourSeasonAdapter fourSeasonAdapter;
    private PopupWindow pop;
    /**
     * Last successfully parsed reply for the current stock. setSTKItem clears it, and a failed
     * queryTW reply also clears it; while it is null, the handler shows the no-data text.
     */
    private NativeBalanceSheet mNativeBalanceSheet;
    private Drawable itemDrawDown, itemDrawUP;

    /**
     * 0 or 1 from the function popup; with upTabIndex it selects one of the six lists. It is not
     * persisted, so a new instance starts at the first function item.
     */
    private int selectFunctionItemIndex;

    /**
     * Only its length is read: in Adapter, rows at position 4 or beyond are highlighted without
     * moving the chart's selection line.
     */
    private int[] itemColor = new int[]{0xFFFFAF00, 0xFF0C8BCF, 0xFFE44736, 0xFFA2BB00};

    /**
     * Row colours per tab, with 5, 4 and 2 entries for tabs 0, 1 and 2. These match the number of
     * titles setTitleContnet shows per tab. Adapter indexes the tab's row by list position, so a
     * tab's data must not have more rows than its colour row.
     */
    private int itemProfitColor[][] = new int[][]{{0xFFFFAF00, 0xFFA9C413, 0xFFE64D3E, 0xFF7A50A4, 0xFF0C8BCF},
            {0xFFFFAF00, 0xFF0C8BCF, 0xFFE64D3E, 0xFFA9C413}, {0xFFFFAF00, 0xFF0C8BCF}};

    private String idName;
    private String idCode;
    private String itemCode, itemName, SendTelContent;

    private int indexSelectYear;

    /**
     * Message codes for the handler: rebuild everything from a sheet, reapply the chart/list
     * visibility only, or move the selected row.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0,
            HANDLER_UPDATE_YEAR = 1, HANDLER_REFRESH_LISTVIEW = 2;

    /**
     * Clamps each stored column index into range for the given list and persists any change; it
     * returns false only for an empty list. For a list of 2 items, item3Index 2 becomes
     * Math.min(2, 1) = 1 and item2Index 1 stays. For a list of 1, all three become 0.
     */
    private boolean checkIndex(ArrayList<NativeProfitLossItem> value_item) {
        if (value_item.size() == 0) return false;
        if (value_item.size() <= item1Index) {
            item1Index = Math.min(0, value_item.size() - 1);
            putIntPref(TAG + "item1Index", item1Index);
        }
        if (value_item.size() <= item2Index) {
            item2Index = Math.min(1, value_item.size() - 1);
            putIntPref(TAG + "item2Index", item2Index);
        }
        if (value_item.size() <= item3Index) {
            item3Index = Math.min(2, value_item.size() - 1);
            putIntPref(TAG + "item3Index", item3Index);
        }
        return true;
    }

    /**
     * Restores the stock code and all persisted selections before any view exists, so onCreateView
     * can draw the saved tab highlight and chart icon.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // On first creation the stock code comes from the "stkID" argument, so the fragment
            // must be created with arguments; later recreations read it from the state saved in
            // onSaveInstanceState.
            idCode = getArguments().getString("stkID", "");
        } else {
            idCode = savedInstanceState.getString("stkID");
        }
        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);

        upTabIndex = getIntPrefLimited(TAG + "upTabIndex", upTabIndexDefault, upTabIndexLimit);
        // Bounded with a limit of 4, which the season popup's item positions are expected to stay
        // within.
        seasonTimeIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);

        item1Index = getIntPref(TAG + "item1Index", 0);
        item2Index = getIntPref(TAG + "item2Index", 1);
        item3Index = getIntPref(TAG + "item3Index", 2);
    }

    /**
     * Builds the tab row, the function spinner, the header cells, the season title row, the trend
     * chart and the season ListView, and wires every listener. Several listeners refer to views
     * assigned further down, which works because none can fire before this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // One fifth of the screen width in pixels; for example, a 1080-pixel-wide screen gives
        // 216.
        txtWidth = (int) UICalculator.getWidth(activity) / 5;
        // String.split on an empty property yields a one-element array holding an empty string, so
        // these arrays are never empty even when the property is missing.
        subjectItem = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        subjectList = configProperties.getProperty("STOCK_OPERATING_CAPACITY_GROW", "").split(",");
        layout_2 = inflater.inflate(R.layout.native_operating_capacity_list_layout, container, false);
        layout_2.setBackgroundColor(0xFF111416);

        // Width shared by the spinner and the three tab buttons: the screen width minus the
        // 30-unit square buttons and 10 pixels, split four ways. With a 1080-pixel width and
        // getRatioWidth(30) returning 90, it is (1080 - 90 - 10) / 4 = 245.
        int spinnerItemWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 4;
        LinearLayout tabFullLayout = (LinearLayout) layout_2.findViewById(R.id.tab_layout);
        tabFullLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        function_item_spinner = (TextView) layout_2.findViewById(R.id.spinner_item_text);
        function_item_spinner.getLayoutParams().width = spinnerItemWidth;
        function_item_spinner.setBackgroundColor(0xFF2C3235);
        function_item_spinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
        function_item_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 11));
        // Opens the function popup and shows the "up" arrow with a highlight colour; the popup's
        // dismiss listener puts back the down arrow and normal colour.
        function_item_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mfunctionlistpopupwindow.show();
                function_item_spinner.setCompoundDrawables(null, null, itemDrawUP, null);
                function_item_spinner.setTextColor(0xFF0C8BCF);
            }
        });

        // setCompoundDrawables draws a drawable at its own bounds, so both arrow drawables get
        // explicit bounds here before any call that attaches them.
        itemDrawDown = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        itemDrawDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
        itemDrawUP = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        itemDrawUP.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));

        mfunctionlistpopupwindow = new ListPopupWindow(activity);
        mfunctionlistpopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 2);
        mfunctionlistpopupwindow.setModal(true);
        mfunctionlistpopupwindow.setAnchorView(function_item_spinner);
        mfunctionlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
        // functionItem supplies the spinner's label, while the popup rows come from a different
        // property. A popup position is used to index functionItem, so functionItem needs at least
        // as many entries as the popup has rows.
        functionItem = configProperties.getProperty("STOCK_OPERATING_CAPACITY_ITEM", "").split(",");
        // selectFunctionItemIndex is 0 on a new instance, so the spinner starts with the first
        // label.
        function_item_spinner.setText(functionItem[selectFunctionItemIndex]);
        function_item_spinner.setCompoundDrawables(null, null, itemDrawDown, null);
        mfunctionlistpopupwindow.setAdapter(new popupAdapter(configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "")
                .split(","), true));
        mfunctionlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                function_item_spinner.setCompoundDrawables(null, null, itemDrawDown, null);
                function_item_spinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
            }
        });

        layoutQuarterItem = (LinearLayout) layout_2.findViewById(R.id.quarter_item);

        leftTableText = ((DratetoButton) layout_2.findViewById(R.id.the_income));
        centerTableText = ((DratetoButton) layout_2.findViewById(R.id.the_year));
        rightTableText = ((DratetoButton) layout_2.findViewById(R.id.the_cash));

        leftTableText.setText("成長率");
        leftTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        leftTableText.getLayoutParams().width = spinnerItemWidth;
        leftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
        leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        // Shows this tab as selected and resets the selection state for the tab. It loads the
        // tab's row names, then redraws from the cached sheet if one exists; otherwise it requests
        // fresh data. refreshData reaches this path through performClick.
        leftTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                leftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                centerTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                centerTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                rightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                layoutClosePictureIcon.setVisibility(View.VISIBLE);
                // These resets happen before the message is posted, so the handler rebuilds with
                // no selected row and the first year.
                changeSubjectPercent = 0;
                indexSelectYear = 0;
                upTabIndex = 0;
                putIntPref(TAG + "upTabIndex", upTabIndex);
                indexSelectLine = -1;
                subjectList = configProperties.getProperty("STOCK_OPERATING_CAPACITY_GROW", "").split(",");
                Message message = handler.obtainMessage();
                // With a cached sheet, the tab switch only re-slices the sheet already held and
                // sends no request.
                if (changeSubjectPercent == 0 && mNativeBalanceSheet != null) {
                    message.obj = mNativeBalanceSheet;
                    message.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(message);
                    return;
                }
                // The RDX path publishes through publishD2QTelegram and answers in RDXCallback;
                // the other path uses send and answers in queryTW.
                if (CommonInfo.isRDX()) {
                    sendRDXTel();
                } else {
                    sendTel();
                }
            }
        });
        centerTableText.setText("週轉率");
        centerTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        centerTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        centerTableText.getLayoutParams().width = spinnerItemWidth;
        centerTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Same flow as the first tab, but for tab 1: it loads the STOCK_OPERATING_CAPACITY_TRANS
        // row names and persists upTabIndex 1.
        centerTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centerTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                centerTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                leftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                rightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                layoutClosePictureIcon.setVisibility(View.VISIBLE);
                changeSubjectPercent = 0;
                indexSelectYear = 0;
                upTabIndex = 1;
                putIntPref(TAG + "upTabIndex", upTabIndex);
                indexSelectLine = -1;
                subjectList = configProperties.getProperty("STOCK_OPERATING_CAPACITY_TRANS", "").split(",");
                Message message = handler.obtainMessage();
                if (changeSubjectPercent == 0 && mNativeBalanceSheet != null) {
                    message.obj = mNativeBalanceSheet;
                    message.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(message);
                    return;
                }
                if (CommonInfo.isRDX()) {
                    sendRDXTel();
                } else {
                    sendTel();
                }
            }
        });
        rightTableText.setText("變現率");
        rightTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        rightTableText.setVisibility(View.VISIBLE);
        rightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        rightTableText.getLayoutParams().width = spinnerItemWidth;
        rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Same flow as the first tab, but for tab 2: it loads the STOCK_OPERATING_CAPACITY_CASH
        // row names and persists upTabIndex 2.
        rightTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                rightTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                leftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                centerTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                centerTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                layoutClosePictureIcon.setVisibility(View.VISIBLE);
                changeSubjectPercent = 0;
                indexSelectYear = 0;
                upTabIndex = 2;
                putIntPref(TAG + "upTabIndex", upTabIndex);
                indexSelectLine = -1;
                subjectList = configProperties.getProperty("STOCK_OPERATING_CAPACITY_CASH", "").split(",");
                Message message = handler.obtainMessage();
                if (changeSubjectPercent == 0 && mNativeBalanceSheet != null) {
                    message.obj = mNativeBalanceSheet;
                    message.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(message);
                    return;
                }
                if (CommonInfo.isRDX()) {
                    sendRDXTel();
                } else {
                    sendTel();
                }
            }
        });

        // Draws the highlight for the restored tab. subjectList still holds the first tab's names
        // at this point; the restored tab's names are loaded when refreshData performs a click on
        // that tab.
        if (upTabIndex == 0) {
            leftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
            leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            centerTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            centerTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            rightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else if (upTabIndex == 1) {
            leftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            centerTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
            centerTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            rightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else if (upTabIndex == 2){
            leftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            centerTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            centerTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            rightTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
            rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        }

        Button other = (DratetoButton) layout_2.findViewById(R.id.the_all);
        other.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        other.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        other.setText(getMessageProperties(activity).getProperty("BTN_ALL"));
        other.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        other.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        // Opens the shared stock-info popup for this stock code, keyed by the page name passed in;
        // the returned window is kept in pop.
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 更多
                pop = DratetoPopwindow.getStockinfo_popup(activity, idCode, "Stockinfo_financial_management_capacity");
            }
        });

        layoutClosePictureIcon = (RelativeLayout) layout_2.findViewById(R.id.icon_background);
        layoutClosePictureIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        layoutClosePictureIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        layoutClosePictureIcon.setBackgroundColor(0xFF2C3235);
        //TODO icon 圖示要不要改回 list、chart 字眼
        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
        icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);
        if (isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        }
        // Flips the chart/list mode and persists it, swaps the icon, then posts
        // HANDLER_UPDATE_YEAR so the handler reapplies the trend layout's visibility.
        layoutClosePictureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowChart = !isShowChart;
                putBooleanPref(TAG + "isShowChart", isShowChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowChart) {
                            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
                        } else {
                            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
                        }
                        handler.sendEmptyMessage(HANDLER_UPDATE_YEAR);
                    }
                });
            }
        });

        listItemTitle = (LinearLayout) layout_2.findViewById(R.id.list_item);
        // The header row holding the three picker cells starts hidden.
        listItemTitle.setVisibility(View.GONE);

        arrowIcon = layout_2.findViewById(R.id.icon_arrow);
        arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
        arrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18) / 2;
        arrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 18) / 2;
        listItemTitle.setBackgroundColor(0xFF090A0B);
        textAbsPercent = (TextView) layout_2.findViewById(R.id.item_subject);
        textAbsPercent.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        textAbsPercent.setTextColor(ITEM_COLOR);
        itemQ1 = (TextView) layout_2.findViewById(R.id.item_q1);
        itemQ1.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        itemQ1.setText("--");
        itemQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        itemQ1.setTextColor(ITEM_COLOR);
        itemQ2 = (TextView) layout_2.findViewById(R.id.item_q2);
        itemQ2.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        itemQ2.setText("--");
        itemQ2.setTextColor(ITEM_COLOR);
        itemQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        itemQ3Layout = (LinearLayout) layout_2.findViewById(R.id.item_q_list_layout);
        itemQ3 = (TextView) layout_2.findViewById(R.id.item_q_list);
        itemQ3.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        itemQ3.setText("--");
        itemQ3.setTextColor(ITEM_COLOR);
        itemQ3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        itemQ3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot of the three current column indexes. It is passed with the tapped
                // column (2 here) so the picker can open on the current choice and return a full
                // new array through pickerListener.
                int[] indexArray = new int[]{item1Index, item2Index, item3Index};
                // The tab and item pair picks the list shown in the picker. Any pair not matched
                // falls through to list_total. A tap before the sheet is loaded does nothing.
                if (mNativeBalanceSheet == null) return;
                if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.pic_unit_q, indexArray, 2, pickerListener);
                } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.pic_total, indexArray, 2, pickerListener);
                } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.rate_unit_q, indexArray, 2, pickerListener);
                } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.rate_total, indexArray, 2, pickerListener);
                } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.list_unit_q, indexArray, 2, pickerListener);
                } else {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.list_total, indexArray, 2, pickerListener);
                }
                // The cell is highlighted only when a picker was actually shown; dismissListener
                // and pickerListener both put back the default colours.
                if (pop != null) {
                    pop.setOnDismissListener(dismissListener);
                    itemQ3Layout.setBackgroundColor(0xFF0C8BCF);
                    itemQ3.setBackgroundColor(0xFF0C8BCF);
                    itemQ3.setTextColor(ITEM_TEXT_SELECT_COLOR);
                    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // Same as the third cell but opens the picker on column 0; the list offered follows the
        // same tab and function-item mapping.
        itemQ1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] indexArray = new int[]{item1Index, item2Index, item3Index};
                if (mNativeBalanceSheet == null) return;
                if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.pic_unit_q, indexArray, 0, pickerListener);
                } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.pic_total, indexArray, 0, pickerListener);
                } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.rate_unit_q, indexArray, 0, pickerListener);
                } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.rate_total, indexArray, 0, pickerListener);
                } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.list_unit_q, indexArray, 0, pickerListener);
                } else {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.list_total, indexArray, 0, pickerListener);
                }
                if (pop != null) {
                    pop.setOnDismissListener(dismissListener);
                    itemQ1.setBackgroundColor(0xFF0C8BCF);
                    itemQ1.setTextColor(ITEM_TEXT_SELECT_COLOR);
                    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // Same as the third cell but opens the picker on column 1.
        itemQ2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] indexArray = new int[]{item1Index, item2Index, item3Index};
                if (mNativeBalanceSheet == null) return;
                if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.pic_unit_q, indexArray, 1, pickerListener);
                } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.pic_total, indexArray, 1, pickerListener);
                } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.rate_unit_q, indexArray, 1, pickerListener);
                } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.rate_total, indexArray, 1, pickerListener);
                } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.list_unit_q, indexArray, 1, pickerListener);
                } else {
                    pop = DratetoPopwindow.getCommonPickerView(activity, progressDialog, arguments, mNativeBalanceSheet.list_total, indexArray, 1, pickerListener);
                }
                if (pop != null) {
                    pop.setOnDismissListener(dismissListener);
                    itemQ2.setBackgroundColor(0xFF0C8BCF);
                    itemQ2.setTextColor(ITEM_TEXT_SELECT_COLOR);
                    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // Default cell background, the same colour that dismissListener and pickerListener
        // restore.
        itemQ1.setBackgroundColor(0xFF182125);
        itemQ2.setBackgroundColor(0xFF182125);
        itemQ3Layout.setBackgroundColor(0xFF182125);
        itemQ3.setBackgroundColor(0xFF182125);

        fourSeasonTitleFullLayout = (LinearLayout) layout_2.findViewById(R.id.four_season_title_layout);
        fourSeasonTitleFullLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        fourSeasonTimeLayout = (RelativeLayout) layout_2.findViewById(R.id.season_title_layout);
        fourSeasonTimeTitle = (TextView) layout_2.findViewById(R.id.season_title);
        forSeasonTimeArrowIcon = layout_2.findViewById(R.id.four_season_time_arrow_icon);
        forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
        forSeasonTimeArrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 8);
        forSeasonTimeArrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 8);
        // Opens the season-time popup and shows the pressed arrow; the popup's dismiss listener
        // puts back the normal arrow.
        fourSeasonTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fourSeasonTimePopupwindow.show();
                forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);

            }
        });

        fourSeasonContentTitleLayout = (LinearLayout) layout_2.findViewById(R.id.season_content_title_layout);
        fourSeasonTitle1 = (TextView) layout_2.findViewById(R.id.season_content_title1);
        fourSeasonTitle2 = (TextView) layout_2.findViewById(R.id.season_content_title2);
        fourSeasonTitle3 = (TextView) layout_2.findViewById(R.id.season_content_title3);
        fourSeasonTitle4 = (TextView) layout_2.findViewById(R.id.season_content_title4);
        fourSeasonTitle5 = (TextView) layout_2.findViewById(R.id.season_content_title5);
        // The title views have not been laid out yet, so getWidth() returns 0 here; every
        // HANDLER_UPDATE_LAYOUT calls this again once widths are known.
        setTitleContnet();

        // Season-time labels for the popup; a chosen position is stored as seasonTimeIndex and
        // handed to FourSeasonAdapter.setSeasonIndex by the handler.
        seasonTime = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        fourSeasonTimePopupwindow = new ListPopupWindow(activity);
        fourSeasonTimePopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 4);
        fourSeasonTimePopupwindow.setModal(true);
        fourSeasonTimePopupwindow.setAnchorView(fourSeasonTimeTitle);
        fourSeasonTimePopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
        fourSeasonTimePopupwindow.setAdapter(new FourSeasonTimePopAdapter(seasonTime, false));
        fourSeasonTimePopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
            }
        });
        textAbsPercent.setText("科目");
        textAbsPercent.setCompoundDrawables(null, null, null, null);
        textAbsPercent.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
        textAbsPercent.setGravity(Gravity.LEFT);
        layoutTrend = (LinearLayout) layout_2.findViewById(R.id.trend_layout);
        // One third of the screen height minus two 14-unit rows. On a 1920-pixel-tall screen with
        // getRatioWidth(14) returning 42, it is 640 - 84 = 556.
        layoutTrend.getLayoutParams().height = (((int) UICalculator.getHeight(activity)) / 3 - 2 * ((int) UICalculator.getRatioWidth(activity, 14)));
        CoperatingCapacityChartView = new NativeAfterOperatingCapacityChartView(activity);
        // A touch that lands on a bar makes that bar the selected row and posts
        // HANDLER_REFRESH_LISTVIEW to sync the list. Every event is still forwarded to the chart's
        // own onTouchEvent, so its gestures keep working.
        CoperatingCapacityChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (DEBUG)
                    Log.d(TAG, "layout onTouch");

                int selPart = CoperatingCapacityChartView.checkSelectBarItem(event);
                if (selPart != -1) {
                    indexSelectLine = selPart;
                    Message message = handler.obtainMessage();
                    message.what = HANDLER_REFRESH_LISTVIEW;
                    handler.sendMessage(message);
                }

                return CoperatingCapacityChartView.onTouchEvent(event);
            }
        });
        layoutTrend.addView(CoperatingCapacityChartView);
        // Applies the restored mode before the first data arrives.
        if (isShowChart) {
            layoutTrend.setVisibility(View.GONE);
        } else {
            layoutTrend.setVisibility(View.VISIBLE);
        }

        // The season adapter receives the chart itself, so it can move the chart selection
        // directly; Adapter only receives content in the handler when isShowChart is true.
        fourSeasonAdapter = new FourSeasonAdapter(activity, CoperatingCapacityChartView);
        adapter = new Adapter();

        listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
        // Tapping a season row moves the chart's selected bar and records the row in
        // indexSelectLine, so a later HANDLER_UPDATE_LAYOUT keeps the same selection.
        fourSeasonAdapter.setmOnItemClickInterface(new FourSeasonAdapter.OnItemClickInterface() {
            @Override
            public void onItemClick(int selectYear) {
                CoperatingCapacityChartView.setSelectBarItem(selectYear);
                CoperatingCapacityChartView.invalidate();
                indexSelectLine = selectYear;
                fourSeasonAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(fourSeasonAdapter);

        contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
        noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return layout_2;
    }

    /**
     * Drops queued handler messages so none touches views after they are destroyed. It closes both
     * list popups so they do not outlive the views they are anchored to.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (mfunctionlistpopupwindow != null) {
            mfunctionlistpopupwindow.dismiss();
        }
        if (fourSeasonTimePopupwindow != null) {
            fourSeasonTimePopupwindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the stock code under the key onCreate reads when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", idCode);
    }

    /**
     * Re-reads the shared season index, because another page may have changed it. It then replays
     * a click on the saved tab so that tab's refresh-or-request path runs. The tab buttons must
     * exist, so this needs onCreateView to have run.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        changeSubjectPercent = 0;
        seasonTimeIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        if (upTabIndex == 0) {
            leftTableText.performClick();
        } else if (upTabIndex == 1) {
            centerTableText.performClick();
        } else if (upTabIndex == 2) {
            rightTableText.performClick();
        }
    }

    /**
     * A null code becomes an empty string. The cached sheet is dropped so the next tab click
     * requests data for the new stock instead of redrawing the previous one; stkItem itself must
     * not be null.
     */
    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        if (stkItem.code != null) {
            idCode = stkItem.code;
        } else {
            idCode = "";
        }
        // 清空歷史資料
        mNativeBalanceSheet = null;
    }

    /**
     * Built without an explicit looper, so it runs on the looper of the thread that creates the
     * fragment. Both network callbacks post here instead of touching views themselves.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT://刷新表
                    // A message without obj comes from a failed or timed-out request. It shows the
                    // content area with the cached sheet, or the no-data text when none is held.
                    if (msg.obj == null) {
                        contentLayout.setVisibility(mNativeBalanceSheet == null ? View.GONE : View.VISIBLE);
                        noDataText.setVisibility(mNativeBalanceSheet == null ? View.VISIBLE : View.GONE);
                        return true;
                    }
                    // The drawing below reads some lists from this message's sheet and some from
                    // the cached one. The visibility check, however, looks only at the cache: if
                    // setSTKItem cleared the cache after this message was posted, the no-data text
                    // is shown instead.
                    NativeBalanceSheet sheet = (NativeBalanceSheet) msg.obj;
                    if (mNativeBalanceSheet == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }

                    // Refreshes the spinner label and the per-tab titles, now that the views have
                    // widths.
                    function_item_spinner.setText(functionItem[selectFunctionItemIndex]);
                    setTitleContnet();

                    // Gives the chart the list chosen by tab and function item, that tab's colour
                    // row, and the tab index as the last argument. It then restores the selected
                    // line.
                    if (upTabIndex == 0) {
                        if (selectFunctionItemIndex == 0) {
                            CoperatingCapacityChartView.setData(sheet.pic_unit_q, itemProfitColor[upTabIndex], 0);
                            CoperatingCapacityChartView.postInvalidate();
                        } else {
                            CoperatingCapacityChartView.setData(sheet.pic_total, itemProfitColor[upTabIndex], 0);
                            CoperatingCapacityChartView.postInvalidate();
                            layoutTrend.setVisibility(View.VISIBLE);
                        }
                        CoperatingCapacityChartView.setSelectLineIndex(indexSelectLine);
                    } else if (upTabIndex == 1) {
                        if (selectFunctionItemIndex == 0) {
                            CoperatingCapacityChartView.setData(sheet.rate_unit_q, itemProfitColor[upTabIndex], 1);
                            CoperatingCapacityChartView.postInvalidate();
                            layoutTrend.setVisibility(View.VISIBLE);
                        } else {
                            CoperatingCapacityChartView.setData(mNativeBalanceSheet.rate_total, itemProfitColor[upTabIndex], 1);
                            CoperatingCapacityChartView.postInvalidate();
                            layoutTrend.setVisibility(View.VISIBLE);
                        }
                        CoperatingCapacityChartView.setSelectLineIndex(indexSelectLine);
                    } else {
                        if (selectFunctionItemIndex == 0) {
                            CoperatingCapacityChartView.setData(mNativeBalanceSheet.list_unit_q, itemProfitColor[upTabIndex], 2);
                            CoperatingCapacityChartView.postInvalidate();
                        } else {
                            CoperatingCapacityChartView.setData(mNativeBalanceSheet.list_total, itemProfitColor[upTabIndex], 2);
                            CoperatingCapacityChartView.postInvalidate();
                        }
                        CoperatingCapacityChartView.setSelectLineIndex(indexSelectLine);
                    }

                    // Resetting the adapter makes the ListView rebuild its rows from scratch.
                    // getContent returns a shallow copy, so the adapter has its own list while the
                    // items inside are shared with the sheet.
                    listView.setAdapter(fourSeasonAdapter);
                    ArrayList<NativeProfitLossItem> autoValue = null;
                    if (mNativeBalanceSheet != null) {
                        autoValue = getContent(mNativeBalanceSheet);
                        fourSeasonAdapter.setAutoContent(autoValue);
                        fourSeasonAdapter.notifyDataSetChanged();
                        fourSeasonAdapter.notifyDataSetInvalidated();
                    }
                    // Passes the current season-time choice on every rebuild, so a season change
                    // posted from the popup takes effect here.
                    fourSeasonAdapter.setSeasonIndex(seasonTimeIndex);
                    CoperatingCapacityChartView.invalidate();

                    // In this mode the trend layout is hidden and Adapter is filled from this
                    // message's sheet.
                    if (isShowChart) {
                        layoutTrend.setVisibility(View.GONE);
                        adapter.setContent(sheet);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Only the chart/list visibility changes here; nothing is re-sliced from the
                // sheet.
                case HANDLER_UPDATE_YEAR:
                    if (isShowChart) {
                        layoutTrend.setVisibility(View.GONE);
                    } else {
                        layoutTrend.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Makes the season list and the chart follow indexSelectLine: the list highlights
                // and scrolls to that row, and the chart moves its dashed line to the same bar.
                case HANDLER_REFRESH_LISTVIEW:
                    fourSeasonAdapter.setSelectIndex(indexSelectLine);
                    fourSeasonAdapter.notifyDataSetInvalidated();
                    listView.setSelection(indexSelectLine);

                    //虚线移动
                    CoperatingCapacityChartView.setSelectBarItem(indexSelectLine);//设置选择线位置
                    CoperatingCapacityChartView.invalidate();
                    break;
                default:
                    // Returning false for unknown codes lets the Handler fall back to its own
                    // handleMessage.
                    return false;
            }
            return true;
        }
    });

    /**
     * The picker returns all three column indexes, so index needs at least three entries. They are
     * stored and persisted, the header cells lose their highlight, and the page is redrawn from
     * the cache or, without one, refetched.
     */
    PickerViewFunctionListInterface pickerListener = new PickerViewFunctionListInterface() {
        @Override
        public void selectTabItem(int[] index) {
            item1Index = index[0];
            item2Index = index[1];
            item3Index = index[2];

            putIntPref(TAG + "item1Index", item1Index);
            putIntPref(TAG + "item2Index", item2Index);
            putIntPref(TAG + "item3Index", item3Index);
            arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
            itemQ1.setBackgroundColor(0xFF182125);
            itemQ2.setBackgroundColor(0xFF182125);
            itemQ3Layout.setBackgroundColor(0xFF182125);
            itemQ3.setBackgroundColor(0xFF182125);
            itemQ1.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            itemQ2.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            itemQ3.setTextColor(ITEM_TEXT_DEFAULT_COLOR);

            Message message = handler.obtainMessage();
            if (changeSubjectPercent == 0 && mNativeBalanceSheet != null) {
                message.obj = mNativeBalanceSheet;
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
                return;
            }
            if (CommonInfo.isRDX()) {
                sendRDXTel();
            } else {
                sendTel();
            }
        }
    };

    /**
     * Runs when a picker closes without a choice, putting back the same default cell colours that
     * pickerListener sets after a choice.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
            itemQ1.setBackgroundColor(0xFF182125);
            itemQ2.setBackgroundColor(0xFF182125);
            itemQ3Layout.setBackgroundColor(0xFF182125);
            itemQ3.setBackgroundColor(0xFF182125);
            itemQ1.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            itemQ2.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            itemQ3.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        }
    };

    /**
     * Builds the "SpNewFinRatio3" request for the current stock code and publishes it. The reply
     * arrives in RDXCallback. A negative return code means the request was not sent, so the error
     * text is shown and the progress dialog closed at once.
     */
    private void sendRDXTel() {
        String value = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewFinRatio3", idCode);
        int rtnCode = PublishTelegram.getInstance().publishD2QTelegram(value, RDXCallback);
        if (rtnCode < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(rtnCode));
            progressDialog.dismissProgressDialog();
        }
    }

    /**
     * Sends the same request over the other path with channel "S". The reply arrives in queryTW,
     * and a negative return code only shows the error text.
     */
    private void sendTel() {
        String value = FunctionTelegram.getInstance().getSpStockAfter("SpNewFinRatio3", idCode);
        int rtnCode = PublishTelegram.getInstance().send("S", value, queryTW);
        if (rtnCode < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(rtnCode));
        }
    }

    /**
     * Handles RDX replies, which carry their payload in telegramData.json. Success and failure
     * both end by posting HANDLER_UPDATE_LAYOUT, so the page always leaves its waiting state.
     */
    private ICallback RDXCallback = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            NativeBalanceSheet returnValue;
            // Closed before any checks, so the dialog goes away on both success and failure.
            progressDialog.dismissProgressDialog();
            // A response is taken as successful when both codes are 0 and the result code parsed
            // from the JSON is "000".
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 &&
                    "000".equals(ParserTelegram.parseResult(telegramData.json))) {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);

                // The JSON is parsed twice, so the message carries one sheet object and the cache
                // holds another with the same content.
                returnValue = ParserTelegram.parserSpNewFinRatio3(telegramData.json);
                mNativeBalanceSheet = ParserTelegram.parserSpNewFinRatio3(telegramData.json);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                message.obj = returnValue;
                handler.sendMessage(message);
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }

        // A timeout is treated like a failure: a message and a post without a sheet. The cache is
        // left as it was.
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };

    /**
     * Handles replies on the non-RDX path, whose payload is raw content turned into a string by
     * STKItemUtility.readString before the result code is parsed.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            NativeBalanceSheet returnValue;
            String responseCode = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && responseCode.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                }

                //解析傳入取的協議資料
                returnValue = ParserTelegram.parserSpNewFinRatio3(STKItemUtility.readString(telegramData.content));
                // Parsed a second time for the cache, like the RDX path, so message and cache hold
                // separate but equal sheets.
                mNativeBalanceSheet = ParserTelegram.parserSpNewFinRatio3(STKItemUtility.readString(telegramData.content));

                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                message.obj = returnValue;
                handler.sendMessage(message);
            } else {
                // Unlike the RDX path, a failed reply here clears the cache, so the handler shows
                // the no-data text.
                mNativeBalanceSheet = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }

        // On timeout the cache is kept, so the previous sheet, if any, stays on screen.
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };


    /**
     * Rows of the function popup. selectedIndex is copied from selectFunctionItemIndex when the
     * adapter is built and then tracks taps, so it marks the current choice in blue.
     */
    private class popupAdapter extends BaseAdapter {
        String[] value;
        String add = "";
        int selectedIndex;

        public popupAdapter(String[] names, boolean isSubTitle) {
            value = names;
            selectedIndex = selectFunctionItemIndex;
        }

        @Override
        public int getCount() {
            return value.length;
        }

        @Override
        public Object getItem(int position) {
            return value[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused when the ListView supplies a recycled view, so text size, label,
            // colour and click listener are all set on every call.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }
            TextView itemText = (TextView) convertView.findViewById(R.id.textview_item);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
            itemText.setText(add + value[position]);
            if (position == selectedIndex) {
                itemText.setBackgroundColor(0xFF0C8BCE);
            } else {
                itemText.setBackgroundColor(0xFF2D3236);
            }
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Taps on the current item only close the popup. A new item updates both
                    // indexes and posts a rebuild with the cached sheet, which may be null and
                    // then shows the no-data text. The message is handled after this listener
                    // returns on the same thread, so the selection resets below are already in
                    // place when the rebuild runs.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        selectFunctionItemIndex = position;

                        Message message = handler.obtainMessage();
                        message.obj = mNativeBalanceSheet;
                        message.what = HANDLER_UPDATE_LAYOUT;
                        handler.sendMessage(message);

                        indexSelectYear = 0;
                        indexSelectLine = -1;
                        CoperatingCapacityChartView.setSelectLineIndex(indexSelectLine);
                        function_item_spinner.setText(functionItem[selectedIndex]);
                    }
                    mfunctionlistpopupwindow.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Returns a shallow copy of the list for the current tab and function item. Tab 0 uses pic
     * lists, tab 1 rate lists and tab 2 list lists, with the unit_q list for item 0 and the total
     * list otherwise. Any other pair ends in list_total, and Adapter.setContent and the pickers
     * follow the same mapping.
     */
    public ArrayList<NativeProfitLossItem> getContent(NativeBalanceSheet value) {
        if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
            return ((ArrayList<NativeProfitLossItem>) value.pic_unit_q.clone());
        } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
            return ((ArrayList<NativeProfitLossItem>) value.pic_total.clone());
        } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
            return ((ArrayList<NativeProfitLossItem>) value.rate_unit_q.clone());
        } else if (upTabIndex == 1 && selectFunctionItemIndex == 1){
            return ((ArrayList<NativeProfitLossItem>) value.rate_total.clone());
        } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
            return ((ArrayList<NativeProfitLossItem>) value.list_unit_q.clone());
        } else {
            return ((ArrayList<NativeProfitLossItem>) value.list_total.clone());
        }
    }

    /**
     * Row adapter for list mode. Each row is one subject, and its three cells show that subject's
     * value from the header's three chosen items. setContent must run before the first getView,
     * since it sets the text size and the list.
     */
    private class Adapter extends BaseAdapter {

        private ArrayList<NativeProfitLossItem> value_item;
        private String percent;
        private NativeBalanceSheet value;
        private int text_size;
        private int colume_width;

        private final int textColor = 0xFFE1E1E1;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;

        /**
         * The row count is the length of the data array of the item in the first header column. An
         * empty or unset list gives 0 rows; item1Index must be below the list size, which is the
         * range checkIndex keeps.
         */
        @Override
        public int getCount() {
            if (value_item == null || value_item.size() == 0) return 0;
            if (value_item.get(item1Index) == null)
                return 0;
            return value_item.get(item1Index).data.length;
        }

        @Override
        public Object getItem(int position) {
            return value_item.get(item1Index).data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Builds the holder once per new row view and keeps it in the view's tag; the subject
            // icon takes its width from text_size as set by setContent.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.native_profit_loss_item, parent, false);
                holder.subject = (TextView) convertView.findViewById(R.id.item_subject);

                holder.subjectIcon = (TextView) convertView.findViewById(R.id.subject_icon);
                holder.subjectIcon.getLayoutParams().width = text_size;
                holder.subjectIcon.setVisibility(View.VISIBLE);
                holder.subjectIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity, 12));
                holder.subjectIcon.setText(activity.getResources().getString(R.string.Circle));

                holder.quarter1 = (TextView) convertView.findViewById(R.id.item_q1);
                holder.quarter2 = (TextView) convertView.findViewById(R.id.item_q2);
                holder.quarter3 = (TextView) convertView.findViewById(R.id.item_q3);

                convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row matching indexSelectLine gets the selected colour; every other row is
            // painted back to the background colour, because recycled views may carry an old
            // highlight.
            if (indexSelectLine != -1 && position == indexSelectLine) {
                convertView.setBackgroundColor(SelColor);
            } else {
                convertView.setBackgroundColor(BGColor);
            }

            // Row position indexes both subjectList and the tab's colour row, so each must have
            // more entries than the row count from getCount.
            holder.subject.setText(subjectList[position]);

            holder.subject.setTextColor(itemProfitColor[upTabIndex][position]);
            holder.subjectIcon.setTextColor(itemProfitColor[upTabIndex][position]);
            holder.subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            // Each cell shows "--" when the column's item or that row's value is null; otherwise
            // it shows the value followed by its unit string when one exists. For example, a value
            // 12.5 with unit "%" shows as 12.5%.
            if (value_item == null || value_item.get(item1Index) == null || value_item.get(item1Index).data[position] == null) {
                holder.quarter1.setText("--");
            } else {
                holder.quarter1.setText(value_item.get(item1Index).data[position] + (value_item.get(item1Index).dataUnitStr[position] == null ? "" : value_item.get(item1Index).dataUnitStr[position]));
            }
            holder.quarter1.setTextColor(textColor);
            holder.quarter1.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            if (value_item == null || value_item.get(item2Index) == null || value_item.get(item2Index).data[position] == null) {
                holder.quarter2.setText("--");
            } else {
                holder.quarter2.setText(value_item.get(item2Index).data[position] + (value_item.get(item2Index).dataUnitStr[position] == null ? "" : value_item.get(item2Index).dataUnitStr[position]));
            }
            holder.quarter2.setTextColor(textColor);
            holder.quarter2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            if (value_item == null || value_item.get(item3Index) == null || value_item.get(item3Index).data[position] == null) {
                holder.quarter3.setText("--");
            } else {
                holder.quarter3.setText(value_item.get(item3Index).data[position] + (value_item.get(item3Index).dataUnitStr[position] == null ? "" : value_item.get(item3Index).dataUnitStr[position]));
            }
            holder.quarter3.setTextColor(textColor);
            holder.quarter3.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            holder.subject.invalidate();
            holder.quarter1.invalidate();
            holder.quarter2.invalidate();
            holder.quarter3.invalidate();
            // Rows 0 to 3 move the chart's selection line and record indexSelectLine. Later rows
            // are only painted; notifyDataSetChanged then redraws all rows, and the
            // indexSelectLine check decides their final colour.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder h = (ViewHolder) v.getTag();
                    if (position >= itemColor.length) {//只有4項才有趨勢圖
                        v.setBackgroundColor(SelColor);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    CoperatingCapacityChartView.setSelectLineIndex(position);
                    CoperatingCapacityChartView.invalidate();
                    indexSelectLine = position;
                    v.setBackgroundColor(SelColor);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Stores the sheet and picks the list the same way getContent does. Changing one mapping
         * without the other would make this list and the season list show different data.
         */
        public void setContent(NativeBalanceSheet allItem) {
            value = allItem;
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            colume_width = (int) (UICalculator.getWidth(activity) / 4f);
            if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                value_item = ((ArrayList<NativeProfitLossItem>) value.pic_unit_q.clone());
            } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
                value_item = ((ArrayList<NativeProfitLossItem>) value.pic_total.clone());
            } else if (upTabIndex == 1 && selectFunctionItemIndex == 0){
                value_item = ((ArrayList<NativeProfitLossItem>) value.rate_unit_q.clone());
            } else if (upTabIndex == 1 && selectFunctionItemIndex == 1){
                value_item = ((ArrayList<NativeProfitLossItem>) value.rate_total.clone());
            } else if (upTabIndex == 2 && selectFunctionItemIndex == 0){
                value_item = ((ArrayList<NativeProfitLossItem>) value.list_unit_q.clone());
            } else {
                value_item = ((ArrayList<NativeProfitLossItem>) value.list_total.clone());
            }
            percent = "%";
        }

    }

    /**
     * Rows of the season-time popup. The current seasonTimeIndex is shown in blue. Choosing a
     * different row stores it under the shared key, clears the selected line and posts a rebuild
     * with the cached sheet. Tapping the current row only closes the popup.
     */
    private class FourSeasonTimePopAdapter extends BaseAdapter {
        private String[] seasonName;

        public FourSeasonTimePopAdapter(String[] names,
                                        boolean isSubTitle) {
            seasonName = names;
        }

        @Override
        public int getCount() {
            return seasonName.length;
        }

        @Override
        public Object getItem(int position) {
            return seasonName[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        @SuppressWarnings("deprecation")
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.listpopup_item, parent, false);
            }
            TextView itemText = (TextView) convertView
                    .findViewById(R.id.textview_item);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
            itemText.setText(seasonName[position]);
            // seasonTimeIndex is a field of the fragment, so this highlight follows choices made
            // elsewhere once refreshData has re-read the shared key.
            if (position == seasonTimeIndex) {
                itemText.setBackgroundColor(0xFF0C8BCE);
            } else {
                itemText.setBackgroundColor(0xFF2D3236);
            }
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (seasonTimeIndex != position) {
                        seasonTimeIndex = position;
                        putIntPref("commonFourSeasonTimeIndex", position);
                        indexSelectLine = -1;

                        Message message = handler.obtainMessage();
                        message.obj = mNativeBalanceSheet;
                        message.what = HANDLER_UPDATE_LAYOUT;
                        handler.sendMessage(message);
                    }
                    fourSeasonTimePopupwindow.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Sets the season-column title and the per-tab column titles, each tinted with the matching
     * entry of the tab's colour row. Tab 0 shows five titles, tab 1 four and tab 2 two, and the
     * unused ones are hidden; any other upTabIndex leaves the titles unchanged. Each title is
     * fitted to its view's current width, which is 0 before layout.
     */
    private void setTitleContnet() {
        if (upTabIndex == 0) {
            fourSeasonTitle1.setVisibility(View.VISIBLE);
            fourSeasonTitle2.setVisibility(View.VISIBLE);
            fourSeasonTitle3.setVisibility(View.VISIBLE);
            fourSeasonTitle4.setVisibility(View.VISIBLE);
            fourSeasonTitle5.setVisibility(View.VISIBLE);
            // Tab 0 labels the season column with a unit suffix; tabs 1 and 2 use a plain season
            // label.
            UICalculator.setAutoText(fourSeasonTimeTitle, "季/%", fourSeasonTimeTitle.getWidth(), UICalculator.getRatioWidth(activity, 12));
            UICalculator.setAutoText(fourSeasonTitle1, "營業收入", fourSeasonTitle1.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][0]);
            UICalculator.setAutoText(fourSeasonTitle2, "營收利益", fourSeasonTitle2.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][1]);
            UICalculator.setAutoText(fourSeasonTitle3, "稅前淨利", fourSeasonTitle3.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][2]);
            UICalculator.setAutoText(fourSeasonTitle4, "稅後淨利", fourSeasonTitle4.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][3]);
            UICalculator.setAutoText(fourSeasonTitle5, "EPS(元)", fourSeasonTitle5.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][4]);
        }
        if (upTabIndex == 1) {
            fourSeasonTitle1.setVisibility(View.VISIBLE);
            fourSeasonTitle2.setVisibility(View.VISIBLE);
            fourSeasonTitle3.setVisibility(View.VISIBLE);
            fourSeasonTitle4.setVisibility(View.VISIBLE);
            fourSeasonTitle5.setVisibility(View.GONE);
            UICalculator.setAutoText(fourSeasonTimeTitle, "季別", fourSeasonTimeTitle.getWidth(), UICalculator.getRatioWidth(activity, 12));
            UICalculator.setAutoText(fourSeasonTitle1, "應收帳款", fourSeasonTitle1.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][0]);
            UICalculator.setAutoText(fourSeasonTitle2, "存貨", fourSeasonTitle2.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][1]);
            UICalculator.setAutoText(fourSeasonTitle3, "固定資產", fourSeasonTitle3.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][2]);
            UICalculator.setAutoText(fourSeasonTitle4, "總資產", fourSeasonTitle4.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][3]);
        }
        if (upTabIndex == 2) {
            fourSeasonTitle1.setVisibility(View.VISIBLE);
            fourSeasonTitle2.setVisibility(View.VISIBLE);
            fourSeasonTitle3.setVisibility(View.GONE);
            fourSeasonTitle4.setVisibility(View.GONE);
            fourSeasonTitle5.setVisibility(View.GONE);
            UICalculator.setAutoText(fourSeasonTimeTitle, "季別", fourSeasonTimeTitle.getWidth(), UICalculator.getRatioWidth(activity, 12));
            UICalculator.setAutoText(fourSeasonTitle1, "平均收現天數", fourSeasonTitle1.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][0]);
            UICalculator.setAutoText(fourSeasonTitle2, "平均售貨天數", fourSeasonTitle2.getWidth(), UICalculator.getRatioWidth(activity, 12), itemProfitColor[upTabIndex][1]);
        }
    }

    /**
     * Cached child views of one Adapter row, stored in the row's tag so getView and row clicks
     * skip findViewById on reused views.
     */
    private class ViewHolder {
        TextView subject;
        TextView subjectIcon;
        TextView quarter1;
        TextView quarter2;
        TextView quarter3;
    }
}
