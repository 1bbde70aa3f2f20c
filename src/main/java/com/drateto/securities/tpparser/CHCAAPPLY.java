/*
 * Splits the reply on the literal "|>" and keeps the fields tagged 0 and 1, minus their tag, as
 * CHT_CODE and CHT_CA_MSG, then marks the data parsed under its own funcID.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class CHCAAPPLY extends BaseTPParser {
	@Override
	protected boolean parseTelegram(Context context, TPTelegramData tpTelegramData, String message) {
		String[] data = message.split("[|]>");
		for (int j = 0; j < data.length; j++) {
			if (data[j].startsWith("0"))
				tpTelegramData.CHT_CODE = data[j].replaceFirst("0", "");
			else if (data[j].startsWith("1"))
				tpTelegramData.CHT_CA_MSG = data[j].replaceFirst("1", "");
		}

		tpTelegramData.parse_funcID = tpTelegramData.funcID;

		return true;
	}
}
