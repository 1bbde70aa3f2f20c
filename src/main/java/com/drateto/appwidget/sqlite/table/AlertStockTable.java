/*
 * Wraps the STOCK table, one row per stock code holding an active flag, a signaled flag and a
 * times counter. Most methods get their own readable or writable handle from the shared helper and
 * close it in finally. They log any exception and return false, 0 or null. query(SQLiteDatabase)
 * alone works on a handle the caller supplies and hands back an open cursor. insert chooses
 * between an insert and an update by first calling findStock, so it touches the database twice.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.appwidget.sqlite.object.AlertStock;

public class AlertStockTable extends SQLiteTable {
    /**
     * Static, so it is separate from AlertConditionTable's flag but common to all AlertStockTable
     * instances; it is set only when super.open() reports success.
     */
    private static boolean isOpened = false;

    // ---------表格名稱與欄位名稱常數定義----------
    public static final String TABLE_NAME = "STOCK";
    public static final String COLUMN_STOCK = "Stock";
    public static final String COLUMN_ACTIVE = "Active";
    public static final String COLUMN_SIGNALED = "Signaled";
    public static final String COLUMN_TIMES = "Times";
    // -----------------------------------------

    // 表格建立的SQL語句
    private static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COLUMN_STOCK + " TEXT PRIMARY KEY, "
                    + COLUMN_ACTIVE + " INTEGER, "
                    + COLUMN_SIGNALED + " INTEGER, "
                    + COLUMN_TIMES + " INTEGER"
                    + ");";

    /**
     * COUNT(*) always yields exactly one row, even on an empty table.
     */
    private static final String GET_COUNT = "SELECT COUNT(*) FROM " + TABLE_NAME;
    /**
     * Selects a constant, so a non-empty result means the code exists without fetching any column.
     */
    private static final String QUERY_STOCK = "SELECT 1 FROM " + TABLE_NAME + " WHERE " + COLUMN_STOCK + " = ?";

    public AlertStockTable(SQLiteOpenHelper helper, String pname, int version) {
        super(helper, pname, version);
    }

    /**
     * 刪除資料表內所有資料
     */
    public void clear() {
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
            // A null where clause removes every row.
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            Log.e(this.tableName, "AlertStockTable.clear exception", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 根據股票代碼刪除資料
     *
     * @param stockId 股票代碼
     */
    public void delete(String stockId) {
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
            // Only this table's row is removed; conditions stored in CONDITION for the same stock
            // remain unless AlertConditionTable.delete is also called.
            db.delete(TABLE_NAME, COLUMN_STOCK + " = ?", new String[]{stockId});
        } catch (Exception e) {
            Log.e(this.tableName, "AlertStockTable.delete exception", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 根據StockId查詢是否存在
     *
     * @param stockId 股票代碼
     * @return 是否存在
     */
    public boolean findStock(String stockId) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getReadableDatabase();
            cursor = db.rawQuery(QUERY_STOCK, new String[]{stockId});
            // Any row at all counts as a match. Errors also return false, so a failed lookup looks
            // the same as an absent stock.
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            Log.e(this.tableName, "AlertStockTable.findId exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * 查詢資料表所有項目數量
     *
     * @return 資料表所有項目數量
     */
    public int getCount() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getReadableDatabase();
            cursor = db.rawQuery(GET_COUNT, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 holds the count; zero is also returned when the query fails.
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(this.tableName, "AlertStockTable.getCount exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * 解析查詢到的Cursor，回傳封裝好的AlertStock
     *
     * @param cursor 存有股票資料的Cursor
     * @return 此股票資料
     */
    public AlertStock getRecord(Cursor cursor) {
        // Expects a cursor carrying all four columns and already positioned on a row; the cursor
        // from query(SQLiteDatabase) holds only Stock, not the other three columns.
        AlertStock record = new AlertStock();
        record.setStock(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK)));
        record.setActive(cursor.getInt(cursor.getColumnIndex(COLUMN_ACTIVE)));
        record.setSignaled(cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNALED)));
        record.setTimes(cursor.getInt(cursor.getColumnIndex(COLUMN_TIMES)));
        return record;
    }

    /**
     * 插入股票資料，如存在則更新
     *
     * @param stock AlertStock物件，存放各式資料
     */
    public boolean insert(AlertStock stock) {
        if (stock == null)
            return false;
        // findStock opens and closes its own handle before the writable one below is taken, and
        // the check and the write are not in one transaction.
        boolean exists = findStock(stock.getStock());
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_STOCK, stock.getStock());
            if (!exists) {
                // A new stock starts active, with zero signals and zero times, and every field of
                // stock except its code is ignored on this path. Example: inserting a fresh code
                // whose times is 5 still stores times 0.
                initialValues.put(COLUMN_ACTIVE, 1);
                initialValues.put(COLUMN_SIGNALED, 0);
                initialValues.put(COLUMN_TIMES, 0);
                // insert returns the new row id, or -1 on error, hence the >= 0 test.
                long res = db.insert(TABLE_NAME, null, initialValues);
                return (res >= 0);
            } else {
                // For an existing code every column is overwritten from stock; the result is true
                // only if at least one row changed.
                initialValues.put(COLUMN_ACTIVE, stock.getActive());
                initialValues.put(COLUMN_SIGNALED, stock.getSignaled());
                initialValues.put(COLUMN_TIMES, stock.getTimes());
                int res = db.update(TABLE_NAME, initialValues, COLUMN_STOCK + " = ?", new String[]{stock.getStock()});
                return (res > 0);
            }
        } catch (Exception e) {
            Log.e(this.tableName, "AlertStockTable.insert exception", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public boolean onCreate(SQLiteDatabase db) {
        Log.i(this.tableName, this.tableName + " TABLE " + TABLE_NAME + " onCreate");
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            Log.e(this.tableName, "AlertStockTable.onCreate exception", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(this.tableName, this.tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // No migration is done; the table is left as it is.
        return true;
    }

    @Override
    public boolean open() {
        if (isOpened) {
            return true;
        } else {
            boolean ret = super.open();
            isOpened = ret;
            return ret;
        }
    }

    /**
     * 查詢所有股票代碼，以Cursor回傳
     *
     * @param db 應用程式資料庫
     * @return 指向第一筆資料的Cursor，無資料時為null
     */
    public Cursor query(SQLiteDatabase db) {
        // The caller owns both db and the returned cursor. The cursor is left open on its first
        // row and must be closed by the caller; an empty result is closed here and reported as
        // null.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_NAME);
        Cursor cursor = null;
        try {
            // Projects only the Stock column.
            cursor = builder.query(db, new String[]{COLUMN_STOCK}, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    return cursor;
                else
                    cursor.close();
            }
        } catch (Exception e) {
            Log.e(this.tableName, "AlertStockTable.query exception", e);
        }
        return null;
    }

    public AlertStock queryStock(String stockId) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_NAME);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getReadableDatabase();
            // Stock is the primary key, so at most one row matches; the record is built before
            // finally closes the cursor and db.
            cursor = builder.query(db, null, COLUMN_STOCK + " = ?", new String[]{stockId}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return getRecord(cursor);
            }
        } catch (Exception e) {
            Log.e(this.tableName, "AlertStockTable.queryInfo exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * 更新股票資料
     *
     * @param stock AlertStock物件，存放各式資料
     */
    public boolean update(AlertStock stock) {
        if (stock == null)
            return false;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            // Stock is written back with the same value it is matched on, so the key does not
            // change.
            initialValues.put(COLUMN_STOCK, stock.getStock());
            initialValues.put(COLUMN_ACTIVE, stock.getActive());
            initialValues.put(COLUMN_SIGNALED, stock.getSignaled());
            initialValues.put(COLUMN_TIMES, stock.getTimes());
            // Unlike insert, this never creates a row: an unknown code updates nothing and returns
            // false.
            int res = db.update(TABLE_NAME, initialValues, COLUMN_STOCK + " = ?", new String[]{stock.getStock()});
            return (res > 0);
        } catch (Exception e) {
            Log.e(this.tableName, "AlertStockTable.update exception", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
