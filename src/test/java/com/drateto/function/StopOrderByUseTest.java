/*
 * Signs in with the pair from account() and opens futures stop orders from the accounts tab. It
 * first checks that zero lots is rejected before anything reaches the server. It then fills a
 * one-lot sell with a trigger and a price, checks the row order on the first screen and the
 * confirm dialog text, and confirms. Finally it checks the stored order's fields and trigger, and
 * that the futures order query lists the order with its trigger.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

/** 期權停損下單：替身的 C198765432 (申請憑證後) 由底部列的帳務、期權分頁開啟 */
public class StopOrderByUseTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /**
     * 帳務的期權分頁點期權停損下單 (預設臺股期貨近月)，口數 0 時提示不可為 0；賣一口、觸發價 17800、委託價 17795，確認框列出觸發價格與倉別 (自動)，按確定：
     * 替身存下這筆停損單 (W1012) 與其觸發價；帳務的期權委託查詢列出它
     */
    @Test
    public void stopOrderIsStoredWithItsTriggerAndListed() throws Exception {
        menu("MENU_I1", "國內指數");
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        tapLast("期權");
        tapLast("期權停損下單");
        assertTrue(until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("FoTradeStopV4"), 30000));
        View order = activity.getCurrentFragment().getView();
        // 替身答了近月契約與報價 (成交價) 後再輸入
        assertTrue(until(() -> "臺股期貨".contentEquals(((TextView) order.findViewById(R.id.tv_item)).getText())
                && !((TextView) order.findViewById(R.id.tv_month)).getText().toString().isEmpty(), 30000));
        // This wait is not asserted; it only gives the last-price field time to fill before the
        // fields are typed.
        until(() -> !((TextView) order.findViewById(R.id.TV_PriceDeal)).getText().toString().isEmpty(), 30000);
        // The month text is kept for the row-position check and to build the contract code later.
        String month = ((TextView) order.findViewById(R.id.tv_month)).getText().toString();
        ((RadioButton) order.findViewById(R.id.f_rb_sell)).setChecked(true);
        ((EditText) order.findViewById(R.id.ET_PRICE_FUTURE)).setText("17800");
        ((EditText) order.findViewById(R.id.ET_Price)).setText("17795");
        // 口數 0：提示委託數量不可為 0，不送出
        ((EditText) order.findViewById(R.id.ET_VOL)).setText("0");
        order.findViewById(R.id.But_Confirm).performClick();
        confirm("委託數量不可為 0。");
        // server.orders() is still empty, which shows the zero-lot rejection happened without
        // sending an order.
        assertEquals(0, server.orders().size());
        ((EditText) order.findViewById(R.id.ET_VOL)).setText("1");
        screenshot("stop-order");
        // 種類與委託的列依確認框的次序 (商品、月份、買賣、條件、倉別、價格、觸發價格、數量) 都在第一屏 (畫面高 1280)，兩個價格欄填了數字後仍各有標題
        View[] rows = {find(order, "停損單"), find(order, "臺股期貨"), find(order, month), find(order, "買賣"), find(order, "條件"), find(order, "ROD"),
                find(order, "倉別"), find(order, "自動"), find(order, "價格"), find(order, "17795"), find(order, "觸發價格"), find(order, "17800"), find(order, "口數"), find(order, "1")};
        // below holds the bottom edge of the previous row and starts at 0.
        int below = 0;
        for (View row : rows) {
            int[] at = new int[2];
            row.getLocationOnScreen(at);
            // Each row must be visible, start at or below the previous row's bottom so the rows
            // keep the dialog's order without overlapping, and end within the 1280-pixel screen
            // height.
            assertTrue(at[1] + " " + texts(order), row.isShown() && at[1] >= below && at[1] + row.getHeight() <= 1280);
            below = at[1] + row.getHeight();
        }
        order.findViewById(R.id.But_Confirm).performClick();
        // dialog picks the open dialog whose view contains TV_Data, which is the order
        // confirmation.
        Dialog confirm = dialog(v -> v.findViewById(R.id.TV_Data) != null);
        screenshot(confirm.getWindow().getDecorView(), "stop-order-confirm");
        String text = ((TextView) confirm.findViewById(R.id.TV_Data)).getText().toString();
        assertTrue(text, text.contains("商品：臺股期貨") && text.contains("倉別：自動") && text.contains("觸發價格：17800") && text.contains("價格：17795"));
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        assertTrue(until(() -> server.orders().size() == 1, 30000));
        confirm("委託成功 書號 A0001 臺股期貨");
        // The contract code is TXF plus a month letter and a year digit. The characters from index
        // 4 of the month text are parsed as the month number 1 to 12 and index the letter string,
        // so month 6 gives M; the character at index 3 supplies the digit.
        String code = "TXF" + "FGHJKMNQUVXZ".charAt(Integer.parseInt(month.substring(4)) - 1) + month.charAt(3);
        // Elements 2 to 7 of the first stored order, joined with semicolons, must equal these six
        // fields, ending with side S, price 17795 and one lot.
        assertEquals("F002;7024680;" + code + ";S;17795;1", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(0), 2, 8)));
        // The trigger price is checked on its own at index 9 of the same stored order.
        assertEquals("17800", server.orders().get(0)[9]);

        // 帳務 → 期權 → 期權委託查詢：明細頁列出這筆停損單與其觸發價
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        tapLast("期權");
        tapLast("期權委託查詢");
        // The query page renders HTML, so the test waits for order number A0001 to appear before
        // checking the contract and trigger text.
        assertTrue(until(() -> html(activity.getCurrentFragment().getView()).contains("A0001"), 30000));
        String html = html(activity.getCurrentFragment().getView());
        assertTrue(html, html.contains(code + " 臺股期貨") && html.contains("觸價 17800 待觸發"));
        screenshot("stop-order-listed");
    }
}
