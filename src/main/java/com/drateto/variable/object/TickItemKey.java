/*
 * String keys for tick items, with each value spelled the same as its constant name; for example,
 * DEAL is "DEAL". Comparing a received string with equals against these constants therefore finds
 * the constant of that name.
 */
package com.drateto.variable.object;

public class TickItemKey {
	/**
	 * All values are distinct, so each key gets its own entry when used in a map or Bundle.
	 */
	public final static String DATE = "DATE";
	public final static String DEAL = "DEAL";
	public final static String BUY = "BUY";
	public final static String SELL = "SELL";
	public final static String VOLUME = "VOLUME";
	public final static String UPDN_PRICE = "UPDN_PRICE";
	public final static String INDEX_PRICE = "INDEX_PRICE";
	public final static String TOTAL_DEAL_MONEY = "TOTAL_DEAL_MONEY";
	public final static String SIMPLE_VOLUME = "SIMPLE_VOLUME";
	public final static String SIMPLE_TOTAL_DEAL_MONEY = "SIMPLE_TOTAL_DEAL_MONEY";
	public final static String RANGE = "RANGE";
	public final static String SPREAD = "SPREAD";
	public final static String UP_STOP_COUNT = "UP_STOP_COUNT";
	public final static String DN_STOP_COUNT = "DN_STOP_COUNT";
	public final static String MID_STOCK_COUNT = "MID_STOCK_COUNT";
	public final static String UP_STOCK_COUNT = "UP_STOCK_COUNT";
	public final static String DN_STOCK_COUNT = "DN_STOCK_COUNT";
	public final static String COMBINE_VOLUME = "COMBINE_VOLUME";
	public final static String COMBINE_ODD_VOLUME = "COMBINE_ODD_VOLUME";
	public final static String ODD_STARTDAY = "ODD_STARTDAY";
	public final static String ODD_STARTDAY_AFTER = "ODD_STARTDAY_AFTER";
	public final static String STARTDAY = "STARTDAY";
}
