/*
 * Reads a CRLF reply whose row 0 is the CODE status, row 1 the data and optional row 2 a check
 * code starting with "2". When the status is "CODE=0", ignoring case, the data row's second and
 * third "|>" parts, tag character removed, go into a map under "key" and "ca_mp", stored in
 * data.tp.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;

import java.util.HashMap;

public class W9904 extends BaseTPParser {

  @Override
  public boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {

    if(rcvmsg != null && rcvmsg.length() > 0) {
      final String[] resultRows =rcvmsg.split("\r\n");

      if( resultRows.length > 2 &&   // 具有 CHKCODE  2
          resultRows[2].startsWith( "2" )
        ){
        // Set whatever the status, so a failed reply still refreshes the check code.
        ACCInfo.getInstance().ServerCHKCODE=resultRows[2].substring(1).trim();

        if( resultRows[0].equalsIgnoreCase("CODE=0") ){
          final String parts[]=resultRows[1].split("[|]>");

          // The check ensures parts[1]; parts[2] is read only when present.
          if( parts.length > 1 ){
            final HashMap<String, String> info = new HashMap<>();
            info.put("key","" +parts[1].substring(1));
            // A missing third part gives "" rather than leaving the key out.
            info.put("ca_mp","" +(parts.length > 2 ? parts[2].substring(1) : ""));
            data.tp= info;
          }
        }
      } else
      if( resultRows[0].equalsIgnoreCase("CODE=0") ){
        final String parts[]=resultRows[1].split("[|]>");

        if( parts.length > 1 ){
          final HashMap<String, String> info= new HashMap<>();
          info.put("key","" +parts[1].substring(1));
          info.put("ca_mp","" +(parts.length > 2 ? parts[2].substring(1) : ""));
          data.tp= info;
        }
      }
    }

    return true;
  }
}
