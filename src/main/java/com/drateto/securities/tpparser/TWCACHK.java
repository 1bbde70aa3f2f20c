/*
 * Reads the "|>"-separated fields tagged 0 to 5 into the telegram's CA fields with the tag
 * removed. The key size is also passed to ACCInfo as an integer. It then sets parse_funcID and
 * returns true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

public class TWCACHK extends BaseTPParser {
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpTelegramData,
			String contentString) {

		String[] s = contentString.split("[|]>");

		for(int j = 0; j < s.length; j++){

			if(s[j].startsWith("0")){
				tpTelegramData.CACODE = s[j].replaceFirst("0", "");

			} else if(s[j].startsWith("1")){
				tpTelegramData.CAMSG = s[j].replaceFirst("1", "");

			} else if(s[j].startsWith("2")){
				tpTelegramData.CANO = s[j].replaceFirst("2", "");

			} else if(s[j].startsWith("3")){
				tpTelegramData.CADATA = s[j].replaceFirst("3", "");

			} else if(s[j].startsWith("4")){
				tpTelegramData.KEYSIZE = s[j].replaceFirst("4", "");
				// An empty key size falls back to 1024. Non-numeric text makes parseInt throw
				// NumberFormatException, which is not caught here.
				if(tpTelegramData.KEYSIZE != null && !tpTelegramData.KEYSIZE.equals("")){
					ACCInfo.getInstance().setCA_KEY_SIZE( Integer.parseInt( tpTelegramData.KEYSIZE ) );
				}else{
					ACCInfo.getInstance().setCA_KEY_SIZE( 1024 );
				}
			}else if(s[j].startsWith("5")){
				tpTelegramData.SHOWMSG = s[j].replaceFirst("5", "");
			}
		}
		tpTelegramData.parse_funcID = tpTelegramData.funcID;
		return true;
	}
}
