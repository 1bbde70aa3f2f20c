/*
 * Robolectric tests that build the MyDrateto activity against a local StandInServer and open
 * after-hours pages of NativeAfterViewV2, once for a warrant and once for a stock. start brings
 * the server up on free ports, connects NetworkManager to its quote port under the name "S", and
 * builds the activity only after that connection is reported; stop takes these down in reverse.
 * Each test registers one item through composite, then opens a menu tab through afterPage and
 * page. page polls the main looper until the requested fragment's list holds rows beyond its
 * footers. Row and screen contents are read as text flattened by texts.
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
import com.drateto.function.nativeAfter.NativeBrokerageBuySell;
import com.drateto.function.nativeAfter.NativeSpNewCompany;
import com.drateto.function.nativeAfter.NativeSpNewWPrice;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 權證的盤後資訊 (NativeAfterViewV2)：權證類型 (設定 WARRANT_ITEM) 以 _類型_DETAIL_MENU_V3 選出權證選單，頁籤開啟權證頁，資料由替身依 warrants.txt 與 afterhours.txt 算出；
 * 以及券商買賣頁的期別 (設定 STOCK_DEALER_INOUT_DAYS)。
 */
@RunWith(RobolectricTestRunner.class)
public class WarrantInfoPagesTest {

    /**
     * TemporaryFolder gives each test a fresh directory, which becomes the server's state root, so
     * files one test writes are not seen by the next.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * getInstance hands back the same manager in every test, which is why stop clears its
     * observers and sockets before the next test connects again.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // Port 0 for each of the five services lets the server pick free ports; the quote port it
        // actually bound is read back through server.port.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        // The name "S" must match the one checked in the listener and the one passed to connect,
        // or the latch never opens.
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                // Counts down only for a CONNECTED event from "S", so events in other states or
                // from other servers leave setup waiting.
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        // Fails setup after 30 seconds rather than running tests against a manager that never
        // connected.
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        // The secure ANDROID_ID gets a fixed value before the activity is built, so the activity
        // reads the same id in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        // setup() drives the activity through create, start and resume before the tests touch it.
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    @After
    public void stop() {
        // Teardown order: the shared manager drops its observers and sockets and finishes, and
        // only then does the server stop.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        // Runs every task already due on the paused main looper; tasks posted for a later time
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 主執行緒與替身主機往返，直到條件成立 (至多 30 秒) */
    private boolean until(Callable<Boolean> check) throws Exception {
        // 300 rounds with a 100 ms sleep bound the wait at about 30 seconds; each round drains the
        // looper first, so replies the network thread posted are handled before check runs.
        for (int i = 0; i < 300; i++) {
            idle();
            if (check.call()) return true;
            Thread.sleep(100);
        }
        // Returns false on timeout instead of throwing; callers assert the result with their own
        // message.
        return false;
    }

    private static String texts(View v) {
        // A TextView contributes its text and a "|" separator, so a row with a label and the value
        // 3560 flattens to "label|3560|"; TextView subclasses count too, and their children are
        // not visited.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        // Other groups concatenate their children depth-first in child order; non-text leaves add
        // nothing.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static String row(ListView list, int position) {
        // Asks the adapter for a fresh view with no recycled view, so positions that are not on
        // screen can be read too.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** 商品放入共用的商品組 */
    private static void composite(String code, String name, String type) {
        STKItem item = new STKItem();
        item.code = code;
        item.name = name;
        // marketType is fixed at "01"; type carries the item kind, "CW" in the warrant tests and
        // "01" for the stock.
        item.marketType = "01";
        item.type = type;
        ArrayList<STKItem> list = new ArrayList<>();
        list.add(item);
        Bundle composite = new Bundle();
        composite.putParcelableArrayList("ItemSet", list);
        // ItemPosition 0 points at the only entry in ItemSet.
        composite.putInt("ItemPosition", 0);
        Utility.addCompositeItem(composite);
    }

    /** 個股盤後 (NativeAfterViewV2) 設定選單第 group 組的第 position 頁 */
    private ListView afterPage(String code, int group, int position, Class<?> type, int list) throws Exception {
        Bundle config = new Bundle();
        config.putString("stkID", code);
        // group picks the menu group and position the tab within it, e.g. group 0, position 3
        // opens the fourth tab of the first group.
        config.putInt("NativeCurrentPage", group);
        config.putInt("NativePosition", position);
        config.putBoolean("isNeedCreateSlidingView", false);
        config.putBoolean("isshowStockmenu", true);
        return page("NativeAfterViewV2", config, type, list);
    }

    /** 開啟功能，等到其下 (含子頁) 第一個 type 頁的清單 list 有資料 */
    private ListView page(String function, Bundle config, final Class<?> type, final int list) throws Exception {
        // One idle after openFunction lets the fragment transaction commit before
        // getCurrentFragment is read.
        activity.openFunction(function, config);
        idle();
        final Fragment shown = activity.getCurrentFragment();
        assertNotNull(function, shown);
        // A one-element array lets the lambda pass its result out, since a lambda may only capture
        // effectively final locals.
        final ListView[] rows = new ListView[1];
        boolean listed = until(() -> {
            List<Fragment> all = new ArrayList<>();
            all.add(shown);
            // Breadth-first walk over a list that grows while it is iterated: each added fragment
            // appends its child fragments, which are visited in turn; fragments that are not added
            // are kept but not expanded.
            for (int i = 0; i < all.size(); i++) if (all.get(i).isAdded()) all.addAll(all.get(i).getChildFragmentManager().getFragments());
            // Each matching fragment that has a view overwrites rows[0], so when several match,
            // the last one in walk order is used.
            for (Fragment f : all) if (type.isInstance(f) && f.getView() != null) rows[0] = f.getView().findViewById(list);
            // The adapter's count includes footer views, so a list with one footer and no data
            // reports 1 and is not yet loaded; it needs a count above the footer count.
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getCount() > rows[0].getFooterViewsCount();
        });
        // On timeout the failure message is everything the server received, which shows which
        // requests were sent.
        assertTrue(server.received.toString(), listed);
        return rows[0];
    }

    /** 權證的盤後資訊：權證選單 (權證行情、法人進出、券商進出、基本資料) 的第一頁為完整的權證行情 (17 列，週轉率由替身依成交量與發行張數算出) */
    @Test
    public void warrantMenuOpensTheFullPricePage() throws Exception {
        // 認購權證 (WARRANT_ITEM 的 CW)：選單為 _CW_DETAIL_MENU_V3 的一組
        composite("030001", "德瑞電德01購", "CW");
        // Group 0, position 0 is the first tab of the warrant menu, the price page.
        ListView rows = afterPage("030001", 0, 0, NativeSpNewWPrice.class, R.id.basedata_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewWPrice030001"));
        String screen = texts(rows.getRootView());
        // Texts are taken from the root view so the tab labels are included as well as the list.
        assertTrue(screen, screen.contains("權證資訊|") && screen.contains("|法人進出|") && screen.contains("|券商進出|") && screen.contains("|基本資料|"));
        assertEquals(17, rows.getAdapter().getCount());
        // Rows are checked by position (0, 6, 12, 16), so reordering the page's rows breaks these
        // asserts.
        assertTrue(row(rows, 0), row(rows, 0).startsWith("收盤價(元)|"));
        // WPRICE：發行 20000 張、成交量 3560 張 → 週轉率 17.8 %
        assertTrue(row(rows, 6), row(rows, 6).startsWith("成交量(張)|3560|"));
        assertTrue(row(rows, 12), row(rows, 12).startsWith("週轉率(%)|17.8|"));
        assertTrue(row(rows, 16), row(rows, 16).startsWith("發行股數(張)|20000|"));
    }

    /** 權證選單的「基本資料」頁：權證的類別、申請機構、標的、履約價與發行數量 (替身依 warrants.txt、WCOMP 與 WPRICE 列作答) */
    @Test
    public void warrantMenuBaseDataPageListsTheWarrantTerms() throws Exception {
        composite("030001", "德瑞電德01購", "CW");
        // Position 3 of group 0 is the fourth tab.
        ListView rows = afterPage("030001", 0, 3, NativeSpNewCompany.class, R.id.basedata_listview);
        assertTrue(server.received.toString(), server.received.toString().contains("SpNewCompany030001"));
        assertEquals(23, rows.getAdapter().getCount());
        assertTrue(row(rows, 2), row(rows, 2).startsWith("權證類別|認購權證|"));
        assertTrue(row(rows, 3), row(rows, 3).startsWith("申請機構|德瑞證券|"));
        assertTrue(row(rows, 6), row(rows, 6).startsWith("權證標的|德瑞電(2330)|"));
        assertTrue(row(rows, 11), row(rows, 11).startsWith("發行數量|20000|"));
        assertTrue(row(rows, 13), row(rows, 13).startsWith("原始履約價格|600|"));
        // 畫出的第一列：權證代號的值在其名稱的右邊，同一條線上
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        LaidOut.valueBesideLabel(rows.getChildAt(0));
    }

    private static TextView labelled(View v, String description) {
        // Matches on content description, not on text; String.valueOf turns a missing description
        // into "null", so such a view matches only when "null" is the description sought.
        if (v instanceof TextView && description.contentEquals(String.valueOf(v.getContentDescription()))) return (TextView) v;
        // Depth-first search: the first match in child order is returned, and null comes back when
        // nothing matches.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = labelled(((ViewGroup) v).getChildAt(i), description);
            if (t != null) return t;
        }
        return null;
    }

    /** 券商買賣頁的期別有當日、近 5 日、近 10 日、近 1 月；選近 1 月列出 20 日的買超券商 (買賣超由替身算出) */
    @Test
    public void brokersPageSwitchesToTheMonthPeriod() throws Exception {
        composite("2330", "德瑞電", "01");
        // 籌碼分析 (設定的第一組) 的第 2 頁為券商買賣
        ListView rows = afterPage("2330", 0, 1, NativeBrokerageBuySell.class, R.id.basedata_listview);
        View pageView = rows;
        while (pageView.findViewById(R.id.spinner_item_text) == null) pageView = (View) pageView.getParent();
        TextView period = pageView.findViewById(R.id.spinner_item_text);
        assertEquals("當日", period.getText().toString());
        // The click opens a list popup, which the shadow application reports as its latest
        // ListPopupWindow.
        period.performClick();
        idle();
        ListView periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        assertEquals(4, periods.getAdapter().getCount());
        // Row 3 of the popup is located by its content description and not by its text.
        TextView month = labelled(periods.getAdapter().getView(3, null, periods), "近1月");
        assertNotNull(month);
        month.performClick();
        idle();
        // After the choice the spinner text shows the new period, and the list has been refilled
        // for it.
        assertEquals("近1月", period.getText().toString());
        // afterhours.txt 20 日：美德林 買 22245 賣 7250，買超 14995
        assertTrue(row(rows, 0), row(rows, 0).startsWith("美德林|") && row(rows, 0).contains("|14995|"));
        // 畫出的第一列：券商與各數並排在各自的欄名下
        assertTrue("no row drawn in the list at " + LaidOut.at(rows), until(() -> rows.getChildCount() > 0 && rows.getChildAt(0).getWidth() > 0));
        LaidOut.underHeads(pageView, rows.getChildAt(0), "券商", "買進", "賣出", "買賣超", "比重");
    }
}
