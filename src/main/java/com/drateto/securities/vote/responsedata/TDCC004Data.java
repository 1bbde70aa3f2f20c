/*
 * Reads the vote reply's MESSAGE, LOTTERY and LOTTERY_MSG as strings, each "" when missing or when
 * the reply is not JSON.
 */
package com.drateto.securities.vote.responsedata;

/**
 * 電子投票 TDCC004（投票）回覆：結果訊息與抽獎資訊
 */
public class TDCC004Data extends BaseRSData {

	public TDCC004Data(String json) {
		super(json);
	}

	public String getMessage() {
		return str("MESSAGE");
	}

	public String getLOTTERY() {
		return str("LOTTERY");
	}

	public String getLOTTERY_MSG() {
		return str("LOTTERY_MSG");
	}
}
