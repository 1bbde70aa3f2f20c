/*
 * Holds one year's dividend figures as unparsed strings and has no behaviour.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 一年的股利：現金、盈餘配股、公積配股、合計。
 */
public class NativeDividenditem {
	public String date;
	public String rentYear;
	public String cash;
	public String surplus;
	public String reserve;
	public String total;
}
