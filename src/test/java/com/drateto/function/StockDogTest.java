/*
 * Signs in, opens the stock-dog menu entry, checks that its partner item is listed, and taps it to
 * reach CooperationAreaDetail, whose window must still show the item's title.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/**
 * 陳志豪 (C198765432) 登入、申請憑證後，選單的股狗網
 */
public class StockDogTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /** 股狗網列出設定的合作項目，點下以內嵌網頁開啟 */
    @Test
    public void stockDogListsItsItems() throws Exception {
        Fragment dog = menu("MENU_STOCKDOG", "股狗網");
        View item = find(dog.getView(), "合作夥伴行情");
        // When the item is missing, the page's texts become the failure message.
        assertTrue(texts(dog.getView()), item != null);
        screenshot("stock-dog");
        Fragment detail = tap(item);
        assertTrue("current: " + detail, detail instanceof CooperationAreaDetail);
        assertTrue(find(activity.getWindow().getDecorView(), "合作夥伴行情") != null);
    }
}
