// Stand-in: android.net.http.AndroidHttpClient, which the Android framework dropped in API 23 and
// android-all no longer holds. Only the members the app calls (newInstance, execute, close), doing
// real HTTP through the Apache HttpClient on the classpath.
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

public final class AndroidHttpClient {

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(DefaultHttpClient delegate) {
        this.delegate = delegate;
    }

    /** A client sending the given User-Agent, with the framework's 60 s connect and read timeouts. */
    public static AndroidHttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpProtocolParams.setUserAgent(params, userAgent);
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        return new AndroidHttpClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    /** Releases the connections; the client can't be used afterwards. */
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
