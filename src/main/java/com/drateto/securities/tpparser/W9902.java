/*
 * Ignores the message and only copies funcID into parse_funcID.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public class W9902 extends BaseTPParser {

  @Override
  public boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {
      data.parse_funcID = data.funcID;
    return true;
  }
}
