/*
 * Keeps recognition bookkeeping in app-private files through one shared instance. One file holds
 * the time of the last recognition in epoch milliseconds, another a counter.
 * checkIfRecognizeMemoried treats a stamp younger than 24 hours as valid and increments the
 * counter. MemoryRecognize writes a new stamp, returns the counter and resets it to zero. The
 * remaining methods are generic load, save, append and decode helpers that these two build on.
 */
package com.drateto.loginflow.chtlite.object;

import android.content.Context;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChtLiteUtility {

    private static final String TAG = "Drateto";

    private static ChtLiteUtility instance;

    protected ChtLiteUtility() {

    }

    /**
     * Created lazily on first call.
     */
    public static ChtLiteUtility getInstance() {
        if (instance == null)
            instance = new ChtLiteUtility();
        return instance;
    }

    /**
     * Returns the counter value from before the reset. For example, a stored "3" returns 3 and
     * leaves "0" in the file. A missing file returns 0. Non-numeric contents make parseInt throw.
     */
    public final int MemoryRecognize(Context ctx) {
        int loginCounts = 0;
        String curDate = String.valueOf(new Date().getTime());
        saveFile(ctx, "cht_lite_rectime", curDate.getBytes());
        byte[] data = loadFile(ctx, "cht_lite_loginCounts");
        if (data != null) {
            String rawloginCount = readString(data);
            loginCounts = Integer.parseInt(rawloginCount);
            saveFile(ctx, "cht_lite_loginCounts", ("0").getBytes());
        } else {
            saveFile(ctx, "cht_lite_loginCounts", ("0").getBytes());
        }
        return loginCounts;
    }

    /**
     * Rewrites the whole file with the old bytes followed by data. A missing or unreadable file
     * counts as empty.
     */
    public final void appendFile(Context ctx, final String fileName,
                          final byte[] data) {
        byte[] cur = loadFile(ctx, fileName);
        if (cur == null)
            cur = new byte[0];
        byte[] tmp = new byte[cur.length + data.length];
        System.arraycopy(cur, 0, tmp, 0, cur.length);
        System.arraycopy(data, 0, tmp, cur.length, data.length);
        saveFile(ctx, fileName, tmp);
    }

    /**
     * 86400000 ms is 24 hours. An expired stamp is deleted but the counter file is kept. Within
     * the window the counter grows by one, so a stored "2" becomes "3", and a missing counter is
     * written as "1".
     */
    public final boolean checkIfRecognizeMemoried(Context ctx) {
        byte[] data = loadFile(ctx, "cht_lite_rectime");
        Date curDate = new Date();
        if (data != null) {
            String memoriedDate = readString(data);
            long timeDiff = curDate.getTime() - Long.parseLong(memoriedDate);
            Log.d(TAG, curDate.getTime() + "-" + Long.parseLong(memoriedDate));
            if (timeDiff > 86400000) {
                Log.d(TAG, "中華Lite登入記錄過期");
                deleteFile(ctx, "cht_lite_rectime");
                return false;
            } else {
                int loginCount = 1;
                byte[] loginCounts = loadFile(ctx, "cht_lite_loginCounts");
                if (loginCounts != null) {
                    loginCount += Integer.parseInt(readString(loginCounts));
                }
                Log.d(TAG, "中華Lite 非4G累計未登入次數::" + loginCount);
                saveFile(ctx, "cht_lite_loginCounts",
                        String.valueOf(loginCount).getBytes());
                return true;
            }
        } else {
            Log.d(TAG, "中華Lite無24小時內登入記錄");
            return false;
        }
    }

    public final boolean deleteFile(Context ctx, final String fileName) {
        return ctx.deleteFile(fileName);
    }

    /**
     * Any exception while opening counts as absent.
     */
    public final boolean exist(Context ctx, final String fileName) {

        try {
            ctx.openFileInput(fileName).close();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Formats the current local date as eight digits, year then month then day.
     */
    public final String getDate() {
        Date now = new Date();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
                "yyyyMMdd");
        String strDate = format.format(now).trim();

        return strDate;
    }

    /**
     * The buffer is sized from available() and filled by one read call. Any IOException, including
     * a missing file, yields null.
     */
    public final byte[] loadFile(Context ctx, final String fileName) {
        FileInputStream out = null;
        byte[] returnbyte = null;
        try {
            out = ctx.openFileInput(fileName);
            byte[] data = new byte[out.available()];
            out.read(data);
            returnbyte = data;
            out.close();
        } catch (IOException e) {
            return null;
        }
        return returnbyte;
    }

    /**
     * The stream is not closed here, so the returned descriptor stays usable. An open failure
     * returns null.
     */
    public final FileDescriptor loadFileDescriptor(Context ctx, final String fileName) {
        FileDescriptor fd = null;
        FileInputStream out = null;
        try {
            out = ctx.openFileInput(fileName);
            fd = out.getFD();
        } catch (IOException e) {
            fd = null;
        }

        return fd;
    }

    /**
     * A null array gives an empty string instead of throwing.
     */
    public final String readString(byte[] value) {
        if (value == null)
            return "";
        else
            return readString(value, 0, value.length);
    }

    /**
     * MODE_PRIVATE replaces any existing contents. An IOException returns false.
     */
    public final boolean saveFile(Context ctx, final String fileName, final byte[] data) {
        FileOutputStream out = null;
        try {
            out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(data);
            out.flush();
            out.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Decodes UTF-8 and trims, so a counter saved with surrounding whitespace still parses. A bad
     * offset or length is caught and gives "".
     */
    public final String readString(final byte[] value, final int offset, final int length) {

        String result = "";

        try {
            result = new String(value, offset, length, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }

}
