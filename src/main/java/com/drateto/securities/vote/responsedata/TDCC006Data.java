/*
 * Reads only MESSAGE from the revoke-vote reply, "" when missing.
 */
package com.drateto.securities.vote.responsedata;

/**
 * 電子投票 TDCC006（撤銷投票）回覆：結果訊息
 */
public class TDCC006Data extends BaseRSData {

	public TDCC006Data(String json) {
		super(json);
	}

	public String getMessage() {
		return str("MESSAGE");
	}
}
