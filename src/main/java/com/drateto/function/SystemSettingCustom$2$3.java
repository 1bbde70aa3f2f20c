/*
 * Runs when the screen-on dialog is cancelled rather than answered, such as by the back key. It
 * repeats the Cancel button's steps, so both ways out leave the switch off, wakeScreenLockV2
 * called with false, and false stored under "screenOn" and the key.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.function.util.Utility;

class SystemSettingCustom$2$3
  implements DialogInterface.OnCancelListener
{
  final SystemSettingCustom$2 listener;

  SystemSettingCustom$2$3(SystemSettingCustom$2 paramListener)
  {
    this.listener = paramListener;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    paramDialogInterface.dismiss();
    this.listener.switchButton.switchOFF();
    Utility.wakeScreenLockV2(this.listener.custom.ownerActivity, false);
    this.listener.custom.saveStatus("screenOn", false);
    this.listener.custom.saveStatus(this.listener.key, false);
    // Posts the same SCREEN_MODE_OFF_COMPLETE message as the Cancel button.
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 7;
    localMessage.obj = this.listener.custom.getMessageProperties(this.listener.custom.ownerActivity).getProperty("SCREEN_MODE_OFF_COMPLETE", "");
    this.listener.custom.handler.sendMessage(localMessage);
  }
}
