package com.drateto.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drateto.network.ICallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.Network;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.PeterTelegram;
import com.drateto.variable.object.STKItem;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A GETSTK telegram built by PeterTelegram goes through PublishTelegram to a quote server on
 * 127.0.0.1; the callback parses the answer with ParserTelegram (Peter path) into STKItems.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteTelegramTest {
    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        NetworkManager.getInstance().removeAllSocket();
        NetworkManager.getInstance().finish();
        server.close();
    }

    private static byte[] frame(int packageNo, int command, byte[] body) {
        return ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{'%', '9', '(', '@'}).putInt(packageNo).putInt(body.length).putInt(command)
                .put(body).array();
    }

    /** Answers each GETSTK with one row per requested code: code, name "股票<code>", deal. */
    private void serve() throws Exception {
        server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                while (true) {
                    byte[] head = new byte[16];
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head, 4, 12).order(ByteOrder.LITTLE_ENDIAN);
                    int packageNo = h.getInt(), length = h.getInt(), command = h.getInt();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (command == Network.C_S_ECHO) {
                        out.write(frame(packageNo, Network.S_C_ECHO, "T20261212190000\u0002".getBytes(StandardCharsets.US_ASCII)));
                        continue;
                    }
                    int typeLen = body[1];
                    int rawLen = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(2);
                    Inflater inflater = new Inflater();
                    inflater.setInput(body, 11 + typeLen, body.length - 11 - typeLen);
                    byte[] raw = new byte[rawLen];
                    inflater.inflate(raw);
                    String telegram = new String(raw, 0, rawLen - 1, StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("S=([^;]*);").matcher(telegram);
                    StringBuilder rows = new StringBuilder();
                    if (m.find()) {
                        for (String code : m.group(1).split(",")) {
                            rows.append("p\u0003").append(code).append("\u00020001\u0003股票").append(code)
                                    .append("\u00020103\u0003").append(code.length() * 10.5).append("\u0001");
                        }
                    }
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    data.write(new byte[]{'G', 'E', 'T', 'S', 'T', 'K', 0, 0, 0, 0, 1});
                    data.write(rows.toString().getBytes(StandardCharsets.UTF_8));
                    byte[] d = data.toByteArray();
                    out.write(frame(packageNo, Network.S_C_THIRDPARTY_GETEX, ByteBuffer.allocate(8 + d.length)
                            .order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(d.length).put(d).array()));
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void getStkAnswerIsParsedIntoItemsInTheCallback() throws Exception {
        serve();
        NetworkManager nm = NetworkManager.getInstance();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        nm.addServerIP("S", "127.0.0.1:" + server.getLocalPort());
        CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue(connected.await(30, TimeUnit.SECONDS));

        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<STKItemArray> result = new AtomicReference<>();
        int packageNo = PublishTelegram.getInstance().send("S", PeterTelegram.getSTK("2330,00878", null), new ICallback() {
            @Override
            public void callback(TelegramData data) {
                if (data.isSuccess()) {
                    result.set(ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data.content));
                }
                answered.countDown();
            }

            @Override
            public void callbackTimeout() {
            }
        });
        assertTrue(packageNo > 0);
        assertTrue(answered.await(30, TimeUnit.SECONDS));

        STKItemArray items = result.get();
        assertEquals(2, items.count);
        STKItem first = items.list.get(0);
        assertEquals("2330", first.code);
        assertEquals("股票2330", first.name);
        assertEquals("42.0", first.deal);
        assertEquals("00878", items.list.get(1).code);
    }
}
