package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

/** 一頁式模式：報價、走勢圖與五檔，技術圖分頁畫出 K 線 (頻率鍵的字看得清)，點個股列的 8069 換股並查它的報價 */
public class OnePageTechniqueByUseTest extends ShowModeUse {

    @Test
    public void onePageDetailShowsQuoteChartsBestFiveAndMovesOn() throws Exception {
        chooseShowMode("一頁式模式");
        final Fragment detail = watchListRow(0);
        assertTrue(detail.toString(), detail instanceof StockDetailFrameV3);
        assertTrue(until(() -> quoted("1101") && trend() && bestFive(), 30000) || fail(state()));
        tapText("技術圖");
        assertTrue(until(this::kLine, 30000) || fail(state()));
        // 技術圖的頻率鍵：日線、週線、月線 (不還原的 K 線) 以看得清的字高畫在鍵內
        for (String name : new String[]{"日線", "週線", "月線"}) {
            TextView key = (TextView) find(detail.getView(), name);
            assertTrue(name, key != null && key.getTextSize() >= 10 * key.getResources().getDisplayMetrics().density && key.getLineCount() == 1);
        }
        screenshot("one-page-k-line");
        // 個股列的 8069 頁籤 (頁籤寫建立當時的名稱：已查得的寫德太電子，否則是代碼 8069)：換到 8069，查它的報價，標題換成替身的名稱
        final View decor = activity.getWindow().getDecorView();
        assertTrue(until(() -> find(decor, "德太電子") != null || find(decor, "8069") != null, 60000) || fail(state()));
        tapText(find(decor, "德太電子") != null ? "德太電子" : "8069");
        assertTrue(until(() -> texts(activity.getSupportActionBar().getCustomView()).contains("德太電子")
                && ((ViewPager) detail.getView().findViewById(R.id.viewpager_list)).getCurrentItem() == 1
                && quoted("8069") && kLine() && bestFive(), 30000) || fail(state()));
        screenshot("one-page-next");
    }
}
