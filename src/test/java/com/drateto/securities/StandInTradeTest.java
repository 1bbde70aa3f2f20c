package com.drateto.securities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drateto.network.ICallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPParserFactory;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * The trade (TP) path against the server stand-in (stubs/server): TPTelegram builds the login and
 * the order, PublishTelegram sends them to the TP server "p", and the answers are parsed by the TP
 * parsers the app picks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInTradeTest {
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    private Application app;
    /**
     * NetworkManager is a shared instance, so tearDown must remove its sockets and finish it
     * before the next test calls setup again.
     */
    private final NetworkManager nm = NetworkManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        // Port 0 for every service lets the system choose free ports, which are read back through
        // server.port.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        app = RuntimeEnvironment.getApplication();
        // Users left from earlier tests are cleared, so the login below becomes user 0.
        UserGroup.clear();
        ACCInfo.getInstance().setTPProdID("DCN");
        ACCInfo.getInstance().setActivity(app);
        nm.setup(app);
        nm.resetBackgroundTimer();
        nm.addServerIP("p", "127.0.0.1:" + server.port("trade"));
        final CountDownLatch connected = new CountDownLatch(1);
        // The latch counts down only for a CONNECTED status from "p", not from any other server.
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "p".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("p");
        assertTrue("p connected", connected.await(30, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        // Sockets are removed before the server stops, so no connection is left trying to reach
        // the closed ports.
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private TelegramData send(String telegram) throws Exception {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<TelegramData> result = new AtomicReference<>();
        // The returned package number must be positive for the send to count as queued.
        int packageNo = PublishTelegram.getInstance().send("p", "TP_SERVER", "DCN", telegram, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                result.set(data);
                answered.countDown();
            }

            // A timeout is ignored here, so it shows up as the 30-second wait below failing.
            @Override
            public void callbackTimeout() {
            }
        });
        assertTrue(packageNo > 0);
        assertTrue("answered", answered.await(30, TimeUnit.SECONDS));
        return result.get();
    }

    /** 與 trade.account.TPParse 相同：依回覆的電文代號選解析器 */
    private TPTelegramData parse(TelegramData data) {
        TPTelegramData tp = new TPTelegramData();
        tp.funcID = data.telegramID;
        tp.prodID = "DCN";
        // The parser depends on the answer's telegram ID, so a login answer and an order answer
        // are read by different parsers.
        com.drateto.securities.tpparser.TPParser parser = TPParserFactory.createParser(data.telegramID);
        parser.setRemoveHeaderBytes(false);
        // parse returns true on success, and it fills tp and the shared user state as a side
        // effect.
        assertTrue(parser.parse(app, tp, data.content));
        return tp;
    }

    /** 身分證登入，再以登入的帳號與 KEY 下一筆買單：委託到替身，回覆經 W1000 解析，委託可查回 */
    @Test
    public void loginThenOrderReachTheTradeServerAndComeBack() throws Exception {
        TelegramData login = send(TPTelegram.login7003_ID("A123456789", "1234", "1.0.0", "UC01", System.currentTimeMillis(), "DCN", ""));
        assertTrue(login.message, login.isSuccess());
        assertEquals("W7003", login.telegramID);
        // Parsing the login fills UserGroup, which is why user 0 can be read right after.
        parse(login);
        UserInfo user = UserGroup.getInstance().getUser(0);
        assertEquals("王小明", user.getName());
        assertEquals(2, user.getAllAccountList().size());
        assertEquals("0012345", user.getSelectSCUserDetailInfo().getAC());

        user.setID("A123456789"); // 主程式以輸入的帳密保存
        user.setPWD("1234");
        TradeInfo order = new TradeInfo();
        order.setStockID("2330");
        order.setBS("B");
        order.setVol("2");
        order.setPrice("600");
        // W1000 builds the order from the user's ID, password and selected account together with
        // the order fields.
        TelegramData answer = send(TPTelegram.W1000(user, order, "1.0.0", "UC01", System.currentTimeMillis(), "DCN", false));
        assertTrue(answer.message, answer.isSuccess());
        TPTelegramData tp = parse(answer);
        String message = ((List<?>) tp.tp).get(0).toString();
        assertTrue(message, message.startsWith("委託成功 書號 A0001"));
        // Parsing the order answer stores the server check code, which must equal the code the
        // client sent with the order.
        assertEquals(answer.clientSendChkCode, ACCInfo.getInstance().ServerCHKCODE);

        List<String[]> orders = server.orders();
        assertEquals(1, orders.size());
        // Fields 2 to 7 of the recorded order hold a code, the account, the stock, buy or sell,
        // the price and the volume, in that order.
        assertEquals("1020;0012345;2330;B;600;2", String.join(";", java.util.Arrays.copyOfRange(orders.get(0), 2, 8)));
    }

    /** 密碼錯誤：替身以錯誤碼回覆，App 收到 peterCode 與訊息 */
    @Test
    public void wrongPasswordComesBackAsAnError() throws Exception {
        TelegramData login = send(TPTelegram.login7003_ID("A123456789", "0000", "1.0.0", "UC01", System.currentTimeMillis(), "DCN", ""));
        // A wrong password still comes back as an answer and is not a timeout. The error code
        // arrives in peterCode and the text in message.
        assertEquals(1, login.peterCode);
        assertEquals("(1)身分證字號、帳號或密碼錯誤", login.message);
    }
}
