/*
 * Robolectric tests that start a StandInServer, build the main activity, connect server "S" to the
 * server's quote port, and then open detail pages by function code. Each test sets
 * CommonInfo.showMode before calling open, because the same "StockDetail" code produces a
 * different fragment type in each mode; the single-window test also sets isNewOneMode. The find
 * helper walks fragment trees, while texts, cell and first walk view trees. until drains the main
 * looper and sleeps between checks, giving server replies time to reach the views. Failure
 * messages carry server.received, the telegrams the server saw, or the texts the page shows.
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
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.function.classical.ClassicalStockMainFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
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
 * The detail pages (classical intraday ticks and RTDiagram, single-window V1 detail, ticks, and the
 * detail settings) opened by their function codes through the main activity, with the quote stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailPagesTest {
    /**
     * Each test gets a fresh folder, and its root is passed to StandInServer as the state
     * directory, so state written by one test never reaches the next.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * The manager comes from getInstance rather than being created per test, so stop removes
     * everything this test added to it.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;
    /**
     * The controller is kept alongside activity because rotatedIntradayDiagramLaysOutItsActionBar
     * delivers a configuration change through it.
     */
    private org.robolectric.android.controller.ActivityController<MyDrateto> controller;

    @Before
    public void start() throws Exception {
        // A fixed ANDROID_ID is stored before the activity is built, so setup reads the same value
        // on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Properties ports = new Properties();
        // All five port names are set to "0"; connect never reads these properties and asks
        // server.port(kind) for the port actually in use.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        // This is called before buildActivity, so whatever it switches is already in effect while
        // the activity runs setup.
        com.drateto.loginflow.ServerListOff.use();
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        activity = controller.get();
        // Main-looper work queued by setup runs here, before the connection is opened.
        idle();
        connect("S", "quote");
    }

    @After
    public void stop() {
        // The client side of the shared manager is emptied and finished first; only then is the
        // server stopped.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect(final String name, String kind) throws Exception {
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
        // The listener is appended before nm.connect, so a CONNECTED status that arrives quickly
        // is not missed. Only CONNECTED for this name counts down; other servers or states leave
        // the latch at 1.
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && name.equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect(name);
        // With no such status within 30 seconds, await returns false and setup fails with the
        // message "S connected".
        assertTrue(name + " connected", connected.await(30, TimeUnit.SECONDS));
    }

    private Fragment open(String code, String stock) {
        // Only code is set on the item, so any name or price that later appears on the page can
        // only come from a server reply, which is what the tests look for.
        ArrayList<STKItem> items = new ArrayList<>();
        STKItem item = new STKItem();
        item.code = stock;
        items.add(item);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        // 個股頁開技術線圖時同樣帶上目前的商品
        config.putParcelable("stkItem", item);
        // idle runs pending fragment transactions and posted work before getCurrentFragment is
        // read. Both the fragment and its view must be non-null, and the function code is used as
        // the failure message.
        activity.openFunction(code, config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    /**
     * The walk is depth first, parent before children, with every text followed by '|': a group
     * holding TextViews "A" and "B" gives "A|B|".
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof com.drateto.widget.DratetoTextView) out.append(((com.drateto.widget.DratetoTextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** the first fragment of the type under f (f included) */
    @SuppressWarnings("unchecked")
    private static <T> T find(Fragment f, Class<T> type) {
        // f itself is tested first, so a match is returned even when f is not added.
        if (type.isInstance(f)) return (T) f;
        // Only added fragments are searched for children, depth first in getFragments order; the
        // first match wins.
        if (!f.isAdded()) return null;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            T t = find(c, type);
            if (t != null) return t;
        }
        return null;
    }

    /** runs the main looper until the check holds (at most 30 s) */
    private boolean until(java.util.concurrent.Callable<Boolean> check) throws Exception {
        // Each of the 300 rounds drains the main looper, checks, and then sleeps 100 ms, giving
        // about 300 × 100 ms = 30 s before false is returned. A condition that is already true
        // returns in the first round, without sleeping.
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private static String shown(Fragment f) {
        StringBuilder b = new StringBuilder();
        // The method returns "" for a null fragment or one without a view, so messages can be
        // built from find results that are still null.
        if (f != null && f.getView() != null) texts(f.getView(), b);
        return b.toString();
    }

    /** 經典版「個股盤中」的逐筆明細：GETSTK 要了分時明細 (x)，組合資料的 STKItem.tick 列在清單 */
    @Test
    public void classicalIntradayListsTheTicksOfTheStandIn() throws Exception {
        // showMode is a static field read when the page is opened, so it must be set before open.
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        final Fragment f = open("StockDetail", "2330");
        final NewStockDetail nsd = find(f, NewStockDetail.class);
        assertNotNull(shown(f), nsd);
        // Polling goes on while the TransactionDetail, its view or the adapter of the view tagged
        // "ListView" is missing, or while that adapter has zero rows.
        boolean listed = until(() -> {
            TransactionDetail t = find(nsd, TransactionDetail.class);
            if (t == null || t.getView() == null) return false;
            ListView list = t.getView().findViewWithTag("ListView");
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        // On timeout, the message lists every telegram the server received.
        assertTrue(server.received.toString(), listed);
    }

    /** 經典版 (showMode 0) 的五檔框 (BestFiveFrameView，電視版五檔用)：內外盤列與比例條在，明細與五檔放進框裡 */
    @Test
    public void classicBestFiveFrameHoldsItsParts() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        final Fragment f = open("TVBestFive", "2330");
        final TVBestFiveFrame frame = find(f, TVBestFiveFrame.class);
        assertNotNull(shown(f), frame);
        // The frame's root view is cast directly, so a different root type fails with
        // ClassCastException rather than with an assertion.
        BestFiveFrameView view = (BestFiveFrameView) frame.getView();
        assertNotNull(view.getViewInOutBar());
        assertNotNull(view.getProgressBarInOut());
        // 明細與五檔放進框裡的兩個容器
        assertTrue(until(() -> find(frame, TVTransactionContent.class) != null && find(frame, TVTransactionContent.class).getView() != null
                && find(frame, TVBestFiveContent.class) != null && find(frame, TVBestFiveContent.class).getView() != null));
    }

    /** 單視窗舊版 (showMode 1) 個股頁 StockDetailFrameV1：GETSTK 的回覆交給詳細報價，成交格畫的是替身的行情 */
    @Test
    public void singleWindowV1DetailShowsTheQuoteOfTheStandIn() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
        // With single-window mode and isNewOneMode false, the next assertion expects
        // StockDetailFrameV1 as the opened fragment.
        CommonInfo.isNewOneMode = false;
        final Fragment f = open("StockDetail", "2330");
        assertTrue(f.toString(), f instanceof StockDetailFrameV1);
        // The one-element array lets the lambda hand out the cell it found, since locals captured
        // by a lambda must be effectively final.
        final com.drateto.widget.DratetoTextView[] deal = new com.drateto.widget.DratetoTextView[1];
        boolean quoted = until(() -> {
            DetailQuote q = find(f, DetailQuote.class);
            // cell looks for the DratetoTextView whose STKItem key is "DEAL"; polling stops only
            // once that cell's item has a non-null deal.
            deal[0] = q == null || q.getView() == null ? null : cell(q.getView(), "DEAL");
            return deal[0] != null && deal[0].getStkItem() != null && deal[0].getStkItem().deal != null;
        });
        assertTrue(server.received.toString(), quoted);
        // open never set name, so this match shows that the item bound to the cell came from the
        // server reply.
        assertEquals("德瑞電", deal[0].getStkItem().name);
    }

    /** 個股盤中的分時圖 (RTDiagram) 向替身要走勢 (GETNCEX)，分時線拿到各分鐘的價 */
    @Test
    public void intradayDiagramDrawsTheStandInTrend() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        final Fragment f = open("StockDetail", "2330");
        final NewStockDetail nsd = find(f, NewStockDetail.class);
        assertNotNull(shown(f), nsd);
        // getDeclaredField plus setAccessible lets the test read ncData whatever its access
        // modifier.
        final java.lang.reflect.Field nc = com.drateto.widget.DiagramNC.class.getDeclaredField("ncData");
        nc.setAccessible(true);
        final com.drateto.widget.DiagramNC[] diagram = new com.drateto.widget.DiagramNC[1];
        boolean drawn = until(() -> {
            RTDiagram rt = find(nsd, RTDiagram.class);
            // The DiagramNC is the first view of that type inside RTDiagram's view; it stays null
            // until both the fragment and its view exist.
            diagram[0] = rt == null || rt.getView() == null ? null : first(rt.getView(), com.drateto.widget.DiagramNC.class);
            com.drateto.variable.object.NCData data = diagram[0] == null ? null : (com.drateto.variable.object.NCData) nc.get(diagram[0]);
            return data != null && data.idx != null && !data.idx.isEmpty();
        });
        // GETNCEX is checked only after polling, against all telegrams received so far.
        assertTrue(server.received.toString(), server.received.toString().contains("GETNCEX"));
        assertTrue(server.received.toString(), drawn);
        // A fixed 720×400 layout followed by draw runs the drawing code on the loaded data. No
        // pixel is asserted, so this step fails only if layout or draw throws.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(720, 400, android.graphics.Bitmap.Config.ARGB_8888);
        diagram[0].layout(0, 0, 720, 400);
        diagram[0].draw(new android.graphics.Canvas(bitmap));
    }

    /** 經典版分時圖點旋轉鈕轉成橫向：開出橫向的分時圖 (IsCompositeData)，其動作列左為區間鈕 (走勢、三月)，右為旋轉鈕 */
    @Test
    public void rotatedIntradayDiagramLaysOutItsActionBar() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        final NewStockDetail nsd = find(open("StockDetail", "2330"), NewStockDetail.class);
        assertTrue(until(() -> find(nsd, RTDiagram.class) != null && find(nsd, RTDiagram.class).getView() != null));
        // The order is: request portrait, click the rotate button, switch the qualifiers to
        // landscape, then deliver configurationChange through the controller. After this the test
        // expects RTDiagram as the current fragment.
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        find(nsd, RTDiagram.class).getView().findViewById(R.id.image_rotate).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertTrue(shown(activity.getCurrentFragment()), until(() -> activity.getCurrentFragment() instanceof RTDiagram && activity.getCurrentFragment().getView() != null));
        // The buttons are read from the action bar's custom view, not from the fragment's view.
        View bar = activity.getSupportActionBar().getCustomView();
        ViewGroup ranges = bar.findViewById(R.id.radio_group_range);
        assertEquals("走勢", ((TextView) ranges.getChildAt(0)).getText().toString());
        assertEquals("三月", ((TextView) ranges.getChildAt(1)).getText().toString());
        View rotate = bar.findViewById(R.id.image_rotate);
        // The range group must end at or before the rotate button's left edge, and rotate must
        // have a non-zero width; the message prints both edges.
        assertTrue(ranges.getRight() + " " + rotate.getLeft(), ranges.getRight() <= rotate.getLeft() && rotate.getWidth() > 0);
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist; try-with-resources
        // closes the stream after compress.
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/rt-diagram-land.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 經典版個股頁選「即時明細」(100027)：經典版逐筆明細換進個股頁，回報個股頁重查，向替身要成交明細 (GETTICK)，清單列出各筆 */
    @Test
    public void classicalTransactionDetailChosenOnTheDetailListsTheTicks() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        final ClassicalStockMainFragment f = (ClassicalStockMainFragment) open("StockDetail", "2330");
        assertTrue(until(() -> find(f, NewStockDetail.class) != null));
        // onActivityResult is called directly with request code 106, result code 0 and a
        // SelectCode extra, without starting any activity.
        f.onActivityResult(106, 0, new android.content.Intent().putExtra("SelectCode", "100027"));
        // The count is taken here so that the GETTICK check later looks only at telegrams from
        // this index on.
        final int asked = server.received.size();
        boolean listed = until(() -> {
            // The replacement is looked up in the classic_stock_main_fragment container of f's
            // child manager instead of through find.
            Fragment t = f.getChildFragmentManager().findFragmentById(R.id.classic_stock_main_fragment);
            if (!(t instanceof TransactionDetailOld) || t.getView() == null) return false;
            android.widget.AdapterView<?> list = t.getView().findViewById(R.id.listView1);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        // skip(asked) drops earlier telegrams: if 3 had been received, only the 4th onward is
        // searched for GETTICK.
        assertTrue(server.received.toString(), server.received.stream().skip(asked).collect(java.util.stream.Collectors.toList()).toString().contains("GETTICK"));
        assertTrue(shown(f) + server.received, listed);
    }

    /** 經典版逐筆明細的欄位設定：列出明細的欄位名稱 */
    @Test
    public void classicTransactionColumnSettingListsTheColumns() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        final Fragment f = open("ClassicTransactionDetailColumnSetting", "2330");
        assertTrue(f.toString(), f instanceof com.drateto.function.classical.ClassicTransactionDetailColumnSetting);
        // No polling here: the rows must already be present after open has drained the looper
        // once.
        ListView list = f.getView().findViewById(android.R.id.list);
        assertTrue(shown(f), list.getAdapter().getCount() > 0);
    }

    /** 個股詳細資訊排版設定：四個區塊列出設定檔預設的功能 */
    @Test
    public void stockDetailLayoutEditListsTheDefaultFunctions() throws Exception {
        final Fragment f = open("StockDetailLayoutEdit", "2330");
        assertTrue(f.toString(), f instanceof StockDetailLayoutEdit);
        // Only the first region's grid is checked for entries.
        android.widget.GridView grid = f.getView().findViewById(R.id.region_1_drag_grid);
        assertTrue(shown(f), grid.getAdapter().getCount() > 0);
    }

    /** 個股盤中設定：列出個股盤中各區的順序 (預設順序) */
    @Test
    public void newStockDetailSettingListsTheSections() throws Exception {
        final Fragment f = open("NewStockDetailSetting", "2330");
        assertTrue(f.toString(), f instanceof NewStockDetailSetting);
        // first returns null when no RecyclerView exists, and then the getAdapter call below
        // throws instead of asserting.
        androidx.recyclerview.widget.RecyclerView list = first(f.getView(), androidx.recyclerview.widget.RecyclerView.class);
        assertTrue(shown(f), list.getAdapter().getItemCount() > 0);
    }

    /** the value cell (DratetoTextView) drawing the STKItem field key under v */
    private static com.drateto.widget.DratetoTextView cell(View v, String key) {
        // Calling key.equals first means a view whose getStkItemKey is null simply does not match.
        if (v instanceof com.drateto.widget.DratetoTextView && key.equals(((com.drateto.widget.DratetoTextView) v).getStkItemKey())) return (com.drateto.widget.DratetoTextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            com.drateto.widget.DratetoTextView t = cell(((ViewGroup) v).getChildAt(i), key);
            if (t != null) return t;
        }
        return null;
    }

    /** the first view of the type under v (v included) */
    @SuppressWarnings("unchecked")
    private static <T> T first(View v, Class<T> type) {
        // The walk matches by type, depth first with v itself tested first, and returns the first
        // match.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = first(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
