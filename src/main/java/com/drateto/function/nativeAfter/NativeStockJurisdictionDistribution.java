/*
 * Shows one stock's shareholder-category table, either as a scrolling list or as a chart with a
 * detail panel for one selected row. refreshData sends a request by one of two telegram paths,
 * chosen by CommonInfo.isRDX(). Each callback parses the reply into the shared string table
 * mSpNewOwner, gives it to the chart view and the list adapter, and posts HANDLER_UPDATE_LAYOUT.
 * The handler then sets which views are visible from the table, dataValid, tabSelectPos and
 * select_type. setSTKItem changes the stock and clears the table, and it uses the adapter, so
 * onCreateView must have run first.
 */
package com.drateto.function.nativeAfter;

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
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.drateto.widget.nativeafter.NativeSJDPicture;

public class NativeStockJurisdictionDistribution extends NativeAfterBaseFragment
{
    private static boolean DEBUG = false;

    private static String TAG = NativeStockJurisdictionDistribution.class.getSimpleName();

    private String SendTelContent;

    private String idCode;
    private String idName;
    private String itemCode;
    private String itemName;

    private LinearLayout contentLayout;

    private ListView listView;
    private PMPortfolioAdapter adapter;
    private View layout_2;
    private DratetoButton detailTab, statChartTab;
    private LinearLayout statistics_layout,list_item,layout_listview;
    private NativeSJDPicture statistics_draw;

    private TextView item_title_type,item_conten_type;
    private TextView item_title_number,item_conten_number;
    private TextView item_title_count,item_conten_count;
    private TextView item_title_rate,item_conten_rate;

    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffa3aeb2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xffe1e1e1;
    private final int ITEM_COLOR = 0xff777e81;
    /**
     * Parsed reply, one row per shareholder category. The view code reads columns 0 to 3 of each
     * row as the category, the number of holders, the share count and the rate. It is null before
     * the first reply, after setSTKItem, and after a failed reply on the queryTW path.
     */
    private String[][] mSpNewOwner;
    /**
     * Row index shown in the chart and in the four detail fields. It is set by touches on the
     * chart and is reset to 0 by the handler when the new table is shorter.
     */
    private int select_type = 0;
    private int txtWidth = 0;
    /**
     * True shows the detail list and false shows the chart. It is loaded from and saved to a
     * boolean preference keyed by TAG + "tabSelectPos", so the last tab chosen is used again on
     * the next onCreate.
     */
    private boolean tabSelectPos = true;
    private boolean tabSelectPosDefault = true;

    /**
     * Only message code the handler acts on. Every data change and tab change ends by sending it,
     * so all visibility changes happen in handleMessage.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;

    /**
     * Handles the reply to sendRDXTel. The reply body is read from td.json, while queryTW reads it
     * from the raw content.
     */
    private final ICallback RDXCallback = new ICallback()
    {
        public void callback(TelegramData td)
        {
            progressDialog.dismissProgressDialog();

            // A reply counts as a success only when the gateway code and the peter code are both 0
            // and the parsed result code is "000". Any other reply goes to the failure branch.
            if (td.gatewayCode == 0 && td.peterCode == 0 && "000".equals(ParserTelegram.parseResult(td.json)))
            {
                if(DEBUG)
                {
                    Log.d(TAG, "telegramData.content=" + td.content);
                }

                // The chart gets the new table and the current selection before the layout message
                // is handled, so its next draw uses the new data.
                mSpNewOwner = ParserTelegram.parserSpNewOwner(td.json);
                statistics_draw.setdata(mSpNewOwner);
                statistics_draw.setSelectItem(select_type);
                adapter.setContent(mSpNewOwner);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }
            else
            {
                // On this path a failure keeps the previous mSpNewOwner. With dataValid false, the
                // handler shows the no-data text only if the table is already null, and otherwise
                // it redraws the old rows.
                dataValid = false;
                ToastUtility.showMessage(activity, td.message);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;

                handler.sendMessage(msg);
            }
        }

        // A timeout leaves the table as it is and marks the data invalid, with the same effect on
        // the layout as the failure branch above.
        public void callbackTimeout()
        {
            dataValid = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;

            handler.sendMessage(msg);
        }
    };

    /**
     * Handles the reply to sendTel. Its success test is the same as in RDXCallback, but the JSON
     * is taken from td.content through STKItemUtility.readString.
     */
    private final ICallback queryTW = new ICallback()
    {
        public void callback(TelegramData td)
        {
            progressDialog.dismissProgressDialog();

            // The result code is parsed before the gateway and peter codes are checked, so a reply
            // whose content does not parse still runs this line first.
            String errCode = ParserTelegram.parseResult(STKItemUtility.readString(td.content));

            if (td.gatewayCode == 0 && td.peterCode == 0 && errCode.equals("000"))
            {
                if(DEBUG)
                {
                    Log.d(TAG, "telegramData.content=" + td.content);
                }

                mSpNewOwner = ParserTelegram.parserSpNewOwner(STKItemUtility.readString(td.content));
                statistics_draw.setdata(mSpNewOwner);
                statistics_draw.setSelectItem(select_type);
                adapter.setContent(mSpNewOwner);
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }
            else
            {
                dataValid = false;
                // On failure the table is cleared and pushed to the chart and the adapter. With
                // dataValid false, the handler then hides the content and shows the no-data text.
                mSpNewOwner = null;
                statistics_draw.setdata(mSpNewOwner);
                statistics_draw.setSelectItem(select_type);
                adapter.setContent(mSpNewOwner);
                ToastUtility.showMessage(activity, td.message);

                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;

                handler.sendMessage(msg);
            }
        }

        public void callbackTimeout()
        {
            dataValid = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;

            handler.sendMessage(msg);
        }
    };

    /**
     * Request path used when CommonInfo.isRDX() is true. The request names the "SpNewOwner" query
     * for the current idCode, and the reply arrives in RDXCallback.
     */
    private void sendRDXTel()
    {
        //----RDX----
        String aa = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewOwner", idCode);
        // A negative return is handled as a failed send: the mapped error text is shown and the
        // progress dialog is closed here, not in the callback.
        int error = PublishTelegram.getInstance().publishD2QTelegram(aa,RDXCallback);

        if (error < 0)
        {
            ToastUtility.showMessage(activity, getErrorMessage(error));
            progressDialog.dismissProgressDialog();
        }
    }

    /**
     * Request path used when CommonInfo.isRDX() is false. It goes out on channel "S" through
     * PublishTelegram.send, and the reply arrives in queryTW.
     */
    private void sendTel()
    {
        String aa = FunctionTelegram.getInstance().getSpStockAfter("SpNewOwner", idCode);
        int error = PublishTelegram.getInstance().send("S",aa, queryTW);

        if (error < 0)
        {
            ToastUtility.showMessage(activity, getErrorMessage(error));
            progressDialog.dismissProgressDialog();
        }
    }

    /**
     * Built with no Looper argument, so it runs on the Looper of the thread that created the
     * fragment. The callbacks post to it instead of changing visibility themselves.
     */
    private final Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_UPDATE_LAYOUT:

                    // A null table with dataValid still true is the state right after setSTKItem,
                    // before any reply. The layout is left as it is, so the empty screen does not
                    // flash while the new request is in flight.
                    if (mSpNewOwner == null && dataValid) return true;
                    // A null table with dataValid false means the last request failed or timed
                    // out. The content is hidden and the no-data text is shown.
                    if (mSpNewOwner == null)
                    {
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        return true;
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();

                    // In list mode the chart and its detail panel are hidden and the table is
                    // given to the adapter again. This keeps the list in step even when this
                    // message comes from a tab click.
                    if(tabSelectPos){
                        statistics_layout.setVisibility(View.GONE);
                        list_item.setVisibility(View.GONE);
                        adapter.setContent(mSpNewOwner);
                        adapter.notifyDataSetChanged();
                        layout_listview.setVisibility(View.VISIBLE);
                    }
                    else{
                        // Example: the old stock had row 5 selected and the new table has 3 rows.
                        // The selection falls back to 0, which keeps the row lookups below in
                        // range.
                        if (select_type >= mSpNewOwner.length) select_type = 0;
                         statistics_draw.setSelectItem(select_type);
                        statistics_draw.invalidate();
                        statistics_layout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        list_item.setVisibility(View.VISIBLE);
                        layout_listview.setVisibility(View.GONE);
                        // select_type must be a valid row index of mSpNewOwner. It keeps its old
                        // value across stock changes, so it is reset above when the table is
                        // shorter, and the lookups are skipped when the table is empty.
                        if (mSpNewOwner.length > 0) {
                        item_conten_type.setText(mSpNewOwner[select_type][0]);
                        item_conten_number.setText(mSpNewOwner[select_type][1]);
                        item_conten_count.setText(mSpNewOwner[select_type][2]);
                        item_conten_rate.setText(mSpNewOwner[select_type][3]);
                        }

                    }

                    return true;
            }
            return false;
        }
    });

    /**
     * Reads the stock id from the fragment arguments on the first creation and from the saved
     * bundle on re-creation. onSaveInstanceState writes it under the same "stkID" key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            idCode = getArguments().getString("stkID", "");
        }
        else
        {
            idCode = savedInstanceState.getString("stkID");
        }

        // The tab state is read here, before onCreateView, so the tab styling applied there
        // matches the list or chart mode that the handler will show.
        tabSelectPos = getBooleanPref(TAG+"tabSelectPos", tabSelectPosDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // txtWidth is one fifth of the screen width. The title fields below compute the same fifth
        // again inline.
        txtWidth = (int) UICalculator.getWidth(activity)/5;

        layout_2 = inflater.inflate(R.layout.native_stockjurisdition_distribution, container, false);
        layout_2.setBackgroundColor(0xff111416);
        LinearLayout tab_layout = (LinearLayout)layout_2.findViewById(R.id.tab_layout);
        tab_layout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);

        detailTab = (DratetoButton)layout_2.findViewById(R.id.the_month);
        statChartTab = (DratetoButton)layout_2.findViewById(R.id.the_year);

        detailTab.setText("明細");
        detailTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        detailTab.getLayoutParams().width = (int)UICalculator.getWidth(activity)/2;
        detailTab.setTextColor(0xffe1e1e1);
        // Detail tab: restyles both tabs, saves tabSelectPos = true and posts a layout update.
        // refreshData calls performClick on it, so this code also runs on every refresh while the
        // list tab is active.
        detailTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    detailTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                    detailTab.setTextColor(0xffe1e1e1);
                    statChartTab.setTextColor(0xffa3aeb2);
                    statChartTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    adapter.setContent(mSpNewOwner);
                    adapter.notifyDataSetChanged();
                    tabSelectPos = true;
                    putBooleanPref(TAG+"tabSelectPos", tabSelectPos);
                    Message message = handler.obtainMessage();
                    message.what = HANDLER_UPDATE_LAYOUT;
                    message.obj = 0;

                    handler.sendMessage(message);
            }
        });

        statChartTab.setText("統計圖");
        statChartTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        statChartTab.setTextColor(0xffa3aeb2);
        statChartTab.getLayoutParams().width = (int)UICalculator.getWidth(activity)/2;
        // Chart tab: mirrors the detail tab, but stores false, so the handler shows the chart and
        // the detail panel for select_type.
        statChartTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statChartTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
                statChartTab.setTextColor(0xffe1e1e1);
                detailTab.setTextColor(0xffa3aeb2);
                detailTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                adapter.setContent(mSpNewOwner);
                adapter.notifyDataSetChanged();
                tabSelectPos = false;
                putBooleanPref(TAG + "tabSelectPos", tabSelectPos);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                message.obj = 0;

                handler.sendMessage(message);
            }
        });

        // Sets the starting tab styling from the restored preference. No layout message is sent
        // here, so both content areas stay hidden until the first refresh or click.
        if(tabSelectPos){
            detailTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            detailTab.setTextColor(0xffe1e1e1);
            statChartTab.setTextColor(0xffa3aeb2);
            statChartTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        }else{
            statChartTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            statChartTab.setTextColor(0xffe1e1e1);
            detailTab.setTextColor(0xffa3aeb2);
            detailTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        }

        list_item = (LinearLayout)layout_2.findViewById(R.id.list_item);
        list_item.setBackgroundColor(0xff090a0b);
        layout_listview = (LinearLayout)layout_2.findViewById(R.id.layout_listview);
        // Both content areas start hidden. The handler alone makes one of them visible once data
        // or a tab choice arrives.
        list_item.setVisibility(View.GONE);
        layout_listview.setVisibility(View.GONE);

        item_title_type = (TextView)layout_2.findViewById(R.id.item_title_type);
        UICalculator.setAutoText(item_title_type, "股東類別", (int)(UICalculator.getWidth(activity)/5f), UICalculator.getRatioWidth(activity, 12));
        item_conten_type = (TextView)layout_2.findViewById(R.id.item_conten_type);
        item_conten_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        item_conten_type.setSingleLine(false);
        ((LinearLayout)layout_2.findViewById(R.id.item_number_layout)).getLayoutParams().height = (int)UICalculator.getRatioWidth(activity , 32);

        item_title_number = (TextView)layout_2.findViewById(R.id.item_title_number);
        UICalculator.setAutoText(item_title_number, "人數", (int)(UICalculator.getWidth(activity)/5f), UICalculator.getRatioWidth(activity, 16));
        item_conten_number = (TextView)layout_2.findViewById(R.id.item_conten_number);
        item_conten_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 16));
        ((LinearLayout)layout_2.findViewById(R.id.item_count_layout)).getLayoutParams().height = (int)UICalculator.getRatioWidth(activity , 32);

        item_title_count = (TextView)layout_2.findViewById(R.id.item_title_count);
        UICalculator.setAutoText(item_title_count, "張數", (int)(UICalculator.getWidth(activity)/5f), UICalculator.getRatioWidth(activity, 16));
        item_conten_count = (TextView)layout_2.findViewById(R.id.item_conten_count);
        item_conten_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 16));
        ((LinearLayout)layout_2.findViewById(R.id.item_rate_layout)).getLayoutParams().height = (int)UICalculator.getRatioWidth(activity , 32);

        item_title_rate = (TextView)layout_2.findViewById(R.id.item_title_rate);
        UICalculator.setAutoText(item_title_rate, "比例", (int)(UICalculator.getWidth(activity)/5f), UICalculator.getRatioWidth(activity, 16));
        item_conten_rate = (TextView)layout_2.findViewById(R.id.item_conten_rate);
        item_conten_rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 16));

        int height = (int)UICalculator.getRatioWidth(activity, 15);
        int width = (int)UICalculator.getWidth(activity);

        ((LinearLayout)layout_2.findViewById(R.id.item_list)).setBackgroundColor(0xff090a0b);

        TextView tv = (TextView)layout_2.findViewById(R.id.item_type);
        tv.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity , 32);
        tv.setText("股東類別");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 12));

        tv = (TextView)layout_2.findViewById(R.id.item_man_number);
        tv.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity , 18);
        tv.setText("人數");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 12));

        tv = (TextView)layout_2.findViewById(R.id.item_stock_number);
        tv.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity , 18);
        tv.setText("張數");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 12));

        tv = (TextView)layout_2.findViewById(R.id.item_rate);
        tv.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity , 18);
        tv.setText("比例");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 12));

        statistics_layout = (LinearLayout)layout_2.findViewById(R.id.statistics_layout);
        // The chart area is one third of the screen height minus twice the 14-unit ratio width.
        statistics_layout.getLayoutParams().height = (int)UICalculator.getHeight(activity)/3-(int)UICalculator.getRatioWidth(activity, 14)*2;
        statistics_draw = new NativeSJDPicture(activity);
        statistics_layout.addView(statistics_draw);
        statistics_layout.setVisibility(View.GONE);

        // A touch on the chart asks NativeSJDPicture which category was hit. The touch is then
        // passed on to the view's own onTouchEvent, and its result is returned.
        statistics_draw.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int return_value = statistics_draw.checkSelectItem(event);

                // A result of -1 means no category was hit, so the previous selection stays.
                if(return_value!=-1){
                    select_type = return_value;
                }
                // Posted on every touch event, hit or not, so the detail fields and the highlight
                // are refreshed from select_type each time.
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
                return statistics_draw.onTouchEvent(event);
            }
        });

        listView = (ListView) layout_2.findViewById(R.id.basedata_listview);

        adapter = new PMPortfolioAdapter();
        // Covers a re-created view when the fragment still holds a table from an earlier reply.
        if (mSpNewOwner != null) adapter.setContent(mSpNewOwner);
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout)layout_2.findViewById(R.id.content_layout);

        noDataText = (TextView)layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return layout_2;
    }

    /**
     * Removes all pending layout messages, so a late callback's update does not run against views
     * from a destroyed layout.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putString("stkID", idCode);
    }

    /**
     * Sends the request first, then replays the current tab click. That click posts a layout
     * update with whatever table is held now, and the reply's own update follows later.
     */
    @Override
    public void refreshData()
    {
        super.refreshData();
        // The send path and the callback used depend on CommonInfo.isRDX().
        if (CommonInfo.isRDX())
        {
            sendRDXTel();
        }
        else
        {
            sendTel();
        }

        if(tabSelectPos){
            detailTab.performClick();
        }else{
            statChartTab.performClick();
        }

        // The table held at this point is pushed to the adapter again. The reply replaces it later
        // through setContent in its callback.
        adapter.setContent(mSpNewOwner);

    }

    /**
     * Switches to a new stock. A null code becomes "". dataValid is set to true and the table is
     * cleared, so the handler leaves the layout unchanged until the next reply. It uses adapter,
     * which is created in onCreateView.
     */
    @Override
    public void setSTKItem(STKItem item)
    {
        super.setSTKItem(item);
        if (DEBUG)
        {
            Log.d(TAG, "setSTKItem");
        }

        if (item.code != null)
        {
            idCode = item.code;
        }
        else
        {
            idCode = "";
        }

        dataValid = true;

        mSpNewOwner = null;
        adapter.setContent(mSpNewOwner);
        adapter.notifyDataSetChanged();
    }
    //region adapter
    private class PMPortfolioAdapter extends BaseAdapter
    {
        /**
         * Column width and text size are computed in setContent, not in the constructor, so they
         * follow the current screen values each time new data arrives.
         */
        private final String item_title = activity.getResources().getString(R.string.Square);

        private final int textColor = 0xffe1e1e1;
        private final int BGColor = 0xff111416;
        private final int SelColor = 0xff283337;
        private int colume_width;
        private int text_size;
        private String[][] value;

        private PMPortfolioAdapter()
        {
        }

        /**
         * The row count comes from the array last passed to setContent. A null array gives an
         * empty list.
         */
        @Override
        public int getCount()
        {
            if (null == value)
                return 0;
            else
                return value.length;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses a recycled row through the ViewHolder stored in its tag. A new row is inflated
         * only when convertView is null, and its row height is fixed at the 40-unit ratio width.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            View v = convertView;
            if (v == null)
            {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                v = layoutInflater.inflate(R.layout.native_jurisdiction_item, parent, false);
                v.findViewById(R.id.height_anchor).getLayoutParams().height = (int)(UICalculator.getRatioWidth(activity, 40));
                holder.subjectView = ((TextView)v.findViewById(R.id.item_subject));
                holder.subjectView.setGravity(Gravity.CENTER);

                holder.q1View = ((TextView)v.findViewById(R.id.item_q1));
                holder.q1View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.q2View = ((TextView)v.findViewById(R.id.item_q2));
                holder.q2View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                holder.q3View = ((TextView)v.findViewById(R.id.item_q3));
                holder.q3View.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                v.setTag(holder);
            }
            else {
                holder = (ViewHolder) v.getTag();
            }

            // The category text is set as it is. The two number columns are auto-sized to the
            // column width less 40, and the rate column to its width less 20.
            holder.subjectView.setText(mSpNewOwner[position][0]);
            UICalculator.setAutoText(holder.q1View, mSpNewOwner[position][1], holder.q1View.getLayoutParams().width-40, text_size, textColor);
            UICalculator.setAutoText(holder.q2View, mSpNewOwner[position][2], holder.q2View.getLayoutParams().width-40, text_size, textColor);

            // Round the percentage to two decimals
            float rate = Float.parseFloat(mSpNewOwner[position][3].replaceAll("%", ""));
            // Multiplying by 100 and rounding keeps the value at two decimals, so float
            // imprecision does not drop a digit.
            int rate_int = Math.round(rate*100);
            // Example: "5.678%" gives 5.678, which becomes 568 and then 5.68.
            float rate_float = ((float)(rate_int)/100);

            // The appended "0" makes sure there are at least two decimal digits. 5.68 becomes
            // "5.680", and 7.0 becomes "7.00".
            String str_rate = String.valueOf(rate_float) + "0";
            // Everything after the decimal point: "680" for 5.68, or "00" for 7.0.
            String temp1 = str_rate.substring(str_rate.indexOf(".")+1);
            // After rounding to two decimals and appending "0", the fraction has two or three
            // digits, so trimming to two gives a fixed two-digit fraction.
            if(temp1.length() == 3){
                temp1 = temp1.substring(0,2);
            }
            // The integer part, the point, the two digits and "%" are joined again. "5.678%"
            // becomes "5.68%", and "12.3%" becomes "12.30%".
            str_rate = str_rate.substring(0,str_rate.indexOf(".")+1) + temp1 + "%";
            UICalculator.setAutoText(holder.q3View, str_rate, holder.q3View.getLayoutParams().width - 20, text_size, textColor);

            holder.subjectView.setTextColor(textColor);
            holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX,UICalculator.getRatioWidth(activity, 12));


            v.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    ViewHolder holder = (ViewHolder) view.getTag();
                }
            });

            return v;
        }

        /**
         * Stores the new table and recomputes the text size from the 15-unit ratio width and a
         * quarter-screen column width. notifyDataSetChanged must still be called for the list to
         * redraw.
         */
        public void setContent(String[][] content)
        {
            value = content;

            text_size = (int)UICalculator.getRatioWidth(activity, 15);
            int width = (int)UICalculator.getWidth(activity);
            colume_width = (int)(width/4f);
        }
    }
    //endregion

    private class ViewHolder
    {
        /**
         * Holds the four text views of one inflated row, so getView does not look them up again
         * when it reuses a row.
         */
        TextView subjectView;
        TextView q1View;
        TextView q2View;
        TextView q3View;
    }
}
