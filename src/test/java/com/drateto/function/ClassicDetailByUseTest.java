package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.classical.ClassicalStockMainFragment;

import org.junit.Test;

/** 經典模式：自選清單第一列的個股頁有德泥的報價、走勢圖與五檔，標題列看得見的 K線 鈕開 K 線，左右滑到下一檔 8069，它的 K線 鈕開 8069 的 K 線 */
public class ClassicDetailByUseTest extends ShowModeUse {

    @Test
    public void classicDetailShowsQuoteChartsBestFiveAndMovesOn() throws Exception {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 直立拿著手機
        chooseShowMode("經典模式");
        final Fragment detail = watchListRow(0);
        assertTrue(detail.toString(), detail instanceof ClassicalStockMainFragment);
        assertTrue(until(() -> quoted("1101") && trend() && bestFive() && find(detail.getView(), "德泥(1101)") != null, 10000) || fail(state()));
        screenshot("classic-detail");

        tapText("K線"); // 標題列的 K線 鈕
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && kLine() && state().contains("|德泥|"), 30000) || fail(state()));
        screenshot("classic-k-line");
        activity.onBackPressed();
        assertTrue(until(() -> activity.getCurrentFragment() == detail && quoted("1101"), 10000) || fail(state()));

        frames(1000);
        ((ViewPager) detail.getView().findViewById(R.id.viewpager)).setCurrentItem(1, false); // 個股頁左右滑一頁
        frames(2000);
        assertTrue(until(() -> quoted("8069") && find(detail.getView(), "德太電子(8069)") != null, 10000) || fail(state()));
        screenshot("classic-next");
        tapText("K線");
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && kLine() && state().contains("|德太電子|"), 30000) || fail(state()));
        screenshot("classic-next-k-line");
    }
}
