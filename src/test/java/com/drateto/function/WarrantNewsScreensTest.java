/*
 * Robolectric tests that open screens by function code through MyDrateto.openFunction against a
 * local StandInServer: news bodies, warrant search by target and by dealer, the popular-warrant
 * rank, subscription detail, the investment calculator and its column settings, stock screening
 * and risk hedging. start launches the server on free ports, connects NetworkManager to its quote
 * port as "S" and builds the activity only once that connection is reported; stop releases the
 * shared manager and then the server. Tests open a screen with open, which demands a current
 * fragment with a view at once, and then poll with await, re-reading the current fragment until a
 * Ready check passes. Helpers find views by type, lay out RecyclerView rows and read the HTML last
 * given to a WebView.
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorteren.MyDrateto;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 新聞內文、權證清單與標的、權證人氣排行、申購、投資試算的各畫面：以功能代碼經主畫面開啟，資料來自替身主機。
 */
@RunWith(RobolectricTestRunner.class)
public class WarrantNewsScreensTest {

    /**
     * A fresh folder per test serves as the server's state root.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * The manager comes from getInstance and is shared across tests, so stop must clear what each
     * test added.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // Port 0 lets the server bind free ports; the quote port is read back with server.port.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                // Only a CONNECTED event from "S" opens the latch; other servers or states are
                // ignored.
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        // Setup fails after 30 seconds if the connection is never reported.
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        // ANDROID_ID gets a fixed value before the activity exists, so the activity reads the same
        // id each run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    @After
    public void stop() {
        // Teardown releases the manager's observers, sockets and state first and stops the server
        // last.
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void idle() {
        // Runs tasks already due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A readiness check on the current fragment; it may throw while the screen is half built, and
     * await counts that as not ready.
     */
    private interface Ready {
        boolean done(Fragment shown);
    }

    /** 主執行緒與替身主機往返，直到畫面就緒或逾時 */
    private Fragment await(Ready ready) throws InterruptedException {
        Fragment shown = null;
        // Wall-clock deadline of 30 seconds; each round idles the looper and then sleeps 50 ms so
        // network replies can arrive.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            // The current fragment is read again each round because clicks can replace it; callers
            // use the returned fragment, not the one they opened.
            shown = activity.getCurrentFragment();
            try {
                // A null fragment or a fragment without a view is skipped before ready runs.
                if (shown != null && shown.getView() != null && ready.done(shown)) break;
            } catch (RuntimeException notYet) {
                // 畫面尚未備妥
            }
            Thread.sleep(50);
        }
        // On timeout this returns whatever fragment is current, possibly null, so callers assert
        // its type and print it in the message.
        return shown;
    }

    private Fragment open(String code, Bundle config) {
        activity.openFunction(code, config);
        // Only one idle runs before the checks, so open suits screens whose fragment and view
        // exist right after the transaction commits.
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    private static View row(RecyclerView list, int position) {
        // An exact 1080×1920 measure and layout makes the layout manager create views for the
        // visible positions; findViewByPosition gives null for a position that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String webData(WebView web) {
        // Returns the HTML last passed to loadDataWithBaseURL, or an empty string when nothing has
        // been loaded, so contains checks fail instead of throwing.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first type search: the view itself when it matches, otherwise the first match
        // among its children in order, otherwise null.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 個股新聞內文：以清單的新聞代碼向報價主機查內文，網頁顯示該則內容 */
    @Test
    public void stockNewsDetailShowsTheBodyOfTheChosenNews() throws Exception {
        StockNewsList list = (StockNewsList) open("StockNewsList", null);
        STKItem stock = new STKItem();
        stock.code = "2330";
        stock.name = "德瑞電";
        stock.marketType = "01";
        // The item must be set before refreshData, since the refresh is what sends the news-list
        // request for that stock.
        list.setSTKItem(stock);
        list.refreshData();
        await(f -> ((RecyclerView) f.getView().findViewById(R.id.Recyclerview)).getAdapter().getItemCount() > 0);
        // mNewsData is private, so reflection reads the list the page loaded and hands it to the
        // detail page under NewsData.
        Field news = StockNewsList.class.getDeclaredField("mNewsData");
        news.setAccessible(true);
        Bundle config = new Bundle();
        config.putParcelable("stkItem", stock);
        config.putParcelableArrayList("NewsData", (ArrayList<? extends android.os.Parcelable>) news.get(list));
        config.putInt("NewsDataPosition", 0);
        Fragment detail = open("StockNewsDetail", config);
        assertTrue(detail instanceof StockNewsDetail);
        // Until the detail page has a WebView, find returns null and webData throws; await
        // swallows that and tries again.
        await(f -> webData(find(f.getView(), WebView.class)).contains("需求"));
        WebView web = find(detail.getView(), WebView.class);
        assertTrue(webData(web), webData(web).contains("公司表示先進製程需求強勁。"));
        // Confirms that the body request, with its query fields, reached the server.
        assertTrue(String.valueOf(server.received).contains("WEB=Y;KEY=2;"));
    }

    /** 財經新聞內文：點清單第一則開啟內文頁，標題為該則，網頁顯示主機回的內容 */
    @Test
    public void financeNewsDetailShowsTheBodyOfTheClickedNews() throws Exception {
        Bundle config = new Bundle();
        // FunctionID selects which news feed the list asks for; FunctionName is the title passed
        // along with it.
        config.putString("FunctionID", "NEWS_TW_1");
        config.putString("FunctionName", "台股新聞");
        Fragment shown = open("FinanceNewsList", config);
        shown = await(f -> ((RecyclerView) f.getView().findViewById(R.id.Recyclerview)).getAdapter().getItemCount() > 0);
        RecyclerView list = shown.getView().findViewById(R.id.Recyclerview);
        ((com.drateto.widget.DratetoRecyclerView) list).getOnItemClickListener().onItemClick(row(list, 0), 0);
        Fragment detail = await(f -> f instanceof FinanceNewsDetail && webData(find(f.getView(), WebView.class)).contains("出貨"));
        assertTrue("current: " + detail, detail instanceof FinanceNewsDetail);
        assertTrue(webData(find(detail.getView(), WebView.class)).contains("新一代晶片本季開始出貨。"));
        // 內文的免費連結 ($URL 的網址前有 free;)：點下後開啟的網頁載入 free; 之後的網址
        WebView web = find(detail.getView(), WebView.class);
        // Hands the page's WebViewClient a file URL whose path holds a $URL(...) link; the URL
        // after free; must be what the next page loads.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "file://" + activity.getFilesDir().getPath() + "/$URL(Y,a,%E5%85%AC%E5%91%8A,free;http://127.0.0.1/notice.html)");
        // The web view of ShowWebView is looked up by the numeric id 100; await retries while it
        // is missing or has loaded nothing.
        Fragment page = await(f -> f instanceof ShowWebView && shadowOf((WebView) f.getView().findViewById(100)).getLastLoadedUrl() != null);
        assertTrue("current: " + page, page instanceof ShowWebView);
        assertEquals("http://127.0.0.1/notice.html", shadowOf((WebView) page.getView().findViewById(100)).getLastLoadedUrl());
    }

    /** 標的權證：輸入標的查有權證的標的，選一檔開啟其權證清單，列出主機算出的各檔權證 */
    @Test
    public void warrantTargetSearchOpensTheWarrantListOfTheChosenStock() throws Exception {
        Fragment target = open("StockOptionTarget", null);
        ((EditText) target.getView().findViewById(R.id.search_text)).setText("德瑞");
        // The search runs on the typed text and answers with a choice dialog, which await waits
        // for.
        target.getView().findViewById(R.id.search_button).performClick();
        await(f -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(1, choices.getAdapter().getCount());
        assertEquals("德瑞電", choices.getAdapter().getItem(0));
        // Picks position 0, the only choice, as a list click.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        // Ready only when the current fragment is StockOptionListV2 and its expandable list has at
        // least one group; a missing list throws and is retried.
        Fragment list = await(f -> f instanceof StockOptionListV2 && find(f.getView(), ExpandableListView.class).getExpandableListAdapter() != null
                && find(f.getView(), ExpandableListView.class).getExpandableListAdapter().getGroupCount() > 0);
        assertTrue("current: " + list, list instanceof StockOptionListV2);
        ExpandableListView rows = find(list.getView(), ExpandableListView.class);
        // warrants.txt 中標的為 2330 的兩檔
        assertEquals(2, rows.getExpandableListAdapter().getGroupCount());
        // Builds group 0's view with no recycled view, straight from the adapter.
        View first = rows.getExpandableListAdapter().getGroupView(0, false, null, rows);
        // 名稱分兩行顯示
        assertEquals("德瑞電德01購", ((TextView) first.findViewById(R.id.list_item_stock_warrant_list_column_name)).getText().toString().replace("\n", ""));
        // The warrant-list request carried the chosen stock's code.
        assertTrue(String.valueOf(server.received).contains(";Stock=2330;"));
    }

    /** 權證人氣排行：依設定列出排行項目，點一項以其代碼開啟網頁盤後頁 (該頁電文開頭被隱去，見報告) */
    @Test
    public void warrantPopularRankListsItsRanksAndOpensOne() throws Exception {
        Bundle config = new Bundle();
        // The title given under TAG_TITLE is what the single group heading must show.
        config.putString(WarrantPopularRank.TAG_TITLE, "權證人氣排行");
        Fragment rank = open("WarrantPopularRank", config);
        ViewGroup groups = rank.getView().findViewById(R.id.androidcht_ui_popular_stock_warrant_rank_content_list);
        assertEquals(1, groups.getChildCount());
        assertEquals("權證人氣排行", ((TextView) groups.getChildAt(0).findViewById(R.id.stock_item_title)).getText().toString());
        ListView items = groups.getChildAt(0).findViewById(R.id.stock_item_listview);
        assertEquals(2, items.getAdapter().getCount());
        // Clicks the second item (index 1), whose code becomes functionID of the web after-hours
        // page.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Fragment page = await(f -> f instanceof WebAfterView);
        assertTrue("current: " + page, page instanceof WebAfterView);
        // The opened page is checked through the arguments it received, not through its contents.
        assertEquals("WRNT_RANK_UP", page.getArguments().getString("functionID"));
        assertEquals("WRNT_RANK", page.getArguments().getString("functionItem"));
    }

    /** 權證專區：點發行券商，選一家券商開啟該券商發行的權證清單 */
    @Test
    public void warrantMenuListsTheWarrantsOfTheChosenDealer() throws Exception {
        Fragment menu = open("StockOption", null);
        ListView items = find(menu.getView(), ListView.class);
        // Six menu entries; index 0 opens the dealer choice dialog.
        assertEquals(6, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // Until a dialog exists getLatestDialog returns null and this throws; await treats that as
        // not ready.
        await(f -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
        ListView dealers = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The message records the dialog and the current fragment so a failure shows where the
        // flow stopped.
        assertNotNull("dialog: " + ShadowDialog.getLatestDialog() + " current: " + activity.getCurrentFragment(), dealers);
        assertEquals("德瑞證券", dealers.getAdapter().getItem(0));
        dealers.performItemClick(dealers.getAdapter().getView(0, null, dealers), 0, 0);
        Fragment list = await(f -> f instanceof StockOptionListV2 && find(f.getView(), ExpandableListView.class).getExpandableListAdapter() != null
                && find(f.getView(), ExpandableListView.class).getExpandableListAdapter().getGroupCount() > 0);
        assertTrue("current: " + list, list instanceof StockOptionListV2);
        ExpandableListView rows = find(list.getView(), ExpandableListView.class);
        // warrants.txt 中 9800 發行的兩檔：德瑞電與聯德科的認購權證
        assertEquals(2, rows.getExpandableListAdapter().getGroupCount());
        View second = rows.getExpandableListAdapter().getGroupView(1, false, null, rows);
        assertEquals("聯德科德01購", ((TextView) second.findViewById(R.id.list_item_stock_warrant_list_column_name)).getText().toString().replace("\n", ""));
        // 重新查詢後欄名列仍是一欄一格，不再疊上一份
        final ViewGroup head = list.getView().findViewById(R.id.warrant_list_title_column_data);
        // Keeps the header's cell count and its last cell so the reload can be compared with them.
        final int cells = head.getChildCount();
        final View last = head.getChildAt(cells - 1);
        ((BaseStockOptionList) list).loadWarrantData();
        // A different view in the last place shows the header has been rebuilt; the count must
        // then equal the earlier one, so the cells were replaced, not added to.
        await(f -> head.getChildAt(head.getChildCount() - 1) != last);
        assertEquals(cells, head.getChildCount());
    }

    /** 申購明細：以代碼向報價主機查申購明細 (GFQS)，依欄位名稱列出承銷價、各日期與對現價的溢價差 */
    @Test
    public void subscriptionDetailListsTheServerDetailOfTheStock() throws Exception {
        Bundle config = new Bundle();
        config.putString("code", "3293");
        config.putString("name", "德鈊遊戲");
        // 申購清單列 (清單電文開頭被隱去，替身無從回答) 交給明細的欄位
        config.putString("sellPrice", "250");
        config.putString("canBuyCount", "1");
        config.putString("priceDifference", "--");
        config.putString("deal", "--");
        config.putString("totalSellCount", "1500");
        config.putString("status", "2");
        // Each detail field arrives as a string; date is passed empty.
        config.putString("date", "");
        config.putString("premium", "--");
        open("SubscriptionPrefectureDetail", config);
        // Ready needs rows, a non-empty title in row 1, and the reminder query already received by
        // the server.
        Fragment detail = await(f -> find(f.getView(), ListView.class).getAdapter().getCount() > 0
                && ((TextView) find(f.getView(), ListView.class).getAdapter().getView(1, null, find(f.getView(), ListView.class)).findViewById(R.id.title)).getText().length() > 0
                && String.valueOf(server.received).contains("QS=SpPushApplyGet")); // 提醒的查詢在明細的回覆到了才送出
        ListView rows = find(detail.getView(), ListView.class);
        // Eleven rows; row 1 is the underwriting price and row 8 the premium.
        assertEquals(11, rows.getAdapter().getCount());
        View price = rows.getAdapter().getView(1, null, rows);
        assertEquals("承銷價", ((TextView) price.findViewById(R.id.title)).getText().toString());
        assertEquals("250", ((TextView) price.findViewById(R.id.content)).getText().toString());
        // 溢價差：(現價 - 250) / 250，帶 %
        View premium = rows.getAdapter().getView(8, null, rows);
        // Only the % suffix is checked, since the premium depends on the server's current price.
        assertTrue(((TextView) premium.findViewById(R.id.content)).getText().toString().endsWith("%"));
        assertTrue(String.valueOf(server.received).contains("QS=SpPdaApplyStock;stock=3293"));
        assertTrue(String.valueOf(server.received).contains("QS=SpPushApplyGet"));
    }

    /** 投資試算平倉：買進一筆 (名稱與現價來自報價主機) 後點該筆選平倉，平倉頁帶出現價與股數，全數賣出後不再列於未實現 */
    @Test
    public void investClosePositionSellsAPositionAtTheServerPrice() throws Exception {
        String[] market = com.drateto.variable.object.CommonInfo.market;
        // The static market array is shared state; it is swapped for two entries here and restored
        // in finally, even when an assert fails.
        com.drateto.variable.object.CommonInfo.market = new String[]{"TSE", "OTC"};
        try {
            open("InvestCalculating", null);
            // The action bar's right button opens the add-product form.
            activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
            Fragment add = await(f -> f instanceof InvestAddProductV2);
            View form = add.getView();
            // Tapping the product field opens an input dialog; its confirm button submits the
            // typed code.
            form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput).performClick();
            idle();
            android.app.Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.androidcht_ui_input_type_alert_dialog_edittext)).setText("2330");
            input.findViewById(R.id.dialog_button_confirm).performClick();
            // The product name is filled only after the server answers for code 2330.
            await(f -> "德瑞電".equals(((TextView) f.getView().findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname)).getText().toString()));
            ((EditText) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText("500");
            ((EditText) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText("1000");
            form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button).performClick();
            // held returns -1 when the unrealized list is not found, so a count above 0 also means
            // the list exists.
            Fragment calc = await(f -> f instanceof InvestCalculatingV2 && held(f, "ItemAdapterTabOne") > 0);
            ExpandableListView unrealized = list(calc, "ItemAdapterTabOne");
            // Clicking group 0 opens a bottom dialog; its first control button leads to the
            // close-position page.
            unrealized.getExpandableListAdapter().getGroupView(0, false, null, unrealized).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control1).performClick();
            Fragment close = await(f -> f instanceof InvestClosePosition);
            assertTrue("current: " + close, close instanceof InvestClosePosition);
            View sell = close.getView();
            assertEquals("德瑞電", ((TextView) sell.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname)).getText().toString());
            assertEquals("1000", ((TextView) sell.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).getText().toString());
            // 現價：替身的 2330 成交價，在昨收 580 的漲跌停之間
            double price = Double.parseDouble(((TextView) sell.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).getText().toString());
            // The limits come from the previous close: 580 × 0.9 = 522 and 580 × 1.1 = 638.
            assertTrue("price " + price, price >= 522 && price <= 638);
            sell.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button).performClick();
            // Selling all 1000 shares must leave the unrealized tab empty, count 0 and not -1.
            calc = await(f -> f instanceof InvestCalculatingV2 && held(f, "ItemAdapterTabOne") == 0);
            assertTrue("current: " + calc, calc instanceof InvestCalculatingV2);
            assertEquals(0, held(calc, "ItemAdapterTabOne"));
        } finally {
            com.drateto.variable.object.CommonInfo.market = market;
        }
    }

    /**
     * Collects every ExpandableListView in the tree depth-first, including lists nested inside
     * other lists.
     */
    private static java.util.List<ExpandableListView> lists(View view) {
        java.util.List<ExpandableListView> found = new ArrayList<>();
        if (view instanceof ExpandableListView) found.add((ExpandableListView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(lists(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** 投資試算的未實現 (ItemAdapterTabOne) 或已實現 (ItemAdapterTabTwo) 清單 */
    private static ExpandableListView list(Fragment calc, String adapter) {
        for (ExpandableListView list : lists(calc.getView())) {
            // Matches by the suffix of the adapter's class name; the first list in walk order
            // wins, and a list with no adapter is skipped.
            if (list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getClass().getName().endsWith(adapter)) return list;
        }
        return null;
    }

    private static int held(Fragment calc, String adapter) {
        ExpandableListView list = list(calc, adapter);
        // -1 tells "no such list" apart from an empty list, whose count is 0.
        return list == null ? -1 : list.getExpandableListAdapter().getGroupCount();
    }

    /** 選股精靈：依設定列出各頁籤的選股群組與項目，點一項以其代碼開啟網頁盤後頁 (該頁電文開頭被隱去，見報告) */
    @Test
    public void smartChooseStockListsItsScreensAndOpensOne() throws Exception {
        Fragment smart = open("SmartChooseStock", null);
        assertTrue(smart instanceof BaseSmartChooseStock);
        ExpandableListView first = null;
        java.util.Set<Object> groups = new java.util.HashSet<>();
        for (ExpandableListView tab : lists(smart.getView())) {
            // Every tab must hold exactly one group; its label is collected and the moving-average
            // tab is kept for the click.
            assertEquals(1, tab.getExpandableListAdapter().getGroupCount());
            groups.add(tab.getExpandableListAdapter().getGroup(0));
            if ("均線選股".equals(tab.getExpandableListAdapter().getGroup(0))) first = tab;
        }
        assertEquals(new java.util.HashSet<Object>(java.util.Arrays.asList("均線選股", "法人選股")), groups);
        // The moving-average group has two children; the second, child 1, is clicked.
        assertEquals(2, first.getExpandableListAdapter().getChildrenCount(0));
        View item = first.getExpandableListAdapter().getChildView(0, 1, true, null, first);
        // performItemClick takes a flat list position, so the packed position of group 0, child 1
        // is converted first.
        first.performItemClick(item, first.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Fragment page = await(f -> f instanceof WebAfterView);
        assertTrue("current: " + page, page instanceof WebAfterView);
        assertEquals("SMART_MA_60", page.getArguments().getString("functionID"));
        assertEquals("SMART_STK", page.getArguments().getString("functionItem"));
    }

    /** 投資試算未實現欄位：列出各欄名稱，儲存後順序寫入並讀回 */
    @Test
    public void investColumnSettingListsTheColumnsAndSavesTheirOrder() {
        Fragment columns = open("InvestUnrealizeColumn", null);
        ListView list = columns.getView().findViewById(android.R.id.list);
        // Seven columns; row 2 is the current-price column.
        assertEquals(7, list.getAdapter().getCount());
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("現價", ((TextView) third.findViewById(R.id.text)).getText().toString());
        // The action bar's right button saves the order.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        idle();
        // Unchanged order is saved as indices 0 to 6, with semicolons grouping them.
        assertEquals("0,1,2;3,4,5;6", com.drateto.variable.utility.DBUtility.loadData(activity,
                com.drateto.variable.object.CommonInfo.prodID + "_UnrealizeColumnSetting"));
        // Reading back gives the column names in the saved order.
        assertEquals(java.util.Arrays.asList("TYPE", "COUNT", "DEAL_PRICE", "DEAL_AVG", "COST", "PROFIT", "PROFIT_RATE"),
                java.util.Arrays.asList(com.drateto.variable.utility.CommonUtility.getInvestUnrealizeColumnName(activity)));
    }

    /** 風險對沖：輸入商品代號離開欄位時向報價主機查名稱並顯示 (對沖結果頁見報告) */
    @Test
    public void riskHedgingLooksUpTheNameOfTheEnteredStock() throws Exception {
        Fragment form = open("StockWarrantRiskHedging", null);
        EditText id = form.getView().findViewById(R.id.ItemID_Input);
        id.setText("2454");
        // Calling the focus listener with false stands for leaving the field, which triggers the
        // name lookup.
        id.getOnFocusChangeListener().onFocusChange(id, false);
        await(f -> ((TextView) f.getView().findViewById(R.id.ItemName_Text)).getText().length() > 0);
        assertEquals("聯德科", ((TextView) form.getView().findViewById(R.id.ItemName_Text)).getText().toString());
        // Unit and date show their defaults once the name has arrived.
        assertEquals("1", ((TextView) form.getView().findViewById(R.id.ItemUnit_Input)).getText().toString());
        assertEquals("不限", ((TextView) form.getView().findViewById(R.id.ItemDate_Selection)).getText().toString());
    }

    /** 投資試算已實現欄位：拖曳把手把第一欄移到第二欄後儲存，順序寫入，投資試算的已實現頁籤依此排欄 */
    @Test
    public void realizeColumnSettingMovesAColumnAndTheRealizedTabFollows() {
        Fragment columns = open("InvestRealizeColumn", null);
        ListView list = columns.getView().findViewById(android.R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        // x is one pixel inside the list's right edge, where the drag handle is expected; from and
        // to are one pixel below the tops of rows 0 and 1.
        float x = list.getWidth() - 1, from = list.getChildAt(0).getTop() + 1, to = list.getChildAt(1).getTop() + 1;
        // Down, move and up at times 0, 10 and 20 ms drag row 0 onto row 1.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x, to, 0));
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        idle();
        // After the drag the first two indices are swapped, so the saved string starts with 1,0.
        assertEquals("1,0,2;3,4,5", com.drateto.variable.utility.DBUtility.loadData(activity,
                com.drateto.variable.object.CommonInfo.prodID + "_RealizeColumnSetting"));
        Fragment calc = open("InvestCalculating", null);
        ViewGroup pages = calc.getView().findViewById(R.id.viewpager);
        ViewGroup realized = null;
        // The realized page is the one holding title_column_name1; its title_column_data row holds
        // the configured column headings, and if several pages matched, the last would be used.
        for (int i = 0; i < pages.getChildCount(); i++)
            if (pages.getChildAt(i).findViewById(R.id.title_column_name1) != null) realized = pages.getChildAt(i).findViewById(R.id.title_column_data);
        // 平倉日、名稱之後是設定的欄：股數移到原買賣之前
        assertEquals("股數", ((TextView) realized.getChildAt(0)).getText().toString());
        assertEquals("原買賣", ((TextView) realized.getChildAt(1)).getText().toString());
    }
}
