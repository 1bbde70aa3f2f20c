/*
 * Fetches sound-related JSON from a remote service on one background thread and reports the
 * outcome to a static RefreshListener. Callers first set the request URL with makeSoundFileUrl or
 * makeSoundMapUrl, then call startToSend. startToSend submits a SoundConnectThread, which captures
 * the current command and calls requestJSONSoundInfo. That method relies on requestInfo to perform
 * the HTTP GET, with authorization parameters appended when enabled, and parses the body. The
 * singleton's executor, future and command are shared by all callers.
 */
package com.drateto.appwidget.sound;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.drateto.appwidget.easyNetwork.DES;
import com.drateto.appwidget.easyNetwork.RefreshListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi"})
public class SoundPlayNetwork {
    private static final String TAG = "SoundPlayNetwork";
    private static boolean DEBUG = false;
    public static final String ENCODING = "UTF-8";
    // These are the state codes passed to update, which delivers only SUCCESS and FAIL to the
    // listener.
    public static final int SUCCESS = 1;
    public static final int FAIL = 0;
    public static final int CANCEL = 2;
    // Static, so one listener receives the results of every request. While it is null, results are
    // dropped.
    private static RefreshListener sendDatalistener;
    public static final String AUTH_PRODUCT = "YOUR_PRODUCT";
    public static final String AUTH_SN = "YOUR_SN";
    public static final String AUTH_KEY = "YOUR_AUTH_KEY";
    public static final String AUTH_SMX = "TWSEDA";
    // While true, requestInfo appends the timestamp-based authorization parameters to each URL.
    public static boolean authorized = true;
    private static SoundPlayNetwork instance;
    // Single-threaded, so submitted requests run one at a time in submission order.
    protected ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    // Refers only to the most recently submitted task; cancel and isRunning look at this alone.
    protected Future future = null;
    private static final String GET_SOUND_FILE = "http://query.stockinfo.example/GetWavFile?";
    private static final String GET_SOUNDMAP = "http://query.stockinfo.example/GetSoundmap?";
    private static final String UTF8_String = "charset=utf8&charseturl=utf8";
    protected String command = null;

    static {
        instance = new SoundPlayNetwork();
    }

    private SoundPlayNetwork() {
    }
    public static SoundPlayNetwork getInstatnce() {
        return instance;
    }

    public static void setOnKeyListener(RefreshListener listener) {
        sendDatalistener = listener;
    }

    // SDX is the DES encryption of the timestamp, product and serial, with a key cut from that
    // same timestamp. On any exception the URI is returned unchanged, without authorization.
    public String addAuthorizedParam(String uri) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = format.format(new Date());
            // DES key: minutes and seconds of the timestamp plus a fixed suffix
            String encodeKey = timestamp.substring(10, 14) + "XXXX";
            String encodeData = timestamp + "YOUR_PRODUCT" + "YOUR_SN";
            String sdx = DES.encryptDES(encodeData, encodeKey, true);
            StringBuffer authorizedUri = new StringBuffer(uri);
            // "a?x=1" gets "&timestamp=…" while "a" gets "?timestamp=…", so an existing query is
            // kept.
            if(uri.indexOf("?") < 0) {
                authorizedUri.append("?");
            } else {
                authorizedUri.append("&");
            }

            authorizedUri.append("timestamp=").append(timestamp).append("&").append("product=").append("YOUR_PRODUCT").append("&").append("SN=").append("YOUR_SN").append("&").append("SDX=").append(sdx).append("&").append("SMX=").append("TWSEDA").append("&").append("KEY=").append("YOUR_AUTH_KEY");
            return authorizedUri.toString();
        } catch (Exception e) {
            Log.e(SoundPlayNetwork.class.toString(), "NetworkClient addAuthorizedParam Error", e);
            return uri;
        }
    }

    // Interrupts the task. requestInfo checks the interrupt flag only before sending, so a request
    // already in flight may still finish and call update.
    public void cancel() {
        if(this.isRunning()) {
            this.future.cancel(true);
        }

    }

    public String getCommand() {
        return this.command;
    }

    public boolean isRunning() {
        return this.future != null && !this.future.isDone();
    }

    // fileName is appended exactly as given.
    public void makeSoundFileUrl(String fileName) {
        this.command = GET_SOUND_FILE+"filename=" + fileName;
    }

    public void makeSoundMapUrl() {
        this.command = "http://query.stockinfo.example/GetSoundmap?charset=utf8&charseturl=utf8";
    }

    // Returns null if the calling thread is already interrupted. Otherwise it returns the body
    // with each line followed by "\n", and throws IOException for any status other than 200. Gzip
    // is requested, and the stream is unwrapped only when the response declares that encoding.
    public String requestInfo(String uri) throws IOException {
        Object is = null;
        if(DEBUG) {
            Log.d(TAG, " uri = " + uri);
        }

        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        StringBuilder builder = new StringBuilder();

        try {
            if(Thread.currentThread().isInterrupted()) {
                return null;
            }

            String serverAddress = uri;
            if(authorized) {
                serverAddress = addAuthorizedParam(uri);
            }

            HttpGet getRequest = new HttpGet(serverAddress);
            getRequest.addHeader("Accept-Encoding", "gzip");
            HttpResponse getResponse = client.execute(getRequest);
            StatusLine statusLine = getResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if(statusCode != 200) {
                Log.e(SoundPlayNetwork.class.toString(), "Failed to download file with code: " + getResponse.getStatusLine().getStatusCode());
                throw new IOException("Server Error: " + getResponse.getStatusLine().getStatusCode());
            }

            is = getResponse.getEntity().getContent();
            Header contentEncoding = getResponse.getFirstHeader("Content-Encoding");
            if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream((InputStream)is);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream)is, "UTF-8"), 8192);

            String line;
            while((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
        } finally {
            // The stream and the client are closed on every path, including the non-200 throw.
            if(is != null) {
                try {
                    ((InputStream)is).close();
                } catch (IOException e) {
                }
            }
            client.close();
        }

        return builder.toString();
    }

    // Invalid JSON propagates as a JSONException, which SoundConnectThread reports as FAIL.
    public JSONObject requestJSONSoundInfo(String local_url) throws JSONException, IOException {
        String jsonString = this.requestInfo(local_url);

        try {
            JSONObject json = new JSONObject(jsonString);
            return json;
        } catch (JSONException e) {
            throw e;
        }
    }

    // Does nothing while command is null. The queued task copies command when it is constructed,
    // so later URL changes do not alter it. A submission error is reported as FAIL.
    public void startToSend() {
        try {
            if(this.command != null) {
                this.future = this.executor.submit(new SoundPlayNetwork.SoundConnectThread());
            }
        } catch (Exception e) {
            this.update(FAIL, e);
        }

    }

    // For task results this runs on the executor thread, under this instance's lock, so listener
    // callbacks never overlap. Any other state value is ignored.
    public void update(int state, Object data) {
        if(state == SUCCESS) {
            synchronized(this) {
                if(sendDatalistener != null) {
                    sendDatalistener.onRefreshSuccess(state, data);
                }
            }
        } else if(state == FAIL) {
            synchronized(this) {
                if(sendDatalistener != null) {
                    sendDatalistener.onRefreshFail(state, data);
                }
            }
        }

    }

    private class SoundConnectThread extends Thread {
    /**
     * Captured at construction inside startToSend, which fixes the URL for this task.
     */
    private final String url = command;
    private SoundConnectThread() {
    }
    @Override
    public void run() {
        try {
            if(DEBUG) {
                Log.d(TAG, "   mCommand  = " + url);
            }
            JSONObject json = requestJSONSoundInfo(url);
            if(json != null) {
                update(SUCCESS, json);
            } else {
                update(FAIL, null);
            }
        } catch (JSONException e) {
            update(FAIL, e);
        } catch (IOException e) {
            update(FAIL, e);
        } catch (Exception e) {
            update(FAIL, e);
        }

    }
}
}
