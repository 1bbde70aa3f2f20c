/*
 * Fetches one stock's broker net-buy and net-sell figures from a server and shows them in two
 * lists: brokers with net buying on top, brokers with net selling below. onResume (only when
 * seeMore is set) and refreshData pick one of two paths. On the RDX path a permission check runs,
 * then sendRDXTel replies through RDXCallback; otherwise sendTel replies through queryTW. Both
 * callbacks store the parsed reply in the shared field wNetJsonData and post
 * HANDLER_UPDATE_LAYOUT. The handler then switches between the content area and the no-data text,
 * and feeds the same JSON to both NetAdapter instances, each filtering items by its own type.
 */
package com.drateto.function.nativeAfter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.Utility;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************
 * 功能說明：盤後功能 - 券商買賣超資訊查詢
 * 上方列表為買超券商、下方列表為賣超券商
 *********************************************/
public class NativeSpNewWDealer extends NativeAfterBaseFragment {
    /**
     * Tag for the debug logs below.
     */
    private static String TAG = NativeSpNewWDealer.class.getSimpleName();
    /**
     * When true, the raw reply JSON is logged on each successful callback.
     */
    private static boolean DEBUG = false;

    /* View */
    private View layout_2;
    /**
     * Holds both lists; it is shown or hidden opposite noDataText and viewNotSupport.
     */
    private LinearLayout contentLayout;
    private TextView netBuyDate, netSellDate;
    private ListView netBuyListView, netSellListView;
    private View viewNotSupport;

    /**
     * Two instances of the same adapter class; they differ only by the type string passed to
     * setContent, "1" for the buy list and "2" for the sell list.
     */
    private NetAdapter netBuyAdapter, netSellAdapter;

    /* Object */
    private JSONObject wNetJsonData;
    /**
     * Stock code sent in each request; it comes from the "stkID" argument, from saved state, or
     * from setSTKItem, and is never null after setSTKItem.
     */
    private String idCode;


    /* Variable */
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
    private final int ITEM_TEXT_SELECT_COLOR  = 0xFFE1E1E1;
    private final int ITEM_COLOR = 0xFF777E81;
    /**
     * Text size for the header labels, derived from a ratio width of 12.
     */
    private int text_size;
    /**
     * Width for each column header label: one fifth of the screen width, e.g. a width of 1080
     * gives 216.
     */
    private int txtWidth = 0;
    /**
     * Only index 2 is read in this class, as the colour of the date header lines.
     */
    private int[] item_color = new int[]{0xFF0C8BCF,0xFFE44736,0xFFFFAF00};


    // Handler message
    private final int HANDLER_UPDATE_LAYOUT = 0;

    /* Callback */
    private ICallback RDXCallback = new ICallback() {
        // A reply counts as success only when gatewayCode and peterCode are both 0 and the result
        // parsed from the JSON string is "000". The whole reply then becomes wNetJsonData, or null
        // if it does not parse, which the handler shows as no data.
        @Override
        public void callback(TelegramData telegramData) {
            int gwCode = telegramData.gatewayCode;
            int pCode = telegramData.peterCode;
            String rc = ParserTelegram.parseResult(telegramData.json);
            if(gwCode == 0 && pCode == 0 && rc.equals("000")){
                if(DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                try {
                    wNetJsonData = new JSONObject(telegramData.json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    wNetJsonData = null;
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }else{
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };

    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            int gwCode = telegramData.gatewayCode;
            int pCode = telegramData.peterCode;
            // This path reads the reply body from the content bytes via STKItemUtility.readString,
            // not from telegramData.json as the RDX callback does.
            String result =  ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if(gwCode == 0 && pCode == 0 && result.equals("000")){
                if(DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);
                try {
                    wNetJsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    wNetJsonData = null;
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }else{
                // Clearing the data makes the handler show the no-data text.
                wNetJsonData = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message message = handler.obtainMessage();
                message.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message message = handler.obtainMessage();
            message.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(message);
        }
    };


    /* Handler */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what){
                case HANDLER_UPDATE_LAYOUT:
                    try {
                        // Three outcomes: null data shows no-data; a "root" object whose rc is
                        // "000" fills the lists; any other reply shows no-data.
                        if(wNetJsonData != null){
                            if(wNetJsonData.has("root") && wNetJsonData.getJSONObject("root").getString("rc").equals("000")){
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);

                                // Date header text is the label plus root.date, or "-" when
                                // absent, laid out across the full screen width.
                                UICalculator.setAutoText(netBuyDate, "當日買超 " + wNetJsonData.getJSONObject("root").optString("date", "-"), (int) UICalculator.getWidth(activity), text_size, item_color[2]);
                                UICalculator.setAutoText(netSellDate, "當日賣超 " + wNetJsonData.getJSONObject("root").optString("date", "-"), (int) UICalculator.getWidth(activity), text_size, item_color[2]);

                                // Both adapters receive the same JSON; notifyDataSetChanged makes
                                // each recompute getCount, which rebuilds its filtered index list.
                                netBuyAdapter.setContent(wNetJsonData ,"1");
                                netBuyAdapter.notifyDataSetChanged();

                                netSellAdapter.setContent(wNetJsonData ,"2");
                                netSellAdapter.notifyDataSetChanged();
                            }else {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            }
                        }else {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error here, e.g. "root" present but not an object, shows the
                        // content area anyway, with the lists keeping whatever they last held.
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }

                    break;
                default:
                    // Unknown message codes are reported as not handled.
                    return false;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the code comes from the arguments, defaulting to ""; on recreation it
        // comes from the value written in onSaveInstanceState.
        if(savedInstanceState == null){
            idCode = getArguments().getString("stkID", "");
        }else{
            idCode = savedInstanceState.getString("stkID");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        txtWidth = ((int) UICalculator.getWidth(activity))/5;
        text_size = (int) UICalculator.getRatioWidth(getContext(), 12);

        // Inflated without attaching to the container; the view is returned for the framework to
        // attach.
        layout_2 = inflater.inflate(R.layout.native_sp_new_w_dealer, container, false);
        layout_2.setBackgroundColor(0xFF111416);

        netBuyDate = layout_2.findViewById(R.id.net_buy_date_tv);
        netBuyDate.setBackgroundColor(0xFF090A0B);
        // Initial date header has no date until a reply arrives.
        UICalculator.setAutoText(netBuyDate, "當日買超 ", (int) UICalculator.getWidth(getContext()), text_size, item_color[2]);

        LinearLayout netBuyTitleLayout = layout_2.findViewById(R.id.net_buy_layout);
        netBuyTitleLayout.setBackgroundColor(0xFF090A0B);

        TextView netBuyHolder = layout_2.findViewById(R.id.net_buy_holder);
        UICalculator.setAutoText(netBuyHolder, "買超券商", txtWidth, text_size, ITEM_TEXT_DEFAULT_COLOR);
        TextView netBuyBuy = layout_2.findViewById(R.id.net_buy_buy);
        UICalculator.setAutoText(netBuyBuy, "買進", txtWidth, text_size, ITEM_TEXT_DEFAULT_COLOR);
        TextView netBuySell = layout_2.findViewById(R.id.net_buy_sell);
        UICalculator.setAutoText(netBuySell, "賣出", txtWidth, text_size, ITEM_TEXT_DEFAULT_COLOR);
        TextView netBuyNet = layout_2.findViewById(R.id.net_buy_net);
        UICalculator.setAutoText(netBuyNet, "買超", txtWidth, text_size, ITEM_TEXT_DEFAULT_COLOR);

        netBuyListView = layout_2.findViewById(R.id.net_buy_listview);
        // A new adapter has no items and no type, so getCount returns 0 until the handler calls
        // setContent.
        netBuyAdapter = new NetAdapter();
        netBuyListView.setAdapter(netBuyAdapter);

        netSellDate = layout_2.findViewById(R.id.net_sell_date_tv);
        netSellDate.setBackgroundColor(0xFF090A0B);
        UICalculator.setAutoText(netSellDate, "當日賣超 ", (int) UICalculator.getWidth(getContext()), text_size, item_color[2]);

        LinearLayout netSellTitleLayout = layout_2.findViewById(R.id.net_sell_layout);
        netSellTitleLayout.setBackgroundColor(0xFF090A0B);

        TextView netSellHolder = layout_2.findViewById(R.id.net_sell_holder);
        UICalculator.setAutoText(netSellHolder, "賣超券商", txtWidth, text_size, ITEM_TEXT_DEFAULT_COLOR);
        TextView netSellBuy = layout_2.findViewById(R.id.net_sell_buy);
        UICalculator.setAutoText(netSellBuy, "買進", txtWidth, text_size, ITEM_TEXT_DEFAULT_COLOR);
        TextView netSellSell = layout_2.findViewById(R.id.net_sell_sell);
        UICalculator.setAutoText(netSellSell, "賣出", txtWidth, text_size, ITEM_TEXT_DEFAULT_COLOR);
        TextView netSellNet = layout_2.findViewById(R.id.net_sell_net);
        UICalculator.setAutoText(netSellNet, "賣超", txtWidth, text_size, ITEM_TEXT_DEFAULT_COLOR);

        netSellListView = layout_2.findViewById(R.id.net_sell_listview);
        netSellAdapter = new NetAdapter();
        netSellListView.setAdapter(netSellAdapter);

        contentLayout = layout_2.findViewById(R.id.content_layout);

        // No data
        noDataText = layout_2.findViewById(R.id.no_data_text);
        // Text shown when the handler finds no usable data.
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        // Shown instead of the content when the RDX permission check fails.
        viewNotSupport = layout_2.findViewById(R.id.view_not_support);
        viewNotSupport.setBackgroundColor(Color.BLACK);
        ((TextView) viewNotSupport.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        ((TextView) viewNotSupport.findViewById(R.id.text)).setText(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops pending update messages so the handler does not touch views after they are
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The query only runs on resume when seeMore is set; refreshData below runs it
        // unconditionally.
        if(seeMore) {
            if (CommonInfo.isRDX()) {
                // Permission check on the RDX path; only a passing check sends the request.
                if (Utility.checkSupport(activity, stockItem, "100054")) {
                    // 初始 AUTH view
                    contentLayout.setVisibility(View.VISIBLE);
                    viewNotSupport.setVisibility(View.GONE);

                    sendRDXTel();
                } else {
                    // 無權限
                    contentLayout.setVisibility(View.GONE);
                    viewNotSupport.setVisibility(View.VISIBLE);
                }

            } else {
                sendTel();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persists the stock code so onCreate can restore it after recreation.
        outState.putString("stkID", idCode);
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Same branching as onResume, minus the seeMore gate.
        if(CommonInfo.isRDX()) {
            if (Utility.checkSupport(activity, stockItem, "100054")) {
                // 初始 AUTH view
                contentLayout.setVisibility(View.VISIBLE);
                viewNotSupport.setVisibility(View.GONE);

                sendRDXTel();
            } else {
                // 無權限
                contentLayout.setVisibility(View.GONE);
                viewNotSupport.setVisibility(View.VISIBLE);
            }

        }else{
            sendTel();
        }

    }

    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if(DEBUG) Log.d(TAG, "setSTKItem");

        // A null stock code becomes "".
        if(stkItem.code != null){
            idCode = stkItem.code;
        }else{
            idCode = "";
        }

        // Drops the old stock's reply; the adapters keep their rows until the next update posts.
        wNetJsonData = null;

    }

    private void sendRDXTel(){
        FunctionTelegram functionTelegram = FunctionTelegram.getInstance();
        // Builds the request for function "SpNewWDealer" and the current stock code.
        String tel = functionTelegram.getRDXSpStockAfter("SpNewWDealer", idCode);

        int error = PublishTelegram.getInstance().publishD2QTelegram(tel, RDXCallback);
        // A negative return means the send failed; the error is shown and the host's progress
        // dialog is dismissed.
        if(error < 0){
            ToastUtility.showMessage(activity, getErrorMessage(error));
            host.dismissProgressDialog();
        }
    }

    private void sendTel(){
        FunctionTelegram functionTelegram = FunctionTelegram.getInstance();
        String tel = functionTelegram.getSpStockAfter("SpNewWDealer", idCode);


        // Sends the request on channel "S" with queryTW as the reply handler.
        int error = PublishTelegram.getInstance().send("S", tel, queryTW);
        if(error < 0){
            ToastUtility.showMessage(activity, getErrorMessage(error));
        }
    }

    /**
     * Shows the rows of root.item whose "t" field matches this adapter's type; position-to-item
     * mapping is rebuilt in getCount and read in getView.
     */
    private class NetAdapter extends BaseAdapter {

        private JSONObject wNetData;
        private JSONArray wNetItems;
        /**
         * Row text size from a ratio width of 14; it shadows the fragment's text_size.
         */
        private int text_size;

        private ArrayList<Integer> typeIndex;

        private final int textColor = 0xFFE1E1E1;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;

        /**
         * "1" or "2"; any other value, or null, gives zero rows.
         */
        private String type;
        private NetAdapter() {
            super();
        }

        /**
         * This overload leaves type unchanged; with null data, wNetItems keeps its previous value.
         */
        public void setContent(JSONObject wNetData){
            this.wNetData = wNetData;
            if(wNetData != null){
                try {
                    wNetItems = wNetData.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    wNetItems = null;
                }
            }
            text_size = (int) UICalculator.getRatioWidth(activity, 14);
        }

        public void setContent(JSONObject wNetData, String type){
            this.wNetData = wNetData;
            this.type = type;
            if(wNetData != null){
                try {
                    // A missing "root" object or "item" array sets wNetItems to null, which yields
                    // zero rows.
                    wNetItems = wNetData.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    wNetItems = null;
                }
            }

            text_size = (int) UICalculator.getRatioWidth(activity, 14);
        }

        @Override
        public int getCount() {
            // Rebuilds typeIndex on each call. For example, items with t values 1, 2, 1 and type
            // "1" give typeIndex [0, 2] and a count of 2.
            try {
                if (wNetItems != null && type != null) {
                    typeIndex = new ArrayList<>();
                    if (type.equals("1")) {
                        for (int i = 0; i < wNetItems.length(); i++)
                            if(wNetItems.getJSONObject(i).optString("t").equals("1"))
                                typeIndex.add(i);
                    } else if (type.equals("2")) {
                        for (int i = 0; i < wNetItems.length(); i++)
                            if(wNetItems.getJSONObject(i).optString("t").equals("2"))
                                typeIndex.add(i);
                    }
                    return typeIndex.size();
                }
            } catch (Exception e) {
                // Any exception during filtering yields a count of 0.
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            // Rows read their data directly from wNetItems, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated and styled once, with a height from a ratio width of 28;
            // recycled rows only remap their item index.
            if(convertView == null) {
                holder = new ViewHolder();

                convertView = activity.getLayoutInflater().inflate(R.layout.sp_new_w_dealer_item, parent, false);
                holder.dealerText = convertView.findViewById(R.id.item_dealer);
                holder.dealerText.setTextColor(textColor);
                holder.dealerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.buyText = convertView.findViewById(R.id.item_buy);
                holder.buyText.setTextColor(textColor);
                holder.buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.sellText = convertView.findViewById(R.id.item_sell);
                holder.sellText.setTextColor(textColor);
                holder.sellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.netText = convertView.findViewById(R.id.item_net);
                holder.netText.setTextColor(textColor);
                holder.netText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                // The list position is mapped to an index in root.item through typeIndex. If
                // typeIndex is too short, itemIndex keeps its earlier value, 0 for a new holder.
                holder.position = position;
                if(typeIndex != null && typeIndex.size() > holder.position)
                    holder.itemIndex = typeIndex.get(holder.position);
                // layout params
                convertView.getLayoutParams().height = ((int) UICalculator.getRatioWidth(activity, 28));
                convertView.setBackgroundColor(BGColor);

                convertView.setTag(holder);
            }else{
                // A recycled row reuses its holder, so itemIndex must be remapped for the new
                // position.
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;

                if(typeIndex != null && typeIndex.size() > holder.position)
                    holder.itemIndex = typeIndex.get(holder.position);
            }

            try {
                // getJSONObject throws for an out-of-range index; the catch leaves the row's
                // previous texts in place.
                if(wNetItems != null && wNetItems.getJSONObject(holder.itemIndex) != null){
                    JSONObject object = wNetItems.getJSONObject(holder.itemIndex);

                    // Fields "a" to "d" fill the dealer, buy, sell and net columns, each a quarter
                    // of the screen width, with "-" when absent.
                    UICalculator.setAutoText(holder.dealerText, object.optString("a", "-"), (int) UICalculator.getWidth(activity)/4, text_size);
                    UICalculator.setAutoText(holder.buyText, object.optString("b", "-"), (int) UICalculator.getWidth(activity)/4, text_size);
                    UICalculator.setAutoText(holder.sellText, object.optString("c", "-"), (int) UICalculator.getWidth(activity)/4, text_size);
                    UICalculator.setAutoText(holder.netText, object.optString("d", "-"), (int) UICalculator.getWidth(activity)/4, text_size);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Caches a row's four text views, plus its list position and the matching index into
     * root.item.
     */
    private class ViewHolder{
        TextView dealerText;
        TextView buyText;
        TextView sellText;
        TextView netText;

        int position;
        int itemIndex;
    }
}
