/*
 * Downloads one document on a background thread into app storage and, on the UI thread, hands the
 * file to TPUtil.openFile or shows a toast. The params are URL, optional User-Agent and optional
 * Content-Disposition; type 0 adds the vote session cookie, and subclasses change only
 * defaultMimeType.
 */
package com.drateto.securities.vote.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.drateto.securities.utility.TPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下載網頁上的文件（議事資料、公告）後以其他程式開啟。
 * execute(網址, User-Agent, Content-Disposition)；type 0 帶電子投票的 session cookie。
 */
public class DownloadDOC extends AsyncTask<String, Void, File> {
	protected final Context context;
	protected final Activity activity;
	private final int type;

	public DownloadDOC(Context context, Activity activity, int type) {
		this.context = context;
		this.activity = activity;
		this.type = type;
	}

	/** 沒有副檔名時使用的 MIME */
	protected String defaultMimeType() {
		return "application/msword";
	}

	@Override
	protected File doInBackground(String... params) {
		String url = params[0];
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (params.length > 1 && params[1] != null) {
				conn.setRequestProperty("User-Agent", params[1]);
			}
			String session = HttpUtility.getInstance().getSession();
			// Any type other than 0, or an empty session, sends no cookie.
			if (type == 0 && session.length() > 0) {
				conn.setRequestProperty("Cookie", session.contains("JSESSIONID") ? session : "JSESSIONID=" + session);
			}
			String disposition = params.length > 2 ? params[2] : null;
			// The name comes from the disposition header or the URL; the default MIME picks the
			// extension when neither gives one.
			String name = URLUtil.guessFileName(url, disposition, defaultMimeType());
			// getExternalFilesDir can return null when external storage is unavailable; then
			// internal files are used.
			File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
			// A file of the same name is overwritten by the new download.
			File file = new File(dir, name);
			InputStream in = null;
			OutputStream out = null;
			try {
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} finally {
				try { if (out != null) out.close(); } catch (Exception ignored) { }
				try { if (in != null) in.close(); } catch (Exception ignored) { }
				conn.disconnect();
			}
			return file;
		} catch (Exception e) {
			// Any failure, including a failed connect or write, returns null so onPostExecute
			// shows the download-failed toast.
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			Toast.makeText(context, "檔案下載失敗", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			TPUtil.openFile(activity, file);
		} catch (Exception e) {
			Toast.makeText(context, "沒有可開啟此檔案的程式：" + file.getName(), Toast.LENGTH_LONG).show();
		}
	}
}
