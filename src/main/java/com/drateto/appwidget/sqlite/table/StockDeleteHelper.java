/*
 * Stores and reads DeletedStock records in a table with an Id, a ViewId and a StockId column. The
 * constructor declares that schema through defineTable, and insert and query then run against the
 * database that the inherited helper opens. Each call opens its own database handle and closes it
 * before returning. insert writes a whole list inside one transaction, and query turns every row
 * matching one column value into a DeletedStock through DeletedStockConverter. Failures inside the
 * database work are logged and returned as false or null.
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
import com.drateto.appwidget.sqlite.object.DeletedStock;
import com.drateto.appwidget.sqlite.objectConvert.DeletedStockConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class StockDeleteHelper extends SQLiteDataTable<DeletedStock> {

    /**
     * Each constant's toString gives the literal SQL column name, which the schema, the
     * ContentValues keys and the where clauses below all use.
     */
    public enum StockDeletedTitle {

        ID("Id"),
        VIEW_ID("ViewId"),
        STOCK_ID("StockId");

        private final String mTitle;

        StockDeletedTitle(String title) {
            mTitle = title;
        }

        @Override
        public String toString() {
            return mTitle;
        }
    }

    public StockDeleteHelper(SQLiteOpenHelper sqLiteOpenHelper, String tableName, int version) {
        super(sqLiteOpenHelper, tableName, version);

        // The list order is the column order handed to defineTable; only the Id column gets the
        // two extra DataColumn flags.
        List<DataColumn> tableInfo = new ArrayList<DataColumn>(3);
        tableInfo.add(new DataColumn(StockDeletedTitle.ID.toString(), DataTable.DataType.INTEGER.toString(), true, true));
        tableInfo.add(new DataColumn(StockDeletedTitle.VIEW_ID.toString(), DataTable.DataType.TEXT.toString()));
        tableInfo.add(new DataColumn(StockDeletedTitle.STOCK_ID.toString(), DataTable.DataType.TEXT.toString()));

        defineTable("DELETED_STOCK", tableInfo);
    }

    @Override
    public boolean insert(List<DeletedStock> objects) {
        // A null list returns false without opening the database, while an empty list opens it,
        // commits an empty transaction and returns true.
        if (objects == null) {
            return false;
        }

        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = helper.getWritableDatabase();

            // Every object in the list shares this transaction, so an exception on any row skips
            // setTransactionSuccessful and the endTransaction in finally discards the rows already
            // written.
            sqLiteDatabase.beginTransaction();

            for (DeletedStock object : objects) {

                ContentValues values = new ContentValues();
                // A negative id marks an object with no stored row yet, so Id is left out of the
                // values and only ViewId and StockId are written.
                if (object.getId() < 0) {

                    values.put(StockDeletedTitle.VIEW_ID.toString(), object.getViewId());
                    values.put(StockDeletedTitle.STOCK_ID.toString(), object.getStockId());

                    final long insertValue = sqLiteDatabase.insert(getTableName(), null, values);
                    // SQLiteDatabase.insert signals an error by returning -1 rather than throwing,
                    // so this check turns it into an exception that aborts the whole batch.
                    if (insertValue < 0) {
                        throw new DratetoDBInsertException("Insert data faliure, viewId: " + object.getViewId() + ", stockId: " + object.getStockId());
                    }
                } else {

                    // An id of zero or more is written explicitly, so the stored row keeps the
                    // caller's Id whether it is inserted or updated.
                    values.put(StockDeletedTitle.ID.toString(), object.getId());
                    values.put(StockDeletedTitle.VIEW_ID.toString(), object.getViewId());
                    values.put(StockDeletedTitle.STOCK_ID.toString(), object.getStockId());

                    // Update when the record already exists, otherwise insert it
                    if (!hasRecord(sqLiteDatabase, GuidelineStateHelper.GuidelineStateTitle.ID.toString(), String.valueOf(object.getId()))) {
                        final long insertValue = sqLiteDatabase.insert(getTableName(), null, values);
                        if (insertValue < 0) {
                            throw new DratetoDBInsertException("Insert data faliure, Id: " + object.getId());
                        }
                    } else {
                        String where = StockDeletedTitle.ID.toString() + " = ?";
                        int updateCount = sqLiteDatabase.update(getTableName(), values, where, new String[]{String.valueOf(object.getId())});
                        // A count of 0 means no row had this Id, which is treated as a failure and
                        // rolls the batch back.
                        if (updateCount < 1) {
                            throw new DratetoDBUpdateException("Update data faliure, id: " + object.getId());
                        }
                    }
                }
            }

            // This is reached only after every object in the list was written without an
            // exception.
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DratetoDBInsertException e) {
            Log.e(tableName, "StockDeleteHelper.insert exception", e);
            return false;
        } catch (DratetoDBUpdateException e) {
            Log.e(tableName, "StockDeleteHelper.update exception", e);
            return false;
        } catch (Exception e) {
            Log.e(tableName, "StockDeleteHelper.insert exception", e);
            return false;
        } finally {
            // finally also runs after the returns above, and endTransaction commits only if the
            // transaction was marked successful; if opening the database threw, the handle is null
            // and there is nothing to end or close.
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
    }

    @Override
    public List<DeletedStock> query(NameValuePair condition) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getTableName());

        // Only the value is bound as an argument, while the column name is pasted into the SQL, so
        // condition must be non-null and its name must be a real column; a null condition fails
        // here, outside the try.
        String where = condition.getName() + " = ?";

        try {
            sqLiteDatabase = helper.getReadableDatabase();
            // For example, the pair ("ViewId", "12") runs "ViewId = ?" with the argument "12";
            // String.valueOf turns a null value into the text "null".
            cursor = queryBuilder.query(sqLiteDatabase, null, where, new String[]{String.valueOf(condition.getValue())}, null, null, null);

            List<DeletedStock> result = new ArrayList<DeletedStock>(5);
            // No matching rows give null rather than an empty list, as an exception does, so
            // callers must check for null.
            if (cursor.moveToFirst()) {

                do {
                    DeletedStock indexInfo = DeletedStockConverter.toObject(cursor);
                    result.add(indexInfo);
                } while (cursor.moveToNext());
            } else {
                return null;
            }

            return result;
        } catch (Exception e) {
            Log.e(tableName, "StockDeleteHelper.queryInfo exception", e);
            return null;
        } finally {
            // The cursor is closed before the database it reads from.
            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }
}
