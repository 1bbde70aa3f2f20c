/*
 * Checks the system settings screens of a signed-in session. Each settings row must pair a name
 * with its hint, and the order-setup popup must keep its choices and feed the stock order
 * quantity. It also covers the auto-logout spinner, the patent statement, and the newer
 * quote-column setting, whose reordering must carry into the watch list and whose restore must
 * cope with an older 12-column save. Rows are found as the outermost views holding exactly one
 * R.id.item. Text contrast is measured against the pixel drawn beside each text. The column check
 * runs at the end of the single test, on the same session.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** 系統設定的列 */
public class SettingsRowsTest extends SignedInScreens {
    /**
     * 選單的系統設定：設定的名單 (APP_SET_Name) 逐項分開，一個名稱一列，依序與代碼 (APP_SET_Code) 成對，
     * 列上的說明是該代碼的 (內外盤比欄位說報價列表的內外盤比、專利資訊說專利聲明…)，看得見；
     * 下單設定列開啟的設定各組有標題與自己的選項，按確定後再開仍是存下的選擇，證券下單的數量帶入它；自動登出列出它的選項；專利資訊列開啟的專利聲明看得見；
     * 新版設定的行情列表欄位看得清，移動的欄位存下後自選清單依新次序
     */
    @Test
    public void settingsListShowsOneRowPerNameWithItsOwnHint() throws Exception {
        // Rows are collected again on every poll until the inner/outer ratio row shows its hint,
        // because the list fills in asynchronously.
        Fragment settings = menu("MENU_I12", "系統設定");
        final List<String> rows = new ArrayList<>();
        assertTrue(rows.toString(), until(() -> {
            rows.clear();
            rows(settings.getView(), rows);
            return rows.contains("內外盤比欄位=報價列表顯示內外盤比");
        }, 30000));
        // The whole list is compared in order, so a missing, extra or misplaced name or hint
        // fails; an empty hint means the hint view is absent or hidden.
        assertEquals("[螢幕恆亮=使用時螢幕保持開啟, 內外盤比欄位=報價列表顯示內外盤比, K棒欄位=報價列表不顯示K棒, 離線推播=離線推播：關閉, "
                + "推播訊息設定=離線推播：關閉, 顯示模式=, 計費方式=網路, 手機狀態=0200000000, 行動認證=認證您的手機號碼, 自動登出=, "
                + "專利資訊=查看專利聲明, 系統版本=查看版本資訊, 離線推播說明=查看離線推播說明, 下單設定=, 主動回報設定=設定委託與成交回報的提示方式, 交易手錶帳號=]", rows.toString());
        screenshot("settings-rows");
        // 說明字看得見 (不與黑底同色)
        assertEquals(2, colours(find(settings.getView(), "使用時螢幕保持開啟")));

        // 下單設定列：各組選項在自己的標題下，一組的選擇不動到別組 (預設買賣別選賣出，預設價格仍是成交價)；按確定關閉
        View row = find(settings.getView(), "下單設定");
        while (!row.isClickable()) row = (View) row.getParent();
        // 手指往上推到下單設定列整個看得見，點它 (列的根接下點選)
        LaidOut.fingerScrollTo(row);
        screenshot("settings-order-row");
        LaidOut.fingerTap(row);
        assertTrue(until(() -> find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "預設買賣別") != null, 30000));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The prefix pins the group order: each group title comes first, followed by its own
        // options.
        assertTrue(texts(pop), texts(pop).startsWith("預設買賣別|不預設|買進|賣出|預設價格|成交價|買價|賣價|觸價買賣|"));
        find(pop, "賣出").performClick();
        // Choosing sell must leave the price group at its default of deal price, proving the two
        // radio groups are independent.
        assertTrue(((RadioButton) pop.findViewById(R.id.RB_DefaultBS_SELL)).isChecked());
        assertTrue(((RadioButton) pop.findViewById(R.id.RB_DefaultPrice_DEAL)).isChecked());
        find(pop, "買價").performClick();
        // Sets the quantity typed for cash stock, which the order screen should later fill in.
        field(pop, "現股").setText("2");
        screenshot(pop.getRootView(), "order-setup");
        find(pop, "確定").performClick();
        // The popup closing after 確定 means the choices were accepted.
        assertTrue(until(() -> !pop.isShown(), 30000));

        // 再開下單設定：賣出、買價與現股 2 仍在 (交易登入的 ORDER_SETUP_PARAM 讓 App 讀回存下的設定)
        LaidOut.fingerTap(row);
        // A different content view that is showing means a new popup was opened, so its values
        // come from saved settings, not from the old instance.
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != pop
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().isShown(), 30000));
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(((RadioButton) find(again, "賣出")).isChecked());
        assertTrue(((RadioButton) find(again, "買價")).isChecked());
        assertEquals("2", field(again, "現股").getText().toString());
        find(again, "確定").performClick();
        assertTrue(until(() -> !again.isShown(), 30000));

        // 自動登出：點下拉選單，列出選項
        View logout = find(settings.getView(), "自動登出");
        while (!logout.isClickable()) logout = (View) logout.getParent();
        // tap returns the row's fragment; clicking its spinner opens a popup, which must differ
        // from the order popup and list choices containing "分鐘".
        find(tap(logout).getView(), android.widget.Spinner.class).performClick();
        assertTrue(until(() -> pop != shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                && texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("分鐘"), 30000));
        screenshot(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView(), "auto-logout-choices");
        // 專利資訊列開啟專利聲明，其各行的字在頁面上看得見
        row = find(menu("MENU_I12", "系統設定").getView(), "專利資訊");
        while (!row.isClickable()) row = (View) row.getParent();
        // Settings is reopened through the menu first, because the screen changed while the
        // spinner was open.
        tap(row);
        assertTrue(until(() -> find(activity.getCurrentFragment().getView(), "專利一：行動裝置報價顯示") != null, 30000));
        assertEquals(2, colours(find(activity.getCurrentFragment().getView(), "專利一：行動裝置報價顯示")));
        screenshot("patent");

        // 證券下單查 1101：數量帶入現股預設的 2
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51"));
        assertTrue(until(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "證券下單") != null, 30000));
        // The current fragment is kept so the wait below can detect that the order screen has
        // replaced it.
        final Fragment patent = activity.getCurrentFragment();
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "證券下單"));
        assertTrue("order screen", until(() -> activity.getCurrentFragment() != patent && activity.getCurrentFragment().isResumed() && find(activity.getCurrentFragment().getView(), "查詢") != null, 30000));
        View order = activity.getCurrentFragment().getView();
        // The first EditText on the order screen takes the stock code.
        find(order, EditText.class).setText("1101");
        find(order, "查詢").performClick();
        assertTrue(until(() -> find(order, "德泥") != null, 30000));
        // The quantity must become "2", the cash-stock value saved in the order setup.
        assertTrue(until(() -> "2".equals(field(order, "數量").getText().toString()), 30000));
        quoteColumnSettingMovesAColumnAndTheWatchListFollows();
    }

    /** 最後一個寫著 label 的字所在列的輸入欄 */
    private static EditText field(View v, String label) {
        // Uses the last shown label with this exact text, because a label can repeat in a view;
        // the EditText is searched inside that label's parent. No match throws
        // IndexOutOfBoundsException.
        List<View> labels = new ArrayList<>();
        labels(v, label, labels);
        return find((View) labels.get(labels.size() - 1).getParent(), EditText.class);
    }

    private static void labels(View v, String text, List<View> out) {
        // EditTexts are excluded so typed text equal to the label is never taken as the label, and
        // hidden views are skipped.
        if (v instanceof TextView && !(v instanceof EditText) && v.isShown() && text.contentEquals(((TextView) v).getText())) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) labels(((ViewGroup) v).getChildAt(i), text, out);
    }

    /** 各列 (只含一個名稱的最外層 view) 的「名稱=說明」 */
    private static void rows(View v, List<String> out) {
        // A subtree holding exactly one R.id.item is one row and is not descended into. With more
        // items, the search goes down, so a list of 16 rows with count 16 splits into 16 rows of
        // count 1.
        if (count(v) == 1) {
            TextView hint = v.findViewById(R.id.hint);
            out.add(((TextView) v.findViewById(R.id.item)).getText() + "=" + (hint != null && hint.isShown() ? hint.getText() : ""));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rows(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static int count(View v) {
        // Counts every R.id.item in the subtree, the view itself included.
        int n = v.getId() == R.id.item ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += count(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    /**
     * 新版設定的行情列表欄位 (FinanceListColumnSetting)：欄名「欄位名稱」「移動」並排，每列的欄位名稱在「欄位名稱」之下，
     * 欄名與欄位名稱在黑底上看得清；拖第一列 (右側的移動處) 到第二列、儲存，自選清單的這兩欄依新次序排在欄名列
     */
    private void quoteColumnSettingMovesAColumnAndTheWatchListFollows() throws Exception {
        Fragment settings = menu("MENU_I41", "新版設定");
        assertTrue(until(() -> find(settings.getView(), "行情列表欄位") != null, 30000));
        View entry = find(settings.getView(), "行情列表欄位");
        while (!entry.isClickable()) entry = (View) entry.getParent();
        Fragment columns = tap(entry);
        assertTrue(columns.toString(), columns instanceof FinanceListColumnSetting);
        final ListView list = columns.getView().findViewById(android.R.id.list);
        // Waits until at least three rows exist, the second has height and no layout is pending,
        // so row positions below are final.
        assertTrue(until(() -> list.getChildCount() > 2 && list.getChildAt(1).getHeight() > 0 && !list.isLayoutRequested(), 30000));
        TextView nameHead = (TextView) find(columns.getView(), "欄位名稱"), moveHead = (TextView) find(columns.getView(), "移動");
        // The two headings must sit side by side: the name ends at or before the move heading
        // begins, and their vertical ranges overlap.
        assertTrue(LaidOut.at(nameHead) + " " + LaidOut.at(moveHead), LaidOut.at(nameHead).right <= LaidOut.at(moveHead).left
                && LaidOut.at(nameHead).top < LaidOut.at(moveHead).bottom && LaidOut.at(moveHead).top < LaidOut.at(nameHead).bottom);
        LaidOut.underHeads(columns.getView(), list.getChildAt(0), "欄位名稱");
        for (TextView t : new TextView[]{nameHead, moveHead, list.getChildAt(0).findViewById(R.id.text), list.getChildAt(1).findViewById(R.id.text)}) {
            // Each heading and the first two row names must be non-empty and reach a contrast of
            // at least 3 against the pixel beside them.
            double contrast = contrast(t.getCurrentTextColor(), groundOf(t));
            assertTrue(t.getText() + " " + contrast, t.length() > 0 && contrast >= 3);
        }
        screenshot("quote-columns");
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString();
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString();
        // 右側 (移動) 按住第一列，拖到第二列放開
        float x = list.getWidth() * 0.9f, from = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f, to = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        // One gesture is sent as down, two moves and up, 100 ms apart, with the midpoint move
        // between the two rows.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, to, 0));
        assertTrue(until(() -> second.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.text)).getText())
                && first.contentEquals(((TextView) list.getChildAt(1).findViewById(R.id.text)).getText()), 30000));
        // The action bar's right button saves the new column order before the watch list is
        // opened.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 自選清單：欄名列中 second 在 first 之前
        Fragment watch = menu("MENU_I3", "自選清單");
        // Sorted by left edge in the watch list's header, the second column name must now come
        // before the first.
        assertTrue(until(() -> find(watch.getView(), first) != null && find(watch.getView(), second) != null
                && LaidOut.at(find(watch.getView(), second)).left < LaidOut.at(find(watch.getView(), first)).left, 30000)
                || fail(first + " " + second + " " + texts(watch.getView())));
        screenshot("quote-columns-watch-list");
        // 舊版存下的 12 欄：回復預設 (15 欄) 並確定，存下 15 欄而不當掉
        String key = com.drateto.variable.object.CommonInfo.prodID + "_ColumnSetting_MutipleMode";
        // Writes an old 12-entry column list under the same key. Restoring defaults and confirming
        // must then store 15 entries.
        com.drateto.variable.utility.DBUtility.saveData(activity, key, "0,1,2,3,4,5,6,7,8,9,10,11");
        Fragment reopened = menu("MENU_I41", "新版設定");
        assertTrue(until(() -> find(reopened.getView(), "行情列表欄位") != null, 30000));
        View again = find(reopened.getView(), "行情列表欄位");
        while (!again.isClickable()) again = (View) again.getParent();
        tap(again).getView().findViewById(R.id.btnRecovery).performClick();
        find(dialog(v -> find(v, "行情列表欄位確認回復") != null).getWindow().getDecorView(), "確定").performClick();
        assertEquals(15, com.drateto.variable.utility.DBUtility.loadData(activity, key).split(",").length);
    }

    /** 畫面上 v 左緣內側 (字之外) 的底色 */
    private int groundOf(View v) {
        // Draws the whole window into a bitmap and samples one pixel just inside the view's left
        // edge at its vertical centre, using the rectangle from LaidOut.at as bitmap coordinates.
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        android.graphics.Rect at = LaidOut.at(v);
        return bitmap.getPixel(at.left + 1, at.centerY());
    }
}
