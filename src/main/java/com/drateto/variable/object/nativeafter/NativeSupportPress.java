/*
 * Holds a date and a list of price levels, each with a description and an isDeal flag.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * 支撐壓力。
 */
public class NativeSupportPress {
	public String date;
	public ArrayList<Item> item;

	public static class Item {
		public String value;
		public String describe;
		public boolean isDeal;
	}
}
