package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Inflater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sends a telegram through NetworkManager to a Peter-framed quote server on 127.0.0.1 and checks
 * that the answer reaches the command's callback, matched by package number.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerSocketTest {
    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        NetworkManager.getInstance().removeAllSocket();
        NetworkManager.getInstance().finish();
        if (server != null) server.close();
    }

    private static byte[] readFully(InputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        new DataInputStream(in).readFully(b);
        return b;
    }

    private static byte[] frame(int packageNo, int command, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{'%', '9', '(', '@'}).putInt(packageNo).putInt(body.length).putInt(command).put(body);
        return b.array();
    }

    /** A quote server: answers echoes with its time, and a telegram with "ECHO:" + the telegram text. */
    private void serve(final AtomicReference<String> received, final boolean error) throws Exception {
        server = new ServerSocket(0);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    while (true) {
                        byte[] head = readFully(in, 16);
                        ByteBuffer h = ByteBuffer.wrap(head, 4, 12).order(ByteOrder.LITTLE_ENDIAN);
                        int packageNo = h.getInt(), length = h.getInt(), command = h.getInt();
                        byte[] body = readFully(in, length);
                        if (command == Network.C_S_ECHO) {
                            out.write(frame(packageNo, Network.S_C_ECHO, "T20261212190000\u0002P10.0.0.8\u0002".getBytes(StandardCharsets.US_ASCII)));
                            continue;
                        }
                        // body: status, typeLen, rawLen, zLen, 1, type\0, zlib(telegram\0)
                        ByteBuffer bb = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                        int typeLen = body[1];
                        int rawLen = bb.getInt(2);
                        Inflater inflater = new Inflater();
                        inflater.setInput(body, 11 + typeLen, body.length - 11 - typeLen);
                        byte[] raw = new byte[rawLen];
                        inflater.inflate(raw);
                        String telegram = new String(raw, 0, rawLen - 1, StandardCharsets.UTF_8);
                        received.set(new String(body, 11, typeLen - 1, StandardCharsets.US_ASCII) + "|" + telegram);

                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        data.write("GETSTK".getBytes(StandardCharsets.US_ASCII));
                        data.write(new byte[4]);
                        if (error) {
                            byte[] msg = "查無資料".getBytes(StandardCharsets.UTF_8);
                            data.write(0);
                            data.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(7).putInt(msg.length).array());
                            data.write(msg);
                        } else {
                            data.write(1);
                            data.write(("ECHO:" + telegram).getBytes(StandardCharsets.UTF_8));
                        }
                        byte[] d = data.toByteArray();
                        ByteBuffer answer = ByteBuffer.allocate(8 + d.length).order(ByteOrder.LITTLE_ENDIAN);
                        answer.putInt(0).putInt(d.length).put(d);
                        out.write(frame(packageNo, Network.S_C_THIRDPARTY_GETEX, answer.array()));
                    }
                } catch (Exception ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private TelegramData send(String telegram) throws Exception {
        final NetworkManager nm = NetworkManager.getInstance();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer(); // in the foreground, as the app tells it on start
        nm.addServerIP("S", "127.0.0.1:" + server.getLocalPort());
        final CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus ns) {
                if (ns.status == NetworkStatus.CONNECTED) connected.countDown();
            }
        });
        nm.connect("S");
        assertTrue("echo answer marks S connected", connected.await(30, TimeUnit.SECONDS));

        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<TelegramData> result = new AtomicReference<>();
        Command command = new Command();
        command.serverName = "S";
        command.serverType = "QUERY_SERVER";
        command.telegramType = "STK";
        command.command = 100000;
        command.priority = Command.FRONT_RUN;
        command.telegram = telegram;
        command.callback = new ICallback() {
            @Override
            public void callback(TelegramData data) {
                result.set(data);
                answered.countDown();
            }

            @Override
            public void callbackTimeout() {
            }
        };
        int packageNo = nm.write(command);
        assertTrue(packageNo > 0);
        assertTrue("answer reaches the callback", answered.await(30, TimeUnit.SECONDS));
        assertEquals(packageNo, result.get().packageNo);
        return result.get();
    }

    @Test
    public void telegramGoesToLocalServerAndAnswerReachesCallback() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        serve(received, false);
        TelegramData data = send("FUN=GETSTK;S=2330;F=0;TC=5;FLAG=F6A;");

        assertEquals("STK|FUN=GETSTK;S=2330;F=0;TC=5;FLAG=F6A;", received.get());
        assertTrue(data.isSuccess());
        assertEquals("GETSTK", data.telegramID);
        assertEquals("GETSTK", data.funcId);
        assertEquals("ECHO:FUN=GETSTK;S=2330;F=0;TC=5;FLAG=F6A;", new String(data.content, StandardCharsets.UTF_8));
        assertNotNull(NetworkManager.getInstance().getServerDateTime());
        assertEquals("10.0.0.8", NetworkManager.getInstance().getCurrentIP("S", false));
    }

    @Test
    public void serverErrorComesBackAsPeterCodeAndMessage() throws Exception {
        serve(new AtomicReference<String>(), true);
        TelegramData data = send("FUN=GETSTK;S=9999;");

        assertEquals(0, data.gatewayCode);
        assertEquals(7, data.peterCode);
        assertEquals("(7)查無資料", data.message);
        assertEquals(false, data.isSuccess());
    }
}
