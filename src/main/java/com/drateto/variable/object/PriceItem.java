/*
 * Holds a price and a volume as text, plus a numeric deal price and volume.
 */
package com.drateto.variable.object;

public class PriceItem {
	/**
	 *  買賣價格
	 * **/
	public String price;
	
	/**
	 *  委買或委賣的量
	 * **/
	public String vol;
	
	/**
	 *  成交價
	 * **/
	public double deal;
	
	/**
	 * 成交量
	 * **/
	public long volume;
}
