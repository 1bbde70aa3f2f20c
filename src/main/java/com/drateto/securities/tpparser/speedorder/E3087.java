/*
 * Reads message rows into items with five text fields and turns an item's D20 code into a Chinese
 * currency name.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class E3087 extends WTmsgParserItem<E3087.E3087Item>{
	public static class E3087Item extends RowItem{
		public String D20 = "";
		public String D82 = "";
		public String DAU = "";
		public String D84 = "";
		public String D77 = "";
		
		/**
		 * 回傳幣別中文
		 * 如果D20為空，回傳N/A
		 */
		public String getCurrencyName(){
			// Matches exact codes only. An empty D20 gives N/A, the five listed codes give their
			// names, and any other code, including a lowercase one, gives 未定義.
			if(TextUtils.isEmpty(D20)){
				return "N/A";
			}else if(D20.equals("NTD")){
				return "約當台幣";
			}else if(D20.equals("TWD")){
				return "台幣";
			}else if(D20.equals("USD")){
				return "美元";
			}else if(D20.equals("CNY")){
				return "人民幣";
			}else if(D20.equals("JPY")){
				return "日幣";
			}else{
				return "未定義";
			}
		}
	}


	@Override
	protected E3087Item parseRow(JSONArray keys, List<String> values) {
		
		E3087Item e3087item = new E3087Item();
		int s = keys.length();
		for (int j=0; j < s; j++) {
			// At each position of keys the field name comes from values and the stored text from
			// keys, so values must be at least as long as keys. Empty entries are skipped and
			// unknown names ignored, leaving those fields at "".
			String key = values.get(j);
			String val = keys.optString(j, "");
			if (key == null || val == null || key.equals("") || val.equals("")) {
				continue;
			}
			if (key.equals("D20")) {
				e3087item.D20 = val;
			}
			else if (key.equals("D82")) {
				e3087item.D82 = val;
			}
			else if (key.equals("DAU")) {
				e3087item.DAU = val;
			}
			else if (key.equals("D84")) {
				e3087item.D84 = val;
			}
			else if (key.equals("D77")) {
				e3087item.D77 = val;
			}
		}
		return e3087item;
		
	}

}
