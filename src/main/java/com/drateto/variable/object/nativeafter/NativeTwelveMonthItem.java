/*
 * Holds one month across several years; both getters return "--" for a null array, an index past
 * the end or a null slot, so callers need no null checks.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 十二個月表的一列：各年同月的值(item1)與年增率(item2)。
 */
public class NativeTwelveMonthItem {
	public String month;
	public String[] item1;
	public String[] item2;

	/** 第 index 年的值，沒有時為 "--" **/
	public String getItem1(int index) {
		return item1 != null && index < item1.length && item1[index] != null ? item1[index] : "--";
	}

	/** 第 index 年的年增率，沒有時為 "--" **/
	public String getItem2(int index) {
		return item2 != null && index < item2.length && item2[index] != null ? item2[index] : "--";
	}
}
