/*
 * Stores watch-list entries in the CUSTOM_INFO_V2 SQLite table. Each row is matched by product id,
 * user id, group id and stock code, and carries name, type, market type and sound flag as payload.
 * The single-record insert and update methods open a writable database from the helper and call
 * hasRecord on that same handle to choose between insert, update or a zero result, then close the
 * database in finally. The batch methods apply a whole list inside one transaction, so a thrown
 * exception rolls back the entire batch. getRecord and query turn cursor rows back into record
 * objects, while onCreate, onUpgrade and encryptedUpdate override SQLiteTable hooks that shape the
 * table itself.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The four key columns carry no UNIQUE constraint, so several rows can share one
 * product/user/group/stock key, and every key-based update or delete below touches all of them at
 * once.
 */
public class CustomlistTableV2 extends SQLiteTable {
    public static final String TABLE_NAME = "CUSTOM_INFO_V2";

    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_STK_CODE = "stk_code";
    public static final String COLUMN_STK_NAME = "stk_name";
    public static final String COLUMN_STK_TYPE = "stk_type";
    public static final String COLUMN_STK_MARKET_TYPE = "stk_market_type";
    public static final String COLUMN_SOUND_FLAG = "sound_flag";

    /**
     * Parameterised lookup of a single _id; the one ? placeholder must be bound with the id value
     * when the statement is run.
     */
    private static final String QUERY_ID = "SELECT " + BaseColumns._ID +
            " FROM " + TABLE_NAME +
            " WHERE " + BaseColumns._ID + " = ? ;";

    /**
     * Every column except _id is TEXT with a default, so an insert that leaves a column out still
     * stores the default rather than NULL. IF NOT EXISTS lets onCreate run against a database that
     * already has the table without throwing.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_PRODUCT_ID + " TEXT DEFAULT 0," +
                    COLUMN_USER_ID + " TEXT DEFAULT 0," +
                    COLUMN_GROUP_ID + " TEXT DEFAULT 0," +
                    COLUMN_STK_CODE + " TEXT DEFAULT 0" + "," +
                    COLUMN_STK_NAME + " TEXT DEFAULT 0" + "," +
                    COLUMN_STK_TYPE + " TEXT DEFAULT 0" + "," +
                    COLUMN_STK_MARKET_TYPE + " TEXT DEFAULT 0" + "," +
                    COLUMN_SOUND_FLAG + " TEXT DEFAULT FALSE" + ");";

    /**
     * Static, so the open state is shared by every instance: after one successful open, open() on
     * any instance returns true without calling the base class again.
     */
    private static boolean isOpened = false;

    public CustomlistTableV2(SQLiteOpenHelper helper, String tableName, int version) {
        super(helper, tableName, version);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Creation errors are caught and logged, and reported only through the false return, so
     * callers must check the flag rather than expect an exception.
     */
    @Override
    public boolean onCreate(SQLiteDatabase db) {
        Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
        boolean result = true;
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            result = false;
            Log.e(tableName, "CustomTableV2.onCreate exception", e);
        }
        return result;
    }

    /**
     * Rebuilds the table. When result is 0, existing rows are dropped and an empty table is
     * created. Otherwise the table is renamed to TMP_CUSTOM_INFO_V2, recreated by onCreate,
     * refilled from the temporary copy, and the copy is then dropped.
     */
    private void transferOldTableToNewTable(SQLiteDatabase db, int oldVersion,
                                            int newVerson, int result) {
        final String TMP_TABLE_NAME = "TMP_" + TABLE_NAME;
        if (result == 0) {
            db.execSQL("DROP TABLE " + TABLE_NAME);
            onCreate(db);
        } else {
            // Renaming first frees the table name, so onCreate can build the current schema under
            // it while the old rows stay readable in the temporary table.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO "
                    + TMP_TABLE_NAME);

            onCreate(db);

            // _id is left out of both column lists, so copied rows receive fresh AUTOINCREMENT
            // ids. The SELECT needs all eight listed columns to exist in the old table, or execSQL
            // throws.
            String insertSQL = "INSERT INTO " + TABLE_NAME + "( "
                    + COLUMN_PRODUCT_ID + " , " + COLUMN_USER_ID + " , "
                    + COLUMN_GROUP_ID + " , " + COLUMN_STK_CODE + " , "
                    + COLUMN_STK_NAME + " , " + COLUMN_STK_TYPE + " , "
                    + COLUMN_STK_MARKET_TYPE + " , " + COLUMN_SOUND_FLAG
                    + " ) " + "SELECT " + COLUMN_PRODUCT_ID + " , "
                    + COLUMN_USER_ID + " , " + COLUMN_GROUP_ID + " , "
                    + COLUMN_STK_CODE + " ,  " + COLUMN_STK_NAME + " , "
                    + COLUMN_STK_TYPE + " , " + COLUMN_STK_MARKET_TYPE + " , "
                    + COLUMN_SOUND_FLAG + " FROM " + TMP_TABLE_NAME;

            db.execSQL(insertSQL);
            // The temporary table is dropped only after the copy statement has run; if the INSERT
            // throws, the exception leaves this method and the temporary table remains.
            db.execSQL("DROP TABLE " + TMP_TABLE_NAME);
        }
    }

    /**
     * Reads the row at the cursor's current position without moving the cursor; advancing is the
     * caller's job, as in query. Columns are found by name, so their order in the result set does
     * not matter, but all nine must be in it.
     */
    @Override
    public CustomListGroupRecordV2 getRecord(Cursor cursor) {
        CustomListGroupRecordV2 dataCrypt = new CustomListGroupRecordV2();

        dataCrypt.setId(cursor.getInt(cursor
                .getColumnIndex(BaseColumns._ID)));

        dataCrypt.setProductId(cursor.getString(cursor
                .getColumnIndex(COLUMN_PRODUCT_ID)));

        dataCrypt.setUserId(cursor.getString(cursor
                .getColumnIndex(COLUMN_USER_ID)));

        dataCrypt.setGroupId(cursor.getString(cursor
                .getColumnIndex(COLUMN_GROUP_ID)));

        dataCrypt.setStkCode(cursor.getString(cursor
                .getColumnIndex(COLUMN_STK_CODE)));

        dataCrypt.setStkName(cursor.getString(cursor
                .getColumnIndex(COLUMN_STK_NAME)));

        dataCrypt.setStkType(cursor.getString(cursor
                .getColumnIndex(COLUMN_STK_TYPE)));

        dataCrypt.setStkMarketType(cursor.getString(cursor
                .getColumnIndex(COLUMN_STK_MARKET_TYPE)));

        dataCrypt.setSoundFlag(cursor.getString(cursor
                .getColumnIndex(COLUMN_SOUND_FLAG)));


        return dataCrypt;
    }

    /**
     * Maps the eight data columns but never _id, so an insert lets SQLite assign the id. A null
     * argument yields an empty ContentValues, and an object of any other class throws
     * ClassCastException at the cast.
     */
    public ContentValues asContentValues(Object object) {
        ContentValues values = new ContentValues();

        if (object == null) {
            return values;
        }

        CustomListGroupRecordV2 dataCrypt = (CustomListGroupRecordV2) object;
        ContentValues content = new ContentValues();

        content.put(COLUMN_PRODUCT_ID, dataCrypt.getProductId());
        content.put(COLUMN_USER_ID, dataCrypt.getUserId());
        content.put(COLUMN_GROUP_ID, dataCrypt.getGroupId());
        content.put(COLUMN_STK_CODE, dataCrypt.getStkCode());
        content.put(COLUMN_STK_NAME, dataCrypt.getStkName());
        content.put(COLUMN_STK_TYPE, dataCrypt.getStkType());
        content.put(COLUMN_STK_MARKET_TYPE, dataCrypt.getStkMarketType());
        content.put(COLUMN_SOUND_FLAG, dataCrypt.getSoundFlag());
        return content;
    }

    /**
     * Each record gets its own transaction, so a failure on one record leaves earlier inserts
     * committed. The return is whatever the last db.insert gave, and -1 marks a failed insert.
     * Example: with three records where the second fails, the third's new row id is returned. An
     * empty list returns -1.
     */
    @Override
    protected long insertRecords(SQLiteDatabase db, List<?> records) {

        int count = records.size();
        long id = -1;
        for (int i = 0; i < count; i++) {
            CustomListGroupRecordV2 dataCrypt = (CustomListGroupRecordV2) records.get(i);
            ContentValues values = asContentValues(dataCrypt);
            try {
                db.beginTransaction();
                id = db.insert(TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                if (Logger.getDebug()) {
                    Logger.debug("CUSTOM_INFO_V2 table insert encrypt data exception!");
                }
            } finally {
                db.endTransaction();
            }
        }
        return id;
    }

    /**
     * A failed base open leaves isOpened false, so the next call tries again.
     */
    @Override
    public boolean open() {
        if (!isOpened) {
            isOpened = super.open();
        }

        return isOpened;
    }

    /**
     * Checks the four-part key on the caller's already open database and never closes it. A query
     * error is logged and reported as false, so callers then act as if the row were missing:
     * insert adds a row, and updateName returns 0.
     */
    public boolean hasRecord(SQLiteDatabase db, String id, String id2, String id3, String id4) {
        boolean result = false;

        Cursor cursor = null;
        try {

            cursor = db.rawQuery("SELECT _id FROM CUSTOM_INFO_V2 WHERE product_id = ? AND user_id = ? AND group_id = ? AND stk_code = ?", new String[]{id, id2, id3, id4});

            // moveToFirst succeeds when at least one row matches, so duplicates of a key still
            // count as a single yes.
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.hasRecord exception", e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * Rewrites the stock name of every row with the record's key. Returns -1 when opening or
     * updating throws, 0 when hasRecord finds no match, and otherwise the number of rows changed.
     * For example, two duplicate rows for one key give 2. The key columns are written back with
     * the very values they are matched on, so they stay the same.
     */
    public int updateName(CustomListGroupRecordV2 dataCrypt) {
        int result = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues record = new ContentValues();
            record.put(COLUMN_PRODUCT_ID,
                    dataCrypt.getProductId());
            record.put(COLUMN_USER_ID,
                    dataCrypt.getUserId());
            record.put(COLUMN_GROUP_ID,
                    dataCrypt.getGroupId());
            record.put(COLUMN_STK_CODE,
                    dataCrypt.getStkCode());
            record.put(COLUMN_STK_NAME,
                    dataCrypt.getStkName());

            String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                    COLUMN_USER_ID + " = ? AND " +
                    COLUMN_GROUP_ID + " = ? AND " +
                    COLUMN_STK_CODE + " = ?";

            String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                    dataCrypt.getGroupId(), dataCrypt.getStkCode()};

            // With no matching row, no UPDATE statement is issued and 0 is returned directly.
            if (!hasRecord(db, dataCrypt.getProductId(), dataCrypt.getUserId(),
                    dataCrypt.getGroupId(), dataCrypt.getStkCode())) {
                result = 0;
            } else {
                result = db.update(TABLE_NAME, record, whereClause, whereArgs);
            }
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.updateName exception", e);
        } finally {
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * Same flow and return values as updateName, but it also rewrites stock type and market type.
     * The sound flag column is not included, so it keeps its stored value.
     */
    public int updateInfo(CustomListGroupRecordV2 dataCrypt) {
        int result = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues record = new ContentValues();
            record.put(COLUMN_PRODUCT_ID,
                    dataCrypt.getProductId());
            record.put(COLUMN_USER_ID,
                    dataCrypt.getUserId());
            record.put(COLUMN_GROUP_ID,
                    dataCrypt.getGroupId());
            record.put(COLUMN_STK_CODE,
                    dataCrypt.getStkCode());
            record.put(COLUMN_STK_NAME,
                    dataCrypt.getStkName());
            record.put(COLUMN_STK_TYPE,
                    dataCrypt.getStkType());
            record.put(COLUMN_STK_MARKET_TYPE,
                    dataCrypt.getStkMarketType());

            String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                    COLUMN_USER_ID + " = ? AND " +
                    COLUMN_GROUP_ID + " = ? AND " +
                    COLUMN_STK_CODE + " = ?";

            String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                    dataCrypt.getGroupId(), dataCrypt.getStkCode()};

            if (!hasRecord(db, dataCrypt.getProductId(), dataCrypt.getUserId(),
                    dataCrypt.getGroupId(), dataCrypt.getStkCode())) {
                result = 0;
            } else {
                result = db.update(TABLE_NAME, record, whereClause, whereArgs);
            }
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.updateName exception", e);
        } finally {
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * Same flow and return values as updateName, but besides the key columns only the sound flag
     * is written. Name, type and market type keep their stored values.
     */
    public int updateTTS(CustomListGroupRecordV2 dataCrypt) {
        int result = -1;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues record = new ContentValues();
            record.put(COLUMN_PRODUCT_ID,
                    dataCrypt.getProductId());
            record.put(COLUMN_USER_ID,
                    dataCrypt.getUserId());
            record.put(COLUMN_GROUP_ID,
                    dataCrypt.getGroupId());
            record.put(COLUMN_STK_CODE,
                    dataCrypt.getStkCode());
            record.put(COLUMN_SOUND_FLAG,
                    dataCrypt.getSoundFlag());

            String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                    COLUMN_USER_ID + " = ? AND " +
                    COLUMN_GROUP_ID + " = ? AND " +
                    COLUMN_STK_CODE + " = ?";

            String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                    dataCrypt.getGroupId(), dataCrypt.getStkCode()};

            if (!hasRecord(db, dataCrypt.getProductId(), dataCrypt.getUserId(),
                    dataCrypt.getGroupId(), dataCrypt.getStkCode())) {
                result = 0;
            } else {
                result = db.update(TABLE_NAME, record, whereClause, whereArgs);
            }
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.updateTTS exception", e);
        } finally {
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * Removes every stock of one group for the given product and user. The row count from
     * db.delete is discarded, so true means only that nothing threw, even when no row matched.
     */
    public boolean deleteByGroupId(String productId, String userId, String groupId) {
        boolean success = true;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                    COLUMN_USER_ID + " = ? AND " +
                    COLUMN_GROUP_ID + " = ?";

            String[] whereArgs = new String[]{productId, userId, groupId};

            db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            success = false;
            Log.e(tableName, "CustomTableV2.deleteByGroupId exception", e);
        } finally {
            if (db != null) db.close();
        }

        return success;
    }

    /**
     * Removes all groups and stocks for the given product and user, with the same
     * true-unless-an-exception rule as deleteByGroupId.
     */
    public boolean deleteStkByProductIdAndUserId(String productId, String userId) {
        boolean success = true;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            String whereClause =
                    COLUMN_PRODUCT_ID + " = ? AND " +
                            COLUMN_USER_ID + " = ?";

            String[] whereArgs = new String[]{productId, userId};

            db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            success = false;
            Log.e(tableName, "CustomTableV2.deleteByGroupId exception", e);
        } finally {
            if (db != null) db.close();
        }

        return success;
    }

    /**
     * Deletes every row with the record's four-part key. As with the other deletes, true means
     * only that no exception occurred, not that a row existed.
     */
    public boolean delete(CustomListGroupRecordV2 dataCrypt) {
        boolean success = true;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                    COLUMN_USER_ID + " = ? AND " +
                    COLUMN_GROUP_ID + " = ? AND " +
                    COLUMN_STK_CODE + " = ?";

            String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                    dataCrypt.getGroupId(), dataCrypt.getStkCode()};

            db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            success = false;
            Log.e(tableName, "CustomTableV2.delete exception", e);
        } finally {
            if (db != null) db.close();
        }

        return success;
    }

    /**
     * When no row has the four-column key, the record is simply inserted. When one does, the rows
     * with that key are deleted first and then this record is inserted; other groups and stocks
     * stay. The delete and insert run outside a transaction, so a failed insert leaves those rows
     * already removed.
     */
    public boolean deleteBeforeInsert(CustomListGroupRecordV2 dataCrypt) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            long id = -1;

            ContentValues record = new ContentValues();
            record.put(COLUMN_PRODUCT_ID,
                    dataCrypt.getProductId());
            record.put(COLUMN_USER_ID, dataCrypt.getUserId());
            record.put(COLUMN_GROUP_ID, dataCrypt.getGroupId());
            record.put(COLUMN_STK_CODE, dataCrypt.getStkCode());
            record.put(COLUMN_STK_NAME, dataCrypt.getStkName());
            record.put(COLUMN_SOUND_FLAG, dataCrypt.getSoundFlag());
            record.put(COLUMN_STK_TYPE, dataCrypt.getStkType());
            record.put(COLUMN_STK_MARKET_TYPE, dataCrypt.getStkMarketType());

            boolean hasRecord = hasRecord(db, dataCrypt.getProductId(),
                    dataCrypt.getUserId(), dataCrypt.getGroupId(),
                    dataCrypt.getStkCode());

            if (!hasRecord) {
                id = db.insert(TABLE_NAME, null, record);
                // db.insert reports failure as -1 rather than throwing, so result stays false and
                // the method returns false normally.
                if (id >= 0) {
                    result = true;
                }
            } else {
                String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                        COLUMN_USER_ID + " = ? AND " +
                        COLUMN_GROUP_ID + " = ? AND " +
                        COLUMN_STK_CODE + " = ?";
                String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                        dataCrypt.getGroupId(), dataCrypt.getStkCode()};

                // Deleting and reinserting gives the replacement row a new AUTOINCREMENT _id,
                // whereas insert keeps the old _id by updating in place. Any duplicate rows for
                // the key also collapse into this single new row.
                db.delete(TABLE_NAME, whereClause, whereArgs);

                id = db.insert(TABLE_NAME, null, record);
                if (id >= 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.insert exception", e);
        } finally {
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * Replaces the whole list for one product and user. Every existing row for that pair is
     * deleted, then each record not flagged isDelete is inserted, all in one transaction. Inserted
     * rows take product and user from each record, not from the parameters. A null or empty list
     * only clears the pair's rows and returns true.
     */
    public boolean deleteBeforeInsertMultiple(ArrayList<DataCrypt> records,
                                              String productId, String userId) {
        boolean result = true;

        SQLiteDatabase db;
        try {
            // The database is obtained outside the transaction try block because the finally block
            // calls endTransaction and close on it. A failure here returns false before anything
            // has changed.
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            return false;
        }

        // The delete and all inserts share this transaction, so readers on other connections never
        // see the list half-replaced once it commits.
        db.beginTransaction();
        try {
            //delete all
            db.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND " +
                    COLUMN_USER_ID + " = ?", new String[]{productId, userId});

            if (records != null && !records.isEmpty()) {
                for (int i = 0; i < records.size(); i++) {
                    // Elements are typed as DataCrypt but cast to the record class. An element of
                    // another subtype throws ClassCastException, which the catch turns into a
                    // rollback and a false return.
                    CustomListGroupRecordV2 dataCrypt = (CustomListGroupRecordV2) records.get(i);
                    if (!dataCrypt.isDelete()) {
                        ContentValues record = new ContentValues();
                        record.put(COLUMN_PRODUCT_ID,
                                dataCrypt.getProductId());
                        record.put(COLUMN_USER_ID,
                                dataCrypt.getUserId());
                        record.put(COLUMN_GROUP_ID,
                                dataCrypt.getGroupId());
                        record.put(COLUMN_STK_CODE,
                                dataCrypt.getStkCode());
                        record.put(COLUMN_STK_NAME,
                                dataCrypt.getStkName());
                        record.put(COLUMN_SOUND_FLAG,
                                dataCrypt.getSoundFlag());
                        record.put(COLUMN_STK_TYPE,
                                dataCrypt.getStkType());
                        record.put(COLUMN_STK_MARKET_TYPE,
                                dataCrypt.getStkMarketType());
                        // A failed insert returns -1 instead of throwing and the value is not
                        // checked, so such a failure neither rolls back the batch nor changes the
                        // result.
                        db.insert(TABLE_NAME, null, record);
                    }
                }
            }
            // Marking success is the final step, so an exception thrown anywhere earlier leaves
            // the transaction unmarked and endTransaction rolls back the delete together with
            // every insert.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            result = false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Upsert on the four-part key: inserts a new row when none matches, and otherwise updates all
     * eight columns of every matching row in place, keeping their _id values. Returns true when a
     * row was inserted or at least one was updated, and false on failure or exception.
     */
    public boolean insert(CustomListGroupRecordV2 dataCrypt) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            long id = -1;

            ContentValues record = new ContentValues();
            record.put(COLUMN_PRODUCT_ID,
                    dataCrypt.getProductId());
            record.put(COLUMN_USER_ID, dataCrypt.getUserId());
            record.put(COLUMN_GROUP_ID, dataCrypt.getGroupId());
            record.put(COLUMN_STK_CODE, dataCrypt.getStkCode());
            record.put(COLUMN_STK_NAME, dataCrypt.getStkName());
            record.put(COLUMN_STK_TYPE, dataCrypt.getStkType());
            record.put(COLUMN_STK_MARKET_TYPE, dataCrypt.getStkMarketType());
            record.put(COLUMN_SOUND_FLAG, dataCrypt.getSoundFlag());

            boolean hasRecord = hasRecord(db, dataCrypt.getProductId(),
                    dataCrypt.getUserId(), dataCrypt.getGroupId(),
                    dataCrypt.getStkCode());

            if (!hasRecord) {
                id = db.insert(TABLE_NAME, null, record);
                if (id >= 0) {
                    result = true;
                }
            } else {
                String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                        COLUMN_USER_ID + " = ? AND " +
                        COLUMN_GROUP_ID + " = ? AND " +
                        COLUMN_STK_CODE + " = ?";

                String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                        dataCrypt.getGroupId(), dataCrypt.getStkCode()};

                // update returns the number of rows it changed, so a count of 0 leaves the result
                // false.
                int effectCount = db.update(TABLE_NAME, record, whereClause, whereArgs);
                if (effectCount > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.insert exception", e);
        } finally {
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * Applies a batch of edits in one transaction. Records flagged isDelete are removed by key.
     * The others have their name rewritten only if the key already exists, and unknown keys are
     * skipped, never inserted. A null list throws inside the try, is logged and rolled back, and
     * returns false.
     */
    public boolean updateNameMultiple(ArrayList<DataCrypt> records) {
        boolean result = true;

        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            return false;
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < records.size(); i++) {
                CustomListGroupRecordV2 dataCrypt = (CustomListGroupRecordV2) records
                        .get(i);
                // The isDelete flag is read on each element, so one list can mix removals and
                // renames. They run in list order within the same transaction.
                if (dataCrypt.isDelete()) {
                    String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                            COLUMN_USER_ID + " = ? AND " +
                            COLUMN_GROUP_ID + " = ? AND " +
                            COLUMN_STK_CODE + " = ?";

                    String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                            dataCrypt.getGroupId(), dataCrypt.getStkCode()};
                    db.delete(TABLE_NAME, whereClause, whereArgs);
                } else {
                    ContentValues record = new ContentValues();
                    record.put(COLUMN_PRODUCT_ID,
                            dataCrypt.getProductId());
                    record.put(COLUMN_USER_ID,
                            dataCrypt.getUserId());
                    record.put(COLUMN_GROUP_ID,
                            dataCrypt.getGroupId());
                    record.put(COLUMN_STK_CODE,
                            dataCrypt.getStkCode());
                    record.put(COLUMN_STK_NAME,
                            dataCrypt.getStkName());

                    boolean hasRecord = hasRecord(db, dataCrypt.getProductId(),
                            dataCrypt.getUserId(), dataCrypt.getGroupId(),
                            dataCrypt.getStkCode());

                    // hasRecord runs inside the open transaction on the same connection, so it
                    // sees rows deleted earlier in this loop. Example: a delete and then a rename
                    // of the same key in one list leaves no row and no error.
                    if (hasRecord) {
                        String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                                COLUMN_USER_ID + " = ? AND " +
                                COLUMN_GROUP_ID + " = ? AND " +
                                COLUMN_STK_CODE + " = ?";

                        String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                                dataCrypt.getGroupId(), dataCrypt.getStkCode()};

                        db.update(TABLE_NAME, record, whereClause, whereArgs);
                    }
                }

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.updateNameMultiple exception", e);
            result = false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Same batch rules as updateNameMultiple, but for keys that exist only the sound flag is
     * rewritten.
     */
    public boolean updateTTSMultiple(ArrayList<DataCrypt> records) {
        boolean result = true;

        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.updateTTSMultiple exception", e);
            return false;
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < records.size(); i++) {
                CustomListGroupRecordV2 dataCrypt = (CustomListGroupRecordV2) records.get(i);
                if (dataCrypt.isDelete()) {
                    String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                            COLUMN_USER_ID + " = ? AND " +
                            COLUMN_GROUP_ID + " = ? AND " +
                            COLUMN_STK_CODE + " = ?";

                    String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                            dataCrypt.getGroupId(), dataCrypt.getStkCode()};
                    db.delete(TABLE_NAME, whereClause, whereArgs);
                } else {
                    ContentValues record = new ContentValues();
                    record.put(COLUMN_PRODUCT_ID,
                            dataCrypt.getProductId());
                    record.put(COLUMN_USER_ID,
                            dataCrypt.getUserId());
                    record.put(COLUMN_GROUP_ID,
                            dataCrypt.getGroupId());
                    record.put(COLUMN_STK_CODE,
                            dataCrypt.getStkCode());
                    record.put(COLUMN_SOUND_FLAG,
                            dataCrypt.getSoundFlag());

                    boolean hasRecord = hasRecord(db, dataCrypt.getProductId(),
                            dataCrypt.getUserId(), dataCrypt.getGroupId(),
                            dataCrypt.getStkCode());

                    if (hasRecord) {
                        String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                                COLUMN_USER_ID + " = ? AND " +
                                COLUMN_GROUP_ID + " = ? AND " +
                                COLUMN_STK_CODE + " = ?";

                        String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                                dataCrypt.getGroupId(), dataCrypt.getStkCode()};

                        db.update(TABLE_NAME, record, whereClause, whereArgs);
                    }
                }

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.updateTTSMultiple exception", e);
            result = false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Same batch rules as updateNameMultiple, but for keys that exist name, type and market type
     * are rewritten while the sound flag keeps its stored value.
     */
    public boolean updateInfoMultiple(ArrayList<DataCrypt> records) {
        boolean result = true;

        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            return false;
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < records.size(); i++) {
                CustomListGroupRecordV2 dataCrypt = (CustomListGroupRecordV2) records.get(i);
                if (dataCrypt.isDelete()) {
                    String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                            COLUMN_USER_ID + " = ? AND " +
                            COLUMN_GROUP_ID + " = ? AND " +
                            COLUMN_STK_CODE + " = ?";

                    String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                            dataCrypt.getGroupId(), dataCrypt.getStkCode()};
                    db.delete(TABLE_NAME, whereClause, whereArgs);
                } else {
                    ContentValues record = new ContentValues();
                    record.put(COLUMN_PRODUCT_ID,
                            dataCrypt.getProductId());
                    record.put(COLUMN_USER_ID,
                            dataCrypt.getUserId());
                    record.put(COLUMN_GROUP_ID,
                            dataCrypt.getGroupId());
                    record.put(COLUMN_STK_CODE,
                            dataCrypt.getStkCode());
                    record.put(COLUMN_STK_NAME,
                            dataCrypt.getStkName());
                    record.put(COLUMN_STK_TYPE,
                            dataCrypt.getStkType());
                    record.put(COLUMN_STK_MARKET_TYPE,
                            dataCrypt.getStkMarketType());

                    boolean hasRecord = hasRecord(db, dataCrypt.getProductId(),
                            dataCrypt.getUserId(), dataCrypt.getGroupId(),
                            dataCrypt.getStkCode());

                    if (hasRecord) {
                        String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                                COLUMN_USER_ID + " = ? AND " +
                                COLUMN_GROUP_ID + " = ? AND " +
                                COLUMN_STK_CODE + " = ?";

                        String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                                dataCrypt.getGroupId(), dataCrypt.getStkCode()};

                        db.update(TABLE_NAME, record, whereClause, whereArgs);
                    }
                }

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.updateNameMultiple exception", e);
            result = false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Batch form of insert. Flagged records are deleted by key; the others are inserted when their
     * key is absent, or have all columns updated when it is present. Nothing commits unless the
     * whole loop finishes without throwing.
     */
    public boolean insertMultiple(ArrayList<DataCrypt> records) {
        boolean result = true;

        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            return false;
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < records.size(); i++) {
                CustomListGroupRecordV2 dataCrypt = (CustomListGroupRecordV2) records
                        .get(i);
                if (dataCrypt.isDelete()) {
                    String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                            COLUMN_USER_ID + " = ? AND " +
                            COLUMN_GROUP_ID + " = ? AND " +
                            COLUMN_STK_CODE + " = ?";

                    String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                            dataCrypt.getGroupId(), dataCrypt.getStkCode()};
                    db.delete(TABLE_NAME, whereClause, whereArgs);
                } else {
                    ContentValues record = new ContentValues();
                    record.put(COLUMN_PRODUCT_ID,
                            dataCrypt.getProductId());
                    record.put(COLUMN_USER_ID, dataCrypt.getUserId());
                    record.put(COLUMN_GROUP_ID, dataCrypt.getGroupId());
                    record.put(COLUMN_STK_CODE, dataCrypt.getStkCode());
                    record.put(COLUMN_STK_NAME, dataCrypt.getStkName());
                    record.put(COLUMN_STK_NAME, dataCrypt.getStkName());
                    record.put(COLUMN_STK_TYPE, dataCrypt.getStkType());
                    record.put(COLUMN_STK_MARKET_TYPE, dataCrypt.getStkMarketType());
                    record.put(COLUMN_SOUND_FLAG, dataCrypt.getSoundFlag());

                    // Because this check runs inside the transaction on the same database, a
                    // record inserted earlier in the loop is visible here. A later record with the
                    // same key therefore updates that row instead of adding a duplicate.
                    boolean hasRecord = hasRecord(db, dataCrypt.getProductId(),
                            dataCrypt.getUserId(), dataCrypt.getGroupId(),
                            dataCrypt.getStkCode());

                    if (!hasRecord) {
                        db.insert(TABLE_NAME, null, record);
                    } else {
                        String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                                COLUMN_USER_ID + " = ? AND " +
                                COLUMN_GROUP_ID + " = ? AND " +
                                COLUMN_STK_CODE + " = ?";

                        String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                                dataCrypt.getGroupId(), dataCrypt.getStkCode()};

                        db.update(TABLE_NAME, record, whereClause, whereArgs);
                    }
                }

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            result = false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Deletes each record's key in one transaction, whatever its isDelete flag says. If any step
     * throws, every deletion in the batch is rolled back and false is returned.
     */
    public boolean deleteMultiple(ArrayList<DataCrypt> records) {
        boolean result = true;

        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.deleteMultiple exception", e);
            return false;
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < records.size(); i++) {
                CustomListGroupRecordV2 dataCrypt = (CustomListGroupRecordV2) records
                        .get(i);

                String whereClause = COLUMN_PRODUCT_ID + " = ? AND " +
                        COLUMN_USER_ID + " = ? AND " +
                        COLUMN_GROUP_ID + " = ? AND " +
                        COLUMN_STK_CODE + " = ?";

                String[] whereArgs = new String[]{dataCrypt.getProductId(), dataCrypt.getUserId(),
                        dataCrypt.getGroupId(), dataCrypt.getStkCode()};
                db.delete(TABLE_NAME, whereClause, whereArgs);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.deleteMultiple exception", e);
            result = false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            db.close();
        }

        return result;
    }

    /**
     * A row count of -1 from the base class is treated as the table being absent, so it is
     * created. Otherwise the existing rows go through the base class encryption conversion.
     * Returns true whatever the outcome.
     */
    @Override
    public boolean encryptedUpdate(SQLiteDatabase db) {
        int size = super.countRows(db, TABLE_NAME);
        if (size != -1) {
            super.convertTableDataEncrypt(db);
        } else {
            onCreate(db);
        }
        return true;
    }

    /**
     * Databases older than version 7 get the stk_type and stk_market_type columns with default 0.
     * For example, moving from version 6 to 8 runs both ALTERs, while moving from 7 runs none. An
     * ALTER failure is only logged and true is still returned; if the first ALTER throws, the
     * second is skipped.
     */
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        boolean result = true;
        try {
            if (oldVersion < 7) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_STK_TYPE + " TEXT DEFAULT 0;");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_STK_MARKET_TYPE + " TEXT DEFAULT 0;");
            }
        } catch (Exception e) {
            Log.e(tableName, "CustomlistTableV2.onUpgrade exception", e);
        }
        return result;
    }

    /**
     * Selects every column, filtered, ordered and limited by the caller's selection, bound args,
     * ORDER BY and LIMIT. Any of these may be null to mean no filter, order or limit. Each row
     * becomes a record through getRecord. The result is never null: an empty match gives an empty
     * list, and an exception keeps the rows read so far.
     */
    public ArrayList<DataCrypt> query(String selection, String[] selectionArgs,
                                      String orderBy, String limit) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_NAME);
        ArrayList<DataCrypt> dataCrypts = new ArrayList<DataCrypt>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            cursor = queryBuilder.query(db, null, selection, selectionArgs,
                    orderBy, null, limit);
            // The early return on an empty result still passes through finally, so the cursor and
            // database are closed on this path too.
            if (cursor != null && cursor.moveToFirst()) {
                int size = cursor.getCount();
                // The loop runs getCount times from the first row and advances after each read, so
                // every row is read exactly once and the cursor ends past the last row.
                for (int i = 0; i < size; i++) {
                    DataCrypt dataCrypt = getRecord(cursor);
                    dataCrypts.add(dataCrypt);
                    cursor.moveToNext();
                }
            } else {
                return dataCrypts;
            }
        } catch (Exception e) {
            Log.e(tableName, "CustomTableV2.query exception", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return dataCrypts;
    }

}
