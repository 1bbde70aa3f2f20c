/*
 * Reads, writes and converts app-private files for the sound widget. getMessageProperties turns a
 * stored text file into cached key/value properties. loadSoundFile parses a stored JSON array into
 * StockAppInfo.soundMap, keyed by the first character of each word, and then copies the bundled
 * raw sound resources into internal storage once, remembering success in a preference flag. The
 * UTF-8 byte/string helpers and loadFile/saveFile serve those loaders. unzip extracts an archive
 * into a directory and skips entries whose canonical path falls outside it. Results live in static
 * fields, so they last for the life of the process.
 */
package com.drateto.appwidget.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.drateto.appwidget.R;
import com.drateto.appwidget.object.StockAppInfo;
import com.drateto.finance.sqlite.util.SharePreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtility {
    private static final String TAG = "CommonUtility";
    /**
     * Built lazily and reloaded only while it is still empty.
     */
    private static Properties messageProperties;
    /**
     * While false, the Log.d calls in loadSoundFile are skipped.
     */
    private static boolean DEBUG = false;

    public CommonUtility() {
    }

    /**
     * Synchronized so that concurrent callers build the cache only once. If MSG.txt is missing,
     * loadFile returns null and the empty Properties is returned, so a later call tries the load
     * again.
     */
    @SuppressLint({"NewApi"})
    public static synchronized Properties getMessageProperties(Context context) {
        if (messageProperties == null || messageProperties.size() <= 0) {
            if (messageProperties == null) {
                messageProperties = new Properties();
            }

            byte[] datas = loadFile(context, "MSG.txt");
            if (datas != null) {
                String dataString = readString(datas);
                // Each CRLF line must split into exactly two fields: "A;B" becomes property A=B,
                // while "A;B;C" is skipped. So is "A;", because split drops the trailing empty
                // field and leaves one element.
                String[] messages = dataString.split("\r\n");

                for(int i = 0; i < messages.length; ++i) {
                    String[] msg = messages[i].split(";");
                    if (msg.length == 2) {
                        messageProperties.setProperty(msg[0], msg[1]);
                    }
                }
            }
        }

        return messageProperties;
    }

    /**
     * Reads a whole file from the app's private storage into an array sized by available().
     * Returns null when the file cannot be opened.
     */
    public static byte[] loadFile(Context context, String fileName) {
        byte[] rtnDatas = null;

        try {
            FileInputStream fis = context.openFileInput(fileName);
            int size = fis.available();
            rtnDatas = new byte[size];
            fis.read(rtnDatas);
            fis.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        }

        return rtnDatas;
    }

    public static void loadRawSoundToFile(Context context) {
        SharePreferenceManager sp = new SharePreferenceManager(context);
        sp.loadPreference();
        // The flag is set only after every resource reached storage. Once it is true, later calls
        // skip the copy entirely.
        boolean isSave = sp.getBoolean("isSave", false);
        if (!isSave) {
            // fileNames and resId are parallel arrays: entry i of each names the target file and
            // its raw resource. Both must be edited together and must stay the same length.
            String[] fileNames = new String[]{"0", "10", "1027", "1260", "1261", "1262", "1263", "1264", "1265", "1266", "1267", "1268", "1269", "1270", "1271", "1272", "1273", "1274", "1275", "1276", "1277", "1278", "1279", "1280", "1281", "1282", "1283", "1284", "1285", "154", "184", "19", "20", "22", "3", "338", "394", "462", "5", "53", "664", "689", "7", "71", "82", "908", "461", "16", "305", "34", "828", "57", "235", "10001", "10002", "10003", "10004", "10005", "128"};
            int[] resId = new int[]{R.raw.w0, R.raw.w10, R.raw.w1027, R.raw.w1260, R.raw.w1261, R.raw.w1262, R.raw.w1263, R.raw.w1264, R.raw.w1265, R.raw.w1266, R.raw.w1267, R.raw.w1268, R.raw.w1269, R.raw.w1270, R.raw.w1271, R.raw.w1272, R.raw.w1273, R.raw.w1274, R.raw.w1275, R.raw.w1276, R.raw.w1277, R.raw.w1278, R.raw.w1279, R.raw.w1280, R.raw.w1281, R.raw.w1282, R.raw.w1283, R.raw.w1284, R.raw.w1285, R.raw.w154, R.raw.w184, R.raw.w19, R.raw.w20, R.raw.w22, R.raw.w3, R.raw.w338, R.raw.w394, R.raw.w462, R.raw.w5, R.raw.w53, R.raw.w664, R.raw.w689, R.raw.w7, R.raw.w71, R.raw.w82, R.raw.w908, R.raw.w461, R.raw.w16, R.raw.w305, R.raw.w34, R.raw.w828, R.raw.w57, R.raw.w235, R.raw.w10001, R.raw.w10002, R.raw.w10003, R.raw.w10004, R.raw.w10005, R.raw.w128};
            int length = fileNames.length;

            boolean allSaved = true;
            for(int i = 0; i < length; ++i) {
                saveRawSourceToFile(context, fileNames[i], resId[i]);
                // saveRawSourceToFile returns nothing, so success is judged by whether the file
                // exists. A missing file leaves the flag false, and the whole copy runs again on
                // the next call.
                if (!context.getFileStreamPath(fileNames[i]).exists()) {
                    allSaved = false;
                }
            }

            if (allSaved) {
                sp.putBoolean("isSave", true);
            }
        }

    }

    public static void loadSoundFile(Context context) {
        byte[] filebytes = loadFile(context, "sound.map");
        // Runs once per process. If soundMap is already built or sound.map is absent, nothing is
        // parsed and the raw sound copy is not attempted.
        if (filebytes != null && StockAppInfo.soundMap == null) {
            String map = readString(filebytes);
            if (DEBUG) {
                Log.d(TAG, "  map = " + map);
            }

            JSONArray jsonArray = null;

            try {
                StringBuilder allString = new StringBuilder();
                // Each element becomes a "word,name" line: {word:"A", name:"w1"} gives "A,w1\n",
                // which the loop below splits back apart.
                jsonArray = new JSONArray(map);

                for(int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject Obj = jsonArray.getJSONObject(i);
                    String word = Obj.getString("word");
                    String name = Obj.getString("name");
                    allString.append(word + "," + name + "\n");
                }

                if (DEBUG) {
                    Log.d(TAG, "  allString.toString() = " + allString.toString());
                }

                map = allString.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // On malformed JSON the text becomes empty. soundMap then ends up empty but
                // non-null, which stops further reload attempts in this process.
                map = "";
            }

            String[] keyvalues = map.split("\n");
            StockAppInfo.soundMap = new HashMap(keyvalues.length);
            String[] entries = keyvalues;
            int count = keyvalues.length;

            for(int index = 0; index < count; ++index) {
                String keyvalue = entries[index];
                String[] strArry = keyvalue.trim().split(",");
                // Blank lines are skipped, including the single "" that splitting an empty string
                // yields. Only the first character of each word is used as the key, so words that
                // share a first character overwrite earlier entries.
                if (strArry[0].length() == 0) {
                    continue;
                }
                StockAppInfo.soundMap.put(strArry[0].charAt(0), strArry[1]);
            }

            // Raw sounds are copied only after the map has been built.
            loadRawSoundToFile(context);
        }

    }

    /**
     * Encodes as UTF-8. Returns null only if that charset is unavailable.
     */
    public static byte[] readBytes(String encodeData) {
        try {
            return encodeData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * endIndex is passed to the String constructor as a byte count, so callers pass a length. The
     * text is trimmed, and an out-of-range span is caught as a RuntimeException and yields "".
     */
    public static String readString(byte[] buffer, int beginIndex, int endIndex) {
        String rtnStr = "";

        try {
            rtnStr = (new String(buffer, beginIndex, endIndex, "UTF-8")).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return rtnStr;
    }

    public static String readString(byte[] buffer) {
        // A null buffer gives null, not "", so callers must null-check.
        return buffer == null ? null : readString(buffer, 0, buffer.length);
    }

    /**
     * Copies length bytes starting at beginIndex. System.arraycopy throws if that range runs past
     * the end of buffer.
     */
    public static byte[] readBytes(byte[] buffer, int beginIndex, int length) {
        byte[] outByte = new byte[length];
        System.arraycopy(buffer, beginIndex, outByte, 0, length);
        return outByte;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so an existing file is replaced. Returns false if opening,
     * writing, flushing or closing fails.
     */
    public static boolean saveFile(Context context, String fileName, byte[] datas) {
        boolean isSave = true;
        FileOutputStream fos = null;

        try {
            fos = context.openFileOutput(fileName, 0);
            fos.write(datas);
            fos.flush();
        } catch (FileNotFoundException e) {
            isSave = false;
            e.printStackTrace();
        } catch (IOException e) {
            isSave = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    isSave = false;
                }
            }
        }

        return isSave;
    }

    /**
     * On API levels up to ECLAIR_MR1 the resource is read one byte at a time into a
     * ByteArrayOutputStream. Newer levels use a single read into a buffer sized by available().
     */
    public static void saveRawSourceToFile(Context context, String fileName, int resId) {
        byte[] datas = null;
        InputStream is = context.getResources().openRawResource(resId);

        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                while(true) {
                    int i = -1;
                    i = is.read();
                    if (i <= -1) {
                        datas = out.toByteArray();
                        break;
                    }

                    out.write(i);
                }
            } else {
                datas = new byte[is.available()];
                is.read(datas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }

        // Deleting after a failed write means a partial copy is never counted as saved by
        // loadRawSoundToFile.
        if (!saveFile(context, fileName, datas)) {
            context.deleteFile(fileName);
        }
    }

    /**
     * Entry names are appended to saveDirectory as plain text, so the directory needs a trailing
     * separator: "/data/x/" plus "a/b.wav" gives "/data/x/a/b.wav".
     */
    public static void unzip(String zipPath, String saveDirectory) {
        try {
            File dir = new File(saveDirectory);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            return;
        }

        ZipInputStream zis = null;

        try {
            zis = new ZipInputStream(new FileInputStream(zipPath));

            File baseDir = new File(saveDirectory);
            ZipEntry e;
            while((e = zis.getNextEntry()) != null) {
                // Entries that resolve outside baseDir, such as "../x", are skipped. An
                // IOException during canonicalization ends the whole extraction.
                if (!isEntryInside(baseDir, e.getName())) {
                    zis.closeEntry();
                    continue;
                }
                String file = saveDirectory + e.getName();
                if(e.isDirectory()) {
                    File entryDir = new File(file);
                    if(!entryDir.isDirectory()) {
                        entryDir.mkdirs();
                    }
                    continue;
                }

                File fmd = new File(file.substring(0, file.lastIndexOf("/")));
                if (!fmd.exists()) {
                    fmd.mkdirs();
                }

                // Existing files are overwritten (append is false). Each entry is copied one byte
                // at a time until read returns -1.
                FileOutputStream fos = new FileOutputStream(file, false);

                try {
                    int oneByte;
                    while(true) {
                        oneByte = zis.read();
                        if(oneByte == -1) {
                            zis.closeEntry();
                            break;
                        }

                        fos.write(oneByte);
                    }
                } finally {
                    fos.close();
                }
            }
        } catch (Exception ex) {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            ex.printStackTrace();
        } finally {
            try {
                zis.close();
            } catch (Exception ex) {
            }

        }

    }

    /**
     * Canonical resolution removes ".." segments and symlinks. The target is accepted only if it
     * equals the base or starts with the base plus a separator; the separator stops "/data/app2"
     * from matching the base "/data/app".
     */
    private static boolean isEntryInside(File baseDir, String entryName) throws IOException {
        File base = baseDir.getCanonicalFile();
        String basePath = base.getPath();
        String targetPath = new File(base, entryName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
