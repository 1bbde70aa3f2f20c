/*
 * Response wrapper holding a single ATItem rather than a list, plus msg and code.
 */
package com.drateto.variable.object;

public class AT {
	public ATItem item;
	public String msg;
	public String code;
}
