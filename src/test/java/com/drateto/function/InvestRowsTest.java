package com.drateto.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 投資試算的列看得清楚 */
public class InvestRowsTest extends SignedInScreens {
    /** 投資試算 (理財工具)：新增 2330 一張後，列上的名稱 (白字) 看得到 */
    @Test
    public void investCalculatorRowsCanBeRead() throws Exception {
        Fragment tools = menu("MENU_I22", "理財工具");
        tap(find(tools.getView(), "投資試算"));
        Fragment add = tap(activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right));
        add.getView().findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.androidcht_ui_input_type_alert_dialog_edittext)).setText("2330");
        input.findViewById(R.id.dialog_button_confirm).performClick();
        final View form = add.getView();
        assertTrue(until(() -> "德瑞電".equals(((TextView) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname)).getText().toString()), 10000));
        ((EditText) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText("500");
        ((EditText) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText("1000");
        Fragment calc = tap(form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button));
        assertTrue("current: " + calc, calc instanceof InvestCalculatingV2);
        final View[] name = new View[1];
        assertTrue(until(() -> (name[0] = find(calc.getView(), "德瑞電")) != null && name[0].getWidth() > 0, 10000));
        assertTrue("row name readable", colours(name[0]) > 1);
        screenshot("invest-calculator");
    }
}
