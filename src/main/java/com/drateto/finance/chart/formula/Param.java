/*
 * Abstract set of formula parameters a user can edit. Subclasses expose indexed items, each with a
 * name, hint, default, value, category and options, for a settings UI. They also copy and reset
 * their values and round-trip them through bytes and JSON under a key from getKEY.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.tools.ChartMessageUtility;

import java.util.Properties;

public abstract class Param {
	//Param 是抽象類，指的是研究者在公式中可指定的參數
	protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();

	/**
	 * Category codes for how an item is entered: picked from options, typed as an integer, or
	 * typed as a float.
	 */
	public static final int CATEGORY_SELECT = 0; // 选择
	public static final int CATEGORY_INTEGER = 1;// 数字
	public static final int CATEGORY_FLOAT = 2; // 浮点数

	public Item[] items;
	/**
	 * Private and unused by the shown methods; subclasses report their own key through getKEY.
	 */
	private String KEY = "Param";

	public abstract Param copy();

	public abstract void copyFrom(Param param);

	public abstract byte[] format();

	public abstract String formatJson();

	public abstract int getCategory(int idx); //取值方式

	public abstract boolean getDefaultSelect(int idx);

	public abstract String getDefaultValue(int idx);

	public abstract String getHint(int idx);

	public abstract String getKEY();

	public abstract String getName(int idx);

	public abstract String[] getOption(int idx);

	public abstract boolean getSelect(int idx);

	public abstract int getSize(); //return 數字個數

	public abstract String getValue(int idx);

	public abstract boolean isSelectable(int idx);

	public abstract void parse(byte[] data);

	public abstract void parseJson(String json);

	public abstract void reset();

	public abstract void setSelect(int idx, boolean select);

	public abstract boolean setValue(int idx, String value);

	public static class Item {
		public int category;
		String name;
		String[] options;
		int lowerLimit, upperLimit;

		/**
		 * Option-list item; upperLimit is set to 0.
		 */
		public Item(int category, String name, int lowerLimit, String[] options) {
			this(category, name, lowerLimit, 0, options);
		}

		/**
		 * Numeric item with limits and no options.
		 */
		public Item(int category, String name, int lowerLimit, int upperLimit) {
			this(category, name, lowerLimit, upperLimit, null);
		}

		public Item(int category, String name, int lowerLimit, int upperLimit,
				String[] options) {
			this.category = category;
			this.name = name;
			this.lowerLimit = lowerLimit;
			this.upperLimit = upperLimit;
			this.options = options;
		}
	}
}
