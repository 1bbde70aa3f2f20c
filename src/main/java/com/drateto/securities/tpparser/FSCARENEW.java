/*
 * Keeps the entire reply as FS_PFX. A null message changes nothing and still reports success.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class FSCARENEW extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData, String message) {
		if (message != null) {
			tpTelegramData.FS_PFX = message;
			tpTelegramData.parse_funcID = tpTelegramData.funcID;
		}
		return true;
	}

}
