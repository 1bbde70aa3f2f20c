package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.widget.JiangBoView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.JBData;
import com.drateto.variable.object.JBItem;
import com.drateto.variable.object.STKItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

import standin.server.StandInServer;

/**
 * Opens the analysis screens of the stock detail (trend and finance analysis, fund flow, stock info menu) by their
 * function codes through the main activity, with the quote server stand-in answering their telegrams.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalysisScreensTest {
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * A shared singleton. stop() strips its observers and sockets so that no listener or
     * connection from one test outlives it.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    /**
     * The order matters: the ANDROID_ID is fixed and the server list switched off before the
     * activity is built, and the quote connection is made only after the activity is up and the
     * looper has run.
     */
    @Before
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Properties ports = new Properties();
        // Port 0 for all five kinds asks for any free port. connect() reads the real port back
        // through server.port(kind).
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
        connect("S", "quote");
        // Tests that need another mode change showMode and restore it to this value.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
    }

    @After
    public void stop() {
        // Listeners go first, then sockets, then the manager and server, so no callback fires into
        // a finished test.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /**
     * Runs every task posted to the paused main looper. Fragment transactions and UI updates only
     * take effect after this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect(final String name, String kind) throws Exception {
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && name.equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect(name);
        assertTrue(name + " connected", connected.await(30, TimeUnit.SECONDS));
    }

    /**
     * the app's own files (A + setting directory) as the start-up file step keeps them under their names; the page
     * templates also in the web folder, where WebAfterViewV2 reads them (filled from the web package)
     */
    private void downloadedFiles() throws Exception {
        // The directory must exist: listFiles returns null otherwise, and the loop would throw.
        File dir = new File("stubs/server/data/files/A" + CommonInfo.settingDirectory);
        File web = activity.getFileStreamPath("web");
        web.mkdirs();
        for (File f : dir.listFiles()) {
            FileOutputStream out = activity.openFileOutput(f.getName(), Context.MODE_PRIVATE);
            out.write(Files.readAllBytes(f.toPath()));
            out.close();
            // Only .lst files are also placed in the web folder, where the templates are read
            // from.
            if (f.getName().endsWith(".lst")) Files.copy(f.toPath(), new File(web, f.getName()).toPath());
        }
    }

    private static STKItem stock(String code) {
        STKItem item = new STKItem();
        item.code = code;
        item.marketType = "01";
        // GETSTK 的類型欄 (替身回上市 01)
        item.type = "01";
        return item;
    }

    /**
     * openFunction commits a fragment transaction, which only runs after idle(). The shown
     * fragment and its view must both exist.
     */
    private Fragment open(String code, Bundle config) {
        activity.openFunction(code, config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    /**
     * Depth-first: each TextView's text is followed by '|'. A row showing 日 and 週 adds "日|週|",
     * which is why tests search for "|X|".
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Returns "" when there is no fragment or view yet, so polling can call it before the screen
     * exists.
     */
    private static String shown(Fragment f) {
        StringBuilder b = new StringBuilder();
        if (f != null && f.getView() != null) texts(f.getView(), b);
        return b.toString();
    }

    /** the texts the views under f draw on a canvas (screens that draw their rows themselves) */
    private static String drawn(Fragment f) {
        // Custom-drawn rows only draw once sized, so the view is measured and laid out at exactly
        // 1080×1920 first. Only the drawText(String, float, float, Paint) overload is recorded.
        // Because the first text has no '|' before it, a search for "|X|" misses the text drawn
        // first.
        final StringBuilder out = new StringBuilder();
        if (f == null || f.getView() == null) return "";
        View v = f.getView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        v.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append(text).append('|');
                super.drawText(text, x, y, paint);
            }
        });
        return out.toString();
    }

    /** runs the main looper until the check holds (at most 30 s) */
    private boolean until(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Returns the first WebView found depth-first, or null.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * Reads the data of the last loadDataWithBaseURL call recorded by ShadowWebView. Content
     * loaded any other way reads as "".
     */
    private static String page(Fragment f) {
        WebView web = f == null || f.getView() == null ? null : webView(f.getView());
        if (web == null) return "";
        ShadowWebView.LoadDataWithBaseURL last = shadowOf(web).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    /** 趨勢分析：向替身要 GETTD (設定的第一個 SIDEC 代碼)，回覆的值填入下載的頁面樣板 */
    @Test
    public void trendAnalysisFillsItsPageFromTheStandIn() throws Exception {
        // The trend page is filled into a downloaded template, so the files must be in place
        // before the screen opens.
        downloadedFiles();
        Bundle config = new Bundle();
        config.putParcelable("stkItem", stock("2330"));
        final Fragment f = open("TrendAnalysis", config);
        assertTrue(f.toString(), f instanceof TrendAnalysis);
        // The page is waited on before the telegram is checked, so the request has surely been
        // sent by then.
        boolean filled = until(() -> page(f).contains("德瑞電(2330)") && page(f).contains("昨收</td><td>580<"));
        assertTrue(server.received.toString(), server.received.toString().contains("FUN=GETTD;STOCKID=2330;"));
        assertTrue(page(f), filled);
    }

    /** 財務分析用第二個 SIDEC 代碼與樣板 */
    @Test
    public void financeAnalysisFillsItsPageFromTheStandIn() throws Exception {
        downloadedFiles();
        Bundle config = new Bundle();
        config.putParcelable("stkItem", stock("2317"));
        final Fragment f = open("FinanceAnalysis", config);
        assertTrue(f.toString(), f instanceof FinanceAnalysis);
        // The finance template is checked only for the stock heading and the 成交量 label.
        boolean filled = until(() -> page(f).contains("鴻德精密(2317)") && page(f).contains("成交量"));
        assertTrue(server.received.toString(), server.received.toString().contains("CODE=SIDEC_2"));
        assertTrue(page(f), filled);
    }

    /** 大盤資金流向：01ZZ 的類股清單 (GETRANGE)，列出各類股與其成交金額 */
    @Test
    public void indexFundsFlowListsTheSectorsOfTheStandIn() throws Exception {
        Bundle config = new Bundle();
        config.putString("MarketType", "01ZZ");
        config.putString("FunctionName", "資金流向");
        final Fragment f = open("IndexFundsFlowPortrait", config);
        assertTrue(f.toString(), f instanceof IndexFundsFlowPortrait);
        // Fund-flow rows are drawn on a canvas rather than held in TextViews, hence drawn().
        boolean listed = until(() -> drawn(f).contains("|半導體類|") && drawn(f).contains("|金融保險類|"));
        assertTrue(server.received.toString(), server.received.toString().contains("GETRANGE;01ZZ;"));
        assertTrue(drawn(f), listed);
    }

    /** 個股資訊選單 (V2)：個股頁帶來的個股，列出設定的資訊項目；點選項目開啟資訊頁，向替身要 GETTD (項目的代碼) 並填入項目的樣板 */
    @Test
    public void stockInfoMenuOpensItsPageWithTheStandInData() throws Exception {
        // 網頁版個股分析 (設定 IS_NATIVE_STOCK_INFO 為 false 時)
        com.drateto.variable.utility.CommonUtility.getConfigProperties(activity).setProperty("IS_NATIVE_STOCK_INFO", "false");
        // Template files are needed for the info page that opens after the item click.
        downloadedFiles();
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(stock("2330"));
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        // The stock page is opened first with the same item set, and the info menu is opened on
        // top of it.
        open("StockDetail", config);
        Fragment menu = open("NewStockDetail_StockInfoMenu", config);
        assertTrue(menu.toString(), menu instanceof StockInfoMenuV2);
        ListView list = menu.getView().findViewById(R.id.stock_info_menu_list);
        // The menu lists two configured entries, the second being 財務分析.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("財務分析", list.getAdapter().getItem(1));
        // Clicks position 0, passing a freshly made row view for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        final Fragment info = activity.getCurrentFragment();
        assertTrue(String.valueOf(info), info instanceof WebAfterViewV2);
        boolean filled = until(() -> page(info).contains("德瑞電(2330)") && page(info).contains("昨收</td><td>580<"));
        // The full telegram is checked: empty TYPE and DATATYPE, an all-zero DATADATE and the
        // first item's code SIDEC_1.
        assertTrue(server.received.toString(), server.received.toString().contains("FUN=GETTD;STOCKID=2330;TYPE=;DATADATE=00000000000000;DATATYPE=;CODE=SIDEC_1;"));
        assertTrue(page(info), filled);
    }

    /** 將博圖型：向替身要上市的逐分鐘將博資料 (電文只有市場別)，三個分頁的線圖拿到資料並畫出 */
    @Test
    public void jiangBoDiagramDrawsTheStandInMinutes() throws Exception {
        Bundle config = new Bundle();
        config.putString("MarketType", "01ZZ");
        config.putString("FunctionName", "將博圖型");
        final Fragment f = open("JiangBoDiagram", config);
        assertTrue(f.toString(), f instanceof JiangBoDiagram);
        final ArrayList<JiangBoView> views = new ArrayList<>();
        boolean loaded = until(() -> {
            // Cleared on every poll, so the size counts only the JiangBoView instances in the
            // current view tree.
            views.clear();
            collect(f.getView(), JiangBoView.class, views);
            return views.size() == 3;
        });
        // (?s) lets "." match newlines, so the pattern can span the whole received log.
        assertTrue(server.received.toString(), server.received.toString().matches("(?s).*S\\|01ZZ\\|;01ZZ;.*"));
        assertTrue("views " + views.size(), loaded);
        JBData data = views.get(0).getData();
        assertTrue("minutes " + data.count, data.count > 0);
        // 上市六檔開盤時各走一筆：累計成交張數等於外盤加內盤
        JBItem last = data.numberTickV3.get(data.count - 1);
        // Total volume must equal outer plus inner volume within 0.001.
        assertEquals(last.item_V, last.item_Buy + last.item_Sell, 0.001);
        assertTrue(last.item_V > 0);
    }

    /**
     * Depth-first, and it includes v itself when it matches type.
     */
    private static <T> void collect(View v, Class<T> type, ArrayList<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** 個股資訊選單 (個股頁內的分頁，IsStockDetailFrame)：分頁列出設定的資訊項目，點選開啟的資訊頁填入替身的 GETTD */
    @Test
    public void stockInfoMenuPageOfTheDetailOpensItsItems() throws Exception {
        downloadedFiles();
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(stock("2317"));
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        open("StockDetail", config);
        // Set only after the stock page has opened, so the flag is part of the arguments for the
        // menu.
        config.putBoolean("IsStockDetailFrame", true);
        Fragment menu = open("StockInfoMenu", config);
        assertTrue(menu.toString(), menu instanceof StockInfoMenu);
        // In this layout the list sits inside the tabcontent_01 container.
        ListView list = menu.getView().findViewById(R.id.tabcontent_01).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Clicks the second item (position 1, id 1), which leads to the SIDEC_2 telegram checked
        // below.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        final Fragment info = activity.getCurrentFragment();
        assertTrue(String.valueOf(info), info instanceof WebAfterViewV2);
        boolean filled = until(() -> page(info).contains("鴻德精密(2317)") && page(info).contains("成交量"));
        assertTrue(server.received.toString(), server.received.toString().contains("STOCKID=2317;TYPE=;DATADATE=00000000000000;DATATYPE=;CODE=SIDEC_2;"));
        assertTrue(page(info), filled);
    }

    /**
     * 財務報表彈窗 (Stockinfo_Financial_Monthincome)：在月營收盤後頁點「全部」開啟，讀與盤後頁同一份 SpNewRev 回覆，
     * 每月一列 (新的在前)：月別、營收、月增率 (替身依上月算出)
     */
    @Test
    public void monthIncomeStatementOpensFromTheIncomePageWithTheSameAnswer() throws Exception {
        STKItem stock = stock("2330");
        stock.name = "德瑞電";
        ArrayList<STKItem> list = new ArrayList<>();
        list.add(stock);
        Bundle composite = new Bundle();
        composite.putParcelableArrayList("ItemSet", list);
        composite.putInt("ItemPosition", 0);
        // The stock list reaches the income page through Utility.addCompositeItem; the page's own
        // config carries only stkID and the page indices.
        com.drateto.function.util.Utility.addCompositeItem(composite);
        Bundle config = new Bundle();
        config.putString("stkID", "2330");
        // 盤後頁籤群 1 (財務) 第 0 頁：月營收
        config.putInt("NativeCurrentPage", 1);
        // Page group 1, page 0, as the comment above names.
        config.putInt("NativePosition", 0);
        config.putBoolean("isNeedCreateSlidingView", false);
        config.putBoolean("isshowStockmenu", true);
        final Fragment shown = open("NativeAfterViewV2", config);
        final View[] all = new View[1];
        // Pages sit two fragment levels down: the screen's children, then their children. The "全部"
        // button is kept only once that page's list has at least one row.
        boolean listed = until(() -> {
            for (Fragment content : shown.getChildFragmentManager().getFragments())
                for (Fragment page : content.getChildFragmentManager().getFragments())
                    if (page instanceof com.drateto.function.nativeAfter.NativeMonthlyIncomeStatement && page.getView() != null) {
                        ListView rows = page.getView().findViewById(R.id.basedata_listview);
                        if (rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0) all[0] = page.getView().findViewById(R.id.the_all);
                    }
            return all[0] != null;
        });
        assertTrue(server.received.toString(), listed);
        all[0].performClick();
        // The popup is read as the latest PopupWindow recorded by the shadow application.
        final android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(pop);
        final android.widget.ExpandableListView months = pop.getContentView().findViewById(R.id.expanablelistview);
        boolean filled = until(() -> months.getExpandableListAdapter() != null && months.getExpandableListAdapter().getGroupCount() > 0);
        assertTrue(server.received.toString(), filled);
        // getGroupView with a null convert view builds a new row for group 0, the newest month.
        View first = months.getExpandableListAdapter().getGroupView(0, true, null, months);
        assertEquals("2025/11", ((TextView) first.findViewById(R.id.text_name)).getText().toString());
        // afterhours.txt：2025/11 營收 323813，2025/10 為 339411，月增率 -4.6 %
        com.drateto.variable.object.nativeafter.FinancialItem latest = (com.drateto.variable.object.nativeafter.FinancialItem) months.getExpandableListAdapter().getGroup(0);
        // Worked: 323813 − 339411 = −15598, and −15598 / 339411 ≈ −0.04596, which is −4.6 % to one
        // decimal.
        assertEquals("323813", latest.b);
        assertEquals("-4.6", latest.d);
    }

    /** 一頁式 (showMode 3) 的趨勢分析是 TrendAnalysisV2：上視窗每個指標一列 (設定的標題)，各週期一欄 */
    @Test
    public void trendAnalysisOfTheOnePageModeListsItsIndicators() throws Exception {
        // The mode is a static shared by every test, so it is put back in finally even when an
        // assert fails.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
        try {
            Bundle config = new Bundle();
            config.putParcelable("stkItem", stock("2330"));
            Fragment f = open("TrendAnalysis", config);
            assertTrue(f.toString(), f instanceof TrendAnalysisV2);
            ListView up = f.getView().findViewById(R.id.up_trend_listview);
            // Four indicator rows; the row at index 1 must be titled KD.
            assertEquals(4, up.getAdapter().getCount());
            assertEquals("KD", ((TextView) up.getAdapter().getView(1, null, up).findViewById(R.id.title)).getText().toString());
            assertTrue(shown(f), shown(f).contains("|日|週|月|季|年|"));
        } finally {
            CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        }
    }
}
