/*
 * Plain holder of one item's series lists and price bounds, with no methods. maxPrice and minPrice
 * start at 0; the other object fields start null and the int fields start at 0 until a caller
 * fills them.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class SmallNCData {
	
	public String itemCode;
	public ArrayList<String> range;
	public String centerPrice;
	public float maxPrice = 0;
	public float minPrice = 0;
	public String low;
	public String hi;
	public ArrayList<Float> close;
	public ArrayList<Integer> minute;
	
	public int rangeCount;
	
	public String startDate;
	
	public int startDateOfYear;
	public int startDateOfMonth;
	public int startDateOfDay;
	public int Type;
	
	//内盘 	-1
	//外盘 	1
	public ArrayList<Integer>	idx;
	public int totalMinute;
}
