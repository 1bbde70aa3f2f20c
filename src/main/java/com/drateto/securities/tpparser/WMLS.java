/*
 * Splits the reply on CRLF and passes the lines to its own parseTPParams. That method stores the
 * JSON line's payload in data.jsonUserInfo and the CHKCODE value in ACCInfo.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;

class WMLS extends BaseTPParser{

	@Override
	protected void parseTPParams(Context context, TPTelegramData data,String[] rcvtps, AccountsObject userInfo, TPParameters tpParams) {
		for(int index = 0; index < rcvtps.length; index++)
		{
			Logger.debug(rcvtps[index]);
			if(rcvtps[index].startsWith("JSON"))
			{
				// Matches any line starting with "JSON", and replace strips every "JSON=" in the
				// line, not only the leading one.
				data.jsonUserInfo = rcvtps[index].replace("JSON=", "");
			}
			else if(rcvtps[index].startsWith("CHKCODE="))
			{
				// Keeps all text after the first "=".
				ACCInfo.getInstance().ServerCHKCODE = rcvtps[index].substring(rcvtps[index].indexOf("=") + 1);
			}
		}
	}

	@Override
	public boolean parseTelegram(Context context, TPTelegramData data,String rcvmsg) {
	
		parseTPParams(context, data, rcvmsg.split("\r\n"), new AccountsObject(), TPParameters.getInstance());
		data.parse_funcID = data.funcID;
		
		return true;
	}

}
