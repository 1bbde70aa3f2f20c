/*
 * Singleton that reads the device IMEI (null becomes "") and the display mode from static fields
 * of other classes on each call, so it keeps no state of its own.
 */
package com.drateto.securities.vote.util;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;

/**
 * 電子投票共用的裝置與畫面資訊：手機識別碼（送在電文表頭）與畫面模式（3 為深色）
 */
public class VoteInfo {
	private static VoteInfo instance;

	public static synchronized VoteInfo getInstance() {
		if (instance == null) {
			instance = new VoteInfo();
		}
		return instance;
	}

	public String getIMEI() {
		return PhoneInfo.imei == null ? "" : PhoneInfo.imei;
	}

	public int getShowMode() {
		return CommonInfo.showMode;
	}
}
