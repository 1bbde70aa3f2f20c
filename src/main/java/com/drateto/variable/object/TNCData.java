/*
 * Chart data for one date: a double[][] tick table with a count, price bounds, a volume maximum
 * and an int[][] range table. Eight int constants run from TICK_HOUR 0 to TICK_VOLUME 7.
 * isDrawVolme starts true and dotCount starts as "2".
 */
package com.drateto.variable.object;

public class TNCData {
	public static final int TICK_HOUR = 0;
	public static final int TICK_MINUTE = 1;
	public static final int TICK_INDEX = 2;
	public static final int TICK_OPEN = 3;
	public static final int TICK_HI = 4;
	public static final int TICK_LOW = 5;
	public static final int TICK_CLOSE = 6;
	public static final int TICK_VOLUME = 7;

    public double[][] tick;
    public int count;
    public String date;
    public double maxPrice;
    public double minPrice;
    public double topPrice;
    public double bottomPrice;
    public int rangeCount;
    public int[][] range;
    public String srcRangeArea;
    public boolean sequence24;
    public int showlinePixel;
    public long maxVolume;
    public boolean isDrawVolme = true;
    public String  dotCount = "2";
}
