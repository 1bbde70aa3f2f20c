/*
 * Opens TV, easy-mode, stock-picker, forum and partner screens by function code or menu action and
 * checks them against a local StandInServer. Setup connects the shared NetworkManager to the
 * server's quote port. It builds the activity through a controller so tests can pause, resume or
 * destroy it, and stores the group names that sign-in would leave. Forum tests also need a second
 * server pinned to HTTP port 18080, started by gubaServer and stopped in each test's finally
 * block. await polls the main looper until a reply has been handled, and find searches view trees
 * for lists and WebViews.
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
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.finance.chart.ChartView;
import com.drateto.function.mtkeasy.EasyHomePageFragment;
import com.drateto.function.mtkeasy.EasyMenu;
import com.drateto.function.mtkeasy.EasyPriceFragment;
import com.drateto.function.mtkeasy.EasySelfChooseFragment;
import com.drateto.function.mtksmart.SmartChooseHomePage;
import com.drateto.variable.object.GubaStockDetial;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.GubaHotItem;
import com.drateto.variable.object.GubaHotStock;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 電視/平板版、簡易版、選股精靈、股吧、合作專區：以功能代碼經主畫面開啟，資料來自替身主機。
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionModesTest {

    /**
     * Fresh writable folder per test; gubaServer takes a further subfolder from it.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    /**
     * Kept so the ticker tests can drive the activity through pause, resume and destroy.
     */
    private ActivityController<MyDrateto> controller;
    private MyDrateto activity;

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        // Port 0 for every service; the bound quote port is read back with server.port.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        final CountDownLatch connected = new CountDownLatch(1);
        // Registered before connect so the CONNECTED event for server S cannot be missed.
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        // Fixed Android ID stored before the activity is built, so startup reads the same value in
        // every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        activity = controller.get();
        // 登入 (DratetoLogin) 存下的自選群組名稱
        com.drateto.variable.utility.DBUtility.saveData(activity, "LIST_NAME_" + com.drateto.variable.object.CommonInfo.prodID + "_" + com.drateto.variable.object.CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        idle();
    }

    @After
    public void tearDown() {
        // Empties the NetworkManager singleton before the server stops, so the next test starts
        // from a bare manager.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        // Runs every task queued on the main looper so far, including replies posted from network
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment open(String code, Bundle config) {
        // Opens by code and returns the new current fragment, failing if it is missing or has no
        // view.
        activity.openFunction(code, config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    /** 等到條件成立 (背景執行緒的回覆經主執行緒處理)，最多 30 秒 */
    private boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // A 30-second deadline with 50 ms sleeps, checking right after each idle.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** 簡易版 (產品 100016) 登入後的選單 NewEasyMenu：底部五個分頁，主頁先載入；點「自選」分頁開啟自選頁 */
    @Test
    public void newEasyMenuShowsFiveTabsWithTheHomePageFirst() throws Exception {
        // productType is static and shared across tests, so it is saved here and restored in
        // finally even when an assertion fails.
        int product = com.drateto.variable.object.CommonInfo.productType;
        try {
            com.drateto.variable.object.CommonInfo.productType = com.drateto.variable.object.CommonInfo.VERSION_NEW_EASY;
            // With the new easy product set, intoMenu must land on EasyMenu.
            com.drateto.function.util.Utility.intoMenu(activity);
            idle();
            final Fragment menu = activity.getCurrentFragment();
            assertTrue(menu instanceof EasyMenu);
            TabWidget tabs = menu.getView().findViewById(android.R.id.tabs);
            assertEquals(5, tabs.getTabCount());
            // The home tab fragment is attached after the menu itself, so it is polled for.
            assertTrue("home page tab", await(() -> shownTab(menu) instanceof EasyHomePageFragment));
            assertEquals("自選", ((com.drateto.widget.DratetoTextView) tabs.getChildTabViewAt(1).findViewById(R.id.text)).getText());
            // Tab 1 is labelled 自選, and clicking it must change which tab fragment is shown.
            tabs.getChildTabViewAt(1).performClick();
            assertTrue("self choose tab", await(() -> shownTab(menu) instanceof EasySelfChooseFragment));
        } finally {
            com.drateto.variable.object.CommonInfo.productType = product;
        }
    }

    /**
     * Returns the root_tab fragment of the first visible tab that has a view, or null while none
     * is ready; hidden tabs are skipped so only the selected page counts.
     */
    private static Fragment shownTab(Fragment menu) {
        for (Fragment tab : menu.getChildFragmentManager().getFragments()) {
            Fragment inner = tab.isVisible() ? tab.getChildFragmentManager().findFragmentById(R.id.root_tab) : null;
            if (inner != null && inner.getView() != null) return inner;
        }
        return null;
    }

    /** 電視版報價清單 TVFinanceList：以 GETRANGE 查詢預設的全球指數 (0502)，列出替身主機的行情 */
    @Test
    public void tvFinanceListShowsTheServersQuotes() throws Exception {
        final Fragment list = open("TVFinanceList", new Bundle());
        assertTrue(list instanceof TVFinanceListFram);
        final ListView view = list.getView().findViewById(R.id.tv_finance_listview);
        // Waits until row 0 holds an item, not only until the adapter has a count.
        assertTrue("rows", await(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0
                && view.getAdapter().getItem(0) != null));
        View row = view.getAdapter().getView(0, null, view);
        assertEquals("日經225指數", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        boolean asked = false;
        // Any received line containing GETRANGE makes asked true; |= keeps it true across the
        // remaining lines.
        for (String r : server.received) asked |= r.contains("GETRANGE");
        assertTrue(asked);
    }

    /** 股吧的網址固定在 127.0.0.1:18080：另起一個 HTTP 在該埠的替身 */
    private StandInServer gubaServer() throws Exception {
        Properties ports = new Properties();
        // Only HTTP is pinned to 18080; the other services still get port 0.
        for (String name : new String[]{"quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        ports.setProperty("http", "18080");
        // Its own state folder, so it shares no files with the main server.
        File dir = state.newFolder();
        long end = System.currentTimeMillis() + 30000;
        // Retries on BindException every 500 ms and rethrows once 30 seconds have passed.
        while (true) {
            try {
                return new StandInServer(new File("stubs/server/data"), dir, ports).start();
            } catch (java.net.BindException busy) {
                // 埠被同機的其他測試佔用時稍候再試
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(500);
            }
        }
    }

    /** 股吧首頁 Gubahome：向 /action/noLogin 要 getAppIndex，熱門帖子與熱門個股吧來自替身主機 (股吧網址固定在 18080 埠) */
    @Test
    public void gubaHomeListsHotPostsAndStockBars() throws Exception {
        StandInServer guba = gubaServer();
        try {
            final Fragment home = open("Gubahome", new Bundle());
            assertTrue(home instanceof GubaHomeFragment);
            final ExpandableListView list = home.getView().findViewById(R.id.expanablelistview);
            // Group 2, the hot stock bars, filling up means the index reply was handled; group 1
            // holds the hot posts and group 4 the active users.
            assertTrue("hot stock bars", await(() -> list.getExpandableListAdapter() != null
                    && list.getExpandableListAdapter().getChildrenCount(2) > 0));
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            assertEquals(4, adapter.getChildrenCount(1));
            assertEquals("聯德科新晶片出貨", ((GubaHotItem) adapter.getChild(1, 0)).title);
            assertEquals(10, adapter.getChildrenCount(2));
            boolean found = false;
            // Scans all ten bars for one that pairs code 2330 with its bar name.
            for (int i = 0; i < adapter.getChildrenCount(2); i++) {
                GubaHotStock bar = (GubaHotStock) adapter.getChild(2, i);
                found |= "2330".equals(bar.stock_id) && "德瑞電".equals(bar.guba_name);
            }
            assertTrue(found);
            // The first request the forum server received went to /action/noLogin.
            assertTrue(guba.received.get(0).startsWith("HTTP|/action/noLogin"));
            // 熱門帖子的讚數：替身股吧裡尚無帖子
            View post = adapter.getChildView(1, 0, false, null, list);
            assertEquals("0 讚", ((TextView) post.findViewById(R.id.item_hit)).getText().toString());

            // 搜尋列開啟股吧搜尋 (返回鍵、三個分頁)，返回鍵回首頁
            list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)) - list.getFirstVisiblePosition()).performClick();
            idle();
            View search = activity.getCurrentFragment().getView();
            assertTrue(activity.getCurrentFragment() instanceof GubaSearchListFragment);
            assertEquals("股吧", ((TextView) search.findViewById(R.id.search_guba_bar)).getText().toString());
            // BtnLeft is the back button and returns to the forum home.
            search.findViewWithTag("BtnLeft").performClick();
            idle();

            // 熱門個股吧的「更多」：getGuba 列出替身依成交量排的個股吧
            final String first = ((GubaHotStock) adapter.getChild(2, 0)).guba_name;
            // The second child of title_layout in the hot-bars header is the More link.
            ViewGroup title = adapter.getGroupView(2, true, null, list).findViewById(R.id.title_layout);
            assertEquals("更多", ((TextView) title.getChildAt(1)).getText().toString());
            title.getChildAt(1).performClick();
            idle();
            final Fragment hot = activity.getCurrentFragment();
            assertTrue(hot instanceof GubaHomeHotFragment);
            final ExpandableListView bars = hot.getView().findViewById(R.id.expanablelistview);
            assertTrue("bars " + guba.received, await(() -> bars.getExpandableListAdapter() != null
                    && bars.getExpandableListAdapter().getChildrenCount(1) == 10));
            assertEquals(first, ((com.drateto.variable.object.GubaHotTopic) bars.getExpandableListAdapter().getChild(1, 0)).guba_name);
            // Popping returns to the forum home, and its list is looked up again from the current
            // fragment's view.
            activity.getSupportFragmentManager().popBackStackImmediate();
            idle();

            // 活躍用戶 (accounts.txt 的使用者) 開啟其自選吧
            final ExpandableListView back = activity.getCurrentFragment().getView().findViewById(R.id.expanablelistview);
            assertTrue(await(() -> back.getExpandableListAdapter() != null && back.getExpandableListAdapter().getChildrenCount(4) > 0));
            ExpandableListAdapter again = back.getExpandableListAdapter();
            assertEquals("王小明", ((com.drateto.variable.object.GubaHotUser) again.getChild(4, 0)).nick_name);
            // Clicking the built view for the first active user opens GubaUserSelBar.
            again.getChildView(4, 0, false, null, list).performClick();
            idle();
            assertTrue(activity.getCurrentFragment() instanceof GubaUserSelBar);
            assertEquals("自選吧", ((TextView) activity.getCurrentFragment().getView().findViewById(R.id.text_stock_bar)).getText().toString());
        } finally {
            guba.stop();
        }
    }

    /** 股吧首頁熱門主題吧的「更多」：手指推清單到該列、點「更多」，主題吧頁列出替身依成交量排的類股 (getGuba type topic) */
    @Test
    public void gubaHomeTopicBarsListTheServersSectors() throws Exception {
        StandInServer guba = gubaServer();
        try {
            final Fragment home = open("Gubahome", new Bundle());
            final ExpandableListView list = home.getView().findViewById(R.id.expanablelistview);
            assertTrue("home", await(() -> list.getExpandableListAdapter() != null
                    && list.getExpandableListAdapter().getChildrenCount(2) > 0));
            TextView more = null;
            // Up to 20 rounds: look for the 熱門主題吧 header among the laid-out rows, and swipe up
            // when no usable More link is found.
            for (int i = 0; i < 20 && more == null; i++) {
                for (int c = 0; c < list.getChildCount() && more == null; c++) {
                    View row = list.getChildAt(c);
                    TextView title = row.findViewById(R.id.title_topic);
                    if (title != null && title.isShown() && "熱門主題吧".equals(title.getText().toString())) {
                        more = (TextView) ((ViewGroup) title.getParent()).getChildAt(1);
                        // A candidate is dropped when it is not visible or its bottom, offset by
                        // the row's top, lies below the list, so a tap there would miss.
                        if (!more.getGlobalVisibleRect(new android.graphics.Rect()) || more.getBottom() + row.getTop() > list.getHeight()) more = null;
                    }
                }
                if (more == null) {
                    // 手指在清單上慢慢往上推
                    android.graphics.Rect r = LaidOut.at(list);
                    long now = android.os.SystemClock.uptimeMillis();
                    for (int step = 0; step <= 12; step++) {
                        int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 12 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                        float y = r.top + r.height() * (0.75f - 0.5f * Math.min(step, 10) / 10f);
                        list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + step * 50L + (step > 10 ? 500 : 0), action, r.exactCenterX(), y, 0));
                    }
                    // 300 ms of looper time let the scroll settle before the rows are searched
                    // again.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
                }
            }
            assertNotNull("熱門主題吧 更多", more);
            assertEquals("更多", more.getText().toString());
            LaidOut.fingerTap(more);
            idle();
            final Fragment hot = activity.getCurrentFragment();
            assertTrue(String.valueOf(hot), hot instanceof GubaHomeHotFragment);
            final ExpandableListView bars = hot.getView().findViewById(R.id.expanablelistview);
            // Besides data, more than two children must be laid out, so that topic rows are drawn.
            assertTrue("topics " + guba.received, await(() -> bars.getExpandableListAdapter() != null
                    && bars.getExpandableListAdapter().getChildrenCount(1) > 0 && bars.getChildCount() > 2));
            // 第一個主題吧列顯示在畫面上，是替身 stocks.txt 的類股名
            TextView first = null;
            // Takes the first laid-out child that has text_friend_name; rows without it are passed
            // over.
            for (int c = 0; c < bars.getChildCount() && first == null; c++) first = bars.getChildAt(c).findViewById(R.id.text_friend_name);
            assertNotNull(first);
            LaidOut.onScreen(first);
            // The name must be one of the sector names from stocks.txt.
            assertTrue(first.getText().toString(), java.util.Arrays.asList("半導體", "電子零組件", "通信網路", "金融保險", "光電", "水泥", "文化創意", "ETF")
                    .contains(first.getText().toString()));
        } finally {
            guba.stop();
        }
    }

    /** 個股吧 Gubastock：設定帶來的股票代碼查 getGubaDetail，帖子清單換成替身主機給的該股帖子 */
    @Test
    public void gubaStockBarListsThePostsOfItsStock() throws Exception {
        StandInServer guba = gubaServer();
        try {
            Bundle config = new Bundle();
            config.putString("code", "2330");
            config.putString("name", "德瑞電");
            final Fragment bar = open("Gubastock", config);
            assertTrue(bar instanceof GubaFragment);
            ListView all = bar.getView().findViewById(R.id.listview_all);
            // 清單有頁尾列 (翻頁)：帖子在包起來的 adapter 裡
            final ListAdapter posts = ((HeaderViewListAdapter) all.getAdapter()).getWrappedAdapter();
            // Exactly one post for 2330 comes back from the server.
            assertTrue("posts", await(() -> posts.getCount() == 1));
            assertEquals("德瑞電法說會：明年資本支出續增", ((GubaStockDetial) posts.getItem(0)).title);
            assertTrue(guba.received.get(0).startsWith("HTTP|/action/noLogin"));
            // 點「熱門」分頁：熱門清單也列出替身主機給的該股帖子，不是預設的示範帖
            LaidOut.fingerTap(bar.getView().findViewById(R.id.text_hot));
            final ListView hot = bar.getView().findViewById(R.id.listview_hot);
            // Waits until the hot list is shown and has laid-out rows, so its first row's title
            // can be read from the screen.
            assertTrue("hot", await(() -> hot.isShown() && hot.getChildCount() > 0));
            TextView title = hot.getChildAt(0).findViewById(R.id.guba_content_title);
            LaidOut.onScreen(title);
            assertEquals("德瑞電法說會：明年資本支出續增", title.getText().toString());
        } finally {
            guba.stop();
        }
    }

    /** 電視版主選單 TVMainMenu：三欄畫面，中欄自選、右欄走勢 */
    @Test
    public void tvMainMenuOpensTheThreePaneFrame() {
        Fragment menu = open("TVMainMenu", new Bundle());
        assertTrue(menu instanceof STVFrameMenu);
        idle();
        // The center and right panes are child fragments placed in tv_Center_layout and
        // tv_Right_layout.
        assertTrue(menu.getChildFragmentManager().findFragmentById(R.id.tv_Center_layout) instanceof TVChooseSelfFrame);
        assertTrue(menu.getChildFragmentManager().findFragmentById(R.id.tv_Right_layout) instanceof TVRTDiagram);
    }

    /** 電視版主選單的新聞跑馬燈：以 NEWS_Code 第一項的類別查 GETNEWS，列出替身主機該類新聞 (新的在前)，欄 0 的日期時間與欄 4 的標題 */
    @Test
    public void tvMainMenuTickerListsTheServersNews() throws Exception {
        Fragment menu = open("TVMainMenu", new Bundle());
        final ListView ticker = menu.getView().findViewById(R.id.new_main_listview);
        assertTrue("news " + server.received, await(() -> ticker.getAdapter() != null && ticker.getAdapter().getCount() > 0));
        // Three news items, newest first.
        assertEquals(3, ticker.getAdapter().getCount());
        NameValuePair first = (NameValuePair) ticker.getAdapter().getItem(0);
        // 一頁式 (showMode 3) 帶年份："2026/12/12 10:15"，其他 "12/12 10:15"
        assertTrue(first.getName(), first.getName().endsWith("12/12 10:15"));
        assertEquals("聯德科新晶片出貨", first.getValue());
        assertEquals("台股開盤前瞻：電子權值股續強", ((NameValuePair) ticker.getAdapter().getItem(2)).getValue());
    }

    /** 電視版主選單的新聞跑馬燈：離開再回到畫面 (onResume 重新載入) 後，選取列仍是每 5 秒往下移一則 */
    @Test
    public void tvMainMenuTickerStepsOneRowPerFiveSecondsAfterAReload() throws Exception {
        Fragment menu = open("TVMainMenu", new Bundle());
        final ListView ticker = menu.getView().findViewById(R.id.new_main_listview);
        assertTrue("news " + server.received, await(() -> ticker.getAdapter() != null && ticker.getAdapter().getCount() == 3));
        final Object loaded = ticker.getAdapter().getItem(0);
        // Pause then resume triggers the onResume reload, after which the first item must be a
        // different object.
        controller.pause().resume();
        assertTrue("reload " + server.received, await(() -> ticker.getAdapter().getItem(0) != loaded));
        // The first 5 s let the ticker settle after the reload; the next 5 s must move the
        // selection one row, wrapping from 2 to 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        int before = ticker.getSelectedItemPosition();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals((before + 1) % 3, ticker.getSelectedItemPosition());
    }

    /** 電視版主選單的新聞跑馬燈：離開畫面 (畫面釋放) 後，跑馬燈每 5 秒一步的訊息不再排下去 */
    @Test
    public void tvMainMenuTickerStopsWhenTheScreenIsGone() throws Exception {
        Fragment menu = open("TVMainMenu", new Bundle());
        final ListView ticker = menu.getView().findViewById(R.id.new_main_listview);
        assertTrue("news " + server.received, await(() -> ticker.getAdapter() != null && ticker.getAdapter().getCount() == 3));
        // handler and SCROLL_NEXT are private fields of the menu, read by reflection.
        android.os.Handler handler = org.robolectric.util.ReflectionHelpers.getField(menu, "handler");
        int scrollNext = org.robolectric.util.ReflectionHelpers.<Integer>getField(menu, "SCROLL_NEXT");
        // While the screen is shown, a scroll-next message is queued.
        assertTrue(handler.hasMessages(scrollNext));
        // After destroy and 5 s of looper time, no scroll-next message may remain queued.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(!handler.hasMessages(scrollNext));
    }

    /** 電視版主選單中欄自選 TVChooseSelfFrame：登入存下的目前群組與自選股，以 GETSTK 查替身主機的行情，依群組順序列出 */
    @Test
    public void tvSelfChooseListsTheSignedInGroupWithQuotes() throws Exception {
        // 登入 (DratetoLogin) 存下的目前群組與自選股
        com.drateto.variable.utility.DBUtility.saveData(activity, "GID_" + com.drateto.variable.object.CommonInfo.prodID + "_" + com.drateto.variable.object.CommonInfo.uniqueID, "1");
        // Loads the stored custom-stock data before saving groups 1 and 2: group 1 holds 2454 then
        // 2330, and group 2 holds 2881.
        com.drateto.function.util.CustomStockUtilityV3.getCustomStockData(activity);
        com.drateto.function.util.CustomStockUtilityV3.updateAndSaveData(activity, "1,2", "1:2454,2330@2:2881@", null);
        Fragment menu = open("TVMainMenu", new Bundle());
        final Fragment center = menu.getChildFragmentManager().findFragmentById(R.id.tv_Center_layout);
        assertTrue(center instanceof TVChooseSelfFrame);
        final ListView list = center.getView().findViewById(R.id.tv_finance_listview);
        // Group 1 gives two rows in saved order; the wait ends once the first item is no longer an
        // STKItem.
        assertTrue("quotes " + server.received, await(() -> list.getAdapter().getCount() == 2
                && !(list.getAdapter().getItem(0) instanceof STKItem)));
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("聯德科", ((TextView) first.findViewById(R.id.product_name)).getText().toString());
        assertEquals("德瑞電", ((TextView) second.findViewById(R.id.product_name)).getText().toString());
        // The deal column must contain only digits and dots.
        assertTrue(((TextView) first.findViewById(R.id.coindeal_number)).getText().toString().matches("[0-9.]+"));
    }

    /** 電視版技術線圖 TVTechDiagram：電視主選單帶來的股票以 GETCHART2 查日線，替身主機的 K 棒 (D= 欄) 畫進主圖 */
    @Test
    public void tvTechDiagramDrawsTheServersCandles() throws Exception {
        STKItem item = new STKItem();
        item.code = "2330";
        item.name = "德瑞電";
        item.marketType = "01";
        item.type = "01";
        ArrayList<STKItem> items = new ArrayList<STKItem>();
        items.add(item);
        // 電視版主選單開啟技術線圖時帶的設定 (STVFrameMenu SECOND_TECH)
        Bundle config = new Bundle();
        // FromTV, the item set, its position and stkItem match what the TV menu passes.
        config.putBoolean("FromTV", true);
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        config.putParcelable("stkItem", item);
        Fragment tech = open("TVTechDiagram", config);
        assertTrue(tech instanceof TVTechniqueDiagram);
        final ChartView chart = tech.getView().findViewById(R.id.chart_main);
        // indexEnd above 0 means candles were placed on the chart's time scale.
        assertTrue("bars " + server.received, await(() -> chart.getTimeScale().indexEnd > 0));
        boolean asked = false;
        for (String r : server.received) asked |= r.contains("GETCHART2") && r.contains("2330");
        assertTrue(asked);
    }

    /** 功能代碼 VideoPlatform 開啟證券商管理 (SECURITIES_MANAGE)：動作列 (trade_actionbar_normal) 有其返回鈕，畫面列出設定的證券商 */
    @Test
    public void videoPlatformOpensTheSecuritiesManager() {
        Fragment manage = open("VideoPlatform", new Bundle());
        assertTrue(manage.toString(), manage instanceof com.drateto.trade.account.SecuritiesManage);
        ListView service = manage.getView().findViewById(R.id.SERVICE_LIST);
        // At least one broker row is listed.
        assertTrue(service.getAdapter().getCount() > 0);
    }

    /** 簡易版底部分頁的代碼各自開啟其畫面；自選頁的分頁依 BargainingTabTitle */
    @Test
    public void easyTabCodesOpenTheirScreens() {
        assertTrue(open("HomePage", new Bundle()) instanceof EasyHomePageFragment);
        Fragment self = open("SelfChoose", new Bundle());
        assertTrue(self instanceof EasySelfChooseFragment);
        ViewPager pages = self.getView().findViewById(R.id.viewpagerCenter_self);
        assertEquals(5, pages.getAdapter().getCount());
        assertTrue(open("EasyPrice", new Bundle()) instanceof EasyPriceFragment);
    }

    /** 選股精靈首頁 SmartHomePage：分頁依設定 SMART_CODE */
    @Test
    public void smartHomePageHasThePagesOfItsSetting() {
        Fragment home = open("SmartHomePage", new Bundle());
        assertTrue(home instanceof SmartChooseHomePage);
        ViewPager pages = home.getView().findViewById(R.id.smartchoose_viewpager);
        // The page count must equal the number of comma-separated SMART_CODE entries; "a,b,c"
        // would give three pages.
        String codes = CommonUtility.getConfigProperties(activity).getProperty("SMART_CODE");
        assertEquals(codes.split(",").length, pages.getAdapter().getCount());
    }

    /** 選單的合作專區 (MENU_I39)：項目來自設定 COOP_CODE / COOP_NAME；$URL_ 項目以內嵌網頁開啟 COOP_ 的網址 */
    @Test
    public void cooperationAreaMenuListsItsItemsAndOpensThem() {
        // Runs menu action MENU_I39 the way the menu would.
        com.drateto.function.util.MainUtility.doMenuAction(activity, "MENU_I39", "", activity, null);
        idle();
        Fragment menu = activity.getCurrentFragment();
        assertTrue(menu instanceof CooperationAreaMenu);
        // The menu fragment's view is itself the ListView.
        ListView list = (ListView) menu.getView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("合作夥伴行情", list.getAdapter().getItem(0));
        // A null view and position 0 open the single item.
        list.performItemClick(null, 0, 0);
        idle();
        Fragment detail = activity.getCurrentFragment();
        assertTrue(detail instanceof CooperationAreaDetail);
        // The WebView's last loaded URL is the partner address on port 18080.
        assertEquals("http://127.0.0.1:18080/", shadowOf(find(detail.getView(), android.webkit.WebView.class)).getLastLoadedUrl());
        // 頁中網址帶 $ 卻不是「$名稱(參數)」動作的連結，點了不讓程式當掉
        android.webkit.WebView web = find(detail.getView(), android.webkit.WebView.class);
        // Passes as long as the call returns without throwing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/quote?price=$5");
    }

    /**
     * Pre-order search returning the first match or null; the loop condition ends at once for
     * views that are not ViewGroups.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** 選單的選股 (MENU_I25)「法人選股」的外資連買：網頁盤後以 GETTD 查替身，樣板 SMART_STK 填入外資買超的個股 (afterhours.txt) */
    @Test
    public void smartChooseForeignBuyingListsTheServersStocks() throws Exception {
        // 啟動時下載的程式檔 (樣式與頁面樣板)
        for (File f : new File("stubs/server/data/files/A" + com.drateto.variable.object.CommonInfo.settingDirectory).listFiles()) {
            try (java.io.OutputStream out = activity.openFileOutput(f.getName(), 0)) {
                out.write(java.nio.file.Files.readAllBytes(f.toPath()));
            }
        }
        com.drateto.function.util.MainUtility.doMenuAction(activity, "MENU_I25", "", activity, null);
        idle();
        // Each page of the picker's ViewPager holds a myExpandableListView. The one whose group 0
        // is 法人選股 is clicked at flat position 1, the row right under that header.
        ViewPager pages = activity.getCurrentFragment().getView().findViewById(R.id.viewpager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            ExpandableListView items = pages.getChildAt(i).findViewById(R.id.myExpandableListView);
            if ("法人選股".equals(items.getExpandableListAdapter().getGroup(0))) items.performItemClick(null, 1, 0);
        }
        idle();
        final Fragment web = activity.getCurrentFragment();
        assertTrue(web.toString(), web instanceof WebAfterView);
        // Waits until the HTML passed to loadDataWithBaseURL contains the 2330 row from
        // afterhours.txt.
        assertTrue("page " + server.received, await(() -> {
            android.webkit.WebView view = find(web.getView(), android.webkit.WebView.class);
            return view != null && shadowOf(view).getLastLoadDataWithBaseURL() != null
                    && shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<td>2330</td><td>德瑞電</td><td>12500</td>");
        }));
        String page = shadowOf(find(web.getView(), android.webkit.WebView.class)).getLastLoadDataWithBaseURL().data;
        // The page must also show the foreign-buying title, a total of four stocks and the 6488
        // row.
        assertTrue(page, page.contains("外資買超") && page.contains("共4檔") && page.contains("<td>6488</td>"));
    }

    /** 電視版五檔 TVBestFive：清單畫面傳來的股票 (ItemSet / ItemPosition) 以 GETSTK 查詢，標題列時間為替身主機的行情時間 */
    @Test
    public void tvBestFiveQueriesTheStockOfItsList() throws Exception {
        STKItem item = new STKItem();
        item.code = "2330";
        item.name = "德瑞電";
        ArrayList<STKItem> items = new ArrayList<STKItem>();
        items.add(item);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        // ItemSet with ItemPosition 0 picks 2330.
        final Fragment five = open("TVBestFive", config);
        assertTrue(five instanceof TVBestFive);
        assertEquals("2330", ((TextView) five.getView().findViewById(R.id.tv_item_code)).getText().toString());
        final TextView time = five.getView().findViewById(R.id.tv_item_time);
        // The time text starts with "--" until the GETSTK reply fills it.
        assertTrue("time " + time.getText() + " " + server.received, await(() -> !time.getText().toString().startsWith("--")));
        boolean asked = false;
        for (String r : server.received) asked |= r.contains("GETSTK") && r.contains("2330");
        assertTrue(asked);
    }
}
