/*
 * Base for tables whose schema is held in a DataTable. A subclass calls defineTable with the name
 * and columns, and onCreate, onUpgrade and getTableName all read that description. It supplies an
 * existence check and a delete by one column, and leaves the typed query and insert to subclasses.
 */
package com.drateto.appwidget.sqlite.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drateto.appwidget.sqlite.object.DataColumn;
import com.drateto.appwidget.sqlite.object.DataTable;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class SQLiteDataTable<T> extends SQLiteTable {

    protected DataTable table;
    public SQLiteDataTable(SQLiteOpenHelper helper, String tableName, int version) {
        super(helper, tableName, version);

        table = new DataTable();
    }

    /**
     * Uses the caller's open database and does not close it. title goes into the SQL text, so it
     * must be a column name, while value1 is bound. An exception is logged and counted as no
     * record.
     */
    protected boolean hasRecord(SQLiteDatabase sqlDB, String title1, String value1) {

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append(getTableName()).append(" WHERE ").append(title1).append(" = ?");
        Cursor cursor = null;

        try {

            String whereArgs[] = {String.valueOf(value1)};
            cursor = sqlDB.rawQuery(sb.toString(), whereArgs);

            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }

        } catch (Exception e) {
            Log.e(tableName, "CustomSTKHelper.hasRecord exception", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    abstract public List<T> query(NameValuePair selection);

    /**
     * Must be called before open, onCreate or getTableName are used, since they read the name and
     * columns stored here.
     */
    protected void defineTable (String name, List<DataColumn> columns) {
        table.setTableName(name);
        table.setTitles(columns);
    }

    abstract public boolean insert(List<T> infoList);

    public boolean delete(String title, String value ) {

        SQLiteDatabase sqlDb = null;

        try {

            sqlDb = helper.getWritableDatabase();

            int rows;
            // A null title deletes every row in the table, and value is then ignored.
            if (title != null) {

                String where = title + " = ?";
                String[] values = {value};

                rows = sqlDb.delete(getTableName(), where, values);
            }
            else {
                rows = sqlDb.delete(getTableName(), null, null);
            }

            // True only when at least one row was removed, so a delete that matches nothing also
            // returns false.
            if (rows > 0) {
                return true;
            }

        } catch (Exception e) {
            Log.e(tableName, "SQLiteDataTable.delete exception", e);
            return false;
        }
        finally {
            if (sqlDb != null)
                sqlDb.close();
        }

        return false;
    }

    @Override
    public boolean onCreate(SQLiteDatabase db) {
        Log.i(this.tableName, this.tableName + " TABLE " + table.getTableName() + " onCreate");

        try {
            db.execSQL(table.getCreateTableCommand());
        } catch (Exception e) {
            Log.e(tableName, "SQLiteDataTable.onCreate exception", e);
            return false;
        }

        return true;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(tableName, tableName + " TABLE " + getTableName() + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        // Nothing is dropped; the create command is simply run again.
        onCreate(db);
        return true;
    }

    @Override
    public String getTableName() {
        return table.getTableName();
    }
}
