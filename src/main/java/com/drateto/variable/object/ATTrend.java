/*
 * Trend result for one code and date, with a list of ATTrendItem rows.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ATTrend {
	public String code;
	public String date;
	
	public ArrayList<ATTrendItem> item;
}
