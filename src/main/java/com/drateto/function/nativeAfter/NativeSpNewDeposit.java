/*
 * Shows weekly depository figures for one stock as a four-column list, with an optional line chart
 * above it. refreshData sends one of two requests, chosen by CommonInfo.isRDX(). The reply
 * callback stores the parsed JSON in jsonData and item, hands it to the adapter and posts
 * HANDLER_UPDATE_LAYOUT. The handler then switches between the content and the no-data text, feeds
 * the chart and redraws the list. select_line is shared by chart touches, row clicks and the
 * handler, and keeps the highlighted row and bar in step. The chart/list choice is kept in a
 * boolean preference. The callbacks and setSTKItem use the adapter created in onCreateView.
 */
package com.drateto.function.nativeAfter;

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
import android.widget.ListView;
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
import com.drateto.widget.nativeafter.NativeAfterSpNewDepositLineChartView;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewDeposit extends NativeAfterBaseFragment {

    /**
     * Built from the class's simple name and also used as the prefix of the chart-toggle
     * preference key, so renaming the class makes the toggle start again from its default.
     */
    private static String TAG = NativeSpNewDeposit.class.getSimpleName();
    private static boolean DEBUG = false;

    private View layout_2;

    private LinearLayout tabLayout;
    private TextView chartTitle;
    private ImageView icon;

    private LinearLayout chartLayout;
    private LinearLayout chartViewLayout;
    private NativeAfterSpNewDepositLineChartView lineChart;

    private LinearLayout listviewTitle;
    private ListView listView;
    private Adapter adapter;

    //表頭文字
    private TextView firstTitle;
    private TextView secondTitle;
    private TextView thirdTitle;
    /**
     * Indexed as [showMode][column]; only row 0 exists, so showMode must stay 0 for the header
     * lookups in onCreateView.
     */
    private String[][] listViewTitleText;

    //表身內容
    private String idCode;
    /**
     * Whole parsed reply; null means there is nothing to show, and HANDLER_UPDATE_LAYOUT then
     * shows the no-data text.
     */
    private JSONObject jsonData;
    /**
     * The root.item array of the last good reply; null tells HANDLER_REFRESH_CHART there are no
     * bars to select.
     */
    private JSONArray item;

    private int txtWidth;
    /**
     * Not assigned anywhere in this class, so it keeps its default 0, the only mode that the
     * adapter and the chart draw.
     */
    private int showMode;
    /**
     * Index of the highlighted row and bar, -1 for none; written by chart touches and row clicks,
     * read by the handler and getView.
     */
    private int select_line = -1;

    /**
     * HANDLER_UPDATE_LAYOUT rebuilds visibility and chart data after a reply;
     * HANDLER_REFRESH_CHART only moves the chart selection; HANDLER_REFRESH_LISTVIEW redraws the
     * list and then chains to HANDLER_REFRESH_CHART.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0x00;
    private final int HANDLER_REFRESH_CHART = 0x01;
    private final int HANDLER_REFRESH_LISTVIEW = 0x02;

    private LinearLayout contentLayout;

    /**
     * Colour array handed to the chart together with the data in HANDLER_UPDATE_LAYOUT.
     */
    final int[] chartColors = {
            -15954993
    };

    // LIST字型設定
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
    private final int ITEM_COLOR = 0xff777e81;

    /**
     * True shows the chart above the list; read from the preference in onCreate, with
     * isShowChartDefault (false) as the fallback.
     */
    private boolean isShowChart = false;
    private boolean isShowChartDefault = false;

    // 電文
    private void sendRDXTel(){
        // A negative request id means the request was not published, so no reply will follow; the
        // error is shown and the progress dialog is closed here, as RDXCallback does on a reply or
        // a timeout.
        String telStr = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewDeposit", idCode);
        int requestId = PublishTelegram.getInstance().publishD2QTelegram(telStr, RDXCallback);
        if(requestId < 0){
            ToastUtility.showMessage(activity, getErrorMessage(requestId));
            progressDialog.dismissProgressDialog();
        }
    }

    private void sendTel(){
        // Non-RDX path: sends on channel "S" with queryTW as the callback; neither this path nor
        // queryTW touches the progress dialog.
        String telStr = FunctionTelegram.getInstance().getSpStockAfter("SpNewDeposit", idCode);
        int requestId = PublishTelegram.getInstance().send("S", telStr, queryTW);
        if(requestId < 0){
            ToastUtility.showMessage(activity, getErrorMessage(requestId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the stock code comes from the arguments, with "" as the default; after
        // recreation it comes from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            idCode = getArguments().getString("stkID", "");
        } else {
            idCode = savedInstanceState.getString("stkID");
        }

        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // These properties supply the no-data text and the timeout message used below and in the
        // callbacks.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        txtWidth = (int)UICalculator.getWidth(activity) / 5;

        layout_2 = inflater.inflate(R.layout.native_sp_new_m_deposit_layout, container, false);
        layout_2.setBackgroundColor(0xff111416);

        int barWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 30) - 10) / 4 ;

        tabLayout = layout_2.findViewById(R.id.tab_layout);
        ViewGroup.LayoutParams tabLayoutParams = tabLayout.getLayoutParams();
        tabLayoutParams.height = (int) UICalculator.getRatioWidth(activity, 30);

        chartTitle =  layout_2.findViewById(R.id.chart_title);
        UICalculator.setAutoText(chartTitle, "週變化", (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16));

        RelativeLayout iconBackground = layout_2.findViewById(R.id.icon_background);
        ViewGroup.LayoutParams iconBackgroundParams = iconBackground.getLayoutParams();
        iconBackgroundParams.width = (int) UICalculator.getRatioWidth(activity, 30);
        iconBackgroundParams.height = (int) UICalculator.getRatioWidth(activity, 30);
        iconBackground.setBackgroundColor(0xff2c3235);

        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
        ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
        iconParams.width = (int) UICalculator.getRatioWidth(activity, 16);
        iconParams.height = (int) UICalculator.getRatioWidth(activity, 12);

        // The icon reflects the current mode before any click.
        if (isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
        } else {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
        }

        iconBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the mode, stores it, swaps the icon and posts
                // HANDLER_UPDATE_LAYOUT. That handler shows or hides chartLayout only when the
                // stored reply has rc "000"; otherwise the no-data text stays.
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
        ViewGroup.LayoutParams chartViewLayoutParams =  chartViewLayout.getLayoutParams();
        // The chart area is a third of the screen height less two 14-unit margins; e.g. a 1920 px
        // high screen with getRatioWidth(14) = 42 gives 640 - 42 - 42 = 556 px.
        int defaultLineChartHeight = (int)UICalculator.getHeight(activity) / 3;
        int chartMarginTop = (int) UICalculator.getRatioWidth(activity, 14);
        int chartMarginBottom = (int) UICalculator.getRatioWidth(activity, 14);
        chartViewLayoutParams.height = defaultLineChartHeight - chartMarginTop - chartMarginBottom;

        lineChart = new NativeAfterSpNewDepositLineChartView(activity);
        lineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) {
                    Log.d(TAG, "layout onTouch");
                }

                // The touch is mapped to a bar index; -1 keeps the previous selection. Every touch
                // event, moves included, posts HANDLER_REFRESH_LISTVIEW, and returning the chart's
                // own onTouchEvent lets the chart still handle the gesture.
                int index = lineChart.checkSelectBarItem(event);
                if (index != -1) {
                    select_line = index;
                }
                handler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
                return lineChart.onTouchEvent(event);
            }
        });
        chartViewLayout.addView(lineChart);

        // Initial visibility before any data arrives; HANDLER_UPDATE_LAYOUT sets it again after
        // each reply.
        if (isShowChart) {
            chartLayout.setVisibility(View.VISIBLE);
        } else {
            chartLayout.setVisibility(View.GONE);
        }

        // Four of the five columns get titles; the fifth entry stays null and is not read here.
        listViewTitleText = new String[1][5];
        listViewTitleText[0][0] = "年/月-週";
        listViewTitleText[0][1] = "集保張數/增減";
        listViewTitleText[0][2] = "流通張數";
        listViewTitleText[0][3] = "集保/流通";

        listviewTitle = layout_2.findViewById(R.id.list_view_title);
        listviewTitle.setBackgroundColor(0xff090a0b);

        //表頭-第一筆資料
        TextView dateTitle = listviewTitle.findViewById(R.id.date_title);
        dateTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        dateTitle.setTextColor(ITEM_COLOR);
        // Each header cell gets a quarter of the screen width and 12-unit text, with its title
        // taken from listViewTitleText[showMode].
        UICalculator.setAutoText(dateTitle, listViewTitleText[showMode][0], (int)UICalculator.getWidth(activity) / 4, (int)UICalculator.getRatioWidth(activity, 12));

        //表頭-第二筆資料
        firstTitle = listviewTitle.findViewById(R.id.first_title);
        firstTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        firstTitle.setTextColor(ITEM_COLOR);
        UICalculator.setAutoText(firstTitle, listViewTitleText[showMode][1], (int)UICalculator.getWidth(activity) / 4, (int)UICalculator.getRatioWidth(activity, 12));

        //表頭-第三筆資料
        secondTitle =  listviewTitle.findViewById(R.id.second_title);
        secondTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        secondTitle.setTextColor(ITEM_COLOR);
        UICalculator.setAutoText(secondTitle, listViewTitleText[showMode][2], (int)UICalculator.getWidth(activity) / 4, (int)UICalculator.getRatioWidth(activity, 12));

        //表頭-第四筆資料
        thirdTitle =  listviewTitle.findViewById(R.id.third_title);
        thirdTitle.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 18);
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        thirdTitle.setTextColor(ITEM_COLOR);
        UICalculator.setAutoText(thirdTitle, listViewTitleText[showMode][3], (int)UICalculator.getWidth(activity) / 4, (int)UICalculator.getRatioWidth(activity, 12));

        listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
        adapter = new Adapter();
        // A new adapter is built for each view; if a reply is already stored, the adapter is
        // filled from it at once.
        if (jsonData != null) {
            adapter.setContent(jsonData, showMode);
        }
        // The visible highlight comes from select_line in getView, not from the ListView's checked
        // state.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        contentLayout = layout_2.findViewById(R.id.content_layout);
        // The no-data text is hidden or shown in place of contentLayout by HANDLER_UPDATE_LAYOUT.
        noDataText = layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return layout_2;
    }

    /**
     * Every outcome closes the progress dialog and posts HANDLER_UPDATE_LAYOUT. On a failed reply
     * or a timeout, jsonData and item keep their previous values, so the last good data is shown
     * again; queryTW clears them instead.
     */
    private ICallback RDXCallback = new ICallback() {
        @Override
        public void callback(final TelegramData telegramData) {

            progressDialog.dismissProgressDialog();
            // Only treats the reply as good when both network codes are zero and the result code
            // parsed from the raw JSON text is "000". The rc value is checked again when the
            // layout is updated.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
                if (DEBUG) {
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                }

                try {
                    // If parsing fails, jsonData becomes null so the no-data text is shown; item
                    // keeps whatever it held before.
                    jsonData = new JSONObject(telegramData.json);
                    item = jsonData.getJSONObject("root").getJSONArray("item");
                    adapter.setContent(jsonData, showMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonData = null;
                }

                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }
        @Override
        public void callbackTimeout() {
            progressDialog.dismissProgressDialog();
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };

    /**
     * The reply body is read from telegramData.content as a string and parsed twice: once for the
     * result code and once as the full JSON.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(final TelegramData telegramData) {
            String content = STKItemUtility.readString(telegramData.content);
            String rc = ParserTelegram.parseResult(content);

            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && rc.equals("000")) {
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

                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            } else {
                // The failure path clears jsonData and item. setContent(null) leaves the adapter's
                // old rows, but contentLayout is hidden because jsonData is null.
                jsonData = null;
                item = null;
                adapter.setContent(jsonData, showMode);
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }
        @Override
        public void callbackTimeout() {
            // A timeout leaves the stored data unchanged and redraws from it.
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment, so messages posted from the
     * callbacks and listeners are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT: {
                    try {
                        // Content is shown only when jsonData has root.rc equal to "000"; any
                        // other case, or a JSON error, shows the no-data text and returns before
                        // the chart and list are touched.
                        if (jsonData != null && jsonData.has("root") && jsonData.getJSONObject("root").getString("rc").equals("000")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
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

                    // The chart is fed only in mode 0. select_line = -1 also passes the itemLimit
                    // check and clears the selection; e.g. with itemLimit 20, select_line 3
                    // highlights bar 3, while 25 falls back to -1.
                    if (isShowChart) {
                        chartLayout.setVisibility(View.VISIBLE);
                        chartLayout.invalidate();

                        if (showMode == 0) {
                            lineChart.setData(jsonData, chartColors);
                            lineChart.setVisibility(View.VISIBLE);
                            if (item != null && select_line < itemLimit) {
                                lineChart.setSelectBarItem(select_line);
                            } else {
                                lineChart.setSelectBarItem(-1);
                            }
                            lineChart.invalidate();
                        }
                    } else {
                        chartLayout.setVisibility(View.GONE);
                    }

                    // The adapter takes the fragment's current mode before the list is rebuilt.
                    adapter.setShowMode(showMode);

                    adapter.notifyDataSetInvalidated();
                    return true;
                }
                case HANDLER_REFRESH_CHART: {
                    // With no rows there is nothing to select on the chart.
                    if (item == null) {
                        return true;
                    }

                    if (showMode == 0) {
                        if(item != null && select_line < itemLimit){
                            lineChart.setSelectBarItem(select_line);
                        }
                        else{
                            lineChart.setSelectBarItem(-1);
                        }


                        lineChart.invalidate();
                    }
                    return true;
                }
                case HANDLER_REFRESH_LISTVIEW: {
                    adapter.setShowMode(showMode);
                    adapter.notifyDataSetInvalidated();
                    // Scrolls the list to the row picked on the chart.
                    listView.setSelection(select_line);

                    listView.invalidate();
                    // Chains to the chart refresh so the list and the chart show the same
                    // selection.
                    handler.sendEmptyMessage(HANDLER_REFRESH_CHART);
                    return false;
                }
            }
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending messages so none reach the views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putString("stkID", idCode);
    }

    @Override
    public void refreshData(){
        super.refreshData();
        // Results arrive asynchronously through RDXCallback or queryTW, and both end by posting
        // HANDLER_UPDATE_LAYOUT.
        if(CommonInfo.isRDX()){
            sendRDXTel();
        }else{
            sendTel();
        }
    }


    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);
        if (DEBUG) {
            Log.d(TAG, "setSTKItem");
        }
        // A null code becomes "" so the next request is built with an empty code.
        if (item.code != null) {
            idCode = item.code;
        } else {
            idCode = "";
        }
        jsonData = null;
        // The old stock's data is dropped so it is not shown for the new code. This needs the
        // adapter from onCreateView.
        this.item = null;
        // Passing null to setContent leaves the adapter's previous item array in place, so it is
        // cleared here as well.
        adapter.setContent(null, showMode);
        adapter.items = null;
        // With items null, getCount returns 0 and the list empties.
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches the five text views of one row, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView dateView;
        TextView oneView;
        TextView oneSubView;
        TextView twoView;
        TextView threeView;

        int position;
    }



    /**
     * Builds rows from root.item. It keeps its own jsonData and showMode, which the fragment
     * updates through setContent and setShowMode.
     */
    private class Adapter extends BaseAdapter {
        private JSONObject jsonData;
        private JSONArray items;

        private int showMode;

        // 顏色
        private final int textColor = 0xffe1e1e1;
        /**
         * BGColor is used for plain rows and SelColor for the row at select_line.
         */
        private final int BGColor = 0xff111416;
        private final int SelColor = 0xff283337;

        /**
         * Set by setContent. Rows exist only after setContent has given items, so it is set before
         * any row is built.
         */
        private int text_size;

        private Adapter() {
            showMode = 0;
        }

        @Override
        public int getCount() {
            // Zero rows when no item array is held.
            if (items != null) {
                return items.length();
            }

            return 0;
        }

        @Override
        public Object getItem(int i) {
            // Rows read their JSON directly by position, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // New rows are inflated, styled with text_size and a 48-unit height, and tagged with
            // their holder; recycled rows reuse the tagged holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.sp_native_deposit_listview_item, viewGroup, false);
                viewHolder.dateView = convertView.findViewById(R.id.item_date);
                viewHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                viewHolder.dateView.setTextColor(ITEM_TEXT_SELECT_COLOR);
                viewHolder.oneView = convertView.findViewById(R.id.item_one);
                viewHolder.oneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                viewHolder.oneView.setTextColor(ITEM_TEXT_SELECT_COLOR);
                viewHolder.oneSubView = convertView.findViewById(R.id.item_one_sub);
                viewHolder.oneSubView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                viewHolder.oneSubView.setTextColor(ITEM_TEXT_SELECT_COLOR);
                viewHolder.twoView = convertView.findViewById(R.id.item_two);
                viewHolder.twoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                viewHolder.twoView.setTextColor(ITEM_TEXT_SELECT_COLOR);
                viewHolder.threeView = convertView.findViewById(R.id.item_three);
                viewHolder.threeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
                viewHolder.threeView.setTextColor(ITEM_TEXT_SELECT_COLOR);

                convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.position = position;
            }

            // Only the row at select_line is highlighted; -1 leaves every row plain.
            if (select_line != -1 && position == select_line) {
                convertView.setBackgroundColor(SelColor);
            } else {
                convertView.setBackgroundColor(BGColor);
            }

            try{
                // Only mode 0 fills the cells; in any other mode a recycled row would keep its old
                // text.
                if (showMode == 0) {
                    viewHolder.threeView.setVisibility(View.VISIBLE);

                    //表身-第一筆資料
                    int date = (int)UICalculator.getWidth(activity) / 4;
                    // The date column shows the "a" field without its first two characters when it has at least two.
                    String dateText = items.getJSONObject(position).optString("a", "-");
                    // E.g. "a" = "ABCDE" shows "CDE"; a missing "a" gives "-", which is shown as
                    // is because it is shorter than two characters.
                    UICalculator.setAutoText(viewHolder.dateView, dateText.length() >= 2 ? dateText.substring(2) : dateText, date - 10, text_size);
                    //表身-第二筆資料
                    int first = (int)UICalculator.getWidth(activity) / 4;
                    // "b" fills the main cell; "c" fills the sub-cell, coloured by comparing "0"
                    // with "c" stripped of commas, e.g. "-1,200" becomes "-1200". A missing "c"
                    // gives "" to that comparison.
                    UICalculator.setAutoText(viewHolder.oneView, items.getJSONObject(position).optString("b", "-"), first - 10, text_size);
                    UICalculator.setAutoText(viewHolder.oneSubView, items.getJSONObject(position).optString("c", "-"), first - 10, text_size,
                            DrawTextUtility.getFinanceColor("0", items.getJSONObject(position).optString("c").replace(",", "")));
                    //表身-第三筆資料
                    int second = (int)UICalculator.getWidth(activity) / 4;
                    // Each column is a quarter of the screen width less 10 px of padding.
                    UICalculator.setAutoText(viewHolder.twoView, items.getJSONObject(position).optString("e", "-"), second - 10, text_size);
                    //表身-第四筆資料
                    int third = (int)UICalculator.getWidth(activity) / 4;
                    UICalculator.setAutoText(viewHolder.threeView, items.getJSONObject(position).optString("f", "-"), third - 10, text_size);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is set again on every getView, so the captured position matches the row
            // that is shown even after recycling. A click moves select_line, updates the chart and
            // redraws the list.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder viewHolder = (ViewHolder)v.getTag();
                    select_line = position;
                    handler.sendEmptyMessage(HANDLER_REFRESH_CHART);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public void setContent(JSONObject jsonData, int showMode) {
            // If parsing root.item fails, items becomes null and the list is empty.
            this.jsonData = jsonData;
            this.showMode = showMode;
            if (this.jsonData != null) {
                try {
                    this.items = jsonData.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    this.items = null;
                }
            }
            // Recomputed on every call; rows already built keep the text size they were given when
            // they were created.
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
        }

        public void setShowMode(int showMode) {
            // Changes only the mode; the rows stay as set by setContent.
            this.showMode = showMode;
        }
    }
}
