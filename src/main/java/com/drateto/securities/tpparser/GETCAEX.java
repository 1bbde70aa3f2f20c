/*
 * Splits the reply on "|>": tag 0 goes to catype, tag 1 to CAEXNO, and tag 2 is Base64-decoded
 * into ca. parse_funcID is always set to the fixed "CAEX".
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.fs.util.Base64Utils;

public class GETCAEX extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData, String message) {
		String[] data = message.split("[|]>");
		for (int j = 0; j < data.length; j++) {
			if (data[j].startsWith("0"))
				tpTelegramData.catype = data[j].replaceFirst("0", "");
			else if (data[j].startsWith("1"))
				tpTelegramData.CAEXNO = data[j].replaceFirst("1", "");
			else if (data[j].startsWith("2"))
				tpTelegramData.ca = Base64Utils.decode(data[j].replaceFirst("2", ""));
		}

		tpTelegramData.parse_funcID = "CAEX";
		return true;
	}
}
