/*
 * Fetches one stock's dealer buy/sell list and shows it as a list under two tabs. refreshData
 * sends a request over one of two channels, chosen by CommonInfo.isRDX(). Each callback stores the
 * parsed reply in wNetJsonData and posts HANDLER_UPDATE_LAYOUT. The handler then switches between
 * the list and the no-data text, formats the date, and gives the adapter the JSON plus showType.
 * The buy and sell buttons change showType and post the same message, so switching tabs re-filters
 * the cached reply without a new request. onCreateView must run before any update message is
 * handled, because the handler touches its views.
 */
package com.drateto.function.nativeAfter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewWDealer_classical extends NativeAfterBaseFragment {
    private static String TAG = NativeSpNewWDealer_classical.class.getSimpleName();
    private static boolean DEBUG = false;
    private View layout_2;

    /**
     * The last parsed reply, shared by both callbacks and the handler. It is cleared by setSTKItem
     * and on a failed reply from the queryTW channel.
     */
    private JSONObject wNetJsonData = null;
    private String idCode;

    private DratetoButton Buy_btn;
    private DratetoButton Sell_btn;
    private TextView Datetv;
    private LinearLayout tab_layout;

    private LinearLayout title_layout;

    private String fun_id;
    private int txtWidth = 0;

    private final int ITEM_TEXT_SELECT_COLOR = 0xffE1E1E1;
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xffA3AEB2;

    private final int HANDLER_UPDATE_LAYOUT = 0;
    /**
     * The tab the adapter filters by: "1" for the buy tab, "2" for the sell tab. Row objects whose
     * "t" field equals this value are the ones listed.
     */
    private String showType = "1";

    private int text_size;
    private ListView DataListView;
    private DataAdapter dataAdapter;
    /**
     * The "see more" footer first notifies the grandparent fragment, then asks the host to open
     * the broker event for the same stock. It passes the stock id, the STKItem, fun_id and the
     * flags in the Config bundle.
     */
    private View.OnClickListener footer_OnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle bundle = new Bundle();

            bundle.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
            bundle.putString("FunctionType", "EventManager");
            Bundle data = new Bundle();
            data.putString("stkID", idCode);
            data.putParcelable("stkItem", stockItem);
            data.putBoolean("isSeeMore", true);
            data.putBoolean("NewStockDetail", false);
            data.putBoolean("back", true);
            data.putString("fun_id", fun_id);
            bundle.putBundle("Config", data);
            host.doFunctionEvent(bundle);
        }
    };


    /**
     * Handles replies to sendRDXTel. This channel reads the result code and the JSON from
     * telegramData.json.
     */
    private ICallback RDXCallback = new ICallback() {

        @Override
        public void callback(TelegramData telegramData) {
            String rc = ParserTelegram.parseResult(telegramData.json);
            // A reply counts as good only when the gateway code and peter code are both zero and
            // the parsed result code is "000".
            if ((telegramData.gatewayCode == 0x00) && (telegramData.peterCode == 0x00) && (rc.equals("000"))) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);

                try {
                    wNetJsonData = new JSONObject(telegramData.json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that does not parse leaves wNetJsonData null, so the handler shows
                    // the no-data text.
                    wNetJsonData = null;
                }

                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                ToastUtility.showMessage(activity, telegramData.message);
                Message m = handler.obtainMessage();
                m.what = HANDLER_UPDATE_LAYOUT;

                handler.sendMessage(m);
            }
        }

        // On timeout a generic message is shown, and the layout is still refreshed so the view
        // does not stay in its earlier state.
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message m = handler.obtainMessage();
            m.what = HANDLER_UPDATE_LAYOUT;

            handler.sendMessage(m);
        }
    };

    /**
     * Handles replies to sendTel. Unlike RDXCallback, this one decodes the body from the raw
     * telegramData.content bytes through STKItemUtility.readString.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {

            String rc = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));
            if ((telegramData.gatewayCode == 0x00) && (telegramData.peterCode == 0x00) && (rc.equals("000"))) {
                if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.json);

                try {
                    wNetJsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    wNetJsonData = null;
                }

                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            } else {
                // Clearing the cache here makes a failed query show the no-data text instead of
                // the previous stock's rows.
                wNetJsonData = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message m = handler.obtainMessage();
                m.what = HANDLER_UPDATE_LAYOUT;

                handler.sendMessage(m);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message m = handler.obtainMessage();
            m.what = HANDLER_UPDATE_LAYOUT;

            handler.sendMessage(m);
        }
    };

    /**
     * Created with only a callback, the Handler binds to the Looper of the thread that builds the
     * fragment. All view updates from the callbacks and buttons are therefore funnelled through
     * that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LAYOUT:
                    try {
                        // The list is shown only when root.rc is "000". A null reply or a missing
                        // root falls to the else branch and shows the no-data text.
                        if (wNetJsonData != null && wNetJsonData.has("root") && wNetJsonData.getJSONObject("root").getString("rc").equals("000")) {
                            tab_layout.setVisibility(View.VISIBLE);
                            title_layout.setVisibility(View.VISIBLE);
                            DataListView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                            String date = wNetJsonData.getJSONObject("root").optString("date", "-");

                            // Format an 8-digit date as yyyy/MM/dd
                            if (date.length() == 8) {
                                StringBuffer sb = new StringBuffer(date);

                                sb.insert(6, "/");
                                sb.insert(4, "/");
                                date = sb.toString();
                            }

                            Datetv.setText(date);
                            Datetv.setTextColor(0xffffAF00);

                            // setContent re-extracts root.item and records the tab.
                            // notifyDataSetChanged then makes getCount rebuild the filtered index.
                            dataAdapter.setContent(wNetJsonData, showType);
                            dataAdapter.notifyDataSetChanged();
                        } else {
                            tab_layout.setVisibility(View.GONE);
                            title_layout.setVisibility(View.GONE);
                            DataListView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        tab_layout.setVisibility(View.VISIBLE);
                        title_layout.setVisibility(View.VISIBLE);
                        DataListView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Builds the request for the RDX channel and publishes it with RDXCallback. A negative result
     * means it was not sent, so an error is toasted and the host's progress dialog is dismissed.
     */
    private void sendRDXTel() {
        String telegram = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewWDealer", idCode);
        int resultCode = PublishTelegram.getInstance().publishD2QTelegram(telegram, RDXCallback);
        if (resultCode < 0) {
            ToastUtility.showMessage(activity, errorMessage(resultCode));
            host.dismissProgressDialog();
        }
    }

    /**
     * Builds the request for the non-RDX channel and sends it on the "S" channel with queryTW. A
     * negative result only toasts the error.
     */
    private void sendTel() {

        String telegram = FunctionTelegram.getInstance().getSpStockAfter("SpNewWDealer", idCode);
        int resultCode = PublishTelegram.getInstance().send("S", telegram, queryTW);
        if (resultCode < 0) {
            ToastUtility.showMessage(activity, errorMessage(resultCode));
        }
    }

    /**
     * Highlights the buy tab: pressed background and light text on Buy_btn, normal background and
     * grey text on Sell_btn. selectSellTab is its mirror image.
     */
    protected void selectBuyTab() {
        Buy_btn.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
        Sell_btn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        Buy_btn.setTextColor(0xffE1E1E1);
        Sell_btn.setTextColor(0xffA3AEB2);
    }

    protected void selectSellTab() {
        Buy_btn.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        Sell_btn.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
        Buy_btn.setTextColor(0xffA3AEB2);
        Sell_btn.setTextColor(0xffE1E1E1);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            idCode = getArguments().getString("stkID", "");
        } else {
            idCode = savedInstanceState.getString("stkID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        fun_id = config.getString("fun_id");
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // The header columns are a fifth of the screen width, so a 1080 px screen gives 216 px for
        // each label.
        txtWidth = (int) UICalculator.getWidth(activity) / 5;
        text_size = (int) UICalculator.getRatioWidth(getContext(), 12);
        layout_2 = inflater.inflate(R.layout.native_sp_new_w_dealer_classical, container, false);
        layout_2.setBackgroundColor(0xff111416);

        // Each tab button and the date cell get a third of the screen width after a 16-unit
        // margin. For example, (1080 - 48) / 3 = 344 px if the margin comes to 48 px.
        int btn_width = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 16)) / 3;
        tab_layout = (LinearLayout) layout_2.findViewById(R.id.tab_layout);
        LayoutParams layoutParams = tab_layout.getLayoutParams();
        layoutParams.height = (int) UICalculator.getRatioWidth(activity, 30);

        Datetv = (TextView) layout_2.findViewById(R.id.net_date_tv);
        Datetv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        layoutParams = Datetv.getLayoutParams();
        layoutParams.width = btn_width;

        Buy_btn = (DratetoButton) layout_2.findViewById(R.id.buy_btn);
        Buy_btn.setText("買超劵商");
        Buy_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        layoutParams = Buy_btn.getLayoutParams();
        layoutParams.width = btn_width;
        Buy_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBuyTab();
                Message m = handler.obtainMessage();
                m.what = HANDLER_UPDATE_LAYOUT;
                // showType is set before the posted message is handled, so the handler re-filters
                // the cached reply for the buy tab without a network call.
                showType = "1";
                handler.sendMessage(m);

            }
        });

        Sell_btn = (DratetoButton) layout_2.findViewById(R.id.sell_btn);
        Sell_btn.setText("賣超劵商");
        Sell_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 13));
        layoutParams = Sell_btn.getLayoutParams();
        layoutParams.width = btn_width;
        Sell_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectSellTab();
                Message m = handler.obtainMessage();
                m.what = HANDLER_UPDATE_LAYOUT;
                // Same as the buy tab, but selects rows whose "t" is "2".
                showType = "2";
                handler.sendMessage(m);
            }
        });


        TextView tv = (TextView) layout_2.findViewById(R.id.net_buy_holder);
        UICalculator.setAutoText(tv, "券商", txtWidth, text_size, 0xffA3AEB2);

        tv = (TextView) layout_2.findViewById(R.id.net_buy_buy);
        UICalculator.setAutoText(tv, "買進", txtWidth, text_size, 0xffA3AEB2);

        tv = (TextView) layout_2.findViewById(R.id.net_buy_sell);
        UICalculator.setAutoText(tv, "賣出", txtWidth, text_size, 0xffA3AEB2);

        tv = (TextView) layout_2.findViewById(R.id.net_buy_net);
        UICalculator.setAutoText(tv, "買賣超", txtWidth, text_size, 0xffA3AEB2);

        DataListView = (ListView) layout_2.findViewById(R.id.basedata_listview);
        dataAdapter = new DataAdapter();

        // ListView Footer
        LayoutInflater inflater_footer = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater_footer.inflate(R.layout.diagram_footer, null, false);
        parent.setOnClickListener(footer_OnclickListener);
        parent.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);
        TextView hintMsg = (TextView) parent.findViewById(R.id.hint_message);
        hintMsg.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        hintMsg.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        hintMsg.setGravity(Gravity.CENTER);
        hintMsg.setTextColor(0xff848F93);
        hintMsg.setText(getMessageProperties(activity).getProperty("SEE_MORE"));
        hintMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
        // The footer is added before setAdapter, which older platform versions require for footers
        // to appear.
        DataListView.addFooterView(parent);

        DataListView.setFocusable(false);
        DataListView.setFocusableInTouchMode(false);

        DataListView.setAdapter(dataAdapter);

        title_layout = (LinearLayout) layout_2.findViewById(R.id.net_title_layout);


        noDataText = (TextView) layout_2.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        // Re-applies the tab highlight from showType. A view rebuilt while the fragment instance
        // survives therefore matches the tab last chosen.
        if (showType.equals("1")) selectBuyTab();
        else selectSellTab();
        return layout_2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", idCode);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (CommonInfo.isRDX()) {
            sendRDXTel();
        } else {
            sendTel();
        }
    }

    @Override
    public void setSTKItem(STKItem item) {
        super.setSTKItem(item);

        if (DEBUG) Log.d(TAG, "setSTKItem");
        String code = item.code;
        if (code != null) idCode = code;
        else idCode = "";

        wNetJsonData = null;
    }

    /**
     * Adapts root.item of the reply to list rows, showing only the entries of the current tab.
     * getCount builds typeIndex, which maps list positions to array indices, and getView reads
     * from it.
     */
    private class DataAdapter extends BaseAdapter {
        private JSONObject wNetData;
        private JSONArray wNetItems;
        private String type = "1";

        private final int textColor = 0xffE1E1E1;
        private final int BGColor = 0xff111416;
        private ArrayList<Integer> typeIndex;
        private int text_size;
        /**
         * Row cells may use up to a quarter of the screen width, for example 270 px on a 1080 px
         * screen.
         */
        private int tv_maxwidth = (int) UICalculator.getWidth(activity) / 4;

        @Override
        public int getCount() {
            try {
                if (wNetItems == null || type == null) {
                    return 0;
                } else {
                    typeIndex = new ArrayList<Integer>();

                    if (type.equals("1")) {
                        for (int i = 0; i < wNetItems.length(); i++) {
                            if (wNetItems.getJSONObject(i).optString("t").equals("1")) {
                                typeIndex.add(i);
                            }
                        }
                    } else if (type.equals("2")) {
                        for (int i = 0; i < wNetItems.length(); i++) {
                            if (wNetItems.getJSONObject(i).optString("t").equals("2")) {
                                typeIndex.add(i);
                            }
                        }
                    }
                    return typeIndex.size();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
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
            final ViewHolder h;
            View item;
            if (convertView == null) {
                h = new ViewHolder();
                item = activity.getLayoutInflater().inflate(R.layout.sp_new_w_dealer_item, parent, false);

                h.dealerTv = (TextView) item.findViewById(R.id.item_dealer);
                h.dealerTv.setTextColor(textColor);
                h.dealerTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                h.buyTv = (TextView) item.findViewById(R.id.item_buy);
                h.buyTv.setTextColor(textColor);
                h.buyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                h.sellTv = (TextView) item.findViewById(R.id.item_sell);
                h.sellTv.setTextColor(textColor);
                h.sellTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                h.netTv = (TextView) item.findViewById(R.id.item_net);
                h.netTv.setTextColor(textColor);
                h.netTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                h.position = position;
                if (typeIndex != null && typeIndex.size() > h.position)
                    h.dataIndex = typeIndex.get(h.position);
                LayoutParams lp = item.getLayoutParams();
                lp.height = (int) UICalculator.getRatioWidth(activity, 28);
                item.setBackgroundColor(BGColor);
                item.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
                item = convertView;
                h.position = position;
                if (typeIndex != null && typeIndex.size() > h.position)
                    h.dataIndex = typeIndex.get(h.position);
            }

            try {
                // The four cells show fields "a", "b", "c" and "d" of the chosen item, with "-"
                // for any field that is missing.
                if (wNetItems != null && wNetItems.getJSONObject(h.dataIndex) != null) {
                    JSONObject rootItem = wNetItems.getJSONObject(h.dataIndex);

                    UICalculator.setAutoText(h.dealerTv, rootItem.optString("a", "-"), tv_maxwidth, text_size);
                    UICalculator.setAutoText(h.buyTv, rootItem.optString("b", "-"), tv_maxwidth, text_size);
                    UICalculator.setAutoText(h.sellTv, rootItem.optString("c", "-"), tv_maxwidth, text_size);
                    UICalculator.setAutoText(h.netTv, rootItem.optString("d", "-"), tv_maxwidth, text_size);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        /**
         * A null json keeps the previous wNetItems. A root without an "item" array sets wNetItems
         * to null, so getCount returns 0. text_size is set here, and wNetItems stays null until
         * this has run, so no row is inflated before its size is known.
         */
        public void setContent(JSONObject json, String type) {
            wNetData = json;
            this.type = type;

            if (json != null) {
                try {
                    wNetItems = json.getJSONObject("root").getJSONArray("item");
                } catch (JSONException e) {
                    wNetItems = null;
                }
            }

            text_size = (int) UICalculator.getRatioWidth(activity, 14);
        }
    }


    /**
     * Per-row cache of the four cells, plus the list position and the array index the row last
     * displayed.
     */
    private class ViewHolder {
        TextView dealerTv;
        TextView buyTv;
        TextView sellTv;
        TextView netTv;
        int position;
        int dataIndex;
    }
}
