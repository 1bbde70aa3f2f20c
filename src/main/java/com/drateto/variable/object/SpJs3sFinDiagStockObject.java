/*
 * Plain row holder of thirteen public String fields, set and read directly by other code, with no
 * methods.
 */
package com.drateto.variable.object;

/**
 * 財務診斷(個股)電文的一列，與 ADDiagStockObject 相同欄位。
 */
public class SpJs3sFinDiagStockObject {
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
