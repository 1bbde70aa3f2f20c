/*
 * Parses the certificate-note reply into TPTelegramData and also stores the check code in
 * ACCInfo.ServerCHKCODE. Success is set from the field tagged 1 being exactly "Y". Only the first
 * CRLF-delimited line is read, and empty input leaves success false.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

/**
 * 憑證註記（W7008）回覆：單行，欄位以 "|>" 分隔、首字為標籤。
 * 0: 檢查碼，1: 結果（"Y" 為成功），2: 訊息。
 */
public class W7008 extends BaseTPParser {

	@Override
	protected boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {
		data.isW7008Success = false;
		if (rcvmsg == null || rcvmsg.length() == 0) {
			return true;
		}
		// The bracket makes '|' literal in the regex, so the separator is the two characters "|>".
		final String[] part = rcvmsg.split("\r\n")[0].split("[|]>");
		for (String p : part) {
			if (p.length() == 0) {
				continue;
			}
			// The first character is the tag and the rest, trimmed, is the value. For example,
			// "1Y" sets success and "2 done" sets the message "done".
			final String value = p.substring(1).trim();
			if (p.startsWith("0")) {
				data.checkCode = value;
				ACCInfo.getInstance().ServerCHKCODE = value;
			} else if (p.startsWith("1")) {
				data.isW7008Success = value.equals("Y");
			} else if (p.startsWith("2")) {
				data.tp = value;
			}
		}
		data.parse_funcID = data.funcID;
		return true;
	}
}
