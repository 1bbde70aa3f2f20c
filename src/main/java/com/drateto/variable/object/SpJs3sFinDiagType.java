/*
 * Plain holder of code, msg, n, stk, an int count and a list of SpJs3sFinDiagTypeObject entries.
 * count is separate from the list, so nothing here keeps the two equal.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * 財務診斷-類腔分析
 *
 */
public class SpJs3sFinDiagType {
	/* 呼叫狀態 */
	public String code;
	/* 呼叫狀態訊息 */
	public String msg;
	public String n;
	public String stk;

	/* 建議項目數量 */
	public int count;

	public ArrayList<SpJs3sFinDiagTypeObject> item;

}
