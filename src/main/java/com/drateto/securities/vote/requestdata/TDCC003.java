/*
 * Builds the agenda query for one account, stock and meeting date, each value stored as a string
 * under its same-named key.
 */
package com.drateto.securities.vote.requestdata;

/**
 * 電子投票 TDCC003：股東會議案查詢
 */
public class TDCC003 extends BaseRQData {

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
