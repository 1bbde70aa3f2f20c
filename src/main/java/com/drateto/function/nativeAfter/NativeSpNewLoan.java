/*
 * Shows a stock's margin loan history in one of three modes, each with its own bar chart above a
 * matching list. refreshData sends a request through one of two paths. Each path's callback parses
 * the JSON reply, keeps its root.item array, hands the reply to the list adapter and posts
 * HANDLER_UPDATE_LAYOUT. The handler then shows either the content or the no-data text, feeds the
 * chart for the current showMode, and restyles the titles and tabs. showMode, column4ShowMode and
 * isShowChart are saved to preferences. select_line ties a chart bar to a list row: chart touches
 * and row taps both change it and post messages that bring the other side into line. The adapter
 * and views are created in onCreateView, which must run before setSTKItem or any reply arrives.
 */
package com.drateto.function.nativeAfter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.nativeafter.NativeAfterSpNewLoanHoldChartView;
import com.drateto.widget.nativeafter.NativeAfterSpNewLoanInOutChartView;
import com.drateto.widget.nativeafter.NativeAfterSpNewLoanRatioChartView;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新融資卷Fragment
 */
public class NativeSpNewLoan extends NativeAfterBaseFragment {

    /**
     * Every preference key is built as TAG plus a suffix, so renaming the class changes the keys
     * and the saved settings are no longer found.
     */
    private static String TAG = NativeSpNewLoan.class.getSimpleName();
    /**
     * Gates the Log.d calls in the callbacks, touch listeners and setSTKItem.
     */
    private static boolean DEBUG = false;

    /**
     * One fifth of the screen width, computed in onCreateView.
     */
    private int txtWidth = 0;

    /**
     * The whole parsed reply. The handler treats null, a missing root, or a root.rc other than
     * "000" as no data.
     */
    private JSONObject jsonData;

    /**
     * The root.item array taken from jsonData. When it is null, HANDLER_REFRESH_CHART does nothing
     * and HANDLER_UPDATE_LAYOUT clears the chart selection.
     */
    private JSONArray item;
    private TextView firstTitle;
    private TextView secondTitle;
    private TextView thirdTitle;
    private TextView fourthTitle;

    private LinearLayout tabLayout;
    private DratetoButton inout;
    private DratetoButton hold;
    private DratetoButton ratio;
    private LinearLayout chartLayout;
    private NativeAfterSpNewLoanInOutChartView inOutChart;
    private NativeAfterSpNewLoanHoldChartView holdChart;
    private NativeAfterSpNewLoanRatioChartView ratioChart;
    private LinearLayout listviewTitle;
    private LinearLayout contentLayout;
    /**
     * One row per showMode. Index 0 is the date title and indexes 1 to 3 are the first three
     * column titles. Index 4 is used as the fourth title in every mode except 0, where
     * column4Title is used instead.
     */
    private String[][] listViewTitleText;
    private ListView listView;
    private Adapter adapter;
    private Drawable down;
    private Drawable up;
    /**
     * Dropdown anchored to the fourth title that offers the column4Title choices. The click
     * listener only opens it when showMode is 0.
     */
    private ListPopupWindow mlistpopupwindow;
    /**
     * One row per showMode and one column per title (first to fourth), read by refreshTitle. The
     * first two values in rows 0 and 1 are the bar colors passed to the in/out and hold charts,
     * and the first value in row 2 is the ratio chart's bar color.
     */
    final int[][] colorTable = {
            {-15954993, -1684162, -8946047, -20736},
            {-15954993, -1684162, -20736, -20736},
            {-15954993, -20736, -20736, -8946047}};

    /**
     * Text colors for unselected and selected tab buttons, applied in the tab styling loops.
     */
    private final int ITEM_TEXT_DEFAULT_COLOR = -6050126;
    private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
    private final int ITEM_COLOR = -8946047;
    private LinearLayout chartViewLayout;
    private String idCode;
    private View layout_2;
    private ImageView icon;
    /**
     * Whether the chart area is shown; the icon toggle flips it and it is persisted. When false,
     * the handler hides chartLayout and only the list remains.
     */
    private boolean isShowChart = true;
    private boolean isShowChartDefault = true;

// 0:inout; 1:hold; 2:ratio
    private int showMode = 0;
    private int showModeDefault = 0;
    /**
     * Passed with the default to getIntPrefLimited when showMode is restored in onCreate.
     */
    private int showModeLimit = 2;

    /**
     * Index into column4Title. In mode 0 it picks whether the fourth list column reads key "h"
     * (value 0) or key "i" (value 1).
     */
    private int column4ShowMode = 0; // 0: 股價; 1: 股價幅度
    private int column4ShowModeDefault = 0;
    private int column4ShowModeLimit = 1;

    private String[] column4Title = {"股價", "股價幅度"};

    /**
     * Selected row and bar index, shared by the list and the charts; -1 means nothing is selected.
     * Chart touches, row taps and tab switches write it.
     */
    private int select_line = -1;
    /**
     * Message codes handled by the handler below. The last one chains into HANDLER_REFRESH_CHART.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;
    private final int HANDLER_REFRESH_CHART = 1;
    private final int HANDLER_REFRESH_LISTVIEW = 2;
    /**
     * Only selections below this index are passed to a chart; higher indexes clear the chart
     * highlight. For example, select_line 20 sends -1 to the chart while row 20 stays highlighted
     * in the list.
     */
    protected int visibleBarLimit = 15;
    /**
     * Callback for the RDX request path; the reply text is read from telegramData.json. It
     * dismisses the progress dialog first, and every branch, including the timeout, posts
     * HANDLER_UPDATE_LAYOUT so the screen always updates. The failure branches leave jsonData and
     * item as they were, so the update redraws whatever was stored before.
     */
    private ICallback RDXCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                // The reply counts as usable only when the result code parsed from it is "000";
                // any other falls through to the toast branch. The result code is checked again
                // under root.rc when the layout updates.
                if ("000".equals(ParserTelegram.parseResult(telegramData.json))) {
                    if (DEBUG) {
                        Log.d(TAG, "telegramData.content=" + telegramData.json);
                    }
                    try {
                        // If any parse step throws, jsonData is set to null, so the layout update
                        // shows the no-data text.
                        jsonData = new JSONObject(telegramData.json);
                        item = jsonData.getJSONObject("root").getJSONArray("item");
                        adapter.setContent(jsonData, showMode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonData = null;
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else {
                    ToastUtility.showMessage(activity, telegramData.message);

                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                }
            } else {
                ToastUtility.showMessage(activity, telegramData.message);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };
    /**
     * Callback for the "S" send path; the reply comes as telegramData.content and is turned into a
     * String by STKItemUtility.readString. Unlike the RDX callback, it does not dismiss the
     * progress dialog, and its failure branch clears jsonData, item and the adapter before the
     * layout update.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            // The result code is parsed before the gateway codes are checked, so readString and
            // parseResult run even for failed replies.
            String rc = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if (telegramData.gatewayCode == 0
                && telegramData.peterCode == 0
                && rc.equals("000")) {

                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                }
                try {
                    jsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
                    item = jsonData.getJSONObject("root").getJSONArray("item");
                    adapter.setContent(jsonData, showMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonData = null;
                }

                Message msg = handler.obtainMessage();
                // The RDX callback posts the same message.
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            } else {
                jsonData = null;
                item = null;
                adapter.setContent(jsonData, showMode);
                ToastUtility.showMessage(activity, telegramData.message);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };
    /**
     * Created during field initialization with the Handler(Callback) constructor, so it uses the
     * Looper of the thread that builds the fragment. All view changes go through its messages,
     * including those triggered from the network callbacks.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT:
                    try {
                        // Gate for the rest of the update: root.rc must be "000", otherwise the
                        // content is hidden, the no-data text is shown and the method returns
                        // before touching the charts, titles or tabs.
                        if (jsonData != null && jsonData.has("root")) {
                            String rc = jsonData.getJSONObject("root").getString("rc");
                            if (rc.equals("000")) {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                            } else {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                return true;
                            }
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }

                    // Each mode passes the whole reply to its own chart with two color arrays,
                    // shows that chart and hides the other two. The chart selection follows the
                    // same visibleBarLimit rule as HANDLER_REFRESH_CHART.
                    if (isShowChart) {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();
                        if (showMode == 0) {
                            inOutChart.setData(jsonData, new int[]{-15954993, -1684162}, new int[]{-20736});
                            inOutChart.setVisibility(View.VISIBLE);
                            if (item != null) {
                                // For example, select_line 3 highlights bar 3, and -1 is passed
                                // through unchanged, which clears the highlight.
                                if (select_line < visibleBarLimit) {
                                    inOutChart.setSelectBarItem(select_line);
                                } else {
                                    inOutChart.setSelectBarItem(-1);
                                }
                            } else {
                                inOutChart.setSelectBarItem(-1);
                            }
                            holdChart.setVisibility(View.GONE);
                            ratioChart.setVisibility(View.GONE);
                            inOutChart.invalidate();
                        } else if (showMode == 1) {
                            holdChart.setData(jsonData, new int[]{-15954993, -1684162}, new int[]{-20736});
                            holdChart.setVisibility(View.VISIBLE);
                            if (item != null) {
                                if (select_line < visibleBarLimit) {
                                    holdChart.setSelectBarItem(select_line);
                                } else {
                                    holdChart.setSelectBarItem(-1);
                                }
                            } else {
                                holdChart.setSelectBarItem(-1);
                            }
                            inOutChart.setVisibility(View.GONE);
                            ratioChart.setVisibility(View.GONE);
                            holdChart.invalidate();
                        } else if (showMode == 2) {
                            ratioChart.setData(jsonData, new int[]{-15954993}, new int[]{-20736});
                            ratioChart.setVisibility(View.VISIBLE);
                            if (item != null) {
                                if (select_line < visibleBarLimit) {
                                    ratioChart.setSelectBarItem(select_line);
                                } else {
                                    ratioChart.setSelectBarItem(-1);
                                }
                            } else {
                                ratioChart.setSelectBarItem(-1);
                            }
                            inOutChart.setVisibility(View.GONE);
                            holdChart.setVisibility(View.GONE);
                            ratioChart.invalidate();
                        }
                    } else {
                        chartLayout.setVisibility(View.GONE);
                    }
                    // Must run after a mode change so that the column titles and colors match the
                    // rows the adapter is about to draw.
                    refreshTitle();

                    // The last child of tabLayout is skipped and never cast to DratetoButton. The
                    // earlier children must be the buttons, in the same order as their tags, so
                    // that child index i matches showMode i.
                    for (int i = 0; i < tabLayout.getChildCount() - 1; i++) {
                        if (i == showMode) {
                            tabLayout.getChildAt(i).setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                            ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(ITEM_TEXT_SELECT_COLOR);
                        } else {
                            tabLayout.getChildAt(i).setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                            ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                        }
                    }
                    // The adapter keeps its own showMode copy, so it must be updated before the
                    // rows are rebuilt.
                    adapter.setShowMode(showMode);
                    adapter.notifyDataSetInvalidated();
                    return true;
                // Moves only the highlight on the current chart; no new data is set. The final
                // else branch handles mode 2 and any other value.
                case HANDLER_REFRESH_CHART:
                    if (item == null)
                        return true;
                    if (showMode == 0) {
                        if (item != null) {
                            if (select_line < visibleBarLimit) {
                                inOutChart.setSelectBarItem(select_line);
                            } else {
                                inOutChart.setSelectBarItem(-1);
                            }
                        } else {
                            inOutChart.setSelectBarItem(-1);
                        }
                        inOutChart.invalidate();
                    } else if (showMode == 1) {
                        if (item != null) {
                            if (select_line < visibleBarLimit) {
                                holdChart.setSelectBarItem(select_line);
                            } else {
                                holdChart.setSelectBarItem(-1);
                            }
                        } else {
                            holdChart.setSelectBarItem(-1);
                        }
                        holdChart.invalidate();
                    } else {
                        if (item != null) {
                            if (select_line < visibleBarLimit) {
                                ratioChart.setSelectBarItem(select_line);
                            } else {
                                ratioChart.setSelectBarItem(-1);
                            }
                        } else {
                            ratioChart.setSelectBarItem(-1);
                        }
                        ratioChart.invalidate();
                    }
                    return true;
                // Posted by the chart touch listeners. It rebuilds the rows, scrolls the list to
                // select_line, then chains HANDLER_REFRESH_CHART so the touched chart redraws its
                // highlight.
                case HANDLER_REFRESH_LISTVIEW:
                    adapter.setShowMode(showMode);
                    adapter.notifyDataSetInvalidated();
                    listView.setSelection(select_line);
                    listView.invalidate();
                    handler.sendEmptyMessage(HANDLER_REFRESH_CHART);
                    return false;
            }
            return false;
        }
    });

    /**
     * Sets the four column titles from showMode. Example: showMode 1 gives the first title
     * listViewTitleText[1][1] in color colorTable[1][0]. Only mode 0 shows the column4Title choice
     * with the down arrow that marks the dropdown, and mode 2 hides the fourth title entirely. The
     * date title is set only once, in onCreateView.
     */
    private void refreshTitle() {
        firstTitle.setTextColor(colorTable[showMode][0]);
        firstTitle.setText(listViewTitleText[showMode][1]);
        secondTitle.setTextColor(colorTable[showMode][1]);
        secondTitle.setText(listViewTitleText[showMode][2]);
        thirdTitle.setTextColor(colorTable[showMode][2]);
        thirdTitle.setText(listViewTitleText[showMode][3]);
        fourthTitle.setTextColor(colorTable[showMode][3]);
        if (showMode == 0) {
            fourthTitle.setText(column4Title[column4ShowMode]);
            fourthTitle.setCompoundDrawables(null, null, down, null);
            // Gap between the fourth title's text and its arrow drawable.
            fourthTitle.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
        } else {
            fourthTitle.setText(listViewTitleText[showMode][4]);
            fourthTitle.setCompoundDrawables(null, null, null, null);
        }

        if (showMode == 2) {
            fourthTitle.setVisibility(View.GONE);
        } else {
            fourthTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On first creation the stock id comes from the "stkID" argument; after recreation it comes
     * from the saved state written by onSaveInstanceState. The three view settings are restored
     * from preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            idCode = getArguments().getString("stkID", "");
        } else {
            idCode = savedInstanceState.getString("stkID");
        }

        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
        showMode = getIntPrefLimited(TAG + "showMode", showModeDefault, showModeLimit);
        column4ShowMode = getIntPrefLimited(TAG + "column4ShowMode", column4ShowModeDefault, column4ShowModeLimit);
    }

    /**
     * Builds the views, sizes them with UICalculator, and wires the tabs, the chart/list toggle,
     * the chart touch listeners, the fourth-title dropdown and the list adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // Integer division of the screen width into five parts.
        txtWidth = (int) UICalculator.getWidth(activity) / 5;

        layout_2 = inflater.inflate(R.layout.native_sp_new_loan_layout, container, false);
        layout_2.setBackgroundColor(-15657962);

        // Screen width minus the 30-unit toggle square and 10 px, split four ways. For example,
        // with a width of 1080 and a 30-unit ratio width of 90: (1080 - 90 - 10) / 4 = 245.
        int btn_width = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 4;

        tabLayout = layout_2.findViewById(R.id.tab_layout);
        tabLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        inout = layout_2.findViewById(R.id.inout);
        inout.setText("進出");
        inout.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        // The tag equals the showMode this tab selects and is read back by the click listener; it
        // must also match the button's child index in tabLayout for the styling loops.
        inout.setTag(0);
        inout.getLayoutParams().width = btn_width;
        inout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches mode, persists it, and clears select_line so no row or bar stays
                // highlighted from the previous mode, then lets the handler redraw everything.
                int sp = (int) v.getTag();
                showMode = sp;
                putIntPref(TAG + "showMode", showMode);
                select_line = -1;
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        });

        hold = layout_2.findViewById(R.id.hold);
        hold.setText("資券餘額");
        hold.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        hold.setTag(1);
        hold.getLayoutParams().width = btn_width;
        hold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sp = (int) v.getTag();
                showMode = sp;
                putIntPref(TAG + "showMode", showMode);
                select_line = -1;
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        });

        ratio = layout_2.findViewById(R.id.ratio);
        ratio.setText("券資比");
        ratio.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        ratio.setTag(2);
        ratio.getLayoutParams().width = btn_width;
        ratio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int sp = (int) v.getTag();
                showMode = sp;
                putIntPref(TAG + "showMode", showMode);
                select_line = -1;
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        });
        // Same styling loop as in the handler, so the saved showMode's tab looks pressed before
        // any data arrives.
        for (int i = 0; i < tabLayout.getChildCount() - 1; i++) {
            if (i == showMode) {
                tabLayout.getChildAt(i).setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(ITEM_TEXT_SELECT_COLOR);
            } else {
                tabLayout.getChildAt(i).setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                ((DratetoButton) tabLayout.getChildAt(i)).setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            }
        }

        // Square button that toggles between chart-and-list and list-only; its icon reflects the
        // current isShowChart.
        RelativeLayout relativeLayout = layout_2.findViewById(R.id.icon_background);
        relativeLayout.getLayoutParams().width = (int) (UICalculator.getRatioWidth(activity, 30));
        relativeLayout.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 30));
        relativeLayout.setBackgroundColor(-13880779);
        icon = layout_2.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) (UICalculator.getRatioWidth(activity, 16));
        icon.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 12));

        if (isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        }

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips and persists the flag. A click already runs on the UI thread, so
                // runOnUiThread runs the block at once, swapping the icon and posting a full
                // layout update.
                isShowChart = !isShowChart;
                putBooleanPref(TAG + "isShowChart", isShowChart);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowChart) {
                            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
                        } else {
                            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
                        }
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);

                    }
                });
            }
        });

        chartLayout = layout_2.findViewById(R.id.chart_layout);

        chartViewLayout = layout_2.findViewById(R.id.chart_view_layout);
        // One third of the screen height minus twice a 14-unit ratio width.
        chartViewLayout.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3 - ((int) UICalculator.getRatioWidth(activity, 14) * 2);
        // All three charts are created in code and added to the same container; the handler
        // decides which one is visible.
        inOutChart = new NativeAfterSpNewLoanInOutChartView(activity);
        inOutChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) {
                    Log.d(TAG, "layout onTouch");
                }
                // checkSelectBarItem returns -1 when no bar is hit, and in that case the previous
                // selection is kept. Every touch event, including moves, posts a list refresh; the
                // chart's own onTouchEvent result decides whether further events in the gesture
                // arrive.
                int selectBarItem = inOutChart.checkSelectBarItem(event);
                if (selectBarItem != -1) {
                    select_line = selectBarItem;
                }
                handler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
                return inOutChart.onTouchEvent(event);
            }
        });

        chartViewLayout.addView(inOutChart);
        holdChart = new NativeAfterSpNewLoanHoldChartView(activity);
        holdChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) {
                    Log.d(TAG, "layout onTouch");
                }
                int selectBarItem = holdChart.checkSelectBarItem(event);
                if (selectBarItem != -1) {
                    select_line = selectBarItem;
                }
                handler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
                return holdChart.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(holdChart);
        ratioChart = new NativeAfterSpNewLoanRatioChartView(activity);
        ratioChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) {
                    Log.d(TAG, "layout onTouch");
                }
                int selectBarItem = ratioChart.checkSelectBarItem(event);
                if (selectBarItem != -1) {
                    select_line = selectBarItem;
                }
                handler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
                return ratioChart.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(ratioChart);
        if (isShowChart) {
            chartLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
        }
        // String resource prepended to several column titles below.
        String finance = activity.getResources().getString(R.string.Circle);

        // The inner rows are replaced by five-element arrays; index 4 is read only by refreshTitle
        // for modes other than 0.
        listViewTitleText = new String[3][4];
        listViewTitleText[0] = new String[]{"日期", finance + "融資", finance + "融券", "資券相抵", "股價,股價幅度"};
        listViewTitleText[1] = new String[]{"日期", finance + "融資餘額", finance + "融券餘額", finance + "股價", "股價幅度"};
        listViewTitleText[2] = new String[]{"日期", finance + "券資比", finance + "股價", "股價幅度", ""};
        listviewTitle = layout_2.findViewById(R.id.list_view_title);
        listviewTitle.setBackgroundColor(-16184821);

        TextView date = listviewTitle.findViewById(R.id.date_title);
        date.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 11));
        date.setTextColor(ITEM_COLOR);
        // The date title is the same text in every mode, so it is set once here and refreshTitle
        // never changes it.
        date.setText(listViewTitleText[showMode][0]);

        firstTitle = listviewTitle.findViewById(R.id.first_title);
        firstTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 11));

        secondTitle = listviewTitle.findViewById(R.id.second_title);
        secondTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 11));

        thirdTitle = listviewTitle.findViewById(R.id.third_title);
        thirdTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 11));

        fourthTitle = listviewTitle.findViewById(R.id.fourth_title);
        fourthTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 11));

        // setCompoundDrawables draws using each drawable's own bounds, so both arrows get explicit
        // bounds here. down marks the closed dropdown and up is shown while it is open.
        down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        down.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 10), (int) UICalculator.getRatioWidth(activity, 8));

        up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        up.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 10), (int) UICalculator.getRatioWidth(activity, 8));

        // Opens the dropdown and flips the arrow only in mode 0; in other modes the fourth title
        // is a plain label.
        fourthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showMode == 0) {
                    mlistpopupwindow.show();
                    fourthTitle.setCompoundDrawables(null, null, up, null);
                }
            }
        });

        // Called before the popup is created, which is fine because refreshTitle never uses
        // mlistpopupwindow.
        refreshTitle();

        // Modal popup one fifth of the screen wide, anchored under the fourth title. Dismissing it
        // by any means restores the down arrow.
        mlistpopupwindow = new ListPopupWindow(activity);
        mlistpopupwindow.setWidth((int) UICalculator.getWidth(activity) / 5);
        mlistpopupwindow.setModal(true);
        mlistpopupwindow.setAnchorView(fourthTitle);
        mlistpopupwindow.setAdapter(new popupItemAdapter(column4Title));
        mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fourthTitle.setCompoundDrawables(null, null, down, null);
            }
        });

        listView = layout_2.findViewById(R.id.basedata_listview);
        // If jsonData survived from an earlier view (fragment kept, view rebuilt), its rows are
        // restored at once instead of waiting for the next reply.
        adapter = new Adapter();
        if (jsonData != null) {
            adapter.setContent(jsonData, showMode);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        // The handler toggles these two views: content for a valid reply, the no-data text
        // otherwise.
        contentLayout = layout_2.findViewById(R.id.content_layout);
        noDataText = layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending messages so no handler case runs against views that are being destroyed,
        // and closes the dropdown if it is open.
        handler.removeCallbacksAndMessages(null);
        if (mlistpopupwindow != null) {
            mlistpopupwindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the stock id so that onCreate can read it back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", idCode);
    }

    /**
     * Builds the RDX request for the "SpNewLoan" function and the current stock. A negative
     * publish code is treated as a send failure: an error toast is shown and the progress dialog
     * is dismissed here.
     */
    private void sendRDXTel() {
        String s = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewLoan", idCode);
        int code = PublishTelegram.getInstance().publishD2QTelegram(s, RDXCallback);
        if (code < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(code));
            host.dismissProgressDialog();
        }
    }

    /**
     * Builds the request with the "1" argument and sends it on channel "S"; a negative code only
     * shows an error toast.
     */
    private void sendTel() {

        String tel = FunctionTelegram.getInstance().getSpStockAfter("SpNewLoan", idCode, "1");
        int code = PublishTelegram.getInstance().send("S", tel, queryTW);

        if (code < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(code));
        }
    }

    /**
     * The path is chosen by CommonInfo.isRDX(): RDX requests reply to RDXCallback, and the others
     * reply to queryTW.
     */
    @Override
    public void refreshData() {
        super.refreshData();

        if (CommonInfo.isRDX()) {
            sendRDXTel();
        } else {
            sendTel();
        }
    }

    /**
     * Switches to another stock: a null code becomes "", and the old stock's data and rows are
     * cleared at once. No request is sent here, so new data arrives only after refreshData. The
     * adapter must already exist.
     */
    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);

        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        if (stkItem.code != null) {
            idCode = stkItem.code;
        } else {
            idCode = "";
        }
        jsonData = null;
        item = null;
        adapter.setContent(null, showMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows of the fourth-column dropdown. selectedIndex is copied from column4ShowMode when the
     * adapter is built and afterwards changes only through its own clicks.
     */
    private class popupItemAdapter extends BaseAdapter {

        String[] titles;
        int selectedIndex;

        public popupItemAdapter(String[] titles) {
            this.titles = titles;
            selectedIndex = column4ShowMode;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 11));
            textView.setText(titles[position]);
            // Highlights the choice currently in use.
            if (position == selectedIndex) {
                convertView.setBackgroundColor(-15954994);
            } else {
                convertView.setBackgroundColor(-13815242);
            }
            // The listener is set on the row view, so it handles the click instead of the
            // ListPopupWindow item click path.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the item that is already selected only closes the popup.
                    if (popupItemAdapter.this.selectedIndex != position) {
                        popupItemAdapter.this.selectedIndex = position;
                        popupItemAdapter.this.titles[position].split(",");
                        // Persists the choice and posts a full layout update, which retitles the
                        // fourth column and rebuilds the rows so that mode 0 reads the other key.
                        column4ShowMode = position;
                        putIntPref(TAG + "column4ShowMode", column4ShowMode);
                        Message msg = handler.obtainMessage();
                        msg.what = HANDLER_UPDATE_LAYOUT;
                        handler.sendMessage(msg);
                    }
                    mlistpopupwindow.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Keeps its own jsonData, items and showMode, separate from the fragment's fields, so
     * setContent or setShowMode must be called for a change to appear. The highlighted row is read
     * from the fragment's select_line.
     */
    private class Adapter extends BaseAdapter {
        private JSONObject jsonData;
        private JSONArray items;
        /**
         * Set only in setContent. getCount returns 0 until setContent finds items, so no row is
         * built with size 0.
         */
        private int text_size;
        private final int textColor = 0xffe1e1e1;
        private final int BGColor = -15657962;
        private final int SelColor = -14142665;
        private int showMode = 0;

        @Override
        public int getCount() {
            if (items != null) {
                return items.length();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and styles a row once per new view and keeps its TextViews in a ViewHolder tag
         * for reuse. It then fills the row from items[position] by showMode and attaches a tap
         * listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int resid = R.layout.sp_native_common_listview_four_item;
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(resid, parent, false);
                holder.dateView = convertView.findViewById(R.id.item_date);
                holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.dateView.setTextColor(textColor);

                holder.oneView = convertView.findViewById(R.id.item_one);
                holder.oneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.oneView.setTextColor(textColor);

                holder.twoView = convertView.findViewById(R.id.item_two);
                holder.twoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.twoView.setTextColor(textColor);

                holder.threeView = convertView.findViewById(R.id.item_three);
                holder.threeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.threeView.setTextColor(textColor);

                holder.fourView = convertView.findViewById(R.id.item_four);
                holder.fourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                holder.fourView.setTextColor(textColor);
                // Fixed row height from a 32-unit ratio width.
                convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            // Only the row equal to select_line gets the selection color; with -1, every row gets
            // the plain background.
            if (select_line == -1 || position != select_line) {
                convertView.setBackgroundColor(BGColor);
            } else {
                convertView.setBackgroundColor(SelColor);
            }
            try {
                // Mode 0 uses keys a, b, c, d and then h or i for the fourth column. Mode 1 uses
                // a, e, f, h, i. Mode 2 uses a, g, h, i and hides the fourth view. Missing keys
                // show "-" where a fallback is given, otherwise an empty string.
                if (showMode == 0) {
                    holder.fourView.setVisibility(View.VISIBLE);
                    // Mode 0 fits text into one fifth of the screen width minus 10; the other
                    // modes mostly use one quarter.
                    UICalculator.setAutoText(holder.dateView, items.getJSONObject(position).optString("a", "-"), (int) UICalculator.getWidth(activity) / 5 - 10, text_size);
                    UICalculator.setAutoText(holder.oneView, items.getJSONObject(position).optString("b", "-"), (int) UICalculator.getWidth(activity) / 5 - 10, text_size, textColor);
                    UICalculator.setAutoText(holder.twoView, items.getJSONObject(position).optString("c", "-"), (int) UICalculator.getWidth(activity) / 5 - 10, text_size, textColor);
                    UICalculator.setAutoText(holder.threeView, items.getJSONObject(position).optString("d", "-"), (int) UICalculator.getWidth(activity) / 5 - 10, text_size, textColor);
                    if (column4ShowMode == 0) {
                        UICalculator.setAutoText(holder.fourView, items.getJSONObject(position).optString("h", "-"), (int) UICalculator.getWidth(activity) / 5 - 10, text_size, textColor);
                    } else {
                        // The "i" value's color comes from DrawTextUtility.getFinanceColor with
                        // "0" as the reference and the "%" stripped. For example, "-1.25%" is
                        // passed as "-1.25".
                        UICalculator.setAutoText(holder.fourView, items.getJSONObject(position).optString("i", "-"), (int) UICalculator.getWidth(activity) / 5 - 10, text_size,
                            DrawTextUtility.getFinanceColor("0", items.getJSONObject(position).optString("i").replace("%", "")));
                    }
                } else if (showMode == 1) {
                    holder.fourView.setVisibility(View.VISIBLE);
                    UICalculator.setAutoText(holder.dateView, items.getJSONObject(position).optString("a"), (int) UICalculator.getWidth(activity) / 4 - 10, text_size);
                    UICalculator.setAutoText(holder.oneView, items.getJSONObject(position).optString("e"), (int) UICalculator.getWidth(activity) / 4 - 10, text_size, textColor);
                    UICalculator.setAutoText(holder.twoView, items.getJSONObject(position).optString("f"), (int) UICalculator.getWidth(activity) / 4 - 10, text_size, textColor);
                    UICalculator.setAutoText(holder.threeView, items.getJSONObject(position).optString("h", "-"), (int) UICalculator.getWidth(activity) / 5 - 10, text_size, textColor);
                    UICalculator.setAutoText(holder.fourView, items.getJSONObject(position).optString("i", "-"), (int) UICalculator.getWidth(activity) / 4 - 10, text_size,
                        DrawTextUtility.getFinanceColor("0", items.getJSONObject(position).optString("i").replace("%", "")));
                } else if (showMode == 2) {
                    holder.fourView.setVisibility(View.GONE);
                    UICalculator.setAutoText(holder.dateView, items.getJSONObject(position).optString("a"), (int) UICalculator.getWidth(activity) / 4 - 10, text_size);
                    UICalculator.setAutoText(holder.oneView, items.getJSONObject(position).optString("g"), (int) UICalculator.getWidth(activity) / 4 - 10, text_size, textColor);
                    UICalculator.setAutoText(holder.twoView, items.getJSONObject(position).optString("h"), (int) UICalculator.getWidth(activity) / 4 - 10, text_size, textColor);
                    UICalculator.setAutoText(holder.threeView, items.getJSONObject(position).optString("i", "-"), (int) UICalculator.getWidth(activity) / 4 - 10, text_size,
                        DrawTextUtility.getFinanceColor("0", items.getJSONObject(position).optString("i").replace("%", "")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A tap selects this row, moves the chart highlight, and redraws the list so that only
            // this row has the selection background.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    select_line = position;
                    handler.sendEmptyMessage(HANDLER_REFRESH_CHART);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * A null json clears the items, so the list shows no rows.
         */
        public void setContent(JSONObject json, int showMode) {
            // Each call replaces the items and showMode. The items are re-read from root.item, and
            // any parse failure leaves the list empty.
            jsonData = json;
            this.showMode = showMode;
            if (jsonData != null) {
                try {
                    items = jsonData.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    items = null;
                }
            } else {
                items = null;
            }

            // Recomputed on every call, even for null content.
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
        }

        /**
         * Called by the handler before each notifyDataSetInvalidated so the rows follow the active
         * tab.
         */
        public void setShowMode(int showMode) {
            this.showMode = showMode;
        }
    }

    /**
     * Cached row views; position is written only when a view is reused.
     */
    private class ViewHolder {
        TextView dateView, oneView, twoView, threeView, fourView;
        int position;
    }
}
