/*
 * Shows one stock from a list on a four-pane screen, with a header strip that shows the stock's
 * code, name and time. onCreate restores the item list, the current position and a code-to-index
 * table, either from the shared composite data or from saved state. onCreateView sizes the panes
 * as fractions of the screen, and onActivityCreated finds or adds the four child fragments. Each
 * onResume runs query, which fetches the full item, merges it into the list, refreshes every pane
 * and subscribes to push. Push updates then pass from the observer through the handler, which
 * merges each one on the main thread and forwards it to the panes; onDestroyView stops both.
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
import android.widget.RelativeLayout;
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

public class TVComplexFram extends BaseFragment {
    private static String TAG = TVComplexFram.class.getSimpleName();
    private static boolean DEBUG = false;

    /**
     * Items the screen can show; only the one at currentPosition is displayed and updated by push.
     */
    protected ArrayList<STKItem> stkItemList;
    protected int currentPosition;
    /**
     * Maps an item code to its index in stkItemList, read as itemTable.getInt(code); a missing
     * code reads as 0 unless a default is given.
     */
    protected Bundle itemTable;

    /**
     * Message codes for the handler: one shows a server error dialog, the other applies a push
     * update.
     */
    private final int HANDLER_DIALOG = 0;
    private final int HANDLER_PUSH_DATA = 1;
    private String gid;
    private String[] mPositionList;

    private RelativeLayout tvTopInfoLayout, complexDownLayout, contentLeftLayout, contentRightLayout;
    private RelativeLayout tvLeftUppart, tvLeftDownpart, tvRightUppart, tvRightDownpart;
    private int ScreenHeight, ScreenWidth;

    private TextView mTextStockID, mTextStockName, mTextStockTime;

    private BaseFragment mQuotePrice;
    private BaseFragment mDetailQuotesFrame;
    private BaseFragment mTransactionContent;
    private BaseFragment mMinutePrice;
    private Handler handler;

    private Bundle mCustomItemData;

    private View layout_2;

    public TVComplexFram() {
        // Handler(Callback) binds to the looper of the thread that builds the fragment, so the
        // views touched in these cases are safe to use only if construction happens on the main
        // thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case HANDLER_DIALOG:
                    String message = (String) msg.obj;
                    // Shows the server message sent by query when the full-data request fails.
                    DialogUtility.showSimpleAlertDialog(mActivity, message).show();
                    return true;
                case HANDLER_PUSH_DATA:
                    // This runs on the main thread. The stored item is merged with updateItem
                    // here, and each pane gets both the merged item and the raw delta.
                    STKItem updateItem = (STKItem) msg.obj;
                    // The observer only posts updates whose code maps to currentPosition, so this
                    // merges into the displayed item and writes it back at the same index.
                    STKItem _item = stkItemList.get(itemTable.getInt(updateItem.code));
                    STKItemUtility.updateItem(_item, updateItem);
                    stkItemList.set(itemTable.getInt(updateItem.code), _item);
                    // Re-reads the displayed item so that each pane receives the merged state next
                    // to the raw delta.
                    _item = stkItemList.get(currentPosition);
                    mQuotePrice.pushStock(_item, updateItem);
                    mDetailQuotesFrame.pushStock(_item, updateItem);
                    mTransactionContent.pushStock(_item, updateItem);
                    mMinutePrice.pushStock(_item, updateItem);
                    try {
                        // A null field becomes "--", so month 03, day 15, hour 09, minute 30 and a
                        // null second give "03/15 09:30:--"; any exception leaves the all-dash
                        // placeholder.
                        mTextStockTime.setText(String.format("%s/%s %s:%s:%s", _item.month == null ? "--" : _item.month, _item.day == null ? "--" : _item.day, _item.hour == null ? "--" : _item.hour, _item.minute == null ? "--" : _item.minute, _item.second == null ? "--" : _item.second));
                    } catch (Exception e) {
                        mTextStockTime.setText("--/-- --:--:--");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Receives push data for registered codes; query adds it as an observer and onDestroyView
     * removes it.
     */
    private IObserver push = new IObserver() {
        @Override
        public void pushAlarm(String server, String group, byte[] shortData) {
            // This runs on the network thread. It hands the merge and the UI work to the handler,
            // so the shared item and views are touched only on the main thread.
            STKItem updateItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, shortData).list.get(0);
            // Drops updates for any code other than the displayed item's, and does nothing before
            // the list is restored.
            if (stkItemList != null && stkItemList.get(currentPosition).code.equals(updateItem.code)) {
                // The -1 default makes an unknown code fail this test instead of reading as index
                // 0.
                if (itemTable.getInt(updateItem.code, -1) == currentPosition) {
                    Message msg = new Message();
                    msg.what = HANDLER_PUSH_DATA;
                    msg.obj = updateItem;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void pushMessage(String server, String message) {
        }
    };

    /**
     * Requests full data for the displayed item, shows a progress dialog until a reply, a timeout
     * or a send failure, and on success refreshes all panes and starts push for that code.
     */
    private void query() {

        // Local gid shadows the field of the same name; only the local value is used here.
        String gid = stkItemList.get(currentPosition).code;
        String content = FunctionTelegram.getInstance().getSTKFull(gid);
        host.showProgressDialog();

        PublishTelegram pt = PublishTelegram.getInstance();
        int n = pt.send(pt.getServerName(gid, true), content, new ICallback() {

            @Override
            public void callback(TelegramData data) {
                // The reply counts as success only when both the gateway code and the peter code
                // are zero; anything else goes to the error dialog.
                if (data.gatewayCode == 0 && data.peterCode == 0) {
                    STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list.get(0);
                    // The parsed item is merged into the stored one by code, so fields missing
                    // from the reply keep their stored values.
                    final STKItem updateItem = stkItemList.get(itemTable.getInt(item.code));
                    STKItemUtility.updateItem(updateItem, item);
                    stkItemList.set(itemTable.getInt(updateItem.code), updateItem);
                    final Bundle data2 = new Bundle();
                    data2.putBoolean("IsStockDetailFrame", true);
                    // runOnUiThread runs the block at once on the main thread or posts it there
                    // otherwise; the header and all four panes get the merged item, then refresh.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            setCodeAndTime();
                            mQuotePrice.setSTKItem(updateItem);
                            mQuotePrice.refreshData();
                            mDetailQuotesFrame.setSTKItem(updateItem);
                            mDetailQuotesFrame.refreshData();
                            mTransactionContent.setSTKItem(updateItem);
                            mTransactionContent.refreshData();
                            mMinutePrice.setSTKItem(updateItem);
                            mMinutePrice.refreshData();
                        }
                    });
                    // Adds the observer only while a view exists and only once, so repeated
                    // resumes do not register duplicate observers.
                    if (getView() != null && !NetworkManager.getInstance().hasObserver(push)) {
                        NetworkManager.getInstance().addObserver(push);
                    }
                    PublishTelegram pt = PublishTelegram.getInstance();
                    // Subscribes to push for the item's code, split on commas into a code array.
                    pt.register(pt.getServerName(updateItem.code, false), updateItem.code.split(","), false, null);
                    AppInfo.pushProduct = updateItem.code;
                } else {
                    Message msg = new Message();
                    msg.what = HANDLER_DIALOG;
                    msg.obj = data.message;
                    handler.sendMessage(msg);
                }
                // Reached on both branches, so the progress dialog closes whether the reply
                // succeeded or failed.
                host.dismissProgressDialog();

            }

            @Override
            public void callbackTimeout() {
                // On timeout the user sees a toast and the panes keep their previous data.
                ToastUtility.showMessage(mActivity, mMessageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();

            }
        });
        // A negative result means the request was not sent; the message comes from getErrorMessage
        // and the dialog is closed here.
        if (n < 0) {
            ToastUtility.showMessage(mActivity, getErrorMessage(n));
            host.dismissProgressDialog();
        }
    }

    /**
     * Writes the displayed item's code, name and time into the header in yellow, with widths of
     * 1/5, 3/10 and 1/2 of the screen; on a 1920 px screen these are 384, 576 and 960 px.
     */
    private void setCodeAndTime() {
        try {
            if (DEBUG)
                Log.d(TAG, "    in setCodeAndTime");
            UICalculator.setAutoText(mTextStockID, stkItemList.get(currentPosition).code, (int) (UICalculator.getWidth(mActivity) / 5), (int) UICalculator.getRatioWidth(mActivity, 10), Color.YELLOW);
            UICalculator.setAutoText(mTextStockName, stkItemList.get(currentPosition).name, (int) (UICalculator.getWidth(mActivity) * 3 / 10), (int) UICalculator.getRatioWidth(mActivity, 10), Color.YELLOW);
            final STKItem obj = stkItemList.get(currentPosition);
            UICalculator.setAutoText(mTextStockTime, String.format("%s/%s %s:%s:%s", obj.month == null ? "--" : obj.month, obj.day == null ? "--" : obj.day, obj.hour == null ? "--" : obj.hour, obj.minute == null ? "--" : obj.minute, obj.second == null ? "--" : obj.second), (int) (UICalculator.getWidth(mActivity) / 2), UICalculator.getRatioWidth(mActivity, 10));
        } catch (Exception e) {
            if (DEBUG)
                Log.d(TAG, "    in catch");
            UICalculator.setAutoText(mTextStockID, "-", (int) (UICalculator.getWidth(mActivity) / 5), (int) UICalculator.getRatioWidth(mActivity, 10), Color.YELLOW);
            UICalculator.setAutoText(mTextStockName, "--", (int) (UICalculator.getWidth(mActivity) * 3 / 10), (int) UICalculator.getRatioWidth(mActivity, 10), Color.YELLOW);
            UICalculator.setAutoText(mTextStockTime, "--/-- --:--:--", (int) (UICalculator.getWidth(mActivity) / 2), UICalculator.getRatioWidth(mActivity, 10));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleBar().hide();
        if (DEBUG)
            Log.d(TAG, " onActivityCreated");
        // One bundle carries the list and position to every new pane; "Composite" is added only on
        // the path that creates one of the last three panes.
        Bundle data = new Bundle();
        data.putSerializable("stkItem", stkItemList);
        data.putInt("currentPosition", currentPosition);
        // Children are looked up by class-name tag, so when the view is recreated and the children
        // already exist they are reused instead of being added twice.
        mQuotePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVQuotesPriceFrame.class.getName());
        mDetailQuotesFrame = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVDetailQuoteFrame.class.getName());
        mTransactionContent = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVBestFiveFrame.class.getName());
        mMinutePrice = (BaseFragment) getChildFragmentManager().findFragmentByTag(TVMinutePriceContent.class.getName());
        if (mQuotePrice == null) {
            mQuotePrice = new TVQuotesPriceFrame();
            mQuotePrice.setArguments(data);
            // commitAllowingStateLoss lets the add go through even after state is saved, at the
            // cost that it may be missing when the state is restored.
            getChildFragmentManager().beginTransaction().add(R.id.tv_left_uppart, mQuotePrice, mQuotePrice.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(mActivity, mQuotePrice.getClass().getName(), data);
        }
        if (mDetailQuotesFrame == null) {
            data.putBoolean("Composite", true);
            mDetailQuotesFrame = new TVDetailQuoteFrame();
            mDetailQuotesFrame.setArguments(data);
            getChildFragmentManager().beginTransaction().add(R.id.tv_left_downpart, mDetailQuotesFrame, mDetailQuotesFrame.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(mActivity, mDetailQuotesFrame.getClass().getName(), data);
        }
        if (mTransactionContent == null) {
            data.putBoolean("Composite", true);
            mTransactionContent = new TVBestFiveFrame();
            mTransactionContent.setArguments(data);
            getChildFragmentManager().beginTransaction().add(R.id.tv_right_uppart, mTransactionContent, mTransactionContent.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(mActivity, mTransactionContent.getClass().getName(), data);
        }
        if (mMinutePrice == null) {
            data.putBoolean("Composite", true);
            mMinutePrice = new TVMinutePriceContent();
            mMinutePrice.setArguments(data);
            getChildFragmentManager().beginTransaction().add(R.id.tv_right_downpart, mMinutePrice, mMinutePrice.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(mActivity, mMinutePrice.getClass().getName(), data);
        }
        if (DEBUG)
            Log.d(TAG, " onActivityCreated  END!");
    }

    /**
     * onAttach runs before onCreate, so whatever addCompositeItem records from the arguments is in
     * place before onCreate reads getCompositeData.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DEBUG)
            Log.d(TAG, " onAttach");
        ChartMessageUtility.initMessageProperties(activity);
        // Only the TV_COMPLEX_PRICE event type adds a composite item; other event types rely on
        // composite data that is already stored.
        if (arguments.getInt("EventType") == EnumSet.EventType.TV_COMPLEX_PRICE.ordinal()) {
            Utility.addCompositeItem(arguments);
        }

    }

    /**
     * On a fresh start the list, position and table come from the shared composite data; on a
     * restore they come from the keys that onSaveInstanceState writes, so the two sets of key
     * names must match.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG)
            Log.d(TAG, " onCreate");
        Bundle data = null;
        if (savedInstanceState == null) {
            data = Utility.getCompositeData();
            stkItemList = data.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            currentPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            itemTable = data.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
        } else {
            stkItemList = savedInstanceState.getParcelableArrayList("ItemSet");
            currentPosition = savedInstanceState.getInt("ItemPosition");
            itemTable = savedInstanceState.getBundle("ItemTable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG)
            Log.d(TAG, " onCreateView");
        // The screen size in pixels drives every pane size below.
        ScreenHeight = (int) UICalculator.getHeight(mActivity);
        ScreenWidth = (int) UICalculator.getWidth(mActivity);
        AppInfo.info.putInt(AppInfoKey.WINDOWS_STATUS, 1);

        mMessageProperties = CommonUtility.getMessageProperties(mActivity);
        mConfigProperties = CommonUtility.getConfigProperties(mActivity);

        getTitleBar().hide();

        layout_2 = inflater.inflate(R.layout.tv_complex_fragment_layout, container, false);
        layout_2.setBackgroundColor(-14671840);

        tvTopInfoLayout = (RelativeLayout) layout_2.findViewById(R.id.tv_top_info_layout);
        complexDownLayout = (RelativeLayout) layout_2.findViewById(R.id.complex_down_layout);
        contentLeftLayout = (RelativeLayout) layout_2.findViewById(R.id.content_left_layout);
        contentRightLayout = (RelativeLayout) layout_2.findViewById(R.id.content_right_layout);
        tvLeftUppart = (RelativeLayout) layout_2.findViewById(R.id.tv_left_uppart);
        tvLeftDownpart = (RelativeLayout) layout_2.findViewById(R.id.tv_left_downpart);
        tvRightUppart = (RelativeLayout) layout_2.findViewById(R.id.tv_right_uppart);
        tvRightDownpart = (RelativeLayout) layout_2.findViewById(R.id.tv_right_downpart);

        // top info
        ViewGroup.LayoutParams top_params = tvTopInfoLayout.getLayoutParams();
        top_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The header takes 1/20 of the height and the lower area 19/20; on a 1080 px screen that
        // is 54 and 1026 px.
        top_params.height = ScreenHeight / 20;
        tvTopInfoLayout.setLayoutParams(top_params);

        // complex down

        ViewGroup.LayoutParams complex_down_params = complexDownLayout.getLayoutParams();
        complex_down_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        complex_down_params.height = ScreenHeight * 19 / 20;
        complexDownLayout.setLayoutParams(complex_down_params);

        // content left
        ViewGroup.LayoutParams content_left_params = contentLeftLayout.getLayoutParams();
        // Each side column gets 3825/10000 of the width, so 1920 px gives 734 px per column;
        // multiplying before dividing keeps the integer result precise.
        content_left_params.width = ScreenWidth * 3825 / 10000;
        content_left_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentLeftLayout.setLayoutParams(content_left_params);
        // content right
        ViewGroup.LayoutParams content_right_params = contentRightLayout.getLayoutParams();
        content_right_params.width = ScreenWidth * 3825 / 10000;
        content_right_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentRightLayout.setLayoutParams(content_right_params);
        // TV left top
        ViewGroup.LayoutParams tv_left_uppart_params = tvLeftUppart.getLayoutParams();
        tv_left_uppart_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The left column splits 285/1000 and 665/1000, together 19/20 to match the lower area;
        // 1080 px gives 307 and 718 after truncation.
        tv_left_uppart_params.height = ScreenHeight * 285 / 1000;
        tvLeftUppart.setLayoutParams(tv_left_uppart_params);
        // TV left down
        ViewGroup.LayoutParams tv_left_downpart_params = tvLeftDownpart.getLayoutParams();
        tv_left_downpart_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tv_left_downpart_params.height = ScreenHeight * 665 / 1000;
        tvLeftDownpart.setLayoutParams(tv_left_downpart_params);
        // TV right top
        ViewGroup.LayoutParams tv_right_uppart_params = tvRightUppart.getLayoutParams();
        tv_right_uppart_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The right column splits 6300/10000 and 3200/10000, again 19/20 in total; 1080 px gives
        // 680 and 345.
        tv_right_uppart_params.height = ScreenHeight * 6300 / 10000;
        tvRightUppart.setLayoutParams(tv_right_uppart_params);
        // TV right down
        ViewGroup.LayoutParams tv_right_downpart_params = tvRightDownpart.getLayoutParams();
        tv_right_downpart_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tv_right_downpart_params.height = ScreenHeight * 3200 / 10000;
        tvRightDownpart.setLayoutParams(tv_right_downpart_params);

        mTextStockID = (TextView) layout_2.findViewById(R.id.tv_compitem_code);
        mTextStockName = (TextView) layout_2.findViewById(R.id.tv_compitem_name);
        mTextStockTime = (TextView) layout_2.findViewById(R.id.tv_compitem_time);
        // The time text size is set in pixels from the same width ratio that setCodeAndTime uses.
        mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mActivity, 10));

        // Fills the header from the restored item before any query result arrives.
        setCodeAndTime();

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DEBUG)
            Log.d(TAG, " onDestroyView");

        // Clears pending dialog and push messages so none of them runs against the destroyed view.
        handler.removeCallbacksAndMessages(null);
        // Stops push delivery; query adds the observer again on the next resume once a view
        // exists.
        NetworkManager.getInstance().removeObserver(push);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG)
            Log.d(TAG, " onResume");

        // The full item is fetched again on every resume, so the panes refresh each time the
        // screen returns to the front.
        query();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back on a restore.
        outState.putParcelableArrayList("ItemSet", stkItemList);
        outState.putBundle("ItemTable", itemTable);
        outState.putInt("ItemPosition", currentPosition);
    }
}
