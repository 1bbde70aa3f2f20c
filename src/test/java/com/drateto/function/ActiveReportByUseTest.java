/*
 * Places orders through the order screen against the test server and checks the pushed order and
 * deal reports, the active-report settings screen, the account order query and the pop-up report
 * mode. A single long test carries its state through every step. The first filled buy pops both
 * reports. Turning off the deal report's popping is saved and kept. An order over the limit
 * produces nothing, and a second filled buy pops only its order report. Setting ACCInfo's
 * ACTIVE_POP_MSG then makes reports pop at the top, where the test checks their layout, clipping,
 * contrast and tap handling. Helpers open the order screen, fill in and confirm an order, find
 * inputs by hint, open the settings screen, and find report dialogs by title and book number.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.securities.message.ActivePopMsgContentView;
import com.drateto.securities.object.ACCInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** 主動回報：替身的 A123456789 (申請憑證後) 由底部列的下單買進，委託與成交回報推到 App；系統設定的主動回報設定 */
public class ActiveReportByUseTest extends SignedInScreens {

    /**
     * 證券下單買 1101 兩張 @49.5 (漲停，必成交)：App 顯示委託回報與成交回報 (代碼、買賣、價格、張數)。系統設定 → 主動回報設定
     * 關掉成交回報的主動回報、按完成，返回再進來仍是關閉。超過漲停的委託被替身拒絕，沒有回報；再買一筆成交：只跳出委託回報，
     * 成交回報走關閉的路 (不跳出)，帳務的委託查詢列出它已成交。
     */
    @Test
    public void filledBuyShowsOrderAndDealReportsUntilTheDealReportIsTurnedOff() throws Exception {
        menu("MENU_I1", "國內指數");
        View order = stockOrder();
        buy(order, "49.5", "2");
        // The server records each order it receives, so one entry means the buy reached it.
        assertTrue(until(() -> server.orders().size() == 1, 30000));
        // Field 8 of the server's row begins with a three-character prefix, as the later
        // startsWith checks show, and substring(3) keeps the deal price.
        String deal = server.orders().get(0)[8].substring(3); // 成交@價
        // Each report is matched by its title and by the order's book number.
        assertTrue(until(() -> report("委託回報", "A0001") != null && report("成交回報", "A0001") != null, 30000));
        Dialog dealReport = report("成交回報", "A0001");
        screenshot(dealReport.getWindow().getDecorView(), "active-report-deal");
        String orderText = texts(report("委託回報", "A0001").getWindow().getDecorView()), dealText = texts(dealReport.getWindow().getDecorView());
        assertTrue(orderText, orderText.contains("德泥(1101) 買進 2張 @49.5"));
        assertTrue(dealText, dealText.contains("成交 德泥(1101) 買進 2張 @" + deal));
        // Dismisses every showing dialog that has a confirm button, so the next steps start from a
        // clear screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && find(d.getWindow().getDecorView(), "確定") != null) find(d.getWindow().getDecorView(), "確定").performClick();

        // 系統設定 → 主動回報設定：成交回報的主動回報關閉、完成；返回再進來仍是關閉
        View screen = activeBackSetting();
        screenshot("active-back-setting");
        String shown = texts(screen);
        assertTrue(shown, shown.startsWith("委託回報|開啟|關閉|主動回報|開啟|關閉|回報提示方式|音效|震動|成交回報|開啟|關閉|主動回報|開啟|關閉|"));
        assertEquals("主動回報 drawn on its ground", 2, colours(screen.findViewById(R.id.subTitle2)));
        // rgroup4 is the deal report's pop group, the one switched back on later; rgroup3 must
        // stay on.
        find(screen.findViewById(R.id.rgroup4), "關閉").performClick();
        // The action bar's right button saves the settings, which the toast then confirms.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), until(() -> "主動回報設定已儲存".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The left button goes back, and the wait makes sure the settings fragment is gone before
        // it is opened again.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_left).performClick();
        assertTrue(until(() -> !(activity.getCurrentFragment() instanceof ActiveBackSetting), 30000));
        screen = activeBackSetting();
        assertTrue(((RadioButton) find(screen.findViewById(R.id.rgroup4), "關閉")).isChecked());
        assertTrue(((RadioButton) find(screen.findViewById(R.id.rgroup3), "開啟")).isChecked());

        // 超過漲停：替身拒絕，沒有回報；再買一筆成交：只有委託回報跳出
        order = stockOrder();
        buy(order, "50", "1");
        // 50 is above the 49.5 used for the filled buys, and the app shows the rejection in a
        // dialog whose confirm button is pressed here.
        press("委託價超過漲跌停", "確定");
        buy(order, "49.5", "1");
        assertTrue(until(() -> report("委託回報", "A0002") != null, 30000));
        // distinct guards against one dialog being counted twice; a count of two means A0002's
        // deal report never popped.
        long orderReports = ShadowDialog.getShownDialogs().stream().distinct().filter(d -> texts(d.getWindow().getDecorView()).startsWith("委託回報|")).count();
        assertEquals("委託回報 of A0001 and A0002 only", 2, orderReports);
        find(report("委託回報", "A0002").getWindow().getDecorView(), "確定").performClick();

        // 帳務 → 委託查詢：A0002 已成交 (其成交回報已到)，沒有跳出成交回報
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        tapLast("委託查詢");
        assertTrue(until(() -> html(activity.getCurrentFragment().getView()).contains("A0002"), 30000));
        // The server's second row shows the order filled, so its deal report arrived even though
        // it did not pop.
        assertTrue(server.orders().get(1)[8].startsWith("成交@"));
        assertNull(report("成交回報", "A0002"));

        // 登入參數 ACTIVE_POP_MSG;Y (TPLogin 登入時依 INFO.txt 設下)：回報改在畫面上方彈出。主動回報設定再打開成交回報的主動回報，
        // 買一張成交：彈出的回報在「成」或「委」旁一列顯示訊息 (整行看得見、白字在回報底色上)；手指點訊息，App 收下這一點
        ACCInfo.getInstance().setACTIVE_POP_MSG(true);
        screen = activeBackSetting();
        LaidOut.fingerTap(find(screen.findViewById(R.id.rgroup4), "開啟"));
        LaidOut.fingerTap(activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right));
        assertTrue(ShadowToast.getTextOfLatestToast(), until(() -> "主動回報設定已儲存".equals(ShadowToast.getTextOfLatestToast()), 30000));
        order = stockOrder();
        buy(order, "49.5", "1");
        // The rejected order is not in the server's list, so the third entry is this buy.
        assertTrue(until(() -> server.orders().size() == 3 && server.orders().get(2)[8].startsWith("成交@"), 30000));
        // 委託與成交回報緊接著到 (TPMessage 把後到的排在最前，成交回報可能先彈出、委託回報一到就換掉)：看彈出中任一則 A0003 的回報
        ActivePopMsgContentView dealt = LaidOut.popped(v -> texts(v).contains("A0003"));
        assertTrue("A0003 popped up", dealt != null);
        TextView badge = dealt.findViewById(R.id.active_pop_msg_order_type), line = dealt.findViewById(R.id.active_pop_msg1);
        screenshot(dealt.getRootView(), "active-pop-msg-deal");
        assertTrue(line.getText().toString(), line.getText().toString().contains("德泥(1101) 買進 1張 @"));
        LaidOut.onScreen(line);
        android.graphics.Rect b = LaidOut.at(badge), m = LaidOut.at(line);
        // The message must lie right of the badge and cross its centre line, fit in at most two
        // lines without overflowing, and use text at least 12 dp high.
        assertTrue(m + " beside " + b + ", " + line.getLineCount() + " lines of " + line.getTextSize() + " px", m.left >= b.right && m.top < b.centerY() && b.centerY() < m.bottom
                && line.getLineCount() <= 2 && line.getLayout().getHeight() <= line.getHeight() && line.getTextSize() >= 12 * activity.getResources().getDisplayMetrics().density);
        // 「成」與訊息的字整個畫在格內：格的上下緣一列只有底色 (字沒被切到)
        View root = dealt.getRootView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(drawn));
        for (android.graphics.Rect r : new android.graphics.Rect[]{b, m})
            for (int y : new int[]{r.top, r.bottom - 1})
                for (int x = r.left; x < r.right; x++) assertEquals(r + " cut at row " + y, drawn.getPixel(r.left, y), drawn.getPixel(x, y));
        // The ground colour comes from the item's GradientDrawable, and both text colours must
        // reach a contrast of 4.5 against it.
        int ground = ((GradientDrawable) dealt.findViewById(R.id.active_pop_msg_item).getBackground()).getColor().getDefaultColor();
        assertTrue(Integer.toHexString(line.getCurrentTextColor()) + " on " + Integer.toHexString(ground), contrast(line.getCurrentTextColor(), ground) >= 4.5 && contrast(badge.getCurrentTextColor(), ground) >= 4.5);
        // 手指點訊息：App 把這則回報當作使用者點過的交給 MyDrateto.onMsgClick，並從排隊中拿掉 (換上排在後面的回報)
        final com.drateto.securities.object.ActiveMessage report = dealt.getActiveMessage();
        // Before the tap the report is still queued and not yet marked as clicked.
        assertTrue(com.drateto.securities.message.ActivePopMsgManager.getInstance().getActMsgData().contains(report) && !report.isUserClick());
        LaidOut.fingerTap(line);
        assertTrue(report.isUserClick() && !com.drateto.securities.message.ActivePopMsgManager.getInstance().getActMsgData().contains(report));
        // 這一點開啟回報所屬市場的委託查詢 (ActivePopMsg_S_DEAL / _S_ORDER)，列出 A0003
        assertTrue(html(activity.getCurrentFragment().getView()), until(() -> find(activity.getSupportActionBar().getCustomView(), "委託查詢") != null && html(activity.getCurrentFragment().getView()).contains("A0003"), 30000));
        screenshot("active-pop-msg-deal-order-list");
    }

    /** 底部列的下單選證券下單，回傳下單畫面 */
    private View stockOrder() throws Exception {
        // The BUTTOM_B51 button opens a dialog that lists the order kinds.
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51"));
        tap(find(dialog(v -> find(v, "證券下單") != null).getWindow().getDecorView(), "證券下單"));
        // Waits until the order fragment is resumed and shows its confirm button.
        assertTrue("order screen", until(() -> activity.getCurrentFragment().isResumed() && find(activity.getCurrentFragment().getView(), "確認下單") != null, 30000));
        return activity.getCurrentFragment().getView();
    }

    /** 如使用者：(畫面尚無德泥時) 輸入代碼 1101 按查詢、點買進、輸入價格與張數 (各列與確認下單不捲動就在畫面上)，按確認，在委託確認框按下單確定 */
    private void buy(View order, String price, String volume) throws Exception {
        ScrollView page = find(order, ScrollView.class);
        // The stock lookup runs only when the name is not already shown, so later buys on the same
        // screen skip it.
        if (find(order, "德泥") == null) {
            hinted(order, "股票代碼").setText("1101");
            find(order, "查詢").performClick();
            assertTrue(until(() -> find(order, "德泥") != null, 30000));
        }
        find(order, "買進").performClick();
        hinted(order, "價格").setText(price);
        hinted(order, "數量").setText(volume);
        // Every listed row must fit within the scroll view's visible height without any scrolling.
        for (View row : new View[]{hinted(order, "股票代碼"), find(order, "整股"), find(order, "現股"), find(order, "買進"), hinted(order, "數量"), hinted(order, "價格"), find(order, "確認下單")}) {
            int[] at = new int[2], shown = new int[2];
            row.getLocationInWindow(at);
            page.getLocationInWindow(shown);
            // The row's bottom, in window coordinates, must not pass the bottom of the unscrolled
            // page.
            assertTrue(texts(row) + " on the first screen", page.getScrollY() == 0 && at[1] + row.getHeight() <= shown[1] + page.getHeight());
        }
        screenshot("stock-order");
        find(order, "確認下單").performClick();
        // A one-element array lets the lambda hand the confirm button back.
        final View[] send = new View[1];
        assertTrue(until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // 畫面第一次下單時先提醒委託價格：按確定
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("委託價格請參考")) find(d.getWindow().getDecorView(), "確定").performClick();
                else if (d.isShowing() && d.findViewById(R.id.dialog_button_confirm) != null && texts(d.getWindow().getDecorView()).contains("數量：")) send[0] = d.findViewById(R.id.dialog_button_confirm);
            }
            return send[0] != null;
        }, 30000));
        Thread.sleep(1100); // 連點保護：上一筆按下單確定後 1 秒內再按，App 當作重複點擊
        send[0].performClick();
    }

    /** v 之下提示字為 hint 的可見輸入欄 */
    private static EditText hinted(View v, String hint) {
        // Depth-first search in which the first visible EditText whose hint equals the text wins,
        // and hidden fields are skipped.
        if (v instanceof EditText && v.isShown() && hint.contentEquals(((EditText) v).getHint())) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = hinted(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    /** 選單的系統設定點主動回報設定，回傳它的畫面 */
    private View activeBackSetting() throws Exception {
        View row = find(menu("MENU_I12", "系統設定").getView(), "主動回報設定");
        while (!"ActiveBack".equals(row.getTag())) row = (View) row.getParent();
        tap(row);
        assertTrue(until(() -> activity.getCurrentFragment() instanceof ActiveBackSetting && activity.getCurrentFragment().isResumed(), 30000));
        return activity.getCurrentFragment().getView();
    }

    /** 出現過、標題為 title 且說到書號 book 的回報框 */
    private static Dialog report(String title, String book) {
        // Searches every dialog ever shown, including dismissed ones, so a null result means the
        // report never appeared at all.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String t = texts(d.getWindow().getDecorView());
            // The title must be the first string and be followed by a bar.
            if (t.startsWith(title + "|") && t.contains(book)) return d;
        }
        return null;
    }
}
