package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** 盤後資訊與決策選單 (登入後由選單開啟)：第二頁的項目開的是自己的頁 */
public class AfterMarketPagesTest extends SignedInScreens {
    /** 盤後資訊的「上櫃三大法人」與決策選單的「月營收」在第二頁：翻頁未停 (頁籤未切換) 時點下，開的仍是該項的頁 */
    @Test
    public void afterMarketAndDecisionItemsOpenTheirOwnPages() throws Exception {
        Fragment info = menu("MENU_I9", "盤後資訊");
        Fragment page = tap(find(info.getView(), "上櫃三大法人"));
        assertTrue("current: " + page, page instanceof WebAfterViewV2);
        assertEquals("OTC_INST", page.getArguments().getString("functionID"));
        assertEquals("上櫃三大法人", page.getArguments().getString("functionName"));
        Fragment decision = menu("MENU_I15", "盤中決策");
        page = tap(find(decision.getView(), "月營收"));
        assertEquals("REVENUE", page.getArguments().getString("functionID"));
        assertEquals("月營收", page.getArguments().getString("functionName"));
    }
}
