/*
 * Parses a telegram of "|>"-separated fields, each led by a one-character tag, into a list of
 * strings. The tag-0 count goes first, the tag-1 stock ID text goes second, and fields with an
 * unknown tag are appended with their first character stripped. The tag-2 field only sets the
 * shared server check code in ACCInfo. The list is joined with commas and saved under the
 * INVENTORY_ID preference, and it is also returned in out_data.stocks.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class W3099 extends BaseTPParser {
	public static final int COUNT = 0;
	public static final int STOCK_ID = 1;
	@Override
	public boolean parseTelegram(Context context, TPTelegramData out_data,
			String in_strTelegram) {
		String[] respData = in_strTelegram.split("[|]>");
		String[] stockData = new String[respData.length];
		//0:股票數 1:股票代號
		List<String> stockID = new ArrayList<String>();
		
		for (int i=0; i < respData.length; i++) {
			// Empty fields, such as the one after a trailing "|>", are skipped.
			if (!TextUtils.isEmpty(respData[i])) {
				if(respData[i].startsWith("0")) {
					stockData[i] = respData[i].replaceFirst("0", "");
					stockID.add(COUNT,stockData[i]);
					try {
						// An unparsable count sets counts to 0, but its text still stays at the
						// head of the list.
						out_data.counts = Integer.parseInt(stockData[i]);
					} catch (Exception e) {
                        e.printStackTrace();
                        out_data.counts = 0;
                    }
				} else if(respData[i].startsWith("1")) {
					stockData[i] = respData[i].replaceFirst("1", "");
					if (stockData[i].equals(","))
						stockData[i] = "";
					// Adding at index 1 needs the tag-0 entry to be in the list already, so tag 1
					// must come after tag 0. A lone "," is stored as empty.
					stockID.add(STOCK_ID, stockData[i]);
				} else if(respData[i].startsWith("2")) {
					ACCInfo.getInstance().ServerCHKCODE = respData[i].replaceFirst("2", "");
				} else {
					try {
						Logger.debug("[W3099] unexpected tag == " + respData[i]);
						stockData[i] = respData[i];
						stockID.add(stockData[i].length() > 1 ? stockData[i].substring(1, stockData[i].length()) : stockData[i]);
					} catch(Exception e) {e.printStackTrace();}
				}
			}
		}
		
		// For "02|>12330,2317" the list is ["2","2330,2317"], so the saved string is
		// "2,2330,2317".
		String strStockIDList = TextUtils.join(",", stockID.toArray(new String[0]));
		SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
		sharePreferenceManager.loadPreference();
		sharePreferenceManager.putString("INVENTORY_ID", strStockIDList);
		out_data.stocks = stockID.toArray(new String[0]);
		
		return true;
	}
}
