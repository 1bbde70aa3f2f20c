/*
 * Stores stock notes in the NOTE_INFO table, where each note is matched by four columns together:
 * unique id, user id, create time and stock code. The insert, hasRecord and delete methods, and
 * both batch methods, all use that same four-column WHERE clause. The public read and write
 * methods take a database from the helper and close it before returning, while hasRecord and
 * insertRecords use the database they are given. Schema work goes through onCreate and onUpgrade.
 * encryptedUpdate relies on the base class to read every row, wipe the table and write the rows
 * back through insertRecords.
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
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class NoteTable extends SQLiteTable {
	public static final String TABLE_NAME = "NOTE_INFO";

	public static final String COLUMN_UNIQUE_ID = "unique_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	public static final String COLUMN_STK_CODE = "stk_code";
	public static final String COLUMN_STK_TITLE = "stk_title";
	public static final String COLUMN_NOTE_CONTENT = "note_content";

	private static final String QUERY_ID = "SELECT " + "_id" + " FROM "
			+ TABLE_NAME + " WHERE " + "_id" + " = ? ;";
	
	/**
	 * _id is assigned by SQLite, and every other column is TEXT with DEFAULT 0, so a column left
	 * out of an insert reads back as 0 instead of null; IF NOT EXISTS makes a repeated onCreate a
	 * no-op.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", " + COLUMN_UNIQUE_ID + " TEXT DEFAULT 0"
			+ "," + COLUMN_USER_ID + " TEXT DEFAULT 0"
			+ "," + COLUMN_CREATE_TIME + " TEXT DEFAULT 0"
			+ "," + COLUMN_UPDATE_TIME + " TEXT DEFAULT 0" 
			+ "," + COLUMN_STK_CODE + " TEXT DEFAULT 0" 
			+ "," + COLUMN_STK_TITLE + " TEXT DEFAULT 0" 
			+ "," + COLUMN_NOTE_CONTENT   + " TEXT DEFAULT 0" + ");";

	/**
	 * Static, so it is shared by every NoteTable instance: after one successful open, later open
	 * calls on any instance return true without touching the database, and nothing in this class
	 * sets it back to false.
	 */
	private static boolean isOpened = false;

	public NoteTable(SQLiteOpenHelper helper, String tableName, int version) {
		super(helper, tableName, version);
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public boolean open() {
		// The base open runs SELECT 1 on the table and calls onCreate if that query throws.
		if (isOpened) {
			return true;
		}
		isOpened = super.open();
		return isOpened;
	}

	/** @return if table was created, return true */
	public boolean onCreate(SQLiteDatabase db) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
		// Returns false only when execSQL throws; the exception is logged, not rethrown.
		try {
			db.execSQL(CREATE_TABLE);
		} catch (Exception e) {
			Log.e(tableName, "NoteTable.onCreate exception", e);
			return false;
		}
		return true;
	}

	/** @return if table was upgraded, return true */
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion="
				+ oldVersion + " newVersion=" + newVersion);
		// Upgrading from 8 to 10 drops and recreates the table, losing all notes; from 9 or later
		// nothing runs, and the method returns true either way.
		if (oldVersion < 9) { // tables from versions before 9 are recreated without keeping data
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		
		return true;
	}

	/** @return if table was updated, return true */
	@Override
	public boolean encryptedUpdate(SQLiteDatabase db){
		// countRows returns -1 when its COUNT query throws, such as when the table does not exist;
		// in that case an empty table is created instead of converting rows.
		if(countRows(db,TABLE_NAME)!=-1){
			convertTableDataEncrypt(db);
		}else{
			onCreate(db);
		}
		
		return true;
	}

	private void transferOldTableToNewTable(SQLiteDatabase db, int oldVersion,
			int newVersion, int mode) {
		// Mode 0 discards all data; any other mode renames the table to TMP_NOTE_INFO, creates a
		// fresh one and copies rows across.
		if (mode == 0) {
			db.execSQL("DROP TABLE " + TABLE_NAME);
			onCreate(db);
		} else {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO "
					+ "TMP_" + TABLE_NAME);
			onCreate(db);

			// stk_title and _id are not in the copied column list, so copied rows get stk_title 0
			// and new _id values.
			db.execSQL("INSERT INTO "
					+ TABLE_NAME
					+ "( "
					+COLUMN_UNIQUE_ID
					+ " , "
					+COLUMN_USER_ID
					+ " , "
					+COLUMN_CREATE_TIME
					+ " , "
					+COLUMN_UPDATE_TIME
					+ " , "
					+COLUMN_STK_CODE
					+ " , "
					+COLUMN_NOTE_CONTENT
					+ " )"
					+ " SELECT "
					+COLUMN_UNIQUE_ID
					+ " , "
					+COLUMN_USER_ID
					+ " , "
					+COLUMN_CREATE_TIME
					+ " , "
					+COLUMN_UPDATE_TIME
					+ " ,  "
					+COLUMN_STK_CODE
					+ " , "
					+COLUMN_NOTE_CONTENT
					+ " FROM "
					+ ("TMP_" + TABLE_NAME));

			// The temporary table is dropped only after the INSERT ... SELECT has finished
			// copying.
			db.execSQL("DROP TABLE " + "TMP_" + TABLE_NAME);
		}
	}

	/**
	 * Columns are looked up by name on every call, so the cursor must include all eight columns,
	 * which a query with a null projection does.
	 */
	public NoteRecord getRecord(Cursor cursor) {
		NoteRecord record = new NoteRecord();

		record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		record.setUniqueId(cursor.getString(cursor
				.getColumnIndex(COLUMN_UNIQUE_ID)));
		record.setUserId(cursor.getString(cursor
				.getColumnIndex(COLUMN_USER_ID)));
		record.setCreateTime(cursor.getString(cursor
				.getColumnIndex(COLUMN_CREATE_TIME)));
		record.setUpdateTime(cursor.getString(cursor
				.getColumnIndex(COLUMN_UPDATE_TIME)));
		record.setStkCode(cursor.getString(cursor
				.getColumnIndex(COLUMN_STK_CODE)));
		record.setStkTitle(cursor.getString(cursor
				.getColumnIndex(COLUMN_STK_TITLE)));
		record.setNoteContent(cursor.getString(cursor
				.getColumnIndex(COLUMN_NOTE_CONTENT)));

		return record;
	}

	/**
	 * Passes where, whereArgs and orderBy to SQLiteQueryBuilder with a null projection, meaning
	 * all columns; returns null both when no rows match and when an exception is caught, never an
	 * empty list.
	 */
	public ArrayList<DataCrypt> query(String where, String[] whereArgs,
			String orderBy) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(TABLE_NAME);

			db = helper.getReadableDatabase();
			cursor = queryBuilder.query(db, null, where, whereArgs, null, null,
					orderBy);

			if (cursor != null && cursor.moveToFirst()) {
				ArrayList<DataCrypt> list = null;
				ArrayList<Integer> listID = null;
				int length = cursor.getCount();
				list = new ArrayList<DataCrypt>();
				listID = new ArrayList<Integer>();
				NoteRecord recordTemp = null;
				for (int i = 0; i < length; i++) {
					recordTemp = getRecord(cursor);
					list.add(recordTemp);
					listID.add(i,recordTemp.getId());
					cursor.moveToNext();
				}
				
				//將塞入listID中的值進行由小到大排序，再去排列list。
				for(int i = 1;i<length;i++){ 
					for(int j = 0;j<(length - i);j++){
						if(listID.get(j) > listID.get(j+1)){
							// list and listID are swapped together so that each record stays at
							// the same index as its id.
							DataCrypt dataTemp;
							int tempID;
							dataTemp = list.get(j);
							tempID = listID.get(j);
							list.set(j, list.get(j+1));
							listID.set(j, listID.get(j+1));
							list.set(j+1, dataTemp);
							listID.set(j+1, tempID);
						}
					}
				}
				
				return list;
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.e(tableName, "NoteTable.query exception", e);
		} finally {
			// The finally block runs after the return value is built, so the records are fully
			// read before the cursor and database are closed.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return null;
	}

	/**
	 * Works as an upsert on the four-column key: it inserts when no row matches and updates
	 * otherwise. It returns true when insert gives a row id of 0 or more (db.insert returns -1 on
	 * failure) or when update changes at least one row.
	 */
	public boolean insert(NoteRecord record) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(COLUMN_UNIQUE_ID, record.getUniqueId());
			values.put(COLUMN_USER_ID , record.getUserId());
			values.put(COLUMN_CREATE_TIME,record.getCreateTime());
			values.put(COLUMN_UPDATE_TIME,record.getUpdateTime());
			values.put(COLUMN_STK_CODE,record.getStkCode());
			values.put(COLUMN_STK_TITLE,record.getStkTitle());
			values.put(COLUMN_NOTE_CONTENT, record.getNoteContent());
			
			// The existence check and the write that follows are not in a transaction.
			boolean hasRecord = hasRecord(db, record.getUniqueId(), record.getUserId(), record.getCreateTime(), record.getStkCode());
			
			if (!hasRecord) { // insert new record
				long id = db.insert(TABLE_NAME, null, values);

				return (id >= 0);
			} else { // need update
				int rows = 0;

				rows = db.update(TABLE_NAME,
						values,
						COLUMN_UNIQUE_ID + " = ? " + "AND " + COLUMN_USER_ID + " = ? " + "AND " + COLUMN_CREATE_TIME + " = ? "+ "AND " + COLUMN_STK_CODE + " = ? ",  
						new String[] { record.getUniqueId(), record.getUserId(), record.getCreateTime(), record.getStkCode() });
				return (rows > 0);
			}
		} catch (Exception e) {
			Log.e(tableName, "NoteTable.insert exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return false;
	}

	/**
	 * Values are bound as parameters, not concatenated. A caught exception is reported as false,
	 * which makes insert and insertMultiple choose the insert path.
	 */
	public boolean hasRecord(SQLiteDatabase db, String uniqueId, String userId, String createTime, String stkCode) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT _id FROM " + TABLE_NAME + " WHERE "
					+ COLUMN_UNIQUE_ID + " = ? " + "AND " + COLUMN_USER_ID + " = ? " + "AND " + COLUMN_CREATE_TIME + " = ? "+ "AND " + COLUMN_STK_CODE + " = ?",   
					new String[] {  uniqueId, userId, createTime, stkCode });

			if (cursor != null && cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(tableName, "NoteTable.hasRecord exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * All writes share one transaction: an exception, including a ClassCastException from an
	 * element that is not a NoteRecord, returns false, and endTransaction then runs without
	 * setTransactionSuccessful, so every change in the batch is rolled back.
	 */
	public boolean insertMultiple(ArrayList<DataCrypt> list) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(tableName, "NoteTable.insertMultiple exception", e);
			return false;
		}

		// Reached only if getWritableDatabase succeeded; on failure the method has already
		// returned false without starting a transaction.
		db.beginTransaction();
		try {
			for (DataCrypt data : list) {
				NoteRecord record = (NoteRecord) data;
				if(!record.isDelete()){
					ContentValues values = new ContentValues();
					values.put(COLUMN_UNIQUE_ID, record.getUniqueId());
					values.put(COLUMN_USER_ID , record.getUserId());
					values.put(COLUMN_CREATE_TIME,record.getCreateTime());
					values.put(COLUMN_UPDATE_TIME,record.getUpdateTime());
					values.put(COLUMN_STK_CODE,record.getStkCode());
					values.put(COLUMN_STK_TITLE,record.getStkTitle());
					values.put(COLUMN_NOTE_CONTENT, record.getNoteContent());

					boolean hasRecord = hasRecord(db, record.getUniqueId(), record.getUserId(), record.getCreateTime(), record.getStkCode());
					if (!hasRecord) { // insert new record
						db.insert(TABLE_NAME, null, values);
					} else { // need update
						db.update(TABLE_NAME,
								values,
								COLUMN_UNIQUE_ID + " = ? " + "AND " + COLUMN_USER_ID + " = ? " + "AND " + COLUMN_CREATE_TIME + " = ? "+ "AND " + COLUMN_STK_CODE + " = ? ",   
								new String[] { record.getUniqueId(), record.getUserId(), record.getCreateTime(), record.getStkCode() });
					}
				}else{ //該筆備註資料已被使用者移除，需在資料庫中同步一併刪除。
						db.delete(TABLE_NAME,
								COLUMN_UNIQUE_ID + " = ? " + "AND " + COLUMN_USER_ID + " = ? " + "AND " + COLUMN_CREATE_TIME + " = ? "+ "AND " + COLUMN_STK_CODE + " = ? ",   
							new String[] { record.getUniqueId(), record.getUserId(), record.getCreateTime(), record.getStkCode() });
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(tableName, "NoteTable.insertMultiple exception", e);
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return true;
	}

	/**
	 * Returns true even when no row matched; only an exception gives false.
	 */
	public boolean delete(NoteRecord record) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();

			db.delete(TABLE_NAME,
					COLUMN_UNIQUE_ID + " = ? " + "AND " + COLUMN_USER_ID + " = ? " + "AND " + COLUMN_CREATE_TIME + " = ? "+ "AND " + COLUMN_STK_CODE + " = ? ",   
					new String[] { record.getUniqueId(), record.getUserId(), record.getCreateTime(), record.getStkCode() });
		} catch (Exception e) {
			Log.e(tableName, "NoteTable.delete exception", e);
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return true;
	}

	/**
	 * Same transaction rule as insertMultiple: one failing delete rolls back every delete in the
	 * list.
	 */
	public boolean deleteMultiple(ArrayList<DataCrypt> list) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(tableName, "NoteTable.delete exception", e);
			return false;
		}

		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				NoteRecord record = (NoteRecord) list.get(i);
				db.delete(TABLE_NAME,
						COLUMN_UNIQUE_ID + " = ? " + "AND " + COLUMN_USER_ID + " = ? " + "AND " + COLUMN_CREATE_TIME + " = ? "+ "AND " + COLUMN_STK_CODE + " = ? ",   
						new String[] { record.getUniqueId(), record.getUserId(), record.getCreateTime(), record.getStkCode()});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(tableName, "NoteTable.delete exception", e);
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return true;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		long id = -1;

		int length = records.size();
		for (int i=0; i<length; i++) {
			// A ClassCastException here is not caught by the SQLException handler below and ends
			// the loop.
			NoteRecord detailRecord = (NoteRecord) records.get(i);
			ContentValues values = asContentValues(detailRecord);
			
			try {
				// Each row gets its own nested transaction; endTransaction in finally closes it
				// whether or not the insert succeeded.
				db.beginTransaction();
				
				id = db.insert(TABLE_NAME, null, values);
				
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if (Logger.getDebug()) {
					Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
				}
			} finally {
				db.endTransaction();
			}
		}
		
		return id;
	}
	
	/**
	 * A null record gives an empty ContentValues; any other object must be a NoteRecord. _id is
	 * left out so that SQLite assigns it.
	 */
	public ContentValues asContentValues(Object record){
		ContentValues values = new ContentValues();
		
		if (record == null) {
			return values;
		}

		NoteRecord noteRecord = (NoteRecord) record;
		values = new ContentValues();
		
		values.put(COLUMN_UNIQUE_ID, noteRecord.getUniqueId());
		values.put(COLUMN_USER_ID , noteRecord.getUserId());
		values.put(COLUMN_CREATE_TIME,noteRecord.getCreateTime());
		values.put(COLUMN_UPDATE_TIME,noteRecord.getUpdateTime());
		values.put(COLUMN_STK_CODE,noteRecord.getStkCode());
		values.put(COLUMN_STK_TITLE,noteRecord.getStkTitle());
		values.put(COLUMN_NOTE_CONTENT, noteRecord.getNoteContent());
		
		return values;
	}
}
