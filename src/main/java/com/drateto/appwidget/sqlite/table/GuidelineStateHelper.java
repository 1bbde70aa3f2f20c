/*
 * Keeps guideline state records, each an id and a view id, in the table named GUIDELINE_STATE. The
 * constructor describes the columns through defineTable, and that description, not the tableName
 * argument, supplies the name used by every statement; tableName only tags log messages. insert
 * writes a whole list in one transaction as an upsert keyed on the id. query returns the rows
 * matching one column value, and GuidelineStateConverter converts each of them.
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
import com.drateto.appwidget.sqlite.object.GuidelineState;
import com.drateto.appwidget.sqlite.objectConvert.GuidelineStateConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GuidelineStateHelper extends SQLiteDataTable<GuidelineState> {

        /**
         * Each constant's string is the column name used in statements, so renaming one changes
         * the schema.
         */
        public enum GuidelineStateTitle {

            ID("Id"),
            VIEW_ID("ViewId");

            private final String mTitle;

            GuidelineStateTitle(String title) {
                mTitle = title;
            }

            @Override
            public String toString() {
                return mTitle;
            }
        }

        private static final String TABLE_NAME = "GUIDELINE_STATE";

        public GuidelineStateHelper(SQLiteOpenHelper helper, String tableName, int version) {
            super(helper, tableName, version);

            List<DataColumn> dataColumns = new ArrayList<>(2);
            // The id column is the INTEGER one and is built with two extra true flags; the view id
            // is plain TEXT.
            dataColumns.add(new DataColumn(
                    GuidelineStateTitle.ID.toString(),
                    DataTable.DataType.INTEGER.toString(),
                    true,
                    true));

            dataColumns.add(new DataColumn(
                    GuidelineStateTitle.VIEW_ID.toString(),
                    DataTable.DataType.TEXT.toString()));

            // Must run in the constructor, because getTableName reads the name set here and every
            // insert and query depends on it.
            defineTable(TABLE_NAME, dataColumns);
        }

        @Override
        public boolean insert(List<GuidelineState> guideLineStateList) {

            // A null list fails at once; an empty list opens a transaction, writes nothing and
            // returns true.
            if (guideLineStateList == null)
                return false;

            SQLiteDatabase db = null;

            try {

                db = helper.getWritableDatabase();
                db.beginTransaction();

                for (GuidelineState guidelineState : guideLineStateList) {

                    ContentValues values = new ContentValues();

                    // A negative id means the state has no row yet, so only the view id is written
                    // and the database supplies the id value.
                    if (guidelineState.getId() < 0) {
                        values.put(GuidelineStateTitle.VIEW_ID.toString(), guidelineState.getViewId());

                        long id = db.insert(getTableName(), null, values);

                        if (id < 0) {
                            throw new DratetoDBInsertException("Insert data faliure, viewId: " + guidelineState.getViewId());
                        }

                    }
                    else {

                        values.put(GuidelineStateTitle.ID.toString(), guidelineState.getId());
                        values.put(GuidelineStateTitle.VIEW_ID.toString(), guidelineState.getViewId());

                        String where = GuidelineStateTitle.ID.toString() + " = ?";
                        String whereArgs[] = {String.valueOf(guidelineState.getId())};
                        // Example: a state with id 7 updates row 7 when it exists; otherwise it is
                        // inserted with id 7 kept as given.
                        boolean isRecordExisted = hasRecord(db, GuidelineStateTitle.ID.toString() , String.valueOf(guidelineState.getId()));

                        if (!isRecordExisted) {
                            long id = db.insert(getTableName(), null, values);

                            if (id < 0) {
                                throw new DratetoDBInsertException("Insert data faliure, id: " + guidelineState.getId());
                            }
                        }
                        else {

                            int rows = db.update(getTableName(), values, where, whereArgs);

                            // Any row that fails to write throws, which skips
                            // setTransactionSuccessful, so endTransaction rolls back the whole
                            // list.
                            if (rows < 1) {
                                throw new DratetoDBUpdateException("Update data faliure, id: " + guidelineState.getId());
                            }
                        }
                    }
                }

                db.setTransactionSuccessful();

            } catch (DratetoDBInsertException e) {
                Log.e(tableName, "GuideStateHelper.insert exception", e);
                return false;
            } catch (DratetoDBUpdateException e) {
                Log.e(tableName, "GuideStateHelper.update exception", e);
                return false;
            } catch (Exception e) {
                Log.e(tableName, "GuideStateHelper.insert exception", e);
                return false;
            } finally {
                // db stays null when opening fails, so endTransaction runs only when a transaction
                // could have begun.
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }

            return true;
        }

        @Override
        public List<GuidelineState> query(NameValuePair selection) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(getTableName());
            // The pair's name is placed into the SQL as the column, so it must be one of the enum
            // titles; only the value is bound. selection must be non-null because it is read
            // before the try.
            String where = selection.getName() + " = ?";

            SQLiteDatabase sqlDB = null;
            Cursor cursor = null;

            try {

                sqlDB = helper.getReadableDatabase();

                // Example: a pair named ViewId with value main yields WHERE ViewId = ? with the
                // single argument main.
                cursor = builder.query(sqlDB, null, where, new String[]{String.valueOf(selection.getValue())}, null, null, null);

                List<GuidelineState> infoList = new ArrayList<>(5);

                if (cursor.moveToFirst()) {
                    do {
                        infoList.add(GuidelineStateConverter.toObject(cursor));
                    } while (cursor.moveToNext());
                    // The list is returned only when at least one row matched.
                    return infoList;
                }

            } catch (Exception e) {
                Log.e(tableName, "GuideStateHelper.queryInfo exception", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (sqlDB != null) {
                    sqlDB.close();
                }
            }

            // No match and an exception both end here, so callers receive null rather than an
            // empty list.
            return null;
        }
    }
