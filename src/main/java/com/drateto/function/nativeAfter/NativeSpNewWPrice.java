/*
 * Shows one stock's after-hours price figures as a date header above a list of label and value
 * rows, fetched on demand. refreshData clears the cached JSON and sends the request over one of
 * two channels, chosen by CommonInfo.isRDX(). Each reply callback stores the parsed reply in
 * wPriceJsonData and posts HANDLER_UPDATE_LAYOUT. The handler then shows either the content or the
 * no-data text and passes the JSON to SpNewWPriceAdapter, which builds its rows from the first
 * object of root.item. The stock code lives in idCode, which comes from the fragment arguments or
 * saved state and is replaced by setSTKItem.
 */
package com.drateto.function.nativeAfter;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewWPrice extends NativeAfterBaseFragment
{
    private static String TAG = NativeSpNewWPrice.class.getSimpleName();

    /**
     * Gates the debug logging of reply bodies and setSTKItem calls.
     */
    private static boolean DEBUG = false;
    private final int ITEM_TEXT_DEFAULT_COLOR = 0xFFA3AEB2;
    private final int ITEM_TEXT_SELECT_COLOR = 0xFFE1E1E1;
    private final int ITEM_COLOR = 0xFF777E81;

    private boolean isShowChart = true;
    private int selectPosition = -1;

    private View rootView;
    private TextView dateView;
    private String idCode;
    private LinearLayout contentLayout;
    private ListView listView;
    private SpNewWPriceAdapter adapter;
    /**
     * Last parsed reply, shared by both callbacks, the handler and onCreateView. Null means there
     * is nothing to show, and the handler then shows the no-data text.
     */
    private JSONObject wPriceJsonData;

    /**
     * The only message the handler reacts to; every reply and timeout path posts it.
     */
    private final int HANDLER_UPDATE_LAYOUT = 0;


    /**
     * Requests the after-hours data through the RDX channel; the reply arrives at RDXCallback. A
     * negative publish result is treated as a send failure, so the error text is shown and the
     * progress dialog is closed here, which otherwise only the callbacks do.
     */
    private void sendRDXTel()
    {
        String telegram = FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewWPrice", idCode);
        int result = PublishTelegram.getInstance().publishD2QTelegram(telegram, RDXCallback);
        if (result < 0)
        {
            ToastUtility.showMessage(activity, errorMessage(result));
            progressHelper.dismissProgressDialog();
        }
    }

    /**
     * Same request over the "S" channel, with replies going to queryTW and the same
     * negative-result handling as sendRDXTel.
     */
    private void sendTel()
    {
        String telegram = FunctionTelegram.getInstance().getSpStockAfter("SpNewWPrice", idCode);
        int result = PublishTelegram.getInstance().send("S", telegram, queryTW);
        if (result < 0)
        {
            ToastUtility.showMessage(activity, errorMessage(result));
            progressHelper.dismissProgressDialog();
        }
    }


    /**
     * Handles RDX replies, whose body is read from telegramData.json. The reply is kept only when
     * the gateway code and peter code are both 0 and the parsed result code is "000". Every path
     * posts HANDLER_UPDATE_LAYOUT, so views are touched only on the handler's thread.
     */
    private ICallback RDXCallback = new ICallback()
    {
        @Override
        public void callback(TelegramData telegramData)
        {
            progressHelper.dismissProgressDialog();
            String rc = ParserTelegram.parseResult(telegramData.json);
            if (telegramData.gatewayCode == 0
                    && telegramData.peterCode == 0 &&
                    rc.equals("000"))
            {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);
                try
                {
                    // A body that fails to parse leaves the field null, so the layout update shows
                    // the no-data text.
                    wPriceJsonData = new JSONObject(telegramData.json);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    wPriceJsonData = null;
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }
            else
            {
                // On failure the field is not reset here; refreshData has already set it to null
                // before sending.
                ToastUtility.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }


        @Override
        public void callbackTimeout()
        {
            progressHelper.dismissProgressDialog();
            ToastUtility.showMessage(activity,
                    messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };


    /**
     * Handles replies from the "S" channel. Unlike RDXCallback, the body is decoded from
     * telegramData.content with STKItemUtility.readString, both for the result code and for the
     * JSON.
     */
    private ICallback queryTW = new ICallback()
    {
        @Override
        public void callback(TelegramData telegramData)
        {
            progressHelper.dismissProgressDialog();
            String rc = ParserTelegram.parseResult(STKItemUtility.readString(telegramData.content));

            if (telegramData.gatewayCode == 0
                    && telegramData.peterCode == 0 &&
                    rc.equals("000"))
            {
                if (DEBUG)
                    Log.d(TAG, "telegramData.content=" + telegramData.json);

                try
                {
                    wPriceJsonData = new JSONObject(STKItemUtility.readString(telegramData.content));
                }
                catch (JSONException e)
                {

                    e.printStackTrace();
                    wPriceJsonData = null;
                }
                handler.sendEmptyMessage(HANDLER_UPDATE_LAYOUT);
            }
            else
            {

                // Clearing here makes a failed reply show the no-data text, whatever was cached
                // before.
                wPriceJsonData = null;
                ToastUtility.showMessage(activity, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = HANDLER_UPDATE_LAYOUT;
                handler.sendMessage(msg);
            }
        }


        @Override
        public void callbackTimeout()
        {
            progressHelper.dismissProgressDialog();
            ToastUtility.showMessage(activity,
                    messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_UPDATE_LAYOUT;
            handler.sendMessage(msg);
        }
    };


    /**
     * Built when the fragment is constructed, so messages run on the looper of that thread; the
     * network callbacks reach the views only through it.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_UPDATE_LAYOUT:
                {
                    try
                    {
                        // Checks the reply's own root.rc a second time, so a null, rootless or
                        // non-"000" reply hides the content.
                        if(wPriceJsonData == null || !wPriceJsonData.has("root") ||
                                !wPriceJsonData.getJSONObject("root").getString("rc").equals("000"))
                        {
                            contentLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            return true;
                        }
                        else
                        {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                        // The first item object holds the date under key "a" and the row values
                        // under the other keys. The date is fitted to the date view's current
                        // width at a ratio size of 12.
                        JSONArray dateArray = wPriceJsonData.getJSONObject("root").getJSONArray("item");
                        UICalculator.setAutoText(dateView,dateArray.getJSONObject(0).getString("a"),dateView.getWidth(),UICalculator.getRatioWidth(activity, 12),0xFFFFAF00);
                        adapter.setContent(wPriceJsonData);
                        adapter.notifyDataSetChanged();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // After a JSON error the content is hidden and the no-data text is shown.
                        contentLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            Bundle bundle = getArguments();
            // On first creation the code comes from the "stkID" argument, defaulting to an empty
            // string. After recreation it comes from the value onSaveInstanceState stored.
            idCode = bundle.getString("stkID", "");
        }
        else
            idCode = savedInstanceState.getString("stkID");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        rootView = inflater.inflate(R.layout.native_sp_new_w_price, parent, false);
        rootView.setBackgroundColor(0xFF111416);

        dateView = (TextView) rootView.findViewById(R.id.date);
        listView = (ListView) rootView.findViewById(R.id.basedata_listview);
        listView.setFocusable(false);
        // A new adapter is built for every view; if data was already loaded, it is handed over at
        // once so a recreated view shows it without a new request.
        adapter = new SpNewWPriceAdapter();
        if(wPriceJsonData != null)
            adapter.setContent(wPriceJsonData);
        listView.setAdapter(adapter);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops queued layout updates so none runs against the views that were just released.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("stkID", idCode);
    }


    @Override
    public void refreshData()
    {
        super.refreshData();
        // The cached data is cleared before the request is sent, so a reply that arrives at once
        // is kept.
        wPriceJsonData = null;
        if (CommonInfo.isRDX())
            sendRDXTel();
        else
            sendTel();
    }

    @Override
    public void setSTKItem(STKItem stkItem)
    {
        // Switching stock updates idCode, using an empty string when the item has no code. Either
        // way the cached reply ends up null, so the previous stock's values are not reused by a
        // recreated view.
        super.setSTKItem(stkItem);
        if (DEBUG)
            Log.d(TAG, "setSTKItem");

        String stockCode = stkItem.code;

        if (stockCode != null)
            idCode = stockCode;
        else
            idCode = "";
        if(wPriceJsonData == null)
            return;
        wPriceJsonData = null;
    }

    /**
     * Row views cached in each recycled list row through the view tag.
     */
    private class ViewHolder
    {
        TextView titleView;
        TextView contentView;
        View bottomLine;
        int position;
    }

    /**
     * Turns the first object of root.item into rows. In newStockDetail mode it shows five fixed
     * rows, otherwise one row per key from b onward. setContent must run before any row is drawn:
     * it sets wPriceItems, the key order, the labels and text_size. Until it has run, getCount
     * returns 0.
     */
    private class SpNewWPriceAdapter extends BaseAdapter
    {

        private final int textColor = 0xFFE1E1E1;
        private final int BGColor = 0xFF111416;
        private final int SelColor = 0xFF283337;
        /**
         * Title and value share the screen width 4 to 6. For example, a width of 1080 px gives 432
         * px for the title and 648 px for the value.
         */
        private int itemTitle_max_w = (int) UICalculator.getWidth(activity) * 4 / 10;
        private int itemContent_max_w = (int) UICalculator.getWidth(activity) * 6 / 10;
        private JSONObject wPriceData;
        private JSONObject wPriceItems;
        /**
         * Row position maps to a key: position 0 is "b" and position 16 is "r". The key "a" holds
         * the date and is never a row.
         */
        String[] itemKeys = {"b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r"};
        /**
         * Titles for newStockDetail mode, in the order of the keys n to r that setContent puts in
         * itemKeys.
         */
        private String[] titletext = {"週轉率(%)", "報酬率(%)", "本益比", "總市值(仟元)", "發行股數(張)"};
        JSONObject itemLabels;
        private int text_size;

        private SpNewWPriceAdapter()
        {
        }

        @Override
        public int getCount()
        {
            int dataCount = 0;
            try
            {
                if (wPriceItems == null)
                    return 0;
                if (newStockDetail)
                {
                    return 5;
                }
                // Every key except the date key "a" becomes a row. An item holding "a" through "r"
                // has 18 keys and gives 17 rows, one per itemKeys entry. The count relies on the
                // item holding no keys beyond these.
                dataCount = wPriceItems.length() - 1;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return dataCount;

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates and styles a row only when no recycled view is offered. Otherwise it reuses
            // the ViewHolder stored in the tag.
            ViewHolder holder = null;
            View tempLayout = convertView;
            if (convertView == null)
            {
                holder = new ViewHolder();
                tempLayout = activity.getLayoutInflater().inflate(R.layout.sp_new_w_price_item, parent, false);
                holder.titleView = (TextView) tempLayout.findViewById(R.id.item_title);
                holder.titleView.setTextColor(textColor);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.contentView = (TextView) tempLayout.findViewById(R.id.item_content);
                holder.contentView.setTextColor(textColor);
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

                holder.bottomLine = tempLayout.findViewById(R.id.bottom_line);

                // Row height is a ratio width of 32, set on the inflated layout params before the
                // row is attached.
                tempLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
                tempLayout.setBackgroundColor(BGColor);
                tempLayout.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) tempLayout.getTag();
                holder.position = position;
            }

            if(newStockDetail)
            {
                // In this mode the title comes from titletext rather than itemLabels. For example,
                // position 2 reads key "p" and gets the third fixed title. An empty value shows
                // "-".
                UICalculator.setAutoText(holder.titleView, titletext[position], itemTitle_max_w, text_size);

                UICalculator.setAutoText(holder.contentView, wPriceItems.optString(itemKeys[position]).length() > 0 ? wPriceItems.optString(itemKeys[position]) : "-", itemContent_max_w, text_size, textColor);

                // Only the fifth and last row of this mode shows the bottom line.
                if (position == 4)
                {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (wPriceItems != null && wPriceItems.optString(itemKeys[position]) != null)
                {
                    // Only the price change "c" is coloured by STKItemUtility.getFinanceColor with
                    // "0.00" as the reference. All other values use the plain text colour.
                    if (itemKeys[position].equals("c"))
                    {
                        holder.titleView.setText(itemLabels.optString(itemKeys[position]));
                        UICalculator.setAutoText(holder.titleView, itemLabels.optString(itemKeys[position]), itemTitle_max_w, text_size);
                        if(wPriceItems.optString(itemKeys[position]).length() > 0)
                            UICalculator.setAutoText(holder.contentView, wPriceItems.optString(itemKeys[position]), itemContent_max_w, text_size,STKItemUtility.getFinanceColor("0.00", wPriceItems.optString(itemKeys[position])));
                        else
                            UICalculator.setAutoText(holder.contentView, "-", (int) UICalculator.getWidth(activity) * 6 / 10, text_size,textColor);
                    }
                    else
                    {
                        holder.titleView.setText(itemLabels.optString(itemKeys[position]));
                        UICalculator.setAutoText(holder.titleView, itemLabels.optString(itemKeys[position]), itemTitle_max_w, text_size);
                        UICalculator.setAutoText(holder.contentView, wPriceItems.optString(itemKeys[position]).length() > 0 ? wPriceItems.optString(itemKeys[position]) : "-", itemContent_max_w, text_size, textColor);
                    }

                }
            }

            return tempLayout;
        }

        /**
         * Keeps the whole reply and the first item object. In newStockDetail mode it replaces
         * itemKeys with the five keys n to r. Otherwise it builds the label map for keys b to r.
         */
        public void setContent(JSONObject data)
        {
            JSONArray wPrice = null;
            wPriceData = data;
            try
            {

                if (data != null)
                {
                    wPrice = wPriceData.getJSONObject("root").getJSONArray("item");
                    wPriceItems = wPrice.getJSONObject(0);
                }
                if(!newStockDetail)
                    itemLabels = new JSONObject("{\"b\": \"收盤價(元)\",\"c\": \"漲跌價\",\"d\": \"漲跌幅(%)\",\"e\": \"開盤價(元)\",\"f\": \"最高價(元)\",\"g\": \"最低價(元)\",\"h\": \"成交量(張)\",\"i\": \"成交值(仟元)\",\"j\": \"成交筆數\",\"k\": \"最後委買價\",\"l\": \"最後委賣價\",\"m\": \"盤後交易量\",\"n\": \"週轉率(%)\",\"o\": \"報酬率(%)\",\"p\": \"本益比\",\"q\": \"總市值(仟元)\",\"r\": \"發行股數(張)\"}");
                else
                    itemKeys = new String[]{"n", "o", "p", "q", "r"};
            }
            catch (JSONException e)
            {
                // After a parse failure, getCount returns 0, so the list becomes empty.
                wPriceItems = null;

            }
            // Set last, after the data, so the rows that getCount now allows are drawn with a
            // ratio size of 16.
            text_size = (int) UICalculator.getRatioWidth(activity, 16);
        }
    }

}
