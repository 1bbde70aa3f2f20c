/*
 * Copies the tag-0 field of a "|>"-separated telegram into out_data.message and the tag-1 field
 * into out_data.checkCode, ignoring other tags and leaving ACCInfo untouched.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class W6604 extends BaseTPParser {
	@Override
	protected boolean parseTelegram(Context context, TPTelegramData out_data,
			String in_strTelegram) {
		String[] respData = in_strTelegram.split("[|]>");
		for(int i=0;i<respData.length;i++) {
			if(respData[i].startsWith("0")) {
				out_data.message = respData[i].replaceFirst("0", "");
			} else if(respData[i].startsWith("1")) {
				out_data.checkCode = respData[i].replaceFirst("1", "");
			}
		}
		
		return true;
	}
}
