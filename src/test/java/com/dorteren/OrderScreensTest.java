/*
 * Signs in to a local StandInServer through the real MyDrateto activity and drives its order
 * screens the way a user would: stock, odd-lot and foreign orders, changes and deletes from the
 * order list, pushed reports, and the function codes that open each screen. Each test starts the
 * server in a temporary folder and builds the activity. Its static helpers then run the main
 * looper until a condition holds, find dialogs through ShadowDialog, read the order list as HTML
 * from the shadow WebView and compare rows of server.orders(). tearDown stops the activity and the
 * server, resets ACCInfo flags that tests change, and closes the NetworkManager sockets shared
 * across the JVM.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.network.ICallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.function.util.MainUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPParse;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * After a trade login at the stand-in, the order function codes open the broker's own order
 * screens; the stock order screen shows the account shortcut buttons when the account enables them.
 * From the app's start, the bottom bar's order choice (BUTTOM_B51) opens the stock order screen, whose
 * orders reach the stand-in's trade server, and its accounts (BUTTOM_B11) list them.
 */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING) // 下單選擇由第一位登入者的參數決定 (TPParameters)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderScreensTest {
    /**
     * Its root is passed to the server as the state directory and so receives files the server
     * writes.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    /**
     * Set by every test. tearDown calls stop on it without a null check, so a new test must assign
     * it before anything can fail.
     */
    private StandInServer server;

    /**
     * Only some tests keep their controller; orderCodesOpenTheBrokersOrderScreens builds its
     * activity without storing one, which is why tearDown checks for null.
     */
    private ActivityController<MyDrateto> controller;

    @After
    public void tearDown() {
        // Drives the activity through pause, stop and destroy so it lets go of its screens before
        // the next test.
        if (controller != null) controller.pause().stop().destroy();
        ACCInfo.getInstance().setACTIVE_POP_MSG(false); // 複委託那步失敗時不留給同一 JVM 的下一個測試
        ACCInfo.getInstance().setORDER_STOP_MARKETTYPE(null);
        // Closes every connection of the NetworkManager singleton, so the next test's server
        // starts with no sockets left open.
        NetworkManager.getInstance().removeAllSocket();
        server.stop();
    }

    /** 登入後點底部列的下單 (BUTTOM_B51) 選證券下單：買 1101 @45.2 一張、賣 8069 兩張送到替身主機；數量空白時 App 提示；帳務 (BUTTOM_B11) 有證券與期權分頁，委託查詢列出委託；委託中的 1101 兩張在委託查詢點它的列改價、改量 (空白與過多時 App 提示) 與刪單，替身改寫這筆委託；委託查詢 (從帳務、帳戶管理與證券下單返回後、從下單清單) 有它自己的動作列與底部列 */
    @Test
    public void bottomBarStockOrdersReachTheServerAndTheAccountsOpen() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        // Retries signIn until the Menu fragment is current or 30 s of wall-clock time pass, since
        // one attempt may come before the login screen is ready.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(activity.getCurrentFragment() instanceof com.drateto.function.Menu)) AppStartTest.signIn("1234");
        MainUtility.doMenuAction(activity, "BUTTOM_B51", null, activity, null); // 底部列下單鈕的動作
        // The order choice dialog holds a ListView. Until the dialog exists, getLatestDialog is
        // null and the lambda's exception counts as not yet.
        assertTrue("order choices", until(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null) != null, 30000));
        ListView choices = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        StringBuilder offered = new StringBuilder();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) offered.append(choices.getAdapter().getItem(i)).append(',');
        assertTrue(offered.toString(), offered.toString().startsWith("證券下單,") && offered.toString().contains(",期貨下單,")); // 替身的 F 帳號開了期貨交易
        // Position 0 was just checked to be the stock order choice. A null view is accepted by
        // performItemClick.
        choices.performItemClick(null, 0, 0);
        assertTrue("order screen", until(() -> activity.getCurrentFragment().isResumed() && activity.getCurrentFragment().getView().findViewById(R.id.But_Confirm) != null, 30000));
        View order = activity.getCurrentFragment().getView();
        // The code is 1101, buy at 45.2, one lot. order returns the message the app shows after
        // the confirmation dialog.
        assertEquals("委託已送出", order(order, "1101", true, "45.2", "1"));
        save(activity, "target/stock-order.png");
        // 動作列的返回鍵上寫著返回，下單設定鍵寫著設定
        View back = activity.getWindow().getDecorView().findViewById(R.id.iv_order_back);
        // The first text cell inside the back key's parent is the word under the back arrow. Its
        // rectangle must lie inside the key's rectangle.
        TextView backWord = com.drateto.function.LaidOut.cells((View) back.getParent()).get(0), setting = activity.getWindow().getDecorView().findViewById(R.id.iv_order_menu);
        assertEquals("返回", backWord.getText().toString());
        assertTrue(com.drateto.function.LaidOut.at(back) + " " + com.drateto.function.LaidOut.at(backWord), com.drateto.function.LaidOut.at(back).contains(com.drateto.function.LaidOut.at(backWord)));
        assertEquals("設定", setting.getText().toString());
        for (View key : new View[]{back, backWord, setting}) com.drateto.function.LaidOut.onScreen(key);
        // A blank quantity is refused by the app with a prompt, and nothing reaches the server;
        // the next line's count of two orders relies on that.
        assertEquals("請輸入委託數量", order(order, "8069", false, "230", ""));
        assertEquals("委託已送出", order(order, "8069", false, "230", "2"));
        List<String[]> orders = server.orders();
        assertEquals(2, orders.size());
        // Fields 2 to 7 of each stored order end with code, side, price and quantity. Here that is
        // 1101, B, 45.2 and 1 for the first order and 8069, S, 230 and 2 for the second.
        assertEquals("1020;0012345;1101;B;45.2;1", String.join(";", java.util.Arrays.copyOfRange(orders.get(0), 2, 8)));
        assertEquals("1020;0012345;8069;S;230;2", String.join(";", java.util.Arrays.copyOfRange(orders.get(1), 2, 8)));
        // This third order becomes index 2 of server.orders() and is the A0003 row changed and
        // deleted below.
        assertEquals("委託已送出", order(order, "1101", true, "41", "2")); // 低於現價，留在委託中 (A0003)

        MainUtility.doMenuAction(activity, "BUTTOM_B11", null, activity, null); // 底部列帳務鈕的動作
        until(() -> find(activity.getCurrentFragment().getView(), TextView.class, "委託查詢") != null, 30000);
        // 登入回覆的帳務選單 (LIST / FOLIST) 成為帳務的證券與期權分頁
        assertEquals("[證券, 期權]", String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(activity.getCurrentFragment(), "tabNames")));
        assertTrue(find(activity.getCurrentFragment().getView(), TextView.class, "委託查詢") != null);
        save(activity, "target/accounts.png");
        // 點帳務分類的委託查詢：查詢送到替身主機，明細頁列出兩筆委託
        List<View> rows = new java.util.ArrayList<>();
        findAll(activity.getCurrentFragment().getView(), "委託查詢", rows);
        // The last match is taken, and parents are climbed until performClick returns true, i.e.
        // until a view with a click listener handles it.
        View row = rows.get(rows.size() - 1);
        while (!row.performClick()) row = (View) row.getParent();
        until(() -> html(activity).contains("A0002"), 30000); // 替身答了委託查詢
        save(activity, "target/accounts-orders.png");
        String html = html(activity);
        assertTrue(html, html.contains("A0001") && html.contains("1101") && html.contains("A0002") && html.contains("8069"));

        // 委託中的 A0003 列帶刪改連結：點列開出刪單、改量、改價 (兩張)
        android.app.AlertDialog menu = tapRow(activity, "A0003");
        saveDecor(menu.getWindow().getDecorView(), "target/order-row-menu.png");
        assertEquals("[刪單, 改量, 改價]", items(menu).toString());
        // 改價 41.1：替身改寫委託，按訊息的確定後列表重查
        android.app.AlertDialog change = choose(menu, "改價");
        ((EditText) change.findViewById(R.id.ET_ChangePrice)).setText("41.1");
        // 改價框：委託 (代碼只寫一次)、新委託價與其欄緊接著，沒有別的欄
        saveDecor(change.getWindow().getDecorView(), "target/order-row-change.png");
        TextView said = change.findViewById(R.id.TV_Data), label = change.findViewById(R.id.TV_ChangePrice);
        // split with limit -1 keeps trailing empty parts, so the count is exactly occurrences plus
        // one. For example, "a1101b" gives two parts, meaning the code appears once.
        assertEquals(said.getText().toString(), 2, said.getText().toString().split("1101", -1).length);
        // The label must start less than 20 pixels below the order text, and the price field less
        // than 20 pixels below the label.
        assertTrue(shown(change.getWindow().getDecorView()).toString(), com.drateto.function.LaidOut.at(label).top - com.drateto.function.LaidOut.at(said).bottom < 20
                && com.drateto.function.LaidOut.at(change.findViewById(R.id.ET_ChangePrice)).top - com.drateto.function.LaidOut.at(label).bottom < 20);
        // shown() lists texts and fields in layout order. This fixes the whole dialog content:
        // title, order text, label, the typed price and the two buttons.
        assertEquals("[改價, " + said.getText() + ", 新委託價：, 41.1, 取消, 確定]", shown(change.getWindow().getDecorView()).toString());
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        confirm("改價成功 書號 A0003 德泥 買 2 張 @ 41.1 委託中");
        // Fields 4 to 8 are code, side, price, quantity and status, so the server's copy of the
        // order now has the new price 41.1.
        assertEquals("1101;B;41.1;2;委託中", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(2), 4, 9)));
        assertTrue(html(activity), until(() -> html(activity).contains(">41.1</a>"), 30000));
        // 改量：數量空白與超過可改量 (兩張的單最多留 1 張) 時 App 提示，不送出；保留 1 張後列表為 1 張
        for (String wrong : new String[]{"", "3"}) {
            android.app.AlertDialog alter = choose(tapRow(activity, "A0003"), "改量");
            ((EditText) alter.findViewById(R.id.ET_Alter)).setText(wrong);
            // Clears earlier toasts, so the wait below only ends when this click produces a new
            // one.
            ShadowToast.reset();
            alter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
            assertEquals("[" + wrong + "]", "改量數量超出可改範圍，請重新輸入。", ShadowToast.getTextOfLatestToast());
        }
        android.app.AlertDialog alter = choose(tapRow(activity, "A0003"), "改量");
        ((EditText) alter.findViewById(R.id.ET_Alter)).setText("1");
        saveDecor(alter.getWindow().getDecorView(), "target/order-row-alter.png");
        alter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        confirm("改量成功 書號 A0003 德泥 買 1 張 @ 41.1 委託中");
        assertEquals("1101;B;41.1;1;委託中", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(2), 4, 9)));
        // The reloaded list is recognised by the new text "買 1張 @41.1", showing it came after the
        // change.
        assertTrue(html(activity), until(() -> html(activity).contains("買 1張 @41.1"), 30000)); // 重查的列表到了 (舊列表的連結仍可改量)
        // 只剩一張：選單為刪單、改價；刪單後列為已刪單，不再帶連結
        menu = tapRow(activity, "A0003");
        // With one lot left, the alter quantity entry is gone from the menu.
        assertEquals("[刪單, 改價]", items(menu).toString());
        android.app.AlertDialog delete = choose(menu, "刪單");
        saveDecor(delete.getWindow().getDecorView(), "target/order-row-delete.png");
        assertEquals("[刪單, 取消, 確定]", shown(delete.getWindow().getDecorView()).toString()); // 不需密碼：沒有密碼欄，也沒有全部執行
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        confirm("刪單成功 書號 A0003 德泥 買 1 張 @ 41.1 已刪單");
        assertEquals("1101;B;41.1;1;已刪單", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(2), 4, 9)));
        assertTrue(html(activity), until(() -> html(activity).contains("<td>A0003</td>") && html(activity).contains("<td>已刪單</td>"), 30000));

        // 委託查詢有它自己的動作列與底部列：從帳務來時、帳戶管理→返回之後、下單→證券下單→返回之後 (1.5 與 6.5 秒後)、從下單清單來時
        ownBar(activity, "target/accounts-orders-bar.png");
        finger(AppStartTest.findText(activity.getSupportActionBar().getCustomView(), "帳戶管理"));
        assertTrue("account manager", until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("AccountManager") && activity.getCurrentFragment().isResumed(), 30000));
        finger(AppStartTest.findText(activity.getSupportActionBar().getCustomView(), "返回"));
        ownBar(activity, null);
        finger(bottomKey(activity, "BUTTOM_B51"));
        finger(AppStartTest.findText(showing("證券下單").getWindow().getDecorView(), "證券下單"));
        assertTrue("order screen", until(() -> activity.getCurrentFragment().isResumed() && activity.getCurrentFragment().getView().findViewById(R.id.But_Confirm) != null, 30000));
        finger(activity.getWindow().getDecorView().findViewById(R.id.iv_order_back));
        // idleFor advances looper time, so delayed tasks posted after leaving the order screen
        // run. The checks fall 1.5 s and 6.5 s after the back tap.
        for (long wait : new long[]{1500, 5000}) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(wait));
            ownBar(activity, null);
        }
        finger(bottomKey(activity, "BUTTOM_B51"));
        finger(AppStartTest.findText(showing("委託查詢").getWindow().getDecorView(), "委託查詢"));
        assertTrue(html(activity), until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("AccountsDetail") && html(activity).contains("A0001"), 30000));
        ownBar(activity, "target/order-list-orders-bar.png");
    }

    /** 帳號停了上櫃 (ORDER_STOP_MARKETTYPE 0202) 的下單：證券下單仍買得到上市的 1101 一張，價格合於檔位時確認前沒有價格提醒 */
    @Test
    public void stockOutsideTheStoppedMarketsCanBeOrdered() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(activity.getCurrentFragment() instanceof com.drateto.function.Menu)) AppStartTest.signIn("1234");
        // Set after sign-in so the login reply cannot overwrite it. tearDown sets it back to null.
        ACCInfo.getInstance().setORDER_STOP_MARKETTYPE(new String[]{"0202"});
        View order = orderScreen(activity, "證券下單");
        assertEquals("委託已送出", order(order, "1101", true, "45.2", "1"));
        assertEquals("1020;0012345;1101;B;45.2;1", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(0), 2, 8)));
        // No dialog shown during this test, including closed ones, may carry the message that
        // begins the price reminder.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.drateto_dialog_context_message);
            assertTrue(message == null || !message.getText().toString().startsWith("委託價格請參考"));
        }
    }

    /** 委託中的 1101 兩張在委託查詢點它的列改價，新委託價打成 41,1 (不是數字)：App 提示請輸入新的委託價格，不送出，替身的委託不變 */
    @Test
    public void changePriceThatIsNoNumberIsRefused() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(activity.getCurrentFragment() instanceof com.drateto.function.Menu)) AppStartTest.signIn("1234");
        MainUtility.doMenuAction(activity, "BUTTOM_B51", null, activity, null);
        assertTrue("order choices", until(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null) != null, 30000));
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null)).performItemClick(null, 0, 0);
        assertTrue("order screen", until(() -> activity.getCurrentFragment().isResumed() && activity.getCurrentFragment().getView().findViewById(R.id.But_Confirm) != null, 30000));
        assertEquals("委託已送出", order(activity.getCurrentFragment().getView(), "1101", true, "41", "2")); // 低於現價，留在委託中
        // Fields 2 to 8 include the status, so any change or cancel by the server would alter this
        // snapshot.
        String before = String.join(";", java.util.Arrays.copyOfRange(server.orders().get(0), 2, 9));
        MainUtility.doMenuAction(activity, "BUTTOM_B11", null, activity, null);
        until(() -> find(activity.getCurrentFragment().getView(), TextView.class, "委託查詢") != null, 30000);
        List<View> rows = new ArrayList<>();
        findAll(activity.getCurrentFragment().getView(), "委託查詢", rows);
        View row = rows.get(rows.size() - 1);
        while (!row.performClick()) row = (View) row.getParent();
        // Field 0 of a stored order is its book number, used as the link text in the order list.
        String book = server.orders().get(0)[0];
        android.app.AlertDialog change = choose(tapRow(activity, book), "改價");
        ((EditText) change.findViewById(R.id.ET_ChangePrice)).setText("41,1");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ten looper rounds give the app time to show its prompt and, if it wrongly sent the
        // change, for the server to store it.
        idle(10);
        assertTrue(AppStartTest.findText(showing("請輸入新的委託價格。").getWindow().getDecorView(), "請輸入新的委託價格。") != null);
        assertEquals(before, String.join(";", java.util.Arrays.copyOfRange(server.orders().get(0), 2, 9)));
    }

    /** 等委託查詢 (AccountsDetail) 顯示；其動作列整個在畫面上，只寫返回、委託查詢、帳戶管理，底部列的下單鍵在畫面上；name 不是 null 時存下畫面 */
    private static void ownBar(MyDrateto activity, String name) throws Exception {
        // Matches by simple class name and requires the page to be resumed, so a page still on its
        // way in does not pass.
        assertTrue("orders page", until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("AccountsDetail") && activity.getCurrentFragment().isResumed(), 30000));
        idle(5);
        View bar = activity.getSupportActionBar().getCustomView();
        List<String> words = new ArrayList<>();
        // Every cell's text is collected, and each cell must be fully on screen. The list must
        // then be exactly back, order query and account manager.
        for (TextView word : com.drateto.function.LaidOut.cells(bar)) {
            words.add(word.getText().toString());
            com.drateto.function.LaidOut.onScreen(word);
        }
        if (name != null) save(activity, name);
        assertEquals("[返回, 委託查詢, 帳戶管理]", words.toString());
        com.drateto.function.LaidOut.onScreen(bottomKey(activity, "BUTTOM_B51"));
    }

    /** 底部列上的鍵 (圖上寫著字，contentDescription 為其代碼，如下單 BUTTOM_B51) */
    private static View bottomKey(MyDrateto activity, String code) {
        // Bottom bar keys are found by their code, which findText matches in the content
        // description. The failure message tells a missing key apart from a hidden bar.
        View key = AppStartTest.findText(activity.getButtonMenu(), code);
        assertTrue("bottom bar " + (activity.getButtonMenu().isShown() ? "without " + code : "hidden"), key != null);
        return key;
    }

    /** 手指在 v 於畫面上的位置按下放開 (送給它所在的視窗)，執行主執行緒 */
    static void finger(View v) throws InterruptedException {
        com.drateto.function.LaidOut.fingerTap(v);
        // Ten idle rounds let the click's work and any dialog it opens finish before the caller
        // looks.
        idle(10);
    }

    /** 點委託查詢頁中寫著 text 的連結列 (WebView 把連結網址交給頁面的 WebViewClient)，回傳跳出的功能選單；忙碌時最多等 60 秒 */
    static android.app.AlertDialog tapRow(MyDrateto activity, String text) throws InterruptedException {
        // Closes open dialogs other than progress dialogs first, so a menu left from an earlier
        // tap is not returned. Progress dialogs stay so a running query is not cut short.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !(d instanceof android.app.ProgressDialog)) d.dismiss();
        android.app.AlertDialog menu = null;
        // Each round runs the looper once and checks for a showing AlertDialog with a list. If
        // none is showing, the round finds the anchor whose text is exactly text and hands baseUrl
        // plus its href to the page's WebViewClient, as a tap on the link would.
        for (long end = System.currentTimeMillis() + 60000; menu == null && System.currentTimeMillis() < end; ) {
            idle(1);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof android.app.AlertDialog && ((android.app.AlertDialog) d).getListView() != null) menu = (android.app.AlertDialog) d;
            }
            android.webkit.WebView web = (android.webkit.WebView) find(activity.getCurrentFragment().getView(), android.webkit.WebView.class, null);
            java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(html(activity));
            if (menu == null && link.find()) shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl + link.group(1));
        }
        assertTrue("menu of " + text + " in " + html(activity), menu != null);
        return menu;
    }

    /** v 之下看得見的字與輸入欄 (輸入欄記為其字，空白的記為 [欄])，依版面順序 */
    static List<String> shown(View v) {
        List<String> found = new ArrayList<>();
        // A hidden view contributes nothing, and neither does anything below it, since isShown
        // covers the whole subtree.
        if (!v.isShown()) return found;
        // EditTexts are always listed, with "[欄]" when empty. Other TextViews are listed only when
        // they hold text. Children are then listed depth-first.
        if (v instanceof TextView && (v instanceof EditText || ((TextView) v).length() > 0)) found.add(((TextView) v).length() > 0 ? ((TextView) v).getText().toString() : "[欄]");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(shown(((ViewGroup) v).getChildAt(i)));
        return found;
    }

    /** 選單列出的功能 */
    static List<String> items(android.app.AlertDialog menu) {
        List<String> items = new ArrayList<>();
        // Items come from the adapter, so all entries count even when the list shows fewer rows.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) items.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        return items;
    }

    /** 點選單中寫著 item 的列，回傳它開出的對話框 (輸入數量、價格或確認刪單)；忙碌時最多等 30 秒 */
    static android.app.AlertDialog choose(android.app.AlertDialog menu, String item) throws InterruptedException {
        ListView list = menu.getListView();
        List<View> rows = new ArrayList<>();
        // Waits until the menu's list has a view with exactly this text. rows is cleared on each
        // try so entries from an earlier attempt do not add up.
        until(() -> {
            rows.clear();
            findAll(list, item, rows);
            return !rows.isEmpty();
        }, 30000);
        View row = rows.get(0);
        while (row.getParent() != list) row = (View) row.getParent();
        // Dialogs already shown are remembered, so only a dialog opened by this click is returned.
        // When more than one appears, the last one found wins.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        list.performItemClick(row, list.getPositionForView(row), 0);
        final android.app.AlertDialog[] opened = new android.app.AlertDialog[1];
        assertTrue(item, until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !before.contains(d) && d instanceof android.app.AlertDialog) opened[0] = (android.app.AlertDialog) d;
            return opened[0] != null;
        }, 30000));
        return opened[0];
    }

    /** 等替身的回答 (訊息框寫著 message)，按確定 */
    static void confirm(String message) throws InterruptedException {
        // showing falls back to the latest dialog when no dialog has the text. The assertion then
        // fails and reports the current answer as its message.
        Dialog answer = showing(message);
        assertTrue(shownAnswer(new ArrayList<>()), AppStartTest.findText(answer.getWindow().getDecorView(), message) != null);
        answer.findViewById(R.id.dialog_button_confirm).performClick();
        idle(10);
    }

    /** 把 decor (如對話框的視窗) 畫成 PNG */
    static void saveDecor(View decor, String name) throws Exception {
        // Bitmap.createBitmap throws on a zero width or height, so decor must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 輸入代碼、買賣、價格與數量後按確認，在委託確認框按下單確定；回傳 App 顯示的訊息 */
    private String order(View order, String code, boolean buy, String price, String volume) throws Exception {
        // Closes every open dialog first, so answers and reports from the previous order cannot be
        // mistaken for this order's answer.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        ((EditText) order.findViewById(R.id.ET_ITEMID_INPUT)).setText(code);
        // But_Change asks the server for the code. The wait below requires the name to be filled
        // in and no progress dialog showing, because input typed earlier could be overwritten.
        order.findViewById(R.id.But_Change).performClick();
        // 替身報來商品後 App 填入名稱與現價 (其間顯示載入中)，之後才輸入買賣、價格與數量
        until(() -> ((TextView) order.findViewById(R.id.StockNameTextView)).length() > 0 && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 30000);
        ((RadioButton) order.findViewById(buy ? R.id.s_rb_buy : R.id.s_rb_sell)).setChecked(true);
        ((EditText) order.findViewById(R.id.ET_Price)).setText(price);
        ((EditText) order.findViewById(R.id.ET_VOL)).setText(volume);
        Thread.sleep(1100); // 連點保護：上一筆按下單確定後 1 秒內再按，App 當作重複點擊
        order.findViewById(R.id.But_Confirm).performClick();
        // Ends on either the confirmation dialog or a direct app prompt, such as the one for a
        // blank quantity, which comes without confirmation.
        until(() -> confirmShown() || shownAnswer(new ArrayList<>()) != null, 30000); // 委託確認框，或 App 的提示
        List<Dialog> before = new ArrayList<>(); // 與確認框一起跳出的價格提醒不是回答
        // Only when confirmation is showing are the open dialogs recorded as not-an-answer, which
        // covers price reminders shown with it. On a direct prompt, before stays empty, so the
        // prompt itself is returned.
        if (confirmShown()) before.addAll(ShadowDialog.getShownDialogs());
        // Every showing confirmation dialog, recognised by its TV_Data view, is confirmed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.TV_Data) != null) d.findViewById(R.id.dialog_button_confirm).performClick();
        }
        return answer(before);
    }

    /** 委託確認框 (TV_Data) 顯示中 */
    static boolean confirmShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.TV_Data) != null);
    }

    /**
     * 下單的回答：最後顯示中的訊息框，不算按下單確定前已顯示的 before (如與委託確認框一起跳出的價格提醒) 與隨後不定時跳出的
     * 主動回報 (委託回報、成交回報)；忙碌時最多等 30 秒
     */
    static String answer(List<Dialog> before) throws InterruptedException {
        final String[] answer = new String[1];
        until(() -> (answer[0] = shownAnswer(before)) != null, 30000);
        return answer[0];
    }

    /** 最後顯示中、不在 before 中的非回報訊息框的訊息 (沒有時為 null) */
    private static String shownAnswer(List<Dialog> before) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog down. Dialogs whose title ends in 回報 (report) are skipped,
        // and dialogs without a title view still count.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView title = shown.get(i).findViewById(R.id.drateto_dialog_title), message = shown.get(i).findViewById(R.id.drateto_dialog_context_message);
            if (shown.get(i).isShowing() && !before.contains(shown.get(i)) && message != null && (title == null || !title.getText().toString().endsWith("回報"))) return message.getText().toString();
        }
        return null;
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // idle() runs all due tasks without moving the looper clock. The 50 ms real sleep lets
            // network threads deliver replies to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** 執行主執行緒直到 check 成立 (畫面未備妥的例外算未成立)；忙碌時最多等 ms 毫秒 */
    static boolean until(java.util.concurrent.Callable<Boolean> check, long ms) throws InterruptedException {
        // Counts wall-clock time, not looper time. An exception from check, such as a
        // NullPointerException while getView() is still null, counts as not yet, and the loop
        // keeps going.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            idle(1);
            try {
                if (check.call()) return true;
            } catch (Exception notYet) {
                // 畫面尚未備妥
            }
        }
        return false;
    }

    /** 等顯示中、寫著 text 的對話框 (其後可能又跳出委託回報等框)，回傳最後的一個；忙碌時最多等 30 秒，沒有時回傳最後的對話框 */
    static Dialog showing(String text) throws InterruptedException {
        final Dialog[] shown = new Dialog[1];
        until(() -> {
            // Keeps the last matching dialog, since reports opened later may also contain the same
            // text.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && AppStartTest.findText(d.getWindow().getDecorView(), text) != null) shown[0] = d;
            return shown[0] != null;
        }, 30000);
        return shown[0] != null ? shown[0] : ShadowDialog.getLatestDialog();
    }

    /** 目前畫面中網頁載入的 HTML (尚未載入時為空) */
    static String html(MyDrateto activity) {
        android.webkit.WebView web = (android.webkit.WebView) find(activity.getCurrentFragment().getView(), android.webkit.WebView.class, null);
        // Returns "" when the page has no WebView or nothing has been loaded, so contains checks
        // simply fail until data arrives.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static View find(View v, Class<?> type, String text) {
        // When text is given, the match casts to TextView, so callers only ask for text with
        // TextView types.
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void findAll(View v, String text, List<View> found) {
        // Collects every exact text match in depth-first order, so the last element is the deepest
        // and latest in layout order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) findAll(((ViewGroup) v).getChildAt(i), text, found);
    }

    static void save(MyDrateto activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * 零股下單：替身的 INFO.txt 開了零股交易 (OpenOddLotTrading)。B223456789 (申請憑證後) 點底部列的下單，清單有零股下單；看過費用說明，
     * 代碼、買賣、數量、價格與確認鍵在第一屏；1101 先賣出而股數空白、再買進一張 (App 提示)，再買進 100 股 @41 (低於現價，留在委託中) 送到替身主機；
     * 帳務的證券頁有零股下單，其委託查詢列出這筆委託；點它的列，刪改選單以股計：刪單框寫 100股，改量框的單位為股，保留 100 股 (未減) 時 App 提示，
     * 保留 60 股後替身的委託為 60 股
     */
    @Test
    public void oddLotOrderReachesTheServerAndIsListed() throws Exception {
        // Signs in with the account that had to apply for its certificate first, because that
        // account has the odd-lot and foreign accounts used here.
        MyDrateto activity = signInWithTheCertificate();
        View order = orderScreen(activity, "零股下單");
        assertEquals("MyOddLotTrade", activity.getCurrentFragment().getClass().getSimpleName());
        // offered was filled by orderScreen from the list of the same choice dialog.
        assertTrue(offered.toString(), offered.toString().startsWith("證券下單,零股下單,")); // 替身的 INFO.txt 開了零股交易
        // 第一次進入的零股交易費用說明
        View know = AppStartTest.findText(showing("我知道了").getWindow().getDecorView(), "我知道了");
        while (!know.performClick()) know = (View) know.getParent();
        idle(5);
        ((EditText) order.findViewById(R.id.ET_ITEMID_INPUT)).setText("1101");
        order.findViewById(R.id.But_Change).performClick();
        assertTrue("1101 quoted", until(() -> ((TextView) order.findViewById(R.id.StockNameTextView)).length() > 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 30000));
        // 一張以下的零股：代碼與名稱、盤中/盤後、買賣、數量、價格、確認都在第一屏，買賣只有一組
        for (int id : new int[]{R.id.ET_ITEMID_INPUT, R.id.StockNameTextView, R.id.RB_Intraday_Odd_lot, R.id.s_rb_buy, R.id.s_rb_sell, R.id.ET_VOL, R.id.ET_Price, R.id.But_Confirm})
            com.drateto.function.LaidOut.onScreen(order.findViewById(id));
        List<View> buys = new ArrayList<>();
        findAll(order, "買進", buys);
        // Exactly one shown "買進" (buy), so the board and lot forms do not both show their buy
        // keys.
        assertEquals(1, buys.stream().filter(View::isShown).count());
        assertTrue(((TextView) order.findViewById(R.id.TV_Comment)).getText().toString(), ((TextView) order.findViewById(R.id.TV_Comment)).getText().toString().equals("上限999"));
        save(activity, "target/odd-lot-order.png");
        assertEquals("請輸入委託數量", oddLot(order, false, "45.2", ""));
        // 1000 shares is a full lot and above the cap of 999 shown in TV_Comment, so the app
        // refuses it.
        assertEquals("委託數量超出範圍：\n零股上限為 999 股", oddLot(order, true, "45.2", "1000")); // 一張 (1000 股) 不是零股
        assertEquals("委託已送出", oddLot(order, true, "41", "100"));
        List<String[]> orders = server.orders();
        // Only one order reached the server, showing both refusals were made in the app.
        assertEquals(1, orders.size());
        assertEquals("1030;0098765;1101;B;41;100", String.join(";", java.util.Arrays.copyOfRange(orders.get(0), 2, 8)));

        // 帳務的證券頁：零股下單與委託查詢；委託查詢列出這筆
        MainUtility.doMenuAction(activity, "BUTTOM_B11", null, activity, null); // 底部列帳務鈕的動作
        assertTrue("accounts", until(() -> find(activity.getCurrentFragment().getView(), TextView.class, "零股下單") != null
                && find(activity.getCurrentFragment().getView(), TextView.class, "委託查詢") != null, 30000));
        tapLast(activity, "委託查詢");
        assertTrue(html(activity), until(() -> html(activity).contains(orders.get(0)[0]), 30000));
        // Each cell of a pending row links to the change menu, so the quantity appears as link
        // text ">100</a>".
        assertTrue(html(activity), html(activity).contains("1101") && html(activity).contains(">100</a></td>")); // 委託中的列每格連到刪改選單

        // 點委託中的零股列：刪改選單，刪單框的說明寫股數
        String no = orders.get(0)[0];
        android.app.AlertDialog menu = tapRow(activity, no);
        saveDecor(menu.getWindow().getDecorView(), "target/odd-lot-row-menu.png");
        assertEquals("[刪單, 改量, 改價]", items(menu).toString());
        String said = ((TextView) choose(menu, "刪單").findViewById(R.id.TV_Data)).getText().toString();
        // The delete dialog states the quantity in shares: "買 100股 @41".
        assertTrue(said, said.contains("買 100股 @41"));
        // 改量以股計：單位為股，保留量最多 99 股 (100 股不是減量) 時 App 提示；保留 60 股，替身改寫委託
        android.app.AlertDialog alter = choose(tapRow(activity, no), "改量");
        assertEquals("股", ((TextView) alter.findViewById(R.id.TV_Unit)).getText().toString());
        assertEquals("保留量", ((TextView) alter.findViewById(R.id.TV_AlterTitle)).getText().toString());
        ((EditText) alter.findViewById(R.id.ET_Alter)).setText("100");
        ShadowToast.reset();
        alter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        assertEquals("改量數量超出可改範圍，請重新輸入。", ShadowToast.getTextOfLatestToast());
        alter = choose(tapRow(activity, no), "改量");
        ((EditText) alter.findViewById(R.id.ET_Alter)).setText("60");
        saveDecor(alter.getWindow().getDecorView(), "target/odd-lot-row-alter.png");
        alter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation counts in shares, and the server's record then shows 60.
        confirm("改量成功 書號 " + no + " 德泥 買 60 股 @ 41 委託中");
        assertEquals("1101;B;41;60;委託中", String.join(";", java.util.Arrays.copyOfRange(server.orders().get(0), 4, 9)));
        assertTrue(html(activity), until(() -> html(activity).contains(">60</a></td>"), 30000));
    }

    /**
     * 複委託下單：B223456789 的複委託帳號以登入的 #MARK/#MTKMARK 可下美股、港股、陸股。下單清單選複委託下單，市場為美股；輸入 markets.txt 的
     * DRSW，替身 (W6600) 報來名稱與現價；買進 10 股 @現價，確認後替身 (W1601) 存下委託；帳務的複委託委託查詢 (W6201) 列出它。
     * 替身送來主動回報 (以股計)：不成交的單只有委託回報框，成交的單另有成交回報框；ACTIVE_POP_MSG 開時回報在上方彈出，手指點它開出複委託委託查詢
     */
    @Test
    public void foreignOrderReachesTheServerAndIsListed() throws Exception {
        MyDrateto activity = signInWithTheCertificate();
        View order = orderScreen(activity, "複委託下單");
        assertEquals("DCNGoTradeV4", activity.getCurrentFragment().getClass().getSimpleName());
        // 海外期貨帳號的下單選擇：海外期貨下單與海外選擇權下單 (OVERSEAS_OPTION_NAME 加下單)
        assertTrue(offered.toString(), offered.toString().contains(",海外期貨下單,海外選擇權下單,"));
        // US stocks are the default market when the foreign order screen opens.
        assertEquals("美股", ((TextView) order.findViewById(R.id.go_market_market_text)).getText().toString());
        // 市場：手指點市場鈕，下拉列出 #MARK 的三個市場；點港股，鈕為港股，查 00101 以 MARK=HK 送出、報來港股名稱；再點回美股
        TextView market = order.findViewById(R.id.go_market_market_text);
        assertEquals("[美股, 港股, 陸股]", pickMarket(market, "港股", "foreign-order-markets.png").toString());
        assertEquals("港股", market.getText().toString());
        ((EditText) order.findViewById(R.id.ET_ITEMID_INPUT)).setText("00101");
        finger(order.findViewById(R.id.But_Change));
        assertTrue(server.received.toString(), until(() -> "德港置業".contentEquals(((TextView) order.findViewById(R.id.tv_item_name)).getText())
                && server.received.toString().contains("MARK=HK;GSTOCKID=00101;"), 30000));
        SignedInUse.screenshot(activity, "foreign-order-hk.png");
        pickMarket(market, "美股", "foreign-order-markets-hk.png");
        assertEquals("美股", market.getText().toString());
        ((EditText) order.findViewById(R.id.ET_ITEMID_INPUT)).setText("DRSW");
        order.findViewById(R.id.But_Change).performClick();
        assertTrue("DRSW quoted", until(() -> "德瑞軟體".contentEquals(((TextView) order.findViewById(R.id.tv_item_name)).getText())
                && ((TextView) order.findViewById(R.id.ET_Price)).length() > 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 30000));
        assertTrue(server.received.toString(), server.received.toString().contains("MARK=US;GSTOCKID=DRSW;"));
        String price = ((TextView) order.findViewById(R.id.ET_Price)).getText().toString();
        // The quoted price must lie within 10% of 212.5, i.e. between 191.25 and 233.75.
        assertTrue(price, Math.abs(Double.parseDouble(price) - 212.5) <= 212.5 * 0.1); // 現價在昨收 212.5 上下
        idle(5);
        // 市場、代碼與名稱、買賣、價格、股數、確認都在第一屏
        for (int id : new int[]{R.id.go_market_market_text, R.id.ET_ITEMID_INPUT, R.id.tv_item_name, R.id.g_rb_buy, R.id.g_rb_sell, R.id.ET_Price, R.id.ET_VOL, R.id.But_Confirm})
            com.drateto.function.LaidOut.onScreen(order.findViewById(id));
        save(activity, "target/foreign-order.png");
        order.findViewById(R.id.g_rb_buy).performClick();
        ((EditText) order.findViewById(R.id.ET_VOL)).setText("10");
        order.findViewById(R.id.But_Confirm).performClick();
        assertTrue("confirm", until(OrderScreensTest::confirmShown, 30000));
        // Snapshot taken after confirmation shows, so the answer can only be a dialog that appears
        // after confirming.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.TV_Data) != null) d.findViewById(R.id.dialog_button_confirm).performClick();
        }
        String done = answer(before);
        assertTrue(done, done.startsWith("委託成功"));
        List<String[]> orders = server.orders();
        assertEquals(1, orders.size());
        // The stored price must equal the quoted text exactly, e.g. "212.5" and not "212.50".
        assertEquals("1030;0098766;DRSW;B;" + price + ";10", String.join(";", java.util.Arrays.copyOfRange(orders.get(0), 2, 8)));

        // 主動回報 (預設跳出回報框)：手指再下兩筆 10 股，DRTN @55 (跌停之下，不成交) 只有委託回報、DRSW @235 (漲停之上，必成交) 有委託與成交回報，都以股計
        assertTrue(until(() -> report("委託回報", "A0001") != null, 30000));
        done = fingerBuy(order, "DRTN", "德瑞能源", "55");
        assertTrue(done, done.startsWith("委託成功 書號 A0002"));
        assertTrue(until(() -> report("委託回報", "A0002") != null, 30000));
        // Field 8 is the status, which stays pending for a price below the limit.
        assertEquals("委託中", server.orders().get(1)[8]);
        String said = String.join("|", shown(report("委託回報", "A0002").getWindow().getDecorView()));
        assertTrue(said, said.contains("德瑞能源(DRTN) 買進 10股 @55"));
        assertTrue("no 成交回報 of A0002", report("成交回報", "A0002") == null);
        fingerBuy(order, "DRSW", "德瑞軟體", "235");
        assertTrue(until(() -> report("委託回報", "A0003") != null && report("成交回報", "A0003") != null, 30000));
        Dialog dealt = report("成交回報", "A0003");
        SignedInUse.screenshot(dealt.getWindow().getDecorView(), "foreign-order-deal-report.png");
        said = String.join("|", shown(dealt.getWindow().getDecorView()));
        assertTrue(said, said.contains("成交 德瑞軟體(DRSW) 買進 10股 @" + server.orders().get(2)[8].substring(3)));
        said = String.join("|", shown(report("委託回報", "A0003").getWindow().getDecorView()));
        assertTrue(said, said.contains("德瑞軟體(DRSW) 買進 10股 @235"));

        // 帳務的複委託頁：複委託委託查詢列出這筆
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        MainUtility.doMenuAction(activity, "BUTTOM_B11", null, activity, null); // 底部列帳務鈕的動作
        assertTrue("accounts", until(() -> find(activity.getCurrentFragment().getView(), TextView.class, "複委託") != null, 30000));
        tapLast(activity, "複委託");
        tapLast(activity, "複委託委託查詢");
        assertTrue(html(activity), until(() -> html(activity).contains(orders.get(0)[0]), 30000));
        assertTrue(html(activity), html(activity).contains("DRSW") && html(activity).contains("<td>10</td>"));

        // 登入參數 ACTIVE_POP_MSG;Y：回報改在畫面上方彈出。手指回到複委託下單買 DRTN 10 股 @71 (漲停之上)，彈出的回報以股計；手指點它的訊息，開出複委託委託查詢列出這筆
        ACCInfo.getInstance().setACTIVE_POP_MSG(true);
        finger(bottomKey(activity, "BUTTOM_B51"));
        finger(AppStartTest.findText(showing("複委託下單").getWindow().getDecorView(), "複委託下單"));
        assertTrue("foreign order", until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("DCNGoTradeV4") && activity.getCurrentFragment().isResumed(), 30000));
        fingerBuy(activity.getCurrentFragment().getView(), "DRTN", "德瑞能源", "71");
        // The fourth stored order must be filled, since its status starts with "成交@", before any
        // pop-up is looked for.
        assertTrue(until(() -> server.orders().size() == 4 && server.orders().get(3)[8].startsWith("成交@"), 30000));
        // 委託與成交回報緊接著到 (TPMessage 把後到的排在最前，成交回報可能先彈出、委託回報一到就換掉)：點彈出中任一則 A0004 的回報
        com.drateto.securities.message.ActivePopMsgContentView popped = com.drateto.function.LaidOut.popped(v -> String.join("|", shown(v)).contains("A0004"));
        // If none popped up, the failure lists the queued pop messages and the showing dialogs'
        // texts.
        assertTrue("A0004 popped up (queued: " + com.drateto.securities.message.ActivePopMsgManager.getInstance().getActMsgData().stream().map(m -> m.message).collect(java.util.stream.Collectors.toList())
                + "; dialogs: " + ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(d -> String.join("|", shown(d.getWindow().getDecorView()))).collect(java.util.stream.Collectors.toList()) + ")", popped != null);
        TextView line = popped.findViewById(R.id.active_pop_msg1);
        SignedInUse.screenshot(popped.getRootView(), "foreign-order-pop-deal.png");
        assertTrue(line.getText().toString(), line.getText().toString().contains("德瑞能源(DRTN) 買進 10股 @"));
        // Tapping the message line must open the foreign order query, whose list includes A0004.
        com.drateto.function.LaidOut.fingerTap(line);
        assertTrue(html(activity), until(() -> AppStartTest.findText(activity.getSupportActionBar().getCustomView(), "複委託委託查詢") != null && html(activity).contains("A0004"), 30000));
        SignedInUse.screenshot(activity, "foreign-order-pop-order-list.png");
        ACCInfo.getInstance().setACTIVE_POP_MSG(false);

        // 複委託商品清單 @QRYGSTK (W6601)：手指回到複委託下單，代碼空白時點查詢鈕，開出查詢條件框 (市場美股、商品不輸入為查詢全部)；點確定，
        // 帳務頁列出替身 markets.txt 的美股 (沒有港股)；手指點德瑞那斯達克ETF 那列，開出複委託下單帶入其代碼並報來名稱
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        finger(bottomKey(activity, "BUTTOM_B51"));
        finger(AppStartTest.findText(showing("複委託下單").getWindow().getDecorView(), "複委託下單"));
        assertTrue("foreign order", until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("DCNGoTradeV4") && activity.getCurrentFragment().isResumed(), 30000));
        View form = activity.getCurrentFragment().getView();
        // The form must be empty after opening, since But_Change with an empty code opens the
        // query dialog instead of a quote.
        assertEquals("", ((EditText) form.findViewById(R.id.ET_ITEMID_INPUT)).getText().toString());
        finger(form.findViewById(R.id.But_Change));
        Dialog query = showing("查詢條件");
        List<String> asked = shown(query.getWindow().getDecorView());
        assertTrue(asked.toString(), asked.contains("查詢條件") && asked.contains("市場:") && asked.contains("美股") && asked.contains("商品:"));
        SignedInUse.screenshot(query.getWindow().getDecorView(), "foreign-order-item-query.png");
        finger(((android.app.AlertDialog) query).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(html(activity), until(() -> html(activity).contains("德瑞軟體"), 30000));
        // The item query is sent as FUN=W6601 with an empty GSTOCKID, which asks for every US
        // item.
        assertTrue(server.received.toString(), server.received.toString().contains("FUN=W6601;") && server.received.toString().contains("MARK=US;GSTOCKID=;"));
        for (String item : new String[]{"DRTN", "德瑞能源", "DRTF", "DRSW", "DRQQ", "德瑞那斯達克ETF", "DRMT", "DRAE"}) assertTrue(item + " in " + html(activity), html(activity).contains(">" + item + "</a>"));
        assertTrue(html(activity), !html(activity).contains("00101"));
        SignedInUse.screenshot(activity, "foreign-order-item-list.png");
        android.webkit.WebView web = (android.webkit.WebView) find(activity.getCurrentFragment().getView(), android.webkit.WebView.class, null);
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">德瑞那斯達克ETF</a>").matcher(html(activity));
        assertTrue(html(activity), link.find());
        // Follows the item's link as tapRow does, by handing baseUrl plus href to the
        // WebViewClient.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl + link.group(1));
        assertTrue("DRQQ picked", until(() -> activity.getCurrentFragment().getClass().getSimpleName().equals("DCNGoTradeV4") && activity.getCurrentFragment().isResumed()
                && "DRQQ".contentEquals(((EditText) activity.getCurrentFragment().getView().findViewById(R.id.ET_ITEMID_INPUT)).getText())
                && "德瑞那斯達克ETF".contentEquals(((TextView) activity.getCurrentFragment().getView().findViewById(R.id.tv_item_name)).getText()), 30000));
        assertEquals("美股", ((TextView) activity.getCurrentFragment().getView().findViewById(R.id.go_market_market_text)).getText().toString());
        // 收盤價列 (深底)：價與日期看得清
        View closeRow = activity.getCurrentFragment().getView().findViewById(R.id.go_layout_nowprice1);
        for (int id : new int[]{R.id.go_nowprice1_TV_YCLOSE, R.id.go_nowprice1_TV_YCLOSE_DATE}) {
            TextView close = closeRow.findViewById(id);
            // The close row's background must be a ColorDrawable, and the text on it needs a
            // contrast ratio of at least 4.5 by TechniqueByUseTest.contrast.
            assertTrue(close.getText() + " " + Integer.toHexString(close.getCurrentTextColor()),
                    TechniqueByUseTest.contrast(close.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) closeRow.getBackground()).getColor()) >= 4.5);
        }
        SignedInUse.screenshot(activity, "foreign-order-item-picked.png");
    }

    /** 出現過、標題為 title 且說到書號 book 的主動回報框 (沒有時 null) */
    private static Dialog report(String title, String book) {
        // getShownDialogs includes dialogs that have since closed, so a report counts once it has
        // appeared. Its text must start with the title followed by '|'.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String said = String.join("|", shown(d.getWindow().getDecorView()));
            if (said.startsWith(title + "|") && said.contains(book)) return d;
        }
        return null;
    }

    /**
     * 手指在複委託下單畫面 (下單後表單清空) 買 code (名稱 name) 10 股 @price：先點掉顯示中的訊息框 (回答、回報) 的確定，輸入代碼點查詢 (與上一筆不同的代碼：
     * 同一代碼再查時 App 改開商品清單 @QRYGSTK 的查詢條件框，不報價)，點買進、輸入價格與股數、點確認，
     * 在委託確認框點下單確定；回傳 App 顯示的回答
     */
    private static String fingerBuy(View order, String code, String name, String price) throws Exception {
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Confirms showing message dialogs newest first, so stacked answers and reports are
        // cleared before the next order.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.dialog_button_confirm) != null) finger(shown.get(i).findViewById(R.id.dialog_button_confirm));
        ((EditText) order.findViewById(R.id.ET_ITEMID_INPUT)).setText(code);
        finger(order.findViewById(R.id.But_Change));
        assertTrue(code + " quoted", until(() -> name.contentEquals(((TextView) order.findViewById(R.id.tv_item_name)).getText())
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 30000));
        finger(order.findViewById(R.id.g_rb_buy));
        ((EditText) order.findViewById(R.id.ET_Price)).setText(price);
        ((EditText) order.findViewById(R.id.ET_VOL)).setText("10");
        // Waits more than one second since the last confirm, so the app does not treat this as a
        // double tap.
        Thread.sleep(1100); // 連點保護
        finger(order.findViewById(R.id.But_Confirm));
        assertTrue("confirm", until(OrderScreensTest::confirmShown, 30000));
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Only confirmation dialogs are tapped, and all dialogs that were showing are passed to
        // answer as not the answer.
        for (Dialog d : before) if (d.isShowing() && d.findViewById(R.id.TV_Data) != null) finger(d.findViewById(R.id.dialog_button_confirm));
        return answer(before);
    }

    /** 手指點市場鈕：下拉的市場列一列一行、整個在畫面上 (存圖 name)；手指點字為 pick 的列，下拉關上；回列出的市場 */
    private static List<String> pickMarket(TextView market, String pick, String name) throws Exception {
        finger(market);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.listView1);
        // The list counts as drawn once it has one child view per adapter item, i.e. every market
        // row is laid out.
        assertTrue("markets drawn", popup.isShowing() && until(() -> list.getChildCount() == list.getAdapter().getCount(), 30000));
        List<String> names = new ArrayList<>();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.textview);
            com.drateto.function.LaidOut.onScreen(label);
            // Each market name must be on one line and fully on screen.
            assertEquals(label.getText() + " lines", 1, label.getLineCount());
            names.add(label.getText().toString());
            if (label.getText().toString().equals(pick)) row = list.getChildAt(i);
        }
        SignedInUse.screenshot(popup.getContentView().getRootView(), name);
        assertTrue(pick + " in " + names, row != null);
        finger(row);
        // Checked right after the tap, since finger already ran the looper.
        assertTrue("picker closed", !popup.isShowing());
        return names;
    }

    /** 如 CertificateApplyTest 啟動 App，以 B223456789 (證券、複委託、海外期貨帳號，沒有憑證) 登入並如使用者一樣申請憑證，再登入到選單 */
    private MyDrateto signInWithTheCertificate() throws Exception {
        server = AppStartTest.start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        // The certificate helpers do the first sign-in and the application as a user would.
        Dialog offer = CertificateApplyTest.signInToTheOffer(activity, "B223456789", "5678");
        CertificateApplyTest.applyFromTheOffer(activity, server, state.getRoot(), offer, "19850315", "0987654321", false);
        // 申請後 App 回到登入框：再登入一次 (這次有憑證)，直到選單
        assertTrue("bottom bar " + activity.getCurrentFragment() + " " + ShadowDialog.getLatestDialog(), until(() -> {
            AppStartTest.signIn("B223456789", "5678");
            return activity.getCurrentFragment() instanceof com.drateto.function.Menu && activity.getCurrentFragment().isResumed();
        }, 60000));
        return activity;
    }

    /** orderScreen 開時下單清單列出的選擇 (逗號分隔) */
    private static final StringBuilder offered = new StringBuilder();

    /** 如 bottomBarStockOrdersReachTheServerAndTheAccountsOpen 按底部列的下單，在下單清單點 name，等該下單畫面 */
    private static View orderScreen(MyDrateto activity, String name) throws Exception {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        MainUtility.doMenuAction(activity, "BUTTOM_B51", null, activity, null); // 底部列下單鈕的動作
        // Waits for the dialog that offers name; its ListView supplies offered and the row to tap.
        Dialog choices = showing(name);
        ListView list = (ListView) find(choices.getWindow().getDecorView(), ListView.class, null);
        offered.setLength(0);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) offered.append(list.getAdapter().getItem(i)).append(',');
        View choice = AppStartTest.findText(choices.getWindow().getDecorView(), name);
        assertTrue(name, choice != null);
        tapView(choice);
        assertTrue(name, until(() -> activity.getCurrentFragment().isResumed() && activity.getCurrentFragment().getView().findViewById(R.id.But_Confirm) != null, 30000));
        return activity.getCurrentFragment().getView();
    }

    /** 點 v (清單的列以清單的點選)，執行主執行緒 */
    private static void tapView(View v) throws InterruptedException {
        assertTrue(v + " shown", v.isShown());
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        if (row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            while (!v.performClick()) v = (View) v.getParent();
        }
        idle(5);
    }

    /** 目前畫面中字為 text 的最後一個 view (或其可點的上層)：點它 */
    private static void tapLast(MyDrateto activity, String text) throws InterruptedException {
        List<View> found = new ArrayList<>();
        assertTrue(text, until(() -> {
            found.clear();
            findAll(activity.getCurrentFragment().getView(), text, found);
            return !found.isEmpty();
        }, 30000));
        // Takes the last match, and climbs up until a view handles the click.
        View v = found.get(found.size() - 1);
        while (!v.performClick()) v = (View) v.getParent();
        idle(5);
    }

    /** 零股下單的表單：點買進或賣出，輸入價格與股數，按確認，在委託確認框按下單確定；回傳 App 顯示的訊息 */
    private String oddLot(View order, boolean buy, String price, String volume) throws Exception {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        // performClick on the radio key runs its listeners, which setChecked alone might not do.
        order.findViewById(buy ? R.id.s_rb_buy : R.id.s_rb_sell).performClick();
        ((EditText) order.findViewById(R.id.ET_Price)).setText(price);
        ((EditText) order.findViewById(R.id.ET_VOL)).setText(volume);
        Thread.sleep(1100); // 連點保護
        order.findViewById(R.id.But_Confirm).performClick();
        // Same answer logic as order: a direct prompt or the confirmation dialog.
        until(() -> confirmShown() || shownAnswer(new ArrayList<>()) != null, 30000);
        List<Dialog> before = new ArrayList<>();
        if (confirmShown()) before.addAll(ShadowDialog.getShownDialogs());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.TV_Data) != null) d.findViewById(R.id.dialog_button_confirm).performClick();
        }
        return answer(before);
    }

    @Test
    public void orderCodesOpenTheBrokersOrderScreens() throws Exception {
        Properties ports = new Properties();
        // Every port is set to "0"; login later reads the actual trade port back through
        // server.port("trade").
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        // Sets a fixed ANDROID_ID in Settings.Secure before the activity starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // Logs in by sending the login telegram directly, without the sign-in screens.
        login(activity, "B223456789", "5678");
        // Turns on the stock screen's shortcut buttons, which the SO_Order branch below expects to
        // be visible.
        ACCInfo.getInstance().setSTOCK_ORDER_BUTTONS(true);

        // Each pair maps a function code to the simple class name of the fragment it must open.
        String[][] screens = {{"SO_Order", "MySoTradeV2"}, {"ODDLOT_Order", "MyOddLotTrade"},
                {"GO_Order", "DCNGoTradeV4"}, {"EO_Order_Future", "DCNEoTradeFutureV4"}};
        for (String[] screen : screens) {
            activity.openFunction(screen[0], new Bundle());
            // One idle runs the fragment transaction, so the current fragment is the new screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen[0], screen[1], activity.getCurrentFragment().getClass().getSimpleName());
            if (screen[0].equals("SO_Order")) {
                View buttons = activity.getCurrentFragment().getView().findViewById(R.id.funcBTNLayout);
                assertEquals(View.VISIBLE, buttons.getVisibility());
            }
        }
    }

    /** 身分證登入送到替身交易主機，回覆由 App 的 TP 解析器存入使用者 */
    private void login(MyDrateto activity, String id, String password) throws Exception {
        NetworkManager nm = NetworkManager.getInstance();
        // Registers the trade server under the name "p", which connect and send use.
        nm.addServerIP("p", "127.0.0.1:" + server.port("trade"));
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                // Counts down only when "p" itself becomes connected, ignoring other servers'
                // status.
                if (ns.status == NetworkStatus.CONNECTED && "p".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("p");
        assertTrue("p connected", connected.await(30, TimeUnit.SECONDS));
        final CountDownLatch answered = new CountDownLatch(1);
        final TelegramData[] answer = new TelegramData[1];
        // Uses the product id ACCInfo already holds, both as a send argument and inside the login
        // telegram.
        String prod = ACCInfo.getInstance().getTPProdID();
        PublishTelegram.getInstance().send("p", "TP_SERVER", prod,
                TPTelegram.login7003_ID(id, password, "1.0.0", "UC01", System.currentTimeMillis(), prod, ""), new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        answer[0] = data;
                        answered.countDown();
                    }

                    // Empty timeout handler: without a reply, the latch is not counted down and
                    // the 30 s await fails.
                    @Override
                    public void callbackTimeout() {
                    }
                });
        assertTrue("login answered", answered.await(30, TimeUnit.SECONDS));
        assertTrue(answer[0].message, answer[0].isSuccess());
        // TPParse stores the reply's account data in the user that the order screens read.
        new TPParse().parseTelegram(activity, answer[0]);
    }
}
