/*
 * Opens after-market, news, warrant, subscription and investment screens by function code and
 * checks them against data from a local StandInServer. start() binds the server to free ports,
 * waits on a latch until the quote connection is up, writes a fixed device id and builds
 * MyDrateto. Tests call open() and then await(), which idles the main looper and sleeps until a
 * predicate on the current fragment holds or 30 seconds pass. Tests that change static CommonInfo
 * fields restore them in finally, and the warrant filter tests drive a list through key events and
 * a dialog.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorteren.MyDrateto;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;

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

import java.io.File;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 盤後、新聞、權證、申購與投資畫面：以功能代碼經主畫面開啟，資料來自替身主機。
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * Shared by every test in the process; stop() removes its observers and sockets.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    /**
     * The quote connection is confirmed through the latch before the activity is built, and the
     * fixed device id is written before it too.
     */
    @Before
    public void start() throws Exception {
        Properties ports = new Properties();
        // 0 for each service asks for any free port; the quote port actually bound is read back
        // with server.port.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        // Opens only on CONNECTED for server "S"; the test fails if that does not happen within 30
        // seconds.
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle();
    }

    /**
     * Clears the NetworkManager singleton before stopping the server, so the next test's start()
     * finds no leftover listeners or sockets.
     */
    @After
    public void stop() {
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /**
     * Runs the main looper's queued tasks, so UI work posted by replies takes effect.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Ready {
        boolean done(Fragment shown);
    }

    /** 主執行緒與替身主機往返，直到畫面就緒或逾時 */
    private Fragment await(Ready ready) throws InterruptedException {
        Fragment shown = null;
        // Polls for up to 30 seconds, idling the looper, reading the current fragment and sleeping
        // 50 ms between passes. An exception thrown by ready is not caught and fails the test. On
        // timeout the last fragment seen is returned, possibly null, so callers check it
        // afterwards.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            shown = activity.getCurrentFragment();
            // The null checks let every predicate call getView() without guarding it.
            if (shown != null && shown.getView() != null && ready.done(shown)) break;
            Thread.sleep(50);
        }
        return shown;
    }

    /**
     * Opens the code through the activity, runs queued work once and asserts that a fragment with
     * a view is current; server data may still be on its way.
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
     * Measures and lays the list out at 1080 by 1920 so rows are bound; a position not laid out
     * makes findViewByPosition return null.
     */
    private static String rowText(RecyclerView list, int position, String tag) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewWithTag(tag)).getText().toString();
    }

    /** 財經新聞清單：依類別向報價主機查新聞 (GETNEWS)，列出時間與標題 */
    @Test
    public void newsListShowsTheServerNewsOfItsClass() throws Exception {
        // FunctionID NEWS_TW_1 picks the news class; the list must query the server with a GETNEWS
        // request that carries ORG.
        Bundle config = new Bundle();
        config.putString("FunctionID", "NEWS_TW_1");
        config.putString("FunctionName", "台股新聞");
        open("FinanceNewsList", config);
        Fragment shown = await(f -> ((RecyclerView) f.getView().findViewById(R.id.Recyclerview)).getAdapter().getItemCount() > 0);
        assertTrue(shown instanceof FinanceNewsList);
        RecyclerView list = shown.getView().findViewById(R.id.Recyclerview);
        // news.txt 類別 1 有三則，新的在前
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("聯德科新晶片出貨", rowText(list, 0, "TextContent"));
        // endsWith allows any leading part before the expected day and time.
        assertTrue(rowText(list, 0, "TextDate").endsWith("12/12 10:15"));
        assertTrue(String.valueOf(server.received).contains("FUN=GETNEWS;ORG="));
    }

    /** 新聞選單：列出設定的新聞類別，點一類開啟該類的新聞清單 */
    @Test
    public void newsMenuOpensTheListOfTheChosenClass() throws Exception {
        // With a null config the menu uses its configured classes; it must list two, and item 1 is
        // clicked.
        Fragment menu = open("NewsFrame", null);
        assertTrue(menu instanceof NewsFrame);
        GridView items = menu.getView().findViewById(R.id.content);
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Fragment shown = await(f -> f instanceof FinanceNewsList
                && ((RecyclerView) f.getView().findViewById(R.id.Recyclerview)).getAdapter().getItemCount() > 0);
        assertTrue(shown instanceof FinanceNewsList);
        RecyclerView list = shown.getView().findViewById(R.id.Recyclerview);
        // The chosen class holds one item on the server, so exactly one row is expected.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("德邦金十一月獲利年增兩成", rowText(list, 0, "TextContent"));
    }

    /** 個股新聞：個股頁交給它一檔股票 (setSTKItem、refreshData)，向報價主機查該股新聞 */
    @Test
    public void stockNewsListShowsTheNewsOfItsStock() throws Exception {
        // The list opens with no arguments; setSTKItem is called before refreshData so the query
        // is made for this stock.
        Fragment shown = open("StockNewsList", null);
        assertTrue(shown instanceof StockNewsList);
        STKItem stock = new STKItem();
        stock.code = "2330";
        stock.name = "德瑞電";
        stock.marketType = "01";
        ((StockNewsList) shown).setSTKItem(stock);
        ((StockNewsList) shown).refreshData();
        shown = await(f -> ((RecyclerView) f.getView().findViewById(R.id.Recyclerview)).getAdapter().getItemCount() > 0);
        RecyclerView list = shown.getView().findViewById(R.id.Recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("德瑞電法說會：明年資本支出續增", rowText(list, 0, "TextContent"));
    }

    /** 權證計算機：向主機查權證 (WRNTINFO) 帶出履約價與行使比，依輸入的價格、波動率與利率試算 (CALCWRNT)，結果頁列出基本資料與理論價等 */
    @Test
    public void warrantCalculatorComputesFromTheInputs() throws Exception {
        Fragment calc = open("StockOptionCalculator", null);
        View form = calc.getView();
        ((EditText) form.findViewById(R.id.warrant_calculator_search_title_edit)).setText("030001");
        form.findViewById(R.id.warrant_calculator_search_button).performClick();
        // input_edit2 turning non-empty marks the WRNTINFO reply as applied; edit2 then holds the
        // strike 600 and edit3 the ratio 0.1.
        await(f -> ((TextView) f.getView().findViewById(R.id.warrant_calculator_input_edit2)).getText().length() > 0);
        assertEquals("600", ((TextView) form.findViewById(R.id.warrant_calculator_input_edit2)).getText().toString());
        assertEquals("0.1", ((TextView) form.findViewById(R.id.warrant_calculator_input_edit3)).getText().toString());
        ((EditText) form.findViewById(R.id.warrant_calculator_input_edit1)).setText("10");
        ((EditText) form.findViewById(R.id.warrant_calculator_input_edit4)).setText("620");
        ((EditText) form.findViewById(R.id.warrant_calculator_input_edit5)).setText("30");
        ((EditText) form.findViewById(R.id.warrant_calculator_input_edit6)).setText("1.5");
        // Submits with edit1 = 10 as the warrant price and edit4 = 620 as the underlying price
        // used in the worked values below; edit5 = 30 and edit6 = 1.5 are the volatility and rate.
        form.findViewById(R.id.warrant_calculator_button_submit).performClick();
        Fragment result = await(f -> f instanceof StockOptonCalculateResult);
        assertTrue("current: " + result, result instanceof StockOptonCalculateResult);
        // Child 0's list holds the basic data and child 1's the computed values, each read by
        // adapter index.
        android.view.ViewGroup sections = result.getView().findViewById(R.id.androidcht_ui_popular_stock_warrant_rank_content_list);
        ListView basic = sections.getChildAt(0).findViewById(R.id.stock_item_listview);
        ListView values = sections.getChildAt(1).findViewById(R.id.stock_item_listview);
        // Item 0 joins the warrant code and its name with no separator.
        assertEquals("030001德瑞電德01購", basic.getAdapter().getItem(0));
        assertEquals("認購", basic.getAdapter().getItem(1));
        assertEquals("180", basic.getAdapter().getItem(7));
        // 內含價值 (620 - 600) × 0.1 = 2，時間價值 10 - 2 = 8；價內 (620 - 600) / 600
        assertEquals("2", values.getAdapter().getItem(9));
        assertEquals("8", values.getAdapter().getItem(10));
        // (620 − 600) / 600 = 0.0333…, shown with two decimals as 3.33%.
        assertEquals("3.33%", values.getAdapter().getItem(1));
        // Item 0 only has to exceed 2, the intrinsic value, so the exact output of the pricing
        // formula is not pinned.
        assertTrue(Double.parseDouble((String) values.getAdapter().getItem(0)) > 2);
    }

    /** 理財工具選單：點投資試算開啟投資試算畫面 */
    @Test
    public void financeToolsMenuOpensTheInvestmentCalculator() throws Exception {
        // The tools menu must list two entries; item 1 leads to InvestCalculatingV2.
        Fragment menu = open("FinanceInvestment", null);
        GridView items = menu.getView().findViewById(R.id.content);
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Fragment shown = await(f -> f instanceof InvestCalculatingV2);
        assertTrue("current: " + shown, shown instanceof InvestCalculatingV2);
    }

    /** 投資試算：新增一筆買進 (代碼向報價主機查名稱與現價)，未實現損益依現價與成本算出 */
    @Test
    public void investCalculatorValuesAnAddedPositionAtTheServerPrice() throws Exception {
        // 登入時主機回覆的市場別 (SYSLOGIN 的 MARKET)；商品查詢帶著它
        String[] market = CommonInfo.market;
        // CommonInfo.market is static, so the old array is restored in finally for later tests.
        CommonInfo.market = new String[]{"01", "02"};
        try {
            addAPositionAndCheckItsValue();
        } finally {
            CommonInfo.market = market;
        }
    }

    /**
     * Adds a 1000-share buy of 2330 at 500 through the add form and checks the total unrealised
     * profit on the calculator page.
     */
    private void addAPositionAndCheckItsValue() throws Exception {
        open("InvestCalculating", null);
        // The add form is opened from the action bar's right button, not from a view inside the
        // fragment.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        Fragment add = await(f -> f instanceof InvestAddProductV2);
        assertTrue("current: " + add, add instanceof InvestAddProductV2);
        View form = add.getView();
        // 點商品欄跳出輸入框，輸入代碼按確定後向報價主機查商品
        form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput).performClick();
        idle();
        // The product input is the latest dialog Robolectric recorded; confirming it sends the
        // product query.
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.androidcht_ui_input_type_alert_dialog_edittext)).setText("2330");
        input.findViewById(R.id.dialog_button_confirm).performClick();
        // Done when the name field shows the name the server returns for 2330.
        await(f -> "德瑞電".equals(((TextView) f.getView().findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname)).getText().toString()));
        assertEquals("德瑞電", ((TextView) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname)).getText().toString());
        ((EditText) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText("500");
        ((EditText) form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText("1000");
        form.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button).performClick();
        // Confirming the form must bring back InvestCalculatingV2.
        Fragment calc = await(f -> f instanceof InvestCalculatingV2);
        assertTrue("current: " + calc, calc instanceof InvestCalculatingV2);
        // 昨收 580，漲跌停 ±10 %：以 500 買進一張，扣手續費與稅後仍是獲利
        // 損益試算頁籤 (第一個頁籤；已實現頁籤有同名的合計欄)
        android.view.ViewGroup pages = calc.getView().findViewById(R.id.viewpager);
        // Each pager child is tested for R.id.title_column_name, and the last child that has it
        // becomes tabOne.
        View tabOne = null;
        for (int i = 0; i < pages.getChildCount(); i++)
            if (pages.getChildAt(i).findViewById(R.id.title_column_name) != null) tabOne = pages.getChildAt(i);
        DratetoTextView total = tabOne.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss);
        // Commas are stripped so that, for example, "12,345" parses as 12345.
        double profit = Double.parseDouble(total.getText().replace(",", ""));
        // Worked bounds: 580 × 0.9 = 522, less 0.3 % is 520.434, minus 500 gives 20.434 per share,
        // so 20434 for 1000 shares, minus 2000 leaves 18434. The upper bound is 1000 × (580 × 1.1
        // − 500) = 138000. Any price inside the limits passes, within that margin for fees.
        assertTrue("profit " + profit, profit > 1000 * (522 * (1 - 0.003) - 500) - 2000 && profit < 1000 * (638 - 500));
    }

    /** 盤後資訊：依設定列出頁籤的盤後項目，點一項開啟該項的盤後頁 */
    @Test
    public void afterMarketInfoListsItsItemsAndOpensOne() throws Exception {
        Fragment shown = open("AfterMarketInfoFrame", null);
        assertTrue(shown instanceof AfterMarketInfoFrame);
        // firstList returns the first non-empty ListView found depth-first in the frame.
        ListView items = firstList(shown.getView());
        assertNotNull(items);
        assertEquals(2, items.getAdapter().getCount());
        assertTrue(String.valueOf(items.getAdapter().getItem(0)).endsWith("三大法人"));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // Either version of the after-market web fragment is accepted; its functionID argument
        // must end in _INST.
        Fragment page = await(f -> f instanceof WebAfterViewV2 || f instanceof WebAfterViewV4);
        assertTrue("current: " + page, page instanceof WebAfterViewV2 || page instanceof WebAfterViewV4);
        assertTrue(page.getArguments().getString("functionID").endsWith("_INST"));
    }

    /** 權證篩選：列出設定的篩選條件，各條件預設為第一個選項 */
    @Test
    public void warrantFilterListsItsConditions() {
        // Seven conditions are expected; the first row's value cell R.id.listitem4_textv02 shows
        // the first option, 不限.
        Fragment shown = open("WarrantFilter", null);
        ListView conditions = shown.getView().findViewById(R.id.warrant_filter_list);
        assertEquals(7, conditions.getAdapter().getCount());
        assertEquals("發行券商", conditions.getAdapter().getItem(0));
        View row = conditions.getAdapter().getView(0, null, conditions);
        assertEquals("不限", ((TextView) row.findViewById(R.id.listitem4_textv02)).getText().toString());
    }

    /** 權證篩選：以方向鍵移到第三個條件、按確認，在對話框選一個值；反白仍在該列，該列顯示所選的值 */
    @Test
    public void warrantFilterKeepsTheKeyedRowAfterAPick() {
        Fragment shown = open("WarrantFilter", null);
        ListView conditions = shown.getView().findViewById(R.id.warrant_filter_list);
        // The list is focused and the looper idled before key events, since a ListView moves its
        // selection by DPAD keys only while it has focus.
        conditions.requestFocus();
        idle();
        press(conditions, KeyEvent.KEYCODE_DPAD_DOWN);
        press(conditions, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, conditions.getSelectedItemPosition());
        press(conditions, KeyEvent.KEYCODE_DPAD_CENTER);
        // The value list is the first non-empty ListView in the latest dialog's window.
        ListView values = firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertNotNull(values);
        String picked = String.valueOf(values.getAdapter().getItem(1));
        // Clicks child 1 of the value list, which must already be laid out; afterwards the
        // condition list must still select row 2 and show the picked text.
        values.performItemClick(values.getChildAt(1), 1, 1);
        idle();
        assertEquals(2, conditions.getSelectedItemPosition());
        assertEquals(picked, ((TextView) conditions.getSelectedView().findViewById(R.id.listitem4_textv02)).getText().toString());
    }

    /**
     * Sends a key down and up to the view, then idles so work posted by the key handlers runs
     * before the next step.
     */
    private void press(View view, int key) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        idle();
    }

    /**
     * Depth-first search for the first ListView with a non-null adapter and at least one item;
     * null when none is found.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = firstList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 申購專區、決策選單、零股成交、抽籤資訊與網頁盤後以各自的功能代碼開啟 */
    @Test
    public void subscriptionDecisionAndWebScreensOpenFromTheirCodes() {
        // Comparing getClass() requires the exact class, so a subclass shown for the code would
        // fail.
        assertEquals(SubscriptionPrefectureV2.class, open("SubscriptionPrefecture", null).getClass());
        assertEquals(DecisionFrameV2.class, open("DecisionFrame", null).getClass());
        assertEquals(PiecemealDeal.class, open("PiecemealDeal", null).getClass());
        assertEquals(UnderwritingBallot.class, open("UnderwritingBallot", null).getClass());
        assertEquals(WebAfterView.class, open("WebAfterView", null).getClass());
    }

    /** 權證專區、權證清單、標的權證、人氣排行與投資試算的商品查詢以各自的功能代碼開啟 */
    @Test
    public void warrantAndInvestScreensOpenFromTheirCodes() {
        // Same exact-class check: each code must open this fragment class itself.
        assertEquals(StockOptionV2.class, open("StockOption", null).getClass());
        assertEquals(StockOptionListV2.class, open("StockOptionListV2", null).getClass());
        assertEquals(StockOptionTarget.class, open("StockOptionTarget", null).getClass());
        assertEquals(WarrantPopularRank.class, open("WarrantPopularRank", null).getClass());
        assertEquals(InvestSearch.class, open("InvestSearch", null).getClass());
    }
}
