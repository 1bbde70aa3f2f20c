/*
 * Stores WidgetInfo records as rows of a WIDGET SQLite table keyed by an integer Id, creating the
 * table and adding two columns when upgrading from a version below 10. asContentValues and
 * getRecord convert records to and from rows, and insert uses findId to pick between an insert and
 * an update of the same Id. queryInfo, getCount, delete, findId and insert each get a database
 * from the helper and close it before returning. queryIds and insertRecords instead work on a
 * database the caller passes in, and queryIds leaves its cursor open for the caller.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.SQLiteHelperImpl;
import com.drateto.finance.sqlite.record.WidgetInfo;
import com.drateto.finance.sqlite.util.Logger;

import java.util.List;

public class WidgetTable extends SQLiteTable {

	public static final String TABLE_NAME = "WIDGET";
	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_TYPE = "Type";
	public static final String COLUMN_INDEX = "TWIndex";
	public static final String COLUMN_STOCK = "Stock";
	public static final String COLUMN_BACKGROUND = "Background";
	public static final String COLUMN_THEME = "Theme";
	public static final String COLUMN_CURRENT = "Current";
	public static final String COLUMN_CHARGEID = "ChargeID";
	public static final String COLUMN_GROUPID = "GroupID";
	public static final String COLUMN_WIDGET_CELL = "CellCount";

	/**
	 * Id is an INTEGER PRIMARY KEY, so the stored Id is the SQLite rowid; IF NOT EXISTS lets
	 * onCreate run again on an existing database without failing.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS WIDGET (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_TYPE + " INTEGER, " + COLUMN_INDEX + " TEXT, " + COLUMN_STOCK + " TEXT, " + COLUMN_BACKGROUND + " INTEGER, "
			+ COLUMN_THEME + " INTEGER, " + COLUMN_CURRENT + " INTEGER, " + COLUMN_CHARGEID + " TEXT, "+ COLUMN_GROUPID + " TEXT,"+COLUMN_WIDGET_CELL+" INTEGER);";

	/**
	 * SELECT 1 returns one row per matching Id, so findId only checks whether a first row exists.
	 */
	private static final String QUERY_ID = "SELECT 1 FROM " + TABLE_NAME + " WHERE " + "Id = ?";
	private static final String GET_COUNT = "SELECT COUNT(*) FROM " + TABLE_NAME;

	/**
	 * Static, so the flag is shared by every WidgetTable instance; once one open succeeds, later
	 * open calls on any instance skip super.open.
	 */
	private static boolean isOpened = false;

	public WidgetTable(SQLiteHelperImpl helper, String tableName, int upgradeVersion) {
		super(helper, tableName, upgradeVersion);
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		// Each record is inserted in its own transaction, so one failed record does not roll back
		// the others; the result is the rowId of the last successful insert, or -1 for an empty
		// list or when all inserts fail.
		long rowId = -1;

		for (int i = 0, size = records.size(); i < size; i++) {
			// The cast sits outside the try, so a non-WidgetInfo element throws ClassCastException
			// to the caller.
			WidgetInfo wi = (WidgetInfo) records.get(i);
			ContentValues contentValues = asContentValues(wi);

			try {
				db.beginTransaction();
				// 新增
				long newRowId = db.insert(TABLE_NAME, null, contentValues);
				// Only successful results overwrite rowId, so for inserts giving 5, then -1, the
				// method still returns 5.
				if (newRowId != -1)
					rowId = newRowId;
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

	/**
	 * A null record yields empty ContentValues; otherwise Id is included, so the row keeps the
	 * record's own id.
	 */
	public ContentValues asContentValues(Object record) {
		ContentValues values = new ContentValues();

		if (null == record)
			return values;

		WidgetInfo wi = (WidgetInfo) record;

		values.put(COLUMN_ID, wi.getId());
		values.put(COLUMN_TYPE, wi.getType());
		values.put(COLUMN_INDEX, wi.getIndex());
		values.put(COLUMN_STOCK, wi.getStock());
		values.put(COLUMN_BACKGROUND, wi.getBackground());
		values.put(COLUMN_THEME, wi.getTheme());
		values.put(COLUMN_CURRENT, wi.getCurrent());
		values.put(COLUMN_CHARGEID, wi.getChargeID());
		values.put(COLUMN_GROUPID, wi.getStkGroupID());
		values.put(COLUMN_WIDGET_CELL, wi.getCellCount());

		return values;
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
		} catch (Exception e) {
			Log.e(tableName, "WidgetTable.onCreate exception", e);
			return false;
		}
		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

		// For example, an upgrade from 9 to 10 adds GroupID with default 0 and CellCount with
		// default 4 to existing rows. If the first ALTER throws, the second is skipped and false
		// is returned; the encryptedUpdate result is ignored.
		if (oldVersion < 10) {
			encryptedUpdate(db);

			try {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_GROUPID + " TEXT DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_WIDGET_CELL + " INTEGER DEFAULT 4;");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	@Override
	public WidgetInfo getRecord(Cursor cursor) {
		WidgetInfo wi = new WidgetInfo();

		// Columns are looked up by name, so the cursor must contain all ten columns. A cursor from
		// queryIds holds only Id and cannot be passed here.
		int nameIndex = cursor.getColumnIndex(COLUMN_ID);
		wi.setId(cursor.getInt(nameIndex));
		nameIndex = cursor.getColumnIndex(COLUMN_TYPE);
		wi.setType(cursor.getInt(nameIndex));
		nameIndex = cursor.getColumnIndex(COLUMN_INDEX);
		wi.setIndex(cursor.getString(nameIndex));
		nameIndex = cursor.getColumnIndex(COLUMN_STOCK);
		wi.setStock(cursor.getString(nameIndex));
		nameIndex = cursor.getColumnIndex(COLUMN_BACKGROUND);
		wi.setBackground(cursor.getInt(nameIndex));
		nameIndex = cursor.getColumnIndex(COLUMN_THEME);
		wi.setTheme(cursor.getInt(nameIndex));
		nameIndex = cursor.getColumnIndex(COLUMN_CURRENT);
		wi.setCurrent(cursor.getInt(nameIndex));
		nameIndex = cursor.getColumnIndex(COLUMN_CHARGEID);
		wi.setChargeID(cursor.getString(nameIndex));
		nameIndex = cursor.getColumnIndex(COLUMN_GROUPID);
		wi.setStkGroupID(cursor.getString(nameIndex));
		nameIndex = cursor.getColumnIndex(COLUMN_WIDGET_CELL);
		wi.setCellCount(cursor.getInt(nameIndex));

		return wi;
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		return true;
	}

	// 只開啟一次DB
	@Override
	public boolean open() {
		// Returns true without reopening once any instance has opened successfully; a failed open
		// leaves the flag false, so the next call tries again.
		if (isOpened)
			return true;

		isOpened = super.open();
		return isOpened;
	}

	// 可以指定類型查找id
	public Cursor queryIds(SQLiteDatabase db, int type) {

		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(TABLE_NAME);

		try {
			// The type is bound as a string argument, so 3 becomes "3" in the Type = ? clause.
			cursor = qb.query(db, new String[] { COLUMN_ID }, COLUMN_TYPE + " = ?", new String[] { String.valueOf(type) }, null, null, null);
			if (null == cursor)
				return null;

			// A non-null result is always positioned on its first row; an empty result is closed
			// and null is returned. The caller must close a returned cursor, and db is left open.
			if (cursor.moveToFirst()) {
				return cursor;
			} else {
				cursor.close();
				cursor = null;
				return null;
			}
		} catch (Exception ex) {
			Log.e(tableName, "WidgetTable.queryIds exception", ex);
		}

		return null;
	}

	/**
	 * Returns the row with this Id as a WidgetInfo, or null when none matches or the query throws;
	 * cursor and database are closed in finally either way.
	 */
	public WidgetInfo queryInfo(int id) {
		Cursor cursor = null;
		WidgetInfo wi = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();

			cursor = qb.query(db, null, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					wi = getRecord(cursor);
				}
			}
		} catch (Exception ex) {
			Log.e(tableName, "WidgetTable.queryInfo exception", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

			if (db != null) {
				db.close();
				db = null;
			}

			qb = null;
		}

		return wi;
	}

	public int getCount() {
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();

			cursor = db.rawQuery(GET_COUNT, null);

			// COUNT(*) always yields one row, so 0 is returned here only when cursor is null;
			// errors also return 0.
			if ((null != cursor) && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}

			return 0;
		} catch (Exception ex) {
			Log.e(tableName, "WidgetTable.getCount exception", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return 0;
	}

	public void delete(int id) {
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();

			// Deleting an Id that is not present changes no rows and reports nothing; exceptions
			// are only logged.
			db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
		} catch (Exception ex) {
			Log.e(tableName, "WidgetTable.delete exception", ex);
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
	}

	public boolean findId(int id) {
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();

			// 使用ID來查詢記錄是否存在
			cursor = db.rawQuery(QUERY_ID, new String[] { String.valueOf(id) });

			if ((null != cursor) && cursor.moveToFirst()) {
				// Cursor and database are closed and nulled before returning true, so the null
				// checks in finally skip them.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}

				if (db != null) {
					db.close();
					db = null;
				}

				return true;
			}

			return false;
		} catch (Exception ex) {
			Log.e(tableName, "WidgetTable.findId exception", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

			if (db != null) {
				db.close();
				db = null;
			}
		}

		return false;
	}

	public boolean insert(int id, WidgetInfo wi) {
		// 如果当前记录无效，则也是插入失败。
		if (null == wi) {
			return false;
		}

		// findId opens and closes its own database before the writable one below is taken, so the
		// existence check and the write use separate connections.
		boolean exist = findId(id);
		SQLiteDatabase db = null;
		long rowId = 0;
		boolean success = false;

		try {
			db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			// The id parameter is written instead of wi.getId(), so it decides the stored key.
			values.put(COLUMN_ID, id);
			values.put(COLUMN_TYPE, wi.getType());
			values.put(COLUMN_INDEX, wi.getIndex());
			values.put(COLUMN_STOCK, wi.getStock());
			values.put(COLUMN_BACKGROUND, wi.getBackground());
			values.put(COLUMN_THEME, wi.getTheme());
			values.put(COLUMN_CURRENT, wi.getCurrent());
			values.put(COLUMN_CHARGEID, wi.getChargeID());
			values.put(COLUMN_GROUPID, wi.getStkGroupID());
			values.put(COLUMN_WIDGET_CELL, wi.getCellCount());

			// Success means a non-negative rowId for a new Id, or at least one updated row for an
			// existing Id; any exception leaves success false.
			if (!exist) {
				// 新增
				rowId = db.insert(TABLE_NAME, null, values);
				if (rowId >= 0)
					success = true;
			} else {
				int row = db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
				if (row > 0)
					success = true;
			}

		} catch (Exception ex) {
			Log.e(tableName, "WidgetTable.insert exception", ex);
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return success;
	}
}
