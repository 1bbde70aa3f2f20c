/*
 * Maps the "|>" fields tagged 0 to 7 into a Hashtable under fixed names, with the tag removed. The
 * table becomes tp after parse_funcID is set.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import java.util.Hashtable;

public class W10002 extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData,
			String contentString) {

		String[] s = contentString.split("[|]>");
		Hashtable<String, String> content = new Hashtable<String, String>();

		for( int i= 0; i<s.length ; i++ ) {
			// Tags that are absent leave their key out of the table, and a repeated tag overwrites
			// the earlier value. Values come from split, so they are never null, which Hashtable
			// would reject.
			if(s[i].startsWith("0")) {
				content.put("BRName", s[i].replaceFirst("0",""));
			} else if(s[i].startsWith("1")) {
				content.put("BRNo", s[i].replaceFirst("1",""));
			} else if(s[i].startsWith("2")) {
				content.put("CSKEY", s[i].replaceFirst("2",""));
			} else if(s[i].startsWith("3")) {
				content.put("CSRANK", s[i].replaceFirst("3",""));
			} else if(s[i].startsWith("4")) {
				content.put("CSRankWording", s[i].replaceFirst("4",""));
			} else if(s[i].startsWith("5")) {
				content.put("ModifyDate", s[i].replaceFirst("5",""));
			} else if(s[i].startsWith("6")) {
				content.put("PID", s[i].replaceFirst("6",""));
			} else if(s[i].startsWith("7")) {
				content.put("ValidDate", s[i].replaceFirst("7",""));
			}
		}
		tpTelegramData.parse_funcID = tpTelegramData.funcID;
		tpTelegramData.tp = content;
		return true;
	}

}
