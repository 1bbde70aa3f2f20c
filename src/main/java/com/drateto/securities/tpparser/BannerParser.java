/*
 * Fetches a JSON banner manifest by HTTP POST. When its version differs from the one stored in
 * shared preferences, it downloads each banner's phone, vertical-pad and horizontal-pad images
 * into the app's files directory and stores their click URLs under matching keys. JSParser runs
 * the POST on a worker thread and joins it. It then calls getPicFromUrl for each image, which runs
 * a SaveImageRunnable on its own thread and joins that too, so the caller waits for every
 * download. Response text and image URL live in instance fields that those threads write.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser {
	private int count = 0;

	private Context context;
	/**
	 * Reset to empty on each JSParser call and filled by the worker thread. If the request fails
	 * it stays empty, the JSONObject constructor throws JSONException, and JSParser returns 0.
	 */
	private String responseText = "";
	private HttpClient myClient = null;
	private HttpPost myConnection = null;
	private HttpResponse response;
	private InputStream inputStream = null;
	private URL imageUrl = null;
	private BufferedInputStream bis = null;
	private ByteArrayOutputStream out = null;
	private CountDownLatch latch;

	public BannerParser(Context context) {
		this.context = context;
	}

	/**
	 * 用分割"."的方法獲取檔案副檔名
	 * @param url
	 * @return 副檔名(不含'.')
	 */
	private String getExtension(String url) {
		if (url == null) {
			return "";
		}
		int dotIndex = url.lastIndexOf(".");
		if (dotIndex == -1) {
			return "";
		} else {
			return url.substring(dotIndex + 1);
		}
	}

	/**
	 * Returns true only when the runnable got as far as writing the file. An interrupt while
	 * waiting reports failure.
	 */
	private boolean getPicFromUrl(String url, String index) {
		// Download and save the picture on a separate thread
		SaveImageRunnable saveImageRunnable = new SaveImageRunnable(url, index);
		Thread getUrlThread = new Thread(saveImageRunnable);
		getUrlThread.start();
		try {
			// Wait until the Thread is complete, so the result of the download is known.
			getUrlThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return saveImageRunnable.status;
	}

	/**
	 * 關閉FileOutputStream，關閉失敗時只印出例外
	 * @param fos
	 */
	public static void safeClose(FileOutputStream fos) {
		if (fos != null)
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Returns the count stored in preferences. After a fresh download this is the number of fully
	 * saved groups. With an unchanged version it is the count from an earlier call. On any
	 * JSONException, including an empty response, it is 0.
	 */
	public int JSParser(String url) {
		String ext = ""; // the picture extension, ex: jpg, jpeg, png, gif...
		responseText = "";
		myClient = new DefaultHttpClient();
		myConnection = new HttpPost(url);
		BasicHttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 2000; // 2 sec timeout
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 2000; // 2 sec timeout
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// The first client is shut down and replaced by one carrying the 2-second timeouts; the
		// HttpPost built above is reused with it.
		myClient.getConnectionManager().shutdown();
		myClient = new DefaultHttpClient(httpParameters);
		// Use new runnable to run the get request connection, and get the correct get
		// request output.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					response = myClient.execute(myConnection);
					responseText = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
		try {
			// Wait until the Thread is complete, can't leave runnable to make the Action.In
			// this case that means the response string won't be parsed to JSON.
			thread.join();
		} catch (InterruptedException e) {
			// Parsing still goes ahead with whatever responseText holds at this point.
			e.printStackTrace();
		}
		myClient.getConnectionManager().shutdown();
		try {
			JSONObject json = new JSONObject(responseText);
			String version = json.getString("version");
			SharePreferenceManager spm = new SharePreferenceManager(context);
			spm.loadPreference();
			// 確認是否為最新banner
			if(version != null && !spm.getString("BANNER_VERSION", "").equals(version)) {
				JSONArray bannerArray = new JSONArray(json.getString("banner"));
				// index為此次真實更新圖片組數
				int index = 0;
				for (int i = 0; i < bannerArray.length(); i++) { // 一組banner內包含手機、橫板、直板三個圖跟一個url
					boolean exceptionFlag = false;
					String imageStringPhone = bannerArray.getJSONObject(i).getString("phone");
					if(getPicFromUrl(new JSONObject(imageStringPhone).getString("image_url"), index + "_phone")) {
						spm.putString(index + "_phone", new JSONObject(imageStringPhone).getString("click_url"));
					} else {
						// 手機、橫版、直版圖有一個下載失敗就不更新
						exceptionFlag = true;
					}

					String imageStringPadV = bannerArray.getJSONObject(i).getString("pad_V");
					if(getPicFromUrl(new JSONObject(imageStringPadV).getString("image_url"),index + "_pad_V")) {
						spm.putString(index + "_pad_V", new JSONObject(imageStringPadV).getString("click_url"));
					} else {
						// 手機、橫版、直版圖有一個下載失敗就不更新
						exceptionFlag = true;
					}

					String imageStringPadH = bannerArray.getJSONObject(i).getString("pad_H");
					if(getPicFromUrl(new JSONObject(imageStringPadH).getString("image_url"),index + "_pad_H")) {
						spm.putString(index + "_pad_H", new JSONObject(imageStringPadH).getString("click_url"));
					} else {
						// 手機、橫版、直版圖有一個下載失敗就不更新
						exceptionFlag = true;
					}

					// 手機、橫版、直版都沒有下載失敗才計入組數
					if(!exceptionFlag) {
						index++;
					}

					// 無論手機、橫板、直板圖是否有下載失敗，最後要指定之後介面要用哪種板型，則擇一抓取為主
					ext = getExtension(new JSONObject(imageStringPadH).getString("image_url"));
				}
				spm.putInt("BANNER_COUNT", index);
				spm.putString("fileExtension", ext);
				// Saved only when every group succeeded. With 3 groups and index 2 it is not
				// saved, so the next call downloads all of them again.
				if (index == bannerArray.length()) {
					spm.putString("BANNER_VERSION", version); // 記錄最新版本
				}
			}
			return spm.getInt("BANNER_COUNT", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	// 下載圖片並存成檔案
	class SaveImageRunnable implements Runnable {
		private String url;
		private String fileName;
		public boolean status = false;

		public SaveImageRunnable(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			FileOutputStream fos = null;
			try {
				imageUrl = new URL(url);
				URLConnection conn = imageUrl.openConnection();
				conn.setConnectTimeout(2000); // same 2 sec timeouts as the JSON request
				conn.setReadTimeout(2000);
				InputStream is = conn.getInputStream();
				Bitmap bm;
				try {
					bm = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				String ext = getExtension(url);
				// 確保bitmap與副檔名都正確
				if(bm == null || TextUtils.isEmpty(ext) || (!ext.toUpperCase().equals("PNG") && !ext.toUpperCase().startsWith("JP"))) { // PNG or JPG or JPEG
					return;
				}

				// Saved as <files dir>/<fileName>.<ext>, e.g. "0_pad_H.png", replacing any earlier
				// file of that name.
				File f = new File(context.getFilesDir().getPath() + File.separator + fileName + "." + ext);
				fos = new FileOutputStream(f);
				if(ext.toUpperCase().equals("PNG")) {
					// The bitmap is re-encoded, not copied byte for byte; PNG ignores the quality
					// 90 and JPEG uses it.
					bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
				} else {
					bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				}

				fos.flush();
				fos.close();
				// 下載完到此完整表示下載成功
				status = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally { // 結束此次資源
				if (fos != null) {
					safeClose(fos);
				}
			}
		}
	}
}
