/*
 * Writes a report file into G.FILES_PATH, named with the phone date-time string plus
 * .stacktrace.txt. The file holds a "version:" line, a "model:" line and then the report text,
 * which is the layout the exception handlers' upload code reads back. Writing happens only when
 * the charge value is 0. Because FileWriter truncates, a second save that produces the same
 * date-time string replaces the earlier file.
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

public class CustomSimpleException {

    // 關閉Writer
    public static void safeClose(BufferedWriter writer) {
        // Errors on close are printed rather than thrown, so this can run in a finally block after
        // a close that already succeeded.
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 儲存錯誤報告。
     * 
     * @param reportContent
     *            error report.
     */
    public static void saveReportContent(final String reportContent) {
        if (TeleCharge.getCharge() == 0) {
            BufferedWriter writer = null;
            // 將錯誤訊息與系統內容儲存到應用程式資料夾
            try {
                String yyymmdd = "";
                // 取得電話日(phonedatetime)
                yyymmdd = TelegramUtility.getPhoneDateTime(NetworkManager
                        .getInstance().getDataTimeMargin());
                // The body written below is the literal returnLog@@@@ followed by the given text.
                writer = new BufferedWriter(new FileWriter(
                        G.FILES_PATH + "/" + yyymmdd
                                + ".stacktrace.txt"));
                // 輸入 Android 版本
                writer.write("version:" + G.ANDROID_VERSION + "\n");
                // 輸入手機型號
                writer.write("model:" + G.PHONE_MODEL + "\n");
                // 輸入錯誤報告內容
                writer.write("returnLog@@@@" + reportContent);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // On success the writer is already closed, and closing a closed BufferedWriter
                // again has no effect.
                safeClose(writer);
            }
        }
    }

    /**
     * 儲存未受控的例外。
     * 
     * @param ex
     *            exception.
     */
    public static void uncaughtException(final Exception ex) {
        uncaughtException(ex, null);
    }

    /**
     * 儲存未受控的例外。
     * 
     * @param ex
     *            exception.
     * @param returnLog
     *            return log.
     */
    public static void uncaughtException(final Exception ex,
            final String returnLog) {
        // The stack trace is captured into a string before the charge check, so it is built even
        // when nothing is saved.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        printWriter.flush();

        if (TeleCharge.getCharge() == 0) {
            BufferedWriter writer = null;
            // 將錯誤訊息與系統內容儲存到應用程式資料夾
            try {
                String yyymmdd = "";
                // 取得電話日(phonedatetime)
                yyymmdd = TelegramUtility.getPhoneDateTime(NetworkManager
                        .getInstance().getDataTimeMargin());
                writer = new BufferedWriter(new FileWriter(
                        G.FILES_PATH + "/" + yyymmdd
                                + ".stacktrace.txt"));
                // 輸入 Android 版本
                writer.write("version:" + G.ANDROID_VERSION + "\n");
                // 輸入手機型號
                writer.write("model:" + G.PHONE_MODEL + "\n");
                // 輸入SrvReturnLog資料內容
                if (returnLog == null) {
                    // With no return log, only the trace is written; the else branch writes the
                    // log after the trace and a single newline.
                    writer.write(result.toString());
                } else {
                    writer.write(result.toString() + "\n" + returnLog);
                }

                writer.flush();
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                safeClose(writer);
            }
        }
    }
}
