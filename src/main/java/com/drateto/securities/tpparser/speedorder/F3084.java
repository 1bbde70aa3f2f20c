/*
 * Parses message rows into items with nine text fields and derives a buy/sell label from an item's
 * D5 value. Unlike its sibling parsers, its item class is an inner class, so each item belongs to
 * an F3084 instance.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class F3084 extends WTmsgParserItem<F3084.F3084Item> {

	@Override
	protected F3084Item parseRow(JSONArray keys, List<String> values) {
		// Field names come from values and stored text from keys at the same position, so values
		// must be at least as long as keys. Empty or unknown entries leave fields at "".
		F3084Item f3084Item = new F3084Item();
		for (int j=0; j < keys.length(); j++) {
			String key = values.get(j);
			String val = keys.optString(j, "");
			if (key == null || val == null || key.equals("") || val.equals("")) {
				continue;
			}
			if (key.equals("D1")) {
				f3084Item.D1 = val;
			}
			else if (key.equals("D2")) {
				f3084Item.D2 = val;
			}
			else if (key.equals("D3")) {
				f3084Item.D3 = val;
			}
			else if (key.equals("D4")) {
				f3084Item.D4 = val;
			}
			else if (key.equals("D5")) {
				f3084Item.D5 = val;
			}
			else if (key.equals("D32")) {
				f3084Item.D32 = val;
			}
			else if (key.equals("D35")) {
				f3084Item.D35 = val;
			}
			else if (key.equals("D45")) {
				f3084Item.D45 = val;
			}
			else if (key.equals("DAV")) {
				f3084Item.DAV = val;
			}
		}
		
		return f3084Item;
	}

	/**
	 * Declared without static, so items can only be created through an F3084 instance, as parseRow
	 * does.
	 */
	public class F3084Item extends RowItem{
		/**
		 * 交易員工號
		 */
		public String D1 = "";
		/**
		 * 交易盤代號
		 */
		public String D2 = "";
		/**
		 * 交易部代號
		 */
		public String D3 = "";
		/**
		 * 總代號
		 */
		public String D4 = "";
		/**
		 * 商品代號
		 */
		public String D5 = "";
		/**
		 * 原始保證金
		 */
		public String D32 = "";
		/**
		 * 維持保證金
		 */
		public String D35 = "";
		/**
		 * 股票價值
		 */
		public String D45 = "";
		/**
		 * 合併後股票保證金
		 */
		public String DAV = "";
		
		
		/**
		 * 回傳B/S的中文
		 */
		public String getBSModeName(){
			// Reads D5: exactly "B" gives 買進, exactly "S" gives 賣出, and an empty or any other
			// value gives "".
			if(TextUtils.isEmpty(D5)){
				return "";
			}else if(D5.equals("B")){
				return "買進";
			}else if(D5.equals("S")){
				return "賣出";
			}else{
				return "";
			}
		}
	}
	
}
