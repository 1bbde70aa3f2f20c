/*
 * Wraps the CONDITION table of alert conditions, keyed by stock code plus condition type, over a
 * shared SQLiteOpenHelper. Each public operation opens its own database handle, does its work and
 * closes that handle in a finally block, so callers never hold a connection. Failures are logged
 * and turned into false, null or a silent no-op. Rows are written in per-stock batches by
 * insertMultiple and read back through query, which maps each row with getRecord.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.appwidget.sqlite.object.AlertCondition;

import java.util.ArrayList;

/**
 *  CONDITION表格介接程式，提供對警示條件資料的存取統一介面
 */
public class AlertConditionTable extends SQLiteTable {
    /**
     * Shared by every instance of this class; once any open() succeeds, later calls skip
     * super.open().
     */
    private static boolean isOpened = false;

    // ---------表格名稱與欄位名稱常數定義----------
    public static final String TABLE_NAME = "CONDITION";
    public static final String COLUMN_STOCK = "Stock";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_VAR = "Var";
    public static final String COLUMN_VAR_TYPE = "VarType";
    // -----------------------------------------

    // 表格建立的SQL語句
    private static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COLUMN_STOCK + " TEXT, "
                    + COLUMN_TYPE + " INTEGER, "
                    + COLUMN_VAR + " FLOAT, "
                    + COLUMN_VAR_TYPE + " INTEGER, "
                    + "PRIMARY KEY (" + COLUMN_STOCK + ", " + COLUMN_TYPE + "));";

    public AlertConditionTable(SQLiteOpenHelper helper, String pname, int version) {
        super(helper, pname, version);
    }

    /**
     * 刪除資料表內所有資料
     */
    public void clear() {
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
            // A null where clause deletes every row in the table.
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            Log.e(this.tableName, "AlertConditionTable.clear exception", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 根據股票代碼刪除資料表內所有警示條件
     *
     * @param stockId 股票代碼
     */
    public void delete(String stockId) {
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
            db.delete(TABLE_NAME, COLUMN_STOCK + " = ?", new String[]{stockId});
        } catch (Exception e) {
            Log.e(this.tableName, "AlertConditionTable.delete exception", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * The cursor must already be on a valid row. VarType is read alongside Var and both go to
     * setVar, which takes the type first and the value second.
     */
    public AlertCondition getRecord(Cursor cursor) {
        AlertCondition record = new AlertCondition();
        record.setStock(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK)));
        record.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        float f = cursor.getFloat(cursor.getColumnIndex(COLUMN_VAR));
        int v = cursor.getInt(cursor.getColumnIndex(COLUMN_VAR_TYPE));
        record.setVar(v, f);
        return record;
    }

    /**
     * 插入或更新多筆資料設定
     *
     * @param adds 新的設定陣列，將取代舊有設定
     * @return 成功或失敗
     */
    public boolean insertMultiple(ArrayList<AlertCondition> adds) {
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(this.tableName, "AlertConditionTable.insertMultiple exception", e);
            return false;
        }
        boolean ret = true;
        // Deleting the stock's old conditions and inserting the new ones share one transaction, so
        // a failure part-way rolls everything back and the stock keeps its previous conditions.
        db.beginTransaction();
        try {
            // Only the first element's stock is cleared, so the list is expected to hold
            // conditions for one stock. An empty list throws here, is caught, and returns false
            // with nothing changed. The key column name comes from AlertStockTable, whose value is
            // also "Stock".
            db.delete(TABLE_NAME, AlertStockTable.COLUMN_STOCK + " = ?", new String[]{adds.get(0).getStock()});
            for (int i = 0; i < adds.size(); i++) {
                AlertCondition add = adds.get(i);
                ContentValues initialValues = new ContentValues();
                initialValues.put(COLUMN_STOCK, add.getStock());
                initialValues.put(COLUMN_TYPE, add.getType());
                initialValues.put(COLUMN_VAR, add.getVar());
                initialValues.put(COLUMN_VAR_TYPE, add.getVarType());
                // The insert result is not checked: a repeated (Stock, Type) pair within adds
                // makes insert return -1 and the loop carries on.
                db.insert(TABLE_NAME, null, initialValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(this.tableName, "AlertConditionTable.insertMultiple exception", e);
            ret = false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return ret;
    }

    @Override
    public boolean onCreate(SQLiteDatabase db) {
        Log.i(this.tableName, this.tableName + " TABLE " + TABLE_NAME + " onCreate");
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            Log.e(this.tableName, "AlertConditionTable.onCreate exception", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(this.tableName, this.tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // No migration is done here; the table is left as it is.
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
     * 查詢資料，以多重條件(AND)設定需搜尋的資料
     *
     * @param where AND設定
     * @param args  設定值
     * @return 查詢結果，無資料時為null
     */
    public ArrayList<AlertCondition> query(String where, String[] args, String orderBy) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_NAME);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getReadableDatabase();
            // A null projection returns every column, which getRecord needs.
            cursor = builder.query(db, null, where, args, null, null, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<AlertCondition> list = new ArrayList<AlertCondition>();
                // Walks exactly getCount rows starting from the first, so the return value of
                // moveToNext need not be checked.
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    list.add(getRecord(cursor));
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
            Log.e(this.tableName, "AlertConditionTable.query exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Reached both for zero rows and after an exception, so callers cannot tell an empty
        // result from a failed one.
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
