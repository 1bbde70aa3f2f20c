/*
 * Shows a stock's five-level quote in a BestFiveView and routes taps on its buy or sell rows to
 * the order screen. onCreate restores the current STKItem and the odd-lot flag, and onCreateView
 * inflates the layout, sizes the view and wires the click listeners. refreshData, pushStock,
 * handleNetworkStatus and window-change notices never touch the view directly: they post codes to
 * one Handler, whose callback queries, stores the item and redraws. queryFive either shows a
 * not-supported panel, redraws held data in composite mode, or sends a query telegram whose reply
 * is parsed and posted back as an update. mItemData is the state all these paths share.
 */
package com.drateto.function;

import android.graphics.Color;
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
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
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
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveView;

//五檔
public class BestFive extends BaseFragment implements IObserver {
    private final boolean DEBUG = false;
    private final String TAG = "BestFive";
    /**
     * Message codes for the handler callback below; each code picks one branch of its switch, and
     * each branch returns true once handled.
     */
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_WINDOW_CHANGE = 1;
    private final int HANDLER_STOCK_CHANGE = 2;
    private final int HANDLER_PUSH_DATA = 3;
    private final int HANDLER_QUERY_FIVE = 4;
    private final int HANDLER_NOT_SUPPORT = 5;

    private View rootView;
    private BestFiveView bestFiveView;
    private STKItem mItemData;
    /**
     * Built with only a callback, so the Handler runs on the Looper of the thread that creates the
     * fragment, and every view change is funnelled through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            //畫面已結束時不處理
            if(isReleased){
                // Returning false leaves the message unhandled, so nothing touches views that may
                // already be gone.
                return false;
            }
            switch(message.what){
                case HANDLER_UPDATE_DATA:
                    // In composite mode queryFive posts an empty update, so the item already held
                    // is kept; otherwise the item parsed from the query reply replaces it.
                    if(!isComposite && message.getData() != null)
                        mItemData = (STKItem) message.obj;
                    bestFiveView.setItemData(mItemData);

                    // Old layouts outside the new stock detail treat market types "03" and "10" as
                    // virtual; all other layouts treat only "03" that way, and a null item or
                    // market type is never virtual.
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                        bestFiveView.setVirtual((mItemData != null && mItemData.marketType != null && (mItemData.marketType.equals("03") || mItemData.marketType.equals("10"))));
                    } else {
                        bestFiveView.setVirtual((mItemData != null && mItemData.marketType != null && mItemData.marketType.equals("03")));
                    }
                    bestFiveView.setNewStockDetail(isNewStockDetail);

                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                        if (!isNewStockDetail) {
                            // Only in the old layout without the new stock detail is the parent
                            // BestFiveFrame asked to lay itself out again after new data.
                            if (getParentFragment() instanceof BestFiveFrame) {
                                ((BestFiveFrame) getParentFragment()).resetBestFiveLayout();
                            }
                        }
                    }

                    bestFiveView.invalidate();
                    return true;
                case HANDLER_WINDOW_CHANGE:
                    // Window changes rescale text by screen width; the top text becomes 14 here,
                    // against the 18 set when the view is created.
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
                    // pushStock sends an empty message, so obj is null and the item it stored just
                    // before is drawn.
                    if(!isComposite && message.obj != null)
                        mItemData = (STKItem)message.obj;
                    bestFiveView.setItemData(mItemData);
                    bestFiveView.invalidate();
                    return true;
                case HANDLER_QUERY_FIVE:
                    queryFive();
                    return true;
                case HANDLER_NOT_SUPPORT:
                    ((TextView) viewNotSupport.findViewWithTag("Text")).setText(mItemData.error);
                    viewNotSupport.setVisibility(View.VISIBLE);
                    return true;
            }
            return false;
        }
    });
    private RelativeLayout viewNotSupport;
    /**
     * Set from the arguments and from window-change notices, but not read by any code here.
     */
    private int mWindowState = 0;
    private boolean isOddLotView = false;

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle oldObj, Bundle newObj) {
        // Only WINDOW_CHANGE is handled; the new state is read from the old bundle under
        // "AFTER_STATUS" and the resize runs on the handler.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            mWindowState = oldObj.getInt("AFTER_STATUS");
            handler.sendEmptyMessage(HANDLER_WINDOW_CHANGE);
        }
    }

    private void queryFive(){
        // Needs an item with a market type other than "05"; any other case falls to the final else
        // branch, which shows the not-supported panel.
        if(mItemData != null && mItemData.marketType != null && !mItemData.marketType.equals("05")) {
            viewNotSupport.setVisibility(View.INVISIBLE);
            // Menu codes for this item's type, market and code; the new stock detail supports this
            // screen only when "100026" is among them.
            String[] code = CommonUtility.getPopMenuCode(activity, mItemData.type, mItemData.marketType, mItemData.code);
            // 新版個股明細需在選單代碼中找到此功能才支援
            boolean isSupport = false;
            if(isNewStockDetail && code != null) {
                for (int i = 0; i < code.length; i++) {
                    if (code[i].equals("100026")) {
                        isSupport = true;
                    }
                }
            }

            String marketType = mItemData.marketType;
            if(marketType == null) {
                marketType = "";
            }
            // && binds tighter than ||, so this reads (type is "ZZ") or market "05" or (new detail
            // and unsupported). For example, a new-detail item whose menu codes lack "100026" gets
            // FUNCTION_NOT_SUPPORT_2 and the quote view is hidden.
            if(mItemData.type != null && mItemData.type.equals("ZZ") || marketType.equals("05") || (isNewStockDetail && !isSupport)){
                if(isNewStockDetail) {
                    ((TextView) viewNotSupport.findViewWithTag("Text")).setText(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                }
                else {
                    ((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), messageProperties.getProperty("BEST_FIVE")));
                }
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
                    viewNotSupport.setBackgroundColor(Color.BLACK);
                    viewNotSupport.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
                }
                viewNotSupport.setVisibility(View.VISIBLE);
                bestFiveView.setVisibility(View.GONE);
                return;
            }

            viewNotSupport.setVisibility(View.GONE);
            bestFiveView.setVisibility(View.VISIBLE);

            // Composite screens get their item from the host, so no query is sent and the held
            // data is only redrawn.
            if(isComposite){
                handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                return;
            }

            PublishTelegram publish = PublishTelegram.getInstance();
            String stockCode = mItemData.code;
            // The odd-lot view queries a separate symbol made by suffixing the code, so "ABC"
            // becomes "ABC.OD".
            if(isOddLotView){
                stockCode = stockCode + ".OD";
            }
            // The true flag gives the query server; handleNetworkStatus compares reconnects
            // against this name and uses false for the push server.
            String serverName = publish.getServerName(stockCode, true);
            FunctionTelegram function = FunctionTelegram.getInstance();
            String functionCode = "cdehirsC";
            String content = function.getSTK(stockCode, functionCode);

            // A negative return means the request was not sent, and the callbacks will not report
            // it; it is reported below instead.
            int ret = publish.send(serverName, content, new ICallback(){

                @Override
                public void callback(TelegramData telegramData) {
                    // Both the gateway and peter codes must be zero for the reply to be parsed;
                    // anything else shows the stock error toast.
                    if(telegramData.gatewayCode == 0 && telegramData.peterCode == 0){
                        ParserTelegram.ParserType parserType = ParserTelegram.ParserType.QUERY;
                        // The reply bytes are copied before parsing, and only the first item of
                        // the parsed list is used.
                        byte[] content = CommonUtility.copyByteArray(telegramData.content);
                        STKItem item = ParserTelegram.parseSTK(parserType, content).list.get(0);

                        // The parsed item travels in obj, which the update branch stores as
                        // mItemData before drawing.
                        Message message = new Message();
                        message.what = HANDLER_UPDATE_DATA;
                        message.obj = item;
                        handler.sendMessage(message);
                    }
                    else{
                        ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockError"));
                        // Failure and timeout both close any progress dialog so the screen is not
                        // left waiting.
                        progressDialogHelper.dismissProgressDialog();
                    }
                }

                @Override
                public void callbackTimeout() {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockTimeout"));
                    progressDialogHelper.dismissProgressDialog();
                }
            });
            if(ret < 0){
                // getErrorMessage turns the negative send code into the text shown to the user.
                String error = getErrorMessage(ret);
                ToastUtility.showMessage(activity, error);
                progressDialogHelper.dismissProgressDialog();
            }
        }
        else{
            try{
                // Each view is null-checked here, and any exception is printed rather than thrown,
                // so a missing view does not stop the call.
                if(viewNotSupport != null) {
                    if (isNewStockDetail) {
                        ((TextView) viewNotSupport.findViewWithTag("Text")).setText(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                    } else {
                        ((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), messageProperties.getProperty("BEST_FIVE")));
                    }
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
                        viewNotSupport.setBackgroundColor(Color.BLACK);
                        viewNotSupport.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
                    }
                    viewNotSupport.setVisibility(View.VISIBLE);
                }
                if(bestFiveView != null) {
                    bestFiveView.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void changeStock() {
        // Drops every pending query and update, so nothing queued for the previous stock is drawn
        // after a change.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     *  處理網路狀態
     */
    @Override
    protected void handleNetworkStatus(NetworkStatus status){
        // Only status 0 leads to a refresh or re-registration; any other status just closes the
        // progress dialog.
        if(status.status == 0){
            if(mItemData == null){
                return;
            }
            PublishTelegram publish = PublishTelegram.getInstance();
            String serverName = publish.getServerName(mItemData.code, true);
            if(status.serverName.equals(serverName)){
                // A reconnected query server triggers a refresh only when the stored
                // WINDOWS_STATUS is 2.
                int windowsStatus = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                if (windowsStatus == 2) {
                    refreshData();
                }
            }else{
                String pushServerName = publish.getServerName(mItemData.code, false);
                if(status.serverName.equals(pushServerName)){
                    // A reconnected push server gets this stock registered again so pushes resume;
                    // the plain code is used, without the odd-lot suffix.
                    publish.register(pushServerName, mItemData.code);
                }
            }
        }
        else{
            progressDialogHelper.dismissProgressDialog();
        }
    }

    //<editor-fold desc="生命周期">
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            // The old layout runs without the action bar.
            getActionBar().hide();
        }
        if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            boolean simpleChart = args.getBoolean("Simple");

            if (!simpleChart) {
                // A composite, non-simple panel in the multiple-window layout tells its parent
                // through request code 1 that it has been created.
                getParentFragment().onActivityResult(1, 0, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
            if (savedInstanceState == null) {
                if(isComposite) {
                    // In the old layout a composite screen takes its item from the shared
                    // composite bundle rather than from its own arguments.
                    Bundle composite = Utility.getCompositeData();
                    mItemData = composite.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
                }else {
                    mItemData = args.getParcelable("stkItem");
                }
                isOddLotView = args.getBoolean("IsOddLotView", false);
            } else {
                // Restores the two values written by onSaveInstanceState under the same keys.
                mItemData = savedInstanceState.getParcelable("stkItem");
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
        else{
            if (savedInstanceState == null) {
                mItemData = new STKItem();
                mItemData = args.getParcelable("stkItem");
                isOddLotView = args.getBoolean("IsOddLotView", false);
            } else {
                mItemData = savedInstanceState.getParcelable("stkItem");
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(!isComposite) {
            // Must run before inflating: it sets needsNetworkListener and calls the base
            // onCreateView, which handleNetworkStatus relies on. Composite screens skip it.
            openNetworkListener(inflater, container, savedInstanceState);
        }

        if(isComposite) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                mWindowState = args.getInt(AppInfoKey.WINDOWS_STATUS);
                // Registered only for composite screens in the double-window layout; onDestroyView
                // removes it under the same condition, so the two must change together.
                AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            }
        }

        // Loaded before any query, since queryFive and the callbacks read their texts from it.
        messageProperties = CommonUtility.getMessageProperties(activity);
        rootView = inflater.inflate(R.layout.fragment_best_five, container, false);
        if(CommonUtility.isLayoutResponseDebug(activity)){
            CommonUtility.showLayoutResponseTime(TAG, rootView);
        }
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
            rootView.setBackgroundResource(R.drawable.shape_black);
        }
        viewNotSupport = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        ((TextView) viewNotSupport.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
            viewNotSupport.setBackgroundColor(Color.BLACK);
            viewNotSupport.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
        }

        bestFiveView = (BestFiveView) rootView.findViewById(R.id.best_five_view);
        // Starts non-virtual; the first update sets the real flag from the item's market type.
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOddLotView(isOddLotView);
        bestFiveView.setNewStockDetail(isNewStockDetail);
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            bestFiveView.setStageMode(CommonInfo.showMode);
        }
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
            rootView.setBackgroundResource(0);
            rootView.setBackgroundColor(Color.BLACK);
            bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
            // Trade tips show only in the old layout and only for the securities product type.
            bestFiveView.setShowTradeTip((CommonInfo.productType == CommonInfo.VERSION_SECURITIES) ? true : false);
        }
        else {
            bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveView.setVirtualTextSize(UICalculator.getRatioWidth(activity, 16));
        }
        bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
        bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
        bestFiveView.invalidate();

        if(isComposite){
            // Only composite screens with showMode 2 or higher react to double taps.
            if(CommonInfo.showMode >= 2){
                bestFiveView.setOnDoubleClick(new BestFiveView.OnDoubleClick() {
                    @Override
                    public void onClick() {
                        doDoubleClick();
                    }
                });
            }
        }

        // Taps on the quote view become orders here; a successful order in a composite, non-old
        // layout reports request code 200 to the parent.
        bestFiveView.setOnBuySellClick(new BestFiveView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem data, int index, String price) {
                // The first row always places an order, with its price passed through the
                // market-price check; buys use transaction code 18 in the odd-lot view and 2
                // otherwise.
                if (index == 0) {
                    price = FinanceFormat.formatPriceCheckMarketPrice(data, price, isOddLotView ? "oddbuy" : "buy");
                    int transactionCode = isOddLotView ? 18 : 2;
                    if (TradeImpl.order.order(activity, data, transactionCode, price)) {
                        if(isComposite && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if(price != null && !price.equals("0") && !price.equals("") && !price.equals("--")){
                    if(index == 0){
                        price = FinanceFormat.formatPriceCheckMarketPrice(data, price, isOddLotView ? "oddbuy" : "buy");
                    }
                    int transactionCode = isOddLotView ? 18 : 2;
                    if (TradeImpl.order.order(activity, data, transactionCode, price)) {
                        if(isComposite && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void clickSell(STKItem data, int index, String price) {
                // Mirrors clickBuy with the sell side: "oddsell" or "sell" formatting and
                // transaction code 19 in the odd-lot view, 3 otherwise.
                if (index == 0) {
                    price = FinanceFormat.formatPriceCheckMarketPrice(data, price, isOddLotView ? "oddsell" : "sell");
                    int transactionCode = isOddLotView ? 19 : 3;
                    if (TradeImpl.order.order(activity, data, transactionCode, price)) {
                        if(isComposite && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if(price != null && !price.equals("0") && !price.equals("") && !price.equals("--")){
                    if(index == 0){
                        price = FinanceFormat.formatPriceCheckMarketPrice(data, price, isOddLotView ? "oddsell" : "sell");
                    }
                    int transactionCode = isOddLotView ? 19 : 3;
                    if (TradeImpl.order.order(activity, data, transactionCode, price)) {
                        if(isComposite && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                            try {
                                getParentFragment().onActivityResult(200, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so the observer list does not keep this
        // fragment.
        if(isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            // In the old layout each resume re-queries, so data missed while paused is fetched
            // again.
            refreshData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the keys onCreate reads back, so the item and the odd-lot flag survive
        // recreation.
        savedInstanceState.putParcelable("stkItem", mItemData);
        savedInstanceState.putBoolean("IsOddLotView", isOddLotView);
    }
    //</editor-fold>


    protected void openNetworkListener(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag must be set before the base onCreateView runs for network status to be
        // delivered to this fragment.
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     *  換商品
     */
    @Override
    public void setSTKItem(STKItem item) {
        // Only stores the item; nothing is drawn until refreshData or a push posts to the handler.
        mItemData = item;
    }

    /**
     *  重整目前的資料
     */
    @Override
    public void refreshData() {
        // An item carrying an error shows that error instead of querying.
        if(mItemData != null && mItemData.error != null) {
            handler.sendEmptyMessage(HANDLER_NOT_SUPPORT);
        }
        else if(mItemData != null) {
            PublishTelegram publish = PublishTelegram.getInstance();
            String serverName = publish.getServerName(mItemData.code, true);
            // When the query server is not connected nothing is sent; handleNetworkStatus
            // refreshes once it reconnects.
            if (NetworkManager.getInstance().isConnect(serverName)) {
                handler.sendEmptyMessage(HANDLER_QUERY_FIVE);
            }
        }
    }

    @Override
    public void pushStock(STKItem oldItem, STKItem newItem) {
        // The first argument becomes the current item; the old layout redraws it directly, while
        // other layouts query again for full data.
        mItemData = oldItem;
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            handler.sendEmptyMessage(HANDLER_PUSH_DATA);
        }
        else {
            handler.sendEmptyMessage(HANDLER_QUERY_FIVE);
        }
    }

    private void doDoubleClick(){
        // In the multiple-window layout the parent gets code 100 with the area id for a simple
        // chart, or code 101 otherwise.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            boolean showSimpleChart = args.getBoolean("Simple");
            if (showSimpleChart) {
                int areaId = args.getInt("Area");
                getParentFragment().onActivityResult(100, areaId, null);
            } else {
                getParentFragment().onActivityResult(101, 0, null);
            }
        }
        else {
            // Other layouts broadcast a window-change notice naming this frame, and only when the
            // FRAME argument is set.
            String itemType = args.getString("FRAME");
            if(itemType != null){
                Bundle old = new Bundle();
                old.putString("FRAME", itemType);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, old, null);
            }
        }
    }
}
