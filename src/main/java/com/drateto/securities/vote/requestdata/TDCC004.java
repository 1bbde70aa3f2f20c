package com.drateto.securities.vote.requestdata;

import com.drateto.securities.vote.tel.BaseRQTel;

import org.json.JSONObject;

/**
 * 電子投票 TDCC004：送出投票。vote 為投票內容，hash 為其 SHA-1，signature 為憑證簽章
 */
public class TDCC004 extends BaseRQTel {

	public TDCC004() {
		telName = "TDCC004";
	}

	/** flag: "Y" 代理投票, "N" 本人 */
	public void setData(String flag, String signature, JSONObject vote, String hash) {
		setValueToData("AGENT_FLAG", flag);
		setValueToData("SIGNATURE", signature);
		setValueToData("VOTE", vote);
		setValueToData("HASH", hash);
	}
}
