/*
 * Groups NativeMISMonthIncomeItem rows under one year string, with no behaviour.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 一年的月營收。
 */
public class NativeMISMonthIncome {
	public String year;
	public ArrayList<NativeMISMonthIncomeItem> items;
}
