/*
 * Serializable holding for one investment product. It carries quantity, prices, profit figures and
 * totals mostly as strings, with price and the two closed-position totals as doubles.
 * calculateType marks an unrealized ("0") or realized ("1") entry, matching the InvestConstant
 * string constants, and the fields marked for realized profit apply only to the latter. compareTo
 * sets the sort order for lists of these objects, picking its rule by that type.
 */
package com.drateto.finance.sqlite.record;

import java.io.Serializable;

public class InvestProductDataObject implements Serializable, Comparable<InvestProductDataObject>{

    /**
     * Fixed serial version; changing it stops earlier serialized instances from loading.
     */
    private static final long serialVersionUID = -7468471985708717766L;

    private int id;
    private String productId;
    private String stockAmount;
    private String costPrice;
    private double price;
    private String profitAndLoss;
    private String profitAndLossRate;
    private String type;
    private String currPrice;
    private String calculateType;//0:unrealized profit, 1:realized profit
    private String productName;
    private String closePositionDate;//1:realized profit
    private double closedNetProfit;//1:realized profit
    private double closedTotalCost;//1:realized profit
    //a：庫存市值 ＋ b：用目前的總成本換算(計算淨利損＆淨利損率) ＋ c：售出股票市值
    private String totalCost;
    private String stocksNetValue;
    private String closePrice;

    public String getCalculateType() {
        return calculateType;
    }

    public String getClosePositionDate() {
        return closePositionDate;
    }

    public String getClosePrice() {
        return closePrice;
    }

    public double getClosedNetProfit() {
        return closedNetProfit;
    }

    public double getClosedTotalCost() {
        return closedTotalCost;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getCurrPrice() {
        return currPrice;
    }

    public int getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProfitAndLoss() {
        return profitAndLoss;
    }

    public String getProfitAndLossRate() {
        return profitAndLossRate;
    }

    public String getStockAmount() {
        return stockAmount;
    }
    public String getStocksNetValue() {
        return stocksNetValue;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getType() {
        return type;
    }

    public void setCalculateType(String calculateType) {
        this.calculateType = calculateType;
    }

    public void setClosePositionDate(String closePositionDate) {
        this.closePositionDate = closePositionDate;
    }

    public void setClosePrice(String closePrice) {
        this.closePrice = closePrice;
    }

    public void setClosedNetProfit(double closedNetProfit) {
        this.closedNetProfit = closedNetProfit;
    }

    public void setClosedTotalCost(double closedTotalCost) {
        this.closedTotalCost = closedTotalCost;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public void setCurrPrice(String currPrice) {
        this.currPrice = currPrice;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProfitAndLoss(String profitAndLoss) {
        this.profitAndLoss = profitAndLoss;
    }

    public void setProfitAndLossRate(String profitAndLossRate) {
        this.profitAndLossRate = profitAndLossRate;
    }

    public void setStockAmount(String stockAmount) {
        this.stockAmount = stockAmount;
    }

    public void setStocksNetValue(String stocksNetValue) {
        this.stocksNetValue = stocksNetValue;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Chooses the rule from another's calculateType alone, so a sorted list should hold a single
     * type, and another's calculateType must be non-null. Realized entries compare close dates as
     * numbers, unrealized entries compare product ids as text, and any other type returns 0.
     */
    @Override
    public int compareTo(InvestProductDataObject another) {
        if(another.getCalculateType().equals(InvestConstant.VIEW_TYPE_STR_REALIZED_PROFIT)){
            // Long.valueOf throws NumberFormatException for null, empty or non-numeric text, so
            // both realized entries need digit-only closePositionDate values.
            long otherValue = Long.valueOf(another.getClosePositionDate());
            long thisValue = Long.valueOf(this.getClosePositionDate());
            // Descending order: with this at 5 and another at 3 the result is -1, so this sorts
            // first; equal values tie.
            return thisValue == otherValue ? 0 : (thisValue > otherValue ? -1 : 1);
        }else if(another.getCalculateType().equals(InvestConstant.VIEW_TYPE_STR_UNREALIZED_PROFIT)){
            String productId = another.getProductId();
            // Ascending string order on product ids, so "10" sorts before "9"; this productId must
            // be non-null.
            return this.getProductId().compareTo(productId);
        }else{
            // Other types treat every pair as equal, so a stable sort keeps them in their input
            // order.
            return 0;
        }
    }
}
