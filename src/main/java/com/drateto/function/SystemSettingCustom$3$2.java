/*
 * Runs when Cancel is pressed in the offline-push dialog. The switch is set back off, false is
 * stored under "offlinePushStatus" and the listener's key, and a what 3, arg1 3 message with the
 * OFFLINE_PUSH_OFF text goes to the owner's handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class SystemSettingCustom$3$2
  implements DialogInterface.OnClickListener
{
  final SystemSettingCustom$3 listener;

  SystemSettingCustom$3$2(SystemSettingCustom$3 paramListener)
  {
    this.listener = paramListener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.listener.switchButton.switchOFF();
    this.listener.custom.saveStatus("offlinePushStatus", false);
    this.listener.custom.saveStatus(this.listener.key, false);
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 3;
    localMessage.obj = this.listener.custom.getMessageProperties(this.listener.custom.ownerActivity).getProperty("OFFLINE_PUSH_OFF", "");
    this.listener.custom.handler.sendMessage(localMessage);
  }
}
