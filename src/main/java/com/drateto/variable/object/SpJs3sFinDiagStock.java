/*
 * Plain holder of code, msg, n, stk and a list of SpJs3sFinDiagStockObject entries. The list is
 * null until assigned.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * 財務診斷-股市診斷
 *
 */
public class SpJs3sFinDiagStock {
	/* 呼叫狀態 */
	public String code;
	/* 呼叫狀態訊息 */
	public String msg;
	public String n;
	public String stk;

	public ArrayList<SpJs3sFinDiagStockObject> item;

}
