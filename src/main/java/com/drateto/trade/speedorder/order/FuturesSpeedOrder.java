/*
 * Drives the futures speed-order screen: it keeps the chosen contract, order kind and order
 * condition, and turns them into confirmation text and order parameters for the speed-order base
 * class. Three hotkeys each send an account query telegram through PublishTelegram with
 * getOrderCallback(); the callback sends successful replies to the handler by function ID, and the
 * handler fills a tooltip from the parsed rows, while failures become an alert dialog. The shared
 * active flag blocks a second query until a handler message runs or a timeout arrives. foTransData
 * is set only in onPriceListLoaded, and the hotkey queries, the confirmation text and the order
 * paths all read it.
 */
package com.drateto.trade.speedorder.order;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.FOTransData;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.F3083;
import com.drateto.securities.tpparser.speedorder.F3087;
import com.drateto.securities.tpparser.speedorder.F3184;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.SpeedOrderFragment;
import com.drateto.trade.speedorder.WTMSGTimer;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.helper.StockStateViewHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.trade.speedorder.order.executor.FOOrderExecutor;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.widget.FuturesConditionView;
import com.drateto.trade.speedorder.widget.SpeedOrderBottomInfoView;
import com.drateto.trade.speedorder.widget.search.FuturesSearchWindow;
import com.drateto.trade.speedorder.widget.tooltip.Tooltip;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class FuturesSpeedOrder extends SpeedOrderFragment {

    /**
     * Handler message code for an F3083 reply, which opens the open-position tooltip; the
     * handler's other codes 2, 3 and 23 are written as literals.
     */
    private static final int HOTKEY_STOCK = 1; //選股
    /**
     * Comma-split SPEEDORDER_FO_COMMAND config value, read in onCreate; each tooltip's "more" link
     * passes it to forwardAccountDetail with index 0, 1 or 2.
     */
    protected String[] foCommands;
    // 動態tooltip
    protected boolean tooltipDismissible;
    /**
     * Message lookup singleton, set in onCreate and used for hotkey labels and alert texts.
     */
    com.drateto.securities.object.Message messages;
    /**
     * Hotkey text views, looked up again from rootView each time a tooltip is shown and used as
     * that tooltip's anchor.
     */
    protected TextView hotKey1View;
    protected TextView hotKey2View;
    protected TextView hotKey3View;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * telegram callbacks post here instead of touching views. Every message clears active first,
     * even when the fragment is gone, so a later hotkey press is not blocked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            active = false;
            // Skips UI work once the fragment is detached or destroyed; active was already cleared
            // above.
            if (!isAdded() || destroyed) {
                return;
            }

            switch (msg.what) {
                case HOTKEY_STOCK: {
                    // Reply to the open-position query sent by hotkey 1.
                    WTmsgParserItem Rec_WT3083_Item = (WTmsgParserItem) msg.obj;
                    showUnclosedTooltip(Rec_WT3083_Item);
                    break;
                }

                // Code 23 carries either a message key such as SPEEDORDER_EMPTY_CODE or a ready
                // error string from showErrorMessage; it is passed as both key and default, so
                // both cases go through the same lookup.
                case 23: {
                    String message = (String) msg.obj;
                    DialogUtility.showSimpleAlertDialog(activity, messages.getMessageWithDefaultString(message, message)).show();
                    break;
                }

                case 3: {
                    // Reply to the offset query sent by hotkey 3.
                    WTmsgParserItem Rec_WT3184_Item = (WTmsgParserItem) msg.obj;
                    showOffsetTooltip(Rec_WT3184_Item);
                    break;
                }

                case 2: {
                    // Reply to the equity query sent by hotkey 2 through queryEquity.
                    WTmsgParserItem rec_wt3087_item = (WTmsgParserItem) msg.obj;
                    showEquityTooltip(rec_wt3087_item);
                    break;
                }
            }
        }
    };

    /**
     * Callback handed to every account query send in this class; a subclass can override it to
     * receive the replies itself.
     */
    protected ICallback getOrderCallback() {
        return orderCallback;
    }

    /**
     * Hook for subclasses to drop a reply before it is parsed; here every reply is handled.
     */
    protected boolean isCallbackIgnored(TelegramData data) {
        return false;
    }

    /**
     * Parses each reply with TPParse and dispatches it by function ID; it never touches views
     * directly and instead posts to handler, which shows the tooltip or the error dialog.
     */
    protected ICallback orderCallback = new ICallback() {
        @Override
        public void callback(final TelegramData telegramData) {
            // Replies arriving after the fragment is destroyed are dropped.
            if (destroyed) {
                return;
            }
            if (FuturesSpeedOrder.this.isCallbackIgnored(telegramData)) {
                return;
            } else {
                if (telegramData.isSuccess()) {
                    TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, telegramData);
                    String dataResult = tpTelegramData.funcID;
                    WTmsgParserItem item = tpTelegramData.wTmsgParserItem;
                    // The transport succeeded; item.isSuccess reports the server's own result for
                    // the request.
                    if (item.isSuccess()) {
                        if (dataResult.equals("F3083")) {
                            handler.sendMessage(handler.obtainMessage(HOTKEY_STOCK, item));
                        } else if (dataResult.equals("F3087")) {
                            handler.sendMessage(handler.obtainMessage(2, item));
                        } else if (dataResult.equals("F3184")) {
                            handler.sendMessage(handler.obtainMessage(3, item));
                        }
                    } else {
                        // Server-side failure, shown as "(retCode)errMsg" through handler code 23.
                        showErrorMessage("(" + item.retCode + ")" + item.errMsg);
                    }
                } else {
                    // Transport failure, shown as "(peterCode,gatewayCode)message" so both error
                    // codes are visible.
                    showErrorMessage("(" + telegramData.peterCode + "," + telegramData.gatewayCode + ")" + telegramData.message);
                }
            }
        }

        @Override
        public void callbackTimeout() {
            // Clears the busy flag directly, since no handler message follows a timeout.
            active = false;
            ToastUtility.showMessage(activity, "查詢帳務功能逾時");
        }
    };
    /**
     * Futures product code, used as the trade type code, the tick market type and the query stock
     * ID; set by the search window, the finance list, the launch bundle, or, if still empty when a
     * product loads, the first two characters of its code.
     */
    private String currentProductCode;

    /**
     * Product name shown in the confirmation text; refreshStockView overwrites it with the loaded
     * item's name.
     */
    private String currentProductName;

    // 現在選取的期貨商品
    private FuturesSearchWindow.FutureListItem currentSelectedContractData;

    @Override
    public SpeedOrderMarket getPageMarketType() {
        // Marks this page as Taiwan futures for the base class.
        return SpeedOrderMarket.TW_FUTURES;
    }

    public FuturesSearchWindow.FutureListItem getCurrentSelectedContractData() {
        return currentSelectedContractData;
    }

    /**
     * Loads the message singleton and the command list, then lets initialOrderPage set the default
     * order kind and condition.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = com.drateto.securities.object.Message.getInstance();
        foCommands = this.configProperties.getProperty("SPEEDORDER_FO_COMMAND", "").split(",");
        this.initialOrderPage();
    }

    /**
     * Uses the full contract code, so the lock follows the contract rather than the product.
     */
    @Override
    protected String getScreenLockKey() {
        return currentCode;
    }

    /**
     * Builds the condition view and keeps mFOOrderKind and mFOOrderCondition in step with its two
     * selectors; the view is kept in conditionView2 so onPriceListLoaded can reset both selectors.
     */
    @Override
    protected View createConditionView() {
        conditionView2 = new FuturesConditionView(getContext(), speedOrderHelper);
        conditionView2.setOnTradeTypeSelectListener(new FuturesConditionView.OnTradeTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, FOOrderExecutor.OrderKind orderKind) {
                FuturesSpeedOrder.this.mFOOrderKind = orderKind;
            }
        });
        conditionView2.setOnOrderTypeSelectListener(new FuturesConditionView.OnOrderTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selector position maps to the condition in list order: 0 ROD, 1 IOC, 2 FOK; any
                // other position keeps the previous condition.
                switch (position) {
                    case 0: {
                        mFOOrderCondition = FOOrderExecutor.Condition.ROD;
                        break;
                    }
                    case 1: {
                        mFOOrderCondition = FOOrderExecutor.Condition.IOC;
                        break;
                    }
                    case 2: {
                        mFOOrderCondition = FOOrderExecutor.Condition.FOK;
                        break;
                    }
                }
            }
        });
        return conditionView2;
    }

    protected FuturesConditionView conditionView2;
    protected FOTransData foTransData;

    /**
     * Returns the selected condition except for flag prices, which are forced to IOC; e.g. ROD
     * selected with priceValue "M" gives IOC. Both buildConfirmMessage and createOrderParams use
     * it, so the condition shown matches the one sent.
     */
    private FOOrderExecutor.Condition getOrderCondition(Price price) {
        FOOrderExecutor.Condition condition = mFOOrderCondition;
        if (isFlagPrice(price)) {
            condition = FOOrderExecutor.Condition.IOC;
        }
        return condition;
    }

    /**
     * True only for the price values "M" and "N"; a null price is not a flag price, so delete-all
     * requests keep the selected condition.
     */
    private boolean isFlagPrice(Price price) {
        return price != null && (price.priceValue.equals("M") || price.priceValue.equals("N"));
    }

    /**
     * Selected order condition; initialOrderPage sets it to ROD.
     */
    private FOOrderExecutor.Condition mFOOrderCondition;
    /**
     * Selected order kind; initialOrderPage sets it to the first entry of the F1OTRADE display
     * list.
     */
    private FOOrderExecutor.OrderKind mFOOrderKind;

    @Override
    protected SpeedOrderInfoView createOrderInfoView() {
        return new SpeedOrderBottomInfoView(getContext());
    }

    /**
     * Returns the product code, not the full contract code; the hotkey queries and buildQueryInfo
     * send it as the market or stock ID.
     */
    @Override
    protected String getTradeTypeCode() {
        return currentProductCode;
    }

    /**
     * Builds the transaction data for a loaded item: it takes the "03_Code" config list when
     * marketType is "03" and "04_Code" otherwise, the year from the first four characters of the
     * server date-time, and the code without the leading "*" that openSearchPanel and
     * parseArguments add for trade-time products, e.g. "*ABC" becomes "ABC", then calls
     * transformat.
     */
    private FOTransData setFOTransData(STKItem stkItem) {
        String fullFutureIdCode = stkItem.marketType;
        String[] FOPUT = CommonUtility.getConfigProperties(activity).getProperty(fullFutureIdCode.equals("03") ? "03_Code" : "04_Code").split(",");
        // Integer.parseInt throws if the server date-time does not start with four digits.
        int year = Integer.parseInt(NetworkManager.getInstance().getServerDateTime().substring(0, 4));
        String code = stkItem.code;
        FOTransData foTransData;
        if (code.startsWith("*")) {
            code = code.substring(1);
        }
        foTransData = new FOTransData(code, stkItem.marketType, FOPUT, CommonUtility.getMargin(), year);
        foTransData.setFutureDV(stkItem.futureDV);
        foTransData.transformat();
        return foTransData;
    }

    @Override
    protected void bindHotKey1(View hotkey1) {
        TextView textView = (TextView) hotkey1;
        textView.setText(messages.getMessageWithDefaultString("SPEEDORDER_FUTURES_HOTKEY1_TITLE", "未平倉查詢"));
        hotkey1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSTKItem() != null) {
                    // Only one account query runs at a time; active is cleared by the next handler
                    // message or by a timeout.
                    if (active) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }
                    active = true;
                    // The account is the unhidden-list entry at the selected index.
                    UserDetailInfo userDetailInfo = unhiddenAccountList.get(selectedAccountIndex);
                    long dataTimeMargin = NetworkManager.getInstance().getDataTimeMargin();
                    String market = getTradeTypeCode();
                    TradeInfo tradeInfo = new TradeInfo();
                    // Filters by the contract month from foTransData, so onPriceListLoaded must
                    // have run; STPRICE and CAPU are sent empty.
                    tradeInfo.setFODATE(foTransData.contractDate);
                    tradeInfo.setSTPRICE("");
                    tradeInfo.setCAPU("");

                    String telegramStr = TPJsonMyDataTelegram.F3083(userDetailInfo.getBID(), userDetailInfo.getAC(), dataTimeMargin, market, userInfo, tradeInfo);
                    // Wraps the request JSON in a WTMSG envelope for the user and account before
                    // it is sent to TP_SERVER.
                    String wtmsg = TPTelegram.getWTMSG(userInfo.getID(), userDetailInfo.getBID(), userDetailInfo.getAC(), "Y", telegramStr);
                    // The send's return value is kept in accountTypeCache; the reply arrives in
                    // getOrderCallback().
                    accountTypeCache = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), wtmsg, getOrderCallback());
                } else {
                    handler.sendMessage(handler.obtainMessage(23, "SPEEDORDER_EMPTY_CODE"));
                }
            }
        });
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.ic_speedorder_unclose_position), null, null, null);
    }

    @Override
    protected void bindHotKey2(View hotkey2) {
        TextView textView = (TextView) hotkey2;
        textView.setText(messages.getMessageWithDefaultString("SPEEDORDER_FUTURES_HOTKEY2_TITLE", "權益數"));
        hotkey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The busy check comes before the item check here, so active is set even when no
                // item is loaded, and queryEquity still runs.
                if (active) {
                    ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }
                active = true;

                if (getSTKItem() != null && tradeTimeEnabled) {
                    queryTradeTime(getSTKItem(), currentProductCode, "03", new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            if (destroyed) {
                                return;
                            }

                            if (telegramData.isSuccess()) {
                                String data = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);
                                if (!TextUtils.isEmpty(data)) {
                                    // The session reply fields are kept in fqsSpStkTxFields, which
                                    // createOrderParams also reads to set fMarket.
                                    fqsSpStkTxFields = data.split(",");
                                    if (isTradeFlagSet()) {
                                        // E.g. fields "x,P" give "1" and "x,R" give "0".
                                        String heightFlag = fqsSpStkTxFields[1].equals("P") ? "1" : "0";
                                        queryEquity(heightFlag);
                                        // Returns so the fallback below does not send a second
                                        // request.
                                        return;
                                    }
                                }
                            }
                            queryEquity("0");
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(activity, "無法查詢商品盤別，預設使用一般單!");
                            queryEquity("0");
                        }
                    });

                } else {
                    queryEquity("0");
                }
            }
        });
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.ic_speedorder_equity_numbers), null, null, null);
    }

    @Override
    protected void bindHotKey3(View hotkey3) {
        TextView textView = (TextView) hotkey3;
        textView.setText(messages.getMessageWithDefaultString("SPEEDORDER_FUTURES_HOTKEY3_TITLE", "沖銷查詢"));
        hotkey3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSTKItem() != null) {
                    if (active) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }
                    active = true;
                    UserDetailInfo userDetailInfo = unhiddenAccountList.get(selectedAccountIndex);
                    long dataTimeMargin = NetworkManager.getInstance().getDataTimeMargin();
                    String market = getTradeTypeCode();
                    TradeInfo tradeInfo = new TradeInfo();
                    tradeInfo.setFODATE(foTransData.contractDate);
                    tradeInfo.setSTPRICE("");
                    tradeInfo.setCAPU("");

                    String telegramStr = TPJsonMyDataTelegram.F3184(userDetailInfo.getBID(), userDetailInfo.getAC(), dataTimeMargin, market, userInfo, tradeInfo);
                    String wtmsg = TPTelegram.getWTMSG(userInfo.getID(), userDetailInfo.getBID(), userDetailInfo.getAC(), "Y", telegramStr);
                    accountTypeCache = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), wtmsg, getOrderCallback());
                } else {
                    handler.sendMessage(handler.obtainMessage(23, "SPEEDORDER_EMPTY_CODE"));
                }
            }
        });
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.ic_speedorder_offset), null, null, null);
    }

    @Override
    protected String buildConfirmMessage(STKItem stkItem, Price price, int tradeSide, int amountCount, boolean isDelete) {
        StringBuffer msg = new StringBuffer();
        if (price != null && !isDelete) {
            msg.append("帳號：");
            msg.append(getAccountShowName());
            msg.append("\r\n");
            msg.append("商品：");
            msg.append(currentProductName);
            msg.append("\r\n");
            msg.append("月份：");
            msg.append(foTransData.contractDate);
            msg.append("\r\n");
            msg.append("買賣：");
            msg.append(getBuySellLabel(tradeSide, isDelete));
            msg.append("\r\n");

            msg.append("條件：");
            // Uses the effective condition, so a flag price shows IOC even when ROD is selected.
            msg.append(getOrderCondition(price).name());
            msg.append("\r\n");
            msg.append("倉別：");
            msg.append(mFOOrderKind.name);
            msg.append("\r\n");
            msg.append("價格：");
            msg.append(price.display);
            msg.append("\r\n");

            msg.append("數量：");
            msg.append(amountCount);
            msg.append("口");
            msg.append("\r\n");
        } else {
            // In the delete summary tradeSide 2 reads as buy and any other value as sell, matching
            // onOrder, where 2 and 4 are cancels.
            String actionDescription = (tradeSide == 2) ? "買進" : "賣出";
            String actionShortDescription = (tradeSide == 2) ? "B" : "S";
            msg.append(stkItem.name);
            msg.append("　");
            msg.append(actionDescription);
            msg.append("　");
            int validCount;
            //有效筆數
            if (price != null) {
                msg.append(price.priceValue);
                msg.append("\n");
                // With a price, counts only the deletable orders at that price for the side.
                validCount = price.getDeleteContractCounts(actionShortDescription);
            } else {
                // Without a price the count is the number of comma-separated delete params for the
                // side, e.g. "p1,p2,p3" gives 3.
                validCount = speedOrderHelper.getAllDeleteParams(actionShortDescription).split(",").length;
            }
            msg.append("有效筆數");
            msg.append(validCount);
            msg.append("　");
            //可刪口數
            msg.append("可刪口數");
            msg.append(amountCount);
        }
        return msg.toString();
    }

    /**
     * tradeSide 1 or 2 reads as buy, any other value as sell; deletes wrap the label, e.g. side 2
     * with isDelete gives "刪單(買)".
     */
    protected String getBuySellLabel(int tradeSide, boolean isDelete) {
        String label = (tradeSide == 1 || tradeSide == 2) ? "買" : "賣";
        return isDelete ? "刪單" + "(" + label + ")" : label;
    }

    @Override
    protected void initialOrderPage() {
        Map<String, String> F1OTRADE = TPParameters.getInstance().getF1OTRADE();
        String foOrderKeyName = TPParameters.getInstance().getF1OTRADE_SHOW()[0];
        String foOrderKeyValue = F1OTRADE.get(foOrderKeyName);
        mFOOrderKind = new FOOrderExecutor.OrderKind(foOrderKeyName, foOrderKeyValue, 0);
        mFOOrderCondition = FOOrderExecutor.Condition.ROD;
    }

    @Override
    public void onFinanceListItemSelected(STKItem stkItem, FinanceListHelper.FinanceListItem item) {
        SpeedOrderHelper.tickFuturesOptionMarketType = item.foProductCode;
        currentProductCode = item.foProductCode;
        currentProductName = item.foProductName;
        currentSelectedContractData = new FuturesSearchWindow.FutureListItem();
        currentSelectedContractData.idCode = item.code;
        currentSelectedContractData.productCode = item.foProductCode;
        currentSelectedContractData.productName = item.foProductName;
        currentSelectedContractData.date = item.contractDate;
        currentSelectedContractData.dateCode = item.contractDateCode;
        super.onFinanceListItemSelected(stkItem, item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
        }
    }

    @Override
    public void pushStockData(STKItem stkItem) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StockStateViewHelper.updateStockFlagState(rootView.findViewById(R.id.stock_state_layout), getSTKItem());
                rootView.findViewById(R.id.speedorder_function).invalidate();
                rootView.findViewById(R.id.speedorder_function).requestLayout();
            }
        });
    }

    @Override
    public void openSearchPanel(String currentCode) {
        FuturesSearchWindow search = new FuturesSearchWindow(getContext(), new FuturesSearchWindow.OnFuturesSearchResult() {

            @Override
            public void onItemSelected(int row, String productCode, FuturesSearchWindow.FutureListItem contractData, STKItem stkItem) {
                STKItem orig = getSTKItem();

                tradeTimeEnabled = isFoProduct(productCode, BestFive.MODE_FO_F);
                if (tradeTimeEnabled) {
                    // Trade-time products get the "*" prefix before the comparison, the same form
                    // parseArguments builds; e.g. "ABC" becomes "*ABC".
                    stkItem.code = "*" + stkItem.code;
                }
                if (orig != null && orig.code.equals(stkItem.code)) {
                    onSearchCancel();
                } else {
                    if (orig != null) {
                        deRegisterPushOrder();
                    }
                    currentSelectedContractData = contractData;
                    SpeedOrderHelper.tickFuturesOptionMarketType = productCode;
                    currentProductCode = productCode;
                    currentProductName = currentSelectedContractData.productName;
                    loadProduct(stkItem.code);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        search.setDefaultItem(currentSelectedContractData);
        search.show();
    }

    @Override
    public int getAccountType() {
        return 1;
    }

    /**
     * Posts the text to the handler under code 23, so the dialog is shown on the handler's thread;
     * that also clears active.
     */
    public void showErrorMessage(String result) {
        handler.sendMessage(handler.obtainMessage(23, result));

    }

    @Override
    public boolean onOrder(STKItem stkItem, Price speedOrderInfo, int tradeSide) {
        try {
            if (stkItem == null) {
                DialogHelper.showAlertDialog(getActivity(), "請選擇商品");
                return false;
            }

            if (viewReady) {
                return false;
            }

            if (!checkCertificate()) {
                return false;
            }
            boolean cancelMode = (tradeSide == 4 || tradeSide == 2);
            int maxOrderCounts = this.getMaxOrderVolume(SpeedOrderMarket.TW_FUTURES);
            // Integer.parseInt throws on an empty or non-numeric entry; the catch below turns that
            // into false.
            int enteredOrderCounts = Integer.parseInt(getOrderCounts());

            boolean buyMode = (tradeSide == 1 || tradeSide == 2);
            // Sets side and session flag on the shared foTransData before confirmation;
            // createOrderParams later sets fMarket again from the session reply.
            foTransData.bsMode = buyMode ? "B" : "S";
            foTransData.fMarket = fMarketFlag;
            if (cancelMode) {
                // For cancels the quantity is what can be cancelled, at the given price or across
                // all orders for the side when price is null, and the maximum is not applied.
                enteredOrderCounts = speedOrderInfo != null ? speedOrderInfo.getCancelableAmount(foTransData.bsMode) : this.speedOrderHelper.getOrderReportData().getOrderVolume(foTransData.bsMode);
            } else if (maxOrderCounts != 0 && enteredOrderCounts > maxOrderCounts) {
                // A maximum of 0 means no limit; e.g. a maximum of 10 with 12 entered shows this
                // error and stops.
                DialogHelper.showAlertDialog(getActivity(), ACCInfo.getInstance().getMessage("SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS", String.valueOf(maxOrderCounts)));
                return false;
            }

            confirmAndStartOrder(stkItem, speedOrderInfo, tradeSide, enteredOrderCounts, cancelMode);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPriceListLoaded(STKItem item, List<Price> list) {
        foTransData = setFOTransData(item);
        tradeTimeEnabled = isFoProduct(currentProductCode, BestFive.MODE_FO_F);

        if (attached) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    conditionView2.changeTradeType(0);
                    conditionView2.changeOrderType(0);
                }
            });
        }
    }

    @Override
    protected WTMSGTimer.ODReportQueryInfo buildQueryInfo(STKItem stkItem) {
        WTMSGTimer.ODReportQueryInfo queryInfo = new WTMSGTimer.ODReportQueryInfo();
        queryInfo.stockId = getTradeTypeCode();
        String future = "";
        if (currentSelectedContractData != null) {
            future = currentSelectedContractData.date;
        } else {
            TradeUtility tradeUtility = TradeUtility.getInstance();
            tradeUtility.TransCode2FutureDate(stkItem.code);
        }
        queryInfo.date = future;
        queryInfo.capu = "";
        queryInfo.stPrice = "";
        queryInfo.fMarket = "0";
        return queryInfo;
    }

    @Override
    protected OrderHandlerParams createOrderParams(UserInfo info, STKItem stkItem, Price price, int index, int tradeSide, boolean isDelete) {
        SpeedOrderMarket market = SpeedOrderMarket.findType(stkItem.marketType);
        OrderHandlerParams params = new OrderHandlerParams(info, getCurrentAccountDetail(), stkItem, price, market);
        params.transData = foTransData;
        if (tradeTimeEnabled && isTradeFlagSet()) {
            foTransData.fMarket = fqsSpStkTxFields[1].equals("P") ? "1" : "0";
        } else {
            foTransData.fMarket = "0";
        }
        String bsMode = (tradeSide == 1 || tradeSide == 2) ? "B" : "S";
        params.bsMode = bsMode;
        if (isDelete) {
            params.netnos = speedOrderHelper.getAllDelContracts(bsMode, price).split(",")[index];
            if (price == null) {
                params.deleteParam = speedOrderHelper.getAllDeleteParams(params.bsMode).split(",")[index];
            } else {
                params.deleteParam = price.getDeleteParams(params.bsMode).split(",")[index];
            }
        }
        // Effective condition, so flag prices go out as IOC.
        params.foOrderCondition = getOrderCondition(price);
        params.foOrderKind = mFOOrderKind;
        return params;
    }

    /**
     * Sends the F3087 equity request for the selected account with the given session flag; the
     * reply reaches the handler under code 2.
     */
    protected void queryEquity(String fMarketFlag) {
        UserDetailInfo info = unhiddenAccountList.get(selectedAccountIndex);
        long dataTimeMargin = NetworkManager.getInstance().getDataTimeMargin();
        String telegramStr = TPJsonMyDataTelegram.F3087(info.getBID(), info.getAC(), dataTimeMargin, fMarketFlag, userInfo);
        String wtmsg = TPTelegram.getWTMSG(userInfo.getID(), info.getBID(), info.getAC(), "Y", telegramStr);
        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), wtmsg, getOrderCallback());
    }

    @Override
    protected void refreshStockView(STKItem item) {
        currentProductName = item.name;
        activity.runOnUiThread(new UpdateStockFlagStateRunnable(item, rootView));
    }

    @Override
    protected void loadProduct(String stkCode) {
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKFull(stkCode), this);
    }

    @Override
    protected void onProductLoaded(STKItem item) {
        if (TextUtils.isEmpty(currentProductCode)) {
            currentProductCode = item.code.substring(0, 2);
        }
        speedOrderHelper.tickFuturesOptionMarketType = currentProductCode;
    }

    private Paint createPaint() {
        Paint localPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(-12498356);
        localPaint.setStyle(Paint.Style.FILL);
        return localPaint;
    }

    @Override
    protected String[] parseArguments(Bundle bundle) {
        bundleStockCodes = bundle.getStringArray("FODATA");
        if (bundleStockCodes != null) {
            currentProductCode = bundleStockCodes[0];
            currentCode = TradeHelper.getFullFuturesIdCode(currentProductCode, bundleStockCodes[1]);

            if (isFoProduct(currentProductCode, BestFive.MODE_FO_F)) {
                if (!currentCode.startsWith("*")) {
                    currentCode = "*" + currentCode;
                }
            }
            currentSelectedContractData = new FuturesSearchWindow.FutureListItem();
            currentSelectedContractData.idCode = currentCode;
            currentSelectedContractData.productCode = currentProductCode;
            currentSelectedContractData.date = bundleStockCodes[1];
            currentSelectedContractData.dateCode = TradeHelper.transFutureDate2Code(bundleStockCodes[1]);
        }

        return bundleStockCodes;
    }

    @Override
    protected boolean acceptsActiveMessage(ActiveMessage message) {
        if (!TextUtils.isEmpty(message.detail.idCode2)) {
            return false;
        }
        return true;
    }

    // 下未平倉鍵
    protected void showUnclosedTooltip(WTmsgParserItem item) {
        if (!isAdded() || destroyed) {
            return;
        }
        // The tooltip width is the real screen width less 50 pixels; e.g. 1080 gives 1030.
        int width;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        width = outMetrics.widthPixels;
        width -= 50;

        // The previous tooltip is dismissed only when tooltipDismissible is set; otherwise it
        // stays and the field is replaced by the new one.
        if (tooltip != null && tooltipDismissible) {
            tooltip.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.speedorder_accounts_fo_function1, null);
        contentView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 selects the command list entry for this query's detail page.
                forwardAccountDetail(foCommands, 0);
            }
        });

        hotKey1View = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section).findViewById(R.id.speedorder_top_hotkey1);

        TextView r1c2 = (TextView) contentView.findViewById(R.id.tetxview_r1c2);
        TextView r1c3 = (TextView) contentView.findViewById(R.id.tetxview_r1c3);
        TextView r1c4 = (TextView) contentView.findViewById(R.id.tetxview_r1c4);
        TextView r1c5 = (TextView) contentView.findViewById(R.id.tetxview_r1c5);

        TextView r2c2 = (TextView) contentView.findViewById(R.id.tetxview_r2c2);
        TextView r2c3 = (TextView) contentView.findViewById(R.id.tetxview_r2c3);
        TextView r2c4 = (TextView) contentView.findViewById(R.id.tetxview_r2c4);
        TextView r2c5 = (TextView) contentView.findViewById(R.id.tetxview_r2c5);

        // Column 5 starts white; setTextColor below recolors it from the value.
        r1c5.setTextColor(activity.getResources().getColor(R.color.white));
        r2c5.setTextColor(activity.getResources().getColor(R.color.white));
        // Fills the two table rows from reply rows 0 and 1; with no rows the layout's own texts
        // stay.
        if (item.getCount() > 0) {
            F3083.F3083Item rowItem = (F3083.F3083Item) item.getRowItem(0);
            r1c2.setText(speedOrderHelper.formatNumber(rowItem.D31));
            r1c3.setText(speedOrderHelper.formatNumber(rowItem.DAT));
            r1c4.setText(speedOrderHelper.formatNumber(rowItem.D35));
            r1c5.setText(speedOrderHelper.formatNumber(rowItem.D42));
            speedOrderHelper.setTextColor(r1c5, rowItem.D42);

            F3083.F3083Item rowItem2 = (F3083.F3083Item) item.getRowItem(1);
            r2c2.setText(speedOrderHelper.formatNumber(rowItem2.D31));
            r2c3.setText(speedOrderHelper.formatNumber(rowItem2.DAT));
            r2c4.setText(speedOrderHelper.formatNumber(rowItem2.D35));
            r2c5.setText(speedOrderHelper.formatNumber(rowItem2.D42));
            speedOrderHelper.setTextColor(r2c5, rowItem2.D42);
        }

        // Keeps the new tooltip in the shared field so onDestroyView and the next query can
        // dismiss it.
        tooltip = showHotkeyTooltip(contentView, hotKey1View, width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // 權益數
    protected void showEquityTooltip(WTmsgParserItem item) {
        if (!isAdded() || destroyed) {
            return;
        }
        int width;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        width = outMetrics.widthPixels;
        width -= 50;

        if (tooltip != null && tooltipDismissible) {
            tooltip.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.speedorder_accounts_fo_function2, null);
        contentView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardAccountDetail(foCommands, 1);
            }
        });

        hotKey2View = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section).findViewById(R.id.speedorder_top_hotkey2);
        // Only the first reply row is shown, in one table row.
        if (item.getCount() > 0) {
            TextView r1c1_1 = (TextView) contentView.findViewById(R.id.tetxview_r1c1_1);
            TextView r1c1_2 = (TextView) contentView.findViewById(R.id.tetxview_r1c1_2);
            TextView r1c2 = (TextView) contentView.findViewById(R.id.tetxview_r1c2);
            TextView r1c3 = (TextView) contentView.findViewById(R.id.tetxview_r1c3);
            TextView r1c4 = (TextView) contentView.findViewById(R.id.tetxview_r1c4);
            TextView r1c5 = (TextView) contentView.findViewById(R.id.tetxview_r1c5);

            F3087.F3087Item rowItem = (F3087.F3087Item) item.getRowItem(0);
            r1c1_1.setText(speedOrderHelper.formatString(rowItem.D20));
            r1c1_2.setText(speedOrderHelper.formatString(rowItem.getCurrencyName()));
            r1c2.setText(speedOrderHelper.formatNumber(rowItem.D82));
            r1c3.setText(speedOrderHelper.formatNumber(rowItem.DAU));
            r1c4.setText(speedOrderHelper.formatNumber(rowItem.D84));
            r1c5.setText(speedOrderHelper.formatNumber(rowItem.D77));
        }
        tooltip = showHotkeyTooltip(contentView, hotKey2View, width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Every hotkey tooltip goes through this method, so a subclass can change how all three are
     * shown.
     */
    protected Tooltip showHotkeyTooltip(View contentView, View anchor, int width, int height) {
        return showTooltip(activity, contentView, anchor, width, height);
    }

    // 沖銷查詢
    protected void showOffsetTooltip(WTmsgParserItem item) {
        if (!isAdded() || destroyed) {
            return;
        }
        int width;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        width = outMetrics.widthPixels;
        width -= 50;

        if (tooltip != null && tooltipDismissible) {
            tooltip.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.speedorder_accounts_fo_function3, null);
        contentView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardAccountDetail(foCommands, 2);
            }
        });

        hotKey3View = (TextView) rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section).findViewById(R.id.speedorder_top_hotkey3);

        TextView r1c1 = (TextView) contentView.findViewById(R.id.tetxview_r1c1);
        TextView r1c2 = (TextView) contentView.findViewById(R.id.tetxview_r1c2);
        TextView r1c3 = (TextView) contentView.findViewById(R.id.tetxview_r1c3);

        // Sums three columns over every row with BigDecimal, treating empty values as 0; e.g. rows
        // "1" and "2.5" give "3.5". A non-numeric value throws NumberFormatException.
        int count = item.getCount();
        if (count > 0) {
            BigDecimal D32 = new BigDecimal("0");
            BigDecimal D45 = new BigDecimal("0");
            BigDecimal DAV = new BigDecimal("0");
            for (int i = 0; i < count; i++) {
                F3184.F3184Item rowItem = (F3184.F3184Item) item.getRowItem(i);
                String sD32 = "0";
                if (!TextUtils.isEmpty(rowItem.D32)) {
                    sD32 = rowItem.D32;
                }
                String sD45 = "0";
                if (!TextUtils.isEmpty(rowItem.D45)) {
                    sD45 = rowItem.D45;
                }
                String sDAV = "0";
                if (!TextUtils.isEmpty(rowItem.DAV)) {
                    sDAV = rowItem.DAV;
                }
                D32 = D32.add(new BigDecimal(sD32));
                D45 = D45.add(new BigDecimal(sD45));
                DAV = DAV.add(new BigDecimal(sDAV));
            }
            // toPlainString avoids exponent notation; the first total is shown as is, the other
            // two are formatted and colored.
            r1c1.setText(D32.toPlainString());
            r1c2.setText(speedOrderHelper.formatNumber(D45.toPlainString()));
            speedOrderHelper.setTextColor(r1c2, D45.toPlainString());
            r1c3.setText(speedOrderHelper.formatNumber(DAV.toPlainString()));
            speedOrderHelper.setTextColor(r1c3, DAV.toPlainString());
        }
        tooltip = showHotkeyTooltip(contentView, hotKey3View, width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
