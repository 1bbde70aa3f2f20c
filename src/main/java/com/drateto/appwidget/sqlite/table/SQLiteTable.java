package com.drateto.appwidget.sqlite.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base class for creating a SQLite table.
 */
public class SQLiteTable {

    protected SQLiteOpenHelper helper;

    protected String tableName;

    /**
     * To create an new instance of SQLiteTable
     *
     * @param helper
     *            A SQLiteOpenHelper object
     * @param tableName
     *            String with name of this table
     * @param version
     *            Version of this table
     */
    public SQLiteTable(SQLiteOpenHelper helper, String tableName, int version) {

        this.helper = helper;
        this.tableName = tableName;
    }

    /**
     * To open this table
     *
     * @return True: open this table successful
     */
    public boolean open() {

        // A probe query; it throws when the table does not exist, and the catch block then creates
        // the table.
        String sql = "SELECT 1 FROM " + getTableName();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean result = false;

        try {
            db = helper.getWritableDatabase();
            cursor = db.rawQuery(sql, null);

            // Obtaining the cursor is treated as success; no rows are read.
            result = true;

        } catch (Exception e) {

            // The query failed, so the table is created
            if (db != null) {
                // If getWritableDatabase itself threw, db stays null and no create is attempted,
                // so open returns false.
                result = onCreate(db);
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * To get name of this table
     *
     * @return String with name of this table
     */
    public String getTableName() {
        // Subclasses override this; the base value would make the probe query in open fail.
        return "";
    }

    /**
     * To create this table
     *
     * @param db
     *            A SQLiteDatabase object
     * @return True: create this table successful
     */
    public boolean onCreate(SQLiteDatabase db) {
        // The base class creates nothing and reports failure, so open returns false unless a
        // subclass overrides this.
        return false;
    }

    /**
     * When version of this table has changed, to upgrade this table version
     *
     * @param db
     *            A SQLiteDatabase object
     * @param oldVersion
     *            Old version of this table
     * @param newVesion
     *            New version of this table
     * @return True: upgrade successful
     */
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVesion) {
        return false;
    }
}
