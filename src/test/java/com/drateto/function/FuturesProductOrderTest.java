/*
 * Drives the futures order screen against the test server: it opens the screen from the bottom
 * menu's order dialog, then loops over two products. For each product it picks the product from
 * the popup menu, waits for the quote, and reads the month. It then fills the buy side, lots and
 * price, and submits through the confirm dialog. The loop shares the order view, the months array
 * and the server's received-request and order lists between passes. After the loop, each contract
 * code is rebuilt from its recorded month and checked against the fields the server got.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** 期貨下單的商品：替身的 C198765432 (申請憑證後) 由底部列的下單選期貨下單，依序下臺股期貨與小型臺指 */
public class FuturesProductOrderTest extends SignedInScreens {

    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /**
     * 商品選單 (config 的 03_Code/03_Name，FF、NN 不列出) 選臺股期貨買一口、再選小型臺指買兩口：委託確認框在第一屏列出委託內容與下單確定，
     * 兩筆各以其代碼 (TXF、MXF 加近月) 送到替身的期貨帳號；開畫面後的第一筆與換商品後的一樣是倉別自動。委託的列 (倉別有標題) 在第一屏
     */
    @Test
    public void eachFuturesProductGoesOutUnderItsOwnCode() throws Exception {
        menu("MENU_I1", "國內指數");
        tap(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51"));
        tap(find(dialog(v -> find(v, "期貨下單") != null).getWindow().getDecorView(), "期貨下單"));
        // Waits up to 30000 ms for the screen to be resumed and for its confirm button to exist,
        // because the fragment switch completes asynchronously.
        assertTrue("order screen", until(() -> activity.getCurrentFragment().isResumed() && activity.getCurrentFragment().getView().findViewById(R.id.But_Confirm) != null, 30000));
        View order = activity.getCurrentFragment().getView();
        // Each row holds the product name shown in the menu, the code prefix, the lots to enter
        // and the price to enter. The prefix is matched in the GETSTK request and in the final
        // order code, and the price is what the server must receive.
        String[][] products = {{"臺股期貨", "TXF", "1", "17860"}, {"小型臺指", "MXF", "2", "17855"}};
        // Filled with the month text shown for each product; it is later checked against the
        // confirm dialog and used to build the expected contract code.
        String[] months = new String[2];
        for (int p = 0; p < products.length; p++) {
            String[] product = products[p];
            // 點商品名開出商品選單 (各分類一頁)，點商品
            final int asked = server.received.size();
            order.findViewById(R.id.ET_ITEMID_INPUT).performClick();
            assertTrue(product[0], until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                    && find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), product[0]) != null, 30000));
            View item = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), product[0]);
            while (!(item.getParent() instanceof ListView)) item = (View) item.getParent();
            ListView list = (ListView) item.getParent();
            list.performItemClick(item, list.getPositionForView(item), 0);
            // 替身答了近月契約與報價 (價格欄填入現價，明細列出成交) 後再輸入
            assertTrue(product[0], until(() -> product[0].contentEquals(((TextView) order.findViewById(R.id.ET_ITEMID_INPUT)).getText())
                    && !((TextView) order.findViewById(R.id.ET_Price)).getText().toString().isEmpty(), 30000));
            // 畫面本有同一商品的報價時，等新的報價 (向替身要過，明細清空後再列出)
            until(() -> server.received.stream().skip(asked).collect(java.util.stream.Collectors.toList()).toString().contains("FUN=GETSTK;S=" + product[1]), 30000);
            // Waits until some detail cell shows a value, so the month and price read next come
            // from the new quote.
            until(() -> listed(order.findViewById(R.id.PriceView)), 30000);
            months[p] = ((TextView) order.findViewById(R.id.tv_month)).getText().toString();
            ((RadioButton) order.findViewById(R.id.f_rb_buy)).setChecked(true);
            ((EditText) order.findViewById(R.id.ET_VOL)).setText(product[2]);
            // The layout checks run only for the first product, right after the screen opens.
            if (p == 0) {
                // 委託的列依確認框的次序 (商品、月份、買賣、條件、倉別、數量、價格) 都在第一屏 (畫面高 1280)；券商未開的查詢鍵不顯示
                View[] rows = {order.findViewById(R.id.ET_ITEMID_INPUT), find(order, "月份"), order.findViewById(R.id.tv_month), find(order, "買賣"),
                        find(order, "條件"), find(order, "ROD"), find(order, "倉別"), find(order, "自動"), find(order, "口數"), find(order, "價格"), order.findViewById(R.id.ET_Price)};
                // Holds the bottom edge of the previous row; each row must start at or below it
                // and end within 1280, so the rows keep confirm-dialog order without overlapping.
                int below = 0;
                for (View row : rows) {
                    int[] at = new int[2];
                    row.getLocationOnScreen(at);
                    assertTrue(at[1] + " " + texts(order), row.isShown() && at[1] >= below && at[1] + row.getHeight() <= 1280);
                    below = at[1] + row.getHeight();
                }
                assertTrue(find(order, "成交查詢") == null);
                screenshot("futures-order-TXF");
            }
            // 新報價晚到時 App 以現價改寫價格欄：填入後 1.1 秒內 (也是連點保護的間隔：上一筆按下單確定後 1 秒內再按，App 當作重複點擊) 被改寫就重填
            do ((EditText) order.findViewById(R.id.ET_Price)).setText(product[3]);
            while (until(() -> !product[3].contentEquals(((TextView) order.findViewById(R.id.ET_Price)).getText()), 1100));
            order.findViewById(R.id.But_Confirm).performClick();
            // The confirm dialog is recognised by having a TV_Data view.
            Dialog confirm = dialog(v -> v.findViewById(R.id.TV_Data) != null);
            screenshot(confirm.getWindow().getDecorView(), "futures-confirm-" + product[1]);
            String text = ((TextView) confirm.findViewById(R.id.TV_Data)).getText().toString();
            // The month is compared with the text the order screen showed for this product, not
            // with a fixed value.
            assertTrue(text, text.contains("商品：" + product[0]) && text.contains("月份：" + months[p]) && text.contains("數量：" + product[2])
                    && text.contains("倉別：自動"));
            // 下單確定在第一屏 (畫面高 1280)
            TextView send = confirm.findViewById(R.id.dialog_button_confirm);
            int[] at = new int[2];
            send.getLocationOnScreen(at);
            assertTrue(at[1] + " " + send.getHeight(), "下單確定".contentEquals(send.getText()) && send.isShown() && at[1] + send.getHeight() <= 1280);
            send.performClick();
            // done is a final copy of the count that the lambda can capture; the server's order
            // list grows by one per submission, so pass p waits for p + 1 orders.
            final int done = p + 1;
            assertTrue(until(() -> server.orders().size() == done, 30000));
            // Book numbers follow submission order, so the first order expects A0001 and the
            // second A0002.
            confirm("委託成功 書號 A000" + done + " " + product[0]);
        }
        List<String[]> orders = server.orders();
        for (int p = 0; p < products.length; p++) {
            // Builds the contract code from the month text. For a month text such as 202406,
            // substring(4) gives 6, which picks index 5, M, and charAt(3) gives 4, so TXF becomes
            // TXFM4.
            String code = products[p][1] + "FGHJKMNQUVXZ".charAt(Integer.parseInt(months[p].substring(4)) - 1) + months[p].charAt(3);
            // copyOfRange(2, 8) takes six fields of each order, and the joined fields must equal
            // the fixed prefix, the account field, the code, B for buy, the price and the lots.
            assertEquals("F002;7024680;" + code + ";B;" + products[p][3] + ";" + products[p][2], String.join(";", java.util.Arrays.copyOfRange(orders.get(p), 2, 8)));
        }
    }

    /** v 之下的 DratetoTextView 有 "--" 以外的字 (報價明細已列出) */
    private static boolean listed(View v) {
        // A DratetoTextView counts only when its text is neither "--" nor empty. Any other view
        // group is searched depth-first and stops at the first hit, and any other leaf view gives
        // false.
        if (v instanceof com.drateto.widget.DratetoTextView) return !"--".equals(((com.drateto.widget.DratetoTextView) v).getText()) && !android.text.TextUtils.isEmpty(((com.drateto.widget.DratetoTextView) v).getText());
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) if (listed(((android.view.ViewGroup) v).getChildAt(i))) return true;
        return false;
    }
}
