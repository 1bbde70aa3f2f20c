/*
 * Handles cancelling the kBarShowEnable turn-off dialog the same way as Cancel: the dialog closes
 * and the switch goes back on, with nothing written.
 */
package com.drateto.function;

import android.content.DialogInterface;

class SystemSettingCustom$5$3
  implements DialogInterface.OnCancelListener
{
  final SystemSettingCustom$5 listener;

  SystemSettingCustom$5$3(SystemSettingCustom$5 paramListener)
  {
    this.listener = paramListener;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    paramDialogInterface.dismiss();
    this.listener.switchButton.switchON();
  }
}
