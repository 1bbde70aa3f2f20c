/*
 * setUp starts a StandInServer with ports requested as 0 and connects the quote connection S and
 * the RDX push connection to it in RDX mode. It then fixes the markets to 01 and 02, builds the
 * main activity, stores two watchlist group names and selects multiple-window mode. tearDown
 * restores the static CommonInfo values and shuts the network manager down. Most tests open a
 * quote menu with openFunction, follow taps into a list, and check the first row's code and the
 * category id the server received. The others cover a read timeout, state restore, the option T
 * quote and cross rates. await waits for a fragment type, firstRow for a list with quoted rows,
 * position finds a menu entry by text, and all collects views of one type.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 類股、國際與海外報價選單：以功能代碼開啟，點選後的清單行情來自替身報價主機。
 */
@RunWith(RobolectricTestRunner.class)
public class TypeQuoteScreensTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    private int showMode;
    private boolean useRDX;
    /**
     * These fields hold the static CommonInfo values that setUp overwrites, so tearDown can
     * restore them for later tests.
     */
    private String[] market;
    private MyDrateto activity;

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        useRDX = CommonInfo.useRDX;
        // RDX mode is switched on before either connection is made.
        CommonInfo.useRDX = true;
        // S uses the quote port as a query server, while RDXQueryPush uses the rdx port with the
        // RDX push service type.
        connect("S", "quote", "QUERY_SERVER");
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        showMode = CommonInfo.showMode;
        market = CommonInfo.getMarket();
        // 報價主機登入 (SYSLOGIN) 回覆的市場別
        CommonInfo.setMarket(new String[]{"01", "02"});
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // 登入 (DratetoLogin) 存下的自選群組名稱
        com.drateto.variable.utility.DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        // Multiple-window mode is set after the activity is built, so only the screens the tests
        // open use it.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
        com.drateto.variable.utility.CommonUtility.switchFinanceModeBooleanToInt(activity);
        // FinanceListMode is stored as 0, so every test starts from the same list mode.
        new com.drateto.finance.sqlite.util.SharePreferenceManager(activity).putInt("FinanceListMode", 0);
    }

    private void connect(final String name, String kind, String type) throws Exception {
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
        // Each call adds another listener to LISTENER_MAIN; every listener counts down only for
        // its own server name, and later events reaching a latch already at zero have no effect.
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
        CommonInfo.showMode = showMode;
        CommonInfo.useRDX = useRDX;
        CommonInfo.setMarket(market);
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /** 執行主執行緒直到目前畫面是 type 且已有畫面 */
    private <T extends Fragment> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        Fragment shown = null;
        while (System.currentTimeMillis() < end) {
            // The looper is driven on every round so fragment transactions queued by openFunction
            // get to run.
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getCurrentFragment();
            // The view is required too, because a fragment can be current before its view is
            // created.
            if (type.isInstance(shown) && shown.getView() != null) return type.cast(shown);
            Thread.sleep(50);
        }
        // On timeout the failure names whichever fragment was current.
        throw new AssertionError("current: " + shown);
    }

    private STKItem firstRow() throws InterruptedException {
        // The default list screen for these menus is FinanceListManagerV3.
        return firstRow(FinanceListManagerV3.class);
    }

    /** 執行主執行緒直到報價清單 (type) 有了第一檔的行情 */
    private STKItem firstRow(Class<? extends Fragment> type) throws InterruptedException {
        Fragment list = await(type);
        // The list screens share the id expanablelistview for their quote list.
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListAdapter adapter = view.getExpandableListAdapter();
            // Both code and deal must be set, since a row can exist before its quote arrives.
            if (adapter != null && adapter.getGroupCount() > 0 && ((STKItem) adapter.getGroup(0)).code != null
                    && ((STKItem) adapter.getGroup(0)).deal != null) return (STKItem) adapter.getGroup(0);
            Thread.sleep(50);
        }
        // The failure includes every request the server got, which shows whether the list query
        // was sent at all.
        throw new AssertionError("no rows; server got " + server.received);
    }

    /** 清單中文字為 name 的一列 */
    private static int position(ListAdapter adapter, String name) {
        List<Object> items = new ArrayList<>();
        // Items are copied into a list so contains and indexOf compare with equals; with duplicate
        // entries the first index is returned.
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
        assertTrue(name + " in " + items, items.contains(name));
        return items.indexOf(name);
    }

    private static <V extends View> List<V> all(View view, Class<V> type, List<V> found) {
        // A pre-order depth-first walk checks the view before its children, so results follow
        // layout order and include the root when it matches.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all(group.getChildAt(i), type, found);
        }
        return found;
    }

    /** 類股報價：登入的市場別 (上市、上櫃) 列出台股的頁籤，點上市股票開啟上市清單 */
    @Test
    public void typeQuoteListsTheSignedInMarketsAndOpensAList() throws Exception {
        activity.openFunction("TypeQuoteFrame", new Bundle());
        TypeQuoteV3 menu = await(TypeQuoteV3.class);
        // One more idle lets the pager create its pages before their ListViews are collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<ListView> pages = all(menu.getView(), ListView.class, new ArrayList<ListView>());
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) menu.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        // 頁籤「上市」(01) 列出 01_Code 的清單
        ListView first = null;
        // Among the collected pages, the last ListView whose first item matches this text is kept.
        for (ListView page : pages) if ("上市股票".equals(page.getAdapter().getItem(0))) first = page;
        assertTrue(first != null);
        // getView builds a new row for position 0, so the click relies on the row view's own
        // listener and not on the ListView's item listener.
        first.getAdapter().getView(0, null, first).performClick();
        STKItem row = firstRow();
        assertEquals("2330", row.code);
        // catid=TSE in the requests shows that the listed-market category was queried.
        assertTrue(server.received.toString().contains("catid=TSE"));
    }

    /** 類股清單：市場別的分類來自設定 (02_Code)，點上櫃股票開啟上櫃清單 */
    @Test
    public void typeQuoteListShowsTheMarketCategoriesAndOpensOne() throws Exception {
        Bundle config = new Bundle();
        config.putString("MarketType", "02");
        config.putString("FunctionName", "上櫃");
        activity.openFunction("TypeQuoteListFrame", config);
        TypeQuoteListFrame menu = await(TypeQuoteListFrame.class);
        android.widget.GridView grid = menu.getView().findViewById(R.id.content);
        // position fails the test if the grid lacks this entry.
        int at = position(grid.getAdapter(), "上櫃股票");
        // performItemClick with a null view calls the grid's item listener with the position used
        // as both position and id.
        grid.performItemClick(null, at, at);
        assertEquals("6488", firstRow().code);
        assertTrue(server.received.toString().contains("catid=OTC"));
    }

    /** 看盤模式 2：類股選單開啟的是該市場的清單 (FinanceListManagerV2)，不是自選群組 */
    @Test
    public void marketMenuInShowModeTwoOpensTheMarketList() throws Exception {
        // Double-window mode is set before opening, so the grid's click opens
        // FinanceListManagerV2.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
        Bundle config = new Bundle();
        config.putString("MarketType", "02");
        config.putString("FunctionName", "上櫃");
        activity.openFunction("TypeQuoteListFrame", config);
        android.widget.GridView grid = await(TypeQuoteListFrame.class).getView().findViewById(R.id.content);
        int at = position(grid.getAdapter(), "上櫃股票");
        grid.performItemClick(null, at, at);
        assertEquals("6488", firstRow(FinanceListManagerV2.class).code);
        // The action bar title must name the chosen category.
        assertEquals("上櫃股票", ((android.widget.TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertTrue(server.received.toString().contains("catid=OTC"));
    }

    /** 下單選商品 (IsTrade)：分類的商品由報價主機的範圍查詢 (GETRANGE) 列出 */
    @Test
    public void typeQuoteKindListsTheServerProductsOfItsCategory() throws Exception {
        // With RDX off, the request expected below is the quote server's GETRANGE range query.
        CommonInfo.useRDX = false;
        Bundle config = new Bundle();
        config.putString("MarketType", "OTC");
        config.putString("FunctionName", "上櫃股票");
        config.putBoolean("IsTrade", true);
        activity.openFunction("TypeQuoteListFrameKind", config);
        TypeQuoteListFrameKind kind = await(TypeQuoteListFrameKind.class);
        android.widget.GridView grid = kind.getView().findViewById(R.id.content);
        long end = System.currentTimeMillis() + 30000;
        // The grid is polled until it has items or 30 seconds pass, and the count must then be
        // exactly 3.
        while (grid.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        // The item's tag is the code and the name joined by an underscore.
        assertEquals("6488_環德晶圓", first.findViewById(R.id.item).getTag());
        assertTrue(server.received.toString().contains("GETRANGE;OTC"));
    }

    /** 下單選商品 (IsTrade)：報價主機收下範圍查詢卻一直不回，逾時後清單處寫出逾時的訊息 */
    @Test
    public void typeQuoteKindShowsTheTimeoutMessageWhenTheServerNeverAnswers() throws Exception {
        CommonInfo.useRDX = false;
        // A loopback socket with backlog 1 is opened and never accepted: the OS completes the TCP
        // handshake so the client connects, but no byte is ever sent back; try-with-resources
        // closes it at the end.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // 報價主機 (S) 改連一個接了連線卻不回話的主機，讀取逾時 1 秒
            nm.removeSocket("S");
            // Both the old socket and the old address are removed before S is pointed at the
            // silent port.
            nm.removeServerIP("S");
            nm.addServerIP("S", "127.0.0.1:" + silent.getLocalPort());
            nm.connect("S", "QUERY_SERVER");
            long up = System.currentTimeMillis() + 30000;
            while (!nm.getDratetoSocket("S").isConnected && System.currentTimeMillis() < up) Thread.sleep(50);
            // isConnected is polled on the socket itself, because no listener was added for this
            // reconnect.
            assertTrue("S connected", nm.getDratetoSocket("S").isConnected);
            // A 1000 ms read timeout makes the unanswered range query fail within the test's wait.
            nm.setReadTimeout("S", 1000);
            Bundle config = new Bundle();
            config.putString("MarketType", "OTC");
            config.putString("FunctionName", "上櫃股票");
            config.putBoolean("IsTrade", true);
            activity.openFunction("TypeQuoteListFrameKind", config);
            TypeQuoteListFrameKind kind = await(TypeQuoteListFrameKind.class);
            android.widget.TextView message = null;
            long end = System.currentTimeMillis() + 30000;
            while (message == null && System.currentTimeMillis() < end) {
                // idleFor advances the paused main looper's clock by 50 ms and runs the tasks that
                // fall due, so delayed main-thread tasks also run, which idle alone would not do.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                for (android.widget.TextView t : all(kind.getView(), android.widget.TextView.class, new ArrayList<android.widget.TextView>())) {
                    // Only a shown message with a non-zero height counts, so a hidden view that
                    // holds the same text does not pass.
                    if ("與伺服器交換資料逾時!".equals(t.getText().toString()) && t.isShown() && t.getHeight() > 0) message = t;
                }
                Thread.sleep(50);
            }
            assertTrue("no timeout message", message != null);
            LaidOut.onScreen(message);
        }
    }

    /** 國際資訊 (一頁式)：依設定的國際分類列出頁籤，第一個分類 (0501) 的行情來自替身主機 */
    @Test
    public void internationalOpensTheFirstInternationalGroupWithServerQuotes() throws Exception {
        Bundle config = new Bundle();
        config.putBoolean("Internation", true);
        activity.openFunction("InternationalFrame", config);
        // firstRow waits for FinanceListManagerV3, which here lists the first international group.
        STKItem row = firstRow();
        assertEquals("XEUD", row.code);
        assertTrue(server.received.toString(), server.received.toString().contains("catid=0501"));
    }

    /** 國際清單編輯被回收後帶著存下的狀態重建：照常列出各項，原本顯示的 (XEUD) 勾選、其餘不勾 */
    @Test
    public void internationalListEditIsRebuiltFromSavedState() throws Exception {
        Bundle config = new Bundle();
        // OrignalInternationalName holds every item, while ShowInternationalName holds only the
        // shown ones, here just XEUD.
        config.putStringArray("OrignalInternationalName", new String[]{"XEUD", "GBPD"});
        config.putStringArray("ShowInternationalName", new String[]{"XEUD"});
        config.putString("InternationalGroupCode", "0501");
        activity.openFunction("InternationalListEditManager", config);
        InternationalListEditManager edit = await(InternationalListEditManager.class);
        // The parent fragment manager saves the instance's state, which mimics the fragment being
        // destroyed and recreated.
        androidx.fragment.app.FragmentManager fm = edit.getParentFragmentManager();
        InternationalListEditManager rebuilt = new InternationalListEditManager();
        rebuilt.setArguments(edit.getArguments());
        // setInitialSavedState has to be called before the fragment is added; the new instance
        // then restores from that state with the same arguments.
        rebuilt.setInitialSavedState(fm.saveFragmentInstanceState(edit));
        // commitNow runs the replace synchronously, so the rebuilt view exists on the next line.
        fm.beginTransaction().replace(edit.getId(), rebuilt).commitNow();
        ListView list = rebuilt.getView().findViewWithTag("ListviewDrag");
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // Only the first row is checked, because only XEUD was shown before the rebuild.
        assertTrue(((android.widget.CompoundButton) first.findViewWithTag("ImageDelete")).isChecked());
        assertTrue(!((android.widget.CompoundButton) second.findViewWithTag("ImageDelete")).isChecked());
    }

    /** 美股、港股、陸股選單：美股的交易所是第二層選單，港股、陸股點市場開啟其清單 */
    @Test
    public void usHkAndCnMenusOpenTheirMarketLists() throws Exception {
        // 複委託報價登入給的美股、港股、陸股報價別 (1 即時)：清單向其報價主機查詢，未連線時改用 S
        String us = CommonInfo.USType, hk = CommonInfo.HKType, cn = CommonInfo.CNType;
        // One chained assignment sets all three static types to 1, and finally restores them even
        // when the lists fail.
        CommonInfo.USType = CommonInfo.HKType = CommonInfo.CNType = "1";
        try {
            openUsHkAndCnLists();
        } finally {
            CommonInfo.USType = us;
            CommonInfo.HKType = hk;
            CommonInfo.CNType = cn;
        }
    }

    private void openUsHkAndCnLists() throws Exception {
        activity.openFunction("TypeQuoteUS", null);
        ListView usMenu = await(TypeQuoteUSV3.class).getView().findViewById(R.id.listview);
        int nasdaq = position(usMenu.getAdapter(), "那斯達克");
        // Tapping the exchange entry fills the same ListView with that exchange's second level,
        // and after idle its first entry is tapped.
        usMenu.performItemClick(null, nasdaq, nasdaq);
        shadowOf(Looper.getMainLooper()).idle();
        usMenu.performItemClick(null, 0, 0);
        assertEquals("DRSW", firstRow().code);
        // The trailing & makes the match exact, so a longer category id that starts with NASDAQ
        // would not pass.
        assertTrue(server.received.toString(), server.received.toString().contains("catid=NASDAQ&"));

        activity.openFunction("TypeQuoteHK", null);
        ListView hk = await(TypeQuoteHKV3.class).getView().findViewById(R.id.listview);
        hk.performItemClick(null, 0, 0);
        // The same firstRow works for each market because every one of them opens
        // FinanceListManagerV3.
        assertEquals("00101", firstRow().code);
        assertTrue(server.received.toString().contains("catid=HKMB&"));

        activity.openFunction("TypeQuoteCN", null);
        ListView cn = await(TypeQuoteCN_V3.class).getView().findViewById(R.id.listview);
        assertEquals("滬市", cn.getAdapter().getItem(0));
        // The first tap opens the first market's sub-level, idle lets it load, and the second tap
        // on position 0 picks that sub-level's first entry.
        cn.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        cn.performItemClick(null, 0, 0);
        assertEquals("600101", firstRow().code);
        assertTrue(server.received.toString().contains("catid=SHA&"));
    }

    /** 海外期貨選單：分類來自報價主機 E 的目錄檔 ELIST，點分類列出其商品，點商品開啟海外清單 */
    @Test
    public void overSeaMenuListsTheServerCatalogAndOpensAProductList() throws Exception {
        // E is a second connection to the same server quote port, and it answers the overseas
        // catalog request.
        connect("E", "quote", "QUERY_SERVER");
        activity.openFunction("OverSeaMenu", null);
        OverSeaMenu menu = await(OverSeaMenu.class);
        ListView catalogs = null;
        long end = System.currentTimeMillis() + 30000;
        // The test polls until any ListView in the menu has items, and the last such list found is
        // used.
        while (catalogs == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ListView page : all(menu.getView(), ListView.class, new ArrayList<ListView>()))
                if (page.getAdapter().getCount() > 0) catalogs = page;
            Thread.sleep(50);
        }
        assertTrue(server.received.toString(), catalogs != null);
        // The first two catalog entries must match this exact text.
        assertEquals("[指數期貨(IDX), 能源期貨(ENG)]", java.util.Arrays.asList(catalogs.getAdapter().getItem(0), catalogs.getAdapter().getItem(1)).toString());
        catalogs.performItemClick(null, 0, 0);
        OverSeaSubMenu sub = await(OverSeaSubMenu.class);
        // The sub menu's first ListView in layout order holds its products.
        ListView products = all(sub.getView(), ListView.class, new ArrayList<ListView>()).get(0);
        int nq = position(products.getAdapter(), "小型那斯達克期貨");
        products.performItemClick(null, nq, nq);
        // The result is unused; firstRow is called to wait for the product list's quotes and fails
        // on timeout.
        firstRow();
        assertTrue(server.received.toString(), server.received.toString().contains("catid=10NQ"));
    }

    /** 海外選擇權：OverSeaOptionMenu 轉為以歐台選 (FTXO) 開啟選擇權 T 字報價，各履約價的報價來自報價主機 E */
    @Test
    public void overSeaOptionMenuOpensTheOptionTQuoteOfFtxo() throws Exception {
        CommonInfo.useRDX = false; // T 字報價以 Peter 格式解析 (OptionOddScreensTest 同)
        connect("E", "quote", "QUERY_SERVER");
        activity.openFunction("OverSeaOptionMenu", null);
        OptionTFrameV3 t = await(OptionTFrameV3.class);
        // The menu forwards to OptionTFrameV3 with FTXO as the first function id and with the
        // isOSF flag set.
        assertEquals("FTXO", t.getArguments().getStringArrayList("functionIDs").get(0));
        assertTrue(t.getArguments().getBoolean("isOSF"));
        ExpandableListView list = t.getView().findViewById(R.id.option_t_frame_expanablelistview);
        long end = System.currentTimeMillis() + 30000;
        // The adapter and its first group are waited for without an assertion; the checks follow
        // below.
        while ((list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(server.received.toString(), server.received.toString().contains("S=FTXO"));
        View middle = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // The left data cell of group 0 is tagged with a symbol that starts with FTXO.
        assertTrue(String.valueOf(middle.findViewById(R.id.llist_item_option_t_left_data_textview).getTag()).startsWith("FTXO"));
    }

    /** 交叉匯率：國際資訊第一頁 (0501 匯率) 的「交叉匯率」開啟 CrossExchangeV2，以美元為基準由各幣報價算出兩兩匯率，並登記推播 */
    @Test
    public void crossExchangeComputesCrossRatesFromTheCurrencyQuotes() throws Exception {
        // P connects to the push port so the cross screen's push registration reaches the server.
        connect("P", "push", "PUSH_SERVER");
        Bundle config = new Bundle();
        config.putBoolean("Internation", true);
        activity.openFunction("InternationalFrame", config);
        // The international list must have quotes before the cross-rate button is searched for.
        firstRow();
        android.widget.Button cross = null;
        // The last Button in the window with this text is used.
        for (android.widget.Button b : all(activity.getWindow().getDecorView(), android.widget.Button.class, new ArrayList<android.widget.Button>()))
            if ("交叉匯率".contentEquals(b.getText())) cross = b;
        assertTrue(cross != null);
        cross.performClick();
        CrossExchangeV2 screen = await(CrossExchangeV2.class);
        // 各幣報價取畫面此刻持有的 (itemData)：開啟後推播可能已改了價與表格
        shadowOf(Looper.getMainLooper()).idle();
        // mColumnID lists the currency codes in column order.
        java.lang.reflect.Field f = CrossExchangeV2.class.getDeclaredField("mColumnID");
        f.setAccessible(true);
        List<String> columns = java.util.Arrays.asList((String[]) f.get(screen));
        f = CrossExchangeV2.class.getDeclaredField("contentValues");
        f.setAccessible(true);
        // cells keeps the screen's array object, so later reads see updates written into this same
        // array and its rows.
        String[][] cells = (String[][]) f.get(screen);
        java.lang.reflect.Field held = CrossExchangeV2.class.getDeclaredField("itemData");
        held.setAccessible(true);
        // deal and after hold each currency's quote before and after one idle.
        java.util.Map<String, Double> deal = new java.util.HashMap<>(), after = new java.util.HashMap<>();
        String[][] shown = new String[cells.length][];
        do { // 推播在推播執行緒改 itemData、再由主執行緒改表：取讀表前後報價相同的一刻
            deal.clear();
            after.clear();
            for (STKItem item : (List<STKItem>) held.get(screen)) deal.put(item.code, Double.parseDouble(item.deal));
            shadowOf(Looper.getMainLooper()).idle();
            // Rows are cloned because the screen may rewrite them in place on its next update.
            for (int i = 0; i < cells.length; i++) shown[i] = cells[i].clone();
            for (STKItem item : (List<STKItem>) held.get(screen)) after.put(item.code, Double.parseDouble(item.deal));
        } while (!deal.equals(after));
        // 美元為第一列；黃金 (XAUD) 不列入
        assertEquals(java.util.Arrays.asList("USDD", "XEUD", "GBPD", "AUDD", "JPYD", "TWDD"), columns);
        // USD is the first column, as the order check above shows, and the other indexes are
        // looked up by code.
        int usd = 0, eur = columns.indexOf("XEUD"), jpy = columns.indexOf("JPYD"), twd = columns.indexOf("TWDD");
        // The USD row holds units per dollar, so its JPY cell equals the JPYD quote itself.
        assertEquals(deal.get("JPYD"), Double.parseDouble(shown[usd][jpy]), 1e-9);
        // XEUD is dollars per euro, so the USD row's EUR cell is its inverse; for example, a quote
        // of 1.10 gives about 0.909.
        assertEquals(1 / deal.get("XEUD"), Double.parseDouble(shown[usd][eur]), 1e-6);
        // 1 歐元 = 歐元的美元價 × 每美元的日圓；1 日圓 = 每美元的台幣 ÷ 每美元的日圓
        assertEquals(deal.get("XEUD") * deal.get("JPYD"), Double.parseDouble(shown[eur][jpy]), 0.01);
        // The tolerances allow for rounding in the displayed text. For example, with XEUD 1.10 and
        // JPYD 150 one euro is 1.10 × 150 = 165 yen, and with TWDD 30 one yen is 30 ÷ 150 = 0.2.
        assertEquals(deal.get("TWDD") / deal.get("JPYD"), Double.parseDouble(shown[jpy][twd]), 0.001);
        // A currency against itself is shown as 1.00, with two decimals.
        assertEquals("1.00", shown[eur][eur]);
        ExpandableListView list = screen.getView().findViewById(R.id.cross_exchange_expanablelistview);
        // The list has one group per column currency.
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        // 推播的新價改寫美元列 (各幣每美元的價)
        String[] before = cells[usd].clone();
        long end = System.currentTimeMillis() + 30000;
        // The test polls until a push changes the USD row or 30 seconds pass.
        while (java.util.Arrays.equals(before, cells[usd]) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The five non-dollar codes must appear together in column order in one request, each
        // ending in CRLF.
        assertTrue(server.received.toString(), server.received.toString().contains("XEUD\r\nGBPD\r\nAUDD\r\nJPYD\r\nTWDD\r\n"));
        assertTrue(java.util.Arrays.toString(before), !java.util.Arrays.equals(before, cells[usd]));
    }
}
