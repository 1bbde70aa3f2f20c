/*
 * Stores every figure, rates included, as a display string, so callers must parse a value before
 * computing with it.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 一個月的營收、月均價、月增率、年增率、累計營收、累計年增率。
 */
public class NativeMISMonthIncomeItem {
	public String date;
	public String income;
	public String month_price;
	public String add_rate;
	public String year_add_rate;
	public String total_income;
	public String total_year_add_rate;
}
