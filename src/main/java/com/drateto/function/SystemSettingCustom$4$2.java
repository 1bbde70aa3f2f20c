/*
 * Handles Cancel in the inOutShowEnable turn-off dialog: it closes the dialog and sets the switch
 * back on, and nothing is written here.
 */
package com.drateto.function;

import android.content.DialogInterface;

class SystemSettingCustom$4$2
  implements DialogInterface.OnClickListener
{
  final SystemSettingCustom$4 listener;

  SystemSettingCustom$4$2(SystemSettingCustom$4 paramListener)
  {
    this.listener = paramListener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.listener.switchButton.switchON();
  }
}
