/*
 * Shows one stock's dividend history by year as a five-column list and a bar chart, and lets the
 * user switch between the two. refreshData sends a "SpNewDividend" request for idCode down one of
 * two paths, chosen by CommonInfo.isRDX(). Each path has its own callback, which parses the reply
 * into mDividendItem and posts HANDLER_UPDATE_LAYOUT. The handler then pushes that list into the
 * adapter and the chart, and sets which of the list, chart and no-data text is visible. The chart
 * and the list share the selected year: a bar touch or a row tap updates indexSelectYear, and the
 * chart's selected bar decides which row is highlighted. The callbacks and the handler use views
 * and the adapter that onCreateView creates, so a reply must not be handled before the view
 * exists.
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
import android.widget.AbsListView;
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
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.nativeafter.NativeAfterYearlyDividendChartView;

import java.util.ArrayList;

public class NativeEveryYearDividend extends NativeAfterBaseFragment {

    /**
     * TAG is also the prefix of the preference key used for the list/chart toggle, so renaming the
     * class changes the key and loses the saved choice.
     */
    private static String TAG = NativeEveryYearDividend.class.getSimpleName();
    private static boolean DEBUG = false;

    // item
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;

    /**
     * These colours go, in order, to the cash, earnings-share and reserve-share series and are
     * passed to the chart; the adapter keeps its own identical copy for the text colour of the
     * same three columns.
     */
    private final int[] color_colume = {0xFF0C8BCF, 0xFFFF5608, 0xFFA9C413};
    private View layout_2;
    private ImageView icon;

    // list view
    private PMPortfolioAdapter adapter;
    private ListView listView;
    private int txtWidth = 0;

    private LinearLayout layoutDividend;
    //股利 圖表
    private NativeAfterYearlyDividendChartView yearlyDividendChartView;

    private LinearLayout contentLayout;

    /**
     * The toggle is persisted and read back in onCreate. When true, the chart container
     * layoutDividend is hidden, both at start-up and in the handler.
     */
    private boolean isShowChart = true;
    private boolean isShowChartDefault = true;

    private String itemCode;
    private String itemName;
    private String idCode;
    private String idName;
    private String SendTelContent;

    // 0.歷年 選擇哪一個
    private int indexSelectYear;

    private ArrayList<NativeDividenditem> mDividendItem;

    private class ViewHolder {
        TextView yearText;
        TextView cashText;
        TextView surplusText;
        TextView reserveText;
        TextView totalText;
    }

    private final int HANDLER_UPDATE_LAYOUT = 0;

    /**
     * Used on the RDX path, this callback reads the reply straight from telegramData.json. On
     * failure it leaves mDividendItem as it was, but still posts a layout update so the screen is
     * redrawn from the current data.
     */
    private ICallback RDXCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();
            // The success test needs the result code parsed from the JSON to be "000"; any other
            // counts as a failure.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && "000".equals(ParserTelegram.parseResult(telegramData.json))) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                // The parsed list replaces the previous data outright; the handler feeds the same
                // list to the adapter again and to the chart.
                mDividendItem = ParserTelegram.parserSpNewDividend(telegramData.json);

                adapter.setContent(mDividendItem);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);

            } else {
                ToastUtility.showMessage(activity,telegramData.message);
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
            host.dismissProgressDialog();
        }
    };

    /**
     * Used on the non-RDX path, this callback decodes the reply from the raw content bytes with
     * STKItemUtility.readString before parsing. Unlike the RDX callback, a failure clears
     * mDividendItem, so the handler shows the no-data text.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            host.dismissProgressDialog();
            String responseCode = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && responseCode.equals("000")) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                mDividendItem = ParserTelegram.parserSpNewDividend(STKItemUtility.readString(telegramData.content));
                adapter.setContent(mDividendItem);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                mDividendItem = null;
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
                ToastUtility.showMessage(activity, telegramData.message);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
            host.dismissProgressDialog();

        }
    };

    private void sendRDXTel() {
        // Builds the RDX form of the "SpNewDividend" request for the current idCode and publishes
        // it with RDXCallback.
        String tempContent = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewDividend", idCode);
        int telegramResult = PublishTelegram.getInstance().publishD2QTelegram(tempContent, RDXCallback);
        // A negative result means the request was not sent. The error toast and the dialog
        // dismissal happen here instead of in the callback.
        if (telegramResult < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(telegramResult));
            host.dismissProgressDialog();
        }
    }

    private void sendTel() {
        // Builds the same "SpNewDividend" request in its non-RDX form and sends it on channel "S"
        // with queryTW.
        String tempContent = FunctionTelegram.getInstance().getSpStockAfter("SpNewDividend", idCode);

        int telegramResult = PublishTelegram.getInstance().send("S", tempContent, queryTW);

        if (telegramResult < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(telegramResult));
            host.dismissProgressDialog();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the stock id comes from the "stkID" argument, defaulting to "". After
        // a restore it comes from the value onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            idCode = getArguments().getString("stkID", "");
        } else {

            idCode = savedInstanceState.getString("stkID");
        }

        // The key is TAG plus "isShowChart", with true as the default when nothing has been saved.
        isShowChart = getBooleanPref(TAG + "isShowChart", isShowChartDefault);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = com.drateto.variable.utility.CommonUtility.getMessageProperties(activity);
        configProperties = com.drateto.variable.utility.CommonUtility.getConfigProperties(activity);
        // txtWidth is one fifth of the screen width, one share per column.
        txtWidth = (int) UICalculator.getWidth(activity) / 5;
        layout_2 = inflater.inflate(R.layout.native_divided_every_year, container, false);

        RelativeLayout tabLayout = (RelativeLayout) layout_2.findViewById(R.id.tab_layout);
        // The tab bar is 30 ratio-scaled units tall plus a fixed 20 pixels.
        tabLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30) + 20;

        {
            TextView tv = (TextView) layout_2.findViewById(R.id.text_main_title);
            tv.setText("股利分配");
            tv.setTextColor(0xFFE1E1E1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 16));
        }

        {
            RelativeLayout layout = (RelativeLayout) layout_2.findViewById(R.id.icon_background);
            layout.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
            layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
            layout.setBackgroundColor(0xFF2C3235);

            icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
            icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
            icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 12);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips the mode and saves it right away. The icon swap and the
                    // visibility change then follow: the icon is set here, and visibility is set
                    // when the handler processes the posted update.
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
                            handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                        }
                    });
                }
            });
        }

        LinearLayout last_2 = (LinearLayout) layout_2.findViewById(R.id.list_item);
        last_2.setBackgroundColor(0xFF090A0B);

        {
            TextView tmpText = (TextView) layout_2.findViewById(R.id.item_year);
            tmpText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
            tmpText.setText("年度");
        }

        {
            TextView tmpText = (TextView) layout_2.findViewById(R.id.cash_item);
            tmpText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
            tmpText.setText("現金股利");
            tmpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        }

        {
            TextView tmpText = (TextView) layout_2.findViewById(R.id.surplus_item);
            tmpText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
            tmpText.setText("盈餘配股");
            tmpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        }


        {
            TextView tmpText = (TextView) layout_2.findViewById(R.id.reserve_item);
            tmpText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
            tmpText.setText("公積配股");
            tmpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        }

        {
            TextView tmpText = (TextView) layout_2.findViewById(R.id.total_item);
            tmpText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
            tmpText.setText("合計");
            tmpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        }

        layoutDividend = (LinearLayout) layout_2.findViewById(R.id.month_layout);

        // The chart container is one third of the screen height minus twice 14 ratio units. For
        // example, a 1920 px screen where 14 units come to 42 px gives 640 - 84 = 556 px.
        layoutDividend.getLayoutParams().height = (int) UICalculator.getHeight(activity) / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;

        yearlyDividendChartView = new NativeAfterYearlyDividendChartView(activity);
        layoutDividend.addView(yearlyDividendChartView);
        yearlyDividendChartView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "layout onTouch");
                // checkSelectBarItem returns -1 when the touch hits no bar, so the previous
                // selection is kept. Every touch event posts a redraw, and the event is then
                // passed on to the chart, whose return value decides whether the touch is
                // consumed.
                int selBarItem = yearlyDividendChartView.checkSelectBarItem(event);
                if (selBarItem != -1) {
                    indexSelectYear = selBarItem;
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);

                return yearlyDividendChartView.onTouchEvent(event);
            }
        });

        // Sets the starting icon and chart visibility with the same rule the handler applies
        // later, so the first frame matches the saved mode.
        if (isShowChart) {
            icon.setImageResource(R.drawable.b_btn_swlist_small_n);
            layoutDividend.setVisibility(View.GONE);
        } else {
            icon.setImageResource(R.drawable.b_btn_swchart_small_n);
            layoutDividend.setVisibility(View.VISIBLE);
        }

        listView = (ListView) layout_2.findViewById(R.id.basedata_listview);
        adapter = new PMPortfolioAdapter();
        // mDividendItem is a field, so data loaded before the view was recreated is attached to
        // the new adapter straight away.
        if (mDividendItem != null) {
            adapter.setContent(mDividendItem);
        }
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) layout_2.findViewById(R.id.content_layout);
        noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return layout_2;
    }


    /**
     * Handler(Callback) binds to the looper of the thread that creates the fragment. The network
     * callbacks post HANDLER_UPDATE_LAYOUT here instead of touching views themselves, and the view
     * updates run on that looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT: {
                    // setContent runs before notifyDataSetChanged so that the row height and text
                    // size are computed before any row is built.
                    adapter.setContent(mDividendItem);
                    adapter.notifyDataSetChanged();

                    yearlyDividendChartView.setData(mDividendItem, color_colume);
                    yearlyDividendChartView.invalidate();

                    // The chart container is made visible first. With null data only contentLayout
                    // and noDataText change after this, so the chart container stays VISIBLE in
                    // that case.
                    layoutDividend.setVisibility(View.VISIBLE);

                    if (mDividendItem == null) {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);

                        if (isShowChart) {
                            layoutDividend.setVisibility(View.GONE);
                        } else {
                            layoutDividend.setVisibility(View.VISIBLE);
                        }
                        // Scrolls the list so that the selected year's row is shown, keeping it in
                        // step with a bar chosen on the chart.
                        listView.setSelection(indexSelectYear);
                    }

                    return true;
                }
            }
            return false;
        }
    });


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued layout updates, so none of them runs against this fragment's views
        // after the view hierarchy has been torn down.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "stkID", the same key onCreate reads when savedInstanceState is not null.
        outState.putString("stkID", idCode);
    }


    /**
     * Holds a reference to the fragment's dividend list, not a copy. setContent is the only way
     * the list is assigned, and getView reads rows straight from it.
     */
    private class PMPortfolioAdapter extends BaseAdapter {

        private ArrayList<NativeDividenditem> value;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;
        private int colume_width;
        private int colume_heigh;
        private int text_size;

        private final int[] color_colume = {0xFF0C8BCF, 0xFFFF5608, 0xFFA9C413};

        @Override
        public int getCount() {
            // Both null and an empty list give zero rows, so getView is only called once
            // setContent has supplied a non-empty list.
            if (value == null) return 0;
            if (this.value == null || this.value.size() == 0) {
                return 0;
            } else {
                return this.value.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view. Its height comes from
            // colume_heigh, which setContent must already have computed; otherwise the height
            // would be 0.
            if (v == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = NativeEveryYearDividend.this.activity.getLayoutInflater();
                v = inflater.inflate(R.layout.stock_every_year_dividend_item, parent, false);

                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) v.getLayoutParams();

                holder.yearText = (TextView) v.findViewById(R.id.item_year);
                holder.cashText = (TextView) v.findViewById(R.id.item_cash);
                holder.surplusText = (TextView) v.findViewById(R.id.item_surplus);
                holder.reserveText = (TextView) v.findViewById(R.id.item_reserve);
                holder.totalText = (TextView) v.findViewById(R.id.item_total);
                v.getLayoutParams().height = colume_heigh;
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The highlight follows the chart's selected bar, not indexSelectYear. After a bar
            // touch, the list therefore shows the chart's choice.
            if (position == yearlyDividendChartView.getSelectBarItem()) {
                v.setBackgroundColor(SelColor);
            } else {
                v.setBackgroundColor(BGColor);
            }

            // A null entry skips all text setup for that row, while its background and click
            // listener are still set.
            if (value.get(position) != null) {
                holder.yearText.setText(value.get(position).rentYear);
                holder.yearText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                holder.yearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.totalText.setText(value.get(position).total);
                holder.totalText.setTextColor(ITEM_TEXT_SELECT_COLOR);
                holder.totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.cashText.setText(value.get(position).cash);
                holder.cashText.setTextColor(color_colume[0]);
                holder.cashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.surplusText.setText(value.get(position).surplus);
                holder.surplusText.setTextColor(color_colume[1]);
                holder.surplusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.reserveText.setText(value.get(position).reserve);
                holder.reserveText.setTextColor(color_colume[2]);
                holder.reserveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            }

            // The listener is attached again on every bind, so the captured position always
            // matches the row the recycled view now shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();

                    // A row tap updates both the shared index and the chart's selected bar before
                    // the redraw, so the highlighted row and the highlighted bar stay the same
                    // year.
                    indexSelectYear = position;

                    yearlyDividendChartView.setSelectBarItem(indexSelectYear);

                    handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                }

            });

            return v;
        }


        public void setContent(ArrayList<NativeDividenditem> value) {
            this.value = value;

            // Text size (14 ratio units) and row height (32 ratio units) are recomputed on every
            // call, even when the list is null.
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
            colume_heigh = (int) UICalculator.getRatioWidth(activity, 32);
        }
    }


    @Override
    public void refreshData() {
        super.refreshData();

        // The RDX flag decides which request builder, which publish method and which callback
        // serve this refresh.
        if (CommonInfo.isRDX()) {
            sendRDXTel();
        } else {
            sendTel();
        }
    }


    @Override
    public void setSTKItem(STKItem Stkitem) {
        super.setSTKItem(Stkitem);
        if (DEBUG) Log.d(TAG, "setSTKItem");
        // A stock with a null code is stored as an empty id, which the next request then uses.
        if (Stkitem.code != null) {
            this.idCode = Stkitem.code;
        } else
            this.idCode = "";

        // Clearing the old stock's list makes the next layout update show the no-data text until
        // the new reply arrives; setSTKItem does not send a request itself.
        mDividendItem = null;

    }
}
