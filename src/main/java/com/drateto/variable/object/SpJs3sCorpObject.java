/*
 * Holds one stock's result: code and msg, stk and n, sixteen string values in i, f, d and v groups
 * with suffixes 2, 6, 12 and 24, an item list, and left and right line arrays. All are null or 0
 * until a caller fills them.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class SpJs3sCorpObject
{
	/**
	 * periodCount is stored separately, so nothing here keeps it equal to the size of item.
	 */
	public int periodCount;

	public String msg;
	public String code;
	public String stk;
	public String n;
	public String i12;
	public String i24;
	public String i2;
	public String i6;
	public String f12;
	public String f24;
	public String f2;
	public String f6;
	public String d12;
	public String d24;
	public String d2;
	public String d6;
	public String v12;
	public String v24;
	public String v2;
	public String v6;
	/**
	 * The left arrays are int[] and the right arrays are float[], so code filling them must match
	 * each side's type.
	 */
	public ArrayList<SpJs3sCorpObjectItem> item;

	// 以下是資金流狀況分析時使用參數
	// 左 1
	public int[] leftFirstHigh;
	// 左 2
	public int[] leftFirstLow;
	// 左 3
	public int[] leftSecondHigh;
	// 左 4
	public int[] leftSecondLow;
	// 左中心線
	public int[] leftCenter;
	// 右 1
	public float[] rightFirstHigh;
	// 右 2
	public float[] rightFirstLow;
	// 右 3
	public float[] rightSecondHigh;
	// 右 4
	public float[] rightSecondLow;
	// 右中心線
	public float[] rightCenter;

}
