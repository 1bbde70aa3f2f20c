/*
 * Static debug logger whose output is chosen by bits of level: 0x2 writes lines to logcat and 0x4
 * passes them to F. Every L overload funnels into the four-argument form. With showDetailLog on,
 * content that holds CRLF is split and logged line by line between banner lines.
 */
package com.drateto.network;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Logger {

    private static String tag = "AppNetwork";
    private static File dirFile;
    public static int level = 0;// bit 2: logcat; bit 4: file
    private static boolean isStart = false;
    public static boolean showDetailLog = false;
    private static String filepath;

    public static void L(String content) {
        L(tag, null, content, 0);
    }

    /**
     * Returns true for any positive level, even one such as 1 that enables no output.
     */
    public static boolean getDebug() {
        return (level > 0);
    }

    public static void F(String type, final String content, long time) {
    }

    /**
     * Returns early when external storage is removed; otherwise it creates an "applog" directory
     * under the external storage root.
     */
    private static void newDir() {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(android.os.Environment.MEDIA_REMOVED)) {
            return;
        }
        dirFile = Environment.getExternalStorageDirectory();
        String path = dirFile.getParent() + "/" + dirFile.getName() + "/" + "applog";
        File di = new File(path);
        if (!di.exists()) {
            di.mkdirs();
        }
    }

    /**
     * A call with two strings selects this tag overload. Adding a long selects the contentBegin
     * overload below, which logs under the default tag.
     */
    public static void L(String tag, String content) {
        L(tag, null, content, 0);
    }

    public static void L(String contentBegin, String content, long time) {
        L(tag, contentBegin, content, time);
    }

    public static void L(String tag, String contentBegin, String content, long time) {
        if ((level & 0x2) > 0) {
            if (showDetailLog) {
                if (content != null && content.contains("\r\n")) {
                    if (contentBegin != null) {
                        Log.d(tag, "[" + contentBegin + "]");
                    }

                    String[] contentAry = content.split("\r\n");
                    Log.d(tag, "");
                    Log.d(tag, "");
                    // Banners go through L(String), so they are logged under the class default tag
                    // rather than the tag argument.
                    L("-----Query Result-----");
                    if (contentAry.length > 0) {
                        for (String c : contentAry) {
                            Log.d(tag, c);
                        }
                    }
                    L("----------------------");
                    Log.d(tag, "");
                    Log.d(tag, "");
                } else {
                    Log.d(tag, contentBegin != null ? "[" + contentBegin + "]" + content : content);
                }
            } else {
                Log.d(tag, contentBegin != null ? "[" + contentBegin + "]" + content : content);
            }
        }
        if ((level & 0x4) > 0) {
            F(contentBegin == null ? "" : contentBegin, content, time);
        }
    }
}
