package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.classical.ClassicalStockMainFragment;

import org.junit.Test;

/** 經典模式：自選清單標題列的 返回 看得清；第一列的個股頁有德泥的報價、走勢圖與五檔，各區塊標題看得清 (個股資訊、分價量表的標題列排成一列)，標題列看得見的 K線 鈕開 K 線 (八個頻率鈕在畫面內排成一列，字是一般大小)，左右滑到下一檔 8069，它的 K線 鈕開 8069 的 K 線 */
public class ClassicDetailByUseTest extends ShowModeUse {

    @Test
    public void classicDetailShowsQuoteChartsBestFiveAndMovesOn() throws Exception {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 直立拿著手機
        chooseShowMode("經典模式");
        menu("MENU_I3", "自選清單"); // 自選清單標題列的 返回 與標題列的底色分得開
        View back = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_left);
        assertTrue(state(), seen(back) && drawnApart(back));
        screenshot("classic-list");
        final Fragment detail = watchListRow(0);
        assertTrue(detail.toString(), detail instanceof ClassicalStockMainFragment);
        assertTrue(until(() -> quoted("1101") && trend() && bestFive() && find(detail.getView(), "德泥(1101)") != null, 30000) || fail(state()));
        screenshot("classic-detail");
        // 各區塊的標題列 (走勢圖、詳細報價、成交明細、個股資訊、分價量表…) 的字看得清 (前往》不能前往時刻意暗色，不算)
        for (TextView t : all(TextView.class)) {
            View p = t;
            while (p != null && p.getId() != R.id.Title_1 && p.getId() != R.id.Title_2 && p.getId() != R.id.Title_3 && p.getId() != R.id.Title_4
                    && p.getId() != R.id.Title_5 && p.getId() != R.id.Title_6) p = p.getParent() instanceof View ? (View) p.getParent() : null;
            if (p != null && t.getId() != R.id.go && t.length() > 0) assertTrue(ink(t), readable(t));
        }
        ((android.widget.ScrollView) detail.getView().findViewById(R.id.StockDetailScrollView)).fullScroll(View.FOCUS_DOWN);
        frames(1000);
        for (String name : new String[]{"個股資訊", "分價量表"}) { // 標題列：標題、說明、展開/收合、分隔線、前往》 左到右排在同一列
            View row = (View) find(detail.getView(), name).getParent();
            View[] cells = {row.findViewById(R.id.text), row.findViewById(R.id.text2), row.findViewById(R.id.expand_tv), row.findViewById(R.id.line), row.findViewById(R.id.go)};
            for (int i = 1; i < cells.length; i++)
                assertTrue(name + " " + i, cells[i - 1].getRight() <= cells[i].getLeft() && cells[i].getTop() < cells[i - 1].getBottom() && cells[i - 1].getTop() < cells[i].getBottom());
        }
        screenshot("classic-sections");
        ((android.widget.ScrollView) detail.getView().findViewById(R.id.StockDetailScrollView)).fullScroll(View.FOCUS_UP);

        tapText("K線"); // 標題列的 K線 鈕
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && kLine() && state().contains("|德泥|"), 30000) || fail(state()));
        assertTrue(state(), frequencyRows() == 1); // 頻率鈕 1分…月線 在畫面內排成一列，字是一般大小 (至少 12 dp)、一行、與底色分得開
        screenshot("classic-k-line");
        activity.onBackPressed();
        assertTrue(until(() -> activity.getCurrentFragment() == detail && quoted("1101"), 30000) || fail(state()));

        frames(1000);
        ((ViewPager) detail.getView().findViewById(R.id.viewpager)).setCurrentItem(1, false); // 個股頁左右滑一頁
        frames(2000);
        assertTrue(until(() -> quoted("8069") && find(detail.getView(), "德太電子(8069)") != null, 30000) || fail(state()));
        screenshot("classic-next");
        tapText("K線");
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && kLine() && state().contains("|德太電子|"), 30000) || fail(state()));
        screenshot("classic-next-k-line");
    }
}
