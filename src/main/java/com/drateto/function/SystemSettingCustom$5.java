/*
 * Listens for changes of the kBarShowEnable switch, in the same pattern as the inOutShowEnable
 * switch: turning it on takes effect at once, and turning it off waits for a confirmation dialog.
 * The on path stores true under "kBarShowEnable" and the key and posts a what 3, arg1 11 message
 * with the _ON text. The three dialog handlers read this object's custom, key and switchButton.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

class SystemSettingCustom$5
  implements SwitchButton.OnSwitchChangeListener
{
  final SystemSettingCustom custom;
  final String key;
  final SwitchButton switchButton;

  SystemSettingCustom$5(SystemSettingCustom paramSystemSettingCustom, String paramString, SwitchButton paramSwitchButton)
  {
    this.custom = paramSystemSettingCustom;
    this.key = paramString;
    this.switchButton = paramSwitchButton;
  }

  public void onSwitchChanged(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      this.custom.saveStatus("kBarShowEnable", true);
      this.custom.saveStatus(this.key, true);
      // The Confirm handler sends the same what 3, arg1 11 pair, so the owner's handler sees one
      // code for this setting whichever way it changes, and only obj differs.
      Message localMessage = Message.obtain();
      localMessage.what = 3;
      localMessage.arg1 = 11;
      localMessage.obj = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
      this.custom.handler.sendMessage(localMessage);
      return;
    }
    // Turning off asks for confirmation; cancelling switches the button back on
    // The stored value stays true until Confirm; Cancel and dismiss switch the button back on.
    String str = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION", "");
    DialogUtility.showTwoButtonAlertDialog(this.custom.ownerActivity, str, this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CONFIRM"), new SystemSettingCustom$5$1(this)
    , this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CANCEL"), new SystemSettingCustom$5$2(this)
    , new SystemSettingCustom$5$3(this)).show();
  }
}
