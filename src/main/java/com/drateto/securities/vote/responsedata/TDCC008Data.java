/*
 * Exposes only the LIST array of per-account candidate data, null when absent.
 */
package com.drateto.securities.vote.responsedata;

import org.json.JSONArray;

/**
 * 電子投票 TDCC008 回覆：各帳號的候選人資料
 */
public class TDCC008Data extends BaseRSData {

	public TDCC008Data(String json) {
		super(json);
	}

	public JSONArray getLIST() {
		return arr("LIST");
	}
}
