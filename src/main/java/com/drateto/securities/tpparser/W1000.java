/*
 * Splits the reply into CRLF lines and each line into "|>" fields. It collects every line's second
 * field, minus its tag character, into a list that becomes tp.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.ArrayList;

public class W1000 extends BaseTPParser {
	@Override
	protected boolean parseTelegram(Context context,
			TPTelegramData tpTelegramData, String textContent) {

		// Null or empty input returns true without touching tp.
		if(textContent == null || textContent.length() <= 0) {
			return true;
		}

		String[] lines = textContent.split("\r\n");

		if(lines == null || lines.length <= 0) {
			return true;
		}

		ArrayList<String> list = new ArrayList<String>();

		for(int i = 0; i < lines.length; i++) {
			String[] str = lines[i].split("[|]>");

			// Example: "|>0ABC|>1Y" splits into "", "0ABC" and "1Y". It adds "ABC" to the list and
			// sets ServerCHKCODE to "Y". When several lines have a third field, the last one wins.
			if(str.length > 2) {
				list.add(str[1].substring(1));
				ACCInfo accInfo = ACCInfo.getInstance();
				String status = str[2].substring(1).trim();
				accInfo.ServerCHKCODE = status;
			} else if(str.length > 1) {
				list.add(str[1].substring(1));
			}
		}
		tpTelegramData.tp = list;

		return true;

	}
}
