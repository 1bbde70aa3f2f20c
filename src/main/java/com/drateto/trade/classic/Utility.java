/*
 * Strips a UTF-8 byte-order mark from app-private file content on both reading and writing, and
 * builds a key string from account identifiers.
 */
package com.drateto.trade.classic;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Utility {
    /**
     * content must be non-null. If it is shorter than three bytes or lacks a leading EF BB BF, the
     * same array is returned; otherwise a copy without those bytes is returned, so EF BB BF 41 42
     * gives 41 42.
     */
    public static byte[] checkAndRemoveBOM(byte[] content, String fileName) {
        byte[] target = content;
        if (target.length >= 3) {
            int i = 0;
            byte[] testBOM = new byte[]{content[0], content[1], content[2]};
            byte[] BOM = new byte[]{(byte) 239, (byte) 187, (byte) 191};
            if (Arrays.equals(testBOM, BOM)) {
                target = new byte[target.length - 3];
                int count = content.length - 3;

                for (; i < count; ++i) {
                    target[i] = content[i + 3];
                }

                Logger.debug(fileName + "檔案發現BOM值，已移除。");
            }
        }
        return target;
    }

    public static String getSQLiteKey(String key, String topic) {
        String username = ACCInfo.getInstance().getTPProdID();
        String id = ACCInfo.getInstance().getTPUniqueID();
        // For example, topic "news" and key "k1" give "G:" followed by TPProdID, TPUniqueID,
        // "news" and "k1", joined by hyphens.
        return "G:" + username + "-" + id + "-" + topic + "-" + key;
    }

    public static byte[] loadFileAndRemoveBOM(Context context, String fileName) {
        byte[] input;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            input = new byte[fis.available()];
            fis.read(input);
            fis.close();
        } catch (IOException e) {
            // Any IOException, including a missing file, yields null, while an existing empty file
            // yields an empty array.
            return null;
        }

        return checkAndRemoveBOM(input, fileName);
    }

    public static boolean saveFileAndRemoveBOM(Context context, String fileName, byte[] content) {
        try {
            content = checkAndRemoveBOM(content, fileName);
            // Mode 0 is MODE_PRIVATE, which replaces any existing file; the method returns false
            // only on IOException.
            FileOutputStream fos = context.openFileOutput(fileName, 0);
            try {
                fos.write(content);
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
