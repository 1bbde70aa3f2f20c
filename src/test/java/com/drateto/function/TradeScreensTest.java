package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * 電子投票與交易手錶帳號：登入後由選單開啟。
 */
public class TradeScreensTest extends SignedInScreens {

    /** 電子投票 (MENU_VOTE) 對沒有憑證的使用者提示先申請憑證；系統設定的交易手錶帳號 → 新增，帳號選單列出替身使用者的身分證 (遮蔽) */
    @Test
    public void voteAsksForACertificateAndWatchAccountAddListsTheUser() throws Exception {
        View decor = activity.getWindow().getDecorView();
        menu("MENU_VOTE", "電子投票");
        assertTrue(until(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|尚未安裝憑證，請先申請憑證|"), 3000));
        ShadowDialog.getLatestDialog().dismiss();
        menu("MENU_I12", "系統設定");
        assertEquals("WatchAccountManager", tap(decor.findViewWithTag("WatchTradeAccount")).getClass().getSimpleName());
        assertEquals("WatchAccountAdd", tap(find(decor, "新增")).getClass().getSimpleName());
        assertTrue(texts(decor), texts(decor).contains("|A12****789|") && texts(decor).contains("|新增交易登入帳號|"));
    }
}
