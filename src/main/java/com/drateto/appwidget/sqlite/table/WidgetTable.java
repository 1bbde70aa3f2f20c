/*
 * Keeps one row of display settings per widget id in a SQLite table and maps rows to and from
 * WidgetInfo records. Most methods get a database from the inherited helper, use it and close it
 * before returning. queryIds instead uses a database the caller passes in and returns an open
 * cursor. insert first runs findId and then either inserts or updates, so it acts as an upsert.
 * onCreate and onUpgrade work on a database they are given and build or extend the schema.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.record.WidgetInfo;

public class WidgetTable extends SQLiteTable {

    private static final String TAG = "WidgetTable";

    public static final String TABLE_NAME = "WIDGET";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_INDEX = "TWIndex";
    public static final String COLUMN_STOCK = "Stock";
    public static final String COLUMN_BACKGROUND = "Background";
    public static final String COLUMN_THEME = "Theme";
    public static final String COLUMN_CURRENT = "Current";
    public static final String COLUMN_GROUPID = "GroupID";
    public static final String COLUMN_WIDGET_CELL = "CellCount";

    /**
     * The query selects the constant 1 because only whether a row exists matters to findId, not
     * its contents.
     */
    private static final String QUERY_ID = "SELECT 1 FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?";

    private static final String GET_COUNT = "SELECT COUNT(*) FROM " + TABLE_NAME;

    /**
     * IF NOT EXISTS lets this statement run again on an existing database without error. In
     * SQLite, an INTEGER PRIMARY KEY column aliases the rowid, so each widget id holds at most one
     * row.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_INDEX + " TEXT, "
            + COLUMN_STOCK + " TEXT, "
            + COLUMN_BACKGROUND + " INTEGER, "
            + COLUMN_THEME + " INTEGER, "
            + COLUMN_CURRENT + " INTEGER,"
            + COLUMN_GROUPID + " TEXT,"
            + COLUMN_WIDGET_CELL + " INTEGER"
            + ");";

    /**
     * The flag is static, so it is shared by every instance. Once any WidgetTable opens
     * successfully, open on any instance returns true without calling the superclass again.
     */
    private static boolean isOpened = false;

    public WidgetTable(SQLiteOpenHelper helper, String tag, int oldVersion) {
        super(helper, tag, oldVersion);
    }

    /**
     * Errors are logged and swallowed, and there is no return value. A caller cannot tell a
     * deleted row from a missing id or a failure.
     */
    public void delete(int id) {
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Log.e(TAG, "WidgetTable.delete exception", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns true only when the query yields at least one row. A database error also returns
     * false, so a failure looks the same as an absent id.
     */
    public boolean findId(int id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(QUERY_ID, new String[]{String.valueOf(id)});

            if (cursor != null) {
                return cursor.moveToFirst();
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "WidgetTable.findId exception", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns 0 both for an empty table and when the query fails.
     */
    public int getCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(GET_COUNT, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "WidgetTable.getCount exception", e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position it first. The
     * cursor must carry all nine columns, as queryInfo's full-row query does. The Id-only cursor
     * from queryIds does not carry them.
     */
    public WidgetInfo getRecord(Cursor cursor) {
        WidgetInfo record = new WidgetInfo();

        int columnId = cursor.getColumnIndex(COLUMN_ID);
        int columnType = cursor.getColumnIndex(COLUMN_TYPE);
        int columnIndex = cursor.getColumnIndex(COLUMN_INDEX);
        int columnStock = cursor.getColumnIndex(COLUMN_STOCK);
        int columnBackground = cursor.getColumnIndex(COLUMN_BACKGROUND);
        int columnTheme = cursor.getColumnIndex(COLUMN_THEME);
        int columnCurrent = cursor.getColumnIndex(COLUMN_CURRENT);
        int columnGroupID = cursor.getColumnIndex(COLUMN_GROUPID);
        int columnCell = cursor.getColumnIndex(COLUMN_WIDGET_CELL);

        record.setId(cursor.getInt(columnId));
        record.setType(cursor.getInt(columnType));
        record.setIndex(cursor.getString(columnIndex));
        record.setStock(cursor.getString(columnStock));
        record.setBackground(cursor.getInt(columnBackground));
        record.setTheme(cursor.getInt(columnTheme));
        record.setCurrent(cursor.getInt(columnCurrent));
        record.setStkGroupID(cursor.getString(columnGroupID));
        record.setCellCount(cursor.getInt(columnCell));

        return record;
    }

    /**
     * The stored id comes from aWidgetId, not from aInfo's own id. A null aInfo returns false
     * without touching the database. findId opens and closes its own database before the writable
     * one is obtained here.
     */
    public boolean insert(int aWidgetId, WidgetInfo aInfo) {
        boolean isSuccess = false;

        if (aInfo != null) {
            boolean findId = findId(aWidgetId);

            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, aWidgetId);
                values.put(COLUMN_TYPE, aInfo.getType());
                values.put(COLUMN_INDEX, aInfo.getIndex());
                values.put(COLUMN_STOCK, aInfo.getStock());
                values.put(COLUMN_BACKGROUND, aInfo.getBackground());
                values.put(COLUMN_THEME, aInfo.getTheme());
                values.put(COLUMN_CURRENT, aInfo.getCurrent());
                values.put(COLUMN_GROUPID, aInfo.getStkGroupID());
                values.put(COLUMN_WIDGET_CELL, aInfo.getCellCount());

                // SQLiteDatabase.insert returns -1 on failure, so any value of 0 or more counts as
                // success. update returns the number of rows changed. It gives 0 if the row is
                // gone by the time this runs after findId, and insert then reports false.
                if (!findId) {
                    long result = db.insert(TABLE_NAME, null, values);

                    if (result >= 0) {
                        isSuccess = true;
                    }
                } else {
                    int result = db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{String.valueOf(aWidgetId)});

                    if (result > 0) {
                        isSuccess = true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "WidgetTable.insert exception", e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return isSuccess;
    }

    /**
     * Runs on the database handed in and does not close it. A failure is reported through the
     * return value instead of being thrown.
     */
    @Override
    public boolean onCreate(SQLiteDatabase db) {
        Log.i(TAG, TAG + " TABLE " + TABLE_NAME + " onCreate");

        try {
            db.execSQL(CREATE_TABLE);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "WidgetTable.onCreate exception", e);
            return false;
        }
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, TAG + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        // Databases older than version 2 lack the GroupID and CellCount columns. Existing rows get
        // the defaults, so GroupID reads "0" and CellCount reads 4. An error stops this step and
        // returns false, and any ALTER already run stays in place.
        if (oldVersion < 2) {
            try {
                String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_GROUPID + " TEXT DEFAULT 0;";
                db.execSQL(sql);

                sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_WIDGET_CELL + " INTEGER DEFAULT 4;";
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean open() {
        // Later calls skip super.open after one success. A failed open leaves the flag false, so
        // the next call tries again.
        if (isOpened) {
            return true;
        }
        isOpened = super.open();
        return isOpened;
    }

    /**
     * Returns a cursor that holds only the Id column and sits on its first row. It returns null
     * when no row has this type or the query fails. The caller owns both the cursor and the
     * database, and neither is closed here on success.
     */
    public Cursor queryIds(SQLiteDatabase db, int type) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);

        Cursor c = null;

        try {
            c = qb.query(db, new String[]{COLUMN_ID}, COLUMN_TYPE + " = ?", new String[]{String.valueOf(type)}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    return c;
                } else {
                    c.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "WidgetTable.queryIds exception", e);
        }

        return null;
    }

    /**
     * Returns the first row whose Id matches, or null if none matches or an error occurs. Closing
     * the cursor in finally after getRecord is fine, because the record already holds the values
     * it read.
     */
    public WidgetInfo queryInfo(int id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);

        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = helper.getReadableDatabase();
            c = qb.query(db, null, COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

            if (c == null || !c.moveToFirst()) {
                return null;
            }

            return getRecord(c);

        } catch (Exception e) {
            Log.e(TAG, "WidgetTable.queryInfo exception", e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
