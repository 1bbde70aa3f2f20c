/*
 * Downloads a product's file lists and the files they name, keeping a version stamp per file in
 * app storage so that only changed files are fetched again. init() starts flow() on a new thread,
 * and flow() requests either a list or the next out-of-date listed file. The request goes over
 * HTTP (sendGetFileHttp with a random server, or sendGetFileCommand against F_URL) or as a command
 * through the telegram sender. Replies come back through the two HttpCallback fields into
 * handleGetFileCallback, or into onGetFileCallback, which parse lists into files, store content
 * and stamps, advance filesIndex and call flow() again. The shared status field drives the loop,
 * and progress and errors go to the INotification or to FlowManager.
 */
package com.drateto.loginflow;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.loginflow.FlowAssist.HttpCallback;
import com.drateto.loginflow.FlowAssist.Logger;
import com.drateto.loginflow.FlowAssist.TelegramCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GetTPFiles implements TelegramCallback
{
	/**
	 * Values for Message.what handed to the INotification: 0 carries an exit text in obj, 1 a
	 * dialog text, 2 shows progress with a text, and 3 stops progress.
	 */
	public static final int GTPF_DIALOG_EXIT		= 0;
	public static final int GTPF_DIALOG_MESSAGE		= 1;
	public static final int GTPF_SHOW_PROGRESS		= 2;
	public static final int GTPF_STOP_PROGRESS		= 3;
	
	/**
	 * Global switch: when true, init() builds urlList and flow() fetches through sendGetFileHttp;
	 * when false, flow() sends telegram commands instead.
	 */
	public static boolean new_getfiles = false;
	
	/**
	 * Called on whichever thread runs flow() or a reply callback, including the worker thread
	 * started by init().
	 */
	public interface INotification
	{
		void notification(Message message);
	}
	
	private Thread thread;
	private FlowSettings settings;
	
	private Context context;
	private String directoryName;
	private String tp;
	private INotification notification;
	/**
	 * One row per listed file: [0] is the version stamp from the list line and [1] the file name;
	 * rebuilt each time a list is parsed.
	 */
	private String[][] files;
	/**
	 * Row that is being downloaded or checked next; flow() moves it to the first out-of-date row,
	 * and the save handlers step it past each stored file.
	 */
	private int filesIndex = 0;
	/**
	 * Current step of the download state machine as a FlowState constant; volatile because it is
	 * written both from the thread started in init() and from the reply callbacks.
	 */
	private volatile int status;
	/**
	 * Name shown in the NO_FILE_OR_OPEN and SERVER_NO_RETURN_FILE_CONTENT messages; each request
	 * sets it.
	 */
	private String currentFileName;
	/**
	 * Server base URLs for the HTTP path, copied from settings.GETFILES_URLs in init();
	 * httpCallback removes a server after it fails, and a null list makes sendGetFileHttp fall
	 * back to sendGetFileCommand.
	 */
	List<String> urlList;

	private byte[] mFileVersion;

	private String mUrl;
	/**
	 * Name with extension of the file in flight; both HTTP callbacks report it, and mHttpCallback
	 * matches zip entry names against it.
	 */
	private String mFilename;
	/**
	 * Server base chosen for the request in flight; httpCallback removes exactly this entry from
	 * urlList on failure.
	 */
	private String current_Url;
	/**
	 * Directory of the request in flight, reused when httpCallback retries the file on another
	 * server.
	 */
	private String mDir;
	
	/**
	 * tp is upper-cased, so "abc" asks for list "ABC_FILES.txt". Registering this object as the
	 * telegram callback routes command replies to onGetFileCallback, and the "web" folder is
	 * created up front as the target of unZip.
	 */
	public GetTPFiles(Context context, INotification notification, String directoryName, String tp)
	{
		this.settings = FlowManager.getInstance().getSettings();
		
		this.context = context;
		this.notification = notification;
		this.directoryName = directoryName;
		this.tp = tp.toUpperCase();
		this.status = FlowState.GET_FILES;
		FlowManager.getInstance().getTelegramSender().setTelegramCallback(this);
		
		File folder = context.getFileStreamPath("web");
		if (!folder.exists())
		{
			folder.mkdirs();
		}
	}

	/**
	 * Reply handler for the direct F_URL requests of sendGetFileCommand: a body is reported as
	 * status 1 and an exception as status 2, both for mFilename.
	 */
	private HttpCallback mHttpCallback = new HttpCallback() {
		@Override
		public void onHttpCallback(String url, byte[] data) {

			// Anything but a .zip request arrives zipped; pull out the entry with the requested name
			if (!mFilename.endsWith(".zip"))
			{
				try
				{
					// If no entry matches mFilename, or the bytes are not a readable zip, data
					// stays as received and is passed on unchanged.
					ByteArrayInputStream tmp = new ByteArrayInputStream(data);
					ZipInputStream zipIn = new ZipInputStream(tmp);

					ZipEntry zipEntry = null;
					while((zipEntry = zipIn.getNextEntry()) != null)
					{
						if (!zipEntry.isDirectory())
						{
							String filename = zipEntry.getName();

							if (filename.equals(mFilename))
							{
								ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int byteCount = 0;
								while ((byteCount = zipIn.read(buffer)) != -1)
								{
									bufferOut.write(buffer, 0, byteCount);
									bufferOut.flush();
								}
								data = bufferOut.toByteArray();

								break;
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			handleGetFileCallback(mFilename, (byte) 1, mFileVersion, data);
		}

		@Override
		public void onHttpException(String url, String errmsg) {
			
			handleGetFileCallback(mFilename, (byte) 2, mFileVersion, null);
		}
	};

	/**
	 * Drives the HTTP side of the state machine. In a list state it parses the list or moves on to
	 * the next list; in a *_FILE_LIST state it stores one downloaded file. Status 0 advances like
	 * an empty list, 1 carries data and 2 is a failure.
	 */
	private void handleGetFileCallback(String fileName, byte status, byte[] version, byte[] file)
	{
		if (this.status == FlowState.GET_VERSION_FILES || this.status == FlowState.GET_COMMON_FILES
			|| this.status == FlowState.GET_AGREE_FILES || this.status == FlowState.GET_SHARE_FILES
			|| this.status == FlowState.GET_FILES)
		{
			Logger.debug("status==" + this.status + "==" + status + "==" + fileName);
			if (status == 0)
			{
				// Lists are taken in the order VERSION, COMMON, AGREE, SHARE and finally the
				// product's own FILES; after FILES the flow is complete and FlowManager is asked
				// to load settings.
				if (this.status == FlowState.GET_VERSION_FILES)
				{
					this.status = FlowState.GET_COMMON_FILES;
					flow();
				}
				else if (this.status == FlowState.GET_COMMON_FILES)
				{
					this.status = FlowState.GET_AGREE_FILES;
					flow();
				}
				else if (this.status == FlowState.GET_AGREE_FILES)
				{
					this.status = FlowState.GET_SHARE_FILES;
					flow();
				}
				else if (this.status == FlowState.GET_SHARE_FILES)
				{
					this.status = FlowState.GET_FILES;
					flow();
				}
				else
				{
					this.status = FlowState.GET_FILES_COMPLETE;
					FlowManager.getInstance().notifyStatusAction(new FlowState(FlowState.ACTION_LOAD_SETTING));
				}
			}
			else if (status == 1)
			{
				// Each list's own version stamp is stored under this key.
				String cacheVersionFileName;

				if (this.status == FlowState.GET_VERSION_FILES)
				{
					cacheVersionFileName = "VERSION_FILES_Version";
				}
				else if (this.status == FlowState.GET_COMMON_FILES)
				{
					cacheVersionFileName = "COMMON_FILES_Version";
				}
				else if (this.status == FlowState.GET_AGREE_FILES)
				{
					cacheVersionFileName = "AGREE_FILES_Version";
				}
				else if (this.status == FlowState.GET_SHARE_FILES)
				{
					cacheVersionFileName = "SHARE_FILES_Version";
				}
				else
				{
					cacheVersionFileName = "FILES_Version";
				}
				
				// Content that cannot be decoded triggers notifyExit, but execution goes on with
				// "NoData", so the stamp is stored and the next list is taken.
				String content = "NoData";
				try
				{
					content = DBUtility.readString(file);
					if (TextUtils.isEmpty(content))
					{
						content = "NoData";
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					FlowManager.getInstance().notifyExit(settings.getMessage(
							"SERVER_NO_RETURN_FILE_CONTENT", cacheVersionFileName));
				}

				// An empty list counts as "NoData": its stamp is stored and the flow moves on
				// without downloading anything.
				if (content.equals("NoData"))
				{
					DBUtility.saveFile(settings.context, cacheVersionFileName, version);
					
					if (this.status == FlowState.GET_VERSION_FILES)
					{
						this.status = FlowState.GET_COMMON_FILES;
						flow();
					}
					else if (this.status == FlowState.GET_COMMON_FILES)
					{
						this.status = FlowState.GET_AGREE_FILES;
						flow();
					}
					else if (this.status == FlowState.GET_AGREE_FILES)
					{
						this.status = FlowState.GET_SHARE_FILES;
						flow();
					}
					else if (this.status == FlowState.GET_SHARE_FILES)
					{
						this.status = FlowState.GET_FILES;
						flow();
					}
					else
					{
						this.status = FlowState.GET_FILES_COMPLETE;
						FlowManager.getInstance().notifyStatusAction(new FlowState(FlowState.ACTION_LOAD_SETTING));
					}
				}
				else
				{
					String[] lines = content.split("\r\n");
					int count = 0;
					int version_pos = 0;
					if (lines.length > 0 && lines[0].indexOf("@") > -1)
					{
						version_pos = 1;
					}
					else if (lines.length > 1 && lines[1].indexOf("@") > -1)
					{
						version_pos = 2;
						if (version == null)
							version = DBUtility.readBytes(lines[0]);
					}
					else if ((lines.length > 1) && (lines[1].indexOf(";") > -1))
					{
						if (this.status == FlowState.GET_COMMON_FILES)
						{
							version_pos = 0;
							if (version == null)
								version = DBUtility.readBytes(lines[0]);
						}
						else
						{
							version_pos = 1;
							if (version == null)
								version = DBUtility.readBytes(lines[0]);
						}
					}
					// Each row "stamp;x;name" keeps fields 0 and 2, so "v7;x;main.js" becomes
					// {"v7", "main.js"}; field 1 is ignored.
					files = new String[lines.length - version_pos][2];
					for (int i = version_pos; i < lines.length; i++)
					{
						String[] words = lines[i].split(";");
						files[count][0] = words[0];
						files[count][1] = words[2];
						count++;
					}
					// The matching *_FILE_LIST state makes the following replies count as file
					// downloads for these rows.
					if (this.status == FlowState.GET_VERSION_FILES)
					{
						this.status = FlowState.GET_VERSION_FILE_LIST;
					}
					else if (this.status == FlowState.GET_COMMON_FILES)
					{
						this.status = FlowState.GET_COMMON_FILE_LIST;
					}
					else if (this.status == FlowState.GET_AGREE_FILES)
					{
						this.status = FlowState.GET_AGREE_FILE_LIST;
					}
					else if (this.status == FlowState.GET_SHARE_FILES)
					{
						this.status = FlowState.GET_SHARE_FILE_LIST;
					}
					else
					{
						this.status = FlowState.GET_FILE_LIST;
					}
					// The list's stamp is saved before any of its files are fetched.
					DBUtility.saveFile(settings.context, cacheVersionFileName, version);
					flow();
				}
			}
			else if (status == 2)
			{
				// A failed VERSION list skips to COMMON and a failed AGREE list skips to SHARE; a
				// failure on any other list ends the flow through notifyExit.
				if (this.status == FlowState.GET_VERSION_FILES)
				{
					this.status = FlowState.GET_COMMON_FILES;
					flow();
				}
				else if (this.status == FlowState.GET_AGREE_FILES)
				{
					this.status = FlowState.GET_SHARE_FILES;
					flow();
				}
				else
				{
					FlowManager.getInstance().notifyExit(settings.getMessage(
						"NO_FILE_OR_OPEN", currentFileName));
				}
			}
		}
		else if (this.status == FlowState.GET_VERSION_FILE_LIST
			|| this.status == FlowState.GET_COMMON_FILE_LIST
			|| this.status == FlowState.GET_AGREE_FILE_LIST
			|| this.status == FlowState.GET_FILE_LIST
			|| this.status == FlowState.GET_SHARE_FILE_LIST)
		{
			Logger.debug("status==" + this.status + "==" + status + "==" + fileName);
			// Any failed download ends the flow, as does a success that carries no data.
			if (status == 2)
			{
				FlowManager.getInstance().notifyExit(settings.getMessage(
						"NO_FILE_OR_OPEN", currentFileName));
			}
			else if (status == 0 || status == 1)
			{
				if (file == null)
				{
					FlowManager.getInstance().notifyExit(settings.getMessage(
							"SERVER_NO_RETURN_FILE_CONTENT", currentFileName));
					return;
				}
				// The local name and stamp key depend on the list. Row {"v3","style.css"} in
				// COMMON is saved as "common_style.css" with its stamp under
				// "common_style.css_Version", and AGREE inserts the product ID. FILES and SHARE
				// keep the bare name, though SHARE prefixes the stamp key with "share_".
				String filePath = this.files[filesIndex][1];
				String packVersion;
				if (this.status == FlowState.GET_VERSION_FILE_LIST)
				{
					packVersion = "version_" + this.files[filesIndex][1] + "_Version";
					filePath = "version_" + this.files[filesIndex][1];
				}
				else if(this.status == FlowState.GET_COMMON_FILE_LIST)
				{
					packVersion = "common_" + this.files[filesIndex][1] + "_Version";
					filePath = "common_" + this.files[filesIndex][1];
				}
				else if(this.status == FlowState.GET_AGREE_FILE_LIST)
				{
					packVersion = "agree_" + settings.prodID + "_" + this.files[filesIndex][1] + "_Version";
					filePath = "agree_" + settings.prodID + "_" + this.files[filesIndex][1];
				}
				else if(this.status == FlowState.GET_FILE_LIST)
				{
					packVersion = this.files[filesIndex][1] + "_Version";
				}
				else
				{
					packVersion = "share_" + this.files[filesIndex][1] + "_Version";
				}

				boolean saved = true;
				// Zip packages are unpacked into the "web" folder instead of being stored under
				// filePath.
				if (filePath.endsWith(".zip"))
				{
					saved = unZip(settings.context, file);
				}
				else
				{
					DBUtility.saveFile(settings.context, filePath, file);
				}

				// a package that failed to unpack keeps its old version, so it is fetched again
				if (saved)
				{
					DBUtility.saveFile(settings.context, packVersion, DBUtility.readBytes(this.files[filesIndex][0]));
				}
				
				// Stepping past the row and calling flow() again requests the next out-of-date
				// file.
				filesIndex++;
				flow();
			}
		}
	}

	/**
	 * Unpacks every entry of data into the "web" folder and returns false on the first exception;
	 * entries written before it stay on disk. Names containing "../", or whose canonical path does
	 * not start with the folder's, are skipped. A file entry whose parent folder was not made by
	 * an earlier directory entry makes FileOutputStream throw, which also returns false.
	 */
	private boolean unZip(Context context, byte[] data)
	{
		try
		{
			int bufSize = 1024;
			File folder = context.getFileStreamPath("web");
			String folderCanonicalPath = folder.getCanonicalPath();

			ByteArrayInputStream tmp = new ByteArrayInputStream(data);
			ZipInputStream zipIn = new ZipInputStream(tmp);

			ZipEntry zipEntry = null;
			while((zipEntry = zipIn.getNextEntry()) != null)
			{
				String filename = zipEntry.getName();
				if (filename.contains("../"))
				{
					continue;
				}

				File newFile = new File(folder, filename);
				String newFileCanonicalPath = newFile.getCanonicalPath();
				if (!newFileCanonicalPath.startsWith(folderCanonicalPath))
				{
					continue;
				}

				if(true == zipEntry.isDirectory())
				{
					File dir = new File(folder, filename);
					if (dir.exists() == false)
					{
						dir.mkdirs();
					}
				}
				else
				{
					File file = new File(folder.getAbsolutePath(), filename);

					FileOutputStream fileOut = new FileOutputStream(file);
					try
					{
						byte[] buffer = new byte[bufSize];
						int byteCount = 0;
						while ((byteCount = zipIn.read(buffer)) != -1)
						{
							fileOut.write(buffer, 0, byteCount);
							fileOut.flush();
						}
					}
					finally
					{
						fileOut.close();
					}
				}
			}
			zipIn.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// status 4: request the file list; status 5: request each listed file whose stored version differs
	private void flow()
	{
		// The list request uses directory "A"+directoryName+"/"+tp, so directoryName "01" with tp
		// "ABC" asks for "ABC_FILES.txt" in "A01/ABC". Only GET_FILES and GET_FILE_LIST send
		// requests here; other states return without acting.
		if (status == FlowState.GET_FILES)
		{
			String commandKey = "A" + directoryName + "/" + tp;
			currentFileName = commandKey + "/FILES";
			if(new_getfiles)
			{
				sendGetFileHttp(tp + "_FILES.txt", commandKey, "");
			}
			else
			{
				FlowManager.getInstance().getTelegramSender().sendGetFileCommand(tp + "_FILES", "00000000000000", commandKey, ".txt");
			}
		}
		else if (status == FlowState.GET_FILE_LIST)
		{
			// Scans from filesIndex; a row is current when "<name>_Version" holds exactly its
			// stamp. The first row with a missing or different stamp is requested and the scan
			// stops, so one download is in flight at a time.
			boolean mUpdate = true;
			int count = filesIndex;
			while (count < files.length)
			{
				String packVersion = this.files[count][1] + "_Version";
				byte[] version = DBUtility.loadFile(context, packVersion);
				if (version != null)
				{
					String oldVer = DBUtility.readString(version);
					if (!this.files[count][0].equals(oldVer))
					{
						mUpdate = false;
					}
				}
				else
				{
					mUpdate = false;
				}
				if (mUpdate)
				{
					count++;
				}
				else
				{
					filesIndex = count;
					// The name is split at its first dot for the telegram command: "app.min.js"
					// gives "app" and ".min.js".
					String fileName = this.files[filesIndex][1].substring(0, this.files[filesIndex][1].indexOf("."));
					String ext = this.files[filesIndex][1].substring(this.files[filesIndex][1].indexOf("."), this.files[filesIndex][1].length());
					String commandKey = "A" + directoryName + "/" + tp;
					currentFileName = this.files[filesIndex][1];

					if(new_getfiles)
					{
						sendGetFileHttp(currentFileName, commandKey, "");
					}
					else
					{
						FlowManager.getInstance().getTelegramSender().sendGetFileCommand(fileName, "00000000000000", commandKey, ext);
					}
					break;
				}
			}

			// Every remaining row is current: after a 200 ms pause the listener is told to stop
			// the progress display.
			if(mUpdate)
			{
				if (status == FlowState.GET_FILE_LIST)
				{
					Message message = Message.obtain();
					message.what = 6;
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					message = Message.obtain();
					message.what = GTPF_STOP_PROGRESS;
					message.obj = null;
					notification.notification(message);
				}
				else
				{
					files = null;
					filesIndex = 0;
					status = FlowState.GET_FILES;
					flow();
				}
			}
		}
	}
	
	public void sendGetFileCommand(String fileName, String plocDate, String directoryName,
			String ext)
	{
		currentFileName = directoryName + "/" + fileName + ext;
		String subUrl = settings.F_URL;
		if(subUrl != null && subUrl.startsWith("http://"))
		{
			mFilename = fileName + ext;
			mDir = directoryName;
			if (ext.equals(".zip"))
			{
				mUrl = settings.F_URL + "/" + directoryName + "/" + mFilename + ".zip";
			}
			else
			{
				mUrl = settings.F_URL + "/" + directoryName + "/" + mFilename;
			}
			FlowManager.getInstance().getTelegramSender().sendHttpRequest(mUrl, true, mHttpCallback);
		}
		else
		{
			FlowManager.getInstance().getTelegramSender().sendGetFileCommand(fileName, plocDate, directoryName, ext);
		}
	}
	/**
	 * The URL is the base, the directory, "/", the name and a query with prodID, IMEI and
	 * getVersion(); the base is joined without adding a slash, so it must end with one. Without
	 * urlList the same name and directory go to sendGetFileCommand.
	 */
	public void sendGetFileHttp(String fileName, String directoryName, String ext)
	{
		Logger.debug("sendGetFileHttp::" + urlList);
		currentFileName = directoryName + "/" + fileName + ext;
		if(urlList != null)
		{
			current_Url = getHttpGetFileUrl();
			mFilename = fileName + ext;
			mDir = directoryName;
			String version = getVersion();
			mUrl = current_Url + directoryName + "/" + mFilename + "?p=" + settings.prodID + "&h=" + settings.IMEI + "&v=" + version;
			Logger.debug("===> " + mUrl);
			FlowManager.getInstance().getTelegramSender().sendHttpRequest(mUrl, true, httpCallback);
		}
		else
		{
			sendGetFileCommand(fileName, "00000000000000", directoryName , ext);
		}
	}

	/**
	 * Unlike mHttpCallback, the reply body is passed on exactly as received, without unzipping.
	 */
	private HttpCallback httpCallback = new HttpCallback()
	{
		@Override
		public void onHttpCallback(String url, byte[] data)
		{
			Logger.debug("success " + mFilename);
			handleGetFileCallback(mFilename, (byte) 1, mFileVersion, data);
		}

		@Override
		public void onHttpException(String url, String errmsg)
		{
			Logger.debug("fail fileName = " + mFilename);
			Logger.debug("fail url = " + current_Url);
		
			// With one server left, or when current_Url is not in the list (such as a debug
			// address), the failure is reported as status 2, and the short-circuit keeps that last
			// server in the list. Otherwise the failed server is removed and the retry picks at
			// random from the rest.
			if(urlList.size() == 1 || !urlList.remove(current_Url))
			{
				Logger.debug("fail " + mFilename);
				handleGetFileCallback(mFilename, (byte) 2, mFileVersion, null);	
			}
			else
			{
				// The failed server was dropped; retry the same file on another one
				sendGetFileHttp(mFilename, mDir, "");
			}
		}
	};
	
	/**
	 * Debug mode is on when the enableHttpGetFileDebugMode resource is "Y" in any case, or, for
	 * any prodID but "MTK", when the stored USE_TEST_NGINX_SERVER preference is true. Debug uses
	 * the http_get_file_url resource with a trailing "/" added if missing, or a fixed fallback
	 * address when it is empty. Otherwise a random urlList entry is chosen, so the list must not
	 * be empty, since Random.nextInt(0) throws.
	 */
	private String getHttpGetFileUrl()
	{
		boolean isDebug = false;

		//使用偵錯模式
		String isEnableHttpGetFileDebugMode = settings.context.getResources().getString(R.string.enableHttpGetFileDebugMode);
		if (TextUtils.isEmpty(isEnableHttpGetFileDebugMode) == false && isEnableHttpGetFileDebugMode.equalsIgnoreCase("Y"))
		{
			isDebug = true;
		}

		if (isDebug == false)
		{
			if (!settings.prodID.equalsIgnoreCase("MTK"))
			{
				SharePreferenceManager manager = new SharePreferenceManager(settings.context);
				manager.loadPreference();

				String key = "USE_TEST_NGINX_SERVER";

				if (manager.contains(key))
				{
					boolean isTestNginxServer = manager.getBoolean(key, false);
					if (isTestNginxServer)
					{
						isDebug = true;
					}
				}
			}
		}

		String url;

		if (isDebug == true)
		{
			//測試機
			String http_get_file_url = settings.context.getResources().getString(R.string.http_get_file_url);
			if (TextUtils.isEmpty(http_get_file_url) == false)
			{
				if (http_get_file_url.endsWith("/") == false)
				{
					url = http_get_file_url + "/";
				}
				else
				{
					url = http_get_file_url;
				}
			}
			else
			{
				url = "http://203.0.113.70:8508/android/";
			}
		}
		else
		{
			Random rd = new Random();
			url = urlList.get(rd.nextInt(urlList.size()));
		}

		return url;
	}

	/**
	 * Value for the v query parameter: settings.SN if set, else settings.versionName, else the
	 * installed package's versionName, and "" if that lookup throws.
	 */
	private String getVersion()
	{
		String version = settings.SN;
		if(version == null || version.equals(""))
		{
			version = settings.versionName;
			if(version == null || version.equals(""))
			{		
				try
				{
					version = settings.context.getPackageManager().getPackageInfo(settings.context.getPackageName(), 0).versionName;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
					version = "";
				}
				catch (Exception e)
				{
					e.printStackTrace();
					version = "";
				}			
			}
		}
		return version;
	}
	
	/**
	 * GETFILES_URLs is copied into an ArrayList because httpCallback removes entries, which a list
	 * from Arrays.asList does not support. flow() runs on the new thread, so the first request may
	 * go out before or after the SHOW_PROGRESS message below reaches the listener.
	 */
	public void init()
	{		
		if(new_getfiles)
		{
			if(settings.GETFILES_URLs != null)
			urlList = new ArrayList<String>(Arrays.asList(settings.GETFILES_URLs));
		}
		thread = null;
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				flow();
			}
		});	
		thread.start();
		Message message = Message.obtain();
		message.what = GTPF_SHOW_PROGRESS;
		message.obj = settings.getMessage("DATA_LOAD");
		notification.notification(message);
	}
	/**
	 * Command-path counterpart of handleGetFileCallback that covers only the product's own FILES
	 * list and its files; replies in any other state are ignored. Status 0 on the list completes
	 * and stops progress, and status 2 sends an exit dialog.
	 */
	@Override
	public void onGetFileCallback(String fileName, byte status, byte[] version, byte[] file)
	{
		if (this.status == FlowState.GET_FILES)
		{
			// Get FILES 存在 或 不存在
			if (status == 0)
			{
				if (this.status == FlowState.GET_FILES)
				{
					this.status = FlowState.GET_FILES_COMPLETE;
					Message message = Message.obtain();
					message.what = GTPF_STOP_PROGRESS;
					notification.notification(message);
				}
			}
			else if (status == 1)
			{
				String content = "NoData";
				try
				{
					// If decoding throws, a dialog is shown and content stays "NoData", so the
					// stamp is stored and the flow completes.
					content = DBUtility.readString(file);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = GTPF_DIALOG_MESSAGE;
					message.obj = settings.getMessage("SERVER_NO_RETURN_FILE_CONTENT", "FILES_Version");
					notification.notification(message);
				}

				if (content.equals("NoData"))
				{
					DBUtility.saveFile(context, "FILES_Version", version);
					if (this.status == FlowState.GET_FILES)
					{
						this.status = FlowState.GET_FILES_COMPLETE;
						Message message = Message.obtain();
						message.what = GTPF_STOP_PROGRESS;
						notification.notification(message);
					}
				}
				else
				{
					// Only a first line containing "@" is treated as a header here; rows keep
					// fields 0 and 2 as in handleGetFileCallback.
					String[] lines = content.split("\r\n");
					int count = 0;
					int version_pos = 0;
					if (lines.length > 0 && lines[0].indexOf("@") > -1)
					{
						version_pos = 1;
					}
					files = new String[lines.length - version_pos][2];
					for (int i = version_pos; i < lines.length; i++)
					{
						String[] words = lines[i].split(";");
						files[count][0] = words[0];
						files[count][1] = words[2];
						count++;
					}
					if (this.status == FlowState.GET_FILES)
					{
						this.status = FlowState.GET_FILE_LIST;
					}
					DBUtility.saveFile(context, "FILES_Version", version);
					flow();
				}
			}
			else if (status == 2)
			{
				Message message = Message.obtain();
				message.what = GTPF_DIALOG_EXIT;
				message.obj = settings.getMessage("NO_FILE_OR_OPEN", currentFileName);
				notification.notification(message);
			}
		}
		else if (this.status == FlowState.GET_FILE_LIST)
		{
			if (status == 1 || status == 0)
			{
				if (file == null)
				{
					Message message = Message.obtain();
					message.what = GTPF_DIALOG_EXIT;
					message.obj = settings.getMessage(
							"SERVER_NO_RETURN_FILE_CONTENT", currentFileName);
					notification.notification(message);
				}
				else
				{
					// Downloads are stored under the bare row name with the stamp in
					// "<name>_Version"; zip files are not unpacked on this path.
					String filePath = this.status == FlowState.GET_FILE_LIST ? files[filesIndex][1] : files[filesIndex][1];
					String packVersion = this.status == FlowState.GET_FILE_LIST ? files[filesIndex][1] + "_Version" : null;
					DBUtility.saveFile(context, filePath, file);
					DBUtility.saveFile(context, packVersion, DBUtility.readBytes(this.files[filesIndex][0]));
					
					// flow() then requests the next out-of-date row or, when none remain, stops
					// the progress display.
					filesIndex++;
					Message message = Message.obtain();
					if(this.status == FlowState.GET_FILE_LIST)
					{
						message.what = 5;
					}
					message.arg1 = filesIndex;
					message.arg2 = files.length;
					flow();
				}
			}
			else if (status == 2)
			{
				Message message = Message.obtain();
				message.what = GTPF_DIALOG_EXIT;
				message.obj = settings.getMessage("NO_FILE_OR_OPEN", currentFileName);
				notification.notification(message);
			}
		}
	}
}
