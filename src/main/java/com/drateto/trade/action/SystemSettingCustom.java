/*
 * Gives a system-settings screen hooks for custom menu items, holding the host activity and
 * message properties that are loaded only when first needed. Both hooks return false in every
 * case. saveStatus writes a boolean to the trade shared preferences and also stores it as text
 * through DBUtility.
 */
package com.drateto.trade.action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.drateto.securities.utility.Logger;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

import java.util.Properties;

/**
 * 系統設定自定義定義動作
 */
public class SystemSettingCustom {

    public static final String MENU_OderSaftyCare = "OrderSaftyCare";
    private final int HANDLER_HINT = 3;
    private Activity activity;
    private Properties messageProperties;

    public SystemSettingCustom(Activity activity) {
        this.activity = activity;
    }

    /**
     * 取得主機訊息設定
     */
    private Properties getMessageProperties(Context context) {
        // Loaded once from CommonUtility and cached in the field; later calls return the same
        // object.
        return messageProperties == null
                ? messageProperties = CommonUtility.getMessageProperties(context)
                : messageProperties;
    }

    private void saveStatus(String name, boolean value) {
        Logger.debug("saveStatus=" + name + ":" + value);
        TradeUtility.getSharedPreferences(activity).putBoolean(name, value);

        // The database copy holds the value as the text "true" or "false".
        DBUtility.saveData(activity, name, Boolean.toString(value));
    }

    public boolean onMenuItemClick(String name) {
        if (TextUtils.isEmpty(name)) ;
        return false;
    }

    public boolean onCreateItem(View tb, Handler handler, String name) {
        return false;
    }
}
