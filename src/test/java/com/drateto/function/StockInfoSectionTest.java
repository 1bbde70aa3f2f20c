package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.function.nativeAfter.NativeBrokerageBuySell_classical;
import com.drateto.function.nativeAfter.NativeSpNewCompany;
import com.drateto.function.nativeAfter.NativeSpNewCorp_classical;
import com.drateto.function.nativeAfter.NativeSpNewMDealer_classical;
import com.drateto.function.nativeAfter.NativeStockADJornal;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 個股頁的盤後資訊區 (NewStockDetail_StockInfo) 開頁即顯示選定頁籤的內容；一頁式個股頁的區塊分頁 (StockDetailFrameV3Page) 換股時換上新商品的頁。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StockInfoSectionTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;
    /**
     * Captured when JUnit builds the instance, before a test changes it, so stop can restore it.
     */
    private final int showMode = CommonInfo.showMode;
    private Properties config;
    /**
     * Region-1 default functions as read at setup; null when the key is absent, which is why stop
     * writes it back only when non-null, since Properties rejects null values.
     */
    private String region;

    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        connect("S", "quote", "QUERY_SERVER");
        // showMode 3 的個股頁經 RDX 報價推播查詢行情
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
        // The activity's config Properties instance, kept so the third test can change the region
        // default and stop can restore it.
        config = CommonUtility.getConfigProperties(activity);
        region = config.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS");
    }

    private void connect(final String name, String kind, String type) throws Exception {
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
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
    public void stop() {
        CommonInfo.showMode = showMode;
        if (region != null) config.setProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS", region);
        // Removes the tab index the first test stores, so later tests do not start on it.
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
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Concatenates the text of every TextView in depth-first order, each followed by |, including
     * hidden or off-screen ones. For example, cells A and B give "A|B|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Depth-first search of f and its child fragments for an instance of type. Fragments that are
     * not added are skipped, because their child manager cannot be used.
     */
    private static Fragment find(Fragment f, Class<?> type) {
        if (f == null || type.isInstance(f)) return f;
        if (!f.isAdded()) return null;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            Fragment t = find(c, type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * The given stocks become ItemSet, with position 0 and the first stock as stkItem, so the
     * detail opens on stocks[0]. The later stocks are what a next-item request steps to.
     */
    private void openDetail(STKItem... stocks) {
        ArrayList<STKItem> items = new ArrayList<>();
        for (STKItem s : stocks) items.add(s);
        Bundle detail = new Bundle();
        detail.putParcelableArrayList("ItemSet", items);
        detail.putInt("ItemPosition", 0);
        detail.putParcelable("stkItem", stocks[0]);
        Utility.addCompositeItem(detail);
        activity.openFunction("StockDetail", detail);
    }

    private static STKItem stock(String code, String name) {
        STKItem stock = new STKItem();
        stock.code = code;
        stock.name = name;
        return stock;
    }

    /** 經典版個股頁開在上次選的盤後頁籤 (主力進出)：不必點頁籤，盤後資訊區即換上該頁並列出替身的主力進出；點其他頁籤 (法人進出、券商買賣、個股紀事) 換上該頁與替身的資料，各列一行畫在欄名下 */
    @Test
    public void sectionShowsTheSelectedTabWithoutATap() throws Exception {
        // Old-version mode, with the section marked open in shared preferences and tab index 1 in
        // AppInfo. The test expects that index to open the main-force tab,
        // NativeSpNewMDealer_classical, without any tap.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        RuntimeEnvironment.getApplication().getSharedPreferences("DratetoPreference", 0).edit().putBoolean("Stockinfo_open", true).commit();
        AppInfo.info.putInt(AppInfoKey.STOCKINFO_TAB, 1);
        STKItem stock = stock("2330", "德瑞電");
        // Type 01 marks an ordinary stock; the warrant below uses CW, which changes what the
        // fourth tab holds.
        stock.marketType = "01";
        stock.type = "01";
        openDetail(stock);
        final ListView[] rows = new ListView[1];
        // Waits until the tab's list has more adapter items than footers, meaning at least one
        // data row beyond the loading footer.
        boolean listed = until(() -> {
            Fragment f = find(activity.getCurrentFragment(), NativeSpNewMDealer_classical.class);
            rows[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.basedata_listview);
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getCount() > rows[0].getFooterViewsCount();
        });
        assertTrue(server.received.toString(), listed);
        // The request name carries the tab kind followed by the stock code.
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewMDealer2330"));
        // This row is built straight from the adapter, apart from the list, so only its text is
        // checked here; drawnRow checks the row the list actually lays out.
        String first = texts(rows[0].getAdapter().getView(0, null, rows[0]));
        assertTrue(first, first.startsWith("2025/12/12|9870|14710|580|0.35%|"));
        // 區內畫出的第一列 (列高為清單高的 1/8)：字整行看得見，日期、主力增減、10日累計、收盤價、股價幅度並排在各自的欄名下
        final View section = find(activity.getCurrentFragment(), NewStockDetail_StockInfo.class).getView();
        section.requestRectangleOnScreen(new Rect(0, 0, section.getWidth(), section.getHeight()), true); // 個股頁捲到盤後資訊區
        idle();
        // 頁籤的頁佔滿程式給盤後資訊區的高 (清單與列高由此算出)：頁底到區底只差區的內距
        View tabPage = find(activity.getCurrentFragment(), NativeSpNewMDealer_classical.class).getView();
        assertTrue(LaidOut.at(tabPage) + " in " + LaidOut.at(section), LaidOut.at(section).bottom - LaidOut.at(tabPage).bottom <= section.getPaddingBottom());
        // Waits for the list to draw its first row with these cells and checks that each cell
        // shows one unclipped line.
        View row = drawnRow(rows[0], "2025/12/12|9870|14710|580|0.35%|");
        LaidOut.underHeads(section, row, "日期", "主力增減", "10日累計", "收盤價", "股價幅度");
        // 其餘頁籤：點頁籤的字換上該頁，畫出的第一列為替身的值，並排在欄名下
        tapTab(section, "法人進出");
        row = drawnRow(tabList(NativeSpNewCorp_classical.class), "2025/12/12|12500|-320|850|13030|");
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewCorp2330"));
        LaidOut.underHeads(section, row, "日期", "外資", "投信", "自營商", "合計");
        screenshot(section, "stock-info-corp");
        tapTab(section, "券商買賣");
        row = drawnRow(tabList(NativeBrokerageBuySell_classical.class), "美德林|2025|659|1366|");
        LaidOut.underHeads(section, row, "券商", "買進", "賣出", "買賣超", "比重");
        // 第四個頁籤為個股的個股紀事 (權證才是權證基本資料)：替身的紀事新的在前，事件與日期並排
        tapTab(section, "個股紀事");
        // Unlike the basedata lists, the journal list is waited on for any adapter item, not for
        // items beyond its footers.
        final ListView[] journal = new ListView[1];
        assertTrue(server.received.toString(), until(() -> {
            Fragment f = find(activity.getCurrentFragment(), NativeStockADJornal.class);
            journal[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.adjornal_listview);
            return journal[0] != null && journal[0].getAdapter() != null && journal[0].getAdapter().getCount() > 0;
        }));
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewMJornalStk2330"));
        LaidOut.valueBesideLabel(drawnRow(journal[0], "法人說明會|2025/10/16|"));
        screenshot(section, "stock-info-journal");
        // 權證的第四個頁籤仍是權證的基本資料
        STKItem warrant = stock("030001", "德瑞電德01購");
        warrant.marketType = "01";
        warrant.type = "CW";
        openDetail(warrant);
        assertTrue(until(() -> find(activity.getCurrentFragment(), NewStockDetail_StockInfo.class) != null && find(activity.getCurrentFragment(), NewStockDetail_StockInfo.class).getView() != null));
        View warrantSection = find(activity.getCurrentFragment(), NewStockDetail_StockInfo.class).getView();
        // Scrolls the new section into view so its tabs and rows are on screen before the tap.
        warrantSection.requestRectangleOnScreen(new Rect(0, 0, warrantSection.getWidth(), warrantSection.getHeight()), true);
        idle();
        tapTab(warrantSection, "基本資料");
        // The basic-data tab's first drawn row must start with the warrant category label and its
        // value.
        drawnRow(tabList(NativeSpNewCompany.class), "權證類別|認購權證|");
    }

    /** 畫出 v (盤後資訊區) 存成 target/name.png */
    private static void screenshot(View v, String name) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(bitmap));
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** v 之下看得見的字 (依版面順序，以 | 相隔) */
    private static String cells(View v) {
        StringBuilder b = new StringBuilder();
        for (TextView t : LaidOut.cells(v)) b.append(t.getText()).append('|');
        return b.toString();
    }

    /** 點盤後資訊區的頁籤 (字為 name) */
    private void tapTab(View section, String name) {
        for (TextView t : LaidOut.cells(section)) if (name.contentEquals(t.getText())) {
            t.performClick();
            idle();
            return;
        }
        throw new AssertionError(name + " " + texts(section));
    }

    /** 盤後資訊區換上的 type 頁的清單 (等到有列) */
    private ListView tabList(Class<?> type) throws Exception {
        final ListView[] rows = new ListView[1];
        boolean listed = until(() -> {
            Fragment f = find(activity.getCurrentFragment(), type);
            rows[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.basedata_listview);
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getCount() > rows[0].getFooterViewsCount();
        });
        assertTrue(type.getSimpleName() + " " + server.received, listed);
        return rows[0];
    }

    /** 清單畫出的第一列，其看得見的字為 text 開頭：整列在視窗內，每格的字一行、整行看得見 (格高不小於字高) */
    private View drawnRow(final ListView list, String text) throws Exception {
        boolean drawn = until(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0 && cells(list.getChildAt(0)).startsWith(text));
        assertTrue(text + " " + (list.getChildCount() > 0 ? cells(list.getChildAt(0)) : "no row") + " " + list.getHeight(), drawn);
        View row = list.getChildAt(0);
        LaidOut.onScreen(row);
        for (TextView cell : LaidOut.cells(row))
            assertTrue(cell.getText() + " " + cell.getHeight() + " px for " + cell.getTextSize() + " px text in " + cell.getLineCount() + " lines, a list of " + list.getHeight(),
                    cell.getHeight() >= cell.getTextSize() && cell.getLineCount() == 1);
        return row;
    }

    /** 盤後資訊區只建到 onCreate、還沒有畫面時收到換股：收下新商品，不去動還沒建的頁籤 */
    @Test
    public void sectionTakesANewItemBeforeItsViewExists() {
        STKItem stock = stock("2330", "德瑞電"), next = stock("2317", "鴻德精密");
        stock.marketType = next.marketType = "01";
        stock.type = next.type = "01";
        Bundle args = new Bundle();
        args.putParcelable("stkItem", stock);
        args.putString("stkID", stock.code);
        NewStockDetail_StockInfo info = new NewStockDetail_StockInfo();
        info.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(info, "info")
                .setMaxLifecycle(info, androidx.lifecycle.Lifecycle.State.CREATED).commitNow();
        info.setSTKItem(next);
        assertTrue(info.isAdded() && info.getView() == null);
    }

    /** 一頁式個股頁把區塊一開成分頁 (StockDetailFrameV3Page)；換到下一檔時，分頁換上新的零股頁並顯示新商品的行情 */
    @Test
    public void areaPagerSwapsInTheNextStocksPage() throws Exception {
        // Multiple-window mode with region 1 defaulting to PiecemealDeal, so the V3 frame shows
        // the odd-lot fragment in its first region.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
        config.setProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_1_DEFAULT_FUNCTIONS", "PiecemealDeal");
        openDetail(stock("2330", "德瑞電"), stock("2317", "鴻德精密"));
        final StockDetailFrameV3[] frame = new StockDetailFrameV3[1];
        assertTrue(until(() -> (frame[0] = (StockDetailFrameV3) find(activity.getCurrentFragment(), StockDetailFrameV3.class)) != null
                && find(frame[0], PiecemealDeal.class) != null && find(frame[0], PiecemealDeal.class).getView() != null));
        // Result code 1 with no data for REQUEST_OPEN_FUNCTION, which should open region one as a
        // StockDetailFrameV3Page.
        frame[0].onActivityResult(StockDetailFrameV3.REQUEST_OPEN_FUNCTION, 1, null);
        final Fragment[] page = new Fragment[1];
        final PiecemealDeal[] odd = new PiecemealDeal[1];
        assertTrue(until(() -> (page[0] = find(frame[0], StockDetailFrameV3Page.class)) != null
                && (odd[0] = (PiecemealDeal) find(page[0], PiecemealDeal.class)) != null && dealPrice(odd[0]) > 0));
        // Keeps the first stock's odd-lot fragment so its replacement can be told apart.
        PiecemealDeal before = odd[0];
        frame[0].onActivityResult(StockDetailFrameV3.REQUEST_NEXT_ITEM, 0, null);
        // 2317 昨收 105.5：成交價在漲跌停之間
        boolean swapped = until(() -> {
            odd[0] = (PiecemealDeal) find(page[0], PiecemealDeal.class);
            // The bounds are 105.5 ± 10%, giving 94.95 to 116.05. A quote near 580 for the first
            // stock falls outside them, so the check passes only once the new, distinct fragment
            // shows the second stock's price.
            return odd[0] != null && odd[0] != before && dealPrice(odd[0]) >= 94.95 && dealPrice(odd[0]) <= 116.05;
        });
        assertTrue("page " + odd[0] + " " + page[0].getChildFragmentManager().getFragments() + " " + server.received, swapped);
        assertNotSame(before, odd[0]);
        // Exactly one child fragment must remain, meaning the new page replaced the old one rather
        // than being added beside it.
        assertEquals(1, page[0].getChildFragmentManager().getFragments().size());
        // The new fragment's view must be attached to a parent inside the page.
        assertNotNull(odd[0].getView().getParent());
    }

    /**
     * Returns the deal price shown. It gives -1 when there is no view, or when the text is empty
     * or holds anything besides digits and dots, so the callers' "> 0" and range checks fail until
     * a number shows.
     */
    private static double dealPrice(PiecemealDeal odd) {
        if (odd.getView() == null) return -1;
        String deal = ((TextView) odd.getView().findViewById(R.id.deal_price)).getText().toString();
        return deal.matches("[\\d.]+") ? Double.parseDouble(deal) : -1;
    }
}
