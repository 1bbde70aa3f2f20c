/*
 * Drives the app under Robolectric against a local test server that each test starts on its own,
 * and checks two screens end to end. The first is the warrant risk-hedging result table, reached
 * from its query form. The second is the after-hours web page, shown once the normal start-up flow
 * and login have run. Each test builds the MyDrateto activity itself. Waiting goes through await,
 * which runs the main looper and sleeps in 50 ms steps until the current fragment passes a Ready
 * check. start must run first so the server and device id exist, and stop disconnects
 * NetworkManager before the server goes away.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.loginflow.FlowManager;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.EnumSet.EventType;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * 權證風險對沖的結果表 (查詢頁送出 WRNTHEDGE 後開啟，列出替身算出的避險權證)，以及啟動流程下載並解開網頁樣板包後的盤後網頁 (WebAfterViewV2)。
 */
@RunWith(RobolectricTestRunner.class)
public class RiskHedgingWebTest {

    /**
     * JUnit creates a fresh directory for every test and deletes it afterwards, so server state
     * written in one test never reaches the next.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * The instance comes from getInstance rather than being built here, so stop has to remove its
     * observers and sockets explicitly.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    @Before
    public void start() throws Exception {
        // A fixed ANDROID_ID is written before any activity is built, so the app reads the same
        // device id on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Properties ports = new Properties();
        // Every one of the five services gets port 0, and no test hard-codes a port: each reads
        // the bound one back through server.port(name).
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
    }

    @After
    public void stop() {
        // Observers and sockets are dropped before nm.finish() and before the server stops, so no
        // listener runs against a closed connection.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /**
     * Runs the tasks queued on the main looper, which Robolectric does not run by itself while the
     * test thread is busy.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Ready {
        boolean done(Fragment shown);
    }

    /** 主執行緒與替身主機往返，直到畫面就緒或逾時 */
    private Fragment await(Ready ready) throws InterruptedException {
        // Stays null until a fragment has been seen; on timeout the last fragment seen is
        // returned, so callers must still assert on its type.
        Fragment shown = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            shown = activity.getCurrentFragment();
            try {
                // A RuntimeException from the Ready check, such as a ClassCastException or a null
                // view while the screen is half built, counts as "not yet" rather than failing.
                if (shown != null && shown.getView() != null && ready.done(shown)) break;
            } catch (RuntimeException notYet) {
                // 畫面尚未備妥
            }
            // The sleep gives network threads time to deliver replies between looper runs.
            Thread.sleep(50);
        }
        return shown;
    }

    /**
     * Walks the tree depth-first and appends each TextView's text plus "|"; a TextView is a leaf,
     * so a row with cells "A" and "B" yields "A|B|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** 結果表第 position 列 (第 0 列是欄名) 各格的文字 */
    private static String row(Fragment table, int position) {
        // getView is called with no recycled view, so the row is built fresh from the adapter data
        // whatever is currently scrolled into view.
        ListView list = table.getView().findViewById(R.id.dataList);
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** 查詢頁輸入標的按「查詢」：結果表拿到查詢頁的設定，列出替身算出的認售權證 (現股買進以認售避險) 與避險張數，並顯示標的名稱與價格 */
    @Test
    public void resultTableListsTheComputedHedgesOfTheQuery() throws Exception {
        // The quote connection is set up and confirmed before the activity exists, so the query
        // sent from the form has a connected server "S" to go to.
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                // Only the CONNECTED status of server "S" releases the latch; other servers and
                // other statuses are ignored.
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();

        activity.openFunction("StockWarrantRiskHedging", null);
        idle();
        Fragment form = activity.getCurrentFragment();
        ((EditText) form.getView().findViewById(R.id.ItemID_Input)).setText("2330");
        ((EditText) form.getView().findViewById(R.id.ItemUnit_Input)).setText("2");
        // The action bar view tagged "BtnRight" is the form's query button.
        activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
        // Waiting for the stock name in ItemText, not just for the fragment type, makes sure the
        // server's reply has arrived and not only the screen switch.
        Fragment table = await(f -> f instanceof StockWarrantRiskHedgingTable
                && ((TextView) f.getView().findViewById(R.id.ItemText)).getText().toString().contains("德瑞電"));
        // The form's inputs must appear in the request as stock=2330 and hold=2; the message
        // prints everything the server received.
        assertTrue(server.received.toString(), server.received.toString().contains("FUN=WRNTHEDGE;stock=2330;type=2;days=00;hold=2;PAGE=010;"));
        assertTrue("current: " + table, table instanceof StockWarrantRiskHedgingTable);
        assertEquals("持有:德瑞電(2)", ((TextView) table.getView().findViewById(R.id.ItemText)).getText().toString());
        assertEquals("現股買進", ((TextView) table.getView().findViewById(R.id.TypeText)).getText().toString());
        assertTrue(Double.parseDouble(((TextView) table.getView().findViewById(R.id.PriceValue)).getText().toString()) > 0);

        ListView list = table.getView().findViewById(R.id.dataList);
        // Two adapter rows: row 0 holds the column names and row 1 the single warrant.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(table, 0), row(table, 0).startsWith("權證名稱|漲跌|"));
        // split drops trailing empty strings, so the 12-cell check also requires the last cell,
        // the hedge count, to be non-empty.
        String[] cells = row(table, 1).split("\\|");
        assertEquals(12, cells.length);
        assertEquals("德瑞電德02售", cells[0]);
        assertEquals("認售", cells[3]);
        assertEquals("550", cells[4]);
        // 避險張數 = 2 張 (2000 股) ÷ (1000 × |Delta 每單位權證|)，無條件進位
        double delta = Double.parseDouble(cells[7]);
        assertTrue(cells[7], delta < 0);
        // Worked example: hold=2 means 2000 shares; with a delta of -0.3 that is 2000 / 300 =
        // 6.67, rounded up to 7.
        assertEquals((long) Math.ceil(2000 / (1000 * Math.abs(delta))), Long.parseLong(cells[11]));
    }

    /** 正常啟動 (伺服器清單、檔案清單、登入) 後，網頁樣板包已解到 files/web/，盤後網頁以它與 GETTD 的值組出頁面 */
    @Test
    public void webAfterViewShowsItsPageAfterStartUp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network so the start-up flow sees a network at all.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow factory takes no type name, so the field is set directly and getTypeName()
        // then returns "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        SharePreferenceManager sp = new SharePreferenceManager(RuntimeEnvironment.getApplication());
        // The preferences are loaded before writing the server list, so that list is what the
        // start-up flow reads.
        sp.loadPreference();
        // 流程是單例：同一 JVM 中先前的測試停下的流程不會再開始，換一個新的
        FlowManager.restore(new FlowManager());
        // The server list holds a single entry pointing at the local HTTP port, so every start-up
        // request goes to the test server.
        sp.putString("GS_ServerList_0", "{\"timeout\":4,\"timesup\":8,\"list\":[{\"uri\":\"http://127.0.0.1:" + server.port("http") + "/M/s2.asp\",\"desc\":\"本機\"}]}");
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();

        // 啟動流程走完後是交易登入：以替身主機上的帳號登入，進入選單
        Fragment menu = null;
        // 60 s covers the whole start-up chain. On each pass, whenever the newest dialog is
        // showing and has a login_account field, it is filled in and confirmed, until the MENU
        // fragment is resumed.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && (menu == null || !menu.isResumed())) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.login_account) != null) {
                ((EditText) dialog.findViewById(R.id.login_account)).setText("A123456789");
                ((EditText) dialog.findViewById(R.id.login_password)).setText("1234");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Thread.sleep(50);
            menu = activity.getSupportFragmentManager().findFragmentByTag(EventType.MENU.name());
        }
        // Proves that the web template package was downloaded during start-up.
        assertTrue(server.received.toString(), server.received.toString().contains("HTTP|/ADCN/WEB.zip.zip|"));
        assertTrue("menu shown, current: " + activity.getCurrentFragment(), menu != null && menu.isResumed());

        // The bundle carries the item, title, function id and stock code that WebAfterViewV2 uses
        // to build its page.
        Bundle config = new Bundle();
        config.putString("functionItem", "TREND_ANALYSIS");
        config.putString("functionName", "趨勢分析");
        config.putString("functionID", "SIDEC_1");
        config.putString("stkID", "2330");
        activity.openFunction("WebAfterViewV2", config);
        // The HTML is built locally and handed to loadDataWithBaseURL, so the wait reads the
        // shadow's last loaded data rather than a URL.
        Fragment page = await(f -> f instanceof WebAfterViewV2 && html(f).contains("德瑞電(2330)"));
        assertTrue("current: " + page, page instanceof WebAfterViewV2);
        assertTrue(html(page), html(page).contains("德瑞電(2330)") && html(page).contains("昨收</td><td>580<"));
    }

    private static String html(Fragment f) {
        WebView web = find(f.getView());
        // With no WebView, or nothing loaded yet, the result is "", so await's check just stays
        // false instead of throwing.
        ShadowWebView.LoadDataWithBaseURL last = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    /**
     * Depth-first search that returns the first WebView found, or null if there is none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
