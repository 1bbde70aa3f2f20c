/*
 * Stores the whole unsplit reply as FS_PFX. A null message leaves the data untouched but still
 * returns true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FSCAAPPLY extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData, String message) {
		if (message != null) {
			tpTelegramData.FS_PFX = message;
			tpTelegramData.parse_funcID = tpTelegramData.funcID;
		}
		return true;
	}

}
