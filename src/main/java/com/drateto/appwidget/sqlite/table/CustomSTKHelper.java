/*
 * Keeps per-group stock entries keyed by the pair of sid and gid, each with a note, a display name
 * and a position. onCreate and onUpgrade only create the table if it is missing. insert upserts a
 * batch in one transaction, using hasRecord on the same open database. query rebuilds the rows
 * through getRecord, ordered by position. getMaxIndexFromGroup, query, insert and both delete
 * methods each open a database from the shared helper and close it before returning.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.drateto.appwidget.sqlite.object.Group;
import com.drateto.appwidget.sqlite.object.STK;

import java.util.ArrayList;

public class CustomSTKHelper extends SQLiteTable {
	
	/**
	 * Selects the largest _ID among the rows of one group, with the group bound to the gid
	 * placeholder. The forward reference to the constants below compiles because they are constant
	 * strings.
	 */
	private final String maxIndexSQL = "SELECT MAX(" + BaseColumns._ID + ") AS maxi FROM " + 
	TABLE_NAME + " WHERE " + COLUMN_GID + "=?";
	
	private static final String TABLE_NAME = "custom_stk";
	public static final String COLUMN_SID = "sid";
	public static final String COLUMN_GID = "gid";
	public static final String COLUMN_INDEX = "position";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_NAME = "name";
	
	/**
	 * The (sid, gid) pair matched here is the key insert uses to choose between update and insert.
	 * The schema itself declares no unique constraint on that pair.
	 */
	private static final String QUERY_ID = "SELECT " + BaseColumns._ID + " FROM " + 
			TABLE_NAME + " WHERE " + COLUMN_SID + " = ? AND " + COLUMN_GID + " = ?";
	
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_SID + " TEXT NOT NULL," + COLUMN_GID + " INTEGER NOT NULL, " 
			+ COLUMN_NOTE + " TEXT, " + COLUMN_INDEX + " INTEGER, " + COLUMN_NAME + " TEXT )";
	
	public CustomSTKHelper(SQLiteOpenHelper helper, String tableName, int version) {
		super(helper, tableName, version);
	}
	
	@Override
	public boolean onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
		
		return true;
	}
	
	public int getMaxIndexFromGroup(Group group) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int maxi = 0;
		
		try {
			db = helper.getReadableDatabase();
			// MAX returns one row even for an empty group. Example: a group whose rows have _ID 3
			// and 7 gives 7. Any exception is logged and leaves the result at 0.
			cursor = db.rawQuery(maxIndexSQL, new String[] { String.valueOf(group.getId())});
			
			if (cursor != null) {
				cursor.moveToFirst();
			}
			
			maxi = cursor.getInt(0);
			
		} catch (Exception e) {
			Log.e(super.tableName, "CustomListTable.query exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		
		return maxi;
	}
	
	public ArrayList<STK> query(String selection, String[] params) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<STK> resultList = new ArrayList<STK>();
		
		try {
			db = helper.getReadableDatabase();
			// A null projection fetches every column, which getRecord needs because it looks up
			// all six columns by name.
			cursor = queryBuilder.query(db, null, selection, params, null, null, COLUMN_INDEX);
			
			// No rows or an exception leave the list empty; it is never null.
			if (cursor != null && cursor.moveToFirst()) {
				int cursorSize = cursor.getCount();
				
				for (int cursorIndex = 0; cursorIndex < cursorSize; cursorIndex++) {
					resultList.add(getRecord(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(super.tableName, "CustomListTable.query exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		
		return resultList;
	}
	
	/**
	 * Reads the row the cursor currently points at without moving the cursor, so the caller must
	 * advance it.
	 */
	public STK getRecord(Cursor cursor) {
		STK item = new STK();
		item.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
		item.setSid(cursor.getString(cursor.getColumnIndex(COLUMN_SID)));
		item.setGid(cursor.getLong(cursor.getColumnIndex(COLUMN_GID)));
		item.setIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX)));
		item.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
		item.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		
		return item;
	}
	
	/**
	 * Insert with batch mode, all records in one transaction
	 * 
	 * @param dataList the data list to be inserted in to database 
	 * @return true for saved
	 */
	public boolean insert(ArrayList<STK> dataList) {
		SQLiteDatabase db = null;
		
		// If the database cannot be opened, the method returns false before any transaction
		// starts, so the finally block below never sees a null db.
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(super.tableName, "CustomListTable.insertMultiple exception", e);
			return false;
		}
		
		db.beginTransaction();
		
		try {
			for (int index = 0; index < dataList.size(); index ++) {	
				STK item = dataList.get(index);
				
				ContentValues values = new ContentValues();
				values.put(CustomSTKHelper.COLUMN_SID, item.getSid());
				values.put(CustomSTKHelper.COLUMN_GID, item.getGid());
				values.put(CustomSTKHelper.COLUMN_INDEX, item.getIndex());
				values.put(CustomSTKHelper.COLUMN_NOTE, item.getNote());
				values.put(CustomSTKHelper.COLUMN_NAME, item.getName());
				
				// Example: an item with sid "X" and gid 2 replaces the existing (X, 2) row, while
				// the same sid under gid 3 becomes a new row. The results of update and insert are
				// not checked, so only an exception fails the batch.
				if (hasRecord(db, item)) {              
					db.update(CustomSTKHelper.TABLE_NAME, values,
							COLUMN_SID + " = ? AND " + COLUMN_GID + " = ?",
							new String[] {item.getSid(), String.valueOf(item.getGid())});
				} else {                        
					db.insert(CustomSTKHelper.TABLE_NAME, null, values);
				}
			}
			
			db.setTransactionSuccessful();
			
		} catch (Exception e) {
			// A null list or element also lands here. Skipping setTransactionSuccessful makes
			// endTransaction roll back every item.
			Log.e(super.tableName, "CustomListTable.insertMultiple exception", e);
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}

		return true;
	}
	
	/**
	 * Check whether the table already have the given record,
	 * checking with the sid and gid
	 * 
	 * @param db the open database to query
	 * @param checkItem the record to look for
	 * @return true if a matching record exists
	 */
	public boolean hasRecord(SQLiteDatabase db, STK checkItem) {
		boolean result = false;
		Cursor cursor = null;

		try {
			// Runs on the caller's database and closes only the cursor, so it can be used inside
			// insert's open transaction. A query error counts as no record, which makes insert add
			// a new row.
			cursor = db.rawQuery(QUERY_ID, new String[] { checkItem.getSid(), String.valueOf(checkItem.getGid()) });

			// If cursor has record, we treat this record exist in the table
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(super.tableName, "CustomSTKHelper.hasRecord exception", e);
			result = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
	
	/**
	 * Delete with given column name and value under the table
	 * 
	 * @param columeName the column to match, or null to delete all rows
	 * @param value the value the column must equal
	 * @return true if any row was deleted
	 */
	public boolean delete(String columeName, String value) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			int deleteCount;
			if (columeName != null) {
				// The column name is concatenated into the WHERE clause; only the value is bound.
				deleteCount = db.delete(TABLE_NAME, columeName + " = ?", new String[] { value });
			} else {
				deleteCount = db.delete(TABLE_NAME, null, null);
			}

			if (deleteCount > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
			Log.e(super.tableName, "SQLiteDataTable.delete exception", e);
			result = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return result;
	}
	
	public boolean delete(STK item) {
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			// The deleted row count is ignored. An ID that matches no row still returns true, and
			// only an exception returns false.
			db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[] { String.valueOf(item.getId()) });
		
		} catch (Exception e) {
			Log.e(super.tableName, "StockTTSTable.delete exception", e);
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return true;
	}
	
}
