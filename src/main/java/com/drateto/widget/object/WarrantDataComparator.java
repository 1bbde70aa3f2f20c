/*
 * Orders StockWarrant objects by one column key and a direction fixed at construction, for use
 * with sorting calls that take a Comparator. compare picks a field by matching the key against
 * StockWarrant's KEY_ constants, then ranks numeric fields through valueCompare and text fields
 * with String.compareTo; the in/out column is split into a number and a trailing text part.
 * Direction is applied last by negating the result.
 */
package com.drateto.widget.object;

import java.util.Comparator;

public class WarrantDataComparator implements Comparator<StockWarrant> {

	public static final int ASCENDENT = 0;
	public static final int DESCENDENT = 1;
	private int sortColumn;
	private int order;

	/**
	 * Any order other than DESCENDENT, including an unknown number, sorts ascending.
	 */
	public WarrantDataComparator(int sortColumn, int order) {
		this.sortColumn = sortColumn;
		this.order = order;
	}

	/**
	 * Parses both strings as floats and returns 1, -1 or 0. Null or "--" becomes Float.MIN_VALUE,
	 * the smallest positive float, so such a value ranks above any negative number and below any
	 * positive one: "--" against "-0.5" gives 1. Other non-numeric text, such as "12%", makes
	 * Float.parseFloat throw NumberFormatException.
	 */
	private int valueCompare(String vo1, String vo2) {
		int result = 0;
		
		float value1 = vo1 == null || vo1.equals("--") ? Float.MIN_VALUE : Float.parseFloat(vo1);
		float value2 = vo2 == null || vo2.equals("--") ? Float.MIN_VALUE : Float.parseFloat(vo2);				

		if (value1 > value2)
			result = 1;
		else if (value1 < value2)
			result = -1;

		return result;
	}
	
	public int compare(StockWarrant vo1, StockWarrant vo2) {
		int result = 0;
		if (vo1 == null || vo2 == null)
			throw new NullPointerException("One of the compare object is null");

		// A key with no case here, such as KEY_SECURITIES, leaves result 0, so every pair counts
		// as equal.
		switch (sortColumn) {
		case StockWarrant.KEY_TYPE:
			// Text cases call compareTo on the fields directly, so a null field in either row
			// throws NullPointerException, while valueCompare tolerates nulls.
			result = vo1.getmDelar().compareTo(vo2.getmDelar());
			break;
		case StockWarrant.KEY_PRICE_NOW:
			result = vo1.getmType().compareTo(vo2.getmType());
			break;
		case StockWarrant.KEY_UP_DOWN:
			result = valueCompare(vo1.getmPriceNow(), vo2.getmPriceNow());
			break;
		case StockWarrant.KEY_BUY:
			result = valueCompare(vo1.getmUpDown(), vo2.getmUpDown());
			break;
		case StockWarrant.KEY_SELL:
			result = valueCompare(vo1.getmBuy(), vo2.getmBuy());
			break;
		case StockWarrant.KEY_WHOLE:
			result = valueCompare(vo1.getmSell(), vo2.getmSell());
			break;
		case StockWarrant.KEY_PRODUCT_NAME:
			result = valueCompare(vo1.getmWhole(), vo2.getmWhole());
			break;
		case StockWarrant.KEY_PRODUCT_PRICE_NOW:
			result = vo1.getmProductName().compareTo(vo2.getmProductName());
			break;
		case StockWarrant.KEY_PRODUCT_UP_DOWN:
			result = valueCompare(vo1.getmProductPriceNow(), vo2.getmProductPriceNow());
			break;
		case StockWarrant.KEY_PRICE_OF_CONTRACT:
			result = valueCompare(vo1.getProductUpDown(), vo2.getProductUpDown());
			break;
		case StockWarrant.KEY_USE:
			result = valueCompare(vo1.getmPriceforContract(), vo2.getmPriceforContract());
			break;
		case StockWarrant.KEY_INOUTSIDE:
			result = valueCompare(vo1.getmUse(), vo2.getmUse());
			break;
		case StockWarrant.KEY_EFFECT:
			// The in/out value splits at "%": for example, "12.5%價內" splits into "12.5" and "價內".
			// A value without "%", such as "--", is compared whole as the value, with no text.
			int inOutSidePercentIndex1 = vo1.getmInOutSide().indexOf("%");
			int inOutSidePercentIndex2 = vo2.getmInOutSide().indexOf("%");
			String innerRangeValue1 = inOutSidePercentIndex1 < 0 ? vo1.getmInOutSide() : vo1.getmInOutSide().substring(0, inOutSidePercentIndex1);
			String innerRangeText1 = inOutSidePercentIndex1 < 0 ? "" : vo1.getmInOutSide().substring(inOutSidePercentIndex1 + 1);
			String innerRangeValue2 = inOutSidePercentIndex2 < 0 ? vo2.getmInOutSide() : vo2.getmInOutSide().substring(0, inOutSidePercentIndex2);
			String innerRangeText2 = inOutSidePercentIndex2 < 0 ? "" : vo2.getmInOutSide().substring(inOutSidePercentIndex2 + 1);
			
			// The numeric parts decide first; only on a tie, such as "5%價內" against "5%價外", do the
			// text parts decide by String.compareTo.
			result = valueCompare(innerRangeValue1, innerRangeValue2);
			if(result == 0)
				result = innerRangeText1.compareTo(innerRangeText2);
			break;
		case StockWarrant.KEY_IV:
			result = valueCompare(vo1.getmEffect(), vo2.getmEffect());
			break;
		case StockWarrant.KEY_FINAL_DAY:
			result = valueCompare(vo1.getmIV(), vo2.getmIV());
			break;
		case StockWarrant.KEY_LEFT_DAY:
			result = vo1.getmFinalDay().compareTo(vo2.getmFinalDay());
			break;
		case StockWarrant.KEY_LIMIT:
			result = valueCompare(vo1.getmLeftDay(), vo2.getmLeftDay());
			break;
		case StockWarrant.KEY_WARRANT_NAME:
			result = vo1.getmLimit().compareTo(vo2.getmLimit());
			break;
		}

		if (order == DESCENDENT)
			result = result * -1;
		return result;
	}
}
