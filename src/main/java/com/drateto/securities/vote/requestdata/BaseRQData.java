/*
 * Collects request fields in a private JSONObject via put, where null becomes "" and a repeated
 * key replaces the earlier value; toString yields the JSON text.
 */
package com.drateto.securities.vote.requestdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 電子投票請求的資料欄位，以 JSON 物件保存；toString 為送出的 data 內容
 */
abstract class BaseRQData {
	private final JSONObject data = new JSONObject();

	protected void put(String key, String value) {
		try {
			data.put(key, value == null ? "" : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
