/*
 * Stores named, ordered groups in a SQLite table and maps each row to a Group through getRecord.
 * Each public operation opens its own database from the shared helper and closes it before
 * returning. hasRecord instead borrows a database the caller already holds, so it can run inside
 * the upsert and the batch transaction. Both insert methods are upserts: an existing id is
 * updated, and anything else is inserted with a new autoincrement id. Failures are logged under
 * the constructor's tableName and reported as false or an empty list.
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

import java.util.ArrayList;

public class GroupHelper extends SQLiteTable {
	
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_INDEX = "position";
	
	private static final String TABLE_NAME = "custom_group";
	private static final String QUERY_ID = "SELECT " + BaseColumns._ID + " FROM " + TABLE_NAME + " WHERE " + BaseColumns._ID + " = ?";
	
	private static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			COLUMN_NAME + " TEXT NOT NULL, "+
			COLUMN_INDEX + " INTEGER " + 
			");";

	public GroupHelper(SQLiteOpenHelper helper, String tableName, int version) {
		super(helper, tableName, version);
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		
		db.execSQL(CREATE_TABLE);
		
		ContentValues values = new ContentValues();
		// Seeds one group with a fixed name and no position, so a freshly created table is not
		// empty.
		values.put(COLUMN_NAME, "預設群組");

		db.insert(TABLE_NAME, null, values);
		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVesion) {
		// Any version change drops every stored group, then recreates the table with only the seed
		// row.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
		return true;
	}
	
	public boolean delete(Group group) {
		
		SQLiteDatabase sqlDb = null;
		
		try {
			
			sqlDb = helper.getWritableDatabase();
			
			String whereArgs[] = {String.valueOf(group.getId())};
			// Returns true even when no row matched the id; only an exception yields false.
			sqlDb.delete(TABLE_NAME, BaseColumns._ID + " = ?", whereArgs);

		} catch(Exception e) {
			Log.e(tableName, "StockTTSTable.delete exception", e);
			return false;
		}
		finally {
			if(sqlDb != null)
				sqlDb.close();
		}
		
		return true;
	}
	
	/**
	 * Reads by column name, so the cursor must already sit on a row that includes all three
	 * columns.
	 */
	public Group getRecord(Cursor cursor) {
		
		Group group = new Group();
		
		group.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
		group.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		group.setIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX)));
		
		return group;
	}
	
	public ArrayList<Group> query(String selection, String[] selectionArgs) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);

		ArrayList<Group> list = new ArrayList<Group>();
		SQLiteDatabase sqlDB = null;
		Cursor cursor = null;
		
		try {

			sqlDB = helper.getReadableDatabase();
			// Null columns select every column; rows are sorted by position, and a null selection
			// returns the whole table.
			cursor = builder.query(sqlDB, null, selection, selectionArgs, null, null, COLUMN_INDEX);

			if (cursor != null && cursor.moveToFirst()) {

				int count = cursor.getCount();

				// Walks exactly getCount rows from the first; with no rows or an exception the
				// list comes back empty, never null.
				for (int i = 0; i < count; i++) {
					Group group = getRecord(cursor);
					list.add(group);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(tableName, "CustomListTable.query exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (sqlDB != null) {
				sqlDB.close();
			}
		}

		return list;
	}
	
	/**
	 * Leaves sqlDB open because callers reuse it for the following write; an exception counts as
	 * no record.
	 */
	public boolean hasRecord(SQLiteDatabase sqlDB, String id) {
		
		Cursor cursor = null;
		
		try {
			
			String whereArgs[] = {id};
			cursor = sqlDB.rawQuery(QUERY_ID, whereArgs);
			
			if(cursor != null && cursor.moveToFirst()) {
				return true;
			}
			
		} catch(Exception e) {
			Log.e(tableName, "GroupHelper.hasRecord exception", e);
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
		
		return false;
	}
	
	public boolean insert(Group group) {
		
		SQLiteDatabase sqlDB = null;
		
		try {
			
			sqlDB = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME, group.getName());
			// The id is not put in the values, so an insert gets a new id from SQLite while the
			// Group object keeps its old one.
			values.put(COLUMN_INDEX, group.getIndex());
			
			String id = String.valueOf(group.getId());
			
			// Example: a group with id 3 updates row 3 when that row exists; otherwise a new row
			// is added with the next autoincrement id.
			if(hasRecord(sqlDB, id)) {
				
				String whereArgs[] = {id};
				int row = sqlDB.update(TABLE_NAME, values, BaseColumns._ID + " = ?", whereArgs);
				
				return row > 0;
			} 
			else {
				long row = sqlDB.insert(TABLE_NAME, null, values);
				return row >= 0;
			}
		
		} catch(Exception e) {
			Log.e(tableName, "CustomListTable.insert exception", e);
			return false;
		} finally {
			if(sqlDB != null) {
				sqlDB.close();
			}
		}
	}
	
	public boolean insert(ArrayList<Group> list) {
		
		SQLiteDatabase sqlDB = null;
		
		try {

			// Opened outside the transaction's try so that a failed open returns before
			// beginTransaction runs on a null database.
			sqlDB = helper.getWritableDatabase();
			
		} catch (Exception e) {
			Log.e(tableName, "CustomListTable.insertMultiple exception", e);
			return false;
		}
		
		sqlDB.beginTransaction();
		
		try {
			
			for(int i = 0; i < list.size(); i++) {
				
				Group group = list.get(i);
				
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME, group.getName());
				values.put(COLUMN_INDEX, group.getIndex());
				
				String id = String.valueOf(group.getId());
				
				if(hasRecord(sqlDB, id)) {
					
					String whereArgs[] = {id};
					// Write results are ignored here; only a thrown exception makes the batch
					// fail.
					sqlDB.update(TABLE_NAME, values, BaseColumns._ID + " = ?", whereArgs);
				} 
				else {
					sqlDB.insert(TABLE_NAME, null, values);

				}
			}
			
			sqlDB.setTransactionSuccessful();
			
		} catch(Exception e) {
			Log.e(tableName, "CustomListTable.insertMultiple exception", e);
			// Returning false skips setTransactionSuccessful, so endTransaction rolls back the
			// whole batch; an empty list commits nothing and returns true.
			return false;
		}
		finally {
			sqlDB.endTransaction();
			sqlDB.close();
		}
		
		return true;
	}


}
