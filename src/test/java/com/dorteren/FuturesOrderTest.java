package com.dorteren;

import static com.dorteren.FuturesScreensTest.tap;
import static com.dorteren.OrderScreensTest.save;
import static com.dorteren.OrderScreensTest.finger;
import static com.dorteren.OrderScreensTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.function.util.MainUtility;
import com.drateto.network.NetworkManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** 期貨下單：登入後點底部列的下單 (BUTTOM_B51) 選期貨下單，由商品選單 (FUTCAT) 選商品，月份為替身主機的近月契約，手指點月份、在月份清單點次月，買進送到替身主機；帳務的期權委託查詢列出它，點它的列改價後替身改寫這筆委託；期權停損下單的月份清單也以手指選次月 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesOrderTest {
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * Set only once the activity is built, which is why tearDown checks it for null.
     */
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // NetworkManager is reached through getInstance rather than through the activity, so its
        // sockets are cleared separately from destroying the activity.
        NetworkManager.getInstance().removeAllSocket();
        server.stop();
    }

    @Test
    public void futuresOrderOnTheFAccountReachesTheServer() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        // Sign-in is retried until the menu fragment is current or 30 seconds pass. On timeout the
        // loop just ends, and nothing is asserted here.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(activity.getCurrentFragment() instanceof com.drateto.function.Menu)) AppStartTest.signIn("1234");
        View order = orderScreen(activity, "期貨下單");
        // 點商品名開出商品選單 (各分類一頁)，選小型臺指
        order.findViewById(R.id.ET_ITEMID_INPUT).performClick();
        // Searches the whole view tree of the most recent popup for any list with at least one
        // row, since each category is its own list page.
        until(() -> find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).stream()
                .anyMatch(l -> ((ListView) l).getAdapter().getCount() > 0), 30000); // 商品選單列出各分類的商品
        // Every list in the popup is scanned and every row equal to the product name is clicked. A
        // name present in two lists would be clicked twice.
        for (View l : find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class)) {
            ListView products = (ListView) l;
            for (int i = 0; i < products.getAdapter().getCount(); i++) if ("小型臺指".equals(products.getAdapter().getItem(i))) products.performItemClick(null, i, 0);
        }
        // 替身答了近月契約，App 查其報價 (其間顯示載入中) 並填入現價，之後才輸入買賣、價格與口數
        until(() -> server.received.toString().contains("|GETSTK|FUN=GETSTK;S=MXF"), 30000);
        // Waits for a filled price field and for no showing progress dialog, so the price typed
        // later comes after the quote fill.
        until(() -> ((TextView) order.findViewById(R.id.ET_Price)).length() > 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 30000); // 現價已填入
        assertEquals("小型臺指", ((TextView) order.findViewById(R.id.ET_ITEMID_INPUT)).getText().toString());
        String near = ((TextView) order.findViewById(R.id.tv_month)).getText().toString(); // 替身主機的近月契約
        // Accepts six digits starting with 20 followed by a month from 01 to 12. A value ending in
        // 00 or 13 fails.
        assertTrue(near, near.matches("20\\d\\d(0[1-9]|1[0-2])"));
        // 手指點月份：月份清單列出替身的兩個月份，點次月的列，表單的月份為次月，App 查其報價
        finger(order.findViewById(R.id.tv_month));
        Dialog months = OrderScreensTest.showing("請選擇");
        OrderScreensTest.saveDecor(months.getWindow().getDecorView(), "target/futures-months.png");
        List<String> listed = OrderScreensTest.shown(months.getWindow().getDecorView());
        // Index 0 is not checked. The near month must sit at index 1 and the other month at index
        // 2, and the next assertion requires exactly three entries.
        assertEquals(near, listed.get(1));
        String month = listed.get(2); // 次月
        // Plain string compareTo is enough here because both values are six-digit yyyyMM strings,
        // which order the same way as numbers.
        assertTrue(listed.toString(), listed.size() == 3 && month.matches("20\\d\\d(0[1-9]|1[0-2])") && month.compareTo(near) > 0);
        finger(AppStartTest.findText(months.getWindow().getDecorView(), month));
        assertTrue("month list closed", !months.isShowing());
        assertEquals(month, ((TextView) order.findViewById(R.id.tv_month)).getText().toString());
        // until's result is asserted here, unlike the bare waits, so a missing request for the
        // chosen month's contract fails the test.
        assertTrue(until(() -> server.received.toString().contains("|GETSTK|FUN=GETSTK;S=" + futureCode(month)), 30000)); // App 查次月的報價
        until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 30000);
        SignedInUse.screenshot(activity, "futures-month-picked.png");
        ((RadioButton) order.findViewById(R.id.f_rb_buy)).setChecked(true);
        ((EditText) order.findViewById(R.id.ET_Price)).setText("16500");
        ((EditText) order.findViewById(R.id.ET_VOL)).setText("2");
        order.findViewById(R.id.But_Confirm).performClick();
        until(OrderScreensTest::confirmShown, 30000);
        save(activity, "target/futures-order.png");
        // Copies the shown dialogs before confirming. answer is handed this list together with the
        // reply that appears after the click.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs()); // 與確認窗一起跳出的價格提醒不是回答
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing dialog with a TV_Data field is treated as the confirm window. Its
            // text must name the product, the chosen month and the lot count.
            if (d.isShowing() && d.findViewById(R.id.TV_Data) != null) {
                String confirm = ((TextView) d.findViewById(R.id.TV_Data)).getText().toString();
                assertTrue(confirm, confirm.contains("小型臺指") && confirm.contains(month) && confirm.contains("2"));
                d.findViewById(R.id.dialog_button_confirm).performClick();
            }
        }
        String answer = OrderScreensTest.answer(before);
        assertTrue(answer, answer.startsWith("委託成功 書號 A0001 小型臺指"));
        List<String[]> orders = server.orders();
        assertEquals(1, orders.size());
        String code = futureCode(month);
        // copyOfRange from 2 to 8 takes fields 2 through 7: the account prefix, account, contract
        // code, side, price and lots. Fields 0 and 1 are not compared.
        assertEquals("F002;7654321;" + code + ";B;16500;2", String.join(";", java.util.Arrays.copyOfRange(orders.get(0), 2, 8)));

        // 帳務 (BUTTOM_B11) 的期權分頁點期權委託查詢：明細頁列出這筆期貨委託
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        // Runs the accounts action of the bottom bar directly instead of tapping its button. The
        // test then waits for a resumed decision frame.
        MainUtility.doMenuAction(activity, "BUTTOM_B11", null, activity, null);
        until(() -> activity.getCurrentFragment() instanceof com.drateto.function.BaseDecisionFrame && activity.getCurrentFragment().isResumed(), 30000);
        tap(activity, "期權");
        tap(activity, "期權委託查詢");
        until(() -> OrderScreensTest.html(activity).contains("A0001"), 30000); // 替身答了期權委託查詢
        String html = OrderScreensTest.html(activity);
        assertTrue(html, html.contains("A0001") && html.contains(code + " 小型臺指"));
        // 委託中的這筆列帶刪改連結 (登入參數 #2013=1 開放改價)：改價 16510 後替身改寫委託，按訊息的確定後列表重查
        android.app.AlertDialog menu = OrderScreensTest.tapRow(activity, "A0001");
        // The row menu must offer delete, change quantity and change price, in exactly that order.
        assertEquals("[刪單, 改量, 改價]", OrderScreensTest.items(menu).toString());
        android.app.AlertDialog change = OrderScreensTest.choose(menu, "改價");
        OrderScreensTest.idle(10); // 價格別 (限價) 選定時 App 清空新價欄
        ((EditText) change.findViewById(R.id.ET_AlterPrice)).setText("16510");
        OrderScreensTest.saveDecor(change.getWindow().getDecorView(), "target/futures-row-change.png");
        change.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // parseInt drops the leading zero, so month digits 03 appear as 3月 in the expected
        // message.
        OrderScreensTest.confirm("改價成功 書號 A0001 小型臺指" + Integer.parseInt(month.substring(4)) + "月 買 2 口 @ 16510 委託中");
        // The range now ends at 9, so the status at index 8 is compared as well.
        assertEquals("F002;7654321;" + code + ";B;16510;2;委託中", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(0), 2, 9)));
        // The link text must show the new price, which proves the list was queried again after the
        // change.
        assertTrue(OrderScreensTest.html(activity), until(() -> OrderScreensTest.html(activity).contains(">16510</a>"), 30000));
        // 刪單框：標題為刪單，只寫這筆委託 (不需密碼：沒有密碼欄，也沒有全部執行)；確定後替身的委託為已刪單
        android.app.AlertDialog delete = OrderScreensTest.choose(OrderScreensTest.tapRow(activity, "A0001"), "刪單");
        OrderScreensTest.saveDecor(delete.getWindow().getDecorView(), "target/futures-row-delete.png");
        String said = ((TextView) delete.findViewById(R.id.TV_Data)).getText().toString();
        assertTrue(said, said.contains("A0001") && said.contains("買 2口 @16510"));
        assertEquals("[刪單, " + said + ", 取消, 確定]", OrderScreensTest.shown(delete.getWindow().getDecorView()).toString());
        delete.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        OrderScreensTest.confirm("刪單成功 書號 A0001 小型臺指" + Integer.parseInt(month.substring(4)) + "月 買 2 口 @ 16510 已刪單");
        // The same order stays at index 0 and only its status changes, so no second order was
        // stored.
        assertEquals("已刪單", server.orders().get(0)[8]);

        // 期權停損下單的月份清單：帳務 → 期權 → 期權停損下單 (預設商品的近月)，手指點月份，清單列出替身的兩個月份；點次月列的買進、確認後表單的月份為次月
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        // This time the bottom button is tapped with finger rather than run through doMenuAction.
        finger(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11"));
        fingerLast(activity, "期權");
        fingerLast(activity, "期權停損下單");
        assertTrue(until(() -> activity.getCurrentFragment().isResumed() && activity.getCurrentFragment().getView().findViewById(R.id.tv_month) != null, 30000));
        View stop = activity.getCurrentFragment().getView();
        // The stop screen fills its own month after it opens, so the field is polled until
        // non-empty and until progress dialogs are gone before it is read.
        assertTrue(until(() -> !((TextView) stop.findViewById(R.id.tv_month)).getText().toString().isEmpty(), 30000));
        until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 30000);
        String stopNear = ((TextView) stop.findViewById(R.id.tv_month)).getText().toString();
        finger(stop.findViewById(R.id.tv_month));
        // Looks up the open dialog by the month text that it lists.
        Dialog stopMonths = OrderScreensTest.showing(month);
        OrderScreensTest.saveDecor(stopMonths.getWindow().getDecorView(), "target/stop-order-months.png");
        List<String> rows = OrderScreensTest.shown(stopMonths.getWindow().getDecorView());
        // A missing month gives indexOf -1 and fails. The next month must also come after the near
        // month.
        assertTrue(rows.toString(), rows.indexOf(stopNear) >= 0 && rows.indexOf(month) > rows.indexOf(stopNear) && rows.contains("確認"));
        // 每列一條線：月份、成交價、買進、賣出並排
        View nextRow = AppStartTest.findText(stopMonths.getWindow().getDecorView(), month);
        while (!(nextRow.getParent() instanceof ListView)) nextRow = (View) nextRow.getParent();
        List<String> cells = new ArrayList<>();
        android.graphics.Rect left = null;
        // Each cell must start at or to the right of the previous cell's right edge, and its
        // vertical span must cover the previous cell's centre line. Together these keep the cells
        // on one line from left to right; left is null only for the first cell.
        for (TextView cell : com.drateto.function.LaidOut.cells(nextRow)) {
            android.graphics.Rect at = com.drateto.function.LaidOut.at(cell);
            assertTrue(cells + " " + cell.getText() + " " + at + " beside " + left, left == null || (at.left >= left.right && at.top <= left.centerY() && left.centerY() <= at.bottom));
            com.drateto.function.LaidOut.onScreen(cell);
            assertEquals(cell.getText() + " on one line", 1, cell.getLineCount());
            cells.add(cell.getText().toString());
            left = at;
        }
        assertEquals(4, cells.size());
        // Index 1 is left unchecked; only the month, buy and sell cells are compared.
        assertEquals(month + ", 買進, 賣出", cells.get(0) + ", " + cells.get(2) + ", " + cells.get(3));
        finger(AppStartTest.findText(nextRow, "買進"));
        finger(AppStartTest.findText(stopMonths.getWindow().getDecorView(), "確認"));
        assertTrue("stop month list closed", !stopMonths.isShowing());
        assertEquals(month, ((TextView) stop.findViewById(R.id.tv_month)).getText().toString());
        assertTrue(((RadioButton) stop.findViewById(R.id.f_rb_buy)).isChecked());
        activity.getWindow().getDecorView().jumpDrawablesToCurrentState(); // 圓鈕選中的動畫只在畫面畫出時走：拍它走完的樣子 (圓點)，如使用者稍後所見
        SignedInUse.screenshot(activity, "stop-order-month-picked.png");
    }

    /** 手指點目前畫面中字為 text 的最後一個 view；忙碌時最多等 30 秒 */
    private static void fingerLast(MyDrateto activity, String text) throws InterruptedException {
        // The list is cleared on every poll, so only matches in the latest view tree count. The
        // last match must be shown before it is tapped.
        List<View> found = new ArrayList<>();
        assertTrue(text, until(() -> {
            found.clear();
            OrderScreensTest.findAll(activity.getCurrentFragment().getView(), text, found);
            return !found.isEmpty() && found.get(found.size() - 1).isShown();
        }, 30000));
        finger(found.get(found.size() - 1));
    }

    /** 小型臺指 month (yyyyMM) 契約的代碼 */
    private static String futureCode(String month) {
        // Builds MXF, then one letter from the twelve-letter table at index month minus 1, then
        // the fourth character of the yyyyMM string, the year's last digit. Month digits 03 select
        // index 2, which is 'H'.
        return "MXF" + "FGHJKMNQUVXZ".charAt(Integer.parseInt(month.substring(4)) - 1) + month.charAt(3);
    }

    /** 手指點底部列的下單 (BUTTOM_B51)，在下單清單點 name 的列，等該下單畫面 */
    private static View orderScreen(MyDrateto activity, String name) throws Exception {
        // When the bottom bar is hidden, the current screen's 國內指數 entry is tapped to reach a
        // screen that has the bar.
        if (!activity.findViewById(R.id.content_bottom_menu).isShown()) finger(AppStartTest.findText(activity.getCurrentFragment().getView(), "國內指數")); // 選單沒有底部列
        assertTrue("bottom 下單", until(() -> activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51").isShown(), 30000));
        finger(activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51"));
        // The order list dialog is found by name, and the matching entry inside it is the view
        // that gets tapped.
        View choice = AppStartTest.findText(OrderScreensTest.showing(name).getWindow().getDecorView(), name);
        assertTrue(name, choice != null);
        finger(choice);
        // The order screen counts as ready once the resumed fragment's view contains a confirm
        // button. That view is returned for the caller's lookups.
        assertTrue(name, until(() -> activity.getCurrentFragment().isResumed() && activity.getCurrentFragment().getView().findViewById(R.id.But_Confirm) != null, 30000));
        return activity.getCurrentFragment().getView();
    }

    /**
     * Collects v and every descendant that is an instance of type, depth first. For a view that is
     * not a group, the loop condition stops at once.
     */
    private static List<View> find(View v, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return found;
    }
}
