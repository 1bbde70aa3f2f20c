/*
 * Shows the best-five quote panel for one stock item and refreshes it whenever the host calls
 * pushStock or refreshData, both of which run queryFive on the UI thread. queryFive either shows
 * the not-supported panel or fetches the item. As a standalone fragment it sends a query telegram
 * whose callback posts the parsed item to the handler. As a composite child it redraws the item
 * its parent supplied. All drawing goes through the handler, which applies mItemData to the
 * BestFiveView. In composite double-window mode the fragment registers as a window-change observer
 * in onCreateView and unregisters in onDestroyView.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveView;

public class TVBestFiveContent extends BaseFragment implements IObserver {

    private final boolean DEBUG = false;
    private final String TAG = "BestFive";
    private View layout;
    /**
     * Item being displayed: restored under the "stkItem" key written by onSaveInstanceState,
     * replaced by setSTKItem and pushStock, and in standalone mode replaced by each query reply.
     */
    private STKItem mItemData;
    /**
     * Message codes for the handler below; changeStock drops any that are still queued.
     */
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_WINDOW_CHANGE = 1;
    private final int HANDLER_STOCK_CHANGE = 2;
    private final int HANDLER_PUSH_DATA = 3;
    private BestFiveView bestFiveView;
    private RelativeLayout viewNotSupport;
    /**
     * Last window state seen: read from the WINDOWS_STATUS argument in composite double-window
     * mode and from AFTER_STATUS on each window-change notification.
     */
    private int mWindowState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fresh creation takes the item from the fragment arguments; a recreation takes the copy
        // saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            mItemData = new STKItem();
            mItemData = arguments.getParcelable("stkItem");
        } else {
            mItemData = savedInstanceState.getParcelable("stkItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets networkListenerEnabled before the base onCreateView runs, so network status changes
        // reach onNetworkStatus.
        openNetworkListener(inflater, container, savedInstanceState);

        if (isComposite) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                mWindowState = arguments.getInt(AppInfoKey.WINDOWS_STATUS);
                // This registration is paired with the removal in onDestroyView under the same two
                // conditions; keep both conditions in step so every registration is removed.
                AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            }
        }

        messageProperties = CommonUtility.getMessageProperties(activity);
        layout = inflater.inflate(R.layout.fragment_best_five, container, false);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            layout.setBackgroundResource(R.drawable.shape_black);
        }

        viewNotSupport = (RelativeLayout) layout.findViewWithTag("ViewNotSupport");
        TextView use = (TextView) viewNotSupport.findViewWithTag("Text");
        // The not-supported text is sized from a 12-unit width ratio, so it scales with screen
        // width.
        use.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));

        bestFiveView = (BestFiveView) layout.findViewById(R.id.best_five_view);
        // Starts as non-virtual; the handler recomputes this from the item's market type on each
        // update.
        bestFiveView.setVirtual(false);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            bestFiveView.setStageMode(CommonInfo.showMode);
        }

        // The HANDLER_WINDOW_CHANGE message reapplies these three sizes after the window layout
        // changes.
        bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 14));
        bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.invalidate();

        // Double-click is wired only when the fragment is embedded in a composite and showMode is
        // 2 or higher; doDoubleClick then picks between the multi-window path and the frame path.
        if (isComposite && CommonInfo.showMode >= 2) {
            bestFiveView.setOnDoubleClick(new BestFiveView.OnDoubleClick() {
                @Override
                public void onClick() {
                    doDoubleClick();
                }
            });
        }

        // The orderType from the view is not forwarded: buy always passes 2 and sell passes 3 to
        // the order call, along with the price string the view supplied.
        bestFiveView.setOnBuySellClick(new BestFiveView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem item, int orderType, String price) {

                TradeImpl.order.order(activity, item, 2, price);
            }

            @Override
            public void clickSell(STKItem item, int orderType, String price) {

                TradeImpl.order.order(activity, item, 3, price);
            }
        });

        return layout;
    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {

        // Status 0 is handled by which server came back. The query server (getServerName with
        // true) triggers a refresh only when the shared WINDOWS_STATUS is 2. The push server
        // (false) gets this item's code registered again. Any other status only dismisses the
        // progress dialog.
        if (status.status == 0) {
            PublishTelegram publish = PublishTelegram.getInstance();
            if (status.serverName.equals(publish.getServerName(mItemData.code, true))) {
                // TVBestFiveFrame.onCreate stores 1 here, so while that value stands a reconnect
                // of the query server does not refresh.
                if (AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2) {
                    refreshData();
                }
            } else if (status.serverName.equals(publish.getServerName(mItemData.code, false))) {
                publish.register(publish.getServerName(mItemData.code, false), mItemData.code);
            }
        } else {
            progressHelper.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (isComposite) {
            // In multi-window mode a non-simple child reports to its parent with request code 1
            // once the activity exists.
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !arguments.getBoolean("Simple")){
                getParentFragment().onActivityResult(1, 0, null);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // This is the same key onCreate reads back on recreation.
        outState.putParcelable("stkItem", mItemData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (isComposite) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            }
        }
    }

    @Override
    public void setSTKItem(STKItem item) {

        // Only stores the item; nothing is redrawn until pushStock or refreshData calls queryFive.
        mItemData = item;
    }

    @Override
    public void pushStock(STKItem item, final STKItem lastItem) {

        // lastItem is not used; the new item replaces mItemData before the query, so queryFive
        // works on it.
        mItemData = item;

        // queryFive touches views, so it runs on the UI thread whichever thread delivered the
        // push.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queryFive();
            }
        });
    }

    @Override
    public void refreshData() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queryFive();
            }
        });
    }

    @Override
    public void changeStock() {

        // Drops every queued handler message, so an update built for the previous stock is not
        // drawn after the switch.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle oldBundle, Bundle newBundle) {

        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            // The new state is read from AFTER_STATUS of the first bundle; the size refresh is
            // posted to the handler rather than done here.
            mWindowState = oldBundle.getInt("AFTER_STATUS");
            handler.sendEmptyMessage(HANDLER_WINDOW_CHANGE);
        }
    }

    protected void openNetworkListener(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        networkListenerEnabled = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    private void doDoubleClick() {

        // Multi-window mode reports to the parent fragment: 100 with the Area argument for a
        // simple child, 101 otherwise. Other modes broadcast NOTIFICATION_WINDOW_CHANGE carrying
        // this frame's FRAME id, and do nothing when no FRAME argument was given.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (arguments.getBoolean("Simple")) {
                getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
            } else {
                getParentFragment().onActivityResult(101, 0, null);
            }

        } else {
            String frameId = arguments.getString("FRAME");

            if (null != frameId) {
                Bundle bundleNotify = new Bundle();
                bundleNotify.putString("FRAME", frameId);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundleNotify, null);
            }
        }
    }

    /** Shows the unsupported panel in place of the best-five view; either may not exist yet. */
    private void showNotSupport() {
        if (viewNotSupport != null) {
            TextView textDes = (TextView) viewNotSupport.findViewWithTag("Text");
            // FUNCTION_NOT_SUPPORT_1 is a format template, and the BEST_FIVE name fills its
            // placeholder.
            textDes.setText(String.format(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), messageProperties.getProperty("BEST_FIVE")));
            viewNotSupport.setVisibility(View.VISIBLE);
        }
        if (bestFiveView != null)
            bestFiveView.setVisibility(View.GONE);
    }

    private void queryFive() {

        // A missing item or market type, or market type 05, ends here; the try catches any
        // exception from showNotSupport and only prints it.
        if (mItemData == null || mItemData.marketType == null || mItemData.marketType.equals("05")) {
            try {
                showNotSupport();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        final String type = mItemData.marketType == null ? "" : mItemData.marketType;
        final String subType = mItemData.type == null ? "" : mItemData.type;

        // Past the first check the market type is non-null and never 05, so only a ZZ sub-type
        // reaches the not-supported branch here.
        if (subType.equals("ZZ") || type.equals("05")) {
            showNotSupport();
        } else {
            if (viewNotSupport != null)
                viewNotSupport.setVisibility(View.GONE);
            if (bestFiveView != null)
                bestFiveView.setVisibility(View.VISIBLE);

            // A composite child draws the item its parent supplied and sends no request of its
            // own.
            if (isComposite) {
                handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
            } else {
                PublishTelegram publish = PublishTelegram.getInstance();
                // Builds the query key from this item's code and the field string; the reply
                // arrives in the callback below, not in the return value.
                String key = FunctionTelegram.getInstance().getSTK(mItemData.code, "cdehirsC");
                int code = publish.send(publish.getServerName(mItemData.code, true), key, new ICallback() {

                    @Override
                    public void callback(TelegramData td) {

                        if (td.gatewayCode == 0 && td.peterCode == 0) {
                            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list.get(0);

                            // The parsed item travels in msg.obj, so the handler, not this
                            // callback, replaces mItemData and draws it.
                            Message msg = new Message();
                            msg.what = HANDLER_UPDATE_DATA;
                            msg.obj = item;
                            handler.sendMessage(msg);
                        } else {

                            ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockError"));
                            progressHelper.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {

                        ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockTimeout"));
                        progressHelper.dismissProgressDialog();
                    }
                });

                // A negative return means the request was not sent, so neither callback will
                // dismiss the progress dialog; this branch does it.
                if (code < 0) {
                    ToastUtility.showMessage(activity, getErrorMessage(code));
                    progressHelper.dismissProgressDialog();
                }
            }
        }
    }


    /**
     * Created without a Looper, so it binds to the looper of the thread that builds the fragment
     * and makes every view change there; unknown message codes return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case HANDLER_UPDATE_DATA:
                    // Message.getData never returns null, so in standalone mode msg.obj always
                    // replaces mItemData. Composite updates arrive as empty messages and keep the
                    // current item.
                    if (!isComposite && msg.getData() != null) {
                        mItemData = (STKItem) msg.obj;
                    }


                    bestFiveView.setItemData(mItemData);
                    // The view is virtual only for market type 03, and every update recomputes
                    // this.
                    bestFiveView.setVirtual(mItemData != null &&
                            mItemData.marketType != null && mItemData.marketType.equals("03"));
                    bestFiveView.invalidate();
                    return true;
                case HANDLER_WINDOW_CHANGE:
                    // Same sizes as onCreateView, recomputed so they follow the new window width.
                    bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
                    bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 14));
                    bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
                    bestFiveView.invalidate();
                    return true;
                case HANDLER_STOCK_CHANGE:
                    bestFiveView.setItemData(mItemData);
                    bestFiveView.invalidate();
                    return true;
                case HANDLER_PUSH_DATA:
                    // As with HANDLER_UPDATE_DATA, a composite child ignores msg.obj and redraws
                    // its current item.
                    if (!isComposite) {
                        mItemData = (STKItem) msg.obj;
                    }

                    bestFiveView.setItemData(mItemData);
                    bestFiveView.invalidate();
                    return true;
            }
            return false;
        }
    });
}
