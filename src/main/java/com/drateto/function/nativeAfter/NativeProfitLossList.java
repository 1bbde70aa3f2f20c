/*
 * Shows a stock's profit and loss figures in one fragment, either as a bar chart above a list or
 * as a three-column table, for one of two subjects: absolute values (changeSubjectPercent 0) or
 * percentages (1). Data is requested through sendRDXTel or sendTel, picked by CommonInfo.isRDX(),
 * and the parsed result is cached per subject in mNativeProfitLossAbs or mNativeProfitLossPercent.
 * Tab, function, season and column choices mostly end in a HANDLER_UPDATE_LAYOUT message, whose
 * handler rebuilds the visible views from a cached object. User choices are saved as preferences,
 * most keyed with TAG, and read back in onCreate before onCreateView builds the views from them.
 * setSTKItem clears both caches, so the next tab click or refreshData fetches again.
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
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.nativeafter.NativeAfterProfitLossChartView;

import java.util.ArrayList;

/**
 * Fields such as activity, progressHelper, arguments, noDataText, messageProperties and
 * configProperties are not declared in this class and are used as inherited from
 * NativeAfterBaseFragment, together with its preference helpers.
 */
public class NativeProfitLossList extends NativeAfterBaseFragment {
    /**
     * TAG is also the prefix of every preference key this screen writes except the season index,
     * so changing it would leave earlier saved choices unread.
     */
    private static String TAG = NativeProfitLossList.class.getSimpleName();
    /**
     * Gates the Log.d calls only; nothing else depends on it.
     */
    private static boolean DEBUG = false;
    /**
     * Text colour for the unselected tab, the unselected column headers and the restored state
     * after a popup closes; ITEM_TEXT_SELECT_COLOR marks the chosen one.
     */
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
    private final int ITEM_COLOR = 0xff777e81;
    private View rootLayout;
    /**
     * Popup that lists functionItem entries and is anchored to spinnerItemFunction; it is built in
     * onCreateView and dismissed in onDestroyView.
     */
    private ListPopupWindow mfunctionlistpopupwindow;
    private TextView spinnerItemFunction;
    /**
     * Labels from the STOCK_PROFIT_LOSS_ITEM config entry, indexed by selectFunctionItemIndex, so
     * the entry needs at least as many comma-separated parts as that index allows.
     */
    private String[] functionItem;
    private Drawable itemDrawDown;
    private Drawable itemDrawUP;
    private RelativeLayout layoutClosePictureIcon;
    private ImageView icon;
    private LinearLayout layoutQuarterItem;
    /**
     * The two tab buttons: leftTableText sets upTabIndex to true (chart and list), rightTableText
     * sets it to false (three-column table).
     */
    private DratetoButton leftTableText, rightTableText;
    private View arrowIcon;
    /**
     * itemQ1 to itemQ3 are the three table column headers, each opening a picker for its column;
     * textAbsPercent shows the current subject label and opens the subject popup.
     */
    private TextView itemQ1, itemQ2, itemQ3, textAbsPercent;
    private LinearLayout itemQ3Layout;
    /**
     * Holds the popup most recently opened by DratetoPopwindow, so its dismiss listener can be
     * attached right after creation.
     */
    private PopupWindow pop;
    /**
     * Subject popup shared by textAbsPercent and fourSeasonContentTitleLayout; each opener sets
     * its anchor and offset before showing it.
     */
    private ListPopupWindow mlistpopupwindow;
    private LinearLayout listItemTitle;
    private ListView listView;
    /**
     * adapter drives the table when upTabIndex is false; fourSeasonAdapter drives the list under
     * the chart when it is true, and listView is switched between them.
     */
    private Adapter adapter;
    private FourSeasonAdapter fourSeasonAdapter;
    /**
     * item1Index to item3Index pick which entries of the current list fill the three table
     * columns; selectFunctionItemIndex 0 selects the unit_q lists and 1 the total lists; txtWidth
     * is one fifth of the screen width.
     */
    private int item1Index = 0, item2Index = 1, item3Index = 2,
            sel_year_item = 0, changeSubjectPercent = 0, changeSubjectPercentDefault = 0, changeSubjectPercentLimit = 1,
            selectFunctionItemIndex = 0, selectFunctionItemIndexDefault = 0, selectFunctionItemIndexLimit = 1, txtWidth = 0;
    /**
     * Unlike the other saved choices, this one is stored under a key without the TAG prefix and is
     * read with an upper limit of 4.
     */
    protected int fourSeasonTimeIndex = 0;
    /**
     * Cache for subject 0; it is filled by a successful response while changeSubjectPercent is 0
     * and cleared by setSTKItem.
     */
    private NativeProfitLoss mNativeProfitLossAbs;
    /**
     * Cache for subject 1, handled the same way while changeSubjectPercent is 1.
     */
    private NativeProfitLoss mNativeProfitLossPercent;
    /**
     * When isShowChart is true, trend_layout is hidden; upTabIndex records which tab is active and
     * both are saved as preferences.
     */
    private boolean isShowChart = false, isShowChartDefault = false, upTabIndex = true, upTabIndexDefault = true;
    private NativeAfterProfitLossChartView profitLossChartView;
    private LinearLayout trend_layout;
    /**
     * Selected row and bar, shared by the chart, fourSeasonAdapter and Adapter; -1 means none, and
     * tab, function and season changes reset it to -1.
     */
    private int indexSelectLine = -1;
    /**
     * One colour per bar series, reused by Adapter to colour the row labels in chart mode by row
     * position.
     */
    private int[] itemColor = new int[]{
            0xff0c8bcf,
            0xffe44736,
            0xffffaf00};
    private LinearLayout contentLayout;
    /**
     * idCode is the stock code sent with each request; it comes from the fragment arguments, saved
     * state or setSTKItem.
     */
    private String idCode, idName, itemCode, itemName, SendTelContent;
    private View forSeasonTimeArrowIcon;
    private View forSeasonEndArrowIcon;
    private TextView fourSeasonTimeTitle, fourSeasonTitle1, fourSeasonTitle2, fourSeasonTitle3;
    /**
     * Entries of the season popup, read from the FOUR_SEASON_TIME_SELECT_CONTENT config value.
     */
    private String[] seasonTime;
    private RelativeLayout fourSeasonTimeLayout;
    private Drawable up, down;
    private ListPopupWindow fourSeasonTimePopupwindow;
    private LinearLayout fourSeasonTitleFullLayout;
    private LinearLayout fourSeasonContentTitleLayout;
    /**
     * Message codes for handler: 0 rebuilds the views from msg.obj, 1 applies the chart toggle,
     * and 2 moves the list and chart to indexSelectLine.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;
    private final int HANDLER_UPDATE_YEAR = 1;
    private final int HANDLER_REFRESH_LISTVIEW = 2;
    /**
     * subjectItem labels the subject popup and textAbsPercent; subjectList labels the table rows
     * and is reloaded from a different config entry by each tab.
     */
    private String[] subjectItem, subjectList;

    /**
     * Restores the column headers and arrow to their idle look when a column picker closes without
     * a choice; pickerListener repeats these steps after a choice.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
            itemQ1.setBackgroundColor(0xff182125);
            itemQ2.setBackgroundColor(0xff182125);
            itemQ3Layout.setBackgroundColor(0xff182125);
            itemQ3.setBackgroundColor(0xff182125);
            itemQ1.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            itemQ2.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            itemQ3.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        }
    };

    /**
     * Receives the three column indices chosen in a picker, saves them, resets the header look and
     * redraws from the current subject's cache, or requests data when that cache is empty.
     */
    PickerViewFunctionListInterface pickerListener = new PickerViewFunctionListInterface() {
        @Override
        public void selectTabItem(int[] selectTabItemIndex) {
            // Expects at least three entries in the array, one per column, in column order.
            item1Index = selectTabItemIndex[0];
            item2Index = selectTabItemIndex[1];
            item3Index = selectTabItemIndex[2];
            putIntPref(TAG + "item1Index", item1Index);
            putIntPref(TAG + "item2Index", item2Index);
            putIntPref(TAG + "item3Index", item3Index);
            arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
            itemQ1.setBackgroundColor(0xff182125);
            itemQ2.setBackgroundColor(0xff182125);
            itemQ3Layout.setBackgroundColor(0xff182125);
            itemQ3.setBackgroundColor(0xff182125);
            itemQ1.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            itemQ2.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            itemQ3.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            Message msg = handler.obtainMessage();
            // A cached subject is redrawn with no network call; only an empty cache for the
            // current subject leads to a request.
            if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
                msg.obj = mNativeProfitLossAbs;
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            } else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
                msg.obj = mNativeProfitLossPercent;
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            } else {

                if (CommonInfo.isRDX()) {
                    sendRDXTel();
                } else {
                    sendTel();
                }
            }
        }
    };

    /**
     * Response handler for requests made by sendRDXTel; it dismisses the progress dialog first so
     * the dialog closes on success and failure alike.
     */
    private ICallback RDXCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            progressHelper.dismissProgressDialog();
            // Success requires zero gateway and zero server codes, and the result code parsed
            // from the JSON must be "000".
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                NativeProfitLoss mNativeProfitLoss;
                // The cache that receives the result is chosen by changeSubjectPercent when the
                // response is handled, not when the request was made.
                if (changeSubjectPercent == 0) {

                    mNativeProfitLoss = ParserTelegram.parserSpNewProfit(telegramData.json);
                    mNativeProfitLossAbs = ParserTelegram.parserSpNewProfit(telegramData.json);
                } else {
                    mNativeProfitLoss = ParserTelegram.parserSpNewProfit(telegramData.json);
                    mNativeProfitLossPercent = ParserTelegram.parserSpNewProfit(telegramData.json);
                }
                // Posting to handler moves the view updates to the handler's thread instead of
                // running them where the callback is invoked.
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                msg.obj = mNativeProfitLoss;
                handler.sendMessage(msg);
            } else {
                // Unlike queryTW, this failure path leaves the current subject's cache as it was.
                ToastUtility.showMessage(activity, telegramData.message);
                // On failure the message carries no obj. The handler then takes its null branch,
                // which shows the no-data text when neither subject has loaded.
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            progressHelper.dismissProgressDialog();
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Response handler for requests made by sendTel; the payload is read from telegramData.content
     * as a string before parsing, where RDXCallback uses telegramData.json.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            // The result code is parsed before the gateway and server codes are checked, so
            // parsing runs even for responses that then fail those checks.
            String ret = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && ret.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                NativeProfitLoss mNativeProfitLoss;
                if (changeSubjectPercent == 0) {

                    mNativeProfitLoss = ParserTelegram.parserSpNewProfit(STKItemUtility.readString(telegramData.content));
                    mNativeProfitLossAbs = ParserTelegram.parserSpNewProfit(STKItemUtility.readString(telegramData.content));
                } else {
                    mNativeProfitLoss = ParserTelegram.parserSpNewProfit(STKItemUtility.readString(telegramData.content));
                    mNativeProfitLossPercent = ParserTelegram.parserSpNewProfit(STKItemUtility.readString(telegramData.content));
                }
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                msg.obj = mNativeProfitLoss;
                handler.sendMessage(msg);
            } else {
                // Clearing the current subject's cache on failure means the next tab click or
                // picker choice requests that subject again instead of drawing old data.
                if (changeSubjectPercent == 0) {
                    mNativeProfitLossAbs = null;
                } else {
                    mNativeProfitLossPercent = null;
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

    /**
     * The handler is created with the looper of the thread that constructs the fragment; callbacks
     * and click listeners post here so all view changes happen in one place.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT: {
                    // A null obj comes from a failed or timed-out request, or from a tap made
                    // before any data arrived. The no-data text is shown when neither subject has
                    // loaded; otherwise the current screen is kept as it is.
                    if (msg.obj != null) {
                        //在这里更新layout布局
                        NativeProfitLoss mNativeProfitLoss = (NativeProfitLoss) msg.obj;

                        // Content is shown when either subject is cached, even if it is not the
                        // current one; with neither cached the no-data text replaces the content.
                        if (mNativeProfitLossAbs != null || mNativeProfitLossPercent != null) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }

                        // Keeps the function label in step with selectFunctionItemIndex, since
                        // several paths reach here without touching the label.
                        spinnerItemFunction.setText(functionItem[selectFunctionItemIndex]);
                        if (upTabIndex) {
                            //四季
                            fourSeasonTitleFullLayout.setVisibility(View.VISIBLE);
                            listItemTitle.setVisibility(View.GONE);
                            // For function 0 the chart uses pic_unit_q of the posted object, while
                            // function 1 reads pic_total from the cache of the current subject;
                            // the last argument of setData is the subject, 0 or 1.
                            if (selectFunctionItemIndex == 0) {
                                if (changeSubjectPercent == 0 && mNativeProfitLoss != null) {
                                    profitLossChartView.setData(mNativeProfitLoss.pic_unit_q, itemColor, 0);
                                } else if (changeSubjectPercent == 1 && mNativeProfitLoss != null) {
                                    profitLossChartView.setData(mNativeProfitLoss.pic_unit_q, itemColor, 1);
                                }
                                // postInvalidate schedules a redraw of the chart with the data
                                // just set.
                                profitLossChartView.postInvalidate();
                                trend_layout.setVisibility(View.VISIBLE);
                            } else {

                                if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
                                    profitLossChartView.setData(mNativeProfitLossAbs.pic_total, itemColor, 0);
                                } else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
                                    profitLossChartView.setData(mNativeProfitLossPercent.pic_total, itemColor, 1);
                                }
                                profitLossChartView.postInvalidate();
                                trend_layout.setVisibility(View.VISIBLE);
                            }
                            // Reapplies the shared selection after new data; -1 leaves no bar
                            // selected.
                            profitLossChartView.setSelectBarItem(indexSelectLine);
                            // The adapter is given the season index each time, so a season change
                            // elsewhere shows on the next redraw.
                            fourSeasonAdapter.setSeasonIndex(fourSeasonTimeIndex);
                        } else {
                            listItemTitle.setVisibility(View.VISIBLE);
                            fourSeasonTitleFullLayout.setVisibility(View.GONE);

                            // In table mode the chart area is hidden and the headers show the
                            // quarter labels of the three chosen entries; checkIndex first pulls
                            // any index that is past the end back into range.
                            if (selectFunctionItemIndex == 0) {
                                trend_layout.setVisibility(View.GONE);
                                if (checkIndex(mNativeProfitLoss.list_unit_q)) {
                                    itemQ1.setText(mNativeProfitLoss.list_unit_q.get(item1Index).quarter);
                                    itemQ2.setText(mNativeProfitLoss.list_unit_q.get(item2Index).quarter);
                                    itemQ3.setText(mNativeProfitLoss.list_unit_q.get(item3Index).quarter);
                                }
                            } else {
                                trend_layout.setVisibility(View.GONE);
                                if (checkIndex(mNativeProfitLoss.list_total)) {
                                    itemQ1.setText(mNativeProfitLoss.list_total.get(item1Index).quarter);
                                    itemQ2.setText(mNativeProfitLoss.list_total.get(item2Index).quarter);
                                    itemQ3.setText(mNativeProfitLoss.list_total.get(item3Index).quarter);
                                }
                            }
                            // Resets the subject arrow and registers the same click behaviour set
                            // up in onCreateView each time the table layout is built.
                            textAbsPercent.setCompoundDrawables(null, null, down, null);//左上右下
                            textAbsPercent.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
                            textAbsPercent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mlistpopupwindow.setAnchorView(textAbsPercent);
                                    mlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
                                    mlistpopupwindow.show();
                                    textAbsPercent.setCompoundDrawables(null, null, up, null);//左上右下
                                }
                            });
                        }

                        // The adapter is set again on every redraw so listView matches the current
                        // tab even after a tab switch.
                        if (upTabIndex) {
                            //四季
                            listView.setAdapter(fourSeasonAdapter);
                            if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
                                // getContent returns a copy of the list that fits the current tab
                                // and function, so the adapter does not hold the cached list
                                // itself.
                                ArrayList<NativeProfitLossItem> NativeProfitLossItem = getContent(mNativeProfitLossAbs);
                                fourSeasonAdapter.setAutoContent(NativeProfitLossItem);
                            } else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
                                ArrayList<NativeProfitLossItem> NativeProfitLossItem = getContent(mNativeProfitLossPercent);
                                // The extra true argument is used only for the percent subject.
                                fourSeasonAdapter.setAutoContent(NativeProfitLossItem, true);
                            }
                            fourSeasonAdapter.setSelectIndex(indexSelectLine);
                            // notifyDataSetInvalidated makes listView drop its current rows and
                            // bind fresh ones from the new content.
                            fourSeasonAdapter.notifyDataSetInvalidated();
                        } else {
                            listView.setAdapter(adapter);
                            // If the current subject has no cache, the table adapter keeps
                            // whatever content it had before.
                            if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
                                adapter.setContent(mNativeProfitLossAbs);
                            } else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
                                adapter.setContent(mNativeProfitLossPercent);
                            }
                            adapter.notifyDataSetInvalidated();
                        }

                        // Applied last so it overrides the VISIBLE set above; with isShowChart
                        // true the chart area stays hidden whatever the tab.
                        if (isShowChart) {
                            trend_layout.setVisibility(View.GONE);
                        }
                        return true;
                    } else {
                        // Only the visibility of content and no-data text changes here; charts,
                        // lists and headers keep their last state.
                        if (mNativeProfitLossAbs == null && mNativeProfitLossPercent == null) {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                        return true;
                    }

                }
                // Sent by the chart toggle: shows or hides the chart area by isShowChart and
                // refreshes the table adapter's rows.
                case HANDLER_UPDATE_YEAR: {
                    if (isShowChart) {
                        trend_layout.setVisibility(View.GONE);
                    } else {
                        trend_layout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                }
                // Sent after a bar is touched: highlights the same row in the list, scrolls
                // listView to it and redraws the chart with that bar selected.
                case HANDLER_REFRESH_LISTVIEW: {
                    //四季
                    fourSeasonAdapter.setSelectIndex(indexSelectLine);
                    fourSeasonAdapter.notifyDataSetInvalidated();
                    listView.setSelection(indexSelectLine);
                    profitLossChartView.setSelectBarItem(indexSelectLine);
                    profitLossChartView.invalidate();
                    return true;
                }
            }
            // Unknown codes are reported as not handled.
            return false;
        }
    });

    /**
     * Returns false for an empty list, so the headers keep their text; otherwise it moves each
     * column index that is at or past the end back to its default, capped at the last entry, and
     * saves it. Example: size 2 and item3Index 2 gives Math.min(2, 1) = 1.
     */
    private boolean checkIndex(ArrayList<NativeProfitLossItem> mlist) {

        if (mlist.size() == 0) {
            return false;
        }

        if (mlist.size() <= item1Index) {
            item1Index = Math.min(0, mlist.size() - 1);
            putIntPref(TAG + "item1Index", item1Index);
        }
        if (mlist.size() <= item2Index) {
            item2Index = Math.min(1, mlist.size() - 1);
            putIntPref(TAG + "item2Index", item2Index);
        }
        if (mlist.size() <= item3Index) {
            item3Index = Math.min(2, mlist.size() - 1);
            putIntPref(TAG + "item3Index", item3Index);
        }

        return true;
    }

    /**
     * Builds the request for the current subject, "1" for subject 0 and "2" for subject 1, and
     * sends it with RDXCallback as the handler.
     */
    private void sendRDXTel() {
        String msg = "";
        if (changeSubjectPercent == 0) {
            msg = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewProfit", idCode, "1");
        } else if (changeSubjectPercent == 1) {
            msg = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewProfit", idCode, "2");
        }
        int ret = PublishTelegram.getInstance().publishD2QTelegram(msg, RDXCallback);
        // A negative return means the request was not sent, so no callback will close the progress
        // dialog; it is closed here with an error message.
        if (ret < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(ret));
            progressHelper.dismissProgressDialog();
        }
    }

    /**
     * Same request as sendRDXTel but sent through PublishTelegram.send with type "S", with queryTW
     * handling the answer; a negative return only shows an error message.
     */
    private void sendTel() {
        String msg = "";
        if (changeSubjectPercent == 0) {
            msg = FunctionTelegram.getInstance().getSpStockAfter("SpNewProfit", idCode, "1");
        } else if (changeSubjectPercent == 1) {
            msg = FunctionTelegram.getInstance().getSpStockAfter("SpNewProfit", idCode, "2");
        }
        int ret = PublishTelegram.getInstance().send("S", msg, queryTW);
        if (ret < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(ret));
        }
    }

    /**
     * Picks one of four lists from the given object: upTabIndex true gives the pic lists, false
     * the list lists, and selectFunctionItemIndex 0 or 1 chooses unit_q or total. ArrayList.clone
     * makes a shallow copy, so the items themselves are shared.
     */
    public ArrayList<NativeProfitLossItem> getContent(NativeProfitLoss NativeProfitLoss) {
        if (upTabIndex && selectFunctionItemIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) NativeProfitLoss.pic_unit_q.clone();
        } else if (upTabIndex && selectFunctionItemIndex == 1) {
            return (ArrayList<NativeProfitLossItem>) NativeProfitLoss.pic_total.clone();
        } else if (!upTabIndex && selectFunctionItemIndex == 0) {
            return (ArrayList<NativeProfitLossItem>) NativeProfitLoss.list_unit_q.clone();
        } else {
            return (ArrayList<NativeProfitLossItem>) NativeProfitLoss.list_total.clone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the stock code comes from the fragment arguments, defaulting to "";
        // after recreation it comes from the value saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = this.getArguments();
            idCode = bundle.getString("stkID", "");
        } else {
            idCode = savedInstanceState.getString("stkID");
        }
        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
        upTabIndex = getBooleanPref(TAG + "upTabIndex", upTabIndexDefault);
        // The two index preferences are read with their limits so they can be used to index the
        // function and subject label arrays.
        selectFunctionItemIndex = getIntPrefLimited(TAG + "selectFunctionItemIndex", selectFunctionItemIndexDefault, selectFunctionItemIndexLimit);
        changeSubjectPercent = getIntPrefLimited(TAG + "changeSubjectPercent", changeSubjectPercentDefault, changeSubjectPercentLimit);
        // Read with the key shared by refreshData and the season popup, limit 4.
        fourSeasonTimeIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        // Defaults 0, 1 and 2 give three different columns before any picker choice is saved.
        item1Index = getIntPref(TAG + "item1Index", 0);
        item2Index = getIntPref(TAG + "item2Index", 1);
        item3Index = getIntPref(TAG + "item3Index", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The properties are loaded before any view is built, since labels, popups and click
        // listeners read them.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        txtWidth = (int) (UICalculator.getWidth(activity) / 5);
        // Labels of the subject popup; the entry is indexed by changeSubjectPercent, so it needs
        // at least two comma-separated parts to cover both subjects.
        subjectItem = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
        subjectList = configProperties.getProperty("STOCK_SUBJECT_SAMPLE_ITEM", "").split(",");

        rootLayout = inflater.inflate(R.layout.native_profit_loss_list_layout, container, false);
        rootLayout.setBackgroundColor(0xff111416);
        //功能選單
        int height = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 3;

        LinearLayout tabLayout = rootLayout.findViewById(R.id.tab_layout);
        tabLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        spinnerItemFunction = (TextView) rootLayout.findViewById(R.id.spinner_item_text);
        spinnerItemFunction.getLayoutParams().width = height;
        spinnerItemFunction.setBackgroundColor(0xff2c3235);
        spinnerItemFunction.setTextColor(ITEM_TEXT_SELECT_COLOR);
        spinnerItemFunction.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        // Opening the function popup flips the arrow and highlights the label; the popup's dismiss
        // listener puts both back.
        spinnerItemFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mfunctionlistpopupwindow.show();
                spinnerItemFunction.setCompoundDrawables(null, null, itemDrawUP, null);//左上右下
                spinnerItemFunction.setTextColor(0xff0c8bcf);
            }
        });

        // setCompoundDrawables uses the drawable's bounds, so the bounds must be set before the
        // arrows are attached or they would be drawn with no size.
        itemDrawDown = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        itemDrawDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));

        itemDrawUP = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        itemDrawUP.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));

        mfunctionlistpopupwindow = new ListPopupWindow(activity);
        // The function popup is half the screen width and modal, and opens under
        // spinnerItemFunction with a small horizontal offset.
        mfunctionlistpopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 2);
        mfunctionlistpopupwindow.setModal(true);
        mfunctionlistpopupwindow.setAnchorView(spinnerItemFunction);
        mfunctionlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));

        functionItem = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
        spinnerItemFunction.setText(functionItem[selectFunctionItemIndex]);
        spinnerItemFunction.setCompoundDrawables(null, null, itemDrawDown, null);//左上右下
        // true marks the function list, so the adapter starts with selectFunctionItemIndex
        // highlighted and a tap changes the function.
        mfunctionlistpopupwindow.setAdapter(new popupAdapter(functionItem, true));

        // Puts back the down arrow and the normal label colour however the popup is closed.
        mfunctionlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                spinnerItemFunction.setCompoundDrawables(null, null, itemDrawDown, null);//左上右下
                spinnerItemFunction.setTextColor(ITEM_TEXT_SELECT_COLOR);
            }
        });


        //走勢表、列表
        layoutQuarterItem = (LinearLayout) rootLayout.findViewById(R.id.quarter_item);
        leftTableText = (DratetoButton) rootLayout.findViewById(R.id.the_income);
        rightTableText = (DratetoButton) rootLayout.findViewById(R.id.the_year);

        // The left tab is styled as selected here; the block after the click listeners restores
        // the saved tab state.
        leftTableText.setText("走勢圖");
        leftTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        leftTableText.getLayoutParams().width = height;
        leftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
        leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        // Marks this tab selected, shows the chart toggle, saves upTabIndex, clears the selection
        // and loads the row labels for this tab, then redraws from cache or requests data.
        // refreshData calls this through performClick.
        leftTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                leftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                rightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                layoutClosePictureIcon.setVisibility(View.VISIBLE);
                upTabIndex = true;
                putBooleanPref(TAG + "upTabIndex", upTabIndex);
                indexSelectLine = -1;
                subjectList = configProperties.getProperty("STOCK_SUBJECT_SAMPLE_ITEM", "").split(",");
                Message msg = handler.obtainMessage();
                if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
                    msg.obj = mNativeProfitLossAbs;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
                    msg.obj = mNativeProfitLossPercent;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else {
                    if (CommonInfo.isRDX()) {
                        sendRDXTel();
                    } else {
                        sendTel();
                    }
                }
                // A new adapter is built so its highlighted row follows changeSubjectPercent,
                // since popupAdapter reads it only when constructed.
                mlistpopupwindow.setAdapter(new popupAdapter(subjectItem, false));
            }
        });

        rightTableText.setText("資料表");
        rightTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        rightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        rightTableText.getLayoutParams().width = height;
        rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Mirror of the left tab for table mode, loading row labels from STOCK_SUBJECT_DETAIL_ITEM
        // instead.
        rightTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                rightTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                leftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                // INVISIBLE, not GONE, keeps the toggle's space so the header layout does not
                // shift between tabs.
                layoutClosePictureIcon.setVisibility(View.INVISIBLE);
                upTabIndex = false;
                putBooleanPref(TAG + "upTabIndex", upTabIndex);
                indexSelectLine = -1;
                subjectList = configProperties.getProperty("STOCK_SUBJECT_DETAIL_ITEM", "").split(",");
                Message msg = handler.obtainMessage();
                if (changeSubjectPercent == 0 && mNativeProfitLossAbs != null) {
                    msg.obj = mNativeProfitLossAbs;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else if (changeSubjectPercent == 1 && mNativeProfitLossPercent != null) {
                    msg.obj = mNativeProfitLossPercent;
                    msg.what = HANDLER_UPDATE_LAYOUT;
                    handler.sendMessage(msg);
                } else {
                    if (CommonInfo.isRDX()) {
                        sendRDXTel();
                    } else {
                        sendTel();
                    }
                }
                mlistpopupwindow.setAdapter(new popupAdapter(subjectItem, false));
            }
        });

        // A square button that opens a separate popup from DratetoPopwindow for the current stock
        // code; it does not change this screen's state.
        DratetoButton allText = (DratetoButton) rootLayout.findViewById(R.id.the_all);
        allText.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        allText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        allText.setText(getMessageProperties(activity).getProperty("BTN_ALL"));
        allText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        allText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop = DratetoPopwindow.getStockinfo_popup(activity, idCode, "Stockinfo_financial_income_statement");
            }
        });

        // The square area that toggles isShowChart; it is visible only on the left tab.
        layoutClosePictureIcon = (RelativeLayout) rootLayout.findViewById(R.id.icon_background);
        layoutClosePictureIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        layoutClosePictureIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        layoutClosePictureIcon.setBackgroundColor(0xff2c3235);
        icon = (ImageView) rootLayout.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
        icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);
        // The icon starts out matching the saved isShowChart value, and each click swaps it.
        if (isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        }
        // Flips and saves isShowChart, then updates the icon and sends HANDLER_UPDATE_YEAR through
        // runOnUiThread so the chart area is shown or hidden.
        layoutClosePictureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Restores the tab look from the saved upTabIndex; it styles the buttons only, and the
        // content is loaded later, for example by refreshData.
        if (upTabIndex) {
            leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            leftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
            rightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            layoutClosePictureIcon.setVisibility(View.VISIBLE);
        } else {
            rightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            rightTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
            leftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            leftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            layoutClosePictureIcon.setVisibility(View.INVISIBLE);
        }

        //表格列表Title
        listItemTitle = (LinearLayout) rootLayout.findViewById(R.id.list_item);

        // Shared arrow beside the column headers; column clicks set it to its pressed look and the
        // picker's dismiss or choice puts it back.
        arrowIcon = rootLayout.findViewById(R.id.icon_arrow);
        arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
        arrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18) / 2;
        arrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 18) / 2;

        // The subject selector in the table header; its label and click behaviour are set further
        // down, once subjectItem and the arrows exist.
        textAbsPercent = (TextView) rootLayout.findViewById(R.id.item_subject);
        textAbsPercent.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        textAbsPercent.setTextColor(ITEM_COLOR);
        textAbsPercent.setBackgroundColor(0xff182125);

        // Headers start as "--" until the first table layout fills them with quarter labels.
        itemQ1 = (TextView) rootLayout.findViewById(R.id.item_q1);
        itemQ1.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        itemQ1.setText("--");
        itemQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        itemQ1.setTextColor(ITEM_COLOR);

        itemQ2 = (TextView) rootLayout.findViewById(R.id.item_q2);
        itemQ2.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        itemQ2.setText("--");
        itemQ2.setTextColor(ITEM_COLOR);
        itemQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));

        itemQ3Layout = (LinearLayout) rootLayout.findViewById(R.id.item_q_list_layout);

        itemQ3 = (TextView) rootLayout.findViewById(R.id.item_q_list);
        itemQ3.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        itemQ3.setText("--");
        itemQ3.setTextColor(ITEM_COLOR);
        itemQ3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        // Opens the picker for the third column (column index 2) over the list that fits the
        // current tab and function.
        itemQ3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets all three current indices plus which column is being edited: 0,
                // 1 or 2. These clicks read the cache of the current subject and do nothing
                // while it is not loaded.
                if ((changeSubjectPercent == 0 ? mNativeProfitLossAbs : mNativeProfitLossPercent) == null) {
                    return;
                }
                int[] itemDataWeek = new int[]{item1Index, item2Index, item3Index};
                if (changeSubjectPercent == 0) {
                    // Same four-way list choice as getContent, but taken straight from the cache
                    // instead of a copy.
                    if (upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.pic_unit_q, itemDataWeek, 2, pickerListener);
                    } else if (upTabIndex && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.pic_total, itemDataWeek, 2, pickerListener);
                    } else if (!upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.list_unit_q, itemDataWeek, 2, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.list_total, itemDataWeek, 2, pickerListener);
                    }
                } else {
                    if (upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.pic_unit_q, itemDataWeek, 2, pickerListener);
                    } else if (upTabIndex && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.pic_total, itemDataWeek, 2, pickerListener);
                    } else if (!upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.list_unit_q, itemDataWeek, 2, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.list_total, itemDataWeek, 2, pickerListener);
                    }
                }
                // Styling is applied only when a popup was created; otherwise the headers stay in
                // their idle look.
                if (pop != null) {
                    pop.setOnDismissListener(dismissListener);
                    itemQ3Layout.setBackgroundColor(0xff0c8bcf);
                    itemQ3.setBackgroundColor(0xff0c8bcf);
                    itemQ3.setTextColor(ITEM_TEXT_SELECT_COLOR);
                    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // Same as the third column's click but for column index 0; only the header itself is
        // highlighted, since it has no wrapping layout.
        itemQ1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((changeSubjectPercent == 0 ? mNativeProfitLossAbs : mNativeProfitLossPercent) == null) {
                    return;
                }
                int[] itemDataWeek = new int[]{item1Index, item2Index, item3Index};
                if (changeSubjectPercent == 0) {
                    if (upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.pic_unit_q, itemDataWeek, 0, pickerListener);
                    } else if (upTabIndex && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.pic_total, itemDataWeek, 0, pickerListener);
                    } else if (!upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.list_unit_q, itemDataWeek, 0, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.list_total, itemDataWeek, 0, pickerListener);
                    }
                } else {
                    if (upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.pic_unit_q, itemDataWeek, 0, pickerListener);
                    } else if (upTabIndex && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.pic_total, itemDataWeek, 0, pickerListener);
                    } else if (!upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.list_unit_q, itemDataWeek, 0, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.list_total, itemDataWeek, 0, pickerListener);
                    }
                }
                if (pop != null) {
                    pop.setOnDismissListener(dismissListener);
                    itemQ1.setBackgroundColor(0xff0c8bcf);
                    itemQ1.setTextColor(ITEM_TEXT_SELECT_COLOR);
                    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });

        // Same again for column index 1.
        itemQ2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((changeSubjectPercent == 0 ? mNativeProfitLossAbs : mNativeProfitLossPercent) == null) {
                    return;
                }
                int[] itemDataWeek = new int[]{item1Index, item2Index, item3Index};
                if (changeSubjectPercent == 0) {
                    if (upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.pic_unit_q, itemDataWeek, 1, pickerListener);
                    } else if (upTabIndex && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.pic_total, itemDataWeek, 1, pickerListener);
                    } else if (!upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.list_unit_q, itemDataWeek, 1, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossAbs.list_total, itemDataWeek, 1, pickerListener);
                    }
                } else {
                    if (upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.pic_unit_q, itemDataWeek, 1, pickerListener);
                    } else if (upTabIndex && selectFunctionItemIndex == 1) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.pic_total, itemDataWeek, 1, pickerListener);
                    } else if (!upTabIndex && selectFunctionItemIndex == 0) {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.list_unit_q, itemDataWeek, 1, pickerListener);
                    } else {
                        pop = DratetoPopwindow.getCommonPickerView(activity, progressHelper, arguments, mNativeProfitLossPercent.list_total, itemDataWeek, 1, pickerListener);
                    }
                }
                if (pop != null) {
                    pop.setOnDismissListener(dismissListener);
                    itemQ2.setBackgroundColor(0xff0c8bcf);
                    itemQ2.setTextColor(ITEM_TEXT_SELECT_COLOR);
                    arrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // Idle background of all headers; dismissListener and pickerListener return them to this
        // colour.
        itemQ1.setBackgroundColor(0xff182125);
        itemQ2.setBackgroundColor(0xff182125);
        itemQ3Layout.setBackgroundColor(0xff182125);
        itemQ3.setBackgroundColor(0xff182125);

        //四季Title
        fourSeasonTitleFullLayout = (LinearLayout) rootLayout.findViewById(R.id.four_season_title_layout);
        fourSeasonTitleFullLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);

        // The season area opens fourSeasonTimePopupwindow; its arrow shows pressed until that
        // popup is dismissed.
        fourSeasonTimeLayout = (RelativeLayout) rootLayout.findViewById(R.id.season_title_layout);
        fourSeasonTimeTitle = (TextView) rootLayout.findViewById(R.id.season_title);
        forSeasonTimeArrowIcon = rootLayout.findViewById(R.id.four_season_time_arrow_icon);
        forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
        forSeasonTimeArrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 8);
        forSeasonTimeArrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 8);
        fourSeasonTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fourSeasonTimePopupwindow.show();
                forSeasonTimeArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
            }
        });

        // Reuses the subject popup in chart mode, anchored under fourSeasonTimeTitle and shifted
        // by 60 percent of the screen width.
        fourSeasonContentTitleLayout = (LinearLayout) rootLayout.findViewById(R.id.season_content_title_layout);
        fourSeasonTitle1 = (TextView) rootLayout.findViewById(R.id.season_content_title1);//營業毛利
        // The three titles are fixed texts in the same colours as the matching entries of
        // itemColor, so the legend matches the bar series.
        UICalculator.setAutoText(fourSeasonTitle1, "營業毛利", fourSeasonTitle1.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xff0c8bcf);
        fourSeasonTitle2 = (TextView) rootLayout.findViewById(R.id.season_content_title2);//營業淨利
        UICalculator.setAutoText(fourSeasonTitle2, "營業淨利", fourSeasonTitle2.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xffe64d3e);
        fourSeasonTitle3 = (TextView) rootLayout.findViewById(R.id.season_content_title3);//稅後淨利
        UICalculator.setAutoText(fourSeasonTitle3, "稅後淨利", fourSeasonTitle3.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xffffaf00);

        forSeasonEndArrowIcon = rootLayout.findViewById(R.id.four_season_end_arrow_icon);
        forSeasonEndArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
        forSeasonEndArrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 8);
        forSeasonEndArrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 8);

        // The chart title row starts visible and the table header row hidden;
        // HANDLER_UPDATE_LAYOUT swaps them by tab.
        fourSeasonTitleFullLayout.setVisibility(View.VISIBLE);
        listItemTitle.setVisibility(View.GONE);

        fourSeasonContentTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mlistpopupwindow.setAnchorView(fourSeasonTimeTitle);
                mlistpopupwindow.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 0.6));
                mlistpopupwindow.show();
                forSeasonEndArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
            }
        });

        // 四季功能选单
        seasonTime = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
        fourSeasonTimePopupwindow = new ListPopupWindow(activity);
        // Season popup is a quarter of the screen width and modal, anchored to
        // fourSeasonTimeTitle.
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

        // up and down load the same two images as itemDrawUP and itemDrawDown, with the same
        // bounds, for the subject selector.
        down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        down.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));

        up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        up.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
        // Shows the saved subject's label, fitted to one sixth of the screen width.
        UICalculator.setAutoText(textAbsPercent, subjectItem[changeSubjectPercent], (int) (UICalculator.getWidth(activity) / 6f), UICalculator.getRatioWidth(activity, 12));
        textAbsPercent.setCompoundDrawables(null, null, down, null);//左上右下
        textAbsPercent.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
        // The listener reads mlistpopupwindow only when tapped; by then the popup has been created
        // below, so the order of these steps is safe for the first click.
        textAbsPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mlistpopupwindow.setAnchorView(textAbsPercent);
                mlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
                mlistpopupwindow.show();
                textAbsPercent.setCompoundDrawables(null, null, up, null);//左上右下
            }
        });

        // Subject popup is a third of the screen width; its first anchor and offset are the
        // chart-mode ones, and each opener sets its own before showing it.
        mlistpopupwindow = new ListPopupWindow(activity);
        mlistpopupwindow.setWidth((int) UICalculator.getWidth(activity) / 3);

        mlistpopupwindow.setModal(true);
        mlistpopupwindow.setAnchorView(fourSeasonTimeTitle);
        mlistpopupwindow.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 0.6));
        mlistpopupwindow.setAdapter(new popupAdapter(subjectItem, false));
        // Returns both arrows that can open this popup to their closed look, whichever one opened
        // it.
        mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textAbsPercent.setCompoundDrawables(null, null, down, null);//左上右下
                if (forSeasonEndArrowIcon != null) {
                    forSeasonEndArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
                }
            }
        });

        //畫面
        trend_layout = (LinearLayout) rootLayout.findViewById(R.id.trend_layout);
        // Chart area takes a third of the screen height minus twice a 14-unit margin. Example:
        // 1920 px height and a 14-unit ratio of 42 px give 640 - 84 = 556 px.
        trend_layout.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;

        // The chart view is created in code and added to trend_layout, so this class holds the
        // only reference used for data and selection.
        profitLossChartView = new NativeAfterProfitLossChartView(activity);
        profitLossChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");

                // checkSelectBarItem returns -1 when the touch misses every bar; only a hit
                // changes the selection, and every event is still passed to the chart's own
                // onTouchEvent.
                int index = profitLossChartView.checkSelectBarItem(event);
                if (index != -1) {
                    indexSelectLine = index;
                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_REFRESH_LISTVIEW;
                    handler.sendMessage(msg);
                }

                return profitLossChartView.onTouchEvent(event);
            }
        });
        trend_layout.addView(profitLossChartView);

        if (isShowChart) {
            trend_layout.setVisibility(View.GONE);
        } else {
            trend_layout.setVisibility(View.VISIBLE);
        }

        // listView starts without an adapter; HANDLER_UPDATE_LAYOUT or refreshData sets one of the
        // two adapters built here.
        listView = (ListView) rootLayout.findViewById(R.id.basedata_listview);
        adapter = new Adapter();
        fourSeasonAdapter = new FourSeasonAdapter(activity, profitLossChartView);
        // A tap in the chart-mode list selects the same bar in the chart and redraws the list so
        // the new row is highlighted.
        fourSeasonAdapter.setmOnItemClickInterface(new FourSeasonAdapter.OnItemClickInterface() {
            @Override
            public void onItemClick(int position) {
                profitLossChartView.setSelectBarItem(position);
                profitLossChartView.invalidate();

                indexSelectLine = position;
                fourSeasonAdapter.notifyDataSetChanged();
            }
        });
        contentLayout = (LinearLayout) rootLayout.findViewById(R.id.content_layout);

        // noDataText is swapped with contentLayout by HANDLER_UPDATE_LAYOUT whenever neither
        // subject is cached.
        noDataText = (TextView) rootLayout.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return rootLayout;
    }

    /**
     * Pending messages are removed so the handler does not touch views that are gone, and open
     * popups are closed because their anchors belong to the destroyed view.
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
     * Saves the stock code so onCreate can read it back when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", idCode);
    }

    /**
     * Rereads the season index from its preference, sets the adapter for the current tab, then
     * clicks the active tab so the screen redraws from cache or requests data.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        fourSeasonTimeIndex = getIntPrefLimited("commonFourSeasonTimeIndex", 0, 4);
        if (upTabIndex) {
            listView.setAdapter(fourSeasonAdapter);
        } else {
            listView.setAdapter(adapter);
        }
        if (upTabIndex) {
            leftTableText.performClick();
        } else {
            rightTableText.performClick();
        }
    }

    /**
     * Switches the stock: a null code becomes "" and both caches are cleared so the next tab click
     * or refreshData requests new data; nothing is requested here.
     */
    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
        mNativeProfitLossAbs = null;
        mNativeProfitLossPercent = null;

    }

    /**
     * Serves two popups: the function list when isFunctionList is true and the subject list
     * otherwise. selectedIndex is copied from the shared state only when constructed, which is why
     * new instances are built after outside changes.
     */
    private class popupAdapter extends BaseAdapter {
        String[] items;
        int selectedIndex;
        String itemPrefix = "";
        boolean isFunctionList = false;

        public popupAdapter(String[] items, boolean isFunctionList) {
            this.items = items;
            this.isFunctionList = isFunctionList;
            if (isFunctionList) {
                selectedIndex = selectFunctionItemIndex;
            } else {
                selectedIndex = changeSubjectPercent;
            }
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; rows are found by position only.
            return 0;
        }

        /**
         * Recycled row views are rebound in full, and the click listener is set again on each bind
         * so it uses the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }
            TextView textViewItem = convertView.findViewById(R.id.textview_item);
            textViewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 10));
            textViewItem.setText(itemPrefix + items[position]);

            if (position == selectedIndex) {
                textViewItem.setBackgroundColor(0xff0c8bce);
            } else {
                textViewItem.setBackgroundColor(0xff2d3236);
            }

            textViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected only closes the popup.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        // Saves the new function and posts a redraw with the current subject's
                        // cache, which may be null. The message runs after this handler returns,
                        // so the reset of indexSelectLine below is in place when the redraw reads
                        // it.
                        if (isFunctionList) {
                            selectFunctionItemIndex = position;
                            putIntPref(TAG + "selectFunctionItemIndex", selectFunctionItemIndex);
                            Message msg = handler.obtainMessage();
                            if (changeSubjectPercent == 0) {
                                msg.obj = mNativeProfitLossAbs;
                            } else {
                                msg.obj = mNativeProfitLossPercent;

                            }
                            msg.what = HANDLER_UPDATE_LAYOUT;
                            handler.sendMessage(msg);
                            indexSelectLine = -1;
                            profitLossChartView.setSelectBarItem(indexSelectLine);
                            spinnerItemFunction.setText(functionItem[selectedIndex]);
                            mfunctionlistpopupwindow.dismiss();
                        } else {
                            // Changing subject always sends a new request, even if that subject is
                            // cached; the response handler then refills the cache and redraws.
                            changeSubjectPercent = position;
                            putIntPref(TAG + "changeSubjectPercent", changeSubjectPercent);
                            textAbsPercent.setText(itemPrefix + items[position]);
                            if (CommonInfo.isRDX()) {
                                sendRDXTel();
                            } else {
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
     * Rows of the season popup; the highlighted row is read live from fourSeasonTimeIndex, so this
     * adapter needs no rebuild when that index changes.
     */
    private class FourSeasonTimePopAdapter extends BaseAdapter {
        private String[] seasonName;

        public FourSeasonTimePopAdapter(String[] seasonName, boolean isClear) {
            this.seasonName = seasonName;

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

            TextView textViewItem = convertView.findViewById(R.id.textview_item);
            textViewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
            textViewItem.setText(seasonName[position]);

            if (position == fourSeasonTimeIndex) {
                textViewItem.setBackgroundColor(0xff0c8bce);
            } else {
                textViewItem.setBackgroundColor(0xff2d3236);
            }

            textViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new season is saved under the shared key, clears the selection and redraws
                    // from the current subject's cache; choosing the same season only closes the
                    // popup.
                    if (fourSeasonTimeIndex != position) {
                        fourSeasonTimeIndex = position;
                        putIntPref("commonFourSeasonTimeIndex", fourSeasonTimeIndex);
                        indexSelectLine = -1;
                        Message msg = handler.obtainMessage();
                        if (changeSubjectPercent == 0) {
                            msg.obj = mNativeProfitLossAbs;
                        } else {
                            msg.obj = mNativeProfitLossPercent;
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
     * Caches the four text views of a table row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView subjectView, q1View, q2View, q3View;
    }

    /**
     * Table adapter: each row is one position in the data array of the column entries, and the
     * three columns show entries item1Index, item2Index and item3Index of value_item.
     */
    private class Adapter extends BaseAdapter {
        private NativeProfitLoss value;
        private int text_size;
        private int colume_width;
        /**
         * Copy of the list chosen by setContent for the current tab and function; it stays null
         * until setContent is called.
         */
        private ArrayList<NativeProfitLossItem> value_item;
        private final int textColor = 0xffe1e1e1;
        private final int BGColor = 0xff111416;
        private final int SelColor = 0xff283337;


        /**
         * The row count is the length of the data array of the first column's entry; no content,
         * an empty list or a null entry gives 0 rows.
         */
        @Override
        public int getCount() {
            if (value_item == null || value_item.size() == 0 || value_item.get(item1Index) == null) {
                return 0;
            } else {
                return value_item.get(item1Index).data.length;
            }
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
            ViewHolder viewHolder;
            // A row's height is chosen when it is inflated, 48 units in table mode and 32 in chart
            // mode, and the holder is stored as the view's tag for reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.native_profit_loss_item, parent, false);
                viewHolder.subjectView = (TextView) convertView.findViewById(R.id.item_subject);
                viewHolder.q1View = (TextView) convertView.findViewById(R.id.item_q1);
                viewHolder.q2View = (TextView) convertView.findViewById(R.id.item_q2);
                viewHolder.q3View = (TextView) convertView.findViewById(R.id.item_q3);
                if (!upTabIndex) {
                    convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
                } else {
                    convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the row at indexSelectLine gets the selection colour; every other row is reset
            // because row views are recycled.
            if (indexSelectLine != -1 && position == indexSelectLine) {
                convertView.setBackgroundColor(SelColor);
            } else {
                convertView.setBackgroundColor(0xff111416);
            }

            // In table mode the label comes from subjectList in plain text colour; in chart mode
            // it gets the R.string.Circle prefix and the colour of its bar series.
            if (!upTabIndex) {
                if (subjectList.length > position) {
                    viewHolder.subjectView.setText(subjectList[position]);
                }
                viewHolder.subjectView.setTextColor(textColor);
            } else {
                String prefix = activity.getResources().getString(R.string.Circle) + " ";
                if (subjectList.length > position) {
                    viewHolder.subjectView.setText(prefix + subjectList[position]);
                }
                viewHolder.subjectView.setTextColor(itemColor[position]);
            }
            viewHolder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            String symbol = "";
            // Percent mode adds a "%" to every value except the EPS row, which stays unitless.
            // Rows past the end of subjectList are treated as non-EPS rows.
            if (changeSubjectPercent != 0 && !(subjectList.length > position && "EPS/(每股盈餘)".equals(subjectList[position]))) {
                symbol = "%";
            }


            // Each column shows its entry's value for this row plus the percent symbol, or "--"
            // when there is no entry.
            if (value_item != null && value_item.get(item1Index) != null) {
                viewHolder.q1View.setText(value_item.get(item1Index).data[position] + symbol);
            } else {
                viewHolder.q1View.setText("--");
            }
            viewHolder.q1View.setTextColor(textColor);
            viewHolder.q1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            if (value_item != null && value_item.get(item2Index) != null) {
                viewHolder.q2View.setText(value_item.get(item2Index).data[position] + symbol);
            } else {
                viewHolder.q2View.setText("--");
            }
            viewHolder.q2View.setTextColor(textColor);
            viewHolder.q2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            if (value_item != null && value_item.get(item3Index) != null) {
                viewHolder.q3View.setText(value_item.get(item3Index).data[position] + symbol);
            } else {
                viewHolder.q3View.setText("--");
            }
            viewHolder.q3View.setTextColor(textColor);
            viewHolder.q3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            viewHolder.subjectView.invalidate();
            viewHolder.q1View.invalidate();
            viewHolder.q2View.invalidate();
            viewHolder.q3View.invalidate();

            // Saves the tapped row as the shared selection and calls notifyDataSetChanged so the
            // row that was selected before loses its highlight.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    profitLossChartView.invalidate();
                    indexSelectLine = position;
                    view.setBackgroundColor(SelColor);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Stores a shallow copy of the list that fits the current tab and function, using the same
         * four-way choice as getContent, and fixes the text size and column width from the screen
         * size.
         */
        public void setContent(NativeProfitLoss value) {
            this.value = value;
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            colume_width = (int) (UICalculator.getWidth(activity) / 4f);

            if (upTabIndex && selectFunctionItemIndex == 0) {
                value_item = (ArrayList<NativeProfitLossItem>) value.pic_unit_q.clone();
            } else if (upTabIndex && selectFunctionItemIndex == 1) {
                value_item = (ArrayList<NativeProfitLossItem>) value.pic_total.clone();
            } else if (!upTabIndex && selectFunctionItemIndex == 0) {
                value_item = (ArrayList<NativeProfitLossItem>) value.list_unit_q.clone();
            } else {
                value_item = (ArrayList<NativeProfitLossItem>) value.list_total.clone();
            }
        }
    }
}
