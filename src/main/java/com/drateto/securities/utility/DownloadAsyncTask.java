/*
 * Downloads one http or https URL to a local file on a background thread. The main thread holds a
 * partial wake lock and shows an optional progress dialog from onPreExecute until onPostExecute or
 * onCancelled. Progress is reported as a 0 to MAX percentage. doInBackground returns null on
 * success and a non-empty error string on failure, and onPostExecute passes the file to onComplete
 * only in the null or empty case. onFailed with FAILED is called on the worker thread inside
 * doInBackground, while the other listener callbacks run on the main thread.
 */
package com.drateto.securities.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * The input is params[0], the URL, plus an optional params[1], a file name. Progress values are
 * percentages, and the result is an error text, or null when the download succeeded or was
 * cancelled.
 */
public class DownloadAsyncTask extends AsyncTask<String,Integer,String>{

	/**
	 * Published progress values run from 0 to this value because doInBackground scales bytes by
	 * 100.
	 */
	public final static int MAX = 100;
	enum ConnType{
		Http,
		Https
	}
	/**
	 * FAILED and CANCEL are the error codes passed to onFailed; CANCEL comes only from
	 * onCancelled.
	 */
	public interface OnDownloadListener{
		void onProgress(int max,int current);
		void onComplete(File downloaded);
		void onFileCreated(File output);
		void onFailed(int error,String message);
		public final static int FAILED = 1;
		public final static int CANCEL = 2;
	}
	
	private Context context;
	private ProgressDialog mProgressDialog;
	private OnDownloadListener mListener;
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Set in doInBackground and read in onPostExecute; it stays null if the task failed before the
	 * target file was chosen.
	 */
	private File mDownloadFile;
	public DownloadAsyncTask(Context context,OnDownloadListener listener)
	{
		this(context,null,listener);
	}
	public DownloadAsyncTask(Context context,ProgressDialog progressDialog,OnDownloadListener listener)
	{
		this.context = context;
		this.mProgressDialog = progressDialog;
		mListener = listener;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The wake lock is taken before any work, so the device can keep running with the screen
		// off; onPostExecute or onCancelled must release it.
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();
		if(mProgressDialog != null)
		{
			mProgressDialog.show();
		}
		if(mListener != null)
		{
			mListener.onProgress(MAX, 0);
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		InputStream input = null;
		String file = "",fileName = null;
		ConnType type = ConnType.Http;
		// When params[1] is missing, fileName stays null and TPUtil.getFileNameFromUrl gets null
		// as its second argument.
		if(params.length > 1)
		{
			fileName = params[1];
		}
		if(TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileName))
		{
			if(params[0].lastIndexOf(".") > 0)
			{
				String suffix = params[0].substring(params[0].lastIndexOf("."));
				fileName = suffix;
			}
		}
		file = TPUtil.getFileNameFromUrl(params[0],fileName);
		URLConnection mConnection = null;
		OutputStream output = null;
		try{
			URL mURLConnection = new URL(params[0]);
			if(mURLConnection.getProtocol().equalsIgnoreCase("https"))
			{
				type = ConnType.Https;
				mConnection =mURLConnection.openConnection();
			}else if(mURLConnection.getProtocol().equalsIgnoreCase("http"))
			{
				mConnection =mURLConnection.openConnection();
			}
			else
			{
				throw new UnsupportedOperationException("Download only support http or https protocol!");
			}
			// The response code is read right after connecting so that error responses stop here,
			// before any file is created.
			mConnection.connect();
			String error = getErrorMessage(mConnection,type);
			// A non-OK response is returned here and the body is not downloaded.
			if(!TextUtils.isEmpty(error))
			{
				if(mListener != null)
				{
					mListener.onFailed(OnDownloadListener.FAILED,error);
				}
				return error;
			}
			// getContentLength returns -1 when the server sends no length, and in that case the
			// loop writes the data but publishes no progress.
			int length = mConnection.getContentLength();
			input = mConnection.getInputStream();
			mDownloadFile = null;
			// External storage is used only when it is reported mounted; otherwise the app cache
			// directory is used.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File dir = context.getCacheDir();
				if(!dir.exists())
				{
					dir.mkdirs();
				}
				mDownloadFile = new File(dir,file);
			}else
			{
				mDownloadFile = new File(TPUtil.getExternalStorageDirectory()+file);
			}
			if(mListener != null)
			{
				// The listener gets the File before the FileOutputStream opens it, so it may not
				// exist on disk yet.
				mListener.onFileCreated(mDownloadFile);
			}
			output = new FileOutputStream(mDownloadFile);
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			// Reads in 4096-byte chunks. With a length of 8192, the first chunk publishes
			// 4096*100/8192 = 50 and the second publishes 100.
			while ((count = input.read(data)) != -1) {
				// A cancelled task returns null here, and the finally block still closes both
				// streams and disconnects.
				if (isCancelled()) {
					input.close();
					return null;
				}
				total += count;
				if (length > 0)
				{
					// total is a long, so total * 100 does not overflow on files over about 21 MB
					// before the division.
					publishProgress((int) (total * 100 / length));
				}
				output.write(data, 0, count);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			if(mListener != null){
				mListener.onFailed(OnDownloadListener.FAILED, e.getMessage());
			}
			// e.getMessage() can be null, so toString() is used to keep the result non-empty and
			// stop onPostExecute from calling onComplete.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
		finally
		{
			if(output != null)
			{
				try{
					output.close();
				}catch (IOException ioe) {
				}
			}
			if(input != null)
			{
				try{
					input.close();
				}catch(IOException ioe){}
			}
			if(mConnection != null)
			{
				disconnect(mConnection, type);
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(String result) {
		mWakeLock.release();
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
		// A null or empty result means success; error results were already sent to onFailed in
		// doInBackground.
		if(mListener != null && TextUtils.isEmpty(result))
		{
			mListener.onComplete(this.mDownloadFile);
		}
	}

	/**
	 * The cast matches the protocol checked in doInBackground, where https URLs give an
	 * HttpsURLConnection.
	 */
	private void disconnect(URLConnection mConnection,ConnType type) {
		if(type == ConnType.Http)
		{
			HttpURLConnection mHttpURLConnection = (HttpURLConnection)mConnection;
			mHttpURLConnection.disconnect();
		}
		else
		{
			HttpsURLConnection mHttpURLConnection = (HttpsURLConnection)mConnection;
			mHttpURLConnection.disconnect();
		}
		
		
	}
	/**
	 * Returns "" only for HTTP 200, so any other code, including other 2xx codes, counts as a
	 * failure. If reading the status throws, it returns a fixed message instead, for example
	 * "Server returned HTTP 404 Not Found" becomes that message.
	 */
	private String getErrorMessage(URLConnection mConnection,ConnType type) {
		String msg = "";
		try {
			if(type == ConnType.Http)
			{
				HttpURLConnection mHttpURLConnection = (HttpURLConnection)mConnection;
				if(mHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					msg = "Server returned HTTP " + mHttpURLConnection.getResponseCode()  + " "+ mHttpURLConnection.getResponseMessage();
				}
			}
			else
			{
				HttpsURLConnection mHttpsURLConnection = (HttpsURLConnection)mConnection;
				if(mHttpsURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					msg = "Server returned HTTP " + mHttpsURLConnection.getResponseCode() + " "+ mHttpsURLConnection.getResponseMessage();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = "error unknow code!";
		}
		return msg;
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Max and determinate mode are set on every update, so a dialog that starts out
		// indeterminate switches over on the first update.
		if(mProgressDialog != null)
		{
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(MAX);
			mProgressDialog.setProgress(progress[0]);
		}
		if(mListener != null)
		{
			mListener.onProgress(MAX, progress[0]);
		}
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// onPostExecute is not called after a cancel, so the wake lock is released here
		if(mWakeLock != null && mWakeLock.isHeld())
		{
			mWakeLock.release();
		}
		if(mListener != null)
		{
			mListener.onFailed(OnDownloadListener.CANCEL, "下載中止!");
		}
	}
}
