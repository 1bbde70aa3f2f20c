package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 損益表、現金流量表、財務比率。
 */
public class NativeProfitLoss {
	/** 圖：累計 **/
	public ArrayList<NativeProfitLossItem> pic_total;
	/** 圖：單季 **/
	public ArrayList<NativeProfitLossItem> pic_unit_q;
	/** 表：累計 **/
	public ArrayList<NativeProfitLossItem> list_total;
	/** 表：單季 **/
	public ArrayList<NativeProfitLossItem> list_unit_q;
}
