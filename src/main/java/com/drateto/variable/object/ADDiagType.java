/*
 * Response holder like ADDiagStock, whose count is a separate field that is not derived from
 * item's size.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ADDiagType {
	public String code;
	public String msg;
	public String stk;
	public String n;
	public int count;
	public ArrayList<ADDiagTypeObject> item;
}
