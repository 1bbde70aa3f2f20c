/*
 * Reads one page of vote records: LIST as a JSON array or null, and PAGE_INDEX, PAGE_SIZE,
 * TOTAL_COUNT and TOTAL_PAGE as strings, "" when absent.
 */
package com.drateto.securities.vote.responsedata;

import org.json.JSONArray;

/**
 * 電子投票 TDCC007 回覆：投票紀錄（分頁）
 */
public class TDCC007Data extends BaseRSData {

	public TDCC007Data(String json) {
		super(json);
	}

	public JSONArray getLIST() {
		return arr("LIST");
	}

	public String getPAGE_INDEX() {
		return str("PAGE_INDEX");
	}

	public String getPAGE_SIZE() {
		return str("PAGE_SIZE");
	}

	public String getTOTAL_COUNT() {
		return str("TOTAL_COUNT");
	}

	public String getTOTAL_PAGE() {
		return str("TOTAL_PAGE");
	}
}
