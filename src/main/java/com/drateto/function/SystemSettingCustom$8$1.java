/*
 * Runs when Confirm is pressed in the FLASHING_NAME_COLUMN dialog. It closes the dialog, stores
 * true under the listener's key, and posts a what 3, arg1 13 message with the
 * FLASHING_NAME_COLUMN_ON text to the owner's handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.variable.utility.CommonUtility;

class SystemSettingCustom$8$1
  implements DialogInterface.OnClickListener
{
  final SystemSettingCustom$8 listener;

  SystemSettingCustom$8$1(SystemSettingCustom$8 paramListener)
  {
    this.listener = paramListener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    // Unlike the other settings here, no second fixed key is written alongside the listener's key.
    this.listener.custom.saveStatus(this.listener.key, true);
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 13;
    // Load the message properties if they are not loaded yet
    if (this.listener.custom.messageProps == null)
      this.listener.custom.messageProps = CommonUtility.getMessageProperties(this.listener.custom.ownerActivity);
    localMessage.obj = this.listener.custom.getMessageProperties(this.listener.custom.ownerActivity).getProperty("FLASHING_NAME_COLUMN_ON", "");
    this.listener.custom.handler.sendMessage(localMessage);
  }
}
