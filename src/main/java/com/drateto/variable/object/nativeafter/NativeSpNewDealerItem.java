/*
 * Holds one broker row in which buy, sell, net, rate and the averages all stay strings.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 一家券商的買賣超。
 */
public class NativeSpNewDealerItem {
	public String Brokerage;
	public String buy;
	public String sell;
	public String buysell;
	public String rate;
	public String buyAvg;
	public String sellAvg;
}
