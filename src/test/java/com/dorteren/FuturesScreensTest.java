package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
        idle(20);
        tap(activity, "期權");
        String[][] screens = {{"選擇權下單", "FoTradeOptionV4", "臺指選擇權"}, {"期權停損下單", "FoTradeStopV4", "停損單"}, {"期貨閃電下單", "FuturesSpeedOrder", "口數"}};
        for (String[] screen : screens) {
            tap(activity, screen[0]);
            idle(40);
            assertEquals(screen[1], activity.getCurrentFragment().getClass().getSimpleName());
            save(activity, "target/futures-" + screen[1] + ".png");
            List<View> words = new ArrayList<>(), account = new ArrayList<>();
            findAll(activity.getWindow().getDecorView(), screen[2], words);
            findAll(activity.getWindow().getDecorView(), "F002-7654321", account); // 替身的期貨帳號
            assertTrue(screen[0], !words.isEmpty() && !account.isEmpty());
            if (screen[1].equals("FuturesSpeedOrder")) {
                // 點商品開出商品選擇 (分類、商品、替身的近月契約)，按確定：價格階梯列出替身的報價
                View speed = activity.getCurrentFragment().getView();
                speed.findViewById(R.id.speedorder_func_title_menu_button).performClick();
                idle(30);
                android.app.Dialog picker = ShadowDialog.getLatestDialog();
                String month = ((TextView) picker.findViewById(R.id.select3)).getText().toString();
                picker.findViewById(R.id.button1).performClick();
                idle(40);
                save(activity, "target/futures-speed-order.png");
                String product = ((TextView) speed.findViewById(R.id.speedorder_func_title_menu_button)).getText().toString();
                assertEquals("小型臺指" + Integer.parseInt(month.substring(4)) + "月", product); // 替身的契約名
                assertTrue(((android.widget.ListView) speed.findViewById(R.id.speedorder_main_listview)).getAdapter().getCount() > 0);
            }
            activity.onBackPressed();
            idle(20);
        }
    }

    /** 點文字為 text 的最後一個 view (或其可點的上層) */
    private static void tap(MyDrateto activity, String text) throws Exception {
        List<View> rows = new ArrayList<>();
        findAll(activity.getCurrentFragment().getView(), text, rows);
        View row = rows.get(rows.size() - 1);
        while (!row.performClick()) row = (View) row.getParent();
        idle(20);
    }

    private static void findAll(View v, String text, List<View> found) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) findAll(((ViewGroup) v).getChildAt(i), text, found);
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void save(MyDrateto activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
