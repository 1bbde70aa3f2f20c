/*
 * Returns a four-string array in out_data.tp: fields 1 to 3 of the first CRLF line with their
 * one-character tag dropped, and the second line with every "MSG=" removed.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class W7002 extends BaseTPParser {

	@Override
	public boolean parseTelegram(Context context, TPTelegramData out_data, String in_strTelegram) {
		String[] respData = new String[4];
		String[] respValues = in_strTelegram.split("\r\n");
		String[] rowData = respValues[0].split("\\|>");
		// Field 0 is not read. The first line needs at least four fields, and the telegram needs
		// two lines.
		respData[0] = rowData[1].substring(1, rowData[1].length());
		respData[1] = rowData[2].substring(1, rowData[2].length());
		respData[2] = rowData[3].substring(1, rowData[3].length());
		respData[3] = respValues[1].replace("MSG=", "");
		out_data.tp = respData.clone();
		out_data.parse_funcID = out_data.funcID;
		return true;
	}

}
