/*
 * Splits the reply on "|>" and copies each field, without its leading tag digit 0 to 9, into the
 * CHT_ member for that tag. Untagged fields are ignored, and a repeated tag keeps its last value.
 * The result is marked parsed under its own funcID, and true is always returned.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class CHCACHK extends BaseTPParser {
	/**
	 * The shared ACCInfo singleton, fetched once when this parser is created.
	 */
	private ACCInfo accInfo = ACCInfo.getInstance();

	@Override
	protected boolean parseTelegram(Context context, TPTelegramData tpTelegramData, String message) {
		String data[] = message.split("[|]>");
		for (int j = 0; j < data.length; j++) {
			if (data[j].startsWith("0"))
				tpTelegramData.CHT_CODE = data[j].replaceFirst("0", "");
			else if (data[j].startsWith("1"))
				tpTelegramData.CHT_CA_MSG = data[j].replaceFirst("1", "");
			else if (data[j].startsWith("2"))
				tpTelegramData.CHT_CA_DATA = data[j].replaceFirst("2", "");
			else if (data[j].startsWith("3"))
				tpTelegramData.CHT_SHOW_MSG = data[j].replaceFirst("3", "");
			else if (data[j].startsWith("4")) {
				// An empty key size sets the shared value to 1024. A non-numeric one makes
				// Integer.parseInt throw NumberFormatException, which leaves parseTelegram and
				// skips the remaining fields.
				tpTelegramData.CHT_KEY_SIZE = data[j].replaceFirst("4", "");

				// 儲存key size，未提供時預設1024
				if (tpTelegramData.CHT_KEY_SIZE == null || tpTelegramData.CHT_KEY_SIZE.equals("")) {
					accInfo.setCA_KEY_SIZE(1024);
				} else {
					accInfo.setCA_KEY_SIZE(Integer.parseInt(tpTelegramData.CHT_KEY_SIZE));
				}
			} else if (data[j].startsWith("5"))
				tpTelegramData.CHT_NEED_PWD = data[j].replaceFirst("5", "");
			else if (data[j].startsWith("6"))
				tpTelegramData.CHT_CA_PARAM = data[j].replaceFirst("6", "");
			else if (data[j].startsWith("7"))
				tpTelegramData.CHT_RENEW_MSG = data[j].replaceFirst("7", "");
			else if (data[j].startsWith("8"))
				tpTelegramData.CHT_SIMPLE_STATUS = data[j].replaceFirst("8", "");
			else if (data[j].startsWith("9"))
				tpTelegramData.CHT_NEED_ID = data[j].replaceFirst("9", "");
		}

		tpTelegramData.parse_funcID = tpTelegramData.funcID;

		return true;
	}

}
