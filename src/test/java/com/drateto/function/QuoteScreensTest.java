/*
 * Opens quote lists and menus by function code on MyDrateto against a StandInServer. It covers the
 * three market list modes (FinanceListMode 0, 1, 2), the custom list, the index, futures and
 * ranking menus, and the mode 2 watch list. setUp forces useRDX on and connects the quote server S
 * and the RDX push service. tearDown restores the static showMode and useRDX and shuts down
 * network and server. await and rows run the main looper and sleep between checks for up to 30
 * seconds. tapMenu, find and signedInWatchList are static.
 */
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
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // 自選清單的畫面存成 PNG
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuoteScreensTest {

    /**
     * A fresh folder per test holds the server's state.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    private int showMode;
    /**
     * Keeps the value from before setUp so tearDown can restore it for later tests.
     */
    private boolean useRDX;

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        // Every port kind is requested as 0, and the actual ports are read back through
        // server.port(kind).
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        // 一頁式清單經 RDX 報價推播 (RDXQueryPush) 查詢，個股與選單經報價主機 S
        useRDX = CommonInfo.useRDX;
        // Set before connecting, so the one-page lists query through RDXQueryPush. Tests for the
        // mode 2 watch list set it back to false.
        CommonInfo.useRDX = true;
        connect("S", "quote", "QUERY_SERVER");
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        // Saved here although it is changed later, in startMain or tapMenu, so tearDown always
        // restores the value from before the test.
        showMode = CommonInfo.showMode;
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
        assertTrue(name + " connected", connected.await(30, TimeUnit.SECONDS));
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
        // A fixed ANDROID_ID is set before the activity is built, which keeps the device identity
        // the same on every run.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // 登入 (DratetoLogin) 存下的自選群組名稱
        com.drateto.variable.utility.DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        // Set after the activity is built and before any openFunction call, so the screens opened
        // later use the one-page layout.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
    }

    /** 執行主執行緒直到目前畫面是 type 且已有畫面 */
    private <T extends Fragment> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        Fragment shown = null;
        // Each round runs the main looper and then sleeps 50 ms. The fragment is returned only
        // once it is of the requested type and has a view.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getCurrentFragment();
            if (type.isInstance(shown) && shown.getView() != null) return type.cast(shown);
            Thread.sleep(50);
        }
        // On timeout, the error names the last fragment seen.
        throw new AssertionError("current: " + shown);
    }

    /** 執行主執行緒直到清單有了第一檔的行情 */
    private ExpandableListAdapter rows(Fragment list) throws InterruptedException {
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListAdapter adapter = view.getExpandableListAdapter();
            // Waits for a first group that has a code, which means rows from the server have
            // arrived, not only an empty adapter.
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
        // Mode 0 is the multi-column list, opened through FinanceListManagerV3.
        ExpandableListAdapter adapter = openMarketList(0, FinanceListManagerV3.class, "TSE");
        STKItem first = (STKItem) adapter.getGroup(0);
        assertEquals("2330", first.code);
        assertEquals("德瑞電", first.name);
        assertNotNull(first.deal);
        // The list must have been loaded with the PJlist request for TSE.
        assertTrue(server.received.toString(), server.received.toString().contains("PJlist?cmd=r&catid=TSE"));
    }

    /** 簡易模式 (FinanceListMode 1)：FinanceListManagerSimpleV3 顯示上櫃清單 */
    @Test
    public void simpleModeListShowsServerQuotes() throws Exception {
        ExpandableListAdapter adapter = openMarketList(1, FinanceListManagerSimpleV3.class, "OTC");
        // The OTC list in the server data holds exactly three stocks, in this order.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("6488", ((STKItem) adapter.getGroup(0)).code);
        assertEquals("3293", ((STKItem) adapter.getGroup(1)).code);

        // 跳動底線：同一檔畫過之後再換另一欄跳動，不會當掉
        STKItem item = (STKItem) adapter.getGroup(0);
        com.drateto.widget.FinanceTextViewSimple row = new com.drateto.widget.FinanceTextViewSimple(activity);
        row.setStkItem(item);
        row.setStkCode(new String[] {item.code});
        row.setAnimationPosition(item.code, row.getColumnKey()[0]);
        // Draws into a 1080×200 bitmap so the row renders with the first animation position before
        // it is switched.
        row.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 200, android.graphics.Bitmap.Config.ARGB_8888)));
        row.setAnimationPosition(item.code, row.getColumnKey()[1]);
    }

    /** 大字模式 (FinanceListMode 2)：FinanceListManagerBigQuoteV3 */
    @Test
    public void bigQuoteModeListShowsServerQuotes() throws Exception {
        ExpandableListAdapter adapter = openMarketList(2, FinanceListManagerBigQuoteV3.class, "TSE");
        // Mode 2 with TSE holds seven groups, and 0050 is the sixth.
        assertEquals(7, adapter.getGroupCount());
        assertEquals("0050", ((STKItem) adapter.getGroup(5)).code);
    }

    /** 自選清單 (多欄)：FinanceListManager 以 Custom 開啟登入時存下的自選群組，各檔行情來自替身主機 */
    @Test
    public void customListShowsServerQuotesOfItsStocks() throws Exception {
        startMain();
        // 登入 (DratetoLogin) 存下的目前群組與自選股
        com.drateto.variable.utility.DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1");
        com.drateto.variable.utility.DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        com.drateto.function.util.CustomStockUtilityV3.getCustomStockData(activity);
        // "1,2" lists the group ids. In "1:2454,2330@2:2881@", group 1 holds 2454 and 2330, group
        // 2 holds 2881, and @ ends each group. GID is 1, so the first row is 2454.
        com.drateto.function.util.CustomStockUtilityV3.updateAndSaveData(activity, "1,2", "1:2454,2330@2:2881@", null);
        com.drateto.variable.utility.CommonUtility.switchFinanceModeBooleanToInt(activity);
        new com.drateto.finance.sqlite.util.SharePreferenceManager(activity).putInt("FinanceListMode", 0);
        Bundle config = new Bundle();
        config.putBoolean("Custom", true);
        activity.openFunction("FinanceListManager", config);
        FinanceListManagerV3 list = await(FinanceListManagerV3.class);
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        long end = System.currentTimeMillis() + 30000;
        STKItem first = null;
        // Waits until the first row also has a deal price, which shows the quote arrived and not
        // just the stock code.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListAdapter adapter = view.getExpandableListAdapter();
            if (adapter != null && adapter.getGroupCount() > 0) {
                first = (STKItem) adapter.getGroup(0);
                if (first != null && first.deal != null) break;
            }
            Thread.sleep(50);
        }
        assertNotNull(first);
        assertEquals("2454", first.code);
        assertNotNull("quote of " + first.code, first.deal);
        assertEquals("聯德科", first.name);
    }

    // ------------------------------------------------------------ 選單

    /** IndexQuoteFrame 列出設定的指數，點「上市類股」開啟上市清單 */
    @Test
    public void indexMenuOpensTheMarketListOfItsEntry() throws Exception {
        startMain();
        activity.openFunction("IndexQuoteFrame", null);
        IndexQuoteFrameV3 menu = await(IndexQuoteFrameV3.class);
        android.widget.GridView grid = menu.getView().findViewById(R.id.content);
        // Index 2 of the grid must be 上市類股. performItemClick is then called with position 2 and id
        // 2.
        assertEquals("上市類股", grid.getAdapter().getItem(2));
        grid.performItemClick(null, 2, 2);
        ExpandableListAdapter adapter = rows(await(FinanceListManagerV3.class));
        assertEquals("2330", ((STKItem) adapter.getGroup(0)).code);
        assertTrue(server.received.toString().contains("catid=TSE"));
    }

    /** 期貨選單：分類來自開機下載的 common_FUTCATN.txt，點「臺股期貨」開啟其報價清單 */
    @Test
    public void futureMenuListsTheDownloadedCategoriesAndOpensOne() throws Exception {
        startMain();
        // 開機的下載檔步驟把主機的 PCOMS/FUTCATN.txt 存成 common_FUTCATN.txt
        java.nio.file.Files.copy(new File("stubs/server/data/files/PCOMS/FUTCATN.txt").toPath(),
                new File(activity.getFilesDir(), "common_FUTCATN.txt").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        activity.openFunction("FutureFrame", null);
        FutureFrameV3 menu = await(FutureFrameV3.class);
        shadowOf(Looper.getMainLooper()).idle();
        // 每個分類一頁 (ListView)，頁中是該分類的期貨名稱
        java.util.Map<String, android.widget.ListView> pages = new java.util.TreeMap<>();
        for (android.widget.ListView page : all(menu.getView(), android.widget.ListView.class, new java.util.ArrayList<android.widget.ListView>()))
            pages.put(page.getAdapter().getItem(0) + "," + page.getAdapter().getItem(1), page);
        assertEquals("[臺股期貨,小型臺指, 電子期貨,金融期貨]", pages.keySet().toString());
        pages.get("臺股期貨,小型臺指").performItemClick(null, 0, 0);
        rows(await(FinanceListManagerV3.class));
        assertTrue(server.received.toString(), server.received.toString().contains("catid=TXF"));
    }

    /** 漲跌排行：以滬、深指數查，陸股主機 SSQ 依替身的陸股行情 (markets.txt 07、08) 排出漲幅與跌幅，各列左為漲幅、右為跌幅 */
    @Test
    public void rankingListsTheServerUpAndDownRanks() throws Exception {
        // SSQ is connected before the activity starts, so the ranking can query the mainland
        // market server.
        connect("SSQ", "quote", "QUERY_SERVER");
        startMain();
        Bundle config = new Bundle();
        config.putString("RankTabCode", "UpDownRank");
        activity.openFunction("RankingFrame", config);
        RankingFrame rank = await(RankingFrame.class);
        rank.refreshData(); // 個股頁的區塊重新取得資料時
        android.widget.ListView list = rank.getView().findViewById(R.id.listview);
        long end = System.currentTimeMillis() + 30000;
        // Polls until the list has rows or 30 seconds pass. The count assertion below then reports
        // a timeout as a mismatch.
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(5, list.getAdapter().getCount());
        // Row views are built straight from the adapter at positions 0 and 4, so the check does
        // not depend on which rows are laid out.
        android.view.View first = list.getAdapter().getView(0, null, list);
        android.view.View last = list.getAdapter().getView(4, null, list);
        // 漲幅第一與跌幅最後是同一檔
        assertEquals(((android.widget.TextView) first.findViewById(R.id.left_name)).getText().toString(),
                ((android.widget.TextView) last.findViewById(R.id.right_name)).getText().toString());
        assertTrue(((android.widget.TextView) first.findViewById(R.id.left_range)).getText().toString().endsWith("%"));
        assertTrue(((android.widget.TextView) first.findViewById(R.id.left_name)).getText().toString().matches("德[滬深].*"));
        assertTrue(server.received.toString().contains("GETPHOT"));
    }

    // ------------------------------------------------------------ 看盤模式 2 的清單 (FinanceListManagerV2)

    /** 主畫面的選單 (看盤模式 2)：點文字為 name 的項目，等它開啟的畫面 */
    static Fragment tapMenu(MyDrateto activity, String name) throws InterruptedException {
        // Switches to double-window mode before the menu opens. tearDown restores the earlier
        // value.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
        activity.openFunction("Menu", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment menu = activity.getCurrentFragment();
        android.view.View item = find(menu.getView(), name);
        assertNotNull("menu item " + name, item);
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (android.view.View) item.getParent();
        item.performClick();
        long end = System.currentTimeMillis() + 30000;
        // Waits until the current fragment differs from the menu and has a view. After 30 seconds,
        // the method returns whatever is current without asserting.
        while (System.currentTimeMillis() < end && (activity.getCurrentFragment() == menu || activity.getCurrentFragment().getView() == null)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity.getCurrentFragment();
    }

    /** 文字 (或自繪文字的 contentDescription) 為 text 的 view */
    static android.view.View find(android.view.View view, String text) {
        // Custom-drawn views are matched by content description, and TextViews by their text. The
        // view itself is checked before its children, and the first match in tree order wins.
        CharSequence shown = view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText() : view.getContentDescription();
        if (text.contentEquals(shown == null ? "" : shown)) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** 登入 (DratetoLogin) 存下的目前群組與自選股 */
    static void signedInWatchList(MyDrateto activity) {
        com.drateto.variable.utility.DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1");
        com.drateto.variable.utility.DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        com.drateto.function.util.CustomStockUtilityV3.getCustomStockData(activity);
        com.drateto.function.util.CustomStockUtilityV3.updateAndSaveData(activity, "1,2", "1:2454,2330@2:2881@", null);
    }

    /** 選單的自選清單 (看盤模式 2)：各列的商品名稱在畫面左邊第一欄，其後是報價欄 (每欄四分之一寬)，存下畫面 */
    @Test
    public void watchListRowsShowTheNameColumnThenTheQuoteColumns() throws Exception {
        // Set before startMain, so the mode 2 list queries S and not RDXQueryPush.
        CommonInfo.useRDX = false; // 看盤模式 2 的清單向報價主機 S 查詢
        startMain();
        signedInWatchList(activity);
        Fragment list = tapMenu(activity, "自選清單");
        assertTrue(String.valueOf(list), list instanceof FinanceListManagerV2);
        ExpandableListAdapter adapter = rows(list);
        long end = System.currentTimeMillis() + 30000;
        while (((STKItem) adapter.getGroup(0)).deal == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("聯德科", ((STKItem) adapter.getGroup(0)).name);
        android.view.View decor = activity.getWindow().getDecorView();
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        // The first row after any header views is the 聯德科 row checked above.
        android.view.View row = view.getChildAt(view.getHeaderViewsCount());
        // The configuration is 360dp at xhdpi, that is, 720 px wide. A quarter column is 180 px:
        // the name must start before 180, quote data must start within 2 px of 180, and the name
        // must be wider than 90 px.
        int column = decor.getWidth() / 4;
        int[] name = new int[2], data = new int[2];
        row.findViewById(R.id.text_name).getLocationOnScreen(name);
        row.findViewById(R.id.right_data).getLocationOnScreen(data);
        assertTrue("name at " + name[0], name[0] >= 0 && name[0] < column);
        assertEquals(column, data[0], 2);
        assertTrue(row.findViewById(R.id.text_name).getWidth() > column / 2);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The screen is saved as a PNG under target, which the NATIVE graphics mode on the class
        // makes possible.
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/watch-list.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 自選清單 (看盤模式 2) 點一檔開啟個股，最佳五檔的內外盤比標籤是設定的文字 */
    @Test
    public void watchListRowOpensTheDetailWhoseBestFiveLabelsInsideOutside() throws Exception {
        CommonInfo.useRDX = false;
        startMain();
        signedInWatchList(activity);
        Fragment list = tapMenu(activity, "自選清單");
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        rows(list);
        // Clicks a freshly built group view for row 0, so the click does not depend on the row
        // being laid out.
        view.getExpandableListAdapter().getGroupView(0, false, null, view).performClick();
        long end = System.currentTimeMillis() + 30000;
        // Polls the whole window, since the 內外盤比 label belongs to the detail page the click opens.
        while (System.currentTimeMillis() < end && find(activity.getWindow().getDecorView(), "內外盤比") == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("current: " + activity.getCurrentFragment(), find(activity.getWindow().getDecorView(), "內外盤比"));
    }

    /** 看盤模式 2 的自選清單 (選單的「自選清單」)：長按一檔跳出共用選單，點「刪除自選」把此檔自群組刪除並送往主機，清單少了此檔 */
    @Test
    public void longClickOnTheModeTwoWatchListOffersTheCommonMenu() throws Exception {
        CommonInfo.useRDX = false;
        startMain();
        signedInWatchList(activity);
        Fragment list = tapMenu(activity, "自選清單");
        final ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        rows(list);
        android.view.View row = view.getExpandableListAdapter().getGroupView(0, false, null, view);
        // performLongClick must report the long click as handled, and the shadow then exposes the
        // popup it opened.
        assertTrue(row.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        java.util.List<Object> names = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) names.add(menu.getAdapter().getItem(i));
        // The menu must offer exactly these four entries, in this order.
        assertEquals(java.util.Arrays.asList("個股明細", "技術分析", "語音設定", "刪除自選"), names);
        int delete = names.indexOf("刪除自選");
        menu.performItemClick(menu.getAdapter().getView(delete, null, menu), delete, delete);
        long end = System.currentTimeMillis() + 30000;
        // Group 1 started with 2454 and 2330. Deleting the first leaves one row, and that row must
        // be 2330.
        while (view.getExpandableListAdapter().getGroupCount() != 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The deletion must also reach the server as a SETGSTKS request.
        assertTrue(server.received.toString().contains("FUN=SETGSTKS"));
        assertEquals("2330", ((STKItem) view.getExpandableListAdapter().getGroup(0)).code);
    }

    /** view 之下所有 type 的 view */
    private static <V extends android.view.View> java.util.List<V> all(android.view.View view, Class<V> type, java.util.List<V> found) {
        // Pre-order and depth-first. The same found list is filled and returned, so a caller can
        // pass a new list and iterate the result directly.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all(group.getChildAt(i), type, found);
        }
        return found;
    }
}
