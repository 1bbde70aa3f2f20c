/*
 * Queues ad event JSON objects in memory and runs a background thread that, at a configurable
 * interval, posts them in batches to a server with device metrics as a gzipped POST. The pending
 * queue eventsLogArray is shared between callers and the sender thread and guarded by the instance
 * lock. When the app pauses, saveBehaviorToDB stops the sender and writes pending events to local
 * storage; getQueueList merges them back in before the next send. init must run first because it
 * sets mContext and serverURL, and onResume restarts the sender only after such a save.
 */
package com.drateto.function.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.MD5;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsBehaviorUtility {
    public boolean DEBUG = false;
    private final String TAG = "AdsBehaviorUtility";
    public boolean funCtionEnable = false, hasCheckEnable = false;
    private static AdsBehaviorUtility instance; // 實體物件
    private Context mContext; // APP的CONTEXT
    private int sentFrequency = 30 * 1000; // 多少時間執行一次尋找同旌的API
    private boolean handlerRunning = false, pausing = false;
    private String serverURL = "http://10.1.4.120:9671/v1/"; //記們送iS 的URL
    /**
     * Seconds, not milliseconds: it is the fallback for BEHAVIOR_FREQUENCY and is multiplied by
     * 1000 before sleeping.
     */
    private int defaultFrequency = 30;//預設的發送頻率
    private boolean haveBeginSession = false;
    private final String ORG = "GPHONE";
	 public static int TYPE_5_TO_SMALL = 1;
	 public static int TYPE_5_NULL = 2;
	public static int TYPE_5_TO_BIG = 0;

    /**
     * Lazily creates the single shared instance, checking again inside the class lock so two
     * threads racing on first use create only one object.
     */
    public static AdsBehaviorUtility getInstance() {
        if (instance == null) {
            synchronized (AdsBehaviorUtility.class) {
                if (instance == null)
                    instance = new AdsBehaviorUtility();
            }
        }
        return instance;
    }

    /**
     * Takes the server choice and starts the sender only when ADS_ENABLE is set and
     * TeleCharge.getCharge() is 0. Otherwise it writes ADS_ENABLE as false, which closes every
     * later gate in this class, since each one checks that flag.
     */
    public void init(Context context) {
        if (context.getString(R.string.isOnline).equals("1")) //正式版狀態 不會印出LOG
            DEBUG = false;
        mContext = context;
        if (AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false) && TeleCharge.getCharge() == 0) {
            SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
            sharePreferenceManager.loadPreference(); //撈DB
			int serverPos = sharePreferenceManager.getInt("mdsServerPos",0); //mdsServer位置
            //從VA取回所有設定
            String serList = AppInfo.info.getString(AppInfoKey.ADS_SER_URL, serverURL.endsWith("v1/") ? serverURL.substring(0, serverURL.length() - 3) : serverURL);
            String[] serverArray = serList.split(",");
            serverURL = serverArray[serverPos % serverArray.length] + "v1/";//決定當下要用哪一個server (mds1 & mds2)
			
            if (DEBUG) {
                Logger.L(TAG, "funCtionEnable = true, 更新頻率:" + ((AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency)) * 1000));
            }
        } else {
            AppInfo.info.putBoolean(AppInfoKey.ADS_ENABLE, false);
        }

        // Read again after the else branch may have written false, so the sender starts only on
        // the enabled path.
        if (AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false)) {
            //開始執行runable
            sendData();
            handlerRunning = true;
        }
    }

    /**
     * Restarts the sender only if saveBehaviorToDB stopped it and set pausing. A resume without a
     * prior save does nothing, so no second loop is started.
     */
    public void onResume() {
        if ( AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false) && TeleCharge.getCharge() == 0) {
            if (pausing) {
                pausing = false;
                //開始執行runable
                sendData();
            }
        }
    }


    /**
     * Stamped on each event as "dt", to the second, in the device's default time zone.
     */
    private static String getEventTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Day-level date mixed into the MT header hash, so the header value changes once per day.
     */
    private static String getMTMD5Time() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date(System.currentTimeMillis()));
    }


    /**
     * Events waiting to be sent. addToQueue and saveBehaviorToDB are synchronized, and the sender
     * thread reads and replaces this field under the same lock.
     */
    private JSONArray eventsLogArray;


    /**
     * 要傳送的廣告Log
     *
     * @param log
     */
    public synchronized void addToQueue(JSONObject log) {
        // Null events and events arriving while disabled are dropped silently. The queue array is
        // created on the first accepted event.
        if ( AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false) && log != null) {
            if (eventsLogArray == null) {
                eventsLogArray = new JSONArray();

            }
            try {
                // put replaces any "dt" value the caller already set.
                log.put("dt", getEventTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (DEBUG) {
                Logger.L(TAG, "廣告動作" + log.toString());
            }

            eventsLogArray.put(log);
        }
    }


    /**
     * Called by the sender under the instance lock. Stored events are merged ahead of the
     * in-memory ones and the stored copy is deleted, so each stored event is loaded once. Returns
     * null when disabled, which the sender treats as nothing to send.
     */
    private JSONArray getQueueList() {
        if ( AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false) && TeleCharge.getCharge() == 0) {

            try {
                String saveBaInfo = DBUtility.loadData(mContext, "MdsBehaviorList");
                if (saveBaInfo != null && saveBaInfo.length() > 0) {

                    //解析json
                    JSONArray array = new JSONArray(saveBaInfo);
                    DBUtility.deleteData(mContext, "MdsBehaviorList");
                    eventsLogArray = combineJsonArray(array, eventsLogArray);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return eventsLogArray;
        } else {
            return null;
        }
    }


    private SendingRunnable sendBhavRunnable;

    /**
     * Background loop: sleep, then send whatever is queued. kill() ends the loop when the current
     * sleep finishes, because the sleep is not interrupted.
     */
    public class SendingRunnable implements Runnable {
        /**
         * volatile so the sender thread sees a kill() made from another thread.
         */
        private volatile boolean isRunning = true;

        public void kill() {
            this.isRunning = false;
        }

        @Override
        public void run() {

            while (isRunning) {
                try {
                    // Read on every pass, so a changed BEHAVIOR_FREQUENCY applies from the next
                    // cycle. Example: 30 becomes 30000 ms.
                    Thread.sleep(AppInfo.info.getInt(AppInfoKey.BEHAVIOR_FREQUENCY, defaultFrequency) * 1000); //使用者設定的 更新間隔 頻率
                } catch (InterruptedException e) {
                }
                // Checked after the sleep so that a loop killed while sleeping exits without
                // sending.
                if (!isRunning)
                    break;
                JSONArray sendingArray;
                // 同步取出items
                synchronized (AdsBehaviorUtility.this) {
                    sendingArray = getQueueList();
                    eventsLogArray = new JSONArray();
                }
                //如果裡面有資料才做
                if (sendingArray != null && sendingArray.length() > 0) {
                    JSONObject metrics = null;
                    try {
                        // After the first successful build this is the cached static metrics
                        // object, so "events" is set on it and replaced on the next send.
                        JSONObject eventsLogs = getMetrics(mContext);
                        eventsLogs.put("events", sendingArray);
                        metrics = eventsLogs;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An empty body is still posted.
                        metrics = new JSONObject();
                    }
                    // Only a null result counts as failure. Any returned body, whatever its
                    // content, means the batch is dropped.
                    String response = excutePost(serverURL, metrics.toString());
                    // If excutePost returned null, the batch is put back ahead of any events
                    // queued while the post was in flight.
                    if (response == null) {
                        synchronized (AdsBehaviorUtility.this) {
                            eventsLogArray = combineJsonArray(sendingArray, eventsLogArray);
                        }
                    }
                    if (DEBUG) {
                        Logger.L(TAG, "MDS_SEND\n" + metrics.toString());
                        Logger.L(TAG, "\nMDS_RECEIVE\n" + response);
                    }
                } else {
                    if (DEBUG) {
                        Logger.L(TAG, "無資料 不送內容:");
                    }
                }
                handlerRunning = true;
            }

        }
    }

    /**
     * Cache of device fields. Once it holds at least one key it is reused and only "ip" is
     * refreshed, so a changed clientIp is still reported.
     */
    private static JSONObject metrics;

    public JSONObject getMetrics(Context context) {

        if (metrics != null && metrics.length() > 0) {
            //送出ip修正
            try {
                metrics.put("ip", PhoneInfo.clientIp != null ? PhoneInfo.clientIp : "");
                return metrics;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If anything here throws, an empty object is returned and the cache stays unset, so the
        // next call tries again.
        try {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);

            int width = point.x;
            int height = point.y;
            PackageInfo info;
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            JSONObject data = new JSONObject();
            data.put("pid", context.getString(R.string.app_pid));
            data.put("org", ORG);
            data.put("uid", CommonInfo.uniqueID != null ? CommonInfo.uniqueID : "");
            data.put("vc", info != null ? String
                    .valueOf(info.versionCode) : "0");
            data.put("vn", info != null ? info.versionName != null ? info.versionName : "" : "");
            data.put("sn", context.getString(R.string.app_sn));
            data.put("model", Build.MODEL != null ? Build.MODEL : "");
            data.put("hid", PhoneInfo.imei != null ? PhoneInfo.imei : "");
            data.put("os_ver", String
                    .valueOf(Build.VERSION.SDK_INT) != null ? String
                    .valueOf(Build.VERSION.SDK_INT) : "");
            data.put("app_key", context.getPackageName());
            // Pixel size from Display.getSize, width first, e.g. "1080x1920".
            data.put("res", width + "x" + height);
            data.put("ip", PhoneInfo.clientIp != null ? PhoneInfo.clientIp : "");

            metrics = data;

            return metrics;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * json array合併
     *
     * @param newJsonArray
     * @param oldJsonArray
     * @return
     */
    private JSONArray combineJsonArray(JSONArray newJsonArray, JSONArray oldJsonArray) {
        // Appends the old entries after the new ones by extending newJsonArray in place and
        // returning it. If either array is null, the other is returned unchanged. If an old entry
        // is not a JSONObject, old is returned and the partly extended new array is abandoned.
        // Example: new [a,b], old [c] gives [a,b,c].
        if (newJsonArray == null)
            return oldJsonArray;
        if (oldJsonArray == null)
            return newJsonArray;
        try {
            int len = oldJsonArray.length();
            for (int i = 0; i < len; i++) {
                newJsonArray.put(oldJsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return oldJsonArray;
        }
        return newJsonArray;
    }

    /**
     * Kills any previous loop before starting a new thread. The killed thread still finishes its
     * current sleep and then exits at the isRunning check, so only the newest loop goes on
     * sending.
     */
    public void sendData() {
        if ( AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false) && TeleCharge.getCharge() == 0) {
            if (sendBhavRunnable != null) {
                sendBhavRunnable.kill();
                sendBhavRunnable = null;
            }
            sendBhavRunnable = new SendingRunnable();
            Thread thread = new Thread(sendBhavRunnable);
            thread.start();
        }
    }

    /**
     * Stops the sender and writes pending events to local storage under "MdsBehaviorList", where
     * getQueueList later finds them. It also stores metrics and serverURL. pausing marks the stop
     * for onResume. Being synchronized, it excludes addToQueue and the sender's batch swap while
     * it runs.
     */
    public synchronized void saveBehaviorToDB() {
        if ( AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false) && TeleCharge.getCharge() == 0) {

            handlerRunning = false;
            if (sendBhavRunnable != null) {
                pausing = true;
                sendBhavRunnable.kill();
                sendBhavRunnable = null;
            }
            try {

                String data = DBUtility.loadData(mContext, "MdsBehaviorList");
                if (data != null && data.length() > 0) {
                    //解析json
                    JSONArray array = new JSONArray(data);
                    //資料撈出來 跟舊有合併回去
                    array = combineJsonArray(array, eventsLogArray); //需要送的資料
                    //重新存入DB
                    DBUtility.saveData(mContext, "MdsBehaviorList", array.toString()); //存入新的 參數

                } else {
                    if (eventsLogArray.length() > 0)
                        //重新存入DB
                        DBUtility.saveData(mContext, "MdsBehaviorList", eventsLogArray.toString()); //存入新的 參數
                }

                DBUtility.saveData(mContext, "MdsBehaviorMetrics", getMetrics(mContext).toString()); //存入新的 參數
                DBUtility.saveData(mContext, "MdsBehaviorIP", serverURL); //存入新的 參數

                // The queue is cleared only after all writes succeed. An exception before this
                // point is swallowed and leaves the events in memory.
                eventsLogArray = new JSONArray();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Posts the gzipped body to targetURL + "eventLog" and returns the response text with its
     * lines joined. It returns null on any exception, including an HTTP error status, for which
     * getInputStream throws.
     */
    public static String excutePost(String targetURL, String urlParameters) {
        HttpURLConnection connection = null;
        try {
            //Create connection
            URL url = new URL(targetURL + "eventLog");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // The header is the MD5 of a fixed prefix plus today's yyyyMMdd, so it depends on the
            // device date.
            connection.setRequestProperty("MT", new MD5().getMD5ofStr("@Drateto-LogEvents$-" + getMTMD5Time()));
            connection.setRequestProperty("Accept-Encoding","gzip");
            connection.setRequestProperty("Content-Encoding","gzip");

            //GZIP
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            gzip.write(urlParameters.getBytes());
            gzip.close();
            connection.setRequestProperty("Content-Length", Integer.toString(out.toByteArray().length));
            connection.setRequestProperty("Content-Language", "UTF-8");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    connection.getOutputStream());
            wr.write(out.toByteArray());
            wr.flush();
            wr.close();

            //Get Response
              ///針對回傳內容gizp解壓縮
            InputStream responseInputStream = connection.getInputStream();
            // Decompresses only when the response declares gzip in Content-Encoding; otherwise the
            // raw stream is read.
            if("gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"))){
                responseInputStream = new GZIPInputStream(responseInputStream);
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(responseInputStream));
            String line;
            StringBuffer response = new StringBuffer();
            // readLine strips line terminators, so a multi-line response comes back as one line.
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
            return response.toString();

        } catch (Exception e) {

            return null;

        } finally {

            // Runs on both the success and failure paths, so the connection is released either
            // way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
