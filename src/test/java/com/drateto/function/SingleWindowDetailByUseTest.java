package com.drateto.function;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

/** 單視窗模式：上方報價與走勢圖，技術圖與五檔分頁，上方報價左右滑到下一檔 8069 */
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
        ViewPager quote = (ViewPager) ((android.view.ViewGroup) detail.getView().findViewById(R.id.stock_detail_frame_view_top)).getChildAt(0);
        quote.setCurrentItem(1, false); // 上方報價左右滑一頁
        frames(2000);
        assertTrue(until(() -> quoted("8069"), 10000) || fail(state()));
        screenshot("single-next");
    }
}
