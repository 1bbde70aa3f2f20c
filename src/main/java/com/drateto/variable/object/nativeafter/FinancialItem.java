/*
 * Holds one period of a financial statement as public Strings, period and category first and then
 * the columns in order; StockinfoFinancialObject carries an array of these.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 財務報表一期的各欄(a 起依序)。
 */
public class FinancialItem {
	/** 年季 **/
	public String yq;
	/** 類別 (A/B) **/
	public String t;
	public String a;
	public String b;
	public String c;
	public String d;
	public String e;
	public String f;
	public String g;
	public String h;
	public String i;
	public String j;
	public String k;
	public String l;
	public String m;
	public String n;
	public String o;
	public String p;
	public String q;
	public String r;
	public String s;
	public String u;
}
