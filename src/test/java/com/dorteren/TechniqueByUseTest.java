package com.dorteren;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drateto.finance.chart.ChartView;
import com.drateto.function.R;
import com.drateto.function.TechniqueDiagram;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * 經典模式的個股頁，點標題的功能選單選「技術圖」：技術線圖向替身要 K 棒並畫出，標頭的查價、設定各一個，畫面存成 target/technique.png。
 */
public class TechniqueByUseTest extends SignedInUse {

    @Override
    protected int chosenMode() {
        return 0;
    }

    @Test
    public void techniqueChartOfTheDetailDrawsTheStandInBars() throws Exception {
        View root = detailFromList(0).getView();
        assertTrue(until(() -> seen().contains("德瑞電")));
        // 標題 (目前的功能名稱) 開功能選單
        root.findViewWithTag("Text").performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View item = AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "技術圖");
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ListView menu = (ListView) item.getParent();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getChildAt(i) == item) {
                menu.performItemClick(item, i, i);
            }
        }
        assertTrue(until(() -> activity.getCurrentFragment() instanceof TechniqueDiagram && activity.getCurrentFragment().isResumed()));
        Fragment chart = activity.getCurrentFragment();
        final ChartView main = chart.getView().findViewById(R.id.chart_main);
        assertTrue(server.received.toString(), until(() -> main.getTimeScale().indexEnd > 0 && main.getHeight() > 200));
        screenshot("technique.png");
        String header = seen();
        assertTrue(header, header.contains("查價|設定|") && !header.contains("查價|查價"));
    }
}
