/*
 * Size-bounded file cache. An access-ordered map from key to value lengths, together with a
 * running total, mirrors the clean files on disk. open checks the journal header and wipes the
 * directory's files if the header does not match, then reloads every complete entry and trims to
 * the limit. Writes go through an Editor into ".tmp" files, which completeEdit renames into place
 * on commit or deletes on abort. Reads hand out a Snapshot of open streams. Each get and each
 * commit updates the modification time of the key's ".0" file so the next open can rebuild the LRU
 * order. The editing list allows one Editor per key and protects those keys from eviction and
 * removal.
 */
package com.drateto.variable.object;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁碟 LRU 快取：每個 key 的第 i 個值存成 "key.i" 檔，總大小超過 maxSize 時刪掉最久沒用的 key。
 * 目錄中的 journal 檔記錄 appVersion 與 valueCount，不同時(換版)清空重來；
 * 開啟時依檔案修改時間排回 LRU 順序。
 */
public final class DiskLruCache
{
    private static final String JOURNAL_FILE = "journal";
    private static final String MAGIC = "com.drateto.DiskLruCache";
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private long size = 0;
    /** key → 各值的大小，依存取順序排列 */
    private final LinkedHashMap<String, long[]> entries = new LinkedHashMap<String, long[]>(0, 0.75f, true);
    /**
     * Keys with an Editor that has not yet been committed or aborted.
     */
    private final ArrayList<String> editing = new ArrayList<String>();
    private boolean closed = false;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize)
    {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Throws for a non-positive maxSize or valueCount, or when the directory cannot be created.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException
    {
        if (maxSize <= 0)
        {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0)
        {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.exists() && !directory.mkdirs())
        {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        // A missing or mismatched header deletes every file in the directory and writes a fresh
        // header, so entries from another version are never read.
        if (!cache.readJournal())
        {
            cache.deleteContents();
            cache.writeJournal();
        }
        cache.loadEntries();
        // Trims right away, because the files found may exceed a maxSize smaller than the one used
        // before.
        cache.trimToSize();
        return cache;
    }

    private boolean readJournal()
    {
        File journal = new File(directory, JOURNAL_FILE);
        if (!journal.exists())
        {
            return false;
        }
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(journal));
            // The three header lines must match in order. A short file makes readLine return null
            // and fails the check; lines after the third are ignored.
            return MAGIC.equals(reader.readLine())
                    && String.valueOf(appVersion).equals(reader.readLine())
                    && String.valueOf(valueCount).equals(reader.readLine());
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            closeQuietly(reader);
        }
    }

    private void writeJournal() throws IOException
    {
        FileWriter writer = new FileWriter(new File(directory, JOURNAL_FILE));
        try
        {
            writer.write(MAGIC + "\n" + appVersion + "\n" + valueCount + "\n");
        }
        finally
        {
            writer.close();
        }
    }

    private void deleteContents()
    {
        File[] files = directory.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            // Only regular files are deleted; subdirectories are left alone.
            if (file.isFile())
            {
                file.delete();
            }
        }
    }

    /** 讀回目錄中完整的項目(每個值都在)，依修改時間由舊到新排列 */
    private void loadEntries()
    {
        File[] files = directory.listFiles();
        if (files == null)
        {
            return;
        }
        final Map<String, Long> lastModified = new LinkedHashMap<String, Long>();
        for (File file : files)
        {
            String name = file.getName();
            // Leftover ".tmp" files from edits that never completed are deleted.
            if (name.endsWith(TMP_SUFFIX))
            {
                file.delete();
                continue;
            }
            // Keys are found through their ".0" file. For example, "abc.0" gives the key "abc",
            // which with valueCount 2 also needs "abc.1" to be loaded.
            if (name.equals(JOURNAL_FILE) || !name.endsWith(".0"))
            {
                continue;
            }
            String key = name.substring(0, name.length() - 2);
            long[] lengths = new long[valueCount];
            boolean complete = true;
            for (int i = 0; i < valueCount; i++)
            {
                File value = getCleanFile(key, i);
                if (!value.exists())
                {
                    complete = false;
                    break;
                }
                lengths[i] = value.length();
            }
            if (complete)
            {
                // The ".0" file's time is what get and commit update, so it stands for the key's
                // last use.
                lastModified.put(key, file.lastModified());
                entries.put(key, lengths);
                for (long length : lengths)
                {
                    size += length;
                }
            }
        }
        ArrayList<String> keys = new ArrayList<String>(lastModified.keySet());
        // Sorts keys from oldest to newest by that time.
        java.util.Collections.sort(keys, new java.util.Comparator<String>()
        {
            @Override
            public int compare(String a, String b)
            {
                return lastModified.get(a).compareTo(lastModified.get(b));
            }
        });
        // Each get moves its key to the end of the map, so after this loop the map's order matches
        // the time order rather than the directory listing order.
        for (String key : keys)
        {
            entries.get(key);
        }
    }

    private File getCleanFile(String key, int index)
    {
        return new File(directory, key + "." + index);
    }

    private File getDirtyFile(String key, int index)
    {
        return new File(directory, key + "." + index + TMP_SUFFIX);
    }

    private void checkNotClosed()
    {
        if (closed)
        {
            throw new IllegalStateException("cache is closed");
        }
    }

    private void validateKey(String key)
    {
        // Keys become file names, so null, empty, and keys containing spaces, slashes or newlines
        // are rejected.
        if (key == null || key.length() == 0 || key.contains(" ") || key.contains("/") || key.contains("\n"))
        {
            throw new IllegalArgumentException("keys must not contain spaces, slashes or newlines: \"" + key + "\"");
        }
    }

    /** 取得 key 的值；沒有或正在寫入時回傳 null */
    public synchronized Snapshot get(String key) throws IOException
    {
        checkNotClosed();
        validateKey(key);
        // This lookup also counts as an access and makes the key the most recently used.
        if (entries.get(key) == null)
        {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try
        {
            for (int i = 0; i < valueCount; i++)
            {
                ins[i] = new FileInputStream(getCleanFile(key, i));
            }
        }
        catch (IOException e)
        {
            for (InputStream in : ins)
            {
                closeQuietly(in);
            }
            return null;
        }
        // Records the read on disk so the next open keeps this key as recent.
        getCleanFile(key, 0).setLastModified(System.currentTimeMillis());
        return new Snapshot(ins);
    }

    /** 開始寫入 key；同一個 key 已在寫入時回傳 null */
    public synchronized Editor edit(String key) throws IOException
    {
        checkNotClosed();
        validateKey(key);
        // Allows only one Editor per key; a second edit gets null until the first is committed or
        // aborted.
        if (editing.contains(key))
        {
            return null;
        }
        editing.add(key);
        return new Editor(key);
    }

    /**
     * Called by Editor.commit and Editor.abort. The key leaves the editing list first, so it can
     * be evicted again by the trim at the end.
     */
    private synchronized void completeEdit(Editor editor, boolean success) throws IOException
    {
        String key = editor.key;
        editing.remove(key);
        if (success)
        {
            for (int i = 0; i < valueCount; i++)
            {
                File dirty = getDirtyFile(key, i);
                // A value that was not rewritten keeps its clean file. For example, with
                // valueCount 2, an existing key where only index 1 was written keeps the old index
                // 0. A new key missing any index fails the whole edit.
                if (!dirty.exists() && !getCleanFile(key, i).exists())
                {
                    // 第一次寫入卻少了某個值：整筆不成立
                    success = false;
                    break;
                }
            }
        }
        if (!success)
        {
            for (int i = 0; i < valueCount; i++)
            {
                getDirtyFile(key, i).delete();
            }
            return;
        }
        // The old lengths turn the total into a difference: replacing 100 bytes with 150 adds 50
        // to size.
        long[] old = entries.get(key);
        long[] lengths = new long[valueCount];
        for (int i = 0; i < valueCount; i++)
        {
            File dirty = getDirtyFile(key, i);
            File clean = getCleanFile(key, i);
            if (dirty.exists())
            {
                // The old file is deleted before the rename, because renameTo onto an existing
                // file is not reliable on every platform.
                clean.delete();
                if (!dirty.renameTo(clean))
                {
                    throw new IOException("cannot rename " + dirty);
                }
            }
            lengths[i] = clean.length();
            size += lengths[i] - (old == null ? 0 : old[i]);
        }
        entries.put(key, lengths);
        getCleanFile(key, 0).setLastModified(System.currentTimeMillis());
        // Trims after a commit, because a larger value may push the total over maxSize.
        trimToSize();
    }

    /** 刪除 key；正在寫入的 key 不刪 */
    public synchronized boolean remove(String key) throws IOException
    {
        checkNotClosed();
        validateKey(key);
        long[] lengths = entries.get(key);
        // Returns false for a key that is unknown or currently being edited, and leaves its files
        // untouched.
        if (lengths == null || editing.contains(key))
        {
            return false;
        }
        for (int i = 0; i < valueCount; i++)
        {
            File file = getCleanFile(key, i);
            if (file.exists() && !file.delete())
            {
                throw new IOException("failed to delete " + file);
            }
            // Subtracts the recorded lengths even for files already missing on disk, so size stays
            // in step with the map.
            size -= lengths[i];
        }
        entries.remove(key);
        return true;
    }

    private void trimToSize() throws IOException
    {
        while (size > maxSize)
        {
            // Walks from the least recently used key and skips keys being edited.
            Iterator<String> it = entries.keySet().iterator();
            String eldest = null;
            while (it.hasNext())
            {
                String key = it.next();
                if (!editing.contains(key))
                {
                    eldest = key;
                    break;
                }
            }
            // If every remaining key is being edited, it stops even though size is still over the
            // limit.
            if (eldest == null)
            {
                return;
            }
            remove(eldest);
        }
    }

    /** 確保大小限制與版本記錄已寫回磁碟 */
    public synchronized void flush() throws IOException
    {
        checkNotClosed();
        trimToSize();
        // The journal is rewritten only if it has disappeared; the header never changes while the
        // cache is open.
        if (!new File(directory, JOURNAL_FILE).exists())
        {
            writeJournal();
        }
    }

    public synchronized long size()
    {
        return size;
    }

    public synchronized boolean isClosed()
    {
        return closed;
    }

    /**
     * Calling close more than once does nothing. Afterwards, get, edit, remove and flush throw
     * IllegalStateException.
     */
    public synchronized void close() throws IOException
    {
        if (closed)
        {
            return;
        }
        trimToSize();
        closed = true;
    }

    /** 關閉並刪除整個快取目錄的內容 */
    public void delete() throws IOException
    {
        // Closes first, so this instance is unusable afterwards; the next open finds no journal
        // and writes a new one.
        close();
        deleteContents();
    }

    /**
     * Accepts null, which get uses for slots that were never opened.
     */
    private static void closeQuietly(java.io.Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /** 某個 key 在讀取當下的值 */
    public final class Snapshot implements java.io.Closeable
    {
        /**
         * Streams opened by get; the caller must close the Snapshot to release them.
         */
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins)
        {
            this.ins = ins;
        }

        /**
         * The index must be from 0 to valueCount - 1; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public InputStream getInputStream(int index)
        {
            return ins[index];
        }

        @Override
        public void close()
        {
            for (InputStream in : ins)
            {
                closeQuietly(in);
            }
        }
    }

    /** 寫入某個 key 的值，commit 後才生效 */
    public final class Editor
    {
        private final String key;
        /**
         * Every stream handed out is tracked so commit and abort can close them before the files
         * are renamed or deleted.
         */
        private final ArrayList<OutputStream> outs = new ArrayList<OutputStream>();
        private boolean done = false;

        private Editor(String key)
        {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException
        {
            if (done)
            {
                throw new IllegalStateException("editor already completed");
            }
            // Each call creates or truncates the index's ".tmp" file, so asking twice for the same
            // index discards what the first stream wrote.
            OutputStream out = new FileOutputStream(getDirtyFile(key, index));
            outs.add(out);
            return out;
        }

        private void closeStreams()
        {
            for (OutputStream out : outs)
            {
                closeQuietly(out);
            }
            outs.clear();
        }

        public void commit() throws IOException
        {
            // The streams are closed before completeEdit so all written bytes are on disk when the
            // files are renamed and measured.
            closeStreams();
            done = true;
            completeEdit(this, true);
        }

        public void abort() throws IOException
        {
            // After abort the ".tmp" files are deleted and any previous values of the key stay as
            // they were.
            closeStreams();
            done = true;
            completeEdit(this, false);
        }
    }
}
