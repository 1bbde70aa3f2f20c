/*
 * Starts a local HTTP server that captures the bodies posted to the behaviour log path, and points
 * BehaviorUtility at it through AppInfo settings. One test checks the form of the session-start
 * post. The other holds the server in the middle of a post to check that an event queued during
 * that post goes out in the next one and is not lost. AppInfo.info is shared static state, so the
 * behaviour keys are removed and the server is stopped after each test.
 */
package com.drateto.function.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.loginflow.TeleCharge;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Behaviour logging: the session start is posted to the behaviour server (BEHAVIOR_URL) as
 * pid, org, uid and the URL-encoded log array.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorUtilityTest {

    /**
     * Kept as a field so tearDown can stop it even when an assertion fails part way.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        AppInfo.info.remove(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE);
        AppInfo.info.remove(AppInfoKey.BEHAVIOR_URL);
        AppInfo.info.remove(AppInfoKey.BEHAVIOR_FREQUENCY);
        if (server != null) server.stop(0);
    }

    /** 開始連線：送出的 log 帶時間、session_b、裝置資訊與 IP */
    @Test
    public void sessionStartPostsItsBeginObject() throws Exception {
        // Handler threads pass each posted body to the test thread through this blocking queue.
        final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 on loopback lets the system pick a free port; the URL below reads it back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/i/log", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                // Reads until read reports no more bytes, so the whole form body is collected
                // before the reply.
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            posts.add(body.toString("UTF-8"));
            // Content length 2 matches the two bytes of OK.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        TeleCharge.setCharge(0);
        BehaviorUtility behavior = new BehaviorUtility();
        behavior.init(app);
        // The enable flag and the URL are put in AppInfo before sendBegin is called.
        AppInfo.info.putBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, true);
        AppInfo.info.putString(AppInfoKey.BEHAVIOR_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/i/log");
        behavior.sendBegin();

        // The post arrives on another thread, so the test waits up to 30 seconds; null means
        // nothing was posted.
        String post = posts.poll(30, TimeUnit.SECONDS);
        assertNotNull("posted", post);
        // The body is form-encoded with pid, org and uid first, in that order. The test reads
        // everything after &log= as the URL-encoded JSON log array.
        assertTrue(post, post.startsWith("pid=0001&org=GPHONE&uid="));
        JSONArray log = new JSONArray(URLDecoder.decode(post.substring(post.indexOf("&log=") + 5), "UTF-8"));
        assertEquals(post, 1, log.length());
        JSONObject begin = log.getJSONObject(0);
        // The single begin record has session_b 1, a positive time, and metrics and ip entries.
        assertEquals(1, begin.getInt("session_b"));
        assertTrue(begin.getInt("time") > 0);
        assertTrue(begin.has("metrics") && begin.has("ip"));
    }

    /** 定時送出：送出途中新增的事件留到下一次送出，不因清單重置而遺失 */
    @Test
    public void eventAddedDuringAPostIsSentNextTime() throws Exception {
        final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // posting signals that the events post has reached the server. release keeps that handler
        // waiting so the test can queue an event while the post is still open.
        final CountDownLatch posting = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets later requests be served while the first handler is blocked. With the
        // default executor, requests run on the server's dispatch thread, and the blocked handler
        // would hold up everything after it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/i/log", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            // The whole body is URL-decoded so the checks can look for quoted JSON keys and
            // values.
            String post = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            // Only posts with an events key are recorded and held; any other post is answered at
            // once.
            if (post.contains("\"events\"")) {
                posts.add(post);
                posting.countDown();
                try {
                    // The wait is capped at 30 seconds, so a failed test cannot leave the handler
                    // stuck forever.
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) { }
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        TeleCharge.setCharge(0);
        BehaviorUtility behavior = new BehaviorUtility();
        behavior.init(app);
        AppInfo.info.putBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, true);
        AppInfo.info.putInt(AppInfoKey.BEHAVIOR_FREQUENCY, 1);
        AppInfo.info.putString(AppInfoKey.BEHAVIOR_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/i/log");
        // first is queued before sendData, so the held post must contain it.
        behavior.addToQueueDirect("first");
        behavior.sendData();
        try {
            assertTrue("first post", posting.await(30, TimeUnit.SECONDS));
            String first = posts.take();
            assertTrue(first, first.contains("\"first\""));
            // second is queued while the first post is still open, which is exactly the overlap
            // under test.
            behavior.addToQueueDirect("second");
            release.countDown();

            String next = posts.poll(30, TimeUnit.SECONDS);
            assertNotNull("the event added during the post is sent", next);
            // The next events post must carry second and not resend first. That shows first was
            // taken off the queue while second stayed.
            assertTrue(next, next.contains("\"second\"") && !next.contains("\"first\""));
        } finally {
            release.countDown();
            behavior.saveBehaviorToDB();
        }
    }
}
