/*
 * Splits a telegram on the literal "|>" separator and stores the segment starting with 0 as CACODE
 * and the one starting with 1 as CAMSG, then returns true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class YTSCA extends com.drateto.securities.tpparser.BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpData, String telegram) {
		// 以 "|>" 分段，開頭為 0 的是 CACODE，開頭為 1 的是 CAMSG
		String[] val = telegram.split("[|]>");
		for (int i = 0; i < val.length; i++) {
			if (val[i].startsWith("0")) {
				// The first "0" is the leading marker here, and a later segment with the same
				// marker overwrites an earlier one.
				tpData.CACODE = val[i].replaceFirst("0", "");
			} else if (val[i].startsWith("1")) {
				tpData.CAMSG = val[i].replaceFirst("1", "");
			}
		}
		tpData.parse_funcID = tpData.funcID;
		return true;
	}
}
