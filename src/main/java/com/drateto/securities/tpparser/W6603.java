/*
 * Copies the tag 2, 3 and 4 fields of a "|>"-separated telegram into an Item's currency, estimated
 * amount and exchange rate, and returns it in out_data.w6603Item. Other tags are ignored.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class W6603 extends BaseTPParser {
	@Override
	protected boolean parseTelegram(Context context, TPTelegramData out_data,
			String in_strTelegram) {
		Item item = new Item();
		String[] respData = in_strTelegram.split("[|]>");
		for(int i=0;i<respData.length;i++) {
			if(respData[i].startsWith("2")) {
				item.currency = respData[i].replaceFirst("2", "");
			} else if(respData[i].startsWith("3")) {
				item.estimateMoney = respData[i].replaceFirst("3", "");
			} else if(respData[i].startsWith("4")) {
				item.exchangeRate = respData[i].replaceFirst("4", "");
			}
		}
		out_data.w6603Item = item;
		
		return true;
	}
	
	/**
	 * A plain holder in which a field stays null when its tag is absent.
	 */
	public static class Item {
		public String currency; //幣別
		public String estimateMoney; //預估匯換金額
		public String exchangeRate; //匯率
	}
}
