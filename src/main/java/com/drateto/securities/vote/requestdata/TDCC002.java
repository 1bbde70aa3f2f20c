/*
 * Builds the pending-vote list request; ID_NO, PAGE_INDEX, SECURITIES and VOTE_STATUS are stored
 * as strings under their own keys, so the page index is sent as text.
 */
package com.drateto.securities.vote.requestdata;

/**
 * 電子投票 TDCC002：待投票清單
 */
public class TDCC002 extends BaseRQData {

	public void setID_NO(String value) {
		put("ID_NO", value);
	}

	public void setPAGE_INDEX(String value) {
		put("PAGE_INDEX", value);
	}

	public void setSECURITIES(String value) {
		put("SECURITIES", value);
	}

	public void setVOTE_STATUS(String value) {
		put("VOTE_STATUS", value);
	}
}
