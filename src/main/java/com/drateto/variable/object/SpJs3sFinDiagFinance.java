/*
 * Plain holder of code, msg, n, stk and a list of strings. item is null until assigned.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * 財務診斷-財富診斷
 *
 */
public class SpJs3sFinDiagFinance {

	/* 呼叫狀態 */
	public String code;
	/* 呼叫狀態訊息 */
	public String msg;
	public String n;
	public String stk;

	public ArrayList<String> item;
}
