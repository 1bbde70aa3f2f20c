/*
 * Takes the first CRLF line and stores its second and third "|>" parts, each minus its tag
 * character, as a two-element array in data.tp.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class W9007 extends BaseTPParser {
	
	@Override
	protected boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {
		String[] msg = rcvmsg.split("\r\n");
		String[] tmp = msg[0].split("\\|>");
		String[] retStr = new String[2];
		retStr[0] = tmp[1].substring(1);
		retStr[1] = tmp[2].substring(1);
		data.tp = retStr.clone();
		data.parse_funcID = data.funcID;
		return true;
	}

}
