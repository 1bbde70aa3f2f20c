/*
 * Sets up crash reporting for the app. register fills the shared fields in G (version, package,
 * report folder, device model and server URL). Then, on a background thread, it installs
 * CustomUncaughtExceptionHandler in front of the existing default handler and uploads any saved
 * reports. Reports are the files ending in .stacktrace.txt under G.FILES_PATH; each one is posted
 * as a form to G.URL, and every listed file is deleted afterwards whether or not its upload
 * succeeded. The list of report names is searched once and cached in a static field, so register
 * must set G.FILES_PATH before any search runs.
 */
package com.drateto.function.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.drateto.function.R;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CustomExceptionHandler {

    private static final boolean DEBUG = false;

    private static final String TAG = "CustomExceptionHandler";

    private static final String fixURL = "https://crash-report.example/exception";

    /**
     * Folder suffix added to the storage root chosen in register, giving <root>/<prodID>Exception.
     */
    private static final String fixPath = "/" + CommonInfo.prodID + "Exception";

    /** 需要送交的客戶伺服器位址 */
    private static String URL = null;

    /** 檔案分享 */
    private static File dirFile = null;

    /** Stacktrace檔案名稱清單 */
    private static String[] stackTraceFileList = null;

    /**
     * Removes files in the report folder whose first eight name characters differ from the first
     * eight characters of the current phone date-time string. Files sharing that prefix, and names
     * of eight characters or fewer, are kept.
     */
    private static void delteBeforeDayFile() {
        // 取得電話日(phonedatetime)
        String phoneDate = TelegramUtility.getPhoneDateTime(NetworkManager.getInstance()
                .getDataTimeMargin());
        File listFile[] = new File(G.FILES_PATH).listFiles();
        for (int i = 0, len = listFile.length; i < len; i++) {
            if (listFile[i].getName().length() > 8
                    && phoneDate.length() > 8) {
                if (listFile[i].getName().substring(0, 8).equals(
                        phoneDate.substring(0, 8))) {

                } else {
                    File file = new File(listFile[i].getAbsolutePath());
                    file.delete();
                }
            }
        }
    }

    /**
     * 註冊錯誤回報機制，請在 application 呼叫。
     * 
     * @param context
     *            App context.
     * @return true if exists crash reports.
     */
    public static boolean register(Context context) {
        // Reporting is enabled only when the charge value is 0 and the isOnline string resource is
        // "1"; otherwise nothing is set up and false is returned.
        if (TeleCharge.getCharge() == 0
                && context.getString(R.string.isOnline).equals("1")) { // 是否收費判斷
            // 取得套件名稱與版本
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                G.APP_VERSION = pi.versionName;
                G.APP_PACKAGE = pi.packageName;

                // Any storage state other than removed selects the external storage root, so an
                // unmounted or read-only card still counts as present here.
                if (true != Environment.getExternalStorageState().equals(
                        Environment.MEDIA_REMOVED)) {
                    dirFile = Environment.getExternalStorageDirectory();
                }
                // With no external root, reports go under the app's private files folder.
                // Otherwise the parent plus the name rebuilds the external root's full path before
                // the suffix is added.
                if (dirFile == null) {
                    G.FILES_PATH = context.getFilesDir()
                            .getAbsolutePath() + fixPath;
                } else {
                    G.FILES_PATH = dirFile.getParent() + "/"
                            + dirFile.getName() + fixPath;
                }

                // 取得手機資訊
                G.PHONE_MODEL = Build.MODEL;
                G.ANDROID_VERSION = Build.VERSION.RELEASE;

                // 設定伺服器回報URL
                if (URL == null)
                    G.URL = fixURL;
                else
                    G.URL = URL;
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup throws, this call does not set the folder, device and URL
                // fields in G, because they follow the lookup inside the same try.
                e.printStackTrace();
            }

            // Runs the folder search on the caller's thread, which also creates the folder and
            // fills the cache; the second call returns the cached array.
            boolean result = searchForStackTraces() != null
                    && searchForStackTraces().length > 0;

            // 如果存在錯誤報告就將其送出
            new Thread() {
                @Override
                public void run() {
                    Thread.UncaughtExceptionHandler handler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    if (handler != null) {
                        Log.d(TAG, "current handler class="
                                + handler.getClass().getName());
                    }
                    // Skips wrapping when this handler is already the default, so repeated
                    // register calls do not chain it onto itself.
                    if (handler instanceof CustomUncaughtExceptionHandler) {

                    } else {
                        // 設定自訂的未捕獲例外捕捉器
                        Thread.UncaughtExceptionHandler myHandler = new CustomUncaughtExceptionHandler(
                                handler);
                        Thread.setDefaultUncaughtExceptionHandler(myHandler);
                    }
                    // Uploads start only after the handler is installed, and they run off the
                    // caller's thread because they do network I/O.
                    submitStackTraces();
                }
            }.start();

            // The result reflects reports found before uploading starts, not whether they were
            // sent.
            return result;
        }
        return false;
    }

    // 搜尋遺留在應用程式資料夾中的錯誤報告
    private static String[] searchForStackTraces() {
        // The first search is cached for the lifetime of the process, so report files written
        // later are not seen until the process restarts.
        if (stackTraceFileList != null) {
            return stackTraceFileList;
        }
        // mkdir creates only the last folder level. A missing parent leaves dir.list returning
        // null, which register and the upload loop treat as no reports.
        File dir = new File(G.FILES_PATH + "/");
        // 試圖建立應用程式錯誤路徑資料夾
        dir.mkdir();
        // 建立過濾檔名的過濾器物件
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace.txt");
            }
        };
        // 回傳目錄下所有檔名
        stackTraceFileList = dir.list(filter);
        return stackTraceFileList;
    }

    /**
     * 可以自訂回報的URL位置
     * 
     * @param serverURL
     */
    public static void setServerURL(String serverURL) {
        // Takes effect only at the next register call, which copies it into G.URL.
        URL = serverURL;
    }

    /**
     * Reads each cached report file and posts it to G.URL, one file at a time. The first two lines
     * become the Android version and phone model; these are the "version:" and "model:" lines
     * written by the savers, prefixes included. The remaining lines become the stack trace text. A
     * failure on any file stops the loop, and the finally block still deletes every listed file.
     */
    public static void submitStackTraces() {
        try {
            String[] list = searchForStackTraces();
            if ((list != null) && (list.length > 0)) {
                for (int i = 0; i < list.length; i++) {
                    // 讀取並設定錯誤內容字串
                    String filePath = G.FILES_PATH + "/" + list[i];
                    String[] fileNameArray = list[i].split("-");
                    String packageName = fileNameArray[0];
                    StringBuilder contents = new StringBuilder();
                    BufferedReader br = new BufferedReader(new FileReader(
                            filePath));
                    String line = null;
                    String phone_model = null;
                    String android_version = null;
                    try {
                        while ((line = br.readLine()) != null) {
                            if (android_version == null) {
                                android_version = line;
                                continue;
                            }
                            if (phone_model == null) {
                                phone_model = line;
                                continue;
                            }
                            contents.append(line);
                            contents.append(System.getProperty("line.separator"));
                        }
                    } finally {
                        br.close();
                    }
                    String stacktrace = contents.toString();
                    // 將錯誤內容傳送到伺服器端
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(G.URL);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", CommonInfo.prodID));
                    params.add(new BasicNameValuePair("pn",
                            G.APP_PACKAGE));
                    params.add(new BasicNameValuePair("vc", String
                            .valueOf(CommonInfo.getVersionCode())));
                    params.add(new BasicNameValuePair("vn", CommonInfo
                            .getVersionName()));
                    params.add(new BasicNameValuePair("pm", phone_model));
                    params.add(new BasicNameValuePair("os", android_version));
                    // The trace is URL-encoded here and then encoded again by the form entity, so
                    // it reaches the server encoded twice.
                    params.add(new BasicNameValuePair("st", URLEncoder
                            .encode(stacktrace)));
                    // 電話資料
                    params.add(new BasicNameValuePair("im", PhoneInfo.imei));
                    // 手機系統
                    params.add(new BasicNameValuePair("pl", "Android"));
                    // 手機裝置
                    params.add(new BasicNameValuePair("dev", "Phone"));
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse response = httpClient.execute(httpPost);

                    // A non-200 response is only logged; the file is still deleted in the finally
                    // block.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String entity = EntityUtils.toString(
                                response.getEntity(), "UTF-8");
                        Logger.L("HttpPost方式請求成功，返回數據如下：");
                        Logger.L(entity);
                    } else {
                        Logger.L("HttpPost方式請求失敗");
                    }
                }
                // After all uploads, any other file in the folder that does not share the
                // phone-date prefix is removed.
                delteBeforeDayFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Reuses the cached list, so only files seen by the first search are deleted; a
                // null list throws here and the error is only printed.
                String[] list = searchForStackTraces();
                for (int i = 0; i < list.length; i++) {
                    String filePath = G.FILES_PATH + "/" + list[i];
                    // 刪除檔案
                    new File(filePath).delete();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 註冊錯誤回報機制，請在 application 呼叫。
     * 
     * @param context
     *            App context.
     * @param serverURL
     *            customize server URL.
     */
    public static void register(Context context, String serverURL) {
        // 設定伺服器回報URL
        URL = serverURL;

        // Same as calling setServerURL and then register.
        register(context);
    }

}
