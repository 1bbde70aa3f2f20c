/*
 * Runs when Cancel is pressed in the screen-on dialog and undoes the pending turn-on: the switch
 * goes off, wakeScreenLockV2 gets false, and false is stored under "screenOn" and the listener's
 * key.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.function.util.Utility;

class SystemSettingCustom$2$2
  implements DialogInterface.OnClickListener
{
  final SystemSettingCustom$2 listener;

  SystemSettingCustom$2$2(SystemSettingCustom$2 paramListener)
  {
    this.listener = paramListener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    // The switch shows on while the dialog is open, so it is set back off to match the false
    // stored below.
    this.listener.switchButton.switchOFF();
    Utility.wakeScreenLockV2(this.listener.custom.ownerActivity, false);
    this.listener.custom.saveStatus("screenOn", false);
    this.listener.custom.saveStatus(this.listener.key, false);
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 7;
    localMessage.obj = this.listener.custom.getMessageProperties(this.listener.custom.ownerActivity).getProperty("SCREEN_MODE_OFF_COMPLETE", "");
    this.listener.custom.handler.sendMessage(localMessage);
  }
}
