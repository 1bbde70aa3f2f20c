/*
 * Parses the reply data once into a JSONObject that subclass getters read through str, obj and
 * arr.
 */
package com.drateto.securities.vote.responsedata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回覆 data 的欄位讀取；缺少的字串欄位為 ""，物件與陣列為 null
 */
abstract class BaseRSData {
	protected final JSONObject data;

	protected BaseRSData(String json) {
		JSONObject parsed;
		try {
			parsed = new JSONObject(json);
		} catch (JSONException e) {
			// Text that is not a JSON object yields an empty object, so every getter then returns
			// its fallback instead of throwing.
			parsed = new JSONObject();
		}
		data = parsed;
	}

	protected String str(String key) {
		return data.optString(key, "");
	}

	protected JSONObject obj(String key) {
		return data.optJSONObject(key);
	}

	protected JSONArray arr(String key) {
		return data.optJSONArray(key);
	}
}
