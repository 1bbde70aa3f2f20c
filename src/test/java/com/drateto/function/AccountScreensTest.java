/*
 * Walks the account screens as a user would after signing in: menu, the bottom bar's account tab,
 * account manager, editor and account sequence, then personal info and a password change.
 * serverSettings adds the press-to-show password option that changePassword checks. The helpers
 * read what the screen actually draws: shownText reads the text layout, so a masked password shows
 * as dots, and ground samples a rendered bitmap for the background colour used in contrast checks.
 * Password changes are checked through the app's messages and through the passwords.txt file
 * written under the test state root.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * 帳務的帳戶管理：登入後由選單進國內指數，點底部列的帳務 (BUTTOM_B11)，再點帳戶管理。帳號排序的兩個頁籤讀得出；個人資料變更密碼。
 */
public class AccountScreensTest extends SignedInScreens {

    /** 登入參數 LONG_TOUCH_SHOW_PW (替身的 INFO.txt 之後)：密碼框旁有眼睛，按住時顯示密碼 */
    @Override
    protected void serverSettings(java.util.Properties settings) {
        settings.setProperty("INFO.LONG_TOUCH_SHOW_PW", "Y");
    }

    /** 帳戶管理列出替身的使用者 (accounts.txt)；登入參數 (INFO.txt 的 MAM、AC_SEQUENCE) 開出編輯與帳號排序，兩個頁籤讀得出；個人資料變更密碼 */
    @Test
    public void accountManagerListsTheAccountsAndOpensEditorAndSequence() throws Exception {
        menu("MENU_I1", "國內指數");
        // The bottom-bar button is found by its tag.
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        View decor = activity.getWindow().getDecorView();
        // tap returns the screen it opened, and the class name tells which screen came up.
        assertEquals("AccountManager", tap(find(decor, "帳戶管理")).getClass().getSimpleName());
        // The expected string relies on texts putting bars between the visible strings of a row.
        assertTrue(texts(decor), texts(decor).contains("|A123456789|王小明|尚未安裝憑證|"));
        assertEquals("AccountEditor", tap(find(decor, "編輯")).getClass().getSimpleName());
        assertTrue(texts(decor), texts(decor).contains("|A123456789|王小明|"));
        tap(find(decor, "完成"));
        assertEquals("AccountSequence", tap(find(decor, "帳號排序")).getClass().getSimpleName());
        assertTrue(texts(decor), texts(decor).contains("|證券|期權|") && texts(decor).contains("|1020-0012345 王小明|"));
        // 兩個頁籤的字在各自的底色上讀得出 (未選的期權頁籤是白字)；帳號列的「顯示」(App 給綠字) 與帳號也是 (底色取自字的右端)
        assertTrue(until(() -> find(decor, "期權").getWidth() > 0, 30000));
        for (String tab : new String[]{"證券", "期權", "顯示", "1020-0012345 王小明"}) {
            TextView key = (TextView) find(decor, tab);
            LaidOut.onScreen(key);
            // The contrast between the text colour and the pixel behind the text must be at least
            // 3.
            double contrast = contrast(key.getCurrentTextColor(), ground(key));
            assertTrue(tab + " " + contrast, contrast >= 3);
        }
        // 手指點證券頁唯一帳號的「顯示」框：App 說不可再隱藏 (此頁只有一組帳號)
        View box = find(decor, "顯示");
        LaidOut.fingerTap(box);
        assertEquals("可使用帳號只剩一組,不可再隱藏!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        screenshot("account-sequence");
        // The password flow runs in the same test, after the sequence screen.
        personalInfoChangesThePasswordAtTheStandIn();
    }

    /**
     * 帳戶管理點帳號列開個人資料 (登入參數 #7004 開出變更密碼)：新密碼空白、兩次新密碼不一致各得 App 的訊息；
     * 1234 改為 4321：App 顯示變更成功，替身存下 4321 (此後替身的登入以它比對)
     */
    private void personalInfoChangesThePasswordAtTheStandIn() throws Exception {
        menu("MENU_I1", "國內指數");
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        final View decor = activity.getWindow().getDecorView();
        tap(find(decor, "帳戶管理"));
        View account = find(decor, "A123456789");
        while (!account.isClickable()) account = (View) account.getParent();
        assertTrue(tap(account).getClass().getSimpleName().endsWith("PersonalInfo"));
        assertTrue(texts(decor), until(() -> find(decor, "變更密碼") != null, 30000));
        LaidOut.onScreen(find(decor, "變更密碼"));
        LaidOut.fingerTap(find(decor, "變更密碼"));
        changePassword("1234", "", "");
        confirm("請輸入舊密碼及新密碼。");
        changePassword("1234", "4321", "4312");
        confirm("兩次輸入的新密碼不一致，請重新輸入。");
        // Neither rejected attempt may have written a password file.
        assertTrue(!new File(state.getRoot(), "passwords.txt").exists());
        changePassword("1234", "4321", "4321");
        press("密碼變更成功。", "確　定");
        // The file holds one ID and password per line, joined by a semicolon, and after the
        // success it holds the new password.
        assertTrue(Files.readAllLines(new File(state.getRoot(), "passwords.txt").toPath()).contains("A123456789;4321"));
    }

    /** 變更密碼框填舊密碼、新密碼、確認新密碼，按確定 */
    private void changePassword(String old, String fresh, String again) throws Exception {
        // The change-password dialog is recognized by the container of its confirm-new-password
        // field.
        android.app.Dialog d = dialog(v -> v.findViewById(R.id.layout_new_pw2) != null);
        screenshot(d.getWindow().getDecorView(), "change-password");
        EditText[] fields = new EditText[3];
        int[] plain = {R.id.ET_Oldpw, R.id.ET_Newpw, R.id.ET_Comfirmpw}, shown = {R.id.layout_orginalpw, R.id.layout_new_pw, R.id.layout_new_pw2};
        for (int i = 0; i < 3; i++) {
            fields[i] = d.findViewById(plain[i]);
            // If the plain field is missing or hidden, the field inside the show-password wrapper
            // is used instead.
            if (fields[i] == null || !fields[i].isShown()) fields[i] = d.findViewById(shown[i]).findViewById(R.id.et_show_mp);
            // 欄位的左邊是它的名稱 (App 的訊息 CHANGEPW_OLDPW_TITLE…)，同一條線上，整個看得見
            View label = find(d.getWindow().getDecorView(), new String[]{"舊密碼：", "新密碼：", "確認新密碼："}[i]);
            assertTrue(i + " label", label != null);
            LaidOut.onScreen(label);
            Rect name = LaidOut.at(label), field = LaidOut.at(fields[i]);
            // The label must end at or left of the field's left edge, and its vertical centre must
            // lie within the field's height.
            assertTrue(name + " beside " + field, name.right <= field.left && field.top <= name.centerY() && name.centerY() <= field.bottom);
        }
        fields[0].setText(old);
        fields[1].setText(fresh);
        fields[2].setText(again);
        // 各框右邊同一條線上的眼睛，手指按住時框裡是打的密碼，放開又遮起來
        String[] typed = {old, fresh, again};
        for (int i = 0; i < 3; i++) {
            View eye = d.findViewById(shown[i]).findViewById(R.id.imv_show_mp);
            LaidOut.onScreen(eye);
            Rect field = LaidOut.at(fields[i]), at = LaidOut.at(eye);
            assertTrue(field + " beside " + at, field.right <= at.left && at.top <= field.centerY() && field.centerY() <= at.bottom);
            long now = android.os.SystemClock.uptimeMillis();
            // A down event with no up yet holds the eye pressed, and idling the looper lets the
            // app react before the field is read.
            eye.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(typed[i], shownText(fields[i]));
            if (i == 0 && old.length() > 0 && fresh.length() > 0) screenshot(d.getWindow().getDecorView(), "change-password-eye-held");
            // The up comes 800 ms after the down, and the text must then be masked again; an empty
            // entry is exempt because masked and plain empty text are equal.
            eye.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 800, android.view.MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shownText(fields[i]), typed[i].isEmpty() || !typed[i].equals(shownText(fields[i])));
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 框裡畫出的字 (遮起來的密碼是點) */
    private static String shownText(EditText field) {
        // Reads the drawn layout rather than getText, so a masked password comes back as its dots.
        return field.getLayout().getText().toString();
    }

    /** 畫面上 v 右緣內側 (字之外) 的底色 */
    private int ground(View v) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Rect at = LaidOut.at(v);
        // Samples 6 pixels inside the right edge at mid-height, to the right of the text, to get
        // the colour behind it.
        return bitmap.getPixel(at.right - 6, at.centerY());
    }
}
