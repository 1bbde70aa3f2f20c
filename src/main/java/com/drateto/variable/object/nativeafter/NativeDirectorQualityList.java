/*
 * Holds a date plus nested Item rows, each with its own date, share counts, holder and ID kept as
 * unparsed strings.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 董監質設。
 */
public class NativeDirectorQualityList {
	public String date;
	public ArrayList<Item> item;

	public static class Item {
		public String date;
		public String setStockNumber;
		public String reverStockNumber;
		public String setStockMan;
		public String setStockManID;
		public String totalsetStockNumber;
		public String ManAble;
	}
}
