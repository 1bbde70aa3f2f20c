/*
 * Orders StockWarrant objects by one column chosen by an index from 0 to 17, ascending or
 * descending. Text columns use String.compareTo directly. Numeric columns go through valueCompare,
 * which parses floats and treats null or "--" as a very large value, so missing values sort last
 * when ascending and first when descending. Column 12 compares the number before "%", then the
 * remaining text. Any other index makes every pair compare equal.
 */
package com.drateto.function.object;

import java.util.Comparator;

public class WarrantDataComparator implements Comparator<StockWarrant> {
	
	private int sortColumn;
	private int order;
	public static final int ASCENDENT = 0;
	public static final int DESCENDENT = 1;
	
	/**
	 * Any order value other than DESCENDENT sorts ascending.
	 */
	public WarrantDataComparator(int col, int order){
		this.sortColumn = col;
		this.order = order;
	}
	
	private int valueCompare(final String sObj1, final String sObj2){
		int result = 0;
		
		// For example, "--" against "1.5" becomes 999999999.999 against 1.5, which gives 1.
		String nullValue = "999999999.999";
		String tmp1 = (sObj1 == null || sObj1.equals("--")) ? nullValue : sObj1;
		String tmp2 = (sObj2 == null || sObj2.equals("--")) ? nullValue : sObj2;
		
		// Text other than null or "--" must parse as a float, or Float.parseFloat throws
		// NumberFormatException.
		float obj1 = Float.parseFloat(tmp1);
		float obj2 = Float.parseFloat(tmp2);
		
		if(obj1 > obj2) result = 1;
		else if(obj1 < obj2) result = -1;
		
		return result;
	}
	
	@Override
	public int compare(final StockWarrant warrant1, final StockWarrant warrant2){
		// Null warrants are rejected outright rather than ordered.
		if(warrant1 == null || warrant2 == null){
			throw(new NullPointerException("One of the compare object is null"));
		}
		
		int result = 0;
		
		switch(sortColumn){
		case 0: 
			result = warrant1.getmDelar().compareTo(warrant2.getmDelar());
			break;
		case 1: 
			result = warrant1.getmType().compareTo(warrant2.getmType());
			break;

		case 2: 
			result = valueCompare(warrant1.getmPriceNow(), warrant2.getmPriceNow());
			break;

		case 3: 
			result = valueCompare(warrant1.getmUpDown(), warrant2.getmUpDown());
			break;

		case 4: 
			result = valueCompare(warrant1.getmBuy(), warrant2.getmBuy());
			break;

		case 5: 
			result = valueCompare(warrant1.getmSell(), warrant2.getmSell());
			break;

		case 6: 
			result = valueCompare(warrant1.getmWhole(), warrant2.getmWhole());
			break;

		case 7: 
			result = warrant1.getmProductName().compareTo(warrant2.getmProductName());
			break;

		case 8: 
			result = valueCompare(warrant1.getmProductPriceNow(), warrant2.getmProductPriceNow());
			break;
			
		case 9: 
			result = valueCompare(warrant1.getProductUpDown(), warrant2.getProductUpDown());
			break;

		case 10: 
			result = valueCompare(warrant1.getmPriceforContract(), warrant2.getmPriceforContract());
			break;

		case 11: 
			result = valueCompare(warrant1.getmUse(), warrant2.getmUse());
			break;

		case 12: 
			//先比較%數字內容
			String inOut1 = warrant1.getmInOutSide();
			String inOut2 = warrant2.getmInOutSide();
			// For example, "12.5%in" splits into "12.5" and "in". Without a "%", the whole string
			// is the number and the remainder is empty.
			int pctIdx1 = inOut1.indexOf("%") < 0 ? inOut1.length() : inOut1.indexOf("%");
			int pctIdx2 = inOut2.indexOf("%") < 0 ? inOut2.length() : inOut2.indexOf("%");
			String pctStr1 = inOut1.substring(0, pctIdx1);
			String otherStr1 = inOut1.substring(Math.min(pctIdx1 + 1, inOut1.length()));
			String pctStr2 = inOut2.substring(0, pctIdx2);
			String otherStr2 = inOut2.substring(Math.min(pctIdx2 + 1, inOut2.length()));
			result = valueCompare(pctStr1, pctStr2);
			if(result == 0){
				//% 數字內容一樣的話再比剩餘文字
				result = otherStr1.compareTo(otherStr2);
			}
			break;

		case 13: 
			result = valueCompare(warrant1.getmEffect(), warrant2.getmEffect());
			break;

		case 14: 
			result = valueCompare(warrant1.getmIV(), warrant2.getmIV());
			break;

		case 15: 
			result = warrant1.getmFinalDay().compareTo(warrant2.getmFinalDay());
			break;

		case 16: 
			result = valueCompare(warrant1.getmLeftDay(), warrant2.getmLeftDay());
			break;

		case 17: 
			result = warrant1.getmLimit().compareTo(warrant2.getmLimit());
			break;				
			
		// An unknown column leaves result at 0, so the sort keeps equal-ranked order.
		default:
			break;
			
		}
		
		// DESCENDENT flips the sign, so 1 becomes -1, and equal pairs stay 0.
		return this.order == DESCENDENT ? (result * -1) : result;
	}
}
