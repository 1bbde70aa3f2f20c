/*
 * Runs a client connection over the mtkTLSClient singleton, which reports state changes, received
 * bytes and send progress through three callback objects registered when it is initialized.
 * connect() either adopts a link that is already up, starts an asynchronous connect, or first
 * initializes the client so that the STATUS_INITIALIZE callback starts the connect. Once the
 * callback reports STATUS_ASYNC_CONNECTED, a background thread drains the inherited writeQueue
 * into cliSend, while each received buffer is parsed as one framed package and handed to the
 * listener. The running, isConnected and status fields are shared by the caller, the writer thread
 * and the client callbacks, and doTlsDisconnect resets them and notifies the listener.
 */
package com.drateto.network;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.utility.mtkTLSClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

public class DratetoSslSocket extends DratetoSocket {

    /**
     * These codes are matched against the status value passed to onProgressStatusCallback, and the
     * status field keeps the last one handled.
     */
    public static final int STATUS_INITIALIZE = 1;
    public static final int STATUS_DISCONNECT = 2;
    public static final int STATUS_ASYNC_CONNECTED = 3;
    public static final int STATUS_ASYNC_READY = 4;

    private static final String TAG = "DratetoSslSocket";
    /**
     * Last status reported by the client callback; once it is STATUS_ASYNC_READY,
     * doTlsAsyncConnect makes no further connect attempt.
     */
    private int status;
    /**
     * Current writer thread, replaced by startWritePackageThread and dropped on disconnect.
     */
    private Thread writeThread;

    enum TlsClientStatus {
        STATUS_INITIALIZE,
        STATUS_DISCONNECT
    }

    public DratetoSslSocket(Context context, ISocketListener listener) {
        super(context, listener);

        Logger.L(TAG + ": constructor()");
        status = STATUS_DISCONNECT;
    }

    /**
     * Does nothing when getServerIP yields an empty address. If the client is initialized and
     * already connected but this object is not yet marked connected, it adopts the link at once;
     * otherwise it asks for an async connect. If the client is not initialized, only
     * initialization happens here, and the connect follows from the STATUS_INITIALIZE callback.
     */
    private void connectByTLS() {

        Logger.L(TAG + ": connectByTLS()");

        currentIP = getServerIP();
        Logger.L("CurrentServerIp ==" + currentIP);

        if (TextUtils.isEmpty(currentIP)) {
            return;
        }

        // Set before any connect path so that startWritePackageThread will actually start the
        // writer.
        running = true;

        if(mtkTLSClient.getInstance().cliIsInitialized()) {
            if(!isConnected && mtkTLSClient.getInstance().cliIsConnected()) {
                isConnected = true;
                startWritePackageThread();
                listener.onNetworkStatusChanged(DratetoSslSocket.this);
            }
            else{
                doTlsAsyncConnect();
            }
        }else{
            mtkTLSClient.getInstance().cliInitialize("\r\n",
                    new TlsClientSendCallback(),
                    new TlsClientReceivedCallback(),
                    new TlsClientStatusChangeCallback());
        }
    }

    /**
     * Skipped when already connected or once STATUS_ASYNC_READY was reported. currentIP must be
     * host:port, so host:8443 gives host and port 8443; a missing port throws
     * ArrayIndexOutOfBoundsException and a non-numeric one throws NumberFormatException.
     */
    private void doTlsAsyncConnect() {

        Logger.L(TAG + ": doTlsAsyncConnect(" + status + ")");

        if (!isConnected && status != DratetoSslSocket.STATUS_ASYNC_READY) {
            String[] ipPort = currentIP.split(":");
            mtkTLSClient.getInstance().cliAsyncConnect(ipPort[0], Integer.parseInt(ipPort[1]));
        }
    }

    private void doTlsConnect() {

        String[] ipPort = currentIP.split(":");

        int iret = mtkTLSClient.getInstance().cliConnect(ipPort[0], Integer.parseInt(ipPort[1]));
        if (iret == 0) {
            Logger.L("[jniMbedTLSlog]:mtkTLSClient.getInstance().cliConnect() successfully, iret = " + iret);
            startWritePackageThread();
            isConnected = true;
        }
        else {
            Logger.L("[jniMbedTLSlog]:mtkTLSClient.getInstance().cliConnect() failed, iret = " + iret);
            isConnected = false;
        }
        listener.onNetworkStatusChanged(DratetoSslSocket.this);
    }

    /**
     * Resets every connection and session flag, drops queued outgoing data and pending callbacks,
     * and clears running so the writer loop exits. When isServerDisconnect is true the client has
     * already reported the drop, so cliDisconnect is not called again. The listener is notified
     * last so that it sees the cleared state.
     */
    private void doTlsDisconnect(boolean isServerDisconnect) {
        Logger.L(TAG + ": doTlsDisconnect(" + isServerDisconnect + ")");
        running = false;
        isConnected = false;
        status = STATUS_DISCONNECT;
        isAuthorized = false;
        isAuthSessionConnect = false;
        isD2QSessionConnect = false;
        isPushMergeSessionConnect = false;
        isPushBatchSessionConnect = false;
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

        listener.onNetworkStatusChanged(DratetoSslSocket.this);
    }

    /**
     * With no client link this tears the connection down as a local disconnect and returns false;
     * otherwise it returns true only when cliSend returns 0.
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
     * An existing writer is interrupted so that its loop ends through the interrupt flag or
     * through the InterruptedException from its sleep; running is briefly cleared for the same
     * reason and then restored. No thread starts while running is false, as after a disconnect.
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
     * Polls the queue, sends each item while the client is connected, and sleeps 10 ms when the
     * queue is empty, so an idle writer wakes about 100 times a second. An item polled while the
     * client is disconnected is removed without being sent. Exceptions other than an interrupt are
     * printed and the loop goes on.
     */
    private class WritePackage implements Runnable {
        @Override
        public void run() {

            android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);

            byte[] data;

            while(DratetoSslSocket.this.running && !Thread.currentThread().isInterrupted()) {

                try {

                    data = DratetoSslSocket.this.writeQueue.poll();

                    if (data != null) {
                        if(mtkTLSClient.getInstance().cliIsConnected()) {
                            DratetoSslSocket.this.send(data);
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
            // new String(data) decodes with the platform default charset, and this callback always
            // returns 0.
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
         * A frame is four magic bytes, then a 12-byte little-endian header of three ints whose
         * second is the content length, then that many content bytes. For example, the bytes 10 00
         * 00 00 in the second slot give a length of 16. Without the magic bytes the method returns
         * and nothing is delivered.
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

                // A negative length, or one larger than the bytes left in the buffer, raises an
                // exception that onProgressRecvCallback turns into -1.
                if (header[1] < 0 || header[1] > inputStream.available()) {
                    throw new Exception("Invalid package length: " + header[1]);
                }

                DratetoPackage mpack = new DratetoPackage();

                mpack.serverName = DratetoSslSocket.this.serverName;
                mpack.serverType = DratetoSslSocket.this.serverType;
                mpack.packageHeader = header;
                mpack.content = read(inputStream, header[1]);

                listener.onContent(mpack);
            }
        }

        /**
         * Only one frame is read from each buffer, and the bytes after the first package are not
         * examined.
         */
        protected void parseReceivedBytes(byte[] bytes, int len) throws Exception {
            if(bytes == null || bytes.length == 0) {
                return;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            readPeterServerPackage(bais);
        }

        /**
         * Returns -1 to the client when parsing throws, for example on a short buffer or a bad
         * length, and 0 otherwise.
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

            // STATUS_INITIALIZE follows cliInitialize and starts the async connect;
            // STATUS_ASYNC_CONNECTED marks the link usable and starts the writer;
            // STATUS_ASYNC_READY only records the state; STATUS_DISCONNECT tears down without
            // calling cliDisconnect. Any other value is ignored.
            switch(status) {
                case DratetoSslSocket.STATUS_INITIALIZE:

                    DratetoSslSocket.this.status = DratetoSslSocket.STATUS_INITIALIZE;

                    doTlsAsyncConnect();
                    break;
                case DratetoSslSocket.STATUS_ASYNC_CONNECTED:

                    Logger.L("[jniMbedTLSlog]:client===>onProgressStatusCallback(), cliAsyncConnect() successfully, value = " + value);

                    DratetoSslSocket.this.status = DratetoSslSocket.STATUS_ASYNC_CONNECTED;
                    startWritePackageThread();
                    isConnected = true;
                    listener.onNetworkStatusChanged(DratetoSslSocket.this);
                    break;
                case DratetoSslSocket.STATUS_ASYNC_READY:

                    Logger.L("[jniMbedTLSlog]:client===>onProgressStatusCallback(), STATUS_ASYNC_READY, value = " + value);

                    DratetoSslSocket.this.status = DratetoSslSocket.STATUS_ASYNC_READY;
                    break;
                case DratetoSslSocket.STATUS_DISCONNECT:
                    Logger.L("[jniMbedTLSlog]:client===>onProgressStatusCallback(), Status disconnect, value = " + value);

                    DratetoSslSocket.this.status = DratetoSslSocket.STATUS_DISCONNECT;
                    doTlsDisconnect(true);
                    break;
                default:
            }

            return 0;
        }
    }

    /**
     * Closes the client link if it is open and then finishes the client; unlike disconnect(), it
     * leaves this object's flags alone and does not notify the listener.
     */
    @Override public void release()
    {
        if(mtkTLSClient.getInstance().cliIsConnected())
            mtkTLSClient.getInstance().cliDisconnect();

        mtkTLSClient.getInstance().cliFinish();
    }
}
