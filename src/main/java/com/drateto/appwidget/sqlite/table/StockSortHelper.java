/*
 * Keeps the user's chosen order of stocks per view as StockIndex rows with an Id, a ViewId, a
 * StockId and an integer StockIndex position. The constructor declares the four columns with
 * defineTable, and insert and query then use the inherited helper to open a database for the
 * duration of each call and close it afterwards. insert saves a list in one transaction, adding
 * rows for objects without an id and inserting or updating rows by Id for the rest. query reads
 * back every row where one named column equals a value and builds StockIndex objects with
 * StockIndexConverter. Errors inside the database work are logged and returned as false or null.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.appwidget.exception.DratetoDBInsertException;
import com.drateto.appwidget.exception.DratetoDBUpdateException;
import com.drateto.appwidget.sqlite.object.DataColumn;
import com.drateto.appwidget.sqlite.object.DataTable;
import com.drateto.appwidget.sqlite.object.StockIndex;
import com.drateto.appwidget.sqlite.objectConvert.StockIndexConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class StockSortHelper extends SQLiteDataTable<StockIndex> {

    /**
     * toString yields the SQL column name; INDEX maps to "StockIndex".
     */
    public enum SortedStockTitle {

        ID("Id"),
        VIEW_ID("ViewId"),
        STOCK_ID("StockId"),
        INDEX("StockIndex");

        private final String mTitle;

        SortedStockTitle(String title) {
            mTitle = title;
        }

        @Override
        public String toString() {
            return mTitle;
        }
    }

    public StockSortHelper(SQLiteOpenHelper sqLiteOpenHelper, String tableName, int version) {
        super(sqLiteOpenHelper, tableName, version);

        // Only the Id column carries the two extra DataColumn flags; StockIndex is stored as
        // INTEGER so positions compare numerically.
        List<DataColumn> tableInfo = new ArrayList<DataColumn>(4);
        tableInfo.add(new DataColumn(SortedStockTitle.ID.toString(), DataTable.DataType.INTEGER.toString(), true, true));
        tableInfo.add(new DataColumn(SortedStockTitle.VIEW_ID.toString(), DataTable.DataType.TEXT.toString()));
        tableInfo.add(new DataColumn(SortedStockTitle.STOCK_ID.toString(), DataTable.DataType.TEXT.toString()));
        tableInfo.add(new DataColumn(SortedStockTitle.INDEX.toString(), DataTable.DataType.INTEGER.toString()));

        defineTable("SORTED_STOCK", tableInfo);
    }

    @Override
    public boolean insert(List<StockIndex> objects) {
        // A null list is rejected before any database is opened; an empty list still opens one and
        // returns true.
        if (objects == null) {
            return false;
        }

        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = helper.getWritableDatabase();

            // One transaction covers the whole list, so a failure on, say, the third object also
            // undoes the first two.
            sqLiteDatabase.beginTransaction();

            for (StockIndex object : objects) {

                ContentValues values = new ContentValues();
                // Negative ids mean not yet stored: Id is omitted and only ViewId, StockId and the
                // position are written.
                if (object.getId() < 0) {

                    values.put(SortedStockTitle.VIEW_ID.toString(), object.getViewId());
                    values.put(SortedStockTitle.STOCK_ID.toString(), object.getStockId());
                    values.put(SortedStockTitle.INDEX.toString(), object.getIndex());

                    final long insertValue = sqLiteDatabase.insert(getTableName(), null, values);
                    // insert reports an error as -1 instead of throwing, so the exception here is
                    // what triggers the rollback.
                    if (insertValue < 0) {
                        throw new DratetoDBInsertException("Insert data faliure, viewId: " + object.getViewId() + ", stockId: " + object.getStockId());
                    }
                } else {

                    // Ids of zero or more are written into the values so both insert and update
                    // keep that exact Id.
                    values.put(SortedStockTitle.ID.toString(), object.getId());
                    values.put(SortedStockTitle.VIEW_ID.toString(), object.getViewId());
                    values.put(SortedStockTitle.STOCK_ID.toString(), object.getStockId());
                    values.put(SortedStockTitle.INDEX.toString(), object.getIndex());

                    // Update when the record already exists, otherwise insert it
                    if (!hasRecord(sqLiteDatabase, SortedStockTitle.ID.toString(), String.valueOf(object.getId()))) {
                        final long insertValue = sqLiteDatabase.insert(getTableName(), null, values);
                        if (insertValue < 0) {
                            throw new DratetoDBInsertException("Insert data faliure, Id: " + object.getId());
                        }
                    } else {
                        String where = SortedStockTitle.ID.toString() + " = ?";
                        int updateCount = sqLiteDatabase.update(getTableName(), values, where, new String[]{String.valueOf(object.getId())});
                        // Zero rows updated means the Id was not found, and the batch is failed
                        // rather than silently skipped.
                        if (updateCount < 1) {
                            throw new DratetoDBUpdateException("Update data faliure, id: " + object.getId());
                        }
                    }
                }
            }

            // Marking success here is what lets endTransaction in finally commit instead of roll
            // back.
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DratetoDBInsertException e) {
            Log.e(tableName, "StockSortHelper.insert exception", e);
            return false;
        } catch (DratetoDBUpdateException e) {
            Log.e(tableName, "StockSortHelper.update exception", e);
            return false;
        } catch (Exception e) {
            Log.e(tableName, "StockSortHelper.insert exception", e);
            return false;
        } finally {
            // The database is closed on every path after it was opened, so a later call reopens it
            // through helper.
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
    }

    @Override
    public List<StockIndex> query(NameValuePair condition) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getTableName());

        // The column name from condition goes directly into the SQL while its value is bound, so
        // condition must be non-null and name an existing column; a null condition throws before
        // the try.
        String where = condition.getName() + " = ?";

        try {
            sqLiteDatabase = helper.getReadableDatabase();
            // With ("StockId", "5"), this selects all columns where StockId = ? bound to "5"; a
            // null value is bound as the text "null".
            cursor = queryBuilder.query(sqLiteDatabase, null, where, new String[]{String.valueOf(condition.getValue())}, null, null, null);

            // The capacity of 5 is only a starting size and the list grows as rows are read.
            List<StockIndex> result = new ArrayList<StockIndex>(5);
            // An empty result returns null instead of an empty list, the same value an exception
            // produces.
            if (cursor.moveToFirst()) {

                do {
                    StockIndex indexInfo = StockIndexConverter.toObject(cursor);
                    result.add(indexInfo);
                } while (cursor.moveToNext());
            } else {
                return null;
            }

            return result;
        } catch (Exception e) {
            Log.e(tableName, "StockSortHelper.queryInfo exception", e);
            return null;
        } finally {
            // The cursor is closed first because it reads through the database handle closed next.
            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }
}
