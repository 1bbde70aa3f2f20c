/*
 * Robolectric tests of the app's launch against StandInServer, plus package-level static helpers
 * that AppStartMarketsTest and AppStartRefusedSignInTest also call. start sets the device id,
 * Wi-Fi and the stored server list before any activity is built. signIn and signInToMenu drive the
 * login dialog by polling, openMenuItem clicks an item and waits for a new resumed fragment, and
 * findText locates views by text or content description. The tests cover a full sign-in through
 * menu, screenshot, index screen and watch list, and a server list with only a file host that
 * leads to the notification page. A third test covers a file that failed to write being fetched
 * again. Every wait idles the main looper against a deadline.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.Menu;
import com.drateto.function.R;
import com.drateto.function.network.LoginWebView;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowState;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.STKItem;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import standin.server.StandInServer;

/**
 * The app's start, as the launcher starts it: DratetoApplication, then MyDrateto, whose login flow
 * reaches the server stand-in, asks for the trade sign-in and, once signed in to the trade and quote
 * servers, opens the menu (saved as target/app-start.png), whose 國內指數 item opens its screen and whose
 * 自選清單 lists the signed-in user's watch list with the stand-in's quotes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private ActivityController<MyDrateto> controller;

    /**
     * Calls server.stop directly rather than stop(server), so the app's flow state and
     * NetworkManager are left as they are.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startsSignsInShowsTheMenuAndSavesAScreenshot() throws Exception {
        // Robolectric builds the application from the manifest, so this checks that
        // DratetoApplication is the declared application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DratetoApplication);
        server = start(state.getRoot());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        // 啟動畫面右下角是套件的版本代碼與名稱
        android.content.pm.PackageInfo app = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // Idles so the start screen is laid out and shown before findText runs, because findText
        // only matches views that are shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("version on the start screen", findText(activity.getWindow().getDecorView(), "Version Code/Name:" + app.versionCode + "/" + app.versionName));

        // 第一個畫面是交易登入：以替身主機上的帳號登入後，登入報價主機並進入選單
        Fragment menu = signInToMenu(activity);
        long end;
        // The received log must contain both sign-in requests, the W7003 one and the SYSLOGIN one.
        assertTrue(server.received.toString().contains("p|W7003|"));
        assertTrue(server.received.toString().contains("S|SYSLOGIN|"));
        assertTrue("menu shown, current: " + activity.getCurrentFragment(), menu instanceof Menu && menu.isResumed());
        View indexItem = findText(menu.getView(), "國內指數");
        assertNotNull("menu item 國內指數", indexItem);

        // 畫出整個視窗存成 PNG
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp-xhdpi
        // qualifiers in @Config.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // A blank or failed drawing would be a single colour. hasTwoColours needs at least one
        // sampled pixel that differs from the top-left one.
        assertTrue("the screen is drawn", hasTwoColours(bitmap));

        // 選單的「國內指數」開啟指數報價 (MENU_I1 → IndexQuoteFrame)
        Fragment shown = openMenuItem(activity, indexItem);
        // Screens are added with their EventType name as the fragment tag, so the tag shows which
        // screen opened.
        assertEquals(EventType.INDEX_QUOTE.name(), shown.getTag());
        assertNotNull("index categories listed", findText(shown.getView(), "加權指數"));

        // 回到選單，「自選清單」(MENU_I3 → FinanceListManagerV2) 列出登入時替身主機給的自選群組 (watchlist.txt；標題是第一組的名稱 name1)，
        // 每列是替身主機報來的商品名稱與價格 (stocks.txt)
        activity.openFunction("Menu", new Bundle());
        menu = null;
        end = System.currentTimeMillis() + 30000;
        // Reopening the menu is asynchronous, so this polls by tag until the MENU fragment is
        // found and resumed, for up to 30 s. This loop does not sleep.
        while (System.currentTimeMillis() < end && (menu == null || !menu.isResumed())) {
            shadowOf(Looper.getMainLooper()).idle();
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        }
        shown = openMenuItem(activity, findText(menu.getView(), "自選清單"));
        assertEquals(EventType.FINANCE_LIST_MANAGERV2.name(), shown.getTag());
        ExpandableListView rows = (ExpandableListView) shown.getView().findViewById(R.id.expanablelistview);
        String[] names = {"德瑞電", "鴻德精密", "聯德科"};
        end = System.currentTimeMillis() + 30000;
        // Waits up to 30 s until there are at least three groups and groups 0 to 2 carry these
        // names in this order, each with a deal price.
        while (System.currentTimeMillis() < end && !(rows.getExpandableListAdapter().getGroupCount() >= names.length && java.util.stream.IntStream.range(0, names.length).allMatch(i -> names[i].equals(((STKItem) rows.getExpandableListAdapter().getGroup(i)).name)
                && ((STKItem) rows.getExpandableListAdapter().getGroup(i)).deal != null))) { // 三列的名稱與價格都已報來 (不只第一列)
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("自選一", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(4, rows.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < names.length; i++) {
            STKItem row = (STKItem) rows.getExpandableListAdapter().getGroup(i);
            assertEquals(names[i], row.name);
            // deal is a numeric string, and parseDouble throws if it is not a number, which also
            // fails the test.
            assertTrue(row.code + " priced", Double.parseDouble(row.deal) > 0);
        }
    }

    /** 伺服器清單的回覆只有檔案主機 (F)，沒有報價、交易主機：啟動不往下連線，改顯示通知頁 (LoginWebView，內容是這份回覆) */
    @Test
    public void serverListWithoutHostsShowsTheNotificationPage() throws Exception {
        server = start(state.getRoot());
        String reply = "<ClientIP>127.0.0.1</ClientIP><ServerIP>F$http://127.0.0.1:" + server.port("http") + "@#$</ServerIP>";
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // list URI is stored.
        HttpServer list = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request with the fixed reply, sending its exact UTF-8 byte length as the
        // content length.
        list.createContext("/M/s2.asp", ex -> {
            byte[] body = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        list.start();
        try {
            SharePreferenceManager sp = new SharePreferenceManager(RuntimeEnvironment.getApplication());
            sp.loadPreference();
            sp.putString("GS_ServerList_0", "{\"timeout\":4,\"timesup\":8,\"list\":[{\"uri\":\"http://127.0.0.1:"
                    + list.getAddress().getPort() + "/M/s2.asp\",\"desc\":\"本機\"}]}");
            controller = Robolectric.buildActivity(MyDrateto.class).setup();
            MyDrateto activity = controller.get();
            Fragment shown = null;
            long end = System.currentTimeMillis() + 60000;
            // Polls for up to 60 s until the current fragment is a resumed LoginWebView.
            while (System.currentTimeMillis() < end && !(shown instanceof LoginWebView && shown.isResumed())) {
                shadowOf(Looper.getMainLooper()).idle();
                shown = activity.getCurrentFragment();
                Thread.sleep(50);
            }
            assertTrue("shown: " + shown, shown instanceof LoginWebView && shown.isResumed());
            android.webkit.WebView page = find(shown.getView(), android.webkit.WebView.class);
            // The page must have been loaded with loadDataWithBaseURL using the raw reply,
            // unchanged, as its data.
            assertEquals(reply, shadowOf(page).getLastLoadDataWithBaseURL().data);
        } finally {
            // Stopped in finally so the port is released even when an assert fails.
            list.stop(0);
            // 通知頁停了流程：下一個測試的啟動如新的行程，流程從頭走
            FlowManager.getInstance().setFlowStatus(FlowState.THREAD_CHECK_NETWORK_STATUS);
        }
    }

    /** 交易主機的檔案 (COM 的 ACCOUNTS.css) 寫不進去 (該處是資料夾) 時不記下版本：下次取檔時再抓，檔案寫入後才記下版本 */
    @Test
    public void aFileThatFailedToWriteIsFetchedAgain() throws Exception {
        server = start(state.getRoot());
        // A directory at ACCOUNTS.css in the files dir makes any attempt to write that file fail.
        File css = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ACCOUNTS.css");
        assertTrue(css.mkdirs());
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        signInToMenu(activity);
        long end = System.currentTimeMillis() + 30000;
        // Waits for the GETFILE request, then 500 ms more to give the app time to handle the reply
        // before the stored version is read.
        while (System.currentTimeMillis() < end && !server.received.toString().contains("FUN=GETFILE;ACCOUNTS.css;")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(500);
        SharePreferenceManager sp = new SharePreferenceManager(activity);
        // An empty DATE_ACCOUNTS.css means no version was recorded for the file that failed to
        // write.
        assertEquals("", sp.getString("DATE_ACCOUNTS.css", ""));

        // Deleting the directory lets the next write succeed. getTPTemplate is then expected to
        // request the file again.
        assertTrue(css.delete());
        com.drateto.variable.object.trade.TradeImpl.other.getTPTemplate(activity);
        end = System.currentTimeMillis() + 30000;
        // Both must hold together: the file exists and its version is stored. Otherwise the loop
        // keeps going until the 30 s deadline.
        while (System.currentTimeMillis() < end && !(css.isFile() && !sp.getString("DATE_ACCOUNTS.css", "").isEmpty())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("fetched again", css.isFile());
        assertTrue("version kept", !sp.getString("DATE_ACCOUNTS.css", "").isEmpty());
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, the root
     * included, or null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** 登入 (交易、報價主機) 直到選單顯示 */
    static Fragment signInToMenu(MyDrateto activity) throws InterruptedException {
        // Each pass calls signIn with password 1234 for the default id, then looks for a resumed
        // MENU fragment. After 60 s it returns whatever it found, which may be null or not
        // resumed.
        Fragment menu = null;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            signIn("1234");
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
            if (menu != null && menu.isResumed()) {
                break;
            }
        }
        return menu;
    }

    /** 點選單 (或清單、格狀選單) 的項目，等它開啟的畫面顯示 */
    static Fragment openMenuItem(MyDrateto activity, View text) throws InterruptedException {
        Fragment menu = activity.getCurrentFragment();
        View item = text;
        // Climbs from the text view to the row directly under a RecyclerView or an AdapterView.
        // The text must lie inside one of these.
        while (!(item.getParent() instanceof RecyclerView) && !(item.getParent() instanceof android.widget.AdapterView)) {
            item = (View) item.getParent();
        }
        // An AdapterView row needs performItemClick with its position and id so the list's
        // item-click listener fires. A RecyclerView row takes a plain click.
        if (item.getParent() instanceof android.widget.AdapterView) {
            // 清單、格狀選單的一項
            android.widget.AdapterView<?> items = (android.widget.AdapterView<?>) item.getParent();
            int at = items.getPositionForView(item);
            items.performItemClick(item, at, items.getItemIdAtPosition(at));
        } else {
            item.performClick();
        }
        Fragment shown = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getCurrentFragment();
            // Stops once a different fragment is current, resumed and has a view. After 30 s it
            // returns the last fragment seen, which may still be the menu.
            if (shown != menu && shown != null && shown.isResumed() && shown.getView() != null) {
                break;
            }
            Thread.sleep(50);
        }
        return shown;
    }

    /** 啟動替身主機，設定裝置與 Wi-Fi，伺服器清單指向替身主機 */
    static StandInServer start(File stateDir) throws Exception {
        // 裝置識別碼 (真機都有 ANDROID_ID)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // 連上 Wi-Fi (Robolectric 預設的網路沒有類型名稱)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);

        // Every port is set to "0"; the HTTP port actually used is read back through server.port
        // below.
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) {
            ports.setProperty(name, "0");
        }
        // Fixed data is read from stubs/server/data relative to the working directory, while each
        // test's state goes to its temporary folder.
        StandInServer server = new StandInServer(new File("stubs/server/data"), stateDir, ports).start();
        SharePreferenceManager sp = new SharePreferenceManager(RuntimeEnvironment.getApplication());
        sp.loadPreference();
        sp.putString("GS_ServerList_0", "{\"timeout\":4,\"timesup\":8,\"list\":[{\"uri\":\"http://127.0.0.1:"
                + server.port("http") + "/M/s2.asp\",\"desc\":\"本機\"}]}");
        return server;
    }

    /** 停替身主機，關掉 App 的連線 (同一 JVM 的下一個測試重新連線登入) */
    static void stop(StandInServer server) {
        // Sets THREAD_END first, then drops observers and sockets and finishes NetworkManager
        // before stopping the server. This leaves no connection for the next test's sign-in to
        // reuse.
        FlowManager.getInstance().setFlowStatus(FlowState.THREAD_END);
        NetworkManager.getInstance().removeAllObserver();
        NetworkManager.getInstance().removeAllSocket();
        NetworkManager.getInstance().finish();
        server.stop();
    }

    /** 執行一輪主執行緒；登入框顯示時填入帳號與密碼並送出。回傳目前最上層的對話框 */
    static AlertDialog signIn(String password) throws InterruptedException {
        return signIn("A123456789", password);
    }

    static AlertDialog signIn(String id, String password) throws InterruptedException {
        // Idles first so a dialog posted since the last pass is already showing when it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing login dialog, recognised by its account field, is filled in and
        // submitted. Any other dialog is returned untouched.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.login_account) != null) {
            ((EditText) dialog.findViewById(R.id.login_account)).setText(id);
            ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The 50 ms pause paces the callers' polling loops.
        Thread.sleep(50);
        return dialog;
    }

    static View findText(View view, String text) {
        // 選單與清單的文字多是自繪的 DratetoTextView，名稱在 contentDescription
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // isShown skips hidden views, such as those on an inactive tab, and contentEquals requires
        // an exact match. A TextView is matched only by its text, never by its content
        // description.
        if (view.isShown() && shown != null && text.contentEquals(shown)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Compares every fourth pixel in both directions with the top-left pixel and returns true at
     * the first difference. A single-colour image gives false, and a difference that falls only on
     * unsampled pixels is missed.
     */
    private static boolean hasTwoColours(Bitmap bitmap) {
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) != first) {
                    return true;
                }
            }
        }
        return false;
    }
}
