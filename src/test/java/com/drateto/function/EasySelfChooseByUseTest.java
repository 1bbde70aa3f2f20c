/*
 * Switches the product type to the easy version, enters the menu, taps the bottom self-choose key,
 * and waits until the self-group list draws a visible first row; the two named tabs must then be
 * seen.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;


import com.drateto.variable.object.CommonInfo;

import org.junit.Test;

/** 簡易版 (產品 100016) 的選單：點底部「自選」，自選頁的頁籤是名稱，頁面列出其清單 */
public class EasySelfChooseByUseTest extends ShowModeUse {

    @Test
    public void easySelfChooseShowsNamedTabsAndItsPage() throws Exception {
        CommonInfo.productType = CommonInfo.VERSION_NEW_EASY;
        com.drateto.function.util.Utility.intoMenu(activity);
        frames(3000);
        // The label found by its text may not take clicks itself, so the loop climbs parents to
        // the first clickable ancestor and clicks that.
        View tab = find(activity.getWindow().getDecorView(), "自選");
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
        frames(3000);
        assertTrue(until(() -> {
            for (ListView list : all(ListView.class)) {
                if (list.getId() == R.id.self_group_listview && list.getChildCount() > 0 && seen(list.getChildAt(0))) return true;
            }
            return false;
        }, 30000));
        for (String title : new String[]{"三大法人", "台指未平倉"}) assertTrue(title, seen(find(activity.getWindow().getDecorView(), title)));
        screenshot("easy-self-choose");
    }
}
