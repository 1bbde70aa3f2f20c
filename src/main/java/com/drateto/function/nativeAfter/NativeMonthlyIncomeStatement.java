/*
 * Loads a stock's monthly revenue history over the network and shows it either as a month-by-month
 * chart with a list or as a year-by-year chart with a twelve-month table. One of two request paths
 * sends the query, picked by CommonInfo.isRDX(). Its reply callback fills mMonthMISMonthIncome and
 * sortedIncomeData and posts HANDLER_UPDATE_LAYOUT to one Handler, whose callback redraws every
 * view from the shared fields upTabIndex, selectFunctionItemIndex, isShowChart and the selection
 * indexes. Tab buttons, popups, chart touches and row clicks change those fields and post messages
 * rather than rebuilding views themselves. onCreateView must run before any message is handled,
 * since the handler uses the views it builds; setSTKItem clears the cached data so the next tab
 * click or refreshData sends a new request.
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
import android.widget.AbsListView;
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
import com.drateto.function.nativeAfter.adapter.TwelveMonthAdapter;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.nativeafter.NativeAfterMonthlyIncomeIncomeChartView;
import com.drateto.widget.nativeafter.NativeAfterMonthlyIncomeYearlyChartView;

import java.util.ArrayList;
import java.util.Arrays;

public class NativeMonthlyIncomeStatement extends NativeAfterBaseFragment{
    /**
     * Besides log tagging, TAG prefixes every preference key this class stores, so the chart-mode
     * flag is saved under "NativeMonthlyIncomeStatement" followed by "isShowChart".
     */
    private static String TAG = NativeMonthlyIncomeStatement.class.getSimpleName();
    private static boolean DEBUG = false;

    private View rootLayout;
    private LinearLayout contentLayout;
    private LinearLayout listItemTitle;
    private TextView functionItem_spinner;
    private RelativeLayout twelveMonEndLayout;
    private View twelveMonthEndArrowIcon;

    private ListView listView;

    private NativeAfterMonthlyIncomeIncomeChartView incomeChartView;
    private NativeAfterMonthlyIncomeYearlyChartView yearlyChartView;
    private MIS_MI_Adapter mMIAdapter;
    private MIS_GI_Adapter mGIAdapter;
    private TwelveMonthAdapter twelveMonthAdapter;

    private Drawable itemDrawDown ;
    private Drawable itemDrawUP ;
    private Drawable up, down ;
    /**
     * Five chart colors, indexed by position: the yearly chart receives the whole array, and the
     * year popup colors entry n with chartColors[n], so the third year listed is drawn in the
     * third color.
     */
    final int chartColors[] = {0xFFFFAF00, 0xFF7A50A4, 0xFFE64D3E, 0xFF00C0BA, 0xFFA9C413};

    private PopupWindow pop;
    private ListPopupWindow mlistpopupwindow, mfunctionlistpopupwindow;
    private ListPopupWindow twelveMonthSelectPopupwindow;

    private TextView textMonthYear;
    private TextView itemYear;
    private TextView itemIncome;
    private TextView itemMonthYearRate;
    private TextView monthPriceItem;
    private TextView monthTitle;
    private TextView twelveMonthTitle1, twelveMonthTitle2, twelveMonthTitle3, twelveMonthTitle4;

    private LinearLayout month_layout, year_layout, layoutTab;
    private LinearLayout twelveMonthTitleFullLayout;

    private String[] functionItem, yearList;

    private ImageView icon;

    private String idCode;
    private String idName;
    private String SendTelContent;
    private ArrayList<NativeMISMonthIncome> mMonthMISMonthIncome;
    /**
     * Holds the first year's items followed by items taken from the second year until it reaches
     * twelve entries; both reply callbacks rebuild it from mMonthMISMonthIncome.
     */
    private ArrayList<NativeMISMonthIncomeItem> sortedIncomeData; //月營收歷史數據

    private DratetoButton RightTableText;//年度走勢
    private DratetoButton LeftTableText;//營收走勢

    private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;
    private final int ITEM_COLOR = 0xFF777E81;
    /**
     * Index of the highlighted month row; tab clicks reset it to 0 and it is used to scroll the
     * monthly list.
     */
    private int indexSelectMonth;
    /**
     * Index of the selected year, shared by the yearly chart's bar highlight, the year popup and
     * the twelve-month adapter.
     */
    private int indexSelectYear;
    /**
     * Index into yearList shown in the fourth year column; the column popup only offers indexes of
     * 3 and above, and setSTKItem resets it to 3.
     */
    private int title4YearIndex = 3;
    /**
     * Set in onCreateView to one fifth of the screen width.
     */
    private int txtWidth = 0;
    private int selectFunctionItemIndex = 0;
    private int selectFunctionItemIndexDefault = 0;
    /**
     * Passed as the limit when the stored function item index is read back in onCreate.
     */
    private int selectFunctionItemIndexLimit = 1;
    /**
     * The mode flags below are saved to preferences when the user changes them and read back in
     * onCreate, falling back to the matching Default fields.
     */
    private boolean isShowChart = false;
    private boolean isShowChartDefault = false;
    private boolean upTabIndex = true;
    private boolean upTabIndexDefault = true;

    private String itemName;
    private String itemCode;

    /**
     * Message codes for the handler: a full layout rebuild, a year-selection refresh, and a plain
     * chart redraw.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;
    private final int HANDLER_UPDATE_YEAR = 1;
    private final int HANDLER_UPDATE_CHART = 2;

    /**
     * Reply handler for sendRDXTel; it parses the reply into the shared fields and always ends by
     * posting HANDLER_UPDATE_LAYOUT, on success and failure alike.
     */
    private ICallback RDXCallback = new ICallback() {
        // The progress dialog is closed first, so it goes away whether the reply is accepted or
        // rejected.
        @Override
        public void callback(TelegramData telegramData) {
            progressDialog.dismissProgressDialog();
            // A reply counts as success only when both status codes are zero and the result code
            // parsed from the JSON text is "000".
            if(telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))){
                if(DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                // Parses the JSON into one NativeMISMonthIncome per year; the code below treats
                // index 0 as the year whose items lead the monthly view and index 1 as the year
                // that tops it up.
                mMonthMISMonthIncome = ParserTelegram.parserSpNewRev(telegramData.json);
                // The ArrayList clone is a shallow copy, so the appends below grow only
                // sortedIncomeData and leave the first year's own item list unchanged; an empty
                // parse result gives an empty list instead of touching get(0).
                sortedIncomeData = mMonthMISMonthIncome.isEmpty() ? new ArrayList<NativeMISMonthIncomeItem>() : (ArrayList<NativeMISMonthIncomeItem>) mMonthMISMonthIncome.get(0).items.clone();
                // Tops the list up to twelve months only when the first year is short and a second
                // year exists. For example, 7 first-year items give size 5, so the second year's
                // items 0 to 4 are appended if it has that many.
                if(sortedIncomeData.size() < 12 && mMonthMISMonthIncome.size()>1){
                    int size = 12 - sortedIncomeData.size();
                    for(int i = 0; i < size; i++) {
                        // Item i is taken only while the second list holds more than i items. For
                        // example, a 3-item second list adds items 0, 1 and 2.
                        if(mMonthMISMonthIncome.get(1).items.size() > i)
                            sortedIncomeData.add(mMonthMISMonthIncome.get(1).items.get(i));
                    }
                }
                // The view work is handed to the handler instead of being done in the callback;
                // the handler reads the fields set above, not the message object.
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                msg.obj = mMonthMISMonthIncome;
                handler.sendMessage(msg);
            }else {
                // With dataValid false the handler will not take its early return for null data.
                // Unlike the queryTW path, earlier data is kept here, so if a previous reply
                // exists the handler redraws it instead of showing the no-data text.
                dataValid = false;
                ToastUtility.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        // A timeout is handled like a rejected reply: data is marked invalid, the configured
        // timeout message is shown and the layout is refreshed.
        @Override
        public void callbackTimeout() {
            dataValid = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Builds the "SpNewRev" request for the current idCode and publishes it with RDXCallback as
     * the reply handler. A negative return code is treated as a send failure: the matching error
     * text is shown and the progress dialog is closed here.
     */
    private void sendRDXTel() {
        String r = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewRev", idCode);
        int errorCode = PublishTelegram.getInstance().publishD2QTelegram(r, RDXCallback);

        if(errorCode < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(errorCode));
            progressDialog.dismissProgressDialog();
        }
    }

    /**
     * Reply handler for sendTel. It reads the reply from the raw content bytes through
     * STKItemUtility.readString rather than from the json field, then builds the same two lists as
     * RDXCallback.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            // The result code is parsed before the status codes are checked; success still needs
            // both codes to be zero and a result of "000".
            String result = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0
                    && result.equals("000")) {
                if(DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                mMonthMISMonthIncome = ParserTelegram.parserSpNewRev(STKItemUtility.readString(telegramData.content));
                // Same shallow clone and twelve-month top-up as in RDXCallback: the first year's
                // items, then second-year items from index 0 while fewer than twelve are held.
                sortedIncomeData = mMonthMISMonthIncome.isEmpty() ? new ArrayList<NativeMISMonthIncomeItem>() : (ArrayList<NativeMISMonthIncomeItem>) mMonthMISMonthIncome.get(0).items.clone();
                if(sortedIncomeData.size() < 12 && mMonthMISMonthIncome.size()>1){
                    int size = 12 - sortedIncomeData.size();
                    for(int i = 0; i < size; i++) {
                        if(mMonthMISMonthIncome.get(1).items.size() > i)
                            sortedIncomeData.add(mMonthMISMonthIncome.get(1).items.get(i));
                    }
                }
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                msg.obj = mMonthMISMonthIncome;
                handler.sendMessage(msg);
            } else {
                // On rejection both lists are cleared and dataValid is set false, so the handler
                // hides the content and shows the no-data text instead of stale figures.
                dataValid = false;
                mMonthMISMonthIncome = null;
                sortedIncomeData = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }

        // Marks the data invalid and posts a layout update, so the handler shows the no-data text
        // unless earlier data is still held.
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            dataValid = false;
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };

    /**
     * Sends the same "SpNewRev" query for idCode through the "S" channel with queryTW as the reply
     * handler; a negative code only shows the error text.
     */
    private void sendTel() {
        String r = FunctionTelegram.getInstance().getSpStockAfter("SpNewRev", idCode);
        int errorCode = PublishTelegram.getInstance().send("S", r, queryTW);
        if(errorCode < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(errorCode));
        }
    }

    /**
     * Runs every view update for the fragment. HANDLER_UPDATE_LAYOUT rebuilds the header, the
     * chart and the list from the shared fields; the other two codes only refresh selection or
     * redraw the charts.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each handled code returns true so the Handler treats the message as consumed.
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT:
                    // Null data while dataValid is still true means no reply has arrived yet (for
                    // example right after setSTKItem), so the screen is left as it is.
                    if(mMonthMISMonthIncome == null && dataValid){
                        return true;
                    }
                    // A failed request or a reply with no years hides the content area and shows
                    // the no-data text.
                    if(mMonthMISMonthIncome == null || mMonthMISMonthIncome.size() == 0){
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                    // Both month adapters are notified before the branch below picks which one the
                    // list shows.
                    mGIAdapter.notifyDataSetChanged();;
                    mMIAdapter.notifyDataSetChanged();
                    // The spinner label is taken from the stored function index, so functionItem
                    // must hold at least selectFunctionItemIndex + 1 entries.
                    functionItem_spinner.setText(functionItem[selectFunctionItemIndex]);
                    // The monthly tab uses the list_item header row, and the yearly tab uses the
                    // twelve-month title row.
                    if (upTabIndex) {
                        listItemTitle.setVisibility(View.VISIBLE);
                        twelveMonthTitleFullLayout.setVisibility(View.GONE);
                    } else {
                        listItemTitle.setVisibility(View.GONE);
                        twelveMonthTitleFullLayout.setVisibility(View.VISIBLE);
                    }

                    // Monthly tab: feeds sortedIncomeData to the income chart and the list.
                    // Function item 0 shows per-month income, any other index shows the cumulative
                    // total with the month close price.
                    if(upTabIndex) {
                        //營收走勢
                        if (selectFunctionItemIndex == 0) {
                            // The trailing argument follows the function item, 0 here and 1 in the
                            // other branch, with one bar color and one line color.
                            incomeChartView.setData(sortedIncomeData, new int[]{0xFF0C8BCF}, new int[] {0xFFE64D3E}, 0);
                            incomeChartView.postInvalidate();

                            year_layout.setVisibility(View.GONE);
                            month_layout.setVisibility(View.VISIBLE);
                            textMonthYear.setText("月別");
                            textMonthYear.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            itemIncome.setVisibility(View.VISIBLE);
                            itemIncome.setText(activity.getResources().getString(R.string.Circle) + "營業收入");
                            itemMonthYearRate.setVisibility(View.VISIBLE);
                            itemMonthYearRate.setText(activity.getResources().getString(R.string.Circle) + "月增率");
                            itemMonthYearRate.setTextColor(0xFFE64D3E);

                            monthPriceItem.setVisibility(View.VISIBLE);
                            monthPriceItem.setText("月收盤價");
                            monthPriceItem.setTextColor(ITEM_TEXT_SELECT_COLOR);

                            // setContent copies the list, so the adapter holds the current
                            // sortedIncomeData at this moment.
                            mMIAdapter.setContent(sortedIncomeData);
                            mMIAdapter.notifyDataSetChanged();
                            listView.setAdapter(mMIAdapter);
                        } else {
                            //營收走勢, 本年累計營收
                            incomeChartView.setData(sortedIncomeData, new int[]{0xFF0C8BCF}, new int[] {0xFFE64D3E}, 1);
                            // Same chart data as above with the trailing argument 1; the list
                            // switches to the cumulative-income adapter.
                            incomeChartView.postInvalidate();

                            textMonthYear.setText("月別");
                            textMonthYear.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            year_layout.setVisibility(View.GONE);
                            itemIncome.setVisibility(View.VISIBLE);
                            itemIncome.setText(activity.getResources().getString(R.string.Circle) + "本年累計營收");
                            itemMonthYearRate.setVisibility(View.VISIBLE);
                            itemMonthYearRate.setText(activity.getResources().getString(R.string.Circle) + "月收盤價");
                            itemMonthYearRate.setTextColor(0xFFE64D3E);
                            monthPriceItem.setVisibility(View.GONE);

                            month_layout.setVisibility(View.VISIBLE);

                            mGIAdapter.setContent(sortedIncomeData);
                            mGIAdapter.notifyDataSetChanged();
                            listView.setAdapter(mGIAdapter);
                        }
                        // Scrolls the list to the month picked by a row click or a chart touch;
                        // tab clicks reset it to 0.
                        listView.setSelection(indexSelectMonth);
                    }else {
                        //年度走勢
                        if(selectFunctionItemIndex == 0) {
                            // Yearly tab: the chart gets every year with the five chart colors and
                            // highlights indexSelectYear, and the list switches to the
                            // twelve-month adapter.
                            yearlyChartView.setData(mMonthMISMonthIncome, chartColors, selectFunctionItemIndex);
                            yearlyChartView.setSelectBarItem(indexSelectYear);
                            yearlyChartView.invalidate();

                            textMonthYear.setText("月營收");
                            textMonthYear.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            year_layout.setVisibility(View.VISIBLE);
                            itemIncome.setVisibility(View.GONE);
                            itemMonthYearRate.setVisibility(View.VISIBLE);
                            itemMonthYearRate.setText("年增率");
                            itemMonthYearRate.setTextColor(ITEM_COLOR);
                            monthPriceItem.setVisibility(View.GONE);
                            month_layout.setVisibility(View.GONE);

                            // items.get(0) needs every year in the reply to hold at least one
                            // item.
                            String[] selectStrings = new String[mMonthMISMonthIncome.size()];
                            for(int i=0; i<mMonthMISMonthIncome.size(); i++){
                                selectStrings[i] = mMonthMISMonthIncome.get(i).items.get(0).date.substring(0,4);
                            }
                            // Order matters here: the adapter is filled and given the
                            // fourth-column index before yearList is read from it, and
                            // setYearTitle reads that yearList.
                            twelveMonthAdapter.setAutoContent(mMonthMISMonthIncome, selectFunctionItemIndex);
                            twelveMonthAdapter.setTitle4Index(title4YearIndex);
                            twelveMonthAdapter.setSelectIndex(indexSelectYear);
                            yearList = twelveMonthAdapter.getYearList();
                            setYearTitle();
                            twelveMonthAdapter.notifyDataSetChanged();
                            listView.setAdapter(twelveMonthAdapter);
                        }else{
                            // Same as the branch above, except that selectFunctionItemIndex passes
                            // the other function mode to the chart and the adapter.
                            yearlyChartView.setData(mMonthMISMonthIncome, chartColors, selectFunctionItemIndex);
                            yearlyChartView.setSelectBarItem(indexSelectYear);
                            yearlyChartView.invalidate();
                            year_layout.setVisibility(View.VISIBLE);
                            month_layout.setVisibility(View.GONE);
                            textMonthYear.setText("月營收");

                            textMonthYear.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            itemIncome.setVisibility(View.GONE);
                            itemMonthYearRate.setVisibility(View.VISIBLE);
                            itemMonthYearRate.setText("年增率");
                            itemMonthYearRate.setTextColor(ITEM_COLOR);
                            monthPriceItem.setVisibility(View.GONE);

                            String[] selectStrings = new String[mMonthMISMonthIncome.size()];
                            for(int i=0; i<mMonthMISMonthIncome.size(); i++){
                                selectStrings[i] = mMonthMISMonthIncome.get(i).items.get(0).date.substring(0,4);
                            }
                            twelveMonthAdapter.setAutoContent(mMonthMISMonthIncome, selectFunctionItemIndex);
                            twelveMonthAdapter.setTitle4Index(title4YearIndex);
                            twelveMonthAdapter.setSelectIndex(indexSelectYear);
                            yearList = twelveMonthAdapter.getYearList();
                            setYearTitle();
                            twelveMonthAdapter.notifyDataSetChanged();
                            listView.setAdapter(twelveMonthAdapter);
                        }
                        // Scrolls the twelve-month list to the selected year.
                        listView.setSelection(indexSelectYear);
                    }

                    // Runs after both branches have set one chart container visible, so when the
                    // list-only mode is on, both charts end hidden.
                    if(isShowChart){
                        year_layout.setVisibility(View.GONE);
                        month_layout.setVisibility(View.GONE);
                    }
                    break;
                // A lighter update for a year picked from the popup: it only refreshes the table
                // highlight and the yearly chart's selected bar, with no rebuild.
                case HANDLER_UPDATE_YEAR:
                    twelveMonthAdapter.notifyDataSetChanged();
                    yearlyChartView.setSelectBarItem(indexSelectYear);
                    yearlyChartView.invalidate();
                    break;
                // Used by row clicks after they set a new selected bar; postInvalidate queues a
                // redraw of both charts.
                case HANDLER_UPDATE_CHART:
                    incomeChartView.postInvalidate();
                    yearlyChartView.postInvalidate();
                    break;
                default:
                    // Returning false lets the Handler pass unknown codes on to its own
                    // handleMessage.
                    return false;
            }
            return true;
        }
    };
    /**
     * Created with no Looper argument, so messages run on the looper of the thread that creates
     * the fragment.
     */
    private Handler handler = new Handler(callback);

    /**
     * Feeds the popup that chooses the fourth year column. It lists yearList from index 3 onward,
     * so popup position p stands for year index p + 3; a five-year list shows entries 3 and 4.
     */
    private class TwelveMonthTitlePopAdapter extends BaseAdapter{
        private String[] yearList;

        public TwelveMonthTitlePopAdapter(String[] yearList){
            // Four or fewer years leave nothing to choose beyond the fixed columns; the header
            // click also opens this popup only when more than four years exist.
            if(yearList.length > 3) {
                this.yearList = Arrays.copyOfRange(yearList, 3, yearList.length);
            }else {
                this.yearList = new String[0];
            }
        }

        @Override
        public int getCount() {
            return yearList.length;
        }

        @Override
        public Object getItem(int position) {
            return yearList[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are inflated once and reused through convertView.
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }
            TextView textView = (TextView)convertView.findViewById(R.id.textview_item);
            // Text size scales with screen width through UICalculator, the same 12 unit used by
            // the other popup rows.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
            textView.setText(yearList[position]);
            // the list starts at year index 3
            if (position + 3 == title4YearIndex)
                textView.setBackgroundColor(0xFF0C8BCE);
            else
                textView.setBackgroundColor(0xFF2D3236);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a different year triggers a layout rebuild, which calls setYearTitle
                    // with the new index; the popup is dismissed either way.
                    if (title4YearIndex != position + 3) {
                        title4YearIndex = position + 3;
                        Message msg = handler.obtainMessage();
                        msg.what = HANDLER_UPDATE_LAYOUT;
                        msg.obj = HANDLER_UPDATE_LAYOUT;
                        handler.sendMessage(msg);
                    }

                    twelveMonthSelectPopupwindow.dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Serves both the function-item popup and the year popup, switched by isFunctionList. The
     * selected row is a snapshot taken at construction from selectFunctionItemIndex or
     * indexSelectYear.
     */
    private class popupAdapter extends BaseAdapter{
        String prefix;
        String[] items;
        boolean isFunctionList;
        int selectedIndex;

        public popupAdapter(String[] items, boolean isFunctionList){
            this.items = items;
            this.isFunctionList = isFunctionList;
            if (isFunctionList){
                selectedIndex = selectFunctionItemIndex;
                prefix = "";
            }else {
                selectedIndex = indexSelectYear;
                // Year entries get the circle resource string as a prefix, and that prefix is also
                // copied into itemYear when a year is picked.
                prefix = activity.getResources().getString(R.string.Circle) + " ";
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
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }
            TextView textView = (TextView)convertView.findViewById(R.id.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
            textView.setText(prefix+items[position]);
            // Year rows are colored like their chart bars: position 2 is drawn in chartColors[2].
            if (!isFunctionList)
                textView.setTextColor(chartColors[position]);
            // The selected row gets the highlight background; all other rows keep the popup's dark
            // background.
            if (position == selectedIndex)
                textView.setBackgroundColor(0xFF0C8BCE);
            else
                textView.setBackgroundColor(0xFF2D3236);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected only closes its popup; a new choice
                    // updates the shared state first.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        Message message = handler.obtainMessage();
                        message.obj = 0;
                        if (isFunctionList) {
                            selectFunctionItemIndex = position;
                            // The function choice is stored so onCreate restores it, then a full
                            // layout rebuild switches the chart mode and the list adapter.
                            putIntPref(TAG + "selectFunctionItemIndex", selectFunctionItemIndex);
                            message.what = HANDLER_UPDATE_LAYOUT;
                            handler.sendMessage(message);
                            functionItem_spinner.setText(functionItem[selectedIndex]);
                            mfunctionlistpopupwindow.dismiss();
                        } else {
                            // A year choice needs only HANDLER_UPDATE_YEAR; the itemYear label
                            // takes the year's text and its bar color.
                            indexSelectYear = position;
                            message.what = HANDLER_UPDATE_YEAR;
                            handler.sendMessage(message);
                            itemYear.setText(prefix + items[position]);
                            itemYear.setTextColor(chartColors[position]);
                            mlistpopupwindow.dismiss();
                        }
                        // Clears the income chart's bar selection for either kind of choice.
                        incomeChartView.setSelectBarItem(-1);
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
     * On first creation the stock code comes from the "stkID" argument, defaulting to an empty
     * string; after recreation it comes from the state saved in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            idCode = getArguments().getString("stkID", "");
        } else {
            idCode = savedInstanceState.getString("stkID");
        }

        // Restores the view mode, the tab and the function item saved under TAG-prefixed
        // preference keys, using the Default fields when nothing is stored.
        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
        upTabIndex = getBooleanPref(TAG + "upTabIndex", upTabIndexDefault);
        selectFunctionItemIndex = getIntPrefLimited(TAG+"selectFunctionItemIndex", selectFunctionItemIndexDefault, selectFunctionItemIndexLimit);
    }

    /**
     * Builds every view and popup and wires their listeners. The handler depends on all of them,
     * so no layout message can be processed before this has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded first because the labels, the function list and the no-data text below read from
        // these properties.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        txtWidth = (int) UICalculator.getWidth(activity) / 5;

        rootLayout = inflater.inflate(R.layout.native_monthly_income_statement_layout, container, false);

        rootLayout.setBackgroundColor(0xFF111416);

        // Three equal tab widths from the screen width minus one 30-unit square button and 10
        // pixels. If the width were 1080 and 30 units came to 90, each tab would be (1080 - 90 -
        // 10) / 3 = 326.
        int tabBtnWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 3;
        layoutTab = (LinearLayout) rootLayout.findViewById(R.id.tab_layout);
        layoutTab.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        functionItem_spinner = (TextView) rootLayout.findViewById(R.id.spinner_item_text);
        functionItem_spinner.getLayoutParams().width = tabBtnWidth;
        functionItem_spinner.setBackgroundColor(0xFF2C3235);
        functionItem_spinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
        functionItem_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        // Opening the function popup flips the arrow drawable and colors the text blue; the
        // dismiss listener set below restores both.
        functionItem_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mfunctionlistpopupwindow.show();
                functionItem_spinner.setCompoundDrawables(null, null, itemDrawUP, null);
                functionItem_spinner.setTextColor(0xFF0C8BCF);
            }
        });

        // setCompoundDrawables draws using each drawable's bounds, so the arrows are given an
        // explicit size of 15 by 12 ratio units.
        itemDrawDown = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        itemDrawDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
        itemDrawUP = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        itemDrawUP.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
        mfunctionlistpopupwindow = new ListPopupWindow(activity);
        // The popup is half the screen wide and offset 12 units to the right of the spinner.
        mfunctionlistpopupwindow.setWidth((int) UICalculator.getWidth(activity)*1/2);
        mfunctionlistpopupwindow.setModal(true);
        mfunctionlistpopupwindow.setAnchorView(functionItem_spinner);
        mfunctionlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
        // Function names come from one comma-separated config value; their positions match
        // selectFunctionItemIndex, where 0 selects the per-month view.
        String functionItemAll = configProperties.getProperty("STOCK_INCOME_STATEMENT","");
        functionItem = functionItemAll.split(",");
        functionItem_spinner.setText(functionItem[selectFunctionItemIndex]);
        functionItem_spinner.setCompoundDrawables(null, null, itemDrawDown, null);
        mfunctionlistpopupwindow.setAdapter(new popupAdapter(functionItem, true));
        mfunctionlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                functionItem_spinner.setCompoundDrawables(null, null, itemDrawDown, null);
                functionItem_spinner.setTextColor(ITEM_TEXT_SELECT_COLOR);
            }
        });
        // The header row shown on the monthly tab; its background is set through a second lookup
        // of the same id.
        listItemTitle = (LinearLayout)rootLayout.findViewById(R.id.list_item);
        ((LinearLayout)rootLayout.findViewById(R.id.list_item)).setBackgroundColor(0xFF090A0B);
        LeftTableText = (DratetoButton) rootLayout.findViewById(R.id.the_income);
        RightTableText = (DratetoButton) rootLayout.findViewById(R.id.the_year);
        LeftTableText.setText("營收走勢");
        LeftTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        LeftTableText.getLayoutParams().width = tabBtnWidth;
        LeftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
        LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        // Switches to the monthly tab. If no data is loaded yet it sends a request; otherwise it
        // reloads the month list at once. In both cases it resets the selection, saves the tab and
        // posts a layout rebuild.
        LeftTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                LeftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                // With no data the posted rebuild takes the early return until the reply arrives
                // and posts its own rebuild.
                if(mMonthMISMonthIncome == null){
                    if(CommonInfo.isRDX())
                        sendRDXTel();
                    else
                        sendTel();
                } else {
                    if (selectFunctionItemIndex == 0) {
                        mMIAdapter.setContent(sortedIncomeData);
                        mMIAdapter.notifyDataSetChanged();
                        listView.setAdapter(mMIAdapter);
                    } else {
                        mGIAdapter.setContent(sortedIncomeData);
                        mGIAdapter.notifyDataSetChanged();
                        listView.setAdapter(mGIAdapter);
                    }
                }
                // The chart's selected bar is cleared and indexSelectMonth set to 0, so the list
                // scrolls back to the top.
                incomeChartView.setSelectBarItem(-1);
                indexSelectMonth = 0;
                upTabIndex = true;
                putBooleanPref(TAG + "upTabIndex", upTabIndex);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                msg.obj = 0;
                handler.sendMessage(msg);
            }
        });

        RightTableText.setText("年度走勢");
        RightTableText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
        RightTableText.getLayoutParams().width = tabBtnWidth;
        RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Switches to the yearly tab. With data loaded it fills the year popup with each year's
        // label; either way it clears the yearly bar, saves the tab and posts a rebuild.
        RightTableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                RightTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                LeftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
                LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                if(mMonthMISMonthIncome == null){
                    if(CommonInfo.isRDX())
                        sendRDXTel();
                    else
                        sendTel();
                } else {
                    // Five slots, one for each chart color used to draw the year entries.
                    String[] yearStrings = new String[5];
                    if (selectFunctionItemIndex == 0) {
                        for (int i = 0; i < mMonthMISMonthIncome.size(); i++)
                            yearStrings[i] = mMonthMISMonthIncome.get(i).year;
                    } else {
                        for (int i = 0; i < mMonthMISMonthIncome.size(); i++)
                            yearStrings[i] = mMonthMISMonthIncome.get(i).year;
                    }
                    mlistpopupwindow.setAdapter(new popupAdapter(yearStrings, false));
                }

                yearlyChartView.setSelectBarItem(-1);
                indexSelectMonth = 0;
                upTabIndex = false;
                putBooleanPref(TAG + "upTabIndex", upTabIndex);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                msg.obj = 0;
                handler.sendMessage(msg);
            }
        });
        // Restores the pressed look of whichever tab was saved, since the click handlers are the
        // only other place that style is set.
        if (upTabIndex){
            LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            LeftTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
            RightTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        }else {
            RightTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            RightTableText.setTextColor(ITEM_TEXT_SELECT_COLOR);
            LeftTableText.setTextColor(ITEM_TEXT_DEFAULT_COLOR);
            LeftTableText.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        }
        // A 30-unit square button that opens a stock-info popup for the current idCode; the window
        // is kept in pop.
        Button butGO = (DratetoButton) rootLayout.findViewById(R.id.the_all);
        butGO.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        butGO.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        butGO.setText(getMessageProperties(activity).getProperty("BTN_ALL"));
        butGO.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        butGO.setTextColor(ITEM_TEXT_DEFAULT_COLOR);

        butGO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop = DratetoPopwindow.getStockinfo_popup(activity, idCode, "Stockinfo_financial_monthincome");
            }
        });

        // A square toggle between chart mode and list-only mode, whose icon shows the mode it
        // switches to.
        RelativeLayout layout = (RelativeLayout) rootLayout.findViewById(R.id.icon_background);
        layout.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
        layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        layout.setBackgroundColor(0xFF2C3235);
        icon = (ImageView)rootLayout.findViewById(R.id.icon_diagram_list_switch);
        icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
        icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);

        if(isShowChart){
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        }

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The new mode is saved right away so onCreate restores it next time.
                isShowChart = !isShowChart;
                putBooleanPref(TAG + "isShowChart", isShowChart);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The icon matches the same rule used at startup: list icon when
                        // isShowChart is true, chart icon otherwise.
                        if(isShowChart){
                            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
                        } else {
                            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
                        }
                        // The layout update reapplies chart visibility for the new mode.
                        handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                    }
                });
            }
        });

        // Header labels sized in ratio units; the handler later rewrites their text, gravity and
        // visibility for each tab and function item.
        textMonthYear = (TextView) rootLayout.findViewById(R.id.item_month_year);
        textMonthYear.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        textMonthYear.setTextColor(ITEM_COLOR);
        itemYear = (TextView) rootLayout.findViewById(R.id.year_item);
        itemYear.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        itemYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        itemYear.setTextColor(ITEM_COLOR);
        itemYear.setVisibility(View.GONE);
        itemIncome = (TextView) rootLayout.findViewById(R.id.income_item);
        itemIncome.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        itemIncome.setTextColor(0xFF0C8BCF);
        itemIncome.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        itemMonthYearRate = (TextView) rootLayout.findViewById(R.id.month_year_rate_item);
        itemMonthYearRate.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        itemMonthYearRate.setTextColor(0xFFE64D3E);
        itemMonthYearRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        monthPriceItem = (TextView) rootLayout.findViewById(R.id.month_price_item);
        monthPriceItem.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        monthPriceItem.setTextColor(ITEM_COLOR);
        monthPriceItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        // Arrows for the year selector, sized like the function spinner's arrows for the same
        // reason.
        down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        down.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));
        up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        up.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 12));

        textMonthYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        textMonthYear.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        itemYear.setCompoundDrawables(null, null, down, null);
        itemYear.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));

        // Opens the year popup and flips the arrow; the dismiss listener below restores it.
        itemYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mlistpopupwindow.show();
                itemYear.setCompoundDrawables(null, null, up, null);
            }
        });
        // Half the screen wide and eight 14-unit rows tall, anchored to itemYear.
        mlistpopupwindow = new ListPopupWindow(activity);
        mlistpopupwindow.setWidth((int) UICalculator.getWidth(activity)*1/2);
        mlistpopupwindow.setHeight((int) UICalculator.getRatioWidth(activity, 14) * 8);
        mlistpopupwindow.setModal(true);
        mlistpopupwindow.setAnchorView(itemYear);
        mlistpopupwindow.setHorizontalOffset((int) UICalculator.getRatioWidth(activity, 12));
        // Starts with two fixed entries; a right tab click with loaded data replaces the adapter
        // with the real years.
        String[] stockFunctions = {"--","++"};
        mlistpopupwindow.setAdapter(new popupAdapter(stockFunctions, false));
        mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemYear.setCompoundDrawables(null, null, down, null);
            }
        });

        // Each chart container is a third of the screen height minus two 14-unit rows.
        month_layout = (LinearLayout) rootLayout.findViewById(R.id.month_layout);
        month_layout.getLayoutParams().height = (int) UICalculator.getHeight(activity)/3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;

        // The income chart is created here and added to the monthly container.
        incomeChartView = new NativeAfterMonthlyIncomeIncomeChartView(activity);
        month_layout.addView(incomeChartView);
        // Every touch event posts a layout rebuild, not only taps; a touch that hits no bar
        // returns -1 and keeps the previous month selection.
        incomeChartView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (DEBUG) Log.d(TAG, "layout onTouch");

                int selectBar = incomeChartView.checkSelectBarItem(event);

                if (selectBar != -1) {
                    indexSelectMonth = selectBar;
                }

                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                // The chart's own onTouchEvent result is returned, so its gesture handling still
                // runs after selection is read.
                return incomeChartView.onTouchEvent(event);
            }
        });
        year_layout = (LinearLayout) rootLayout.findViewById(R.id.year_layout);
        year_layout.getLayoutParams().height = (int) UICalculator.getHeight(activity)/3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;
        yearlyChartView = new NativeAfterMonthlyIncomeYearlyChartView(activity);
        year_layout.addView(yearlyChartView);
        // Same touch handling as the income chart, but a hit bar sets indexSelectYear.
        yearlyChartView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (DEBUG) Log.d(TAG, "layout onTouch");

                int selectBar = yearlyChartView.checkSelectBarItem(event);

                if (selectBar != -1) {
                    indexSelectYear = selectBar;
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                return yearlyChartView.onTouchEvent(event);
            }
        });

        // Applies the saved list-only mode before the first data arrives.
        if(isShowChart){
            year_layout.setVisibility(View.GONE);
            month_layout.setVisibility(View.GONE);
        }

        // twelve month init data
        twelveMonthTitleFullLayout = (LinearLayout) rootLayout.findViewById(R.id.twelve_month_title_layout);
        // The twelve-month title row is 18 units tall, like the other header rows.
        twelveMonthTitleFullLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        monthTitle = (TextView) rootLayout.findViewById(R.id.month_title);
        // The month column title gets one seventh of the screen width minus 2 units, passed to
        // setAutoText as the space the text must fit.
        int monthTitleWidth =  (int) UICalculator.getWidth(activity)/7 - UICalculator.getRatioWidthInt(activity, 2);
        UICalculator.setAutoText(monthTitle, "營收(年增)", monthTitleWidth, UICalculator.getRatioWidth(activity, 11), ITEM_TEXT_DEFAULT_COLOR);
        twelveMonthTitle1 = (TextView) rootLayout.findViewById(R.id.year_title_1);
        // These views have not been laid out yet, so getWidth() reports 0 here; setYearTitle sets
        // the year text later using their laid-out widths.
        UICalculator.setAutoText(twelveMonthTitle1, "", twelveMonthTitle1.getWidth(), UICalculator.getRatioWidth(activity, 12), ITEM_TEXT_DEFAULT_COLOR);
        twelveMonthTitle2 = (TextView) rootLayout.findViewById(R.id.year_title_2);
        UICalculator.setAutoText(twelveMonthTitle2, "", twelveMonthTitle2.getWidth(), UICalculator.getRatioWidth(activity, 12), ITEM_TEXT_DEFAULT_COLOR);
        twelveMonthTitle3 = (TextView) rootLayout.findViewById(R.id.year_title_3);
        UICalculator.setAutoText(twelveMonthTitle3, "", twelveMonthTitle3.getWidth(), UICalculator.getRatioWidth(activity, 12), ITEM_TEXT_DEFAULT_COLOR);

        twelveMonEndLayout = (RelativeLayout) rootLayout.findViewById(R.id.month_end_layout);
        twelveMonthTitle4 = (TextView) rootLayout.findViewById(R.id.year_title_4);
        UICalculator.setAutoText(twelveMonthTitle4, "", twelveMonthTitle4.getWidth(), UICalculator.getRatioWidth(activity, 12), ITEM_TEXT_DEFAULT_COLOR);

        twelveMonthEndArrowIcon = rootLayout.findViewById(R.id.month_end_arrow_icon);
        twelveMonthEndArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
        twelveMonthEndArrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 8);
        twelveMonthEndArrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 8);

        // Opens the fourth-column year popup only when there are more than four years, matching
        // the arrow shown by setYearTitle. yearList is filled by the yearly branch of the layout
        // rebuild.
        twelveMonEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yearList.length > 4) {
                    twelveMonthSelectPopupwindow.setAdapter(new TwelveMonthTitlePopAdapter(yearList));
                    twelveMonthSelectPopupwindow.setAnchorView(monthTitle);
                    twelveMonthSelectPopupwindow.setHorizontalOffset((int) (UICalculator.getWidth(activity)*0.7));
                    twelveMonthSelectPopupwindow.show();
                    twelveMonthEndArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_p);
                }
            }
        });
        // A quarter of the screen wide; the dismiss listener returns the arrow to its normal
        // image.
        twelveMonthSelectPopupwindow = new ListPopupWindow(activity);
        twelveMonthSelectPopupwindow.setWidth((int) UICalculator.getWidth(activity) * 1 / 4);
        twelveMonthSelectPopupwindow.setModal(true);
        twelveMonthSelectPopupwindow.setAnchorView(monthTitle);
        twelveMonthSelectPopupwindow.setHorizontalOffset((int) (UICalculator.getWidth(activity)*0.6));
        twelveMonthSelectPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                twelveMonthEndArrowIcon.setBackgroundResource(R.drawable.b_btn_more_small_n);
            }
        });


        // Shows the header row for the saved tab before the first rebuild runs.
        if (upTabIndex) {
            listItemTitle.setVisibility(View.VISIBLE);
            twelveMonthTitleFullLayout.setVisibility(View.GONE);
        } else {
            listItemTitle.setVisibility(View.GONE);
            twelveMonthTitleFullLayout.setVisibility(View.VISIBLE);
        }
        listView = (ListView)rootLayout.findViewById(R.id.basedata_listview);
        // All three adapters are built once per view; the layout rebuild switches the list between
        // them.
        mMIAdapter = new MIS_MI_Adapter();
        mGIAdapter = new MIS_GI_Adapter();
        twelveMonthAdapter = new TwelveMonthAdapter(activity, yearlyChartView);
        // A row tap in the twelve-month table selects that year's bar directly and refreshes the
        // table, with no handler message.
        twelveMonthAdapter.setmOnItemClickInterface(new TwelveMonthAdapter.OnItemClickInterface() {
            @Override
            public void onItemClick(int pos) {
                yearlyChartView.setSelectBarItem(pos);
                yearlyChartView.invalidate();
                indexSelectYear = pos;
                twelveMonthAdapter.notifyDataSetChanged();
            }
        });

        // When the view is rebuilt while data is still cached, the month list is filled at once
        // instead of waiting for a request.
        if(mMonthMISMonthIncome != null) {
            mMIAdapter.setContent(sortedIncomeData);
        }
        listView.setAdapter(mMIAdapter);

        // noDataText is a field this class does not declare; it is assigned here and toggled by
        // the handler.
        contentLayout = (LinearLayout) rootLayout.findViewById(R.id.content_layout);
        noDataText = (TextView) rootLayout.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return rootLayout;
    }

    /**
     * Pending messages are dropped so none run against the destroyed views, and the popups
     * anchored to them are closed.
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
        if (twelveMonthSelectPopupwindow != null) {
            twelveMonthSelectPopupwindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the stock code that onCreate reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", idCode);
    }

    /**
     * Re-clicks the active tab, which sends a request only when the data has been cleared, for
     * example by setSTKItem, and otherwise redraws the cached data.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        if (upTabIndex)
            LeftTableText.performClick();
        else
            RightTableText.performClick();
    }

    /**
     * Switches to a new stock: a null code becomes an empty string, the fourth column returns to
     * index 3, and the cached data is cleared with dataValid true, so rebuilds wait until a new
     * reply arrives.
     */
    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if(DEBUG) Log.d(TAG, "setSTKItem");
        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
        title4YearIndex = 3;
        dataValid = true;
        mMonthMISMonthIncome = null;
        sortedIncomeData = null;
    }


    /**
     * Fills the year column titles: indexes 0 to 2 are fixed and the fourth column shows
     * yearList[title4YearIndex]. The end arrow and the darker background appear only with more
     * than four years; with exactly four, the popup would list only index 3.
     */
    private void setYearTitle() {
        if (yearList != null && yearList.length > 3) {
            UICalculator.setAutoText(twelveMonthTitle1, yearList[0], twelveMonthTitle1.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xFFA3AEB2);
        }

        UICalculator.setAutoText(twelveMonthTitle2, yearList[1], twelveMonthTitle2.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xFFA3AEB2);
        UICalculator.setAutoText(twelveMonthTitle3, yearList[2], twelveMonthTitle3.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xFFA3AEB2);

        UICalculator.setAutoText(twelveMonthTitle4, yearList[title4YearIndex], twelveMonthTitle4.getWidth(), UICalculator.getRatioWidth(activity, 12), 0xFFA3AEB2);
        if (yearList.length > 4) {
            twelveMonEndLayout.setBackgroundColor(0xFF182125);
            twelveMonthEndArrowIcon.setVisibility(View.VISIBLE);
        } else {
            twelveMonEndLayout.setBackgroundColor(0xFF090A0B);
            twelveMonthEndArrowIcon.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 每個月營收資料
     */
    private class MIViewHolder {
        /**
         * Caches one monthly row's text views in the row's tag so recycled rows skip the
         * findViewById lookups.
         */
        TextView dateView;
        TextView incomeView;
        TextView priceView;
        TextView addRateView;
    }

    /**
     * Month list for function item 0, showing date, income, month close price and rate per row. It
     * highlights the row that matches the income chart's selected bar.
     */
    private class MIS_MI_Adapter extends BaseAdapter {
        private ArrayList<NativeMISMonthIncomeItem> value;
        private int text_size;
        private int colume_width;

        private final int textColor = 0xFFE1E1E1;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;

        @Override
        public int getCount() {
            // A null or empty list gives zero rows, so getView never runs before setContent has
            // set the list and text size.
            return (value == null || value.size() == 0) ? 0 : value.size();
        }

        @Override
        public Object getItem(int position) {
            return value.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final MIViewHolder holder;
            if (convertView == null) {
                holder = new MIViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.native_mis_mi_item,
                        parent, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView
                        .getLayoutParams();
                holder.dateView = (TextView)convertView.findViewById(R.id.item_date);
                holder.incomeView = (TextView)convertView.findViewById(R.id.item_income);
                holder.priceView = (TextView)convertView.findViewById(R.id.item_price);
                holder.addRateView = (TextView)convertView.findViewById(R.id.item_add_rate);


                // Rows are 32 ratio units tall; the height is set once, when a row is first
                // inflated.
                convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (MIViewHolder) convertView.getTag();
            }

            // Highlighting applies only on the monthly tab, and it compares the row with the
            // chart's bar index, not with indexSelectMonth.
            if (upTabIndex && incomeChartView.getSelectBarItem() == position) {
                convertView.setBackgroundColor(SelColor);
            } else {
                convertView.setBackgroundColor(BGColor);
            }

            holder.dateView.setText(((NativeMISMonthIncomeItem) getItem(position)).date);
            holder.dateView.setTextColor(textColor);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            // Missing fields show as "--"; the same rule applies to each column below.
            String income = (((NativeMISMonthIncomeItem) getItem(position)).income != null) ? ((NativeMISMonthIncomeItem) getItem(position)).income : "--";
            holder.incomeView.setText(income);
            holder.incomeView.setTextColor(textColor);
            holder.incomeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            String month_price = (((NativeMISMonthIncomeItem) getItem(position)).month_price != null) ?
                    ((NativeMISMonthIncomeItem) getItem(position)).month_price : "--";
            holder.priceView.setText(month_price);
            holder.priceView.setTextColor(textColor);
            holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            // The rate gets a percent sign appended, so "3.5" shows as "3.5%".
            String add_rate = (((NativeMISMonthIncomeItem) getItem(position)).add_rate != null) ?
                    ((NativeMISMonthIncomeItem) getItem(position)).add_rate + "%" : "--";
            holder.addRateView.setText(add_rate);
            holder.addRateView.setTextColor(textColor);
            holder.addRateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            // Ignored on the yearly tab. Otherwise it selects the month in both the field and the
            // chart, queues a chart redraw, and notifies the adapter so the highlight moves.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MIViewHolder tag = (MIViewHolder) v.getTag();

                    if (!upTabIndex)
                        return;

                    indexSelectMonth = position;
                    incomeChartView.setSelectBarItem(position);

                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_CHART;
                    handler.sendMessage(msg);
                    mMIAdapter.notifyDataSetChanged();
                }
            });


            return convertView;
        }

        /**
         * Takes a shallow copy, so later changes to the caller's list do not alter the rows
         * already shown. Text size and column width are worked out from the screen here.
         */
        public void setContent(ArrayList<NativeMISMonthIncomeItem> value) {
            this.value = (ArrayList<NativeMISMonthIncomeItem>) value.clone();
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            colume_width = (int) (UICalculator.getWidth(activity) / 4f);
        }
    }
    /**
     * 每個月營收資料
     */
    private class MIS_MY_Adapter extends BaseAdapter {
        /**
         * Rows for one year, indexSelectYear, from the full per-year list; function item 0 shows
         * monthly income and year rate, other items show the cumulative income and its rate.
         */
        private ArrayList<NativeMISMonthIncome> value;
        private int text_size;
        private int colume_width;

        private final int textColor = 0xFFE1E1E1;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;

        @Override
        public int getCount() {
            // Zero rows when there is no list or the selected year has no item list; otherwise
            // that year's item count.
            return (value == null || value.size() == 0 || value.get(indexSelectYear) == null || value.get(indexSelectYear).items ==null) ? 0 : value.get(indexSelectYear).items.size();
        }

        @Override
        public Object getItem(int position) {
            return value.get(indexSelectYear).items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final MYViewHolder holder;
            if (convertView == null) {
                holder = new MYViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.native_mis_my_item,
                        parent, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView
                        .getLayoutParams();
                holder.dateView = (TextView)convertView.findViewById(R.id.item_date);
                holder.incomeView = (TextView)convertView.findViewById(R.id.item_income);
                holder.rateView = (TextView)convertView.findViewById(R.id.item_rate);

                convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (MYViewHolder) convertView.getTag();
            }

            // Highlights the row that matches the yearly chart's selected bar.
            if (yearlyChartView.getSelectBarItem() == position) {
                convertView.setBackgroundColor(SelColor);
            } else {
                convertView.setBackgroundColor(BGColor);
            }

            holder.dateView.setText(((NativeMISMonthIncomeItem) getItem(position)).date);
            holder.dateView.setTextColor(textColor);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            String year_add_rate;
            // The rate column follows the function item: year_add_rate for index 0,
            // total_year_add_rate otherwise, each with a percent sign or "--".
            if(selectFunctionItemIndex == 0)
                year_add_rate = (((NativeMISMonthIncomeItem) getItem(position)).year_add_rate != null) ?
                ((NativeMISMonthIncomeItem) getItem(position)).year_add_rate + "%" : "--";
            else
                year_add_rate = (((NativeMISMonthIncomeItem) getItem(position)).total_year_add_rate != null) ?
                        ((NativeMISMonthIncomeItem) getItem(position)).total_year_add_rate + "%" : "--";
            holder.rateView.setText(year_add_rate);
            holder.rateView.setTextColor(textColor);
            holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            String strIncome;
            // The income column uses income for function item 0 and total_income otherwise.
            if(selectFunctionItemIndex == 0) {
                strIncome = (((NativeMISMonthIncomeItem) getItem(position)).income != null)? ((NativeMISMonthIncomeItem) getItem(position)).income : "--";
            } else {
                strIncome = (((NativeMISMonthIncomeItem) getItem(position)).total_income != null)? ((NativeMISMonthIncomeItem) getItem(position)).total_income : "--";
            }
            holder.incomeView.setText(strIncome);
            holder.incomeView.setTextColor(textColor);
            holder.incomeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            // A tap selects the month in the yearly chart, queues a chart redraw and refreshes the
            // twelve-month table.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MYViewHolder tag = (MYViewHolder) v.getTag();
                    indexSelectMonth = position;
                    yearlyChartView.setSelectBarItem(position);

                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_CHART;
                    handler.sendMessage(msg);
                    twelveMonthAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Keeps the caller's list itself rather than a copy, so the rows follow later changes to
         * it.
         */
        public void setContent(ArrayList<NativeMISMonthIncome> value) {
            this.value = value;
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            colume_width = (int) (UICalculator.getWidth(activity) / 3f);
        }
    }

    /**
     * 每個月營收資料
     */
    private class MYViewHolder {
        /**
         * Caches one yearly row's date, income and rate views in the row's tag.
         */
        TextView dateView;
        TextView incomeView;
        TextView rateView;
    }
    /**
     * 每個月累計營收資料
     */
    private class GIViewHolder {
        /**
         * Caches one cumulative row's date, total income and price views in the row's tag.
         */
        TextView dateView;
        TextView totalIncomeView;
        TextView priceView;
    }

    /**
     * Month list for function items other than 0, showing date, cumulative income and month close
     * price. Its rows reuse a layout whose view ids come from another screen.
     */
    private class MIS_GI_Adapter extends BaseAdapter {
        private ArrayList<NativeMISMonthIncomeItem> value;
        private int text_size;
        private int colume_width;

        private final int textColor = 0xFFE1E1E1;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;

        @Override
        public int getCount() {
            // A null or empty list gives zero rows, so no row is built before setContent.
            return (value == null || value.size() == 0) ? 0 : value.size();
        }

        @Override
        public Object getItem(int position) {
            return value.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GIViewHolder holder;
            if (convertView == null) {
                holder = new GIViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.stock_pm_portfolio_item,
                        parent, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView
                        .getLayoutParams();
                holder.dateView = (TextView)convertView.findViewById(R.id.item_pm_name);
                holder.totalIncomeView = (TextView)convertView.findViewById(R.id.item_money);
                holder.priceView = (TextView)convertView.findViewById(R.id.item_rate);

                convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
                convertView.setTag(holder);
            } else {
                holder = (GIViewHolder) convertView.getTag();
            }

            // Same highlight rule as the per-month list: monthly tab only, matched with the income
            // chart's selected bar.
            if (upTabIndex && incomeChartView.getSelectBarItem() == position) {
                convertView.setBackgroundColor(SelColor);
            } else {
                convertView.setBackgroundColor(BGColor);
            }

            holder.dateView.setText(((NativeMISMonthIncomeItem) getItem(position)).date);
            holder.dateView.setTextColor(textColor);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            // total income
            String strTotalIncome = (((NativeMISMonthIncomeItem) getItem(position)).total_income != null)? ((NativeMISMonthIncomeItem) getItem(position)).total_income : "--";
            holder.totalIncomeView.setText(strTotalIncome);
            holder.totalIncomeView.setTextColor(textColor);
            holder.totalIncomeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            // month price
            String strPrice = (((NativeMISMonthIncomeItem) getItem(position)).month_price != null)? ((NativeMISMonthIncomeItem) getItem(position)).month_price : "--";
            holder.priceView.setText(strPrice);
            holder.priceView.setTextColor(textColor);
            holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            // Ignored on the yearly tab. Otherwise it selects the month and the bar, queues a
            // chart redraw and refreshes this adapter.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GIViewHolder tag = (GIViewHolder) v.getTag();

                    if (!upTabIndex)
                        return;

                    indexSelectMonth = position;
                    incomeChartView.setSelectBarItem(position);

                    Message msg = handler.obtainMessage();
                    msg.what = HANDLER_UPDATE_CHART;
                    msg.obj = value;
                    handler.sendMessage(msg);
                    mGIAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Unlike MIS_MI_Adapter, this keeps the caller's list itself, so the rows follow later
         * changes made to that same list.
         */
        public void setContent(ArrayList<NativeMISMonthIncomeItem> value) {
            this.value = value;
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            colume_width = (int) (UICalculator.getWidth(activity) / 3f);
        }
    }
}
