/*
 * Builds the candidate query: the constructor names the telegram TDCC008, and setData hands the
 * stock id, meeting date and account array to setValueToData under STOCK_ID, MEETING_DATE and
 * ACCOUNT_LIST.
 */
package com.drateto.securities.vote.requestdata;

import com.drateto.securities.vote.tel.BaseRQTel;

import org.json.JSONArray;

/**
 * 電子投票 TDCC008：查詢帳號的董監事候選人資料
 */
public class TDCC008 extends BaseRQTel {

	public TDCC008() {
		telName = "TDCC008";
	}

	/** accounts: [{"ACCOUNT_NO": ...}, ...] */
	public void setData(String stockId, String meetingDate, JSONArray accounts) {
		setValueToData("STOCK_ID", stockId);
		setValueToData("MEETING_DATE", meetingDate);
		setValueToData("ACCOUNT_LIST", accounts);
	}
}
