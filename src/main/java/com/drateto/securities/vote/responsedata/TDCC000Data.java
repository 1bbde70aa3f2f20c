package com.drateto.securities.vote.responsedata;

/**
 * 電子投票 TDCC000 回覆：UPDATE_FLAG 為 "F" 時必須更新版本
 */
public class TDCC000Data extends BaseRSData {

	public TDCC000Data(String json) {
		super(json);
	}

	public String getUPDATE_FLAG() {
		return str("UPDATE_FLAG");
	}
}
