/*
 * Runs when the offline-push dialog is cancelled instead of answered. It does exactly what the
 * Cancel button does, so the switch ends off, false is stored under both keys and the
 * OFFLINE_PUSH_OFF message is posted.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class SystemSettingCustom$3$3
  implements DialogInterface.OnCancelListener
{
  final SystemSettingCustom$3 listener;

  SystemSettingCustom$3$3(SystemSettingCustom$3 paramListener)
  {
    this.listener = paramListener;
  }

  public void onCancel(DialogInterface paramDialogInterface)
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
