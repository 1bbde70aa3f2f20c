/*
 * Serializable record for one invest entry, either a held position or a closed trade. Most amounts
 * are kept as display strings, while the closed-trade totals and price are doubles. compareTo
 * picks its ordering from the argument's calculateType: "1" sorts closed trades by
 * closePositionDate, largest value first; "0" sorts holdings by productId in ascending string
 * order; any other value reports equal. Sorting a list therefore needs calculateType set on every
 * element and, for history rows, a closePositionDate that parses as a long.
 */
package com.drateto.widget.invest;

import java.io.Serializable;

public class InvestProductDataObject implements Serializable , Comparable<InvestProductDataObject>{

	/**
	 * Fixed serial id; deserialization checks it against the stream, so changing it makes earlier
	 * serialized copies unreadable.
	 */
	private static final long serialVersionUID = -7468471985708717766L;

	private String profitAndLoss;

    private String profitAndLossRate;

    private String currPrice;

    private String totalCost;

    private String stocksNetValue;

    private String productId;

    private String productName;

    private String stockAmount;

    /**
     * Kind of entry; compareTo reads it as "1" (closed history) or "0" (holding), using the string
     * constants in InvestConstant.
     */
    private String calculateType;

    private double price;

    private String type ;

    private int id;

    private String costPrice;        //已實現損益項目

    private String closePrice;       //已實現損益項目

    private double closedNetProfit;  //已實現損益項目

    private double closedTotalCost;  //已實現損益項目

    /**
     * Parsed with Long.valueOf when history rows are sorted, so a null or non-numeric value makes
     * compareTo throw NumberFormatException.
     */
    private String closePositionDate; //已實現損益項目

    /**
     * The getter and setter hand over the same array reference, so changes through either side
     * show in the other.
     */
    private String[] productName2;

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
    public String[] getProductName2(){
    	return productName2;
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
    public void setProductName2(String[] productName2){
    	this.productName2 = productName2;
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
     * Only the argument's calculateType chooses the branch, so comparing a history entry with a
     * holding uses whichever rule the argument selects; a null calculateType on the argument
     * throws NullPointerException.
     */
    @Override
    public int compareTo(InvestProductDataObject item) {
        //歷史資料以日期排序 新-->舊
        if(item.getCalculateType().equals(InvestConstant.VIEW_TYPE_STR_REALIZED_PROFIT)){
            // Example: if this closePositionDate is "5" and the argument's is "3", dateComp 5 >
            // datePrev 3 returns -1, so the larger value sorts first.
            long datePrev = Long.valueOf(item.getClosePositionDate());
            long dateComp = Long.valueOf(this.getClosePositionDate());
            if(dateComp == datePrev)
                return 0;
            else return dateComp > datePrev ? -1 : 1;
        }
        //庫存以代號排序 小-->大
        if(item.getCalculateType().equals(InvestConstant.VIEW_TYPE_STR_UNREALIZED_PROFIT)){
            String prevProductId = item.getProductId();
            String currProductId = this.getProductId();
            // Plain String comparison is lexicographic, so "10" sorts before "9"; a null productId
            // on this object throws NullPointerException.
            return currProductId.compareTo(prevProductId);
        }
        // Any calculateType other than "0" or "1" reports the two entries as equal.
        return 0;
    }
}
