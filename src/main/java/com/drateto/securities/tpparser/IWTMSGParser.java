/*
 * Contract for building a WTmsgParserItem from a telegram's data, given an Android Context.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;

public interface IWTMSGParser
{
    public WTmsgParserItem parseJSON(Context context, TPTelegramData tpTelegramData);
}
