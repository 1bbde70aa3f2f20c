package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 資產負債表、經營能力。
 */
public class NativeBalanceSheet {
	/** 圖：累計 **/
	public ArrayList<NativeProfitLossItem> pic_total;
	/** 圖：單季 **/
	public ArrayList<NativeProfitLossItem> pic_unit_q;
	/** 表：累計 **/
	public ArrayList<NativeProfitLossItem> list_total;
	/** 表：單季 **/
	public ArrayList<NativeProfitLossItem> list_unit_q;
	/** 比率：累計 **/
	public ArrayList<NativeProfitLossItem> rate_total;
	/** 比率：單季 **/
	public ArrayList<NativeProfitLossItem> rate_unit_q;
}
