/*
 * Reads the agenda reply for one meeting: each agenda category is a JSON object, null when absent,
 * and the other fields are strings defaulting to ""; getInfomationString reduces the INFOMATION
 * array to its first file URL.
 */
package com.drateto.securities.vote.responsedata;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 電子投票 TDCC003 回覆：股東會的各類議案、議事資料檔案與投票期限
 */
public class TDCC003Data extends BaseRSData {

	public TDCC003Data(String json) {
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

	public String getDirectorDataTypeName() {
		return str("DIRECTOR_DATA_TYPE_NAME");
	}

	public JSONArray getInfomation() {
		return arr("INFOMATION");
	}

	/** 第一個議事資料檔案的網址，沒有時為 "" */
	public String getInfomationString() {
		JSONArray files = getInfomation();
		// optJSONObject(0) gives null for an empty array or a non-object first entry, so both fall
		// through to "".
		JSONObject first = files == null ? null : files.optJSONObject(0);
		// E.g. INFOMATION [{"FILE_URL":"a.pdf"},{...}] returns "a.pdf"; later entries are ignored.
		return first == null ? "" : first.optString("FILE_URL", "");
	}

	public String getMATTER_VOTE_AMOUNT() {
		return str("MATTER_VOTE_AMOUNT");
	}

	public String getRevocationTime() {
		return str("REVOCATION_TIME");
	}
}
