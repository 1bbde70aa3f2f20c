/*
 * Keeps a local cache of server-provided files up to date by walking a chain of lists, in the
 * order version, common, Nginx PCOMS, agree, share and main. Each list is a "FILES" index fetched
 * from one server folder, followed by every entry in it whose stored version differs from the
 * listed one. The status field drives the chain: flow() sends one request for the current phase
 * and returns, and the answer arrives in handleGetFileCallback, which stores data, moves the phase
 * or the entry index, and calls flow() again. Requests go through the telegram sender's command, a
 * plain HTTP address from settings, or a list of file servers with failover. init() must run
 * first, because it loads settings, registers the callback and starts the worker thread.
 */
package com.drateto.loginflow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GetFilesData implements Parcelable, FlowAssist.TelegramCallback {
	/**
	 * Parsed entries of the current list: [i][0] is the version text compared with the stored one,
	 * [i][1] the file name; null between lists.
	 */
	private String[][] files;
	/**
	 * Position in files of the entry being fetched; a completed entry advances it, so flow()
	 * resumes after it.
	 */
	private int filesIndex;
	/**
	 * Current FlowState phase; both flow() and handleGetFileCallback branch on it and move it
	 * forward.
	 */
	private int status;
	/**
	 * dir/name+suffix of the last request; used in error messages and split again to retry on
	 * another server.
	 */
	private String currentFileName;
	private String mUrl;
	private String mDir;
	private String mFilename;
	/**
	 * Stored version bytes of the entry being fetched, handed to the HTTP callbacks as their
	 * version argument.
	 */
	private byte[] mFileVersion;
	/**
	 * File server base addresses in use; after the first pick this list is replaced by a copy
	 * rotated to a random start.
	 */
	List<String> serverUrls;
	/**
	 * Server base for the current request; null makes sendGetFileHttp choose one from serverUrls
	 * again.
	 */
	private String current_Url;
	private FlowSettings settings;
	private String userInfo;
	/**
	 * Cleared by init() before it interrupts an earlier thread, so flow() of the old run returns
	 * at its first check.
	 */
	private boolean isContinue = true;
	/**
	 * Static, so all instances share it and reading any instance from a parcel overwrites it; when
	 * set, init builds serverUrls and several requests go through sendGetFileHttp.
	 */
	public static boolean new_getfiles = false;
	/**
	 * True until the first server address is chosen; that first choice rotates serverUrls once.
	 */
	private boolean first_getServer = true;
	/**
	 * Rebuilds an instance through the Parcel constructor, which reads fields in the order
	 * writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<GetFilesData> CREATOR = new Parcelable.Creator<GetFilesData>() {

		@Override
		public GetFilesData createFromParcel(Parcel p1) {
			return new GetFilesData(p1);
		}

		@Override
		public GetFilesData[] newArray(int size) {
			return new GetFilesData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelHelper.write2DimensionArray(dest, this.files);
		dest.writeInt(this.filesIndex);
		dest.writeInt(this.status);
		dest.writeString(this.currentFileName);
		dest.writeString(this.mUrl);
		dest.writeString(this.mDir);
		dest.writeString(this.mFilename);
		dest.writeByteArray(this.mFileVersion);
		dest.writeStringList(this.serverUrls);
		dest.writeString(this.current_Url);
		dest.writeString(this.userInfo);
		dest.writeByte(this.isContinue ? (byte) 1 : (byte) 0);
		// Writes the static flag, so restoring any instance changes it for every instance.
		dest.writeByte(new_getfiles ? (byte) 1 : (byte) 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// constructor
	public GetFilesData() {

	}

	protected GetFilesData(Parcel in) {
		this.files = ParcelHelper.read2DimensionStringArray(in);
		this.filesIndex = in.readInt();
		this.status = in.readInt();
		this.currentFileName = in.readString();
		this.mUrl = in.readString();
		this.mDir = in.readString();
		this.mFilename = in.readString();
		this.mFileVersion = in.createByteArray();
		this.serverUrls = in.createStringArrayList();
		this.current_Url = in.readString();
		this.userInfo = in.readString();
		this.isContinue = in.readByte() != 0;
		// Sets the static flag for every instance, not just this one.
		new_getfiles = in.readByte() != 0;
	}

	public void init() {
		settings = FlowManager.getInstance().getSettings();

		// The starting phase depends only on isVersionChina; this also replaces any status
		// restored from a parcel, while files and filesIndex are kept.
		this.status = (settings.isVersionChina) ? 0 : 7;

		// Registers this object so answers to telegram commands reach onGetFileCallback.
		FlowManager.getInstance().getTelegramSender().setTelegramCallback(this);

		// create folder
		File folderCheck = settings.context.getFileStreamPath("web");
		// "web" under the app's private files directory is where unZip writes packages.
		if (!folderCheck.exists()) {
			folderCheck.mkdirs();
		}
		if (new_getfiles) {
			if (settings.GETFILES_URLs != null) {
				// Only with new_getfiles set; otherwise serverUrls stays as restored or null, and
				// sendGetFileHttp then falls back to sendGetFileCommand.
				serverUrls = new ArrayList<String>(Arrays.asList(settings.GETFILES_URLs));
			}
		}
		/**
		 * IP 使用Map紀錄
		 */
		if (GetFile_IPmap == null) {
			// Built once per instance, before serverUrls is rotated, so each address keeps its
			// original 1-based position as the server ID in progress states; the second configured
			// address maps to 2.
			GetFile_IPmap = new HashMap<String, Integer>();
			if (serverUrls != null) {
				for (int i = 0; i < serverUrls.size(); i++) {
					GetFile_IPmap.put(serverUrls.get(i), i + 1);
				}
			}

		}
		// Stops an earlier run: clearing isContinue makes its flow() return, and interrupt() wakes
		// it if it waits in an interruptible call.
		if (thread != null) {
			isContinue = false;
			thread.interrupt();
			thread = null;
		}
		// Set back to true so the new thread's flow() proceeds.
		isContinue = true;
		thread = new Thread(runnable);
		thread.start();
	}

	private Thread thread;
	/**
	 * Runs only the first flow() step; later steps run from the response callbacks.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (isContinue)
				flow();
		}
	};

	/**
	 * Sends the single request for the current phase and returns, except when a list phase finds
	 * nothing stale, where it advances the phase and recurses.
	 */
	private void flow() {
		if (!this.isContinue)
			return;
		FlowAssist.Logger.debug("=====> GetFilesData : status=" + status + " <=====");
		// Default folder, used as the directory in the share list phases.
		String getfileDir = "AShare";
		// these statuses first download the FILES list of their folder
		if (status == FlowState.GET_VERSION_FILES
				|| status == FlowState.GET_COMMON_FILES
				|| status == FlowState.GET_AGREE_FILES
				|| status == FlowState.GET_SHARE_FILES
				|| status == FlowState.GET_FILES
				|| status == FlowState.GET_NGINX_PCOMS_FILES) {
			if (status == FlowState.GET_VERSION_FILES) {
				getfileDir = "AVersion/" + settings.packageName;
				// Every list request asks for "FILES" with ".txt" in the phase's folder; the
				// timestamp argument is a constant string.
				sendGetFileCommand("FILES", "00000000000000", getfileDir, ".txt");

			} else if (status == FlowState.GET_COMMON_FILES) {
				getfileDir = "PCOMS";
				sendGetFileCommand("FILES", "00000000000000", getfileDir, ".txt");

			} else if (status == FlowState.GET_AGREE_FILES) {
				getfileDir = "PCOMS/AGREE/" + settings.prodID;
				sendGetFileCommand("FILES", "00000000000000", getfileDir, ".txt");

			} else if (status == FlowState.GET_FILES) {
				// Of the list requests, only this main list and the share list switch to the
				// server list when new_getfiles is set.
				getfileDir = "A" + settings.directoryName;
				if (new_getfiles){
					sendGetFileHttp("FILES", getfileDir, ".txt");
					return;
				}
				sendGetFileCommand("FILES", "00000000000000", getfileDir, ".txt");

			} else if (status == FlowState.GET_NGINX_PCOMS_FILES) {
				// PCOMS files from the Nginx server
				sendGetFileHttp("FILES", "PCOMS/" + settings.prodID, ".TXT");

			} else {
				if (new_getfiles) {
					sendGetFileHttp("FILES", "AShare", ".txt");
					return;
				}
				sendGetFileCommand("FILES", "00000000000000", getfileDir, ".txt");
			}
		} else if (status == FlowState.GET_VERSION_FILE_LIST
				|| status == FlowState.GET_COMMON_FILE_LIST
				|| status == FlowState.GET_AGREE_FILE_LIST
				|| status == FlowState.GET_SHARE_FILE_LIST
				|| status == FlowState.GET_FILE_LIST
				|| status == FlowState.GET_NGINX_PCOMS_FILE_LIST) {
			// Starts at filesIndex so entries already handled in this list are not checked again.
			for (int i = filesIndex; i < this.files.length; i++) {
				boolean fileExist = false;
				// Key prefixes per phase must match those handleGetFileCallback uses when saving,
				// or every entry would look stale and be fetched again.
				String version_save_key = files[i][1] + "_Version";
				if (status == FlowState.GET_VERSION_FILE_LIST) {
					version_save_key = "version_" + files[i][1] + "_Version";
				} else if (status == FlowState.GET_COMMON_FILE_LIST) {
					version_save_key = "common_" + files[i][1] + "_Version";
				} else if (status == FlowState.GET_AGREE_FILE_LIST) {
					version_save_key = "agree_" + settings.prodID + "_" + files[i][1] + "_Version";
				} else if (status == FlowState.GET_FILE_LIST) {
					version_save_key = files[i][1] + "_Version";
				} else if (status == FlowState.GET_NGINX_PCOMS_FILE_LIST) {
					version_save_key = "pcoms_" + files[i][1] + "_Version";
				} else {
					version_save_key = "share_" + files[i][1] + "_Version";
				}
				byte[] content = DBUtility.loadFile(settings.context, version_save_key);
				// An entry is fetched when no version is stored, when the stored one differs from
				// the listed one, or when forceUpdate is set.
				if (content != null) {
					String localVersion = DBUtility.readString(content);
					fileExist = files[i][0].equals(localVersion);
					if (FlowManager.getInstance().forceUpdate)
						fileExist = false;
				}
				if (fileExist)
					continue;

				filesIndex = i;

				// Splits at the first dot, so "logo.v2.png" gives "logo" and ".v2.png"; an entry
				// name needs a dot and must not be null, or substring and indexOf throw.
				String filename = files[filesIndex][1].substring(0, files[filesIndex][1].indexOf("."));
				String subfix = files[filesIndex][1].substring(files[filesIndex][1].indexOf("."), files[filesIndex][1].length());
				String getfileUrl = "A" + settings.directoryName; // default url
				if (status == FlowState.GET_VERSION_FILE_LIST) {
					getfileUrl = "AVersion/" + settings.packageName;
				} else if (status == FlowState.GET_COMMON_FILE_LIST) {
					getfileUrl = "PCOMS";
				} else if (status == FlowState.GET_AGREE_FILE_LIST) {
					getfileUrl = "PCOMS/AGREE/" + settings.prodID;
				} else if (status == FlowState.GET_SHARE_FILE_LIST) {
					getfileUrl = getfileDir;
				} else if (status == FlowState.GET_NGINX_PCOMS_FILE_LIST) {
					getfileUrl = "PCOMS/" + settings.prodID;
				}

				// PNGs come from a "/600" subfolder, so "AShare" becomes "AShare/600", except in
				// the common list.
				if (subfix.equals(".png") && status != FlowState.GET_COMMON_FILE_LIST) {
					getfileUrl += "/600";
				}
				// Kept for the HTTP callbacks, which pass it on as the version argument.
				mFileVersion = content;
				// With new_getfiles, only share, main and Nginx PCOMS entries use the server list;
				// version, common and agree entries still use the command path.
				if (new_getfiles) {
					if (status == FlowState.GET_SHARE_FILE_LIST
							|| status == FlowState.GET_FILE_LIST
							|| status == FlowState.GET_NGINX_PCOMS_FILE_LIST) {
						sendGetFileHttp(filename, getfileUrl, subfix);
					} else {
						sendGetFileCommand(filename, "00000000000000", getfileUrl, subfix);
					}

				} else {
					sendGetFileCommand(filename, "00000000000000", getfileUrl, subfix);
				}
				// One request per call; handleGetFileCallback advances filesIndex and calls flow()
				// again.
				return;
			}
			// every listed file is up to date: continue with the next list
			if (status == FlowState.GET_VERSION_FILE_LIST) {
				// Each hand-over clears files and filesIndex so the next list starts from its
				// first entry.
				this.files = null;
				this.filesIndex = 0;
				status = FlowState.GET_COMMON_FILES;
				flow();
			} else if (status == FlowState.GET_COMMON_FILE_LIST) {
				this.files = null;
				this.filesIndex = 0;
				status = FlowState.GET_NGINX_PCOMS_FILES;
				flow();
			} else if (status == FlowState.GET_NGINX_PCOMS_FILE_LIST) {
				this.files = null;
				this.filesIndex = 0;
				status = FlowState.GET_AGREE_FILES;
				flow();
			} else if (status == FlowState.GET_AGREE_FILE_LIST) {
				this.files = null;
				this.filesIndex = 0;
				status = FlowState.GET_SHARE_FILES;
				flow();
			} else {
				if (status == FlowState.GET_FILE_LIST) {
					// The main list is the last one; finishing it reports the load-settings action
					// and clears forceUpdate.
					status = FlowState.GET_FILES_COMPLETE;
					FlowManager.getInstance()
							.notifyStatusAction(new FlowState(FlowState.ACTION_LOAD_SETTING));
					FlowManager.getInstance().forceUpdate = false;
				} else {
					// Only the share list reaches this branch; the main list follows it.
					this.files = null;
					this.filesIndex = 0;
					status = FlowState.GET_FILES;
					flow();
				}
				return;
			}
		}
	}

	/**
	 * Deletes only .zip files directly inside the folder, not those in subfolders.
	 */
	private void deleteZipFiles(File file) {
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			String filename = files[i].getName();
			if (filename.endsWith(".zip")) {
				files[i].delete();
			}
		}
	}

	private int getScreenWidth() {
		return settings.context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Version text sent as the v parameter: settings.SN if set, otherwise settings.versionName,
	 * otherwise the installed package's versionName; it stays empty if that lookup throws.
	 */
	private String getVersion() {
		String version = "";
		if (TextUtils.isEmpty(settings.SN)) {
			if (TextUtils.isEmpty(settings.versionName)) {
				try {
					PackageManager pm = settings.context.getPackageManager();
					PackageInfo info = pm.getPackageInfo(settings.context.getPackageName(), 0);

					version = info.versionName;

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				version = settings.versionName;
			}
		} else {
			version = settings.SN;
		}
		return version;
	}


	public void sendGetFileCommand(String filename, String timestamp, String dir, String subfix) {
		// Recorded before either transport so error messages and retries name this file.
		currentFileName = dir + "/" + filename + subfix;
		if (settings.F_URL != null && settings.F_URL.startsWith("http://")) {
			this.mFilename = filename + subfix;
			this.mDir = dir;
			// Non-zip files are requested as zips: dir "PCOMS" and "FILES.txt" give F_URL +
			// "/PCOMS/FILES.txt.zip", which mHttpCallback unpacks.
			if (subfix.equals(".zip")) {
				this.mUrl = settings.F_URL + "/" + dir + "/" + this.mFilename + ".zip";
			} else {
				this.mUrl = settings.F_URL + "/" + dir + "/" + this.mFilename;
			}
			FlowManager.getInstance().getTelegramSender().sendHttpRequest(this.mUrl, true, mHttpCallback);

		} else {
			FlowManager.getInstance().getTelegramSender().sendGetFileCommand(filename, timestamp, dir, subfix);
		}
	}

	private String getHttpGetFileUrl(boolean is_first_use) {
		boolean useTestServer = false;
		// The test server is used when the enableHttpGetFileDebugMode string is "Y" in any letter
		// case, or when the saved preference USE_TEST_NGINX_SERVER is true.
		String isDebugMode = settings.context.getResources().getString(R.string.enableHttpGetFileDebugMode);
		boolean isNeedCount = TextUtils.isEmpty(isDebugMode);
		if ((!isNeedCount) && (isDebugMode.equalsIgnoreCase("Y"))) {
			useTestServer = true;
		}
		if (!useTestServer) {
			SharePreferenceManager prefMgr = new SharePreferenceManager(settings.context);
			prefMgr.loadPreference();
			useTestServer = (prefMgr.contains("USE_TEST_NGINX_SERVER") && prefMgr.getBoolean("USE_TEST_NGINX_SERVER", false));
		}
		if (useTestServer) {
			String httpGetFileUrl = settings.context.getResources().getString(R.string.http_get_file_url);
			// Falls back to a built-in address when the resource is empty; otherwise it ensures a
			// trailing slash so paths can be appended.
			if (TextUtils.isEmpty(httpGetFileUrl)) {
				httpGetFileUrl = "http://files.example:8508/android/";
			} else {
				if (!httpGetFileUrl.endsWith("/")) {
					httpGetFileUrl += "/";
				}
			}
			return httpGetFileUrl;
		} else {
			// Only the first call rotates serverUrls to a random start; the list must not be
			// empty, since nextInt(0) throws.
			if (is_first_use) {
				Random r = new Random();
				serverUrls = RandomIP(r.nextInt(serverUrls.size()));
			}

			// The modulo keeps the index in range: with three servers and GS_IP_index 4, the entry
			// at position 1 is used.
			return serverUrls.get(GS_IP_index % serverUrls.size());
		}
	}

	private String getNginxPCOMSFilePath(String url, String dir) {
		if (TextUtils.isEmpty(url)) {
			url = getHttpGetFileUrl(false);
		}
		String prefix = url.substring(0, url.startsWith("https://") ? 8 : 7);
		String servername = url.substring(prefix.length());
		int index = servername.indexOf("/");
		// Keeps the slash after the host; with no slash, index is -1 and the host part becomes
		// empty.
		servername = servername.substring(0, index + 1);
		return prefix + servername + dir + "/";
	}

	// index of the file server in use; advanced after a failed request
	private int GS_IP_index = 0;

	/**
	 * Without a server list the request goes through sendGetFileCommand instead.
	 */
	public void sendGetFileHttp(String filename, String dir, String subfix) {
		currentFileName = dir + "/" + filename + subfix;
		if (serverUrls != null) {
			// The first choice here also triggers the one-time rotation of serverUrls.
			if (current_Url == null) {
				current_Url = getHttpGetFileUrl(first_getServer);
				first_getServer = false;
			}
			// Nginx phases replace the base with scheme, host and dir; because dir is then part of
			// the base, the file name is appended directly below.
			if (status == FlowState.GET_NGINX_PCOMS_FILES || status == FlowState.GET_NGINX_PCOMS_FILE_LIST) {
				// PCOMS files from the Nginx server
				current_Url = getNginxPCOMSFilePath(current_Url, dir);
			} else {
				// Other phases re-read the base from the server list at GS_IP_index, so a failover
				// takes effect.
				current_Url = getHttpGetFileUrl(first_getServer);
			}
			FlowAssist.Logger.debug("sendGetFileHttp::" + current_Url);
			this.mFilename = filename + subfix;
			this.mDir = dir;
			String version = getVersion();
			// The query carries product ID, IMEI and version; for other phases, base B, dir
			// "AShare" and "FILES.txt" give B + "AShare/FILES.txt?p=...&h=...&v=...".
			if (status == FlowState.GET_NGINX_PCOMS_FILES || status == FlowState.GET_NGINX_PCOMS_FILE_LIST) {
				this.mUrl = current_Url + this.mFilename + "?p=" + settings.prodID + "&h=" + settings.IMEI
						+ "&v=" + version;
			} else {
				this.mUrl = current_Url + dir + "/" + this.mFilename + "?p=" + settings.prodID + "&h=" + settings.IMEI
						+ "&v=" + version;
			}
			FlowAssist.Logger.debug("===> " + this.mUrl);
			FlowManager.getInstance().getTelegramSender().sendHttpRequest(this.mUrl, true, httpCallback);
		} else {
			sendGetFileCommand(filename, "00000000000000", dir, subfix);
		}
	}

	// on failure switch to the next server; after the last one report the failure
	private FlowAssist.HttpCallback httpCallback = new FlowAssist.HttpCallback() {

		@Override
		public void onHttpCallback(String url, byte[] content) {
			FlowAssist.Logger.debug("SUCCESS " + mFilename);
			handleGetFileCallback(mFilename, (byte) 1, mFileVersion, content);
		}

		@Override
		public void onHttpException(String url, String message) {
			FlowAssist.Logger.debug("FAIL fileName = " + mFilename);
			// GS_IP_index at size - 1 means every server has been tried; with a single server the
			// first failure already lands here.
			if (GS_IP_index >= serverUrls.size() - 1) {
				if (status == FlowState.GET_SHARE_FILES || status == FlowState.GET_FILES) {
					// the list could not be fetched: go on only when a saved list exists
					String fName = status == FlowState.GET_SHARE_FILES ? "SHARE_FILES_Version" : "FILES_Version";
					// These are the keys under which handleGetFileCallback saves the share and
					// main list versions.
					byte data[] = DBUtility.loadFile(settings.context, fName);
					if (data == null) {
						FlowManager.getInstance().notifyExit(settings.getMessage("NO_FILE_OR_OPEN", mFilename));
					} else {
						handleGetFileCallback(mFilename, (byte) 2, mFileVersion, null);
					}
				} else {
					FlowAssist.Logger.debug("fail " + mFilename);
					handleGetFileCallback(mFilename, (byte) 2, mFileVersion, null);
				}
			} else {
				// Splits at the first slash and resends with an empty suffix, so
				// "AShare/FILES.txt" is retried as dir "AShare" and name "FILES.txt"; a deeper
				// path such as "PCOMS/P1/FILES.TXT" keeps "P1/FILES.TXT" as the name, which
				// rebuilds the same path.
				String[] dateils = currentFileName.split("/", 2);
				// Clearing the base makes sendGetFileHttp read the next server after the index is
				// raised.
				current_Url = null;
				// Nothing resets the index, so later requests stay on the server reached and the
				// last-server check stays true from then on.
				GS_IP_index++;
				sendGetFileHttp(dateils[1], dateils[0], "");
			}

		}
	};

	// rotates the server list so that it starts at the given index
	private ArrayList<String> RandomIP(int index) {
		// With ["a","b","c"] and index 1 the result is ["b","c","a"]; the index wraps to 0 after
		// the last entry.
		ArrayList<String> temp = new ArrayList<>();
		for (int i = 0; i < serverUrls.size(); i++) {
			temp.add(serverUrls.get(index));
			index++;
			if (index > serverUrls.size() - 1) {
				index = 0;
			}
		}
		return temp;
	}

	private FlowAssist.HttpCallback mHttpCallback = new FlowAssist.HttpCallback() {

		@Override
		public void onHttpCallback(String url, byte[] content) {
			byte[] tmp1 = content;
			// Non-zip names arrive zipped, and the entry whose name equals mFilename is extracted;
			// if the reply is not a zip, has no such entry, or reading fails, the raw reply is
			// passed on unchanged.
			if (!mFilename.endsWith(".zip")){
				try {
					ByteArrayInputStream in = new ByteArrayInputStream(content);
					ZipInputStream zipin = new ZipInputStream(in);
					ZipEntry entry = null;
					while ((entry = zipin.getNextEntry()) != null) {
						if (!entry.isDirectory() && entry.getName().equals(mFilename)) {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte[] buff = new byte[1024];
							int readed = 0;
							while ((readed = zipin.read(buff)) != -1) {
								out.write(buff, 0, readed);
								out.flush();
							}
							tmp1 = out.toByteArray();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 1 marks received content, as in the server-list callback.
			handleGetFileCallback(mFilename, (byte) 1, mFileVersion, tmp1);
		}

		@Override
		public void onHttpException(String url, String message) {
			// No retry on this path; the failure goes straight to the phase logic as status 2.
			handleGetFileCallback(mFilename, (byte) 2, mFileVersion, null);

		}
	};

	/**
	 * Maps each configured server address to its 1-based position, reported as the server ID in
	 * progress states; null until init builds it.
	 */
	private HashMap<String, Integer> GetFile_IPmap;

	@Override
	public void onGetFileCallback(String filename, byte status, byte[] version, byte[] fileData) {
		handleGetFileCallback(filename, status, version, fileData);
	}

	// status: 1 = content received, 2 = request failed
	private void handleGetFileCallback(String filename, byte status, byte[] version, byte[] fileData) {
		// The byte parameter status shadows the field, so this.status is the phase; in list phases
		// 0 skips to the next list, 1 parses the list and 2 skips it, while in entry phases 0 and
		// 1 both store the data and 2 ends the flow with an error.
		if (this.status == FlowState.GET_VERSION_FILES
				|| this.status == FlowState.GET_COMMON_FILES
				|| this.status == FlowState.GET_AGREE_FILES
				|| this.status == FlowState.GET_SHARE_FILES
				|| this.status == FlowState.GET_FILES
				|| this.status == FlowState.GET_NGINX_PCOMS_FILES) {
			FlowAssist.Logger.debug("status==" + this.status + "==" + status + "==" + filename);
			// Same order as flow() uses after a finished list: version, common, Nginx PCOMS,
			// agree, share, main, then complete.
			if (status == 0) {
				if (this.status == FlowState.GET_VERSION_FILES) {
					this.status = FlowState.GET_COMMON_FILES;
					flow();
				} else if (this.status == FlowState.GET_COMMON_FILES) {
					this.status = FlowState.GET_NGINX_PCOMS_FILES;
					flow();
				} else if (this.status == FlowState.GET_AGREE_FILES) {
					this.status = FlowState.GET_SHARE_FILES;
					flow();
				} else if (this.status == FlowState.GET_SHARE_FILES) {
					this.status = FlowState.GET_FILES;
					flow();
				} else if (this.status == FlowState.GET_NGINX_PCOMS_FILES) {
					this.status = FlowState.GET_AGREE_FILES;
					flow();
				} else {
					this.status = FlowState.GET_FILES_COMPLETE;
					FlowManager.getInstance().notifyStatusAction(new FlowState(FlowState.ACTION_LOAD_SETTING));
				}
			} else if (status == 1) {
				// These keys receive the list's version; the share and main keys are the ones the
				// HTTP failure handler checks to decide whether a saved list lets the flow go on.
				String list_save_key;
				if (this.status == FlowState.GET_VERSION_FILES) {
					list_save_key = "VERSION_FILES_Version";
				} else if (this.status == FlowState.GET_COMMON_FILES) {
					list_save_key = "COMMON_FILES_Version";
				} else if (this.status == FlowState.GET_AGREE_FILES) {
					list_save_key = "AGREE_FILES_Version";
				} else if (this.status == FlowState.GET_SHARE_FILES) {
					list_save_key = "SHARE_FILES_Version";
				} else if (this.status == FlowState.GET_NGINX_PCOMS_FILES) {
					list_save_key = "NGINX_PCOMS_FILE_Version";
				} else {
					list_save_key = "FILES_Version";
				}
				String listContent;
				try {
					listContent = DBUtility.readString(fileData);
					// An empty or unreadable list is handled like a list without entries: only the
					// version is saved and the next list follows; a read failure also requests
					// exit, but the chain still goes on.
					if (TextUtils.isEmpty(listContent)) {
						listContent = "NoData";
					}
				} catch (Exception e) {
					e.printStackTrace();
					FlowManager.getInstance().notifyExit(settings.getMessage("SERVER_NO_RETURN_FILE_CONTENT", list_save_key));
					listContent = "NoData";
				}
				if (listContent.equals("NoData")) {
					DBUtility.saveFile(settings.context, list_save_key, version);
					if (this.status == FlowState.GET_VERSION_FILES) {
						this.status = FlowState.GET_COMMON_FILES;
						flow();
					} else if (this.status == FlowState.GET_COMMON_FILES) {
						this.status = FlowState.GET_NGINX_PCOMS_FILES;
						flow();
					} else if (this.status == FlowState.GET_AGREE_FILES) {
						this.status = FlowState.GET_SHARE_FILES;
						flow();
					} else if (this.status == FlowState.GET_SHARE_FILES) {
						this.status = FlowState.GET_FILES;
						flow();
					} else if (this.status == FlowState.GET_NGINX_PCOMS_FILES) {
						this.status = FlowState.GET_AGREE_FILES;
						flow();
					} else {
						this.status = FlowState.GET_FILES_COMPLETE;
						FlowManager.getInstance().notifyStatusAction(new FlowState(FlowState.ACTION_LOAD_SETTING));
					}
				} else {
					byte[] listVersion = version;
					String[] lines = listContent.split("\r\n");
					// number of header lines before the file entries
					int start;
					if (lines.length > 0 && lines[0].indexOf("@") > -1) {
						start = 1;
					} else if (lines.length > 1 && lines[1].indexOf("@") > -1) {
						if (version == null) {
							listVersion = DBUtility.readBytes(lines[0]);
						}
						start = 2;
					} else if (lines.length > 1 && lines[1].indexOf(";") > -1) {
						if (this.status == FlowState.GET_COMMON_FILES) {
							start = 0;
						} else {
							start = 1;
						}
						if (version == null) {
							listVersion = DBUtility.readBytes(lines[0]);
						}
					} else {
						start = 0;
					}
					// Entry fields are split on ";": field 0 is the version and field 2 the name,
					// so "v7;x;logo.png" gives {"v7", "logo.png"}; lines with fewer than three
					// fields leave the name null.
					this.files = new String[lines.length - start][2];
					for (int i = start, j = 0; i < lines.length; i++, j++) {
						String[] fields = lines[i].split(";");
						files[j][0] = fields[0];
						if (fields.length > 2) {
							files[j][1] = fields[2];
						}
					}
					if (this.status == FlowState.GET_VERSION_FILES) {
						this.status = FlowState.GET_VERSION_FILE_LIST;
					} else if (this.status == FlowState.GET_COMMON_FILES) {
						this.status = FlowState.GET_COMMON_FILE_LIST;
					} else if (this.status == FlowState.GET_AGREE_FILES) {
						this.status = FlowState.GET_AGREE_FILE_LIST;
					} else if (this.status == FlowState.GET_SHARE_FILES) {
						this.status = FlowState.GET_SHARE_FILE_LIST;
					} else if (this.status == FlowState.GET_NGINX_PCOMS_FILES) {
						this.status = FlowState.GET_NGINX_PCOMS_FILE_LIST;
					} else {
						this.status = FlowState.GET_FILE_LIST;
					}
					// flow() then checks entries from filesIndex, which each finished list resets
					// to 0.
					DBUtility.saveFile(settings.context, list_save_key, listVersion);
					flow();
				}
			} else if (status == 2) {
				if (this.status == FlowState.GET_VERSION_FILES) {
					this.status = FlowState.GET_COMMON_FILES;
					flow();
				} else if (this.status == FlowState.GET_COMMON_FILES) {
					this.status = FlowState.GET_NGINX_PCOMS_FILES;
					flow();
				} else if (this.status == FlowState.GET_NGINX_PCOMS_FILES) {
					this.status = FlowState.GET_AGREE_FILES;
					flow();
				} else if (this.status == FlowState.GET_AGREE_FILES) {
					this.status = FlowState.GET_SHARE_FILES;
					flow();
				} else if (this.status == FlowState.GET_SHARE_FILES) {
					this.status = FlowState.GET_FILES;
					flow();
				} else if (this.status == FlowState.GET_FILES) {
					// A failed main list still completes the flow and clears forceUpdate, so the
					// load-settings step runs.
					this.status = FlowState.GET_FILES_COMPLETE;
					FlowManager.getInstance()
							.notifyStatusAction(new FlowState(FlowState.ACTION_LOAD_SETTING));
					FlowManager.getInstance().forceUpdate = false;
				} else {
					FlowManager.getInstance().notifyExit(settings.getMessage("NO_FILE_OR_OPEN", currentFileName));
				}
			}
		} else if (this.status == FlowState.GET_VERSION_FILE_LIST
				|| this.status == FlowState.GET_COMMON_FILE_LIST
				|| this.status == FlowState.GET_AGREE_FILE_LIST
				|| this.status == FlowState.GET_FILE_LIST
				|| this.status == FlowState.GET_SHARE_FILE_LIST
				|| this.status == FlowState.GET_NGINX_PCOMS_FILE_LIST) {
			FlowAssist.Logger.debug("status==" + this.status + "==" + status + "==" + filename);
			// In entry phases any failed file stops the whole flow through notifyExit.
			if (status == 2) {
				FlowManager.getInstance().notifyExit(settings.getMessage("NO_FILE_OR_OPEN", currentFileName));
			} else if (status == 0 || status == 1) {
				if (fileData == null) {
					FlowManager.getInstance().notifyExit(settings.getMessage("SERVER_NO_RETURN_FILE_CONTENT", currentFileName));
					return;
				}
				// Share and main files are saved under their bare names; the other lists prefix
				// the name as in their version keys, such as "common_logo.png".
				String saveFilename = files[filesIndex][1];
				String version_save_key;
				if (this.status == FlowState.GET_VERSION_FILE_LIST) {
					version_save_key = "version_" + files[filesIndex][1] + "_Version";
					saveFilename = "version_" + files[filesIndex][1];

				} else if (this.status == FlowState.GET_COMMON_FILE_LIST) {
					version_save_key = "common_" + files[filesIndex][1] + "_Version";
					saveFilename = "common_" + files[filesIndex][1];
				} else if (this.status == FlowState.GET_AGREE_FILE_LIST) {
					version_save_key = "agree_" + settings.prodID + "_" + files[filesIndex][1] + "_Version";
					saveFilename = "agree_" + settings.prodID + "_" + files[filesIndex][1];
				}  else if (this.status == FlowState.GET_FILE_LIST) {
					version_save_key = files[filesIndex][1] + "_Version";
				} else if (this.status == FlowState.GET_NGINX_PCOMS_FILE_LIST) {
					version_save_key = "pcoms_" + files[filesIndex][1] + "_Version";
					saveFilename = "pcoms_" + files[filesIndex][1];
				} else {
					version_save_key = "share_" + files[filesIndex][1] + "_Version";
				}
				boolean saved = true;
				// Zip packages are unpacked into the "web" folder instead of being stored as a
				// single blob.
				if (saveFilename.endsWith(".zip")) {
					saved = unZip(settings.context, fileData);
				} else {
					DBUtility.saveFile(settings.context, saveFilename, fileData);
				}

				// a package that failed to unpack keeps its old version, so it is fetched again
				if (saved) {
					// Stores the listed version so the next flow() pass, and later runs, skip this
					// entry unless forceUpdate is set.
					DBUtility.saveFile(settings.context, version_save_key, DBUtility.readBytes(files[filesIndex][0]));
				}

				filesIndex++;
				FlowState nextState = new FlowState(this.status);
				int fileServer_ID = -1;
				// Only share and main files report which server served them; the ID stays -1
				// otherwise, or when the base is not a configured address.
				if (this.status == FlowState.GET_FILE_LIST || this.status == FlowState.GET_SHARE_FILE_LIST) {
					if (current_Url != null && GetFile_IPmap.get(current_Url) != null)
						fileServer_ID = GetFile_IPmap.get(current_Url);
				}
				nextState.setFileServer_ID(fileServer_ID);
				nextState.setFilesIndex(filesIndex);
				nextState.setFilesLen(this.files.length);
				// The state carries filesIndex after the increment and the list length: 3 and 10
				// once the entry at index 2 of a ten-entry list is saved.
				FlowManager.getInstance().notifyStatusChanged(nextState);
				// Goes on with the next stale entry, or with the next list.
				flow();
			}
		}
	}

	/**
	 * Empty data counts as success, so the version is recorded though nothing is written; any
	 * exception returns false and leaves files extracted so far in place.
	 */
	private boolean unZip(Context context, byte[] fileData) {
		if (fileData == null || fileData.length == 0)
			return true;

		try {
			File mainfile = context.getFileStreamPath("web");

			ByteArrayInputStream in = new ByteArrayInputStream(fileData);
			ZipInputStream zipin = new ZipInputStream(in);
			ZipEntry entry = null;
			while ((entry = zipin.getNextEntry()) != null) {
				String name = entry.getName();
				// skip entries that would be written outside the target folder
				if (name.contains("../") || !new File(mainfile, name).getCanonicalPath().startsWith(mainfile.getCanonicalPath())) {
					continue;
				}
				if (true == entry.isDirectory()) {
					File file = new File(mainfile, name);
					if (!file.exists()) {
						file.mkdirs();
					}
				} else {
					File outDir = mainfile;
					// Entries in subfolders get those folders created first, and the name is then
					// cut to its last part, split on File.separatorChar.
					String folderPath = getFolderPath(name);
					if (folderPath != null) {
						outDir = mkdirs(mainfile, folderPath);
						name = getFileName(name);
					}
					// Reads the current entry's bytes from the shared stream, so it must run
					// before getNextEntry moves on.
					extractFile(zipin, outDir, name);
				}
			}
			zipin.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private File mkdirs(File fileFolder, String dirName) {
		File newDir = new File(fileFolder, dirName);
		if (!newDir.exists()) {
			newDir.mkdirs();
		}

		return newDir;
	}

	/**
	 * Creates or overwrites outFile and copies until read returns no more bytes for this entry;
	 * the output is closed even when a read throws.
	 */
	private void extractFile(ZipInputStream in, File outDir, String name) throws IOException {
		File outFile = new File(outDir.getAbsolutePath(), name);

		FileOutputStream out = new FileOutputStream(outFile);
		try {
			byte[] buff = new byte[1024];
			int len = in.read(buff);
			if (len > 0) {
				while (len > 0) {
					out.write(buff, 0, len);
					out.flush();
					len = in.read(buff);
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Part before the last separator, or null when there is none: with '/' as separator,
	 * "img/icons/a.png" gives "img/icons".
	 */
	private String getFolderPath(String item) {
		String folderPath;
		int index = item.lastIndexOf(File.separatorChar);
		if (index == -1) {
			folderPath = null;
		} else {
			folderPath = item.substring(0, index);
		}

		return folderPath;
	}

	/**
	 * Part after the last separator: "img/icons/a.png" gives "a.png", and a name without a
	 * separator is returned whole.
	 */
	private String getFileName(String item) {
		String fileName;
		int index = item.lastIndexOf(File.separatorChar);
		if (index == -1) {
			fileName = item;
		} else {
			fileName = item.substring(index + 1);
		}

		return fileName;
	}
}
