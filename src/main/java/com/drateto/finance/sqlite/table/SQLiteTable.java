package com.drateto.finance.sqlite.table;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for one table on a shared SQLiteOpenHelper. Subclasses provide the create, upgrade
 * and encryption behaviour.
 */
public abstract class SQLiteTable {
	protected String tableName;
	protected SQLiteOpenHelper helper;

	public SQLiteTable(SQLiteOpenHelper helper, String tableName, int version) {
		this.helper = helper;
		this.tableName = tableName;
	}

	/**
	 * Open a database table, if table not created yet, this method will go to
	 * onCreate()
	 * 
	 * @return success or not
	 */
	public boolean open() {
		String selectCount = "SELECT 1 FROM " + getTableName();

		SQLiteDatabase db = null;
		Cursor cursor = null;

		boolean success = true;

		// Any failure of the probe query, including a missing table, is treated as "not created",
		// and onCreate runs on the same connection.
		try {
			db = helper.getWritableDatabase();
			cursor = db.rawQuery(selectCount, null);
		} catch (Exception e) {
			if (db != null) {
				success = onCreate(db);
			} else {
				success = false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return success;
	}

	/** 資料表不存在時執行，一般用來執行 sql:CREATE TABLE */
	public boolean onCreate(SQLiteDatabase db) {
		return false;
	}

	/** Database 要從舊的版本升版到新的版本時將被調用，一般用來執行 sql:ALTER TABLE */
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return false;
	}

	/**
	 * Using cursor fetch every line, will call this method prepare transform 
	 *
	 */
	public abstract Object getRecord(Cursor cursor);

	/**
	 * Name of this table in the database.
	 */
	public abstract String getTableName();
	
	/**
	 * 將 local db 資料表的資料加密，並儲存。
	 */
	public abstract boolean encryptedUpdate(SQLiteDatabase db);
	
	/**
	 * Will wipe all records, but table in database still exist.
	 */
	private boolean wipeTable(SQLiteDatabase db) {
		String deleteSQL = "DELETE FROM " + getTableName();

		try {
			int deleteSuccess = db.delete(getTableName(), null, null);

			if (deleteSuccess > 0) {
				return true;
			} else {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Read all records from database.
	 */
	protected ArrayList<?> readRecords(Cursor cursor) {
		ArrayList<Object> list = new ArrayList<Object>();

		int length = cursor.getCount();
		if (!cursor.isFirst()) {
			cursor.moveToFirst();
		}

		for (int i=0; i<length; i++) {
			Object record = getRecord(cursor);
			if (record instanceof DataCrypt) {
				DataCrypt dataCrypt = (DataCrypt) record;
				list.add(dataCrypt.encrypt());
			} else {
				list.add(record);
			}

			cursor.moveToNext();
		}

		return list;
	}
	
	/**
	 * Insert records.
	 * 
	 * @param db
	 * @param records
	 * @return row id of the last inserted record, or -1
	 */
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		return -1;
	}
	
	/**
	 * Count the rows in the table
	 */
	protected int countRows(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		int count = -1;
		
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
			if (cursor != null) {
				// Always yields one row for COUNT(*), so moveToFirst is only needed to position
				// the cursor on it.
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * 將資料改成加密後儲存
	 * 
	 * 將 local db 的資料表中所有資料做加密，並儲存加密後的資料回資料庫。
	 */
	protected void convertTableDataEncrypt(SQLiteDatabase db) {
		String selectAll = "SELECT * FROM " + getTableName();

		Cursor cursor = null;
		db.beginTransaction();
		try {
			cursor = db.rawQuery(selectAll, null);

			if (cursor != null && cursor.moveToFirst()) {
				ArrayList<?> list = readRecords(cursor);
				
				// remove all records				
				wipeTable(db);
				
				// encrypted and insert again
				long id = insertRecords(db, list);
				
				// Compares the last row id with the row count. These match only when the ids
				// restart at 1 and run without gaps, so this check is a debug hint only.
				if (id != cursor.getCount() && Logger.getDebug()) {
					Logger.debug(getTableName() + " convertTableDataEncrypt failed!("
							+ id + "," + cursor.getCount() + ")");
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
	}
}
