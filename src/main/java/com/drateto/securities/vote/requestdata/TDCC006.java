package com.drateto.securities.vote.requestdata;

import com.drateto.securities.vote.tel.BaseRQTel;

import org.json.JSONObject;

/**
 * 電子投票 TDCC006：撤銷投票。vote 為投票內容，hash 為其 SHA-1，signature 為憑證簽章
 */
public class TDCC006 extends BaseRQTel {

	public TDCC006() {
		telName = "TDCC006";
	}

	/** flag: "Y" 代理投票, "N" 本人 */
	public void setData(String flag, String signature, JSONObject vote, String hash) {
		setValueToData("AGENT_FLAG", flag);
		setValueToData("SIGNATURE", signature);
		setValueToData("MATTER", vote);
		setValueToData("HASH", hash);
	}
}
