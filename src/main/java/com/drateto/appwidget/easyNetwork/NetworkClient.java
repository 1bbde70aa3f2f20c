/*
 * Performs HTTP GET requests through one shared instance. Each request builds a fresh
 * AndroidHttpClient, appends signed query parameters via addAuthorizedParam while the static
 * authorized flag is on, requires status 200, and closes the client in a finally block.
 * requestImage decodes the body as a Bitmap, requestInfo reads it as Big5 text with optional gzip,
 * and requestJSONInfo parses that text. Failures, checked ones included, reach callers unchanged
 * through sneakyThrow without a throws clause.
 */
package com.drateto.appwidget.easyNetwork;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class NetworkClient
{

    /**
     * Read on every request; when false, URLs go out without the auth parameters.
     */
    public static boolean                 authorized    = true;
    public static final String            AUTH_KEY      = "YOUR_AUTH_KEY";
    public static final String            AUTH_PRODUCT  = "MTKEASY";
    public static final String            AUTH_SMX      = "TWSEDA";
    /**
     * Charset used to decode every text response in requestInfo.
     */
    public static final String            ENCODING      = "Big5";
    public static final String			 AUTH_SN = "com.drateto.easy";
    /**
     * Created when the class loads, so getInstatnce never returns null.
     */
    private static NetworkClient          instance      = new NetworkClient();

    private NetworkClient()
    {
    };

    public static NetworkClient getInstatnce()
    {
        return instance;
    }

    /**
     * 加入認證資訊到URL中
     * @param url
     * @return 加好認證URL
     */
    public String addAuthorizedParam( String url )
    {
        try
        {

            // Uses the device's default time zone; the same value is sent as timestamp and mixed
            // into the signed payload.
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmss" );
            String now = sdf.format( new Date() );

            // Signed payload: timestamp, then the product code, then the same text as AUTH_SN.
            String smdx = now + AUTH_PRODUCT + "com.drateto.easy";

            // Characters 10-13 of yyyyMMddHHmmss are the minute and second digits, so for a time
            // of 12:34:56 the key starts with 3456 and changes every second; the fixed suffix
            // makes it eight characters.
            String key = now.substring( 10, 14 ) + "XXXX";

			// URL-encoded because the result is placed in the query string.
			String sdxVal = DES.encryptDES( smdx, key, true );

            StringBuffer updateURL = new StringBuffer( url );
            // Joins with '&' when the URL already has a query, else starts one with '?'.
            if ( url.indexOf( "?" ) < 0 )
                updateURL.append( "?" );
            else
                updateURL.append( "&" );

            ( updateURL.append( "timestamp=" )
                                     .append( now ) )
                                     .append( "&" ).append( "product=" )
                                     .append( AUTH_PRODUCT )
                                     .append( "&" ).append("SN=").append(AUTH_SN).append("&")
                                     .append( "SDX=" ).append( sdxVal )
                                     .append( "&" ).append( "SMX=" ).append( AUTH_SMX )
                                     .append( "&" ).append( "KEY=" ).append( AUTH_KEY );

            return updateURL.toString();
        } catch ( Exception e )
        {
        	Log.e(NetworkClient.class.toString(), "NetworkClient addAuthorizedParam Error", e);
            // On any failure the URL is returned unsigned, so the request still goes out without
            // auth parameters.
            return url;
        }

    }

    /**
     * 下載影像
     * @param url
     * @return Bitmap
     * @throws IOException
     */
    public Bitmap requestImage( String url )
    {
        try
        {
            // A new client per call; the finally below closes it even on the early interrupted
            // return.
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance( "Android" );

            if ( authorized )
            {
                url = addAuthorizedParam( url );
            }
            HttpGet httpGet = new HttpGet( url );

            try
            {

                // Interruption is polled before the network call and before decoding, returning
                // null rather than throwing.
                if ( Thread.currentThread().isInterrupted() )
                {
                    return null;
                }
                HttpResponse response = httpClient.execute( httpGet );
                if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK )
                {
                    Log.e( NetworkClient.class.toString(), "Failed to download file with code: "
                            + response.getStatusLine().getStatusCode() );
                    // Non-200 responses become an IOException, rethrown unchanged by sneakyThrow.
                    throw new IOException( "Server Error: " + response.getStatusLine().getStatusCode() );
                }

                InputStream in = response.getEntity().getContent();
                if ( Thread.currentThread().isInterrupted() )
                {
                    return null;
                }
                // BitmapFactory returns null when the bytes are not a decodable image.
                Bitmap bitMap = BitmapFactory.decodeStream( in );
				return bitMap;
            } finally
            {
                httpClient.close();
            }
        } catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }

    /**
     * 下載電文
     * @param url
     * @return 下載電文結果
     */
    public String requestInfo( String url )
    {
        try
        {
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance( "Android" );
            StringBuilder sb = new StringBuilder();
            if ( authorized )
            {
                url = addAuthorizedParam( url );
            }

            HttpGet httpGet = new HttpGet( url );
            // Requests gzip; the body is unwrapped only when Content-Encoding says gzip.
            httpGet.addHeader( "Accept-Encoding", "gzip" );
            try
            {
                if ( Thread.currentThread().isInterrupted() )
                {
                    return null;
                }
                HttpResponse response = httpClient.execute( httpGet );
                if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK )
                {
                    Log.e( NetworkClient.class.toString(), "Failed to download file with code: "
                            + response.getStatusLine().getStatusCode() );
                    throw new IOException( "Server Error: " + response.getStatusLine().getStatusCode() );
                }

                InputStream in = response.getEntity().getContent();
                Header ceheader = response.getFirstHeader( "Content-Encoding" );
                if ( ceheader != null && ceheader.getValue().equalsIgnoreCase( "gzip" ) )
                    in = new GZIPInputStream( in );

                BufferedReader br = new BufferedReader( new InputStreamReader( in, ENCODING ), 8192 );
                String inputLine;
                // Lines are rejoined with a newline, so any original line endings become newlines
                // and non-empty output ends with one.
                while ( ( inputLine = br.readLine() ) != null )
                {
                    sb.append( inputLine );
                    sb.append( "\n" );
                }
                return sb.toString();
            } finally
            {
                httpClient.close();
            }
        } catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }

    /**
     * 下載Json資料
     */
    public JSONObject requestJSONInfo( String url ) 
    {
        try
        {
            String responseStr = requestInfo( url );
            try
            {
                // A malformed body raises JSONException, which reaches the caller through
                // sneakyThrow.
                return new JSONObject( responseStr );
            } catch ( JSONException e )
            {
                throw e;
            }
        } catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }

    public JSONObject pushOrder( String dataStr )
    {
        return null;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // T is inferred as RuntimeException at call sites and the erased cast does no check, so
        // the original throwable propagates; the return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

}
