/*
 * Plain quote record whose fields, price included, are all strings and null until assigned.
 */
package com.drateto.variable.object;

public class SpJs3sStock {

	public String code;
	/** 报价时间 */
	public String date;
	public String time;
	public String futureCode;
	public String optionCode;
	public String price;
	public String name;
}
