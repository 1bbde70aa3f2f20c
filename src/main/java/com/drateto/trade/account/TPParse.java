/*
 * Turns a raw TelegramData into a TPTelegramData. parseTelegram first tries a full parse with a
 * parser chosen by telegram ID; if that throws, it falls back to a copy of the telegram's status
 * fields, so a non-null result is always returned.
 */
package com.drateto.trade.account;

import android.content.Context;

import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.TPParser;
import com.drateto.securities.tpparser.TPParserFactory;
import com.drateto.securities.tpparser.TPTelegramData;

public class TPParse {

    /**
     * Copies the telegram ID and current product ID, marks an account login for login types 8, 5
     * or 6, and leaves the rest to the parser; with no parser for the ID only these fields are
     * set.
     */
    private static TPTelegramData parse(Context context, TelegramData teleData) {
        final ACCInfo accInfo = ACCInfo.getInstance();
        TPParser parser = TPParserFactory.createParser(teleData.telegramID);
        TPTelegramData tpData = new TPTelegramData();
        tpData.funcID = teleData.telegramID;
        tpData.prodID = ACCInfo.getInstance().getTPProdID();
        tpData.isAccountLogin = (accInfo.getLoginType() == 8 || accInfo.getLoginType() == 5 || accInfo.getLoginType() == 6);
        if (parser != null) {
            parser.setRemoveHeaderBytes(false);
            parser.parse(context, tpData, teleData.content);
        }
        // Check codes are copied only when the telegram has one.
        if (teleData.checkCode != null) {
            tpData.checkCode = teleData.checkCode;
            tpData.clientSendCheckCode = teleData.clientSendChkCode;
        }
        return tpData;
    }

    /**
     * Fallback result carrying only the status codes, message, ID and check codes, with no parsed
     * body.
     */
    private static TPTelegramData createTPData(TelegramData teleData) {
        TPTelegramData tpData = new TPTelegramData();
        tpData.peterCode = teleData.peterCode;
        tpData.gatewayCode = teleData.gatewayCode;
        tpData.message = teleData.message;
        tpData.funcID = teleData.telegramID;
        tpData.checkCode = teleData.checkCode;
        tpData.clientSendCheckCode = teleData.clientSendChkCode;
        return tpData;
    }

    public static TPTelegramData parseTelegram(Context context, TelegramData teleData) {
        TPTelegramData tpData;
        try {
            tpData = parse(context, teleData);
        } catch (Exception e) {
            e.printStackTrace();
            tpData = createTPData(teleData);
        }
        return tpData;
    }
}
