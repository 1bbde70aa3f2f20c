/*
 * Opens stock detail pages after sign-in and certificate setup, first for the weighted index and
 * then for the first month row of the TXF futures list. For each page, intradayDrawn polls the
 * chart's ncData field until it holds non-empty data for the expected code with no toast shown.
 * totalDrawn parses the index header's drawn total volume, which must exceed 19635.
 */
package com.drateto.function;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DiagramNC;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * 陳志豪 (C198765432) 登入、申請憑證後，國內指數與期貨的個股頁
 */
public class IndexFuturesDetailTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /** 個股頁的分時圖拿到 code 的走勢 (GETNCEX) 而沒有錯誤提示 */
    private void intradayDrawn(final String code) throws Exception {
        // ncData is read by reflection after setAccessible, because the test needs the chart's
        // data object itself.
        final Field nc = DiagramNC.class.getDeclaredField("ncData");
        nc.setAccessible(true);
        // A one-element array lets the polling lambda store the last value it read.
        final NCData[] data = new NCData[1];
        // On timeout, the failure message lists every request the server received.
        assertTrue(server.received.toString(), until(() -> {
            DiagramNC chart = find(activity.getCurrentFragment().getView(), DiagramNC.class);
            data[0] = (NCData) nc.get(chart);
            return data[0] != null && code.equals(data[0].itemCode) && !data[0].idx.isEmpty();
        }, 30000));
        // ShadowToast is reset before each tap, so any toast seen here came from opening this
        // detail page.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** 個股頁標題的總量畫出的數 (萬、億為單位) */
    private double totalDrawn() {
        View total = activity.getCurrentFragment().getView().findViewById(R.id.totalVol);
        // Joins the drawn text pieces and drops thousands separators before parsing.
        String n = String.join("", drawnTexts(total)).replace(",", "");
        // The unit comes from the last character. For example, 1.5億 gives 1.5 × 1e8 = 150000000,
        // 4,567萬 gives 4567 × 1e4 = 45670000, and a bare number keeps unit 1.
        double unit = n.endsWith("億") ? 1e8 : n.endsWith("萬") ? 1e4 : 1;
        // The regex strips only a trailing 萬 or 億, so any other suffix makes parseDouble throw.
        return Double.parseDouble(n.replaceAll("[萬億]$", "")) * unit;
    }

    /** 國內指數 → 加權指數、期貨 → 臺股期貨 → 一個月份：個股頁的分時圖畫出替身的走勢 */
    @Test
    public void indexAndFuturesMonthOpenWithTheirIntradayChart() throws Exception {
        Fragment index = menu("MENU_I1", "國內指數");
        ShadowToast.reset();
        tap(find(index.getView(), "加權指數"));
        intradayDrawn("POW00");
        noOddLotAsked();
        // 指數的總量是成交金額 (價 × 量)：大於指數本身 (漲停 17850 × 1.1 之上)，不是買價
        assertTrue(String.valueOf(totalDrawn()), totalDrawn() > 17850 * 1.1);
        screenshot("index-detail");
        Fragment futures = menu("MENU_I4", "期貨");
        final Fragment list = tap(find(futures.getView(), "臺股期貨"));
        final ExpandableListView rows = list.getView().findViewById(R.id.expanablelistview);
        // The list fills asynchronously, so the wait ends when group 0 holds a TXF code.
        assertTrue(until(() -> ((STKItem) rows.getExpandableListAdapter().getGroup(0)).code.startsWith("TXF"), 30000));
        // The full code of the first month row becomes the item code the chart must load.
        String month = ((STKItem) rows.getExpandableListAdapter().getGroup(0)).code;
        ShadowToast.reset();
        // 列自己接點擊 (群組列不展開)
        tap(rows.getExpandableListAdapter().getGroupView(0, false, null, rows));
        intradayDrawn(month);
        noOddLotAsked();
        screenshot("futures-detail");
    }
}
