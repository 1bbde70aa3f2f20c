/*
 * Reads, writes, appends and deletes files in the app's private files directory, and offers byte,
 * hex, integer and string conversion helpers. Encryption applies when the StorageInfo singleton's
 * flag is on, the caller asks for it, and the extension is not in the skip list. In that case the
 * file is stored under the hex of its name's bytes and its content passes through CryptUtil. The
 * load and existence-check paths fall back to the plain name and move a plain file found there to
 * the encrypted form; delete also falls back to the plain name. A leading UTF-8 BOM is removed on
 * every save and on loads made through loadFile.
 */
package com.drateto.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.network.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 檔案存取用工具類別
 */
public class IOUtility {

    /**
     * Extensions, compared case-insensitively against the text after the first period, whose files
     * are stored unencrypted; isSkipEncryptFile also skips any extension containing _Version.
     */
    private static String[] skipName = {"png", "zip", "css", "js", "map"};

    /**
     * 將位元組陣列轉為十六進位字串
     *
     * @param bytes
     * @return 若 bytes 為 null 則回傳空字串
     */
    public static String byte2Hex(byte[] bytes) {
        String content = "";
        if (bytes == null) {
            return content;
        }

        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces a three-digit hex result, so substring(1) keeps two digits with
            // a leading zero. For example, 0x0A gives 266, then "10a", then "0a"; byte -1 masks to
            // 255, giving 511, "1ff" and then "ff".
            content += Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
        }

        return content;
    }

    /**
     * 移除UTF-8編碼的BOM值
     *
     * @param byteData
     * @return
     */
    public static byte[] checkAndRemoveBOM(byte[] byteData, String strTempFileName) {

        // 若檔案長度至少3
        if (byteData.length >= 3) {
            byte[] byteTemp = new byte[3];

            byteTemp[0] = byteData[0];
            byteTemp[1] = byteData[1];
            byteTemp[2] = byteData[2];

            // 判斷是否為utf8格式
            byte[] UTF_8 = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
            // Only one BOM is removed: {EF,BB,BF,41,42} becomes {41,42}. Arrays shorter than three
            // bytes are returned unchanged, and a null array throws at the length check.
            if (Arrays.equals(byteTemp, UTF_8)) // 有發現BOM值開頭
            {
                byte[] tempRead = new byte[byteData.length - 3];
                // 取除前三個byte
                for (int i = 0; i < tempRead.length; i++) {
                    tempRead[i] = byteData[i + 3];
                }
                byteData = tempRead;
                if (Logger.getDebug()) {
                    Logger.L(strTempFileName + "檔案發現BOM值，已移除。");
                }
            }
        }
        return byteData;
    }

    /**
     * 檢查檔案是否存在，以及加解密
     *
     * @param context
     * @param name
     * @param needEncry
     */
    public static final boolean checkExistAndEncryptFile(Context context, String name, boolean needEncry) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        boolean ex = false;

        boolean skip = IOUtility.isSkipEncryptFile(name);

        // All three must hold: the caller asks, the StorageInfo flag is on, and the extension is
        // not skipped; otherwise only the plain name is checked.
        boolean willEncry = needEncry && StorageInfo.getInstance().enableEncrypt && !skip;

        // Encrypted files live under the hex of the name's default-charset bytes, so "ab" is
        // looked up as "6162".
        String saveName = willEncry ? byte2Hex(name.getBytes()) : name;

        try {
            // The opened stream is closed at once; only whether the open succeeds matters here.
            closeQuietly(context.openFileInput(saveName));
            ex = true;
        } catch (FileNotFoundException fnfe) {
            if (Logger.getDebug()) {
                Logger.L("File " + saveName + " not exist!!![encry = " + willEncry + "]");
            }

            if (willEncry && Logger.getDebug()) {
                Logger.L(fnfe.getMessage());
            }
        }

        // The expected name is missing. If encryption applies, the plain-named file is treated as
        // an unconverted copy and migrated; otherwise the method returns false.
        if (!ex) {
            if (willEncry) {
                // 只有要加密的才需要處理
                FileInputStream fis = null;
                try {
                    fis = context.openFileInput(name);
                } catch (FileNotFoundException e) {
                    if (Logger.getDebug()) {
                        Logger.L("File " + saveName + " not exist , FileNotFoundException!!!");
                    }
                    return ex;
                } catch (IOException ioe) {
                    if (Logger.getDebug()) {
                        Logger.L("File " + saveName + " not exist , IOException !!!");
                    }
                    return ex;
                }

                // The plain content is rewritten under the hex name with encrypted content, and
                // the plain file is removed only after that save succeeds. A read failure here is
                // only logged, and the method still returns true because the plain file was found.
                try {
                    byte[] file = new byte[fis.available()];
                    fis.read(file);
                    fis.close();

                    if (!saveFileInternal(context, name, file, true)) {
                        return false;
                    }

                    // deleteFile with the default needEncry of false targets the plain name, which
                    // is the copy being replaced.
                    deleteFile(context, name);
                } catch (FileNotFoundException fnfe2) {
                    if (Logger.getDebug()) {
                        Logger.L("File " + saveName + " not exist , FileNotFoundException!!!");
                    }
                } catch (IOException ioe) {
                    if (Logger.getDebug()) {
                        Logger.L("File " + saveName + " not exist , IOException !!!");
                    }
                }

                // 未加密的原檔存在，已嘗試轉存為加密檔
                return true;
            }
        }

        return ex;
    }

    /**
     * 回傳file是否存在
     *
     * @param context
     * @param name
     * @return true時有,false時無
     */
    public static boolean checkFileExist(Context context, String name) {

        if (TextUtils.isEmpty(name)) {
            return false;
        }


        try {
            // Only the plain name is tried, so a file stored under its hex name reports false; a
            // missing file also prints a stack trace.
            closeQuietly(context.openFileInput(name));
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 刪除指定檔案
     *
     * @param context
     * @param fileName
     */
    public static final boolean deleteFile(Context context, String fileName) {
        // Deletes the plain-named file only, since needEncry is false.
        return deleteFile(context, fileName, false);
    }

    /**
     * 刪除指定檔案
     *
     * @param context
     * @param fileName
     */
    private static boolean deleteFileInternal(Context context, String fileName, boolean encryFileName) {
        // Renaming to hex happens only when the global flag is on, so passing true with encryption
        // disabled deletes the plain name.
        if (StorageInfo.getInstance().enableEncrypt && encryFileName) {
            fileName = byte2Hex(fileName.getBytes());
        }

        // getFilesDir is the directory openFileInput and openFileOutput use, so this removes the
        // file those calls see; the result is false if the directory is missing or the delete
        // fails.
        File directory = context.getFilesDir();
        if (directory != null && directory.isDirectory()) {
            return new File(directory, fileName).delete();
        }
        return false;
    }

    /**
     * Serializable transform to byte[]
     *
     * @param obj
     * @return
     * @throws java.io.IOException
     */
    public static byte[] getBytes(Serializable obj) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        ObjectOutputStream oos = new ObjectOutputStream(bos);

        oos.writeObject(obj);

        oos.flush();

        oos.close();

        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full
        // serialized form that getObject reads back.
        bos.close();

        return bos.toByteArray();
    }

    /**
     * 回傳 integer的byte array
     *
     * @param val
     * @return
     */
    public static byte[] getBytesFromInteger(int val) {
        byte[] bytes = new byte[4];

        // Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}, which getIntegerFromBytes
        // turns back into the same int.
        bytes[0] = (byte) (val & 0xff);
        bytes[1] = (byte) ((val >> 8) & 0xff);
        bytes[2] = (byte) ((val >> 16) & 0xff);
        bytes[3] = (byte) ((val >> 24) & 0xff);

        return bytes;
    }

    /**
     * 從byte的陣列回傳int的資料(Little Endian)
     *
     * @param bytes
     * @param start
     * @return
     */
    public static int getIntegerFromBytes(byte[] bytes, int start) {
        int value = 0x00000000;

        // Masking with 0xff stops sign extension; without it, a byte 0x80 would set every upper
        // bit. The bytes at start through start+3 must exist.
        value = (bytes[start + 0] & 0x000000ff);
        value = value | ((bytes[start + 1] & 0x000000ff) << 8);
        value = value | ((bytes[start + 2] & 0x000000ff) << 16);
        value = value | ((bytes[start + 3] & 0x000000ff) << 24);

        return value;
    }

    /**
     * Not optimized for performance
     *
     * @param byteData
     * @return
     */
    public static long getLongFromBytes(byte[] byteData, int start) {
        long value = 0x0000000000000000;
        // Values are held as long so shifts of 32 and more keep their bits; an int shifted by 32
        // would act as a shift by 0.
        long[] byteValues = new long[8];

        byteValues[0] = 0xff & byteData[start + 0];
        byteValues[1] = 0xff & byteData[start + 1];
        byteValues[2] = 0xff & byteData[start + 2];
        byteValues[3] = 0xff & byteData[start + 3];
        byteValues[4] = 0xff & byteData[start + 4];
        byteValues[5] = 0xff & byteData[start + 5];
        byteValues[6] = 0xff & byteData[start + 6];
        byteValues[7] = 0xff & byteData[start + 7];

        value = value | (byteValues[0] << 0);
        value = value | (byteValues[1] << 8);
        value = value | (byteValues[2] << 16);
        value = value | (byteValues[3] << 24);
        value = value | (byteValues[4] << 32);
        value = value | (byteValues[5] << 40);
        value = value | (byteValues[6] << 48);
        value = value | (byteValues[7] << 56);

        return value;
    }

    /**
     * Byte[] transfer to Object
     *
     * @param bytes
     * @return
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     */
    public static Object getObject(byte[] bytes) throws IOException, ClassNotFoundException {
        if (bytes == null) {
            return null;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

        ObjectInput in = new ObjectInputStream(bis);

        // readObject builds the class named in the stream and throws ClassNotFoundException if
        // that class is not available.
        Object obj = in.readObject();

        in.close();

        bis.close();

        return obj;
    }

    /**
     * 從byte的陣列回傳short的資料(Little Endian)
     *
     * @param bytes
     * @param start
     * @return
     */
    public static int getShortFromBytes(byte[] bytes, int start) {
        int value = 0x0000;

        value = (bytes[start + 0] & 0x00ff);
        // The result is unsigned: {0xFF, 0xFF} gives 65535, not -1, because it is built in an int
        // from masked bytes.
        value = value | ((bytes[start + 1] & 0x00ff) << 8);

        return value;
    }

    /**
     * 將十六進位制字串轉換成位元組陣列
     *
     * @param hex
     * @return 若 hex 為 null or '' 則回傳 null
     */
    public static byte[] hex2Byte(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return null;
        }

        // An odd-length string drops its last digit, and "0aff" gives {0x0A, (byte) 0xFF}. Non-hex
        // digits throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }

        return bytes;
    }

    /**
     * 將十六進位制字串轉換成位元組陣列
     *
     * @param hex
     * @return
     */
    public static byte[] hexToByteArray(String hex) {
        return hex2Byte(hex);
    }

    /**
     * 是否為不用加密的副檔名
     *
     * @param name 檔名
     * @return true：不要加密
     */
    private static boolean isSkipEncryptFile(String name) {
        boolean isSkip = false;

        int firstPeriod = name.indexOf(".");

        // Everything after the first period counts as the extension. So "logo.png" is skipped, but
        // "a.b.png" is compared as "b.png" and is not; a name with no period, or starting with
        // one, is never skipped.
        if (firstPeriod > 0) {
            String subFileName = name.substring(firstPeriod + 1);

            for (String skip : skipName) {
                if (subFileName.equalsIgnoreCase(skip)
                        || subFileName.equalsIgnoreCase(skip + "_Version")
                        || subFileName.contains("_Version")) {
                    isSkip = true;
                    break;
                }
            }
        }
        return isSkip;
    }

    /**
     * 由檔名讀取檔案
     *
     * @param context
     * @param name
     * @return 若找不到檔案則回傳 null
     */
    public static byte[] loadFile(Context context, String name) {
        // Reads the plain-named file with no decryption.
        return loadFile(context, name, false);
    }

    public static byte[] loadFileWithEncrypt(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        boolean skip = IOUtility.isSkipEncryptFile(name);

        // The caller's choice is not tested here because loadFile reaches this method only when
        // toDecrypt is true.
        boolean willDec = (StorageInfo.getInstance().enableEncrypt && !skip);

        byte[] bytes = null;
        FileInputStream fis = null;

        try {
            boolean needFileTransToEncry = false;

            String saveName = name;

            if (willDec) {

                saveName = byte2Hex(name.getBytes());
                // 若找不到對應檔案，代表原未加密成功，再read一次原檔名的檔案
                fis = IOUtility.openFileInternal(context, saveName);
                // Finding the file only under its plain name marks it for migration to the
                // encrypted form.
                if (fis == null) {
                    fis = IOUtility.openFileInternal(context, name);
                    if (fis != null) {
                        needFileTransToEncry = true;
                    }
                }

            } else {
                fis = IOUtility.openFileInternal(context, name);

            }

            if (fis != null) {
                byte[] readBytes = new byte[fis.available()];
                fis.read(readBytes);
                fis.close();

                // Migrated content is returned as read, without decryption, because the plain file
                // held unencrypted data. The plain copy is deleted only if the encrypted save
                // succeeded.
                if (needFileTransToEncry) {
                    if (saveFileInternal(context, name, readBytes, true)) {
                        deleteFileInternal(context, name, false);
                    }

                    bytes = checkAndRemoveBOM(readBytes, name);

                } else {
                    // BOM removal runs after decryption, so it acts on the decrypted content.
                    bytes = checkAndRemoveBOM(willDec ? CryptUtil.decByte(readBytes) : readBytes, name);
                }
            }
        } catch (IOException ioe) {
            // Any failure, including one in decryption, leaves bytes null; messages are logged
            // only on the encrypted path.
            if (willDec) {
                if (Logger.getDebug()) {
                    Logger.L("load file [" + name + "] with IOException Exception:");
                }

                if (Logger.getDebug()) {
                    Logger.L(ioe.getMessage());
                }
            }

        } catch (Exception e) {
            if (willDec) {
                if (Logger.getDebug()) {
                    Logger.L("load file [" + name + "] with Exception Exception:");
                }

                if (Logger.getDebug()) {
                    Logger.L(e.getMessage());
                }
            }
        } finally {
            // fis may already be closed above, and closing a FileInputStream a second time has no
            // effect.
            closeQuietly(fis);
        }

        return bytes;
    }

    public static byte[] loadFileWithoutEncrypt(Context context, String name) {
        byte[] bytes = null;

        try {
            // A missing file makes openFileInternal return null; the exception from using it is
            // caught, so the method returns null as loadFile documents.
            FileInputStream fis = openFileInternal(context, name);

            byte[] readBytes = new byte[fis.available()];
            fis.read(readBytes);
            fis.close();

            bytes = checkAndRemoveBOM(readBytes, name);
        } catch (Exception e) {
            if (Logger.getDebug()) {
                Logger.L("load file [" + name + "] without encrypt exception:");
            }
        }

        return bytes;
    }

    /**
     * Closes c if present and ignores close failures; used in finally blocks and for streams
     * opened only to test existence.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more can be done here
            }
        }
    }

    /**
     * Returns null instead of throwing when the file is missing, so callers can try another name
     * or give up.
     */
    private static FileInputStream openFileInternal(Context context, String fileName) {
        FileInputStream fis;
        try {
            fis = context.openFileInput(fileName);
        } catch (FileNotFoundException fnfe) {
            if (Logger.getDebug()) {
                Logger.L("open file " + fileName + "failed:");
            }

            if (Logger.getDebug()) {
                Logger.L(fnfe.getMessage());
            }
            return null;
        }
        return fis;
    }

    /**
     * 將ANSI編碼的資料轉成ASCII
     *
     * @param byteStr
     * @return
     */
    public static String readANSIString(byte[] byteStr) {
        // 找到NULL-terminated的結束Byte
        int strLen = 0;

        // Length runs to the first zero byte, or to the whole array if there is none.
        // {0x41,0x42,0x00,0x43} gives length 2, so only the first two bytes are decoded, and
        // readString trims the result.
        for (int i = 0; i < byteStr.length; i++) {
            if (byteStr[i] != 0x00) {
                strLen++;
            } else {
                break;
            }
        }

        byte[] contentBytes = readBytes(byteStr, 0, strLen);

        return readString(contentBytes, 0, contentBytes.length);
    }

    /**
     * 將 Asset 的檔案讀取為字串
     *
     * @param context
     * @param path
     * @return
     */
    public static String readAssetFile(Context context, String path) {
        InputStream inputStream = null;
        String resultStr = "";

        try {
            AssetManager am = context.getAssets();

            inputStream = am.open(path);

            // Asset content is decoded as UTF-8 and trimmed; any failure returns the empty string.
            byte[] contentBytes = new byte[inputStream.available()];

            inputStream.read(contentBytes);

            resultStr = readString(contentBytes);

            inputStream.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }

        return resultStr;
    }

    /**
     * 從byte[]指定位置讀取byte[]
     *
     * @param bytes
     * @param start
     * @param size
     * @return
     */
    public static byte readByte(byte[] bytes, int start, int size) {
        // Copies size bytes and returns the first; a size of 0 throws
        // ArrayIndexOutOfBoundsException because the copy is empty.
        return (readBytes(bytes, start, size))[0];
    }

    /**
     * 從byte[]指定位置讀取byte[]
     *
     * @param bytes
     * @param start
     * @param size
     * @return
     */
    public static byte[] readBytes(byte[] bytes, int start, int size) {
        byte[] result = new byte[size];
        // System.arraycopy throws when start plus size passes the end of bytes.
        System.arraycopy(bytes, start, result, 0, size);
        return result;
    }

    /**
     * 從 byte array 以UTF-8轉換為字串(去除前後空白)
     *
     * @param byteStr
     * @return
     */
    public static String readString(byte[] byteStr) {
        return byteStr == null ? "" : readString(byteStr, 0, byteStr.length);
    }

    /**
     * 從 byte array 以UTF-8轉換為字串(去除前後空白)
     *
     * @param byteStr
     * @param startIndex
     * @param byteLen
     * @return
     */
    public static String readString(byte[] byteStr, int startIndex, int byteLen) {

        String retStr = "";

        try {
            // Bad offsets or lengths raise runtime exceptions that are swallowed, so callers get
            // "" rather than an error. trim drops characters up to U+0020 at both ends.
            retStr = new String(byteStr, startIndex, byteLen, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
        }

        return retStr;
    }

    /**
     * @param byteArray
     * @return
     */
    public static String readStringWithoutTrim(byte[] byteArray) {
        return byteArray == null ? "" : readStringWithoutTrim(byteArray, 0, byteArray.length);
    }

    /**
     * 從 byte array 以UTF-8轉換為字串
     * 不含trim繼續回傳原本資料
     *
     * @param byteArray
     * @param startIndex
     * @param byteLen
     * @return
     */
    public static String readStringWithoutTrim(byte[] byteArray, int startIndex, int byteLen) {

        String retStr = "";

        try {
            // Same failure handling as readString, but whitespace and control characters at either
            // end are kept.
            retStr = new String(byteArray, startIndex, byteLen, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
        }

        return retStr;
    }

    /**
     * 將原始字串 轉為byte，參考上面轉回string的utf-8
     *
     * @param src
     * @return utf-8後的byte
     */
    public static byte[] readBytes(String src) {
        try {
            // A null src throws inside the try and yields null.
            return src.getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 儲存檔案
     *
     * @param context
     * @param name 檔名
     * @param bytes 存入資料
     */
    public static boolean saveFile(Context context, String name, byte[] bytes) {
        // Always writes the plain name and unencrypted content, whatever the StorageInfo flag.
        return saveFileInternal(context, name, bytes, false);
    }

    /**
     * 儲存檔案
     *
     * @param context
     * @param name
     * @param bytes
     * @param toEncry
     */
    private static boolean saveFileInternal(Context context, String name, byte[] bytes, boolean toEncry) {
        if (Logger.getDebug()) {
            Logger.L("saveFileInternal(" + name + ",encrypt=" + toEncry + ")");
        }

        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // A null payload writes an empty file rather than failing.
        bytes = (bytes == null) ? new byte[0] : bytes;

        boolean skip = IOUtility.isSkipEncryptFile(name);

        // Only the skip list is checked here. The global flag is applied by the callers:
        // saveFileWithEncrypt, appendFile, and the migration paths that already required it.
        boolean willEncry = toEncry && !skip;

        String saveFileName = name;
        FileOutputStream fos = null;

        try {
            saveFileName = willEncry ? byte2Hex(name.getBytes()) : name;
            // The BOM is stripped from the plain bytes before encryption.
            byte[] checkBytes = checkAndRemoveBOM(bytes, saveFileName);

            // MODE_PRIVATE replaces any existing file of that name rather than appending.
            fos = context.openFileOutput(saveFileName, Context.MODE_PRIVATE);

            fos.write(willEncry ? CryptUtil.encByte(checkBytes) : checkBytes);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException fnfe) {
            if (Logger.getDebug()) {
                Logger.L("save file [" + saveFileName + "] with FileNotFound Exception:");
            }

            if (Logger.getDebug()) {
                Logger.L(fnfe.getMessage());
            }

            return false;
        } catch (IOException ioe) {
            if (Logger.getDebug()) {
                Logger.L("save file [" + saveFileName + "] with IOException Exception:");
            }

            if (Logger.getDebug()) {
                Logger.L(ioe.getMessage());
            }

            return false;
        } finally {
            // Covers failures between open and close; after the normal close it has no effect.
            closeQuietly(fos);
        }

        return true;
    }

    /**
     * 檔名使用判斷StorageInfo，檔內容使用明密碼
     *
     * @param context
     * @param name
     * @param bytes
     */
    public static boolean saveFileWithEncrypt(Context context, String name, byte[] bytes) {
        // Extensions on the skip list are still stored unencrypted even when the flag is on.
        return saveFileInternal(context, name, bytes, StorageInfo.getInstance().enableEncrypt);
    }

    /**
     * 檔名、檔內容均為明文
     *
     * @param context
     * @param name
     * @param bytes
     */
    public static boolean saveFileWithoutEncrypt(Context context, String name, byte[] bytes) {
        return saveFileInternal(context, name, bytes, false);
    }

    /**
     * 將位元組陣列轉為十六進位字串
     *
     * @param bytes Byte陣列指定內容
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        return byte2Hex(bytes);
    }

    /**
     * 累加檔案
     *
     * @param context
     * @param name
     */
    public static final void appendFile(Context context, String name, byte[] bytes) {
        appendFile(context, name, bytes, false);
    }

    /**
     * 累加檔案
     *
     * @param context
     * @param name
     * @param bytes
     * @param toDecrypt
     */
    public static final void appendFile(Context context, String name, byte[] bytes, boolean toDecrypt) {
        // An empty name, or null or empty data, leaves the file untouched.
        if (TextUtils.isEmpty(name) || bytes == null || bytes.length == 0) {
            return;
        }

        // With toDecrypt true the existing content is read decrypted, and it is saved back in the
        // same form.
        byte[] baseBytes = loadFile(context, name, toDecrypt);
        // 檔案不存在時從空內容開始
        if (baseBytes == null) {
            baseBytes = new byte[0];
        }
        // Example: 3 existing bytes plus 2 new ones give a 5-byte array, old bytes first.
        byte[] resultBytes = new byte[baseBytes.length + bytes.length];

        System.arraycopy(baseBytes, 0, resultBytes, 0, baseBytes.length);
        // The whole combined content is written back; content loaded through loadFile has already
        // had any BOM removed.
        System.arraycopy(bytes, 0, resultBytes, baseBytes.length, bytes.length);

        // 檔案要重新存回去
        saveFileInternal(context, name, resultBytes, toDecrypt && StorageInfo.getInstance().enableEncrypt);
    }

    /**
     * 刪除指定檔案
     *
     * @param context
     * @param fileName
     * @param needEncry
     */
    public static final boolean deleteFile(Context context, String fileName, boolean needEncry) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        boolean skip = IOUtility.isSkipEncryptFile(fileName);
        boolean willEncry = needEncry && StorageInfo.getInstance().enableEncrypt && !skip;

        boolean result = false;

        // When encryption applies, the hex name is tried first and the plain name only if that
        // fails, so a file that was never migrated is still removed.
        if (willEncry) {
            result = deleteFileInternal(context, fileName, true);
            if (result == false) {
                // 刪不了encry，可能是之前的檔案，就直接刪未加密的
                result = deleteFileInternal(context, fileName, false);

            }

        } else {
            result = deleteFileInternal(context, fileName, false);
        }

        return result;
    }

    /**
     * 讀取檔案 沒指定不用加解密時，預設先判斷StorageInfo
     *
     * @param context
     * @param name
     * @param toDecrypt
     * @return
     */
    public static byte[] loadFile(Context context, String name, boolean toDecrypt) {
        // true routes to the encrypted loader, which still checks the StorageInfo flag and skip
        // list; false reads the plain name as stored.
        return (toDecrypt) ? loadFileWithEncrypt(context, name) : loadFileWithoutEncrypt(context, name);
    }
}
