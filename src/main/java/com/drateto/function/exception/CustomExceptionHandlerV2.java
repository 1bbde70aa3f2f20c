/*
 * Sets up crash reporting without a cached file list. register fills the version, package, device
 * and URL fields in G. Then, on a background thread, it installs CustomUncaughtExceptionHandlerV2
 * around the existing default handler and uploads saved reports. On Android Q and later the
 * reports are found through MediaStore under Documents/<prodID>Exception/; on older versions they
 * are read from the <prodID>Exception folder in the app's private files folder. In each report,
 * the first two lines become the Android version and phone model and the rest becomes the stack
 * trace. A report is deleted only when the server answers 200, so a failed upload is tried again
 * on the next submit.
 */
package com.drateto.function.exception;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.drateto.function.R;
import com.drateto.loginflow.TeleCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 自動捕捉與上傳應用程式錯誤報告
 */
public class CustomExceptionHandlerV2 {

    private static final boolean DEBUG = false;

    private static final String TAG = "CustomExceptionHandler";

    private static final String fixURL = "https://crash-report.example/exception";

    /** 需要送交的客戶伺服器位址 */
    private static String URL = null;

    /**
     * 註冊錯誤回報機制，請在 application 呼叫。
     * 
     * @param context
     *            App context.
     * @return
     */
    public static boolean register(final Context context) {
        // Enabled only when the charge value is 0 and the isOnline string resource is "1".
        if (TeleCharge.getCharge() == 0
                && context.getString(R.string.isOnline).equals("1")) { // 是否收費判斷
            // 取得套件名稱與版本
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                G.APP_VERSION = pi.versionName;
                G.APP_PACKAGE = pi.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup skips only the version and package fields; the device
                // and URL setup below still runs.
                e.printStackTrace();
            }

            // 取得手機資訊
            G.PHONE_MODEL = Build.MODEL;
            G.ANDROID_VERSION = Build.VERSION.RELEASE;

            // 設定伺服器回報URL
            if (URL == null)
                G.URL = fixURL;
            else
                G.URL = URL;

            // 如果存在錯誤報告就將其送出
            new Thread() {
                @Override
                public void run() {
                    Thread.UncaughtExceptionHandler handler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    // Wraps the current default handler only once. A default that is already V2 is
                    // left as it is, so repeated register calls do not stack handlers.
                    if (!(handler instanceof CustomUncaughtExceptionHandlerV2)) {
                        // 設定自訂的未捕獲例外捕捉器
                        Thread.UncaughtExceptionHandler myHandler = new CustomUncaughtExceptionHandlerV2(
                                handler, context);
                        Thread.setDefaultUncaughtExceptionHandler(myHandler);
                    }
                    submitStackTraces(context);
                }
            }.start();

            // Returns true whenever reporting is enabled, whether or not any report exists.
            return true;
        }
        return false;
    }

    /**
     * 可以自訂回報的URL位置
     * 
     * @param serverURL
     */
    public static void setServerURL(String serverURL) {
        // Read by the next register call, which copies it into G.URL; it does not change a
        // registration already made.
        URL = serverURL;
    }

    /**
     * 推送錯誤報告至客戶伺服器
     */
    public static void submitStackTraces(Context context) {
        // Q and later go through MediaStore; earlier versions list the private folder directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For Q
            Uri contentResolver = MediaStore.Files.getContentUri("external");
            String path = "Documents/" + CommonInfo.prodID + "Exception/";
            // Matches only rows whose relative path equals path exactly, trailing slash included.
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            String[] selectionArgs = new String[] {
                    path
            };
            Cursor cursor = context.getContentResolver()
                    .query(contentResolver, null, selection, selectionArgs, null);
            if (null != cursor) {
                if (0 != cursor.getCount()) {
                    while (cursor.moveToNext()) {
                        String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                        // Rows in that folder whose names do not end in .stacktrace.txt are
                        // skipped.
                        if (!fileName.endsWith(".stacktrace.txt")) {
                            continue;
                        }
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri crashFileUri = ContentUris.withAppendedId(contentResolver, id);
                        try {
                            InputStream is = context.getContentResolver().openInputStream(crashFileUri);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            try {
                                // Reads the whole file into memory in 4096-byte chunks before
                                // decoding it as UTF-8.
                                byte[] buf = new byte[4096];
                                int n;
                                while ((n = is.read(buf)) != -1) {
                                    bos.write(buf, 0, n);
                                }
                            } finally {
                                is.close();
                            }
                            byte[] content = bos.toByteArray();

                            String crashReport = new String(content, Charset.forName("UTF-8"));
                            // Splitting on \n alone leaves any \r at the end of a line in place.
                            String[] lines = crashReport.split("\n");
                            String phone_model = null;
                            String android_version = null;
                            StringBuilder contents = new StringBuilder();
                            // The first line goes to android_version and the second to
                            // phone_model. The rest are joined with \n and no trailing newline, so
                            // a five-line file yields a three-line trace.
                            for (int i = 0; i < lines.length; i++) {
                                if (android_version == null) {
                                    android_version = lines[i];
                                    continue;
                                }
                                if (phone_model == null) {
                                    phone_model = lines[i];
                                    continue;
                                }
                                contents.append(lines[i]);
                                if (i != lines.length - 1) {
                                    contents.append("\n");
                                }
                            }

                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            HttpPost httpPost = new HttpPost(G.URL);

                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("id", CommonInfo.prodID));
                            params.add(new BasicNameValuePair("pn", G.APP_PACKAGE));
                            params.add(new BasicNameValuePair("vc", String.valueOf(CommonInfo.getVersionCode())));
                            params.add(new BasicNameValuePair("vn", CommonInfo.getVersionName()));
                            params.add(new BasicNameValuePair("pm", phone_model));
                            params.add(new BasicNameValuePair("os", android_version));
                            // The trace is URL-encoded here and then form-encoded by the entity,
                            // so it reaches the server encoded twice.
                            params.add(new BasicNameValuePair("st", URLEncoder.encode(String.valueOf(contents))));
                            // 電話資料
                            params.add(new BasicNameValuePair("im", PhoneInfo.imei));
                            // 手機系統
                            params.add(new BasicNameValuePair("pl", "Android"));
                            // 手機裝置
                            params.add(new BasicNameValuePair("dev", "Phone"));
                            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            HttpResponse response = httpClient.execute(httpPost);
                            if (response.getStatusLine().getStatusCode() == 200) {
                                // The report is removed only after a 200 response; any other
                                // status or an exception keeps it for the next call.
                                context.getContentResolver().delete(crashFileUri, null, null);
                            }
                        } catch (Exception e) {
                            // A failure affects only this report; the cursor loop moves on to the
                            // next row.
                            e.printStackTrace();
                        }
                    }
                }
                cursor.close();
            }
        } else {
            // This path is built here and does not use G.FILES_PATH.
            File documentDir = new File(context.getFilesDir().getAbsolutePath() + "/" + CommonInfo.prodID + "Exception");
            File fileList[] = documentDir.listFiles();
            // listFiles returns null when the folder does not exist, which means there is nothing
            // to send.
            if (null == fileList) {
                return;
            }
            // Every file in the folder is posted; unlike the Q branch, there is no .stacktrace.txt
            // name check.
            for (File crashFile : fileList) {
                StringBuilder contents = new StringBuilder();
                try {
                    FileInputStream fIn = new FileInputStream(crashFile);
                    InputStreamReader isr = new InputStreamReader(fIn);
                    BufferedReader bufferreader = new BufferedReader(isr);
                    String android_version = null;
                    String phone_model = null;
                    String readString = null;
                    try {
                        while ((readString = bufferreader.readLine()) != null) {
                            if (android_version == null) {
                                android_version = readString;
                                continue;
                            }
                            if (phone_model == null) {
                                phone_model = readString;
                                continue;
                            }
                            // Each kept line is followed by \n here, so this trace ends with a
                            // newline.
                            contents.append(readString);
                            contents.append("\n");
                        }
                    } finally {
                        bufferreader.close();
                    }

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(G.URL);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", CommonInfo.prodID));
                    params.add(new BasicNameValuePair("pn", G.APP_PACKAGE));
                    params.add(new BasicNameValuePair("vc", String.valueOf(CommonInfo.getVersionCode())));
                    params.add(new BasicNameValuePair("vn", CommonInfo.getVersionName()));
                    params.add(new BasicNameValuePair("pm", phone_model));
                    params.add(new BasicNameValuePair("os", android_version));
                    params.add(new BasicNameValuePair("st", URLEncoder.encode(String.valueOf(contents))));
                    // 電話資料
                    params.add(new BasicNameValuePair("im", PhoneInfo.imei));
                    // 手機系統
                    params.add(new BasicNameValuePair("pl", "Android"));
                    // 手機裝置
                    params.add(new BasicNameValuePair("dev", "Phone"));
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse response = httpClient.execute(httpPost);
                    // Deleted only on a 200 response. Errors are swallowed silently and the file
                    // stays for the next attempt.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        crashFile.delete();
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
