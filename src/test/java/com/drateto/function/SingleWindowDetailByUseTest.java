package com.drateto.function;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 單視窗模式：上方報價與走勢圖，技術圖與五檔分頁，標題列的下一檔換到 8069，之後點明細、五檔、技術圖仍是 8069 */
public class SingleWindowDetailByUseTest extends ShowModeUse {

    @Test
    public void singleWindowDetailShowsQuoteChartsBestFiveAndMovesOn() throws Exception {
        chooseShowMode("單視窗模式");
        Fragment detail = watchListRow(0);
        assertTrue(detail.toString(), detail instanceof StockDetailFrameSingle);
        assertTrue(until(() -> quoted("1101") && trend(), 10000) || fail(state()));
        screenshot("single-detail");
        tapText("　技術圖　");
        assertTrue(until(this::kLine, 10000) || fail(state()));
        tapText("　五檔　");
        assertTrue(until(this::bestFive, 10000) || fail(state()));
        screenshot("single-best-five");
        activity.getSupportActionBar().getCustomView().findViewWithTag("ImageRight").performClick(); // 標題列的下一檔
        frames(2000);
        assertTrue(until(() -> quoted("8069"), 30000) || fail(state()));
        for (String page : new String[]{"　明細　", "　五檔　", "　技術圖　"}) { // 換到 8069 後點各頁籤：個股頁仍是 8069
            tapText(page);
            assertTrue(page, until(() -> find(detail.getView(), "8069") != null && find(detail.getView(), "1101") == null && quoted("8069"), 30000) || fail(state()));
        }
        screenshot("single-next");
    }
}
