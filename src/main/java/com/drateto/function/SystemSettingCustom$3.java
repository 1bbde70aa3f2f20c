/*
 * Listens for changes of the offline-push switch. Turning it on shows a confirmation dialog and
 * leaves saving to its three handlers, which read this object's custom, key and switchButton.
 * Turning it off stores false under "offlinePushStatus" and the key at once and posts
 * OFFLINE_PUSH_OFF.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

class SystemSettingCustom$3
  implements SwitchButton.OnSwitchChangeListener
{
  final SystemSettingCustom custom;
  final String key;
  final SwitchButton switchButton;

  SystemSettingCustom$3(SystemSettingCustom paramSystemSettingCustom, String paramString, SwitchButton paramSwitchButton)
  {
    this.custom = paramSystemSettingCustom;
    this.key = paramString;
    this.switchButton = paramSwitchButton;
  }

  public void onSwitchChanged(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      // The description defaults to an empty string, while CONFIRM and CANCEL are looked up
      // without a default.
      String str = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", "");
      DialogUtility.showTwoButtonAlertDialog(this.custom.ownerActivity, str, this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CONFIRM"), new SystemSettingCustom$3$1(this)
      , this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("CANCEL"), new SystemSettingCustom$3$2(this)
      , new SystemSettingCustom$3$3(this)).show();
      return;
    }
    this.custom.saveStatus("offlinePushStatus", false);
    this.custom.saveStatus(this.key, false);
    // The pair what 3, arg1 3 matches the message the dialog's handlers send for this setting.
    Message localMessage = Message.obtain();
    localMessage.what = 3;
    localMessage.arg1 = 3;
    localMessage.obj = this.custom.getMessageProperties(this.custom.ownerActivity).getProperty("OFFLINE_PUSH_OFF", "");
    this.custom.handler.sendMessage(localMessage);
  }
}
