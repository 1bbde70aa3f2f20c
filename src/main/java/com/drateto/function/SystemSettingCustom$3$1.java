/*
 * Runs when Confirm is pressed in the offline-push dialog. It closes the dialog, stores true under
 * "offlinePushStatus" and the listener's key, and posts a what 3, arg1 3 message with the
 * OFFLINE_PUSH_ON text to the owner's handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class SystemSettingCustom$3$1
  implements DialogInterface.OnClickListener
{
  final SystemSettingCustom$3 listener;

  SystemSettingCustom$3$1(SystemSettingCustom$3 paramListener)
  {
    this.listener = paramListener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.listener.custom.saveStatus("offlinePushStatus", true);
    this.listener.custom.saveStatus(this.listener.key, true);
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 3;
    localMessage.obj = this.listener.custom.getMessageProperties(this.listener.custom.ownerActivity).getProperty("OFFLINE_PUSH_ON", "");
    this.listener.custom.handler.sendMessage(localMessage);
  }
}
