/*
 * Shows one stock's code, name and quote time in a header, and hosts two child panels, a quote
 * panel and a minute price panel, that both receive the same item. On first creation the item
 * list, the index of the shown item and a Bundle mapping each code to its list index come from
 * Utility composite data; after recreation they come from saved state. Each resume sends a full
 * query for the shown code. Its reply is merged into the stored item, refreshes the header and
 * both panels, registers the push observer and subscribes the code. Later pushes for that code are
 * merged the same way and passed to both panels through handler.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class TVMinutePrice extends BaseFragment {

    private static String TAG = TVMinutePrice.class.getSimpleName();

    /**
     * Child panels found or created in onActivityCreated; query replies and pushes call into them,
     * so they must be set before the first reply or push arrives.
     */
    private BaseFragment mQuotePrice, mMinutePriceFrame;

    private FrameLayout downLayout;

    private View rootLayout;

    private TextView mTextStockID, mTextStockName, mTextStockTime;

    /**
     * Items the screen can show; itemPosition selects the displayed one, and itemTable gives each
     * code's index in this list.
     */
    protected ArrayList<STKItem> stockItems;

    /**
     * Maps an item code to its index in stockItems; getInt without a default returns 0 for an
     * unknown code, so only the lookup that passes -1 can tell a missing code apart.
     */
    protected Bundle itemTable;

    protected int itemPosition;

    private boolean DEBUG = false;

    /**
     * Message codes for handler: an error dialog carrying the reply text, and a push to forward to
     * the child panels.
     */
    private final int HANDLER_DIALOG = 0, HANDLER_PUSH_DATA = 1;

    /**
     * Receives pushed quotes from NetworkManager once a query reply has registered it; pushes for
     * any code other than the shown item's are ignored.
     */
    private IObserver push = new IObserver() {
        @Override
        public void pushAlarm(String header, String tradingType, byte[] data) {
            STKItem stkItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0);

            if(stockItems != null && stockItems.get(itemPosition).code.equals(stkItem.code)) {

                // The pushed fields are merged into the stored item rather than replacing it, so
                // fields the push omits keep their last queried value. The merge is posted to
                // handler so it runs on the thread that reads the item.
                final STKItem pushed = stkItem;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        STKItem item = stockItems.get(itemTable.getInt(pushed.code));

                        STKItemUtility.updateItem(item, pushed);

                        stockItems.set(itemTable.getInt(pushed.code), item);
                    }
                });

                // Forwarded only when the table maps the pushed code to the shown position; the -1
                // default keeps a code missing from the table from matching position 0.
                if ((itemTable.getInt(stkItem.code, -1) == itemPosition)) {
                    Message msg = new Message();

                    msg.what = HANDLER_PUSH_DATA;
                    msg.obj = stkItem;

                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void pushMessage(String header, String message) {

        }
    };

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DIALOG:
                    DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj).show();

                    return true;

                case HANDLER_PUSH_DATA:

                    // The merge runnable was posted to this handler before this message was sent,
                    // so it has already run and source holds the pushed fields; the raw push is
                    // passed alongside it.
                    STKItem source = stockItems.get(itemPosition);

                    mQuotePrice.pushStock(source, (STKItem) msg.obj);

                    mMinutePriceFrame.pushStock(source, (STKItem) msg.obj);

                    try {
                        // Missing fields print as dashes: month 03, day 15, hour 09, minute 05 and
                        // no second give 03/15 09:05:--. Any exception while formatting or setting
                        // the text falls back to an all-dash time.
                        mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
                                source.month == null ? "--" : source.month,
                                source.day == null ? "--" : source.day,
                                source.hour == null ? "--" : source.hour,
                                source.minute == null ? "--" : source.minute,
                                source.second == null ? "--" : source.second));
                    } catch (Exception e) {
                        mTextStockTime.setText("--/-- --:--:--");
                    }

                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Both children get a Bundle with the item list under stkItem and the shown index under
     * currentPosition. Children are first looked up by their class-name tag, so a recreated
     * fragment reuses the restored children instead of adding a second copy.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        actionBar().hide();

        Bundle data = new Bundle();

        data.putSerializable("stkItem", stockItems);
        data.putInt("currentPosition", itemPosition);

        String className;

        mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVQuotesPriceFrame.class.getName());

        mMinutePriceFrame = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVMinutePriceContent.class.getName());

        if (mQuotePrice == null) {
            mQuotePrice = new TVQuotesPriceFrame();

            mQuotePrice.setArguments(data);

            getChildFragmentManager().beginTransaction()
                    .add(R.id.quotes_up_frame, mQuotePrice, mQuotePrice.getClass().getName())
                    .commitAllowingStateLoss();
        } else {
            className = mQuotePrice.getClass().getName();

            instantiate(activity, className, data);
        }

        // "Composite" is only set on a copy of the Bundle, passed to the minute panel, so the quote
        // panel's arguments lack the flag.
        if (mMinutePriceFrame == null) {
            data = new Bundle(data);
            data.putBoolean("Composite", true);

            mMinutePriceFrame = new TVMinutePriceContent();
            mMinutePriceFrame.setArguments(data);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.quotes_center_frame, mMinutePriceFrame, mMinutePriceFrame.getClass().getName())
                    .commitAllowingStateLoss();
        } else {
            className = mMinutePriceFrame.getClass().getName();

            instantiate(activity, className, data);
        }
    }

    /**
     * Loads chart message properties, and for the minute price event type hands the arguments to
     * Utility.addCompositeItem; onAttach runs before onCreate, so this call precedes the read of
     * Utility.getCompositeData there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ChartMessageUtility.initMessageProperties(activity);

        if (arguments.getInt("EventType") == EnumSet.EventType.TV_MINUTES_PRICE.ordinal()) {
            Utility.addCompositeItem(arguments);
        }
    }

    /**
     * On first creation the list, position and code table are read only for the minute price event
     * type; any other event type leaves them null. After recreation they come from the keys
     * written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            if (arguments.getInt("EventType") == EnumSet.EventType.TV_MINUTES_PRICE.ordinal()) {

                if (DEBUG) Log.d(TAG, "     from inside");

                Bundle data = Utility.getCompositeData();

                stockItems = data.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
                itemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                itemTable = data.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
            }

        } else {
            stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
            itemPosition = savedInstanceState.getInt("ItemPosition");
            itemTable = savedInstanceState.getBundle("ItemTable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 0);

        messageProperties = CommonUtility.getMessageProperties(activity);

        configProperties = CommonUtility.getConfigProperties(activity);

        actionBar().hide();

        // The header holds code, name and time. The time text size is scaled from screen width,
        // and setCodeAndTime fills the header from the stored item before any query reply arrives.
        rootLayout = inflater.inflate(R.layout.tv_detail_quotes_price, container, false);

        rootLayout.setBackgroundColor(0xff202020);

        mTextStockID = (TextView) rootLayout.findViewById(R.id.tv_item_code);

        mTextStockName = (TextView) rootLayout.findViewById(R.id.tv_item_name);

        mTextStockTime = (TextView) rootLayout.findViewById(R.id.tv_item_time);
        mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));

        setCodeAndTime();

        return rootLayout;
    }

    /**
     * Drops pending merges, dialogs and pushes, and unregisters the observer, so nothing touches
     * the header or panels after their views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        handler.removeCallbacksAndMessages(null);

        NetworkManager.getInstance().removeObserver(push);
    }

    /**
     * Every resume sends a fresh query, so returning to the screen reloads the full item and
     * subscribes the code again.
     */
    @Override
    public void onResume() {
        super.onResume();

        query();
    }

    /**
     * These keys must match those read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("ItemSet", stockItems);
        outState.putBundle("ItemTable", itemTable);
        outState.putInt("ItemPosition", itemPosition);
    }

    /**
     * Does nothing for an empty list. Otherwise it shows a progress dialog, sends a full item
     * query for the shown code to the query server, and dismisses the dialog on reply, on timeout
     * or on a failed send.
     */
    private void query() {
        if (stockItems.size() > 0) {
            final String code = stockItems.get(itemPosition).code;
            final FunctionTelegram controller = FunctionTelegram.getInstance();
            String content = controller.getSTKFull(code);

            progressDialogHelper.showProgressDialog();

            PublishTelegram publisher = PublishTelegram.getInstance();

            int errorCode = publisher.send(
                    publisher.getServerName(code, true),
                    content,
                    new ICallback() {

                        @Override
                        public void callback(TelegramData data) {
                            // Success needs both gatewayCode and peterCode to be zero; anything
                            // else shows the reply message in a dialog through handler.
                            if (data.gatewayCode == 0 && data.peterCode == 0) {
                                ArrayList<STKItem> list = ParserTelegram.parseSTK(
                                        ParserTelegram.ParserType.QUERY,
                                        CommonUtility.copyByteArray(data.content)).list;

                                STKItem stkItem = list.get(0);

                                // The reply item is merged into the stored one found through
                                // itemTable, so fields the reply omits keep their previous values.
                                // The merge happens on the callback's thread, before the UI
                                // refresh is posted.
                                final STKItem item = stockItems.get(itemTable.getInt(stkItem.code));

                                STKItemUtility.updateItem(item, stkItem);

                                stockItems.set(itemTable.getInt(item.code), item);

                                Bundle bundle = new Bundle();

                                bundle.putBoolean("IsStockDetailFrame", true);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setCodeAndTime();

                                        mQuotePrice.setSTKItem(item);
                                        mQuotePrice.refreshData();

                                        mMinutePriceFrame.setSTKItem(item);
                                        mMinutePriceFrame.refreshData();

                                        // Guarded so repeated resumes do not register the same
                                        // observer twice, and skipped once the view is gone.
                                        if (getView() != null && !NetworkManager.getInstance().hasObserver(push)) {
                                            NetworkManager.getInstance().addObserver(push);
                                        }
                                    }
                                });


                                // Subscribes the code for pushes on the server chosen by
                                // getServerName with false. A comma-separated code yields one
                                // entry per part, and a single code yields one entry.
                                PublishTelegram publisher = PublishTelegram.getInstance();
                                publisher.register(
                                        publisher.getServerName(item.code, false),
                                        item.code.split(","),
                                        false,
                                        null);

                                // Records the subscribed code in shared AppInfo state.
                                AppInfo.pushProduct = item.code;

                            } else {
                                Message message = new Message();

                                message.what = HANDLER_DIALOG;
                                message.obj = data.message;

                                handler.sendMessage(message);
                            }

                            // Dismissed for both success and failure replies; the timeout path
                            // dismisses it itself.
                            progressDialogHelper.dismissProgressDialog();
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            progressDialogHelper.dismissProgressDialog();
                        }
                    });

            // A negative return is treated as a failed send, so an error toast is shown and the
            // dialog is dismissed here.
            if (errorCode < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(errorCode));
                progressDialogHelper.dismissProgressDialog();
            }
        }
    }

    /**
     * Fills the header from the shown item, with widths of 1/5, 3/10 and 1/2 of the screen width,
     * for example 216, 324 and 540 px on a 1080 px screen. A null list or an out-of-range position
     * throws and drops to the catch, which shows dashes instead.
     */
    private void setCodeAndTime() {
        try {
            if (DEBUG) Log.d(TAG, "    in setCodeAndTime");

            UICalculator.setAutoText(
                    mTextStockID,
                    stockItems.get(itemPosition).code,
                    (int) (UICalculator.getWidth(activity) / 5f),
                    (int) UICalculator.getRatioWidth(activity, 10),
                    Color.YELLOW);


            UICalculator.setAutoText(
                    mTextStockName,
                    stockItems.get(itemPosition).name,
                    (int) (UICalculator.getWidth(activity) * 3f / 10f),
                    (int) UICalculator.getRatioWidth(activity, 10),
                    Color.YELLOW);

            STKItem stkItem = stockItems.get(itemPosition);

            UICalculator.setAutoText(
                    mTextStockTime,
                    String.format("%s/%s %s:%s:%s",
                            stkItem.month == null ? "--" : stkItem.month,
                            stkItem.day == null ? "--" : stkItem.day,
                            stkItem.hour == null ? "--" : stkItem.hour,
                            stkItem.minute == null ? "--" : stkItem.minute,
                            stkItem.second == null ? "--" : stkItem.second),
                    (int) (UICalculator.getWidth(activity) / 2f),
                    UICalculator.getRatioWidth(activity, 10));
        } catch (Exception e) {
            if (DEBUG) Log.d(TAG, "    in catch");

            UICalculator.setAutoText(
                    mTextStockID,
                    "-",
                    (int) (UICalculator.getWidth(activity) / 5f),
                    (int) UICalculator.getRatioWidth(activity, 10),
                    Color.YELLOW);


            UICalculator.setAutoText(
                    mTextStockName,
                    "--",
                    (int) (UICalculator.getWidth(activity) * 3f / 10f),
                    (int) UICalculator.getRatioWidth(activity, 10),
                    Color.YELLOW);

            UICalculator.setAutoText(
                    mTextStockTime,
                    "--/-- --:--:--",
                    (int) (UICalculator.getWidth(activity) / 2f),
                    UICalculator.getRatioWidth(activity, 10));
        }
    }
}
