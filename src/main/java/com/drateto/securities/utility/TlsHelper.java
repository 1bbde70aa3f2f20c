/*
 * Downloads a remote file list and, when it reports something newer than what is stored locally,
 * one listed file, on a background thread that has its own Looper. The constructor reads the
 * product ID and builds base URLs from the "cdn" preference, or from a fixed test server when the
 * test flag is set. download() picks the next base URL in rotation and starts a thread whose
 * handler processes GET_FILES, then optionally GET_PK, then EXIT, which quits the looper.
 * Timestamps kept in shared preferences, keyed by product ID, decide whether to fetch.
 * sendHttpRequest performs the GET, inflates raw deflate bodies and shows error dialogs, so the
 * context must be an Activity.
 */
package com.drateto.securities.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.widget.utility.DialogUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class TlsHelper {
	// 控制LOG用
	private static final boolean DEBUG = true;
	/**
	 * Message codes for DownloadHandler: fetch the list, fetch the listed file, and stop the
	 * looper.
	 */
	private static final int GET_FILES = 0;
	private static final int GET_PK = 1;
	private static final int EXIT = 2;

	private Context context;

	/**
	 * Base URLs built by getFilePath; stays null when neither the test flag nor a cdn value is
	 * set, and download() then does nothing.
	 */
	private String[] filePath;

	/**
	 * Uppercased into every base URL path, and used as the prefix of the preference keys.
	 */
	private String pid;

	private String userAgent;

	private String currentPath;

	/**
	 * Rotation position into filePath, kept within 0..length-1 by getHttpRequestUri.
	 */
	private int index;

	/**
	 * Handler bound to the download thread's Looper; DownloadHandler posts follow-up messages
	 * through it, and each download() call replaces it.
	 */
	private Handler handler;

	public TlsHelper(Context context) {

		this.context = context;
		// pid must be set before initial(), because getFilePath uppercases it into each URL.
		pid = ACCInfo.getInstance().getTPProdID();
		initial();
	}

	/**
	 * Works like compareTo on yyyyMMddHHmmss strings; an empty value sorts before a non-empty one,
	 * e.g. ("", "x") gives -1, and an unparseable pair is logged and treated as equal (0).
	 */
	private int compareDate(String date1, String date2) {
		if (TextUtils.isEmpty(date1) && !TextUtils.isEmpty(date2)) {
			return -1;
		} else if (TextUtils.isEmpty(date2) && !TextUtils.isEmpty(date1)) {
			return 1;
		} else if (date1.equals(date2)) {
			return 0;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				Date d1 = format.parse(date1);
				Date d2 = format.parse(date2);
				return d1.compareTo(d2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	private String[] getFilePath(String srcPath) {
		if (TextUtils.isEmpty(srcPath)) {
			return new String[0];
		} else {
			String[] paths = srcPath.split(",");
			String[] convertPaths = new String[paths.length];
			for (int i = 0; i < paths.length; i++) {
				String convertStr = "";
				String protocol = paths[i].substring(0,
						paths[i].startsWith("https://") ? 8 : 7);
				String hostIP = paths[i].substring(protocol.length());
				// Keeps the host up to and including the first slash; with no slash, indexOf gives
				// -1 and the host becomes empty.
				hostIP = hostIP.substring(0, hostIP.indexOf("/") + 1);
				convertStr += protocol + hostIP + "PCOMS/" + pid.toUpperCase()
						+ "/";
				convertPaths[i] = convertStr;
			}
			return convertPaths;
		}
	}

	/**
	 * Rejects empty names, absolute names (leading / or \), any colon, and any ".." segment under
	 * either separator: "a/../b" fails, "dir/pk.txt" passes.
	 */
	private static boolean isRelativeFileName(String name) {
		if (TextUtils.isEmpty(name) || name.startsWith("/")
				|| name.startsWith("\\") || name.indexOf(':') >= 0) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With three base URLs, successive calls return entries 0, 1, 2, 0.
	 */
	private String getHttpRequestUri() {
		String path = filePath[index % filePath.length];
		index = (index + 1) % filePath.length;
		return path;
	}

	/**
	 * The test-server flag takes precedence over cdn.
	 */
	private void initial() {
		index = 0;
		SharePreferenceManager spm = new SharePreferenceManager(context);
		spm.loadPreference();
		String cdn = spm.getString("cdn", null);
		boolean useTestServer = spm.contains("USE_TEST_NGINX_SERVER")
				&& spm.getBoolean("USE_TEST_NGINX_SERVER", false);
		if (useTestServer) {
			filePath = getFilePath("http://203.0.113.1:8508/android/");
		} else {
			if (!TextUtils.isEmpty(cdn)) {
				filePath = getFilePath(cdn);
				currentPath = filePath[index];
			}
		}

	}

	/**
	 * Posted to the UI thread because callers run on the download thread.
	 */
	private void showDialog(final String message) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtility.showSimpleAlertDialog(context, message).show();
			}
		});
	}

	/**
	 * Prepares a Looper on the new thread so that DownloadHandler handles messages there one at a
	 * time; loop() blocks until EXIT quits it.
	 */
	class DownloadRunnable implements Runnable {

		private final String uri;

		DownloadRunnable(String uri) {
			this.uri = uri;
		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new DownloadHandler();
			// 第一個請求在handler建立後才送出
			handler.sendMessage(handler.obtainMessage(GET_FILES, uri));
			Looper.loop();
		}

	}

	class DownloadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_FILES:
				String url = (String) msg.obj;
				// A trailing slash lets both FILES.TXT and the listed name be appended as
				// children.
				if (!url.endsWith("/")) {
					url += "/";
				}
				String filesUrl = url + "FILES.TXT";
				String text = sendHttpRequest(filesUrl);
				boolean isDowndloadPK = false;
				if (!TextUtils.isEmpty(text)) {
					String[] lines = text.split("\r?\n");
					if (lines != null && lines.length > 0) {
						String lastFileUpdateTime = lines[0];
						SharePreferenceManager spm = new SharePreferenceManager(
								context);
						spm.loadPreference();
						String localLastFileUpdateTime = spm.getString(
								pid + "_PK_FILE_DATE", "");
						// An empty stored time means nothing has been recorded yet, so a fetch is
						// considered.
						if (TextUtils.isEmpty(localLastFileUpdateTime)
								|| compareDate(localLastFileUpdateTime,
										lastFileUpdateTime) < 0) {
							isDowndloadPK = true;
						}

						if (isDowndloadPK && lines != null && lines.length > 1) {
							// The second line is ';'-separated: the date is at [0] and the file
							// name at [2]; more than three fields are required.
							String[] info = lines[1].split(";");
							if (info.length > 3) {
								String lastFileDate = info[0];
								String lastFileName = info[2];
								String localLastFileDate = spm.getString(pid
										+ "_PK_INFO_DATE", "");
								if (isRelativeFileName(lastFileName)
										&& (!TextUtils.isEmpty(lastFileDate)
										&& compareDate(localLastFileDate,
												lastFileDate) < 0)) {
									// Preferences are written before GET_PK runs; GET_PK reads the
									// name back from the _PK_INFO_NAME key.
									spm.putString(pid + "_PK_FILE_DATE",
											lastFileUpdateTime);
									spm.putString(pid + "_PK_INFO_DATE",
											lastFileDate);
									spm.putString(pid + "_PK_INFO_NAME",
											lastFileName);
									handler.sendMessage(handler.obtainMessage(
											GET_PK, url + lastFileName));
									// Returning here skips EXIT, so the looper stays alive for
									// GET_PK.
									return;
								}
							}
						}
					}
				}
				// Every path without a newer listed file ends the thread.
				handler.sendEmptyMessage(EXIT);
				break;
			case GET_PK:
				String urlStr = (String) msg.obj;
				if (TextUtils.isEmpty(urlStr)) {
					showDialog("GET_PK失敗，檔案不存在!");
					handler.sendEmptyMessage(EXIT);
				}
				String content = sendHttpRequest(urlStr);

				if (!TextUtils.isEmpty(content)) {
					SharePreferenceManager spm = new SharePreferenceManager(
							context);
					spm.loadPreference();
					// Falls back to "pk.txt" when no name is stored; the name is checked again
					// before saving.
					String fileName = spm.getString(pid + "_PK_INFO_NAME",
							"pk.txt");
					if (isRelativeFileName(fileName)) {
						IOUtility.saveFile(context, fileName, content.getBytes());
					}
				}

				handler.sendEmptyMessage(EXIT);
				break;
			case EXIT:
				// Ends Looper.loop() in DownloadRunnable so that the thread can finish.
				handler.getLooper().quit();
				break;
			}
		}

	}

	/**
	 * Each call starts a new thread and overwrites the shared handler field.
	 */
	public void download() {
		if (filePath == null || filePath.length == 0) {
			return;
		}
		new Thread(new DownloadRunnable(getHttpRequestUri())).start();
	}

	/**
	 * 下載指定網址的內容，必要時先解壓deflate再以字串回傳
	 */
	public String sendHttpRequest(String urlStr) {
		String text = null;
		// An empty URL returns "", while other failures return null; callers test both with
		// TextUtils.isEmpty.
		if (TextUtils.isEmpty(urlStr)) {
			showDialog("未指定連結，下載檔案失敗!");
			return "";
		}
		HttpURLConnection connection = null;
		InputStream istr = null;
		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type",
					"text/plain; charset=\"utf8\"");
			if (!TextUtils.isEmpty(userAgent))
				connection.setRequestProperty("User-Agent", userAgent);
			connection.connect(); // 建立與伺服器端連線
			istr = new BufferedInputStream(
					connection.getInputStream());
			Map<String, List<String>> connectionMap = connection
					.getHeaderFields();
			String[][] httpHeader = null;
			String contentEncoding = null;
			// Copies each header's first value for logging; the null-key entry (the status line)
			// is stored with its value on both sides, and Content-Encoding is matched
			// case-insensitively.
			if (connectionMap != null) {
				httpHeader = new String[connectionMap.size()][2];
				int index = 0;
				Iterator<Map.Entry<String, List<String>>> iterator = connectionMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, List<String>> entry = iterator.next();
					if (entry.getKey() == null) {
						httpHeader[index][0] = entry.getValue().get(0);
						httpHeader[index][1] = httpHeader[index][0];
					} else {
						httpHeader[index][0] = entry.getKey();
						httpHeader[index][1] = entry.getValue().get(0);
					}
					if (httpHeader[index][0].equalsIgnoreCase("Content-Encoding")) {
						contentEncoding = httpHeader[index][1];
					}
					if (DEBUG) {
						Logger.debug("HttpGet Header:" + httpHeader[index][0]
								+ "=" + httpHeader[index][1]);
					}
					index++;
				}
			}

			byte[] buffer = new byte[1024];
			int len = 0; // 讀入的資料長度
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole body is buffered in memory before the status code is checked.
			while ((len = istr.read(buffer, 0, buffer.length)) > -1) {
				baos.write(buffer, 0, len);
			}
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				if (contentEncoding != null
						&& contentEncoding.equalsIgnoreCase("deflate")) {
					ByteArrayInputStream bais = new ByteArrayInputStream(
							baos.toByteArray());
					baos.reset();
					// Inflater(true) expects raw deflate data with no zlib header.
					InflaterInputStream gIn = new InflaterInputStream(bais,
							new Inflater(true), 256);
					buffer = new byte[256];
					while ((len = gIn.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					gIn.close();
					bais.close();
				}

				text = IOUtility.readString(baos.toByteArray());
			} else {
				showDialog("下載檔案失敗[" + "(" + connection.getResponseCode()
						+ ")" + connection.getResponseMessage() + "]\r\n"
						+ urlStr);
			}

		} catch (Exception e) {
			// Timeouts and other exceptions are logged and shown, and text stays null.
			e.printStackTrace();
			showDialog("檔案下載異常；" + e.getMessage());
		} finally {
			// Runs on every path, closing the stream and disconnecting.
			if (istr != null) {
				try {
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return text;
	}
}
