/*
 * Opens the ex-dividend calculator from the finance-tools menu, checks the prompt for a missing
 * price, then enters price, cash and stock dividends and checks the formatted reference price.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 理財工具的除權息計算機 (ExcludeDRCalculator) */
public class ExDividendCalculatorTest extends SignedInScreens {
    /** 理財工具的除權息計算機：未填股價時提示，股價 100、現金股利 2、股票股利 1 元得參考價 (100 - 2) / 1.1 */
    @Test
    public void exDividendCalculatorGivesTheReferencePrice() throws Exception {
        Fragment tools = menu("MENU_I22", "理財工具");
        Fragment calculator = tap(find(tools.getView(), "除權息計算機"));
        assertTrue("current: " + calculator, calculator instanceof ExcludeDRCalculator);
        View v = calculator.getView();
        TextView result = v.findViewById(R.id.exclude_dr_result);
        // Pressing calculate with every field empty must put the price prompt in the result view.
        v.findViewById(R.id.exclude_dr_calculate).performClick();
        assertEquals("請輸入股價", result.getText().toString());
        ((EditText) v.findViewById(R.id.exclude_dr_price)).setText("100");
        ((EditText) v.findViewById(R.id.exclude_dr_cash)).setText("2");
        ((EditText) v.findViewById(R.id.exclude_dr_stock)).setText("1");
        v.findViewById(R.id.exclude_dr_calculate).performClick();
        // 98 / 1.1 = 89.0909…, shown with two decimals as 89.09.
        assertEquals("除權息參考價 89.09", result.getText().toString());
        screenshot("exclude-dr");
    }
}
