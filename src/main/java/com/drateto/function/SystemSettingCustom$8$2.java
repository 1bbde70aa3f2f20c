/*
 * Runs when Cancel is pressed in the FLASHING_NAME_COLUMN dialog. The switch is set back off,
 * false is stored under the listener's key, and a what 3, arg1 13 message carrying the
 * FLASHING_NAME_COLUMN_OFF text is posted.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class SystemSettingCustom$8$2
  implements DialogInterface.OnClickListener
{
  final SystemSettingCustom$8 listener;

  SystemSettingCustom$8$2(SystemSettingCustom$8 paramListener)
  {
    this.listener = paramListener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.listener.switchButton.switchOFF();
    this.listener.custom.saveStatus(this.listener.key, false);
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 13;
    localMessage.obj = this.listener.custom.getMessageProperties(this.listener.custom.ownerActivity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
    this.listener.custom.handler.sendMessage(localMessage);
  }
}
