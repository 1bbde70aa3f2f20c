/*
 * Opens stock-detail screens in their different display modes against a local server and checks
 * which default function each area opens. start() launches the server on free ports from the stubs
 * data, connects NetworkManager's quote and push connections to it, fixes the device id and builds
 * the main activity. Each test sets CommonInfo's static mode flags, opens a detail screen, and
 * polls with until(), which steps the main looper, until find() locates the expected child
 * fragments with views. stop() restores the static flags captured when the test instance was
 * created and then tears down the network and the server. The remaining tests check pager titles,
 * header-over-cell layout, the region lists in layout editing, and the request and page of a
 * chosen stock-info item.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import com.drateto.function.util.Utility;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.gridview.ChannelItem;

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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 個股頁各區塊的預設功能 (設定檔的功能代碼)：雙區個股頁的上下區、一頁式個股頁的四個區塊、個股明細版面編輯的區塊清單。
 */
@RunWith(RobolectricTestRunner.class)
public class DetailDefaultsTest {

    /**
     * Each test gets a fresh temporary folder, which is given to the server as its state root.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;
    /**
     * The field initialisers copy the static modes before any test changes them. JUnit builds one
     * instance per test method, so stop() can put them back.
     */
    private final int showMode = CommonInfo.showMode;
    private final boolean newOneMode = CommonInfo.isNewOneMode;

    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // Port 0 for every service lets the server choose free ports, which server.port(kind)
        // reports later.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        // The quote and rdx connections must both report CONNECTED before the activity is built.
        connect("S", "quote", "QUERY_SERVER");
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        // The device id is fixed before the activity starts, so every run sees the same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        // setup() takes the activity through create, start and resume, and idle() then runs
        // whatever those steps posted to the main thread.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    /**
     * connect registers the server address under name and adds a listener that counts down only on
     * CONNECTED for that same name, before it connects. Adding the listener first means an early
     * status change is not missed. The call fails after 30 s without a connection.
     */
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
        // The static modes are restored first, then observers and sockets are removed and the
        // network is finished, and the server is stopped last.
        CommonInfo.showMode = showMode;
        CommonInfo.isNewOneMode = newOneMode;
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * until makes up to 300 attempts about 100 ms apart, roughly 30 s plus idle time. Each attempt
     * first runs pending main-looper tasks, so replies posted from network threads are handled
     * before the check.
     */
    private boolean until(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * find searches depth first: it returns f itself when f is of the type, otherwise the first
     * match among its children. A null f gives null, and the children of a fragment that is not
     * added are not searched.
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

    private static boolean shown(Fragment f) {
        // Only fragments whose view has been created count as shown.
        return f != null && f.getView() != null;
    }

    /**
     * detail builds the launch bundle: a one-stock ItemSet at position 0 plus that same stock
     * under stkItem, which Utility.addCompositeItem then completes.
     */
    private Bundle detail(String code, String name) {
        STKItem stock = new STKItem();
        stock.code = code;
        stock.name = name;
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(stock);
        Bundle detail = new Bundle();
        detail.putParcelableArrayList("ItemSet", items);
        detail.putInt("ItemPosition", 0);
        detail.putParcelable("stkItem", stock);
        Utility.addCompositeItem(detail);
        return detail;
    }

    /** 雙區個股頁 (StockDetailFrameV2)：上區開第一個預設功能走勢圖、下區開詳細報價 */
    @Test
    public void compositeFrameOpensItsDefaultUpAndDownFunctions() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
        Bundle config = detail("2330", "德瑞電");
        EventCenter.changeFragment(activity, activity.getSupportFragmentManager(), EventType.STOCK_DETAIL, new StockDetailFrameV2(),
                config, null, 0, R.id.content_frame);
        final Fragment[] frame = new Fragment[1];
        // frame[0] is set inside the condition, so that after a timeout the message can list the
        // fragment's children.
        boolean opened = until(() -> (frame[0] = find(activity.getCurrentFragment(), StockDetailFrameV2.class)) != null
                && shown(find(frame[0], RTDiagram.class)) && shown(find(frame[0], DetailQuoteFrame.class)));
        assertTrue(String.valueOf(frame[0] == null ? null : frame[0].getChildFragmentManager().getFragments()), opened);
    }

    /** 一頁式個股頁 (showMode 3)：四個區塊依序開走勢圖、五檔、明細、走勢分析，頁籤名為各功能的簡稱 */
    @Test
    public void onePageDetailOpensTheDefaultFunctionOfEachArea() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
        // Multi-window mode makes the StockDetail function open the one-page frame,
        // StockDetailFrameV3.
        activity.openFunction("StockDetail", detail("2330", "德瑞電"));
        final Fragment[] frame = new Fragment[1];
        boolean opened = until(() -> (frame[0] = find(activity.getCurrentFragment(), StockDetailFrameV3.class)) != null
                && shown(find(frame[0], RTDiagram.class)) && shown(find(frame[0], BestFive.class))
                && shown(find(frame[0], TransactionDetail.class)) && shown(find(frame[0], TrendAnalysisV2.class)));
        assertTrue(String.valueOf(frame[0] == null ? null : frame[0].getChildFragmentManager().getFragments()), opened);
        com.drateto.widget.DratetoViewPager area1 = frame[0].getView().findViewById(R.id.viewpager1);
        assertEquals("走勢圖", String.valueOf(area1.getAdapter().getPageTitle(0)));
        assertEquals("技術圖", String.valueOf(area1.getAdapter().getPageTitle(1)));
        // 區塊四的走勢分析：技術趨勢、更新時間與其值排在標題列內；日…年 與 短線 中線 長線 的欄名並排；指標清單 (均線、KD、MACD、RSI) 的列高為程式給的
        // 一列高，區塊內畫得下的列整列在清單內，每列的五個趨勢圖示在 日…年 之下；多空評等的趨勢圖示與評等條在 短線 中線 長線 之下 (區塊下方，雙擊區塊可全頁看)
        final View trend = find(frame[0], TrendAnalysisV2.class).getView();
        // The parent is asked to scroll area four fully into view before its rows are measured.
        trend.requestRectangleOnScreen(new Rect(0, 0, trend.getWidth(), trend.getHeight()), true); // 個股頁捲到區塊四
        idle();
        final ListView up = trend.findViewById(R.id.up_trend_listview);
        // At least two rows must be laid out, and the second must end inside the list's height.
        assertTrue(up.getChildCount() + " rows in " + up.getHeight(), until(() -> up.getChildCount() >= 2 && up.getChildAt(1).getBottom() <= up.getHeight() && up.getChildAt(1).getHeight() > 0));
        View title = trend.findViewById(R.id.up_update_time_layout);
        TextView name = trend.findViewById(R.id.up_title), time = trend.findViewById(R.id.up_update_time), value = trend.findViewById(R.id.up_update_time_value);
        assertTrue(name.getText() + " " + time.getText() + " " + value.getText(), name.getParent() == title && time.getParent() == title && value.getParent() == title);
        Rect n = LaidOut.at(name), t = LaidOut.at(time), v = LaidOut.at(value);
        // Name, time and value run left to right without overlap, and each adjacent pair overlaps
        // vertically, so they form one line.
        assertTrue(n + " " + t + " " + v, n.right <= t.left && t.right <= v.left && t.top < n.bottom && n.top < t.bottom && v.top < t.bottom && t.top < v.bottom);
        // Only rows that end within the list are checked, and row i must carry the i-th indicator
        // title.
        for (int i = 0; i < up.getChildCount() && up.getChildAt(i).getBottom() <= up.getHeight(); i++) {
            View row = up.getChildAt(i);
            assertEquals(new String[]{"均線", "KD", "MACD", "RSI"}[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            int[] icons = {R.id.icon_a, R.id.icon_b, R.id.icon_c, R.id.icon_d, R.id.icon_e};
            for (int k = 0; k < icons.length; k++) under(trend, row.findViewById(icons[k]), new String[]{"日", "週", "月", "季", "年"}[k]);
        }
        // 區塊開啟時頁面向替身要趨勢 (D2Q AAmatrix；替身的執行緒收到時才記下)
        assertTrue(server.received.toString(), until(() -> server.received.toString().contains("GET /AAmatrix?stk=2330 ")));
        // The first row holds the three short, mid and long-term icon texts and the second the
        // three rating bars. Each cell k is checked against column heading k.
        int[][] down = {{R.id.icon_a_text, R.id.icon_b_text, R.id.icon_c_text}, {R.id.rating_bar_a, R.id.rating_bar_b, R.id.rating_bar_c}};
        for (int[] cells : down) for (int k = 0; k < 3; k++) under(trend, trend.findViewById(cells[k]), new String[]{"短線", "中線", "長線"}[k]);
    }

    /** cell (圖示或評等條，LaidOut.underHead 只收字格) 看得見、中點在欄名 head (root 之下、cell 之外的第一個) 的左右之間，欄名在其上 */
    private static void under(View root, View cell, String head) {
        // LaidOut.head picks the heading word for cell under root.
        TextView over = LaidOut.head(root, cell, head);
        assertNotNull(head, over);
        Rect h = LaidOut.at(over), c = LaidOut.at(cell);
        // The cell must be shown and have a size. Its horizontal centre must fall strictly between
        // the heading's left and right edges, and the heading's bottom must not go below the
        // cell's top.
        assertTrue(head + " " + h + " over " + c, cell.isShown() && c.width() > 0 && c.height() > 0 && h.width() > 0 && c.centerX() > h.left && c.centerX() < h.right && h.bottom <= c.top);
    }

    /** 個股明細版面編輯：四個區塊列出預設的功能名稱 */
    @Test
    public void layoutEditListsTheRealFunctionsOfEachRegion() throws Exception {
        activity.openFunction("StockDetailLayoutEdit", new Bundle());
        idle();
        Fragment edit = activity.getCurrentFragment();
        assertTrue(String.valueOf(edit), edit instanceof StockDetailLayoutEdit);
        // names joins the grid's items in adapter order, so the order of the defaults is checked
        // as well as the names.
        assertEquals("走勢圖,技術圖", names(edit, R.id.region_1_drag_grid));
        assertEquals("五檔,詳細報價,新聞", names(edit, R.id.region_2_drag_grid));
        assertEquals("明細,分價量,筆記", names(edit, R.id.region_3_drag_grid));
        assertEquals("走勢分析,基本資料,警示通知", names(edit, R.id.region_4_drag_grid));
    }

    /** 單視窗新版個股頁的個股分析選單點選項目 (請求 1025)：資訊區開出個股分析頁 (StockInfo_Content)，向替身要該項目的 GETTD 並載入項目的樣板 */
    @Test
    public void singleWindowDetailOpensTheChosenStockInfoPage() throws Exception {
        // 網頁版個股分析 (設定 IS_NATIVE_STOCK_INFO 為 false 時)
        com.drateto.variable.utility.CommonUtility.getConfigProperties(activity).setProperty("IS_NATIVE_STOCK_INFO", "false");
        // 下載的頁面樣板
        File dir = new File("stubs/server/data/files/A" + CommonInfo.settingDirectory);
        // Every template file is copied into the app's private files, and .lst files are also
        // copied into the web folder.
        File web = activity.getFileStreamPath("web");
        web.mkdirs();
        for (File file : dir.listFiles()) {
            FileOutputStream out = activity.openFileOutput(file.getName(), Context.MODE_PRIVATE);
            out.write(Files.readAllBytes(file.toPath()));
            out.close();
            if (file.getName().endsWith(".lst")) Files.copy(file.toPath(), new File(web, file.getName()).toPath());
        }
        CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
        // Single-window mode combined with isNewOneMode opens StockDetailFrameSingle.
        CommonInfo.isNewOneMode = true;
        Bundle config = detail("2330", "德瑞電");
        activity.openFunction("StockDetail", config);
        final Fragment[] frame = new Fragment[1];
        assertTrue(until(() -> (frame[0] = find(activity.getCurrentFragment(), StockDetailFrameSingle.class)) != null && frame[0].getView() != null));
        // StockInfoMenu_New1 點選「趨勢分析」時交給個股頁的內容
        Bundle chosen = new Bundle();
        chosen.putParcelable("stkItem", config.getParcelable("stkItem"));
        chosen.putString("functionItem", "TREND_ANALYSIS");
        chosen.putString("functionID", "SIDEC_1");
        chosen.putString("functionName", "趨勢分析");
        chosen.putString("stkID", "2330");
        // Request code 1025 delivers the chosen menu item to the detail frame, as the stock-info
        // menu would.
        frame[0].onActivityResult(1025, 0, new Intent().putExtras(chosen));
        final Fragment[] content = new Fragment[1];
        // 新版資訊頁 (financeInfoVersion 2) 讀 GETTD 回覆的 result= 列 (值的比對見 StockInfoContentTest)
        boolean shown = until(() -> (content[0] = find(frame[0], StockInfo_Content.class)) != null && page(content[0]).contains("昨收"));
        // The GETTD request is asserted before the page, so a missing request is reported first
        // along with the server's log.
        assertTrue(server.received.toString(), server.received.toString().contains("FUN=GETTD;STOCKID=2330;TYPE=;DATADATE=00000000000000;DATATYPE=;CODE=SIDEC_1;"));
        assertTrue(page(content[0]), shown);
    }

    private static String page(Fragment f) {
        // page returns the data of the last loadDataWithBaseURL call on the first WebView found.
        // It returns "" when there is no view, no WebView or no such load, so a contains check
        // then fails.
        WebView web = f == null || f.getView() == null ? null : webView(f.getView());
        if (web == null) return "";
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL last = shadowOf(web).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    private static WebView webView(View v) {
        // webView searches depth first and returns the first WebView in child order.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    private static String names(Fragment f, int grid) {
        // The adapter's items are ChannelItem objects, and their names are joined with commas.
        GridView view = f.getView().findViewById(grid);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (i > 0) b.append(',');
            b.append(((ChannelItem) view.getAdapter().getItem(i)).name);
        }
        return b.toString();
    }
}
