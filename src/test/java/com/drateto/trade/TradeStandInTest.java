/*
 * Runs two trade flows end to end against a StandInServer that is started for each test on a
 * temporary state folder. setUp starts the server, connects NetworkManager server "p" to its trade
 * port, sends a 7003 login through PublishTelegram, and parses the reply with TPParse so that
 * UserGroup holds the logged-in user that both tests use. Every request is asynchronous, so a
 * CountDownLatch and an AtomicReference carry each callback's result back to the test thread,
 * which waits up to 30 seconds. tearDown shuts the client side down before stopping the server.
 */
package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateto.network.ICallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.order.executor.StockOrderExecutor;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * 交易的兩件工作接到伺服器替身 (stubs/server)：閃電下單的證券委託 (StockOrderExecutor) 送到 TP 主機並回報成功，
 * 帳務查詢經 TPLibAdapter 的 TLHelper 送出、以 trade 的 TPParse 解析出替身持有的委託。
 */
@RunWith(RobolectricTestRunner.class)
public class TradeStandInTest {
    /**
     * Gives each test its own folder for the server's state files, including orders.txt, and
     * deletes it afterwards.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;
    private UserInfo user;
    private final NetworkManager nm = NetworkManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        // Every port is set to "0"; the trade port actually in use is read back through
        // server.port("trade") when the address is registered.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // developShowMode is taken from the string resource before any telegram goes out.
        CommonInfo.developShowMode = activity.getString(com.dorteren.R.string.develop_show_mode); // 如 DratetoApplication
        // UserGroup is cleared so that getUser(0) after login returns the user from this reply,
        // not one left over from an earlier test.
        UserGroup.clear();
        ACCInfo.getInstance().setTPProdID("DCN");
        ACCInfo.getInstance().setActivity(activity);
        nm.setup(activity.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("p", "127.0.0.1:" + server.port("trade"));
        // Connecting is asynchronous: the listener counts down only for a CONNECTED status on
        // server "p", and the assertion fails if that has not arrived within 30 seconds.
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "p".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("p");
        assertTrue("p connected", connected.await(30, TimeUnit.SECONDS));

        // 交易登入：回覆以 trade 的 TPParse 解析，帳號進 UserGroup
        final AtomicReference<TelegramData> login = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        PublishTelegram.getInstance().send("p", "TP_SERVER", "DCN",
                TPTelegram.login7003_ID("A123456789", "1234", "1.0.0", "UC01", System.currentTimeMillis(), "DCN", ""),
                new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        login.set(data);
                        answered.countDown();
                    }

                    @Override
                    public void callbackTimeout() {
                    }
                });
        // callbackTimeout does nothing, so a login that never answers shows up only as this await
        // returning false.
        assertTrue(answered.await(30, TimeUnit.SECONDS));
        assertTrue(login.get().message, login.get().isSuccess());
        // Parsing the reply is the step that fills UserGroup; getUser(0) below depends on it.
        TPParse.parseTelegram(activity, login.get());
        user = UserGroup.getInstance().getUser(0);
        // The ID and password are set on the user again, with the same values the login sent.
        user.setID("A123456789");
        user.setPWD("1234");
    }

    @After
    public void tearDown() {
        // Client sockets and the NetworkManager are shut down first, then the server; setUp starts
        // a new server for the next test.
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    /** 閃電下單：現股買 2 張 2330 @600，委託到替身 (W1001)，回覆成功並記下這筆委託 */
    @Test
    public void speedOrderStockOrderIsAccepted() throws Exception {
        STKItem stk = new STKItem();
        stk.code = "2330";
        stk.name = "德瑞電";
        stk.marketType = "01";
        stk.type = "00";
        stk.unit = "1000";
        stk.yClose = "580";
        stk.deal = "580";
        stk.upPrice = "638";
        stk.downPrice = "522";
        // The order goes to the selected account of the logged-in user at price 600, which lies
        // inside the 522 to 638 limits set on the item.
        OrderHandlerParams params = new OrderHandlerParams(user, user.getSelectSCUserDetailInfo(), stk,
                Price.instance("600", stk, false), SpeedOrderMarket.STOCK);
        params.bsMode = "B";
        params.stockOrderType = StockTransactionType.Cash;
        params.volume = "2";

        final AtomicReference<TelegramData> answer = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        // The assertion requires execute() to return true; the reply itself still arrives later
        // through the callback.
        assertTrue(new StockOrderExecutor(activity, params, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                answer.set(data);
                answered.countDown();
            }

            @Override
            public void callbackTimeout() {
            }
        }).execute());
        assertTrue("answered", answered.await(30, TimeUnit.SECONDS));
        assertTrue(answer.get().message, answer.get().isSuccess());
        // TPParse turns the raw reply into TPTelegramData, and its funcID is the value the next
        // check compares.
        TPTelegramData tp = TPParse.parseTelegram(activity, answer.get());
        assertEquals("W1001", tp.funcID); // SpeedOrderFragment 以此判定委託成功

        // server.orders() returns the rows the server recorded, and exactly one must exist after
        // this single order.
        List<String[]> orders = server.orders();
        assertEquals(1, orders.size());
        // Fields 2 to 7 of the row, skipping the first two, must read 1020, 0012345, 2330, B, 600
        // and 2; 1020 and 0012345 are the same values the W6001 query in the other test sends as
        // BID and AC.
        assertEquals("1020;0012345;2330;B;600;2", String.join(";", java.util.Arrays.copyOfRange(orders.get(0), 2, 8)));
    }

    /** 帳務查詢：帳務頁以 TLHelper.publishTPCommand 送出，回覆解析後列出替身持有的這個帳號的委託 */
    @Test
    public void accountQueryListsTheOrdersTheServerHolds() throws Exception {
        // orders.txt is written into the server's state folder before the query runs; its two rows
        // belong to different accounts, and only the row whose fourth field matches AC=0012345 is
        // expected back.
        Files.write(new File(state.getRoot(), "orders.txt").toPath(),
                ("A0001;20261212093000;1020;0012345;2330;B;600;2;委託中\n"
                        + "A0002;20261212093100;1030;0098765;2317;S;105;1;委託中\n").getBytes(StandardCharsets.UTF_8));
        final AtomicReference<TPTelegramData> result = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        // The command is a semicolon-separated key=value string, and its AC value selects which
        // rows the server returns.
        TPLibAdapter.getInstance(activity).TLHelper.publishTPCommand(new ITPLoginCallBack() {
            @Override
            public void callback(TPTelegramData data) {
                result.set(data);
                answered.countDown();
            }

            @Override
            public void callbackTimeout(String command, String guid) {
            }

            @Override
            public void onPublishCommandFail(String command, String guid, int errorCode, boolean isPush) {
            }
        }, "FUN=W6001;ID=A123456789;BID=1020;AC=0012345;PWD=1234;");
        assertTrue("answered", answered.await(30, TimeUnit.SECONDS));
        // The parsed payload is cast to AccountsObject; CODE "0" and a message counting one order
        // show that the second row was left out, and DATA joins the matching row's fields with
        // commas instead of semicolons.
        AccountsObject acc = (AccountsObject) result.get().tp;
        assertEquals("0", acc.getCODE());
        assertEquals("共 1 筆委託", acc.getMSG());
        assertTrue(acc.getDATA(), acc.getDATA().startsWith("A0001,20261212093000,1020,0012345,2330,B,600,2"));
    }
}
