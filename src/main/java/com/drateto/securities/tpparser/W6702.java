/*
 * Copies the "|>"-separated fields of a one-line telegram into a new EOItem by their leading tag 0
 * to 5 (PRICE, JPOS, MPRICE, OTYPE, DAYTRADE, TTYPE), sets the shared server check code from tag
 * 6, and returns the item in out_data.eoitem.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOItem;

public class W6702 extends BaseTPParser {

	@Override
	public boolean parseTelegram(Context context, TPTelegramData out_data,
			String in_strTelegram) {
		out_data.parse_funcID = out_data.funcID;
		
		EOItem eoItem = new EOItem();
		
		String[] respData = in_strTelegram.split("[|]>");
		
		for (int i=0; i < respData.length; i++) {
			// Fields with other tags are skipped, and a repeated tag keeps its last value.
			if (respData[i].startsWith("0"))
				eoItem.PRICE = respData[i].replaceFirst("0", "");
			else if (respData[i].startsWith("1"))
				eoItem.JPOS = respData[i].replaceFirst("1", "");
			else if (respData[i].startsWith("2"))
				eoItem.MPRICE = respData[i].replaceFirst("2", "");
			else if (respData[i].startsWith("3"))
				eoItem.OTYPE = respData[i].replaceFirst("3", "");
			else if (respData[i].startsWith("4"))
				eoItem.DAYTRADE = respData[i].replaceFirst("4", "");
			else if (respData[i].startsWith("5"))
				eoItem.TTYPE = respData[i].replaceFirst("5", "");
			else if (respData[i].startsWith("6"))
				ACCInfo.getInstance().ServerCHKCODE = respData[i].replaceFirst("6", "");
		}
		
		out_data.eoitem = eoItem;
		
		return true;
	}

}
