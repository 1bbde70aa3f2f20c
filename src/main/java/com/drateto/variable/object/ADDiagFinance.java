/*
 * Response holder with code and msg status, stock identifiers, and a list of plain string items.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ADDiagFinance {
	public String code;
	public String msg;
	public String stk;
	public String n;
	public ArrayList<String> item;
}
