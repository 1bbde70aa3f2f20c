/*
 * Dividend list for one stock and date, holding ADDividendItem rows that start as null.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ADDividendList {
	public String stk;
	public String name;
	public String date;
	public ArrayList<ADDividendItem> item;
}
