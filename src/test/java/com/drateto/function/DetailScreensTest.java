/*
 * Robolectric tests that start a StandInServer, connect server "S" to its quote port, and open
 * stock-detail screens by function code, polling until the telegrams each screen sends are
 * answered on the page. CommonInfo.showMode, and for single-window screens isNewOneMode, is set
 * before open, so one "StockDetail" code is checked as the classical, single-window, double-window
 * and one-page layouts. Besides the shared walkers over fragments and views, drawn records the
 * text a view paints, and select switches a single-window pager to a titled page. Failure messages
 * carry server.received or the page's shown text.
 */
package com.drateto.function;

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
import androidx.viewpager.widget.ViewPager;

import com.dorteren.MyDrateto;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.finance.chart.ChartView;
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
 * Opens the stock-detail screens by their function codes through the main activity, with the quote
 * server stand-in answering the screens' own telegrams.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreensTest {
    /**
     * The state folder is new for each test and is handed to the server as its state root.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * The manager is a single shared instance, so stop empties it after each test.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    @Before
    public void start() throws Exception {
        // A fixed ANDROID_ID is in place before the activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Properties ports = new Properties();
        // These "0" values are never used for connecting; connect reads the real port from
        // server.port(kind).
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        com.drateto.loginflow.ServerListOff.use();
        // Only the activity is kept: no test here delivers a configuration change through the
        // controller.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
        connect("S", "quote");
    }

    @After
    public void stop() {
        // Observers and sockets go first and the manager is finished before the server stops.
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
        // The listener is added before connect so an early CONNECTED is caught; statuses for other
        // servers, or not CONNECTED, leave the latch untouched.
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && name.equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect(name);
        // Returns false after 30 seconds without the status, and the assertion then fails setup.
        assertTrue(name + " connected", connected.await(30, TimeUnit.SECONDS));
    }

    private Fragment open(String code, String stock) {
        ArrayList<STKItem> items = new ArrayList<>();
        // The item carries only its code; everything else on the page must come from replies.
        STKItem item = new STKItem();
        item.code = stock;
        items.add(item);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        // 個股頁開技術線圖時同樣帶上目前的商品
        config.putParcelable("stkItem", item);
        // idle lets the fragment transaction run before the current fragment and its view are
        // checked.
        activity.openFunction(code, config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    /**
     * Pre-order walk that adds '|' after each text, e.g. "A|B|" for two children "A" and "B".
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof com.drateto.widget.DratetoTextView) out.append(((com.drateto.widget.DratetoTextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** the first fragment of the type under f (f included) */
    @SuppressWarnings("unchecked")
    private static <T> T find(Fragment f, Class<T> type) {
        // A matching f is returned without checking isAdded; only added fragments have their
        // children searched.
        if (type.isInstance(f)) return (T) f;
        if (!f.isAdded()) return null;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            T t = find(c, type);
            if (t != null) return t;
        }
        return null;
    }

    /** runs the main looper until the check holds (at most 30 s) */
    private boolean until(java.util.concurrent.Callable<Boolean> check) throws Exception {
        // Up to 300 rounds of idle, check and 100 ms sleep, about 30 s in all; a true check
        // returns before sleeping.
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private static String shown(Fragment f) {
        StringBuilder b = new StringBuilder();
        // Yields "" when f or its view is null, so shown(find(...)) works before the fragment
        // exists.
        if (f != null && f.getView() != null) texts(f.getView(), b);
        return b.toString();
    }

    /** v 畫出的字，依畫的次序，以 | 隔開 */
    private static String drawn(View v) {
        // The leading "|" puts every recorded text between two pipes: drawing "成交" then "637"
        // gives "|成交|637|", so contains("|成交|") matches only that whole token.
        final StringBuilder out = new StringBuilder("|");
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes, which a
        // view has before layout.
        v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                out.append(text).append('|');
                super.drawText(text, x, y, paint);
            }
        });
        return out.toString();
    }

    /** 單視窗個股頁：等 GETSTK 的回覆 (商品名稱) 到了，再點選標題為 title 的分頁 */
    private void select(final Fragment f, String title) throws Exception {
        // The pager is only searched once the product name from the reply shows on the page.
        assertTrue(shown(f), until(() -> shown(f).contains("德瑞電")));
        ViewPager pager = f.getView().findViewById(R.id.stock_detail_frame_view_page);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (String.valueOf(pager.getAdapter().getPageTitle(i)).contains("\u3000" + title + "\u3000")) pager.setCurrentItem(i);
        }
        idle();
    }

    /** 經典版個股頁 (showMode 0) 送 GETSTK，替身回覆的行情進到詳細報價 */
    @Test
    public void classicalDetailShowsTheQuoteOfTheStandIn() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        final Fragment f = open("StockDetail", "2330");
        assertTrue(f.toString(), f instanceof ClassicalStockMainFragment);
        // 漲停價 638 (昨收 580 的一成)：只在 GETSTK 的回覆裡
        boolean quoted = until(() -> shown(find(f, DetailQuote.class)).contains("638"));
        assertTrue(server.received.toString(), server.received.toString().contains("GETSTK"));
        assertTrue(shown(find(f, DetailQuote.class)), quoted);
        // 換股訊息 (格子已建好)：先把各格的值清成 --，再依商品重建，頁面照常顯示
        java.lang.reflect.Field handler = DetailQuote.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((android.os.Handler) handler.get(find(f, DetailQuote.class))).sendEmptyMessage(5);
        idle();
        assertTrue(shown(find(f, DetailQuote.class)), shown(find(f, DetailQuote.class)).contains("638"));
    }

    /** 詳細報價單獨開啟 (不在組合頁裡)：主頁轉來的推播帶著成交價變了的商品，成交那一格的底線閃一下 */
    @Test
    public void standaloneDetailQuoteFlashesThePushedDeal() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        final Fragment f = open("StockDetail", "2330");
        assertTrue(shown(find(f, DetailQuote.class)), until(() -> shown(find(f, DetailQuote.class)).contains("638")));
        // 替身回覆的德瑞電 (個股頁的詳細報價收下的那一檔) 交給單獨開啟的詳細報價
        java.lang.reflect.Field item = DetailQuote.class.getDeclaredField("mItemData");
        item.setAccessible(true);
        STKItem quoted = (STKItem) item.get(find(f, DetailQuote.class));
        Bundle args = new Bundle();
        args.putParcelable("stkItem", quoted);
        final DetailQuote alone = new DetailQuote();
        alone.setArguments(args);
        // commitNow runs the add synchronously, so after idle the view exists and can be searched
        // by tag.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, alone, "alone").commitNow();
        idle();
        final ViewGroup deal = alone.getView().findViewWithTag("DEAL");
        // Before any push, the painted text must include the "成交" label and the group's third
        // child must not be VISIBLE.
        assertTrue(drawn(deal), drawn(deal).contains("|成交|") && deal.getChildAt(2).getVisibility() != View.VISIBLE);
        // 推播：成交 637 (漲停 638 之下)
        STKItem pushed = new STKItem();
        // The pushed item is a copy of the quoted one that differs only in deal, while change
        // carries only code and deal.
        com.drateto.variable.utility.STKItemUtility.copyItem(pushed, quoted);
        pushed.deal = "637";
        STKItem change = new STKItem();
        change.code = quoted.code;
        change.deal = "637";
        alone.pushStock(pushed, change);
        // The test polls because the flash may show after pushStock returns.
        assertTrue(until(() -> deal.getChildAt(2).getVisibility() == View.VISIBLE));
    }

    /** 技術線圖向替身要 K 棒 (GETCHART)，主圖畫出資料 */
    @Test
    public void techniqueDiagramDrawsTheStandInSeries() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
        // The detail page is opened first, so TechniqueDiagram opens on top of it.
        open("StockDetail", "2330");
        final Fragment f = open("TechniqueDiagram", "2330");
        assertTrue(f.toString(), f instanceof TechniqueDiagram);
        final ChartView chart = f.getView().findViewById(R.id.chart_main);
        // indexEnd stays 0 until bars are loaded; the layer count is checked only after polling.
        boolean drawn = until(() -> chart.getTimeScale().indexEnd > 0);
        assertTrue(server.received.toString(), server.received.toString().contains("GETCHART"));
        assertTrue("layers " + chart.getLayerSize(), chart.getLayerSize() > 0);
        assertTrue("bars " + chart.getTimeScale().indexEnd, drawn);
    }

    /** 雙視窗 (showMode 2) 個股頁：個股清單交給組合資料，GETSTK 的回覆 (漲停價 638) 顯示在下方的詳細報價 */
    @Test
    public void doubleWindowDetailShowsTheQuoteOfTheStandIn() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
        final Fragment f = open("StockDetail", "2330");
        assertTrue(f.toString(), f instanceof StockDetailFrameDouble);
        // The whole frame's texts are searched, since the quote sits in the lower part of the
        // double window.
        boolean quoted = until(() -> shown(f).contains("638"));
        assertTrue(shown(f), quoted);
    }

    /** 單視窗新版個股頁翻到「明細」分頁：逐筆明細向替身要成交明細 (GETTICK)，清單列出各筆 */
    @Test
    public void ticksOfTheStandInAreListed() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
        CommonInfo.isNewOneMode = true;
        final Fragment f = open("StockDetail", "2330");
        select(f, "明細");
        boolean listed = until(() -> {
            TransactionDetail t = find(f, TransactionDetail.class);
            if (t == null || t.getView() == null) return false;
            ListView list = t.getView().findViewWithTag("ListView");
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        // GETTICK must be among all telegrams received, and the list must have rows.
        assertTrue(server.received.toString(), server.received.toString().contains("GETTICK"));
        assertTrue(shown(find(f, TransactionDetail.class)), listed);
    }

    /** 單視窗新版 (showMode 1) 個股頁：個股清單交給組合資料，分頁的詳細報價顯示 GETSTK 的回覆 */
    @Test
    public void singleWindowDetailShowsTheQuoteOfTheStandIn() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
        CommonInfo.isNewOneMode = true;
        final Fragment f = open("StockDetail", "2330");
        assertTrue(f.toString(), f instanceof StockDetailFrameSingle);
        select(f, "詳細報價");
        // 名稱只在 GETSTK 的回覆裡：選到的分頁 (分時圖的標頭) 拿到了組合資料的商品
        boolean quoted = until(() -> shown(find(f, DetailQuoteFrame.class)).contains("德瑞電(2330)"));
        assertTrue(shown(find(f, DetailQuoteFrame.class)), quoted);
    }

    /** 雙視窗下方的五檔頁放分價量 (MinutePriceStage3)：向替身要 GETDEALSD，顯示各價位的量 */
    @Test
    public void minutePriceShowsTheDealVolumesOfTheStandIn() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
        final Fragment f = open("StockDetail", "2330");
        // The regex needs a pipe-framed token of three digits starting with 5, optionally followed
        // by decimals: "|580|" and "|579.5|" match, "|5800|" does not.
        boolean shownPrices = until(() -> shown(find(f, MinutePriceStage3.class)).matches(".*\\|5\\d\\d(\\.\\d+)?\\|.*"));
        assertTrue(server.received.toString(), server.received.toString().contains("GETDEALSD"));
        assertTrue(shown(find(f, MinutePriceStage3.class)), shownPrices);
    }

    /** 一頁式 (showMode 3) 的橫向分時圖 (IsCompositeData)：動作列左為返回、區間鈕 (走勢、三月)，中為商品名稱，右為旋轉鈕 */
    @Test
    public void onePageLandscapeDiagramLaysOutItsActionBar() throws Exception {
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
        open("StockDetail", "2330");
        // Landscape is requested and the qualifiers are set without a configuration change;
        // RTDiagram is then opened with only IsCompositeData and no ItemSet.
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        RuntimeEnvironment.setQualifiers("+land");
        Bundle config = new Bundle();
        config.putBoolean("IsCompositeData", true);
        activity.openFunction("RTDiagram", config);
        // A positive custom-view width shows the action bar has been laid out, so the edges read
        // below are real.
        assertTrue(until(() -> activity.getCurrentFragment() instanceof RTDiagram && activity.getSupportActionBar().getCustomView().getWidth() > 0));
        View bar = activity.getSupportActionBar().getCustomView();
        ViewGroup ranges = bar.findViewById(R.id.radio_group_range);
        TextView name = bar.findViewById(R.id.text), back = bar.findViewById(R.id.left);
        View rotate = bar.findViewById(R.id.image_rotate);
        assertTrue(shown(activity.getCurrentFragment()), "返回".contentEquals(back.getText()) && ranges.getChildCount() == 2);
        TextView trend = (TextView) ranges.getChildAt(0);
        // The text area is the height minus total top and bottom padding: height 48 with 8 + 8
        // padding leaves 32, which must be at least the line height.
        assertTrue("走勢 fits", "走勢".contentEquals(trend.getText()) && trend.getHeight() - trend.getTotalPaddingTop() - trend.getTotalPaddingBottom() >= trend.getLineHeight());
        // The left-to-right order must be back, range group, name, rotate, each ending at or
        // before the next starts, and rotate must be wider than 0.
        assertTrue(back.getRight() + " " + ranges.getLeft() + "-" + ranges.getRight() + " " + name.getLeft() + "-" + name.getRight() + " " + rotate.getLeft(),
                back.getRight() <= ranges.getLeft() && ranges.getRight() <= name.getLeft() && name.getRight() <= rotate.getLeft() && rotate.getWidth() > 0);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(bar.getRootView().getWidth(), bar.getRootView().getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        bar.getRootView().draw(new android.graphics.Canvas(bitmap));
        // Writing fails if the target directory is missing; the stream closes after the PNG is
        // compressed.
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/rt-diagram-stage3.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
