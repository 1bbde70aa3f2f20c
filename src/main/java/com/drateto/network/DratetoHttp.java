/*
 * Performs one blocking HTTP or HTTPS request described by DratetoHttpParams and returns the
 * outcome as HttpData. send opens the connection, applies timeouts and request headers, and hands
 * POST bodies to postData for form encoding and optional gzip. It then reads the whole response,
 * copies its headers, inflates deflate or gzip content, and stores the result as text or bytes
 * according to S2CDataType. The same HttpData is passed to the params' callback and also returned.
 */
package com.drateto.network;

import android.os.Process;

import com.drateto.util.IOUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class DratetoHttp {

    private static final boolean DEBUG = false;
    private static final String TAG = "DratetoHttp";

    /**
     * Runs before send calls getInputStream, because the output settings and the body must go out
     * before the response is read. setChunkedStreamingMode(0) streams the body in chunks of the
     * default size instead of buffering it to compute a Content-Length.
     */
    private void postData(DratetoHttpParams mhp, URLConnection urlConnect, boolean isHttps, boolean isGzip) throws IOException {
        if (isHttps) {
            HttpsURLConnection conn = ((HttpsURLConnection) urlConnect);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setChunkedStreamingMode(0);
        } else {
            HttpURLConnection conn = ((HttpURLConnection) urlConnect);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setChunkedStreamingMode(0);
        }

        // form-encode the key-value pairs
        if (0 == mhp.C2SDataType && mhp.kv != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> item : mhp.kv.entrySet()) {
                sb.append(URLEncoder.encode(item.getKey(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(String.valueOf(item.getValue()), "UTF-8"));
                sb.append("&");
            }
            // Removes the '&' the loop leaves after the last pair; an empty map gives an empty
            // body.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            mhp.b = sb.toString().getBytes("UTF-8");
        }

        // isGzip comes from a "Content-Encoding: gzip" request header, so the compressed bytes
        // replace mhp.b and are what gets sent.
        if (isGzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream out2 = new GZIPOutputStream(out);
            out2.write(mhp.b);
            out2.finish();
            mhp.b = out.toByteArray();
        }

        OutputStream out = new BufferedOutputStream(urlConnect.getOutputStream());
        out.write(mhp.b);
        out.flush();
    }

    /**
     * Sets the calling thread to background priority, which stays in effect after return. The
     * "https:" prefix check is case-sensitive, so an upper-case scheme takes the plain-HTTP
     * branches.
     */
    public HttpData send(DratetoHttpParams mhp) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        HttpURLConnection httpURLConnection = null;
        URL url = null;
        boolean https = (mhp.url.indexOf("https:") == 0) ? true : false;
        boolean isGzip = false;
        HttpData hd = new HttpData();
        // mobj is copied into the result so it reaches both the callback and the caller.
        if (mhp.mobj != null) {
            hd.obj = mhp.mobj;
        }
        ByteArrayOutputStream bos = null;
        try {
            url = new URL(mhp.url);
            if (https) {
                httpURLConnection = (HttpsURLConnection) url.openConnection();
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }

            httpURLConnection.setRequestMethod(mhp.method);
            if (mhp.connectTimeout > 0) {
                httpURLConnection.setConnectTimeout(mhp.connectTimeout);
            }
            if (mhp.readTimeout > 0) {
                httpURLConnection.setReadTimeout(mhp.readTimeout);
            }
            // Headers are scanned before postData because the gzip flag they set decides whether
            // the body is compressed.
            if (mhp.header != null) {
                for (int i = 0; i < mhp.header.length; i++) {
                    httpURLConnection.setRequestProperty(mhp.header[i][0], mhp.header[i][1]);
                    if (mhp.header[i][0].equalsIgnoreCase("Content-Encoding")) {
                        if (mhp.header[i][1].equalsIgnoreCase("gzip")) {
                            isGzip = true;
                        }
                    }
                }
            }

            if ("POST".equals(mhp.method)) {
                postData(mhp, httpURLConnection, https, isGzip);
            }

            // For status codes of 400 and above getInputStream throws, so those responses land in
            // the catch block with -10001 rather than in the non-OK branch below.
            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            String encoding = null;
            Map<String, List<String>> headers = httpURLConnection.getHeaderFields();
            if (headers != null) {
                hd.header = new String[headers.size()][2];
                int index = 0;
                for (Map.Entry<String, List<String>> m : headers.entrySet()) {
                    // A null key marks the status line, and its text fills both columns. Only the
                    // first value of each header is kept, and the Content-Encoding match ignores
                    // case.
                    if (m.getKey() == null) {
                        hd.header[index][0] = m.getValue().get(0);
                        hd.header[index][1] = hd.header[index][0];
                    } else {
                        hd.header[index][0] = m.getKey();
                        hd.header[index][1] = m.getValue().get(0);
                    }

                    if (hd.header[index][0].equalsIgnoreCase("Content-Encoding")) {
                        encoding = hd.header[index][1];
                    }
                    index++;
                }
            }

            // The raw body is read fully into memory before the status code is checked or any
            // decoding happens.
            byte[] buffer = new byte[1024];
            int tmp = 0;
            bos = new ByteArrayOutputStream();
            while ((tmp = in.read(buffer, 0, buffer.length)) > -1) {
                bos.write(buffer, 0, tmp);
            }

            int code;
            String message;
            if (!https) {
                code = httpURLConnection.getResponseCode();
                message = httpURLConnection.getResponseMessage();
            } else {
                HttpsURLConnection ssl = ((HttpsURLConnection) httpURLConnection);
                code = ssl.getResponseCode();
                message = ssl.getResponseMessage();
            }
            if (code == HttpData.OK) {
                hd.code = HttpData.OK;
                // Inflater(true) expects raw deflate data without the zlib header and checksum.
                // The decoded bytes go back into bos, which was reset after its content was copied
                // out.
                if (encoding != null && encoding.equalsIgnoreCase("deflate")) {
                    ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
                    bos.reset();
                    InflaterInputStream gis = new InflaterInputStream(bin, new Inflater(true), 256);
                    byte[] deBuffer = new byte[1024];
                    int deline = -1;
                    while ((deline = gis.read(deBuffer)) != -1) {
                        bos.write(deBuffer, 0, deline);
                    }
                    gis.close();
                    bin.close();
                } else if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
                    bos.reset();
                    GZIPInputStream gis = new GZIPInputStream(bin);
                    byte[] deBuffer = new byte[1024];
                    int deline = -1;
                    while ((deline = gis.read(deBuffer)) >= 0) {
                        bos.write(deBuffer, 0, deline);
                    }
                    gis.close();
                    bin.close();
                }

                // Type 2 yields text in data and type 3 yields raw bytes in b. Any other value
                // leaves both null even though code is 200.
                if (2 == mhp.S2CDataType) {
                    hd.data = IOUtility.readString(bos.toByteArray());
                } else if (3 == mhp.S2CDataType) {
                    hd.b = bos.toByteArray();
                }

                // The callback runs on this thread before send returns.
                if (mhp.callback != null) {
                    mhp.callback.callback(hd);
                }

            } else {
                // Reached for non-200 codes that do not make getInputStream throw, such as 201 or
                // 204.
                hd.code = code;
                hd.message = message;
                if (mhp.callback != null) {
                    mhp.callback.exception(code, message);
                }
            }
        } catch (Exception e) {
            // Every exception, including timeouts and malformed URLs, maps to -10001 with the
            // exception message, which may be null.
            hd.code = -10001;
            hd.message = e.getMessage();

            if (mhp.callback != null) {
                mhp.callback.exception(hd.code, hd.message);
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (httpURLConnection != null) {
                if (!https) {
                    httpURLConnection.disconnect();
                } else {
                    ((HttpsURLConnection) httpURLConnection).disconnect();
                }
            }
        }
        return hd;
    }
}
