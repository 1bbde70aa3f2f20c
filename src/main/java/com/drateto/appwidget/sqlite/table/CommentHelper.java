/*
 * Stores one comment per stock ID in a two-column table and reads comments back by a single
 * equality condition. insert writes the whole list in one transaction, updating the row for a
 * stock ID that already exists and inserting otherwise. query turns the matching rows into Comment
 * objects through CommentConverter. Both methods open a database from the shared helper and close
 * it before returning.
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
import com.drateto.appwidget.sqlite.object.Comment;
import com.drateto.appwidget.sqlite.object.DataColumn;
import com.drateto.appwidget.sqlite.object.DataTable;
import com.drateto.appwidget.sqlite.objectConvert.CommentConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CommentHelper extends SQLiteDataTable<Comment> {

	/**
	 * The toString values are the literal column names used in the table definition, as
	 * ContentValues keys and in WHERE clauses, so renaming one changes the schema.
	 */
	public static enum CommentTitle {
		STOCK_ID("Stock_Id"), 
		COMMENT("Comment");
		
		private final String mTitle;
		
		CommentTitle(String title) {
			mTitle = title;
		}
		
		@Override
		public String toString() {
			return mTitle;
		}
	}

	public CommentHelper(SQLiteOpenHelper helper, String tableName, int version) {
		super(helper, tableName, version);

		List<DataColumn> columns = new ArrayList<DataColumn>(2);
		columns.add(new DataColumn(CommentTitle.STOCK_ID.toString(), DataTable.DataType.TEXT.toString(), true, false));
		columns.add(new DataColumn(CommentTitle.COMMENT.toString(), DataTable.DataType.TEXT.toString()));
		
		super.defineTable("COMMENT", columns);
	}

	@Override
	public boolean insert(List<Comment> dataList) {
		// A null list returns false without opening the database. An empty list commits an empty
		// transaction and returns true.
		if (dataList == null) {
			return false;
		}
		
		boolean result = true;
		SQLiteDatabase db = null;
		
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			
			for (Comment comment : dataList) {
				ContentValues values = new ContentValues();
				values.put(CommentTitle.STOCK_ID.toString(), comment.getStockId());
				values.put(CommentTitle.COMMENT.toString(), comment.getComment());
				
				// The inherited hasRecord check on the stock ID chooses between insert and update.
				// Saving the same stock ID twice leaves one row holding the newer comment.
				if (!hasRecord(db, CommentTitle.STOCK_ID.toString(), comment.getStockId())) {
					long rowIndex = db.insert(super.getTableName(), null, values);
					
					// db.insert reports failure as -1 rather than throwing. Turning that into an
					// exception skips setTransactionSuccessful, so endTransaction in the finally
					// block rolls back every row written earlier in the loop.
					if (rowIndex < 0) {
						throw new DratetoDBInsertException("Insert data faliure, StockId: " + comment.getStockId());
					}
				} else {
					int updateCount;
					String whereClause = CommentTitle.STOCK_ID.toString() + " = ?";
					updateCount = db.update(super.getTableName(), values,
							whereClause, new String[] { String.valueOf(comment.getStockId()) });
					
					if (updateCount < 1) {
						throw new DratetoDBUpdateException("Update data faliure, StockId: " + comment.getStockId());
					}
				}
			}

			db.setTransactionSuccessful();

		} catch (DratetoDBInsertException e) {
			Log.e(super.tableName, "CommentHelper.insert exception", e);
			result = false;
			e.printStackTrace();
		} catch (DratetoDBUpdateException e) {
			Log.e(super.tableName, "CommentHelper.update exception", e);
			result = false;
		} catch (Exception e) {
			Log.e(super.tableName, "CommentHelper.insert exception", e);
			result = false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return result;
	}

	@Override
	public List<Comment> query(NameValuePair equalConditions) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(super.getTableName());
		
		// The condition's name is concatenated in as a column name while its value is bound as a
		// parameter. A null equalConditions throws before the try block, so that exception reaches
		// the caller.
		String whereClause = equalConditions.getName() + " = ?";
		SQLiteDatabase db = null;
		Cursor c = null;
		List<Comment> resultList = null;
		
		try {
			
			db = helper.getReadableDatabase();
			c = queryBuilder.query(db, null,
					whereClause, new String[] { String.valueOf(equalConditions.getValue()) }, null, null, null);
			/**
			 * Convert each row to a data object; no rows gives null
			 */
			resultList = new ArrayList<Comment>(5);
			
			// Example: two rows for stock ID "A" give a two-element list. An exception also yields
			// null, so callers must check for null rather than for an empty list.
			if (c.moveToFirst()) {
				do {
					resultList.add(CommentConverter.toObject(c));
				} while (c.moveToNext());
			} else {
				resultList = null;
			}

		} catch (Exception e) {
			Log.e(super.tableName, "CommentHelper.queryInfo exception", e);
			resultList = null;
		} finally {
			if (c != null) {
				c.close();
			}
			
			if (db != null) {
				db.close();
			}
		}

		return resultList;
	}

}
