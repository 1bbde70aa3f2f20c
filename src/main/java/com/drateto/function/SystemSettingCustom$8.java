/*
 * Listens for changes of the switch behind the FLASHING_NAME_COLUMN texts, which is stored under
 * one key only. Turning it on opens a confirmation dialog and defers saving to its handlers, which
 * read this object's custom, key and switchButton. Turning it off writes false and posts the OFF
 * text at once.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

class SystemSettingCustom$8
  implements SwitchButton.OnSwitchChangeListener
{
  final SystemSettingCustom custom;
  final String key;
  final SwitchButton switchButton;

  SystemSettingCustom$8(SystemSettingCustom paramSystemSettingCustom, String paramString, SwitchButton paramSwitchButton)
  {
    this.custom = paramSystemSettingCustom;
    this.key = paramString;
    this.switchButton = paramSwitchButton;
  }

  public void onSwitchChanged(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      // Nothing is stored until the dialog is answered or cancelled.
      String str = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("FLASHING_NAME_COLUMN_DESCRIPTION", "");
      DialogUtility.showTwoButtonAlertDialog(this.custom.ownerActivity, str, this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CONFIRM"), new SystemSettingCustom$8$1(this)
      , this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CANCEL"), new SystemSettingCustom$8$2(this)
      , new SystemSettingCustom$8$3(this)).show();
      return;
    }
    this.custom.saveStatus(this.key, false);
    // Posts what 3, arg1 13, the pair that every handler of this setting uses.
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 13;
    localMessage.obj = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
    this.custom.handler.sendMessage(localMessage);
  }
}
