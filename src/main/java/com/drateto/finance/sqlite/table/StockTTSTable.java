/*
 * Stores per-stock text-to-speech settings in one SQLite table keyed by an autoincrement _id, with
 * pid, group, stock name, stock id and tts text columns. Writes use insert (upsert of one record
 * by _id), insertMultiple (batch upsert, or delete when a record is flagged), and
 * insertMultipleByGroup (replace every row of a pid and group pair). Each of these gets a writable
 * database from the inherited helper and closes it when done. query reads rows back through
 * getRecord. hasRecord takes an already open database, so the batch methods can call it inside
 * their own transaction.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class StockTTSTable extends SQLiteTable {
	public static final String TABLE_NAME = "TB_STOCK_TTS";
	public static final String COLUMN_PID = "pid";
	public static final String COLUMN_GROUP = "groupId";
	public static final String COLUMN_STOCK_NAME = "sname";
	public static final String COLUMN_STOCK_ID = "sid";
	public static final String COLUMN_STOCK_TTS = "tts";

	/**
	 * pid, group and sid are NOT NULL, so an insert whose record leaves one of them null fails;
	 * tts falls back to 0 when no value is given.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PID
			+ " TEXT NOT NULL, " + COLUMN_GROUP + " TEXT NOT NULL, "
			+ COLUMN_STOCK_NAME + " TEXT, " + COLUMN_STOCK_ID + " TEXT NOT NULL, "
			+ COLUMN_STOCK_TTS + " TEXT DEFAULT 0);";

	/**
	 * Static, so it is shared by every instance: once any instance opens successfully, later open
	 * calls on any instance return true without calling super.open again.
	 */
	private static boolean isOpened = false;

	/**
	 * Used by hasRecord, which binds the id as the parameter instead of concatenating it into the
	 * SQL.
	 */
	private final static String QUERY_ID = "SELECT " + BaseColumns._ID + " FROM "
			+ TABLE_NAME + " WHERE " + BaseColumns._ID + " = ? ;";

	public StockTTSTable(SQLiteOpenHelper helper, String tableName, int version) {
		super(helper, tableName, version);
	}

	@Override
	public boolean open() {
		if (isOpened) {
			return true;
		}
		isOpened = super.open();
		return isOpened;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
		try {
			db.execSQL(CREATE_TABLE);
			return true;
		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.onCreate exception", e);
			return false;
		}
	}

	/**
	 * Only logs; the schema is left unchanged for every version pair and the result is always
	 * true.
	 */
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME
				+ " onUpgrade oldVersion=" + oldVersion + " newVersion="
				+ newVersion);
		return true;
	}

	/**
	 * Returns an empty set for null; otherwise it holds the five data columns but not _id, so an
	 * insert lets SQLite assign the id. A non-STKTTSRecord argument throws ClassCastException.
	 */
	public ContentValues asContentValues(Object obj) {
		ContentValues values = new ContentValues();
		if (obj == null) {
			return values;
		}
		STKTTSRecord record = (STKTTSRecord) obj;
		ContentValues dataValues = new ContentValues();
		dataValues.put(COLUMN_PID, record.getPid());
		dataValues.put(COLUMN_GROUP, record.getGroup());
		dataValues.put(COLUMN_STOCK_NAME, record.getSName());
		dataValues.put(COLUMN_STOCK_ID, record.getSId());
		dataValues.put(COLUMN_STOCK_TTS, record.getTTS());

		return dataValues;
	}

	@Override
	public STKTTSRecord getRecord(Cursor cursor) {
		STKTTSRecord record = new STKTTSRecord();
		// Expects every column in the cursor; query uses a null projection, so all columns are
		// present.
		record.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		record.setPid(cursor.getString(cursor.getColumnIndex(COLUMN_PID)));
		record.setGroup(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP)));
		record.setSName(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK_NAME)));
		record.setSId(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK_ID)));
		record.setTTS(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK_TTS)));

		return record;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		// Each record gets its own transaction, so one failed row is logged and the loop
		// continues. The result is the row id of the last insert attempt (-1 if it failed), and -1
		// for an empty list.
		long rowId = -1;
		int size = records.size();
		for (int i = 0; i < size; i++) {
			ContentValues values = asContentValues((STKTTSRecord) records.get(i));
			try {
				db.beginTransaction();
				rowId = db.insert(TABLE_NAME, null, values);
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

		return rowId;
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		// A count of -1 leads to onCreate, whose CREATE TABLE IF NOT EXISTS is harmless if the
		// table exists; any other count converts the stored data. The result is true whatever
		// either step did.
		int count = countRows(db, TABLE_NAME);
		if (count != -1) {
			convertTableDataEncrypt(db);
		} else {
			onCreate(db);
		}
		return true;
	}

	public boolean insertMultiple(ArrayList<DataCrypt> records) {
		SQLiteDatabase db;
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.insertMultiple exception", e);
			return false;
		}

		// One transaction covers the whole batch: any exception rolls back every delete, insert
		// and update already made, and the method returns false.
		db.beginTransaction();
		try {
			for (int i = 0; i < records.size(); i++) {
				STKTTSRecord record = (STKTTSRecord) records.get(i);
				// The record id is compared to _id as a string, e.g. id 7 becomes "7". A record
				// with no matching row is inserted with a new SQLite-assigned _id, which may
				// differ from the record id.
				String uniqueId = String.valueOf(record.getId());

				// Flagged records are removed by _id and skipped; an id with no row deletes
				// nothing.
				if (record.isDelete()) {
					db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[] { uniqueId });
					continue;
				}

				ContentValues values = new ContentValues();
				values.put(COLUMN_PID, record.getPid());
				values.put(COLUMN_GROUP, record.getGroup());
				values.put(COLUMN_STOCK_NAME, record.getSName());
				values.put(COLUMN_STOCK_ID, record.getSId());
				values.put(COLUMN_STOCK_TTS, record.getTTS());

				if (!hasRecord(db, uniqueId)) {
					db.insert(TABLE_NAME, null, values);
				} else {
					db.update(TABLE_NAME, values, BaseColumns._ID + " = ?",
							new String[] { uniqueId });
				}
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.insertMultiple exception", e);
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}

		return true;
	}

	/**
	 * 刪除該群組原本的語音播報設定並新增多筆資料
	 */
	public boolean insertMultipleByGroup(String pid, String group, ArrayList<DataCrypt> records) {
		SQLiteDatabase db;
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.insertMultipleByGroup exception", e);
			return false;
		}

		// Delete and inserts share one transaction, so if an insert throws, the old rows of the
		// group come back. Each row stores the record's own pid and group, not the arguments, so
		// records from another group are added but not cleared by this delete.
		db.beginTransaction();
		try {
			// delete data first
			db.delete(TABLE_NAME, COLUMN_PID + " = ? AND " + COLUMN_GROUP + " = ?",
					new String[] { pid, group });

			for (int i = 0; i < records.size(); i++) {
				STKTTSRecord record = (STKTTSRecord) records.get(i);
				ContentValues values = new ContentValues();
				values.put(COLUMN_PID, record.getPid());
				values.put(COLUMN_GROUP, record.getGroup());
				values.put(COLUMN_STOCK_NAME, record.getSName());
				values.put(COLUMN_STOCK_ID, record.getSId());
				values.put(COLUMN_STOCK_TTS, record.getTTS());
				db.insert(TABLE_NAME, null, values);
			}
			// The early return still runs finally, which ends the transaction and closes the
			// database.
			db.setTransactionSuccessful();
			return true;

		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.insertMultipleByGroup exception", e);
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public boolean delete(STKTTSRecord record) {
		SQLiteDatabase db = null;

		boolean result = false;
		try {
			// Returns true even when no row matched the id; only an exception yields false.
			db = helper.getWritableDatabase();
			db.delete(TABLE_NAME, BaseColumns._ID + " = ?",
					new String[] { String.valueOf(record.getId()) });
			result = true;
		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.delete exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	// 檢查資料庫資料裡面是否已經有相同的ID，有的話回傳true
	public boolean hasRecord(SQLiteDatabase db, String id) {

		Cursor cursor = null;
		boolean hasRecord = false;
		try {
			cursor = db.rawQuery(QUERY_ID, new String[] { id });
			// No row (or a null cursor) gives false; finally still closes the cursor, and an
			// exception also leaves false.
			if (cursor == null || !cursor.moveToFirst()) {
				return false;
			}
			hasRecord = true;
		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.hasRecord exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasRecord;
	}

	public boolean insert(STKTTSRecord record) {
		SQLiteDatabase db = null;
		boolean result = false;
		try {
			db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(COLUMN_PID, record.getPid());
			values.put(COLUMN_GROUP, record.getGroup());
			values.put(COLUMN_STOCK_NAME, record.getSName());
			values.put(COLUMN_STOCK_ID, record.getSId());
			values.put(COLUMN_STOCK_TTS, record.getTTS());
			String uniqueId = String.valueOf(record.getId());

			// True when the insert returns a row id of 0 or more, or when the update changes at
			// least one row.
			if (!hasRecord(db, uniqueId)) {
				if (db.insert(TABLE_NAME, null, values) >= 0) {
					result = true;
				}
			} else {
				// update
				if (db.update(TABLE_NAME, values, BaseColumns._ID
						+ " = ?", new String[] { uniqueId }) > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.insert exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * A null selection returns every row. No rows or an exception give null, not an empty list, so
	 * callers must check for null.
	 */
	public ArrayList<DataCrypt> query(String selection, String[] selectionArgs) {
		ArrayList<DataCrypt> result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		try {
			db = helper.getReadableDatabase();
			cursor = builder.query(db, null, selection, selectionArgs, null,
					null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			result = new ArrayList<DataCrypt>();
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				DataCrypt record = getRecord(cursor);
				result.add(record);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.query exception", e);
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
}
