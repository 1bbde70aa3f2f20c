/*
 * Signs in with a different account and walks eight market pages across two menus. On each page it
 * polls the rendered HTML for one expected fragment, then checks that no cell holds the "--"
 * placeholder.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/**
 * 陳志豪 (C198765432) 登入、申請憑證後，盤後資訊與決策資訊的市場頁 (WebAfterViewV2) 列出替身的資料
 */
public class AfterMarketRowsTest extends SignedInScreens {

    /**
     * Overrides the credentials used by SignedInScreens; the array holds the ID first and the PIN
     * second.
     */
    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /**
     * 盤後資訊與決策資訊的八個市場頁各列出替身的資料 (樣板 <CODE>.lst 與 GETTD)：三大法人的市場合計、融資融券餘額與增減
     * (上市為德瑞電、上櫃為環德晶圓的 LOAN 列)、各股最近的月營收與股利
     */
    @Test
    public void afterMarketAndDecisionPagesShowTheStandInsRows() throws Exception {
        // Each entry is {menu function code, item label to tap, HTML fragment that must appear}.
        // Adding a page only needs a new row here.
        String[][] pages = {{"MENU_I9", "上市三大法人", "上市三大法人買賣超"}, {"MENU_I9", "上市融資融券", "<td>融資</td><td>30620</td><td>780</td>"},
                {"MENU_I9", "上櫃三大法人", "上櫃三大法人買賣超"}, {"MENU_I9", "上櫃融資融券", "<td>融資</td><td>5340</td><td>130</td>"},
                {"MENU_I15", "三大法人買賣超", "上市三大法人買賣超"}, {"MENU_I15", "融資融券增減", "<td>融券</td><td>1478</td><td>-24</td>"},
                {"MENU_I15", "月營收", "<td>2330</td><td>德瑞電</td><td>2025/11</td><td>323813</td><td>-4.6％</td>"},
                {"MENU_I15", "股利政策", "<td>2881</td><td>德邦金</td><td>2024</td><td>2.5</td><td>0.7</td><td>2025/07/24</td>"}};
        for (final String[] page : pages) {
            // The menu is opened with an empty title, since only the function code selects it.
            Fragment menu = menu(page[0], "");
            final Fragment shown = tap(find(menu.getView(), page[1]));
            // Each page gets its own 30-second wait. On timeout, the message names the item and
            // includes the requests the server received.
            assertTrue(page[1] + " " + server.received, until(() -> html(shown.getView()).contains(page[2]), 30000));
            // A "--" cell would mean a value was missing from the reply even though the expected
            // row arrived.
            assertTrue(html(shown.getView()), !html(shown.getView()).contains("<td>--</td>"));
            // Only the OTC margin page is saved as an image.
            if (page[1].equals("上櫃融資融券")) screenshot("otc-margin");
        }
    }
}
