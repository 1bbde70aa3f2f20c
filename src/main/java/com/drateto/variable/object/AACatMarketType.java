/*
 * Int codes 1 to 7 for market types; 0 matches none of them.
 */
package com.drateto.variable.object;

public class AACatMarketType
{
	public static final int TW = 1;
	public static final int CN = 2;
	public static final int HK = 3;
	public static final int US = 4;
	public static final int FUTURE = 5;
	public static final int OPTION = 6;
	public static final int INTETNATIONAL = 7;
}
