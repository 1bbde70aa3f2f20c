/*
 * Once installed as the default handler, catches uncaught throwables from any thread. It writes
 * the stack trace to G.FILES_PATH under the phone date-time name with .stacktrace.txt, after
 * "version:" and "model:" lines. Then it passes the same thread and throwable to the handler it
 * wrapped at construction.
 */
package com.drateto.function.exception;

import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramUtility;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final boolean DEBUG = false;

    private static final String TAG = "CustomUncaughtExceptionHandler";

    /**
     * The default handler that was in place before this one; it receives each exception after the
     * file is written.
     */
    private Thread.UncaughtExceptionHandler customUncaughtExceptionHandler;

    public CustomUncaughtExceptionHandler(Thread.UncaughtExceptionHandler pHandler) {
        customUncaughtExceptionHandler = pHandler;
    }

    // 關閉Writer
    public static void safeClose(BufferedWriter writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        // The file is written only when the charge value is 0, but the wrapped handler is called
        // in every case, so the app's normal crash handling still runs.
        if (TeleCharge.getCharge() == 0) {
            BufferedWriter writer = null;
            // 將錯誤訊息與系統內容儲存到應用程式資料夾
            try {
                String yyymmdd = "";
                // 取得電話日(phonedatetime)
                yyymmdd = TelegramUtility.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());
                // FileWriter truncates, so a crash whose date-time string matches an earlier
                // report overwrites that report.
                writer = new BufferedWriter(new FileWriter(
                        G.FILES_PATH + "/" + yyymmdd + ".stacktrace.txt"));
                // 輸入 Android 版本
                writer.write("version:" + G.ANDROID_VERSION + "\n");
                // 輸入手機型號
                writer.write("model:" + G.PHONE_MODEL + "\n");

                writer.write(result.toString());

                writer.flush();
                writer.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                safeClose(writer);
            }
        }

        // 執行原始的未捕獲例外處理常式
        customUncaughtExceptionHandler.uncaughtException(t, e);
    }

}
