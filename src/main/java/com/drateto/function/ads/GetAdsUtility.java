/*
 * Keeps a local cache of ad packages in step with a remote list service. init binds an Activity,
 * loads preferences and picks a server from a comma-separated list. run starts a background thread
 * that fetches the list with requestAdsList, moving to the next server on failure, and passes the
 * JSON to parseAdsListData. That method compares server timestamps with the id_timestamp.zip names
 * under the ads folder, removes stale folders, downloads and extracts archives through downFile
 * and unZip, then stores the version and active ids and publishes them to CommonInfo. The
 * singleton's fields mActivity, sharedPreferences and serverUrlPos are shared by all these paths,
 * so init must run first.
 */
package com.drateto.function.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.MD5;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdsUtility {
	/**
	 * Request code passed to the menu fragment's onActivityResult so it redraws after a code "1"
	 * list.
	 */
	public static final int REFRESH_VIEW = 900001;
	public boolean DEBUG = false;
	private final String TAG = "AdsBehaviorUtility";
	/**
	 * Subfolder of the app's internal files directory; it holds one folder per ad id, each with
	 * id_timestamp.zip and its extracted files.
	 */
	public String folderName = "/ads/";
	private static GetAdsUtility instance;
	/**
	 * Replaced in init when ads are enabled; serverUrlPos indexes it and always wraps modulo its
	 * length.
	 */
	private String[] serverUrl = {"http://10.1.4.120:9671/v1/"};
	private int serverUrlPos = 0;
	/**
	 * Guards run so the single thread object is started at most once; a Thread can only be started
	 * one time.
	 */
	private boolean hasRun = false;
	private SharePreferenceManager sharedPreferences;
	/**
	 * Last server time seen by the echo check, kept as a string and parsed as a long.
	 */
	private String lastCheckServerEchoTime;
	private final int CHECK_ECHO_TIME = 0;
	private Activity mActivity;
	
	/**
	 * Lazily created; synchronized so concurrent first callers share one instance.
	 */
	public static synchronized GetAdsUtility getInstance(){
		if(instance == null){
			instance = new GetAdsUtility();
		}
		return instance;
	}
	/**
	 * Eight digits, year, month and day in the local time zone, so the MT header built from it
	 * changes once a day.
	 */
	private String getMTMD5Time(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
	/**
	 * Joins, for entries of the "ad" array that have an id and whose publish is "y", the ids into
	 * [0] and the mid values into [1]. Entries {id 7, mid a, publish y} and {id 9, publish n} give
	 * {"7","a"}; an empty array gives two empty strings. Returns null when the array is missing or
	 * a published entry lacks mid.
	 */
	public  String[] getActiveAdsId(JSONObject json){
		String idString = "";
		String midString = "";
		try {
			   JSONArray jsonArray = json.getJSONArray("ad");
			   for(int i=0; i< jsonArray.length(); i++){
				    JSONObject adsData = jsonArray.getJSONObject(i);
				    if(adsData.has("publish") && adsData.has("id")){
				    	if(adsData.getString("publish").equals("y")){
				    		// Each value gets a leading comma, which the line below strips once
				    		// from the front.
				    		idString += "," + adsData.getString("id");
				    		midString += "," + adsData.getString("mid");
				    	}
				    }
			   }
			   String[] returnStrs = {idString.startsWith(",") ? idString.substring(1) : idString, 
					   midString.startsWith(",") ? midString.substring(1) : midString};
			   return returnStrs;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same joining for every entry with an id, whatever its publish value; a parse failure returns
	 * "" rather than null.
	 */
	public  String getAllAdsId(JSONObject json){
		String idString = "";
		try {
			   JSONArray jsonArray = json.getJSONArray("ad");
			   for(int i=0; i< jsonArray.length(); i++){
				    JSONObject adsData = jsonArray.getJSONObject(i);
				    if(adsData.has("id")){
				    	idString += "," +adsData.getString("id");
				    }
			   }
			   String returnStrs =  idString.startsWith(",") ? idString.substring(1) : idString; 
			   return returnStrs;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";		
	}

	/**
	 * Extracts the archive that downFile saved; ids is {id, url, timestamp}. The whole file is
	 * read into memory before parsing. Any failure deletes the zip and rethrows as
	 * RuntimeException, which downFile catches and reports as false.
	 */
	private  void unZip(Context context, String[] ids){
		String rootPath = mActivity.getFilesDir().getPath() +folderName + ids[0] ;
		File target = new File(rootPath, ids[0] +"_"+ ids[2] +".zip" );
		try {
			
            FileInputStream fis = new FileInputStream(target);
            byte[] zipBytes;
            try {
                zipBytes = IOUtils.toByteArray(fis);
            } finally {
                fis.close();
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(zipBytes);
            ZipInputStream zstream = new ZipInputStream(bis);
            
            while (true) {
                ZipEntry entry = zstream.getNextEntry();
                if (entry == null) {
                    break;
                }
                String name = entry.getName();
                // Do we allow ../ as a part of the file name?
                if (name.contains("../")){
                    continue;
                }
                // Entries failing this canonical-path check are skipped without an error.
                if (new File(target, name).getCanonicalPath().startsWith(target.getCanonicalPath())) {

                    if (true == entry.isDirectory()) {
                        // Directory entries only create the folder and write no file.
                        File folder = new File(rootPath, name);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        continue;
                    }
                    File outPutFile = new File(rootPath, name);
                    // Parent folders are created because a file entry may come before, or without,
                    // its directory entry.
                    outPutFile.getParentFile().mkdirs();
                    final FileOutputStream foutput = new FileOutputStream(outPutFile);
                    byte[] buffer = new byte[1024];

                    try {
                    int length = 0;
                    // read returns -1 at the end of the current entry, not the archive, so each
                    // file receives only its own bytes.
                    while ((length = zstream.read(buffer)) != -1) {
                        foutput.write(buffer, 0, length);
                        foutput.flush();
                    }
                    } finally {
                        foutput.close();
                    }
                }
            }
            zstream.close();
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * Downloads ids[1] to ads/<id>/<id>_<timestamp>.zip and extracts it. Returns false when either
	 * path is not strictly inside its parent after canonicalization, as with an id holding "..",
	 * or on any network, I/O or extraction failure. On false, parseAdsListData saves the old list
	 * version so the list is requested again.
	 */
	public boolean downFile(String[] ids){
		InputStream input = null;
		OutputStream output = null;
	    try 
	    {
	    	String id =ids[0];
	    	String timestamp = ids[2];
	    	// The connection opens before the path checks; if they fail, finally still closes this
	    	// stream.
	    	input = getInputStreamFromUrl(ids[1]);
	    	String savePath = mActivity.getFilesDir().getPath();	    	
	    	String rootPath = savePath + folderName + id;
	        File rootFile = new File(rootPath);
	        File zipFile = new File(rootPath + "/" + id +"_"+timestamp +".zip");
	        if(!isInside(new File(savePath + folderName), rootFile) || !isInside(rootFile, zipFile)){
	        	return false;
	        }
	        if(!rootFile.exists()){
	        	rootFile.mkdirs();
	        }
	        output = new FileOutputStream(zipFile);
	        byte[] buffer = new byte[1024];
	        int count = 0;
	        while ((count = input.read(buffer)) != -1) 
	        {
	            output.write(buffer, 0, count);
	        }
	        output.flush();
	        // Closed before unZip reads the file so every byte is on disk; the second close in
	        // finally has no further effect.
	        output.close();
	        
	        unZip(mActivity, ids);
	        
		} 
		catch (Exception e) 
	    {
	        
	    	e.printStackTrace();
	    	return false;
		} 
	    finally 
	    {
	        try 
	        {
	        	if(input!= null)
				input.close();
	        	if(output!= null)
					output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}            
	    }
	    return true;
	}

	/**
	 * Canonical paths resolve "." and ".." parts. Appending the separator stops a sibling such as
	 * /f/ads2 matching base /f/ads, and makes the base itself fail: child /f/ads/7 gives true,
	 * child /f/ads gives false.
	 */
	private boolean isInside(File base, File child) throws IOException {
		String basePath = base.getCanonicalPath();
		String childPath = child.getCanonicalPath();
		return childPath.startsWith(basePath + File.separator);
	}

	/**
	 * Uses default HttpURLConnection settings; for an error status getInputStream throws, which
	 * downFile turns into false.
	 */
	public InputStream getInputStreamFromUrl(String url) throws IOException
	{
        URL imgUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
        return conn.getInputStream();
	}
	/**
	 * Worker for the first list fetch. run reads the stored list version (fourteen zeros by
	 * default) and asks the current server; a null result or any exception calls reRun.
	 */
	private Thread thread = new Thread(new Runnable() {
		int retryCount = 0;
		public void run() {
			try{
				retryCount++;
				String mdsListVersion = sharedPreferences.getString("mdsListVersion", "00000000000000");
				String result = requestAdsList(serverUrl[serverUrlPos] +"v1/getADFileList?" + mdsListVersion);
				if(DEBUG){
					Log.d(TAG, serverUrl[serverUrlPos] +"v1/getADFileList?" + mdsListVersion);
					Log.d(TAG, result ==null ? "back Data null!" : result);
				}
				if(result == null){
					reRun();
				}else{
					parseAdsListData(result);
					retryCount = 0;
				}				
			}catch(Exception ex){
				ex.printStackTrace();
				reRun();
			}
		}
		// Each retry advances the server round robin, saves the position under mdsServerPos so
		// init resumes there, and retries recursively: with three servers at position 2 the next
		// try uses (2+1)%3 = 0. run sets retryCount to 1 and reRun stops once it passes 5, so one
		// run sends at most five requests.
		public void reRun(){
			try{
				if(++retryCount > 5)
					return;//超過次數
				serverUrlPos++;
				serverUrlPos = serverUrlPos % serverUrl.length;
				sharedPreferences.putInt("mdsServerPos", serverUrlPos);
				//重跑
				String mdsListVersion = sharedPreferences.getString("mdsListVersion", "00000000000000");
				String result = requestAdsList(serverUrl[serverUrlPos] +"v1/getADFileList?" + mdsListVersion);
				if(result == null){
					reRun();
				}else{
					parseAdsListData(result);
					retryCount = 0;
				}
			}catch(Exception ex){
				ex.printStackTrace();
				reRun();
			}
		}
	});
	/**
	 * Reloads preferences, then starts the worker only when AppInfo enables ads,
	 * TeleCharge.getCharge() returns 0 and the worker has not been started. Needs init first,
	 * since both the preference manager and the fetch use mActivity.
	 */
	public void run(){
		sharedPreferences = new SharePreferenceManager(mActivity);
		sharedPreferences.loadPreference();
		if(	AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false) &&	TeleCharge.getCharge() == 0 && !hasRun){
			hasRun = true;
			thread.start();
		}
	}
	
	/**
	 * Bound to the looper of the thread that builds the singleton. For CHECK_ECHO_TIME it reads
	 * the server time; the first value is only stored, and a later one more than 30000 above it
	 * starts a new list fetch with the same retry logic as the worker. Every message schedules the
	 * next check ten minutes later.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			if(arg0.what == CHECK_ECHO_TIME){
				try{
					String currentEchoTime = NetworkManager.getInstance().getServerDateTime();
					if(currentEchoTime!=null && currentEchoTime.length() > 0){
						if(lastCheckServerEchoTime == null || lastCheckServerEchoTime.length() == 0){
							lastCheckServerEchoTime = currentEchoTime;
			 			}else{
			 				long lastGetTime = Long.parseLong(lastCheckServerEchoTime);
							// Values at most 30000 apart leave the stored time unchanged, so the
							// gap is measured from the last fetch trigger, not the last check.
							if(Long.parseLong(currentEchoTime) - lastGetTime>(30 * 1000)){//半分鐘
								lastCheckServerEchoTime = currentEchoTime;
								hasRun = false;
								// The post only defers creating the thread to a later looper pass;
								// the network work runs on the new Thread.
								handler.post(new Runnable() {									
									@Override
									public void run() {
										// A new Thread is made each time because the field thread
										// can only be started once.
										new Thread(new Runnable() {
											int retryCount = 0;
											public void run() {
												try{
													retryCount++;
													String mdsListVersion = sharedPreferences.getString("mdsListVersion", "00000000000000");
													String result = requestAdsList(serverUrl[serverUrlPos] +"v1/getADFileList?" + mdsListVersion);
													if(DEBUG){
														Log.d(TAG, serverUrl[serverUrlPos] +"v1/getADFileList?" + mdsListVersion);
														Log.d(TAG, result ==null ? "back Data null!" : result);
													}
													if(result == null){
														reRun();
													}else{
														parseAdsListData(result);
														retryCount = 0;
													}
												}catch(Exception ex){
													ex.printStackTrace();
													reRun();
												}
											}
											public void reRun(){
												try{
													if(++retryCount > 5)
														return;//超過次數
													serverUrlPos++;
													serverUrlPos = serverUrlPos % serverUrl.length;
													sharedPreferences.putInt("mdsServerPos", serverUrlPos);
													//重跑
													String mdsListVersion = sharedPreferences.getString("mdsListVersion", "00000000000000");
													String result = requestAdsList(serverUrl[serverUrlPos] +"v1/getADFileList?" + mdsListVersion);
													if(result == null){
														reRun();
													}else{
														parseAdsListData(result);
														retryCount = 0;
													}
												}catch(Exception ex){
													ex.printStackTrace();
													reRun();
												}
											}
										}).start();
									}
								});						
							}
			 			}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// Outside the try, so the check is re-armed even after an exception.
				handler.sendEmptyMessageDelayed(CHECK_ECHO_TIME, 1000 * 60 * 10);
				return true;				
			}else{
				// Other message types also re-arm the check but report themselves unhandled.
				handler.sendEmptyMessageDelayed(CHECK_ECHO_TIME, 1000 * 60 * 10);
				return false;
			}
		}
	});
	/**
	 * Must precede run, parseAdsListData and downFile, which all use mActivity. With ads enabled
	 * the server list comes from ADS_SER_URL split on commas, and the saved position is reduced
	 * modulo its length: saved 4 with two servers gives 0.
	 */
	public void init(Activity mActivity){
		this.mActivity = mActivity;
		sharedPreferences = new SharePreferenceManager(mActivity);
		sharedPreferences.loadPreference();
		if(AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false)){
			serverUrl = AppInfo.info.getString(AppInfoKey.ADS_SER_URL).split(",");
			serverUrlPos = sharedPreferences.getInt("mdsServerPos", 0) % serverUrl.length;
		}
	}
	public void doAdsCheckServerTimer(){
		// Clearing every pending message first leaves a single ten-minute loop however often this
		// is called.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(CHECK_ECHO_TIME);
	}
	/**
	 * Applies a list response by its code. "1" is a new list: folders whose names are not among
	 * its ids are deleted, zip names in the rest are read as id_timestamp, and ads whose timestamp
	 * differs are cleared and queued. "2" replays the list saved under mdsOldData the same way
	 * without deleting folders. "3" removes stored keys and all ad folders and returns. Then the
	 * queue is downloaded, state is stored and CommonInfo updated.
	 */
	public void parseAdsListData(String jsonString){
		ArrayList<String[]> needDown = new ArrayList<>();
		String timestamp =  "";
		String[] activeAdsId = {};
		// Stays "-1" when parsing fails, so the save step takes its else branch with activeAdsId
		// still empty, and the second catch sets adIsReady false.
		String code= "-1";
		ArrayList<String[]> oldZipVersion = new ArrayList<>();
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(jsonString);
			code = json.getString("code");
			if(DEBUG) Log.d(TAG, "清單狀態:"+"code = "+code);			
			if(code.equals("1")){
				String allAdsId = getAllAdsId(json);
				String path = mActivity.getFilesDir().getPath() +folderName;
	 	    	File file = new File(path);
	 	    	if(!file.exists()){
	 	    		file.mkdirs();
	 	    	}
	 	    	if(file.isDirectory()){
	 	    		File[] filesInId = file.listFiles();//所有id
	 				for(File fileId : filesInId){
	 					// Commas on both sides make the match whole-id: with ids "7,17", folder
	 					// "1" is not matched because ",1," does not occur.
	 					if(!("," + allAdsId + ",").contains("," + fileId.getName() + ",")){
	 						//刪檔
	 						File[] needDelete = fileId.listFiles();
	 	 					for(File assets : needDelete){
	 	 						assets.delete();
	 	 					}
							if(DEBUG) Log.d(TAG, "delete " + fileId.getName());
	 	 					fileId.delete();
	 					}else{
	 						//取 zipdata
	 						File[] zipData = fileId.listFiles();
	 	 					for(File zip : zipData){
								if(zip.getName().endsWith(".zip")){
									// A name counts only when split on "_" gives exactly two
									// parts, so 7_123.zip gives {"7","123"}; names with more
									// underscores are ignored.
									String[] zipName = zip.getName().split("_");
									if(zipName.length==2){
										oldZipVersion.add(new String[]{zipName[0], zipName[1].replace(".zip", "")});
										if(DEBUG) Log.d(TAG, "oldZipVersion.add "+ zipName[0] + ":" + (zipName[1].replace(".zip", "")));
									}
								}
	 	 					}
						}
 	 				}
	 	    	}
	 	    	JSONArray jsonArray = json.getJSONArray("ad");
	 	    	// Becomes the saved list version unless a download fails.
	 	    	timestamp = json.getString("timestamp");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject adsData = jsonArray.getJSONObject(i);
					boolean updateData = false;
					String oldZiptimestamp = "";
					for(int s = 0 ; s< oldZipVersion.size() ; s ++){
 						if(adsData.getString("id").equals(oldZipVersion.get(s)[0])){
 							oldZiptimestamp = oldZipVersion.get(s)[1];
 							updateData = true;
 							break;
 						}
					}
					// Timestamps are compared as exact strings; an id with no stored zip keeps
					// oldZiptimestamp empty here.
					if(!adsData.getString("timestamp").equals(oldZiptimestamp)){
						String rootPath = path + adsData.getString("id")  +"/";
						File rootFile = new File(rootPath);
						// isInside limits the delete to the ads folder; clearing before download
						// keeps old extracted files from mixing with the new ones.
						if(rootFile.isDirectory() && isInside(file, rootFile)){
	 						File[] needDelete = rootFile.listFiles();
		 					for(File assets : needDelete){
		 						assets.delete();
		 					}
		 					rootFile.delete();						
						}
						//此id有更新
						needDown.add(new String[]{adsData.getString("id"), adsData.getString("url"), adsData.getString("timestamp")});
					}
					if(!updateData){
						//此id為新廣告ID
						needDown.add(new String[]{adsData.getString("id"), adsData.getString("url"), adsData.getString("timestamp")});
					}
				}
				// Taken from the same response that drove the downloads, so active ids match what
				// was fetched.
				activeAdsId = getActiveAdsId(json);
			}else if(code.equals("2")){
				// Replays the last list saved by a code "1" response; the default has no
				// "timestamp", so reading it below throws and the catch clears the stored keys.
				String oldData = sharedPreferences.getString("mdsOldData", "{\"ad\":[]}");
				JSONObject odata = new JSONObject(oldData);
				getAllAdsId(odata);
				String path = mActivity.getFilesDir().getPath() +folderName;
	 	    	File file = new File(path);
	 	    	if(!file.exists()){
	 	    		file.mkdirs();
	 	    	}
	 	    	if(file.isDirectory()){
	 	    		File[] filesInId = file.listFiles();//所有id
	 				// Unlike code "1", no folder is deleted here; zip names from every folder are
	 				// collected.
	 				for(File fileId : filesInId){
	 					File[] zipFiles = fileId.listFiles();
	 					for(File zip : zipFiles){
	 						if(zip.getName().endsWith(".zip")){
	 							String[] zipName = zip.getName().split("_");
	 							if(zipName.length==2){
	 								oldZipVersion.add(new String[]{zipName[0], zipName[1].replace(".zip", "")});
	 							}
	 						}
	 					}	 					
	 				}
	 	    	}
	 	    	JSONArray jsonArray = odata.getJSONArray("ad");
	 	    	timestamp = odata.getString("timestamp");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject adsData = jsonArray.getJSONObject(i);
					boolean updateData = false;
					String oldZiptimestamp = "";
					for(int s = 0 ; s< oldZipVersion.size() ; s ++){
 						if(adsData.getString("id").equals(oldZipVersion.get(s)[0])){
 							oldZiptimestamp = oldZipVersion.get(s)[1];
 							updateData = true;
 							break;
 						}
					}
					if(!adsData.getString("timestamp").equals(oldZiptimestamp)){
						String rootPath = path + adsData.getString("id")  +"/";
						File rootFile = new File(rootPath);
						if(rootFile.isDirectory() && isInside(file, rootFile)){
	 						File[] needDelete = rootFile.listFiles();
		 					for(File assets : needDelete){
		 						assets.delete();
		 					}
		 					rootFile.delete();
						}
						//此id有更新
						needDown.add(new String[]{adsData.getString("id"), adsData.getString("url"), adsData.getString("timestamp")});
					}
					if(!updateData){
						//此id為新廣告ID
						needDown.add(new String[]{adsData.getString("id"), adsData.getString("url"), adsData.getString("timestamp")});
					}
				}
				activeAdsId = getActiveAdsId(odata);
			}else if(code.equals("3")){
				// Removing mdsListVersion makes the next request send the default version.
				sharedPreferences.remove("mdsListVersion").remove("activeMdsId").remove("activeMdsMId").remove("mdsOldData");
				String path = mActivity.getFilesDir().getPath() +folderName;
	 	    	File filePath = new File(path);
	 	    	if(!filePath.exists()){
	 	    		filePath.mkdirs();
	 	    	}
	 	    	if(filePath.isDirectory()){
	 	    		File[] filesInId = filePath.listFiles();//所有id
	 				for(File fileId : filesInId){
	 					//刪檔
	 					File[] needDelete = fileId.listFiles();
	 					for(File assets : needDelete){
	 						assets.delete();
	 					}
	 					fileId.delete();
	 				}
	 	    	}
	 	    	// Returns before the download and save steps, so CommonInfo and the echo timer
	 	    	// keep their earlier state.
	 	    	return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the keys makes the next fetch send the default version; anything queued in
			// needDown before the error is still downloaded.
			sharedPreferences.remove("mdsListVersion").remove("activeMdsId").remove("activeMdsMId").remove("mdsOldData");
		}
		//下載需要下載的檔
		if(needDown.size() > 0){
			for(int i = 0 ; i < needDown.size(); i++){
				String[] ids = needDown.get(i);
				// A failed download swaps the version to save for the stored one, so the next
				// request starts from the old version again.
				if(!downFile(ids)){
					timestamp = sharedPreferences.getString("mdsListVersion", "00000000000000");
				}
			}
		}
		try {
			//需要下載的已下載完成，儲存狀態
			if(code.equals("1")){
				// Only code "1" stores the raw response as mdsOldData, the list that code "2"
				// replays.
				sharedPreferences.putString("mdsListVersion", timestamp).putString("activeMdsId", activeAdsId[0]).putString("activeMdsMId", activeAdsId[1]).putString("mdsOldData", jsonString);
			}else{
				sharedPreferences.putString("mdsListVersion", timestamp).putString("activeMdsId", activeAdsId[0]).putString("activeMdsMId", activeAdsId[1]);	
			}
			String str = activeAdsId[0];
			CommonInfo.adsActiveList =  activeAdsId[0].split(",");
			CommonInfo.adsActiveMIdList = activeAdsId[1].split(",");
			CommonInfo.adIsReady = true;
			// Splitting "" on "," gives one element, so an empty id string is counted as 0; "7,9"
			// gives 2.
			CommonInfo.adsCount = str.length()>0 ? (str.split(",").length)  : 0;
			// Reached only when the save above succeeds, so the echo check is re-armed only then.
			doAdsCheckServerTimer();
			// For a new list, the current fragment is told to refresh when its tag equals the MENU
			// event name; an exception here marks ads not ready.
			if(code.equals("1") && (mActivity instanceof IFunction)){
				IFunction iFunc = (IFunction)mActivity;
				Fragment menu = iFunc.getCurrentFragment();
				String fragmentTag = menu.getTag();
				if(fragmentTag != null && fragmentTag.equals(EnumSet.EventType.MENU.name())){
					menu.onActivityResult(REFRESH_VIEW, Activity.RESULT_CANCELED, null);
				}
			}
		} catch (Exception e) {
			CommonInfo.adIsReady = false;
			e.printStackTrace();
		}
	}
	/**
	 * Sends a GET with gzip headers and an MT header holding the MD5 of a fixed string plus
	 * getMTMD5Time's date. Only status 200 yields a body; any other status or exception returns
	 * null, which the callers treat as a failure and retry. The body is decompressed when the
	 * response declares gzip.
	 */
	public String requestAdsList(String serverUrl){
		String result = null;
		StringBuilder sb = new StringBuilder();
		HttpGet httpGet = new HttpGet(serverUrl);
		try{
			 httpGet.addHeader("Accept-Encoding", "gzip"); 
			 httpGet.addHeader("Content-Encoding", "gzip");
			 httpGet.addHeader("MT", new MD5().getMD5ofStr("<MT_HEADER_SALT>" + getMTMD5Time()));
			 HttpClient MyClient = new DefaultHttpClient();
			 HttpResponse response = MyClient.execute(httpGet);
			 response.getStatusLine().getStatusCode();
			 if (response.getStatusLine().getStatusCode() == 200) {
				 InputStream inputStream = response.getEntity().getContent();
				 Header contentEncB = response.getFirstHeader("Content-Encoding");
				 if (contentEncB != null && contentEncB.getValue().equalsIgnoreCase("gzip"))
				 {          
				     inputStream = new GZIPInputStream(inputStream);
				 }
		         BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8 * 1024);
		         while (true) {
		        	 String line = reader.readLine();
		        	 if (line == null) {
		        		 break;
		        	 }
		        	 // Each line break is replaced by char 2, so the returned text always ends
		        	 // with that char when non-empty.
		        	 sb.append(line).append((char) 2);
		         }
		         result = sb.toString();
			 }else{
				 response.getStatusLine().getStatusCode();
			 }
		}catch (Exception ex){
			ex.printStackTrace();
		}
		finally{
			// Runs on every path, after the body has been copied into sb, to release the request.
			httpGet.abort();
		}	
		return result;
	}
	
}
