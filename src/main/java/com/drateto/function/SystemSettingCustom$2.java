/*
 * Listens for changes of the screen-mode switch. Turning it on only opens a two-button dialog, and
 * that dialog's Confirm, Cancel and cancel handlers do the saving. Turning it off saves false at
 * once with no dialog. The custom, key and switchButton fields are read by those handlers.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.function.util.Utility;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

class SystemSettingCustom$2
  implements SwitchButton.OnSwitchChangeListener
{
  final SystemSettingCustom custom;
  final String key;
  final SwitchButton switchButton;

  SystemSettingCustom$2(SystemSettingCustom paramSystemSettingCustom, String paramString, SwitchButton paramSwitchButton)
  {
    this.custom = paramSystemSettingCustom;
    this.key = paramString;
    this.switchButton = paramSwitchButton;
  }

  public void onSwitchChanged(boolean paramBoolean)
  {
    // Nothing is stored on the on path until the user answers or cancels the dialog.
    if (paramBoolean)
    {
      String str = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("SCREEN_MODE_DESCRIPTION", "");
      DialogUtility.showTwoButtonAlertDialog(this.custom.ownerActivity, str, this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CONFIRM"), new SystemSettingCustom$2$1(this)
      , this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CANCEL"), new SystemSettingCustom$2$2(this)
      , new SystemSettingCustom$2$3(this)).show();
      return;
    }
    // The off path stores false and sends SCREEN_MODE_OFF, not the SCREEN_MODE_OFF_COMPLETE text
    // that the dialog handlers send.
    this.custom.saveStatus("screenOn", false);
    this.custom.saveStatus(this.key, false);
    Utility.wakeScreenLockV2(this.custom.ownerActivity, false);
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 7;
    localMessage.obj = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("SCREEN_MODE_OFF", "");
    this.custom.handler.sendMessage(localMessage);
  }
}
