/*
 * Holds a date plus nested Item rows, one per investee, each keeping amounts, share value, ratio
 * and evaluation as unparsed strings.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 轉投資。
 */
public class NativeInvestInfo {
	public String date;
	public ArrayList<Item> item;

	public static class Item {
		public String name;
		public String this_invest_money;
		public String total_invest_money;
		public String surface_money;
		public String stock_value;
		public String stock_rate;
		public String evaluation;
	}
}
