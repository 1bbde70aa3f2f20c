/*
 * Runs the login flow's server-list step against a loopback HTTP server. It checks the query sent,
 * the parsed reply and the copy cached in preferences. A second test checks the built-in list used
 * when nothing is saved. FlowManager is a singleton, so each test installs a new one and ends it
 * with THREAD_END. The flow makes its HTTP requests through the TelegramSender the test sets. It
 * reports actions to a listener, which also moves the flow past the security check.
 */
package com.drateto.loginflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.loginflow.object.GSGroup;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowManagerServerListTest {

    private HttpServer server;
    /**
     * Synchronized because the server thread adds queries while the test thread reads them.
     */
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    /** 流程是單例：前一個測試類停掉的流程 (FlowState.THREAD_END) 不會再 start，換一個新的。 */
    @Before
    public void setUp() {
        FlowManager.restore(new FlowManager());
    }

    @After
    public void tearDown() {
        // Ends the flow so it stops before the next test installs a new one.
        FlowManager.getInstance().setFlowStatus(FlowState.THREAD_END);
        if (server != null) server.stop(0);
    }

    /** 主程式的 TelegramSender 做的事：GET 網址，把回應交給流程。 */
    private static class HttpSender implements FlowAssist.TelegramSender {
        /**
         * useGet is ignored and a plain GET is made. A timeout of 0 or less becomes 5000 ms, and
         * it sets the connect timeout only.
         */
        public void sendHttpRequest(String url, boolean useGet, int timeout, FlowAssist.HttpCallback cb) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(timeout > 0 ? timeout : 5000);
                // Errors, including the IOException getInputStream throws for an HTTP error
                // status, go to onHttpException with the URL.
                InputStream in = c.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                // The whole body is read, then onHttpCallback gets it as UTF-8 text and as raw
                // bytes.
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                cb.onHttpCallback(out.toString("UTF-8"), out.toByteArray());
            } catch (Exception e) {
                cb.onHttpException(url, e.toString());
            }
        }
        /**
         * Passes 0 as the timeout, so this overload uses the 5000 ms default.
         */
        public void sendHttpRequest(String url, boolean useGet, FlowAssist.HttpCallback cb) { sendHttpRequest(url, useGet, 0, cb); }
        public void sendGetFileCommand(String f, String t, String d, String s) { }
        public void setTelegramCallback(FlowAssist.TelegramCallback cb) { }
    }

    /** 啟動流程：由設定的伺服器清單（指向本機）取得主機資訊，然後往下一步走。 */
    @Test
    public void flowFetchesServerListFromConfiguredHostAndMovesOn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/M/s2.asp", ex -> {
            queries.add(ex.getRequestURI().getQuery());
            // Replies with a client IP, an encryption key, two Q servers and an M entry that
            // carries the notice text.
            byte[] body = ("<ClientIP>10.1.2.3</ClientIP><EncryptKey>xx3@@5@@7@@</EncryptKey>"
                    + "<ServerIP>Q$127.0.0.1:18000@#$Q$127.0.0.1:18001@#$M$系統公告@#$</ServerIP>").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        // The port the system picked is written into the saved server list below.
        int port = server.getAddress().getPort();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePreferenceManager sp = new SharePreferenceManager(activity);
        sp.loadPreference();
        // The saved list under GS_ServerList_0 has one entry, the local server, with timeout and
        // timesup both 4.
        sp.putString("GS_ServerList_0", "{\"timeout\":4,\"timesup\":4,\"list\":[{\"uri\":\"http://127.0.0.1:" + port + "/M/s2.asp\",\"desc\":\"本機\"}]}");

        TeleCharge.setCharge(0);
        FlowManager flow = FlowManager.getInstance();
        FlowSettings settings = flow.getSettings();
        settings.context = activity;
        settings.activity = activity;
        settings.prodID = "DRT";
        settings.PID = "0001";
        // IMEI, OS and SecuritySingle show up in the query as h, u and single; the two 0001 values
        // appear as p and v.
        settings.IMEI = "358240051111110";
        settings.OS = "Android";
        settings.SN = "0001";
        settings.SecuritySingle = "Y";
        // The flow's requests go through this sender, which reaches the local server.
        flow.setTelegramSender(new HttpSender());
        final List<Integer> actions = Collections.synchronizedList(new ArrayList<Integer>());
        flow.setOnFlowStatusListener(new OnFlowStatusListener() {
            public void onFlowStatusChanged(FlowState state) { }
            // -1 marks an exit notice so the wait loop below can stop early.
            public void onFlowNotifyExit(String message) { actions.add(-1); }
            public void onFlowStatusAction(FlowState state) {
                actions.add(state.getStatus());
                // 主程式在檢查完裝置後讓流程往下走
                if (state.getStatus() == FlowState.THREAD_SECURITY_CHECK) FlowManager.getInstance().setFlowStatus(FlowState.THREAD_CHECK_QMA_SUBSCRIBER_ID);
            }
        });
        flow.start();

        // Polls for up to 30 seconds until the server IP action or an exit arrives, running the
        // main looper each time so work the flow posts to it gets done.
        long end = System.currentTimeMillis() + 30000;
        while (!actions.contains(FlowState.ACTION_SET_SERVER_IP) && !actions.contains(-1) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The action list is put in the failure message to show which steps were reached.
        assertTrue("actions " + actions, actions.contains(FlowState.ACTION_GETSERVER_SUCCESS) && actions.contains(FlowState.ACTION_SET_SERVER_IP));

        // A single query means the first request was answered without a retry.
        assertEquals(1, queries.size());
        assertTrue(queries.get(0), queries.get(0).startsWith("p=0001&h=358240051111110&u=Android&v=0001&dev=phone&single=Y&s=1&a=Android2"));
        GetServerBackData back = flow.getBackData();
        assertEquals("10.1.2.3", back.getClientIP());
        // The two Q entries are grouped under Q, and the M entry becomes the server message.
        assertEquals(2, back.getServerIP().get("Q").size());
        assertEquals("系統公告", back.getServerMessage());
        // 這次的回應留作下次連不上時用
        sp.loadPreference();
        assertTrue(sp.getString("getServerCache_0", "").contains("<ServerIP>"));
    }

    /** 新安裝 (沒存過清單)：測試模式的內建清單向 http_get_file_url 的主機 (本機替身) 取清單。 */
    @Test
    public void builtInListInTestModeAsksTheTestHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowManager.getInstance().getSettings().context = activity;
        FlowManager.getInstance().getSettings().prodID = "DRT";
        // Nothing is saved in this fresh activity, so group 0 uses the built-in list: one entry
        // made of http_get_file_url plus M/s2.asp.
        GSGroup group = new GSGroup(0);
        assertEquals(1, group.serverlist.size());
        assertEquals(activity.getString(R.string.http_get_file_url) + "M/s2.asp", group.serverlist.get(0).uri);
    }
}
