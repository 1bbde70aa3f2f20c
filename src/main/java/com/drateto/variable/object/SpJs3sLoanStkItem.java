/*
 * Plain row holder of a date string plus thirteen public String fields, accessed directly, with no
 * methods.
 */
package com.drateto.variable.object;

/**
 * 資券餘額電文的一列，與 ADLoanStkItem 相同欄位。
 */
public class SpJs3sLoanStkItem {
	public String date;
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
}
