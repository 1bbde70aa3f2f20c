/*
 * Holds a date, its cell strings and an integer index, with no behaviour.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 四季表的一列。
 */
public class NativeFourSeasonItem {
	public String date;
	public String[] content;
	public int index;
}
