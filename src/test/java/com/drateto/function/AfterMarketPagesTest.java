/*
 * Opens three menus through the SignedInScreens helpers and taps one labelled item in each. For
 * the first two items it checks the arguments of the fragment that opens. For the third it polls
 * that fragment's HTML until the expected stock row shows up.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 盤後資訊、決策與選股精靈選單 (登入後由選單開啟)：項目開的是自己的頁 */
public class AfterMarketPagesTest extends SignedInScreens {
    /**
     * 盤後資訊的「上櫃三大法人」與決策選單的「月營收」在第二頁：翻頁未停 (頁籤未切換) 時點下，開的仍是該項的頁；
     * 選股精靈的「站上季線」列出收盤高於 60 日線的股票 (替身的日線：德鈊遊戲在季線之上，中德電信在其下)
     */
    @Test
    public void afterMarketAndDecisionItemsOpenTheirOwnPages() throws Exception {
        Fragment info = menu("MENU_I9", "盤後資訊");
        Fragment page = tap(find(info.getView(), "上櫃三大法人"));
        assertTrue("current: " + page, page instanceof WebAfterViewV2);
        // The functionID and functionName arguments identify the page that opened, so each check
        // shows the tap reached this item rather than another item on the same menu page.
        assertEquals("OTC_INST", page.getArguments().getString("functionID"));
        assertEquals("上櫃三大法人", page.getArguments().getString("functionName"));
        Fragment decision = menu("MENU_I15", "盤中決策");
        page = tap(find(decision.getView(), "月營收"));
        assertEquals("REVENUE", page.getArguments().getString("functionID"));
        assertEquals("月營收", page.getArguments().getString("functionName"));
        Fragment smart = menu("MENU_I25", "選股精靈");
        final Fragment web = tap(find(smart.getView(), "站上季線"));
        // The check is polled for up to 30000 ms. On timeout, the failure message dumps everything
        // the server received.
        assertTrue(server.received.toString(), until(() -> html(web.getView()).contains("<td>3293</td><td>德鈊遊戲</td>"), 30000));
        String html = html(web.getView());
        // Stock 2412 must be absent, which shows the page filtered its rows instead of listing
        // every stock.
        assertTrue(html, html.contains("站上季線") && html.contains("<td>收盤價</td>") && !html.contains("<td>2412</td>"));
    }
}
