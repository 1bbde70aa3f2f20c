package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;

public class W6600 extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData out_data, String in_strTelegram) {
		out_data.parse_funcID = out_data.funcID;
		GOItem goItem = new GOItem();
		String[] respData = in_strTelegram.split("\r\n");
		// Needs at least two lines, because with only one line respData[1] throws
		// ArrayIndexOutOfBoundsException.
		respData = respData[1].split("[|]>");
		
		for (int i = 0; i < respData.length; i++) {
			if (respData[i].startsWith("0")) {
				goItem.MARKET = respData[i].replaceFirst("0", "");
			} else if (respData[i].startsWith("1")) {
				goItem.GSTOCKID = respData[i].replaceFirst("1", "");
			} else if (respData[i].startsWith("2")) {
				goItem.GSTOCKNAME = respData[i].replaceFirst("2", "");
			} else if (respData[i].startsWith("3")) {
				goItem.UPPRICE = respData[i].replaceFirst("3", "");
			} else if (respData[i].startsWith("4")) {
				goItem.DOWNPRICE = respData[i].replaceFirst("4", "");
			} else if (respData[i].startsWith("5")) {
				goItem.YCLOSE = respData[i].replaceFirst("5", "");
			} else if (respData[i].startsWith("6")) {
				goItem.DATE = respData[i].replaceFirst("6", "");
			} else if (respData[i].startsWith("7")) {
				goItem.PRICE = respData[i].replaceFirst("7", "");
			} else if (respData[i].startsWith("8")) {
				goItem.TRADEUNIT = respData[i].replaceFirst("8", "");
			} else if (respData[i].startsWith("9")) {
				String strJPOS = respData[i].replaceFirst("9", "");
				// A blank or whitespace-only value is stored as the empty string.
				if (strJPOS != null && !strJPOS.trim().equals(""))
					goItem.JPOS = strJPOS;
				else
					goItem.JPOS = "";
			} else if (respData[i].startsWith("A")) {
				goItem.TTYPE = respData[i].replaceFirst("A", "");
			} else if (respData[i].startsWith("B")) {
				// The tick text is handed to setTickInfo whole, without any splitting here.
				goItem.setTickInfo(respData[i].replaceFirst("B", ""));
			} else if (respData[i].startsWith("C")) {
				goItem.CURR = respData[i].replaceFirst("C", "");
			} else if (respData[i].startsWith("D")) {
				goItem.CURR_SHOW = respData[i].replaceFirst("D", "");
			} else if (respData[i].startsWith("E")) {
				goItem.LIMIT = respData[i].replaceFirst("E", "");
			} else if (respData[i].startsWith("F")) {
				goItem.LIMIT_SHOW = respData[i].replaceFirst("F", "");
			} else if (respData[i].startsWith("G")) {
				goItem.TAX_RATE = respData[i].replaceFirst("G", "");
			} else if (respData[i].startsWith("H")) {
				goItem.TAX_MIN = respData[i].replaceFirst("H", "");
			} else if (respData[i].startsWith("I")) {
				goItem.CURR_DATA = respData[i].replaceFirst("I", "").split(";");
			} else if (respData[i].startsWith("J")) {
				String result = respData[i].replaceFirst("J","");
				// An empty tag-J value leaves CURRID_USED and CURRNAME_USED as the new GOItem
				// holds them.
				if (!TextUtils.isEmpty(result)) {
					String[] arrs = result.split(";");
					String[] index = new String[arrs.length];
					String[] name = new String[arrs.length];
					// Each ";"-separated entry is "id,name", and a missing name becomes "". For
					// "01,USD;02", index is ["01","02"] and name is ["USD",""]. Only the first two
					// comma parts are read.
					for (int j = 0; j < arrs.length; j++) {
						String[] values = arrs[j].split(",");
						index[j] = values[0];
						if (values.length > 1) {
							name[j] = values[1];
						} else {
							name[j] = "";
						}
					}
					goItem.CURRID_USED = index;
					goItem.CURRNAME_USED = name;
				}
			} else if (respData[i].startsWith("K")) {
				goItem.dratetoQuoteID = respData[i].replaceFirst("K", "");
			} else if (respData[i].startsWith("M")) {
				ACCInfo.getInstance().ServerCHKCODE = respData[i].replaceFirst("M", "");
			}
		}
		out_data.goitem = goItem;
		
		return true;
	}
}
