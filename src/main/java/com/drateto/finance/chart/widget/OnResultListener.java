/*
 * Callback that receives an integer result code plus any number of integer results.
 */
package com.drateto.finance.chart.widget;

public interface OnResultListener {
	public void onResult(int resultCode, int... result);
}
