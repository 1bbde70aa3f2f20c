/*
 * Exercises the HTTP helpers DratetoHttpGet, DratetoHttpPost, DratetoHttpGetV3, DratetoOkHttp and
 * DratetoOkHttpGet against an in-process com.sun HttpServer. The server echoes back method, URI,
 * User-Agent and body, and answers 404 for paths under /missing. Callback-style helpers report
 * through Result, whose latch the test awaits; DratetoOkHttp.send returns its HttpData directly.
 * Some helpers run on ThreadPoolManager and others by calling run on the test thread, and both
 * paths are read only after await.
 */
package com.drateto.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HTTP helpers against a local server that answers "<method> <path> <User-Agent> <body>".
 */
@RunWith(RobolectricTestRunner.class)
public class DratetoHttpHelpersTest {
    private HttpServer server;
    /**
     * Scheme, host and actual bound port, filled in by setUp.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
                byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                        + ex.getRequestHeaders().getFirst("User-Agent") + " "
                        + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
                // Paths under /missing still carry the echo body, only with status 404.
                int code = ex.getRequestURI().getPath().startsWith("/missing") ? 404 : 200;
                // Giving the exact length sends a fixed-length response rather than a chunked one.
                ex.sendResponseHeaders(code, answer.length);
                OutputStream out = ex.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * One latch is released by whichever callback fires first. The three-argument exception stores
     * the HttpData, then delegates so that code and message are recorded too.
     */
    private static class Result implements IHttpCallbackV2 {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<HttpData> data = new AtomicReference<>();
        int code;
        String message;

        @Override
        public void callback(HttpData d) {
            data.set(d);
            done.countDown();
        }

        @Override
        public void exception(int code, String message) {
            this.code = code;
            this.message = message;
            done.countDown();
        }

        @Override
        public void exception(int code, String message, HttpData d) {
            data.set(d);
            exception(code, message);
        }

        /**
         * Fails the test if nothing arrives within 30 s, and returns this so assertions can chain
         * on it.
         */
        Result await() throws InterruptedException {
            assertEquals(true, done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void getSendsUserAgentAndGivesStringAnswer() throws Exception {
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = base + "/AAstrends?cmd=2330";
        params.userAgent = "DratetoTest/1.0";
        params.C2SDataType = 0;
        params.S2CDataType = 2;
        Result r = new Result();
        params.callback = r;
        ThreadPoolManager.execute(new DratetoHttpGet(params));

        assertEquals("GET /AAstrends?cmd=2330 DratetoTest/1.0", r.await().data.get().data);
        assertEquals(HttpData.OK, r.data.get().code);
    }

    @Test
    public void postSendsKeyValuesFormEncoded() throws Exception {
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = base + "/action/noLogin";
        params.kv = new HashMap<>();
        params.kv.put("page", "1");
        params.userAgent = "DratetoTest/1.0";
        params.C2SDataType = 0;
        params.S2CDataType = 2;
        Result r = new Result();
        params.callback = r;
        // Runs on the test thread, but the result still arrives through the callback.
        new DratetoHttpPost(params).run();

        // The kv map reaches the server as the form-encoded body "page=1".
        assertEquals("POST /action/noLogin DratetoTest/1.0 page=1", r.await().data.get().data);
    }

    @Test
    public void getV3ReportsFailureWithTheRequestObject() throws Exception {
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = base + "/missing";
        Object record = new Object();
        params.mobj = record;
        Result r = new Result();
        params.callback = r;
        // With no userAgent set, the 404 from /missing must come back as exception code -10001,
        // carrying the very object placed in mobj.
        new DratetoHttpGetV3(params).run();

        r.await();
        assertEquals(-10001, r.code);
        assertSame(record, r.data.get().obj);
    }

    @Test
    public void okHttpPostsBytesAndGetGivesBytes() throws Exception {
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = base + "/v2/login";
        params.method = "POST";
        params.header = new String[][]{{"User-Agent", "MTF"}};
        params.C2SDataType = 1;
        params.S2CDataType = 2;
        params.b = "{\"pid\":\"0001\"}".getBytes(StandardCharsets.UTF_8);
        // send blocks and returns the HttpData. The header array sets User-Agent to "MTF", and the
        // bytes in b are posted unchanged as the body.
        HttpData data = new DratetoOkHttp().send(params);
        assertEquals(200, data.code);
        assertEquals("POST /v2/login MTF {\"pid\":\"0001\"}", data.data);

        DratetoHttpParams get = new DratetoHttpParams();
        get.url = base + "/file";
        get.C2SDataType = 1;
        get.S2CDataType = 3;
        get.userAgent = "DratetoTest/1.0";
        Result r = new Result();
        get.callback = r;
        ThreadPoolManager.execute(new DratetoOkHttpGet(get));
        // The raw answer bytes keep the trailing space that the empty GET body leaves.
        assertArrayEquals("GET /file DratetoTest/1.0 ".getBytes(StandardCharsets.UTF_8), r.await().data.get().b);

        DratetoHttpParams missing = new DratetoHttpParams();
        missing.url = base + "/missing";
        // A 404 is returned as the HttpData code rather than delivered as an exception.
        assertEquals(404, new DratetoOkHttp().send(missing).code);
    }
}
