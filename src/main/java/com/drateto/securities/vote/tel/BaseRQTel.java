package com.drateto.securities.vote.tel;

import android.content.Context;
import android.os.Build;

import com.drateto.securities.R;
import com.drateto.securities.vote.util.VoteInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 電子投票網路傳輸 - 基礎請求
 */
public class BaseRQTel {
	public JSONObject data = new JSONObject(); //放data
	public JSONObject reqHeader = new JSONObject(); //放header
	public JSONObject reqBody = new JSONObject(); //放body
	public JSONObject jsonObj = new JSONObject(); //將header & body 包在一起
	
	public String telName = "";
	public String getTelName() {
		return telName;
	}

	/**
	 * 基礎請求 - 處理表頭,身體
	 */
	public void setAllData() {
		setBody();
		setJSONObj();
	}
	
	/**
	 * 基礎請求 - 處理身體
	 */
	public void setBody() {
		//包 data json 進去
		try {
			reqBody.put("data", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 基礎請求 - 處理表頭
	 * 
	 * @param context 呼叫的Context
	 * @param txId 電文名稱
	 * @param sessionId 連線的sessionId
	 */
	public void setHeader(Context context, String txId, String sessionId) {
		
		String channel = "ANDROID;" + Build.VERSION.SDK_INT; //作業系統資訊
		String deviceId = VoteInfo.getInstance().getIMEI();//手機IMEI
		String hash = ""; //hash，目前沒有
		String lang = "zh-tw";//語系
		String version = context.getResources().getString(R.string.elec_vote_ver);//電子投票ＡＰＰ版本
		String returnCode = "";//回傳代碼
		String returnMsg = "";//回傳訊息
		String txVe = "";
		
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH);
		String txSn =  formatter.format(new Date());//DATE字串

		try {
			reqHeader.put("channel", channel);
			reqHeader.put("deviceId", deviceId);
			reqHeader.put("hash", hash);
			reqHeader.put("language", lang);
			reqHeader.put("txId", txId);
			reqHeader.put("txVe", txVe);
			reqHeader.put("txSn", txSn);
			reqHeader.put("version", version);
			reqHeader.put("sessionId", sessionId);
			reqHeader.put("returnCode", returnCode);
			reqHeader.put("returnMsg", returnMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 基礎請求：將表頭,身體組成一體
	 */
	public void setJSONObj() {
		try {
			jsonObj.put("requestHeader", reqHeader);
			jsonObj.put("requestBody", reqBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 番入String型別資料包成String: {"data":{"key":"value"}
	 * @param key 要放入的key
	 * @param value 要放入的String
	 */
	public void setValueToData(String key, String value) { //放入String
		try {
			data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 番入JSONArray型別資料包成JSONArray: {"data":{"key":[]}
	 * @param key 要放入的key
	 * @param value 要放入的JSONArray
	 */
	public void setValueToData(String key, JSONArray value) {//放入JSONArray
		try {
			data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 番入JSONObject型別資料包成JSONObject: {"data":{"key":{}}
	 * @param key 要放入的key
	 * @param value 要放入的JSONObject
	 */
	public void setValueToData(String key, JSONObject value) {
		try {
			data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
