/*
 * Robolectric tests, drawn with native graphics, that open the after-hours chip pages, the warrant
 * institution and broker pages, and tabs of the stock page's classic after-hours section. They
 * check adapter rows against values the server computes, and where drawn rows, heads and buttons
 * land. Each test starts a StandInServer, connects the shared NetworkManager to its quote port and
 * builds MyDrateto. stop restores the static showMode and drops the stored section tab before
 * tearing the network down. page and stockInfoTab open a function, search the fragment tree for a
 * page of the wanted type, and poll through until, which alternates idling with real sleeps, until
 * that page's list holds rows beyond its footers.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.function.nativeAfter.NativeBuyTreasuryStock;
import com.drateto.function.nativeAfter.NativeSpNewChip;
import com.drateto.function.nativeAfter.NativeSpNewDeposit;
import com.drateto.function.nativeAfter.NativeSpNewLoan;
import com.drateto.function.nativeAfter.NativeSpNewMDealer;
import com.drateto.function.nativeAfter.NativeSpNewMDealer_classical;
import com.drateto.function.nativeAfter.NativeSpNewWCorp;
import com.drateto.function.nativeAfter.NativeSpNewWDealer;
import com.drateto.function.nativeAfter.NativeSpNewWDealer_classical;
import com.drateto.function.nativeAfter.NativeSpNewWPrice;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 個股盤後的籌碼頁 (籌碼分布、融資融券、主力進出、集保庫存) 與權證頁 (法人進出、券商進出)：以功能代碼經主畫面開啟，資料由替身依 afterhours.txt 算出。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeChipPagesTest {

    /**
     * Each test gets its own state folder for the server.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * The singleton keeps listeners and sockets across tests unless stop clears them.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    @Before
    public void start() throws Exception {
        // As in the other suite, every port is requested as "0" and the client uses the quote port
        // the server reports.
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        // Released only by the first CONNECTED status for server "S".
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    /**
     * Captured when JUnit creates the test instance, before the test body runs, so stop can put
     * back the static mode that stockInfoTab switches to the classic version.
     */
    private final int showMode = CommonInfo.showMode;

    @After
    public void stop() {
        CommonInfo.showMode = showMode;
        // Removes the starting tab stockInfoTab stores, so one test's tab does not carry into the
        // next.
        AppInfo.info.remove(AppInfoKey.STOCKINFO_TAB);
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 主執行緒與替身主機往返，直到條件成立 (至多 30 秒) */
    private boolean until(Callable<Boolean> check) throws Exception {
        // At most 300 rounds of idle, check and a 100 ms sleep, roughly 30 seconds. It returns
        // false on timeout instead of failing, so each caller asserts with its own message.
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Same flattening as in the other suite: each TextView adds its text and "|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * A fresh view from the adapter for the position, independent of what is drawn.
     */
    private static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** 商品放入共用的商品組 (盤後頁的上下檔以此換) */
    private static STKItem composite(String code, String name, String type) {
        STKItem stock = new STKItem();
        stock.code = code;
        stock.name = name;
        stock.marketType = "01";
        // The type is set as given, so the warrant tests can pass the first WARRANT_ITEM entry.
        stock.type = type;
        ArrayList<STKItem> list = new ArrayList<>();
        list.add(stock);
        Bundle composite = new Bundle();
        composite.putParcelableArrayList("ItemSet", list);
        composite.putInt("ItemPosition", 0);
        Utility.addCompositeItem(composite);
        // Returned so callers can also put the same item into a config bundle.
        return stock;
    }

    /** 開啟功能，等到其下 (含子頁) 第一個 type 頁的清單 list 有資料 */
    private ListView page(String function, Bundle config, final Class<?> type, final int list) throws Exception {
        activity.openFunction(function, config);
        idle();
        final Fragment shown = activity.getCurrentFragment();
        assertNotNull(function, shown);
        // A one-element array lets the lambda hand the found list back out.
        final ListView[] rows = new ListView[1];
        boolean listed = until(() -> {
            List<Fragment> all = new ArrayList<>();
            all.add(shown);
            // Breadth-first walk: children are appended to the list being iterated by index, so
            // grandchildren are reached too. Only added fragments are expanded, because asking a
            // fragment that is not added for its child manager throws.
            for (int i = 0; i < all.size(); i++) if (all.get(i).isAdded()) all.addAll(all.get(i).getChildFragmentManager().getFragments());
            // Keeps the last page of the type whose view exists.
            for (Fragment f : all) if (type.isInstance(f) && f.getView() != null) rows[0] = f.getView().findViewById(list);
            // The count must exceed the footer count, so a list holding only footers still counts
            // as empty; one data row plus one footer gives 2 > 1.
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getCount() > rows[0].getFooterViewsCount();
        });
        assertTrue(server.received.toString(), listed);
        return rows[0];
    }

    /** 清單已畫出的第一列 (清單排好且有子列) */
    private View chipRowDrawn(final ListView list) throws Exception {
        // A child with nonzero width and height has been measured and laid out, so its position
        // can be compared with the heads.
        assertTrue("rows drawn", until(() -> list.getChildCount() > 0 && list.getChildAt(0).getWidth() > 0 && list.getChildAt(0).getHeight() > 0));
        return list.getChildAt(0);
    }

    /** 個股盤後 (NativeAfterViewV2) 籌碼分析群組的第 position 頁 */
    private ListView chipPage(int position, Class<?> type) throws Exception {
        // Most chip pages keep their rows in basedata_listview.
        return chipPage(position, type, R.id.basedata_listview);
    }

    private ListView chipPage(int position, Class<?> type, int list) throws Exception {
        // The composite set is registered before the page opens in group 0 at the given position.
        composite("2330", "德瑞電", "01");
        Bundle config = new Bundle();
        config.putString("stkID", "2330");
        // 設定的盤後頁籤依序為籌碼、財務、基本分析；籌碼分析的第 4 至 7 頁為籌碼分布、融資融券、主力進出、集保庫存
        config.putInt("NativeCurrentPage", 0);
        config.putInt("NativePosition", position);
        config.putBoolean("isNeedCreateSlidingView", false);
        config.putBoolean("isshowStockmenu", true);
        return page("NativeAfterViewV2", config, type, list);
    }

    /** 畫出視窗存成 target/name.png */
    private void screenshot(String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the window must already be laid out;
        // a zero width or height makes createBitmap throw.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there;
        // try-with-resources closes the stream even if compress fails.
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 庫藏股 (第 11 頁)：捲過兩次決議，九個項目各整個一行，在其列內、值在其右 */
    @Test
    public void treasuryPageShowsEachLabelWholeOnOneLine() throws Exception {
        // Position 10 is the eleventh page of the chip group, whose rows live in
        // adjornal_listview.
        ListView rows = chipPage(10, NativeBuyTreasuryStock.class, R.id.adjornal_listview);
        chipRowDrawn(rows);
        screenshot("treasury-labels");
        java.util.Set<String> seen = new java.util.TreeSet<>();
        // Up to 10 rounds: check every whole visible row, then scroll half a list height, until
        // all 9 labels are seen. The TreeSet keeps each label once, although rows overlap before
        // and after a scroll.
        for (int turn = 0; turn < 10 && seen.size() < 9; turn++) {
            for (int c = 0; c < rows.getChildCount(); c++) {
                View row = rows.getChildAt(c);
                TextView label = row.findViewById(R.id.text_jornal_title), value = row.findViewById(R.id.text_jornal_value);
                // Rows without a shown value, and rows cut off by the list's bottom edge, are
                // skipped, since only whole visible rows can be measured.
                if (!value.isShown() || LaidOut.at(row).bottom > LaidOut.at(rows).bottom) continue;
                // A label passes only if it takes exactly one line and that line fits within the
                // TextView's width minus its left and right total padding.
                assertTrue(label.getText() + ": " + label.getLineCount() + " lines in " + LaidOut.at(label), label.getLineCount() == 1
                        && label.getLayout().getLineWidth(0) <= label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight());
                LaidOut.valueBesideLabel(row);
                seen.add(label.getText().toString());
            }
            rows.scrollListBy(rows.getHeight() / 2);
            // Advances the looper's clock by 100 ms so the scroll's layout and drawing run before
            // the next round.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // The failure message lists the labels seen, showing which of the nine never appeared
        // whole.
        assertEquals(seen.toString(), 9, seen.size());
    }

    /** 籌碼分布：外資、投信、自營商 (法人持股)、董監 (持股加總) 與其他，持股比對總發行張數 */
    @Test
    public void chipPageSharesTheIssuedLotsAmongTheHolders() throws Exception {
        ListView rows = chipPage(4, NativeSpNewChip.class);
        // Confirms the chip request for stock 2330 reached the server before its rows are read.
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewChip2330"));
        assertEquals(5, rows.getAdapter().getCount());
        // CHOLD 外資 18520300 / SHARES 25930380
        assertTrue(row(rows, 0), row(rows, 0).contains("外資持股|18520300|71.42%|"));
        // 25930380 - 18520300 - 96200 - 31800 - 1664129 (董監)
        assertTrue(row(rows, 4), row(rows, 4).contains("其他|5617951|21.67%|"));
        // The issued total sits outside the list, so the whole tree from the list's root view is
        // flattened to find it.
        assertTrue(texts(rows.getRootView()).contains("總發行張數 25930380|"));
        // 畫出的第一列：名稱、張數、比例並排在欄名下；總發行張數為亮字
        View page = LaidOut.pageWith(rows, R.id.no_data_text);
        LaidOut.underHeads(page, chipRowDrawn(rows), "項目", "持股張數", "持股比");
        TextView total = page.findViewById(R.id.total_hold);
        placed(total);
        // The mask keeps the lowest byte of the ARGB colour, its blue channel; 0xFFFFFFFF passes
        // with 0xff, while 0xFF333333 fails with 0x33.
        assertTrue(Integer.toHexString(total.getCurrentTextColor()), (total.getCurrentTextColor() & 0xff) > 0x80);
    }

    /** 融資融券：最近一日在前，融資增減對前一日餘額，股價取同日收盤 */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void loanPageShowsTheDailyChangeOfTheMarginBalance() throws Exception {
        // This test runs on a fixed 360 by 640 dp xhdpi screen, so key and date-cell widths are
        // the same on every run.
        ListView rows = chipPage(5, NativeSpNewLoan.class);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewLoan23301"));
        // 6 個 LOAN 日，最早一日只作基期
        assertEquals(5, rows.getAdapter().getCount());
        // 2025/12/12 融資 30620 - 29840 = 780，融券 1478 - 1502 = -24，資券相抵 830，收盤 580
        assertTrue(row(rows, 0), row(rows, 0).startsWith("2025/12/12|780|-24|830|580|"));
        // 進出、資券餘額、券資比與切換圖示並排一列；畫出的第一列各值在欄名下
        View page = LaidOut.pageWith(rows, R.id.no_data_text);
        // The four keys are checked left to right in this order.
        int[] keys = {R.id.inout, R.id.hold, R.id.ratio, R.id.icon_background};
        // Waits until all four keys are fully on screen before their rectangles are compared.
        placed(page.findViewById(R.id.inout), page.findViewById(R.id.hold), page.findViewById(R.id.ratio), page.findViewById(R.id.icon_background));
        android.graphics.Rect last = null;
        for (int id : keys) {
            View key = page.findViewById(id);
            LaidOut.onScreen(key);
            android.graphics.Rect at = LaidOut.at(key);
            // Each key must start at or right of the previous key's right edge and overlap it
            // vertically, so the keys form one row; the first key has nothing to compare with.
            assertTrue(last + " then " + at, last == null || (at.left >= last.right && at.top < last.bottom && last.top < at.bottom));
            last = at;
        }
        LaidOut.underHeads(page, chipRowDrawn(rows), "日期", "●融資", "●融券", "資券相抵", "股價");
        // 手指點資券餘額：畫出的各列日期一行，五格在各自的欄名下；點進出再點資券餘額亦然
        holdRowsRead(page, rows, "loan-hold");
        // Tapping the in-out key switches the rows back. Waiting for the change values shows the
        // switch happened before hold is tapped again.
        fingerTap(page.findViewById(R.id.inout));
        assertTrue(until(() -> texts(rows.getChildAt(0)).startsWith("2025/12/12|780|")));
        holdRowsRead(page, rows, "loan-hold-again");
    }

    /** views 都整個在畫面上：等頁排好、移到定位 (忙的機器上資料先到、頁後排好，至多 30 秒) */
    private void placed(View... views) throws Exception {
        // until swallows the AssertionError LaidOut.onScreen throws while a view is not yet
        // placed; the checks repeat afterwards so a timeout fails with LaidOut's own message.
        until(() -> {
            try {
                for (View v : views) LaidOut.onScreen(v);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        for (View v : views) LaidOut.onScreen(v);
    }

    /** 手指點 key 在視窗中的位置 (按下、放開) */
    private void fingerTap(View key) {
        // idle then runs what the press and release posted to the main looper.
        LaidOut.fingerTap(key);
        idle();
    }

    /** 點資券餘額，等 2025/12/12 列換成餘額；畫出的各列日期一行整個在格內，各值在欄名下 */
    private void holdRowsRead(View page, ListView rows, String shot) throws Exception {
        fingerTap(page.findViewById(R.id.hold));
        // 融資餘額 30620、融券餘額 1478、股價 580、幅度 0.35%
        assertTrue(until(() -> texts(rows.getChildAt(0)).startsWith("2025/12/12|30620|1478|580|0.35%|") && !rows.isLayoutRequested()));
        // The shot name keeps the first and the repeated switch in separate files.
        screenshot(shot);
        // Stops at the first row whose bottom lies below the list's bottom, so only rows fully
        // inside the list are checked.
        for (int i = 0; i < rows.getChildCount() && LaidOut.at(rows.getChildAt(i)).bottom <= LaidOut.at(rows).bottom; i++) {
            TextView date = rows.getChildAt(i).findViewById(R.id.item_date);
            // The date must fit on one line inside the cell's padded width, as with the treasury
            // labels.
            assertTrue(date.getText() + ": " + date.getLineCount() + " lines in " + LaidOut.at(date), date.getLineCount() == 1
                    && date.getLayout().getLineWidth(0) <= date.getWidth() - date.getTotalPaddingLeft() - date.getTotalPaddingRight());
            LaidOut.underHeads(page, rows.getChildAt(i), "日期", "●融資餘額", "●融券餘額", "●股價", "股價幅度");
        }
    }

    /** 主力進出：主力增減與 10 日累計 (替身相加)，收盤與股價幅度 */
    @Test
    public void mainDealerPageAddsUpTheLastTenDays() throws Exception {
        ListView rows = chipPage(6, NativeSpNewMDealer.class);
        // Proves the main-dealer request for stock 2330 was sent before the rows are read.
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewMDealer2330"));
        // 9870 + 5210 - 1140 + 3620 - 2850；收盤 580 對 578 漲 0.35 %
        assertTrue(row(rows, 0), row(rows, 0).startsWith("2025/12/12|9870|14710|580|0.35%|"));
        // 畫出的第一列五格並排在欄名下；圖名為亮字
        View page = LaidOut.pageWith(rows, R.id.no_data_text);
        LaidOut.underHeads(page, chipRowDrawn(rows), "日期", "主力增減", "●10日累計", "●收盤價", "股價幅度");
        TextView chart = page.findViewById(R.id.chart_title);
        placed(chart);
        // Same blue-channel test as for the issued total: the lowest colour byte must exceed 0x80.
        assertTrue(Integer.toHexString(chart.getCurrentTextColor()), (chart.getCurrentTextColor() & 0xff) > 0x80);
    }

    /** 集保庫存：每週一列，增減對前一週，集保 / 流通 (發行張數) */
    @Test
    public void depositPageListsTheWeeksWithTheirChange() throws Exception {
        ListView rows = chipPage(7, NativeSpNewDeposit.class);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewDeposit2330"));
        assertEquals(6, rows.getAdapter().getCount());
        // 25429540 - 25433010 = -3470，25429540 / 25930380 = 98.07 %；日期欄去掉年的前兩位
        assertTrue(row(rows, 0), row(rows, 0).startsWith("25/12-2|25429540|-3470|25930380|98.07%|"));
        // 畫出的第一列：週、集保張數 (其下增減)、流通張數、集保/流通並排在欄名下
        View page = LaidOut.pageWith(rows, R.id.no_data_text), first = chipRowDrawn(rows);
        LaidOut.underHeads(page, first, "年/月-週", "集保張數/增減");
        // item_two and item_three are checked one at a time against their own heads, apart from
        // the two cells checked together above.
        LaidOut.underHead(page, first, first.findViewById(R.id.item_two), "流通張數");
        LaidOut.underHead(page, first, first.findViewById(R.id.item_three), "集保/流通");
    }

    /** 主力進出另有功能代碼 (分點資訊)，單獨開啟同頁 */
    @Test
    public void mainDealerFunctionCodeOpensThePageAlone() throws Exception {
        Bundle config = new Bundle();
        config.putString("stkID", "2330");
        // The stock travels in the config as stkItem as well as in the composite set.
        config.putParcelable("stkItem", composite("2330", "德瑞電", "01"));
        // 「看更多」開的頁在 onResume 即查詢
        config.putBoolean("isSeeMore", true);
        ListView rows = page("NativeSpNewMDealer", config, NativeSpNewMDealer.class, R.id.basedata_listview);
        assertEquals(5, rows.getAdapter().getCount());
        // The oldest of the five days has a 10-day total equal to its own change, -2850, since no
        // earlier day is added.
        assertTrue(row(rows, 4), row(rows, 4).startsWith("2025/12/08|-2850|-2850|571|"));
    }

    private static String warrantType() {
        // The first comma-separated entry of the WARRANT_ITEM config property is used as the
        // warrant type code.
        return CommonUtility.getConfigProperties(RuntimeEnvironment.getApplication()).getProperty("WARRANT_ITEM").split(",")[0];
    }

    /** 權證的法人進出 (NewStockDetail_NativeSpCorp 以權證開 NativeSpNewWCorp)：合計 = 外資 + 自營商 + 投信 */
    @Test
    public void warrantInstitutionsPageListsTheDaysWithTheirTotal() throws Exception {
        // The warrant is registered with that type so the function opens the warrant variant,
        // NativeSpNewWCorp.
        composite("030001", "德瑞電德01購", warrantType());
        Bundle config = new Bundle();
        config.putString("stkID", "030001");
        config.putString("fun_id", "S5");
        ListView rows = page("NewStockDetail_NativeSpCorp", config, NativeSpNewWCorp.class, R.id.basedata_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewWCorp030001"));
        // Three days are listed; for the newest, 310 + (-2150) + 0 gives the -1840 total in the
        // fifth cell.
        assertEquals(3, rows.getAdapter().getCount());
        // 2025/12/12：外資 310、自營商 -2150、投信 0
        assertTrue(row(rows, 0), row(rows, 0).startsWith("2025/12/12|310|-2150|0|-1840|"));
    }

    /** 權證的券商進出 (NewStockDetail_NativeSpBroker 以權證開 NativeSpNewWDealer)：買超與賣超各一表，依買賣超排序 */
    @Test
    public void warrantBrokersPageSplitsNetBuyersAndSellers() throws Exception {
        composite("030001", "德瑞電德01購", warrantType());
        Bundle config = new Bundle();
        config.putString("stkID", "030001");
        config.putString("fun_id", "S11");
        // The buy table is found first; the sell table is then looked up from the same root view.
        ListView buy = page("NewStockDetail_NativeSpBroker", config, NativeSpNewWDealer.class, R.id.net_buy_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewWDealer030001"));
        assertEquals(2, buy.getAdapter().getCount());
        // 1820 bought minus 240 sold gives the 1580 net.
        assertTrue(row(buy, 0), row(buy, 0).startsWith("凱德台北|1820|240|1580|"));
        ListView sell = buy.getRootView().findViewById(R.id.net_sell_listview);
        assertEquals(2, sell.getAdapter().getCount());
        // 150 bought minus 1190 sold gives the -1040 net of the top seller.
        assertTrue(row(sell, 0), row(sell, 0).startsWith("美德林|150|1190|-1040|"));
        // 兩表畫出的第一列：券商、買進、賣出、買 (賣) 超並排在自己那一表的欄名下
        LaidOut.underHeads(buy.getRootView().findViewById(R.id.net_buy_layout), chipRowDrawn(buy), "買超券商", "買進", "賣出", "買超");
        LaidOut.underHeads(sell.getRootView().findViewById(R.id.net_sell_layout), chipRowDrawn(sell), "賣超券商", "買進", "賣出", "賣超");
    }

    /**
     * 個股頁 (經典版) 的盤後資訊區 (NewStockDetail_StockInfo，展開)：點第 tab 個頁籤換上該頁 (先停在第 from 個，點的才是切換)，等到 type 頁的清單有資料
     */
    private ListView stockInfoTab(STKItem item, int from, int tab, final Class<?> type, final int list) throws Exception {
        // Switches the static display mode to the classic version; stop restores it.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        // commit writes the preference synchronously, so the section is set to open before the
        // page is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("DratetoPreference", 0).edit().putBoolean("Stockinfo_open", true).commit();
        // The section starts on tab from, so clicking a different tab below is a real switch.
        AppInfo.info.putInt(AppInfoKey.STOCKINFO_TAB, from);
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(item);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        config.putParcelable("stkItem", item);
        activity.openFunction("StockDetail", config);
        final Fragment[] info = new Fragment[1];
        // Waits for a NewStockDetail_StockInfo fragment below the current fragment and for its
        // view; the assignment inside the condition keeps the match.
        assertTrue(until(() -> (info[0] = find(activity.getCurrentFragment(), NewStockDetail_StockInfo.class)) != null && info[0].getView() != null));
        // Tab indexes 0 to 3 map to these four text views; a larger index falls outside the array.
        int[] tabs = {R.id.textView0, R.id.textView1, R.id.textView2, R.id.textView3};
        info[0].getView().findViewById(tabs[tab]).performClick();
        final ListView[] rows = new ListView[1];
        boolean listed = until(() -> {
            Fragment f = find(info[0], type);
            rows[0] = f == null || f.getView() == null ? null : f.getView().findViewById(list);
            // Same footer rule as in page: at least one row beyond the footers.
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getCount() > rows[0].getFooterViewsCount();
        });
        assertTrue(server.received.toString(), listed);
        return rows[0];
    }

    private static Fragment find(Fragment f, Class<?> type) {
        // Depth-first search returning the first match in fragment order, f itself included; a
        // null fragment gives null.
        if (f == null || type.isInstance(f)) return f;
        // Fragments that are not added are not searched, since their child manager cannot be asked
        // for.
        if (!f.isAdded()) return null;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            Fragment t = find(c, type);
            if (t != null) return t;
        }
        return null;
    }

    /** 個股頁盤後資訊區的「主力進出」頁籤 (經典版主力進出，至多 7 列) */
    @Test
    public void stockInfoMainDealerTabListsTheLatestDays() throws Exception {
        // Starts on tab 0 and clicks tab 1, the main-dealer tab.
        ListView rows = stockInfoTab(composite("2330", "德瑞電", "01"), 0, 1, NativeSpNewMDealer_classical.class, R.id.basedata_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewMDealer2330"));
        assertTrue(row(rows, 0), row(rows, 0).startsWith("2025/12/12|9870|14710|580|0.35%|"));
    }

    /** 權證的個股頁盤後資訊區：「權證行情」頁籤列出權證的當日行情 (週轉率由替身依成交量與發行張數算出) */
    @Test
    public void warrantStockInfoPriceTabShowsTheDayOfTheWarrant() throws Exception {
        // Starts on tab 3 and clicks tab 0, so opening the price tab is a switch.
        ListView rows = stockInfoTab(composite("030001", "德瑞電德01購", warrantType()), 3, 0, NativeSpNewWPrice.class, R.id.basedata_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewWPrice030001"));
        // 個股頁內為簡表五列 (週轉率至發行張數)：週轉率 = 成交量 3560 / 發行 20000
        assertEquals(5, rows.getAdapter().getCount());
        // 3560 / 20000 = 0.178, shown as 17.8 percent.
        assertTrue(row(rows, 0), row(rows, 0).startsWith("週轉率(%)|17.8|"));
        assertTrue(row(rows, 4), row(rows, 4).startsWith("發行股數(張)|20000|"));
        // 畫出的第一列：週轉率的值在其名稱的右邊，同一條線上
        LaidOut.valueBesideLabel(chipRowDrawn(rows));
    }

    /** 權證的個股頁盤後資訊區：「券商進出」頁籤 (經典版) 的兩鈕為買超券商與賣超券商 */
    @Test
    public void warrantStockInfoBrokersTabNamesBothButtons() throws Exception {
        ListView rows = stockInfoTab(composite("030001", "德瑞電德01購", warrantType()), 0, 2, NativeSpNewWDealer_classical.class, R.id.basedata_listview);
        View page = rows;
        while (page.findViewById(R.id.sell_btn) == null) page = (View) page.getParent();
        assertEquals("買超劵商", ((TextView) page.findViewById(R.id.buy_btn)).getText().toString());
        assertEquals("賣超劵商", ((TextView) page.findViewById(R.id.sell_btn)).getText().toString());
    }

    /** 權證的個股頁盤後資訊區：「券商進出」頁籤 (經典版，買超與賣超切換) */
    @Test
    public void warrantStockInfoBrokersTabListsTheNetBuyers() throws Exception {
        ListView rows = stockInfoTab(composite("030001", "德瑞電德01購", warrantType()), 0, 2, NativeSpNewWDealer_classical.class, R.id.basedata_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewWDealer030001"));
        assertTrue(row(rows, 0), row(rows, 0).startsWith("凱德台北|1820|240|1580|"));
        // 畫出的第一列：券商、買進、賣出、買賣超並排在各自的欄名下 (測試的視窗不在觸控模式，可取得焦點的「看更多」列把清單捲上一截：先捲回頂端，如手指用時)
        chipRowDrawn(rows);
        // Scrolling up by a whole list height brings the top row back, so child 0 is the first
        // data row when the heads are checked.
        rows.scrollListBy(-rows.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // The list's parent is the area searched for the four heads.
        LaidOut.underHeads((View) rows.getParent(), rows.getChildAt(0), "券商", "買進", "賣出", "買賣超");
    }
}
