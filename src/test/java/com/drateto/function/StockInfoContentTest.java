package com.drateto.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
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
 * 個股分析頁 (StockInfo_Content，由單窗個股頁開啟)：新版資訊頁讀 GETTD 回覆的 result=，樣板填入替身算出的值。
 */
@RunWith(RobolectricTestRunner.class)
public class StockInfoContentTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;
    private final int showMode = CommonInfo.showMode;
    private final boolean newOneMode = CommonInfo.isNewOneMode;

    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // Each port kind is set to 0, and connect reads the actual port back with
        // server.port(kind).
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        connect("S", "quote", "QUERY_SERVER");
        connect("RDXQueryPush", "rdx", "RDX_PUSH_MERGE_SERVICE");
        // Sets a fixed ANDROID_ID so the device id is the same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        // The activity is built only after both sockets report CONNECTED.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    /**
     * Registers the address under name, adds a listener that counts the latch down only on a
     * CONNECTED status for that name, and then connects. The listener is added before connect, so
     * an early status change is not missed. If no CONNECTED status arrives within 30 seconds, the
     * test fails.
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
        CommonInfo.showMode = showMode;
        CommonInfo.isNewOneMode = newOneMode;
        // NetworkManager is a singleton, so its observers and sockets are cleared before it
        // finishes and the server stops; otherwise they would carry over into the next test.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times with a 100 ms sleep between rounds, about 30 seconds in all, idling
     * the main looper each round so posted UI work and network callbacks run. It returns false on
     * timeout rather than throwing.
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
     * Depth-first search of f and its child fragments for an instance of type. A fragment that is
     * not added is skipped, because getChildFragmentManager throws for a fragment without a host.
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
        return f != null && f.getView() != null;
    }

    /**
     * Builds the arguments StockDetail is opened with: a one-item ItemSet, position 0, and the
     * same item as stkItem. Utility.addCompositeItem is then applied to the bundle.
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

    @Test
    public void templateIsFilledWithTheStandInsValues() throws Exception {
        // 網頁版個股分析 (設定 IS_NATIVE_STOCK_INFO 為 false 時)
        com.drateto.variable.utility.CommonUtility.getConfigProperties(activity).setProperty("IS_NATIVE_STOCK_INFO", "false");
        // 下載的頁面樣板
        File dir = new File("stubs/server/data/files/A" + CommonInfo.settingDirectory);
        // Creates a web subfolder of the app's files directory to receive copies of the .lst
        // files.
        File web = activity.getFileStreamPath("web");
        web.mkdirs();
        // Every template file is written to the private files root, and each .lst file is also
        // copied into web.
        for (File file : dir.listFiles()) {
            FileOutputStream out = activity.openFileOutput(file.getName(), Context.MODE_PRIVATE);
            out.write(Files.readAllBytes(file.toPath()));
            out.close();
            if (file.getName().endsWith(".lst")) Files.copy(file.toPath(), new File(web, file.getName()).toPath());
        }
        // Single-window mode together with the new-one flag makes StockDetail open
        // StockDetailFrameSingle, which the wait below looks for.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
        CommonInfo.isNewOneMode = true;
        Bundle config = detail("2330", "德瑞電");
        activity.openFunction("StockDetail", config);
        final Fragment[] frame = new Fragment[1];
        // Waits until the frame is in the current fragment tree and has a view, so it can receive
        // the result.
        assertTrue(until(() -> (frame[0] = find(activity.getCurrentFragment(), StockDetailFrameSingle.class)) != null && frame[0].getView() != null));
        // StockInfoMenu_New1 點選「趨勢分析」時交給個股頁的內容
        Bundle chosen = new Bundle();
        chosen.putParcelable("stkItem", config.getParcelable("stkItem"));
        chosen.putString("functionItem", "TREND_ANALYSIS");
        chosen.putString("functionID", "SIDEC_1");
        chosen.putString("functionName", "趨勢分析");
        chosen.putString("stkID", "2330");
        // Delivers the bundle as the result of request 1025 with result code 0, the way the frame
        // receives the info menu's choice.
        frame[0].onActivityResult(1025, 0, new Intent().putExtras(chosen));
        final Fragment[] content = new Fragment[1];
        // 新版資訊頁 (financeInfoVersion 2) 只讀 result= 的值，填入樣板的 result 欄
        boolean filled = until(() -> (content[0] = find(frame[0], StockInfo_Content.class)) != null
                && page(content[0]).contains("\"NAME\":\"德瑞電\"") && page(content[0]).contains("\"YCLOSE\":\"580\""));
        // The page HTML, or an empty string, is the failure message.
        assertTrue(page(content[0]), filled);
    }

    /**
     * Returns the data last passed to loadDataWithBaseURL on the first WebView found in f's view
     * tree. It returns an empty string when there is no view, no WebView or no load yet, so the
     * caller's contains checks simply fail until the page arrives.
     */
    private static String page(Fragment f) {
        WebView web = f == null || f.getView() == null ? null : webView(f.getView());
        if (web == null) return "";
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL last = shadowOf(web).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    /**
     * Depth-first search that returns v itself or the first WebView among its descendants, or
     * null.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
