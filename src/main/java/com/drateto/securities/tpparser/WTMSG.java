/*
 * Parses a JSON telegram body into TPTelegramData and hands the function-specific fields to a
 * WTmsgParserItem. It strips an optional "JSON=" prefix, keeps the raw text, and reads FUN, SNO,
 * RET, ERRMSG and COUNT. RET is then turned into gatewayCode and message. The parser item comes
 * first from an ISpeedOrder context and otherwise from WTMSGParserItemCreator. It receives the
 * header values before parseJSON runs, and is then stored on the telegram data.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.tpparser.speedorder.ISpeedOrder;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;

import org.json.JSONObject;

public class WTMSG extends BaseTPParser {
    /**
     * Kept between calls on the same instance. A context that is not an ISpeedOrder leaves the
     * previous item in place, and the creator is consulted only when this field is null.
     */
    public WTmsgParserItem jsonParserItem;

    @Override
    public boolean parseTelegram(Context mContext, TPTelegramData tpTelegramData, String body) {
        //<1>去掉開頭的JSON=
        if (TextUtils.isEmpty(body))
            return true;
        if (body.startsWith("JSON=")) {
            // Drops the five characters of "JSON=".
            body = body.substring(5);
        }
        //<2>保留一份原始的字串
        tpTelegramData.jsonString = body;
        // Text that is not valid JSON lands in the catch. jsonString stays set, jsonObject becomes
        // an empty object, and funcID, sno and gatewayCode keep whatever they held before.
        try {
            JSONObject jsonObject = new JSONObject(body);
            //<3>取出電文的所有key,values
            tpTelegramData.jsonObject = jsonObject;
            //<--!!!!------取funcID(功能碼)------>
            tpTelegramData.funcID = jsonObject.optString("FUN", "");
            //<--!!!!--取SNO-->
            tpTelegramData.sno = jsonObject.optString("SNO", "");
            tpTelegramData.peterCode = 0;


            //<--!!!!---------取Server回傳狀態,gatewayCode----------->
            String serverCHKCode = jsonObject.optString("RET", "-1999");
            //<4>RET不是數字時視為狀態不明
            if (TextUtils.isEmpty(serverCHKCode) || !serverCHKCode.matches("^[-]?\\d+$")) {
                //<5>
                tpTelegramData.gatewayCode = -1;
                // A missing RET defaults to "-1999", which is numeric, so this branch is reached
                // only for an empty or non-integer RET.
                tpTelegramData.message = "Server回傳狀態不明[CODE=" + serverCHKCode + "],如為下單或刪單請至帳務查詢確認狀態。";
            } else {
                // "000" maps to 0. A decimal RET such as "1.5" fails the regex and is handled
                // above as an unknown status.
                tpTelegramData.gatewayCode = serverCHKCode.equals("000") ? 0 : Integer.parseInt(serverCHKCode);
                tpTelegramData.message = jsonObject.optString("ERRMSG", "");
            }
            //<6>取出電文count
            String count = jsonObject.optString("COUNT", "0");
            //<7>產生自訂的ParserItem
            if (mContext instanceof ISpeedOrder) {
                this.jsonParserItem = ((ISpeedOrder) mContext).createParser(tpTelegramData.funcID);
            }
            if (this.jsonParserItem == null) {
                this.jsonParserItem = WTMSGParserItemCreator.createParser(tpTelegramData.funcID);
            }
            //<8>執行jsonParserItem.parseJSON(mContext,tpTelegramData)
            if (this.jsonParserItem != null) {
                this.jsonParserItem.fun = tpTelegramData.funcID;
                this.jsonParserItem.sno = tpTelegramData.sno;
                // Passes the raw RET text rather than the normalised gatewayCode, so "000" reaches
                // the item unchanged.
                this.jsonParserItem.retCode = serverCHKCode;
                this.jsonParserItem.errMsg = tpTelegramData.message;
                // COUNT is passed as text and defaults to "0".
                this.jsonParserItem.count = count;
                this.jsonParserItem.parseJSON(mContext, tpTelegramData);
            }
            //<9>
            tpTelegramData.wTmsgParserItem = this.jsonParserItem;
        } catch (Exception ex) {
            ex.printStackTrace();
            tpTelegramData.jsonObject = new JSONObject();
        }
        // Always reports success, including for empty bodies and malformed JSON.
        return true;
    }
}
