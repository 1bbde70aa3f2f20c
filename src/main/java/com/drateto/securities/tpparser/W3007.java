/*
 * Maps tagged "|>" fields of a stock reply into a Hashtable under fixed names, with the tag
 * removed, and stores it as tp. Tag D goes to ACCInfo.ServerCHKCODE instead of the table. Tag E is
 * stored whole and also scanned for "@@" sub-fields.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.Hashtable;

public class W3007 extends BaseTPParser {
    @Override
    public boolean parseTelegram(Context context, TPTelegramData tpTelegramData,
                                 String contentString) {

        String[] s = contentString.split("[|]>");
        Hashtable<String, String> content = new Hashtable<String, String>();

        for( int i= 0; i<s.length ; i++ ) {
            if(s[i].startsWith("0")) {
                content.put("STKID", s[i].replaceFirst("0",""));
            } else if(s[i].startsWith("1")) {
                content.put("SIMPLE", s[i].replaceFirst("1",""));
            } else if(s[i].startsWith("2")) {
                content.put("HTML", s[i].replaceFirst("2",""));
            } else if(s[i].startsWith("3")) {
                content.put("FINANCE", s[i].replaceFirst("3",""));
            } else if(s[i].startsWith("4")) {
                content.put("BEARISH", s[i].replaceFirst("4",""));
            } else if(s[i].startsWith("6")) {
                content.put("ALERT", s[i].replaceFirst("6",""));
            } else if(s[i].startsWith("7")) {
                content.put("STOP_FINANCE", s[i].replaceFirst("7",""));
            } else if(s[i].startsWith("8")) {
                content.put("STOP_BEARISH", s[i].replaceFirst("8",""));
            } else if(s[i].startsWith("9")) {
                content.put("STOCK_MSG", s[i].replaceFirst("9",""));
            } else if(s[i].startsWith("A")) {
                content.put("FINANCING_MSG", s[i].replaceFirst("A", ""));
            } else if(s[i].startsWith("B")) {
                content.put("SECURITIESLOAN_MSG", s[i].replaceFirst("B", ""));
            } else if(s[i].startsWith("D")) {
                ACCInfo accInfo = ACCInfo.getInstance();
                accInfo.ServerCHKCODE = s[i].replaceFirst("D", "");
            } else if(s[i].startsWith("E")) {
                if(s[i].length() > 1) {
                    // The whole piece, tag letter included, is kept when it has anything after the
                    // "E".
                    content.put("loanStyle", s[i]);
                }

                StringBuffer buffer = new StringBuffer();
                String et = "";
                // The piece before the first "@@" is the tag part and is skipped by starting at
                // index 1. Each later sub-field that begins with "D" has its remainder appended.
                // Example: "E1@@DAB@@XCD@@DEF" gives "ABEF".
                String[] ss = s[i].split("@@");

                for(int j = 1, length = ss.length; j < length; j++){
                    if(ss[j].length() > 0){
                        et = ss[j].length() > 1 ? ss[j].substring(1, ss[j].length()) : "";
                        switch(ss[j].charAt(0)){
                            case 'D':
                                buffer.append(et);
                                break;
                        }

                    }
                }

                String value = buffer.toString();

                // loanString is only stored when at least one D sub-field added text.
                if (value.length() > 0) {
                    content.put("loanString", value);
                }
            }
        }

        tpTelegramData.parse_funcID = tpTelegramData.funcID;
        tpTelegramData.tp = content;
        return true;
    }

}
