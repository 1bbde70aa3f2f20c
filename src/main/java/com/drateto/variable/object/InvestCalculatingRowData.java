/*
 * Int color values for one row of an investment calculation, split into stock, option and shared
 * profit columns.
 */
package com.drateto.variable.object;

public class InvestCalculatingRowData {
    // 股票
    public int nameColor;
    public int countColor;
    public int costColor;

    // 期權
    public int typeColor;
    public int buyColor;
    public int sellColor;
    public int dealColor;
    public int dealAvgColor;

    // 共用
    public int profitColor;
    public int profitRateColor;
}
