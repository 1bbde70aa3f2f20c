/*
 * Mutable holder for one news item: title, sn and date/time parts, all plain strings with no
 * checks.
 */
package com.drateto.appwidget.object;

public class NewsData
{

	public String sn;
	public String second;
	public String minute;
	public String hour;
	public String day;
	public String month;
	public String date;
	public String year;
	public String title;

}
