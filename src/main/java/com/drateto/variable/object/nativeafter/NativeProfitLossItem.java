package com.drateto.variable.object.nativeafter;

/**
 * 損益表(或比率)一季的各項目。
 */
public class NativeProfitLossItem {
	/** 季別 **/
	public String quarter;
	/** 各項目的值 **/
	public String[] data;
	/** 各項目的單位 **/
	public String[] dataUnitStr;
}
