/*
 * Keeps four total strings on the outer object, while nested Item rows give each person's title,
 * name and own and related counts and rates, all as strings.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 董監持股。
 */
public class NativeSpNewPHold {
	public String TotalGet;
	public String TotalRate;
	public String TotalSet;
	public String RateSet;
	public ArrayList<Item> items;

	public static class Item {
		public String title;
		public String name;
		public String nowGetNumber;
		public String setStockNumber;
		public String setStockRate;
		public String RelationshipGetNumber;
		public String RelationshipSetNumber;
		public String RelationshipSetRate;
	}
}
