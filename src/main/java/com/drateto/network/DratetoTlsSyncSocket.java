/*
 * Runs a client connection over the mtkTLSClient singleton using its blocking cliConnect call.
 * connect() adopts a link that is already up, connects directly when the client is initialized, or
 * first initializes it with a key string read through IOUtility.loadFile, after which the
 * STATUS_INITIALIZE callback performs the connect. A successful connect starts a background thread
 * that drains the inherited writeQueue into cliSend and disconnects when a send fails, while each
 * received buffer is parsed as one framed package and passed to the listener. The running,
 * isConnected and status fields are shared by the caller, the writer thread and the client
 * callbacks.
 */
package com.drateto.network;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.util.IOUtility;
import com.drateto.utility.mtkTLSClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

public class DratetoTlsSyncSocket extends DratetoSocket {

    public static final int STATUS_INITIALIZE = 1;
    public static final int STATUS_DISCONNECT = 2;
    public static final int STATUS_CONNECTED = 3;


    private static final String TAG = "DratetoTlsSyncSocket";
    /**
     * Set to STATUS_CONNECTED after a successful cliConnect and back to STATUS_DISCONNECT on
     * teardown.
     */
    private int status;
    private Thread writeThread;

    public DratetoTlsSyncSocket(Context context, ISocketListener listener) {
        super(context, listener);

        Logger.L(TAG + ": constructor()");
        status = STATUS_DISCONNECT;
    }

    /**
     * Returns without doing anything when the server address is empty. An initialized client that
     * is already connected is adopted at once; an initialized but unconnected one is connected
     * synchronously; otherwise only initialization happens here, and the STATUS_INITIALIZE
     * callback connects.
     */
    private void connectByTLS() {

        Logger.L(TAG + ": connectByTLS()");

        currentIP = getServerIP();
        Logger.L("CurrentServerIp ==" + currentIP);

        if (TextUtils.isEmpty(currentIP)) {
            return;
        }

        running = true;

        if(mtkTLSClient.getInstance().cliIsInitialized()) {
            if(!isConnected && mtkTLSClient.getInstance().cliIsConnected()) {
                isConnected = true;
                startWritePackageThread();
                listener.onNetworkStatusChanged(DratetoTlsSyncSocket.this);
            }
            else{
                doTlsConnect();
            }
        }else{

            // Fallback key string passed to cliInitialize when the file yields an empty string.
            String keyString = "\r\n";
            byte[] strArr = IOUtility.loadFile(context, "pcoms_pk.txt");
            String publicKey = IOUtility.readString(strArr);

            if (!TextUtils.isEmpty(publicKey)) {
                keyString = publicKey;
            }

            mtkTLSClient.getInstance().cliInitialize(keyString,
                    new TlsClientSendCallback(),
                    new TlsClientReceivedCallback(),
                    new TlsClientStatusChangeCallback());
        }
    }

    /**
     * Blocking connect to host:port parsed from currentIP, so host:8443 gives port 8443; a missing
     * or non-numeric port throws. A non-zero result leaves isConnected false, and the listener is
     * notified in both cases.
     */
    private void doTlsConnect() {

        String[] ipPort = currentIP.split(":");

        int iret = mtkTLSClient.getInstance().cliConnect(ipPort[0], Integer.parseInt(ipPort[1]));
        if (iret == 0) {
            Logger.L("[jniMbedTLSlog]:mtkTLSClient.getInstance().cliConnect() successfully, iret = " + iret);

            status = STATUS_CONNECTED;

            startWritePackageThread();
            isConnected = true;
        }
        else {
            Logger.L("[jniMbedTLSlog]:mtkTLSClient.getInstance().cliConnect() failed, iret = " + iret);
            isConnected = false;
        }
        listener.onNetworkStatusChanged(DratetoTlsSyncSocket.this);
    }

    /**
     * Clears the connection state, queued data and pending callbacks, and clearing running ends
     * the writer loop. cliDisconnect is skipped when the client itself reported the drop.
     */
    private void doTlsDisconnect(boolean isServerDisconnect) {
        Logger.L(TAG + ": doTlsDisconnect(" + isServerDisconnect + ")");
        status = STATUS_DISCONNECT;

        running = false;
        isConnected = false;

        if (this.writeQueue != null) {
            this.writeQueue.clear();
        }

        if (this.callbackTable != null) {
            this.callbackTable.clear();
        }

        writeThread = null;

        if(!isServerDisconnect) {
            mtkTLSClient.getInstance().cliDisconnect();
        }

        listener.onNetworkStatusChanged(DratetoTlsSyncSocket.this);

    }

    /**
     * Returns true only when cliSend returns 0; with no client link it performs a local disconnect
     * and returns false.
     */
    private boolean send(byte[] buf){

        if(!mtkTLSClient.getInstance().cliIsConnected()){
            Logger.L("[jniMbedTLSlog]:cliSend() failed, remote socket disconnected!");
            doTlsDisconnect(false);

            return false;
        }

        int iret = mtkTLSClient.getInstance().cliSend(buf, buf.length);
        Logger.L("[jniMbedTLSlog]:cliSend() result=" + iret + ", len = " + buf.length);

        if (iret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The old writer is interrupted, with running briefly cleared and then restored, so its loop
     * stops; a new thread starts only while running is true.
     */
    private void startWritePackageThread() {
        if (writeThread != null) {
            running = false;
            writeThread.interrupt();
            writeThread = null;
            running = true;
        }
        if(running) {
            writeThread = new Thread(new WritePackage());
            writeThread.start();
        }
    }

    @Override
    public void connect() {
        connectByTLS();
    }

    @Override
    public void disconnect() {
        Logger.L(TAG + ": disconnect()");

        doTlsDisconnect(false);
    }


    /**
     * Polls the queue and sleeps 10 ms when it is empty; a send that returns false triggers a
     * local disconnect, which clears running and ends this loop at its next check. An item polled
     * while the client is disconnected is dropped.
     */
    private class WritePackage implements Runnable {
        @Override
        public void run() {

            android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);

            byte[] data;

            while(DratetoTlsSyncSocket.this.running && !Thread.currentThread().isInterrupted()) {

                try {

                    data = DratetoTlsSyncSocket.this.writeQueue.poll();

                    if (data != null) {

                        if(mtkTLSClient.getInstance().cliIsConnected()) {
                            boolean sendOk = DratetoTlsSyncSocket.this.send(data);
                            if(!sendOk){
                                doTlsDisconnect(false);
                            }
                        }

                    } else {
                        TimeUnit.MILLISECONDS.sleep(10);
                    }

                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class TlsClientSendCallback implements mtkTLSClient.OnSubSendProgressListener {

        @Override
        public int onProgressSendCallback(byte[] data, int len) {
            Logger.L("[jniMbedTLSlog]:onProgressSendCallback(), data = " + (new String(data)) + ", len = " + len);
            return 0;
        }
    }

    private class TlsClientReceivedCallback implements mtkTLSClient.OnSubRecvProgressListener {

        /**
         * Loops over short reads until exactly size bytes are filled, and throws if the stream
         * ends first.
         */
        private byte[] read(final InputStream in, final int size) throws Exception {

            final byte[] buf = new byte[size];
            int count;

            for (int offset = 0; offset != size; offset += count) {
                count = in.read(buf, offset, size - offset);
                if (count == -1) {
                    throw new Exception("No more inputStgream data to read.");
                }
            }
            return buf;
        }

        /**
         * A frame is four magic bytes, a 12-byte little-endian header of three ints whose second
         * is the content length, then the content. Without the magic bytes nothing is delivered.
         */
        private void readPeterServerPackage(final InputStream inputStream) throws Exception {

            int[] header;

            // magic bytes are read one at a time and stop at the first mismatch
            if ((read(inputStream, 1)[0] == '%') && (read(inputStream, 1)[0] == '9')
                    && (read(inputStream, 1)[0] == '(') && (read(inputStream, 1)[0] == '@')) {

                header = new int[3];

                ByteBuffer bbuf = ByteBuffer.allocate(12)
                        .order(ByteOrder.LITTLE_ENDIAN);

                bbuf.put(read(inputStream, 12));
                bbuf.flip();
                header[0] = bbuf.getInt();
                header[1] = bbuf.getInt();
                header[2] = bbuf.getInt();


                bbuf.clear();

                // A length that is zero, negative, or 9999999 or more is dropped without error; a
                // length larger than the remaining bytes makes read throw instead, and the
                // callback returns -1.
                if(header[1] > 0 && header[1] < 9999999) {
                    DratetoPackage mpack = new DratetoPackage();

                    mpack.serverName = DratetoTlsSyncSocket.this.serverName;
                    mpack.serverType = DratetoTlsSyncSocket.this.serverType;
                    mpack.packageHeader = header;
                    mpack.content = read(inputStream, header[1]);

                    listener.onContent(mpack);
                }
            }
        }

        /**
         * Only the first frame in each buffer is read.
         */
        protected void parseReceivedBytes(byte[] bytes, int len) throws Exception {
            if(bytes == null || bytes.length == 0) {
                return;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            readPeterServerPackage(bais);
        }

        /**
         * Returns -1 to the client when parsing throws, and 0 otherwise.
         */
        @Override
        public int onProgressRecvCallback(byte[] data, int len) {

            Logger.L("[jniMbedTLSlog]:onProgressRecvCallback(), len = " + len);

            try {
                parseReceivedBytes(data, len);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

            return 0;
        }
    }

    private class TlsClientStatusChangeCallback implements mtkTLSClient.OnSubStatusProgressListener {

        @Override
        public int onProgressStatusCallback(int sno, int status, int value) {

            Logger.L("[jniMbedTLSlog]:client===>onProgressStatusCallback(), sno = " + sno + ", status = " + status + ", value = " + value);

            // Only STATUS_INITIALIZE is acted on, by connecting synchronously; every other
            // reported status is ignored.
            switch(status) {
                case DratetoTlsSyncSocket.STATUS_INITIALIZE:

                    DratetoTlsSyncSocket.this.status = DratetoTlsSyncSocket.STATUS_INITIALIZE;

                    doTlsConnect();
                    break;
                default:
            }

            return 0;
        }
    }




    /**
     * Closes the client link if it is open and then finishes the client, without changing this
     * object's flags or notifying the listener.
     */
    @Override public void release()
    {
        if(mtkTLSClient.getInstance().cliIsConnected())
            mtkTLSClient.getInstance().cliDisconnect();

        mtkTLSClient.getInstance().cliFinish();
    }
}
