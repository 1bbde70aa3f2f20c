/*
 * Checks the app's quote path end to end against a StandInServer started fresh for each test with
 * all ports chosen at bind time. connect maps a server name to one of its ports, then waits until
 * NetworkManager reports that name CONNECTED. ask sends a telegram to "S" through PublishTelegram,
 * waits for its callback and requires success. The tests then feed the content to ParserTelegram
 * or PeterParser, and one reads pushes through an IObserver. tearDown clears observers and sockets
 * on the shared NetworkManager before stopping the server.
 */
package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.PeterParser;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The app's quote path against the server stand-in (stubs/server): NetworkManager connects to its
 * quote and push ports, telegrams built by FunctionTelegram / PublishTelegram reach it, and the
 * answers come back through the callbacks into the Peter parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInQuoteServerTest {
    /**
     * Its root holds the server's state files for this test only.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private StandInServer server;
    /**
     * The same singleton is used by every test, so tearDown must remove the observers and sockets
     * each test adds.
     */
    private final NetworkManager nm = NetworkManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Properties ports = new Properties();
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        ports.setProperty("pushSeconds", "1");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();
        // Set up, and its background timer reset, before any connect call in the tests.
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
    }

    @After
    public void tearDown() {
        nm.removeAllObserver();
        nm.removeAllSocket();
        nm.finish();
        server.stop();
    }

    private void connect(final String name, String kind) throws Exception {
        // The name is bound to the port of one kind, for example "S" to quote or "P" to push.
        nm.addServerIP(name, "127.0.0.1:" + server.port(kind));
        final CountDownLatch connected = new CountDownLatch(1);
        // The listener filters on the name, so only this server's CONNECTED event releases the
        // latch.
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && name.equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect(name);
        assertTrue(name + " connected", connected.await(30, TimeUnit.SECONDS));
    }

    private TelegramData ask(String telegram) throws Exception {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<TelegramData> result = new AtomicReference<>();
        int packageNo = PublishTelegram.getInstance().send("S", telegram, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                result.set(data);
                answered.countDown();
            }

            @Override
            public void callbackTimeout() {
            }
        });
        // A package number of zero or less means the telegram was not written.
        assertTrue(packageNo > 0);
        assertTrue("answered", answered.await(30, TimeUnit.SECONDS));
        assertTrue(result.get().message, result.get().isSuccess());
        return result.get();
    }

    /** 報價清單：GETSTK 電文到替身，回覆經 ParserTelegram 解析成各檔行情 */
    @Test
    public void quoteListComesBackParsedIntoItems() throws Exception {
        connect("S", "quote");
        // The server logs the request as server|function|telegram, with the codes joined by a
        // trailing comma: "S=2330,2317,;".
        TelegramData data = ask(FunctionTelegram.getInstance().getSTK(new String[]{"2330", "2317"}));

        STKItemArray items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data.content);
        assertEquals(2, items.count);
        STKItem first = items.list.get(0);
        assertEquals("2330", first.code);
        assertEquals("德瑞電", first.name);
        assertEquals("580", first.yClose);
        assertEquals("638", first.upPrice);
        double deal = Double.parseDouble(first.deal);
        // The last price varies between runs, so only a range is checked; its top equals
        // first.upPrice.
        assertTrue(first.deal, deal >= 522 && deal <= 638);
        assertEquals(5, first.buyPrice5.length);
        assertEquals("鴻德精密", items.list.get(1).name);
        assertTrue(server.received.get(server.received.size() - 1).startsWith("S|GETSTK|FUN=GETSTK;S=2330,2317,;"));
    }

    /** 熱門排行查詢：類別與顯示筆數是兩個參數 */
    @Test
    public void hotRankingRequestCarriesTypeAndCount() {
        // Only builds the request string, so no connection is needed.
        assertEquals("ABhot?type=01&dispcnts=20", FunctionTelegram.getInstance().getABhot("01", "20"));
    }

    /** 個股明細與技術線圖：GETTICK 的明細列與 GETCHART 的 K 棒由 PeterParser 填入物件 */
    @Test
    public void ticksAndDailyBarsOfAStock() throws Exception {
        connect("S", "quote");
        TickData ticks = PeterParser.parseGETTICK(ask(FunctionTelegram.getInstance().getTick("GETTICK", "2454", "TICK", 0, 9)).content, true);
        assertEquals("2454", ticks.stkId);
        assertTrue(ticks.tick.size() >= 2);
        String[] last = ticks.tick.get(0); // 新的在前：時間、買進、賣出、成交、總量、內外盤、單量
        assertEquals(7, last.length);
        // Times have the form HH:MM, such as "09:01".
        assertTrue(last[0], last[0].matches("\\d\\d:\\d\\d"));

        // The last argument "20" asks for the 20 bars that the array lengths below check.
        DiagramData chart = ParserTelegram.parseChart("2454", "D", ask(FunctionTelegram.getInstance().getChart("2454", "", "", "", "", "20")).content);
        assertEquals(20, chart.close.length);
        assertEquals(20, chart.volume.length);
        assertEquals("2454", chart.idCode);
        // 最後一根是今天：收盤 = 最新成交價
        assertEquals(Double.parseDouble(last[3]), chart.close[19], 0.001);
    }

    /** 推播：登記的商品由推播伺服器送來，IObserver.pushAlarm 收到解壓後可解析的行情列 */
    @Test
    public void registeredStockIsPushedToTheObserver() throws Exception {
        connect("P", "push");
        final CountDownLatch pushed = new CountDownLatch(1);
        final AtomicReference<byte[]> body = new AtomicReference<>();
        final AtomicReference<String> id = new AtomicReference<>();
        // Added before register so the first push cannot be missed.
        nm.addObserver(new IObserver() {
            @Override
            public void pushMessage(String type, String message) {
            }

            @Override
            public void pushAlarm(String title, String content, byte[] data) {
                id.set(content);
                body.set(data);
                pushed.countDown();
            }
        });
        // register returns the package number of the registration, which must be positive.
        assertTrue(PublishTelegram.getInstance().register("P", "6488") > 0);
        assertTrue("pushed", pushed.await(30, TimeUnit.SECONDS));

        assertEquals("6488", id.get());
        // Push bodies are parsed with ParserType.PUSH, unlike the QUERY answers above.
        STKItemArray items = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, body.get());
        assertNotNull(items);
        assertEquals("環德晶圓", items.list.get(0).name);
    }
}
