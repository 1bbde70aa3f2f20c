/*
 * Runs the stock-diagnosis and landscape funds-flow screens against a StandInServer started for
 * each test from stubs/server/data, with its state in a temporary folder. start connects the quote
 * link before each test, financeAnalysis adds the RDX link and switches to multiple-window show
 * mode, and stop restores the global CommonInfo settings and tears down the sockets and the
 * server. Tests poll the main looper with until, and read what a view draws through drawn or read
 * list cells straight from their adapters. server.received proves which requests were sent.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.AbilityDiagram;

import java.io.File;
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

import standin.server.StandInServer;

/**
 * 個股診斷 (FinanceAnalysisV2，D2Q 的 ADDiag) 與橫式大盤資金流向 (IndexFundsFlowLandscape)：以功能代碼或畫面的旋轉鈕開啟，
 * 資料來自替身報價主機 (S) 與 RDX 連線 (RDXQueryPush 的 D2Q 路由)。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinanceAnalysisTest {
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;
    /**
     * Holds CommonInfo.useRDX as it was before the test, because financeAnalysis sets it to true
     * and stop puts it back.
     */
    private boolean useRDX;

    @Before
    public void start() throws Exception {
        // ANDROID_ID is fixed before the activity is built, so the device id the app reads is the
        // same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Properties ports = new Properties();
        // Every port kind is given 0; the ports actually used are read back through
        // server.port(kind) when connecting.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        com.drateto.loginflow.ServerListOff.use();
        // setup drives the activity through create, start and resume, and idle then runs what
        // those steps posted to the main looper.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
        useRDX = CommonInfo.useRDX;
        // The quote server S is connected before any test body runs, so every test starts with
        // live quotes.
        connect("S", "quote", "QUERY_SERVER");
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
    }

    @After
    public void stop() {
        // Both global settings are reset here because CommonInfo fields are static and outlive the
        // test.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        CommonInfo.useRDX = useRDX;
        // Observers and sockets are removed and the manager finished before the server stops.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        // Runs every task queued on the main looper, which the test thread has to drive itself
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 連上替身並等到可用 (RDX 連線在授權 rc 000 之後) */
    private void connect(final String name, String kind, String type) throws Exception {
        // The server name is mapped to the local port the StandInServer reports for kind.
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
        // The latch is released only by a CONNECTED status for this server name; statuses for
        // other servers are ignored.
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && name.equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect(name, type);
        // Waits at most 30 seconds on the test thread and fails with the server name if the link
        // never connects.
        assertTrue(name + " connected", connected.await(30, TimeUnit.SECONDS));
    }

    private Fragment open(String code, Bundle config) {
        // openFunction only schedules the fragment; idle lets the transaction run so
        // getCurrentFragment returns it with its view.
        activity.openFunction(code, config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    /** 執行主執行緒直到條件成立 (至多 30 秒) */
    private boolean until(Callable<Boolean> check) throws Exception {
        // Up to 300 polls with a 100 ms sleep after each failed check, about 30 seconds plus idle
        // time; the looper is idled before each check so posted work is seen.
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** v 畫在畫布上的文字與路徑數 (以 "|" 分隔；路徑記為 "<path>") */
    private static String drawn(View v, int width, int height) {
        final StringBuilder out = new StringBuilder();
        // The view is measured and laid out at exactly width by height before drawing, so the
        // result does not depend on any earlier layout.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
        // An anonymous Canvas subclass over a fresh ARGB bitmap records each drawText string, and
        // each drawPath as <path>, then draws normally; other draw calls are not recorded.
        v.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append(text).append('|');
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                out.append("<path>|");
                super.drawPath(path, paint);
            }
        });
        return out.toString();
    }

    /**
     * Searches depth-first, parent before children, and returns the first view of the given type
     * or null.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** 一頁式 (showMode 3) 的財務分析是 FinanceAnalysisV2；個股頁給它個股並重查 (setSTKItem、refreshData，同 StockDetailFrameV3) */
    private FinanceAnalysisV2 financeAnalysis(String code) throws Exception {
        // useRDX is set before the RDX link is connected and the function is opened.
        CommonInfo.useRDX = true;
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        // Multiple-window show mode makes open build FinanceAnalysisV2, which the next lines
        // check.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
        Fragment f = open("FinanceAnalysis", new Bundle());
        assertTrue(f.toString(), f instanceof FinanceAnalysisV2);
        // A bare STKItem with only its code set is handed to the page, and refreshData then
        // queries for it.
        STKItem stock = new STKItem();
        stock.code = code;
        ((FinanceAnalysisV2) f).setSTKItem(stock);
        ((FinanceAnalysisV2) f).refreshData();
        return (FinanceAnalysisV2) f;
    }

    /**
     * 經 RDX 的 D2Q 路由要 "ADDiag?type=1" + 代碼，替身由行情與盤後資料算出八項評分：能力圖畫出評分的多邊形
     * (標籤依頂點順序)，第二區填入成交價。
     */
    @Test
    public void financeAnalysisDrawsTheDiagnosisOfTheStandIn() throws Exception {
        FinanceAnalysisV2 f = financeAnalysis("2330");
        final AbilityDiagram ability = find(f.getView(), AbilityDiagram.class);
        final TextView deal = f.getView().findViewById(R.id.line_one_left_value);
        // 無資料時只以線段畫兩個八邊形；有評分時多畫評分的外框與填色兩條路徑
        boolean drew = until(() -> drawn(ability, 600, 600).contains("<path>|<path>|") && !"--".equals(deal.getText().toString()));
        // type=1 and the code are joined with no separator, so 2330 gives type=12330 in the
        // request line.
        assertTrue(server.received.toString(), server.received.toString().contains("RDX|4|GET /ADDiag?type=12330 HTTP/1.1"));
        assertTrue(drawn(ability, 600, 600), drew);
        // Labels are drawn in vertex order, so the drawn string must start with the eight labels.
        assertTrue(drawn(ability, 600, 600).startsWith("外資|投信|自營|營收|趨勢|量能|強弱|漲跌|"));
        // The price must be digits with an optional decimal part, for example 100 or 100.5.
        assertTrue(deal.getText().toString(), deal.getText().toString().matches("\\d+(\\.\\d+)?"));
    }

    /**
     * 頁籤 (id 換成 0..2) 各要自己的類別，回覆依目前頁籤解析：財務 (type=2) 一列一個標題 (月營收、月增率依上月算出)，
     * 同類股 (type=3) 列出與個股同類 (半導體) 的各檔。
     */
    @Test
    public void financeAnalysisTabsListTheFinanceAndTheSectorOfTheStandIn() throws Exception {
        FinanceAnalysisV2 f = financeAnalysis("2330");
        final TextView deal = f.getView().findViewById(R.id.line_one_left_value);
        // The first tab's reply is awaited before switching, so the later requests belong to the
        // other tabs.
        assertTrue(until(() -> !"--".equals(deal.getText().toString())));
        ViewGroup tabs = f.getView().findViewById(R.id.tab_layout);
        // Clicking tab child 1 asks for type=2; the trailing space in the check below pins 2330 as
        // the end of the query.
        tabs.getChildAt(1).performClick();
        final ListView finance = f.getView().findViewById(R.id.finance_listview);
        assertTrue(server.received.toString(), until(() -> !"--".equals(cell(finance, 1, R.id.content))));
        assertTrue(server.received.toString().contains("ADDiag?type=22330 "));
        assertEquals("月營收(百萬)", cell(finance, 1, R.id.title));
        // afterhours.txt：2025/11 營收 323813，2025/10 為 339411
        assertEquals("323813", cell(finance, 1, R.id.content));
        // Month-on-month change: (323813 − 339411) / 339411 = −15598 / 339411 ≈ −0.0460, shown as
        // -4.6%.
        assertEquals("-4.6%", cell(finance, 2, R.id.content));
        tabs.getChildAt(2).performClick();
        final ListView type = f.getView().findViewById(R.id.type_listview);
        // The sector tab must list three stocks, each with a rank prefix in center_top.
        assertTrue(server.received.toString(), until(() -> type.getAdapter().getCount() == 3));
        assertEquals("1.德瑞電", cell(type, 0, R.id.center_top));
        assertEquals("3.環德晶圓", cell(type, 2, R.id.center_top));
    }

    private static String cell(ListView list, int row, int id) {
        // Builds the row afresh through the adapter with no recycled view, so cells can be read
        // even for rows that are not on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * 直式資金流向的旋轉鈕經 doFunctionEvent 開啟 IndexFundsFlowLandscape：畫面轉為橫式，重查 01ZZ 的類股 (GETRANGE) 並列出，
     * 橫式多出兩個長條欄 (欄 2、5 的標題可見)。
     */
    @Test
    public void indexFundsFlowTurnsToItsLandscapeViewWithTheSectors() throws Exception {
        Bundle config = new Bundle();
        config.putString("MarketType", "01ZZ");
        config.putString("FunctionName", "資金流向");
        Fragment portrait = open("IndexFundsFlowPortrait", config);
        assertTrue(portrait.toString(), portrait instanceof IndexFundsFlowPortrait);
        // On the portrait page, the action bar's right key is the rotate key.
        View rotate = activity.findViewById(R.id.actionbar_right);
        assertNotNull(rotate);
        rotate.performClick();
        idle();
        final Fragment f = activity.getCurrentFragment();
        assertTrue(String.valueOf(f), f instanceof IndexFundsFlowLandscape);
        // Opening the landscape fragment also requests landscape orientation on the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // drawn lays the fragment out at 1920 by 1080, and both sector names must be drawn between
        // separators.
        boolean listed = until(() -> f.getView() != null && drawn(f.getView(), 1920, 1080).contains("|半導體類|")
                && drawn(f.getView(), 1920, 1080).contains("|金融保險類|"));
        assertTrue(server.received.toString(), listed);
        // 欄 2 的標題 (id 12) 在橫式可見
        assertEquals(View.VISIBLE, ((View) f.getView().findViewById(12).getParent()).getVisibility());
    }
}
