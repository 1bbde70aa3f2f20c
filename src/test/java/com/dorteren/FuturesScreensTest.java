package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorteren.OrderScreensTest.findAll;
import static com.dorteren.OrderScreensTest.idle;
import static com.dorteren.OrderScreensTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** 期權畫面：由帳務的期權分頁開出選擇權下單、期權停損下單與期貨閃電下單 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesScreensTest {
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        NetworkManager.getInstance().removeAllSocket();
        server.stop();
    }

    /** 帳務 (BUTTOM_B11) 的期權分頁：選擇權下單、期權停損下單 (INFO.txt 的 FOSTOP) 與期貨閃電下單 (ENABLE_SPEED_ORDER、SpeedOrderMarket) 各開出其畫面，帶替身的期貨帳號；閃電下單選了商品後列出替身的報價 */
    @Test
    public void futuresScreensOpenFromTheAccountsTab() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(activity.getCurrentFragment() instanceof com.drateto.function.Menu)) AppStartTest.signIn("1234");
        MainUtility.doMenuAction(activity, "BUTTOM_B11", null, activity, null); // 底部列帳務鈕的動作
        until(() -> activity.getCurrentFragment() instanceof com.drateto.function.BaseDecisionFrame && activity.getCurrentFragment().isResumed(), 30000);
        tap(activity, "期權");
        // Each row holds the tab entry to tap, the expected fragment simple name and a word that
        // must appear on that screen.
        String[][] screens = {{"選擇權下單", "FoTradeOptionV4", "臺指選擇權"}, {"期權停損下單", "FoTradeStopV4", "停損單"}, {"期貨閃電下單", "FuturesSpeedOrder", "口數"}};
        for (String[] screen : screens) {
            tap(activity, screen[0]);
            until(() -> screen[1].equals(activity.getCurrentFragment().getClass().getSimpleName()) && activity.getCurrentFragment().isResumed(), 30000);
            assertEquals(screen[1], activity.getCurrentFragment().getClass().getSimpleName());
            save(activity, "target/futures-" + screen[1] + ".png");
            List<View> words = new ArrayList<>(), account = new ArrayList<>();
            // Both searches start at the activity's decor view, so the keyword may appear anywhere
            // in the window, not just in the fragment.
            findAll(activity.getWindow().getDecorView(), screen[2], words);
            findAll(activity.getWindow().getDecorView(), "F002-7654321", account); // 替身的期貨帳號
            assertTrue(screen[0], !words.isEmpty() && !account.isEmpty());
            if (screen[1].equals("FoTradeOptionV4")) {
                // 點契約開出選擇權選單 (月份為替身 TXOOPT 的各月，履約價為其列)，點第一列近月買權的買，按確定：契約列出月份、履約價與買權，並查其報價
                View order = activity.getCurrentFragment().getView();
                order.findViewById(R.id.option_tr_item).performClick();
                // 選單列出替身的月份與履約價
                until(() -> ((ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.PRICE_Group)).getChildCount() > 0
                        && ((ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.CALL_BSGroup)).getChildCount() > 0, 30000);
                View pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                save(pop, "target/futures-option-picker.png");
                android.widget.ListView calls = pop.findViewById(R.id.CALL_BSGroup), prices = pop.findViewById(R.id.PRICE_Group);
                // The strike is the text of the first TextView in the first price row.
                String strike = ((TextView) find(prices.getChildAt(0))).getText().toString();
                // The month cells sit two parents above the first TextView of the first call row;
                // the last of them is the near month, per the existing note.
                ViewGroup months = (ViewGroup) find(calls.getChildAt(0)).getParent().getParent();
                ((ViewGroup) months.getChildAt(months.getChildCount() - 1)).getChildAt(0).performClick(); // 買權由右而左：最右為近月的買
                pop.findViewById(R.id.o_btn_ok).performClick();
                until(() -> "CALL".equals(((TextView) order.findViewById(R.id.tv_cp)).getText().toString()), 30000); // 替身答了其報價
                save(activity, "target/futures-option-order.png");
                String month = ((TextView) order.findViewById(R.id.tv_date)).getText().toString();
                assertTrue(month, month.matches("20\\d\\d(0[1-9]|1[0-2])"));
                assertEquals(strike, ((TextView) order.findViewById(R.id.tv_stprice)).getText().toString());
                assertEquals("CALL", ((TextView) order.findViewById(R.id.tv_cp)).getText().toString()); // 替身答了其報價 (refreshStockView 以 CALL/PUT 標示)
                // Builds TXO, the strike, a letter equal to 'A' plus month minus 1, and the year's
                // last digit. Month digits 03 give 'C'.
                String code = "TXO" + strike + (char) ('A' + Integer.parseInt(month.substring(4)) - 1) + month.charAt(3);
                assertTrue(code, server.received.stream().anyMatch(r -> r.contains("GETSTK") && r.contains(code)));
                // 填口數、點買進 (價格為替身的現價)，按確認並於確認窗按確定：替身接受並存下這筆選擇權委託，畫面列出其回覆
                ((android.widget.EditText) order.findViewById(R.id.ET_VOL)).setText("3");
                // The price is read before buying so the stored order can be compared with the
                // quote the form filled in.
                String price = ((TextView) order.findViewById(R.id.ET_Price)).getText().toString();
                order.findViewById(R.id.rb_buy).performClick();
                order.findViewById(R.id.But_Confirm).performClick();
                until(OrderScreensTest::confirmShown, 30000);
                List<android.app.Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs()); // 與確認窗一起跳出的價格提醒不是回答
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.TV_Data) != null) {
                    String text = ((TextView) d.findViewById(R.id.TV_Data)).getText().toString();
                    assertTrue(text, text.contains("倉別：自動")); // 第一筆就帶倉別：倉別鈕在程式讀的 o_rg_otrade 中，自動先勾
                    d.findViewById(R.id.dialog_button_confirm).performClick();
                }
                String answer = OrderScreensTest.answer(before);
                save(activity, "target/futures-option-ordered.png");
                assertTrue(answer, answer.startsWith("委託成功 書號 A0001 臺指"));
                // Fields 2 to 7 of the first stored order must match the account, the contract
                // built above, buy, the read price and three lots.
                assertEquals("F002;7654321;" + code + ";B;" + price + ";3", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(0), 2, 8)));
                // A semicolon is appended so that OTRADE=2; still matches when it is the request's
                // last field.
                assertTrue(server.received.stream().anyMatch(r -> r.contains("W1011") && (r + ";").contains("OTRADE=2;"))); // 自動 (替身 O1OTRADE 的 2)
            }
            if (screen[1].equals("FuturesSpeedOrder")) {
                // 點商品開出商品選擇 (分類、商品、替身的近月契約)，按確定：價格階梯列出替身的報價
                View speed = activity.getCurrentFragment().getView();
                // Matches build up across polls without clearing, and the first one found is
                // clicked.
                List<View> close = new ArrayList<>(); // 第一次使用的說明：按關閉 (其後可能又跳出委託回報等框)
                until(() -> {
                    for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) findAll(d.getWindow().getDecorView(), "關閉", close);
                    return !close.isEmpty();
                }, 30000);
                close.get(0).performClick();
                speed.findViewById(R.id.speedorder_func_title_menu_button).performClick();
                android.app.Dialog[] picker = new android.app.Dialog[1]; // 商品選擇列出替身的近月契約
                // The contract field must already be non-empty, so the picker is used only after
                // the near-month contract has arrived.
                until(() -> {
                    for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                        if (d.isShowing() && d.findViewById(R.id.select3) != null && ((TextView) d.findViewById(R.id.select3)).length() > 0) picker[0] = d;
                    return picker[0] != null;
                }, 30000);
                String month = ((TextView) picker[0].findViewById(R.id.select3)).getText().toString();
                picker[0].findViewById(R.id.button1).performClick();
                // The title must read the product name followed by the month number without its
                // leading zero, and the price ladder must have rows.
                until(() -> ((TextView) speed.findViewById(R.id.speedorder_func_title_menu_button)).getText().toString().equals("臺股期貨" + Integer.parseInt(month.substring(4)) + "月")
                        && ((android.widget.ListView) speed.findViewById(R.id.speedorder_main_listview)).getAdapter().getCount() > 0, 30000);
                save(activity, "target/futures-speed-order.png");
                String product = ((TextView) speed.findViewById(R.id.speedorder_func_title_menu_button)).getText().toString();
                assertEquals("臺股期貨" + Integer.parseInt(month.substring(4)) + "月", product); // 替身的契約名，商品選擇的第一項
                assertTrue(((android.widget.ListView) speed.findViewById(R.id.speedorder_main_listview)).getAdapter().getCount() > 0);
            }
            // Goes back to the options tab and lets the main looper settle before the next entry
            // is tapped.
            activity.onBackPressed();
            idle(20);
        }
    }

    /** 點文字為 text 的最後一個 view (或其可點的上層) */
    static void tap(MyDrateto activity, String text) throws Exception {
        // Cleared on every poll so that only matches in the current view tree count.
        List<View> rows = new ArrayList<>();
        until(() -> {
            rows.clear();
            findAll(activity.getCurrentFragment().getView(), text, rows);
            return !rows.isEmpty();
        }, 30000);
        // Starts at the last match and climbs parents until one reports the click as handled.
        View row = rows.get(rows.size() - 1);
        while (!row.performClick()) row = (View) row.getParent();
        idle(20);
    }

    /** v 之下第一個 TextView (RadioButton 也是) */
    private static View find(View v) {
        // Returns v itself if it is a TextView, otherwise the first TextView found depth first
        // among its children. A subtree without one returns null.
        if (v instanceof TextView) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (find(((ViewGroup) v).getChildAt(i)) != null) return find(((ViewGroup) v).getChildAt(i));
        return null;
    }

    private static void save(MyDrateto activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(View decor, String name) throws Exception {
        // Draws the view into an ARGB_8888 bitmap of its current size and writes it as a PNG. The
        // path is relative to the working directory, and a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
