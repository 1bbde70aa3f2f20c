/*
 * Turns a "|>"-tagged stock warning into a Hashtable with keys STKID (tag 0), TITLE (1) and
 * MESSAGE (2), stored in data.tp, while tag 3 sets the ACCInfo check code.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Hashtable;

public class WARN extends BaseTPParser {

    @Override
    public boolean parseTelegram(Context context, TPTelegramData data,
                                 String rcvmsg) {

        String[] rcvmsgSource = rcvmsg.split("[|]>");
        // Keys for absent tags are missing, and a repeated tag keeps its last value.
        Hashtable h = new Hashtable();
        for (int index = 0; index < rcvmsgSource.length; index++) {
            if (rcvmsgSource[index].startsWith("0")) {//STKID
                // replaceFirst removes just the leading tag digit.
                h.put("STKID", rcvmsgSource[index].replaceFirst("0", ""));
            } else if (rcvmsgSource[index].startsWith("1")) {//TITLE
                h.put("TITLE", rcvmsgSource[index].replaceFirst("1", ""));
            } else if (rcvmsgSource[index].startsWith("2")) {//MESSAGE
                h.put("MESSAGE", rcvmsgSource[index].replaceFirst("2", ""));
            } else if (rcvmsgSource[index].startsWith("3")) {//CHKCODE
                ACCInfo.getInstance().ServerCHKCODE = rcvmsgSource[index].replaceFirst("3", "");
            }
        }

        data.tp = h;
        data.parse_funcID = data.funcID;

        return true;
    }


}
