/*
 * Checks the keyword search page against a local test server reached over a quote connection.
 * setUp starts the server, connects NetworkManager server "S" as QUERY_SERVER and waits for it,
 * after saving the static CommonInfo values the test overwrites. tearDown restores them and
 * disconnects before stopping the server. The single test opens the search popup, types a keyword
 * on the leftmost market page, and polls the result list until two items arrive. It then taps the
 * first item and checks both the STKItem passed to the callback and the reordered search history.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorteren.MyDrateto;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.utility.DBUtility;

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
 * 搜尋頁的關鍵字搜尋 (BaseSearchItemViewV3)：輸入關鍵字送出，列出替身主機上代碼或名稱含此字的商品，點選一檔交給呼叫者。
 */
@RunWith(RobolectricTestRunner.class)
public class SearchKeywordTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    private int showMode;
    private boolean useRDX;
    private String[] market;

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        // These are static fields, so the originals are kept here and restored in tearDown;
        // otherwise the test's values would carry over into later tests in the same JVM.
        useRDX = CommonInfo.useRDX;
        showMode = CommonInfo.showMode;
        market = CommonInfo.market;
        // Set to false before connecting, so the connection and the later search run with useRDX
        // off.
        CommonInfo.useRDX = false;
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        // The latch is waited on here, so every test starts with "S" already connected.
        nm.connect("S", "QUERY_SERVER");
        assertTrue("S connected", connected.await(30, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        // Restored in reverse of setUp, before the network is torn down.
        CommonInfo.showMode = showMode;
        CommonInfo.useRDX = useRDX;
        CommonInfo.market = market;
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /**
     * Pre-order search that checks the view itself and then its children, returning the first view
     * with the id or null if there is none.
     */
    private static View find(View view, int id) {
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 台股頁籤輸入「德瑞」送出：列出 2330 德瑞電、0050 德瑞五十 (stocks.txt 名稱含此字者)，點第一檔把它 (代碼、名稱、上市 01) 交給呼叫者，並移到搜尋紀錄最前 */
    @Test
    public void keywordListsMatchingStocksAndChoosingOneHandsItOn() throws Exception {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // These statics are set after the activity is built and before the search page opens, so
        // the page is created with four market pages in multi-window mode.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
        CommonInfo.useRDX = false;
        CommonInfo.market = new String[]{"01", "02", "03", "04"};
        // 登入 (DratetoLogin) 存下的自選群組名稱，搜尋頁的自選頁籤以之分頁
        DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一");
        // 搜尋紀錄已有 0050、2330、2454：選 2330 後它移到最前，其餘紀錄都留著
        SharePreferenceManager records = new SharePreferenceManager(activity);
        records.loadPreference();
        // History before the pick: 0050, 2330, 2454. The final assertion expects 2330 moved to the
        // front and the other two kept in their order.
        records.putString(SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD, "0050,2330,2454");
        final STKItem[] chosen = new STKItem[1];
        // Only the two-argument callback records the item; the three-argument one returns false
        // without keeping anything.
        activity.openSearchPage(new CommonSearchInterface() {
            @Override
            public void onStkItem(STKItem item, int tab) {
                chosen[0] = item;
            }

            @Override
            public boolean onStkItem(STKItem item, SpPdasn2sid2Detail detail, int tab) {
                return false;
            }
        }, "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The search page lives in a popup window, so it is measured and laid out by hand at
        // 1080×1920 to give its children real positions for the getLeft comparison below.
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // 顯示中的第一個市場頁籤 (台股，排在最左) 的搜尋列
        ViewGroup pager = root.findViewById(R.id.viewpager);
        View page = null;
        // A ViewPager keeps neighbouring pages as children offset by the page width, so the child
        // whose left edge equals the pager's left padding is the one in view.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getPaddingLeft()) page = pager.getChildAt(i);
        assertNotNull("stock page shown", page);
        ((EditText) find(page, R.id.edittext_search)).setText("德瑞");
        find(page, R.id.button_search_confirm).performClick();

        ListView list = (ListView) find(page, R.id.search_listview);
        long end = System.currentTimeMillis() + 30000;
        // The list has header views, so its adapter is a HeaderViewListAdapter and the results are
        // counted on the wrapped adapter; polling stops once two results arrive or 30 s pass.
        while (System.currentTimeMillis() < end && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() < 2) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ListAdapter found = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The message prints the server's received traffic, to show what the search actually sent
        // when the count is wrong.
        assertEquals(server.received.toString(), 2, found.getCount());
        assertEquals("2330", ((SpPdasn2sid2Detail) found.getItem(0)).code);
        assertEquals("0050", ((SpPdasn2sid2Detail) found.getItem(1)).code);

        // The row view comes fresh from the adapter, and clicking it goes through the row's own
        // click handling, which calls onStkItem.
        found.getView(0, null, list).performClick();
        assertNotNull("chosen stock handed on", chosen[0]);
        assertEquals("2330", chosen[0].code);
        assertEquals("德瑞電", chosen[0].name);
        assertEquals("01", chosen[0].marketType);
        // Preferences are reloaded so the history the search page wrote is read back, not the
        // value cached in this instance.
        records.loadPreference();
        assertEquals("2330,0050,2454", records.getString(SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD, ""));
    }
}
