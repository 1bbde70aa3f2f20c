/*
 * Keeps TOUCH_INFO rows in SQLite, each an account id and unique id pair with an account code and
 * a used value, reached through the SQLiteOpenHelper held by SQLiteTable. The public record
 * methods (insert, delete, isExist, clear, query, queryList) each get a database from the helper
 * and run one statement. They log and swallow errors, so callers see false or null instead. Most
 * of them close the database in finally. insert relies on isExist to choose between inserting and
 * updating. Schema work goes through the overridden onCreate, onUpgrade and encryptedUpdate hooks.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.record.TouchInfo;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TouchTable extends SQLiteTable {
	/**
	 * Static, so one successful open by any TouchTable instance makes open return true for every
	 * instance without calling the parent again.
	 */
	private static boolean isOpened;

	/** TOUCH_INFO table name */
	public static final String TABLE_NAME = "TOUCH_INFO";

	public static final String COLUMN_ACCOUNT_ID = "account_id";
	public static final String COLUMN_ACCOUNT_CODE = "account_code";
	public static final String COLUMN_UNIQUE_ID = "unique_id";
	public static final String COLUMN_USED = "used";

	/** TOUCH_INFO table create sql */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS TOUCH_INFO "

	+ "(account_id TEXT NOT NULL,"

	+ "unique_id TEXT NOT NULL,"

	+ "account_code TEXT ,"

	+ "used TEXT DEFAULT 0,"

	+ "PRIMARY KEY (account_id,unique_id));";

	public TouchTable(SQLiteOpenHelper helper, String loginId, int version) {
		super(helper, loginId, version);
	}

	/**
	 * If the column name is not in the cursor, getColumnIndex gives -1 and getString then throws;
	 * query and queryList catch that and log it.
	 */
	private String getData(final Cursor cursor , final String COLUMN_NAME){
		return cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
	}
	
	@SuppressWarnings("unused")
	private void transferOldTableToNewTable(final SQLiteDatabase db, final int oldVersion) {
		if (oldVersion == 0) {
			db.execSQL("DROP TABLE " + TABLE_NAME);
			onCreate(db);
		} else {
			// 將原先的table，改名為暫時的table
			db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + "TMP_" + TABLE_NAME);
			onCreate(db);
			// 將暫時的table內容轉換到新的table上
			db.execSQL("INSERT INTO " + TABLE_NAME + "( " 
			  	+ COLUMN_UNIQUE_ID + " , "
			  	+ COLUMN_ACCOUNT_ID + " , "
			  	+ COLUMN_ACCOUNT_CODE + " , "
			  	+ COLUMN_USED
			  	+ " ) SELECT "
			  	+ COLUMN_UNIQUE_ID + " , "
			  	+ COLUMN_ACCOUNT_ID + " , "
			  	+ COLUMN_ACCOUNT_CODE + " , "
			  	+ COLUMN_USED
			  	+ " FROM " + "TMP_" + TABLE_NAME);
			// 將暫時的table刪除
			db.execSQL("DROP TABLE " + "TMP_" + TABLE_NAME);
		}
	}

	/**
	 * A null object yields empty ContentValues; any other object must be a TouchInfo, or the cast
	 * throws ClassCastException.
	 */
	public ContentValues asContentValues(final Object object) {
		ContentValues values = new ContentValues();
		if (null == object) {
			return values;
		}

		TouchInfo record = (TouchInfo) object;
		values = new ContentValues();
		values.put(COLUMN_ACCOUNT_ID , record.accountId);
		values.put(COLUMN_ACCOUNT_CODE , record.accountCode);
		values.put(COLUMN_UNIQUE_ID , record.uniqueId);
		values.put(COLUMN_USED , record.used);
		return values;
	}

	/**
	 * Each record gets its own transaction, so one failed row does not roll back the others. The
	 * result is the row id from the last insert only. An empty list gives -1. Since
	 * SQLiteDatabase.insert returns -1 on a constraint conflict, a duplicate key in the last
	 * record also gives -1, even if earlier rows went in.
	 */
	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> list) {
		long rowId = -1;
		int count = list.size();
		for (int i = 0; i < count; i++) {
			TouchInfo record = (TouchInfo) list.get(i);
			ContentValues values = asContentValues(record);
			try {
				/* 明確的啟用交易(Transaction)： */
				db.beginTransaction();
				rowId = db.insert(TABLE_NAME, null, values);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if (Logger.getDebug()) {
					Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
				}
			} finally {
				/* 結束交易(Transaction)： */
				db.endTransaction();
			}
		}
		return rowId;
	}

	/**
	 * Passing a null where clause deletes every row; errors are logged and ignored.
	 */
	public void clear() {
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			database.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(tableName, "SearchTable.clear exception", e);
		} finally {
			if (null != database) {
				database.close();
			}
		}

	}

	/**
	 * Returns true whenever the delete ran, even if no row matched the pair; false means an
	 * exception was caught.
	 */
	public boolean delete(final String accountId, final String uniqueId) {
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			database.delete(TABLE_NAME, COLUMN_ACCOUNT_ID + " = ? AND " + COLUMN_UNIQUE_ID +  " = ?", new String[] {accountId,uniqueId});
			return true;
		} catch (Exception e) {
			Log.e(tableName, "TouchTable.delete exception", e);
		} finally {
			if (null != database) {
				database.close();
			}
		}
		return false;
	}

	/**
	 * Always reports true; the result of the conversion or creation is not passed back.
	 */
	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {

		if (countRows(db, TABLE_NAME) != -1) {
			// 代表原先的table存在，要將table內容轉換到外部table上
			convertTableDataEncrypt(db);
		} else {
			// 代表原先的table不存在，創建空的新table
			this.onCreate(db);
		}

		return true;
	}

	/**
	 * Works as an upsert keyed on accountId and uniqueId: an existing pair has all four columns
	 * overwritten, and a new pair is inserted. Returns true when an insert gives a non-negative
	 * row id or an update touches at least one row, and false otherwise or on exception.
	 */
	public boolean insert(final String accountId, final String accountCode,
			final String uniqueId, final String used) {
		SQLiteDatabase db = null;
		boolean wasInserted = false;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(COLUMN_ACCOUNT_ID , accountId);
			values.put(COLUMN_ACCOUNT_CODE, accountCode);
			values.put(COLUMN_UNIQUE_ID, uniqueId);
			values.put(COLUMN_USED, used);
			if (!isExist(accountId, uniqueId)) {
				long id = db.insert(TABLE_NAME, null, values);
				if (id >= 0){
					wasInserted = true;
				}
			} else {
				int row = db.update(TABLE_NAME, values, COLUMN_UNIQUE_ID + " = ? AND " + COLUMN_ACCOUNT_ID + " = ? ",
					new String[] {uniqueId,accountId});
				if (row > 0){
					wasInserted = true;
				}

			}
		} catch (Exception e) {
			Log.e(tableName, "TouchTable.insert exception", e);
		} finally {
			if (null != db) {
				db.close();
			}
		}
		return wasInserted;
	}

	/**
	 * True when at least one matching row exists; a query error is logged and reported as not
	 * found.
	 */
	public boolean isExist(final String accountId, final String uniqueId) {
		boolean wasFound = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			String query = "SELECT *  FROM " + TABLE_NAME + " WHERE " + COLUMN_ACCOUNT_ID + " = ? AND " + COLUMN_UNIQUE_ID +" = ? ";
			cursor = db.rawQuery(query, new String[] {accountId,uniqueId});
			if (null != cursor && cursor.moveToFirst()) {
				wasFound = true;
			}
		} catch (Exception e) {
			Log.e(tableName, "TouchTable.hasRecord exception", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return wasFound;
	}

	/**
	 * CREATE TABLE IF NOT EXISTS makes repeat calls leave an existing table and its rows
	 * untouched; false is returned only if execSQL throws.
	 */
	@Override
	public boolean onCreate(SQLiteDatabase db) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
		try {
			db.execSQL(CREATE_TABLE);
		} catch (Exception e) {
			Log.e(tableName, "TouchTable.onCreate exception", e);
			return false;
		}
		return true;
	}

	/**
	 * Only logs the versions; the table is not altered between versions.
	 */
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVer + " newVersion=" + newVer);
		return true;
	}

	/**
	 * A failed parent open leaves isOpened false, so the next call tries again.
	 */
	@Override
	public boolean open() {
		if (isOpened) {
			return true;
		}
		isOpened = super.open();
		return isOpened;
	}

	
	/**
	 * Returns the named column from the first matching row, or null when nothing matches or an
	 * error occurs. The groupBy argument sits in the sortOrder position of
	 * SQLiteQueryBuilder.query, so it orders the rows and so decides which row is first. For
	 * example, query(COLUMN_USED, "account_id = ?", {"a1"}, null) gives the used value of the
	 * first row for a1.
	 */
	public String query(final String RETURN_COLUMN_NAME ,final String selection, final String[] selectionArgs,
			final String groupBy) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		String result = null;

		try {
			database = helper.getReadableDatabase();
			cursor = builder.query(database, null, selection, selectionArgs, null, null, groupBy);
			if (cursor != null && cursor.moveToFirst()) {
				result = getData(cursor , RETURN_COLUMN_NAME);
				return result;
			}
		} catch (Exception e) {
			Log.e(tableName, "TouchTable.query exception", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != database) {
				database.close();
			}
		}
		return result;
	}

	/**
	 * Builds one String array per row, with values in the order of RETURN_COLUMNS_NAME. For
	 * example, columns {account_id, used} over three matching rows give three arrays of length
	 * two. No match or an error gives null rather than an empty list, and groupBy again acts as
	 * the sort order.
	 */
	public ArrayList<String[]> queryList(final String[] RETURN_COLUMNS_NAME , final String selection, final String[] selectionArgs,
			final String groupBy) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		ArrayList<String[]> result = null;
		
		try {
			database = helper.getReadableDatabase();
			cursor = builder.query(database, null, selection, selectionArgs, null, null, groupBy);
			if (cursor != null && cursor.moveToFirst()) {
				result = new ArrayList<String[]>();
				int size = cursor.getCount();
				for (int i = 0 ; i < size ; i++) {
					int attribute_size = RETURN_COLUMNS_NAME.length;
					String[] s = new String[attribute_size];
					for(int j = 0 ; j < attribute_size ; j++){
						s[j] =  getData(cursor , RETURN_COLUMNS_NAME[j]);
					}
					result.add(s);
					cursor.moveToNext();
				}
				return result;
			}
		} catch (Exception e) {
			Log.e(tableName, "TouchTable.query exception", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != database) {
				database.close();
			}
		}
		return result;
	}
	
	/**
	 * A null or empty cursor yields a TouchInfo with unset fields; otherwise the fields are read
	 * from the row the cursor sits on after moveToFirst.
	 */
	@Override
	public TouchInfo getRecord(Cursor cursor) {
		TouchInfo record = new TouchInfo();

		if (null != cursor && cursor.moveToFirst()) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				
				record.uniqueId = cursor.getString(cursor
						.getColumnIndex(COLUMN_UNIQUE_ID));
				
				record.accountId = cursor.getString(cursor
						.getColumnIndex(COLUMN_ACCOUNT_ID));

				record.accountCode = cursor.getString(cursor
						.getColumnIndex(COLUMN_ACCOUNT_CODE));
				
				record.used = cursor.getString(cursor
						.getColumnIndex(COLUMN_USED));
			}
		}
		return record;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
