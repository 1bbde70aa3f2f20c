/*
 * Runs when the FLASHING_NAME_COLUMN dialog is cancelled without a button press. It repeats the
 * Cancel button's steps, so the switch returns off, false is stored under the key and
 * FLASHING_NAME_COLUMN_OFF is posted.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class SystemSettingCustom$8$3
  implements DialogInterface.OnCancelListener
{
  final SystemSettingCustom$8 listener;

  SystemSettingCustom$8$3(SystemSettingCustom$8 paramListener)
  {
    this.listener = paramListener;
  }

  public void onCancel(DialogInterface paramDialogInterface)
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
