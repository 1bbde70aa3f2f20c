/*
 * Copies the "|>"-separated fields tagged 0 and 1 into CACODE and CAMSG with the tag removed, then
 * sets parse_funcID from funcID and returns true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class TWCAREG extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData,
			String contentString) {

		String[] s = contentString.split("[|]>");

		for(int j = 0; j < s.length; j++){

			if(s[j].startsWith("0")){
				tpTelegramData.CACODE = s[j].replaceFirst("0", "");

			} else if(s[j].startsWith("1")){
				tpTelegramData.CAMSG = s[j].replaceFirst("1", "");
			}
		}
		tpTelegramData.parse_funcID = tpTelegramData.funcID;
		return true;
	}
}
