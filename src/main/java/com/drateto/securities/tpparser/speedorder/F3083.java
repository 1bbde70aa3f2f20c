/*
 * Parses message rows into items with nine text fields. Besides returning each item, parseRow also
 * appends it to the public f3083Items list.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class F3083 extends WTmsgParserItem<F3083.F3083Item> {
	public static class F3083Item extends RowItem{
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
		 * 融資保證金
		 */
		public String D31 = "";
		/**
		 * 維持保證金
		 */
		public String D35 = "";
		/**
		 * 可用保證金
		 */
		public String D42 = "";
		/**
		 * 合併後可用保證金
		 */
		public String DAT = "";
	}
	
	/**
	 * Every parsed row is appended here and the shown code never clears it, so parsing more
	 * messages with the same instance keeps adding to it.
	 */
	public List<F3083Item> f3083Items = new ArrayList<F3083Item>();

	@Override
	protected F3083Item parseRow(JSONArray keys, List<String> values) {
		// At each position the field name comes from values and the stored text from keys, so
		// values must be at least as long as keys. Empty entries or unknown names leave fields at
		// "".
		F3083Item f3083Item = new F3083Item();
		for (int j=0; j < keys.length(); j++) {
			String key = values.get(j);
			String val = keys.optString(j, "");
			if (key == null || val == null || key.equals("") || val.equals("")) {
				continue;
			}
			if (key.equals("D1")) {
				f3083Item.D1 = val;
			}
			else if (key.equals("D2")) {
				f3083Item.D2 = val;
			}
			else if (key.equals("D3")) {
				f3083Item.D3 = val;
			}
			else if (key.equals("D4")) {
				f3083Item.D4 = val;
			}
			else if (key.equals("D5")) {
				f3083Item.D5 = val;
			}
			else if (key.equals("D31")) {
				f3083Item.D31 = val;
			}
			else if (key.equals("D35")) {
				f3083Item.D35 = val;
			}
			else if (key.equals("D42")) {
				f3083Item.D42 = val;
			}
			else if (key.equals("DAT")) {
				f3083Item.DAT = val;
			}
		}
		
		f3083Items.add(f3083Item);
		
		return f3083Item;
	}
}
