/*
 * Turns a quote item and a price into an order request and passes it to an order screen.
 * checkOrderType sorts an STKItem by its market code and the user's account lists into a product
 * code, or into an error code above OrderType_E_Base, and isSupportOrder adds the global trade
 * switches to that check. order() then builds a positional string array for stock, odd-lot,
 * futures, option, overseas-futures or overseas-stock orders and dispatches it through execOrder,
 * or shows the matching error message. The index constants name the slots of those arrays, and the
 * get...OrderStr builders fill them in the same order. The click listeners, getOrderTPData and
 * getClassicFODATA are further entry points that end in the same arrays.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drateto.securities.model.MyForwardOrder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class ExecOrderHelper {
    /**
     * The SO_ indices give the slot order of the array built by getSTKOrderStr: code, default
     * volume, unit, product type, buy/sell, price. SO_MAXSTR is its length, 6.
     */
    public static final int SO_IDCODE = 0;
    public static final int SO_DEFAULT_VOLUMN = 1;
    public static final int SO_UNIT = 2;
    public static final int SO_PRODUCT_TYPE = 3;
    public static final int SO_BS = 4;
    public static final int SO_PRODUCT_PRICE = 5;
    public static final int SO_MAXSTR = 6;

    /**
     * 期貨陣列長度
     */
    public static final int FO_MAXSTR = 12;

    /**
     * 期貨OTRADE
     */
    public static final int FO_OTRADE = 0;

    /**
     * 期貨STOCKID
     */
    public static final int FO_STOCKID = 1;

    /**
     * 期貨DATE
     */
    public static final int FO_DATE = 2;

    /**
     * 期貨DATE2
     */
    public static final int FO_DATE2 = 3;

    /**
     * 期貨STPRICE
     */
    public static final int FO_STPRICE = 4;

    /**
     * 期貨STPRICE2
     */
    public static final int FO_STPRICE2 = 5;

    /**
     * 期貨BS
     */
    public static final int FO_BS = 6;

    /**
     * 期貨BS2
     */
    public static final int FO_BS2 = 7;

    /**
     * 期貨CP
     */
    public static final int FO_CP = 8;

    /**
     * 期貨CP2
     */
    public static final int FO_CP2 = 9;

    /**
     * 期貨VOL
     */
    public static final int FO_VOL = 10;

    /**
     * 期貨STRATEGY
     */
    public static final int FO_STRATEGY = 11;

    /**
     * 股票動作 交易
     */
    public static final int ORDTYPE_NONE = 0x0000;

    /**
     * 股票動作 觀察揪價
     */
    public static final int ORDTYPE_PRICE = 0x0001;

    /**
     * 股票動作 觀察找買
     */
    public static final int ORDTYPE_BUY = 0x0002;

    /**
     * 股票動作 觀察賣出
     */
    public static final int ORDTYPE_SELL = 0x0003;

    /*
     * 產品類型ID
     */
    public static final int OrderType_Stock = 0x0001;
    /**
     * The product codes are not assigned in declaration order: overseas stock is 4 and overseas
     * futures is 5. getOrderTPData receives these same values as its orderAction.
     */
    public static final int OrderType_Future = 0x0002;
    public static final int OrderType_Option = 0x0003;
    public static final int OrderType_EO = 0x0005;//海外期貨
    public static final int OrderType_GO = 0x0004;//海外股票
    public static final int OrderType_FO_Stop = 0x0006;
    /*
     * 產品下單錯誤
     */
    public static final int OrderType_E_Base = 0x03E8;
    /**
     * The error codes run from 1001 to 1009 (0x03E8 is 1000). isSupportOrder relies on every
     * success code being below OrderType_E_Base and every error code being above it.
     */
    public static final int OrderType_E_Unknown = OrderType_E_Base + 1;
    public static final int OrderType_E_NoStkAccount = OrderType_E_Base + 2;
    public static final int OrderType_E_StockItem = OrderType_E_Base + 3;
    public static final int OrderType_E_NoFOAccount = OrderType_E_Base + 4;
    public static final int OrderType_E_FOItem = OrderType_E_Base + 5;
    public static final int OrderType_E_NoGOAccount = OrderType_E_Base + 6;
    public static final int OrderType_E_GOItem = OrderType_E_Base + 7;
    public static final int OrderType_E_NoEOAccount = OrderType_E_Base + 8;
    public static final int OrderType_E_EOItem = OrderType_E_Base + 9;
    /**
     * 海外股票交易時的陣列號碼
     */
    public static final int GO_MARKID = 0;
    /**
     * The GO_ indices match the argument order of the eight-argument getGOOrderStr. GO_MAXSTR, 8,
     * is the array length.
     */
    public static final int GO_STOCKID = 1;
    public static final int GO_VOL = 2;
    public static final int GO_BS = 3;
    public static final int GO_CURRACC = 4;
    public static final int GO_CURR = 5;
    public static final int GO_IDCODE = 6;
    public static final int GO_PRICE = 7;
    public static final int GO_MAXSTR = 8;
    /**
     * 海外期貨交易時的陣列號碼
     */
    public static final int EO_MARKID = 0;
    /**
     * The EO_ indices match the nine-slot array from getEOOrderStr. EO_F_MAXSTR equals EO_STRIKE,
     * 6, so a futures order is meaningful only in slots 0 to 5. The array itself is still nine
     * long, with the strike and call/put slots left empty.
     */
    public static final int EO_STOCKID = 1;
    public static final int EO_DATE = 2;
    public static final int EO_VOL = 3;
    public static final int EO_BS = 4;
    public static final int EO_PRICE = 5;
    public static final int EO_STRIKE = 6;
    public static final int EO_F_MAXSTR = 6;
    public static final int EO_CP = 7;
    public static final int EO_IDCODE = 8;
    public static final int EO_O_MAXSTR = 9;

    /**
     * 零股 + 現股
     */
    public static final int ORDERTYPE_ODD_LOT = 0x0011;
    /**
     * 零股買進
     */
    public static final int ORDERTYPE_ODD_LOT_BUY = 0x0012;
    /**
     * 零股賣出
     */
    public static final int ORDERTYPE_ODD_LOT_SELL = 0x0013;
    /**
     * 零股揪價
     */
    public static final int ORDERTYPE_ODD_LOT_PRICE = 0x0014;


    /**
     * 未成交明細 點擊股票交易列表時Item單擊進行的動作
     * <p>
     * 預設行為，開啟交易視窗
     */
    public static final int NotTradedClickItemNameDefault = 0;
    /**
     * 未成交明細 點擊股票交易列表時Item單擊進行的動作
     * <p>
     * Item點擊名稱進入個股詳細資料頁
     */
    public static final int NotTradedClickItemNameStockDetail = 1;


    /**
     * The listeners, getClassicFODATA, goStockDetail and execOrder cast this context, or the
     * context they are given, to Activity in order to reach TPLibAdapter. It must therefore be an
     * Activity when those methods run.
     */
    Context context;


    public ExecOrderHelper(Context context) {
        this.context = context;
    }


    /**
     * Orders at whatever text the view shows when it is clicked, with no fallback if that text is
     * empty. The helper is looked up again through TPLibAdapter using this object's context, but
     * order() receives the clicked view's own context.
     */
    public void setPriceClickListener(TextView textView, final STKItem item, final int action) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null item turns the click into a no-op rather than an error.
                if (item != null) {
                    String price = textView.getText().toString();
                    TPLibAdapter.getInstance((Activity) context).getExecOrderHelper().order(textView.getContext(), item, action, price);
                }
            }
        });
    }

    /**
     * Unlike the first overload, this one rejects market code 05 with a toast. It also replaces an
     * empty cell with the matching field of the item.
     */
    public void setPriceClickListener(DratetoTextView textView, final STKItem stkItem, final String colText,
                                      final int action) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stkItem != null) {
                    // Market 05 stops here with O_STOCK_UNAVAILBLE and no order attempt is made.
                    if (stkItem.marketType != null && "05".equals(stkItem.marketType)) {
                        ToastUtility.showMessage(
                                v.getContext(),
                                ACCInfo.getInstance().getMessage("O_STOCK_UNAVAILBLE"));
                    } else {
                        String price = textView.getText().toString();
                        // Only an empty cell falls back. colText selects the field: DEAL gives
                        // deal, BUY buy, SELL sell, HI hi, LOW low. Any other colText leaves the
                        // price empty, and order() then proceeds only when the action is
                        // ORDTYPE_NONE.
                        if (price.equals("")) {
                            if (colText.equals("DEAL")) {
                                price = stkItem.deal;
                            } else if (colText.equals("BUY")) {
                                price = stkItem.buy;
                            } else if (colText.equals("SELL")) {
                                price = stkItem.sell;
                            } else if (colText.equals("HI")) {
                                price = stkItem.hi;
                            } else if (colText.equals("LOW")) {
                                price = stkItem.low;
                            }
                        }
                        TPLibAdapter.getInstance((Activity) context).getExecOrderHelper().
                                order(textView.getContext(), stkItem, action, price);
                    }
                }
            }
        });
    }


    /**
     * Checks run in this order: the item must be non-null, type and marketType must be set, and
     * type must not be ZZ. The market code then picks a branch, an account list must be non-empty,
     * and the code must appear in the parameter trade list. A failure at any step returns that
     * step's error code instead of a product code.
     */
    public int checkOrderType(STKItem stkItem) {
        if (stkItem != null && stkItem.type != null && stkItem.marketType != null && !stkItem.type.equals("ZZ")) {

            // Market codes 01, 02 and 06 all share the stock account check and return
            // OrderType_Stock.
            if (stkItem.marketType.equals("01") || stkItem.marketType.equals("02")
                    || stkItem.marketType.equals("06")) {
                // 現股
                if (getAccountCountSO() > 0) {
                    if (isSupportedMarket(stkItem.marketType))
                        return OrderType_Stock;
                    else
                        return OrderType_E_StockItem;
                } else {
                    return OrderType_E_NoStkAccount;
                }
            } else if (stkItem.marketType.equals("03")) {
                // 期貨
                if (getAccountCountFO() > 0) {
                    // Codes 03 and 04 both use account list 1 and the same two error codes. They
                    // differ only in the success code they return.
                    if (isSupportedMarket(stkItem.marketType))
                        return OrderType_Future;
                    else
                        return OrderType_E_FOItem;
                } else {
                    return OrderType_E_NoFOAccount;
                }

            } else if (stkItem.marketType.equals("04")) {
                // 選擇權
                if (getAccountCountFO() > 0) {
                    if (isSupportedMarket(stkItem.marketType))
                        return OrderType_Option;
                    else
                        return OrderType_E_FOItem;
                } else {
                    return OrderType_E_NoFOAccount;
                }
            } else if (stkItem.marketType.equals("10")) {
                // 海外期貨
                if (ACCInfo.getInstance().hasOverseasAccounts()) {
                    if (isSupportedMarket(stkItem.marketType)) {
                        // A non-null trade message whose first element is N blocks the item even
                        // though the market is listed and accounts exist.
                        String[] tradeMessage = EO_Setup.getOsfTradeMessage(stkItem);
                        if (null != tradeMessage
                                && tradeMessage[0].equals("N")) {
                            return OrderType_E_EOItem;
                        }
                        return OrderType_EO;
                    } else {
                        return OrderType_E_EOItem;
                    }

                } else {
                    return OrderType_E_NoEOAccount;
                }
            } else if (MarketType.isHongKang(stkItem.marketType) || MarketType.isUSA(stkItem.marketType) || MarketType.isChina(stkItem.marketType)) {
                // 海外股票
                if (getAccountCountGO() > 0) {
                    if (isSupportedMarket(stkItem.marketType)) {
                        // This uses the same first-element N test as the overseas-futures branch.
                        // Here it marks the item with the overseas-stock item error.
                        String[] data = EO_Setup.getOsfTradeMessage(stkItem);
                        if (null != data
                                && data[0].equals("N")) {
                            return OrderType_E_GOItem;
                        }
                        return OrderType_GO;
                    } else {
                        return OrderType_E_GOItem;
                    }

                } else {
                    return OrderType_E_NoGOAccount;
                }
            } else {
                // Unrecognised market codes, including 05, end here. order() treats a market 05
                // item at this result as a request for the detail page rather than an error.
                return OrderType_E_Unknown;
            }
        } else {
            return OrderType_E_Unknown;
        }
    }

    /**
     * 判斷是否能委託下單
     */
    public boolean isSupportOrder(STKItem stkItem) {
        // All three conditions must hold. For example, a listed stock with a stock account gives
        // 1, which passes because it is below 1000. A missing stock account gives 1002, which
        // fails.
        return CommonInfo.isTrade
                && isOpenTrade()
                && checkOrderType(stkItem) < ExecOrderHelper.OrderType_E_Base;
    }

    public boolean isOpenTrade() {
        return TPParameters.getInstance().isOpenTrade();
    }

    /**
     * This is an exact membership test against the list held by the TPParameters singleton.
     */
    public boolean isSupportedMarket(String marketType) {
        return TPParameters.getInstance().getTradeList().contains(marketType);
    }

    /**
     * Maps each error code to a message key from ACCInfo. OrderType_E_Unknown and any code not
     * listed give an empty string, which order() takes to mean that no toast is shown.
     */
    public String getOrderErrMsg(int errorType) {
        String errorMsg = "";
        switch (errorType) {
            // OrderType_E_Unknown is left empty on purpose: order() chooses its own handling for
            // that case before calling this method.
            case OrderType_E_Unknown:
                break;
            case OrderType_E_NoStkAccount:
                errorMsg = ACCInfo.getInstance().getMessage("ERR_SULIST_NULL");
                break;
            case OrderType_E_StockItem:
                errorMsg = ACCInfo.getInstance().getMessage("O_STOCK_UNAVAILBLE");
                break;
            case OrderType_E_NoFOAccount:
                errorMsg = ACCInfo.getInstance().getMessage("ERR_FULIST_NULL");
                break;
            case OrderType_E_FOItem:
                errorMsg = ACCInfo.getInstance().getMessage("FO_STOCK_UNAVAILBLE");
                break;
            case OrderType_E_NoGOAccount:
                errorMsg = ACCInfo.getInstance().getMessage("ERR_GULIST_NULL");
                break;
            case OrderType_E_GOItem:
                errorMsg = ACCInfo.getInstance().getMessage("O_STOCK_UNAVAILBLE");
                break;
            case OrderType_E_NoEOAccount:
                errorMsg = ACCInfo.getInstance().getMessage("ERR_EULIST_NULL");
                break;
            case OrderType_E_EOItem:
                errorMsg = ACCInfo.getInstance().getMessage("O_STOCK_UNAVAILBLE");
                break;
        }
        return errorMsg;
    }

    public int getAccountCountFO() {
        // Each count is the size of one numbered account list: 0 for stock, 1 for futures and
        // options, 2 for overseas stock. The overseas-futures check uses
        // ACCInfo.hasOverseasAccounts instead.
        return UserGroup.getInstance().getTotalAccountList(1).size();
    }

    public int getAccountCountGO() {
        return UserGroup.getInstance().getTotalAccountList(2).size();
    }

    public int getAccountCountSO() {
        return UserGroup.getInstance().getTotalAccountList(0).size();
    }

    /**
     * Builds the overseas-futures or overseas-option array from the item. The market id comes from
     * the I_E2 tag and the stock id from the I_1 tag, with I_1 falling back to the item code when
     * it is missing or empty. A code containing .IF is treated as futures and any other code as an
     * option.
     */
    public String[] getEOOrderStr(STKItem stkItem, String mark, String buySell,
                                  String price) {
        String strOSustock = stkItem.code;
        String sAImark = "";
        String stType3 = stkItem.code;
        // With no specialTag, the market id stays empty and the stock id stays equal to the raw
        // code.
        Bundle mapBundle = stkItem.specialTag;
        if (null != mapBundle) {
            sAImark = (String) stkItem.specialTag.get("I_E2");
            stType3 = (String) stkItem.specialTag.get("I_1");
            if (null == stType3 || stType3.equals("")) {
                stType3 = stkItem.code;
            }
        }

        //期貨
        if (stkItem.code.contains(".IF")) {
            // futureDV is used as the date when present. Otherwise the date is read from fixed
            // positions counted from the end of the code. For example, in ABCH24.IF (length 9) the
            // month character is substring(3,4), H, and the year is substring(4,6), 24. Each is
            // converted through TradeUtility before year and month are joined.
            String date = stkItem.futureDV;
            if (null == date && null != stkItem.code) {
                String month = stkItem.code.substring(stkItem.code.length() - 6, stkItem.code.length() - 5);
                month = TradeUtility.getInstance().getFutureMonth(month);// 月份
                String year = stkItem.code.substring(stkItem.code.length() - 5, stkItem.code.length() - 3);
                year = TradeUtility.getInstance().getEOYear(year);
                date = year + month;
            }
            return getEOOrderStr(sAImark, stType3, date, mark,
                    buySell, price, "", "", strOSustock);
        } else {// 選擇權
            String date = "";
            // Taken from fixed positions 4 to 10 of the raw code, so the code must be at least 11
            // characters long.
            String strikeEO = strOSustock.substring(4, 11);// 履約價
            String callPut = "";
            // For the example code, .IO starts at index 13. The character at 11, C, is passed with
            // the full code to transOptionCode2Date, and the digit at 12, 4, goes to getEOOYear.
            // Date and call/put are set only when that call returns exactly two elements;
            // otherwise both stay empty.
            int idx = strOSustock.indexOf(".IO");// ex: NKD17JP0700C4.IO
            String[] strCompStrikeEO = TradeUtility
                    .getInstance().transOptionCode2Date(
                            strOSustock.substring(idx - 2, idx - 1),
                            strOSustock);
            if (null != strCompStrikeEO && strCompStrikeEO.length == 2) {
                callPut = strCompStrikeEO[0];
                date = TradeUtility.getInstance().getEOOYear(
                        strOSustock.substring(idx - 1, idx))
                        + strCompStrikeEO[1];

            }

            return getEOOrderStr(sAImark, stType3, date, mark,
                    buySell, price, strikeEO, callPut, strOSustock);
        }
    }

    /**
     * The .IF test is made on idCode, the raw code, not on the stock id. A futures code therefore
     * gets blank strike and call/put slots whatever values are passed in.
     */
    public String[] getEOOrderStr(String marketId, String stockId, String date,
                                  String vol, String bs, String price, String strikePrice,
                                  String callPut, String idCode) {
        if (idCode.contains(".IF")) {
            return (new String[]{marketId, stockId, date, vol, bs,
                    price, "", "", idCode});
        }
        return (new String[]{marketId, stockId, date, vol, bs,
                price, strikePrice, callPut, idCode});
    }

    /**
     * Slot order follows the FO_ indices. Single-leg callers leave the second date, strike,
     * buy/sell and call/put slots empty.
     */
    public String[] getFOOrderStr(String otrade, String stockId, String date,
                                  String date2, String stPrice, String stPrice2, String bs,
                                  String bs2, String cp, String cp2, String vol,
                                  String strategy) {
        return (new String[]{otrade, stockId, date, date2, stPrice,
                stPrice2, bs, bs2, cp, cp2, vol, strategy});
    }

    /**
     * The market code string of the item is looked up directly in TPParameters to get the order
     * market id.
     */
    public String getGOMarketID(String orderPad) {
        TPParameters tpParameters = TPParameters.getInstance();
        String markCode = tpParameters.getMarkCode(orderPad);
        return markCode;
    }

    /**
     * The volume argument goes into the GO_VOL slot, and currency account and currency are always
     * empty here. The raw item code goes into the GO_IDCODE slot, while GO_STOCKID holds the
     * trading id code.
     */
    public String[] getGOOrderStr(STKItem stkItem, String vol,
                                  String bs, String price) {
        String markCode = getGOMarketID(stkItem.marketType);
        Bundle mapBundle = stkItem.specialTag;
        String idCode = "";
        // The trading id code is filled only when the specialTag has a non-empty I_1 entry.
        // Otherwise the stock id slot stays empty.
        if (mapBundle != null) {
            String tardID = mapBundle.getString("I_1");
            if (!TextUtils.isEmpty(tardID)) {
                idCode = stkItem.getTradingIDCode();
            }
        }

        return getGOOrderStr(markCode, idCode, vol, bs,
                "", "", stkItem.code, price);
    }

    public String[] getGOOrderStr(String marketId, String stockId, String vol,
                                  String bs, String currAcc, String curr, String mtkIdCode,
                                  String price) {
        return (new String[]{marketId, stockId, vol, bs, currAcc,
                curr, mtkIdCode, price});
    }

    /**
     * Arguments map one-to-one onto the SO_ slots.
     */
    public String[] getSTKOrderStr(String stockCode, String defaultVolume, String unit,
                                   String productType, String bs, String price) {
        return (new String[]{stockCode, defaultVolume, unit, productType,
                bs, price});
    }

    /**
     * A code containing a slash is read as a two-leg order: the first leg sells and the second
     * buys. For example, A/B gives S and B, each leg date comes from getFutureDateNumber on its
     * half, and a single code gives B with no second date.
     */
    public String[] getClassicFODATA(STKItem stkItem) {
        int idx = stkItem.code.indexOf("/");
        String codeB = "";
        String busSell;
        if (idx > -1) {
            busSell = "S";
            codeB = "B";
        } else {
            busSell = "B";
        }
        // The volume is 1 unless the order setup flag is on and order-box option 10 is enabled, in
        // which case the futures default volume from the order box is used.
        String vol = "1";
        ACCInfo accInfo = ACCInfo.getInstance();
        if (accInfo.getORDER_SETUP_FLAG()) {
            TPLibAdapter libAdapter = TPLibAdapter.getInstance((Activity) context);
            Activity activity = libAdapter.getActivity();
            OrderBoxV2 orderBoxV2 = new OrderBoxV2(activity, accInfo.getTPProdID());
            if (orderBoxV2.isEnable(10)) {
                vol = orderBoxV2.getFutureDefaultVol();
            }
        }

        // The stock id slot keeps the full code, slash included. Only the dates are taken from the
        // split halves.
        return (getFOOrderStr(
                "", stkItem.code,
                idx > -1 ? TradeUtility.getInstance().getFutureDateNumber(
                        stkItem.code.split("/")[0]) : TradeUtility
                        .getInstance().getFutureDateNumber(stkItem.code),
                idx > -1 ? TradeUtility.getInstance().getFutureDateNumber(
                        stkItem.code.split("/")[1]) : "", "", "", busSell,
                codeB,
                "", "", vol, ""));
    }

    /**
     * Opens the detail page through the same EventManager route that execOrder uses, passing a
     * one-item list with position 0 and Custom set to true.
     */
    public void goStockDetail(STKItem stkItem) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "StockDetail");

        Bundle config = new Bundle();
        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
        itemSet.add(stkItem);
        config.putParcelableArrayList("ItemSet", itemSet);
        config.putBoolean("Custom", true);
        config.putInt("ItemPosition", 0);

        bundle.putBundle("Config", config);

        TPLibAdapter libAdapter = TPLibAdapter
                .getInstance((Activity) context);
        libAdapter.getFunction().doFunctionEvent(bundle);
    }

    /**
     * orderAction takes the product code values: 1 for stock, 2 or 3 for futures and options, 5
     * for overseas futures, 4 for overseas stock. Any other value, or 2 or 3 with a market other
     * than 03 or 04 and no slash in the code, returns null.
     */
    public String[] getOrderTPData(int orderAction, STKItem stkItem) {
        if (orderAction == 1) {
            return getSTKOrderStr(stkItem.code, "", "", "", "", "");
        } else if (orderAction == 2 || orderAction == 3) {
            // A slashed code is treated as a spread whatever the market code, with legs S and B
            // and a volume of 1.
            if (stkItem.code.indexOf("/") > -1) {
                return getFOOrderStr("", stkItem.code, "", "", "", "", "S", "B",
                        "", "", "1", "");
            } else if (stkItem.marketType != null) {
                if (stkItem.marketType.equals("03")) {
                    return getFOOrderStr("", stkItem.code, "", "", "", "", "B",
                            "", "", "", "1", "");
                } else if (stkItem.marketType.equals("04")) {
                    // Drops the last character of name2[1] to get the strike. For example, 18000C
                    // gives 18000. The option array also carries the deal price in the strategy
                    // slot.
                    String strikePriceTempClassic = stkItem.name2[1].substring(
                            0, stkItem.name2[1].length() - 1);
                    return getFOOrderStr("", stkItem.code, stkItem.year
                            + stkItem.month, "", strikePriceTempClassic, "",
                            "B", "", "", "", "1", stkItem.deal);
                }
            }
        } else if (orderAction == ExecOrderHelper.OrderType_EO) {
            // 海外期貨
            String prices = stkItem.deal;
            // Falls back to the previous close when there is no deal price, either 0 or empty.
            if (stkItem.deal.equals("0") || stkItem.deal.equals("")) {
                prices = stkItem.yClose;
            }
            return getEOOrderStr(stkItem, "", "B", prices);
        } else if (orderAction == ExecOrderHelper.OrderType_GO) {
            // 海外股票
            return getGOOrderStr(stkItem, "", "B", "");
        }

        return null;
    }

    /**
     * Same as the five-argument order() with hasDefault set to true, so the order-box default and
     * touch buy/sell settings can override the side.
     */
    public boolean order(Context context, STKItem stkItem, int action, String price) {

        return order(context, stkItem, action, price, true);
    }

    /**
     * Returns false when the item fails isSupportOrder, when odd-lot trading is closed, or when an
     * overseas-stock market has no mark. Otherwise it returns true, even when the price guard
     * stops any screen from being opened.
     */
    public boolean order(Context context, STKItem stkItem, int action, String price, boolean hasDefault) {
        ACCInfo accInfo = ACCInfo.getInstance();
        // Stays 0 only on paths that never use it; the futures branch always overwrites it before
        // building the array.
        String pvolume = "0";

        if (isSupportOrder(stkItem)) {

            OrderBoxV2 orderBoxV2 = null;
            // The order box is created only when the setup flag is on. When it is null, every
            // branch skips the default and touch overrides and uses volume 1 with product type C.
            if (accInfo.getORDER_SETUP_FLAG()) {
                orderBoxV2 = new OrderBoxV2(context, accInfo.getTPProdID());
            }

            if (stkItem.marketType.equals("03")) {
                // Each branch applies the same guard: a plain trade (ORDTYPE_NONE) is always
                // allowed, while price-based actions need a price that is non-null, non-empty and
                // not --.
                if (action == ExecOrderHelper.ORDTYPE_NONE
                        || ((price != null) && !price.equals("") && !price
                        .equals("--"))) {

                    String BusSelVol = "";
                    String BusSell = "";
                    int idx = stkItem.code.indexOf("/");
                    // For a slashed code the sell action reverses both legs. For example, A/B sold
                    // gives B on the first leg and S on the second, while the other actions give S
                    // then B. Single codes use only the first slot.
                    if (action == ExecOrderHelper.ORDTYPE_SELL) {
                        if (idx > -1) {
                            BusSell = "B";
                            BusSelVol = "S";
                        } else {
                            BusSell = "S";
                            BusSelVol = "";
                        }
                    } else {
                        if (idx > -1) {
                            BusSell = "S";
                            BusSelVol = "B";
                        } else {
                            BusSell = "B";
                            BusSelVol = "";
                        }
                    }
                    if (orderBoxV2 != null) {
                        if (hasDefault) {
                            // Option 0 replaces the side with the stored default only for a plain
                            // trade. Any other action, or option 0 being off, falls to the touch
                            // setting under option 2, which maps each leg separately.
                            if (action == 0 && orderBoxV2.isEnable(0)) {
                                if (stkItem.code.indexOf("/") == -1) {
                                    BusSell = AccountUtility.GetDefault_BS(context);
                                } else {
                                    // For a spread, a default of B becomes S then B and a default
                                    // of S becomes B then S, matching the leg pattern above. Any
                                    // other default value fills only the first leg.
                                    String buyBus = AccountUtility.GetDefault_BS(context);
                                    if (buyBus.equals("B")) {
                                        BusSell = "S";
                                        BusSelVol = "B";
                                    } else if (buyBus.equals("S")) {
                                        BusSell = "B";
                                        BusSelVol = "S";
                                    } else {
                                        BusSell = buyBus;
                                        BusSelVol = "";
                                    }
                                }
                            } else if (orderBoxV2.isEnable(2)) {
                                BusSell = AccountUtility.GetTouch_BS(context, BusSell);
                                BusSelVol = AccountUtility.GetTouch_BS(context, BusSelVol);
                            }
                        }

                        if (orderBoxV2.isEnable(10))
                            pvolume = orderBoxV2.getFutureDefaultVol();
                        else
                            pvolume = "1";
                    } else {
                        pvolume = "1";
                    }
                    // code stays null for a single code and is indexed only under the same slash
                    // test.
                    String[] code = stkItem.code.indexOf("/") > -1 ? stkItem.code.split("/") : null;
                    String codes = stkItem.code.indexOf("/") > -1 ? TradeUtility
                            .getInstance().getFutureIdCode(code[0])
                            : TradeUtility.getInstance().getFutureIdCode(
                            stkItem.code);
                    // 單一商品代碼結尾為FF、WW或NN時，以futureDV組出日期
                    String thisCode = stkItem.code;
                    // Assumes a code of at least two characters. When the suffix matches and there
                    // is no slash, the date number is built from the id code joined with futureDV
                    // instead of from the code itself.
                    String spcode = thisCode.substring(thisCode.length() - 2);
                    String cucodes = null;
                    if (null != spcode && stkItem.code.indexOf("/") == -1
                            && (spcode.contains("FF") || spcode.contains("WW") || spcode
                            .contains("NN"))) {
                        cucodes = TradeUtility.getInstance()
                                .getFutureDateNumber(
                                        codes + stkItem.futureDV);
                    } else
                        cucodes = stkItem.code.indexOf("/") > -1 ? TradeUtility
                                .getInstance().getFutureDateNumber(
                                        stkItem.code.split("/")[0]) : TradeUtility
                                .getInstance().getFutureDateNumber(
                                        stkItem.code);
                    String cucodes2 = stkItem.code.indexOf("/") > -1 ? TradeUtility
                            .getInstance().getFutureDateNumber(
                                    stkItem.code.split("/")[1]) : "";
                    TPParameters tpParameters = TPParameters.getInstance();
                    // Stores the clicked price on the shared TPParameters singleton before
                    // dispatch, because the price is not part of the futures array.
                    tpParameters.setFivePrice(price);

                    String[] fodata = getFOOrderStr(
                            "", codes, cucodes, cucodes2, "", "", BusSell,
                            BusSelVol, "", "", pvolume, "");

                    Bundle mapBundle = new Bundle();
                    mapBundle.putStringArray("FODATA", fodata);
                    mapBundle.putParcelable("STKITEM", stkItem);

                    execOrder(context, "FO_Order_Future", mapBundle);
                }
            } else if (stkItem.marketType.equals("04")) {
                if (action == ExecOrderHelper.ORDTYPE_NONE
                        || ((price != null) && !price.equals("") && !price
                        .equals("--"))) {

                    // Only the sell action sells; every other action, including ORDTYPE_NONE,
                    // starts as a buy.
                    String BusSell = "S";
                    if (action == ExecOrderHelper.ORDTYPE_SELL) {
                        BusSell = "S";
                    } else {
                        BusSell = "B";
                    }
                    String BusSelVol = "";
                    String strCallPut = "";
                    // The last character of the name decides call or put. C and P are kept as they
                    // are, and characters equal to the BUY_NAME or SELL_NAME messages map to C and
                    // P. Anything else leaves the slot empty.
                    String strTemp = stkItem.name.substring(
                            stkItem.name.length() - 1, stkItem.name.length());
                    if (strTemp.equals("C") || strTemp.equals("P")) {
                        strCallPut = strTemp;
                    } else if (strTemp.equals(accInfo.getMessage("BUY_NAME"))) {
                        strCallPut = "C";
                    } else if (strTemp.equals(accInfo.getMessage("SELL_NAME"))) {
                        strCallPut = "P";
                    }

                    // The strike is the part of name2[1] before the first C, or before the first P
                    // if there is no C, compared case-insensitively. For example, 18000p gives
                    // 18000. With neither letter the strike stays empty.
                    int idx = stkItem.name2[1].toUpperCase().indexOf("C");
                    String strikePrices = "";
                    if (idx != -1) {
                        strikePrices = stkItem.name2[1].substring(0,
                                stkItem.name2[1].toUpperCase()
                                        .indexOf("C"));
                    } else {
                        idx = stkItem.name2[1].toUpperCase().indexOf("P");
                        if (idx != -1) {
                            strikePrices = stkItem.name2[1].substring(0,
                                    stkItem.name2[1].toUpperCase()
                                            .indexOf("P"));
                        }
                    }

                    String pvol = "1";
                    if (orderBoxV2 != null) {
                        if (hasDefault) {
                            if (action == 0 && orderBoxV2.isEnable(0)) {
                                if (stkItem.code.indexOf("/") == -1) {
                                    BusSell = AccountUtility.GetDefault_BS(context);
                                } else {
                                    // Unlike the futures branch, a default value other than B or S
                                    // here leaves the second leg empty only because it started
                                    // empty.
                                    String buyBus = AccountUtility.GetDefault_BS(context);
                                    if (buyBus.equals("B")) {
                                        BusSell = "S";
                                        BusSelVol = "B";
                                    } else if (buyBus.equals("S")) {
                                        BusSell = "B";
                                        BusSelVol = "S";
                                    } else {
                                        BusSell = buyBus;
                                    }
                                }
                            } else if (orderBoxV2.isEnable(2)) {
                                BusSell = AccountUtility.GetTouch_BS(context, BusSell);
                                BusSelVol = AccountUtility.GetTouch_BS(context, BusSelVol);
                            }
                        }

                        // Uses the option default volume under option 10, otherwise 1. There is no
                        // else branch because pvol already starts at 1.
                        if (orderBoxV2.isEnable(10)) {
                            pvol = orderBoxV2.getOptionDefaultVol();
                        }
                    }
                    TradeUtility tradeUtility = TradeUtility.getInstance();
                    String codes = tradeUtility.getOptionIdCode(stkItem.code);
                    String cucodes = tradeUtility.getOptionDateNumber(stkItem.code);

                    TPParameters tpParameters = TPParameters.getInstance();
                    // As with futures, the price travels on the singleton and not in the option
                    // array.
                    tpParameters.setFivePrice(price);

                    String[] fodata = getFOOrderStr(
                            "", codes, cucodes, "", strikePrices, "", BusSell,
                            BusSelVol, strCallPut, "", pvol, "");

                    Bundle mapBundle = new Bundle();
                    mapBundle.putStringArray("FODATA", fodata);
                    mapBundle.putParcelable("STKITEM", stkItem);

                    execOrder(context, "FO_Order_Option", mapBundle);

                }
            } else if (stkItem.marketType.equals("01")
                    || stkItem.marketType.equals("02")
                    || stkItem.marketType.equals("06")) {
                // The odd-lot codes 0x11 to 0x14 all have bit 0x10 set, so the test is nonzero for
                // all of them and zero for the plain codes 0 to 3. For example, 0x13 & 0x10 =
                // 0x10, and 0x01 & 0x10 = 0.
                if ((action & 0x10) > 0) {
                    // Odd-lot actions stop here with false when odd-lot trading is closed, without
                    // any message.
                    if (!accInfo.isOpenOddLotTrading()) {
                        return false;
                    }

                    // The whole odd-lot action (0x11) is allowed with an empty price, but a price
                    // of -- is rejected for every odd-lot action, including that one.
                    if ((action == ORDERTYPE_ODD_LOT || !TextUtils.isEmpty(price)) && !"--".equals(price)) {
                        String nBS = "B";
                        if (action == ORDERTYPE_ODD_LOT_SELL)
                            nBS = "S";

                        if (orderBoxV2 != null) {
                            if (hasDefault) {
                                // The stored default side applies to the whole odd-lot action and
                                // the price action; buy and sell actions only go through the touch
                                // mapping.
                                if ((action == ORDERTYPE_ODD_LOT || action == ORDERTYPE_ODD_LOT_PRICE)
                                        && orderBoxV2.isEnable(0)) {
                                    nBS = AccountUtility.GetDefault_BS(context);
                                } else if (orderBoxV2.isEnable(2)) {
                                    nBS = AccountUtility.GetTouch_BS(context, nBS);
                                }
                            }
                        }
                        // Odd-lot orders always use product type C and pass the price through
                        // unchanged, with no handling for 0.
                        String pAction = "C";

                        String[] odddata = getSTKOrderStr(stkItem.code, "", "", pAction, nBS, price);

                        Bundle mapBundle = new Bundle();
                        mapBundle.putStringArray("ODDDATA", odddata);
                        mapBundle.putParcelable("STKITEM", stkItem);
                        execOrder(context, "ODDLOT_Order", mapBundle);
                    }
                } else {
                    if (action == ExecOrderHelper.ORDTYPE_NONE
                            || ((price != null) && !price.equals("") && !price
                            .equals("--"))) {

                        String nBS = "B";

                        if (action == ExecOrderHelper.ORDTYPE_SELL) {
                            nBS = "S";
                        }

                        if (orderBoxV2 != null) {
                            if (hasDefault) {
                                if (action == 0 && orderBoxV2.isEnable(0)) {
                                    nBS = AccountUtility.GetDefault_BS(context);
                                } else if (orderBoxV2.isEnable(2)) {
                                    nBS = AccountUtility.GetTouch_BS(context, nBS);
                                }
                            }
                        }

                        String pAction = "C";
                        // Option 6 picks the product type from the stock default kind: 1 gives C,
                        // 2 gives D, 3 gives G. Any other kind, or option 6 being off, keeps C.
                        if (orderBoxV2 != null) {
                            if (orderBoxV2.isEnable(6)) {
                                if (orderBoxV2.getStockDefaultKind().equals("1"))
                                    pAction = "C";
                                else if (orderBoxV2.getStockDefaultKind().equals("2"))
                                    pAction = "D";
                                else if (orderBoxV2.getStockDefaultKind().equals("3"))
                                    pAction = "G";
                            } else
                                pAction = "C";
                        } else
                            pAction = "C";

                        // A price of "0", or no price (possible only for ORDTYPE_NONE, because of
                        // the guard above), is sent as an empty price.
                        String[] sodata = getSTKOrderStr(
                                        stkItem.code,
                                        "",
                                        "",
                                        pAction,
                                        nBS,
                                        (price == null || "0".equals(price)) ? "" : price);

                        Bundle mapBundle = new Bundle();
                        // The stock item travels in the bundle next to the array so the receiving
                        // screen gets both.
                        mapBundle.putStringArray("SODATA", sodata);
                        mapBundle.putParcelable("STKITEM", stkItem);

                        execOrder(context, "SO_Order", mapBundle);
                    }
                }

            } else if (stkItem.marketType.equals("10")) {
                // 海外期貨
                if (action == ExecOrderHelper.ORDTYPE_NONE
                        || ((price != null) && !price.equals("") && !price
                        .equals("--"))) {

                    // The overseas-futures array takes the price directly; the volume slot is left
                    // empty.
                    String nBS = "B";

                    if (action == ExecOrderHelper.ORDTYPE_SELL) {
                        nBS = "S";
                    }

                    if (orderBoxV2 != null) {
                        if (hasDefault) {
                            if (action == 0 && orderBoxV2.isEnable(0)) {
                                nBS = AccountUtility.GetDefault_BS(context);
                            } else if (orderBoxV2.isEnable(2)) {
                                nBS = AccountUtility.GetTouch_BS(context, nBS);
                            }
                        }
                    }

                    String[] eodata = getEOOrderStr(stkItem,
                            "",
                            nBS,
                            price);
                    Bundle mapBundle = new Bundle();
                    mapBundle.putStringArray("EODATA", eodata);
                    mapBundle.putParcelable("STKITEM", stkItem);

                    String eventName = "EO_Order";
                    // Without the V2 order screen every overseas-futures item goes to EO_Order.
                    // With it, type 15 items whose code lacks .IF go to the option screen and all
                    // others go to the futures screen.
                    if (CommonInfo.isUsingOrderScreenV2) {
                        String stkType = stkItem.type;
                        if (stkType != null && stkType.equals("15")
                                && stkItem.code.indexOf(".IF") < 0) {
                            eventName = "EO_Order_Option";
                        } else {
                            eventName = "EO_Order_Future";
                        }
                    }

                    execOrder(context, eventName, mapBundle);
                }
            } else if (MarketType.isHongKang(stkItem.marketType) || MarketType.isUSA(stkItem.marketType) || MarketType.isChina(stkItem.marketType)) {
                TPParameters tpParameters = TPParameters.getInstance();
                // An overseas-stock market without a mark shows an alert and returns false before
                // the price guard is checked.
                boolean exist = tpParameters.hasMark(stkItem.marketType);
                if (!exist) {
                    DialogHelper.showAlertDialog(context, ACCInfo.getInstance().getMessage("ERROR_SUBBROKERAGE_ORDER_REJECT"));
                    return false;
                }
                if (action == ExecOrderHelper.ORDTYPE_NONE
                        || ((price != null) && !price.equals("") && !price
                        .equals("--"))) {

                    String nBS = "B";

                    if (action == ExecOrderHelper.ORDTYPE_SELL) {
                        nBS = "S";
                    }

                    if (orderBoxV2 != null) {
                        if (hasDefault) {
                            if (action == 0 && orderBoxV2.isEnable(0)) {
                                // This branch reads the default and touch sides from the order box
                                // itself, not from AccountUtility as the other branches do.
                                nBS = orderBoxV2.getDefaultBSString();
                            } else if (orderBoxV2.isEnable(2)) {
                                nBS = orderBoxV2.getTouchBSString(nBS);
                            }
                        }
                    }

                    String[] eodata = getGOOrderStr(stkItem,
                            "",
                            nBS,
                            price);
                    Bundle mapBundle = new Bundle();
                    // The overseas-stock array is stored under GODATA; the local name eodata has
                    // no link to the overseas-futures path.
                    mapBundle.putStringArray("GODATA", eodata);
                    mapBundle.putParcelable("STKITEM", stkItem);

                    String eventName = "GO_Order";

                    execOrder(context, eventName, mapBundle);

                }

            }
        }else{
            // Error feedback is given only for the securities product type; other product types
            // just return false.
            if(CommonInfo.productType == CommonInfo.VERSION_SECURITIES){
                String errorMsg = "";
                if (stkItem != null
                        && (stkItem.error == null || stkItem.error.trim().equals(""))
                        && stkItem.marketType != null
                        && TPParameters.getInstance().getTradeList().contains(stkItem.marketType)) {


                }
                // The type is recomputed here, so the message matches the first failing check in
                // checkOrderType.
                int oederType = checkOrderType(stkItem);
                // An unknown result for a market 05 item opens the stock detail page instead of
                // showing a toast. Any other unknown result shows O_STOCK_UNAVAILBLE.
                if (oederType == ExecOrderHelper.OrderType_E_Unknown) {
                    if (stkItem != null && !TextUtils.isEmpty(stkItem.marketType)
                            && "05".equals(stkItem.marketType)) {
                        goStockDetail(stkItem);
                    } else {
                        errorMsg = ACCInfo.getInstance().getMessage(
                                "O_STOCK_UNAVAILBLE");
                    }
                } else {
                    errorMsg = getOrderErrMsg(oederType);
                }
                // Codes that map to an empty message, and the detail-page case, show nothing.
                if (!errorMsg.equals("")) {
                    ToastUtility.showMessage(context, errorMsg);
                }
            }

            return false;
        }

        return true;
    }


    /**
     * Gives a MyForwardOrder context the first chance to open the page. Only when the context does
     * not implement it, or returns false, is the event sent through the EventManager route.
     */
    private void execOrder(Context context, String aplid, Bundle mapBundle) {
        if (context instanceof MyForwardOrder) {

            boolean isOpen = ((MyForwardOrder) context).onForwardOrderPage(aplid, mapBundle);
            if (isOpen) {
                return;
            }

        }

        // aplid becomes the FunctionEvent name and the order bundle goes under Config, the same
        // layout goStockDetail uses for its own event.
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", aplid);

        bundle.putBundle("Config", mapBundle);

        // The context passed in must be an Activity at this point, because it is cast to reach
        // TPLibAdapter.
        TPLibAdapter libAdapter = TPLibAdapter.getInstance((Activity) context);
        libAdapter.getFunction().doFunctionEvent(bundle);
    }
}
