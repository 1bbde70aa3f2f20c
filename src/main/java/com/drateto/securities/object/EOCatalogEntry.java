/*
 * Groups catalog items under one category code, parsing each comma-separated server line into an
 * EntryItem stored under its market type. addItem appends a closing comma, maps the fields by
 * position (tradable flag, quote id code, name, market type) and keeps the item only when at least
 * four fields were read. Only the first item per market type is kept. Because the map is a
 * LinkedHashMap, the list getters return parallel arrays in insertion order.
 */
package com.drateto.securities.object;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 第一層主機回應的item 類別
 *         
 */
public class EOCatalogEntry {

	public static final String EMARK = "EMARK";

	public static final int MIN_ATTR_COUNTS = 4;
	
	public static final String OMARK = "OMARK";
    
    /**
     * Keyed by marketType and kept in insertion order, so index i refers to the same item in every
     * list getter.
     */
    public Map<String, EntryItem> mCatalogEntryMap = new LinkedHashMap<String, EntryItem>();

	public String code;

	public String description;

	public EOCatalogEntry() {
	}

	public EOCatalogEntry(String code, String description) {
		this();
		this.code = code;
		this.description = description;
	}

	/**
	 * A later item whose marketType is already present is dropped; it does not replace the first
	 * one.
	 */
	public void addEntry(EntryItem item) {
		if(item == null) {
			return;
		}
		if(!mCatalogEntryMap.containsKey(item.marketType)) {
			mCatalogEntryMap.put(item.marketType, item);
		}
	}

	public void addItem(String data) {
		addItem(data, false);
	}

	public String[] getCatalogEntryIdCodeList() {
		String[] array = new String[mCatalogEntryMap.size()];
		
		int index = 0;
		for(Map.Entry<String, EntryItem> entry : mCatalogEntryMap.entrySet()) {
			array[index] = entry.getValue().idCode;
			index++;
		}
		return array;
	}

	public EntryItem[] getCatalogEntryList() {
		EntryItem[] array = new EntryItem[mCatalogEntryMap.size()];
		
		int index = 0;
		for(Map.Entry<String, EntryItem> entry : mCatalogEntryMap.entrySet()) {
			array[index] = entry.getValue();
			index++;
		}
		return array;
	}

	public String[] getCatalogEntryMarketTypeList() {
		String[] array = new String[mCatalogEntryMap.size()];
		int index = 0;
		for(Map.Entry<String, EntryItem> entry : mCatalogEntryMap.entrySet()) {
			array[index] = entry.getValue().marketType;
			index++;
		}
		return array;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String[] getNameList() {
		String[] array = new String[mCatalogEntryMap.size()];
		
		int index = 0;
		for(Map.Entry<String, EntryItem> entry : mCatalogEntryMap.entrySet()) {
			array[index] = entry.getValue().cName;
			index++;
		}
		return array;
	}

	public boolean isEmpty() {
		return mCatalogEntryMap == null || mCatalogEntryMap.isEmpty();
	}

    public int size(){
		return isEmpty() ? 0 : mCatalogEntryMap.size();
    }

	/**
	 * Parses e.g. "Y,2330,Name,01" into tradable true, idCode "2330", cName "Name" and marketType
	 * "01"; blank input or input without a comma is skipped.
	 */
	public void addItem(String data, boolean isTXO) {
		if (data == null || data.trim().equals("")) {
			return;
		}

		if (!data.contains(",")) {
			Log.e("MITAKEAPI", "Response data [" + data + "] not complete,skip parser EOSubCatalog data.");
			return;
		}
		// The extra comma closes the last field; without it, the market type after the final comma
		// would never be read.
		data = data + ",";
		final int len = data.length();

		EntryItem item = new EntryItem(this.code);

		// k marks where the current field starts, and count is its position.
		int k = 0;
		int count = 0;
		for (int i = 0; i < len; i++) {
			if (data.charAt(i) == ',') {
				final String field = data.substring(k, i);
				switch (count) {
				case EntryItem.IDX_TRADABLE:// 撮合交易
					// Any value other than "Y" or "y", including empty, gives false.
					item.tradable = "Y".equalsIgnoreCase(field);
					break;
				case EntryItem.IDX_PRICE_PEPORT_CODE:// 第一個是報價的info
					item.idCode = field;
					break;
				case EntryItem.IDX_CNAME:
					item.cName = field;
					break;
				case EntryItem.IDX_MARKETTYPE:
					item.marketType = field;
					break;
				// Fields past the fourth are logged and ignored, and the item is still kept.
				default:
					Log.w("MITAKEAPI", "non-defined value at index "
							+ count + " with value:" + field);
				}
				k = i + 1;
				count++;
			}
		}

		// At this point count is the number of fields, which must reach the minimum of four so
		// that marketType is set.
		if (count >= EntryItem.MIN_ATTR_COUNTS) {
			item.isTXO = isTXO;
			addEntry(item);
		} else {
			// A shorter line, e.g. "Y,2330" with count 2, is logged and not added.
			Log.e("MITAKEAPI",
					"Response data [" + data + "] not complete,values are less than "
							+ EntryItem.MIN_ATTR_COUNTS + " skip parser EOSubCatalog data.");
		}
	}
    
    /**
     * One catalog item; code is the owning entry's category code passed in by addItem, and the IDX
     * constants give each field's comma position.
     */
    public static class EntryItem {
        public static final int IDX_TRADABLE = 0;              //交易資格
        public static final int IDX_PRICE_PEPORT_CODE = 1;     //股票報價代號
        public static final int IDX_CNAME = 2;                 //股票中文名稱
        public static final int IDX_MARKETTYPE = 3;            //市場別
        public static final int MIN_ATTR_COUNTS = 4;            //最小欄位數
        public String code;      //產業別代號
        public String idCode;    //股票代碼
        public String cName;                                  //股票名稱
        public String marketType;                                 //市場別
        public boolean tradable;                                 //交易資格
        public boolean isTXO;                                    //是否為選擇權
        
        public EntryItem (String code){
        	this.code = code;
        }
    }
}
