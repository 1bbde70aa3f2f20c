/*
 * Sends one JSON request per sendRQ call as an HTTP POST to the URL given by setUrl, on a new
 * background thread, and reports the outcome on the main thread through connListener. post does
 * the network work and parses the reply into a BaseRSTel, then notifyListener picks onRSFail,
 * onRSLogout or onRSFinish. setUrl must be called before sendRQ, since the telegram name and the
 * target both come from url. The session cookie and the debug flag come from the HttpUtility
 * singleton.
 */
package com.drateto.securities.vote.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.HttpUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 電子投票連線：把請求 JSON 以 POST 送到 setUrl 的網址（最後一段為電文名稱，如 .../TDCC008），
 * 在背景執行，結果回到主執行緒通知 connListener：
 * 回傳代碼 8000（逾時登出）呼叫 onRSLogout，連線或格式錯誤呼叫 onRSFail，其餘呼叫 onRSFinish。
 */
public class ConnectionManager {
	private static final String TAG = "ConnectionManager";
	private static final String LOGOUT_CODE = "8000";
	private static final int TIMEOUT_MS = 30000;

	public ConnectionRSListener connListener;
	private String url = "";

	public void setUrl(String url) {
		this.url = url;
	}

	public void sendRQ(Context context, final String request) {
		// Takes the text after the last slash, e.g. ".../api/TDCC008" gives "TDCC008"; with no
		// slash lastIndexOf is -1 and the whole url is used.
		final String telName = url.substring(url.lastIndexOf('/') + 1);
		// Posting through a main-looper Handler means the listener runs on the UI thread and may
		// touch views.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseRSTel rs = null;
				String failMessage = null;
				try {
					rs = post(telName, request);
				} catch (Exception e) {
					// Any exception, including a reply that BaseRSTel cannot parse, leaves rs null
					// so the listener gets this fixed message.
					failMessage = "連線失敗，請稍後再試";
				}
				final BaseRSTel result = rs;
				final String message = failMessage;
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyListener(result, message);
					}
				});
			}
		}).start();
	}

	private void notifyListener(BaseRSTel rs, String failMessage) {
		// With no listener set, the result is dropped.
		if (connListener == null) {
			return;
		}
		if (rs == null) {
			connListener.onRSFail(failMessage);
		} else if (LOGOUT_CODE.equals(rs.returnCode)) {
			connListener.onRSLogout(rs.returnMsg + "(" + rs.returnCode + ")");
		} else {
			connListener.onRSFinish(rs);
		}
	}

	private BaseRSTel post(String telName, String request) throws Exception {
		HttpUtility http = HttpUtility.getInstance();
		if (http.isDebug()) {
			Log.d(TAG, "RQ " + url + " " + request);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		String session = http.getSession();
		if (session.length() > 0) {
			// A session such as "abc" is sent as "JSESSIONID=abc"; one already containing
			// JSESSIONID is sent unchanged.
			conn.setRequestProperty("Cookie", session.contains("JSESSIONID") ? session : "JSESSIONID=" + session);
		}
		try {
			OutputStream out = conn.getOutputStream();
			try {
				out.write(request.getBytes("UTF-8"));
			} finally {
				out.close();
			}

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try {
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
			} finally {
				in.close();
			}
			String response = buffer.toString("UTF-8");
			if (http.isDebug()) {
				Log.d(TAG, "RS " + telName + " " + response);
			}
			List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
			return new BaseRSTel(telName, response, cookies);
		} finally {
			conn.disconnect();
		}
	}
}
