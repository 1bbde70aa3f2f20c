/*
 * Exercises the disk cache both through DiskCacheUtility, which the technical chart uses under the
 * "TechniqueDiagram" name, and through DiskLruCache directly. The tests cover persistence across
 * reopening, zero-length values, size-based eviction, the reset on a version change, and whether
 * repeated reads leave file descriptors open. Every cache lives under the application context that
 * Robolectric provides.
 */
package com.drateto.variable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.utility.DiskCacheUtility;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskLruCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** 技術分析圖的資料經 DiskCacheUtility 存入快取，重開快取後讀得回來 */
    @Test
    public void cachedDataSurvivesReopening() throws Exception {
        // Flushing before reopening writes the entry out so that the second cache instance opened
        // on the same name can read it.
        byte[] data = "{\"stk\":\"2330\"}".getBytes(StandardCharsets.UTF_8);
        DiskLruCache cache = DiskCacheUtility.getDiskLruCache(context, "TechniqueDiagram");
        DiskCacheUtility.saveDataToCache(cache, "2330_D", data);
        DiskCacheUtility.flush(cache);

        DiskLruCache reopened = DiskCacheUtility.getDiskLruCache(context, "TechniqueDiagram");
        assertArrayEquals(data, DiskCacheUtility.loadDataFromCache(reopened, "2330_D"));
        // After deletion, loading returns null, the same result as for a key that was never
        // stored.
        DiskCacheUtility.deleteDataFromCache(reopened, "2330_D");
        assertNull(DiskCacheUtility.loadDataFromCache(reopened, "2330_D"));
    }

    /** 空的資料也存得進快取，讀回空陣列；之後同一筆照常可再存 */
    @Test
    public void emptyDataIsSavedAndKeyStaysWritable() throws Exception {
        DiskLruCache cache = DiskCacheUtility.getDiskLruCache(context, "TechniqueDiagram");
        // A zero-length value must read back as an empty array, not null, and the same key must
        // accept a second save afterwards.
        DiskCacheUtility.saveDataToCache(cache, "2317_D", new byte[0]);
        assertArrayEquals(new byte[0], DiskCacheUtility.loadDataFromCache(cache, "2317_D"));
        byte[] data = "{\"stk\":\"2317\"}".getBytes(StandardCharsets.UTF_8);
        DiskCacheUtility.saveDataToCache(cache, "2317_D", data);
        assertArrayEquals(data, DiskCacheUtility.loadDataFromCache(cache, "2317_D"));

        // saveInstantDataToCache opens its cache from the context and a name, so the check reopens
        // "Instant" in order to read the value back.
        DiskCacheUtility.saveInstantDataToCache(context, "Instant", "2317", new byte[0]);
        assertArrayEquals(new byte[0], DiskCacheUtility.loadDataFromCache(DiskCacheUtility.getDiskLruCache(context, "Instant"), "2317"));
    }

    /** 超過上限時先丟最久沒用的；換版時整個清空 */
    @Test
    public void evictsLeastRecentlyUsedAndClearsOnNewVersion() throws Exception {
        File dir = new File(context.getCacheDir(), "lru");
        // Opens the cache with version 1, one value per entry, and at most 10 bytes in total.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10);
        put(cache, "a", "1234");
        put(cache, "b", "5678");
        cache.get("a").close();          // a 最近用過
        // Entries a and b hold 4 bytes each; adding c brings the total to 12, over the 10-byte
        // limit, and b is dropped because reading a made a more recent, leaving 8 bytes.
        put(cache, "c", "9012");         // 共 12 > 10：丟 b
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
        cache.close();

        // Opening the same directory with version 2 drops every entry written under version 1.
        DiskLruCache newVersion = DiskLruCache.open(dir, 2, 1, 10);
        assertNull(newVersion.get("a"));
    }

    /** 技術分析圖每次開啟都由快取讀資料：讀過的項目不留下開著的檔案 */
    @Test
    public void loadingLeavesNoFileOpen() throws Exception {
        DiskLruCache cache = DiskCacheUtility.getDiskLruCache(context, "TechniqueDiagram");
        DiskCacheUtility.saveDataToCache(cache, "2454_D", "{\"stk\":\"2454\"}".getBytes(StandardCharsets.UTF_8));
        // Counts this process's open descriptors through /proc/self/fd, which exists only on
        // Linux-like systems.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 200; i++) {
            assertNotNull(DiskCacheUtility.loadDataFromCache(cache, "2454_D"));
        }
        int left = new File("/proc/self/fd").list().length - open;
        // Up to 49 extra descriptors are tolerated for unrelated activity; leaking one file per
        // read would leave about 200.
        assertTrue(left + " files left open", left < 50);
    }

    private static void put(DiskLruCache cache, String key, String value) throws Exception {
        // Writes to index 0, the only value slot the cache was opened with, and then commits.
        DiskLruCache.Editor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(value.getBytes(StandardCharsets.UTF_8));
        editor.commit();
    }
}
