/*
 * Builds the vote-record query for an ID over a date range, one page at a time; all four values
 * are sent as strings, null as "".
 */
package com.drateto.securities.vote.requestdata;

/**
 * 電子投票 TDCC007：投票紀錄查詢
 */
public class TDCC007 extends BaseRQData {

	public void setDATE_END(String value) {
		put("DATE_END", value);
	}

	public void setDATE_START(String value) {
		put("DATE_START", value);
	}

	public void setID_NO(String value) {
		put("ID_NO", value);
	}

	public void setPAGE_INDEX(String value) {
		put("PAGE_INDEX", value);
	}
}
