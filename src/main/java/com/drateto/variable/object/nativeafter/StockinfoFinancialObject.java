/*
 * Wraps an array of FinancialItem rows, one per statement period.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 財務報表電文。
 */
public class StockinfoFinancialObject {
	public FinancialItem[] item;
}
