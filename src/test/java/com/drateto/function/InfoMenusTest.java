/*
 * Drives menus that the app builds from its configuration (news class menus, the hot ranking tabs,
 * the commission-order and long-press popups, the search custom tab and the system setting row)
 * against a local StandInServer. start() launches the server, connects the NetworkManager
 * singleton to its quote port, builds MyDrateto and saves custom group names. Each test then opens
 * a screen through openFunction or a DratetoPopwindow factory and waits with await() until the
 * current fragment shows the server's data. stop() empties the shared NetworkManager and stops the
 * server.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorteren.MyDrateto;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DBUtility;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 設定檔帶出的資訊選單 (特色與訊息新聞、熱門、申購委託選單、連線方式)：經主畫面開啟，資料來自替身主機。
 */
@RunWith(RobolectricTestRunner.class)
public class InfoMenusTest {

    /**
     * A fresh folder for each test, handed to the StandInServer as its second argument and deleted
     * by the rule afterwards.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * NetworkManager is a process-wide singleton, so its sockets and listeners outlive a test
     * unless stop() clears them.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    /**
     * Order matters: the quote connection is confirmed before the activity is built, and the group
     * names are saved only after the activity exists, with a key made from CommonInfo.prodID and
     * CommonInfo.uniqueID as they stand at that point.
     */
    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // Port 0 for every service asks for any free port; the ports actually bound are read back
        // with server.port(name).
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        // The latch opens only on a CONNECTED status for server "S"; other statuses and servers
        // are ignored, and the test fails if none arrives within 30 seconds.
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        // A fixed ANDROID_ID is written before the activity starts, so every run sees the same
        // device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
        // 自選群組名稱 (登入時存下)：報價清單與加入自選都列出群組
        DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
    }

    /**
     * Clears the shared NetworkManager before stopping the server; otherwise this test's listeners
     * and sockets would still be registered when the next test calls start().
     */
    @After
    public void stop() {
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /**
     * Runs every task already queued on the main looper; without it, work posted to the UI thread
     * would not run while the test thread is busy.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Readiness check for await(); it receives the current fragment, which await() has already
     * found to have a view.
     */
    private interface Ready {
        boolean done(Fragment shown);
    }

    /** 主執行緒與替身主機往返，直到畫面就緒或逾時 */
    private Fragment await(Ready ready) throws InterruptedException {
        Fragment shown = null;
        // Polls for at most 30 seconds. Each pass idles the looper, takes the current fragment and
        // asks ready; a RuntimeException from ready, such as a missing view or a null adapter,
        // counts as not ready. On timeout it returns the last fragment seen, possibly null, so
        // callers assert its type themselves.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            shown = activity.getCurrentFragment();
            try {
                if (shown != null && shown.getView() != null && ready.done(shown)) break;
            } catch (RuntimeException notYet) {
                // 畫面尚未備妥
            }
            // The 50 ms sleep gives the server threads time to answer between looper passes.
            Thread.sleep(50);
        }
        return shown;
    }

    /**
     * Opens a function code through the activity and runs queued work once, failing unless a
     * fragment with a view is then current; it does not wait for server data.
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
     * Depth-first collection of every view of the given type, the starting view included, appended
     * to found in tree order.
     */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Lays the list out at 1080 by 1920 so its layout manager binds rows; findViewByPosition
     * returns only rows that were laid out, so a position past the first screen gives null here.
     */
    private static String rowText(RecyclerView list, int position, String tag) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewWithTag(tag)).getText().toString();
    }

    /** 點新聞選單的第 index 類，等它的新聞清單有了主機回的新聞 */
    private RecyclerView openNewsClass(String newsKey, int index) throws InterruptedException {
        Bundle config = new Bundle();
        config.putString("NewsKey", newsKey);
        config.putString("TitleName", newsKey);
        // Pops the whole back stack first so the menu is opened anew; the test calls this twice,
        // and the second call would otherwise stack on the first news list.
        activity.getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment menu = open("NewsFrame", config);
        assertTrue("current: " + menu, menu instanceof NewsFrame);
        GridView items = menu.getView().findViewById(R.id.content);
        // The menu must list exactly two classes; index picks one and is passed both as position
        // and as id.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        // Done only when the current fragment is a FinanceNewsList whose adapter already holds
        // rows.
        Fragment shown = await(f -> f instanceof FinanceNewsList
                && ((RecyclerView) f.getView().findViewById(R.id.Recyclerview)).getAdapter().getItemCount() > 0);
        assertTrue("current: " + shown, shown instanceof FinanceNewsList);
        return shown.getView().findViewById(R.id.Recyclerview);
    }

    /** 特色新聞與訊息選單：每一項開啟主機上該類別的新聞清單 (類別 1 三則、類別 2 一則) */
    @Test
    public void characteristicAndMessageMenusOpenTheNewsOfTheirClass() throws Exception {
        // Index 1 leads to the class with one item, index 0 to the class with three.
        RecyclerView list = openNewsClass("CHARATERISTIC", 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("德邦金十一月獲利年增兩成", rowText(list, 0, "TextContent"));
        list = openNewsClass("MESSAGE", 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("聯德科新晶片出貨", rowText(list, 0, "TextContent"));
        // server.received records what the server got; the class-2 query must be among it.
        assertTrue(String.valueOf(server.received).contains("CLASS=2;"));
    }

    /** 熱門選單：頁籤為熱門類別、每頁列出排行，點一項開啟 HT+類別+排行 的報價清單 */
    @Test
    public void hotMenuOpensTheRankingListOfItsTab() throws Exception {
        // showMode and useRDX are static, so they are saved here and restored in the finally
        // block; leaving them changed would affect later tests in the same process.
        int showMode = CommonInfo.showMode;
        boolean useRDX = CommonInfo.useRDX;
        CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
        // 報價清單經 RDX 推播主機查詢
        CommonInfo.useRDX = true;
        // The ranking list queries a second server, registered as RDXQueryPush on the rdx port and
        // connected with RDX_PUSH_MERGE_SERVICE; the listener from start() stays registered but
        // ignores this name.
        nm.addServerIP("RDXQueryPush", "127.0.0.1:" + server.port("rdx"));
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "RDXQueryPush".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE");
        assertTrue("RDX connected", connected.await(30, TimeUnit.SECONDS));
        try {
            openHotRanking();
        } finally {
            CommonInfo.showMode = showMode;
            CommonInfo.useRDX = useRDX;
        }
    }

    /**
     * Opens the ChinaHot type menu, checks it has two tabs, clicks the first row of a three-row
     * ranking page and waits until the quote list has a first item with a deal value.
     */
    private void openHotRanking() throws Exception {
        Bundle config = new Bundle();
        config.putString("TypeKey", "ChinaHot");
        config.putString("TitleName", "熱門");
        Fragment menu = open("TypeQuoteFrame", config);
        assertTrue("current: " + menu, menu instanceof TypeQuoteV3);
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) menu.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        // Every ListView in the menu is scanned, and the last one with exactly three rows is kept
        // as the page to click.
        ListView first = null;
        for (ListView page : all(menu.getView(), ListView.class, new ArrayList<ListView>()))
            if (page.getAdapter() != null && page.getAdapter().getCount() == 3) first = page;
        assertNotNull(first);
        first.getAdapter().getView(0, null, first).performClick();
        Fragment list = await(f -> {
            ExpandableListAdapter rows = ((ExpandableListView) f.getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            // Waiting on deal != null means the quote of the first row has arrived, not just the
            // list of rows.
            return rows != null && rows.getGroupCount() > 0 && ((STKItem) rows.getGroup(0)).deal != null;
        });
        assertTrue("current: " + list, list instanceof FinanceListManagerV3);
        // The click must have sent a query carrying catid=HT101.
        assertTrue(String.valueOf(server.received), String.valueOf(server.received).contains("catid=HT101&"));
    }

    /** 申購的委託選單：第一項開啟該股的個股頁，第二項跳出加入自選 */
    @Test
    public void subscriptionOrderMenuOpensTheStockOrAddsItToAList() throws Exception {
        STKItem stock = new STKItem();
        stock.code = "6488";
        stock.name = "環德晶圓";
        stock.marketType = "02";
        // The popup is built directly, without opening a screen first; its row 0 must open a
        // detail fragment whose ItemSet argument starts with this stock, and close the popup.
        PopupWindow menu = DratetoPopwindow.getCommonCommissionOrderMenu(activity, stock, activity, new Bundle());
        ListView rows = menu.getContentView().findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Any current fragment with an ItemSet argument counts as the detail page.
        Fragment detail = await(f -> f.getArguments() != null && f.getArguments().containsKey("ItemSet"));
        assertNotNull(detail);
        ArrayList<STKItem> items = detail.getArguments().getParcelableArrayList("ItemSet");
        assertEquals("6488", items.get(0).code);
        assertTrue(!menu.isShowing());

        // getCustomStockData is called before the second popup is built, since the first one
        // dismissed itself; row 1 must close it and show a different popup.
        com.drateto.function.util.CustomStockUtilityV3.getCustomStockData(activity);
        menu = DratetoPopwindow.getCommonCommissionOrderMenu(activity, stock, activity, new Bundle());
        rows = menu.getContentView().findViewById(R.id.listview);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        idle();
        assertTrue(!menu.isShowing());
        // Robolectric records the latest popup shown; it must be a new window, not the order menu,
        // and be showing.
        PopupWindow add = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(add != menu && add.isShowing());
    }

    /** 自選清單開的長按選單 (isStock 為 true)：列一般選單，不列「刪除自選」 */
    @Test
    public void stockListMenuLeavesOutTheCustomDelete() throws Exception {
        STKItem stock = new STKItem();
        stock.code = "2330";
        stock.name = "台積電";
        stock.marketType = "02";
        Bundle config = new Bundle();
        config.putBoolean("Custom", true);
        // isStock true is the last argument, while Custom true travels in the bundle.
        PopupWindow menu = DratetoPopwindow.getCommonMenu(activity, stock, activity, config, true);
        ListView rows = menu.getContentView().findViewById(R.id.listview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built through the adapter and its R.id.text label read, so no layout
            // pass is needed.
            shown.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text)).getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("個股明細") && !shown.contains("刪除自選"));
        menu.dismiss();
    }

    /** 搜尋的自選分頁：存下的群組名稱少於群組時，沒存名稱的群組用預設名稱 (自訂 + 群組名末字) */
    @Test
    public void searchCustomTabNamesAGroupWithoutAStoredName() throws Exception {
        // Group names are saved for groups 1 and 2, then group data is set from a string holding
        // one URL-encoded UTF-8 name. The tabs must show that name decoded, and group 2 falls back
        // to the default: the last character of its saved name, giving "自訂2".
        DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自訂群組1,2:自訂群組2");
        com.drateto.function.util.CustomStockUtilityV3.getCustomStockData(activity)
                .setCustomGroupName("name1:" + java.net.URLEncoder.encode("我的水泥", "UTF-8") + "@", false);
        PopupWindow search = DratetoPopwindow.getCommonSearch(activity, activity, new Bundle(), null);
        idle();
        View custom = search.getContentView().findViewById(R.id.tab_custom);
        // LaidOut.at gives the tab's rectangle, which must have positive size before touches are
        // aimed at its centre.
        android.graphics.Rect at = LaidOut.at(custom);
        assertTrue("自選 tab " + at, at.width() > 0 && at.height() > 0);
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP 100 ms apart at the tab centre, sent to the popup's root view, act as a
        // tap.
        custom.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        custom.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        idle();
        List<String> tabs = new ArrayList<>();
        // Tab labels are read from the cells of R.id.tabs inside the custom content view.
        for (TextView t : LaidOut.cells(search.getContentView().findViewById(R.id.custom_contentv3).findViewById(R.id.tabs))) tabs.add(t.getText().toString());
        assertTrue(tabs.toString(), tabs.contains("我的水泥") && tabs.contains("自訂2"));
        search.dismiss();
    }

    /** 系統設定：連線方式一列顯示所存的電信業者 (charge 2 = 遠傳) */
    @Test
    public void systemSettingShowsTheStoredChargeType() throws Exception {
        // The charge value is written before the screen opens; the test never refreshes the screen
        // afterwards.
        DBUtility.saveData(activity, "charge", "2");
        Fragment setting = open("NewSystemSetting", null);
        // The row is found by the tag ChargeV2hint, and its text must be the carrier name stored
        // for value 2.
        TextView hint = setting.getView().findViewWithTag("ChargeV2hint");
        assertNotNull(hint);
        assertEquals("遠傳電信", hint.getText().toString());
    }
}
