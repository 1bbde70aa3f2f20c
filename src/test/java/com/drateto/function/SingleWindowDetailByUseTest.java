package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 單視窗模式：上方報價與走勢圖，技術圖與五檔分頁，標題列的下一檔換到 8069，之後點明細 (只列真的成交)、五檔、技術圖仍是 8069 */
public class SingleWindowDetailByUseTest extends ShowModeUse {

    @Test
    public void singleWindowDetailShowsQuoteChartsBestFiveAndMovesOn() throws Exception {
        chooseShowMode("單視窗模式");
        Fragment detail = watchListRow(0);
        assertTrue(detail.toString(), detail instanceof StockDetailFrameSingle);
        assertTrue(until(() -> quoted("1101") && trend(), 30000) || fail(state()));
        screenshot("single-detail");
        tapText("　技術圖　");
        assertTrue(until(this::kLine, 30000) || fail(state()));
        tapText("　五檔　");
        assertTrue(until(this::bestFive, 30000) || fail(state()));
        screenshot("single-best-five");
        activity.getSupportActionBar().getCustomView().findViewWithTag("ImageRight").performClick(); // 標題列的下一檔
        frames(2000);
        assertTrue(until(() -> quoted("8069"), 30000) || fail(state()));
        for (String page : new String[]{"　明細　", "　五檔　", "　技術圖　"}) { // 換到 8069 後點各頁籤：個股頁仍是 8069
            tapText(page);
            assertTrue(page, until(() -> find(detail.getView(), "8069") != null && find(detail.getView(), "1101") == null && quoted("8069"), 30000) || fail(state()));
            if (page.equals("　明細　")) {
                assertTrue(until(this::realTicks, 30000) || fail(rows()));
                screenshot("single-ticks");
            }
        }
        screenshot("single-next");
    }

    /** 明細的清單 (列是 String[] 的明細) */
    private ListView ticks() {
        for (ListView l : all(ListView.class)) if (l.getAdapter() != null && l.getAdapter().getCount() > 0 && l.getAdapter().getItem(0) instanceof String[]) return l;
        return null;
    }

    /** 明細只列真的成交：每列時間 HH:mm，單量是一筆的量 (或 NO：由總量推得)，新的在前、總量遞減不重複 */
    private boolean realTicks() {
        ListView l = ticks();
        if (l == null) return false;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            String[] t = (String[]) l.getAdapter().getItem(i);
            if (!t[0].matches("\\d\\d:\\d\\d") || !t[6].matches("NO|\\d{1,4}")) return false;
            if (i > 0 && Long.parseLong(t[4]) >= Long.parseLong(((String[]) l.getAdapter().getItem(i - 1))[4])) return false;
        }
        return true;
    }

    private String rows() {
        StringBuilder b = new StringBuilder();
        ListView l = ticks();
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) b.append(java.util.Arrays.toString((String[]) l.getAdapter().getItem(i)));
        return b.toString();
    }
}
