/*
 * Same scheme as WARN without a stock id: TITLE (tag 0) and MESSAGE (1) go into a Hashtable in
 * data.tp, and tag 2 sets the ACCInfo check code.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Hashtable;

public class WARNF extends BaseTPParser {

    @Override
    public boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {

        String[] rcvmsgSource = rcvmsg.split("[|]>");
        // A missing tag leaves its key absent; a repeated one keeps its last value.
        Hashtable h = new Hashtable();
        for (int index = 0; index < rcvmsgSource.length; index++) {
            if (rcvmsgSource[index].startsWith("0")) {//TITLE
                h.put("TITLE", rcvmsgSource[index].replaceFirst("0", ""));
            } else if (rcvmsgSource[index].startsWith("1")) {//MESSAGE
                h.put("MESSAGE", rcvmsgSource[index].replaceFirst("1", ""));
            } else if (rcvmsgSource[index].startsWith("2")) {//CHKCODE
                ACCInfo.getInstance().ServerCHKCODE = rcvmsgSource[index].replaceFirst("2", "");
            }
        }

        data.tp = h;
        data.parse_funcID = data.funcID;

        return true;
    }


}
