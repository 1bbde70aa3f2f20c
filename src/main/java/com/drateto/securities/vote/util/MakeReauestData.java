/*
 * Builds the JSON envelope for electronic-vote requests. getAllRequestData puts a caller's data
 * string under requestBody.data and a header from makeHeaderString under requestHeader. The
 * singleton keeps the session ID and request version between calls, so setSessionID and
 * setRequestVersion must run before getAllRequestData for the header to carry them; until then
 * both are empty strings. The getTDCC…RequestData methods only return the request object's
 * toString.
 */
package com.drateto.securities.vote.util;

import android.os.Build;

import com.drateto.securities.vote.requestdata.TDCC000;
import com.drateto.securities.vote.requestdata.TDCC001;
import com.drateto.securities.vote.requestdata.TDCC002;
import com.drateto.securities.vote.requestdata.TDCC003;
import com.drateto.securities.vote.requestdata.TDCC005;
import com.drateto.securities.vote.requestdata.TDCC007;
import com.drateto.securities.vote.requestdata.TDCC009;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 組電子投票請求：{"requestHeader":{...},"requestBody":{"data":"<data JSON 字串>"}}，
 * 表頭格式與 BaseRQTel 相同；登入（TDCC001）後保存 sessionId 供之後的請求使用
 */
public class MakeReauestData {
	private static MakeReauestData instance;
	private String sessionID = "";
	private String requestVersion = "";

	public static synchronized MakeReauestData getInstance() {
		if (instance == null) {
			instance = new MakeReauestData();
		}
		return instance;
	}

	public void setSessionID(String sessionID) {
		// Null is stored as an empty string, so the header's sessionId is never JSON null.
		this.sessionID = sessionID == null ? "" : sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setRequestVersion(String version) {
		this.requestVersion = version == null ? "" : version;
	}

	public String getTDCC000RequestData(TDCC000 request) {
		return request.toString();
	}

	public String getTDCC001RequestData(TDCC001 request) {
		return request.toString();
	}

	public String getTDCC002RequestData(TDCC002 request) {
		return request.toString();
	}

	public String getTDCC003RequestData(TDCC003 request) {
		return request.toString();
	}

	public String getTDCC005RequestData(TDCC005 request) {
		return request.toString();
	}

	public String getTDCC007RequestData(TDCC007 request) {
		return request.toString();
	}

	public String getTDCC009RequestData(TDCC009 request) {
		return request.toString();
	}

	/**
	 * hash, txVe and returnMsg are always empty, and a null version, sessionId or returnCode
	 * becomes an empty string. The header is returned as JSON text, so getAllRequestData parses it
	 * back.
	 */
	public String makeHeaderString(String txId, String returnCode, String version, String sessionId) {
		JSONObject header = new JSONObject();
		try {
			header.put("channel", "ANDROID;" + Build.VERSION.SDK_INT);
			header.put("deviceId", VoteInfo.getInstance().getIMEI());
			header.put("hash", "");
			header.put("language", "zh-tw");
			header.put("txId", txId);
			header.put("txVe", "");
			// txSn is the current local time as 14 digits: day, month, four-digit year, then
			// 24-hour time. Locale.ENGLISH keeps the digits ASCII on any device locale.
			header.put("txSn", new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH).format(new Date()));
			header.put("version", version == null ? "" : version);
			header.put("sessionId", sessionId == null ? "" : sessionId);
			header.put("returnCode", returnCode == null ? "" : returnCode);
			header.put("returnMsg", "");
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return header.toString();
	}

	public String getAllRequestData(String txId, String data) {
		JSONObject all = new JSONObject();
		try {
			JSONObject body = new JSONObject();
			// data is stored as a string value, so any JSON inside it is escaped text in the
			// output, not a nested object.
			body.put("data", data);
			// Parsing the header text again nests it as an object rather than a string; a
			// request's own returnCode is always empty here.
			all.put("requestHeader", new JSONObject(makeHeaderString(txId, "", requestVersion, sessionID)));
			all.put("requestBody", body);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return all.toString();
	}
}
