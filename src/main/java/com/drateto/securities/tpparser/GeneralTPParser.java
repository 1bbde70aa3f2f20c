/*
 * Splits the reply into CRLF-separated lines and hands them, with a new AccountsObject and the
 * TPParameters singleton, to the inherited parseTPParams. It then sets parse_funcID from funcID
 * and returns true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.TPParameters;

public class GeneralTPParser extends BaseTPParser
{

    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpTelegramData, String message)
    {

        String[] messages = message.split("\r\n");
        AccountsObject accObject = new AccountsObject();
        TPParameters parameters = TPParameters.getInstance();

        parseTPParams(context, tpTelegramData, messages, accObject, parameters);


        tpTelegramData.parse_funcID = tpTelegramData.funcID;


        return true;
    }

}
