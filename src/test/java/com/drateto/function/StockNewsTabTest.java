/*
 * Opens the watchlist, waits for code 2330 in its first row, taps that row into the double-window
 * stock page, switches to the news tab and checks that the news fragment lists exactly one item
 * with the expected headline. Both layout properties are set before the menu opens, so the news
 * function is included whether the page reads the plain list or the odd-lot list.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import org.junit.Test;

/** 個股頁 (雙視窗) 的新聞頁籤 */
public class StockNewsTabTest extends SignedInScreens {
    /** 自選清單點第一列 (2330) 開個股頁，點新聞頁籤：替身只給 2330 的新聞，頁籤列出它 */
    @Test
    public void newsTabListsTheNewsOfTheStock() throws Exception {
        // 下方頁籤含新聞 (個股頁版面設定可選的功能)
        CommonUtility.getConfigProperties(activity).setProperty("STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS", "DetailQuoteFrame,NewsList");
        // 上市股 (市場別、類別 01) 開盤中零股報價時讀它的 _ODD 清單
        CommonUtility.getConfigProperties(activity).setProperty("01_01_STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS_ODD", "DetailQuoteFrame,NewsList");
        Fragment list = menu("MENU_I3", "自選清單");
        final ExpandableListView rows = list.getView().findViewById(R.id.expanablelistview);
        // The watchlist loads asynchronously, so the first group is polled for up to 30 seconds
        // before its row view is used.
        assertTrue(until(() -> "2330".equals(((STKItem) rows.getExpandableListAdapter().getGroup(0)).code), 30000));
        // getGroupView builds a fresh row view for group 0, and tap clicks it and returns the
        // fragment shown afterwards.
        final Fragment detail = tap(rows.getExpandableListAdapter().getGroupView(0, false, null, rows));
        assertTrue("current: " + detail, detail instanceof StockDetailFrameDouble);
        final View[] tab = new View[1];
        // The one-element array lets the lambda store the found view so it can be used after the
        // wait.
        assertTrue(until(() -> (tab[0] = find(detail.getView(), "新聞")) != null, 30000));
        // 頁籤 (TabView) 是 TabLayout 內條列的子 view
        while (!(tab[0].getParent().getParent() instanceof com.google.android.material.tabs.TabLayout)) tab[0] = (View) tab[0].getParent();
        // The click goes to the tab view found by the climb above, which is a child of the
        // TabLayout's strip, and not to the inner text view.
        tab[0].performClick();
        final StockNewsList[] news = new StockNewsList[1];
        // On timeout the message shows everything the server received, which tells a missing
        // request apart from a missing layout.
        assertTrue(server.received.toString(), until(() -> {
            // 畫出畫面 (如螢幕每格)，頁籤切換的捲動才走完
            View decor = activity.getWindow().getDecorView();
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            // Child fragments are searched on every poll because the news fragment appears only
            // after the tab switch; the last match is kept.
            for (Fragment f : detail.getChildFragmentManager().getFragments()) if (f instanceof StockNewsList) news[0] = (StockNewsList) f;
            return news[0] != null && news[0].getNewsListAdapter().getItemCount() > 0;
        }, 30000));
        // Exactly one item is required, so news belonging to any other stock fails the check.
        assertTrue(news[0].getNewsListAdapter().newsItems.toString(), news[0].getNewsListAdapter().getItemCount() == 1
                && news[0].getNewsListAdapter().newsItems.get(0).getValue().equals("德瑞電法說會：明年資本支出續增"));
        screenshot("stock-news-tab");
    }
}
