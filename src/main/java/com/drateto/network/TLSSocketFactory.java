/*
 * Wraps a TLS SSLSocketFactory whose trust manager either defers to the platform's default X509
 * trust manager or, once setPublicKey has stored a key, accepts a server only when its leaf
 * certificate's encoded public key equals that key byte for byte. Each createSocket overload
 * delegates to the wrapped factory and then narrows the enabled protocols through enableTLS. The
 * key is a static field read at every handshake, so it is shared by all instances, and a change
 * also applies to later handshakes of factories built earlier.
 */
package com.drateto.network;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory for the trade server: sockets speak TLSv1.2 (and 1.3 where there is).
 * With a public key set (pcoms_pk.txt, PEM or base64), the server certificate must carry that key;
 * otherwise the system trust store decides.
 */
public class TLSSocketFactory extends SSLSocketFactory {
    private static byte[] publicKey;
    private final SSLSocketFactory factory;

    public TLSSocketFactory() throws Exception {
        // Initialising with a null KeyStore loads the platform's default trust anchors, and the
        // first X509TrustManager found becomes the fallback.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        X509TrustManager system = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                system = (X509TrustManager) tm;
                break;
            }
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new PinTrustManager(system)}, null);
        factory = context.getSocketFactory();
    }

    /**
     * 設定 server 憑證須帶的 public key（PEM 或 base64），空字串則取消
     */
    public static void setPublicKey(String key) {
        publicKey = decodeKey(key);
    }

    static byte[] decodeKey(String key) {
        if (key == null) {
            return null;
        }
        // Strips PEM armour lines such as -----BEGIN PUBLIC KEY----- and all whitespace, so PEM
        // text and bare base64 both reduce to one base64 run. Input left empty yields null, which
        // turns pinning off. Malformed base64 makes Base64.decode throw IllegalArgumentException.
        String base64 = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }

    private static class PinTrustManager implements X509TrustManager {
        private final X509TrustManager system;

        PinTrustManager(X509TrustManager system) {
            this.system = system;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The key is read once, so the whole check uses one value even if setPublicKey runs
            // meanwhile.
            byte[] key = publicKey;
            if (key == null) {
                system.checkServerTrusted(chain, authType);
            } else if (chain == null || chain.length == 0 || !Arrays.equals(key, chain[0].getPublicKey().getEncoded())) {
                throw new CertificateException("Server public key does not match");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return system.getAcceptedIssuers();
        }
    }

    private Socket enableTLS(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            String[] supported = ssl.getSupportedProtocols();
            // TLSv1.3 is enabled only when the socket lists it as supported, and any protocol not
            // named here is disabled.
            if (Arrays.asList(supported).contains("TLSv1.3")) {
                ssl.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
            } else {
                ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
            }
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLS(factory.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(factory.createSocket(address, port, localAddress, localPort));
    }
}
