/*
 * Opens the listed-stock JiangBo chart from the domestic index menu, waits until its view has
 * points and a height, then checks the count and average-lots labels, a first point at 09:00 and a
 * positive volume on the last point.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.drateto.widget.JiangBoView;

import org.junit.Test;

/** 國內指數點「上市將博圖」：張數頁在黑底上畫出替身上市各股的逐分鐘累計 (09:00 起每分鐘一點) */
public class JiangBoDiagramTest extends SignedInScreens {
    @Test
    public void jiangBoDiagramDrawsTheStandInMinutes() throws Exception {
        Fragment chart = tap(find(menu("MENU_I1", "國內指數").getView(), "上市將博圖"));
        // A one-element array lets the lambda below store the view it finds, so the later
        // assertions can read it.
        final JiangBoView[] view = new JiangBoView[1];
        assertTrue(until(() -> (view[0] = find(chart.getView(), JiangBoView.class)).count > 0 && view[0].getHeight() > 0, 30000));
        screenshot("jiang-bo");
        assertTrue(find(chart.getView(), "筆數") != null && find(chart.getView(), "平均張數") != null);
        assertEquals(9, (int) view[0].tick.get(0).item_Time_Hr);
        assertEquals(0, (int) view[0].tick.get(0).item_Time_Min);
        assertTrue("stand-in volume", view[0].tick.get(view[0].count - 1).item_V > 0);
    }
}
