/*
 * Builds the logout request, carrying only ID_NO, with null sent as "".
 */
package com.drateto.securities.vote.requestdata;

/**
 * 電子投票 TDCC009：登出
 */
public class TDCC009 extends BaseRQData {

	public void setID_NO(String value) {
		put("ID_NO", value);
	}
}
