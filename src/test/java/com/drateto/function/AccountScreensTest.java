package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/**
 * 帳務的帳戶管理：登入後由選單進國內指數，點底部列的帳務 (BUTTOM_B11)，再點帳戶管理。
 */
public class AccountScreensTest extends SignedInScreens {

    /** 帳戶管理列出替身的使用者 (accounts.txt)；登入參數 (INFO.txt 的 MAM、AC_SEQUENCE) 開出編輯與帳號排序 */
    @Test
    public void accountManagerListsTheAccountsAndOpensEditorAndSequence() throws Exception {
        menu("MENU_I1", "國內指數");
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        View decor = activity.getWindow().getDecorView();
        assertEquals("AccountManager", tap(find(decor, "帳戶管理")).getClass().getSimpleName());
        assertTrue(texts(decor), texts(decor).contains("|A123456789|王小明|尚未安裝憑證|"));
        assertEquals("AccountEditor", tap(find(decor, "編輯")).getClass().getSimpleName());
        assertTrue(texts(decor), texts(decor).contains("|A123456789|王小明|"));
        tap(find(decor, "完成"));
        assertEquals("AccountSequence", tap(find(decor, "帳號排序")).getClass().getSimpleName());
        assertTrue(texts(decor), texts(decor).contains("|證券|期權|") && texts(decor).contains("|1020-0012345 王小明|"));
    }
}
