package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;

import com.dorteren.MyDrateto;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SmartFace;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * 電視版、簡易版、選股精靈、股吧登入與發表、合作專區內容、說明頁：以功能代碼經主畫面開啟，資料來自替身主機。
 */
@RunWith(RobolectricTestRunner.class)
public class ModesScreensTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * NetworkManager is a shared singleton, so tearDown must clear its observers and sockets for
     * the next test.
     */
    private final NetworkManager nm = NetworkManager.getInstance();
    private MyDrateto activity;

    @Before
    public void setUp() throws Exception {
        // Every port is set to "0", and the ports actually used are read back through
        // server.port(...), as for quote below.
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx", "ws"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.port("quote"));
        // The listener is registered before connect so the CONNECTED event for server "S" cannot
        // pass unseen.
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        // setUp fails if the quote connection is not reported within 30 seconds.
        assertTrue("quote server connected", connected.await(30, TimeUnit.SECONDS));
        // ANDROID_ID is written before the activity is built, so the activity sees this value when
        // it starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        com.drateto.loginflow.ServerListOff.use();
        activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // 登入 (DratetoLogin) 存下的自選群組名稱
        com.drateto.variable.utility.DBUtility.saveData(activity, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二");
        idle();
    }

    @After
    public void tearDown() {
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /**
     * A single main-looper pass with no sleep; await adds the waiting between passes.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same STKItem is put in the ItemSet list and as stkItem, with ItemPosition 0, so either
     * way of reading the config gives stock 2330.
     */
    private Bundle stock() {
        STKItem item = new STKItem();
        item.code = "2330";
        item.name = "德瑞電";
        item.marketType = "01";
        item.type = "01";
        ArrayList<STKItem> items = new ArrayList<STKItem>();
        items.add(item);
        Bundle config = new Bundle();
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        config.putParcelable("stkItem", item);
        return config;
    }

    /**
     * The code is the assertion message, so a failing check names the function code that produced
     * no fragment or no view.
     */
    private Fragment open(String code, Bundle config) {
        activity.openFunction(code, config);
        idle();
        Fragment shown = activity.getCurrentFragment();
        assertNotNull(code, shown);
        assertNotNull(code, shown.getView());
        return shown;
    }

    /** 等到條件成立 (背景執行緒的回覆經主執行緒處理)，最多 30 秒 */
    private boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * True when any recorded request contains the fragment as a substring, for example "WS|1029|".
     */
    private boolean asked(String part) {
        for (String r : server.received) if (r.contains(part)) return true;
        return false;
    }

    /** 電視版其他代碼：個股資訊、分時、明細 (向替身主機查成交明細)、綜合報價與其選擇、加股票、清單編輯、手機授權設定、使用協議，各自開啟其畫面 */
    @Test
    public void tvCodesOpenTheirScreens() throws Exception {
        Bundle detail = stock();
        // Overwrites the stkItem entry with the whole ItemSet list as a Serializable, replacing
        // the single parcelable that stock() stored.
        detail.putSerializable("stkItem", detail.getParcelableArrayList("ItemSet"));
        assertTrue(open("TVStockDetail", detail) instanceof TVDetailQuoteFrame);
        assertTrue(open("TVMinutePrice", stock()) instanceof TVMinutePrice);
        assertTrue(open("TVTransactionDetail", stock()) instanceof TVTransactionDetail);
        // The transaction-detail page must have sent GETTICK to the server, not just opened.
        assertTrue("ticks " + server.received, await(() -> asked("GETTICK")));
        assertTrue(open("TVComplexPrice", stock()) instanceof TVComplexFram);
        assertTrue(open("TVComplexChoose", new Bundle()) instanceof TV_ComplexChoose);
        assertTrue(open("TVAddStock", new Bundle()) instanceof TVAddStockSoftBoard);
        assertTrue(open("TVFinanceListEdit", new Bundle()) instanceof TVFinanceListEdit);
        assertTrue(open("TVMobileAuthorize", new Bundle()) instanceof TVSetting);
        Fragment rule = open("TVRuleConfirm", new Bundle());
        assertTrue(rule instanceof TVRuleConfirm);
        // The rule page's list id must resolve to a ScrollView.
        assertTrue(rule.getView().findViewById(R.id.rule_authorize_listview) instanceof ScrollView);
    }

    /** 電視版新聞 TVFinanceNewsList：FunctionID 第三段為類別，以 GETNEWS 查替身主機，列出該類新聞；新聞內容頁 TVNewsDetail 顯示所點的一則 */
    @Test
    public void tvNewsListAndDetailShowTheServersNews() throws Exception {
        Bundle config = new Bundle();
        config.putString("FunctionID", "NEWS_TW_1");
        config.putString("FunctionName", "台股新聞");
        Fragment news = open("TVFinanceNewsList", config);
        assertTrue(news instanceof TVFinanceNewsList);
        final ListView list = news.getView().findViewById(R.id.tv_news_listview);
        // The list must reach exactly three rows. The server's request log is in the message so a
        // timeout shows what was asked.
        assertTrue("news " + server.received, await(() -> list.getAdapter().getCount() == 3));
        assertTrue(asked("GETNEWS"));

        // 點一則新聞時清單交給內容頁的設定 (電視主選單轉開 TVNewsDetail)：標題來自清單資料，內文以 WEB=Y 查替身主機
        java.lang.reflect.Field raw = TVFinanceNewsList.class.getDeclaredField("rawData");
        raw.setAccessible(true);
        Bundle item = new Bundle();
        item.putString("TitleName", "台股新聞");
        item.putString("NewsMarket", "NEWS_TW_1");
        item.putInt("newsIndex", 0);
        item.putByteArray("rawData", (byte[]) raw.get(news));
        final Fragment detail = open("TVNewsDetail", item);
        assertTrue(detail instanceof TVFinanceNewsDetail);
        final TextView title = (TextView) detail.getView().findViewWithTag("TextTitle");
        // The title is compared with contentEquals because TextView text is a CharSequence, not a
        // String.
        assertTrue(title.getText().toString(), await(() -> "聯德科新晶片出貨".contentEquals(title.getText())));
        final WebView web = (WebView) detail.getView().findViewWithTag("Webview");
        // Waits until the WebView's last loadDataWithBaseURL call carries the article body from
        // the server.
        assertTrue("doc " + server.received, await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新一代晶片本季開始出貨")));

        assertTrue(open("TVStocksNews", stock()) instanceof TVStockNewsList);
    }

    /** 電視版個股新聞沒帶商品開啟：照常開出清單頁 (沒有商品就不查新聞) */
    @Test
    public void tvStockNewsWithoutAStockOpens() {
        assertTrue(open("TVStocksNews", new Bundle()) instanceof TVStockNewsList);
    }

    /** 電視版個股新聞內容頁 TVStockNewaDetail：該股只有一則新聞 (替身主機 2330 一則) 時，上一則與下一則鈕都不可按 */
    @Test
    public void tvStockNewsDetailOfTheOnlyItemHasNoNextPage() throws Exception {
        final Fragment news = open("TVStocksNews", stock());
        final ListView list = news.getView().findViewById(R.id.tv_news_listview);
        // The adapter is checked for null first, since it may be unset until the reply arrives.
        // The server holds one article for this stock.
        assertTrue("news " + server.received, await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        java.lang.reflect.Field raw = TVStockNewsList.class.getDeclaredField("rawData");
        raw.setAccessible(true);
        Bundle item = new Bundle();
        item.putString("TitleName", "個股新聞");
        item.putInt("NewsDataPosition", 0);
        item.putByteArray("rawData", (byte[]) raw.get(news));
        Fragment detail = open("TVStockNewsDetail", item);
        assertTrue(detail instanceof TVStockNewaDetail);
        final TextView title = (TextView) detail.getView().findViewWithTag("TextTitle");
        assertTrue(title.getText().toString(), await(() -> "德瑞電法說會：明年資本支出續增".contentEquals(title.getText())));
        // With only one article, both the previous and next buttons must be disabled.
        assertFalse(detail.getView().findViewById(R.id.detailpage_up_btn).isEnabled());
        assertFalse(detail.getView().findViewById(R.id.detailpage_down_btn).isEnabled());
    }

    /** 電視版手機授權設定 TVSetting (產品 100001 刪除後留在本頁)：按刪除，號碼不再顯示，刪除鈕不可再按，右鈕改為授權 */
    @Test
    public void tvMobileAuthorizeDeleteShowsNoNumber() {
        // productType is a static shared with other tests, so it is set here and restored in
        // finally along with the saved phone record.
        int product = CommonInfo.productType;
        CommonInfo.productType = CommonInfo.VERSION_SECURITIES;
        try {
            // 登入時載入的自選資料 (刪除號碼時一併改存)
            com.drateto.function.util.CustomStockUtilityV3.getCustomStockData(activity);
            com.drateto.loginflow.MobileAuth.saveUniquePhone(activity, "0912345678", "A123456789");
            Fragment setting = open("TVMobileAuthorize", new Bundle());
            assertTrue(setting instanceof TVSetting);
            TextView number = setting.getView().findViewById(R.id.mobile_authorize_phone_number);
            assertEquals("0912345678", number.getText().toString());
            View delete = setting.getView().findViewById(R.id.mobile_authorize_setting_left_button);
            assertTrue(delete.isEnabled());
            delete.performClick();
            idle();
            // Deleting must not navigate away: the same setting fragment stays current.
            assertTrue(setting == activity.getCurrentFragment());
            assertEquals("", number.getText().toString());
            assertFalse(delete.isEnabled());
        } finally {
            CommonInfo.productType = product;
            com.drateto.loginflow.MobileAuth.deleteUniquePhone(activity);
        }
    }

    /** 簡易版代碼：自選、報價、資訊、關於我、自選編輯、公告、聯絡我們、股狗 (合作專區子選單) 各自開啟 */
    @Test
    public void easyCodesOpenTheirScreens() {
        assertTrue(open("SelfChoose", new Bundle()) instanceof com.drateto.function.mtkeasy.EasySelfChooseFragment);
        assertTrue(open("EasyPrice", new Bundle()) instanceof com.drateto.function.mtkeasy.EasyPriceFragment);
        assertTrue(open("EasyInformation", new Bundle()) instanceof com.drateto.function.mtkeasy.EasyInformationFragment);
        assertTrue(open("AboutMe", new Bundle()) instanceof com.drateto.function.mtkeasy.EasyAboutMeFragment);
        assertTrue(open("EditEasyManager", new Bundle()) instanceof com.drateto.function.mtkeasy.EditManagerFragment);
        assertTrue(open("Noticeinformation", new Bundle()) instanceof com.drateto.function.view.NoticeInfo);
        assertTrue(open("CSCenter", new Bundle()) instanceof com.drateto.function.view.subscription.CSCenter);
        assertTrue(open("StockDog", new Bundle()) instanceof CooperationAreaSubMenu);
    }

    /** 簡易版報價的「排行」頁：各段的標題列寫著段名 (漲幅排行…) */
    @Test
    public void easyPriceRankShowsItsGroupTitles() throws Exception {
        final Fragment price = open("EasyPrice", new Bundle());
        assertTrue("tabs", await(() -> textIn(price.getView(), "排行") != null));
        View tab = textIn(price.getView(), "排行");
        while (!tab.isClickable()) tab = (View) tab.getParent();
        // Climbs to the first clickable ancestor, since the tab's label text itself may not take
        // clicks.
        tab.performClick();
        assertTrue("group titles", await(() -> {
            View title = textIn(price.getView(), "漲幅排行");
            // The id check makes sure the match is the group title view and not another view with
            // the same text.
            return title != null && title.getId() == R.id.expanable_grouptitle_txt && title.isShown();
        }));
    }

    /**
     * Unlike findText in the menu test, no visibility check is made. The first TextView with equal
     * text is returned, depth-first.
     */
    private static TextView textIn(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = textIn(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** 合作專區內容 CooperationAreaDetail：以內嵌網頁開啟設定帶來的網址 */
    @Test
    public void cooperationAreaDetailLoadsItsUrl() {
        Bundle config = new Bundle();
        String url = "http://127.0.0.1:" + server.port("http") + "/";
        config.putString("Url", url);
        config.putString("Title", "合作新聞");
        Fragment detail = open("CooperationAreaDetail", config);
        assertTrue(detail instanceof CooperationAreaDetail);
        WebView web = findWebView(detail.getView());
        assertNotNull(web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search for the first WebView, or null if there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** 說明頁 L_MB_MTK1 (系統設定帶 functionID) 以 GETNEWS 查其新聞；內容頁 L_MB_MTK_CONTENT 顯示帶來的內容 */
    @Test
    public void lmbMtkPagesOpen() throws Exception {
        Bundle config = new Bundle();
        config.putString("functionID", "L_MB_MTK1");
        config.putString("functionName", "說明");
        assertTrue(open("L_MB_MTK1", config) instanceof L_MB_MTK);
        // Opening the help page must send a GETNEWS request to the server.
        assertTrue("news " + server.received, await(() -> asked("GETNEWS")));
        Bundle content = new Bundle();
        content.putString("functionName", "說明");
        content.putString("detailTitle", "使用說明");
        content.putString("newsContent", "內容一");
        assertTrue(open("L_MB_MTK_CONTENT", content) instanceof L_MB_MTK_Content);
    }

    /** 股吧的網址固定在 127.0.0.1:18080：另起一個 HTTP 在該埠的替身 */
    private StandInServer gubaServer() throws Exception {
        // Only HTTP is fixed at 18080, with the other ports at "0". A bind failure is retried
        // every 500 ms for up to 30 seconds and then rethrown.
        Properties ports = new Properties();
        for (String name : new String[]{"quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        ports.setProperty("http", "18080");
        File dir = state.newFolder();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                return new StandInServer(new File("stubs/server/data"), dir, ports).start();
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(500);
            }
        }
    }

    /** 股吧登入 Gubalogin 後發表 Gubapost：帳密送 /action/user，登入資料存入偏好設定；發表的標題內容送 /action/theme，完成後返回 */
    @Test
    public void gubaLoginThenPost() throws Exception {
        StandInServer guba = gubaServer();
        try {
            Fragment login = open("Gubalogin", new Bundle());
            assertTrue(login instanceof Guba_Login);
            ((EditText) login.getView().findViewById(R.id.edit_name)).setText("A123456789");
            ((EditText) login.getView().findViewById(R.id.edit_pw)).setText("1234");
            // The login reply is handled off the click, so the stored preference is polled.
            // loadPreference re-reads it on each try.
            login.getView().findViewById(R.id.btn_login).performClick();
            final SharePreferenceManager pm = new SharePreferenceManager(activity);
            assertTrue("login " + guba.received, await(() -> {
                pm.loadPreference();
                // The stored value starts with the ID and password, each ended by a newline, and
                // is followed by further data.
                return pm.getString("GUBA_id_pw_token", "").startsWith("A123456789\n1234\n");
            }));

            Fragment post = open("Gubapost", new Bundle());
            assertTrue(post instanceof GubaPostFragment);
            ((EditText) post.getView().findViewById(R.id.edit_post_title)).setText("德瑞電法說會心得");
            ((EditText) post.getView().findViewById(R.id.edit_post)).setText("資本支出續增");
            // The post button is looked up by tag in the window's decor view, not the fragment's
            // view.
            activity.getWindow().getDecorView().findViewWithTag("BtnRight_setting").performClick();
            assertTrue("post " + guba.received, await(() -> "發文完成！".equals(ShadowToast.getTextOfLatestToast())));
            // Exactly one post reached the server. Field 1 holds the title, and field 3 is
            // compared with a fixed name.
            assertEquals(1, guba.gubaPosts.size());
            assertEquals("德瑞電法說會心得", guba.gubaPosts.get(0)[1]);
            assertEquals("王小明", guba.gubaPosts.get(0)[3]);
        } finally {
            guba.stop();
        }
    }

    /** 股吧登入密碼錯誤：主機回錯誤訊息，顯示登入失敗，偏好設定不存帳密 */
    @Test
    public void gubaLoginWithAWrongPasswordStoresNothing() throws Exception {
        StandInServer guba = gubaServer();
        try {
            Fragment login = open("Gubalogin", new Bundle());
            ((EditText) login.getView().findViewById(R.id.edit_name)).setText("A123456789");
            ((EditText) login.getView().findViewById(R.id.edit_pw)).setText("9999");
            login.getView().findViewById(R.id.btn_login).performClick();
            assertTrue("login " + guba.received, await(() -> "登入失敗".equals(ShadowToast.getTextOfLatestToast())));
            SharePreferenceManager pm = new SharePreferenceManager(activity);
            pm.loadPreference();
            // An empty string, the getString default, means nothing was stored after the failed
            // login.
            assertEquals("", pm.getString("GUBA_id_pw_token", ""));
        } finally {
            guba.stop();
        }
    }

    /** 如登入後：連上選股主機 (ws)，等主網路監聽送出的身份認證取得 token */
    private void connectSmart() throws Exception {
        // 登入後才有的使用者代號與版本 (身份認證帶上)
        if (CommonInfo.uniqueID == null) CommonInfo.uniqueID = "U0001";
        // The fields are set only when empty, so values from a real sign-in in the same process
        // are kept.
        if (CommonInfo.getVersionName() == null) CommonInfo.setVersionName("1.0");
        // Clears any token from an earlier test, so the wait below passes only on a new handshake.
        RD2Smart.getInstance().clearToken(); // 前一個測試的認證不算
        nm.addServerIP("ws", "127.0.0.1:" + server.port("ws"));
        nm.connect("ws");
        // A token of 0 means no authentication reply yet.
        assertTrue("handshake " + server.received, await(() -> RD2Smart.getInstance().token() != 0));
    }

    /** Robolectric 不跑 ViewPager 的捲動動畫：換頁後送出捲動停止的通知 (手指滑動結束時的那一個) */
    @SuppressWarnings("unchecked")
    private static void settle(ViewPager pager) throws Exception {
        // The listener list is copied before iterating, so a listener that changes the list during
        // the callback does not break the loop. The single legacy listener field is notified too,
        // when set.
        java.lang.reflect.Field f = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        f.setAccessible(true);
        for (ViewPager.OnPageChangeListener l : new ArrayList<>((List<ViewPager.OnPageChangeListener>) f.get(pager))) {
            l.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
        java.lang.reflect.Field single = ViewPager.class.getDeclaredField("mOnPageChangeListener");
        single.setAccessible(true);
        if (single.get(pager) != null) ((ViewPager.OnPageChangeListener) single.get(pager)).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
    }

    /**
     * 選股精靈：ws 連上後由主網路監聽送身份認證 (1025)，取得 token；首頁取設定檔 (1003)。再進首頁時載入策略，
     * 精選頁以 1005 列出替身主機依資料算出的各策略符合數；點選開啟該策略的群組頁 (1029 列出符合的股票)，其「已交割/已刪除」開啟歷史選股
     */
    @Test
    public void smartPickingHandshakesAndListsTheServersMatches() throws Exception {
        open("SmartHomePage", new Bundle());
        connectSmart();
        // The first request the server recorded must be the 1025 authentication carrying the user
        // ID U0001.
        assertTrue(server.received.get(0).startsWith("WS|1025|[U0001, "));
        assertTrue("setting " + server.received, await(() -> RD2Smart.getInstance().getSettingFileJson() != null));
        assertTrue(RD2Smart.getInstance().getSettingFileJson().contains("半導體族群"));

        // The home page is opened a second time, now with the connection and settings in place, so
        // it loads the strategies.
        final Fragment home = open("SmartHomePage", new Bundle());
        ViewPager pages = home.getView().findViewById(R.id.smartchoose_viewpager);
        pages.setCurrentItem(1);
        settle(pages);
        // instantiateItem returns the fragment already attached for page 1, whose grid holds the
        // featured strategies.
        final RecyclerView grid = ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView().findViewById(R.id.smart_custom_fram_layout);
        // 精選 (101)：三個策略 + 提示列
        assertTrue("featured " + server.received, await(() -> grid.getAdapter().getItemCount() == 4));
        // The grid is measured and laid out at 1080 by 1920 so the layout manager creates item
        // views and findViewByPosition can return position 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("半導體族群", ((TextView) first.findViewById(R.id.choose_condition_name)).getText().toString());
        // 半導體：2330、2454、6488
        assertTrue(((TextView) first.findViewById(R.id.choose_condition_conform)).getText().toString().contains("3"));

        first.performClick();
        idle();
        final Fragment change = activity.getCurrentFragment();
        assertTrue(change.toString(), change instanceof com.drateto.function.mtksmart.SmartGroupChangeFrame);
        assertTrue("content " + server.received, await(() -> asked("WS|1029|")));
        // The first child fragment of the group-change screen holds the matched-stock list.
        final Fragment content = change.getChildFragmentManager().getFragments().get(0);
        final ListView stocks = content.getView().findViewById(R.id.smart_detail_listview);
        assertTrue("matched " + server.received, await(() -> stocks.getAdapter() != null && stocks.getAdapter().getCount() == 3));

        // 已交割/已刪除 → 歷史選股頁，以歷史電文查替身主機
        content.getView().findViewById(R.id.overday_already_outitem).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof com.drateto.function.mtksmart.SmartGroupHistoryFragment);
        // The history page may ask with either message number, so either one passes.
        assertTrue("history " + server.received, await(() -> asked("WS|1033|") || asked("WS|1035|")));
    }

    /** 歷史選股 (自訂群組頁的「已交割/已刪除」)：群組的兩個策略沒有共同符合的股票 (1035 回覆沒有清單)，頁面寫出符合 0 檔、汰除全部的檔數 */
    @Test
    public void smartHistoryOfAGroupWithoutCommonMatchesShowsItsCounts() throws Exception {
        connectSmart();
        SmartFace group = new SmartFace();
        group.gid = 1;
        group.grouptitle = "半導體與金融";
        // Two strategy IDs separated by a comma, one per strategy in the group.
        group.uniqueId = "101101101,102101102"; // 類股半導體、類股金融保險
        Bundle config = new Bundle();
        config.putParcelable("SmartItem", group);
        config.putBoolean("SMART_OTHER_PAGE_ENTER", false);
        config.putBoolean("isOnChangeGroup", false);
        final Fragment history = open("SmartGroupHistoryFragment", config);
        assertTrue(history instanceof com.drateto.function.mtksmart.SmartGroupHistoryFragment);
        // Counts the lines of stocks.txt that are neither comments nor blank; each such line is
        // one stock. Since nothing matches both strategies, all of them count as removed.
        int stocks = 0;
        for (String line : java.nio.file.Files.readAllLines(new File("stubs/server/data/stocks.txt").toPath())) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) stocks++;
        }
        final String all = Integer.toString(stocks);
        final TextView removed = history.getView().findViewById(R.id.count_of_delete_stocks);
        // The 1035 request must have been made and the removed count must equal the stock total.
        // The text and server log appear in the message.
        assertTrue("removed " + removed.getText() + " " + server.received, await(() -> asked("WS|1035|") && all.contentEquals(removed.getText())));
        LaidOut.onScreen(removed);
        assertEquals("0", ((TextView) history.getView().findViewById(R.id.count_of_stocks)).getText().toString());
    }

    /** 選股精靈的其他代碼：群組編輯、新增群組、跨日已汰除 (1017 列出不符合該策略的股票)、歷史選股 各自開啟 */
    @Test
    public void smartCodesOpenTheirScreens() throws Exception {
        connectSmart();
        // 自訂頁的「編輯」帶來目前的群組
        SmartFace group = new SmartFace();
        group.gid = 1;
        group.grouptitle = "半導體族群";
        group.uniqueId = "101101101";
        ArrayList<SmartFace> groups = new ArrayList<SmartFace>();
        groups.add(group);
        Bundle edit = new Bundle();
        edit.putParcelableArrayList("EditAllData", groups);
        assertTrue(open("SmartChooseEdit", edit) instanceof com.drateto.function.mtksmart.SmartEditGroup);
        Bundle add = new Bundle();
        add.putBoolean(com.drateto.function.mtksmart.SmartAddNewGroup.ACTION_Is_Add, true);
        assertTrue(open("SmartChooseAdd", add) instanceof com.drateto.function.mtksmart.SmartAddNewGroup);
        Bundle cross = new Bundle();
        cross.putString("CrossDayDelUid", "101101101");
        Fragment removed = open("SmartAlreadyCorssDay", cross);
        assertTrue(removed instanceof com.drateto.function.mtksmart.SmartCrossDayAlreadyDel);
        // 替身主機的股票中類股不是半導體的
        int expected = 0;
        for (String line : java.nio.file.Files.readAllLines(new File("stubs/server/data/stocks.txt").toPath())) {
            if (!line.startsWith("#") && !line.trim().isEmpty() && !"半導體".equals(line.split(";")[5])) expected++;
        }
        final int count = expected;
        final ListView list = removed.getView().findViewById(R.id.cross_day_listview);
        assertTrue("removed " + server.received, await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        assertTrue(asked("WS|1017|"));
        // The history page must also open from an empty config.
        assertTrue(open("SmartGroupHistoryFragment", new Bundle()) instanceof com.drateto.function.mtksmart.SmartGroupHistoryFragment);
    }
}
