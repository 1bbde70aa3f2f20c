/*
 * Both loadFromFile and initFromDratetoLogin end in splitGstk. splitGstk rebuilds CustomListData
 * and GIDs from Gstk, so after either call the two lists match index for index. Group names are
 * parsed separately by setCustomGroupName into mtkGroupNameMap, keyed by 1-based position.
 * getAllGroupCode reads the configured codes that initFromDratetoLogin uses as the group order.
 */
package com.drateto.function.util;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.variable.utility.CommonUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * 自選股資料：自選股檔 ("GSN;…\r\nGstk;…\r\nGroupName;…") 的內容。
 * Gstk is the group list "gid:stock,stock@gid:stock@…"; CustomListData holds its "gid:stocks"
 * segments and GIDs their group ids, in the same order.
 */
public class CustomStockData {

	/** 使用者代碼，換使用者時重新讀檔 */
	public String UniqueID;
	/** 自選股排序 */
	public String GSN;
	/** 自選股股碼 */
	public String Gstk;
	public ArrayList<String> CustomListData = new ArrayList<String>();
	public ArrayList<String> GIDs = new ArrayList<String>();

	/** 看盤自選群組數 (CUSTOMER_Code)、證券群組數，各群組可放的檔數 */
	public int mtkGroupCount = 5;
	public int securitiesGroupCount = 5;
	public int mtkGroupItemCount = 30;
	public int secGroupItemCount = 30;

	/** 群組名稱，以 @ 分開 */
	private String mtkGroupName = "";
	private String securitiesGroupName = "";
	/** 看盤群組序號 ("1" 起) 對應使用者取的名稱 */
	public HashMap<String, String> mtkGroupNameMap = new HashMap<String, String>();

	/**
	 * 讀入自選股檔內容；沒有檔案時沒有群組
	 */
	public void loadFromFile(Context context, byte[] content) {
		// Everything is reset first, so a null or partial file leaves no groups from an earlier
		// load.
		CustomListData.clear();
		GIDs.clear();
		GSN = null;
		Gstk = null;
		setCustomGroupName("", false);
		if (content == null) {
			return;
		}
		String text;
		try {
			text = new String(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = new String(content);
		}
		// Lines are split only on CRLF. A line without ';' or with an unknown key is skipped, and
		// a repeated key keeps its last value.
		for (String line : text.split("\r\n")) {
			// Limit 2 keeps any ';' inside the value.
			String[] pair = line.split(";", 2);
			if (pair.length < 2) {
				continue;
			}
			if (pair[0].equals("GSN")) {
				GSN = pair[1];
			} else if (pair[0].equals("Gstk")) {
				Gstk = pair[1];
			} else if (pair[0].equals("GroupName")) {
				setCustomGroupName(pair[1], false);
			}
		}
		splitGstk();
	}

	private void splitGstk() {
		CustomListData.clear();
		GIDs.clear();
		if (TextUtils.isEmpty(Gstk)) {
			return;
		}
		// Example: Gstk "1:2330,2317@@2:" gives GIDs [1, 2] and CustomListData ["1:2330,2317",
		// "2:"]. Empty segments from a doubled or trailing @ are dropped.
		for (String s : Gstk.split("@")) {
			if (s.length() == 0) {
				continue;
			}
			GIDs.add(s.split(":")[0]);
			CustomListData.add(s);
		}
	}

	/**
	 * 群組名稱；isSecurities 為 true 時取證券群組，否則取看盤群組。"null" 視為沒有名稱
	 */
	public String getCustomGroupName(boolean isSecurities) {
		String name = isSecurities ? securitiesGroupName : mtkGroupName;
		return (name == null || name.equals("null")) ? "" : name;
	}

	public void setCustomGroupName(String groupName, boolean isSecurities) {
		if (isSecurities) {
			securitiesGroupName = groupName;
		} else {
			mtkGroupName = groupName;
			mtkGroupNameMap.clear();
			if (!TextUtils.isEmpty(groupName) && !groupName.equals("null")) {
				String[] names = groupName.split("@");
				for (int i = 0; i < names.length; i++) {
					if (names[i].length() > 0) {
						// Example: "Tech@@Bank" maps "1" to Tech and "3" to Bank. An empty name
						// keeps its position number but gets no entry.
						mtkGroupNameMap.put(String.valueOf(i + 1), names[i]);
					}
				}
			}
		}
	}

	/**
	 * 預設的看盤群組名稱，給還沒自己取名稱的使用者
	 */
	public String setupDefaultStkNames(Context context) {
		return getDefaultMtkGroupName(context);
	}

	/**
	 * 是否有看盤群組 (群組代碼全為數字)
	 */
	public boolean hasDratetoGroup() {
		for (String gid : GIDs) {
			// Example: GIDs ["A1", "3"] returns true at "3". An empty list returns false.
			if (gid.length() > 0 && TextUtils.isDigitsOnly(gid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 預設的看盤群組名稱 (設定 CUSTOMER_Name，逗號分開) 以 @ 連接
	 */
	public String getDefaultMtkGroupName(Context context) {
		String names = CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Name", "");
		// Example: CUSTOMER_Name "A,B,C" gives "A@B@C", and a missing key gives "".
		return TextUtils.join("@", names.split(","));
	}

	/**
	 * 所有群組代碼：看盤群組 (CUSTOMER_Code)，再來證券群組 (NEW_SECURITIES_CUSTOM_LIST_CODE)
	 * 與海期群組 (CUSTOM_LIST_OSF_A_CODE)
	 */
	public static ArrayList<String> getAllGroupCode(Context context) {
		Properties config = CommonUtility.getConfigProperties(context);
		ArrayList<String> codes = new ArrayList<String>();
		// Codes follow the key order, then their order within each value. Codes repeated across
		// keys are not removed.
		for (String key : new String[]{"CUSTOMER_Code", "NEW_SECURITIES_CUSTOM_LIST_CODE", "CUSTOM_LIST_OSF_A_CODE"}) {
			String value = config.getProperty(key);
			if (!TextUtils.isEmpty(value)) {
				for (String code : value.split(",")) {
					codes.add(code);
				}
			}
		}
		return codes;
	}

	/**
	 * Rebuilds the groups so every group code of getAllGroupCode stands once, in that order, keeping
	 * the stocks a group already had; GSN becomes the codes joined by ','.
	 */
	public void initFromDratetoLogin(Context context, String GSN, String Gstk) {
		this.Gstk = Gstk;
		splitGstk();
		// Copies are taken because the second splitGstk clears CustomListData and GIDs.
		ArrayList<String> oldData = new ArrayList<String>(CustomListData);
		ArrayList<String> oldIDs = new ArrayList<String>(GIDs);

		StringBuilder stk = new StringBuilder();
		ArrayList<String> codes = getAllGroupCode(context);
		for (String code : codes) {
			int index = oldIDs.indexOf(code);
			// Example: codes [1, 2] with old Gstk "2:2330@9:1101" give "1:@2:2330@". Group 9 is
			// not configured, so it is dropped.
			String segment = index >= 0 ? oldData.get(index) : code + ":";
			stk.append(segment).append("@");
		}
		this.Gstk = stk.toString();
		// With no configured codes, the passed GSN is kept and Gstk becomes empty, leaving no
		// groups.
		this.GSN = codes.isEmpty() ? GSN : TextUtils.join(",", codes);
		splitGstk();
	}
}
