/*
 * Holds one warrant row in which every field is an unparsed string.
 */
package com.drateto.variable.object.nativeafter;

/**
 * 一檔相關權證。
 */
public class NativeRelateWarrants {
	public String type;
	public String stock_code;
	public String stock_name;
	public String price;
	public String expire_date;
}
