/*
 * Performs blocking HTTP GET requests through one shared instance and returns the reply body as a
 * Bitmap, a JSONObject or a String, or null on failure. Each request method builds its own client
 * with newClient and aborts its request in a finally block once it is done. Outcomes are reported
 * through the shared receiveStatusCode field rather than through exceptions. That field holds
 * SUCCESS, one of the small error constants, or the raw HTTP status of a non-200 reply. Callers
 * must read it right after a call and before any other request on the same instance overwrites it.
 */
package com.drateto.finance.logger.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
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

/**
 * 連線用,各種網路溝通
 * 
 */
public class NetworkClient {
	/**
	 * These result codes run from 0 to 7, below every HTTP status code (100 and up), so a caller
	 * can tell a local failure from a server reply stored in receiveStatusCode.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	public static final int SOCKET_TIMEOUT = 2;
	public static final int CONNECT_TIMEOUT = 3;
	public static final int IOEXCEPTION = 4;
	public static final int PARSE_EXCEPTION = 5;
	public static final int PROTOCOL_EXCEPTION = 6;
	public static final int JSON_EXCEPTION = 7;

	/** Connect and read timeout, the same as the widgets' client uses. */
	private static final int TIMEOUT = 1000 * 15;

	/** A new client whose connect and read waits end after TIMEOUT. */
	private static DefaultHttpClient newClient() {
		// Both waits are set to TIMEOUT, 15000 ms. A slow connect raises ConnectTimeoutException
		// and a stalled read raises SocketTimeoutException; the request methods map these to
		// CONNECT_TIMEOUT and SOCKET_TIMEOUT.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		return client;
	}
	/**
	 * Charset used to decode the bodies in requestJSON and requestNewsData. The other string
	 * methods leave decoding to EntityUtils, which uses the charset the entity declares.
	 */
	public final String ENCODING = "Big5";

	public final String AUTH_PRODUCT = "MTKEASY";
	public final String AUTH_SN = "com.drateto.easy";

	public final String AUTH_SMX = "EASY";
	public final String AUTH_KEY = "YOUR_AUTH_KEY";

	/**
	 * Outcome of the most recent request. There is one field on the singleton, and every request
	 * method overwrites it.
	 */
	public int receiveStatusCode;

	private static NetworkClient connection;

	private NetworkClient() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NetworkClient getInstance() {
		if (connection == null)
			connection = new NetworkClient();
		return connection;
	}

	/**
	 * 網路連線下載圖片Bitmap
	 */
	public Bitmap requestImage(String url) {
		LoggerHelper.Log("requestImage == " + url);
		// 建立連線
		HttpGet httpRequest = new HttpGet(url);
		Bitmap result = null;

		// ConnectTimeoutException, SocketTimeoutException and ClientProtocolException are all
		// IOException subtypes, so their catches must stay ahead of the IOException catch.
		// ParseException is unchecked and comes from parsing the response.
		try {
			HttpClient httpclient = newClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			LoggerHelper.Log("requestImage result code == "
					+ httpResponse.getStatusLine().getStatusCode());
			// 若是連線成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得回傳資料內容
				HttpEntity mHttpEntity = httpResponse.getEntity();
				// decodeStream returns null when the bytes are not a decodable image, yet the
				// status is still set to SUCCESS, so callers must also check the returned bitmap.
				result = BitmapFactory.decodeStream(mHttpEntity.getContent());
				receiveStatusCode = SUCCESS;
			} else {
				// The raw HTTP status is stored here, so a 404 reply leaves 404 in
				// receiveStatusCode.
				receiveStatusCode = httpResponse.getStatusLine().getStatusCode();
			}

		} catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		}
		catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		}
		catch (ConnectTimeoutException e) {
			receiveStatusCode = CONNECT_TIMEOUT;
		}
		catch (SocketTimeoutException e) {
			receiveStatusCode = SOCKET_TIMEOUT;
		}
		catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		}
		finally {
			// 釋放連線
			httpRequest.abort();
		}

		// This is null after a non-200 reply or any caught exception.
		return result;
	}

	/**
	 * 網路連線下載JSON或相關資訊字串
	 */
	public JSONObject requestJSON(String url) {
		LoggerHelper.Log("requestJSON == " + url);
		// 建立連線
		StringBuilder jsonString = new StringBuilder();
		HttpGet httpRequest = new HttpGet(url);

		// The request only asks for gzip and the server may send plain bytes anyway, so the
		// Content-Encoding check below decides whether to decompress.
		try {
			// 建立連線
			httpRequest.addHeader("Accept-Encoding", "gzip");
			HttpClient httpclient = newClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			LoggerHelper.Log("requestJSON result code == "
					+ httpResponse.getStatusLine().getStatusCode());

			// 若是連線成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity mHttpEntity = httpResponse.getEntity();
				InputStream inStream = mHttpEntity.getContent();

				// The stream is wrapped only when the reply says gzip. Wrapping a plain stream
				// would throw an IOException and end as IOEXCEPTION.
				Header hEncoding = httpResponse.getFirstHeader("Content-Encoding");
				if (hEncoding != null
						&& hEncoding.getValue().equalsIgnoreCase("gzip")) {
					inStream = new GZIPInputStream(inStream);
				}

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inStream, ENCODING), 8192);
				String line;
				// readLine strips line terminators, so the lines are joined with no separator;
				// this does not matter for JSON parsing.
				while ((line = reader.readLine()) != null) {
					jsonString.append(line);
				}
				// 初始化JSON
				JSONObject mJsonObject;
				try {
					// An empty or non-JSON body throws JSONException here, which leaves
					// JSON_EXCEPTION and a null return.
					mJsonObject = new JSONObject(jsonString.toString());
					receiveStatusCode = SUCCESS;
					// Returning from inside the try still runs the finally abort, but only after
					// the whole body has been read.
					return mJsonObject;
				} catch (JSONException e) {
					receiveStatusCode = JSON_EXCEPTION;
					LoggerHelper.Log("error JSON==" + jsonString.toString());
				}

			} else {
				receiveStatusCode = httpResponse.getStatusLine().getStatusCode();
			}
		}
		catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		}
		catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		}
		catch (ConnectTimeoutException e) {
			receiveStatusCode = CONNECT_TIMEOUT;
		}
		catch (SocketTimeoutException e) {
			receiveStatusCode = SOCKET_TIMEOUT;
		}
		catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		}
		finally {
			// 釋放連線
			httpRequest.abort();
		}

		// This is reached after a non-200 reply, a JSON parse failure or a caught exception.
		return null;
	}
	
	/**
	 * 網路連線下載新聞jason內容
	 */
	public String requestNewsData(String url) {
		// 建立連線
		StringBuilder jsonString = new StringBuilder();
		HttpGet httpRequest = new HttpGet(url);

		try {
			// 建立連線
			httpRequest.addHeader("Accept-Encoding", "gzip");
			HttpClient httpclient = newClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			LoggerHelper.Log("requestNewsData result code == "
					+ httpResponse.getStatusLine().getStatusCode());

			// 若是連線成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity mHttpEntity = httpResponse.getEntity();
				InputStream inStream = mHttpEntity.getContent();

				Header hEncoding = httpResponse.getFirstHeader("Content-Encoding");
				if (hEncoding != null
						&& hEncoding.getValue().equalsIgnoreCase("gzip")) {
					inStream = new GZIPInputStream(inStream);
				}

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inStream, ENCODING), 8192);
				String line;
				while ((line = reader.readLine()) != null) {
					jsonString.append(line);
					// Because readLine drops terminators, '\2' marks each line end so callers can
					// split lines again. A body of "a", newline, "b" becomes a, \2, b, \2.
					jsonString.append('\2');
				}

				receiveStatusCode = SUCCESS;
				// This returns the body without parsing it, so receiveStatusCode never takes
				// JSON_EXCEPTION on this path.
				return jsonString.toString();

			} else {
				receiveStatusCode = httpResponse.getStatusLine().getStatusCode();
			}
		}
		catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		}
		catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		}
		catch (ConnectTimeoutException e) {
			receiveStatusCode = CONNECT_TIMEOUT;
		}
		catch (SocketTimeoutException e) {
			receiveStatusCode = SOCKET_TIMEOUT;
		}
		catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		}
		finally {
			// 釋放連線
			httpRequest.abort();
		}

		return null;
	}

	/**
	 * Returns the reply body as a string with no gzip request and no decompression, decoded by
	 * EntityUtils.
	 */
	public String requestPersonalMessage(String url) {
		LoggerHelper.Log("requestPersonalMessage == " + url);
		// 建立連線
		HttpGet httpRequest = new HttpGet(url);
		String result = null;

		try {
			HttpClient httpclient = newClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			LoggerHelper.Log("requestPersonalMessage result code == "
					+ httpResponse.getStatusLine().getStatusCode());
			// 若是連線成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得回傳字串
				result = EntityUtils.toString(httpResponse.getEntity());

				receiveStatusCode = SUCCESS;
			} else {
				receiveStatusCode = httpResponse.getStatusLine().getStatusCode();
			}

		}
		catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		}
		catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		}
		catch (ConnectTimeoutException e) {
			receiveStatusCode = CONNECT_TIMEOUT;
		}
		catch (SocketTimeoutException e) {
			receiveStatusCode = SOCKET_TIMEOUT;
		}
		catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		}

		finally {
			// 釋放連線
			httpRequest.abort();
		}

		return result;
	}

	/**
	 * This follows the same flow as requestPersonalMessage: a plain GET, the body through
	 * EntityUtils on 200, otherwise null with the code in receiveStatusCode.
	 */
	public String requestSubscriptionPrefecture(String url) {
		LoggerHelper.Log("requestPersonalMessage == " + url);
		// 建立連線
		HttpGet httpRequest = new HttpGet(url);
		String result = null;

		try {
			HttpClient httpclient = newClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			LoggerHelper.Log("requestPersonalMessage result code == "
					+ httpResponse.getStatusLine().getStatusCode());
			// 若是連線成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得回傳字串
				result = EntityUtils.toString(httpResponse.getEntity());

				receiveStatusCode = SUCCESS;
			} else {
				receiveStatusCode = httpResponse.getStatusLine().getStatusCode();
			}

		}
		catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		}
		catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		}
		catch (ConnectTimeoutException e) {
			receiveStatusCode = CONNECT_TIMEOUT;
		}
		catch (SocketTimeoutException e) {
			receiveStatusCode = SOCKET_TIMEOUT;
		}
		catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		}
		finally {
			// 釋放連線
			httpRequest.abort();
		}

		return result;
	}

	/**
	 * This follows the same flow as requestPersonalMessage. The returned body is null unless the
	 * server replies 200.
	 */
	public String sendBehavior(String url) {
		LoggerHelper.Log("requestPersonalMessage == " + url);
		// 建立連線
		HttpGet httpRequest = new HttpGet(url);
		String result = null;

		try {
			HttpClient httpclient = newClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			LoggerHelper.Log("requestPersonalMessage result code == "
					+ httpResponse.getStatusLine().getStatusCode());
			// 若是連線成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得回傳字串
				result = EntityUtils.toString(httpResponse.getEntity());

				receiveStatusCode = SUCCESS;
			} else {
				receiveStatusCode = httpResponse.getStatusLine().getStatusCode();
			}

		}
		catch (ClientProtocolException e) {
			receiveStatusCode = PROTOCOL_EXCEPTION;
		}
		catch (ParseException e) {
			receiveStatusCode = PARSE_EXCEPTION;
		}
		catch (ConnectTimeoutException e) {
			receiveStatusCode = CONNECT_TIMEOUT;
		}
		catch (SocketTimeoutException e) {
			receiveStatusCode = SOCKET_TIMEOUT;
		}
		catch (IOException e) {
			receiveStatusCode = IOEXCEPTION;
		}

		finally {
			// 釋放連線
			httpRequest.abort();
		}

		return result;
	}

}
