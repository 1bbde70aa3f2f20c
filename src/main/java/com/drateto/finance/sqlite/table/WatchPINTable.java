/*
 * Stores rows keyed by a PID and account id pair, each holding a password, a PIN and a locked
 * flag, in one SQLite table reached through the helper held by the SQLiteTable base. The methods
 * insert, update, query, queryList, clear and delete each get a database from the helper, run one
 * statement, log any exception and close the database in a finally block, so a failure comes back
 * as false or null instead of being thrown. insert works as an upsert by calling isExist first and
 * then inserting or updating. Rows are read from cursors by column name through getData or
 * getRecord. The base class drives onCreate, onUpgrade, insertRecords and encryptedUpdate, while
 * open caches a successful open in a static flag shared by all instances.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.record.WatchPinRecord;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class WatchPINTable extends SQLiteTable {
	public static final String TABLE_NAME = "WATCH_PIN_TABLE";
	public static final String COLUMN_PID = "PID";
	public static final String COLUMN_ACCOUNT_ID = "MI";
	public static final String COLUMN_ACCOUNT_PW = "MP";
	public static final String COLUMN_PIN = "PIN";
	public static final String COLUMN_LOCKED = "LOCKED";

	/**
	 * Static, so once any instance opens successfully, open on every instance returns true without
	 * calling the base again.
	 */
	private static boolean isOpened = false;

	/**
	 * The composite primary key makes the (PID, MI) pair unique, which is the pair that insert,
	 * update, isExist and delete match on; LOCKED takes 0 when no value is given.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COLUMN_PID + " TEXT NOT NULL,"
			+ COLUMN_ACCOUNT_ID + " TEXT NOT NULL," + COLUMN_ACCOUNT_PW
			+ " TEXT NOT NULL," + COLUMN_PIN + " TEXT NOT NULL,"
			+ COLUMN_LOCKED + " TEXT DEFAULT 0," + "PRIMARY KEY (" + COLUMN_PID
			+ "," + COLUMN_ACCOUNT_ID + ")" + ");";

	public WatchPINTable(SQLiteOpenHelper helper, String tableName,
			int tableVersion) {
		super(helper, tableName, tableVersion);
	}

	// --------------------public method---------------------

	public boolean insert(String pid, String ID, String PW, String PIN,
			String locked) {
		SQLiteDatabase db = null;
		boolean result = false;

		try {
			db = this.helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(COLUMN_PID, pid);
			values.put(COLUMN_ACCOUNT_ID, ID);
			values.put(COLUMN_ACCOUNT_PW, PW);
			values.put(COLUMN_PIN, PIN);
			values.put(COLUMN_LOCKED, locked);
			long id = -1;

			// For example, calling insert("p1", "a1", ...) twice leaves one row, and the second
			// call overwrites all five columns of that row.
			boolean hasRecord = this.isExist(pid, ID);
			if (!hasRecord) {
				id = db.insert(TABLE_NAME, null, values);
				// db.insert returns -1 on failure, so only a row id of zero or more counts as
				// success.
				result = (id >= 0) ? true : false;
			} else {
				// Success means the update matched at least one row with this PID and account id.
				result = (db.update(TABLE_NAME, values, COLUMN_PID
						+ " = ? AND " + COLUMN_ACCOUNT_ID + " = ? ",
						new String[] { pid, ID }) > 0) ? true : false;
			}

		} catch (Exception e) {
			result = false;
			Log.e(tableName, "WatchPINTable.insert exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Changes only the PIN and locked columns and leaves the password as it is; returns false when
	 * no row matches or an exception is caught.
	 */
	public boolean update(String pid, String ID, String PIN, String locked) {
		SQLiteDatabase db = null;
		boolean result = false;

		try {
			db = this.helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_PIN, PIN);
			values.put(COLUMN_LOCKED, locked);

			result = (db.update(TABLE_NAME, values, COLUMN_PID + " = ? AND "
					+ COLUMN_ACCOUNT_ID + " = ? ", new String[] { pid, ID }) > 0) ? true
					: false;
		} catch (Exception e) {
			Log.e(tableName, "WatchPINTable.update exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Returns the column named by item from the first matching row, or null when nothing matches
	 * or the query throws. The null projection selects all columns, so item must be one of this
	 * table's column names.
	 */
	public String query(String item, String whereClause, String[] selectionArgs,
			String sortOrder) {
		String data = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TABLE_NAME);
			db = this.helper.getReadableDatabase();
			cursor = qb.query(db, null, whereClause, selectionArgs, null, null,
					sortOrder);

			// An empty result makes moveToFirst false and leaves data null.
			if (cursor != null && cursor.moveToFirst()) {
				data = this.getData(cursor, item);
			}
		} catch (Exception e) {
			Log.e(tableName, "WatchPINTable.query exception", e);

			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return data;
	}

	/**
	 * Builds one String array per matching row, holding the columns named in items in the same
	 * order. It returns null, not an empty list, when nothing matches or an exception is caught.
	 */
	public ArrayList<String[]> queryList(String[] items, String whereClause,
			String[] whereArgs, String sortOrder) {

		ArrayList<String[]> list = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TABLE_NAME);
			db = this.helper.getReadableDatabase();
			cursor = qb.query(db, null, whereClause, whereArgs, null, null,
					sortOrder);

			if (cursor != null && cursor.moveToFirst()) {
				list = new ArrayList<String[]>();
				String[] values;
				// The loop runs getCount times and advances after each row, so every row is
				// visited once.
				for (int i = 0, size = cursor.getCount(); i < size; i++) {
					values = new String[items.length];
					for (int j = 0; j < items.length; j++) {
						values[j] = this.getData(cursor, items[j]);
					}
					list.add(values);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(tableName, "WatchPINTable.query exception", e);

			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return list;
	}

	public void clear() {
		SQLiteDatabase db = null;
		try {
			db = this.helper.getWritableDatabase();
			// A null where clause removes every row in the table.
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(tableName, "SearchTable.clear exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * True only when a row with this PID and account id exists; a caught exception yields false.
	 */
	public boolean isExist(String pid, String ID) {
		boolean result = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.helper.getWritableDatabase();

			cursor = db.rawQuery("SELECT *  FROM " + TABLE_NAME + " WHERE "
					+ COLUMN_PID + " = ? AND " + COLUMN_ACCOUNT_ID + " = ? ",
					new String[] { pid, ID });
			result = (cursor != null && cursor.moveToFirst()) ? true : false;
		} catch (Exception e) {
			Log.e(tableName, "WatchPINTable.hasRecord exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public boolean delete(String pid, String ID) {
		SQLiteDatabase db = null;
		boolean result = false;

		try {
			db = this.helper.getWritableDatabase();
			db.delete(TABLE_NAME, COLUMN_PID + " = ? AND " + COLUMN_ACCOUNT_ID
					+ " = ?", new String[] { pid, ID });

			// Set whenever the delete ran without throwing, even if no row matched.
			result = true;
		} catch (Exception e) {
			Log.e(tableName, "WatchPINTable.delete exception", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	private String getData(Cursor cursor, String item) {
		// The column index is found by name, so the names passed in must match this table's column
		// constants.
		return cursor.getString(cursor.getColumnIndex(item));
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
		try {
			// IF NOT EXISTS makes a repeated call succeed without touching an existing table.
			db.execSQL(CREATE_TABLE);
		} catch (Exception e) {
			Log.e(tableName, "WatchPINTable.onCreate exception", e);
			return false;
		}
		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME
				+ " onUpgrade oldVersion=" + oldVersion + " newVersion="
				+ newVersion);
		// Only logs the versions and reports success; the table is left unchanged.
		return true;
	}

	/**
	 * Maps a WatchPinRecord onto the five columns; null yields an empty ContentValues, and any
	 * other type fails the cast with a ClassCastException.
	 */
	public ContentValues asContentValues(Object o) {
		ContentValues values = new ContentValues();
		if (o == null) {
			return values;
		}

		WatchPinRecord record = (WatchPinRecord) o;

		ContentValues value = new ContentValues();
		value.put("PID", record.pid);
		value.put("MI", record.accountId);
		value.put("MP", record.password);
		value.put("PIN", record.pin);
		value.put("LOCKED", record.locked);
		return value;
	}

	@Override
	public Object getRecord(Cursor cur) {
		// Collects one record from every cursor row; a null or empty cursor yields an empty list.
		ArrayList<WatchPinRecord> list = new ArrayList<WatchPinRecord>();
		if (cur != null) {
			if (cur.moveToFirst()) {
				WatchPinRecord record;
				for (int i = 0, size = cur.getCount(); i < size; i++) {
					record = new WatchPinRecord();
					record.pid = cur.getString(cur.getColumnIndex("PID"));
					record.pin = cur.getString(cur.getColumnIndex("PIN"));
					record.accountId = cur.getString(cur.getColumnIndex("MI"));
					record.password = cur.getString(cur.getColumnIndex("MP"));
					record.locked = cur.getString(cur.getColumnIndex("LOCKED"));

					list.add(record);
					cur.moveToNext();
				}
			}
		}
		return list;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		long id = -1;
		ContentValues values = null;
		Object object;
		// Each record is inserted in its own transaction, so a row that throws is logged and
		// skipped while the rows before it stay committed.
		for (int i = 0, size = records.size(); i < size; i++) {
			object = records.get(i);
			values = this.asContentValues(object);

			try {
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
		// id keeps the last value db.insert returned, and stays -1 when records is empty.
		return id;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		// A count of -1 leads to creating the table; any other count leads to converting the
		// existing rows.
		if (this.countRows(db, TABLE_NAME) != -1) {
			this.convertTableDataEncrypt(db);
		} else {
			this.onCreate(db);
		}

		return true;
	}

	@Override
	public boolean open() {
		if (isOpened) {
			return true;
		}

		// A failed open leaves the flag false, so the next call tries the base open again.
		isOpened = super.open();

		return isOpened;
	}
}
