/*
 * Shows one stock's code, name and quote time in a header above two child fragments, a quote-price
 * frame and a best-five frame. onAttach and onCreate load the stock list, the displayed position
 * and a code-to-index table, either from shared composite data or from saved state. Each onResume
 * sends a full-data query; its callback merges the result into the list, refreshes the header and
 * both children on the UI thread, then adds the push observer and registers the code for push.
 * Push updates are merged into the same list and, when they match the displayed item, passed
 * through the handler to the children.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

public class TVBestFive extends BaseFragment {
    private static String TAG = TVBestFive.class.getSimpleName();
    private static boolean DEBUG = false;

    /**
     * Index into stockItems of the item being shown; itemTable maps each item code to its index in
     * stockItems, read with getInt(code).
     */
    protected int itemPosition;
    protected ArrayList<STKItem> stockItems;
    protected Bundle itemTable;

    private Bundle mCustomItemData;

    private String[][] matketStocks;
    private String[] mPositionList;
    private TextView mTextStockID;
    private TextView mTextStockName;
    private TextView mTextStockTime;
    private String gid;
    private View layout_2;

    /**
     * Child fragments, looked up by tag or created in onActivityCreated; the handler and the query
     * callback both call into them.
     */
    private BaseFragment mQuotePrice;
    private BaseFragment mBestFiveFrame;

    private final int HANDLER_DIALOG = 0;
    private final int HANDLER_PUSH_DATA = 1;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment, so push and
     * error messages sent from network callbacks are handled on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            // Only the two known codes return true; any other what value is left unconsumed.
            switch (msg.what) {
                case HANDLER_DIALOG:
                    DialogUtility.showSimpleAlertDialog(ownerActivity, (String) msg.obj).show();
                    result = true;
                    break;
                case HANDLER_PUSH_DATA:
                    // The stored item was already merged in pushAlarm, so children get both the
                    // merged item and the raw push item.
                    STKItem obtainedItem = stockItems.get(itemPosition);
                    mQuotePrice.pushStock(obtainedItem, (STKItem) msg.obj);
                    mBestFiveFrame.pushStock(obtainedItem, (STKItem) msg.obj);
                    // Each null time field shows as "--", e.g. month "03", day null, hour "09",
                    // minute "30", second "05" gives "03/-- 09:30:05"; any exception while
                    // formatting falls back to the full placeholder.
                    try {
                        mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
                                (obtainedItem.month == null ? "--" : obtainedItem.month),
                                (obtainedItem.day == null ? "--" : obtainedItem.day),
                                (obtainedItem.hour == null ? "--" : obtainedItem.hour),
                                (obtainedItem.minute == null ? "--" : obtainedItem.minute),
                                (obtainedItem.second == null ? "--" : obtainedItem.second)
                        ));
                    } catch (Exception e) {
                        mTextStockTime.setText("--/-- --:--:--");
                    }
                    result = true;
                    break;
            }
            return result;
        }
    });

    private IObserver push = new IObserver() {
        @Override
        public void pushAlarm(String source, String ip, byte[] datas) {
            // Only the first parsed item is used.
            STKItem pushItems = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, datas).list.get(0);
            // Pushes are ignored until the list is loaded and whenever the code is not the
            // displayed item's code.
            if (stockItems == null || !stockItems.get(itemPosition).code.equals(pushItems.code)) {
                return;
            }

            STKItem pushItem = pushItems;
            // The push is merged into the stored item in place, and the item is written back at
            // the index the table gives for its code.
            STKItem dataItem = stockItems.get(itemTable.getInt(pushItem.code));
            STKItemUtility.updateItem(dataItem, pushItem);
            stockItems.set(itemTable.getInt(pushItem.code), dataItem);

            // Default -1 means a code missing from the table stops here instead of reaching the
            // UI.
            if (itemTable.getInt(pushItem.code, -1) != itemPosition)
                return;

            Message msg = new Message();
            msg.what = HANDLER_PUSH_DATA;
            // The message carries the raw push item; the handler reads the merged item from
            // stockItems itself.
            msg.obj = pushItem;
            handler.sendMessage(msg);
        }

        @Override
        public void pushMessage(String message, String s1) {
        }
    };

    /**
     * Nothing is sent when the list is empty. The progress dialog shown before sending is
     * dismissed on success, server error, timeout, or a negative send result.
     */
    private void query() {
        String gid = "";
        if (stockItems.size() > 0) {
            gid = stockItems.get(itemPosition).code;
            String strInputDataRaw = FunctionTelegram.getInstance().getSTKFull(gid);

            //顯示讀取畫面
            ownerFunction.showProgressDialog();
            PublishTelegram pub = PublishTelegram.getInstance();
            // The query asks for a server with true; the push registration below asks with false
            // for the same code.
            String serName = pub.getServerName(gid, true);
            int res = pub.send(serName, strInputDataRaw, new ICallback() {
                @Override
                public void callback(TelegramData data) {

                    // Success requires both the gateway and the peter code to be zero; otherwise
                    // the server's message is shown in a dialog through the handler.
                    if (data.gatewayCode == 0 &&
                            data.peterCode == 0) {
                        // The content bytes are copied before parsing, and only the first parsed
                        // item is used.
                        final STKItem pushItems = ParserTelegram.parseSTK(
                                ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list.get(0);

                        // Same merge as in pushAlarm: update the stored item in place and write it
                        // back at its table index.
                        STKItem dataItem = stockItems.get(itemTable.getInt(pushItems.code));
                        STKItemUtility.updateItem(dataItem, pushItems);
                        stockItems.set(itemTable.getInt(dataItem.code), dataItem);

                        Bundle itemData = new Bundle();
                        itemData.putBoolean("IsStockDetailFrame", true);
                        final STKItem itemTmp = dataItem;
                        //更新畫面
                        ownerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setCodeAndTime();
                                mQuotePrice.setSTKItem(itemTmp);
                                mQuotePrice.refreshData();
                                mBestFiveFrame.setSTKItem(itemTmp);
                                mBestFiveFrame.refreshData();
                            }
                        });


                        // The observer is added only while the view exists and only once;
                        // onDestroyView removes it and the next query adds it again.
                        if (getView() != null && !NetworkManager.getInstance().hasObserver(push)) {
                            NetworkManager.getInstance().addObserver(push);
                        }

                        PublishTelegram pub = PublishTelegram.getInstance();
                        String serName = pub.getServerName(dataItem.code, false);
                        // The code is split on commas, so a single code is registered as a
                        // one-element array; AppInfo.pushProduct records it.
                        pub.register(serName, dataItem.code.split(","), false, null);
                        AppInfo.pushProduct = dataItem.code;
                    } else {
                        Message msg = new Message();
                        msg.what = HANDLER_DIALOG;
                        msg.obj = data.message;
                        handler.sendMessage(msg);
                    }
                    // Runs after both branches, so the dialog closes whether the reply succeeded
                    // or failed.
                    ownerFunction.dismissProgressDialog();
                }

                @Override
                public void callbackTimeout() {
                    ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    ownerFunction.dismissProgressDialog();
                }
            });
            // A negative send result is turned into a message by getErrorMessage; the dialog is
            // closed here.
            if (res < 0) {
                ToastUtility.showMessage(ownerActivity, getErrorMessage(res));
                ownerFunction.dismissProgressDialog();
            }
        }
    }

    /**
     * Field widths come from the screen width: code one fifth, name three tenths, time one half,
     * so a 1000 px wide screen gives 200, 300 and 500 px. Text size is
     * getRatioWidth(ownerActivity, 10). Any exception, such as a null stockItems, shows
     * placeholders instead.
     */
    private void setCodeAndTime() {
        try {
            if (DEBUG) {
                Log.d(TAG, "    in setCodeAndTime");
            }
            UICalculator.setAutoText(mTextStockID, stockItems.get(itemPosition).code, (int) (UICalculator.getWidth(ownerActivity) / 5f), (int) (UICalculator.getRatioWidth(ownerActivity, 10)), Color.YELLOW);
            UICalculator.setAutoText(mTextStockName, stockItems.get(itemPosition).name, (int) (UICalculator.getWidth(ownerActivity) * 3f / 10f), (int) (UICalculator.getRatioWidth(ownerActivity, 10)), Color.YELLOW);
            STKItem STK = stockItems.get(itemPosition);
            UICalculator.setAutoText(mTextStockTime, String.format("%s/%s %s:%s:%s",
                    (STK.month == null ? "--" : STK.month),
                    (STK.day == null ? "--" : STK.day),
                    (STK.hour == null ? "--" : STK.hour),
                    (STK.minute == null ? "--" : STK.minute),
                    (STK.second == null ? "--" : STK.second)), (int) (UICalculator.getWidth(ownerActivity) / 2f), UICalculator.getRatioWidth(ownerActivity, 10));
        } catch (Exception e) {
            if (DEBUG) {
                Log.d(TAG, "    in catch");
            }
            UICalculator.setAutoText(mTextStockID, "-", (int) (UICalculator.getWidth(ownerActivity) / 5f), (int) (UICalculator.getRatioWidth(ownerActivity, 10)), Color.YELLOW);
            UICalculator.setAutoText(mTextStockName, "--", (int) (UICalculator.getWidth(ownerActivity) * 3f / 10f), (int) (UICalculator.getRatioWidth(ownerActivity, 10)), Color.YELLOW);
            UICalculator.setAutoText(mTextStockTime, "--/-- --:--:--", (int) (UICalculator.getWidth(ownerActivity) / 2f), UICalculator.getRatioWidth(ownerActivity, 10));
        }
    }

    /**
     * Both children get the list and position. After recreation the child manager already holds
     * them under their class-name tags, so new ones are created and added only when the lookup
     * finds none.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
        Bundle quoteBundle = new Bundle();
        quoteBundle.putSerializable("stkItem", stockItems);
        quoteBundle.putInt("currentPosition", itemPosition);

        mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVQuotesPriceFrame.class.getName());
        mBestFiveFrame = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVBestFiveFrame.class.getName());
        if (mQuotePrice == null) {
            mQuotePrice = new TVQuotesPriceFrame();
            mQuotePrice.setArguments(quoteBundle);
            // commitAllowingStateLoss lets the commit go through even if the state has already
            // been saved, accepting that it may be lost.
            getChildFragmentManager().beginTransaction().add(R.id.quotes_up_frame, mQuotePrice, mQuotePrice.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment _Fragment = Fragment.instantiate(ownerActivity, mQuotePrice.getClass().getName(), quoteBundle);
        }

        if (mBestFiveFrame == null) {
            // The bundle is copied before "Composite" is set, so only the best-five frame's
            // arguments carry that flag.
            quoteBundle = new Bundle(quoteBundle);
            quoteBundle.putBoolean("Composite", true);
            mBestFiveFrame = new TVBestFiveFrame();
            mBestFiveFrame.setArguments(quoteBundle);
            getChildFragmentManager().beginTransaction().add(R.id.quotes_center_frame, mBestFiveFrame, mBestFiveFrame.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment _Fragment = Fragment.instantiate(ownerActivity, mBestFiveFrame.getClass().getName(), quoteBundle);
        }
    }

    /**
     * onAttach runs before onCreate, so for TV_BEST_FIVE the composite item built from configArgs
     * is ready when onCreate reads it back with getCompositeData.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ChartMessageUtility.initMessageProperties(activity);
        if (configArgs.getInt("EventType") == EnumSet.EventType.TV_BEST_FIVE.ordinal()) {
            Utility.addCompositeItem(configArgs);
        }
    }

    /**
     * On a fresh start the list, position and table come from composite data, and only for the
     * TV_BEST_FIVE event type; on recreation they come from the keys written in
     * onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (configArgs.getInt("EventType") == EnumSet.EventType.TV_BEST_FIVE.ordinal()) {
                if (DEBUG) {
                    Log.d(TAG, "     from inside");
                }
                Bundle mBundle = Utility.getCompositeData();
                this.stockItems = mBundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
                this.itemPosition = mBundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                this.itemTable = mBundle.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
            }
        } else {
            this.stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
            this.itemPosition = savedInstanceState.getInt("ItemPosition");
            this.itemTable = savedInstanceState.getBundle("ItemTable");
        }
    }

    /**
     * Resets the window status to 0, loads message and config properties, inflates the header and
     * fills it from whatever stockItems holds so far.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 0);
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);
        getActionBar().hide();
        layout_2 = inflater.inflate(R.layout.tv_detail_quotes_price, container, false);
        layout_2.setBackgroundColor(0xff202020);
        mTextStockID = (TextView) layout_2.findViewById(R.id.tv_item_code);
        mTextStockName = (TextView) layout_2.findViewById(R.id.tv_item_name);
        mTextStockTime = (TextView) layout_2.findViewById(R.id.tv_item_time);
        mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 10));
        setCodeAndTime();
        return layout_2;
    }

    /**
     * Pending handler messages are cleared so no push or dialog reaches a destroyed view, and the
     * push observer is removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        NetworkManager.getInstance().removeObserver(push);
    }

    /**
     * A query runs on every resume, reloading data and registering for push again.
     */
    @Override
    public void onResume() {
        super.onResume();
        query();
    }

    /**
     * The keys match those read back in onCreate when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("ItemSet", stockItems);
        outState.putBundle("ItemTable", itemTable);
        outState.putInt("ItemPosition", itemPosition);
    }
}
