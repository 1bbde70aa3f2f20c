/*
 * Shows a detail screen for one stock taken from a list: a header with its code, name and quote
 * time, a quote-price child fragment and a transaction-content child fragment. Each time the
 * fragment resumes, it sends a query telegram for the current item. The parsed result is merged
 * into the shared list, and the header and both children are refreshed on the UI thread. It then
 * registers a push observer and a subscription. Pushes for the current item are merged the same
 * way and posted through the handler to the children and the time label. The list, position and
 * code-to-index table come from composite data or saved state, and are saved back on state save.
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

public class TVTransactionDetail extends BaseFragment
{
    private static String TAG = TVTransactionDetail.class.getSimpleName();
    private static boolean DEBUG = false;

    private View layout_2;
    private TextView mTextStockID;
    private TextView mTextStockName;
    private TextView mTextStockTime;

    /**
     * Maps each stock code to its index in stockList; it is read with getInt(code).
     */
    protected Bundle itemTable;
    protected ArrayList<STKItem> stockList;
    protected int currentPosition;

    private BaseFragment mQuotePrice, mTranSactionDetail;

    /**
     * Message kinds handled by the handler: an error dialog, and a push update for the current
     * item.
     */
    private final int HANDLER_DIALOG = 0x00;
    private final int HANDLER_PUSH_DATA = 0x01;

    /**
     * Built with only a callback, so it uses the looper of the thread that constructs the
     * fragment; network callbacks post here so dialogs and view changes run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //處理查詢發生錯誤時的dialog
                case HANDLER_DIALOG:
                    DialogUtility.showSimpleAlertDialog(mActivity, (String) msg.obj).show();
                    return true;
                case HANDLER_PUSH_DATA:
                    // item is the list entry the push observer has already merged; pushItem is the
                    // raw parsed push, and both children receive both.
                    final STKItem item = stockList.get(currentPosition);
                    STKItem pushItem = (STKItem) msg.obj;

                    mQuotePrice.pushStock(item, pushItem);
                    mTranSactionDetail.pushStock(item, pushItem);

                    // Missing time parts show as "--", for example month 3, day 7, hour null gives
                    // "3/7 --:..."; any exception falls back to the full placeholder.
                    try {
                        mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
                                item.month == null ? "--" : item.month,
                                item.day == null ? "--" : item.day,
                                item.hour == null ? "--" : item.hour,
                                item.minute == null ? "--" : item.minute,
                                item.second == null ? "--" : item.second));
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
     * query stock data
     */
    private void query() {
        // The query always targets the item at currentPosition.
        String code = (stockList.get(currentPosition)).code;
        String productSTKFull = FunctionTelegram.getInstance().getSTKFull(code);

        host.showProgressDialog();

        // The boolean true selects the server name used for queries; false is used at the push
        // registration below. A negative status means the send failed, which is handled after the
        // call.
        int status = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(code, true), productSTKFull, new ICallback() {
            @Override
            public void callback(TelegramData td) {
                // Success needs both gatewayCode and peterCode to be zero; otherwise the
                // telegram's message is shown in a dialog through the handler.
                if (td.gatewayCode == 0 && td.peterCode == 0) {
                    // Parses a copy of the content and takes the first item, so the reply must
                    // hold at least one item.
                    final STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list.get(0);
                    // The list slot is found through itemTable by the returned code rather than by
                    // currentPosition.
                    final STKItem stock = stockList.get(itemTable.getInt(item.code));

                    //更新指定表格的股票基本資料
                    STKItemUtility.updateItem(stock, item);

                    //將此股票放回股票清單中
                    stockList.set(itemTable.getInt(stock.code), stock);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IsStockDetailFrame", true);

                    // View work is posted with runOnUiThread because the callback may arrive off
                    // the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCodeAndTime();
                            mQuotePrice.setSTKItem(stock);
                            mQuotePrice.refreshData();
                            mTranSactionDetail.setSTKItem(stock);
                            mTranSactionDetail.refreshData();
                        }
                    });

                    // PUSH
                    if (getView() != null && !NetworkManager.getInstance().hasObserver(push)) {
                        NetworkManager.getInstance().addObserver(push);
                    }
                    // Subscribes to pushes for the code, split on commas into one or more codes,
                    // and records it as the current push product.
                    PublishTelegram.getInstance().register(PublishTelegram.getInstance().getServerName(stock.code, false), stock.code.split(","), false, null);
                    AppInfo.pushProduct = stock.code;

                } else {

                    Message msg = new Message();
                    msg.what = HANDLER_DIALOG;
                    msg.obj = td.message;
                    handler.sendMessage(msg);
                }

                //解除progress dialog
                host.dismissProgressDialog();
            }

            @Override
            public void callbackTimeout() {
                // On timeout, a toast is shown and the progress dialog is closed; the message
                // properties are loaded in onCreateView, before onResume triggers the query.
                ToastUtility.showMessage(
                        mActivity,
                        mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }
        });

        // When the send fails immediately, no callback runs, so the dialog is dismissed here.
        if (status < 0) {
            ToastUtility.showMessage(mActivity, getErrorMessage(status));
            host.dismissProgressDialog();
        }
    }

    /**
     * Handles pushes for all subscribed products, but acts only when the pushed code matches the
     * current item. It merges the push into the list and, if the table maps the code to
     * currentPosition, forwards it to the handler.
     */
    private IObserver push = new IObserver() {
        @Override
        public void pushAlarm(String serverName, String type, byte[] content) {

            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, content).list.get(0);

            if (stockList != null && stockList.get(currentPosition).code.equals(item.code)) {
                STKItem stock = stockList.get(itemTable.getInt(item.code));
                STKItemUtility.updateItem(stock, item);

                stockList.set(itemTable.getInt(item.code), stock);

                // getInt with default -1 means an unknown code never matches a valid position.
                if (itemTable.getInt(item.code, -1) == currentPosition) {

                    Message msg = new Message();
                    msg.what = HANDLER_PUSH_DATA;
                    msg.obj = item;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void pushMessage(String serverName, String msg) {
        }
    };

    /**
     * Fills the header with code, name and time. Their widths are 1/5, 3/10 and 1/2 of the screen
     * width, and their text size is the ratio width of 10; code and name are yellow. Any failure,
     * such as an empty list, shows dash placeholders instead.
     */
    private void setCodeAndTime() {
        try {
            if (DEBUG) {
                Log.d(TAG, "    in setCodeAndTime");
            }

            UICalculator.setAutoText(mTextStockID, stockList.get(currentPosition).code,
                    (int) (UICalculator.getWidth(mActivity) / 5f), (int) UICalculator.getRatioWidth(mActivity, 10), Color.YELLOW);
            UICalculator.setAutoText(mTextStockName, stockList.get(currentPosition).name,
                    (int) (UICalculator.getWidth(mActivity) * 3f / 10), (int) UICalculator.getRatioWidth(mActivity, 10), Color.YELLOW);

            STKItem tempItem = stockList.get(currentPosition);
            UICalculator.setAutoText(mTextStockTime, String.format("%s/%s %s:%s:%s",
                            tempItem.month == null ? "--" : tempItem.month,
                            tempItem.day == null ? "--" : tempItem.day,
                            tempItem.hour == null ? "--" : tempItem.hour,
                            tempItem.minute == null ? "--" : tempItem.minute,
                            tempItem.second == null ? "--" : tempItem.second),
                    (int) (UICalculator.getWidth(mActivity) / 2f), UICalculator.getRatioWidth(mActivity, 10));

        } catch (Exception e) {


            if (DEBUG) {
                Log.d(TAG, "    in catch");
            }

            UICalculator.setAutoText(mTextStockID, "-",
                    (int) (UICalculator.getWidth(mActivity) / 5f), (int) UICalculator.getRatioWidth(mActivity, 10), Color.YELLOW);
            UICalculator.setAutoText(mTextStockName, "--",
                    (int) (UICalculator.getWidth(mActivity) * 3f / 10), (int) UICalculator.getRatioWidth(mActivity, 10),
                    Color.YELLOW);

            UICalculator.setAutoText(mTextStockTime, "--/-- --:--:--",
                    (int) (UICalculator.getWidth(mActivity) / 2f), UICalculator.getRatioWidth(mActivity, 10));
        }
    }

    /**
     * Hides the action bar and passes the list and position to the child fragments. Children are
     * looked up by class-name tag so that existing ones are reused after recreation; new ones are
     * added with commitAllowingStateLoss.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBarCompat().hide();

        Bundle bundle = new Bundle();
        bundle.putSerializable("stkItem", stockList);
        bundle.putInt("currentPosition", currentPosition);

        mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVQuotesPriceFrame.class.getName());
        mTranSactionDetail = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVTransactionContent.class.getName());

        //報價表
        if (mQuotePrice == null) {
            mQuotePrice = new TVQuotesPriceFrame();
            mQuotePrice.setArguments(bundle);

            getChildFragmentManager().beginTransaction().add(R.id.quotes_up_frame, mQuotePrice, mQuotePrice.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment fragment = Fragment.instantiate(mActivity, mQuotePrice.getClass().getName(), bundle);
        }

        //成交明細
        if (mTranSactionDetail == null) {
            // Only the transaction content gets Composite=true and ItemCount=11.
            bundle.putBoolean("Composite", true);
            bundle.putInt("ItemCount", 11);

            mTranSactionDetail = new TVTransactionContent();
            mTranSactionDetail.setArguments(bundle);

            getChildFragmentManager().beginTransaction().add(R.id.quotes_center_frame, mTranSactionDetail, mTranSactionDetail.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment fragment = Fragment.instantiate(mActivity, mTranSactionDetail.getClass().getName(), bundle);
        }
    }

    /**
     * Runs before onCreate. For the transaction-detail event type, it stores the arguments as the
     * composite item that onCreate reads back through Utility.getCompositeData.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ChartMessageUtility.initMessageProperties(activity);


        if (arguments.getInt("EventType") == EnumSet.EventType.TV_TRANSACTION_DERTAIL.ordinal()) {
            Utility.addCompositeItem(arguments);
        }
    }

    /**
     * On first creation, list, position and table come from composite data; on recreation they
     * come from the keys written in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {

            Bundle compositeItem = Utility.getCompositeData();
            stockList = compositeItem.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            currentPosition = compositeItem.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            itemTable = compositeItem.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);

        } else {
            stockList = savedInstanceState.getParcelableArrayList("ItemSet");
            currentPosition = savedInstanceState.getInt("ItemPosition");
            itemTable = savedInstanceState.getBundle("ItemTable");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Marks the window status as 1 in the shared app info.
        AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 1);

        mMessageProperties = CommonUtility.getMessageProperties(mActivity);
        mConfigProperties = CommonUtility.getConfigProperties(mActivity);

        getActionBarCompat().hide();

        layout_2 = inflater.inflate(R.layout.tv_detail_quotes_price, container, false);
        // Opaque dark grey background (alpha ff, RGB 20 20 20 hex).
        layout_2.setBackgroundColor(0xff202020);

        mTextStockID = (TextView) layout_2.findViewById(R.id.tv_item_code);
        mTextStockName = (TextView) layout_2.findViewById(R.id.tv_item_name);
        mTextStockTime = (TextView) layout_2.findViewById(R.id.tv_item_time);
        // The size is raw pixels from the ratio width.
        mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, 10));
        // The header is filled from the current list state before any query reply arrives.
        setCodeAndTime();

        return layout_2;
    }

    /**
     * Drops pending handler messages and removes the push observer so that later pushes do not
     * touch destroyed views; the next query re-adds it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        handler.removeCallbacksAndMessages(null);
        NetworkManager.getInstance().removeObserver(push);
    }

    /**
     * Queries on every resume, which also renews the push subscription.
     */
    @Override
    public void onResume() {
        super.onResume();

        query();
    }

    /**
     * The keys must match those read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("ItemSet", stockList);
        outState.putBundle("ItemTable", itemTable);
        outState.putInt("ItemPosition", currentPosition);
    }
}
