/*
 * Plain string holder pairing a trend with a strength value for each of three spans, plus stock
 * identity and date.
 */
package com.drateto.variable.object;

public class ADBullBearTrend {
	public String stk;
	public String name;
	public String fname;
	public String date;
	public String week_trend;
	public String week_strong;
	public String moth_trend;
	public String moth_strong;
	public String half_year_trend;
	public String half_year_strong;

}
