/*
 * Wraps a DiskLruCache kept in a named subdirectory of the app's cache directory. getDiskLruCache
 * opens or creates that cache, and the save, load and delete methods then work on the returned
 * instance. Before each get, edit or remove, the caller's name is hashed to a 32-character MD5 hex
 * key, so any string can serve as a name. saveInstantDataToCache is the exception: it opens its
 * own cache on each call and flushes it after writing. Errors are printed and surface only as
 * null, false or no write.
 */
package com.drateto.variable.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.drateto.variable.object.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

public class DiskCacheUtility
{
    private static String TAG = "DiskCacheUtility";

    /**
     * When true, each save, load and delete is logged under TAG.
     */
    private static boolean DEBUG = false;

    /**
     * Upper limit on the BufferedOutputStream size used for writes; smaller arrays use their own
     * length.
     */
    private static int defaultBufferSize = 1024;

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, with a leading zero
     * where needed. For example, 0x0A becomes "0a" and -1 becomes "ff", so a 16-byte MD5 digest
     * gives 32 characters.
     */
    private static String bytesToHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1)
            {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * The return value is false on every path, so it does not tell the caller whether an entry was
     * removed. A null cache raises an exception inside the try, which is caught and printed.
     */
    public static boolean deleteDataFromCache(DiskLruCache l_mCache, String diffDirOrFileName)
    {
        try
        {
            if (DEBUG)
            {
                Log.d(TAG, "刪除" + diffDirOrFileName);
            }
            l_mCache.remove(keyToMD5(diffDirOrFileName));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static void flush(DiskLruCache l_mCache)
    {
        try
        {
            // A null cache, such as the one getDiskLruCache returns after a failure, is ignored.
            if (l_mCache != null)
            {
                l_mCache.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the app's versionCode as the cache version passed to DiskLruCache.open. It falls
     * back to 1 when the package lookup fails.
     */
    private static int getAppVersion(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return 1;
    }

    private static File getDiskCacheDir(Context context, String diffDirOrFileName)
    {
        try
        {
            String cachePath;
            // The external cache is used when storage is mounted or cannot be removed. If
            // getExternalCacheDir returns null, the NullPointerException is caught and the second
            // try builds the path under the internal cache instead.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
            {
                cachePath = context.getExternalCacheDir().getPath();
            }
            else
            {
                cachePath = context.getCacheDir().getPath();
            }

            return new File(cachePath + File.separator + diffDirOrFileName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            String cachePath = context.getCacheDir().getPath();
            return new File(cachePath + File.separator + diffDirOrFileName);
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
        // Null only when both attempts fail. getDiskLruCache then throws on exists(), catches it
        // and returns null as well.
        return null;
    }

    public static DiskLruCache getDiskLruCache(Context context, String diffDirOrFileName)
    {
        try
        {
            File diskCacheDir = getDiskCacheDir(context, diffDirOrFileName);
            if (!diskCacheDir.exists())
            {
                diskCacheDir.mkdirs();
            }
            // Each entry holds one value (index 0), and the cache size is capped at 100 * 1024 *
            // 1024 = 104857600 bytes.
            return DiskLruCache.open(diskCacheDir, getAppVersion(context), 1, 100 * 1024 * 1024);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes the key's bytes in the platform default charset. If MD5 is unavailable, it uses the
     * decimal String.hashCode instead; for example, "a" gives "97". A null key throws
     * NullPointerException to the caller.
     */
    private static String keyToMD5(String key)
    {
        String cacheKey = null;
        try
        {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    public static byte[] loadDataFromCache(DiskLruCache l_mCache, String diffDirOrFileName)
    {
        try
        {
            // Only IOException is caught here, so a null cache or a null name throws to the caller
            // instead of returning null.
            DiskLruCache.Snapshot snapshot = l_mCache.get(keyToMD5(diffDirOrFileName));

            if (snapshot != null)
            {
                // The whole value is copied into memory before the snapshot is closed, so the
                // returned array stays valid after the close.
                byte[] data = IOUtils.toByteArray(snapshot.getInputStream(0));
                snapshot.close();
                if (DEBUG)
                {
                    Log.d(TAG, "讀取" + diffDirOrFileName + "成功");
                }
                return data;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (DEBUG)
        {
            Log.d(TAG, "讀取" + diffDirOrFileName + "無對應值");
        }
        return null;
    }

    public static void saveDataToCache(DiskLruCache l_mCache, String diffDirOrFileName, byte[] jsonStringForCache)
    {
        if (DEBUG)
        {
            Log.d(TAG, "儲存" + diffDirOrFileName);
        }
        try
        {

            DiskLruCache.Editor editor = l_mCache.edit(keyToMD5(diffDirOrFileName));
            // When edit returns null, nothing is written and no error is reported.
            if (editor != null)
            {
                OutputStream outputStream = editor.newOutputStream(0);
                // Buffer size is min(length, 1024), or 1024 for an empty array, which
                // BufferedOutputStream would reject as size 0. A non-empty write is never shorter
                // than the buffer, so it goes straight to the file and nothing is left unflushed.
                new BufferedOutputStream(outputStream, jsonStringForCache.length > 0 && jsonStringForCache.length < defaultBufferSize ? jsonStringForCache.length : defaultBufferSize).write(jsonStringForCache);
                // Commit runs only after the write returns. If the write throws, the catch below
                // is reached and the entry is not committed.
                editor.commit();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Opens the cache for the directory diffDirOrFileName and stores the data under the hash of
     * key, not the directory name. Any failure, including a null cache, is caught and printed.
     */
    public static void saveInstantDataToCache(Context context, String diffDirOrFileName, String key, byte[] jsonStringForCache)
    {
        try
        {
            DiskLruCache l_mCache = getDiskLruCache(context, diffDirOrFileName);
            DiskLruCache.Editor editor = l_mCache.edit(keyToMD5(key));
            if (editor != null)
            {
                OutputStream outputStream = editor.newOutputStream(0);
                new BufferedOutputStream(outputStream, jsonStringForCache.length > 0 && jsonStringForCache.length < defaultBufferSize ? jsonStringForCache.length : defaultBufferSize).write(jsonStringForCache);
                editor.commit();
                // The flush follows a successful commit, so the entry is written out without a
                // separate call to flush.
                l_mCache.flush();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
