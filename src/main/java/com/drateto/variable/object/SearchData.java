/*
 * Public holder for one search result: the matched STKItem lists for the main, left and right
 * windows, each with its count, plus a total.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class SearchData {
	/** 查詢後的股票資料 */
	public ArrayList<STKItem> stk;
	/** 查詢結果的筆數 */
	public int count;
	/** 註上筆結果/註碼的筆數*/
	public int total;
	
	/** 查詢後的股票資料（註上視窗左） */
	public ArrayList<STKItem> leftStk;
	/** 查詢結果的筆數(註上視窗左)(複委託) */
	public int leftCount;

	/** 查詢後的股票資料(註上視窗右)(複委託) */
	public ArrayList<STKItem> rightStk;
	/** 查詢結果的筆數(註上視窗右)(複委託) */
	public int rightCount;
}
