/*
 * A process-wide TLS client reached through getInstance(). The required call order is
 * cliInitialize, which stores the listeners and builds the socket factory on a background thread
 * and then reports initialization, followed by cliConnect or cliAsyncConnect. Each successful
 * connect starts a reader thread that passes every received chunk to the receive listener and
 * reports a disconnect if the stream ends while that socket is still current. cliSend writes under
 * a lock and echoes the data to the send listener, cliDisconnect closes the socket without
 * notifying, and cliFinish also clears initialization and all listeners. Every status callback
 * carries a sequence number that increases across the whole process.
 */
package com.drateto.utility;

import com.drateto.network.Logger;
import com.drateto.network.TLSSocketFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared TLS client with callbacks: initialization and async connect report through the status
 * listener (1 initialize, 2 disconnect, 3 async connected, 4 async ready), every chunk read goes
 * to the receive listener, every chunk sent to the send listener. The key given to cliInitialize
 * is the server's public key ("\r\n" for none).
 */
public class mtkTLSClient {
    public static final int STATUS_INITIALIZE = 1;
    public static final int STATUS_DISCONNECT = 2;
    public static final int STATUS_ASYNC_CONNECTED = 3;
    public static final int STATUS_ASYNC_READY = 4;

    /**
     * Connect timeout in milliseconds, so 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static mtkTLSClient instance;

    public interface OnSubSendProgressListener {
        int onProgressSendCallback(byte[] data, int len);
    }

    public interface OnSubRecvProgressListener {
        int onProgressRecvCallback(byte[] data, int len);
    }

    public interface OnSubStatusProgressListener {
        int onProgressStatusCallback(int sno, int status, int value);
    }

    private OnSubSendProgressListener sendListener;
    private OnSubRecvProgressListener recvListener;
    private OnSubStatusProgressListener statusListener;
    private TLSSocketFactory factory;
    /**
     * Volatile because these fields are written on the init, connect and reader threads and read
     * on the caller's thread.
     */
    private volatile boolean initialized;
    private volatile Socket socket;
    private OutputStream outputStream;
    /**
     * Sequence counter for status callbacks; the first callback gets 1.
     */
    private final AtomicInteger sno = new AtomicInteger();

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized mtkTLSClient getInstance() {
        if (instance == null) {
            instance = new mtkTLSClient();
        }
        return instance;
    }

    public boolean cliIsInitialized() {
        return initialized;
    }

    public boolean cliIsConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /**
     * 非同步初始化，完成後以 STATUS_INITIALIZE 通知
     */
    public void cliInitialize(final String publicKey, OnSubSendProgressListener send,
                              OnSubRecvProgressListener recv, OnSubStatusProgressListener status) {
        // The listeners are stored before the thread starts, so the initialization result reaches
        // them.
        sendListener = send;
        recvListener = recv;
        statusListener = status;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The public key is set on the class before the factory is constructed.
                    TLSSocketFactory.setPublicKey(publicKey);
                    factory = new TLSSocketFactory();
                    initialized = true;
                    notifyStatus(STATUS_INITIALIZE, 0);
                } catch (Exception e) {
                    Logger.L("[jniMbedTLSlog]:cliInitialize() failed, " + e.getMessage());
                    // An initialization failure is reported as a disconnect with value -1, and
                    // initialized stays false.
                    notifyStatus(STATUS_DISCONNECT, -1);
                }
            }
        }).start();
    }

    /**
     * 同步連線，0 為成功
     */
    public int cliConnect(String host, int port) {
        // Returns -1 before initialization, -2 on any connect failure, and 0 on success.
        if (!initialized) {
            return -1;
        }
        Socket s = null;
        try {
            s = factory.createSocket();
            // The new socket connects before the current one is dropped, so a failed attempt
            // leaves the existing connection untouched.
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            // Closing the previous socket first means its reader thread finds it is no longer
            // current and exits without reporting a disconnect.
            cliDisconnect();
            outputStream = s.getOutputStream();
            socket = s;
            startReceive(s);
            return 0;
        } catch (Exception e) {
            Logger.L("[jniMbedTLSlog]:cliConnect() failed, " + e.getMessage());
            // Closes the new socket only if it never became the current one, so an installed
            // connection is not torn down here.
            if (s != null && socket != s) {
                try {
                    s.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
            return -2;
        }
    }

    /**
     * 非同步連線，成功後依序通知 STATUS_ASYNC_CONNECTED 與 STATUS_ASYNC_READY
     */
    public void cliAsyncConnect(final String host, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the blocking connect off the caller's thread. On success it sends two
                // notifications in order, both with value 0; on failure it reports a disconnect
                // with -1 or -2.
                int ret = cliConnect(host, port);
                if (ret == 0) {
                    notifyStatus(STATUS_ASYNC_CONNECTED, ret);
                    notifyStatus(STATUS_ASYNC_READY, ret);
                } else {
                    notifyStatus(STATUS_DISCONNECT, ret);
                }
            }
        }).start();
    }

    /**
     * Returns -1 when not connected, -2 on a write error, and 0 after the data is flushed.
     */
    public int cliSend(byte[] buf, int len) {
        OutputStream out = outputStream;
        if (out == null) {
            return -1;
        }
        try {
            // The lock stops concurrent senders from interleaving their bytes. The send listener
            // is called outside the lock.
            synchronized (this) {
                out.write(buf, 0, len);
                out.flush();
            }
            if (sendListener != null) {
                sendListener.onProgressSendCallback(buf, len);
            }
            return 0;
        } catch (Exception e) {
            Logger.L("[jniMbedTLSlog]:cliSend() failed, " + e.getMessage());
            return -2;
        }
    }

    public void cliDisconnect() {
        Socket s = socket;
        // The fields are cleared before closing, so the reader thread's socket check fails and no
        // disconnect is reported for a local close.
        socket = null;
        outputStream = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this, cliInitialize must be called again before connecting.
     */
    public void cliFinish() {
        cliDisconnect();
        initialized = false;
        factory = null;
        sendListener = null;
        recvListener = null;
        statusListener = null;
    }

    private void startReceive(final Socket s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each read is copied into an array of exactly len bytes, so the listener may keep
                // the data while the 64 KiB buffer is reused.
                byte[] buffer = new byte[64 * 1024];
                try {
                    InputStream in = s.getInputStream();
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        byte[] data = new byte[len];
                        System.arraycopy(buffer, 0, data, 0, len);
                        // The listener is read into a local variable so a concurrent cliFinish
                        // cannot null it between the check and the call.
                        OnSubRecvProgressListener listener = recvListener;
                        if (listener != null) {
                            listener.onProgressRecvCallback(data, len);
                        }
                    }
                } catch (Exception e) {
                    Logger.L("[jniMbedTLSlog]:receive stopped, " + e.getMessage());
                }
                // 由 server 端斷線時通知 (本地 cliDisconnect 已清掉 socket)
                if (socket == s) {
                    socket = null;
                    outputStream = null;
                    notifyStatus(STATUS_DISCONNECT, 0);
                }
            }
        }).start();
    }

    private void notifyStatus(int status, int value) {
        OnSubStatusProgressListener listener = statusListener;
        if (listener != null) {
            // Each notification takes the next sequence number, shared by every status type.
            listener.onProgressStatusCallback(sno.incrementAndGet(), status, value);
        }
    }
}
