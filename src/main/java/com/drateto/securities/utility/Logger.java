package com.drateto.securities.utility;

import android.content.Context;
import android.util.Log;

/**
 * Util的Logger
 *
 */
public class Logger {
    /**
     * Bit flags: 1 enables info output and 2 enables debug output, so setting 3 enables both.
     */
    private static int mode;
    private static Logger logger;
    private static final String TAG = "Drateto";

    private Logger() {
    }

    /**
     * 寫log
     *
     * @param message log資訊
     */
    public static void debug(String message) {
        debug(message, null);
    }

    /**
     * 取得Logger物件
     *
     * @return Logger
     */
    public static synchronized Logger getInstance() {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * info log資訊
     *
     * @param message log資訊
     */
    public static void info(String message) {
        info(message, null);
    }

    /**
     * merge 各種資訊
     *
     * @param message log資訊
     * @param t       要附加stack trace的throwable
     * @return 合併後的string
     */
    private static String merge(String message, Throwable t) {
        // A null message still logs the stack trace, if one is given.
        if (message == null) {
            message = "";
        }
        if (t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }
        return message;
    }

    /**
     * 設定mode
     *
     * @param mode 各種不同type的mode
     */
    public static void setDebug(int mode) {
        Logger.mode = mode;
    }

    /**
     * Despite the name, this only writes to logcat when the debug bit is set; the context and mode
     * arguments are not used.
     */
    public static void toFile(Context context, String message, long mode,
                              Throwable t) {
        if ((Logger.mode & 2) > 0) {
            Log.d(TAG, merge(message, t));
        }
    }

    /**
     * 寫log
     *
     * @param message   log資訊
     * @param throwable log throwable
     */
    public static void debug(String message, Throwable throwable) {
        if ((mode & 2) > 0) {
            Log.d(TAG, merge(message, throwable));
        }
    }

    /**
     * info log資訊
     *
     * @param message   log資訊
     * @param throwable log throwable
     */
    public static void info(String message, Throwable throwable) {
        if ((mode & 1) > 0) {
            Log.i(TAG, merge(message, throwable));
        }
    }
}
