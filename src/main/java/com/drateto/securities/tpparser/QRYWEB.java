/*
 * Splits the telegram on CRLF and passes the lines, a fresh AccountsObject and the shared
 * TPParameters to parseTPParams. It then copies funcID into parse_funcID and always reports
 * success.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.TPParameters;

public class QRYWEB extends BaseTPParser {

	@Override
	public boolean parseTelegram(Context context, TPTelegramData telegramData,
			String telegramString) {

		String telegramParams[] = telegramString.split("\r\n");

		AccountsObject wkaccObj = new AccountsObject();
		TPParameters tpParameters = TPParameters.getInstance();
		parseTPParams(context, telegramData, telegramParams, wkaccObj,
				tpParameters);
		
		telegramData.parse_funcID = telegramData.funcID;
		return true;
	}
}
