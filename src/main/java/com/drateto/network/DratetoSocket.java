/*
 * Keeps one TCP connection to a server picked from a rotating address list, optionally tunnelled
 * through a SOCKS4 proxy, and turns the incoming byte stream into DratetoPackage objects for an
 * ISocketListener. connect() runs a Main task on its own thread. Main connects, starts a
 * WritePackage thread that drains writeQueue, then reads frames in a loop using the framing chosen
 * by serverType. write() only queues bytes, and the volatile running and isConnected flags
 * coordinate the calling, reading and writing threads. I/O and framing exceptions inside Main end
 * in Main.disconnect(), which resets session flags, drops queued data and callbacks, closes the
 * socket and notifies the listener.
 */
package com.drateto.network;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class DratetoSocket {
    protected ISocketListener listener;//Socket狀態改變時主動通知

    public boolean hasProxy;
    /**
     * Position of the next address getServerIP returns; it wraps modulo the list length.
     */
    private int serverIndex;
    private String[] serverIP;
    /**
     * Position of the next proxy getProxyIP returns; it wraps modulo the list length.
     */
    private int proxyIndex;
    private String[] proxyIP;

    /**
     * Set to the proxy address while the proxy connection is made, then to the target server once
     * the SOCKS handshake succeeds.
     */
    public String currentIP;
    public String currentPrivateIP;

    public boolean isAuthSessionConnect; // 權限進入點綁定
    public boolean isPushMergeSessionConnect; // merge進入點綁定
    public boolean isPushBatchSessionConnect; // batch進入點綁定
    public boolean isD2QSessionConnect; // D2Q進入點綁定

    /**
     * connectTimeout, in milliseconds, bounds socket.connect in Main.run().
     */
    public int connectTimeout;
    public int readTimeout;
    public int echoTime; // 多久送一次echo確認連線狀態
    public int checkConnectStatusTime; // 多久要檢查是不是連線中

    /**
     * Holds bytes accepted by write() until the WritePackage thread sends them in order. It is
     * cleared on disconnect, so anything still queued is dropped.
     */
    protected ConcurrentLinkedQueue<byte[]> writeQueue;
    protected boolean debugLog;
    protected Context context;

    public long beforeSendEchoTime; //紀錄上一次送echo時間
    public boolean hasReceiveEcho; //是否有收到Server回的echo
    public boolean isAuthorized;
    public boolean firstReconnect;

    public String serverType;//連的server type
    public String serverName;//連的server name

    protected Main connectTask;
    /**
     * Volatile because the caller, reader and writer threads all read these. running turns true in
     * connect(), but isConnected turns true only after the socket and any SOCKS handshake are up.
     */
    public volatile boolean isConnected;
    protected volatile boolean running;

    /**
     * Created by addServerIP for certain server types and emptied on disconnect.
     */
    public Hashtable<String, Command> callbackTable;
    public int autoReconnectCount;
    public boolean checkConnected;

    public DratetoSocket(Context context, ISocketListener listener) {
        this.listener = listener;
        this.beforeSendEchoTime = System.currentTimeMillis();
        this.hasReceiveEcho = true;
        this.connectTimeout = 2500;
        this.readTimeout = 30000;
        this.echoTime = 15000;
        this.checkConnectStatusTime = 10 * 1000;
        this.debugLog = Logger.level > 0;
        this.context = context;
        this.firstReconnect = false;
        this.writeQueue = new ConcurrentLinkedQueue<>();
    }

    public void addServerIP(String[] ip) {
        if (Logger.level > 0 && ip != null) {
            int length = ip.length;
            for (int iIndex = 0; iIndex < length; iIndex++) {
                Logger.L("加入IP==" + ip[iIndex]);
            }
        }
        this.serverIP = ip;

        // serverType must be set before this call. A fresh callbackTable is made only for the
        // listed types (matched case-insensitively). Any other type, such as RDX_AUTH_SERVICE,
        // keeps whatever table was there before.
        if ("QUERY_SERVER".equalsIgnoreCase(this.serverType) ||
                "TP_SERVER".equalsIgnoreCase(this.serverType)) {
            this.callbackTable = new Hashtable<>();
        } else if ("RDX_PUSH_MERGE_SERVICE".equalsIgnoreCase(this.serverType) ||
                "RDX_PUSH_BATCH_SERVICE".equalsIgnoreCase(this.serverType) ||
                "RDX_D2Q_SERVICE".equalsIgnoreCase(this.serverType)) {
            this.callbackTable = new Hashtable<>();
        } else if ("RD2_SMART_SERVER".equalsIgnoreCase(this.serverType)) {
            this.callbackTable = new Hashtable<>();
        }
    }

    public void removeServerIP() {
        this.serverIP = null;
    }

    public void addProxyIP(String[] ip) {
        this.proxyIP = ip;
        if (Logger.level > 0 && this.proxyIP != null) {
            int length = this.proxyIP.length;
            for (int iIndex = 0; iIndex < length; iIndex++) {
                Logger.L("加入Proxy IP==" + this.proxyIP[iIndex]);
            }
        }
    }

    public String[] getAllProxyIP() {
        return this.proxyIP;
    }

    public String[] getAllServerIP() {
        return this.serverIP;
    }

    /**
     * Round robin over proxyIP: with three entries the index goes 0, 1, 2, 0. The list must be
     * non-null and non-empty.
     */
    public String getProxyIP() {
        String ip = null;
        ip = this.proxyIP[this.proxyIndex];
        this.proxyIndex++;
        this.proxyIndex = this.proxyIndex % this.proxyIP.length;
        return ip;
    }

    public String getServerIP() {
        String ip = null;
        // The else branch covers an index left past the end, e.g. after the list is replaced by a
        // shorter one. With two entries and index 5 it returns the last entry, and the index
        // becomes 6 % 2 = 0.
        if (serverIndex < serverIP.length) {
            ip = serverIP[serverIndex];
            serverIndex++;
        } else {
            ip = this.serverIP[this.serverIP.length - 1];
            serverIndex++;
        }

        serverIndex = serverIndex % serverIP.length;
        return ip;
    }

    public void connect() {
        if (debugLog) {
            Logger.L("DratetoSocket(" + serverName + ") isConnected == " + isConnected + "; running == " + running);
        }
        // Set before the thread starts, so isRunning() is true while connecting. write() still
        // refuses data until isConnected is set.
        running = true;
        this.connectTask = null;
        // Each call builds a new Main and thread; the previous task reference is simply replaced.
        this.connectTask = new Main();
        new Thread(this.connectTask).start();
    }

    public void disconnect() {
        if (this.connectTask != null) {
            this.connectTask.disconnect();
            this.connectTask = null;
        }
        // serverName must be non-null here. The "ws" connection also clears the RD2Smart token.
        if (serverName.equals("ws")) {
            RD2Smart.getInstance().clearToken();
        }
    }

    public void release() {
    }

    public boolean isRunning() {
        return running;
    }

    public boolean write(byte[] data) {
        if (isConnected && running) {
            // Data is only queued here and sent later by the WritePackage thread. The unbounded
            // ConcurrentLinkedQueue accepts any non-null array, so false in practice means not
            // connected or not running.
            return this.writeQueue.offer(data);
        }
        return false;
    }

    public void removeSocketListener() {
        listener = null;
    }

    protected class Main implements Runnable {
        private Socket socket;
        private InputStream inputStream;
        private OutputStream outputStream;

        public Main() {
        }

        /**
         * Blocks until exactly length bytes arrive, looping over partial reads. End of stream
         * throws, which run() turns into a disconnect.
         */
        private byte[] read(int length) throws Exception {
            byte data[] = new byte[length];
            int start = 0;
            int remaining = length;
            while (remaining != 0) {
                int received = inputStream.read(data, start, remaining);
                if (received != -1) {
                    remaining -= received;
                    start += received;
                } else {
                    throw new Exception("InputStream is close!");
                }
            }
            return data;
        }


        /**
         * Frame layout: 4 magic bytes, three little-endian ints (header[1] is the body length),
         * then the body. A wrong magic byte returns after consuming it, so the next loop pass
         * keeps scanning byte by byte until the magic lines up.
         */
        private void readPeterServerPackage() throws Exception {
            if (read(1)[0] == (byte) 0x25) {
                if (read(1)[0] == (byte) 0x39) {
                    if (read(1)[0] == (byte) 0x28) {
                        if (read(1)[0] == (byte) 0x40) {
                            int[] header = new int[3];
                            ByteBuffer bbf = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
                            bbf.put(read(12));
                            ((Buffer) bbf).flip();
                            header[0] = bbf.getInt();
                            header[1] = bbf.getInt();
                            header[2] = bbf.getInt();
                            ((Buffer) bbf).clear();

                            // Body lengths outside 0 to 9,999,998 are logged and no buffer is
                            // allocated. The body is left unread and the next pass scans it for
                            // the magic.
                            if (header[1] >= 0 && header[1] < 9999999) {
                                DratetoPackage pkg = new DratetoPackage();
                                pkg.serverName = serverName;
                                pkg.serverType = serverType;
                                pkg.packageHeader = header;
                                pkg.content = read(pkg.packageHeader[1]);
                                ISocketListener listener = DratetoSocket.this.listener;
                                if (listener != null) {
                                    listener.onContent(pkg);
                                }
                            } else {
                                Log.e("Drateto", "***********************************");
                                Log.e("Drateto", "Socket receive error , might cause out of memory.{" + header[0] + ", " + header[1] + ", " + header[2] + "}");
                                Log.e("Drateto", "***********************************");
                            }
                        }
                    }
                }
            }
        }

        /**
         * Frame layout: 4 magic bytes, a 21-byte header, then body_len bytes of body.
         */
        private void readRD2ServerPackage() throws Exception {
            if (read(1)[0] == (byte) 0x86) {
                if (read(1)[0] == (byte) 0x13) {
                    if (read(1)[0] == (byte) 0x69) {
                        if (read(1)[0] == (byte) 0x82) {
                            // The buffer keeps ByteBuffer's default big-endian order, unlike the
                            // little-endian Peter header. The field widths sum to 21: four shorts
                            // (8), an int (4), a byte, a short, two bytes and two shorts.
                            ByteBuffer buffer = ByteBuffer.allocate(21);
                            buffer.put(read(21));
                            ((Buffer) buffer).flip();

                            DratetoPackage.RD2Header rd2Header = new DratetoPackage.RD2Header();
                            rd2Header.data_len = buffer.getShort();
                            rd2Header.head_len = buffer.getShort();
                            rd2Header.body_len = buffer.getShort();
                            rd2Header.body_org_len = buffer.getShort();
                            rd2Header.message_id = buffer.getInt();// id num
                            rd2Header.info = buffer.get();
                            rd2Header.serial_no = buffer.getShort();
                            rd2Header.crypt = buffer.get();
                            rd2Header.compress = buffer.get();
                            rd2Header.splitNums = buffer.getShort();
                            rd2Header.splitIndex = buffer.getShort();
                            ((Buffer) buffer).clear();

                            DratetoPackage pkg = new DratetoPackage();
                            pkg.serverName = serverName;
                            pkg.serverType = serverType;
                            pkg.rd2Header = rd2Header;
                            // Only body_len drives the read; the other header fields are passed
                            // along untouched in rd2Header.
                            pkg.content = read(rd2Header.body_len);

                            ISocketListener listener = DratetoSocket.this.listener;
                            if (listener != null) {
                                listener.onContent(pkg);
                            }
                        }
                    }
                }
            }
        }

        /**
         * RDX frame: a 4-byte total length whose top two bits hold a status, then records. Each
         * record is a 4-byte length, a 2-byte routeId and len - 2 bytes of content. Status 0 reads
         * records straight off the stream; status 1 reads the whole block and gunzips it first.
         */
        private void readRDXServerPackage() throws Exception {
            // 1. 先判斷接收status, 0 --> 不需要解壓縮; 1 --> 需要解壓縮
            byte[] byHeader = this.read(4);
            // Masking with 0xff before shifting keeps the status in 0..3, and the low six bits
            // stay as part of the length. For example, 0x41 gives status 1 and leaves 0x01.
            int status = (byHeader[3] & 0xff) >> 6;
            byHeader[3] = (byte) (byHeader[3] & 0x3f);
            int sum = TelegramUtility.getIntegerFromBytes(byHeader, 0);
            // Unlike the Peter reader, a bad total length throws and so ends the connection.
            if (sum < 0 || sum >= 9999999) {
                Log.e("Drateto", "***********************************");
                Log.e("Drateto", "Socket receive error , might cause out of memory.{" + sum + "}");
                Log.e("Drateto", "***********************************");
                throw new Exception("Bad RDX Package length: " + sum);
            }

            if (status > 0) {
                // 需要解壓縮的封包
                byte[] unzipData = null;
                byte[] zipData = this.read(sum);
                // Statuses 2 and 3 read the block and discard it, since unzipData stays null.
                if (status == 1) {
                    // gzip (解壓縮失敗時丟出例外，由 run() 斷線)
                    unzipData = TelegramUtility.ungzip(zipData);
                }

                if (unzipData != null) {
                    for (int i = 0; i < unzipData.length; ) {
                        int len = TelegramUtility.getIntegerFromBytes(unzipData, i);
                        i = i + 4;
                        // len 0 is an empty record and is skipped. len 1 is refused because a
                        // record needs 2 bytes for routeId. len must also fit in the bytes left
                        // after its length field.
                        if (len < 0 || len == 1 || len > unzipData.length - i) {
                            throw new Exception("Bad RDX Package length: " + len);
                        }
                        if (len > 0) {
                            DratetoPackage pkg = new DratetoPackage();
                            pkg.serverName = serverName;
                            pkg.serverType = serverType;
                            pkg.routeId = TelegramUtility.getShortFromBytes(unzipData, i);

                            pkg.content = new byte[len - 2];
                            System.arraycopy(unzipData, i + 2, pkg.content, 0, pkg.content.length);
                            ISocketListener listener = DratetoSocket.this.listener;
                            if (listener != null) {
                                listener.onContent(pkg);
                            }
                        }

                        // i now points at the next record's length field.
                        i = i + len;
                    }

                }
            } else {
                for (int i = 0; i < sum; ) {
                    int len = TelegramUtility.getIntegerFromBytes(this.read(4), 0);
                    // Same record rules as the compressed branch, measured against sum. For
                    // example, sum 10 with a first len of 6: 6 > 10 - 0 - 4 is false, i becomes
                    // 10, then a 2-byte routeId and 4 content bytes are read and the loop ends.
                    if (len < 0 || len == 1 || len > sum - i - 4) {
                        throw new Exception("Bad RDX Package length: " + len);
                    }
                    i = i + len + 4;
                    if (len > 0) {
                        DratetoPackage pkg = new DratetoPackage();
                        pkg.serverName = serverName;
                        pkg.serverType = serverType;
                        pkg.routeId = TelegramUtility.getShortFromBytes(this.read(2), 0);

                        pkg.content = this.read(len - 2);
                        ISocketListener listener = DratetoSocket.this.listener;
                        if (listener != null) {
                            listener.onContent(pkg);
                        }
                    }
                }
            }
        }

        /**
         * Builds a 9-byte SOCKS4 CONNECT request: version 4, command 1, two port bytes, the four
         * address bytes, and a zero byte ending an empty user ID. The address must be IPv4 so that
         * exactly positions 4 to 7 are filled.
         */
        protected byte[] buildSocksRequest(InetSocketAddress inetSocketAddress) {
            int iIndex = 4;
            byte[] bySocksRequest = new byte[9];
            bySocksRequest[0] = 0x04;//版本碼
            bySocksRequest[1] = 0x01;//指令碼 Connect
            byte byData[] = TelegramUtility.getBytesFromInteger(inetSocketAddress.getPort());
            // Port bytes are taken from elements 1 then 0 of getBytesFromInteger's result.
            bySocksRequest[2] = byData[1];
            bySocksRequest[3] = byData[0];
            byData = inetSocketAddress.getAddress().getAddress();

            for (byte inetByte : byData) {
                bySocksRequest[iIndex] = inetByte;
                iIndex++;
            }
            bySocksRequest[8] = (byte) 0x00;
            return bySocksRequest;
        }

        /**
         * Clears the flags first so write() refuses new data, then empties the queue and
         * callbacks. It then shuts down and closes the socket and nulls the streams, which ends
         * both the read loop and the WritePackage loop. Each close step has its own try, so one
         * failure does not skip the rest.
         */
        public void disconnect() {
            running = false;
            isConnected = false;
            isAuthorized = false;
            isAuthSessionConnect = false;
            isD2QSessionConnect = false;
            isPushMergeSessionConnect = false;
            isPushBatchSessionConnect = false;

            if (writeQueue != null) {
                writeQueue.clear();
            }

            if (callbackTable != null) {
                callbackTable.clear();
            }

            try {
                if (inputStream != null) {
                    this.socket.shutdownInput();
                }
            } catch (Exception e) {
                if (debugLog)
                    Logger.L(serverName + " InputStream 連線已停止!");
            } finally {
                inputStream = null;
            }
            try {
                if (outputStream != null) {
                    this.socket.shutdownOutput();
                }
            } catch (Exception e) {
                if (debugLog)
                    Logger.L(serverName + " OutputStream 連線已停止!");
            } finally {
                outputStream = null;
            }
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (Exception e) {
                if (debugLog)
                    Logger.L(serverName + " Socket 連線已停止!");
            } finally {
                this.socket = null;
            }
            ISocketListener listener = DratetoSocket.this.listener;
            // Notified after teardown, so listeners see isConnected as false.
            if (listener != null) listener.onNetworkStatusChanged(DratetoSocket.this);
        }

        private class WritePackage implements Runnable {
            public WritePackage() {

            }

            // 依序寫出排隊中的封包
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // Stops once disconnect() clears running or nulls outputStream.
                while (running && outputStream != null) {
                    try {
                        byte[] result = writeQueue.poll();
                        // When the queue is empty it sleeps 10 ms instead of spinning.
                        if (result == null) {
                            TimeUnit.MILLISECONDS.sleep(10);
                            continue;
                        }

                        if (outputStream != null) {
                            outputStream.write(result);
                            outputStream.flush();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed write tears down the whole connection, which also stops the
                        // read loop.
                        disconnect();
                    }
                }
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Addresses are "host:port" strings; this attempt uses the next one in rotation.
            String currentIP = getServerIP();
            String ip[] = currentIP.split(":");

            InetSocketAddress inetSocketAddress = new InetSocketAddress(ip[0], Integer.parseInt(ip[1]));

            if (debugLog) Logger.L(serverName + "==" + currentIP);

            this.socket = new Socket();
            try {
                // With a proxy, the TCP connection goes to the proxy, and the server address is
                // sent in the SOCKS request below.
                if (hasProxy) {
                    //連Proxy
                    String currentProxyIP = getProxyIP();
                    if (debugLog) {
                        Logger.L("-----(" + serverName + ")伺服器開始連結ProxyIP==" + currentProxyIP);
                    }
                    String proxyIP[] = currentProxyIP.split(":");
                    DratetoSocket.this.currentIP = currentProxyIP;
                    ///Socket Connect with PROXY
                    socket.connect(new InetSocketAddress(proxyIP[0], Integer.parseInt(proxyIP[1])), connectTimeout);
                } else {
                    if (debugLog) {
                        Logger.L("-----(" + serverName + ")伺服器連結IP==" + currentIP);
                    }
                    DratetoSocket.this.currentIP = currentIP;
                    //Socket Connect
                    socket.connect(inetSocketAddress, connectTimeout);
                }

                //取得線流
                this.inputStream = socket.getInputStream();
                this.outputStream = socket.getOutputStream();

                if (hasProxy) {
                    //連Server
                    byte[] bySocksData = this.buildSocksRequest(inetSocketAddress);
                    this.outputStream.write(bySocksData);
                    this.outputStream.flush();
                    // A SOCKS4 reply is 8 bytes. Byte 1 equal to 0x5A means the request was
                    // granted; anything else aborts the connection.
                    byte[] byServerSocks = this.read(8);
                    if (byServerSocks[1] != 0x5A) {
                        throw new Exception("Bad SOCKS Package");
                    }

                    DratetoSocket.this.currentIP = currentIP;
                    if (debugLog) {
                        Logger.L("-----(" + serverName + ")伺服器連結Proxy Server完成");
                    }
                }

                // The writer starts only after the handshake, so queued packages never interleave
                // with SOCKS bytes.
                new Thread(new WritePackage()).start();

                // 已連線
                isConnected = true;
                firstReconnect = true;
                ISocketListener listener = DratetoSocket.this.listener;
                if (listener != null) listener.onNetworkStatusChanged(DratetoSocket.this);

                // Each pass reads one frame. The loop ends when disconnect() nulls the socket or
                // streams, and read errors jump to the catch. serverType is compared
                // case-sensitively here, unlike in addServerIP.
                while (this.socket != null && inputStream != null && outputStream != null) {
                    if (serverType.equals("QUERY_SERVER") ||
                            serverType.equals("PUSH_SERVER") ||
                            serverType.equals("TP_SERVER")) {
                        this.readPeterServerPackage();
                    } else if (serverType.equals("RDX_AUTH_SERVICE") ||
                            serverType.equals("RDX_D2Q_SERVICE") ||
                            serverType.equals("RDX_PUSH_MERGE_SERVICE") ||
                            serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                        this.readRDXServerPackage();
                    } else if (serverType.equals("RD2_SMART_SERVER")) {
                        readRD2ServerPackage();
                    }
                }
            } catch (Exception e) {
                if (Logger.level != 0)
                    e.printStackTrace();
                // Every connect, handshake or framing error ends here, resetting state and
                // notifying the listener.
                disconnect();
            }
        }
    }
}
