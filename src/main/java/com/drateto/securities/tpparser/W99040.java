/*
 * Splits the reply on "|>" and takes the tag-0 value as data.checkCode and the tag-1 value, a
 * token string, as data.tp; ACCInfo is not touched.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

public class W99040 extends BaseTPParser{

  @Override
  public boolean parseTelegram(Context context,TPTelegramData data, String rcvmsg) {
    if(rcvmsg != null && rcvmsg.length() > 0) {
      final String[] rows = rcvmsg.split("(\\|>)");

      // P1: <CHKCODE>  &  P2: <TOKEN>
      if(rows != null){
        for(String row : rows) {
          // Skips the empty part that a leading "|>" produces.
          if(TextUtils.isEmpty(row))
            continue;

          if( row.startsWith("0")){
            data.checkCode = row.substring(1);
          } else
          if( row.startsWith("1")) {
            data.tp = row.substring(1);
          }
        }
      }
    }

    return true;
  }
}
