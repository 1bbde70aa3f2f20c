/*
 * Builds the voted-content query with the same three keys as TDCC003, ACCOUNT_NO, MEETING_DATE and
 * STOCK_ID, all as strings.
 */
package com.drateto.securities.vote.requestdata;

/**
 * 電子投票 TDCC005：已投票內容查詢
 */
public class TDCC005 extends BaseRQData {

	public void setACCOUNT_NO(String value) {
		put("ACCOUNT_NO", value);
	}

	public void setMEETING_DATE(String value) {
		put("MEETING_DATE", value);
	}

	public void setSTOCK_ID(String value) {
		put("STOCK_ID", value);
	}
}
