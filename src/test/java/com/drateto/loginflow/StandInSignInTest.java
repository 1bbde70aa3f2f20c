/*
 * Runs the app's whole start-up against a StandInServer, from fetching the server list to quoting
 * the watch list. The FlowManager fetches its server list over HTTP through HttpSender, while the
 * test thread idles the main looper until the flow reports ACTION_SET_SERVER_IP or an exit. The
 * server IPs the flow got back are then handed to the NetworkManager, which connects "S". Through
 * ask, the test signs in with SYSLOGIN and quotes the first watch-list group with GETSTK.
 * FlowManager and NetworkManager are shared singletons, so setUp replaces the flow and tearDown
 * ends it and closes every socket.
 */
package com.drateto.loginflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * Start-up against the server stand-in (stubs/server): the flow fetches the server list from it,
 * the network part connects to the quote server that list names, signs in (SYSLOGIN) and asks for
 * the quotes of the signed-in user's watch list.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInSignInTest {
    /**
     * Its root is the StandInServer's state directory, so each run starts from empty state files.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    /**
     * Left null if the test fails before start, which is why tearDown checks it.
     */
    private StandInServer server;

    /** 流程是單例：前一個測試類停掉的流程 (FlowState.THREAD_END) 不會再 start，換一個新的。 */
    @Before
    public void setUp() {
        // Later calls to FlowManager.getInstance() in the test return this new instance.
        FlowManager.restore(new FlowManager());
    }

    @After
    public void tearDown() {
        // The flow is marked ended first, then sockets are dropped and the network part stopped.
        // Only then is the server stopped, so nothing keeps reconnecting to it.
        FlowManager.getInstance().setFlowStatus(FlowState.THREAD_END);
        NetworkManager.getInstance().removeAllSocket();
        NetworkManager.getInstance().finish();
        if (server != null) server.stop();
    }

    /** 主程式的 TelegramSender 做的事：GET 網址，把回應交給流程。 */
    private static class HttpSender implements FlowAssist.TelegramSender {
        /**
         * Always issues a plain GET, since useGet is ignored. The whole body is read into memory
         * and handed over both as a UTF-8 string and as raw bytes. Any exception, such as a
         * refused connection, a timeout or a read error, becomes onHttpException with the URL and
         * the exception text. A timeout of zero or less falls back to a 5000 ms connect timeout;
         * no read timeout is set.
         */
        public void sendHttpRequest(String url, boolean useGet, int timeout, FlowAssist.HttpCallback cb) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(timeout > 0 ? timeout : 5000);
                InputStream in = c.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                // Stops when read returns -1 at end of stream, or 0.
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                cb.onHttpCallback(out.toString("UTF-8"), out.toByteArray());
            } catch (Exception e) {
                cb.onHttpException(url, e.toString());
            }
        }
        /**
         * Passing 0 selects the 5000 ms default above.
         */
        public void sendHttpRequest(String url, boolean useGet, FlowAssist.HttpCallback cb) { sendHttpRequest(url, useGet, 0, cb); }
        /**
         * File downloads and telegram callbacks do nothing here, so the flow gets no file and no
         * telegram answers through this sender.
         */
        public void sendGetFileCommand(String f, String t, String d, String s) { }
        public void setTelegramCallback(FlowAssist.TelegramCallback cb) { }
    }

    /**
     * Blocks for up to 30 s on the latch. callbackTimeout does nothing, so a timeout shows up as
     * the failing "answered" check. A failed TelegramData fails the test with its own message.
     */
    private static TelegramData ask(String telegram) throws Exception {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<TelegramData> result = new AtomicReference<>();
        PublishTelegram.getInstance().send("S", telegram, new ICallback() {
            public void callback(TelegramData data) {
                result.set(data);
                answered.countDown();
            }
            public void callbackTimeout() { }
        });
        assertTrue("answered", answered.await(30, TimeUnit.SECONDS));
        assertTrue(result.get().message, result.get().isSuccess());
        return result.get();
    }

    @Test
    public void signsInThroughTheServerListAndGetsTheWatchListQuotes() throws Exception {
        Properties ports = new Properties();
        // Every listener gets port 0, and the test reads the bound ports back through
        // server.port(name), so it never relies on fixed numbers.
        for (String name : new String[]{"http", "quote", "push", "trade", "rdx"}) ports.setProperty(name, "0");
        server = new StandInServer(new File("stubs/server/data"), state.getRoot(), ports).start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePreferenceManager sp = new SharePreferenceManager(activity);
        sp.loadPreference();
        // Overrides the stored server list so the flow's first request goes to the server's http
        // port at /M/s2.asp.
        sp.putString("GS_ServerList_0", "{\"timeout\":4,\"timesup\":4,\"list\":[{\"uri\":\"http://127.0.0.1:"
                + server.port("http") + "/M/s2.asp\",\"desc\":\"本機\"}]}");

        TeleCharge.setCharge(0);
        FlowManager flow = FlowManager.getInstance();
        FlowSettings settings = flow.getSettings();
        settings.context = activity;
        settings.activity = activity;
        settings.prodID = "DRT";
        settings.PID = "0001";
        settings.IMEI = "358240051111110";
        settings.OS = "Android";
        settings.SN = "0001";
        settings.SecuritySingle = "Y";
        flow.setTelegramSender(new HttpSender());
        // Synchronized because the listener may add entries from the flow's thread while the test
        // thread calls contains; -1 marks an exit notice.
        final List<Integer> actions = Collections.synchronizedList(new ArrayList<Integer>());
        flow.setOnFlowStatusListener(new OnFlowStatusListener() {
            public void onFlowStatusChanged(FlowState s) { }
            public void onFlowNotifyExit(String message) { actions.add(-1); }
            public void onFlowStatusAction(FlowState s) {
                actions.add(s.getStatus());
                // Moves the flow straight from THREAD_SECURITY_CHECK on to
                // THREAD_CHECK_QMA_SUBSCRIBER_ID.
                if (s.getStatus() == FlowState.THREAD_SECURITY_CHECK) FlowManager.getInstance().setFlowStatus(FlowState.THREAD_CHECK_QMA_SUBSCRIBER_ID);
            }
        });
        flow.start();
        long end = System.currentTimeMillis() + 30000;
        // Idling the paused main looper lets tasks posted to it run. The loop ends on
        // ACTION_SET_SERVER_IP, on an exit notice, or after 30 s; the assertion that follows
        // prints the actions seen if success never came.
        while (!actions.contains(FlowState.ACTION_SET_SERVER_IP) && !actions.contains(-1) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("actions " + actions, actions.contains(FlowState.ACTION_GETSERVER_SUCCESS));
        GetServerBackData back = flow.getBackData();
        // The returned list maps "S" to the quote port and "p" to the trade port; only the first
        // address of each is checked.
        assertEquals("127.0.0.1:" + server.port("quote"), back.getServerIP().get("S").get(0));
        assertEquals("127.0.0.1:" + server.port("trade"), back.getServerIP().get("p").get(0));

        // 主程式 (LoginManager) 把清單交給網路層，連上報價主機
        final NetworkManager nm = NetworkManager.getInstance();
        nm.setup(activity);
        nm.resetBackgroundTimer();
        nm.setServerIP(back.getServerIP());
        // Registered before connect so the CONNECTED event cannot be missed. It filters on "S"
        // because setServerIP may also hold "p".
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED && "S".equals(ns.serverName)) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("S connected", connected.await(30, TimeUnit.SECONDS));

        // 登入 (SYSLOGIN)：成功碼、市場與自選
        CommonInfo.prodID = settings.prodID; // 主程式啟動時由資源設定
        // Set before the SYSLOGIN telegram is built on the next lines.
        CommonInfo.uniqueID = "U0001";
        Bundle request = new Bundle();
        request.putString("NETWORK_TYPE_NAME", "WIFI");
        Bundle login = ParserTelegram.parseSysLogin(activity, ask(FunctionTelegram.getInstance().getSysLogin(activity, request)).content);
        assertEquals(0, login.getInt("CODE"));
        assertArrayEquals(new String[]{"01", "02", "09", "11", "12", "13", "07", "08"}, login.getStringArray("MARKET"));
        // GSTKS holds "@"-separated groups, and the first must look like "1:" plus comma-separated
        // codes. For example, "1:2330,2317@…" gives the group "1:2330,2317" and then the codes
        // ["2330", "2317"].
        String group = login.getString("GSTKS").split("@")[0];
        assertTrue(group, group.startsWith("1:"));

        // 自選第一組的報價
        String[] codes = group.substring(2).split(",");
        STKItemArray quotes = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, ask(FunctionTelegram.getInstance().getSTK(codes)).content);
        // The answer must list the codes in the order asked, each with a non-empty name.
        assertEquals(codes.length, quotes.count);
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], quotes.list.get(i).code);
            assertTrue(quotes.list.get(i).name.length() > 0);
        }
    }
}
