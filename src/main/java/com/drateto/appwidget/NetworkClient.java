/*
 * Fetches URLs with HTTP GET for the widget code and returns the body as a Bitmap, a JSONObject, a
 * line-marked String or a plain String. One lazily created instance is shared. Each request method
 * builds its own client with TIMEOUT on connect and read, then aborts the request in finally.
 * Results come back two ways: the return value, which is null whenever the request fails, and
 * receiveStatusCode. Each call overwrites that field with SUCCESS, one of the error codes below or
 * the raw HTTP status. A caller must read receiveStatusCode right after its own call, because the
 * next request on the shared instance replaces it.
 */
package com.drateto.appwidget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

//網路連線控管物件
//主要負責對外連線
public class NetworkClient {

	/**
	 * Codes 0 to 7 share receiveStatusCode with raw HTTP statuses, which are three-digit numbers,
	 * so a non-200 reply such as 404 never collides with them.
	 */
	public static final int SUCCESS = 0; //連線成功

	public static final int FAIL = 1; //連線失敗

	/**
	 * Set when a socket read waits longer than TIMEOUT; CONNECT_TIMEOUT below covers the
	 * connection setup phase instead.
	 */
	public static final int SOCKET_TIMEOUT = 2; //連線逾時

	public static final int CONNECT_TIMEOUT = 3; //連線逾時

	public static final int IOEXCEPTION = 4; //IO例外

	public static final int PARSE_EXCEPTION = 5; //解析例外

	public static final int PROTOCOL_EXCEPTION = 6; //協定例外

	public static final int JSON_EXCEPTION = 7; //JSON解析有問題

	/** Connect and read timeout, as long as WidgetDataControler waits for a request. */
	private static final int TIMEOUT = 1000 * 15;

	/** A new client whose connect and read waits end after TIMEOUT. */
	private static DefaultHttpClient newClient() {
		// Each call gets a fresh client, so no connection or cookie carries over from one request
		// to the next.
		DefaultHttpClient client = new DefaultHttpClient();
		// Connection setup gives up after 1000 * 15 = 15000 ms with ConnectTimeoutException, and
		// the next line limits each socket read the same way, failing with SocketTimeoutException.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		return client;
	}

	/**
	 * Charset used to decode the text streams in requestJSON and requestNewsData; the methods that
	 * use EntityUtils.toString do not use it.
	 */
	public final String ENCODING = "utf-8";

	public final String AUTH_PRODUCT = "YOUR_AUTH_PRODUCT";
	
	public final String AUTH_SN = "com.example.easy";

	public final String AUTH_SMX = "EASY";
	
	public final String AUTH_KEY = "YOUR_AUTH_KEY";

	/**
	 * Every request method writes this field, and nothing resets it between calls, so it always
	 * holds the outcome of the latest request on the shared instance.
	 */
	public int receiveStatusCode;

	private static NetworkClient connection;

	private NetworkClient() {

	}

	/**
	 * synchronized so that two threads calling at the same moment still get one instance; only
	 * creation is guarded here, not the request methods.
	 */
	public static synchronized NetworkClient getInstance() {
		if (connection == null) {
			connection = new NetworkClient();
		}
		return connection;
	}

	/**
	 * Returns the decoded image, or null on a non-200 status or any caught failure.
	 */
	public Bitmap requestImage(String url) {
		WidgetHelper.Log("requestImage == " + url);
		HttpClient httpClient = null;
		HttpGet httpGet;
		HttpResponse response;
		InputStream is;
		Bitmap image = null;
		httpGet = new HttpGet(url);
		try {
			httpClient = newClient();
			response = httpClient.execute(httpGet);
			WidgetHelper.Log("requestImage result code == "
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
				// decodeStream returns null for data it cannot decode, and SUCCESS is still
				// recorded, so a null Bitmap with SUCCESS means the body was not a decodable
				// image.
				image = BitmapFactory.decodeStream(is);
				receiveStatusCode = SUCCESS;
			} else {
				// A non-200 reply keeps its HTTP status, for example 500, so the caller can tell a
				// server answer apart from the 0 to 7 codes.
				receiveStatusCode = response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException and both timeout exceptions are IOException subclasses, so
			// their catches must stay above the IOException catch or they would all be reported as
			// IOEXCEPTION.
			receiveStatusCode = PROTOCOL_EXCEPTION;
		} catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		} catch (ConnectTimeoutException ce) {
			receiveStatusCode = CONNECT_TIMEOUT;
		} catch (SocketTimeoutException se) {
			receiveStatusCode = SOCKET_TIMEOUT;
		} catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		} finally {
			// abort releases the connection whether or not the body was read, including when a
			// non-200 reply left the entity unconsumed.
			httpGet.abort();
		}
		return image;
	}

	/*
	 * 提供jsonObject
	 */
	public JSONObject requestJSON(String url) {
		// Returns the body parsed as one JSONObject, or null on a non-200 status, a caught failure
		// or a body that is not a JSON object.
		WidgetHelper.Log("requestJSON == " + url);
		JSONObject json = null;
		HttpClient httpClient;
		HttpGet httpGet;
		HttpResponse response;
		InputStream is;
		StringBuilder sb = new StringBuilder();
		String line;
		httpGet = new HttpGet(url);
		try {
			// Asks for gzip, but the server may ignore the request, so the Content-Encoding check
			// below decides whether to unzip.
			httpGet.addHeader("Accept-Encoding", "gzip");
			httpClient = newClient();
			response = httpClient.execute(httpGet);

			WidgetHelper.Log("requestJSON result code == "
					+ response.getStatusLine().getStatusCode());

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				// The stream is unzipped only when the first Content-Encoding header equals
				// "gzip", ignoring case; with no such header the bytes are read as they arrive.
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase(
								"gzip")) {
					is = new GZIPInputStream(is);
				}
				BufferedReader in = new BufferedReader(
						new InputStreamReader(is, ENCODING), 8192);
				// readLine drops line breaks, so a body of "{", newline, "\"a\":1", newline, "}"
				// is joined into "{\"a\":1}"; JSON treats those breaks as whitespace, so parsing
				// is unaffected.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				try {
					// SUCCESS is set first so that a parse failure on the next line can overwrite
					// it with JSON_EXCEPTION.
					receiveStatusCode = SUCCESS;
					json = new JSONObject(sb.toString());
				} catch (JSONException je) {
					receiveStatusCode = JSON_EXCEPTION;
					WidgetHelper.Log("error JSON==" + sb.toString());
				}
			} else {
				receiveStatusCode = response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		} catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		} catch (ConnectTimeoutException ce) {
			receiveStatusCode = CONNECT_TIMEOUT;
		} catch (SocketTimeoutException se) {
			receiveStatusCode = SOCKET_TIMEOUT;
		} catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		} finally {
			httpGet.abort();
		}
		return json;
	}

	// using UTF-8
	public String requestNewsData(String url) {
		// Returns the body as text with the character 0x02 after each line, or null on a non-200
		// status or a caught failure; an empty body yields an empty String with SUCCESS.
		String str = null;
		HttpClient httpClient = null;
		HttpGet httpGet;
		HttpResponse response;
		InputStream is;
		StringBuilder sb = new StringBuilder();
		String line;
		httpGet = new HttpGet(url);
		try {
			httpGet.addHeader("Accept-Encoding", "gzip");
			httpClient = newClient();
			response = httpClient.execute(httpGet);

			WidgetHelper.Log("requestNewsData result code == "
					+ response.getStatusLine().getStatusCode());

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase(
								"gzip")) {
					is = new GZIPInputStream(is);
				}
				BufferedReader in = new BufferedReader(
						new InputStreamReader(is, ENCODING), 8192);
				while ((line = in.readLine()) != null) {
					// Each line break is replaced with a 0x02 marker instead of being dropped, so
					// "a\nb" becomes "a", 0x02, "b", 0x02, and the last line carries a marker too.
					sb.append(line).append((char) 0x02);
				}
				receiveStatusCode = SUCCESS;
				str = sb.toString();
			} else {
				receiveStatusCode = response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		} catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		} catch (ConnectTimeoutException ce) {
			receiveStatusCode = CONNECT_TIMEOUT;
		} catch (SocketTimeoutException se) {
			receiveStatusCode = SOCKET_TIMEOUT;
		} catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		} finally {
			httpGet.abort();
		}
		return str;
	}

	public String requestPersonalMessage(String url) {
		WidgetHelper.Log("requestPersonalMessage == " + url);
		// Reads the body with EntityUtils.toString, which uses the charset from the response's
		// Content-Type rather than ENCODING; no gzip is requested, so the body is taken as sent.
		String str = null;
		HttpClient httpClient = null;
		HttpGet httpGet;
		HttpResponse response;
		httpGet = new HttpGet(url);
		try {
			httpClient = newClient();
			response = httpClient.execute(httpGet);
			WidgetHelper.Log("requestPersonalMessage result code == "
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				str = EntityUtils.toString(response.getEntity());
				receiveStatusCode = SUCCESS;
			} else {
				receiveStatusCode = response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		} catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		} catch (ConnectTimeoutException ce) {
			receiveStatusCode = CONNECT_TIMEOUT;
		} catch (SocketTimeoutException se) {
			receiveStatusCode = SOCKET_TIMEOUT;
		} catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		} finally {
			httpGet.abort();
		}
		return str;
	}

	public String requestSubscriptionPrefecture(String url) {
		WidgetHelper.Log("requestPersonalMessage == " + url);
		// Follows the same steps and result codes as requestPersonalMessage, only with a different
		// URL.
		String str = null;
		HttpClient httpClient = null;
		HttpGet httpGet;
		HttpResponse response;
		httpGet = new HttpGet(url);
		try {
			httpClient = newClient();
			response = httpClient.execute(httpGet);
			WidgetHelper.Log("requestPersonalMessage result code == "
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				str = EntityUtils.toString(response.getEntity());
				receiveStatusCode = SUCCESS;
			} else {
				receiveStatusCode = response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		} catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		} catch (ConnectTimeoutException ce) {
			receiveStatusCode = CONNECT_TIMEOUT;
		} catch (SocketTimeoutException se) {
			receiveStatusCode = SOCKET_TIMEOUT;
		} catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		} finally {
			httpGet.abort();
		}
		return str;
	}
	
	public String sendBehavior(String url) {
		WidgetHelper.Log("requestPersonalMessage == " + url);
		// Same steps as requestPersonalMessage; a caller that only needs the request to reach the
		// server can check receiveStatusCode for SUCCESS and ignore the returned String.
		String str = null;
		HttpClient httpClient = null;
		HttpGet httpGet;
		HttpResponse response;
		httpGet = new HttpGet(url);
		try {
			httpClient = newClient();
			response = httpClient.execute(httpGet);
			WidgetHelper.Log("requestPersonalMessage result code == "
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				str = EntityUtils.toString(response.getEntity());
				receiveStatusCode = SUCCESS;
			} else {
				receiveStatusCode = response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		} catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		} catch (ConnectTimeoutException ce) {
			receiveStatusCode = CONNECT_TIMEOUT;
		} catch (SocketTimeoutException se) {
			receiveStatusCode = SOCKET_TIMEOUT;
		} catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		} finally {
			httpGet.abort();
		}
		return str;
	}

}
