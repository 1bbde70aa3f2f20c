/*
 * Listens for changes of the inOutShowEnable switch and works the reverse way from the screen-mode
 * and offline-push switches: turning it on takes effect at once, while turning it off first asks
 * for confirmation. The on path stores true under "inOutShowEnable" and the key and posts a what
 * 3, arg1 10 message with the _ON text. The off path hands the dialog three handlers that share
 * this object's fields.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

class SystemSettingCustom$4
  implements SwitchButton.OnSwitchChangeListener
{
  final SystemSettingCustom custom;
  final String key;
  final SwitchButton switchButton;

  SystemSettingCustom$4(SystemSettingCustom paramSystemSettingCustom, String paramString, SwitchButton paramSwitchButton)
  {
    this.custom = paramSystemSettingCustom;
    this.key = paramString;
    this.switchButton = paramSwitchButton;
  }

  public void onSwitchChanged(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      this.custom.saveStatus("inOutShowEnable", true);
      this.custom.saveStatus(this.key, true);
      // The Confirm handler uses the same what and arg1 pair, so both directions reach the handler
      // under one code and differ only in the obj text.
      Message localMessage = Message.obtain();
      localMessage.what = 3;
      localMessage.arg1 = 10;
      localMessage.obj = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
      this.custom.handler.sendMessage(localMessage);
      return;
    }
    // Turning off asks for confirmation; cancelling switches the button back on
    // While the dialog is open the switch shows off but true is still stored; only Confirm writes
    // false.
    String str = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION", "");
    DialogUtility.showTwoButtonAlertDialog(this.custom.ownerActivity, str, this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CONFIRM"), new SystemSettingCustom$4$1(this)
    , this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CANCEL"), new SystemSettingCustom$4$2(this)
    , new SystemSettingCustom$4$3(this)).show();
  }
}
