/*
 * Runs when Confirm is pressed in the dialog that asks before turning kBarShowEnable off. It
 * closes the dialog, writes false under "kBarShowEnable" and the listener's key, and posts a what
 * 3, arg1 11 message with the matching _OFF text.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class SystemSettingCustom$5$1
  implements DialogInterface.OnClickListener
{
  final SystemSettingCustom$5 listener;

  SystemSettingCustom$5$1(SystemSettingCustom$5 paramListener)
  {
    this.listener = paramListener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.listener.custom.saveStatus("kBarShowEnable", false);
    this.listener.custom.saveStatus(this.listener.key, false);
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 11;
    localMessage.obj = this.listener.custom.getMessageProperties(this.listener.custom.ownerActivity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
    this.listener.custom.handler.sendMessage(localMessage);
  }
}
