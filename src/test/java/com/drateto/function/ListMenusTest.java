/*
 * Robolectric tests that run the app against a StandInServer, started for each test in a temporary
 * state folder, with quote and RDX push connections opened before each test. Each test starts the
 * main activity, seeds the stored watch-list groups through DBUtility and CustomStockUtilityV3,
 * opens a screen and reads its popup or list adapters. Waits run the main looper in 50 ms rounds
 * with a 30 s real-time limit. setUp saves the CommonInfo globals the tests change and tearDown
 * restores them, then clears the shared NetworkManager before stopping the server.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorteren.MyDrateto;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 清單的選單：自選清單長按一檔的選單 (設定檔的名稱與動作代碼) 與其動作。
 */
@RunWith(RobolectricTestRunner.class)
public class ListMenusTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    /**
     * These fields hold the original CommonInfo values that the tests change; tearDown restores
     * them.
     */
    private int showMode;
    private boolean useRDX;
    private String[] market;
    private MyDrateto activity;

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        // Every port is given as 0, and connect reads each server's real port back with
        // server.port(kind).
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        useRDX = CommonInfo.useRDX;
        // This is set before the RDX push connection below is opened.
        CommonInfo.useRDX = true;
        connect("S", "quote", "QUERY_SERVER");
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        showMode = CommonInfo.showMode;
        market = CommonInfo.market;
    }

    private void connect(final String name, String kind, String type) throws Exception {
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
        // The listener is added before connect is called, so a CONNECTED status reported right
        // away is not missed. Only CONNECTED for this server name releases the latch.
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && name.equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect(name, type);
        assertTrue(name + " connected", connected.await(30, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        // Restores the globals so that later tests see their original values.
        CommonInfo.showMode = showMode;
        CommonInfo.useRDX = useRDX;
        CommonInfo.market = market;
        // NetworkManager is a shared instance, so its observers and sockets are cleared here;
        // otherwise the next test would inherit them.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /** 主畫面 (一頁式)，登入時存下的自選群組 1 (2454、2330) 與 2 (2881)，自選清單以多欄模式開啟 */
    private void startMain() {
        // Sets a fixed ANDROID_ID before the activity is built.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // Set after the activity is built and before any list is opened.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
    }

    private FinanceListManagerV3 openCustomList() throws Exception {
        startMain();
        // Keys combine prodID and uniqueID. GID is stored as "1", and LIST_NAME holds
        // comma-separated id:name pairs for groups 1 and 2.
        DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1");
        DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        CustomStockUtilityV3.getCustomStockData(activity);
        // The group ids are "1,2". The code string lists each group as id:codes ending in @: group
        // 1 holds 2454 and 2330, group 2 holds 2881.
        CustomStockUtilityV3.updateAndSaveData(activity, "1,2", "1:2454,2330@2:2881@", null);
        com.drateto.variable.utility.CommonUtility.switchFinanceModeBooleanToInt(activity);
        new com.drateto.finance.sqlite.util.SharePreferenceManager(activity).putInt("FinanceListMode", 0);
        Bundle config = new Bundle();
        config.putBoolean("Custom", true);
        activity.openFunction("FinanceListManager", config);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list counts as ready only when the fragment has a view and its first group row
            // has a non-null deal, meaning the row has been filled with quote data.
            if (activity.getCurrentFragment() instanceof FinanceListManagerV3 && activity.getCurrentFragment().getView() != null) {
                FinanceListManagerV3 list = (FinanceListManagerV3) activity.getCurrentFragment();
                ExpandableListAdapter adapter = ((ExpandableListView) list.getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
                if (adapter != null && adapter.getGroupCount() > 0 && ((STKItem) adapter.getGroup(0)).deal != null) return list;
            }
            Thread.sleep(50);
        }
        // After 30 s the error names whichever fragment is current instead.
        throw new AssertionError("custom list not shown: " + activity.getCurrentFragment());
    }

    /** 長按第一列 (2454)，回傳跳出的選單清單 */
    private ListView longClickFirstRow(FinanceListManagerV3 list) {
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        // Builds the first group's row from the adapter, attached to the list, instead of taking a
        // laid-out child. performLongClick returns true when the long click was handled.
        View row = view.getExpandableListAdapter().getGroupView(0, false, null, view);
        assertTrue(row.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("long click shows the menu", menu);
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(R.id.listview);
    }

    private static List<String> names(ListView menu) {
        ListAdapter adapter = menu.getAdapter();
        List<String> names = new ArrayList<>();
        // Each menu item is its display name as a String.
        for (int i = 0; i < adapter.getCount(); i++) names.add((String) adapter.getItem(i));
        return names;
    }

    /** 自選清單長按一檔：選單列出個股明細、技術分析、語音設定、刪除自選 (無警示清單時)，點「刪除自選」把此檔自群組刪除並送往主機 */
    @Test
    public void longClickOnWatchListRowOffersItsEntriesAndDeleteRemovesTheStock() throws Exception {
        FinanceListManagerV3 list = openCustomList();
        ListView menu = longClickFirstRow(list);
        List<String> names = names(menu);
        assertEquals(Arrays.asList("個股明細", "技術分析", "語音設定", "刪除自選"), names);

        int delete = names.indexOf("刪除自選");
        // Passes the row view from the adapter, with the index as both position and id.
        menu.performItemClick(menu.getAdapter().getView(delete, null, menu), delete, delete);
        // 本機清單在主機回覆 SETGSTKS 後才存下
        idleUntil(() -> server.received.toString().contains("FUN=SETGSTKS")
                && !Arrays.asList(CustomStockUtilityV3.getStockCodeArray(activity, "1")).contains("2454"), "2454 deleted");
        List<String> left = Arrays.asList(CustomStockUtilityV3.getStockCodeArray(activity, "1"));
        // Only the long-pressed stock leaves group 1; 2330 stays.
        assertTrue(left.toString(), left.contains("2330"));
    }

    /** 執行主執行緒直到 done 成立 */
    private void idleUntil(java.util.concurrent.Callable<Boolean> done, String what) throws Exception {
        // Uses a 30 s real-time limit; the failure message includes what the server received, to
        // show which requests arrived.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError(what + "; server got " + server.received);
    }

    private static void collect(View view, int id, List<String> texts) {
        // Unlike LaidOut.cells, this includes hidden views and empty texts, so sub-tabs on pages
        // that are off screen are still collected.
        if (view.getId() == id && view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, texts);
    }

    /** 搜尋頁 (openSearchPage)：上方頁籤 搜尋、自選、分類、紀錄，台股與期權的市場頁籤，期權分 期貨、選擇權；點「紀錄」頁籤切換過去 */
    @Test
    public void searchPageShowsItsTabsAndTheFuturesOptionsSubTabs() throws Exception {
        startMain();
        // With codes 01 to 04 the pager has two pages, while the next test's 03 and 04 alone give
        // only 期權.
        CommonInfo.market = new String[]{"01", "02", "03", "04"};
        // 登入 (DratetoLogin) 存下的自選群組名稱，自選頁籤以之分頁
        DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        activity.openSearchPage(null, "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("搜尋", ((TextView) root.findViewById(R.id.tab_search)).getText().toString());
        assertEquals("自選", ((TextView) root.findViewById(R.id.tab_custom)).getText().toString());
        assertEquals("分類", ((TextView) root.findViewById(R.id.tab_type)).getText().toString());
        assertEquals("紀錄", ((TextView) root.findViewById(R.id.tab_record)).getText().toString());

        // 市場頁籤 (ViewPager 的頁名) 與各頁的 期貨/選擇權 分頁
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        androidx.viewpager.widget.ViewPager pager = root.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("台股", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("期權", pager.getAdapter().getPageTitle(1).toString());
        List<String> sides = new ArrayList<>();
        collect(pager, R.id.tabSearchThirdLeft, sides);
        collect(pager, R.id.tabSearchThirdRight, sides);
        // Checked with contains, so other sub-tab texts on either page do not fail the test.
        assertTrue(sides.toString(), sides.contains("期貨") && sides.contains("選擇權"));

        // 頁籤以代碼為 tag 找回：切到紀錄頁籤
        root.findViewById(R.id.tab_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(root.findViewWithTag("RECORD"));
    }

    /** 只開期權市場 (03、04) 的帳號：搜尋頁只有「期權」一個市場頁籤，其下仍分 期貨、選擇權 */
    @Test
    public void searchPageOfAFuturesOnlyMarketKeepsTheFuturesOptionsSubTabs() throws Exception {
        startMain();
        CommonInfo.market = new String[]{"03", "04"};
        DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一");
        activity.openSearchPage(null, "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        androidx.viewpager.widget.ViewPager pager = root.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("期權", pager.getAdapter().getPageTitle(0).toString());
        List<String> sides = new ArrayList<>();
        collect(pager, R.id.tabSearchThirdLeft, sides);
        collect(pager, R.id.tabSearchThirdRight, sides);
        // With one page, the collected texts are exactly one left and one right sub-tab, in that
        // order.
        assertEquals(Arrays.asList("期貨", "選擇權"), sides);
    }

    /** 相關商品 (搜尋列的「相關」)：權證頁籤列出替身主機上以此股為標的的認購權證，認售頁籤列出認售權證 */
    @Test
    public void relatedProductsWarrantTabListsTheWarrantsOfTheStock() throws Exception {
        startMain();
        Bundle config = new Bundle();
        config.putString("actionbarTitleString", "德瑞電");
        config.putString("itemCode", "2330");
        // Builds the related-products popup for 2330, which the test then reads back as the latest
        // popup window.
        com.drateto.function.util.DratetoPopwindow.getCommonInterrelated(activity, activity, config, null);
        shadowOf(Looper.getMainLooper()).idle();
        final View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final ListView warrants = root.findViewById(R.id.warrant_listview);
        TextView tab = root.findViewById(R.id.tab_warrant);
        assertEquals("權證", tab.getText().toString());
        tab.performClick();
        // Waits until the warrant list has items, then expects exactly one call warrant, with code
        // 030001.
        idleUntil(() -> warrants.getAdapter().getCount() > 0, "no call warrants");
        assertEquals(1, warrants.getAdapter().getCount());
        assertEquals("030001", ((com.drateto.variable.object.SpPdasn2sid2Detail) warrants.getAdapter().getItem(0)).code);

        TextView put = root.findViewById(R.id.tabWarrentRight);
        assertEquals("認售", put.getText().toString());
        put.performClick();
        // The adapter may still hold the call warrants, so a count check alone could pass at once.
        // Waiting for 030002 in the first row confirms the put list has replaced them.
        idleUntil(() -> warrants.getAdapter().getCount() > 0
                && "030002".equals(((com.drateto.variable.object.SpPdasn2sid2Detail) warrants.getAdapter().getItem(0)).code), "no put warrants");
    }
}
