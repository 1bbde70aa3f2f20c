/*
 * Holds one trading post, its code and description, and the products it offers, kept in insertion
 * order and keyed by market type. Products come either as objects or as comma-separated attribute
 * strings parsed into an EOTradingPostProduct. The three list getters walk the same map in the
 * same order, so index i in each returned array refers to the same product.
 */
package com.drateto.securities.utility;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EOTradingPost {
	public final static String TAG = "EMARK";
	/**
	 * Inner (non-static) class, so it can only be created through an EOTradingPost instance. The
	 * IDX_ constants give the position of each field in a comma-separated attribute string.
	 */
	public class EOTradingPostProduct{
		public static final int MIN_ATTR_COUNTS = 4;
		public static final int IDX_DEALABLE = 0;
		public static final int IDX_PRICE_PEPORT_CODE = 1;
		public static final int IDX_CNAME = 2;
		public static final int IDX_MARKETTYPE = 3;
		
		public String tradingPostCode;
		public boolean tradable;
		public String idCode;
		public String cName;
		public String marketType;
		public EOTradingPostProduct(String code) {
			tradingPostCode = code;
		}
	}
	public String code;
	public String description;
	/**
	 * LinkedHashMap keeps products in the order they were added, and positional access relies on
	 * this.
	 */
	public Map<String,EOTradingPostProduct> tradingPostProduct = new LinkedHashMap<String,EOTradingPostProduct>(1);

	public EOTradingPost(){}
	public EOTradingPost(String code,String desc){
		this();
		this.code = code;
		this.description = desc;
	}
	public void addProduct(EOTradingPostProduct product) {
		if(product == null) return;
		// The first product for a market type wins; later ones with the same key, including a null
		// key, are ignored.
		if(!tradingPostProduct.containsKey(product.marketType))
		{
			tradingPostProduct.put(product.marketType,product);
		}
	}
	
	public boolean containProduct(String marketType)
	{
		if(marketType == null || marketType.trim().equals(""))
			return false;
		return tradingPostProduct.containsKey(marketType);
	}
	/**
	 * Copies the values into a new array on each call; the index must be between 0 and size-1.
	 */
	public EOTradingPostProduct getTradingPostProductByIndex(int index)
	{
		if(tradingPostProduct == null || tradingPostProduct.isEmpty())
			return null;
		EOTradingPostProduct[] list = new EOTradingPostProduct[tradingPostProduct.size()];
		tradingPostProduct.values().toArray(list);
		return list[index];
	}
	public void addProduct(String productAttr)
	{
		if(productAttr != null && !productAttr.trim().equals("")){
			String name = null;int idx = 0;int start = 0;int stop = 0;
			// The trailing comma lets the scan below end the last field; a string with no comma is
			// rejected as having only one field.
			if(productAttr.contains(",")){
				productAttr += ",";
			}
			else{
				Log.e("MITAKEAPI","Response data ["+productAttr+"] not complete,skip parser EOSubCatalog data.");
				return;
			}
			String buffer = productAttr;
			int len = buffer.length();
			boolean bOK = true;
			EOTradingPostProduct product = new EOTradingPostProduct(this.code);
			// Each comma closes the field that started after the previous comma. For "N,7,B,M2,X,"
			// the fields go to tradable=false, idCode "7", cName "B", marketType "M2", and "X" is
			// logged as extra with idx ending at 5.
			for(int i = 0;i < len;i++)
			{
				if(buffer.charAt(i) == ',')
				{
					stop = i;
					name = buffer.substring(start, stop);
					switch(idx){
					case EOTradingPostProduct.IDX_DEALABLE:
						// Any case of "Y" gives true, and every other value, including an empty
						// field, gives false.
						product.tradable = name != null && name.equalsIgnoreCase("Y") ? true : false;
						break;
					case EOTradingPostProduct.IDX_PRICE_PEPORT_CODE:
						product.idCode = name;
						break;
					case EOTradingPostProduct.IDX_CNAME:
						product.cName = name;
						break;
					case EOTradingPostProduct.IDX_MARKETTYPE:
						product.marketType = name;
						break;
					 default:
						 Log.w("MITAKEAPI","non-defined value at index "+idx+" with value:"+name);
					}
					start = i + 1;
					idx++;
				}
				
			}
			// idx counts the fields found after the trailing comma is appended; e.g. "Y,1,A,B"
			// gives idx 4, the minimum, so that marketType is set.
			bOK = idx >= EOTradingPostProduct.MIN_ATTR_COUNTS;
			// Strings with fewer than four fields, such as "Y,1" (idx 2), are logged and dropped
			// without adding a partial product.
			if(bOK){
				addProduct(product);
			}else
				Log.e("MITAKEAPI","Response data ["+buffer+"] not complete,values are less than "+EOTradingPostProduct.MIN_ATTR_COUNTS+" skip parser EOSubCatalog data.");
		}
	}
	public void removeProduct(String marketType) {
		if(marketType != null && !marketType.trim().equals("")){
			if(!this.tradingPostProduct.containsKey(marketType))
				return;
			tradingPostProduct.remove(marketType);
		}
	}
	/**
	 * Returns an empty array when there are no products, never null.
	 */
	public String[] getProductNameList(){
		String[] list = new String[tradingPostProduct.size()];int i = 0;
		Iterator<String> keys = tradingPostProduct.keySet().iterator();
		while(keys.hasNext()){
			list[i++] = tradingPostProduct.get(keys.next()).cName;
		}
		return list;
	}
	public String[] getProductIdCodeList(){
		String[] list = new String[tradingPostProduct.size()];int i = 0;
		Iterator<String> keys = tradingPostProduct.keySet().iterator();
		while(keys.hasNext()){
			list[i++] = tradingPostProduct.get(keys.next()).idCode;
		}
		return list;
	}
	public String[] getProductMarketTypeList(){
		String[] list = new String[tradingPostProduct.size()];int i = 0;
		Iterator<String> keys = tradingPostProduct.keySet().iterator();
		while(keys.hasNext()){
			list[i++] = tradingPostProduct.get(keys.next()).marketType;
		}
		return list;
	}
}
