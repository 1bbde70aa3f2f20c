/*
 * Places and cancels stock orders from a price ladder for the product in currentCode. The
 * condition bar updates orderType and orderCondition. onOrder checks the product, the certificate
 * and the quantity before calling confirmAndStartOrder, and createOrderParams then copies the bs
 * side, the chosen type and condition and, for deletes, one contract from the comma-separated
 * lists into each order. A product is loaded by sending an STK full telegram with this fragment as
 * the callback, and either the search page or the "SODATA" arguments can start that load.
 * buildConfirmMessage has two layouts: a field list for new orders and a count summary for
 * deletes.
 */
package com.drateto.trade.speedorder.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.speedorder.SpeedOrderFragment;
import com.drateto.trade.speedorder.WTMSGTimer;
import com.drateto.trade.speedorder.helper.StockStateViewHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.trade.speedorder.model.StockTransactionCondition;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.widget.SpeedOrderBottomInfoView;
import com.drateto.trade.speedorder.widget.StockConditionView;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.trade.SpeedOrderMarket;

/**
 * 證券閃電下單：交易類別（現股、融資、融券…）與委託條件（ROD/IOC/FOK）由上方的條件列選擇，
 * 價格梯點價下單，數量單位為張。商品由 "SODATA"（[0] 股票代號、[4] 買賣別）帶入或由搜尋頁選擇。
 */
public class StockSpeedOrder extends SpeedOrderFragment {

    /**
     * Created in createConditionView; its listeners update orderType and orderCondition.
     */
    protected StockConditionView conditionView;

    /** 目前選擇的交易類別 */
    protected StockTransactionType orderType = StockTransactionType.Cash;

    /** 目前選擇的委託條件 */
    protected StockTransactionCondition orderCondition = StockTransactionCondition.ROD;

    @Override
    public SpeedOrderMarket getPageMarketType() {
        return SpeedOrderMarket.STOCK;
    }

    @Override
    public int getAccountType() {
        // 0 is the account type this page reports to the base class.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts every new page at Cash and ROD.
        this.initialOrderPage();
    }

    @Override
    protected void initialOrderPage() {
        orderType = StockTransactionType.Cash;
        orderCondition = StockTransactionCondition.ROD;
    }

    @Override
    protected String getScreenLockKey() {
        // The screen lock key is the current product code, so the lock follows the product being
        // shown.
        return currentCode;
    }

    @Override
    protected View createConditionView() {
        conditionView = new StockConditionView(getContext(), speedOrderHelper);
        // 交易類別選單的位置依 R.array.speedorder_stock_order_type 的順序對應 StockTransactionType
        conditionView.setOnTypeItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // instance returns null for an unmapped position, and the previous type is then
                // kept.
                StockTransactionType type = StockTransactionType.instance(position);
                if (type != null) {
                    orderType = type;
                }
            }
        });
        // 條件選單：0 ROD、1 FOK、2 IOC
        conditionView.setOnConditionItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An unmapped position leaves the earlier condition in place.
                StockTransactionCondition condition = StockTransactionCondition.instance(position);
                if (condition != null) {
                    orderCondition = condition;
                }
            }
        });
        return conditionView;
    }

    @Override
    protected SpeedOrderInfoView createOrderInfoView() {
        // The bottom bar is the order info view.
        return new SpeedOrderBottomInfoView(getContext());
    }

    @Override
    protected String getTradeTypeCode() {
        return currentCode;
    }

    /** 證券頁沒有期權的帳務熱鍵 */
    @Override
    protected void bindHotKey1(View view) {
        // All three hot keys are hidden, not just the first.
        view.setVisibility(View.GONE);
    }

    @Override
    protected void bindHotKey2(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected void bindHotKey3(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected String buildConfirmMessage(STKItem stkItem, Price price, int tradeSide, int amountCount, boolean isDelete) {
        StringBuffer msg = new StringBuffer();
        // A delete, or a call with no price, uses the summary layout. Example: tradeSide 1 shows
        // "買" and tradeSide 3 shows "賣".
        if (price != null && !isDelete) {
            msg.append("帳號：").append(getAccountShowName()).append("\r\n");
            msg.append("商品：").append(stkItem.name).append("(").append(stkItem.code).append(")").append("\r\n");
            msg.append("買賣：").append((tradeSide == 1 || tradeSide == 2) ? "買" : "賣").append("\r\n");
            msg.append("類別：").append(getOrderTypeName()).append("\r\n");
            msg.append("條件：").append(orderCondition.name()).append("\r\n");
            msg.append("價格：").append(price.display).append("\r\n");
            msg.append("數量：").append(amountCount).append("張").append("\r\n");
        } else {
            // Only 2 counts as a buy here, so tradeSide 4 gives "S" and "賣出".
            String actionShortDescription = (tradeSide == 2) ? "B" : "S";
            msg.append(stkItem.name).append("　").append((tradeSide == 2) ? "買進" : "賣出").append("　");
            int validCount;
            if (price != null) {
                msg.append(price.priceValue).append("\n");
                // With a price, the count is that price level's cancellable contracts. Without
                // one, it is the number of entries in the helper's comma-separated delete
                // parameters.
                validCount = price.getDeleteContractCounts(actionShortDescription);
            } else {
                validCount = speedOrderHelper.getAllDeleteParams(actionShortDescription).split(",").length;
            }
            // amountCount is shown as the number of lots that can be deleted.
            msg.append("有效筆數").append(validCount).append("　").append("可刪張數").append(amountCount);
        }
        return msg.toString();
    }

    /** 交易類別的顯示名稱，取自條件列的選單文字 */
    private String getOrderTypeName() {
        String[] names = getResources().getStringArray(R.array.speedorder_stock_order_type);
        // The enum ordinal indexes the same string array the bar shows; an index past its end
        // falls back to the enum name.
        int index = orderType.ordinal();
        return index < names.length ? names[index] : orderType.name();
    }

    @Override
    public boolean onOrder(STKItem stkItem, Price price, int tradeSide) {
        // Checked in order: product, the viewReady flag, then the certificate. Each failure
        // returns false with no order sent.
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
        // tradeSide 1、3 為下單，2、4 為刪單；1、2 為買方
        boolean cancelMode = (tradeSide == 4 || tradeSide == 2);
        String bsMode = (tradeSide == 1 || tradeSide == 2) ? "B" : "S";
        int orderCounts;
        try {
            // The typed count has to parse even for a cancel, where it is replaced below. Example:
            // "5" gives 5, and "五" shows the format alert.
            orderCounts = Integer.parseInt(getOrderCounts());
        } catch (NumberFormatException e) {
            DialogHelper.showAlertDialog(getActivity(), "下單數量格式錯誤，限輸入數字 0-999");
            return false;
        }
        if (cancelMode) {
            // A cancel covers everything cancellable at that price, or the whole report volume for
            // that side when price is null.
            orderCounts = price != null ? price.getCancelableAmount(bsMode)
                    : speedOrderHelper.getOrderReportData().getOrderVolume(bsMode);
        } else {
            int maxOrderCounts = getMaxOrderVolume(SpeedOrderMarket.STOCK);
            // A limit of 0 means no limit. Example: with a limit of 50, an input of 60 is refused
            // with a message containing 50.
            if (maxOrderCounts != 0 && orderCounts > maxOrderCounts) {
                DialogHelper.showAlertDialog(getActivity(), ACCInfo.getInstance().getMessage(
                        "SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS", String.valueOf(maxOrderCounts)));
                return false;
            }
        }
        return confirmAndStartOrder(stkItem, price, tradeSide, orderCounts, cancelMode);
    }

    @Override
    protected OrderHandlerParams createOrderParams(UserInfo info, STKItem stkItem, Price price, int index, int tradeSide, boolean isDelete) {
        OrderHandlerParams params = new OrderHandlerParams(info, getCurrentAccountDetail(), stkItem, price, SpeedOrderMarket.STOCK);
        String bsMode = (tradeSide == 1 || tradeSide == 2) ? "B" : "S";
        params.bsMode = bsMode;
        if (isDelete) {
            // index picks one entry out of comma-separated lists; for example contracts "A1,A2"
            // with index 1 give "A2". The delete parameter comes from the price level, or from
            // every order on that side when price is null.
            params.netnos = speedOrderHelper.getAllDelContracts(bsMode, price).split(",")[index];
            if (price == null) {
                params.deleteParam = speedOrderHelper.getAllDeleteParams(bsMode).split(",")[index];
            } else {
                params.deleteParam = price.getDeleteParams(bsMode).split(",")[index];
            }
        }
        // Type and condition are set for deletes too, so each order carries what the bar currently
        // shows.
        params.sType = orderType;
        params.stockOrderType = orderType;
        params.sCondition = orderCondition;
        return params;
    }

    @Override
    protected WTMSGTimer.ODReportQueryInfo buildQueryInfo(STKItem stkItem) {
        // Only the stock code and market "0" are filled in; date, capu and stPrice are left blank.
        WTMSGTimer.ODReportQueryInfo queryInfo = new WTMSGTimer.ODReportQueryInfo();
        queryInfo.stockId = stkItem.code;
        queryInfo.date = "";
        queryInfo.capu = "";
        queryInfo.stPrice = "";
        queryInfo.fMarket = "0";
        return queryInfo;
    }

    @Override
    public void pushStockData(STKItem stkItem) {
        // Redraws the stock flag row and the order panel on the UI thread, using the current
        // getSTKItem rather than the pushed item.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StockStateViewHelper.updateStockFlagState(rootView.findViewById(R.id.stock_state_layout), getSTKItem());
                rootView.findViewById(R.id.speedorder_function).invalidate();
            }
        });
    }

    /** 以主畫面的股票搜尋頁選擇商品 */
    @Override
    public void openSearchPanel(String keepWord) {
        ((IFunction) activity).openSearchPage(new CommonSearchInterface() {
            public void onStkItem(STKItem stkItem, int currentPage) {
                STKItem orig = getSTKItem();
                // Choosing the product already shown only closes the search. Choosing a different
                // one first unregisters the old push orders, then loads the new one.
                if (orig != null && orig.code.equals(stkItem.code)) {
                    onSearchCancel();
                } else {
                    if (orig != null) {
                        deRegisterPushOrder();
                    }
                    loadProduct(stkItem.code);
                }
            }

            public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail detail, int currentPage) {
                // The detail variant is not handled here.
                return false;
            }
        }, keepWord, 1);
    }

    @Override
    protected void refreshStockView(STKItem item) {
        // The flag update runs on the UI thread because the refresh may arrive from a telegram
        // reply.
        activity.runOnUiThread(new UpdateStockFlagStateRunnable(item, rootView));
    }

    @Override
    protected void loadProduct(String code) {
        // currentCode changes before the reply arrives, so the lock key and the trade type code
        // already refer to the new product.
        currentCode = code;
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKFull(code), this);
    }

    @Override
    protected void onProductLoaded(STKItem item) {
        // The code in the reply replaces the requested one.
        currentCode = item.code;
    }

    @Override
    protected String[] parseArguments(Bundle bundle) {
        // "SODATA"[0] sets the product only when it is present and non-empty; otherwise
        // currentCode stays as it was. The array is returned even when null.
        bundleStockCodes = bundle.getStringArray("SODATA");
        if (bundleStockCodes != null && !TextUtils.isEmpty(bundleStockCodes[0])) {
            currentCode = bundleStockCodes[0];
        }
        return bundleStockCodes;
    }

    /** 證券沒有組合單，回報都屬於本頁 */
    @Override
    protected boolean acceptsActiveMessage(ActiveMessage message) {
        // Messages with an empty second ID code are accepted; any message that has one is
        // rejected.
        return TextUtils.isEmpty(message.detail.idCode2);
    }
}
