/*
 * Downloads an image from a URL and saves it in the app's files directory. getPicFromUrl runs
 * SaveImageRunnable on a new thread but joins it at once, so the caller blocks until the download
 * ends and then reads the runnable's status flag.
 */
package com.drateto.securities.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BannerPicDownload {
	private Context context;
	private URL imageUrl;
	
	public BannerPicDownload(Context context) {
		this.context = context;
	}
	private String getExtension(String url) {
		if(url == null) {
			return "";
		}
		int lastDot = url.lastIndexOf(".");
		return (lastDot == -1)?"":url.substring(lastDot+1);
	}
	public boolean getPicFromUrl(String url, String fileName) {
		SaveImageRunnable saveImageRunnable = new SaveImageRunnable(url, fileName);
		Thread thread = new Thread(saveImageRunnable);
		thread.start();
		try {
			// join makes the status written by the worker thread visible here. An interrupt during
			// the wait returns false.
			thread.join();
			return saveImageRunnable.status;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}		
	}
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
			try {				
				imageUrl = new URL(url);
				URLConnection conn = imageUrl.openConnection();
				conn.setConnectTimeout(2000);
				conn.setReadTimeout(2000);
				InputStream is = conn.getInputStream();
				Bitmap bm;
				try {
					bm = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				String ext = getExtension(url);
				// The extension is whatever follows the last dot of the whole URL, compared
				// ignoring case. "x.jpg" and "x.JPEG" pass, but "x.png?v=2" gives "png?v=2" and is
				// rejected, as is any stream that doesn't decode to a bitmap; status then stays
				// false.
				if(bm == null || TextUtils.isEmpty(ext) || !(ext.toUpperCase().equals("PNG") || ext.toUpperCase().startsWith("JP"))) 
					return;
				// The saved name keeps the extension's original case, so "a.JPG" is saved with
				// ".JPG".
				File file = new File(context.getFilesDir().getPath() + File.separator + fileName + "." + ext);
				FileOutputStream os = new FileOutputStream(file);
				if(ext.toUpperCase().equals("PNG")) {
					bm.compress(Bitmap.CompressFormat.PNG, 90, os);
				} else {
					bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}
				os.flush(); 
				os.close();
				status = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
