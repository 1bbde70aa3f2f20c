/*
 * Robolectric tests that start a local server on fresh ports before each test. They connect the
 * shared NetworkManager to its quote port, then build the MyDrateto activity. Each test opens a
 * function by code through openFunction, runs the paused main looper and polls with until() until
 * the server's data reaches the screen. Results are read from the WebView's last loaded HTML, from
 * adapter rows via texts(), or from drawn rows checked against their column headings with LaidOut.
 * Because the NetworkManager singleton outlives each test, stop() has to tear down its listeners
 * and sockets before the server goes away.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.function.nativeAfter.NativeBalanceSheetList;
import com.drateto.function.nativeAfter.NativeBrokerageBuySell;
import com.drateto.function.nativeAfter.NativeCashFlowList;
import com.drateto.function.nativeAfter.NativeDirectorsGetStock;
import com.drateto.function.nativeAfter.NativeEveryYearDividend;
import com.drateto.function.nativeAfter.NativeMonthlyIncomeStatement;
import com.drateto.function.nativeAfter.NativeStockBaseData;
import com.drateto.function.util.Utility;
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
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 盤後畫面：決策選單、網頁盤後與個股盤後頁，以功能代碼經主畫面開啟，資料來自替身主機。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AfterMarketScreensTest {

    /**
     * The server's working state goes in a folder JUnit creates fresh for each test and deletes
     * afterwards, so one test's writes never reach the next.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * This is the process-wide singleton, so anything registered on it would survive into later
     * tests unless stop() clears it.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    /**
     * The order matters. The server must run before its quote port can be registered, the
     * connection must be up before the activity starts, and the device id must be set before the
     * activity reads it.
     */
    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // Every service port is configured as 0. The port actually bound is read back later with
        // server.port("quote").
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        // One count is enough: the first CONNECTED report for server "S" releases the wait.
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                // Status changes for other servers, and statuses other than CONNECTED, are
                // ignored.
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        // The app gets a fixed device id before the activity is created.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        // setup() drives the activity through create, start and resume; idle() then runs whatever
        // those steps posted.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    @After
    public void stop() {
        // Observers and sockets are removed before finish(). The server stops last, so no live
        // socket is cut off while the manager still uses it.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        // Robolectric queues main-thread work, and nothing posted by the app runs until the looper
        // is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 主執行緒與替身主機往返，直到條件成立 (至多 30 秒) */
    private boolean until(Callable<Boolean> check) throws Exception {
        // Each round first runs queued main-thread work, then checks, then sleeps 100 ms. So 300
        // rounds give about 30 seconds, during which the server replies on its own threads.
        // Returns false on timeout instead of throwing, so the caller picks the failure message.
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private Fragment open(String code, Bundle config) {
        // The fragment transaction only commits when the looper is idled, so getCurrentFragment is
        // read afterwards.
        activity.openFunction(code, config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    /** 啟動時下載的程式檔 (A + 設定目錄)：樣式與頁面樣板 */
    private void downloadedFiles() throws Exception {
        // The directory must exist: listFiles returns null otherwise, and the loop throws a
        // NullPointerException.
        File dir = new File("stubs/server/data/files/A" + CommonInfo.settingDirectory);
        for (File f : dir.listFiles()) {
            // Each file is copied into the app's private storage under the same name; MODE_PRIVATE
            // replaces any existing copy.
            FileOutputStream out = activity.openFileOutput(f.getName(), Context.MODE_PRIVATE);
            out.write(Files.readAllBytes(f.toPath()));
            out.close();
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // The search is depth-first in child order, and the view itself counts. So the first match
        // in that order wins, and null means no match anywhere below.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String page(Fragment f) {
        // A missing view, a missing WebView or a WebView that was never loaded all yield "".
        // Callers' contains checks then simply fail instead of throwing.
        WebView web = f.getView() == null ? null : find(f.getView(), WebView.class);
        ShadowWebView.LoadDataWithBaseURL last = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    /** 決策選單：點「三大法人買賣超」開啟網頁盤後，頁面樣板填入替身依上市各股算出的三大法人合計 (GETTD) */
    @Test
    public void decisionMenuOpensTheInstitutionsPageWithTheMarketTotals() throws Exception {
        // The page templates must already be in private storage when the web page builds, so they
        // are copied before the menu opens.
        downloadedFiles();
        Fragment menu = open("DecisionFrame", null);
        // 第一頁 (籌碼決策) 的格子：頁面依序加在 ViewPager 的前面
        ViewGroup pager = menu.getView().findViewById(R.id.viewpager);
        GridView items = (GridView) pager.getChildAt(pager.getChildCount() - 1);
        // The first page of the decision menu has exactly two items.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("三大法人買賣超", items.getAdapter().getItem(0));
        // Clicks position 0 with a freshly inflated item view, because the grid may not have drawn
        // its children yet.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        idle();
        final Fragment web = activity.getCurrentFragment();
        assertTrue("current: " + web, web instanceof WebAfterView);
        // afterhours.txt 上市各股：外資 12500-4300+2100-380+3150-7800 = 5270，投信 1085，自營商 2800
        boolean filled = until(() -> page(web).contains("<td>外資</td><td>5270</td>"));
        // The market totals are requested with a null stock id and an empty TYPE.
        assertTrue(server.received.toString(), server.received.toString().contains("FUN=GETTD;STOCKID=null;TYPE=;"));
        assertTrue(page(web), filled);
        // 5270 foreign plus 1085 trust plus 2800 dealer gives the total of 9155.
        assertTrue(page(web), page(web).contains("<td>合計</td><td>9155</td>") && page(web).contains("上市三大法人買賣超"));
    }

    /** 以功能代碼開啟個股盤後 (NativeAfterViewV2)，等到頁籤群 group 第 position 頁 (type) 的清單有資料 */
    private ListView nativePage(String code, String name, int group, int position, Class<?> type) throws Exception {
        // The pager nests pages two levels deep: the content fragments' own child fragments hold
        // the pages, so both levels are walked on every poll.
        final Fragment shown = openNative(code, name, group, position);
        // A one-element array lets the lambda store its result while the reference stays
        // effectively final. If several pages match, the last one visited wins.
        final ListView[] rows = new ListView[1];
        boolean listed = until(() -> {
            for (Fragment content : shown.getChildFragmentManager().getFragments())
                for (Fragment page : content.getChildFragmentManager().getFragments())
                    if (type.isInstance(page) && page.getView() != null)
                        rows[0] = page.getView().findViewById(R.id.basedata_listview);
            // The wait ends only when the list has an adapter holding at least one row, not merely
            // when the page exists.
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getCount() > 0;
        });
        assertTrue(server.received.toString(), listed);
        return rows[0];
    }

    /** 以功能代碼開啟個股盤後 (NativeAfterViewV2) 的頁籤群 group 第 position 頁 */
    private Fragment openNative(String code, String name, int group, int position) throws Exception {
        // A single stock with market type "01" is registered as composite item 0 before the
        // function opens.
        STKItem stock = new STKItem();
        stock.code = code;
        stock.name = name;
        stock.marketType = "01";
        ArrayList<STKItem> list = new ArrayList<>();
        list.add(stock);
        Bundle composite = new Bundle();
        composite.putParcelableArrayList("ItemSet", list);
        composite.putInt("ItemPosition", 0);
        Utility.addCompositeItem(composite);
        Bundle config = new Bundle();
        config.putString("stkID", code);
        // 設定的盤後頁籤 (DETAIL_MENU_V3) 依序為籌碼、財務、基本分析
        config.putInt("NativeCurrentPage", group);
        config.putInt("NativePosition", position);
        // The sliding view is turned off and the stock menu turned on for the opened page.
        config.putBoolean("isNeedCreateSlidingView", false);
        config.putBoolean("isshowStockmenu", true);
        final Fragment shown = open("NativeAfterViewV2", config);
        // Opening by function code must land on this detail fragment, or the page lookups below
        // would find nothing.
        assertTrue("current: " + shown, shown instanceof NewStockDetail_NativeAfterViewV2);
        return shown;
    }

    private static String texts(View v) {
        // Each TextView's text is followed by "|". A row holding 2024 and 3.2 reads "2024|3.2|".
        // Hidden TextViews are included, unlike in shown().
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** 看得見的各格的字 */
    private static String shown(View row) {
        StringBuilder b = new StringBuilder();
        // Only the cells LaidOut.cells returns are joined, so hidden columns do not appear in the
        // result.
        for (TextView t : LaidOut.cells(row)) b.append(t.getText()).append('|');
        return b.toString();
    }

    /** 畫出視窗 (popup 不為 null 時疊上其視窗，依其在螢幕上的位置) 存成 target/name.png */
    private void screenshot(String name, View popup) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's current size, so the window must already be laid
        // out.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        decor.draw(canvas);
        if (popup != null) {
            int[] at = new int[2];
            // The popup lives in its own window, so its root is drawn shifted to its screen
            // position over the activity's window.
            popup.getRootView().getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            popup.getRootView().draw(canvas);
        }
        // The target directory must exist; FileOutputStream cannot create it.
        try (java.io.OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 個股盤後 (NativeAfterViewV2)：以功能代碼開啟歷年股利頁，列出替身的各年度股利，合計由替身相加 */
    @Test
    public void nativeAfterViewShowsTheDividendsOfTheStock() throws Exception {
        // Group 2 is basic analysis, and position 1 is the yearly dividend page.
        ListView rows = nativePage("2881", "德邦金", 2, 1, NativeEveryYearDividend.class);
        // The request name joins the query type with the stock code.
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewDividend2881"));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("2024", ((TextView) row.findViewById(R.id.item_year)).getText().toString());
        // 現金 2.5 + 盈餘配股 0.5 + 公積配股 0.2
        assertEquals("3.2", ((TextView) row.findViewById(R.id.item_total)).getText().toString());
        // 畫出的第一列五格並排在一條線上，依序在此頁的五個欄名之下
        View page = LaidOut.drawnPage(rows);
        // Only the first drawn row is checked against the five headings.
        LaidOut.underHeads(page, rows.getChildAt(0), "年度", "現金股利", "盈餘配股", "公積配股", "合計");
    }

    /** 月營收頁：最近一個月在前，月增率由替身依上月營收算出 */
    @Test
    public void monthlyIncomePageShowsTheLatestMonthAndItsGrowth() throws Exception {
        // Group 1 is finance, and position 0 is the monthly revenue page.
        ListView rows = nativePage("2330", "德瑞電", 1, 0, NativeMonthlyIncomeStatement.class);
        // texts of an adapter view built on demand shows the data even before the list draws.
        String row = texts(rows.getAdapter().getView(0, null, rows));
        // afterhours.txt：2025/11 營收 323813，2025/10 為 339411，月增率 -4.6 %
        assertTrue(row, row.contains("323813|") && row.contains("-4.6%"));
        // LaidOut.pageWith is given the tab layout id, which the page's switches below are looked
        // up from.
        View page = LaidOut.pageWith(rows, R.id.tab_layout);
        // 畫出的第一列：月別、營業收入、月增率、月收盤價在一條線上，各在其欄名之下；營收走勢圖整個在畫面內
        assertTrue("first drawn row", until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).contains("323813|")));
        // The revenue and growth headings carry a leading dot, which must match the page's text
        // exactly.
        LaidOut.underHeads(page, rows.getChildAt(0), "月別", "●營業收入", "●月增率", "月收盤價");
        // The first child of the month chart area must lie fully on screen.
        LaidOut.onScreen(((ViewGroup) page.findViewById(R.id.month_layout)).getChildAt(0));
        // 年度走勢：畫出的第一列 (12月) 在一條線上，月份在營收(年增)之下，四個年度的營收與其下的年增率各在該年度的欄名之下；年度走勢圖整個在畫面內
        page.findViewById(R.id.the_year).performClick();
        // Switching to the yearly view rebuilds the rows asynchronously. The wait holds until the
        // first drawn row has a month cell reading the twelfth month.
        assertTrue("first drawn month", until(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.item_month) != null
                && "12月".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.item_month)).getText())));
        // The yearly chart must also lie fully on screen.
        LaidOut.onScreen(((ViewGroup) page.findViewById(R.id.year_layout)).getChildAt(0));
        // Index 0 is the first drawn child, not adapter position 0.
        View months = rows.getChildAt(0);
        // These are parallel arrays. Column 0 is the month cell, used as both its own top and
        // bottom; columns 1 to 4 pair a year's value above its growth rate.
        int[] heads = {R.id.month_title, R.id.year_title_1, R.id.year_title_2, R.id.year_title_3, R.id.year_title_4};
        int[] tops = {R.id.item_month, R.id.item_1_top, R.id.item_2_top, R.id.item_3_top, R.id.item_4_top};
        int[] bottoms = {R.id.item_month, R.id.item_1_bottom, R.id.item_2_bottom, R.id.item_3_bottom, R.id.item_4_bottom};
        android.graphics.Rect line = LaidOut.at(months);
        // For each column, both cells sit within the row's height with the top cell not below the
        // bottom cell. The heading ends above the row, and both cells' horizontal centres fall
        // strictly inside the heading's width.
        for (int i = 0; i < heads.length; i++) {
            android.graphics.Rect head = LaidOut.at(page.findViewById(heads[i])), top = LaidOut.at(months.findViewById(tops[i])), bottom = LaidOut.at(months.findViewById(bottoms[i]));
            assertTrue(i + ": " + top + " " + bottom + " in " + line + ", under " + head, months.findViewById(tops[i]).isShown() && page.findViewById(heads[i]).isShown()
                    && top.top >= line.top && bottom.bottom <= line.bottom && top.top <= bottom.top && head.bottom <= line.top
                    && head.left < top.centerX() && top.centerX() < head.right && head.left < bottom.centerX() && bottom.centerX() < head.right);
        }
        // 每月各年度的值與年增率都不是 null：最早列出的 2024 年 12 月 278233，對 2023/12 的 214600 年增 29.65 %
        for (int i = 0; i < rows.getAdapter().getCount(); i++) assertTrue(texts(rows.getAdapter().getView(i, null, rows)), !texts(rows.getAdapter().getView(i, null, rows)).contains("null"));
        // The year cell is read from visible cells only: 278233 against 214600 is a 29.65 % rise.
        assertTrue(shown(months), shown(months).contains("278233|(29.65%)|"));
        // Saved after the checks, so the image shows the yearly view.
        screenshot("monthly-income-years", null);
    }

    /** 月營收頁：替身沒有德邦金的月營收 (回 000 與空的 item)，頁面示無資料 */
    @Test
    public void monthlyIncomePageOfAStockWithoutRevenueSaysThereIsNoData() throws Exception {
        // Only opens the page, because the no-data case never fills the list that nativePage waits
        // for.
        final Fragment shown = openNative("2881", "德邦金", 1, 0);
        final TextView[] none = new TextView[1];
        // Succeeds once the page's no-data label exists and is actually shown.
        boolean told = until(() -> {
            for (Fragment content : shown.getChildFragmentManager().getFragments())
                for (Fragment page : content.getChildFragmentManager().getFragments())
                    if (page instanceof NativeMonthlyIncomeStatement && page.getView() != null)
                        none[0] = page.getView().findViewById(R.id.no_data_text);
            return none[0] != null && none[0].isShown();
        });
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewRev2881"));
        assertTrue("no-data text shown", told);
        // The label must carry some text, not just be visible.
        assertTrue(none[0].getText().length() > 0);
    }

    /** 券商買賣頁：買超券商依買賣超由大到小，買賣超 = 買進 - 賣出 (替身算出) */
    @Test
    public void brokersPageListsTheNetBuyingBrokers() throws Exception {
        // Group 0 is chips, and position 1 is the broker page.
        ListView rows = nativePage("2330", "德瑞電", 0, 1, NativeBrokerageBuySell.class);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewDealer23301"));
        // Only brokers with net buying are listed, and there are exactly two of them.
        assertEquals(2, rows.getAdapter().getCount());
        String first = texts(rows.getAdapter().getView(0, null, rows));
        // afterhours.txt 當日：美德林 買 2025 賣 659，買超 1366
        assertTrue(first, first.startsWith("美德林|") && first.contains("|1366|"));
        // 期別與買超、賣超券商兩鈕並排在一列；畫出的第一列：券商、買進、賣出、買賣超、比重並排在各自的欄名下
        View page = LaidOut.pageWith(rows, R.id.tab_layout);
        View[] keys = {page.findViewById(R.id.spinner_item_text), page.findViewById(R.id.the_income), page.findViewById(R.id.the_year)};
        // Each key must be on screen. Every key after the first shares the first key's top and
        // starts at or right of the previous key's right edge, so the three sit left to right in
        // one row.
        for (int i = 0; i < keys.length; i++) {
            LaidOut.onScreen(keys[i]);
            if (i > 0) assertTrue(LaidOut.at(keys[i - 1]) + " then " + LaidOut.at(keys[i]), LaidOut.at(keys[i]).top == LaidOut.at(keys[0]).top && LaidOut.at(keys[i]).left >= LaidOut.at(keys[i - 1]).right);
        }
        // Width above zero shows the first row has really been laid out before its position is
        // compared.
        assertTrue("no row drawn in the list at " + LaidOut.at(rows), until(() -> rows.getChildCount() > 0 && rows.getChildAt(0).getWidth() > 0));
        LaidOut.underHeads(page, rows.getChildAt(0), "券商", "買進", "賣出", "買賣超", "比重");
        // 點當日鍵：期別清單緊接在鍵下，當日、近5日各一行短列，亮字在深底上；點近5日，換成近 5 日的買超券商 (美德林 買 7338 賣 2391)
        TextView period = (TextView) keys[0];
        period.performClick();
        // Clicking the period key opens a list popup. Robolectric's latest popup gives its
        // ListView directly.
        ListView periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // The second choice must have a non-zero height, meaning the popup list has been measured
        // and drawn.
        assertTrue("periods drawn", until(() -> periods.getChildCount() >= 2 && periods.getChildAt(1).getHeight() > 0));
        int[] key = new int[2], list = new int[2];
        period.getLocationOnScreen(key);
        periods.getLocationOnScreen(list);
        // The popup's top must be within one key-height of the key's bottom. For a key at y=100
        // and 40 px tall, the list must start between 100 and 180.
        assertTrue(key[1] + period.getHeight() + " then " + list[1], Math.abs(list[1] - key[1] - period.getHeight()) < period.getHeight());
        for (int i = 0; i < 2; i++) {
            TextView choice = (TextView) periods.getChildAt(i);
            // The choice's background is cast to ColorDrawable, so a background of another
            // drawable type makes the test throw.
            int ink = choice.getCurrentTextColor(), ground = ((android.graphics.drawable.ColorDrawable) choice.getBackground()).getColor();
            assertEquals(i == 0 ? "當日" : "近5日", choice.getText().toString());
            // One line, and shorter than three line heights, keeps each choice a compact row.
            assertTrue(choice.getHeight() + " px, " + choice.getLineCount() + " lines", choice.getLineCount() == 1 && choice.getHeight() < 3 * choice.getLineHeight());
            // The difference is measured on the 0–255 brightness scale, so text and background
            // must differ by more than about half of it.
            assertTrue(Integer.toHexString(ink) + " on " + Integer.toHexString(ground), Math.abs(brightness(ink) - brightness(ground)) > 125);
        }
        screenshot("brokers-periods", periods);
        // Picking the second choice reloads the list for the longer period.
        periods.getChildAt(1).performClick();
        // The period key must read the new choice, and the first row must show the 5-day figures.
        // 7338 bought minus 2391 sold gives 4947.
        assertTrue(texts(rows.getChildAt(0)), until(() -> "近5日".contentEquals(period.getText()) && texts(rows.getChildAt(0)).startsWith("美德林|7338|2391|4947|")));
    }

    private static int brightness(int c) {
        // Takes the weighted R, G and B bytes in thousandths, giving 0 to 255 and ignoring alpha.
        // White 0xFFFFFF gives 255000/1000 = 255, and pure red gives 255*299/1000 = 76.
        return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
    }

    /** 董監持股頁：各董監的持股與設質，持股合計由替身加總 */
    @Test
    public void directorsPageShowsTheHoldingsAndTheirTotal() throws Exception {
        // Group 0 position 2 is the directors' holdings page.
        ListView rows = nativePage("2330", "德瑞電", 0, 2, NativeDirectorsGetStock.class);
        String first = texts(rows.getAdapter().getView(0, null, rows));
        assertTrue(first, first.contains("魏德家") && first.contains("|4200|"));
        // 4200 + 1653709 + 120 + 6100
        assertTrue(texts(rows.getRootView()).contains("持股合計: 1664129(張)"));
        // 本頁藏起的期別與買超、賣超券商鈕不見；畫出的第一列：姓名(職稱)、持股張數、質設張數、質設比例並排在各自的欄名下
        View page = LaidOut.pageWith(rows, R.id.tab_layout);
        // The same three keys exist in the shared page layout but must not be shown here.
        for (int key : new int[]{R.id.spinner_item_text, R.id.the_income, R.id.the_year}) assertTrue(((TextView) page.findViewById(key)).getText() + " shown", !page.findViewById(key).isShown());
        // Same drawn-row wait as the broker page before the headings are compared.
        assertTrue("no row drawn in the list at " + LaidOut.at(rows), until(() -> rows.getChildCount() > 0 && rows.getChildAt(0).getWidth() > 0));
        LaidOut.underHeads(page, rows.getChildAt(0), "姓名(職稱)", "持股張數", "質設張數", "質設比例");
    }

    /** 資產負債表頁 (圖表頁籤)：每季一列，新的在前，各科目與權益 = 資產 - 負債 (替身算出) */
    @Test
    public void balanceSheetPageListsTheQuartersWithTheEquity() throws Exception {
        // Group 1 position 2 is the balance sheet, opened on its chart tab.
        ListView rows = nativePage("2330", "德瑞電", 1, 2, NativeBalanceSheetList.class);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewAsset23301"));
        // Four quarters are listed.
        assertEquals(4, rows.getAdapter().getCount());
        // afterhours.txt 2025Q3：流動資產 31820、非流動資產 41588、流動負債 10659、非流動負債 9615：權益 53134、負債 20274、資產 73408
        String latest = texts(rows.getAdapter().getView(0, null, rows));
        // 31820 + 41588 = 73408 assets, and 10659 + 9615 = 20274 liabilities, so equity is 73408 −
        // 20274 = 53134.
        assertTrue(latest, latest.startsWith("3Q2025|53134|20274|73408|31820|10659|"));
        View page = LaidOut.pageWith(rows, R.id.tab_layout);
        // 畫出的第一列各格在一條線上，各在季別與五個圖例之下，股東權益之下為 53134、流動資產之下為 31820；圖整個在畫面內
        assertTrue("first drawn row", until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("3Q2025|53134|")));
        LaidOut.underHeads(page, rows.getChildAt(0), "季別", "股東權益", "負債", "資產", "流動資產", "流動負債");
        // Cell indices count visible cells only: 1 is equity and 4 is current assets.
        assertEquals("53134", LaidOut.cells(rows.getChildAt(0)).get(1).getText().toString());
        assertEquals("31820", LaidOut.cells(rows.getChildAt(0)).get(4).getText().toString());
        // The first child of the trend chart area must lie fully on screen.
        LaidOut.onScreen(((ViewGroup) page.findViewById(R.id.trend_layout)).getChildAt(0));
        screenshot("balance-sheet-chart", null);
        // 變現比：兩個比率各在其欄名之下：現金 24800 / 流動資產 31820、應收帳款及票據 3000 / 資產 73408
        page.findViewById(R.id.the_cash).performClick();
        // After the switch, the row is accepted only once the old equity figure is gone and
        // exactly three cells are visible.
        assertTrue("first drawn row", until(() -> rows.getChildCount() > 0 && !texts(rows.getChildAt(0)).contains("|53134|") && LaidOut.cells(rows.getChildAt(0)).size() == 3));
        LaidOut.underHeads(page, rows.getChildAt(0), "季別", "現金佔流動資產比", "應收票據及帳款佔比");
        // 24800 / 31820 gives 77.94 %, and 3000 / 73408 gives 4.09 %.
        assertEquals("3Q2025|77.94|4.09|", shown(rows.getChildAt(0)));
        screenshot("balance-sheet-cash", null);
        // 資料表：第一列 (科目) 的三季值各在其季別欄名之下；權益總額 53134
        page.findViewById(R.id.the_year).performClick();
        // The table tab lists account rows, so the first drawn row is recognised by its
        // total-assets label.
        assertTrue("first drawn row", until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).contains("資產總額|")));
        LaidOut.underHeads(page, rows.getChildAt(0), "金額", "3Q2025", "2Q2025", "1Q2025");
        // Adapter position 6 is the equity row. The pattern allows non-digit text between the
        // label and 53134.
        String equity = texts(rows.getAdapter().getView(6, null, rows));
        assertTrue(equity, equity.matches(".*權益總額\\|[^0-9]*53134\\|.*"));
        screenshot("balance-sheet-table", null);
    }

    /** 現金流量表頁：走勢圖頁籤每季一列 (淨現金流 = 營業 + 投資 + 融資)，資料表頁籤以設定的科目名列出 (替身算出) */
    @Test
    public void cashFlowPageListsTheQuartersAndTheTableSubjects() throws Exception {
        // Group 1 position 3 is the cash flow page.
        ListView rows = nativePage("2330", "德瑞電", 1, 3, NativeCashFlowList.class);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewCashFlow2330"));
        // The chart tab lists seven quarters.
        assertEquals(7, rows.getAdapter().getCount());
        // afterhours.txt 2025Q3：營業 4269、投資 -3050、融資 -1350，淨現金流 -131
        String latest = texts(rows.getAdapter().getView(0, null, rows));
        // 4269 − 3050 − 1350 gives the net cash flow of −131.
        assertTrue(latest, latest.contains("-131|4269|-3050|-1350|"));
        View page = LaidOut.pageWith(rows, R.id.tab_layout);
        // 走勢圖整個在畫面內；「全部」鍵讀作全部，整個在畫面內，一行
        LaidOut.onScreen(((ViewGroup) page.findViewById(R.id.trend_layout)).getChildAt(0));
        TextView all = page.findViewById(R.id.the_all);
        assertEquals("全部", all.getText().toString());
        LaidOut.onScreen(all);
        // The "all" key must fit on one line.
        assertEquals(1, all.getLayout().getLineCount());
        // 畫出的第一列各格在一條線上，各在季別與四個圖例之下
        assertTrue(until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("3Q2025|-131|")));
        LaidOut.underHeads(page, rows.getChildAt(0), "季別", "淨現金流", "營業活動", "投資活動", "融資活動");
        // The table key is looked up from the root view. A single idle() suffices because the
        // switch works on data already loaded.
        rows.getRootView().findViewById(R.id.the_year).performClick();
        idle();
        // The table tab lists five account rows.
        assertEquals(5, rows.getAdapter().getCount());
        String first = texts(rows.getAdapter().getView(0, null, rows));
        assertTrue(first, first.contains("營業活動之淨現金流入(出)|4269|"));
        // 資料表：畫出的第一列 (科目) 的三季值各在其季別欄名之下
        assertTrue(until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("營業活動之淨現金流入(出)|4269|")));
        LaidOut.underHeads(page, rows.getChildAt(0), "金額", "3Q2025", "2Q2025", "1Q2025");
    }

    /** 基本資料頁 (電文走 GFQS QS=SpNewCompany)：公司資料各列以設定的欄名列出，實收資本額由替身依發行張數算出 */
    @Test
    public void baseDataPageListsTheCompanyData() throws Exception {
        // Group 2 position 0 is the company data page.
        ListView rows = nativePage("2330", "德瑞電", 2, 0, NativeStockBaseData.class);
        // This page is requested through a GFQS query with QS and stk fields rather than the Sp
        // names used by the other pages.
        assertTrue(server.received.toString(), server.received.toString().contains("QS=SpNewCompany;stk=2330;"));
        // Seven rows of company data are listed.
        assertEquals(7, rows.getAdapter().getCount());
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).startsWith("董事長|魏德家|"));
        // 發行 25930380 張 × 1000 股 × 面額 10 元
        assertTrue(texts(rows.getAdapter().getView(4, null, rows)).startsWith("實收資本額|2593.04億"));
        // 公司資料、聯絡資訊、產業分類三鈕並排在 tab_layout 之內；畫出的第一列欄名在左、其值在右，同一條線上
        View page = LaidOut.drawnPage(rows);
        // The three key rectangles are checked against the tab layout's rectangle, which must
        // contain each of them.
        Rect keys = LaidOut.at(page.findViewById(R.id.tab_layout));
        Rect[] key = {LaidOut.at(page.findViewById(R.id.company_data)), LaidOut.at(page.findViewById(R.id.commun_info)), LaidOut.at(page.findViewById(R.id.industry_type))};
        // Each key lies inside the tab layout at the first key's top, and each later key starts at
        // or right of the previous key's right edge.
        for (int i = 0; i < key.length; i++)
            assertTrue(key[i] + " in " + keys + " beside " + key[Math.max(i - 1, 0)], keys.contains(key[i]) && key[i].top == key[0].top && (i == 0 || key[i].left >= key[i - 1].right));
        View first = rows.getChildAt(0);
        Rect label = LaidOut.at(first.findViewById(R.id.item_title)), value = LaidOut.at(first.findViewById(R.id.item_content));
        assertEquals("董事長", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        // The value starts right of the label, and the label's vertical centre falls within the
        // value's height, so both read as one line.
        assertTrue(label + " beside " + value, value.left >= label.right && value.top <= label.centerY() && label.centerY() <= value.bottom);
    }
}
