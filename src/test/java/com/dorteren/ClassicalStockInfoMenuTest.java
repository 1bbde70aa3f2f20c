package com.dorteren;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.drateto.function.NewStockDetail_StockInfoMenu;
import com.drateto.function.R;
import com.drateto.function.classical.ClassicalStockMainFragment;

import org.junit.Test;

/** 經典模式 (顯示模式 0) 的使用者：自選清單點一列開經典版個股頁，點「個股資訊」旁的「前往》」開個股資訊選單 */
public class ClassicalStockInfoMenuTest extends SignedInUse {

    @Override
    protected int chosenMode() {
        return 0;
    }

    @Test
    public void stockInfoMenuOpensFromClassicalDetail() throws Exception {
        Fragment detail = detailFromList(0);
        assertTrue(detail.toString(), detail instanceof ClassicalStockMainFragment);
        assertTrue(seen(), until(() -> AppStartTest.findText(detail.getView(), "個股資訊") != null));
        View row = AppStartTest.findText(detail.getView(), "個股資訊");
        while (row.findViewById(R.id.go) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.go).performClick();
        assertTrue(until(() -> activity.getCurrentFragment() instanceof NewStockDetail_StockInfoMenu && activity.getCurrentFragment().isResumed()));
        // 替身的 2330 與個股分析的項目
        assertTrue(seen(), until(() -> seen().contains("德瑞電|2330|個股分析|趨勢分析|財務分析|")));
        screenshot("stock-info-menu.png");
    }
}
