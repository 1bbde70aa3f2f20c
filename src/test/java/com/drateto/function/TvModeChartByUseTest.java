/*
 * Sets the product type to the TV version, enters the menu and expects the TV menu fragment.
 * Tapping the name of stock 1101 there must lead to a real-time chart for 1101 inside a TV quote
 * frame, with a chart view taller than 150 pixels.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.TVDiagramNC;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** 電視版 (產品 100015) 的選單：中欄自選清單點德泥，右欄開德泥的走勢圖 */
public class TvModeChartByUseTest extends ShowModeUse {

    @Test
    public void tvModeOpensTheChartOfTheTappedStock() throws Exception {
        // productType is static and is set before intoMenu so that the TV menu is the one chosen.
        CommonInfo.productType = CommonInfo.VERSION_ANDROID_TV;
        com.drateto.function.util.Utility.intoMenu(activity);
        frames(3000);
        final Fragment menu = activity.getCurrentFragment();
        assertTrue(menu.toString(), menu instanceof STVFrameMenu);
        // seen is polled because the middle column's list fills asynchronously.
        assertTrue(until(() -> seen(find(menu.getView(), "德泥")), 30000));
        screenshot("tv-menu");
        tap(find(menu.getView(), "德泥"));
        frames(3000);
        assertTrue(until(() -> {
            for (Fragment f : menu.getChildFragmentManager().getFragments()) {
                if (!(f instanceof TVDetailQuoteFrame)) continue;
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    // mItemData is private, so it is read through ReflectionHelpers; the height
                    // check requires the chart view to be laid out and not merely created.
                    if (c instanceof TVDetailRTDiagram && "1101".equals(ReflectionHelpers.<STKItem>getField(c, "mItemData").code)
                            && !all(TVDiagramNC.class).isEmpty() && all(TVDiagramNC.class).get(0).getHeight() > 150) return true;
                }
            }
            return false;
        }, 30000));
        screenshot("tv-chart");
    }
}
