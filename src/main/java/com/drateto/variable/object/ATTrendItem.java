/*
 * One trend row with string fields m15, m30, m60, day and week.
 */
package com.drateto.variable.object;

public class ATTrendItem {
	public String m15;
	public String m30;
	public String m60;
	public String day;
	public String week;
}
