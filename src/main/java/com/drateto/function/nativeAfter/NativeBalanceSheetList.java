/*
 * Shows one stock's balance sheet in three tabs chosen by upTabIndex: 0 is a chart with a
 * five-series legend, 1 is a chart with a two-series legend, and 2 is a table with three
 * selectable period columns. Tab buttons, popups and pickers change state, persist it with
 * putIntPref, and then either reuse the cached absolute or percent NativeBalanceSheet or call
 * sendTel or sendRDXTel. The reply callbacks, wrapped by forCurrentStock, parse the reply into the
 * matching cache and post HANDLER_UPDATE_LAYOUT. The handler then rebuilds headers, the chart and
 * the list adapter from the current indices. setSTKItem clears both caches and bumps
 * stockGeneration so replies for an earlier stock are dropped, and onCreate must restore the
 * persisted indices before onCreateView uses them to style tabs and pick texts.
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
import com.drateto.widget.nativeafter.NativeAfterBalanceSheetDealChartView;

import java.util.ArrayList;

/**
 * A fragment whose state fields (upTabIndex, changeSubjectPercent, selectFunctionItemIndex, the
 * three item indices and indexSelectLine) decide which list of the parsed sheet is drawn, and
 * whose two cache fields decide whether a control can redraw at once or must send a request first.
 */
public class NativeBalanceSheetList extends NativeAfterBaseFragment {
    /**
     * Besides tagging log lines, TAG prefixes nearly every preference key, for example TAG +
     * "upTabIndex", so these values are stored under this class's name. The season index key
     * "commonFourSeasonTimeIndex" is the one key read and written here without the prefix.
     */
    private static String TAG = NativeBalanceSheetList.class.getSimpleName();
    private static boolean DEBUG = false;
    /**
     * The default color is used for unselected tab text and for the three table header captions
     * after a picker closes, the select color for the function spinner text, and ITEM_COLOR for
     * the header captions when they are first set up.
     */
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;
    private final int ITEM_COLOR = 0xFF777E81;

    //drawable
    private Drawable down;
    /**
     * The down and up drawables go on the right of textAbsPercent: down while the subject popup is
     * closed in tabs 1 and 2, up while it is open. They get their bounds in onCreateView because
     * setCompoundDrawables draws a drawable at its bounds and does not size it.
     */
    private Drawable up;
    private Drawable itemDrawDown;
    private Drawable itemDrawUp;

    /**
     * LeftTableText selects tab 0, CenterTableText tab 1 and RightTableText tab 2; the view ids
     * they are found by do not follow that order.
     */
    private DratetoButton RightTableText;
    private DratetoButton CenterTableText;
    private DratetoButton LeftTableText;

    /**
     * fourSeasonTitleFullLayout is the chart header shown in tabs 0 and 1; inside it
     * fourSeasonTitle1 to 5 form the tab 0 legend, and fourSeasonTitle6 with
     * fourSeasonTitle7Layout form the tab 1 legend.
     */
    private RelativeLayout fourSeasonTimeLayout;
    private LinearLayout fourSeasonContentTitleLayout;
    private LinearLayout fourSeasonTitleFullLayout;
    private RelativeLayout fourSeasonTitle7Layout;
    private RelativeLayout layoutClosePictureIcon;

    /**
     * Shows functionItem[selectFunctionItemIndex]; the handler resets the text on each layout
     * update so it follows the stored index.
     */
    private TextView spinnerItemFunction;

    private View layout_2;

    /**
     * The table header row, shown only in tab 2, whose captions itemQ1, itemQ2 and itemQ3 name the
     * periods at item1Index, item2Index and item3Index. itemQ3Layout wraps itemQ3 so both are
     * highlighted together while a picker for that column is open.
     */
    private LinearLayout listItemTitle;
    private TextView textAbsPercent;
    private TextView itemQ1;
    private TextView itemQ2;
    private TextView itemQ3;
    private LinearLayout itemQ3Layout;

    private TextView fourSeasonTimeTitle;
    private TextView fourSeasonTitle1;
    private TextView fourSeasonTitle2;
    private TextView fourSeasonTitle3;
    private TextView fourSeasonTitle4;
    private TextView fourSeasonTitle5;
    private TextView fourSeasonTitle6;
    private TextView fourSeasonTitle7;

    private View arrowIcon;
    private View forSeasonTimeArrowIcon;
    private View forSeasonEndArrowIcon;
    private ImageView icon;
    private ListView listView;
    /**
     * fourSeasonAdapter backs the list in tabs 0 and 1 and the inner Adapter backs it in tab 2;
     * the tab handlers and the layout update swap listView between them.
     */
    private FourSeasonAdapter fourSeasonAdapter;
    private Adapter adapter;
    private LinearLayout trend_layout;
    private NativeAfterBalanceSheetDealChartView bs_draw;

    private String[] functionItem;
    private String[] seasonTime;
    /**
     * Two similar names with different roles: subjectIist holds the absolute or percent choices
     * shown in the subject popup and in textAbsPercent, while subjectList holds the row labels of
     * the inner Adapter and is reloaded from a different config key on each tab switch.
     */
    private String[] subjectIist;
    private String[] subjectList;

    private LinearLayout quarter_item;
    private String itemCode;
    private String itemName;
    private String idCode;
    private String idName;
    private LinearLayout contentLayout;
    private String SendTelContent;
    private PopupWindow pop;
    private ListPopupWindow mlistpopupwindow,fourSeasonTimePopupwindow;
    private ListPopupWindow mfunctionlistpopupwindow;
    /**
     * Picks between the two list families of a sheet: 0 reads the *_unit_q lists and 1 the *_total
     * lists; it also indexes functionItem for the spinner text.
     */
    private int selectFunctionItemIndex;
    private int select_year_index;
    /**
     * Reply caches: mNativeBalanceSheetAbs holds a reply parsed with the true flag and
     * mNativeBalanceSheetPercent one parsed with the false flag. Tab 0 only ever reads the
     * absolute cache; tabs 1 and 2 read the one matching changeSubjectPercent. A null cache means
     * the next control that needs it sends a request.
     */
    private NativeBalanceSheet mNativeBalanceSheetAbs, mNativeBalanceSheetPercent;
    private final int DEFAULT_TOP_TAB_HEIGHT = 30;
    /**
     * The chosen entry of the season time popup, read from the shared unprefixed preference with
     * default 0 and limit 4, handed to fourSeasonAdapter and highlighted in
     * FourSeasonTimePopAdapter.
     */
    protected int seasonIndex = 0;
    /**
     * Positions in the current period list shown in the three table columns, defaulting to 0, 1
     * and 2. They are loaded without a bound, so checkIndex pulls any value at or past the list
     * size back down before the header captions are read.
     */
    private int item1Index = 0;
    private int item2Index = 1;
    private int item3Index = 2;
    private int sel_year_item = 0;
    /**
     * 0 means the absolute figures and 1 the percent figures; it also indexes subjectIist and is
     * turned into the request type "1" or "2" by sendTel and sendRDXTel.
     */
    private int changeSubjectPercent, changeSubjectPercentDefault = 0, changeSubjectPercentLimit = 1;
    private int selectFunctionItemIndexDefault = 0, selectFunctionItemIndexLimit = 1;
    private int txtWidth = 0;
    private boolean isShowChart = false,isShowChartDefault = false;
    /**
     * The active tab, 0 to 2, persisted on each tab click and restored in onCreate with default 0
     * and limit 2.
     */
    private int upTabIndex, upTabIndexDefault = 0, upTabIndexLimit = 2;
    /**
     * The selected row or bar, -1 for none. It is shared by the chart, fourSeasonAdapter and the
     * inner Adapter, and every tab switch, season change or function change resets it to -1.
     */
    private int indexSelectLine = -1;
    /**
     * Counts stock switches; forCurrentStock compares a reply's captured value with it to drop
     * replies for a stock that is no longer shown.
     */
    private int stockGeneration = 0;
    /**
     * Message codes for the handler: a full rebuild from a sheet, a chart/list visibility toggle,
     * and a selection sync after a touch on the chart.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;
    private final int HANDLER_UPDATE_YEAR = 1;
    private final int HANDLER_REFRESH_LISTVIEW = 2;

    /**
     * Runs when any header picker popup closes, with or without a choice, and restores the arrow
     * icon and the colors of all three header captions that a column click highlighted.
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
     * Receives the three chosen period indices in column order, persists them, restores the header
     * colors and redraws. The redraw uses the cache matching changeSubjectPercent without any
     * request; only when that cache is null does it send a new request.
     */
    PickerViewFunctionListInterface pickerListener = new PickerViewFunctionListInterface() {
        @Override
        public void selectTabItem(int[] select_item) {
            item1Index = select_item[0];
            item2Index = select_item[1];
            item3Index = select_item[2];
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
            Message msg = handler.obtainMessage();
            // The cache is picked by changeSubjectPercent alone here, while the reply callbacks
            // route tab 0 replies to the absolute cache whatever changeSubjectPercent is.
            if (changeSubjectPercent == 0 && mNativeBalanceSheetAbs != null) {
                msg.obj = mNativeBalanceSheetAbs;
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            } else if (changeSubjectPercent == 1 && mNativeBalanceSheetPercent != null) {
                msg.obj = mNativeBalanceSheetPercent;
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            } else {
                if (CommonInfo.isRDX()){
                    sendRDXTel();
                }
                else {
                    sendTel();
                }
            }
        }

    };

    /**
     * Handles replies to sendRDXTel, which arrive with the payload already in telegramData.json.
     */
    private ICallback RDXCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            // The progress dialog is dismissed before the result is checked, so success, error and
            // parse paths all hide it.
            progressDialog.dismissProgressDialog();
            // A reply counts as good only when the gateway code and peterCode are 0 and the result
            // code parsed from the JSON is the string "000"; anything else goes to the error
            // branch.
            if (telegramData.gatewayCode == 0
                    && telegramData.peterCode == 0
                    && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                }

                // A reply is stored as absolute when changeSubjectPercent is 0 or the current tab
                // is 0, since tab 0 requests always use type "1". Example: tab 0 with
                // changeSubjectPercent 1 sends type "1", and this test files the reply in
                // mNativeBalanceSheetAbs rather than in the percent cache.
                NativeBalanceSheet mNativeBalanceSheet;
                if (changeSubjectPercent == 0 ||upTabIndex == 0 ){
                    mNativeBalanceSheet = ParserTelegram.parserSpNewAsset(telegramData.json, true);
                    mNativeBalanceSheetAbs = ParserTelegram.parserSpNewAsset(telegramData.json, true);
                }
                else {
                    mNativeBalanceSheet = ParserTelegram.parserSpNewAsset(telegramData.json, false);
                    mNativeBalanceSheetPercent = ParserTelegram.parserSpNewAsset(telegramData.json, false);
                }

                // The view work is posted to the handler instead of done here; the handler also
                // reads the cache fields just set, so they are assigned first.
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                msg.obj = mNativeBalanceSheet;
                handler.sendMessage(msg);
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        // A timeout ends like an error: a toast with the timeout text, then a layout update with
        // no sheet that switches to the no-data view.
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Handles replies to sendTel; the payload is read from telegramData.content through
     * STKItemUtility.readString, and the result code is parsed from it before the gateway codes
     * are checked.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            String result = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && result.equals("000")) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                }

                // The same routing as in RDXCallback: tab 0 or changeSubjectPercent 0 parses with
                // the true flag into the absolute cache, otherwise with the false flag into the
                // percent cache.
                NativeBalanceSheet mNativeBalanceSheet;
                if (changeSubjectPercent == 0 ||upTabIndex == 0 ){
                    mNativeBalanceSheet = ParserTelegram.parserSpNewAsset(STKItemUtility.readString(telegramData.content), true);
                    mNativeBalanceSheetAbs = ParserTelegram.parserSpNewAsset(STKItemUtility.readString(telegramData.content), true);
                }
                else {
                    mNativeBalanceSheet = ParserTelegram.parserSpNewAsset(STKItemUtility.readString(telegramData.content), false);
                    mNativeBalanceSheetPercent = ParserTelegram.parserSpNewAsset(STKItemUtility.readString(telegramData.content), false);
                }
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                msg.obj = mNativeBalanceSheet;
                handler.sendMessage(msg);
            } else {
                // Unlike RDXCallback, a failure here clears the cache this request would have
                // filled, so the next tab click or picker choice sends a request instead of
                // showing the earlier data.
                if (changeSubjectPercent == 0 ||upTabIndex == 0){
                    mNativeBalanceSheetAbs = null;
                }
                else {
                    mNativeBalanceSheetPercent = null;
                }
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

    // Passes a response on only while the stock it was requested for is still the current one.
    private ICallback forCurrentStock(final ICallback target) {
        // The generation is captured when the wrapper is built, which is when the request is sent.
        // Example: a request sent at generation 3, then setSTKItem raises it to 4; when the reply
        // arrives 3 != 4, so neither the reply nor a timeout reaches the target.
        final int generation = stockGeneration;
        return new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                if (generation == stockGeneration) {
                    target.callback(telegramData);
                }
            }

            @Override
            public void callbackTimeout() {
                if (generation == stockGeneration) {
                    target.callbackTimeout();
                }
            }
        };
    }

    /**
     * Builds a "SpNewAsset" request for idCode with the type from changeSubjectPercent and
     * publishes it through publishD2QTelegram; a negative return code means it was not sent, so
     * the error text is shown and the progress dialog is closed.
     */
    private void sendRDXTel() {
        // Evaluated left to right, so the int sum is formed before it becomes text:
        // changeSubjectPercent 1 gives 1 + 1 = 2 and then "2". Tab 0 forces "1" because its chart
        // and legend only use the absolute figures.
        String type = changeSubjectPercent + 1 + "";
        if (0 == upTabIndex){
            type = "1";
        }

        String content = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewAsset", idCode, type);
        int rc = PublishTelegram.getInstance().publishD2QTelegram(content, forCurrentStock(RDXCallback));

        if (rc < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(rc));
            progressDialog.dismissProgressDialog();
        }
    }

    /**
     * The same request as sendRDXTel, built with getSpStockAfter and sent on the "S" channel
     * through send, with replies going to queryTW; a negative return code only shows the error
     * text.
     */
    private void sendTel() {
        String type = changeSubjectPercent + 1 + "";
        if (0 == upTabIndex){
            type = "1";
        }
        String content = FunctionTelegram.getInstance().getSpStockAfter("SpNewAsset", idCode, type);
        int rc = PublishTelegram.getInstance().send("S", content, forCurrentStock(queryTW));

        if (rc < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(rc));
        }
    }

    /**
     * Selects one of six lists of the sheet from upTabIndex and selectFunctionItemIndex and
     * returns an ArrayList.clone of it, a new list holding the same item objects, so the adapter's
     * list is not the cache's list. Example: tab 1 with index 1 gives rate_total; tab 2 with index
     * 1, or any other pair, falls through to list_total.
     */
    public ArrayList<NativeProfitLossItem> getContent(NativeBalanceSheet input) {
        if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) input.pic_unit_q.clone();
        } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) input.pic_total.clone();
        } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) input.rate_unit_q.clone();
        } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) input.rate_total.clone();
        } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) input.list_unit_q.clone();
        }
        return (ArrayList<NativeProfitLossItem>) input.list_total.clone();
    }

    /**
     * Funnels view updates from the reply callbacks and the controls through one message queue.
     * onDestroyView and setSTKItem remove pending messages from it, so a queued update is not
     * applied to destroyed views or to a cleared stock.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A full rebuild for the sheet in msg.obj: header visibility, the no-data switch,
                // the spinner text, chart data, header captions, list content, and finally the
                // chart visibility rule.
                case HANDLER_UPDATE_LAYOUT:
                    // A null sheet, posted by the error and timeout paths or by a season or
                    // function change while the cache is empty, skips all of this and only shows
                    // the no-data view.
                    if (msg.obj != null) {
                        NativeBalanceSheet mNativeBalanceSheet = (NativeBalanceSheet) msg.obj;

                        // The same three-way header setup as the one at the end of onCreateView,
                        // repeated here because the tab may have changed since the view was built.
                        if (upTabIndex == 0) {
                            fourSeasonTitleFullLayout.setVisibility(View.VISIBLE);
                            listItemTitle.setVisibility(View.GONE);
                            fourSeasonContentTitleLayout.setBackgroundColor(0xFF090A0B);
                            fourSeasonTitle1.setVisibility(View.VISIBLE);
                            fourSeasonTitle2.setVisibility(View.VISIBLE);
                            fourSeasonTitle3.setVisibility(View.VISIBLE);
                            fourSeasonTitle4.setVisibility(View.VISIBLE);
                            fourSeasonTitle5.setVisibility(View.VISIBLE);
                            fourSeasonTitle6.setVisibility(View.GONE);
                            fourSeasonTitle7Layout.setVisibility(View.GONE);
                        } else  if (upTabIndex == 1) {
                            fourSeasonTitleFullLayout.setVisibility(View.VISIBLE);
                            listItemTitle.setVisibility(View.GONE);
                            fourSeasonContentTitleLayout.setBackgroundColor(0xFF182125);
                            fourSeasonTitle1.setVisibility(View.GONE);
                            fourSeasonTitle2.setVisibility(View.GONE);
                            fourSeasonTitle3.setVisibility(View.GONE);
                            fourSeasonTitle4.setVisibility(View.GONE);
                            fourSeasonTitle5.setVisibility(View.GONE);
                            fourSeasonTitle6.setVisibility(View.VISIBLE);
                            fourSeasonTitle7Layout.setVisibility(View.VISIBLE);
                        }else {
                            fourSeasonTitleFullLayout.setVisibility(View.GONE);
                            listItemTitle.setVisibility(View.VISIBLE);
                        }

                        // Content or no-data depends on the two caches rather than on msg.obj, so
                        // the content stays visible while either cache holds data.
                        if (mNativeBalanceSheetAbs == null && mNativeBalanceSheetPercent == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }

                        spinnerItemFunction.setText(functionItem[selectFunctionItemIndex]);

                        // Tab 0 feeds the chart from the absolute cache directly rather than from
                        // msg.obj, with 0 as the second argument, and the list of the series
                        // follows selectFunctionItemIndex.
                        if (upTabIndex == 0) {
                            if (selectFunctionItemIndex == 0) {
                                bs_draw.setData(mNativeBalanceSheetAbs.pic_unit_q, 0);
                                bs_draw.postInvalidate();
                                trend_layout.setVisibility(View.VISIBLE);
                            } else {
                                bs_draw.setData(mNativeBalanceSheetAbs.pic_total, 0);
                                bs_draw.postInvalidate();
                                trend_layout.setVisibility(View.VISIBLE);
                            }
                            bs_draw.setSelectLineIndex(indexSelectLine);
                            fourSeasonAdapter.setSeasonIndex(seasonIndex);
                            // In tab 0 the subject header shows subjectIist[0] in a fifth of the
                            // screen width with no arrow, because its click handler returns early
                            // in that tab.
                            UICalculator.setAutoText(textAbsPercent,
                                    subjectIist[0],
                                    (int) UICalculator.getWidth(activity) / 5,
                                    UICalculator.getRatioWidth(activity, 12));
                            textAbsPercent.setCompoundDrawables(null, null, null, null);
                        } else if (upTabIndex == 1){
                            if (selectFunctionItemIndex == 0){
                                bs_draw.setData(mNativeBalanceSheet.rate_unit_q,changeSubjectPercent +1);
                                bs_draw.postInvalidate();
                                trend_layout.setVisibility(View.VISIBLE);
                            }else{
                                bs_draw.setData(mNativeBalanceSheet.rate_total,0);
                                bs_draw.postInvalidate();
                                trend_layout.setVisibility(View.VISIBLE);
                            }
                            fourSeasonAdapter.setSeasonIndex(seasonIndex);
                            bs_draw.setSelectLineIndex(indexSelectLine);
                        }
                        else {
                            // Tab 2 hides the chart and sets the header captions from the quarter
                            // field of the three chosen periods. checkIndex runs first so the
                            // three get calls stay in range; on an empty list it returns false and
                            // the previous captions stay.
                            listItemTitle.setVisibility(View.VISIBLE);
                            fourSeasonTitleFullLayout.setVisibility(View.GONE);

                            if (selectFunctionItemIndex == 0) {
                                trend_layout.setVisibility(View.GONE);
                                if (checkIndex(mNativeBalanceSheet.list_unit_q)) {
                                    itemQ1.setText(mNativeBalanceSheet.list_unit_q.get(item1Index).quarter);
                                    itemQ2.setText(mNativeBalanceSheet.list_unit_q.get(item2Index).quarter);
                                    itemQ3.setText(mNativeBalanceSheet.list_unit_q.get(item3Index).quarter);
                                }
                            } else {
                                trend_layout.setVisibility(View.GONE);
                                if (checkIndex(mNativeBalanceSheet.list_total)) {
                                    itemQ1.setText(mNativeBalanceSheet.list_total.get(item1Index).quarter);
                                    itemQ2.setText(mNativeBalanceSheet.list_total.get(item2Index).quarter);
                                    itemQ3.setText(mNativeBalanceSheet.list_total.get(item3Index).quarter);
                                }
                            }
                            // In the table the subject header gets a sixth of the screen width and
                            // the down arrow, showing that it opens the subject popup.
                            UICalculator.setAutoText(textAbsPercent,
                                    subjectIist[changeSubjectPercent],
                                    (int) (UICalculator.getWidth(activity) / 6f),
                                    UICalculator.getRatioWidth(activity, 12));

                            textAbsPercent.setCompoundDrawables(null, null, down, null);
                            textAbsPercent.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
                        }

                        // The list content comes from the caches: tab 0 always from the absolute
                        // one, tabs 1 and 2 from the one matching changeSubjectPercent. The
                        // percent list in tab 1 uses the setAutoContent overload with true.
                        // notifyDataSetInvalidated makes the list rebuild all rows, not just
                        // rebind them.
                        if (upTabIndex == 0 && mNativeBalanceSheetAbs != null) {
                            listView.setAdapter(fourSeasonAdapter);
                            if (mNativeBalanceSheetAbs != null) {
                                ArrayList<NativeProfitLossItem> nativeProfitLoss = getContent(mNativeBalanceSheetAbs);
                                fourSeasonAdapter.setAutoContent(nativeProfitLoss);
                            }

                            fourSeasonAdapter.notifyDataSetInvalidated();
                        } else if (upTabIndex == 1) {
                            listView.setAdapter(fourSeasonAdapter);
                            if (changeSubjectPercent == 0 && mNativeBalanceSheetAbs != null) {
                                ArrayList<NativeProfitLossItem> nativeProfitLoss = getContent(mNativeBalanceSheetAbs);
                                fourSeasonAdapter.setAutoContent(nativeProfitLoss);
                            } else if (changeSubjectPercent == 1 && mNativeBalanceSheetPercent != null) {
                                ArrayList<NativeProfitLossItem> nativeProfitLoss = getContent(mNativeBalanceSheetPercent);
                                fourSeasonAdapter.setAutoContent(nativeProfitLoss,true);
                            }

                            fourSeasonAdapter.notifyDataSetInvalidated();
                        } else if (upTabIndex == 2) {
                            if (changeSubjectPercent == 0 && mNativeBalanceSheetAbs != null) {
                                adapter.setContent(mNativeBalanceSheetAbs);
                            } else if (changeSubjectPercent == 1 && mNativeBalanceSheetPercent != null) {
                                adapter.setContent(mNativeBalanceSheetPercent);
                            }

                            adapter.notifyDataSetInvalidated();
                        }

                        // List-only mode hides the chart after the branches above may have shown
                        // it, so isShowChart wins over the tab's own setting.
                        if (isShowChart) {
                            trend_layout.setVisibility(View.GONE);
                        }

                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    return true;
                // Posted by the chart/list toggle: only the chart visibility changes and the table
                // rebinds; no data is reloaded.
                case HANDLER_UPDATE_YEAR:
                    if (isShowChart) {
                        trend_layout.setVisibility(View.GONE);
                    } else {
                        trend_layout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    return true;

                // Posted after a touch hits a chart bar: highlights the row in fourSeasonAdapter,
                // scrolls the list to it and marks the same bar in the chart so all three agree.
                case HANDLER_REFRESH_LISTVIEW:
                    fourSeasonAdapter.setSelectIndex(indexSelectLine);
                    fourSeasonAdapter.notifyDataSetInvalidated();
                    listView.setSelection(indexSelectLine);
                    bs_draw.setSelectBarItem(indexSelectLine);
                    bs_draw.invalidate();
                    return true;
            }
            // Returning false for unknown codes lets Handler fall back to its own handleMessage.
            return false;
        }
    });

    /**
     * Requires a non-null list. It returns false on an empty list so callers skip the captions,
     * and otherwise pulls each of the three indices below the size and persists any changed one.
     */
    private boolean checkIndex(ArrayList<NativeProfitLossItem> list_unit_q) {
        if (list_unit_q.size() == 0)
            return false;

        // Example with a two-item list: item1Index 5 becomes Math.min(0, 1) = 0, and item3Index 2
        // becomes Math.min(2, 1) = 1; item2Index 1 is already below 2 and is kept.
        if (list_unit_q.size() <= item1Index) {
            item1Index = Math.min(0, list_unit_q.size() - 1);
            putIntPref(TAG + "item1Index", item1Index);
        }
        if (list_unit_q.size() <= item2Index) {
            item2Index = Math.min(1, list_unit_q.size() - 1);
            putIntPref(TAG + "item2Index", item2Index);
        }
        if (list_unit_q.size() <= item3Index) {
            item3Index = Math.min(2, list_unit_q.size() - 1);
            putIntPref(TAG + "item3Index", item3Index);
        }

        return true;
    }

    /**
     * Restores state before any view exists: the stock id from the arguments on a first start or
     * from the saved state on recreation, then the persisted tab, function, subject, season and
     * column choices.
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

        // Each pref is read with a default and an upper limit, for example default 0 and limit 2
        // for the tab, matching the range each index is used with.
        upTabIndex = getIntPrefLimited(TAG + "upTabIndex", upTabIndexDefault, upTabIndexLimit);
        selectFunctionItemIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex", selectFunctionItemIndexDefault, selectFunctionItemIndexLimit);

        changeSubjectPercent = getIntPrefLimited(TAG + "changeSubjectPercent", changeSubjectPercentDefault, changeSubjectPercentLimit);

        // The season choice uses the unprefixed key, the same key refreshData and
        // FourSeasonTimePopAdapter use.
        seasonIndex=getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);

        // Read with plain getIntPref and no limit; checkIndex adjusts them once a period list is
        // known.
        item1Index = getIntPref(TAG + "item1Index", 0);
        item2Index = getIntPref(TAG + "item2Index", 1);
        item3Index = getIntPref(TAG + "item3Index", 2);
    }

    /**
     * Builds the whole view tree and wires every control. Order matters where code runs right
     * away: listItemTitle and the legend views are found before the initial header setup uses
     * them, and the config properties are loaded before any lookup. Listeners that use
     * later-created fields, such as mlistpopupwindow, only run after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded here rather than in onCreate because every text and list below comes from these
        // two property sets.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // The inner Adapter and popupAdapter read subjectIist and subjectList from config; the
        // split gives one entry per comma-separated value.
        txtWidth = (int) UICalculator.getWidth(activity) / 5;
        subjectIist = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        subjectList = configProperties.getProperty("STOCK_BALANCE_SHEET_PIC", "").split(",");
        layout_2 = inflater.inflate(R.layout.native_balance_sheet_layout, container, false);
        layout_2.setBackgroundColor(0xFF111416);
        // Width of each tab button and of the spinner: the screen width minus the square all
        // button and 10 px, split four ways. Example: a 1080 px screen where getRatioWidth(30) is
        // 90 gives (1080 - 90 - 10) / 4 = 245.
        int n = (int)(UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity,30) - 10f) / 4;
        LinearLayout tabLayout = layout_2.findViewById(R.id.tab_layout);
        tabLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity,30);

        spinnerItemFunction = layout_2.findViewById(R.id.spinner_item_text);
        spinnerItemFunction.getLayoutParams().width = n;
        spinnerItemFunction.setTextColor(ITEM_TEXT_SELECT_COLOR);
        spinnerItemFunction.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        spinnerItemFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Bounds are set here because setCompoundDrawables does not size drawables; the same 15 by
        // 12 ratio size is used for the up and down arrows later.
        itemDrawDown = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        itemDrawDown.setBounds(0, 0,
                (int) UICalculator.getRatioWidth(activity, 15),
                (int) UICalculator.getRatioWidth(activity, 12));
        itemDrawUp = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        itemDrawUp.setBounds(0, 0,
                (int) UICalculator.getRatioWidth(activity, 15),
                (int) UICalculator.getRatioWidth(activity, 12));
        // The function popup is half the screen wide, modal, and anchored on the spinner; its
        // dismiss listener puts the down arrow back on the spinner, which starts with no drawable.
        mfunctionlistpopupwindow = new ListPopupWindow(activity);
        mfunctionlistpopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 2);
        mfunctionlistpopupwindow.setModal(true);
        mfunctionlistpopupwindow.setAnchorView(spinnerItemFunction);
        mfunctionlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
        functionItem = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        spinnerItemFunction.setText(functionItem[selectFunctionItemIndex]);
        spinnerItemFunction.setCompoundDrawables(null, null, null, null);
        mfunctionlistpopupwindow.setAdapter(new popupAdapter(functionItem, true));
        mfunctionlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                spinnerItemFunction.setCompoundDrawables(null, null, itemDrawDown, null);

            }
        });

        quarter_item = (LinearLayout) layout_2.findViewById(R.id.quarter_item);

        // The tab buttons are set up in order; each click handler styles the pressed button,
        // resets the other two, and sets upTabIndex.
        LeftTableText = (DratetoButton) layout_2.findViewById(R.id.the_income);
        RightTableText = (DratetoButton) layout_2.findViewById(R.id.the_year);
        LeftTableText.setText("走勢圖");
        LeftTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        LeftTableText.getLayoutParams().width = n;
        LeftTableText.setTextColor(0xFFE1E1E1);
        LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        // Tab 0: shows the chart/list toggle, persists the tab, clears the selection, reloads the
        // row labels for this tab and switches the list to fourSeasonAdapter before redrawing.
        LeftTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                LeftTableText.setTextColor(0xFFE1E1E1);
                RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                CenterTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                CenterTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                layoutClosePictureIcon.setVisibility(View.VISIBLE);
                select_year_index = 0;

                upTabIndex = 0;
                putIntPref(TAG + "upTabIndex", upTabIndex);
                indexSelectLine = -1;
                textAbsPercent.setBackgroundColor(0xFF090A0B);
                // subjectList is reloaded from a tab-specific config key so the inner Adapter's
                // row labels match the active tab.
                subjectList = configProperties.getProperty("STOCK_BALANCE_SHEET_PIC", "").split(",");
                listView.setAdapter(fourSeasonAdapter);
                // Only the absolute cache is tested here because tab 0 only uses absolute data; if
                // it is empty, or if changeSubjectPercent is 1, a request with type "1" is sent.
                Message msg = handler.obtainMessage();
                if (changeSubjectPercent == 0 && mNativeBalanceSheetAbs != null) {
                    msg.obj = mNativeBalanceSheetAbs;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else {
                    if (CommonInfo.isRDX()){
                        sendRDXTel();
                    }
                    else {
                        sendTel();
                    }
                }

            }
        });
        RightTableText.setText("資料表");
        RightTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        RightTableText.getLayoutParams().width = n;
        RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Tab 2 hides the chart/list toggle, because the table has no chart, and uses the list
        // labels.
        RightTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                RightTableText.setTextColor(0xFFE1E1E1);
                LeftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                CenterTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                CenterTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                layoutClosePictureIcon.setVisibility(View.INVISIBLE);
                select_year_index = 0;

                upTabIndex = 2;
                putIntPref(TAG + "upTabIndex", upTabIndex);
                indexSelectLine = -1;
                textAbsPercent.setBackgroundColor(0xFF182125);
                subjectList = configProperties.getProperty("STOCK_BALANCE_SHEET_LIST", "").split(",");
                // The inner Adapter is attached here because the handler's tab 2 branch only sets
                // its content and never calls setAdapter.
                listView.setAdapter(adapter);
                Message msg = handler.obtainMessage();
                // The table can show either cache, so the one matching changeSubjectPercent is
                // reused when present, and a request is sent only when it is null.
                if (changeSubjectPercent == 0 && mNativeBalanceSheetAbs != null) {
                    msg.obj = mNativeBalanceSheetAbs;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else if (changeSubjectPercent == 1 && mNativeBalanceSheetPercent != null) {
                    msg.obj = mNativeBalanceSheetPercent;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else {
                    if (CommonInfo.isRDX()){
                        sendRDXTel();
                    }
                    else {
                        sendTel();
                    }
                }

            }
        });

        CenterTableText = (DratetoButton) layout_2.findViewById(R.id.the_cash);
        CenterTableText.setText("變現比");
        CenterTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        CenterTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        CenterTableText.getLayoutParams().width = n;
        CenterTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Tab 1 uses the rate labels; unlike the other two tabs it does not attach an adapter
        // here, since the handler's tab 1 branch attaches fourSeasonAdapter itself.
        CenterTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CenterTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                CenterTableText.setTextColor(0xFFE1E1E1);
                LeftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                layoutClosePictureIcon.setVisibility(View.VISIBLE);
                select_year_index = 0;

                upTabIndex = 1;
                putIntPref(TAG + "upTabIndex", upTabIndex);
                indexSelectLine = -1;
                textAbsPercent.setBackgroundColor(0xFF182125);
                subjectList = configProperties.getProperty("STOCK_BALANCE_SHEET_RATE", "").split(",");
                Message msg = handler.obtainMessage();
                if (changeSubjectPercent == 0 && mNativeBalanceSheetAbs != null) {
                    msg.obj = mNativeBalanceSheetAbs;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else if (changeSubjectPercent == 1 && mNativeBalanceSheetPercent != null){
                    msg.obj = mNativeBalanceSheetPercent;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                }
                else {
                    if (CommonInfo.isRDX()){
                        sendRDXTel();
                    }
                    else {
                        sendTel();
                    }
                }
            }
        });

        // A square button, 30 ratio units on each side, that opens a separate popup from
        // DratetoPopwindow for idCode with a fixed screen name; the result is kept in pop.
        DratetoButton the_all = (DratetoButton) layout_2.findViewById(R.id.the_all);
        the_all.getLayoutParams().width =(int) UICalculator.getRatioWidth(activity, 30);
        the_all.getLayoutParams().height =(int) UICalculator.getRatioWidth(activity, 30);
        the_all.setText(getMessageProperties(activity).getProperty("BTN_ALL"));
        the_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        the_all.setTextColor(0xFFA3AEB2);
        the_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop = DratetoPopwindow.getStockinfo_popup(activity,
                        idCode,
                        "Stockinfo_financial_balance_sheet"
                );
            }
        });

        // The chart/list toggle: a 30-unit square with the switch icon inside, visible in tabs 0
        // and 1.
        layoutClosePictureIcon = (RelativeLayout) layout_2.findViewById(R.id.icon_background);
        layoutClosePictureIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        layoutClosePictureIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        layoutClosePictureIcon.setBackgroundColor(0xFF2C3235);

        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
        icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);

        // The icon follows the persisted isShowChart so it agrees with the initial chart
        // visibility set at the end of this method.
        if (isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        }
        layoutClosePictureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips and persists the mode before the icon and chart are updated, so a
                // recreated fragment starts in the same mode.
                isShowChart = !isShowChart;
                putBooleanPref(TAG + "isShowChart", isShowChart);
                // Click handlers already run on the UI thread, where runOnUiThread runs the block
                // at once; the chart visibility change itself is left to HANDLER_UPDATE_YEAR.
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

        // Gives the persisted tab the pressed style and the other two the plain one, the same
        // styling the tab click handlers apply.
        if (upTabIndex == 0) {
            LeftTableText.setTextColor(0xFFE1E1E1);
            LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            CenterTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            CenterTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            layoutClosePictureIcon.setVisibility(View.VISIBLE);
        } else if (upTabIndex == 1){
            LeftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            CenterTableText.setTextColor(0xFFE1E1E1);
            CenterTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            layoutClosePictureIcon.setVisibility(View.VISIBLE);
        }
        else if (upTabIndex == 2) {
            LeftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            CenterTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            CenterTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            RightTableText.setTextColor(0xFFE1E1E1);
            RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            layoutClosePictureIcon.setVisibility(View.INVISIBLE);
        }
        listItemTitle = (LinearLayout) layout_2.findViewById(R.id.list_item);
        arrowIcon = layout_2.findViewById(R.id.icon_arrow);
        arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
        // The header arrow is half of the 18-unit header height on each side.
        arrowIcon.getLayoutParams().height = ((int) UICalculator.getRatioWidth(activity, 18)) / 2;
        arrowIcon.getLayoutParams().width = ((int) UICalculator.getRatioWidth(activity, 18)) / 2;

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

        // Column 3 of the table header opens a period picker for the list that getContent would
        // pick, passing the three current indices and 2 as the column number; its choice comes
        // back through pickerListener.
        itemQ3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No picker opens until the cache for the current subject holds data, so the list
                // passed on below is never taken from a null sheet.
                if ((changeSubjectPercent == 0 ? mNativeBalanceSheetAbs : mNativeBalanceSheetPercent) == null) {
                    return;
                }
                int[] select_item = {item1Index, item2Index, item3Index};
                // The same six-way list choice as getContent, written out once per cache.
                if (changeSubjectPercent == 0) {
                    if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.pic_unit_q, select_item, 2, pickerListener);
                    } else if (upTabIndex == 0 && selectFunctionItemIndex == 1){
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.pic_total, select_item, 2, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.rate_unit_q, select_item, 2, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.rate_total, select_item, 2, pickerListener);
                    } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.list_unit_q, select_item, 2, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.list_total, select_item, 2, pickerListener);
                    }
                } else {
                    if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.pic_unit_q, select_item, 2, pickerListener);
                    } else if (upTabIndex == 0 && selectFunctionItemIndex == 1){
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.pic_total, select_item, 2, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.rate_unit_q, select_item, 2, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.rate_total, select_item, 2, pickerListener);
                    } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.list_unit_q, select_item, 2, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.list_total, select_item, 2, pickerListener);
                    }
                }
                // Highlights column 3 and presses the arrow only when a popup was returned;
                // dismissListener undoes both when it closes.
                if (pop != null) {
                    pop.setOnDismissListener(dismissListener);
                    itemQ3Layout.setBackgroundColor(0xFF0C8BCF);
                    itemQ3.setBackgroundColor(0xFF0C8BCF);
                    itemQ3.setTextColor(0xFFE1E1E1);
                    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // Same as the column 3 handler, with column number 0 and only itemQ1 highlighted.
        itemQ1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((changeSubjectPercent == 0 ? mNativeBalanceSheetAbs : mNativeBalanceSheetPercent) == null) {
                    return;
                }
                int[] select_item = {item1Index, item2Index, item3Index};
                if (changeSubjectPercent == 0) {
                    if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.pic_unit_q, select_item, 0, pickerListener);
                    } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.pic_total, select_item, 0, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.rate_unit_q, select_item, 0, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.rate_total, select_item, 0, pickerListener);
                    } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.list_unit_q, select_item, 0, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.list_total, select_item, 0, pickerListener);
                    }
                } else {
                    if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.pic_unit_q, select_item, 0, pickerListener);
                    } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.pic_total, select_item, 0, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.rate_unit_q, select_item, 0, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.rate_total, select_item, 0, pickerListener);
                    } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.list_unit_q, select_item, 0, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.list_total, select_item, 0, pickerListener);
                    }
                }
                if (pop != null) {
                    pop.setOnDismissListener(dismissListener);
                    itemQ1.setBackgroundColor(0xFF0C8BCF);
                    itemQ1.setTextColor(0xFFE1E1E1);
                    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // Same as the column 3 handler, with column number 1 and only itemQ2 highlighted.
        itemQ2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((changeSubjectPercent == 0 ? mNativeBalanceSheetAbs : mNativeBalanceSheetPercent) == null) {
                    return;
                }
                int[] select_item = {item1Index, item2Index, item3Index};
                if (changeSubjectPercent == 0) {
                    if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.pic_unit_q, select_item, 1, pickerListener);
                    } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.pic_total, select_item, 1, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.rate_unit_q, select_item, 1, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.rate_total, select_item, 1, pickerListener);
                    } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.list_unit_q, select_item, 1, pickerListener);
                    } else  {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetAbs.list_total, select_item, 1, pickerListener);
                    }
                } else {
                    if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.pic_unit_q, select_item, 1, pickerListener);
                    } else if (upTabIndex == 0 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.pic_total, select_item, 1, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.rate_unit_q, select_item, 1, pickerListener);
                    } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.rate_total, select_item, 1, pickerListener);
                    } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.list_unit_q, select_item, 1, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView
                                (activity, progressDialog, arguments, mNativeBalanceSheetPercent.list_total, select_item, 1, pickerListener);
                    }
                }

                if (pop != null) {
                    pop.setOnDismissListener(dismissListener);
                    itemQ2.setBackgroundColor(0xFF0C8BCF);
                    itemQ2.setTextColor(0xFFE1E1E1);
                    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });

        // Default background for all header cells, the same color dismissListener restores.
        itemQ1.setBackgroundColor(0xFF182125);
        itemQ2.setBackgroundColor(0xFF182125);
        itemQ3Layout.setBackgroundColor(0xFF182125);
        itemQ3.setBackgroundColor(0xFF182125);

        // The chart header, 18 ratio units high; its time title opens the season popup with its
        // own arrow.
        fourSeasonTitleFullLayout = layout_2.findViewById(R.id.four_season_title_layout);
        fourSeasonTitleFullLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        fourSeasonTimeLayout = layout_2.findViewById(R.id.season_title_layout);
        fourSeasonTimeTitle = (TextView) layout_2.findViewById(R.id.season_title);
        forSeasonTimeArrowIcon = layout_2.findViewById(R.id.four_season_time_arrow_icon);
        forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
        forSeasonTimeArrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 8);
        forSeasonTimeArrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 8);
        // Opens the season popup and presses its arrow; the popup's dismiss listener resets the
        // arrow.
        fourSeasonTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fourSeasonTimePopupwindow.show();
                forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
            }
        });

        fourSeasonContentTitleLayout = layout_2.findViewById(R.id.season_content_title_layout);

        // Legend colors in the order of fourSeasonTitle1 to 7. The first five match item_color_pic
        // and the last two match item_color_rate in the inner Adapter, so legend entries and row
        // labels get the same colors.
        int[] colors={
                0xFF0C8BCF,//股東權益
                0xFFA9C413,//負債
                0xFFFFAF00,//資產
                0xFF7A50A4,//流動資產
                0xFFE74C3B,//流動負債
                0xFFFFAF00,//現金佔流動資產比
                0xFF0C8BCF //應收票據及帳款佔比
        };

        // 股东权益
        fourSeasonTitle1 = layout_2.findViewById(R.id.season_content_title1);
        // Each legend entry gets its fixed label and color, using the text size of 12 ratio units
        // passed to setAutoText.
        UICalculator.setAutoText(fourSeasonTitle1, "股東權益", fourSeasonTitle1.getWidth(), UICalculator.getRatioWidth(activity, 12), colors[0]);

        // 负债
        fourSeasonTitle2 = layout_2.findViewById(R.id.season_content_title2);
        UICalculator.setAutoText(fourSeasonTitle2, "負債", fourSeasonTitle2.getWidth(), UICalculator.getRatioWidth(activity, 12), colors[1]);

        // 资产
        fourSeasonTitle3 = layout_2.findViewById(R.id.season_content_title3);
        UICalculator.setAutoText(fourSeasonTitle3, "資產", fourSeasonTitle3.getWidth(), UICalculator.getRatioWidth(activity, 12), colors[2]);


        // 流动资产
        fourSeasonTitle4 = layout_2.findViewById(R.id.season_content_title4);
        UICalculator.setAutoText(fourSeasonTitle4, "流動資產", fourSeasonTitle3.getWidth(), UICalculator.getRatioWidth(activity, 12), colors[3]);


        // 流动负债
        fourSeasonTitle5 = layout_2.findViewById(R.id.season_content_title5);
        UICalculator.setAutoText(fourSeasonTitle5, "流動負債", fourSeasonTitle3.getWidth(), UICalculator.getRatioWidth(activity, 12), colors[4]);

        // 现金占流动资产比
        fourSeasonTitle6 = layout_2.findViewById(R.id.season_content_title6);
        UICalculator.setAutoText(fourSeasonTitle6, "現金佔流動資產比", fourSeasonTitle6.getWidth(), UICalculator.getRatioWidth(activity, 12), colors[5]);

        // fourSeasonTitle7Layout holds the seventh legend entry and the end arrow, so hiding it in
        // tab 0 hides both.
        fourSeasonTitle7Layout = layout_2.findViewById(R.id.season_content_title7_layout);

        // 应收票据及帳款佔比
        fourSeasonTitle7 = layout_2.findViewById(R.id.season_content_title7);
        UICalculator.setAutoText(fourSeasonTitle7, "應收票據及帳款佔比", fourSeasonTitle7.getWidth(), UICalculator.getRatioWidth(activity, 12), colors[6]);

        forSeasonEndArrowIcon = layout_2.findViewById(R.id.four_season_end_arrow_icon);
        forSeasonEndArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
        forSeasonEndArrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 8);
        forSeasonEndArrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 8);

        // Initial header setup for the restored tab, matching the handler's: the five-entry legend
        // on a dark background for tab 0, the two-entry legend for tab 1, the table header for tab
        // 2.
        if (upTabIndex == 0) {
            fourSeasonTitleFullLayout.setVisibility(View.VISIBLE);
            listItemTitle.setVisibility(View.GONE);
            fourSeasonContentTitleLayout.setBackgroundColor(0xFF090A0B);
            fourSeasonTitle1.setVisibility(View.VISIBLE);
            fourSeasonTitle2.setVisibility(View.VISIBLE);
            fourSeasonTitle3.setVisibility(View.VISIBLE);
            fourSeasonTitle4.setVisibility(View.VISIBLE);
            fourSeasonTitle5.setVisibility(View.VISIBLE);
            fourSeasonTitle6.setVisibility(View.GONE);
            fourSeasonTitle7Layout.setVisibility(View.GONE);

        } else if (upTabIndex == 1){
            fourSeasonTitleFullLayout.setVisibility(View.VISIBLE);
            listItemTitle.setVisibility(View.GONE);
            fourSeasonContentTitleLayout.setBackgroundColor(0xFF182125);
            fourSeasonTitle1.setVisibility(View.GONE);
            fourSeasonTitle2.setVisibility(View.GONE);
            fourSeasonTitle3.setVisibility(View.GONE);
            fourSeasonTitle4.setVisibility(View.GONE);
            fourSeasonTitle5.setVisibility(View.GONE);
            fourSeasonTitle6.setVisibility(View.VISIBLE);
            fourSeasonTitle7Layout.setVisibility(View.VISIBLE);
        }else {
            fourSeasonTitleFullLayout.setVisibility(View.GONE);
            listItemTitle.setVisibility(View.VISIBLE);
        }
        // A click on the legend row opens the subject popup only in tab 1, anchored on the time
        // title and shifted 60% of the screen width right, and presses the end arrow, which the
        // popup's dismiss listener resets.
        fourSeasonContentTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upTabIndex == 1){
                    mlistpopupwindow.setAnchorView(fourSeasonTimeTitle);
                    mlistpopupwindow.setHorizontalOffset((int) (UICalculator.getWidth(activity)  * 0.60));
                    mlistpopupwindow.show();
                    forSeasonEndArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });

        // The season popup is a quarter of the screen wide and lists the comma-separated config
        // values; choosing one is handled in FourSeasonTimePopAdapter.
        seasonTime = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        fourSeasonTimePopupwindow = new ListPopupWindow(activity);
        fourSeasonTimePopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 4);
        fourSeasonTimePopupwindow.setModal(true);
        fourSeasonTimePopupwindow.setAnchorView(fourSeasonTimeTitle);
        fourSeasonTimePopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
        fourSeasonTimePopupwindow.setAdapter(new FourSeasonTimePopAdapter(seasonTime,false));
        fourSeasonTimePopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
            }
        });

        down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        down.setBounds(0, 0,
                (int) UICalculator.getRatioWidth(activity, 15),
                (int) UICalculator.getRatioWidth(activity, 12));
        up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        up.setBounds(0, 0,
                (int) UICalculator.getRatioWidth(activity, 15),
                (int) UICalculator.getRatioWidth(activity, 12));

        // Tabs 1 and 2 show the current subject; tab 0 always shows subjectIist[0], since it only
        // uses absolute data.
        if (upTabIndex != 0) {
            UICalculator.setAutoText(textAbsPercent, subjectIist[changeSubjectPercent],
                    (int) (UICalculator.getWidth(activity) / 6f), UICalculator.getRatioWidth(activity, 12));
        }
        else {
            UICalculator.setAutoText(textAbsPercent, subjectIist[0],
                    (int) (UICalculator.getWidth(activity) / 6f), UICalculator.getRatioWidth(activity, 12));
        }

        textAbsPercent.setCompoundDrawables(null, null, null, null);
        textAbsPercent.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
        // Opens the subject popup under the header and shows the up arrow; tab 0 returns early
        // since its requests ignore changeSubjectPercent.
        textAbsPercent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (upTabIndex == 0) {
                    return;
                }
                mlistpopupwindow.setAnchorView(textAbsPercent);
                mlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
                mlistpopupwindow.show();
                textAbsPercent.setCompoundDrawables(null, null, up, null);
            }
        });

        // The subject popup, a third of the screen wide; it is created after the listeners that
        // open it, which is enough since they only run on later clicks.
        mlistpopupwindow = new ListPopupWindow(activity);
        mlistpopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 3);
        mlistpopupwindow.setModal(true);
        mlistpopupwindow.setAnchorView(textAbsPercent);
        mlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));

        // The false flag puts popupAdapter in subject mode, so a choice changes
        // changeSubjectPercent and sends a request.
        mlistpopupwindow.setAdapter(new popupAdapter(subjectIist,false));
        // The popup is anchored either on textAbsPercent or on the time title, so closing it
        // resets the arrows of both.
        mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textAbsPercent.setCompoundDrawables(null, null, down, null);
                forSeasonEndArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
            }
        });

        trend_layout = (LinearLayout) layout_2.findViewById(R.id.trend_layout);
        // The chart takes a third of the screen height minus twice 14 ratio units. Example: a 1920
        // px screen where getRatioWidth(14) is 42 gives 640 - 84 = 556 px.
        trend_layout.getLayoutParams().height = ((int) UICalculator.getHeight(activity) / 3) - (int) UICalculator.getRatioWidth(activity, 14) * 2;

        // The chart view is created in code and added to trend_layout; fourSeasonAdapter and the
        // touch listener below both act on this instance.
        bs_draw = new NativeAfterBalanceSheetDealChartView(activity);
        bs_draw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (DEBUG) {
                    Log.d(TAG, "layout onTouch");
                }

                // checkSelectBarItem returns the index of the bar hit by the touch or -1; only a
                // hit updates indexSelectLine and posts the sync message.
                int index = bs_draw.checkSelectBarItem(event);

                if (index != -1) {
                    indexSelectLine = index;
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_REFRESH_LISTVIEW;
                    handler.sendMessage(msg);
                }

                // The touch is still passed to the chart's own onTouchEvent, and its result is
                // returned, so the chart keeps its own gesture handling.
                return bs_draw.onTouchEvent(event);
            }
        });

        trend_layout.addView(bs_draw);
        // The table tab never shows the chart, and list-only mode hides it on every tab.
        if (isShowChart || upTabIndex == 2) {
            trend_layout.setVisibility(View.GONE);
        } else {
            trend_layout.setVisibility(View.VISIBLE);
        }

        listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
        adapter = new Adapter();
        // fourSeasonAdapter gets the chart so it can work with it; a row click marks the same
        // index as a bar in the chart and in indexSelectLine.
        fourSeasonAdapter = new FourSeasonAdapter(activity, bs_draw);
        fourSeasonAdapter.setmOnItemClickInterface(new FourSeasonAdapter.OnItemClickInterface() {
            @Override
            public void onItemClick(int position) {
                bs_draw.setSelectBarItem(position);
                bs_draw.invalidate();
                indexSelectLine = position;
                fourSeasonAdapter.notifyDataSetChanged();
            }
        });
        // The inner Adapter is attached first; the tab handlers and the layout update switch to
        // fourSeasonAdapter for tabs 0 and 1.
        listView.setAdapter(adapter);

        // contentLayout and noDataText are the pair the handler toggles; noDataText is a field of
        // the base fragment.
        contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
        noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        return layout_2;
    }

    /**
     * Pending handler messages are removed so a late reply cannot update views that are gone, and
     * open popups are dismissed with the view they are attached to.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (mlistpopupwindow != null) {
            mlistpopupwindow.dismiss();
        }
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
     * Keeps the stock id across recreation; onCreate reads it back when savedInstanceState is not
     * null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", idCode);
    }

    /**
     * Re-reads the shared season choice, which other screens may have changed, then clicks the
     * active tab's button to rerun its handler, which reuses a cache or sends a request and clears
     * the selection.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        seasonIndex=getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        if (upTabIndex == 0){
            LeftTableText.performClick();
        } else if (upTabIndex == 1){
            CenterTableText.performClick();
        }else if (upTabIndex == 2){
            RightTableText.performClick();
        }
    }

    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }

        // Both caches belong to the previous stock; clearing them forces the next tab action to
        // request data for the new code. An update already posted for them is dropped with them.
        mNativeBalanceSheetAbs = null;
        mNativeBalanceSheetPercent = null;
        handler.removeMessages(HANDLER_UPDATE_LAYOUT);
        // Any reply already requested for the previous stock now carries an older generation and
        // is dropped by forCurrentStock.
        stockGeneration++;

        // A stock without a code leaves idCode empty rather than null, since idCode goes straight
        // into the request content.
        if (stkItem.code != null) {
            idCode = stkItem.code;
        } else {
            idCode = "";
        }
    }

    /**
     * Backs the season popup: one row per season entry, the stored seasonIndex highlighted, and a
     * click that stores a new choice and redraws.
     */
    private class FourSeasonTimePopAdapter extends BaseAdapter{
        private String[] seasonName;
        public FourSeasonTimePopAdapter(String[] seasonName, boolean isFunctionList){
                this.seasonName=seasonName;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }
            TextView txt_item = (TextView) convertView.findViewById(R.id.textview_item);
            txt_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
            txt_item.setText(seasonName[position]);

            // The highlight is decided from seasonIndex on each bind, so reopening the popup shows
            // the current choice.
            if (position == seasonIndex) {
                txt_item.setBackgroundColor(0xFF0C8BCE);
            } else {
                txt_item.setBackgroundColor(0xFF2D3236);
            }
            txt_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a different entry is stored; it clears the selection and posts a
                    // rebuild with the cache picked the same way as in the reply callbacks. The
                    // popup closes in either case.
                    if (seasonIndex != position) {
                        seasonIndex = position;
                        putIntPref("commonFourSeasonTimeIndex", seasonIndex);
                        indexSelectLine = -1;
                        Message msg = handler.obtainMessage();
                        if (changeSubjectPercent == 0 || upTabIndex == 0) {
                            msg.obj = mNativeBalanceSheetAbs;
                        } else {
                            msg.obj = mNativeBalanceSheetPercent;
                        }
                        msg.what = HANDLER_UPDATE_LAYOUT;
                        handler.sendMessage(msg);
                    }
                    fourSeasonTimePopupwindow.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Serves two popups: with isFunctionList true it lists functionItem and sets
     * selectFunctionItemIndex, otherwise it lists subjectIist and sets changeSubjectPercent.
     */
    private class popupAdapter extends BaseAdapter {

        String[] items;
        int selectedIndex;
        boolean isFunctionList;
        String prefix = "";
        /**
         * selectedIndex starts from the fragment field for this mode and is refreshed on every
         * bind.
         */
        public popupAdapter(String[] item, boolean isFunctionList) {
            items = item;
            this.isFunctionList = isFunctionList;

            if (isFunctionList) {
                selectedIndex = selectFunctionItemIndex;
            } else {
                selectedIndex = changeSubjectPercent;
            }
        }

        public int getCount() {
            return items.length;
        }

        public Object getItem(int paramInt) {
            return items[paramInt];
        }

        public long getItemId(int paramInt) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.listpopup_item, parent, false);
            }
            TextView txt_item = (TextView) convertView.findViewById(R.id.textview_item);
            txt_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 10));
            txt_item.setText(prefix + items[position]);

            // Re-syncing on each bind makes the highlight follow changes made outside the popup,
            // such as the indices restored in onCreate.
            if (isFunctionList) {
                selectedIndex = selectFunctionItemIndex;
            } else {
                selectedIndex = changeSubjectPercent;
            }
            if (position == selectedIndex) {
                txt_item.setBackgroundColor(0xFF0C8BCE);
            } else {
                txt_item.setBackgroundColor(0xFF2D3236);
            }
            txt_item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Choosing the highlighted entry again only closes the popup; a new entry
                    // changes state first.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        // A function change only redraws from the cache, with no request, because
                        // the unit_q and total lists both come from the same parsed sheet.
                        if (isFunctionList) {
                            selectFunctionItemIndex = selectedIndex;
                            putIntPref(TAG + "selectFunctionItemIndex", selectFunctionItemIndex);

                            Message msg = handler.obtainMessage();
                            if (changeSubjectPercent == 0 || upTabIndex == 0) {
                                msg.obj = mNativeBalanceSheetAbs;
                            } else {
                                msg.obj = mNativeBalanceSheetPercent;
                            }
                            msg.what = HANDLER_UPDATE_LAYOUT;
                            handler.sendMessage(msg);

                            // Clears the selection in both the field and the chart, since row
                            // positions in the new list do not match the old ones.
                            select_year_index=0;
                            indexSelectLine = -1;
                            bs_draw.setSelectLineIndex(indexSelectLine);
                            spinnerItemFunction.setText(functionItem[selectedIndex]);
                            mfunctionlistpopupwindow.dismiss();

                        } else {
                            // A subject change persists the choice, updates the header text and
                            // always sends a new request, because the type changes between "1" and
                            // "2"; the cache for the new subject is not checked first.
                            changeSubjectPercent = position;
                            putIntPref(TAG + "changeSubjectPercent", changeSubjectPercent);
                            UICalculator.setAutoText(textAbsPercent, prefix + items[position],
                                    (int) UICalculator.getWidth(activity) / 5, UICalculator.getRatioWidth(activity, 12));
                            if (CommonInfo.isRDX()){
                                sendRDXTel();
                            }
                            else {
                                sendTel();
                            }
                            mlistpopupwindow.dismiss();
                        }
                    } else if (isFunctionList) {
                        mfunctionlistpopupwindow.dismiss();
                    } else {
                        mlistpopupwindow.dismiss();
                    }

                }
            });
            return convertView;
        }

    }

    /**
     * The table adapter: one row per data entry of the period at item1Index, with the entries of
     * the three chosen periods in columns q1 to q3. In tabs 0 and 1 its rows are labelled with
     * colored markers instead.
     */
    private class Adapter extends BaseAdapter {
        /**
         * value holds the sheet last passed to setContent; the rows are built from value_item, the
         * list setContent picked from it.
         */
        private NativeBalanceSheet value;
        private ArrayList<NativeProfitLossItem> value_item;
        /**
         * Suffix added to every value cell: "%" for percent data in tab 1; getView clears it for
         * tabs 0 and 2.
         */
        private String percent;
        private int text_size;
        private int sec_text_size;
        private int colume_width;

        /**
         * Row label colors by position, matching the legend colors: five for the tab 0 rows and
         * two for the tab 1 rows.
         */
        private int[] item_color_pic = {
                0xFF0C8BCF, 0xFFA9C413,
                0xFFFFAF00, 0xFF7A50A4, 0xFFE74C3B
        };
        private int[] item_color_rate = {
                0xFFFFAF00, 0xFF0C8BCF
        };

        private final int textColor = 0xFFE1E1E1;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;

        /**
         * Caches the row's views on the row through setTag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView subject;
            TextView circle;
            TextView secondSubject;
            TextView q1;
            TextView q2;
            TextView q3;
        }

        /**
         * No rows before setContent, for an empty list or when the period at item1Index is null;
         * otherwise the length of that period's data. Example: 8 periods, item1Index 0 and data of
         * length 10 gives 10 rows.
         */
        public int getCount() {
            if (value_item == null || value_item.size() == 0 ||
                    value_item.get(item1Index) == null)
                return 0;

            return value_item.get(item1Index).data.length;
        }

        /**
         * Returns the value of the column 1 period at this row, the same value the q1 cell shows.
         */
        public Object getItem(int paramInt) {
            return value_item.get(item1Index).data[paramInt];
        }

        public long getItemId(int paramInt) {
            return paramInt;
        }

        /**
         * Binds one row: height and background, then the label for the active tab, then the three
         * column values. Positions index both subjectList and each period's data array.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.native_balance_sheet_item, parent, false);
                RelativeLayout itemLayout = convertView.findViewById(R.id.layout_item);
                holder.subject = (TextView) convertView.findViewById(R.id.item_subject);
                holder.circle = (TextView) convertView.findViewById(R.id.text_item_circle);
                holder.secondSubject = (TextView) convertView.findViewById(R.id.item_second_subject);
                holder.q1 = (TextView) convertView.findViewById(R.id.item_q1);
                holder.q2 = (TextView) convertView.findViewById(R.id.item_q2);
                holder.q3 = (TextView) convertView.findViewById(R.id.item_q3);

                // Row height depends on the tab and is applied to recycled rows as well, because
                // the tab may have changed since the row was inflated.
                if (upTabIndex == 0) {
                    convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
                } else {
                    convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                if (upTabIndex == 0) {
                    convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
                } else {
                    convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
                }
            }
            // Only the row at indexSelectLine gets the selected color; with -1 every row gets the
            // normal background.
            if (indexSelectLine != -1) {
                if (position == indexSelectLine) {
                    convertView.setBackgroundColor(SelColor);
                } else {
                    convertView.setBackgroundColor(BGColor);
                }
            }else {
                convertView.setBackgroundColor(BGColor);
            }
            // Table rows use the plain label in white, with no marker and no second line. The
            // length check skips labels for rows past the config list, leaving the text a recycled
            // row had.
            if (upTabIndex == 2) {
                if (subjectList.length > position) {
                    holder.subject.setText(subjectList[position]);
                }
                holder.subject.setTextColor(textColor);
                holder.secondSubject.setVisibility(View.GONE);
                holder.circle.setVisibility(View.GONE);
                percent = "";
            } else if (upTabIndex == 1){
                // Tab 1 rows show a colored marker and split each label at its first "(": for a
                // label "X(Y)" the first line shows "X" and the second "(Y)". Every label here
                // must contain "(", or substring is called with -1 and throws.
                String Circle = activity.getResources().getString(R.string.Circle) + " ";
                holder.circle.setText(Circle);

                if (subjectList.length > position) {
                    holder.subject.setText(subjectList[position].substring(0, subjectList[position].indexOf("(")));
                    holder.secondSubject.setText(subjectList[position].substring(subjectList[position].indexOf("(")));
                }

                // Colors are taken by position from a two-entry array, so tab 1 data must have at
                // most two rows.
                holder.circle.setTextColor(item_color_rate[position]);
                holder.subject.setTextColor(item_color_rate[position]);
                holder.secondSubject.setTextColor(item_color_rate[position]);
                holder.secondSubject.setVisibility(View.VISIBLE);
                holder.circle.setVisibility(View.VISIBLE);

                if(changeSubjectPercent == 0){
                    percent = "";
                }else {
                    percent = "%";
                }

            } else {
                // Tab 0 rows prefix the label with the square marker text and take their color
                // from the five-entry array, so tab 0 data must have at most five rows.
                String Square = activity.getResources().getString(R.string.Square) + " ";
                if (subjectList.length > position) {
                    holder.subject.setText(Square + subjectList[position]);
                }
                holder.subject.setTextColor(item_color_pic[position]);
                holder.secondSubject.setVisibility(View.GONE);
                holder.circle.setVisibility(View.GONE);
                percent="";
            }

            holder.subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            holder.circle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            holder.secondSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, sec_text_size);

            // Each cell shows entry [position] of its period plus the suffix. Example: item2Index
            // 1, position 3 and data {.., .., .., 12.5} in period 1 with "%" gives "12.5%". A null
            // period shows "--".
            if (value_item != null && value_item.get(item1Index) != null) {
                holder.q1.setText(value_item.get(item1Index).data[position] + percent);
            } else {
                holder.q1.setText("--");
            }

            holder.q1.setTextColor(0xFFE1E1E1);
            holder.q1.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            if (value_item != null && value_item.get(item2Index) != null) {
                holder.q2.setText(value_item.get(item2Index).data[position] + percent);
            } else {
                holder.q2.setText("--");
            }

            holder.q2.setTextColor(0xFFE1E1E1);
            holder.q2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            if (value_item != null && value_item.get(item3Index) != null) {
                holder.q3.setText(value_item.get(item3Index).data[position] + percent);
            } else {
                holder.q3.setText("--");
            }

            holder.q3.setTextColor(0xFFE1E1E1);
            holder.q3.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            holder.subject.invalidate();
            holder.q1.invalidate();
            holder.q2.invalidate();
            holder.q3.invalidate();
            // A row click selects the same index in the chart and in indexSelectLine, then rebinds
            // all rows so the previous selection loses its highlight.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder tag = (ViewHolder) v.getTag();
                    bs_draw.setSelectLineIndex(position);
                    bs_draw.invalidate();
                    indexSelectLine = position;
                    v.setBackgroundColor(SelColor);
                    adapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

        /**
         * Takes a new sheet, computes the text sizes and column width from the screen, copies the
         * list chosen by the same six-way rule as getContent, and sets the suffix. The caller must
         * call notifyDataSetInvalidated afterwards to redraw.
         */
        public void setContent(NativeBalanceSheet input) {
            value = input;
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            sec_text_size = (int) UICalculator.getRatioWidth(activity, 10);
            colume_width = (int) UICalculator.getWidth(activity) /4;

            if (upTabIndex == 0 && selectFunctionItemIndex == 0) {
                value_item = (ArrayList<NativeProfitLossItem>) input.pic_unit_q.clone();
            } else if (upTabIndex == 0 && selectFunctionItemIndex == 1){
                value_item = (ArrayList<NativeProfitLossItem>) input.pic_total.clone();
            }else if (upTabIndex == 1 && selectFunctionItemIndex == 0) {
                value_item = (ArrayList<NativeProfitLossItem>) input.rate_unit_q.clone();
            } else if (upTabIndex == 1 && selectFunctionItemIndex == 1) {
                value_item = (ArrayList<NativeProfitLossItem>) input.rate_total.clone();
            } else if (upTabIndex == 2 && selectFunctionItemIndex == 0) {
                value_item = (ArrayList<NativeProfitLossItem>) input.list_unit_q.clone();
            } else {
                value_item = (ArrayList<NativeProfitLossItem>) input.list_total.clone();
            }

            // The suffix follows changeSubjectPercent here, but getView overrides it to empty for
            // tabs 0 and 2.
            if(changeSubjectPercent == 0){
                percent = "";
            }else {
                percent = "%";
            }
        }
    }


}
