/*
 * Walks the market-news screens in a signed-in session. It opens a category list, opens its first
 * story, and checks the page's HTML and the title-bar buttons. It then shows that paging forward
 * in a one-story category stays put. Finally it switches to the one-page display mode and reopens
 * a story from the tabs screen. Each step waits through until with a timeout because loading is
 * asynchronous.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 市場新聞內文頁 */
public class NewsDetailTest extends SignedInScreens {
    /** 市場新聞：台股新聞的清單標題列並排可見；第一則的內文網頁帶新聞樣式 (news_content.css) 與內容；標題列的返回、上頁/下頁、A-/A+ 並排可見；只有一則的產業新聞點下頁仍停在該則；一頁式下內文頁的標題列畫出清單的標題，內文照原字交給網頁 */
    @Test
    public void newsDetailShowsTheStoryWithItsStyleAndTheWholeActionBar() throws Exception {
        Fragment news = menu("MENU_I7", "市場新聞");
        Fragment list = tap(find(news.getView(), "台股新聞"));
        final androidx.recyclerview.widget.RecyclerView rows = list.getView().findViewById(R.id.Recyclerview);
        // Both counts are required: the adapter can hold items before any row view is laid out,
        // and getChildAt(0) below needs a laid-out row.
        assertTrue(until(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0, 30000));
        // 清單的標題列：返回、標題、A-/A+ 並排可見
        View title = find(activity.getSupportActionBar().getCustomView(), "台股新聞");
        // The zoom-in button's right edge must stay within the custom bar's width, so the title
        // cannot push it off screen.
        assertTrue("title " + title, title != null && title.getWidth() > 0 && activity.findViewById(R.id.actionbar_zoom_right).isShown()
                && activity.findViewById(R.id.actionbar_zoom_right).getRight() <= activity.getSupportActionBar().getCustomView().getWidth());
        screenshot("news-list");
        ((com.drateto.widget.DratetoRecyclerView) rows).getOnItemClickListener().onItemClick(rows.getChildAt(0), 0);
        final Fragment[] detail = new Fragment[1];
        // The one-element array lets the lambda keep the fragment it found, so later checks reuse
        // that same instance.
        assertTrue(until(() -> (detail[0] = activity.getCurrentFragment()) instanceof FinanceNewsDetail
                && html(detail[0].getView()).contains("出貨"), 30000));
        String html = html(detail[0].getView());
        assertTrue(html, html.startsWith("<html><!-- 替身資料") && html.contains("<style>") && html.contains("新一代晶片本季開始出貨。"));
        View back = activity.findViewById(R.id.actionbar_left);
        for (int id : new int[]{R.id.actionbar_page_left, R.id.actionbar_page_right, R.id.actionbar_zoom_left, R.id.actionbar_zoom_right}) {
            View b = activity.findViewById(id);
            // Every paging and zoom button must start right of the back button, which shows they
            // sit side by side without overlapping.
            assertTrue(id + " shown", b.isShown() && b.getWidth() > 0 && b.getLeft() >= back.getRight());
        }
        screenshot("news-detail");
        // 只有一則的產業新聞：內文頁手指點下頁，仍停在這一則
        news = menu("MENU_I7", "市場新聞");
        list = tap(find(news.getView(), "產業新聞"));
        final androidx.recyclerview.widget.RecyclerView only = list.getView().findViewById(R.id.Recyclerview);
        assertTrue(until(() -> only.getAdapter().getItemCount() == 1 && only.getChildCount() > 0, 30000));
        ((com.drateto.widget.DratetoRecyclerView) only).getOnItemClickListener().onItemClick(only.getChildAt(0), 0);
        assertTrue(until(() -> (detail[0] = activity.getCurrentFragment()) instanceof FinanceNewsDetail
                && html(detail[0].getView()).contains("同步成長"), 30000));
        // With a single story there is no next one, so the wait below expects the same fragment
        // still showing it.
        LaidOut.fingerTap(activity.findViewById(R.id.actionbar_page_right));
        assertTrue(until(() -> activity.getCurrentFragment() == detail[0] && html(detail[0].getView()).contains("壽險與銀行獲利同步成長。"), 5000));
        // 系統設定的顯示模式改選一頁式：再開台股新聞第一則，內文頁開得了，標題列的返回鍵右邊畫出清單的標題
        chooseShowMode("一頁式模式");
        activity.onBackPressed();
        final View tabs = menu("MENU_I7", "市場新聞").getView();
        assertTrue(until(() -> find(tabs, "聯德科新晶片出貨") != null, 30000));
        tap(find(tabs, "聯德科新晶片出貨"));
        assertTrue(until(() -> activity.getCurrentFragment() instanceof FinanceNewsDetail && activity.getCurrentFragment().isResumed(), 30000));
        View oneBar = activity.getSupportActionBar().getCustomView();
        android.widget.TextView name = oneBar.findViewById(R.id.text);
        assertTrue(String.valueOf(name.getText()), "台股新聞".contentEquals(name.getText()));
        LaidOut.onScreen(name);
        // The title's left edge must not pass the back key's right edge.
        assertTrue(LaidOut.at(name) + " " + LaidOut.at(oneBar.findViewById(R.id.BtnLeft)), LaidOut.at(name).left >= LaidOut.at(oneBar.findViewById(R.id.BtnLeft)).right);
        screenshot("news-detail-one-page");
        // 一頁式的內文網頁載好後，交給網頁的內文照原字 (百分比不成 %25)
        android.webkit.WebView page = activity.getCurrentFragment().getView().findViewById(R.id.stage3_webview);
        // Robolectric loads no page, so the test fires onPageFinished itself; the script run in
        // response must carry the percent sign literally.
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, "file:///news_content.htm");
        String js = org.robolectric.Shadows.shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("良率95%。"));
    }
}
