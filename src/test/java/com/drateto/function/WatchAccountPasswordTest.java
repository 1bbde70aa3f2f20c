/*
 * Drives the system settings' watch trading account screens for a signed-in account whose login
 * password is 2468. The one test types mismatched watch passwords, then corrects them and saves,
 * changes the watch password, checks the list's layout and contrast, and finally deletes the
 * account. It chains three private helpers in a fixed order, and each starts on the screen the
 * previous step left. The change flow runs before the list checks, and the column-head check runs
 * before the delete tap empties the list. Every helper reads the activity's same decor view.
 */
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
        // The second element, 2468, is the login password that both the add form and the change
        // form later type into ED_UserPW.
        return new String[]{"C198765432", "2468"};
    }

    /** 系統設定 → 交易手錶帳號 → 新增：登入密碼正確、兩次手錶密碼不同，按確認後 App 顯示「兩組手鐲密碼不相符」 */
    @Test
    public void mismatchedWatchPasswordsAreTold() throws Exception {
        View decor = activity.getWindow().getDecorView();
        menu("MENU_I12", "系統設定");
        tap(decor.findViewWithTag("WatchTradeAccount"));
        // tap returns the fragment the tap brought up, so its simple class name confirms that the
        // add form is showing.
        assertEquals("WatchAccountAdd", tap(find(decor, "新增")).getClass().getSimpleName());
        ((EditText) decor.findViewById(R.id.ED_UserPW)).setText("2468");
        ((EditText) decor.findViewById(R.id.ED_WatchPW)).setText("1357");
        ((EditText) decor.findViewById(R.id.ED_CWatchPW)).setText("1358");
        // The watch passwords 1357 and 1358 differ only in the last digit while the login password
        // is right, so this click must be rejected for the mismatch alone.
        decor.findViewWithTag("BtnRight").performClick();
        Dialog shown = dialog(v -> texts(v).contains("|兩組手鐲密碼不相符，請重新輸入|"));
        assertTrue(shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("|兩組手鐲密碼不相符，請重新輸入|"));
        // Staying on WatchAccountAdd shows that the rejected entry neither saved nor navigated
        // away.
        assertEquals("WatchAccountAdd", activity.getCurrentFragment().getClass().getSimpleName());
        screenshot("watch-password-mismatch");
        // The still-open mismatch dialog is handed on so the next step can close it with its own
        // confirm button.
        watchAccountIsDeletedByItsIcon(shown);
    }

    /** 兩次手錶密碼相同，按確認配對；清單列出這個手錶帳號，手指點列左邊的刪除圖示、按確定，帳號刪除，清單空了 */
    private void watchAccountIsDeletedByItsIcon(Dialog mismatch) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Closing the dialog leaves the form's fields filled, so only the confirmation field needs
        // correcting before saving again.
        LaidOut.fingerTap(find(mismatch.getWindow().getDecorView(), "確定"));
        ((EditText) decor.findViewById(R.id.ED_CWatchPW)).setText("1357");
        LaidOut.fingerTap(decor.findViewWithTag("BtnRight"));
        // Both conditions are needed: the manager fragment must be current and its list must
        // already show the masked account.
        assertTrue(until(() -> "WatchAccountManager".equals(activity.getCurrentFragment().getClass().getSimpleName()) && find(decor, "C19****432") != null, 30000) || fail(texts(decor)));
        assertEquals("新增成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The change flow ends back on the manager list, so the row and column checks below see
        // the account after its password change.
        watchPasswordIsChangedByItsButton();
        android.widget.ListView list = decor.findViewById(R.id.account_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0), icon = row.findViewById(R.id.imgView);
        LaidOut.onScreen(icon);
        android.graphics.Rect name = LaidOut.at(find(row, "C19****432")), at = LaidOut.at(icon);
        // The icon must end at or left of the name's left edge, and the name's vertical centre
        // must lie within the icon's height. For example, icon x 10..50, y 100..140 and name left
        // 60, centre y 120 pass.
        assertTrue(at + " beside " + name, at.right <= name.left && at.top <= name.centerY() && name.centerY() <= at.bottom);
        screenshot("watch-account-list");
        headsReadOverTheirColumns(row, icon);
        LaidOut.fingerTap(icon);
        // The confirmation names the full account number, not the masked form shown in the row.
        Dialog ask = dialog(v -> texts(v).contains("|確定刪除\"C198765432\"的WATCH交易登入帳號?|"));
        LaidOut.fingerTap(find(ask.getWindow().getDecorView(), "確定"));
        // Waits until the adapter is empty and the masked account text has left the screen.
        assertTrue(until(() -> list.getAdapter().getCount() == 0 && find(decor, "C19****432") == null, 30000) || fail(texts(decor)));
        assertEquals("刪除成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** 列上的「變更」開變更手錶密碼：帳號行 (唯讀) 在底色上看得清；登入密碼正確、新手錶密碼兩次相同，按確定，回清單顯示「變更成功！」，表裡存了新手錶密碼 */
    private void watchPasswordIsChangedByItsButton() throws Exception {
        View decor = activity.getWindow().getDecorView();
        LaidOut.fingerTap(find(decor, "變更"));
        // The change button reuses the WatchAccountAdd fragment.
        assertTrue(until(() -> "WatchAccountAdd".equals(activity.getCurrentFragment().getClass().getSimpleName()), 30000) || fail(texts(decor)));
        android.widget.Spinner account = decor.findViewById(R.id.ID_spinner);
        // The selected view must have a width before its rectangle is sampled for contrast.
        assertTrue(until(() -> account.getSelectedView() != null && account.getSelectedView().getWidth() > 0, 30000));
        android.widget.TextView line = (android.widget.TextView) account.getSelectedView();
        assertEquals("C19****432", line.getText().toString());
        LaidOut.onScreen(line);
        // Contrast is measured before the screenshot but asserted after it, so the picture is
        // saved even when the check fails.
        double contrast = contrastOnItsGround(line);
        screenshot("watch-password-change");
        assertTrue("account line " + contrast, contrast >= 4.5);
        ((EditText) decor.findViewById(R.id.ED_UserPW)).setText("2468");
        ((EditText) decor.findViewById(R.id.ED_WatchPW)).setText("9753");
        ((EditText) decor.findViewById(R.id.ED_CWatchPW)).setText("9753");
        LaidOut.fingerTap(decor.findViewWithTag("BtnRight"));
        assertTrue(until(() -> "WatchAccountManager".equals(activity.getCurrentFragment().getClass().getSimpleName()) && find(decor, "C19****432") != null, 30000) || fail(texts(decor)));
        assertEquals("變更成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        String pid = com.drateto.securities.object.ACCInfo.getInstance().getTPProdID();
        // The first stored row for this product id and account holds the watch password at index
        // 3, which must now be 9753.
        assertEquals("9753", new com.drateto.finance.sqlite.DratetoDatabase(activity).getWatchPINData(pid, "C198765432").get(0)[3]);
    }

    /** 清單上的欄名 刪除、帳號、密碼 排成一列 (同一個頂)，各在列的刪除圖示、帳號、變更鈕之上 (欄的中點在欄名左右之間)，一行整字、在底色上看得清 */
    private void headsReadOverTheirColumns(View row, View icon) {
        View decor = activity.getWindow().getDecorView();
        // heads, columns and words are paired by index, so their orders must stay aligned.
        android.widget.TextView[] heads = {decor.findViewById(R.id.title_delete), decor.findViewById(R.id.title_account), decor.findViewById(R.id.title_pw)};
        View[] columns = {icon, row.findViewById(R.id.txtView), row.findViewById(R.id.btnView)};
        String[] words = {"刪除", "帳號", "密碼"};
        for (int i = 0; i < heads.length; i++) {
            assertEquals(words[i], heads[i].getText().toString());
            LaidOut.onScreen(heads[i]);
            android.graphics.Rect h = LaidOut.at(heads[i]), c = LaidOut.at(columns[i]);
            assertTrue(words[i] + " " + h + " over " + c + ", in the row of " + LaidOut.at(heads[0]),
                    h.top == LaidOut.at(heads[0]).top && h.bottom <= c.top && h.left < c.centerX() && c.centerX() < h.right);
            // A line count of one means the head text did not wrap.
            assertEquals(words[i], 1, heads[i].getLineCount());
            double contrast = contrastOnItsGround(heads[i]);
            assertTrue(words[i] + " " + contrast, contrast >= 4.5);
        }
    }

    /** t 的字色與畫出的畫面上 t 左緣內、半高處 (字前的底) 的顏色的對比 */
    private double contrastOnItsGround(android.widget.TextView t) {
        View decor = activity.getWindow().getDecorView();
        // The whole decor is drawn into a bitmap, so the sampled colour is what parents and
        // backgrounds actually paint.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(drawn));
        android.graphics.Rect at = LaidOut.at(t);
        // The pixel one step inside the left edge at half height is taken as the ground behind the
        // text.
        return contrast(t.getCurrentTextColor(), drawn.getPixel(at.left + 1, at.centerY()));
    }
}
