package com.drateto.function;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 選單的「海外選擇權」(MENU_I204)：有海外期貨帳號的使用者 (替身的 B223456789) 登入後連上海外報價主機 (E)，
 * 點選後開啟歐台選的 T 字報價，履約價與標的來自替身。
 */
public class OverseaOptionByUseTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"B223456789", "5678"};
    }

    @Test
    public void overseaOptionMenuOpensTheTQuote() throws Exception {
        menu("MENU_I204", "海外選擇權");
        assertTrue(texts(activity.getWindow().getDecorView()), until(() -> texts(activity.getWindow().getDecorView()).matches(".*\\|臺股期貨\\(TXF\\)\\|.*\\|17400\\|17500\\|.*\\|18400\\|.*歐台選\\d{6}月.*"), 10000));
        assertTrue(server.received.toString(), server.received.toString().contains("FUN=GETOPTEX;S=FTXO;"));
        screenshot("oversea-option");
    }
}
