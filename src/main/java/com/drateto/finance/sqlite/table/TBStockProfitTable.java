/*
 * Stores stock profit calculations in the SQLite table TB_STOCK_PROFIT, keeping every value as
 * text, and maps rows to and from TBStockProfit records. Reads go through query, which opens a
 * readable database, builds one record per row with getRecord and closes the database before
 * returning. Single writes go through insert (add, or update by _id) and delete. insertMultiple
 * applies a batch in one transaction and uses hasRecord to choose between update and insert, while
 * insertRecords works on a database the caller passes in and leaves it open.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.TBStockProfit;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *  股票試算
 */
public class TBStockProfitTable extends SQLiteTable {

    /**
     * Static, so every instance shares it: once any instance's open succeeds, later open calls
     * return true without calling the parent again, and nothing in this class sets it back to
     * false.
     */
    private static boolean isOpened = false;

    // Log 標籤：建構時傳入的資料表名稱
    private final String mEncrypt;

    /**
     * Looks up a row by primary key; hasRecord binds the record id, converted to a string, to the
     * single placeholder.
     */
    private static final String QUERY_ID = "SELECT _id FROM TB_STOCK_PROFIT WHERE _id = ? ;";

    // 計算方式
    public static final String COLUMN_CALCULATE_TYPE = "calculate_type";

    // 商品名稱
    public static final String COLUMN_PRODUCT_NAME = "product_name";

    // 商品ID
    public static final String COLUMN_PRODUCT_ID = "product_id";

    // 商品類型
    public static final String COLUMN_PRODUCT_TYPE = "product_type";

    // 持有股數
    public static final String COLUMN_STOCK_AMOUNT = "stock_amount";

    // 現價
    public static final String COLUMN_CURRENT_PRICE = "current_price";

    // 成本價
    public static final String COLUMN_COST_PRICE = "cost_price";

    // 盈虧
    public static final String COLUMN_PROFIT = "profit";

    // 報酬率
    public static final String COLUMN_PROFIT_RATE = "profit_rate";

    // 賣出價
    public static final String COLUMN_CLOSE_PRICE = "close_price";

    // 賣日期
    public static final String COLUMN_CLOSE_DATE = "close_date";

    // 總成本價
    public static final String COLUMN_TOTAL_COST_PRICE = "total_cost_price";

    //股票淨值
    public static final String COLUMN_STOCKS_NET_VALUE = "stocks_net_value";

    //股票贖回淨值
    public static final String COLUMN_STOCK_PRICE = "price";

    // 已賣出股票的總成本
    public static final String COLUMN_CLOSED_TOTAL_COST = "closed_total_cost";

    // 已賣出股票的盈虧
    public static final String COLUMN_CLOSED_NETPROFIT = "closed_netProfit";


    public static final String TABLE_NAME = "TB_STOCK_PROFIT";
    /**
     * Prices and amounts are stored as text and come back as strings; the two closed_ columns
     * default to 0 when an insert leaves them out, and IF NOT EXISTS lets onCreate run again on an
     * existing database.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT ("
            + "_id integer primary key autoincrement,"
            + COLUMN_CALCULATE_TYPE + " text not null,"
            + COLUMN_PRODUCT_NAME + " text not null,"
            + COLUMN_PRODUCT_ID + " text not null,"
            + COLUMN_PRODUCT_TYPE + " text not null,"
            + COLUMN_STOCK_AMOUNT + " text not null,"
            + COLUMN_CURRENT_PRICE + " text,"
            + COLUMN_COST_PRICE + " text,"
            + COLUMN_PROFIT + " text not null,"
            + COLUMN_PROFIT_RATE + " text not null,"
            + COLUMN_CLOSE_DATE + " text,"
            + COLUMN_CLOSE_PRICE + " text,"
            + COLUMN_TOTAL_COST_PRICE + " text,"
            + COLUMN_STOCKS_NET_VALUE + " text,"
            + COLUMN_STOCK_PRICE + " text,"
            + COLUMN_CLOSED_TOTAL_COST + " text default 0,"
            + COLUMN_CLOSED_NETPROFIT + " text default 0);";

    /**
     * These positions follow the column order of CREATE_TABLE with _id at 0, which is why
     * close_date is 10 and close_price is 11 even though the name constants list them the other
     * way round; getRecord reads by name, so only positional readers depend on them.
     */
    public static final int IDX_ID = 0;
    public static final int IDX_CALCULATE_TYPE = 1;
    public static final int IDX_PRODUCT_NAME = 2;
    public static final int IDX_PRODUCT_ID = 3;
    public static final int IDX_PRODUCT_TYPE = 4;
    public static final int IDX_STOCK_AMOUNT = 5;
    public static final int IDX_CURRENT_PRICE = 6;
    public static final int IDX_COST_PRICE = 7;
    public static final int IDX_PROFIT = 8;
    public static final int IDX_PROFIT_RATE = 9;
    public static final int IDX_CLOSE_DATE = 10;
    public static final int IDX_CLOSE_PRICE = 11;
    public static final int IDX_TOTAL_COST_PRICE = 12;
    public static final int IDX_STOCKS_NET_VALUE = 13;
    public static final int IDX_STOCK_PRICE = 14;
    public static final int IDX_CLOSED_TOTAL_COST = 15;
    public static final int IDX_CLOSED_NETPROFIT = 16;

    /**
     * The encrypt string is kept because it serves as the tag for this class's Log calls.
     */
    public TBStockProfitTable(SQLiteOpenHelper helper, String encrypt, int encryptVersion) {
        super(helper, encrypt, encryptVersion);
        mEncrypt = encrypt;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns false instead of throwing when creation fails, so the caller decides how to react.
     */
    @Override
    public boolean onCreate(SQLiteDatabase db) {
        Log.i(mEncrypt, mEncrypt + " TABLE " + TABLE_NAME + " onCreate");

        boolean isSuccess = true;
        try {
            // create table
            db.execSQL(CREATE_TABLE);

        } catch (Exception e) {
            Log.e(mEncrypt, "TBStockProfitTable.onCreate exception", e);
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * upgrade 更動資料表結構及資料時，需小心使用
     */
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the versions and reports success; no column or row changes for any pair of
        // versions.
        Log.i(mEncrypt, mEncrypt + " TABLE " + TABLE_NAME
                + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        return true;
    }

    /**
     * Reports success without reading or writing anything.
     */
    @Override
    public boolean encryptedUpdate(SQLiteDatabase db) {
        return true;
    }

    /**
     * Selects rows matching the given where clause and bound arguments (a null selection matches
     * every row) and builds one record per row. It returns null, not an empty list, when nothing
     * matches or any exception occurs. The cursor and database are closed in finally, after every
     * row has been copied.
     */
    public ArrayList<DataCrypt> query(String selection, String[] selectionArgs) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_NAME);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            cursor = builder.query(db, null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<DataCrypt> aryObj = new ArrayList<DataCrypt>();
                int count = cursor.getCount();
                for (int idx = 0; idx < count; idx++) {
                    DataCrypt record = (DataCrypt) getRecord(cursor);
                    aryObj.add(record);

                    cursor.moveToNext();
                }
                return aryObj;
            }
        } catch (Exception e) {
            Log.e(mEncrypt, "TBStockProfitTable.query exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            if (db != null) {
                db.close();
                db = null;
            }
        }
        return null;
    }

    /**
     * Reads each column by name, so the cursor's column order does not matter; _id is read as an
     * int and every other value as a string.
     */
    @Override
    public TBStockProfit getRecord(Cursor cursor) {
        TBStockProfit mAlert = new TBStockProfit();
        mAlert.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        mAlert.setCalculateType(cursor.getString(cursor.getColumnIndex(COLUMN_CALCULATE_TYPE)));
        mAlert.setProductName(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_NAME)));
        mAlert.setProductID(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID)));
        mAlert.setProductType(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TYPE)));
        mAlert.setStockAmount(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK_AMOUNT)));
        mAlert.setCurrentPrice(cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_PRICE)));
        mAlert.setCostPrice(cursor.getString(cursor.getColumnIndex(COLUMN_COST_PRICE)));
        mAlert.setProfit(cursor.getString(cursor.getColumnIndex(COLUMN_PROFIT)));
        mAlert.setProfitRate(cursor.getString(cursor.getColumnIndex(COLUMN_PROFIT_RATE)));
        mAlert.setCloseDate(cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_DATE)));
        mAlert.setClosePrice(cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_PRICE)));
        mAlert.setTotalCostPrice(cursor.getString(cursor.getColumnIndex(COLUMN_TOTAL_COST_PRICE)));
        mAlert.setStocksNetValue(cursor.getString(cursor.getColumnIndex(COLUMN_STOCKS_NET_VALUE)));
        mAlert.setPrice(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK_PRICE)));
        mAlert.setClosedTotalCost(cursor.getString(cursor.getColumnIndex(COLUMN_CLOSED_TOTAL_COST)));
        mAlert.setClosedNetProfit(cursor.getString(cursor.getColumnIndex(COLUMN_CLOSED_NETPROFIT)));
        return mAlert;
    }

    /**
     * Fills every column except _id, so an insert with these values gets a new autoincrement id. A
     * null argument yields an empty ContentValues.
     */
    public ContentValues asContentValues(Object object) {
        ContentValues cv = new ContentValues();
        if (object == null)
            return cv;

        TBStockProfit stockNotify = (TBStockProfit) object;
        cv.put(COLUMN_CALCULATE_TYPE, stockNotify.getCalculateType());
        cv.put(COLUMN_PRODUCT_NAME, stockNotify.getProductName());
        cv.put(COLUMN_PRODUCT_ID, stockNotify.getProductID());
        cv.put(COLUMN_PRODUCT_TYPE, stockNotify.getProductType());
        cv.put(COLUMN_STOCK_AMOUNT, stockNotify.getStockAmount());
        cv.put(COLUMN_CURRENT_PRICE, stockNotify.getCurrentPrice());
        cv.put(COLUMN_COST_PRICE, stockNotify.getCostPrice());
        cv.put(COLUMN_PROFIT, stockNotify.getProfit());
        cv.put(COLUMN_PROFIT_RATE, stockNotify.getProfitRate());
        cv.put(COLUMN_CLOSE_DATE, stockNotify.getCloseDate());
        cv.put(COLUMN_CLOSE_PRICE, stockNotify.getClosePrice());
        cv.put(COLUMN_TOTAL_COST_PRICE, stockNotify.getTotalCostPrice());
        cv.put(COLUMN_STOCKS_NET_VALUE, stockNotify.getStocksNetValue());
        cv.put(COLUMN_STOCK_PRICE, stockNotify.getPrice());
        cv.put(COLUMN_CLOSED_TOTAL_COST, stockNotify.getClosedTotalCost());
        cv.put(COLUMN_CLOSED_NETPROFIT, stockNotify.getClosedNetProfit());
        return cv;
    }

    /**
     * Each record is inserted in its own transaction, so one failure does not undo the others. The
     * method returns -1 if any insert failed or the list is empty, and otherwise the row id of the
     * last insert. For example, rows stored as 5, 6 and 7 return 7; if the second insert returns
     * -1, the result is -1 even though rows 5 and 7 remain.
     */
    @Override
    protected long insertRecords(SQLiteDatabase db, List<?> aryObj) {
        int size = aryObj.size();
        long insertId = -1;
        boolean failed = false;

        for (int idx = 0; idx < size; idx++) {
            ContentValues cv = asContentValues((TBStockProfit) aryObj.get(idx));
            try {
                db.beginTransaction();
                insertId = db.insert(TABLE_NAME, null, cv);
                // SQLiteDatabase.insert reports failure with a negative id rather than an
                // exception, so the flag must be set here as well as in the catch.
                if (insertId < 0) {
                    failed = true;
                }
                db.setTransactionSuccessful();
            } catch (SQLException e1) {
                failed = true;
                e1.printStackTrace();
                if (Logger.getDebug()) {
                    Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
                }
            } finally {
                db.endTransaction();
            }
        }
        return failed ? -1 : insertId;
    }

    /**
     * Checks whether a row's _id, not a stock code, matches; callers pass the record id as a
     * string. A query error is logged and treated as not found. The caller's database is left
     * open, which lets insertMultiple call this inside its transaction.
     */
    public boolean hasRecord(SQLiteDatabase db, String stockID) {
        Cursor cursor = null;
        boolean bln = false;
        try {
            cursor = db.rawQuery(QUERY_ID,
                    new String[]{stockID});

            if (cursor != null && cursor.moveToFirst()) {
                bln = true;
            }

        } catch (Exception e) {
            Log.e(mEncrypt, "TBStockProfitTable.hasRecord exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return bln;
    }

    /**
     * A failed parent open leaves the shared flag false, so the next call tries again.
     */
    @Override
    public boolean open() {
        if (isOpened) {
            return true;
        } else {
            isOpened = super.open();
            return isOpened;
        }
    }

    /**
     * When isAdd is true, the bean is inserted as a new row and its id is ignored, because _id is
     * not among the values. When isAdd is false, the row whose _id equals the bean's id is
     * updated. It returns false on a negative insert id, when no row matched the update (e.g. id
     * 0, which autoincrement never assigns), or on any exception. The database is closed on every
     * path.
     */
    public boolean insert(TBStockProfit profitBean, boolean isAdd) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put(COLUMN_CALCULATE_TYPE, profitBean.getCalculateType());
            cv.put(COLUMN_PRODUCT_NAME, profitBean.getProductName());
            cv.put(COLUMN_PRODUCT_ID, profitBean.getProductID());
            cv.put(COLUMN_PRODUCT_TYPE, profitBean.getProductType());
            cv.put(COLUMN_STOCK_AMOUNT, profitBean.getStockAmount());
            cv.put(COLUMN_CURRENT_PRICE, profitBean.getCurrentPrice());
            cv.put(COLUMN_COST_PRICE, profitBean.getCostPrice());
            cv.put(COLUMN_PROFIT, profitBean.getProfit());
            cv.put(COLUMN_PROFIT_RATE, profitBean.getProfitRate());
            cv.put(COLUMN_CLOSE_DATE, profitBean.getCloseDate());
            cv.put(COLUMN_CLOSE_PRICE, profitBean.getClosePrice());
            cv.put(COLUMN_TOTAL_COST_PRICE, profitBean.getTotalCostPrice());
            cv.put(COLUMN_STOCKS_NET_VALUE, profitBean.getStocksNetValue());
            cv.put(COLUMN_STOCK_PRICE, profitBean.getPrice());
            cv.put(COLUMN_CLOSED_TOTAL_COST, profitBean.getClosedTotalCost());
            cv.put(COLUMN_CLOSED_NETPROFIT, profitBean.getClosedNetProfit());

            String stockID = String.valueOf(profitBean.getId());
            if (isAdd) {
                long retval = db.insert(TABLE_NAME, null, cv);

                if (retval < 0) {
                    return false;
                }
            } else {
                int retval = db.update(TABLE_NAME, cv, "_id = ?",
                        new String[]{stockID});

                if (retval <= 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(mEncrypt, "TBStockProfitTable.insert exception", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }

    /**
     * Runs the whole batch in one transaction. Records flagged isDelete are removed by id, and the
     * rest update the row with the same _id if hasRecord finds one or are inserted as new rows.
     * For example, a deleted record with id 3, a record with existing id 4 and a new one with id 0
     * delete row 3, update row 4 and insert a fresh row. Any exception, including a null list,
     * rolls back every change and returns false. The results of individual delete, update and
     * insert calls are not checked.
     */
    public boolean insertMultiple(ArrayList<DataCrypt> alData) {
        SQLiteDatabase db = null;
        try {
            // If the database cannot be opened, the method returns before any transaction begins,
            // so there is nothing to end or close.
            db = helper.getWritableDatabase();

        } catch (Exception e) {
            Log.e(mEncrypt, "TBStockProfitTable.insertMultiple exception", e);
            return false;
        }
        db.beginTransaction();
        try {
            for (int i = 0; i < alData.size(); i++) {
                TBStockProfit stock = (TBStockProfit) alData.get(i);
                ContentValues cv = new ContentValues();

                String stockID = String.valueOf(stock.getId());

                if (stock.isDelete()) {
                    db.delete(TABLE_NAME, "_id = ?",
                            new String[]{stockID});
                    continue;
                }

                cv.put(COLUMN_CALCULATE_TYPE, stock.getCalculateType());
                cv.put(COLUMN_PRODUCT_NAME, stock.getProductName());
                cv.put(COLUMN_PRODUCT_ID, stock.getProductID());
                cv.put(COLUMN_PRODUCT_TYPE, stock.getProductType());
                cv.put(COLUMN_STOCK_AMOUNT, stock.getStockAmount());
                cv.put(COLUMN_CURRENT_PRICE, stock.getCurrentPrice());
                cv.put(COLUMN_COST_PRICE, stock.getCostPrice());
                cv.put(COLUMN_PROFIT, stock.getProfit());
                cv.put(COLUMN_PROFIT_RATE, stock.getProfitRate());
                cv.put(COLUMN_CLOSE_DATE, stock.getCloseDate());
                cv.put(COLUMN_CLOSE_PRICE, stock.getClosePrice());
                cv.put(COLUMN_TOTAL_COST_PRICE, stock.getTotalCostPrice());
                cv.put(COLUMN_STOCKS_NET_VALUE, stock.getStocksNetValue());
                cv.put(COLUMN_STOCK_PRICE, stock.getPrice());
                cv.put(COLUMN_CLOSED_TOTAL_COST, stock.getClosedTotalCost());
                cv.put(COLUMN_CLOSED_NETPROFIT, stock.getClosedNetProfit());

                if (hasRecord(db, stockID)) {
                    db.update(TABLE_NAME, cv, "_id = ?", new String[]{stockID});

                } else {
                    db.insert(TABLE_NAME, null, cv);
                }
            }

            // Without this call, endTransaction in finally rolls back every change, which is
            // exactly what happens when the loop throws.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(mEncrypt, "TBStockProfitTable.insertMultiple exception", e);
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * Returns true even when no row matched the id, and false only when opening the database or
     * deleting throws, e.g. for a null record.
     */
    public boolean delete(TBStockProfit stockProfit) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, "_id = ?", new String[]{String.valueOf(stockProfit.getId())});
        } catch (Exception e) {
            Log.e(mEncrypt, "TBStockProfitTable.delete exception", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }
}
