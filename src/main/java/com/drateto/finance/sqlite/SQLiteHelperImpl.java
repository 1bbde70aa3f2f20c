/*
 * Serves as the base of each database helper: a subclass maps table names to SQLiteTable objects
 * through createTable and supplies its encryption pass through encryptAllTable, while this class
 * caches table objects by name and wraps single SQLiteDatabase calls. Every data method rejects an
 * empty table name, opens the database, and runs its statement inside a try whose finally closes
 * the database, so no connection is kept between calls and the next call opens it again. Subclass
 * onCreate and onUpgrade go through createAndInitTable, upgradeExistingTable and
 * encryptExistingTable. Most crypt helpers return their input untouched when StorageInfo's
 * enableEncrypt flag is off.
 */
package com.drateto.finance.sqlite;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.module.ISQLiteHelper;
import com.drateto.finance.sqlite.table.SQLiteTable;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.util.StorageInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base helper that keeps the table objects of a database and wraps the
 * common insert, update, delete and query operations.
 */
public abstract class SQLiteHelperImpl extends SQLiteOpenHelper implements
        ISQLiteHelper {
    /**
     * Name and version are kept in fields because getDatabaseName and getVersion are final and
     * answer from these fields.
     */
    public SQLiteHelperImpl(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
        this.version = version;
        this.tableMap = new WeakHashMap<String, SQLiteTable>();
    }

    protected Context context;
    private final int version;
    private final String name;
    /**
     * Cache of table objects keyed by table name; as a WeakHashMap it can drop an entry once its
     * key string is no longer strongly reachable elsewhere, so each lookup must handle a missing
     * entry by creating the table again.
     */
    private WeakHashMap<String, SQLiteTable> tableMap;

    public final int getVersion() {
        return version;
    }

    @Override
    @SuppressLint("Override")
    public final String getDatabaseName() {
        return name;
    }

    @Override
    public SQLiteTable findTable(String tableName) {
        // An empty or null name yields null without touching the cache.
        if (TextUtils.isEmpty(tableName))
            return null;
        // request fills the cache for this name first, so the get below normally hits; the null
        // branch still covers a table that createTable could not build or an entry the weak map
        // has already dropped.
        this.request(tableName);
        SQLiteTable table = tableMap.get(tableName);
        if (table == null) {
            table = createTable(tableName);
            tableMap.put(tableName, table);
        }
        return table;
    }

    /**
     * Subclasses map a name to a new SQLiteTable and may return null for names they do not know,
     * which findTable then hands back to its callers.
     */
    public abstract SQLiteTable createTable(String query);

    public void open(String tableName) {
        // findTable returns null for an empty name or one createTable rejects, so this call needs
        // a name the subclass accepts.
        this.findTable(tableName).open();
    }

    @Override
    public ISQLiteHelper request(String query) {
        // A table is created only when none is cached, so repeated calls with the same name reuse
        // one object; returning this lets calls be chained.
        if (tableMap.get(query) == null) {
            SQLiteTable table = createTable(query);
            tableMap.put(query, table);
        }
        return this;
    }

    /**
     * The WeakHashMap is not synchronized; use the returned reference only
     * temporarily and do not keep it.
     * 
     * @return the table map
     */
    public WeakHashMap<String, SQLiteTable> getTableMapReference() {
        return tableMap;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs and leaves the stored schema as it is; SQLiteOpenHelper's default downgrade
        // throws, so this override lets an older version open a newer file.
        Log.i(name, name + " onDowngrade(" + oldVersion + "," + newVersion
                + ")");
    }

    @Override
    public final ArrayList<DataCrypt> encryptResultGroup(ArrayList<DataCrypt> list) {
        ArrayList<DataCrypt> resultList = new ArrayList<DataCrypt>();
        // With the flag off the caller's list comes back as is; with it on, a null list gives a
        // new empty list, and otherwise each element's encrypt() result is cast back to DataCrypt
        // and collected into a new list of the same order and size.
        if (!StorageInfo.getInstance().enableEncrypt)
            return list;
        if (list == null) {
            return resultList;
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            DataCrypt crypt = list.get(i);
            resultList.add((DataCrypt) crypt.encrypt());
        }
        return resultList;
    }

    @Override
    public final ArrayList<DataCrypt> decryptResultGroup(ArrayList<DataCrypt> list) {
        // Unlike encryptResultGroup this works in place: each element's decrypt() is called and
        // the same list is returned, and null or empty input comes back unchanged.
        if (!StorageInfo.getInstance().enableEncrypt)
            return list;
        if (list == null || list.isEmpty())
            return list;
        for (int i = 0, size = list.size(); i < size; i++) {
            list.get(i).decrypt();
        }
        return list;
    }

    @Override
    public long insertWithTransaction(String table, String nullColumnHack,
            ArrayList<ContentValues> values) {
        // Inserts every ContentValues inside one transaction and returns how many inserts gave a
        // row id, so 3 values with one rejected row return 2; -1 means an empty table name, no
        // database, or a null or empty list.
        long recordCount = 0;

        if (TextUtils.isEmpty(table)) {
            return -1;
        }

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            if (Logger.getDebug()) {
                Logger.debug(getDatabaseName() + " - No readable database.");
            }
            return -1;
        }
        if (values == null || values.size() == 0) {
            return -1;
        }

        try {
            db.beginTransaction();
            for (int i = 0; i < values.size(); i++) {
                // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, so the
                // loop keeps going and that row is just not counted.
                long id = db.insert(table, nullColumnHack, values.get(i));
                if (id != -1) {
                    ++recordCount;
                }
            }
            // Marking success before endTransaction commits all rows together; if an SQLException
            // escapes the loop this call is skipped and endTransaction rolls the batch back.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            // endTransaction has to run before close so the transaction is finished on this
            // connection.
            db.endTransaction();
            db.close();
        }

        return recordCount;
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        if (TextUtils.isEmpty(table)) {
            return -1;
        }

        // Returns the new row id, or -1 for an empty table name, no database, empty values or a
        // failed insert; any exception is printed and swallowed.
        long recordID = -1;

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            if (Logger.getDebug()) {
                Logger.debug(getDatabaseName() + " - No readable database.");
            }
            return -1;
        }

        if (values == null || values.size() == 0) {
            return -1;
        }

        try {
            recordID = db.insert(table, nullColumnHack, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
        return recordID;
    }

    @Override
    public long insertWithTransaction(String table, String nullColumnHack,
            ContentValues values) {
        if (TextUtils.isEmpty(table)) {
            return -1;
        }

        long recordID = -1;

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            if (Logger.getDebug()) {
                Logger.debug(getDatabaseName() + " - No readable database.");
            }
            return -1;
        }

        if (values == null || values.size() == 0) {
            return -1;
        }

        try {
            // The single-row variant wraps one insert in a transaction, and its result is still
            // the row id or -1.
            db.beginTransaction();
            recordID = db.insert(table, nullColumnHack, values);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
            if (Logger.getDebug()) {
                Logger.debug(getDatabaseName() + " DATABASE INSERT EXCEPTION!");
            }
        } finally {
            db.endTransaction();
            db.close();
        }

        return recordID;
    }

    @Override
    public long delete(String table, String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(table)) {
            return 0;
        }

        SQLiteDatabase db = null;
        long result = 0;

        db = getWritableDatabase();

        if (db == null) {
            if (Logger.getDebug()) {
                Logger.debug(getDatabaseName() + " - No readable database.");
            }
            return 0;
        }

        try {
            // Returns the number of rows removed; 0 also stands for an empty table name, no
            // database or a caught exception. A null whereClause deletes every row, as
            // SQLiteDatabase.delete defines.
            result = db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return result;
    }

    @Override
    public boolean wipeTable(String table) {
        if (TextUtils.isEmpty(table)) {
            return false;
        }

        SQLiteDatabase db = null;

        db = getReadableDatabase();

        if (db == null) {
            if (Logger.getDebug()) {
                Logger.debug(getDatabaseName() + " - No readable database.");
            }
            return false;
        }

        // The table name is joined into the SQL text unquoted, so it must be a plain table name.
        String command = "DELETE FROM " + table;
        try {
            db.execSQL(command);
            // VACUUM rebuilds the database file to give back the space the delete freed; SQLite
            // refuses VACUUM inside a transaction, so no transaction wraps these two statements.
            db.execSQL("VACUUM");
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return true;
    }

    @Override
    public Cursor query(String table, String[] selectArray,
            String selectClause, String[] args, String queryField, String orderBy) {
        if (TextUtils.isEmpty(table)) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;

        SQLiteQueryBuilder SQLiteQueryBuilder = new SQLiteQueryBuilder();
        // The builder only supplies the FROM table, and groupBy and having are passed as null, so
        // the query never groups.
        SQLiteQueryBuilder.setTables(table);

        db = getReadableDatabase();

        if (db == null) {
            if (Logger.getDebug()) {
                Logger.debug(getDatabaseName() + " - No readable database.");
            }
            return null;
        }

        try {
            cursor = SQLiteQueryBuilder.query(db, selectArray, selectClause,
                    args, null, null, orderBy);
            // A non-empty cursor is positioned on its first row so callers can read at once; an
            // empty cursor is returned as is, before the first row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The cursor is closed only when the query threw, and null is returned then.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return cursor;
    }

    @Override
    public int update(String table, ContentValues values, String whereClause,
            String[] whereArgs) {
        if (TextUtils.isEmpty(table)) {
            return 0;
        }

        int updateCount = 0;

        SQLiteDatabase db = null;

        db = getWritableDatabase();

        if (db == null) {
            if (Logger.getDebug()) {
                Logger.debug(getDatabaseName() + " - No readable database.");
            }
            return 0;
        }

        try {
            // Returns the number of rows changed; 0 also covers an empty table name, no database
            // or a caught exception.
            updateCount = db.update(table, values, whereClause, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
        return updateCount;
    }

    @Override
    public int updateWithTransaction(String table, ContentValues values,
            String whereClause, String[] whereArgs) {
        // Returns -1 for an empty table name, 0 when no database is available or nothing matched,
        // and otherwise the count of changed rows.
        if (TextUtils.isEmpty(table)) {
            return -1;
        }

        SQLiteDatabase db = null;

        db = getWritableDatabase();

        if (db == null) {
            if (Logger.getDebug()) {
                Logger.debug(getDatabaseName() + " - No readable database.");
            }
            return 0;
        }

        int updateCount = 0;
        try {
            db.beginTransaction();
            updateCount = db.update(table, values, whereClause, whereArgs);
            // Without setTransactionSuccessful the endTransaction in finally would roll the update
            // back.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return updateCount;
    }

    private boolean isTableExist(SQLiteDatabase db, String tableCode) {
        boolean isTableExist = false;
        // The name is looked up in sqlite_master as a bound argument, so quotes in it need no
        // escaping.
        String tableExistQuery = "SELECT 1 FROM sqlite_master WHERE type='table' AND name=?";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(tableExistQuery, new String[] { tableCode });

            // moveToFirst already fails on an empty result, so getCount checks the same case a
            // second time; an exception also leaves the answer false.
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    isTableExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isTableExist;
    }

    /**
     * Builds a new table object and lets it create its schema on the given db, for use from a
     * helper's onCreate; the object is not put in tableMap, and a null from createTable is
     * returned without error.
     */
    protected SQLiteTable createAndInitTable(SQLiteDatabase db, String tableName) {
        SQLiteTable sqLiteTable = createTable(tableName);
        if (sqLiteTable != null) {
            sqLiteTable.onCreate(db);
        }
        return sqLiteTable;
    }

    protected void encryptExistingTable(SQLiteDatabase db, String tableName) {
        // This and upgradeExistingTable act only when the table is already listed in
        // sqlite_master, so a table missing from the file is skipped rather than encrypted or
        // upgraded; findTable caches the object used.
        if (isTableExist(db, tableName)) {
            SQLiteTable sqLiteTable = findTable(tableName);
            sqLiteTable.encryptedUpdate(db);
        }
    }

    protected void upgradeExistingTable(SQLiteDatabase db, String tableName,
            int oldVersion, int newVersion) {
        if (isTableExist(db, tableName)) {
            SQLiteTable sqLiteTable = findTable(tableName);
            sqLiteTable.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Subclasses run their per-table encryption pass on the given db and key type, as
     * SearchDatabase does through encryptExistingTable.
     */
    public abstract void encryptAllTable(SQLiteDatabase db, int keyType);

    @Override
    public final Hashtable< String , Object > decrptyHashtable(
            Hashtable< String , Object > hashtable ) {
        // Returns a new Hashtable with every value passed through CryptUtil, whatever the
        // enableEncrypt flag says; values must be String or byte[], since any other type fails the
        // byte[] cast with ClassCastException. Example: {a=String, b=byte[]} gives
        // {a=decString(a), b=decByte(b)}.
        if (hashtable == null)
            return null;
        int hlSize = hashtable.size();
        Hashtable< String , Object > newHashtable = new Hashtable<String, Object>();
        Map.Entry< String , Object > tempEntry = null;
        for (Iterator< Map.Entry< String , Object > > iterator = hashtable
                .entrySet().iterator(); iterator.hasNext();) {
            tempEntry = iterator.next();
            String key = tempEntry.getKey();
            Object obj = tempEntry.getValue();
            if (obj instanceof String) {
                String value = (String) obj;
                newHashtable.put(key, CryptUtil.decString(value));
            } else {
                byte[] value = (byte[]) obj;
                newHashtable.put(key, CryptUtil.decByte(value));
            }
        }
        return newHashtable;
    }

    @Override
    public final ArrayList< Hashtable< String , Object >> decrptyHashtableList(
            ArrayList< Hashtable< String , Object >> list ) {
        // Null in gives null out; otherwise each Hashtable is decoded into a new list of the same
        // order and size.
        if (list == null)
            return null;
        int size = list.size();
        ArrayList< Hashtable< String , Object >> newList = null;
        newList = new ArrayList< Hashtable< String , Object >>();
        for (int i = 0; i < size; i++) {
            newList.add(decrptyHashtable(list.get(i)));
        }

        return newList;
    }

    @Override
    public final String[] decryptStringResults( String[] result ) {
        // The flag check comes before the null check, so with the flag off the input array, null
        // or not, is returned as is; otherwise a new array of the same length is built.
        if (!StorageInfo.getInstance().enableEncrypt)
            return result;
        if (result == null)
            return null;
        final int size = result.length;
        String[] newResult = new String[size];
        for (int i = 0; i < size; i++) {
            // Each element goes through decString, the reverse of encryptStringArgs.
            newResult[i] = CryptUtil.decString(result[i]);
        }
        return newResult;
    }

    @Override
    public final ArrayList< String[] > decryptStringArrayListResult(
            ArrayList< String[] > list ) {
        // Each inner array goes through decryptStringResults, so a null element stays null in the
        // new list.
        if (!StorageInfo.getInstance().enableEncrypt)
            return list;
        if (list == null)
            return null;
        final int size = list.size();
        ArrayList< String[] > newList = null;
        newList = new ArrayList< String[] >();
        for (int i = 0; i < size; i++) {
            newList.add(decryptStringResults(list.get(i)));
        }
        return newList;
    }

    @Override
    public final String[] encryptStringArgs( String[] args ) {
        // Each selection argument is passed through CryptUtil.encString into a new array of the
        // same length, leaving the input untouched; with the flag off the input array itself is
        // returned.
        if (!StorageInfo.getInstance().enableEncrypt)
            return args;
        if (args == null)
            return null;
        final int size = args.length;
        String[] newArgs = new String[size];
        for (int i = 0; i < size; i++) {
            newArgs[i] = CryptUtil.encString(args[i]);
        }
        return newArgs;
    }
}
