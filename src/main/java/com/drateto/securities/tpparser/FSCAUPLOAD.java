/*
 * Copies the whole reply into FS_MESSAGE. On a null message nothing is set, yet true is returned.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FSCAUPLOAD extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData, String message) {
		if (message != null) {
			tpTelegramData.FS_MESSAGE = message;
			tpTelegramData.parse_funcID = tpTelegramData.funcID;
		}
		return true;
	}

}
