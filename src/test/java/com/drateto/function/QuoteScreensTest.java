package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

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
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 報價清單：以功能代碼開啟，清單的行情來自替身報價主機。
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    private int showMode;
    private boolean useRDX;

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        // 一頁式清單經 RDX 報價推播 (RDXQueryPush) 查詢，個股與選單經報價主機 S
        useRDX = CommonInfo.useRDX;
        CommonInfo.useRDX = true;
        connect("S", "quote", "QUERY_SERVER");
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        showMode = CommonInfo.showMode;
    }

    private void connect(final String name, String kind, String type) throws Exception {
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && name.equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect(name, type);
        assertTrue(name + " connected", connected.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        CommonInfo.showMode = showMode;
        CommonInfo.useRDX = useRDX;
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private MyDrateto activity;

    /** 主畫面 (一頁式，showMode 3) */
    private void startMain() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        CommonInfo.showMode = 3;
    }

    /** 執行主執行緒直到目前畫面是 type 且已有畫面 */
    private <T extends Fragment> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Fragment shown = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getCurrentFragment();
            if (type.isInstance(shown) && shown.getView() != null) return type.cast(shown);
            Thread.sleep(50);
        }
        throw new AssertionError("current: " + shown);
    }

    /** 執行主執行緒直到清單有了第一檔的行情 */
    private ExpandableListAdapter rows(Fragment list) throws InterruptedException {
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListAdapter adapter = view.getExpandableListAdapter();
            if (adapter != null && adapter.getGroupCount() > 0 && ((STKItem) adapter.getGroup(0)).code != null) return adapter;
            Thread.sleep(50);
        }
        throw new AssertionError("no rows; server got " + server.received);
    }

    private ExpandableListAdapter openMarketList(int financeListMode, Class<? extends Fragment> screen, String market) throws Exception {
        startMain();
        // 顯示模式的設定 (舊版存成 boolean，程式先轉成 int 再讀)
        com.drateto.variable.utility.CommonUtility.switchFinanceModeBooleanToInt(activity);
        new com.drateto.finance.sqlite.util.SharePreferenceManager(activity).putInt("FinanceListMode", financeListMode);
        Bundle config = new Bundle();
        config.putString("MarketType", market);
        activity.openFunction("FinanceListManager", config);
        return rows(await(screen));
    }

    // ------------------------------------------------------------ 報價清單 (三種顯示模式)

    /** 多欄模式：FinanceListManager 開啟 FinanceListManagerV3，上市清單的各檔行情來自替身主機 */
    @Test
    public void marketListOpensFromItsCodeAndShowsServerQuotes() throws Exception {
        ExpandableListAdapter adapter = openMarketList(0, FinanceListManagerV3.class, "TSE");
        STKItem first = (STKItem) adapter.getGroup(0);
        assertEquals("2330", first.code);
        assertEquals("德瑞電", first.name);
        assertNotNull(first.deal);
        assertTrue(server.received.toString(), server.received.toString().contains("PJlist?cmd=r&catid=TSE"));
    }

    /** 簡易模式 (FinanceListMode 1)：FinanceListManagerSimpleV3 顯示上櫃清單 */
    @Test
    public void simpleModeListShowsServerQuotes() throws Exception {
        ExpandableListAdapter adapter = openMarketList(1, FinanceListManagerSimpleV3.class, "OTC");
        assertEquals(2, adapter.getGroupCount());
        assertEquals("6488", ((STKItem) adapter.getGroup(0)).code);
        assertEquals("3293", ((STKItem) adapter.getGroup(1)).code);
    }

    /** 大字模式 (FinanceListMode 2)：FinanceListManagerBigQuoteV3 */
    @Test
    public void bigQuoteModeListShowsServerQuotes() throws Exception {
        ExpandableListAdapter adapter = openMarketList(2, FinanceListManagerBigQuoteV3.class, "TSE");
        assertEquals(6, adapter.getGroupCount());
        assertEquals("0050", ((STKItem) adapter.getGroup(5)).code);
    }
}
