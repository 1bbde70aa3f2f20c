package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.drateto.util.IOUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Inflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The trade server "p" over TLS (DratetoTlsSyncSocketV2): the server key is pinned from pcoms_pk.txt,
 * packages travel in the '!@#$' frame, and the answer carries the check code of the request.
 */
@RunWith(RobolectricTestRunner.class)
public class TlsTradeSocketTest {
    private SSLServerSocket server;

    @After
    public void tearDown() throws Exception {
        NetworkManager.getInstance().removeAllSocket();
        NetworkManager.getInstance().finish();
        TLSSocketFactory.setPublicKey(null);
        server.close();
    }

    private static byte[] peter(int packageNo, int command, byte[] body) {
        return ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{'%', '9', '(', '@'}).putInt(packageNo).putInt(body.length).putInt(command)
                .put(body).array();
    }

    private static byte[] outer(byte[] pkg) {
        return ByteBuffer.allocate(8 + pkg.length).put(new byte[]{'!', '@', '#', '$'}).putInt(pkg.length).put(pkg).array();
    }

    private KeyPair startServer(final AtomicReference<String> received) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, null);
        ks.setKeyEntry("server", pair.getPrivate(), "pw".toCharArray(), new X509Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "pw".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0);

        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    while (true) {
                        byte[] mark = new byte[8];
                        in.readFully(mark);
                        byte[] head = new byte[16];
                        in.readFully(head);
                        ByteBuffer h = ByteBuffer.wrap(head, 4, 12).order(ByteOrder.LITTLE_ENDIAN);
                        int packageNo = h.getInt(), length = h.getInt(), command = h.getInt();
                        byte[] body = new byte[length];
                        in.readFully(body);
                        if (command == Network.C_S_ECHO) {
                            out.write(outer(peter(packageNo, Network.S_C_ECHO, "T20261212190000\u0002".getBytes(StandardCharsets.US_ASCII))));
                            continue;
                        }
                        int typeLen = body[1];
                        int rawLen = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(2);
                        Inflater inflater = new Inflater();
                        inflater.setInput(body, 11 + typeLen, body.length - 11 - typeLen);
                        byte[] raw = new byte[rawLen];
                        inflater.inflate(raw);
                        received.set(new String(raw, 0, rawLen - 1, StandardCharsets.UTF_8));
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        data.write(new byte[]{'W', '7', '0', '0', '3', 0, 0, 0, 0, 0, 1});
                        data.write("|>0OK".getBytes(StandardCharsets.UTF_8));
                        byte[] d = data.toByteArray();
                        out.write(outer(peter(packageNo, Network.S_C_THIRDPARTY_GETEX, ByteBuffer.allocate(8 + d.length)
                                .order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(d.length).put(d).array())));
                    }
                } catch (Exception ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return pair;
    }

    @Test
    public void tradeTelegramGoesOverPinnedTlsAndAnswersWithCheckCode() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        KeyPair pair = startServer(received);
        // a server whose key is not the pinned one is refused
        TLSSocketFactory.setPublicKey(Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.DEFAULT));
        try (Socket other = new TLSSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
            ((javax.net.ssl.SSLSocket) other).startHandshake();
            fail("handshake with an unpinned key");
        } catch (javax.net.ssl.SSLException expected) {
        }

        IOUtility.saveFile(RuntimeEnvironment.getApplication(), "pcoms_pk.txt",
                ("-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT)
                        + "-----END PUBLIC KEY-----\n").getBytes(StandardCharsets.US_ASCII));

        NetworkManager nm = NetworkManager.getInstance();
        nm.setup(RuntimeEnvironment.getApplication());
        nm.resetBackgroundTimer();
        Hashtable<String, ArrayList<String>> servers = new Hashtable<>();
        ArrayList<String> tls = new ArrayList<>();
        tls.add("127.0.0.1:" + server.getLocalPort());
        servers.put("TLS", tls);
        nm.setServerIP(servers);
        CountDownLatch connected = new CountDownLatch(1);
        nm.appendNetworkListener(NetworkManager.LISTENER_MAIN, ns -> {
            if (ns.status == NetworkStatus.CONNECTED) connected.countDown();
        });
        nm.connect("p");
        assertTrue(nm.getDratetoSocket("p") instanceof DratetoTlsSyncSocketV2);
        assertTrue(connected.await(30, TimeUnit.SECONDS));

        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<TelegramData> result = new AtomicReference<>();
        Command command = new Command();
        command.serverName = "p";
        command.serverType = "TP_SERVER";
        command.telegramType = "TP";
        command.command = 100000;
        command.priority = Command.FRONT_RUN;
        command.telegram = "FUN=W7003;ID=A123;CHKCODE=77;";
        command.checkCode = DratetoPackage.getCheckCode(command.telegram);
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
        assertTrue(nm.write(command) > 0);
        assertTrue(answered.await(30, TimeUnit.SECONDS));

        assertEquals("FUN=W7003;ID=A123;CHKCODE=77;", received.get());
        TelegramData data = result.get();
        assertEquals("W7003", data.telegramID);
        assertEquals("|>0OK", new String(data.content, StandardCharsets.UTF_8));
        assertEquals("77", data.clientSendChkCode);
        assertEquals("77", data.checkCode);
    }
}
