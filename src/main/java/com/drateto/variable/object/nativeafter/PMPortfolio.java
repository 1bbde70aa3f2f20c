/*
 * Holds one date's totals plus float maxMoney and minMoney; items holds one Month per month, each
 * wrapping its own Item list.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 產銷組合。
 */
public class PMPortfolio {
	public String date;
	public String monthAddRate;
	public String totalMoney;
	public String totalYearMoney;
	public float maxMoney;
	public float minMoney;
	/** 各月的產銷組合 **/
	public ArrayList<Month> items;

	public static class Month {
		public ArrayList<Item> list;
	}

	public static class Item {
		public String date;
		public String itemName;
		public String money;
		public String rate;
	}
}
