/*
 * Drives one stock's after-market finance pages against a local StandInServer, and the popup that
 * each page's All button opens. Each test opens a tab of NativeAfterViewV2 through nativePage and
 * waits for its list to fill. It then reads rows as pipe-joined text, or opens the popup and reads
 * its expandable table. Setup connects the shared NetworkManager to the server's quote port before
 * the activity is built, and teardown empties that singleton and stops the server. Helpers idle
 * the main looper between steps, and until keeps polling while the server's replies are handled on
 * the main thread.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.function.nativeAfter.NativeBalanceSheetList;
import com.drateto.function.nativeAfter.NativeCashFlowList;
import com.drateto.function.nativeAfter.NativeOperatingCapacityList;
import com.drateto.function.nativeAfter.NativeProfitAblilityList;
import com.drateto.function.nativeAfter.NativeProfitLossList;
import com.drateto.function.nativeAfter.NativeSolvencyList;
import com.drateto.function.util.Utility;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 財務報表：個股盤後的財務頁 (損益表、獲利能力、償債能力、經營能力) 與其「全部」鈕開出的財務報表彈窗 (Stockinfo_Financial_*)，
 * 兩者讀替身主機同一份 SpNew… 回覆 (root.item 每期一列：yq 季別、t 單季 A / 累計 B、a 起各欄)。資產負債表與現金流量表頁見 AfterMarketScreensTest。
 */
@RunWith(RobolectricTestRunner.class)
public class FinancialStatementsTest {

    /**
     * Each test gets a fresh folder that the StandInServer uses as its writable state directory.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * NetworkManager is a process-wide singleton, so every test configures it again in start and
     * empties it in stop.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // Every service is asked for port 0, and the port actually bound is read back with
        // server.port, as is done for quote two lines below.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        // The listener is registered before connect so the CONNECTED event cannot be missed, and
        // the latch opens only when that event names server S.
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        // Setup fails after 30 seconds without a connection, instead of letting later requests
        // hang.
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        // A fixed Android ID is stored before the activity is built, so the value read at startup
        // is the same in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        // setup() moves the activity through create, start and resume, and idle then runs what
        // those steps posted to the main looper.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    @After
    public void stop() {
        // The singleton is emptied and finished before the server stops, so the next test's start
        // works on a bare manager.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        // Runs every task queued on the Robolectric main looper up to now, which is when replies
        // posted from network threads get handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 主執行緒與替身主機往返，直到條件成立 (至多 30 秒) */
    private boolean until(Callable<Boolean> check) throws Exception {
        // 300 rounds of idle plus a 100 ms sleep bound the wait at about 30 seconds, and the check
        // runs right after each idle so a freshly handled reply is seen.
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private Fragment open(String code, Bundle config) {
        // Opens the function by its code and returns the fragment that became current, failing if
        // it is missing or has no view; the code doubles as the assertion message.
        activity.openFunction(code, config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    /** 以功能代碼開啟個股盤後 (NativeAfterViewV2) 的財務分析頁籤第 position 頁 (type)，等到其清單有資料 */
    private Fragment nativePage(int position, Class<?> type) throws Exception {
        // The single stock is registered as a one-item composite set at position 0 before the page
        // opens.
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
        Bundle config = new Bundle();
        config.putString("stkID", "2330");
        // 設定的財務分析頁籤 (NATIVE_FINANCE)：月營收、損益表、資產負債表、現金流量表、獲利能力、償債能力、經營能力
        config.putInt("NativeCurrentPage", 1);
        // Tests pass 1 for profit and loss, 2 for the balance sheet, 3 for cash flow, 4 for
        // profitability, 5 for solvency and 6 for operating capacity.
        config.putInt("NativePosition", position);
        config.putBoolean("isNeedCreateSlidingView", false);
        config.putBoolean("isshowStockmenu", true);
        final Fragment shown = open("NativeAfterViewV2", config);
        assertTrue("current: " + shown, shown instanceof NewStockDetail_NativeAfterViewV2);
        final Fragment[] found = new Fragment[1];
        // The wanted page sits two fragment levels down, inside a content fragment of
        // NativeAfterViewV2. The search is repeated each round because pages attach later, and the
        // last matching page that has a view wins.
        boolean listed = until(() -> {
            for (Fragment content : shown.getChildFragmentManager().getFragments())
                for (Fragment page : content.getChildFragmentManager().getFragments())
                    if (type.isInstance(page) && page.getView() != null) found[0] = page;
            ListView rows = found[0] == null ? null : found[0].getView().findViewById(R.id.basedata_listview);
            // The page is ready only once its basedata_listview has an adapter with at least one
            // row.
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
        });
        // On timeout the message lists every request the server received, which shows whether the
        // page's query went out at all.
        assertTrue(server.received.toString(), listed);
        return found[0];
    }

    private static ListView rows(Fragment page) {
        return page.getView().findViewById(R.id.basedata_listview);
    }

    /**
     * Depth-first dump of every TextView's text, each followed by a bar; a row holding 3Q2025 and
     * 5867 becomes "3Q2025|5867|", the form the startsWith checks match.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** 清單第 i 列的文字 */
    private static String row(ListView rows, int i) {
        // Builds a fresh view for row i from the adapter, so rows that are not laid out on screen
        // can be read too.
        return texts(rows.getAdapter().getView(i, null, rows));
    }

    /** 頁上「全部」鈕開出財務報表彈窗：等到表格有資料，回傳其表格 */
    private ExpandableListView popup(Fragment page) throws Exception {
        // the_all opens a PopupWindow; Robolectric keeps the latest one, and its expanablelistview
        // fills once the popup's own request is answered.
        page.getView().findViewById(R.id.the_all).performClick();
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        final ExpandableListView table = window.getContentView().findViewById(R.id.expanablelistview);
        assertTrue(server.received.toString(), until(() -> table.getExpandableListAdapter() != null && table.getExpandableListAdapter().getGroupCount() > 0));
        return table;
    }

    /**
     * Pre-order search returning the first view of the given type, or null if the tree has none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 彈窗的期別選單 (當季合併、累計合併) 選第 i 項 */
    private void choose(ExpandableListView table, int i) {
        // The period menu opens as a Dialog, and the first ListView in its decor holds the
        // choices, so index 1 is cumulative consolidated.
        table.getRootView().findViewById(R.id.spinner_item_text).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = find(menu.getWindow().getDecorView(), ListView.class);
        // performItemClick needs a row view, so one is built from the adapter for position i, and
        // i also serves as the row id.
        items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        idle();
    }

    /** 彈窗表頭的各期 (yq) */
    private static String periods(ExpandableListView table) {
        // title_column_data holds the period headings, dumped as "3Q2025|2Q2025|...".
        return texts(table.getRootView().findViewById(R.id.title_column_data));
    }

    /** 彈窗第 i 列：科目名稱與各期的值 */
    private static String line(ExpandableListView table, int i) {
        ExpandableListAdapter adapter = table.getExpandableListAdapter();
        // The name comes from text_name in a freshly built group view and the values from
        // getGroup, giving "營業收入=[9899, 9338, ...]" through the list's toString.
        View v = adapter.getGroupView(i, true, null, table);
        return ((TextView) v.findViewById(R.id.text_name)).getText() + "=" + adapter.getGroup(i);
    }

    /** 損益表頁：走勢圖頁籤每季一列 (新的在前)，毛利、營業利益、稅後淨利由替身依損益表列算出 */
    @Test
    public void profitLossPageListsTheQuartersProfits() throws Exception {
        Fragment page = nativePage(1, NativeProfitLossList.class);
        ListView rows = rows(page);
        // The server must have received the profit request carrying stock 2330.
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewProfit23301"));
        // Seven quarters, newest first.
        assertEquals(7, rows.getAdapter().getCount());
        // afterhours.txt 2025Q3：營收 9899、成本 4032、費用 880、業外 200、所得稅 880
        String latest = row(rows, 0);
        // Traced from the quarter's rows: gross profit 9899 − 4032 = 5867, operating profit 5867 −
        // 880 = 4987, net 4987 + 200 − 880 = 4307.
        assertTrue(latest, latest.startsWith("3Q2025|5867|4987|4307|"));
        // 走勢圖頁籤：畫出的第一列各格在一條線上，各在季別與圖例 (營業毛利、營業淨利、稅後淨利) 之下；圖整個在畫面內
        assertTrue("first drawn row", until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("3Q2025|")));
        LaidOut.underHeads(page.getView(), rows.getChildAt(0), "季別", "營業毛利", "營業淨利", "稅後淨利");
        LaidOut.onScreen(((ViewGroup) page.getView().findViewById(R.id.trend_layout)).getChildAt(0));
        // 資料表頁籤：第一列 (營業收入) 的三季值各在其季別欄名之下
        page.getView().findViewById(R.id.the_year).performClick();
        assertTrue("first drawn row", until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).contains("營業收入|9899|")));
        LaidOut.underHeads(page.getView(), rows.getChildAt(0), "金額", "3Q2025", "2Q2025", "1Q2025");
    }

    /** 損益表彈窗：每季一欄，列為 a、b、c、e… (跳過 d)，每股盈餘由稅後淨利與發行張數算出；累計合併換成 t 為 B 的各期 */
    @Test
    public void incomeStatementPopupShowsTheQuarterColumns() throws Exception {
        ExpandableListView table = popup(nativePage(1, NativeProfitLossList.class));
        assertTrue(periods(table), periods(table).startsWith("3Q2025|2Q2025|1Q2025|"));
        assertEquals(10, table.getExpandableListAdapter().getGroupCount());
        assertTrue(line(table, 0), line(table, 0).startsWith("營業收入=[9899, 9338, 8393,"));
        assertTrue(line(table, 3), line(table, 3).startsWith("營業費用=[880, 850,"));
        // 4307 億 / 25930380 張
        assertTrue(line(table, 9), line(table, 9).startsWith("每股盈餘(元)=[16.61,"));
        // 累計合併：t 為 B 的各期 (同年至該季相加)
        choose(table, 1);
        // Cumulative adds up the quarters of the same year: 9899 + 9338 + 8393 = 27630, 9338 +
        // 8393 = 17731, and Q1 stays 8393.
        assertTrue(line(table, 0), line(table, 0).startsWith("營業收入=[27630, 17731, 8393,"));
        // 表頭的「金額」改選「百分比」：重新取得資料後，表頭仍是一組各期
        table.getRootView().findViewById(R.id.title_column_name).performClick();
        idle();
        ListView subjects = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        subjects.performItemClick(subjects.getAdapter().getView(1, null, subjects), 1, 1);
        assertTrue(server.received.toString(), until(() -> line(table, 0).startsWith("營業收入=[100")));
        String heads = periods(table);
        assertTrue(heads, heads.startsWith("3Q2025|2Q2025|1Q2025|"));
        // Equal indexOf and lastIndexOf mean the refetch replaced the headings rather than adding
        // a second set.
        assertEquals(heads, heads.indexOf("3Q2025|"), heads.lastIndexOf("3Q2025|"));
    }

    /** 資產負債表彈窗：一季一欄，十八列 a 至 r，流動比率由替身算出 */
    @Test
    public void balanceSheetPopupShowsTheWholeSheet() throws Exception {
        ExpandableListView table = popup(nativePage(2, NativeBalanceSheetList.class));
        assertTrue(periods(table), periods(table).startsWith("3Q2025|2Q2025|1Q2025|4Q2024|"));
        assertEquals(18, table.getExpandableListAdapter().getGroupCount());
        // Current assets 31820 are the numerator of the current ratio on row 16.
        assertTrue(line(table, 3), line(table, 3).startsWith("流動資產=[31820, 30415,"));
        // Equity 53134 is the same figure the return-on-equity row divides by.
        assertTrue(line(table, 15), line(table, 15).startsWith("權益總額=[53134,"));
        assertTrue(line(table, 16), line(table, 16).startsWith("流動比率(%)=[298.53,"));
    }

    /** 現金流量表彈窗：本期增減 = 三項活動相加、自由現金流 = 營業 + 投資 */
    @Test
    public void cashFlowPopupShowsTheNetAndFreeCashFlow() throws Exception {
        ExpandableListView table = popup(nativePage(3, NativeCashFlowList.class));
        assertTrue(periods(table), periods(table).startsWith("3Q2025|2Q2025|"));
        // -131 is the sum of the operating, investing and financing lines for 3Q2025.
        assertTrue(line(table, 3), line(table, 3).startsWith("本期現金及約當現金增減數=[-131, 93,"));
        // 1219 is operating plus investing cash flow alone, leaving financing out.
        assertTrue(line(table, 4), line(table, 4).startsWith("自由現金流量=[1219, 1390,"));
    }

    /** 獲利能力頁：各季的毛利率、營業利益率、稅前與稅後淨利率及每股稅後淨利 (替身依損益表與資產負債表算出) */
    @Test
    public void profitabilityPageListsTheMargins() throws Exception {
        Fragment page = nativePage(4, NativeProfitAblilityList.class);
        ListView rows = rows(page);
        // The server must have received the profitability ratio request for 2330.
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewFinRatio12330"));
        assertEquals(4, rows.getAdapter().getCount());
        String latest = row(rows, 0);
        // 59.27 = 5867 / 9899 gross margin, 43.51 = 4307 / 9899 net margin, and 16.61 is the EPS
        // traced above.
        assertTrue(latest, latest.startsWith("3Q2025|59.27") && latest.contains("43.51") && latest.contains("16.61"));
        // 利潤比率：圖整個在畫面內；畫出的第一列各格在一條線上，各在季別與五個圖例之下
        LaidOut.onScreen(((ViewGroup) page.getView().findViewById(R.id.trend_layout)).getChildAt(0));
        assertTrue(until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("3Q2025|59.27")));
        LaidOut.underHeads(page.getView(), rows.getChildAt(0), "季別", "毛利率", "營益率", "稅前淨利率", "稅後淨利率", "EPS(元)");
        // 報酬比率：其圖整個在畫面內；資產報酬率、股東權益報酬率各在其圖例之下
        page.getView().findViewById(R.id.the_year).performClick();
        assertTrue(until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("3Q2025|5.87")));
        LaidOut.onScreen(((ViewGroup) page.getView().findViewById(R.id.profit_rate_layout)).getChildAt(0));
        LaidOut.underHeads(page.getView(), rows.getChildAt(0), "季別", "資產報酬率", "股東權益報酬率");
    }

    /** 獲利能力彈窗：獲利五列之後為資產報酬率與股東權益報酬率 (稅後淨利 / 期末資產、權益) */
    @Test
    public void profitabilityPopupShowsTheReturns() throws Exception {
        ExpandableListView table = popup(nativePage(4, NativeProfitAblilityList.class));
        assertEquals(7, table.getExpandableListAdapter().getGroupCount());
        assertTrue(line(table, 4), line(table, 4).startsWith("每股稅後淨利(元)=[16.61,"));
        assertTrue(line(table, 5), line(table, 5).startsWith("資產報酬率(%)=[5.87,"));
        // 8.11 = 4307 / 53134 equity, in percent, the equity shown in the balance-sheet popup.
        assertTrue(line(table, 6), line(table, 6).startsWith("股東權益報酬率(%)=[8.11,"));
    }

    /** 償債能力頁：流動比率、速動比率 (扣除存貨)、負債比率 */
    @Test
    public void solvencyPageListsTheRatios() throws Exception {
        Fragment page = nativePage(5, NativeSolvencyList.class);
        ListView rows = rows(page);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewFinRatio22330"));
        String latest = row(rows, 0);
        // The quick ratio leaves out inventory 3050 over the same current liabilities: 298.53 ×
        // (31820 − 3050) / 31820 ≈ 269.91.
        assertTrue(latest, latest.startsWith("3Q2025|298.53") && latest.contains("269.91") && latest.contains("27.62"));
        // 有資料時不顯示無資料；圖整個在畫面內；畫出的第一列各格在一條線上，各在季別與三個圖例之下
        for (TextView shown : LaidOut.cells(page.getView())) assertTrue(shown.getText().toString(), !shown.getText().toString().equals("無資料"));
        LaidOut.onScreen(((ViewGroup) page.getView().findViewById(R.id.trend_layout)).getChildAt(0));
        assertTrue(until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("3Q2025|298.53")));
        LaidOut.underHeads(page.getView(), rows.getChildAt(0), "季別", "流動比率", "速動比率", "負債比率");
    }

    /** 償債能力彈窗：三列比率，每季一欄 */
    @Test
    public void solvencyPopupShowsTheQuickRatio() throws Exception {
        ExpandableListView table = popup(nativePage(5, NativeSolvencyList.class));
        assertEquals(3, table.getExpandableListAdapter().getGroupCount());
        assertTrue(line(table, 1), line(table, 1).startsWith("速動比率(%)=[269.91, 267.4, 278.73, 270.95"));
    }

    /** 經營能力頁：成長率頁籤，只列有去年同季損益的季別，營收成長率對去年同季 */
    @Test
    public void operatingCapacityPageListsTheGrowth() throws Exception {
        Fragment page = nativePage(6, NativeOperatingCapacityList.class);
        ListView rows = rows(page);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewFinRatio32330"));
        // Only three quarters have a growth row.
        assertEquals(3, rows.getAdapter().getCount());
        // 9899 對 2024Q3 的 7596
        String latest = row(rows, 0);
        // (9899 / 7596 − 1) × 100 ≈ 30.32.
        assertTrue(latest, latest.startsWith("3Q2025|30.32"));
        // 畫出的第一列依圖例：營業收入、營業利益 (4987 對 3544)、稅前淨利 (5187 對 3704)、稅後淨利 (4307 對 3144) 的成長率與 EPS (4307 億 / 25930380 張)，
        // 各在季/% 與五個圖例之下；圖整個在畫面內
        assertTrue("first drawn row", until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("3Q2025|30.32")));
        // After 30.32 come 40.72 = 4987 / 3544 − 1, 40.04 = 5187 / 3704 − 1 and 36.99 = 4307 /
        // 3144 − 1, all in percent, then EPS 16.61.
        assertTrue(texts(rows.getChildAt(0)), texts(rows.getChildAt(0)).startsWith("3Q2025|30.32|40.72|40.04|36.99|16.61|"));
        LaidOut.underHeads(page.getView(), rows.getChildAt(0), "季/%", "營業收入", "營收利益", "稅前淨利", "稅後淨利", "EPS(元)");
        View chart = ((ViewGroup) page.getView().findViewById(R.id.trend_layout)).getChildAt(0);
        LaidOut.onScreen(chart);
        // 圖畫四條成長率線 (每季五個值，前四個)：最新一季在最右欄
        java.lang.reflect.Field values = com.drateto.widget.nativeafter.NativeAfterBaseChartView.class.getDeclaredField("leftValues");
        java.lang.reflect.Field valid = com.drateto.widget.nativeafter.NativeAfterBaseChartView.class.getDeclaredField("leftValid");
        values.setAccessible(true);
        valid.setAccessible(true);
        float[][] lines = (float[][]) values.get(chart);
        boolean[][] drawn = (boolean[][]) valid.get(chart);
        // Four lines of three quarters each, every point flagged as drawn.
        assertEquals(4, lines.length);
        float[] growth = {30.32f, 40.72f, 40.04f, 36.99f};
        for (int j = 0; j < growth.length; j++) {
            assertEquals(3, lines[j].length);
            for (int i = 0; i < 3; i++) assertTrue("line " + j + " season " + i, drawn[j][i]);
            // Slot 2 is the newest quarter, so each line ends at the value shown in the first row.
            assertEquals("line " + j, growth[j], lines[j][2], 0.001f);
        }
        // 週轉率頁籤：應收帳款 (9899 / 3000)、存貨 (4032 / 3050)、固定資產 (9899 / 35300)、總資產 (9899 / 73408) 各在其圖例之下
        page.getView().findViewById(R.id.the_year).performClick();
        assertTrue("first drawn row", until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("3Q2025|3.3|")));
        // 3.3 = 9899 / 3000, 1.32 = 4032 / 3050, 0.28 = 9899 / 35300, 0.13 = 9899 / 73408, each
        // rounded to two places.
        assertTrue(texts(rows.getChildAt(0)), texts(rows.getChildAt(0)).startsWith("3Q2025|3.3|1.32|0.28|0.13|"));
        LaidOut.underHeads(page.getView(), rows.getChildAt(0), "季別", "應收帳款", "存貨", "固定資產", "總資產");
        // 變現率頁籤：收現天數 (90 × 3000 / 9899)、售貨天數 (90 × 3050 / 4032) 各在其圖例之下
        page.getView().findViewById(R.id.the_cash).performClick();
        assertTrue("first drawn row", until(() -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).startsWith("3Q2025|27.28|")));
        // 27.28 = 90 × 3000 / 9899 and 68.08 = 90 × 3050 / 4032.
        assertTrue(texts(rows.getChildAt(0)), texts(rows.getChildAt(0)).startsWith("3Q2025|27.28|68.08|"));
        LaidOut.underHeads(page.getView(), rows.getChildAt(0), "季別", "平均收現天數", "平均售貨天數");
    }

    /** 經營能力彈窗：成長率、週轉率、變現天數三組，週轉率組的總資產週轉率 = 營收 / 資產總額 */
    @Test
    public void managementCapacityPopupGroupsTheRatios() throws Exception {
        ExpandableListView table = popup(nativePage(6, NativeOperatingCapacityList.class));
        ExpandableListAdapter adapter = table.getExpandableListAdapter();
        // Three groups, with the ratios as children: group 0 growth, group 1 turnover with four
        // rows, group 2 days.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("週轉率(次)", adapter.getGroup(1));
        assertEquals(4, adapter.getChildrenCount(1));
        View child = adapter.getChildView(1, 0, false, null, table);
        assertEquals("總資產週轉率", ((TextView) child.findViewById(R.id.text_name)).getText().toString());
        // getChild returns the values newest first, so total-asset turnover starts at 0.13, and
        // group 2's second child, days to sell, starts at 68.08.
        assertTrue(String.valueOf(adapter.getChild(1, 0)), String.valueOf(adapter.getChild(1, 0)).startsWith("[0.13,"));
        assertTrue(String.valueOf(adapter.getChild(2, 1)), String.valueOf(adapter.getChild(2, 1)).startsWith("[68.08,"));
    }
}
