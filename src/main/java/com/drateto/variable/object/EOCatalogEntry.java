/*
 * Represents one catalog, identified by a code and a description, and collects entries parsed from
 * comma-separated text into an insertion-ordered map keyed by each entry's marketType. addItem
 * parses one record and hands it to addEntry, which keeps only the first entry seen for each
 * marketType. The list getters walk that map in insertion order, so index i in each returned array
 * refers to the same entry.
 */
package com.drateto.variable.object;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class EOCatalogEntry implements IEOCatalogEntry{

	public Map<String,EntryItem> mCatalogEntryMap = new LinkedHashMap<String,EOCatalogEntry.EntryItem>();
	public String code;
	public String description;
	public static final String TAG="EMARK";

	/**
	 * Record fields are addressed by position: the IDX constants map positions 0 to 3 onto
	 * tradable, idCode, cName and marketType.
	 */
	public class EntryItem{

		public static final int IDX_CNAME=2;
		public static final int IDX_PRICE_PEPORT_CODE=1;
		public static final int IDX_TRADABLE=0;
		public static final int IDX_MARKETTYPE=3;
		public static final int MIN_ATTR_COUNTS=4;

		public String cName;
		public String idCode;
		public String code;
		public boolean tradable;
		public String marketType;

		public EntryItem(String code){
			this.code = code;
		}
	}


	public void addItem(String data){
		if(data==null||data.trim().equals("")){
			return ;
		}

		// Appending a comma terminates the last field so the loop below emits it too. Input with
		// no comma at all is logged as incomplete and skipped.
		if(data.contains(",")){
			data = data + ",";
		}else{
			Log.e("MITAKEAPI", "Response data ["+data+"] not complete,skip parser EOSubCatalog data.");
			return;
		}



		// Example: "Y,A01,Name,MT" becomes "Y,A01,Name,MT,". Its four commas give four fields:
		// tradable=true, idCode "A01", cName "Name" and marketType "MT", and attrIdx ends at 4.
		// Empty fields yield empty strings, and fields past the fourth are logged and ignored.
		int count = data.length();
		int pos = 0,preMark = 0,attrIdx=0;
		EntryItem entryItem = new EntryItem(code);
		while(pos < count){
			char c = data.charAt(pos);
			String s;
			if(c == ','){
				s = data.substring(preMark, pos);
				switch(attrIdx){
				case EntryItem.IDX_TRADABLE:
					// Only "Y", in either case, sets true; any other value sets false.
					entryItem.tradable=s!=null&&s.equalsIgnoreCase("Y");
					break;
				case EntryItem.IDX_CNAME:
					entryItem.cName = s;
					break;
				case EntryItem.IDX_PRICE_PEPORT_CODE:
					entryItem.idCode = s;
					break;
				case EntryItem.IDX_MARKETTYPE:
					entryItem.marketType=s;
					break;
				default:
					Log.w("MITAKEAPI","non-defined value at index "+attrIdx+" with value:"+s);
				}

				preMark = pos + 1 ;
				attrIdx++;
			}
			pos++;
		}
		// attrIdx equals the number of fields found, which must reach the minimum of four so that
		// marketType is set.
		boolean isSuccess=attrIdx>=EntryItem.MIN_ATTR_COUNTS;
		if(isSuccess){
			addEntry(entryItem);
		}else{
			Log.e("MITAKEAPI","Response data ["+data+"] not complete,values are less than "+EntryItem.MIN_ATTR_COUNTS+" skip parser EOSubCatalog data.");
			return;
		}
	}

	/**
	 * Null is ignored. A later entry whose marketType is already a key is dropped, so it never
	 * replaces the first one.
	 */
	public void addEntry(EntryItem entry){
		if(entry==null)return;
		if(!mCatalogEntryMap.containsKey(entry.marketType))
			mCatalogEntryMap.put(entry.marketType, entry);
	}

	@Override
	public String[] getNameList(){
		String[] nameList = new String[mCatalogEntryMap.size()];
		int idx=0;
		for(Iterator<Entry<String, EntryItem>> iter=mCatalogEntryMap.entrySet().iterator();iter.hasNext();){
			Entry<String, EntryItem> entry=iter.next();
			nameList[idx]=entry.getValue().cName;
			++idx;
		}

		return nameList;
	}

	@Override
	public String[] getCodeList(){

		return null;
	}

	@Override
	public String[] getCatalogEntryMarketTypeList(){
		String[] marketTypeList = new String[mCatalogEntryMap.size()];
		int idx=0;
		for(Iterator<Entry<String, EntryItem>> iter=mCatalogEntryMap.entrySet().iterator();iter.hasNext();){
			Entry<String, EntryItem> entry=iter.next();
			marketTypeList[idx]=entry.getValue().marketType;
			++idx;
		}

		return marketTypeList;
	}

	@Override
	public String[] getCatalogEntryIdCodeList(){
		String[] idCodeList = new String[mCatalogEntryMap.size()];
		int idx=0;
		for(Iterator<Entry<String, EntryItem>> iter=mCatalogEntryMap.entrySet().iterator();iter.hasNext();){
			Entry<String, EntryItem> entry=iter.next();
			idCodeList[idx]=entry.getValue().idCode;
			++idx;
		}

		return idCodeList;
	}


	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public EOCatalogEntry(){

	}

	public EOCatalogEntry(String code, String description){
		this.code = code;
		this.description = description;
	}

}
