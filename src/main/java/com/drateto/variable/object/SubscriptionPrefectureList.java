/*
 * One offering row with every value held as a String. status carries the "1" to "3" codes that
 * SubscriptionPrefectureData names.
 */
package com.drateto.variable.object;

public class SubscriptionPrefectureList {
    public String code;
    public String name;
    public String sellPrice;
    public String date;
    public String deal; //募資金額
    public String premium; //溢折價
    public String priceDifference; //每股淨值
    public String status; //1 尚未開始 2 可申購 3 已結束
    public String canBuyCount; //可申購的總數
    public String totalSellCount;
}
