/*
 * Robolectric tests that open each after-hours basic-analysis and chip page for one stock through
 * the NativeAfterViewV2 function. They check the rows each adapter produces and where the first
 * drawn row sits under its column heads. Each test starts a StandInServer with a fresh state
 * folder, connects the shared NetworkManager singleton to its quote port, then builds the
 * MyDrateto activity; stop tears the singleton down so the next test begins clean. nativePage
 * registers the stock, finds the page index in the menu's code list, opens the function and polls
 * until the requested list has rows. row and texts flatten a row's TextViews into one
 * pipe-separated string, which the assertions match by prefix or substring.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.function.nativeAfter.NativeBuyTreasuryStock;
import com.drateto.function.nativeAfter.NativeDirectorsQuality;
import com.drateto.function.nativeAfter.NativeHoldStockTrans;
import com.drateto.function.nativeAfter.NativeProjectionMarketingPortfolio;
import com.drateto.function.nativeAfter.NativeReleateProduct;
import com.drateto.function.nativeAfter.NativeStockADJornal;
import com.drateto.function.nativeAfter.NativeStockJurisdictionDistribution;
import com.drateto.function.nativeAfter.NativeSupportPressure;
import com.drateto.function.nativeAfter.NativeTransInvestInfo;
import com.drateto.function.nativeAfter.NativeXDXRDRList;
import com.drateto.function.util.Utility;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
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
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 個股盤後的基本分析與籌碼頁：以功能代碼 NativeAfterViewV2 開啟，頁籤依設定 (NATIVE_BASE / NATIVE_CHIP 的 n 代碼)，
 * 資料是替身依 afterhours.txt、warrants.txt 與日線算出的 SpNew… 回覆。
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBasePagesTest {

    /**
     * A new folder per test is handed to StandInServer as its writable state root, so what one
     * test causes on the server does not carry into the next.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * NetworkManager is a process-wide singleton, so its listeners, sockets and timers outlive a
     * test unless stop clears them.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    @Before
    public void start() throws Exception {
        // Every server port is requested as "0", and the client is later pointed at whatever quote
        // port server.port reports, not at a fixed number.
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        // The network layer is set up and connected to server "S" before the activity is built, so
        // the pages the activity opens find a live quote connection.
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        // The listener releases this latch on the first CONNECTED status for "S"; the await below
        // fails the test if that does not happen within 30 seconds.
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                // Status changes for other servers, or other states of "S", leave the latch
                // untouched.
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        // A fixed ANDROID_ID is written into secure settings before the activity starts, so code
        // that reads the device id at startup gets a set value in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        // setup drives the activity through create, start and resume; idle then runs whatever
        // those steps posted to the main looper.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    /**
     * Undoes start: clears the singleton's observers and sockets and finishes it, then stops the
     * server last.
     */
    @After
    public void stop() {
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /**
     * Runs all tasks currently due on Robolectric's main looper without advancing its clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 以功能代碼開啟個股盤後 (NativeAfterViewV2) 的頁籤群 (設定的 DETAIL_MENU_V3 移位後：0 籌碼、2 基本分析) 中代碼為 function 的頁，
     * 等到該頁 (type) 的清單 listId 有資料
     */
    private AdapterView<?> nativePage(int group, String menu, String function, Class<?> type, int listId) throws Exception {
        // The stock is registered as a one-item composite set at position 0, the set the
        // after-hours page pages through.
        STKItem stock = new STKItem();
        stock.code = "2330";
        stock.name = "德瑞電";
        stock.marketType = "01";
        ArrayList<STKItem> list = new ArrayList<>();
        list.add(stock);
        Bundle composite = new Bundle();
        composite.putParcelableArrayList("ItemSet", list);
        composite.putInt("ItemPosition", 0);
        Utility.addCompositeItem(composite);
        // The page index is the position of the function code in the comma-separated "<menu>_Code"
        // property. With a list such as n01,n03,n04 and function n03 the index is 1; a missing
        // code gives -1, which the next assertion rejects.
        int position = Arrays.asList(CommonUtility.getConfigProperties(activity).getProperty(menu + "_Code").split(",")).indexOf(function);
        assertTrue(function + " in " + menu, position >= 0);
        Bundle config = new Bundle();
        config.putString("stkID", "2330");
        config.putInt("NativeCurrentPage", group);
        config.putInt("NativePosition", position);
        config.putBoolean("isNeedCreateSlidingView", false);
        config.putBoolean("isshowStockmenu", true);
        activity.openFunction("NativeAfterViewV2", config);
        idle();
        final Fragment shown = activity.getCurrentFragment();
        assertTrue("current: " + shown, shown instanceof NewStockDetail_NativeAfterViewV2);
        AdapterView<?> rows = null;
        // Polls up to 300 times with a 100 ms sleep, about 30 seconds, until a page of the given
        // type has a list with at least one adapter row. The search goes exactly two levels down,
        // through the shown fragment's children and then theirs, and keeps the last match.
        for (int i = 0; i < 300 && (rows == null || rows.getAdapter() == null || rows.getAdapter().getCount() == 0); i++) {
            idle();
            for (Fragment content : shown.getChildFragmentManager().getFragments())
                for (Fragment page : content.getChildFragmentManager().getFragments())
                    if (type.isInstance(page) && page.getView() != null) rows = page.getView().findViewById(listId);
            // The real sleep gives the network thread time to deliver the reply, since idle alone
            // only runs main-thread work.
            Thread.sleep(100);
        }
        assertNotNull(type.getSimpleName(), rows);
        // The message carries server.received, so a timeout shows which requests reached the
        // server.
        assertTrue(server.received.toString(), rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // 回覆在網路執行緒填入後，畫面由主執行緒的 handler 更新
        idle();
        return rows;
    }

    /**
     * Depth-first walk that appends each TextView's text followed by "|"; other leaf views add
     * nothing. A row with 18 and 0 in two text cells flattens to "18|0|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Asks the adapter for a new view with no recycled view, so the string shows the adapter's
     * data for that position whether or not the row is drawn.
     */
    private static String row(AdapterView<?> rows, int position) {
        return texts(rows.getAdapter().getView(position, null, rows));
    }

    /** 清單畫出的第一個有項目與值兩格的列：兩格整個看得見，值在項目右邊，同一條線上 */
    private void besideOnOneLine(AdapterView<?> rows) throws Exception {
        // Polls the drawn children for up to about 30 seconds, taking the first row in which
        // LaidOut.cells finds exactly two cells; rows with any other count are skipped.
        View pair = null;
        for (int i = 0; i < 300 && pair == null; i++) {
            idle();
            for (int c = 0; c < rows.getChildCount() && pair == null; c++) if (LaidOut.cells(rows.getChildAt(c)).size() == 2) pair = rows.getChildAt(c);
            if (pair == null) Thread.sleep(100);
        }
        assertNotNull("a drawn row of label and value", pair);
        TextView label = LaidOut.cells(pair).get(0), value = LaidOut.cells(pair).get(1);
        LaidOut.onScreen(label);
        LaidOut.onScreen(value);
        android.graphics.Rect l = LaidOut.at(label), v = LaidOut.at(value);
        // The value must start at or right of the label's right edge, and the label's vertical
        // centre must fall between the value's top and bottom.
        assertTrue(label.getText() + " " + l + " beside " + value.getText() + " " + v, v.left >= l.right && v.top <= l.centerY() && l.centerY() <= v.bottom);
    }

    /** 除權除息：DIV 列依除權息日新的在前，合計由替身相加 */
    @Test
    public void exRightsPageListsTheExDatesNewestFirst() throws Exception {
        AdapterView<?> rows = nativePage(2, "NATIVE_BASE", "n03", NativeXDXRDRList.class, R.id.basedata_listview);
        // Proves the page sent the ex-rights request for stock 2330 before its rows are checked.
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewExInter23301"));
        assertEquals(3, rows.getAdapter().getCount());
        // The prefix pins the newest-first order and the first five cells; later cells are not
        // checked.
        assertTrue(row(rows, 0), row(rows, 0).startsWith("2025/06/12|18|0|0|18|"));
    }

    /** 支撐壓力：價位由高而低，成交價一列 (日線的今天) 夾在均價與高低點之間 */
    @Test
    public void supportPressurePageOrdersTheLevelsAroundTheDealPrice() throws Exception {
        AdapterView<?> rows = nativePage(2, "NATIVE_BASE", "n01", NativeSupportPressure.class, R.id.basedata_listview);
        // Starting from Double.MAX_VALUE lets the first row pass; each later price must be
        // strictly lower, so two equal adjacent levels also fail.
        double last = Double.MAX_VALUE;
        boolean deal = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The pipe is escaped because split takes a regular expression; cells[0] is the price
            // and cells[1] the indicator text.
            String[] cells = row(rows, i).split("\\|");
            double price = Double.parseDouble(cells[0]);
            assertTrue(row(rows, i), price < last);
            last = price;
            // Any row whose indicator mentions 成交價 sets the flag, which must be set once the loop
            // ends.
            deal |= cells[1].contains("成交價");
        }
        assertTrue(deal);
        // 畫出的第一列：價位與指標並排在一條線上，各在此頁的「關卡價位」「指標」之下
        View page = LaidOut.drawnPage(rows);
        LaidOut.underHeads(page, rows.getChildAt(0), "關卡價位", "指標");
    }

    /** 產銷組合 (當月)：最近一月的各產品，比例 = 產品營收 / 該月合計 */
    @Test
    public void productMixPageShowsTheLatestMonthShares() throws Exception {
        AdapterView<?> rows = nativePage(2, "NATIVE_BASE", "n04", NativeProjectionMarketingPortfolio.class, R.id.basedata_listview);
        assertEquals(3, rows.getAdapter().getCount());
        // 2025/11：晶圓代工 291431700 / 323813000
        String first = row(rows, 0);
        // The share is exactly 0.9, shown as 90 %.
        assertTrue(first, first.contains("晶圓代工|291431700|90 %|"));
        // 當月、年度兩鈕並排在 tab_layout 之內；畫出的第一列三格並排在一條線上，各在年月、金額、比例之下
        View page = LaidOut.drawnPage(rows);
        Rect keys = LaidOut.at(page.findViewById(R.id.tab_layout)), month = LaidOut.at(page.findViewById(R.id.the_month)), year = LaidOut.at(page.findViewById(R.id.the_year));
        // Both buttons must lie inside the tab_layout rectangle and share one top edge, and the
        // year button must start at or right of the month button's right edge.
        assertTrue(month + " " + year + " in " + keys, keys.contains(month) && keys.contains(year) && month.top == year.top && year.left >= month.right);
        LaidOut.underHeads(page, rows.getChildAt(0), "2025年11月", "金額(千)", "比例");
    }

    /** 相關產品：以此股為標的的權證，認購在前 */
    @Test
    public void relatedProductsPageListsTheWarrantsOfTheStock() throws Exception {
        AdapterView<?> rows = nativePage(2, "NATIVE_BASE", "n25", NativeReleateProduct.class, R.id.warrants_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewStock23301"));
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(row(rows, 0), row(rows, 0).startsWith("德瑞電德01購|認購|600|"));
        // 畫出的第一列：名稱、類型、履約價、最後交易日並排在各自的欄名下
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertTrue("drawn rows", rows.getChildCount() > 0);
        // The list's parent is passed as the area searched for the column heads.
        LaidOut.underHeads((View) rows.getParent(), rows.getChildAt(0), "權證名稱", "類型", "履約價", "最後交易日");
    }

    /** 轉投資：帳面金額、持股比例由替身依原始投資與持股算出 (預設欄為本期認列與持股數) */
    @Test
    public void investeesPageListsTheCompanies() throws Exception {
        AdapterView<?> rows = nativePage(2, "NATIVE_BASE", "n05", NativeTransInvestInfo.class, R.id.basedata_listview);
        assertEquals(4, rows.getAdapter().getCount());
        String second = row(rows, 1);
        // Cells are matched with their surrounding pipes, so a number cannot match as part of a
        // longer one.
        assertTrue(second, second.contains("德積電日本|") && second.contains("|-182300|") && second.contains("|1050000|"));
        // 畫出的第一列四格並排在一條線上，依序在此頁的四個欄名之下
        View page = LaidOut.drawnPage(rows);
        LaidOut.underHeads(page, rows.getChildAt(0), "轉投資公司", "本期認列(千元)", "持股數(千股)", "評價法");
    }

    /** 個股紀事：新的在前，除權息一則由最近的股利列加上，未定日期的列在最後並顯示「暫無」 */
    @Test
    public void journalPageListsTheEventsWithTheExDividend() throws Exception {
        AdapterView<?> rows = nativePage(2, "NATIVE_BASE", "n24", NativeStockADJornal.class, R.id.adjornal_listview);
        assertEquals(4, rows.getAdapter().getCount());
        assertTrue(row(rows, 1), row(rows, 1).startsWith("除權息|2025/06/12|"));
        assertTrue(row(rows, 3), row(rows, 3).startsWith("現金增資|暫無|"));
        // 畫出的第一列：事件與日期並排一列
        besideOnOneLine(rows);
    }

    /** 董監質設：依年分組，新的在前；累積設質為該設質人至該日的設質減解質 (股) */
    @Test
    public void pledgesPageGroupsTheChangesByYear() throws Exception {
        AdapterView<?> rows = nativePage(0, "NATIVE_CHIP", "n10", NativeDirectorsQuality.class, R.id.adjornal_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewPStk2330"));
        // 2025 組 4 筆、2024 組 1 筆
        assertEquals(7, rows.getAdapter().getCount());
        // Row 0 is the header of the newest year, so the first change is row 1.
        assertTrue(row(rows, 0), row(rows, 0).startsWith("2025|"));
        String released = row(rows, 1);
        assertTrue(released, released.startsWith("11/18|0|500000|魏德家|"));
        // 畫出的第一筆 (2025 組之下)：日期、設質、解質、設質人並排在各自的欄名下
        for (int i = 0; i < 300 && !(rows.getChildCount() > 1 && rows.getChildAt(1).getWidth() > 0); i++) {
            idle();
            Thread.sleep(100);
        }
        View page = LaidOut.pageWith(rows, R.id.teb_layout);
        // Row 1 is measured because row 0 is the year header, not a change with these four cells.
        LaidOut.underHeads(page, rows.getChildAt(1), "異動日期", "設質股數", "解質股數", "設質人");
    }

    /** 股權分散 (明細)：各類股東，比例為張數佔各類合計 */
    @Test
    public void ownershipPageListsTheHolderClassesWithTheirShare() throws Exception {
        AdapterView<?> rows = nativePage(0, "NATIVE_CHIP", "n14", NativeStockJurisdictionDistribution.class, R.id.basedata_listview);
        assertEquals(6, rows.getAdapter().getCount());
        // 19619450 / 25930380 = 75.66 %
        String foreign = row(rows, 5);
        // Only the prefix 75.6 is required here; the exact second decimal is left to the next
        // test.
        assertTrue(foreign, foreign.startsWith("僑外投資|5630|19619450|75.6"));
        // 明細的清單畫出各列，第一列四格並排在欄名下
        for (int i = 0; i < 300 && !(rows.getChildCount() > 0 && rows.getChildAt(0).getHeight() > 0); i++) {
            idle();
            Thread.sleep(100);
        }
        // Repeats the wait's condition as an assertion, so a timeout fails with the list's height
        // in the message.
        assertTrue("rows drawn: " + rows.getHeight(), rows.getChildCount() > 0 && rows.getChildAt(0).getHeight() > 0);
        // The list's grandparent is the area searched for the four heads.
        LaidOut.underHeads((View) rows.getParent().getParent(), rows.getChildAt(0), "股東類別", "人數", "張數", "比例");
    }

    /** 股權分散 (明細)：比例照替身送來的兩位小數列出 */
    @Test
    public void ownershipPageShowsTheShareAsSent() throws Exception {
        AdapterView<?> rows = nativePage(0, "NATIVE_CHIP", "n14", NativeStockJurisdictionDistribution.class, R.id.basedata_listview);
        // 2489000 / 25930380 = 9.60 %，19619450 / 25930380 = 75.66 %
        assertTrue(row(rows, 4), row(rows, 4).startsWith("本國自然人|1250320|2489000|9.60%|"));
        // Both shares are matched to exactly two decimals with the percent sign attached.
        assertTrue(row(rows, 5), row(rows, 5).startsWith("僑外投資|5630|19619450|75.66%|"));
    }

    /** 股權異動：依年分組，轉讓股數 = 張數 × 1000 */
    @Test
    public void transfersPageListsTheDeclaredTransfers() throws Exception {
        AdapterView<?> rows = nativePage(0, "NATIVE_CHIP", "n09", NativeHoldStockTrans.class, R.id.adjornal_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewTransStk2330"));
        assertEquals(5, rows.getAdapter().getCount());
        // Row 1 is the first transfer under the first year header; 300000 shares is 300 lots ×
        // 1000.
        assertTrue(row(rows, 1), row(rows, 1).startsWith("08/22|贈與|300000|劉德仁|"));
        // 畫出的第一筆 (年之下)：日期、方式、股數、申報人並排在各自的欄名下
        for (int i = 0; i < 300 && !(rows.getChildCount() > 1 && rows.getChildAt(1).getWidth() > 0); i++) {
            idle();
            Thread.sleep(100);
        }
        View page = LaidOut.pageWith(rows, R.id.teb_layout);
        LaidOut.underHeads(page, rows.getChildAt(1), "申報日期", "轉讓方式", "轉讓股數", "申報人");
    }

    /** 庫藏股：每次決議一組，新的在前；執行率與均價由替身算出 */
    @Test
    public void treasuryPageShowsTheBuybacksWithTheirRates() throws Exception {
        AdapterView<?> rows = nativePage(0, "NATIVE_CHIP", "n11", NativeBuyTreasuryStock.class, R.id.adjornal_listview);
        // Row 0 heads the newest resolution group; its label and date share one TextView,
        // separated by two spaces.
        assertTrue(row(rows, 0), row(rows, 0).startsWith("決議日期  2025/02/11|"));
        StringBuilder all = new StringBuilder();
        // All rows are joined, so the rate and average-price items are found wherever they fall in
        // their group.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) all.append(row(rows, i));
        assertTrue(all.toString(), all.toString().contains("執行率|98.67%|") && all.toString().contains("每股買回均價|560 元|"));
        // 畫出的項目列：項目與其值並排一列
        besideOnOneLine(rows);
    }
}
