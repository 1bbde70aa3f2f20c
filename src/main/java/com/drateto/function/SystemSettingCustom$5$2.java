/*
 * Handles Cancel in the kBarShowEnable turn-off dialog: it closes the dialog and sets the switch
 * back on, and nothing is written here.
 */
package com.drateto.function;

import android.content.DialogInterface;

class SystemSettingCustom$5$2
  implements DialogInterface.OnClickListener
{
  final SystemSettingCustom$5 listener;

  SystemSettingCustom$5$2(SystemSettingCustom$5 paramListener)
  {
    this.listener = paramListener;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.listener.switchButton.switchON();
  }
}
