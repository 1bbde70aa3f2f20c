/*
 * One dividend row; every value, including year and sum, is stored as a string.
 */
package com.drateto.variable.object;

public class ADDividendItem {
	public String CASH;
	public String D1;
	public String D2;
	public String sum;
	public String year;
}
