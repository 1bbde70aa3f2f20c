/*
 * Puts the "|>" fields tagged 0 and 1 into a Hashtable with the tag removed. The table becomes tp
 * after parse_funcID is set.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import java.util.Hashtable;

public class W13014 extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData,
			String contentString) {

		String[] s = contentString.split("[|]>");
		Hashtable<String, String> content = new Hashtable<String, String>();

		for( int i= 0; i<s.length ; i++ ) {

			if(s[i].startsWith("0")) {
				content.put("CORPID", s[i].replaceFirst("0",""));
			} else if(s[i].startsWith("1")) {
				content.put("CORPNAME ", s[i].replaceFirst("1",""));
			}
			
		}
		tpTelegramData.parse_funcID = tpTelegramData.funcID;
		tpTelegramData.tp = content;
		return true;
	}

}
