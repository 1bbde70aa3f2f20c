/*
 * Reads the voted-content reply with the same agenda getters as TDCC003Data plus account number
 * and VOTE_DUPLICATE; agenda categories are objects or null, other fields strings or "".
 */
package com.drateto.securities.vote.responsedata;

import org.json.JSONObject;

/**
 * 電子投票 TDCC005 回覆：已投票的內容
 */
public class TDCC005Data extends BaseRSData {

	public TDCC005Data(String json) {
		super(json);
	}

	public String getAccountName() {
		return str("ACCOUNT_NAME");
	}

	public JSONObject getAdmit() {
		return obj("ADMIT_MATTERS");
	}

	public JSONObject getDiscussMatters() {
		return obj("DISCUSS_MATTERS");
	}

	public String getLastVoteTime() {
		return str("LAST_VOTE_TIME");
	}

	public JSONObject getOtherMatters() {
		return obj("OTHER_MATTERS");
	}

	public JSONObject getReportMatters() {
		return obj("REPORT_MATTERS");
	}

	public JSONObject getSpecialMatters() {
		return obj("SPECIAL_MATTERS");
	}

	public String getTitle() {
		return str("TITLE");
	}

	public JSONObject getVoteMatters() {
		return obj("VOTE_MATTERS");
	}

	public String getWeightedVotes() {
		return str("WEIGHTED_VOTES");
	}

	public String getAccountNo() {
		return str("ACCOUNT_NO");
	}

	public String getInfomation() {
		// Unlike TDCC003Data, INFOMATION is read with optString, so an array value comes back as
		// its JSON text, not a JSONArray.
		return str("INFOMATION");
	}

	public String getMATTER_VOTE_AMOUNT() {
		return str("MATTER_VOTE_AMOUNT");
	}

	public String getVoteDuplicate() {
		return str("VOTE_DUPLICATE");
	}
}
