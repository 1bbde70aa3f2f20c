/*
 * Pins the public keys of WebView traffic using three text lists that build() loads: URL prefixes
 * with a block flag, pin values, and flag-to-message pairs. Until build() runs the lists are
 * empty, so no prefix matches and getBlockMessage returns {"N", ""}. shouldInterceptRequest
 * fetches each WebView URL itself through OkHttp and pins only URLs that match a listed prefix. It
 * records the URL and any failure in lastUrl and lastError, which getLastError, getLastUrl and the
 * no-argument getBlockMessage read back. addTempAllowUrl removes one prefix until the next
 * build().
 */
package com.drateto.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Certs
{
    /**
     * Shared static state of the most recent intercepted load; every shouldInterceptRequest call
     * overwrites both fields, and lastError is null after a success.
     */
    private static Exception lastError = null;
    private static String lastUrl = null;

    /**
     * onLoaded fires after any completed fetch, whatever its HTTP status; onPreventedLoading fires
     * when the fetch throws, for example on a pin mismatch.
     */
    public interface OnResultListener
    {
        void onLoaded();
        void onPreventedLoading();
    }

    /**
     * Rows of dname.txt split on ",", kept only with exactly 3 fields; item[0] is a URL prefix and
     * item[1] is "Y" when that prefix is blocked.
     */
    private static ArrayList<String[]> domain_name = new ArrayList<>();
    /**
     * One single-element row per line of pkey.txt; getCertificatePinner prepends the algorithm to
     * item[0].
     */
    private static ArrayList<String[]> public_key = new ArrayList<>();
    /**
     * Rows of block.txt split on ":", kept only with exactly 2 fields; item[0] is a flag ("Y"/"N")
     * and item[1] its message, so a message that contains ":" is dropped.
     */
    private static ArrayList<String[]> block_message = new ArrayList<String[]>();

    /**
     * Folder under the app files directory that loadFile tries first; changing it affects only the
     * next build().
     */
    public static String ZP_FOLDER = "cert";
    public static String ZP_FILE_PASSWD = "ZIP_PASSWORD_PLACEHOLDER";

    /**
     * Same lookup as getBlockMessage(String) but keyed on lastUrl, so it reflects the last URL
     * passed to shouldInterceptRequest or setLastError.
     */
    public static String[] getBlockMessage() {
        // Fewer than two message rows means no Y/N pair is loaded, so the result defaults to not
        // blocked with an empty message.
        if(block_message == null || block_message.size() < 2)   return new String[] { "N", "" };

        String block = "N";
        String msg = "";
        // Only the first prefix that matches decides the flag, because the loop breaks there; a
        // matching row whose flag is not "Y" leaves block at "N".
        for(String[] item: domain_name) {
            if(lastUrl != null && lastUrl.startsWith(item[0])) {
                if(item[1].equalsIgnoreCase("Y"))   block = "Y";
                break;
            }
        }
        // No break here, so the last row for the flag wins; e.g. rows "Y:a" and "Y:b" with block
        // "Y" give {"Y", "b"}.
        for(String[] item: block_message) {
            if(block.equalsIgnoreCase(item[0])) {
                msg = item[1];
            }
        }
        return new String[] { block, msg };
    }

    public static String[] getBlockMessage(String url) {
        if(block_message == null || block_message.size() < 2)   return new String[] { "N", "" };

        String block = "N";
        String msg = "";
        for(String[] item: domain_name) {
            if(url != null && url.startsWith(item[0])) {
                if(item[1].equalsIgnoreCase("Y"))   block = "Y";
                break;
            }
        }
        for(String[] item: block_message) {
            if(block.equalsIgnoreCase(item[0])) {
                msg = item[1];
            }
        }
        return new String[] { block, msg };
    }

    public static Exception getLastError() {
        return lastError;
    }

    public static String getLastUrl() {
        return lastUrl;
    }

    /**
     * Both fields are written together, so getBlockMessage() and getLastError() describe the same
     * load.
     */
    public static void setLastError(String url, Exception ex) {
        lastUrl = url;
        lastError = ex;
    }

    public static void addTempAllowUrl(String url) {
        int pos = url.indexOf('/', 8);
        if(pos > 0) {
            url = url.substring(0, pos);
        }
        // Removes only the first row whose prefix equals the trimmed URL exactly; afterwards
        // needCheckCert is false for it, so shouldInterceptRequest uses an unpinned client. A null
        // url throws here.
        for(int i=0 ; i<domain_name.size() ; i++) {
            if(url.equals(domain_name.get(i)[0])) {
                domain_name.remove(i);
                break;
            }
        }
    }

    /**
     * Fresh lists replace the old ones, so earlier temporary allowances from addTempAllowUrl are
     * undone by each rebuild.
     */
    public static void build(Context context) {
        domain_name = new ArrayList<>();
        public_key = new ArrayList<>();
        block_message = new ArrayList<>();

        loadFile(context, domain_name, "dname.txt", ",", 3);
        loadFile(context, public_key, "pkey.txt", null, 1);
        loadFile(context, block_message, "block.txt", ":", 2);
    }

    // Reads from files/<ZP_FOLDER>, then files/Cert, then falls back to the assets
    private static void loadFile(Context context, ArrayList<String[]> list, String filename, String separator, int count) {
        try {
            InputStream is = null;
            // The first location where the file exists is used on its own; the sources are never
            // merged.
            String path = context.getFilesDir().getPath() + "/" + ZP_FOLDER + "/" + filename;
            File file = new File(path);
            if(file.exists()) {
                is = new FileInputStream(file);
            }
            else {
                path = context.getFilesDir().getPath() + "/Cert/" + filename;
                file = new File(path);
                if(file.exists()) {
                    is = new FileInputStream(file);
                }
                else {
                    is = context.getAssets().open(filename);
                }
            }
            // try-with-resources closes the reader and the underlying stream, whichever source
            // opened it.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if(separator != null && separator.length() > 0) {
                    // String.split takes a regex; "," and ":" match literally, and split drops
                    // trailing empty fields, so "x,Y," has only 2 fields and is skipped.
                    String[] item = line.split(separator);
                    if (item.length == count) list.add(item);
                }
                else {
                    list.add(new String[] { line });
                }
            }
            }
        } catch (Exception e) {
            // Any failure, such as a file missing from the assets, is only printed; the list keeps
            // the rows read before it and build() continues with the next file.
            e.printStackTrace();
        }
    }

    /**
     * Same prefix test as needCheckCert, except that a null url returns false here instead of
     * throwing.
     */
    public static boolean checkDomain(String url) {
        for(String[] item: domain_name) {
            if(url != null && url.startsWith(item[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * url must be non-null whenever the list has rows, because url.startsWith is called directly.
     */
    public static boolean needCheckCert(String url) {
        for(String[] item: domain_name) {
            if(url.startsWith(item[0]))    return true;
        }
        return false;
    }

    /**
     * Probes the URL with a GET that is always pinned, whether or not its prefix is listed; true
     * means the call completed with any status, and false means it threw.
     */
    @SuppressLint("NewApi")
    public static boolean brokerRequest(WebView view, WebResourceRequest request) {
        String URL = request.getUrl().toString();
        try {
            okhttp3.Request.Builder request_builder = new okhttp3.Request.Builder().url(URL);
            OkHttpClient client = new OkHttpClient.Builder().certificatePinner(getCertificatePinner(URL, "sha256/")).build();
            // The response is closed at once, because only whether the TLS handshake and pin check
            // pass matters here.
            client.newCall(request_builder.build()).execute().close();
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }

    /**
     * Replays only the request URL as a GET through OkHttp; the WebView request's method and
     * headers are not copied.
     */
    @SuppressLint("NewApi")
    public static WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, OnResultListener listener) {
        String URL = request.getUrl().toString();
        try {
            okhttp3.Request.Builder request_builder = new okhttp3.Request.Builder().url(URL);
            // Listed prefixes get a client pinned to every loaded key for the host; other URLs use
            // a plain OkHttpClient.
            OkHttpClient client = needCheckCert(URL) ? new OkHttpClient.Builder().certificatePinner(getCertificatePinner(URL, "sha256/")).build() : new OkHttpClient();
            Response response = client.newCall(request_builder.build()).execute();
            String MIME = response.header("Content-Type");
            // The body stream is handed to WebView unread and the Response is not closed here, so
            // the stream must stay open for WebView to consume it.
            InputStream content = response.body() != null ? response.body().byteStream() : null;
            if (MIME != null) {
                String encoding;
                // pos is used only to tell whether the header has parameters: it is -1 when there
                // is no ";".
                int pos = MIME.contains(";") ? MIME.split(";")[0].trim().length() : -1;
                if(pos == -1) encoding = "UTF-8";
                else {
                    String[] parts = MIME.split(";");
                    String[] info = parts.length > 1 ? parts[1].split("=") : new String[] { "" };
                    // Example: "text/html; charset=big5" yields encoding "BIG5"; "text/html;
                    // boundary=x" has no charset key, so it falls back to "UTF-8". Only the first
                    // parameter is examined.
                    if(info.length > 1 && info[0].trim().startsWith("charset"))   encoding = info[1].trim().toUpperCase();
                    else    encoding = "UTF-8";
                }
                // Clears any earlier error, so getLastError() reflects this URL only.
                setLastError(URL, null);
                if(listener != null) {
                    listener.onLoaded();
                }
                // The parameters are stripped from the MIME type, e.g. "text/html; charset=big5"
                // becomes "text/html".
                return new WebResourceResponse(MIME.contains(";") ? MIME.split(";")[0].trim() : MIME, encoding, content);
            }
            setLastError(URL, null);
            if(listener != null) {
                listener.onLoaded();
            }
            return new WebResourceResponse(null, null, content);
        }
        catch (Exception e)
        {
            setLastError(URL, e);
            e.printStackTrace();
            if(listener != null) {
                listener.onPreventedLoading();
            }
            // A response with no data is returned rather than null, because null would let WebView
            // load the URL itself without the pin check.
            return new WebResourceResponse(null, null, null);
        }
    }

    public static CertificatePinner getCertificatePinner(String url, String algorithm) {
        url = url.replace("https://", "");
        if(url.indexOf('/') > 0) {
            url = url.substring(0, url.indexOf('/'));
        }
        CertificatePinner.Builder cert_builder = new CertificatePinner.Builder();
        for(String[] pkey: public_key) {
            cert_builder.add(url, algorithm + pkey[0]);
        }
        return cert_builder.build();
    }
}
