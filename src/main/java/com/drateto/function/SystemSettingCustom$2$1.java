/*
 * Runs when Confirm is pressed in the screen-on dialog. It closes the dialog, stores true under
 * "screenOn" and the listener's key, and calls wakeScreenLockV2 with true.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.function.util.Utility;

class SystemSettingCustom$2$1
  implements DialogInterface.OnClickListener
{
  final SystemSettingCustom$2 listener;

  SystemSettingCustom$2$1(SystemSettingCustom$2 paramListener)
  {
    this.listener = paramListener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.listener.custom.saveStatus("screenOn", true);
    this.listener.custom.saveStatus(this.listener.key, true);
    Utility.wakeScreenLockV2(this.listener.custom.ownerActivity, true);
    // Posts what 3, arg1 7 to the owner's handler, with the SCREEN_MODE_ON text as obj, or an
    // empty string if that property is absent.
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 7;
    localMessage.obj = this.listener.custom.getMessageProperties(this.listener.custom.ownerActivity).getProperty("SCREEN_MODE_ON", "");
    this.listener.custom.handler.sendMessage(localMessage);
  }
}
