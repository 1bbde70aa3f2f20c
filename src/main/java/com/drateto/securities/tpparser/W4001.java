/*
 * Maps the "|>"-separated fields of an announcement telegram by their leading tag, 0 to 3, onto
 * the keys STKID, SIMPLE, HTML and ALERT of a Hashtable returned in out_data.tp. Tag 4 sets the
 * shared server check code. Fields with other tags are ignored, and a repeated tag keeps its last
 * value.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Hashtable;

public class W4001 extends BaseTPParser {

	@Override
	public boolean parseTelegram(Context context, TPTelegramData out_data,
			String in_strTelegram) {
		String[] respData = in_strTelegram.split("[|]>");
		Hashtable<String,String> announcementData = new Hashtable<String, String>();
		
		for (int i=0; i < respData.length; i++) {
			if(respData[i].startsWith("0")) {
				announcementData.put("STKID", respData[i].replaceFirst("0", ""));
			} else if(respData[i].startsWith("1")) {
				announcementData.put("SIMPLE", respData[i].replaceFirst("1", ""));
			} else if(respData[i].startsWith("2")) {
				announcementData.put("HTML", respData[i].replaceFirst("2", ""));
			} else if(respData[i].startsWith("3")) {
				announcementData.put("ALERT", respData[i].replaceFirst("3", ""));
			} else if(respData[i].startsWith("4")) {
				ACCInfo.getInstance().ServerCHKCODE = respData[i].replaceFirst("4", "");
			}
		}
		
		out_data.tp = announcementData;
		out_data.parse_funcID = out_data.funcID;
		
		return true;
	}
}
