/*
 * Reads the login reply's four string fields; a missing field, or reply text that is not JSON,
 * gives "" rather than null.
 */
package com.drateto.securities.vote.responsedata;

/**
 * 電子投票 TDCC001（登入）回覆：約定條款與帳號狀態
 */
public class TDCC001Data extends BaseRSData {

	public TDCC001Data(String json) {
		super(json);
	}

	public String getCONTACT_DATA_STATUS() {
		return str("CONTACT_DATA_STATUS");
	}

	public String getID_DUPLICATE() {
		return str("ID_DUPLICATE");
	}

	public String getLAW_CONTENT() {
		return str("LAW_CONTENT");
	}

	public String getLAW_VERSION() {
		return str("LAW_VERSION");
	}
}
