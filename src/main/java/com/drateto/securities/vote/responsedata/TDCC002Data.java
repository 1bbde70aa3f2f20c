/*
 * Reads one page of the pending-vote reply: LIST as a JSON array, null when absent, and the paging
 * counts as strings that callers must parse, "" when missing.
 */
package com.drateto.securities.vote.responsedata;

import org.json.JSONArray;

/**
 * 電子投票 TDCC002 回覆：待投票的股東會清單（分頁）
 */
public class TDCC002Data extends BaseRSData {

	public TDCC002Data(String json) {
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

	public String getOVERLAP_MEETING_MSG() {
		return str("OVERLAP_MEETING_MSG");
	}
}
