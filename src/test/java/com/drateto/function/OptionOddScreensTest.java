/*
 * Robolectric tests for futures and option search, the option menu and T quote, the intraday
 * odd-lot section and its lists, and watch-list and column editing, each run against a
 * StandInServer started for that test. setUp starts the server from stubs/server/data with every
 * port set to 0, connects the NetworkManager singleton to its quote, push and rdx ports with
 * useRDX off, and builds the MyDrateto activity. Screens are opened through activity.openFunction
 * or by tapping menu entries. until advances the main looper until a condition holds, so tests
 * check both what the app drew and the requests recorded in server.received. Tests that change the
 * static CommonInfo.showMode or useRDX rely on tearDown to restore them.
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
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 期貨與選擇權的搜尋、選擇權選單與 T 字報價、盤中零股專區與清單、交叉匯率、自選清單的編輯與欄位：
 * 以功能代碼開啟 (零股專區及其排行、自選群組由選單的類股報價點入)，資料來自替身報價主機。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionOddScreensTest {

    /**
     * Gives each test's server a fresh state directory, which is also handed to helpers that need
     * the server state root.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * A process-wide singleton shared by every test, so tearDown must remove its observers and
     * sockets.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    /**
     * Value of the static CommonInfo.showMode at setUp, restored in tearDown so one test's mode
     * doesn't leak into the next.
     */
    private int showMode;
    /**
     * Value of the static CommonInfo.useRDX at setUp, restored in tearDown for the same reason.
     */
    private boolean useRDX;
    private MyDrateto activity;

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        // Port 0 lets the system choose free ports; the real ones are read back with
        // server.port(kind).
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        useRDX = CommonInfo.useRDX;
        // 報價走 Peter 電文 (報價主機 S、推播 P)
        CommonInfo.useRDX = false;
        // Each connect blocks until that server name reports CONNECTED, so the activity below
        // starts with all three links up.
        connect("S", "quote", "QUERY_SERVER");
        connect("P", "push", "PUSH_SERVER");
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        showMode = CommonInfo.showMode;
        // Set before the activity is built, so it sees the same ANDROID_ID on every run.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        // setup() takes the activity through create, start and resume before get() returns it.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // 登入 (DratetoLogin) 存下的自選群組名稱
        com.drateto.variable.utility.DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        // Set after the activity is built; tests that need another mode override it, and tearDown
        // restores the saved value.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
    }

    private void connect(final String name, String kind, String type) throws Exception {
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
        // The listener stays on LISTENER_MAIN after the latch opens; tearDown's removeAllObserver
        // clears it.
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && name.equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect(name, type);
        // Fails the setup when that server doesn't report CONNECTED within 30 seconds.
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

    /** 執行主執行緒 (其時鐘隨等待前進) 直到 done 成立 */
    private void until(String what, Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time, 30 s, independent of the looper's simulated clock.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock forward 50 ms so posted and delayed tasks
            // run; the real sleep gives the server and socket threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.call()) return;
            Thread.sleep(50);
        }
        // On timeout, the message gathers the latest toast, the current fragment and every request
        // the server received, for diagnosis.
        throw new AssertionError(what + "; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; current: " + activity.getCurrentFragment() + "; server got " + server.received);
    }

    /** 執行主執行緒直到目前畫面是 type 且已有畫面 */
    private <T extends Fragment> T await(final Class<T> type) throws Exception {
        // Waits for both the fragment type and a created view, so callers can read views from the
        // returned fragment right away.
        until(type.getSimpleName(), () -> type.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().getView() != null);
        return type.cast(activity.getCurrentFragment());
    }

    /** 開機的下載檔步驟把主機的 PCOMS/name 存成 common_name */
    private void downloaded(String name) throws Exception {
        // Overwrites any earlier copy, so the app reads exactly the file from the server data.
        java.nio.file.Files.copy(new File("stubs/server/data/files/PCOMS/" + name).toPath(),
                new File(activity.getFilesDir(), "common_" + name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Depth-first walk that includes the root itself and appends matches to found in tree order.
     */
    private static <V extends View> List<V> all(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all(group.getChildAt(i), type, found);
        }
        return found;
    }

    private static List<String> items(AdapterView<?> view) {
        List<String> items = new ArrayList<>();
        // Each adapter item is turned into text with String.valueOf, so a null item shows as
        // "null".
        for (int i = 0; i < view.getAdapter().getCount(); i++) items.add(String.valueOf(view.getAdapter().getItem(i)));
        return items;
    }

    /** 商品搜尋的結果格 (名稱)，等到有結果 */
    private List<String> searchResults(String code, Bundle config) throws Exception {
        activity.openFunction(code, config);
        final GridView grid = await(ProductSearchFrame.class).getView().findViewById(R.id.content);
        // Waits for at least one result, so a search that finds nothing times out here instead of
        // returning an empty list.
        until("search results", () -> grid.getAdapter().getCount() > 0);
        return items(grid);
    }

    // ------------------------------------------------------------ 期貨與選擇權

    /** 期貨搜尋：以名稱查主機的期貨 (市場 03) */
    @Test
    public void futureSearchListsTheServerFuturesOfTheName() throws Exception {
        Bundle config = new Bundle();
        config.putString("in", "臺");
        assertEquals(Arrays.asList("臺股期貨", "小型臺指"), searchResults("FutureSearchFrame", config));
        // Checks the request itself, not only the screen: the name and market 03 must appear in
        // what the server received.
        assertTrue(server.received.toString().contains("NAME=臺;MARKET=03"));
    }

    /** 選擇權搜尋：以履約價查主機的選擇權契約 (市場 04)，買權與賣權各一 */
    @Test
    public void optionSearchListsTheCallAndPutOfTheStrike() throws Exception {
        Bundle config = new Bundle();
        config.putString("in", "18000");
        List<String> found = searchResults("OptionSearchFrame", config);
        // Exactly two contracts are expected for the strike, one call and one put.
        assertEquals(found + " " + server.received, 2, found.size());
        assertTrue(found.toString(), found.get(0).startsWith("臺指選擇權") && found.get(0).endsWith("18000買"));
        assertTrue(found.toString(), found.get(1).endsWith("18000賣"));
    }

    /** 選擇權選單：分頁與項目來自下載的 common_OPTCAT.txt，點選開啟該系列的 T 字報價 */
    @Test
    public void optionMenuListsTheDownloadedSeriesAndOpensOne() throws Exception {
        downloaded("OPTCAT.txt");
        activity.openFunction("OptionFrameList", null);
        OptionFrameListV3 menu = await(OptionFrameListV3.class);
        java.util.Map<String, ListView> pages = new java.util.TreeMap<>();
        // Each list page is keyed by the text of its items; TreeMap sorts the keys so the
        // comparison below doesn't depend on view order.
        for (ListView page : all(menu.getView(), ListView.class, new ArrayList<ListView>())) pages.put(items(page).toString(), page);
        assertEquals("[[臺指選擇權], [電子選擇權, 金融選擇權]]", pages.keySet().toString());
        // Clicks position 0 with no view, which the list forwards to its item-click listener.
        pages.get("[臺指選擇權]").performItemClick(null, 0, 0);
        await(OptionTFrameV3.class);
    }

    /** T 字報價：各履約價的買權、賣權來自主機的 GETOPTEX，價平在標的期貨的昨收 */
    @Test
    public void optionTShowsTheServerChainAroundTheTarget() throws Exception {
        Bundle config = new Bundle();
        // functionIDs and functionNames are parallel lists, and selected 0 picks the first series,
        // TXO.
        config.putStringArrayList("functionIDs", new ArrayList<>(Arrays.asList("TXO", "TEO")));
        config.putStringArrayList("functionNames", new ArrayList<>(Arrays.asList("臺指選擇權", "電子選擇權")));
        config.putInt("selected", 0);
        activity.openFunction("OptionTFrame", config);
        OptionTFrameV3 t = await(OptionTFrameV3.class);
        final ExpandableListView list = t.getView().findViewById(R.id.option_t_frame_expanablelistview);
        until("option rows", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Eleven strike rows, so index 5 is the middle row, with five strikes above and five below
        // around the at-the-money 17900.
        assertEquals(11, adapter.getGroupCount());
        View middle = adapter.getGroupView(5, false, null, list);
        assertEquals("17900", ((TextView) middle.findViewById(R.id.list_item_option_t_middle_column_data)).getText().toString());
        // The left cell's tag starts with the series plus the strike, tying the row to the call at
        // 17900.
        assertTrue(String.valueOf(middle.findViewById(R.id.llist_item_option_t_left_data_textview).getTag()).startsWith("TXO17900"));
        assertTrue(server.received.toString().contains("FUN=GETOPTEX;S=TXO"));
    }

    // ------------------------------------------------------------ 盤中零股

    private List<STKItem> rows(Fragment list) throws Exception {
        final ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        // Waits until the first row has a deal, so the list holds quotes and not just codes.
        until("rows with quotes", () -> {
            ExpandableListAdapter a = view.getExpandableListAdapter();
            return a != null && a.getGroupCount() > 0 && ((STKItem) a.getGroup(0)).deal != null;
        });
        List<STKItem> rows = new ArrayList<>();
        for (int i = 0; i < view.getExpandableListAdapter().getGroupCount(); i++) rows.add((STKItem) view.getExpandableListAdapter().getGroup(i));
        return rows;
    }

    /** 選單 (看盤模式 2) 以手指點類股報價 (登入給的市場別上市、上櫃)，再點「零股專區」 */
    private OddQuoteTabPageFrame oddSection() throws Exception {
        // Sets markets and the double-window mode before the menu opens, so the menu is built for
        // them.
        CommonInfo.setMarket(new String[]{"01", "02"});
        CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
        activity.openFunction("Menu", new Bundle());
        until("menu shown", () -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null
                && QuoteScreensTest.find(activity.getCurrentFragment().getView(), "類股報價") != null);
        final Fragment menu = activity.getCurrentFragment();
        // fingerTap is used rather than performClick, so the menu's own touch handling opens the
        // next screen.
        LaidOut.fingerTap(QuoteScreensTest.find(menu.getView(), "類股報價"));
        // The next screen is recognised as any fragment other than the menu whose view shows 零股專區.
        until("零股專區 shown", () -> activity.getCurrentFragment() != menu && activity.getCurrentFragment().getView() != null
                && QuoteScreensTest.find(activity.getCurrentFragment().getView(), "零股專區") != null);
        LaidOut.fingerTap(QuoteScreensTest.find(activity.getCurrentFragment().getView(), "零股專區"));
        return await(OddQuoteTabPageFrame.class);
    }

    /** 畫面一格一格畫出 (ViewPager 換頁的捲動在畫畫面時走；Robolectric 不自己畫)，直到字為 name 的 view 整個在畫面上 */
    private View wholeAfterFrames(final View screen, final String name) throws Exception {
        final View decor = activity.getWindow().getDecorView();
        // One bitmap is reused across polls to draw the whole window each time.
        final android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        final android.graphics.Rect shown = new android.graphics.Rect();
        until(name + " on screen", () -> {
            // Drawing the window each poll runs the draw pass that advances pager scrolling.
            decor.draw(new android.graphics.Canvas(frame));
            View v = QuoteScreensTest.find(screen, name);
            // The view counts only when its visible rect is as large as the view, meaning no part
            // is off screen or clipped.
            return v != null && v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight();
        });
        return QuoteScreensTest.find(screen, name);
    }

    /** 點畫面中字為 name 的列 */
    private void tapRow(View screen, String name) throws Exception {
        until(name + " shown", () -> QuoteScreensTest.find(screen, name) != null);
        View row = QuoteScreensTest.find(screen, name);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // Clicks with the row's real adapter position, so the list's item-click listener gets the
        // row that was tapped.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** 零股清單的欄名都有字；第一列畫出替身回覆 (.OD) 的零股成交、漲跌、幅度、單量、總量與時間，及整股與零股成交的價差與價差% (替身的價格隨查詢移動，整股與 .OD 的回覆可來自不同時刻：價差可正、可負，為零時畫成 --)，存下畫面 */
    private void oddColumnsDrawn(Fragment list, String png) throws Exception {
        ViewGroup heads = list.getView().findViewById(R.id.title_column_data);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < heads.getChildCount(); i++) words.add(String.valueOf(((TextView) heads.getChildAt(i)).getText()));
        // All eight column headings must be drawn, in this order.
        assertEquals(Arrays.asList("成交", "漲跌", "幅度", "單量(股)", "總量(股)", "價差", "價差%", "時間"), words);
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        // 零股報價 (.OD) 的回覆可晚於整股報價到達
        until("odd quotes drawn", () -> {
            // The first data row comes after any header views.
            View first = view.getChildAt(view.getHeaderViewsCount());
            List<String> texts = first == null ? new ArrayList<>() : SignedInScreens.drawnTexts(first.findViewById(R.id.right_data_textview));
            // Waits for eight drawn values with a real first value, because a "--" in the first
            // column means the odd-lot answer hasn't arrived.
            return texts.size() == 8 && !texts.get(0).equals("--");
        });
        View row = view.getChildAt(view.getHeaderViewsCount());
        STKItem item = (STKItem) view.getExpandableListAdapter().getGroup(0);
        List<String> drawn = SignedInScreens.drawnTexts(row.findViewById(R.id.right_data_textview));
        assertEquals(drawn.toString(), 8, drawn.size());
        String[] sent = {item.oddIntraDeal, item.oddIntraUpDnPrice, item.oddIntraRange, item.oddIntraStartDay, item.oddIntraVolume};
        // The first five drawn values must equal the item's odd-lot deal, change, range, single
        // volume and total volume after number() strips signs and separators.
        for (int i = 0; i < sent.length; i++) assertEquals(words.get(i) + " " + drawn, number(sent[i]), number(drawn.get(i)), 1e-9);
        assertTrue(drawn.toString(), number(sent[0]) > 0 && drawn.get(7).matches("\\d\\d:\\d\\d:\\d\\d"));
        // BigDecimal keeps the price difference exact; for deal 100.5 and odd deal 100 the
        // difference is 0.5.
        java.math.BigDecimal difference = new java.math.BigDecimal(item.deal).subtract(new java.math.BigDecimal(item.oddIntraDeal));
        double spread = difference.abs().doubleValue();
        String sign = difference.signum() > 0 ? "+" : "-";
        // A zero difference must draw "--" in both spread columns; otherwise the spread must start
        // with the difference's sign.
        assertTrue(item.deal + " " + item.oddIntraDeal + " " + drawn, difference.signum() == 0 ? drawn.get(5).equals("--") && drawn.get(6).equals("--") : drawn.get(5).startsWith(sign));
        assertEquals(drawn.toString(), spread, number(drawn.get(5)), 1e-9);
        // The percentage is rounded to two decimals: 0.5*10000/100.5 is about 49.75, which rounds
        // to 50 and gives 0.5.
        assertEquals(drawn.toString(), Math.round(spread * 10000 / number(item.deal)) / 100.0, number(drawn.get(6)), 1e-9);
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/" + png + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 數值 (畫成 -- 的為 0，去掉正負號、千分位與 %) */
    private static double number(String text) {
        // Keeps only digits and dots, so "-1,234.5%" becomes 1234.5; signs are lost, which is why
        // spreads are compared as absolute values.
        return text == null || text.equals("--") ? 0 : Double.parseDouble(text.replaceAll("[^0-9.]", ""));
    }

    /** 零股專區：零股排行分頁點「盤中零股總量排行」，清單為主機依總量排出的各檔，行情以 .OD 查詢，各欄畫出零股行情 */
    @Test
    public void oddSectionOpensTheServerOddLotRanking() throws Exception {
        tapRow(oddSection().getView(), "盤中零股總量排行");
        Fragment list = await(OddFinanceListManager.class);
        // The ranking from the server must fill ten rows.
        assertEquals(10, rows(list).size());
        // The ranking request must have been sent with type=1.
        assertTrue(server.received.toString().contains("SpPdaStkOddStay;type=1"));
        // 零股報價 (.OD) 在整股報價回覆之後才查
        until(".OD asked", () -> server.received.toString().contains(".OD,"));
        oddColumnsDrawn(list, "odd-ranking");
        // 點第一列：個股頁 (雙視窗) 開在它的零股頁，不提示「不支援零股詳細報價功能!」；頁上的零股成交與五檔第一列是替身對 .OD 的回覆 (零股成交為整股買價，即五檔的最佳買價)，明細向替身要 .OD 的明細
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        // Row codes carry the .OD suffix; the plain code is needed to match requests and the
        // page's item.
        String code = ((STKItem) view.getExpandableListAdapter().getGroup(0)).code.replace(".OD", "");
        view.getChildAt(view.getHeaderViewsCount()).performClick();
        // Reads the odd-lot page's private item field through reflection, since the test needs the
        // item it was given.
        final java.lang.reflect.Field data = OddLotBestFiveFrame.class.getDeclaredField("mItemData");
        data.setAccessible(true);
        // A one-element array lets the lambda keep the fragment it found.
        final Fragment[] odd = new Fragment[1];
        until("odd-lot page", () -> {
            odd[0] = child(activity.getCurrentFragment(), OddLotBestFiveFrame.class);
            // The item is read only while the page view is shown, so a hidden or not-yet-created
            // page doesn't count.
            STKItem shown = odd[0] == null || odd[0].getView() == null || !odd[0].getView().isShown() ? null : (STKItem) data.get(odd[0]);
            return shown != null && shown.oddIntraBuyPrice5 != null && server.received.toString().contains(code + ".OD;");
        });
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/odd-lot-page.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(activity.getCurrentFragment() instanceof StockDetailFrameDouble);
        assertTrue(!"不支援零股詳細報價功能!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        STKItem answer = (STKItem) data.get(odd[0]);
        assertEquals(code, answer.code);
        List<String> deal = SignedInScreens.drawnTexts(odd[0].getView().findViewById(R.id.odd_deal));
        assertEquals(deal.toString(), 1, deal.size());
        assertEquals(deal.toString(), number(answer.oddIntraDeal), number(deal.get(0)), 1e-9);
        // The odd deal must equal the first best buy price in the same answer.
        assertEquals(number(answer.oddIntraBuyPrice5[0]), number(answer.oddIntraDeal), 1e-9);
        com.drateto.widget.BestFiveView five = SignedInScreens.find(odd[0].getView(), com.drateto.widget.BestFiveView.class);
        List<String> book = SignedInScreens.drawnTexts(five);
        List<Double> drawn = new ArrayList<>();
        // Keeps only purely numeric texts from the book, dropping labels.
        for (String t : book) if (t.matches("[0-9,.]+")) drawn.add(number(t));
        for (String sent : new String[]{answer.oddIntraBuyVolume5[0], answer.oddIntraBuyPrice5[0], answer.oddIntraSellPrice5[0], answer.oddIntraSellVolume5[0]}) assertTrue(sent + " " + book + " " + five.getWidth() + "x" + five.getHeight(), drawn.contains(number(sent)));
        until("odd ticks asked", () -> server.received.toString().contains("GETTICK;" + code + ".OD;"));
        assertTrue(server.received.toString(), server.received.toString().contains("GETTICK;" + code + ".OD;") && !String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("查無此商品"));
        // Text drawn for total volume when the page opened, used later to see a push change it.
        final String opened = SignedInScreens.drawnTexts(odd[0].getView().findViewById(R.id.odd_volume)).toString();
        // 零股走勢每 5 秒以最後的 idx 向替身要新的點 (.OD 的回覆帶每分鐘的買賣價差)：兩次增量回覆之後頁面仍開著 (併入時沒有拋出)
        final java.util.regex.Pattern more = java.util.regex.Pattern.compile("GETNCEX;" + code + "\\.OD,.*IDX:\\d");
        // The second pass needs more than two matching requests, that is at least three, while the
        // page stays open.
        for (final int n : new int[]{1, 2}) until(n + " incremental trend answers", () -> server.received.stream().filter(r -> more.matcher(r).find()).count() > n);
        // 再開一分鐘 (主執行緒的時鐘)：走勢仍以增量更新，頁面仍開著
        long asked = server.received.stream().filter(r -> more.matcher(r).find()).count();
        // 600 steps of 100 ms move the looper clock one minute, with only about 6 s of real sleep.
        for (int step = 0; step < 600; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        until("trend asked again", () -> server.received.stream().filter(r -> more.matcher(r).find()).count() > asked);
        assertTrue(odd[0].getView().isShown() && activity.getCurrentFragment() instanceof StockDetailFrameDouble);
        // 零股行情隨推播 (登記的 代碼.OD) 更新：總量離開開頁時的值，是替身此刻該檔的總量 (替身首頁的行情表)
        until("odd-lot 總量 pushed", () -> {
            List<String> v = SignedInScreens.drawnTexts(odd[0].getView().findViewById(R.id.odd_volume));
            // The pushed total must differ from the opening value and equal the volume the
            // server's front page lists for the code.
            return v.size() == 1 && !v.toString().equals(opened) && number(v.get(0)) == standInVolume(code);
        });
        // 零股資訊的各標題與其值並排在畫面內 (標題在左)，整股成交價畫出整股的成交
        View page = odd[0].getView();
        List<String> titles = new ArrayList<>();
        for (int[] pair : new int[][]{{R.id.odd_deal_title, R.id.odd_deal}, {R.id.odd_single_title, R.id.odd_single}, {R.id.odd_volume_title, R.id.odd_volume}, {R.id.main_deal_title, R.id.main_deal}, {R.id.spread_title, R.id.spread_deal}}) {
            TextView title = page.findViewById(pair[0]);
            View value = page.findViewById(pair[1]);
            LaidOut.onScreen(title);
            LaidOut.onScreen(value);
            android.graphics.Rect t = LaidOut.at(title), v = LaidOut.at(value);
            // Each title must be on one line, its value must start at or right of the title's
            // right edge, and the value's vertical centre must lie within the title's height.
            assertTrue(title.getText() + " " + t + " " + v, title.getLineCount() == 1 && v.left >= t.right && t.top <= v.centerY() && v.centerY() <= t.bottom);
            titles.add(title.getText().toString());
        }
        assertEquals(Arrays.asList("零股成交價(a)", "單量", "總量", "整股成交價", "價差"), titles);
        // 零股漲跌與幅度靠右畫：幅度的字尾在欄的右緣 (扣掉 5 px 的邊距)，不往左偏
        View range = page.findViewById(R.id.odd_updn_range);
        final List<Float> ends = new ArrayList<>();
        // The recording Canvas captures where each text ending in "%)" ends, at x plus its bounds
        // width; the bitmap is at least 1x1 because createBitmap rejects a zero size.
        range.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, range.getWidth()), Math.max(1, range.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                android.graphics.Rect r = new android.graphics.Rect();
                paint.getTextBounds(text, 0, text.length(), r);
                if (text.endsWith("%)")) ends.add(x + r.width());
            }
        });
        // Exactly one range text must be drawn, ending within 5 px of the right edge and not past
        // it; for a 200 px column, 196 passes and 194 fails.
        assertTrue(range.getWidth() + " " + ends, ends.size() == 1 && range.getWidth() - ends.get(0) <= 5 && ends.get(0) <= range.getWidth());
        // 五檔的第一列 (最上面一列數字) 在畫面內，是 .OD 回覆的最佳買價與最佳賣價
        STKItem now = (STKItem) data.get(odd[0]);
        assertEquals(number(now.deal), number(SignedInScreens.drawnTexts(page.findViewById(R.id.main_deal)).get(0)), 1e-9);
        final List<float[]> at = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        five.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, five.getWidth()), Math.max(1, five.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                // Records each numeric text with its baseline y and text size.
                if (text.matches("[0-9,.]+")) { texts.add(text); at.add(new float[]{y, paint.getTextSize()}); }
            }
        });
        float top = Float.MAX_VALUE;
        // The smallest baseline is the top row of numbers.
        for (float[] a : at) top = Math.min(top, a[0]);
        List<Double> first = new ArrayList<>();
        float size = 0;
        // A text belongs to the first row when its baseline is within half a text size of the top;
        // with size 30 and top 40, baseline 54 is in and 80 is out.
        for (int i = 0; i < at.size(); i++) if (at.get(i)[0] - top < at.get(i)[1] / 2) { first.add(number(texts.get(i))); size = at.get(i)[1]; }
        android.graphics.Rect shown = new android.graphics.Rect();
        // Turns the row's baseline into a window y by adding the book view's top from LaidOut.at.
        int y = LaidOut.at(five).top + Math.round(top);
        // The first row must lie inside the visible part of the book, from baseline minus text
        // size down to baseline, and be drawn at 10 px or more.
        assertTrue(five.getWidth() + "x" + five.getHeight() + " first row at " + y + " size " + size, five.getGlobalVisibleRect(shown) && y - size >= shown.top && y <= shown.bottom && size >= 10);
        assertTrue(first + " " + now.oddIntraBuyPrice5[0] + "/" + now.oddIntraSellPrice5[0], first.contains(number(now.oddIntraBuyPrice5[0])) && first.contains(number(now.oddIntraSellPrice5[0])));
        screenshot("odd-lot-page-later");
    }

    /** 替身首頁行情表上 code 的總量 */
    private double standInVolume(String code) throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port("http") + "/").openStream()) {
            // Takes the fourth cell after the code's cell in the server's HTML table and returns
            // -1 when the code isn't listed, so the comparison then fails.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<td>" + code + "</td><td>[^<]*</td><td>[^<]*</td><td>(\\d+)</td>").matcher(new String(in.readAllBytes(), "UTF-8"));
            return m.find() ? Double.parseDouble(m.group(1)) : -1;
        }
    }

    private void screenshot(String png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/" + png + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Fragment child(Fragment f, Class<? extends Fragment> type) {
        // Returns f itself when it matches; otherwise it searches its child fragments depth-first.
        if (type.isInstance(f)) return f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) if (child(c, type) != null) return child(c, type);
        return null;
    }

    /** 經典版 (模式 0) 零股排行點一列：個股頁換成零股頁，零股走勢圖排得出來，畫的是替身給該檔 (.OD) 的走勢 */
    @Test
    public void oddRankingRowOpensTheOddLotDetailWithItsTrend() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        activity.openFunction("OddQuoteTabPageFrame", null);
        GridView ranks = null;
        // The ranking grid is recognised by having exactly four items; if several match, the last
        // one found is used.
        for (GridView page : all(await(OddQuoteTabPageFrame.class).getView(), GridView.class, new ArrayList<GridView>())) if (page.getAdapter().getCount() == 4) ranks = page;
        // Position 1 is the second ranking entry.
        ranks.performItemClick(null, 1, 1);
        Fragment list = await(OddFinanceListManager.class);
        STKItem first = rows(list).get(0);
        ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        // Builds a row view for group 0 straight from the adapter and clicks it.
        view.getExpandableListAdapter().getGroupView(0, false, null, view).performClick();
        until("odd-lot detail", () -> {
            Fragment odd = child(activity.getCurrentFragment(), OddLotRTDiagram.class);
            return odd != null && odd.getView() != null && odd.getView().getHeight() > 0;
        });
        View odd = child(activity.getCurrentFragment(), OddLotRTDiagram.class).getView();
        // The chart's trend data is private, so it is read through reflection to check which item
        // it holds.
        final java.lang.reflect.Field nc = com.drateto.widget.DiagramNC.class.getDeclaredField("ncData");
        nc.setAccessible(true);
        final com.drateto.widget.DiagramNC chart = odd.findViewById(R.id.diagram_nc);
        until("odd-lot trend", () -> nc.get(chart) != null);
        com.drateto.variable.object.NCData data = (com.drateto.variable.object.NCData) nc.get(chart);
        // The chart must hold the row's code with the .OD suffix, whether or not the row code
        // already had it.
        assertEquals(first.code.replace(".OD", "") + ".OD", data.itemCode);
        assertTrue(server.received.toString().contains("GETNCEX;" + data.itemCode + ","));
        assertTrue(!data.idx.isEmpty() && chart.getHeight() > 0);
        assertEquals("零股成交價", ((TextView) odd.findViewById(R.id.odd_deal_title)).getText().toString());
    }

    /** 零股專區：手指點「自選報價的商品」，其頁 (自選群組) 換入畫面；點自選群組一：群組的股票以整股查詢 (可零股交易者) 後，以 .OD 取零股行情，各欄畫出零股行情 */
    @Test
    public void oddCustomListShowsTheServerQuotesOfTheGroup() throws Exception {
        signedInWatchList();
        View section = oddSection().getView();
        LaidOut.fingerTap(QuoteScreensTest.find(section, "自選報價的商品"));
        View group = wholeAfterFrames(section, "自選群組一");
        // Tapping the tab must also leave it in the selected state.
        assertTrue(QuoteScreensTest.find(section, "自選報價的商品").isSelected());
        screenshot("odd-section-custom-groups");
        LaidOut.fingerTap(group);
        Fragment list = await(OddFinanceListManager.class);
        List<STKItem> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("2454", rows.get(0).code.replace(".OD", ""));
        assertEquals("聯德科", rows.get(0).name);
        // The odd-lot quotes for both group stocks must be asked for in one request, 2454 before
        // 2330.
        until("2454.OD,2330.OD asked", () -> server.received.toString().contains("2454.OD,2330.OD"));
        oddColumnsDrawn(list, "odd-custom-list");
    }

    // ------------------------------------------------------------ 自選清單的編輯

    /** 登入 (DratetoLogin) 存下的目前群組與自選股 */
    private void signedInWatchList() {
        // Group 1 becomes the current group.
        com.drateto.variable.utility.DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1");
        com.drateto.variable.utility.DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        com.drateto.function.util.CustomStockUtilityV3.getCustomStockData(activity);
        // Groups 1 and 2, with codes listed per group as id, colon, comma-separated codes and an @
        // after each group.
        com.drateto.function.util.CustomStockUtilityV3.updateAndSaveData(activity, "1,2", "1:2454,2330@2:2881@", null);
    }

    /** 自選清單的群組列：點「自選群組二」換成該群組，清單為其股票與主機的行情 */
    @Test
    public void watchListGroupBarSwitchesToTheOtherGroup() throws Exception {
        signedInWatchList();
        // Turned on for this test only; tearDown puts back the value saved in setUp.
        CommonInfo.useRDX = true;
        com.drateto.variable.utility.CommonUtility.switchFinanceModeBooleanToInt(activity);
        new com.drateto.finance.sqlite.util.SharePreferenceManager(activity).putInt("FinanceListMode", 0);
        Bundle config = new Bundle();
        config.putBoolean("Custom", true);
        activity.openFunction("FinanceListManager", config);
        final FinanceListManagerV3 list = await(FinanceListManagerV3.class);
        assertEquals("2454", rows(list).get(0).code);
        // The bar tag Custom1 is the second group's button, 自選群組二.
        TextView second = list.getView().findViewWithTag("Custom1");
        assertTrue(second.getText().toString(), second.getText().toString().startsWith("自選群組二(1/"));
        second.performClick();
        final ExpandableListView view = list.getView().findViewById(R.id.expanablelistview);
        // The switch is done only when the one row is 2881 and its quote has arrived.
        until("group 2", () -> view.getExpandableListAdapter().getGroupCount() == 1 && "2881".equals(((STKItem) view.getExpandableListAdapter().getGroup(0)).code)
                && ((STKItem) view.getExpandableListAdapter().getGroup(0)).deal != null);
        assertEquals("德邦金", ((STKItem) view.getExpandableListAdapter().getGroup(0)).name);
    }

    /** 自選清單的編輯鈕開啟編輯畫面，列出清單中各檔 (名稱來自主機)；勾選刪除後存檔，主機收到新的自選 (SETGSTKS) */
    @Test
    public void watchListEditDeletesAStockAndSavesToTheServer() throws Exception {
        signedInWatchList();
        // 一頁式清單經 RDX 報價推播 (RDXQueryPush) 查詢
        CommonInfo.useRDX = true;
        com.drateto.variable.utility.CommonUtility.switchFinanceModeBooleanToInt(activity);
        new com.drateto.finance.sqlite.util.SharePreferenceManager(activity).putInt("FinanceListMode", 0);
        Bundle config = new Bundle();
        config.putBoolean("Custom", true);
        activity.openFunction("FinanceListManager", config);
        final FinanceListManagerV3 list = await(FinanceListManagerV3.class);
        // Called only to wait until the list has quotes before editing.
        rows(list);
        final View edit = list.getActionBar().getCustomView().findViewById(R.id.right);
        // The edit button becomes usable only after the list has loaded.
        until("edit enabled", edit::isEnabled);
        edit.performClick();
        FinanceListEditManagerV3 editor = await(FinanceListEditManagerV3.class);
        ListView rows = null;
        // Picks the ListView whose adapter class is AdapterEdit, the editor's list of stocks.
        for (ListView v : all(editor.getView(), ListView.class, new ArrayList<ListView>())) if (v.getAdapter().getClass().getSimpleName().equals("AdapterEdit")) rows = v;
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("聯德科", ((STKItem) rows.getAdapter().getItem(0)).name);
        // Ticks the delete box on a freshly built view for row 1, the second stock.
        rows.getAdapter().getView(1, null, rows).findViewWithTag("ImageDelete").performClick();
        editor.getView().findViewById(R.id.androidcht_ui_finance_edit_delete_button).performClick();
        until("saved", () -> server.received.toString().contains("SETGSTKS"));
        // Uses the last SETGSTKS request, since other requests may follow.
        String sent = server.received.stream().filter(r -> r.contains("SETGSTKS")).reduce((a, b) -> b).get(); // 其後可能又有別的查詢
        // Either form counts, as long as group 1 is left with 2454 alone.
        assertTrue(sent, sent.contains("1:2454@") || sent.contains("1:2454,@"));
        // Also waits until the locally saved list for group 1 holds one code.
        until("list saved", () -> com.drateto.function.util.CustomStockUtilityV3.getCustomList(activity).getStringArray("1").length == 1);
    }

    /** 看盤模式 2：選單的「選擇權」列出下載的系列，點第一項 (臺指選擇權) 開啟 T 字報價，上下頁鈕與各履約價的報價來自主機 */
    @Test
    public void modeTwoOptionMenuOpensTheTQuoteOfTheFirstSeries() throws Exception {
        downloaded("OPTCAT.txt");
        Fragment menu = QuoteScreensTest.tapMenu(activity, "選擇權");
        ListView first = null;
        // The menu page whose items include 臺指選擇權.
        for (ListView page : all(menu.getView(), ListView.class, new ArrayList<ListView>())) if (items(page).contains("臺指選擇權")) first = page;
        first.performItemClick(null, 0, 0);
        OptionTFrameV2 t = await(OptionTFrameV2.class);
        final ExpandableListView list = t.getView().findViewById(R.id.option_t_frame_expanablelistview);
        until("option rows", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        View bar = activity.getSupportActionBar().getCustomView();
        // The action bar's left zoom button must carry the page-up label.
        assertEquals(activity.getString(R.string.BtnPageUp), ((com.drateto.widget.DratetoActionBarButton) bar.findViewById(R.id.actionbar_zoom_left)).getText().toString());
        assertTrue(server.received.toString().contains("FUN=GETOPTEX;S=TXO"));
    }

    /** 看盤模式 2 的自選清單 (選單的「自選清單」)：編輯鈕開啟編輯畫面，新增的搜尋以代碼查主機：6488 列出環德晶圓，9999 提示查無商品 */
    @Test
    public void modeTwoWatchListEditorSearchesTheServer() throws Exception {
        QuoteScreensTest.signedInWatchList(activity);
        CommonInfo.setMarket(new String[]{"01", "02"});
        Fragment list = QuoteScreensTest.tapMenu(activity, "自選清單");
        rows(list);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_edit).performClick();
        FinanceListEditManagerV3 editor = await(FinanceListEditManagerV3.class);
        editor.getView().findViewById(R.id.androidcht_ui_finance_edit_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Measures and lays out the popup's content at 720x1280 before reading positions from it.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ViewGroup pager = root.findViewById(R.id.viewpager);
        View page = null;
        // The page whose left edge equals the pager's left padding is the one currently shown.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getPaddingLeft()) page = pager.getChildAt(i);
        final ListView found = page.findViewById(R.id.search_listview);
        ((android.widget.EditText) page.findViewById(R.id.edittext_search)).setText("6488");
        page.findViewById(R.id.button_search_confirm).performClick();
        // Found only when the list holds an item beyond its header and footer views.
        until("6488 found", () -> found.getAdapter().getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
        assertEquals("6488", ((com.drateto.variable.object.SpPdasn2sid2Detail) found.getAdapter().getItem(found.getHeaderViewsCount())).code);

        ((android.widget.EditText) page.findViewById(R.id.edittext_search)).setText("9999");
        page.findViewById(R.id.button_search_confirm).performClick();
        // The miss is seen as a toast whose text ends with 查無此商品.
        until("no match told", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).endsWith("查無此商品"));
    }

    /** 看盤模式 2 的自選清單的編輯畫面：點「選取」全選，取消一列，再點「選取」又全選 (每列都勾) */
    @Test
    public void modeTwoWatchListEditorSelectsAllAgainAfterOneRowIsUnticked() throws Exception {
        QuoteScreensTest.signedInWatchList(activity);
        CommonInfo.setMarket(new String[]{"01", "02"});
        Fragment list = QuoteScreensTest.tapMenu(activity, "自選清單");
        rows(list);
        LaidOut.fingerTap(activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_edit));
        FinanceListEditManagerV3 editor = await(FinanceListEditManagerV3.class);
        ListView rows = null;
        for (ListView v : all(editor.getView(), ListView.class, new ArrayList<ListView>())) if (v.getAdapter().getClass().getSimpleName().equals("AdapterEdit")) rows = v;
        final ListView edit = rows;
        // Waits until both rows are laid out as children, so rows can be tapped by position.
        until("two rows", () -> edit.getChildCount() == 2);
        View select = editor.getView().findViewWithTag("TextTitleSelect");
        LaidOut.fingerTap(select);
        LaidOut.fingerTap(edit.getChildAt(1).findViewWithTag("ImageDelete"));
        LaidOut.fingerTap(select);
        shadowOf(Looper.getMainLooper()).idle();
        // After the second select, both rows must be ticked again, including the one that was
        // unticked.
        for (int i = 0; i < 2; i++) assertTrue("row " + i + " ticked", ((android.widget.CompoundButton) edit.getChildAt(i).findViewWithTag("ImageDelete")).isChecked());
    }

    /** 欄位設定 (多欄)：點一個顯示中的欄位移到未顯示，離開時存檔，清單的欄位隨之少了該欄 */
    @Test
    public void columnSettingMovesAColumnOutAndSavesIt() throws Exception {
        String[] before = com.drateto.variable.utility.STKItemUtility.getCustomColumnNameV3(activity, 0);
        Bundle config = new Bundle();
        config.putBoolean("MutipleMode", true);
        activity.openFunction("FinanceListColumn", config);
        FinanceListColumnSettingV3 setting = await(FinanceListColumnSettingV3.class);
        final GridView shown = setting.getView().findViewById(R.id.userGridView);
        // The grid of shown columns must match the saved column names in number.
        final int count = shown.getAdapter().getCount();
        assertEquals(before.length, count);
        // The third shown column is the one moved out.
        String moved = ((com.drateto.widget.gridview.ChannelItem) shown.getAdapter().getItem(2)).getName();
        shown.performItemClick(shown.getChildAt(2), 2, 2);
        until("moved", () -> {
            // Each poll advances 400 ms so the grid's move-out can finish.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
            return shown.getAdapter().getCount() == count - 1;
        });
        setting.getActionBar().getCustomView().findViewById(R.id.left).performClick();
        // 是否儲存：是
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> after = Arrays.asList(com.drateto.variable.utility.STKItemUtility.getCustomColumnNameV3(activity, 0));
        assertEquals(count - 1, after.size());
        // The saved columns no longer include the third one that was shown before.
        assertTrue(moved + " " + after, !after.contains(before[2]));
    }
}
