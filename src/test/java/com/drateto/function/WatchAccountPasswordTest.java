package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

/** 系統設定的交易手錶帳號：替身的 C198765432 (申請憑證後) 新增手錶帳號時兩次手錶密碼不同 */
public class WatchAccountPasswordTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /** 系統設定 → 交易手錶帳號 → 新增：登入密碼正確、兩次手錶密碼不同，按確認後 App 顯示「兩組手鐲密碼不相符」 */
    @Test
    public void mismatchedWatchPasswordsAreTold() throws Exception {
        View decor = activity.getWindow().getDecorView();
        menu("MENU_I12", "系統設定");
        tap(decor.findViewWithTag("WatchTradeAccount"));
        assertEquals("WatchAccountAdd", tap(find(decor, "新增")).getClass().getSimpleName());
        ((EditText) decor.findViewById(R.id.ED_UserPW)).setText("2468");
        ((EditText) decor.findViewById(R.id.ED_WatchPW)).setText("1357");
        ((EditText) decor.findViewById(R.id.ED_CWatchPW)).setText("1358");
        decor.findViewWithTag("BtnRight").performClick();
        Dialog shown = dialog(v -> texts(v).contains("|兩組手鐲密碼不相符，請重新輸入|"));
        assertTrue(shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("|兩組手鐲密碼不相符，請重新輸入|"));
        assertEquals("WatchAccountAdd", activity.getCurrentFragment().getClass().getSimpleName());
        screenshot("watch-password-mismatch");
    }
}
