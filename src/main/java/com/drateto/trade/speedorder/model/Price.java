/*
 * Models one price level of a speed-order ladder. It holds the price or flag code, its display
 * text and color, its standing against the current quote (deal price, best-five membership, high,
 * low and limit flags), and the buy and sell order reports resting at that price. Price.instance
 * builds a level from an STKItem quote, and update refreshes deal and best-five state as quotes
 * change. Order reports arrive through insertOrUpdateContract, which sends them to addContract,
 * removeContract or the AlterPriceListener and then rebuilds the side's totals. Both report lists
 * are keyed by bsMode "B" or "S".
 */
package com.drateto.trade.speedorder.model;

import android.text.TextUtils;

import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.utility.DateUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 檔位資訊類別<br>
 * 1.個別檔位資訊<br>
 * 2.價格變更資訊<br>
 * <br>
 * P.S.
 * <pre>
 *     代碼       旗標解釋
 *     M         市價
 *     N         範圍市價
 *     #1        跌停價
 *     #9        漲停價
 *     #5        平盤價
 * </pre>
 */
public class Price implements Comparable<Price>{

    /**
     * Bit flags OR-ed into priceFlag. Each is a distinct power of two, so several can be combined;
     * for example HI|LIMIT_UP gives 5, and NONE (0) means no flag is set.
     */
    public static final int NONE = 0;
    public static final int HI = 1;
    public static final int LOW = 2;
    public static final int LIMIT_UP = 4;
    public static final int LIMIT_DOWN = 8;
    public static final int UNCHANGED = 16;
    public static final int MARKET_PRICE = 32;

    /** 最佳五檔類型 */
    public enum BestFiveType {
        NONE(""),
        BUY("buy"),
        SELL("sell");

        /**
         * Lowercase label returned by getString; NONE maps to the empty string.
         */
        private String type;

        BestFiveType(String type){
            this.type = type;
        }

        public String getString(){
            return this.type;
        }
    }

    /** 檔位資訊 */
    public String priceValue;
    /**
     * Color resource id, chosen by getPriceDefaultColor or forced to white by setMarketPrice.
     */
    public int color_2;
    public BestFiveType bestFiveType;
    /**
     * Set to item.startDay by checkDealPrice when this level is the deal price, and empty
     * otherwise.
     */
    public String volume;
    /**
     * Text built by formatDisplay: a market-price label, a flag label, or the formatted price.
     */
    public String display;
    /**
     * Sum of orderVolume over bidContracts, rebuilt by updateBidAndAskCount and updateOrderVolume.
     * The field is volatile so reads on other threads see the latest total.
     */
    public volatile int bidCount;
    public volatile int bidDealCount;
    public volatile int askCount;
    public volatile int askDealCount;
    /** 報單回報容器 */
    public List<ActiveReport> bidContracts;       // B
    /**
     * Same role as bidContracts, for "S" reports.
     */
    public List<ActiveReport> askContracts;       // S
    /**
     * Plain list searched by hasCachedReport and drained one match at a time by getCachedReport.
     */
    private List<ActiveReport> cacheContracts;
    public boolean isDealPrice;                  // 成交價
    public boolean isBestFive;                   // 是否在最佳五檔之內
    /**
     * Volume taken from buyVolume5 or sellVolume5 at the matched best-five slot, or empty.
     */
    public String bestVolume;
    public boolean isBound;                      // 是否為漲跌停價
    private int priceFlag;                       // 價格旗標(HI/LOW/LIMIT_UP/LIMIT_DOWN/UNCHANGED/MARKET_PRICE)
    private String unit;                         // 商品單位
    public boolean isBaselinePrice;              // 是否為基準價
    /**
     * Defaults to true and changes only through setVisible.
     */
    private boolean visible = true;              // 是否可視
    private boolean isMarketPrice;               // 是否為市價
    /** 當有回報委託改價時觸發 */
    private AlterPriceListener mAlterPriceListener;

    /**
     * Resolves the limit-down, limit-up and unchanged codes to concrete prices from the quote. Any
     * other code, a null item, or an empty quote field returns price unchanged; for example "#9"
     * with upPrice "52.3" gives "52.3", while "M" stays "M". price itself must be non-null because
     * equals is called on it.
     */
    public static String getRealFlagPrice(STKItem stkItem, String price) {
        if (stkItem == null){
            return price;
        }

        if(price.equals("#1")){ // 跌停
            if(!TextUtils.isEmpty(stkItem.downPrice)){
                price = stkItem.downPrice;
            }
        }else if(price.equals("#9")){ // 漲停
            if(!TextUtils.isEmpty(stkItem.upPrice)){
                price = stkItem.upPrice;
            }
        }else if(price.equals("#5")){ // 平盤
            if(!TextUtils.isEmpty(stkItem.yClose)){
                price = stkItem.yClose;
            }
        }
        return price;
    }

    /**
     * Flag codes and the market-price marker get white. Any other price is compared with yClose as
     * floats: 10.5 against 10.0 gives the up color, 9.8 gives the down color, and equal values
     * give the deal-price color. Both strings must then parse as floats, or parseFloat throws
     * NumberFormatException.
     */
    public static int getPriceDefaultColor(String price, String yClose) {
        int color = R.color.white;
        if(!Price.isFlagPrice(price) && !price.equals(MarketType.MarketPrice)) {
            float priceF = Float.parseFloat(price);
            float yCloseF = Float.parseFloat(yClose);
            color = R.color.speedorder_deal_price_color;
            if(priceF > yCloseF) {
                color = R.color.speedorder_upprice_color;
            } else if(priceF < yCloseF) {
                color = R.color.speedorder_downprice_color;
            }
        }
        return color;
    }

    /**
     * The color is computed from yClose before construction. The constructor's initialAttribute
     * resets isBaselinePrice to false, so the flag must be set after construction. setupAttribute
     * runs before formatDisplay so that an isMarketPrice set by setupLimitPrice produces the
     * market-price label.
     */
    public static Price instance(String price, STKItem item, boolean isBaselinePrice) {
        Price pri = new Price(price, Price.getPriceDefaultColor(price, item.yClose));
        pri.setupAttribute(item);
        pri.formatDisplay(item.marketType);
        pri.isBaselinePrice = isBaselinePrice;

        return pri;
    }

    /**
     * True for "M", "N" or MarketType.MarketPrice; null or empty input is false.
     */
    public static boolean isMarketPrice(String _price) {
        if(TextUtils.isEmpty(_price))
            return false;

        return (_price.equals("M") || _price.equals("N") || _price.equals(MarketType.MarketPrice));
    }

    /**
     * Both report lists are wrapped with Collections.synchronizedList, so single calls lock the
     * list, while iteration needs an explicit lock on the list. formatDisplay(null) shows the raw
     * price or its flag label until a market type is supplied.
     */
    public Price(String price, int color_2) {
        // component initialization.
        this.priceValue = price;
        this.color_2 = color_2;
        bidCount = 0;
        bidDealCount = 0;
        askCount = 0;
        askDealCount = 0;
        bidContracts = Collections.synchronizedList(new ArrayList<ActiveReport>());
        askContracts = Collections.synchronizedList(new ArrayList<ActiveReport>());
        cacheContracts = new ArrayList<ActiveReport>();
        initialAttribute();
        formatDisplay(null);
    }

    /**
     * 查詢reportContract
     * @param newOrderParam 新單回報ActiveReport
     * @return 找到的委託，無則為null
     */
    public ActiveReport searchContract(ActiveReport newOrderParam){
        // Searches only the list for the report's bsMode and returns the first contract whose
        // bookNo contains the report's bookNo as a substring. A merged contract such as "A0,A1"
        // therefore matches a report for "A1".
        List<ActiveReport> contracts = getContractList(newOrderParam.bsMode);
        for(ActiveReport ar : contracts){
            if(ar.bookNo.contains(newOrderParam.bookNo)){
                return ar;
            }
        }
        return null;
    }

    public void addContract(ActiveReport newOrderParam){
        // Returns without adding when a contract that isEqual to this report and already holds its
        // bookNo exists.
        if(this.isContractExist(newOrderParam)){
            return;
        }
        List<ActiveReport> contracts = getContractList(newOrderParam.bsMode);
        // Locks the list object itself, the same mutex Collections.synchronizedList uses, so the
        // add and the contains check run as one step.
        synchronized (contracts) {
            contracts.add(newOrderParam);
            if (!contracts.contains(newOrderParam)) {
                contracts.add(newOrderParam);
            }
        }
    }

    /**
     * 比較價格是否與本檔位相等
     * @param oldOrderParam 比對之價格
     * @return 是否相等
     */
    public boolean areEquals(String oldOrderParam) {
        // Flag-coded levels and empty input never match. Otherwise both strings are compared as
        // floats, so "10.50" matches "10.5".
        if(TextUtils.isEmpty(oldOrderParam) || isFlagPrice(this.priceValue))
            return false;

        // priceValue must be numeric here. Flag codes never match and are not parsed.
        if(Float.parseFloat(this.priceValue) == Float.parseFloat(oldOrderParam))
            return true;

        return false;
    }

    /**
     * Returns true as soon as one contract on that side has a non-empty bookNo; an empty list
     * gives false.
     */
    public boolean hasContract(String _bsMode) {
        List<ActiveReport> contracts = getContractList(_bsMode);
        boolean hascontract = false;

        for (ActiveReport ar : contracts) {
            if(!TextUtils.isEmpty(ar.bookNo)){
                hascontract = true;
                break;
            }
        }
        return hascontract;
    }

    /**
     * isMarketPrice, set by setupLimitPrice or setMarketPrice, makes this true even when
     * priceValue is not one of the five flag codes.
     */
    public boolean isFlagPrice(){
        if(isMarketPrice)
            return true;

        return isFlagPrice(this.priceValue);
    }

    /**
     * Recognizes the five codes listed in the class comment. Unlike isMarketPrice(String), it does
     * not include MarketType.MarketPrice.
     */
    public static boolean isFlagPrice(String flagPrice) {
        if(TextUtils.isEmpty(flagPrice))
            return false;

        if (flagPrice.equals("#9")  ||
            flagPrice.equals("#1")  ||
            flagPrice.equals("#5")  ||
            flagPrice.equals("N")   ||
            flagPrice.equals("M"))       return true;
        return false;
    }

    /**
     * Any mode other than "B" counts as sell. The volume is added to the running total rather than
     * replacing it.
     */
    private void updateDelegateVolume(String mode, int deleteVolume){
        if(mode.equals("B")){
            bidCount+=deleteVolume;
        }else{
            askCount+=deleteVolume;
        }
        Logger.debug("{updateDelegateVolume} "+mode+","+bidCount+","+askCount);
    }

    private void updateDealVolume(String mode, int DealVolume){
        if(mode.equals("B")){
            bidDealCount+=DealVolume;
        }else{
            askDealCount+=DealVolume;
        }
        Logger.debug("{updateDealVolume} "+mode+","+bidDealCount+","+askDealCount);
    }

    /**
     * A match needs both isEqual and hasContract for the report's bookNo. Any bsMode other than
     * "B" selects the ask list.
     */
    public boolean isContractExist(ActiveReport newOrderParam){
        List<ActiveReport> contracts;
        if(newOrderParam.bsMode.equals("B")){
            contracts = bidContracts;
        }else{
            contracts = askContracts;
        }
        if(contracts == null || contracts.isEmpty())
            return false;

        for(ActiveReport ar : contracts){
            if(ar.isEqual(newOrderParam) && ar.hasContract(newOrderParam.bookNo)){
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores null or unavailable reports. The method holds this level's monitor and then a lock
     * on ActiveReport.class, so report handling through this method runs one at a time across
     * every Price instance.
     */
    public synchronized void insertOrUpdateContract(ActiveReport ar){
        if(ar == null || !ar.isAvailable()) return;
        synchronized (ActiveReport.class) {
            // Active pushes are dispatched by deal status and action type. Any other report is
            // appended directly to its side's list without a duplicate check.
            if (ar.isActivePush()) {

                ActiveReport contract = searchContract(ar);

                // 回報主動推播時間戳跳躍檢查
                if (contract != null && !checkPushReport(contract, ar)) {
                    Logger.debug("{Timestamp failed skip current push report !!!!!!!!}");
                    return;
                }

                // A deal whose order is not found on this level is dropped. Otherwise
                // removeContract either removes a fully filled contract or moves volume from order
                // to deal.
                if (ar.isDeal()) {
                    if (contract == null) {
                        Logger.debug("[先成交後委託，跳過不處理] == " + ar);
                        return;
                    } else {
                        removeContract(ar);
                    }
                } else {
                    ActiveReport.ActionType action = ar.action;
                    if (action == ActiveReport.ActionType.newOrder) {
                        Logger.debug("【新單】orderVolume="+ar.orderVolume);
                        // A clone is stored, so the stored contract is a separate object from the
                        // incoming report.
                        ActiveReport cloneActiveReport = ar.clone();
                        addContract(cloneActiveReport);
                    } else if (action == ActiveReport.ActionType.Delete) {
                        removeContract(ar);
                    } else if (action == ActiveReport.ActionType.AlterVolume && contract != null) {
                        // Reduces the remaining volume by the cancelled amount; for example 10 - 3
                        // leaves 7. Nothing happens when no matching contract exists.
                        contract.setOrderVolume(contract.orderVolume - ar.detail.getCancelVolume());
                    } else if (action == ActiveReport.ActionType.AlterPrice) {
                        /* 比對回報價格與本檔位價格是否相等，相等則跳過不執行 */
                        BigDecimal nPrice = new BigDecimal(ar.price);
                        // BigDecimal.compareTo ignores scale, so "10.5" and "10.50" count as
                        // equal. priceValue must be numeric here, or the BigDecimal constructor
                        // throws NumberFormatException.
                        BigDecimal oPrice = new BigDecimal(priceValue);
                        if(nPrice.compareTo(oPrice) != 0){
                            // On a real price change the contract is first removed from this
                            // level, then the listener receives both reports so it can place the
                            // order on its new level. With no listener set, the order simply
                            // leaves this level.
                            ActiveReport previousReport = removeContract(ar);
                            if(this.mAlterPriceListener != null){
                                mAlterPriceListener.onPriceChange(this, ar, previousReport);
                            }
                        }
                        else{
                            Logger.debug(">>>>>> Current push price is equals to original price, skip changed! <<<<<<<");
                        }
                    }
                }
            } else {
                getContractList(ar.bsMode).add(ar);
            }
            // Rebuilds the totals for the report's side after every branch that reaches this
            // point; the early returns above skip it.
            updateBidAndAskCount(ar.bsMode);
        }
    }

    /**
     * 檢查推播回報之時間戳是否晚於既有回報
     * @param activeReport 既有回報
     * @param pushActiveReport 推播回報
     * @return 是否接受推播回報
     */
    private boolean checkPushReport(ActiveReport activeReport, ActiveReport pushActiveReport) {
        // Accepts the push when either timestamp is empty. Otherwise it is rejected when
        // compareDate(stored, push) is positive, and also when it is zero unless
        // acceptSameTimeStamp is set.
        Logger.debug("checkPushReport (activeReport) == " + activeReport);
        Logger.debug("checkPushReport (push) == " + pushActiveReport);

        if(!TextUtils.isEmpty(activeReport.timeStamp) && !TextUtils.isEmpty(pushActiveReport.timeStamp)) {
            // Timestamp jumping compare.
            if (ActiveReport.acceptSameTimeStamp) {
                if(DateUtility.compareDate(activeReport.timeStamp, pushActiveReport.timeStamp) > 0)
                    return false;
            } else {
                if (DateUtility.compareDate(activeReport.timeStamp, pushActiveReport.timeStamp) >= 0)
                    return false;
            }
        }
        return true;
    }

    /**
     * Linear scan of the cache using isEqual.
     */
    private boolean hasCachedReport(ActiveReport ar) {
        if(cacheContracts.isEmpty())
            return false;

        for(ActiveReport cached : cacheContracts){
            if(cached.isEqual(ar)){
                return true;
            }
        }
        return false;
    }

    /**
     * 取出並移除快取中相同的回報
     */
    private ActiveReport getCachedReport(ActiveReport ar) {
        // Removes the first match and returns it, so each cached report is handed out once.
        for(int i = 0; i < cacheContracts.size(); i++){
            if(cacheContracts.get(i).isEqual(ar)){
                return cacheContracts.remove(i);
            }
        }
        return null;
    }

    /**
     * 當有回報委改價會觸發, 由於委託回報會透過推播通知，此時會出現欄位內容需要搬移到另一檔位中，所以直接由此處通知，進行影響的檔位轉跳。
     */
    public static interface AlterPriceListener {
        /**
         * 收到改價通知時，先自原檔位刪除後再通知。
         * @param price 原檔位。
         * @param newReport 準備新增之檔位資料。
         * @param oldReport 被刪除之檔位資料。
         */
        void onPriceChange(Price price, ActiveReport newReport, ActiveReport oldReport);
    }

    /**
     * 依回報更新或移除對應的contract資料
     * @param activeReport 委託回報資訊
     * @return 受影響的contract，無則為null
     */
    public synchronized ActiveReport removeContract(ActiveReport activeReport){
        // Returns the contract found by searchContract, even when it was only adjusted and not
        // removed, or null when none is found.
        List<ActiveReport> contracts;
        if(activeReport.bsMode.equals("B")){
            contracts = bidContracts;
        }else{
            contracts = askContracts;
        }
        ActiveReport contract = searchContract(activeReport);

        Logger.debug("{Price.removeContract() } removed contract == " + contract);

        if(contract != null) {
            // Locks the contract object, so edits to its volumes here are serialized with other
            // code that locks the same object.
            synchronized (contract) {
                // A deal with the same bookNo either removes the contract or reduces it. A deal
                // whose bookNo differs from the merged contract's bookNo is passed to
                // contract.deleteContract.
                if (activeReport.isDeal()) { // 成交回報
                    if (activeReport.bookNo.equals(contract.bookNo)) {
                        // Order 5 with deal 5 removes the contract. Order 5 with deal 2 leaves
                        // orderVolume 3 and adds 2 to dealVolume.
                        if (activeReport.dealVolume == contract.orderVolume) {
                            /* 全部成交；刪除資料 */
                            Logger.debug("【全部成交】contract.orderVolume=" + contract.orderVolume + "; report.dealVolume=" + activeReport.dealVolume);
                            contracts.remove(contract);
                        } else {
                            /* 部分成交 */
                            Logger.debug("【部分成交】contract="+contract);
                            Logger.debug("【部分成交】report="+activeReport);
                            int dealVolume = activeReport.dealVolume;
                            contract.setOrderVolume(contract.orderVolume - dealVolume);
                            contract.setDealVolume(contract.dealVolume + dealVolume);
                            Logger.debug("【部分成交】result = "+contract.orderVolume+"("+contract.dealVolume+")");
                        }
                    } else {
                        contract.deleteContract(activeReport.bookNo, contract.deleteOrderParam);
                    }
                } else if (activeReport.isCancel() || activeReport.isAlterPrice()) { // 刪單/改價回報
                    Logger.debug("【刪單|改價】contract.orderVolume=" + contract.orderVolume + "; report.dealVolume=" + activeReport.cancelVolume);
                    contracts.remove(contract);
                }
            }
        }
        return contract;
    }

    /**
     * 委/成交回報後進行委/成交單量更新
     * @param bsMode 該商品的買/賣
     */
    public void updateBidAndAskCount(String bsMode){
        // Rebuilds one side's totals from scratch: clearValue zeroes them, then the list's volumes
        // are summed. For example, two bids with orderVolume 3 and 2 and dealVolume 1 and 0 give
        // bidCount 5 and bidDealCount 1.
        Logger.debug("{Price.updateBidAndAskCount("+bsMode+")}");
        Logger.debug("{=====> Before{("+this.bidCount+","+this.bidDealCount+")|("+this.askCount+","+this.askDealCount+")}}");
        clearValue(bsMode);
        List<ActiveReport> contracts = getContractList(bsMode);
        if(!contracts.isEmpty()) {
            for (ActiveReport ar : contracts) {
                if(bsMode.equalsIgnoreCase("B")){
                    this.bidCount+=ar.orderVolume;
                    this.bidDealCount+=ar.dealVolume;
                } else {
                    this.askCount+=ar.orderVolume;
                    this.askDealCount+=ar.dealVolume;
                }
            }
        }
        Logger.debug("{=====> After{("+this.bidCount+","+this.bidDealCount+")|("+this.askCount+","+this.askDealCount+")}}");
    }

    /**
     * Only "S" and "B" reset anything; any other mode leaves the counts unchanged.
     */
    private void clearValue(String bsMode){
        if(bsMode.equals("S")){
            askCount = 0;
            askDealCount = 0;
        }else if(bsMode.equals("B")){
            bidCount = 0;
            bidDealCount = 0;
        }
    }

    /**
     * True only for DealKind "01", "02" or "06".
     */
    private boolean isStock(String DealKind){
        return DealKind.equals("01") ||
                DealKind.equals("02") ||
                DealKind.equals("06");
    }

    /**
     * 新刪改查這邊統一管理
     * @param bsMode
     * @return reportContracts
     */
    public List<ActiveReport> getContractList(String bsMode){
        // Returns the live list, not a copy, so callers' changes affect this level. Any mode other
        // than "B" or "S" returns null.
        List<ActiveReport> reportContracts = null;
        if(bsMode.equals("B")){
            reportContracts = bidContracts;
        }else if(bsMode.equals("S")){
            reportContracts = askContracts;
        }
        return reportContracts;
    }

    /**
     * 可以得到當前周邊資料可進行刪單部分，只會回傳同一方向的單資訊
     * @param bsMode 買/賣
     */
    public int getDeleteContractCounts(String bsMode){
        // Counts the comma-separated delete params on the side; for example "p1,p2,p3" gives 3,
        // and an empty string gives 0.
        int count = 0;
        String deleteParams = this.getDeleteParams(bsMode);
        if(!TextUtils.isEmpty(deleteParams)){
            String[] contractBookNoList = deleteParams.split(",");
            count = contractBookNoList.length;
        }
        return count;
    }

    /**
     * 取得當前價位可取消量
     * @param bsMode 買/賣
     * @return 數量
     */
    public int getCancelableAmount(String bsMode ) {
        // Sums the cancelable volume of the side's contracts, skipping values that are not
        // positive.
        int amount = 0;
        List<ActiveReport> contracts = null;
        if(bsMode.equals("B")){
            contracts = bidContracts;
        }else if(bsMode.equals("S")){
            contracts = askContracts;
        }
        int countOfConstract = contracts.size();
        for (int i = 0; i < countOfConstract; i ++) {
            ActiveReport ar = contracts.get(i);
            int num = getCancelableVolume(ar);
            if(num > 0)
                amount += num;
        }
        return amount;
    }

    /**
     * The cancelable volume is the contract's remaining orderVolume.
     */
    private int getCancelableVolume(ActiveReport ar){
        int cancelableVolume = ar.orderVolume;
        return cancelableVolume;
    }

    /**
     * Zeroes all four counts and empties both lists; cacheContracts is left as it is.
     */
    public void clearContract(){
        bidCount = 0;
        bidDealCount = 0;
        askCount = 0;
        askDealCount = 0;
        askContracts.clear();
        bidContracts.clear();
    }

    /**
     * 小數點處理方式,進行字串暫存
     * @param productPF
     */
    public void formatDisplay(String productPF){
        // Market price takes precedence over everything. Flag codes come next and show their
        // label. Otherwise the raw priceValue is shown when no format is given, or
        // FinanceFormat.formatPrice is applied with productPF.
        if(isMarketPrice){
            display = "市價";
        }else if(TextUtils.isEmpty(productPF)){
            display = isFlagPrice(priceValue)?
                      getFlagDisplay(priceValue):priceValue;
        }else {
            display = isFlagPrice(priceValue)?
                      getFlagDisplay(priceValue):
                      FinanceFormat.formatPrice(productPF, priceValue);
        }
    }

    /**
     * Null or empty input gives "N/A", and unknown strings pass through unchanged.
     */
    private String getFlagDisplay(String priceValue) {
        if(TextUtils.isEmpty(priceValue)){
            return "N/A";
        }else if(priceValue.equals("#1")){
            return "跌停價";
        }else if(priceValue.equals("#9")){
            return "漲停價";
        }else if(priceValue.equals("#5")){
            return "平盤價";
        }else if(priceValue.equals("N")){
            return "範圍市價";
        }else if(priceValue.equals("M")){
            return "市價";
        }
        return priceValue;
    }

    /**
     * 刪單後將存在contracts的cons刪除bookNO，主要是merge box使用針對欄位bookNo和deleteOrderParam
     * @param bsMode 買/賣
     * @param cancelbookNo 刪除的書號
     * @param cancelDeleteParam 刪除的刪單參數
     */
    public void removeBookNoAndDeleteOrderParam(String bsMode, String cancelbookNo, String cancelDeleteParam)
    {
        // Strips one bookNo and its delete param from the first contract whose merged bookNo
        // contains cancelbookNo. For example, "A1,A2,A3" with "d1,d2,d3", cancelling A2 and d2,
        // becomes "A1,A3" and "d1,d3". When no bookNo remains the contract is removed, and then
        // the order totals for both sides are recomputed.
        List<ActiveReport> contracts = getContractList(bsMode);
        if(contracts == null || contracts.isEmpty())
            return;

        ActiveReport contract;
        StringBuffer deleteOlcParma = new StringBuffer("");
        StringBuffer delteBookNo    = new StringBuffer("");

        boolean isCancel = false;
        for(int i = 0;i < contracts.size();i++){
            contract = contracts.get(i);
            // The containment test is a substring match; the exact token comparison happens in the
            // loop below.
            if(contract.bookNo.contains(cancelbookNo)){
                String[] bookNos  = contract.bookNo.split(",");
                String[] deletes  = contract.deleteOrderParam.split(",");
                for(int j = 0;j < bookNos.length;j++){
                    if(!cancelbookNo.equals(bookNos[j])){
                        delteBookNo.append(bookNos[j]).append(",");
                    }
                }
                //刪除殘留","
                if(delteBookNo.length() > 0 && delteBookNo.charAt(delteBookNo.length()-1) == ','){
                    delteBookNo.deleteCharAt(delteBookNo.length()-1);
                }
                contract.bookNo = delteBookNo.toString();

                for(int j = 0;j < deletes.length;j++){
                    if(!(cancelDeleteParam).equals(deletes[j])){
                        deleteOlcParma.append(deletes[j]).append(",");
                    }
                }
                //刪除殘留","
                if(deleteOlcParma.length() > 0 && deleteOlcParma.charAt(deleteOlcParma.length()-1) == ','){
                    deleteOlcParma.deleteCharAt(deleteOlcParma.length()-1);
                }
                contract.deleteOrderParam = deleteOlcParma.toString();
                isCancel = true;
            }
            // isCancel becomes true only in the matching iteration, so the loop stops after the
            // first contract it changed.
            if(isCancel){
                // bookNo 已清空則移除該委託
                if(TextUtils.isEmpty(contract.bookNo)){
                    contracts.remove(contract);
                }
                updateOrderVolume();
                break;
            }
        }
    }

    /**
     * Recomputes both order totals, holding each list's lock while iterating. The deal counts are
     * not touched.
     */
    private void updateOrderVolume() {
        this.bidCount = 0;
        synchronized (bidContracts) {
            for (ActiveReport ar : bidContracts) {
                this.bidCount += ar.orderVolume;
            }
        }
        this.askCount = 0;
        synchronized (askContracts) {
            for (ActiveReport ar : askContracts) {
                this.askCount += ar.orderVolume;
            }
        }
    }

    /**
     * Joins the non-empty deleteOrderParam values with commas; for example "d1" and "d2,d3" give
     * "d1,d2,d3". With no values the result is the empty string.
     */
    public String getDeleteParams(String bsMode) {
        List<ActiveReport> contracts = getContractList(bsMode);
        StringBuffer buffer = new StringBuffer();
        for (ActiveReport ar : contracts) {
            if(!TextUtils.isEmpty(ar.deleteOrderParam)){
                buffer.append(ar.deleteOrderParam).append(",");
            }
        }

        if(buffer.length() > 0){
            //刪除殘留","
            buffer.deleteCharAt(buffer.length()-1);
        }

        return buffer.toString();
    }

    /**
     * An exact bookNo match returns the whole deleteOrderParam. A merged bookNo is split, and the
     * param at the same index is returned; for example bookNo "A1,A2" with params "d1,d2" gives
     * "d2" for A2. Indexes past the shorter array are never read, and a miss returns the empty
     * string.
     */
    public String getDeleteParams(String bsMode, String contractBookNo) {
        List<ActiveReport> contracts = getContractList(bsMode);
        String result = "";

        if(contracts == null || contracts.isEmpty())
            return result;

        for (int i = 0; i < contracts.size(); i++) {
            ActiveReport ar = contracts.get(i);
            if (ar.bookNo.contains(contractBookNo)) {
                if(ar.bookNo.equals(contractBookNo)){
                    return ar.deleteOrderParam;
                }else {
                    String[] bookNos = ar.bookNo.split(",");
                    String[] deleteOrderParam = ar.deleteOrderParam.split(",");
                    for (int j = 0; j < bookNos.length && j < deleteOrderParam.length; j++) {
                        if (bookNos[j].equals(contractBookNo)) {
                            return deleteOrderParam[j];
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Joins the non-empty bookNo strings of the side with commas; for example "A1" and "A2,A3"
     * give "A1,A2,A3".
     */
    public String getContractBookNo(String bsMode){
        List<ActiveReport> contracts = getContractList(bsMode);
        StringBuffer buffer = new StringBuffer();
        for(ActiveReport ar : contracts){
            if(!TextUtils.isEmpty(ar.bookNo)){
                buffer.append(ar.bookNo).append(",");
            }
        }

        if(buffer.length() > 0){
            //刪除殘留","
            buffer.deleteCharAt(buffer.length()-1);
        }
        return buffer.toString();
    }

    public String getDeletableAskContracts() {
        return getContractBookNo("S");
    }

    public String getDeletableBidContracts() {
        return getContractBookNo("B");
    }

    /**
     * Sums directly from the list rather than reading bidCount, so it reflects the list even
     * before the counts are rebuilt.
     */
    public int getBidVol() {
        int count = 0;
        for (ActiveReport ar: bidContracts) {
            count += ar.orderVolume;
        }
        return count;
    }

    public int getAskVol() {
        int count = 0;
        for (ActiveReport ar: askContracts) {
            count += ar.orderVolume;
        }
        return count;
    }

    public int getBidDealVol() {
        int count = 0;
        for(ActiveReport ar: bidContracts)
            count += ar.dealVolume;
        return count;
    }

    public int getAskDealVol() {
        int count = 0;
        for(ActiveReport ar: askContracts)
            count += ar.dealVolume;
        return count;
    }

    /**
     * Each of these tests masks priceFlag with a single bit.
     */
    public boolean isHiPrice() {
        return (priceFlag&HI) > 0;
    }

    public boolean isLowPrice() {
        return (priceFlag&LOW) > 0;
    }


    public boolean isLimitUp() {
        return (priceFlag&LIMIT_UP) > 0;
    }

    public boolean isLimitDown() {
        return (priceFlag&LIMIT_DOWN) > 0;
    }

    /**
     * Resets quote-derived state only. Contracts, counts, unit, visible and isMarketPrice keep
     * their values.
     */
    public void initialAttribute() {
        volume = "";
        isBestFive = false;
        isDealPrice = false;
        bestFiveType = BestFiveType.NONE;
        bestVolume = "";
        priceFlag = 0;
        isBaselinePrice = false;
        this.isBound = false;
    }

    /**
     * A null quote clears the quote state. Otherwise only deal and best-five state are refreshed,
     * and the flags set by setupLimitPrice stay as they were.
     */
    public void update(STKItem item) {
        if (item == null) {
            initialAttribute();
            return;
        }
        checkDealPrice(item);
        checkBestFive(item);
    }

    public void setupAttribute(STKItem item) {
        checkDealPrice(item);
        setupLimitPrice(item);
        checkBestFive(item);
        unit = item.unit;
    }

    /**
     * Uses an exact string comparison, so "10.50" does not match a deal of "10.5" here, unlike
     * areEquals.
     */
    public void checkDealPrice(STKItem item) {
        if (item.deal.equals(this.priceValue)) {
            this.isDealPrice = true;
            this.volume = item.startDay;
        } else {
            this.isDealPrice = false;
            this.volume = "";
        }
    }

    /**
     * An unchanged price gets only UNCHANGED and returns early. Otherwise the level gets HI or
     * LOW, plus at most one of LIMIT_UP, LIMIT_DOWN or MARKET_PRICE; a price equal to both hi and
     * upPrice gives 1|4 = 5. isBound and isMarketPrice are only ever set to true here.
     */
    public void setupLimitPrice(STKItem item) {
        priceFlag = NONE;
        if(this.priceValue.equals(item.yClose)) {
            priceFlag |= UNCHANGED;
            return ;
        }
        if(this.priceValue.equals(item.hi)) {
            priceFlag |= HI;
        } else if(this.priceValue.equals(item.low)) {
            priceFlag |= LOW;
        }

        if(this.priceValue.equals(item.upPrice)) {
            priceFlag |= LIMIT_UP;
            this.isBound = true;
        } else if(this.priceValue.equals(item.downPrice)) {
            priceFlag |= LIMIT_DOWN;
            this.isBound = true;
        } else if(this.priceValue.equals(MarketType.MarketPrice)) {
            priceFlag |= MARKET_PRICE;
            this.isMarketPrice = true;
        }
    }

    public void clearBestFiveStatus() {
        bestFiveType = BestFiveType.NONE;
        isBestFive = false;
        bestVolume = "";
    }

    /**
     * The buy side is checked first, and the sell side only when no buy price matched. Empty
     * entries and all-zero prices such as "0" or "0.00" are skipped without advancing i, so i
     * counts only the usable entries before the match. For example, buy5 {"", "10.5"} matching
     * 10.5 reads buyVolume5[0].
     */
    public void checkBestFive(STKItem item) {
        clearBestFiveStatus();
        String[] buy5 = item.buyPrice5;
        String[] sell5 = item.sellPrice5;
        if(buy5 != null && buy5.length > 0) {
            int i = 0;
            for(String buy5Item: buy5) {
                if(TextUtils.isEmpty(buy5Item) || buy5Item.matches("^[0]+(\\.[0]+)?$")){
                    continue;
                } else {
                    if(areEquals(buy5Item)) {
                        bestFiveType = BestFiveType.BUY;
                        bestVolume = item.buyVolume5[i];
                        break;
                    }
                    i++;
                }
            }
        }

        if(bestFiveType == BestFiveType.NONE) {
            if(sell5 != null && sell5.length > 0) {
                int i = 0;
                for(String sell5Item: sell5) {
                    if(TextUtils.isEmpty(sell5Item) || sell5Item.matches("^[0]+(\\.[0]+)?$")){
                        continue;
                    } else {
                        if(areEquals(sell5Item)) {
                            bestFiveType = BestFiveType.SELL;
                            bestVolume = item.sellVolume5[i];
                            break;
                        }
                        i++;
                    }
                }
            }
        }

        // Derived from bestFiveType, so it stays consistent with the loops above.
        isBestFive = bestFiveType != BestFiveType.NONE;
    }

    @Override
    public String toString() {
        // Debug summary of the price, flags and counts, with each deal count in parentheses after
        // its order count.
        return new StringBuffer()
                .append("price=").append(priceValue).append(";")
                .append("volume=").append(volume).append(";")
                .append("priceFlag=").append(priceFlag).append(";")
                .append("isDeal=").append(isDealPrice).append(";")
                .append("isBestFive=").append(isBestFive).append(";")
                .append("isBound=").append(isBound).append(";")
                .append("bestFiveType=").append(bestFiveType).append(";")
                .append("bidCount=").append(bidCount)
                .append("(").append(bidDealCount).append(");")
                .append("askCount=").append(askCount)
                .append("(").append(askDealCount).append(");")
                .toString();
    }

    /**
     * Gives the same labels as getFlagDisplay, except that empty input returns "" instead of
     * "N/A".
     */
    public String getPriceValueName() {
        if(TextUtils.isEmpty(priceValue)){
            return "";
        }
        if(priceValue.equals("M")) {
            return "市價";
        }
        if(priceValue.equals("N")) {
            return "範圍市價";
        }
        if(priceValue.equals("#1")) {
            return "跌停價";
        }
        if(priceValue.equals("#9")) {
            return "漲停價";
        }
        if(priceValue.equals("#5")) {
            return "平盤價";
        }
        return priceValue;
    }

    /**
     * A market-price level sends "M" whatever its priceValue.
     */
    public String getOrderPrice() {
        if(isMarketPrice)
            return "M";
        else
            return priceValue;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public void setAlterPriceListener(AlterPriceListener l){
        this.mAlterPriceListener = l;
    }

    public AlterPriceListener getAlterPriceListener(){
        return this.mAlterPriceListener;
    }

    /**
     * Orders levels numerically by float value, and equal values give 0. Both levels must hold
     * numeric prices, or parseFloat throws NumberFormatException.
     */
    @Override
    public int compareTo(Price o) {
        float v1 = Float.parseFloat(priceValue);
        float v2 = Float.parseFloat(o.priceValue);

        if(v1 < v2)
            return -1;
        int i = (v1 > v2) ? 1 : 0;
        return i;
    }

    public boolean isMarketPrice() {
        return isMarketPrice;
    }

    /**
     * Switching market price on forces the color to white; switching it off leaves the color as it
     * was.
     */
    public void setMarketPrice(boolean isMarketPrice){
        this.isMarketPrice = isMarketPrice;
        if(isMarketPrice)
            this.color_2 = R.color.white;
    }
}
