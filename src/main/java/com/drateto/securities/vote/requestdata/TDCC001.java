/*
 * Builds the login request from CA type, ID number and signature, each stored under its same-named
 * key through put.
 */
package com.drateto.securities.vote.requestdata;

/**
 * 電子投票 TDCC001：登入（憑證簽章）
 */
public class TDCC001 extends BaseRQData {

	public void setCA_TYPE(String value) {
		put("CA_TYPE", value);
	}

	public void setID_NO(String value) {
		put("ID_NO", value);
	}

	public void setSIGNATURE(String value) {
		put("SIGNATURE", value);
	}
}
