/*
 * A plain data holder for one row, with eleven public string fields named a to k.
 */
package com.drateto.variable.object;

/**
 * 財務診斷(類別)的一列，欄位依序為各欄的值。
 */
public class ADDiagTypeObject {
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
}
