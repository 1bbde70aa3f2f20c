/*
 * Checks the odd-lot block of the one-page stock detail against a StandInServer running on local
 * ports. start launches the server, connects NetworkManager to the quote server S and the RDX push
 * service, then builds MyDrateto in multiple-window mode with detail region 1 set to
 * PiecemealDeal. The test opens StockDetail for one stock and polls for the PiecemealDeal child
 * and its deal price. stop puts back the static showMode and the config property and tears down
 * network and server. These are shared across tests, so the restore matters.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 盤中零股 (PiecemealDeal)：一頁式個股頁 (showMode 3) 的區塊頁，顯示個股頁經 RDX 報價推播查得的零股行情。
 */
@RunWith(RobolectricTestRunner.class)
public class PiecemealDealTest {

    /**
     * A fresh folder per test holds the server's state, so orders or files from one test do not
     * carry into the next.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * NetworkManager is a singleton shared with the app, which is why stop clears its observers
     * and sockets.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;
    /**
     * showMode and region keep the values before the test changes them, so stop can restore them.
     */
    private int showMode;
    private Properties config;
    private String region;

    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // Every port kind is requested as 0, and the actual ports are read later through
        // server.port(kind).
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        // S is connected before the RDX push service, and both must be connected before the
        // activity is built.
        connect("S", "quote", "QUERY_SERVER");
        // showMode 3 的個股頁經 RDX 報價推播 (RDXQueryPush) 查詢行情
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // Runs the tasks queued during activity setup before the static settings are changed.
        shadowOf(Looper.getMainLooper()).idle();
        showMode = CommonInfo.showMode;
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
        config = CommonUtility.getConfigProperties(activity);
        region = config.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS");
        // Changes the Properties returned for this activity so the detail page's first region
        // defaults to the odd-lot block.
        config.setProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS", "PiecemealDeal");
    }

    private void connect(final String name, String kind, String type) throws Exception {
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
        // The listener is added before connect, so a CONNECTED status for this name cannot fire
        // before anything listens for it.
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && name.equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect(name, type);
        // Fails if the named server does not report CONNECTED within 30 seconds.
        assertTrue(name + " connected", connected.await(30, TimeUnit.SECONDS));
    }

    @After
    public void stop() {
        CommonInfo.showMode = showMode;
        // Restores the property only when an earlier value was saved.
        if (region != null) config.setProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS", region);
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /** 個股頁的區塊設為零股頁時，個股頁把替身回覆的行情交給它：零股買進、賣出、成交價與成交股數 */
    @Test
    public void showsTheOddLotQuoteHandedOverByTheDetailPage() throws Exception {
        STKItem stock = new STKItem();
        stock.code = "2330";
        stock.name = "德瑞電";
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(stock);
        Bundle detail = new Bundle();
        detail.putParcelableArrayList("ItemSet", items);
        detail.putInt("ItemPosition", 0);
        // The detail page receives a one-item list with position 0, so 2330 is the stock it shows.
        activity.openFunction("StockDetail", detail);
        PiecemealDeal odd = null;
        String deal = "";
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds. Each round runs the main looper, looks for an attached
        // StockDetailFrameV3 with a PiecemealDeal child that has a view, and reads its deal price.
        // It stops once that text contains only digits and dots.
        while (System.currentTimeMillis() < end && !deal.matches("[\\d.]+")) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = activity.getCurrentFragment();
            if (page instanceof StockDetailFrameV3 && page.isAdded())
                for (Fragment c : page.getChildFragmentManager().getFragments())
                    if (c instanceof PiecemealDeal && c.getView() != null) odd = (PiecemealDeal) c;
            if (odd != null) deal = ((TextView) odd.getView().findViewById(R.id.deal_price)).getText().toString();
            // The sleep gives the server and network threads time to answer between looper runs.
            Thread.sleep(50);
        }
        assertNotNull("current: " + activity.getCurrentFragment(), odd);
        View shown = odd.getView();
        // On failure, the message shows the block's date text, the last price read and every
        // request the server received.
        assertTrue(((TextView) shown.findViewById(R.id.date)).getText() + " " + deal + " " + server.received, deal.matches("[\\d.]+"));
        assertEquals("零股買進", ((TextView) shown.findViewById(R.id.left_head)).getText().toString());
        // 零股成交價：替身 2330 的成交價，在昨收 580 的漲跌停之間；零股成交股數不足一張 (0 股顯示 "-")
        double price = Double.parseDouble(deal);
        // The limits are 580 ± 10%, that is, 522 to 638.
        assertTrue("price " + price, price >= 522 && price <= 638);
        String count = ((TextView) shown.findViewById(R.id.deal_count)).getText().toString();
        // The count must be 1 to 999 shares, which is less than one lot, or "-" for 0 shares.
        assertTrue("count " + count, count.matches("[1-9]\\d{0,2}|-"));
    }
}
