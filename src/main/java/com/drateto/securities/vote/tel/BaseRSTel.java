/*
 * Parses the whole reply text in its constructor into public fields that ConnectionManager and the
 * listeners read.
 */
package com.drateto.securities.vote.tel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 電子投票網路傳輸 - 基礎回覆：
 * {"responseHeader":{"txId","returnCode","returnMsg","sessionId"},"responseBody":{"data":{...}}}，
 * data 可為物件或其 JSON 字串。jsonObj 為 data 內容，交給各 TDCC00xData 解析。
 */
public class BaseRSTel {
	public String telName = "";
	public String returnCode = "";
	public String returnMsg = "";
	public String sessionID = "";
	/** 回覆的 Set-Cookie 標頭 */
	public List<String> cookiesHeader;
	public JSONObject jsonObj = new JSONObject();

	public BaseRSTel(String telName, String response, List<String> cookiesHeader) throws JSONException {
		this.telName = telName;
		this.cookiesHeader = cookiesHeader;
		JSONObject root = new JSONObject(response);
		// getJSONObject throws when responseHeader is missing, so such a reply fails construction
		// and ConnectionManager reports onRSFail.
		JSONObject header = root.getJSONObject("responseHeader");
		returnCode = header.optString("returnCode", "");
		returnMsg = header.optString("returnMsg", "");
		sessionID = header.optString("sessionId", "");
		JSONObject body = root.optJSONObject("responseBody");
		if (body != null) {
			Object data = body.opt("data");
			// An object is used as is; a non-empty string is parsed, and bad JSON there also
			// throws; any other value leaves jsonObj as the empty object.
			if (data instanceof JSONObject) {
				jsonObj = (JSONObject) data;
			} else if (data instanceof String && ((String) data).length() > 0) {
				jsonObj = new JSONObject((String) data);
			}
		}
	}

	public String getTelName() {
		return telName;
	}
}
