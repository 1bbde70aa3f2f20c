/*
 * Splits the reply on "|>", putting the tag 0 field into FS_MESSAGE and the tag 1 field into
 * CAMSG, each without its tag, then copies funcID to parse_funcID.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FSCAREG extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData, String message) {
		String data[] = message.split("[|]>");
		for (int j = 0; j < data.length; j++) {
			if (data[j].startsWith("0"))
				tpTelegramData.FS_MESSAGE = data[j].replaceFirst("0", "");
			else if (data[j].startsWith("1"))
				tpTelegramData.CAMSG = data[j].replaceFirst("1", "");
		}

		tpTelegramData.parse_funcID = tpTelegramData.funcID;

		return true;
	}

}
