/*
 * Keeps a byte-array value per text key in table MAP, where KEY is the primary key, so each key
 * has at most one row. getValue, setValue, deleteValue, clear and getAllValue each open their own
 * database from helper and close it before returning. setValue first calls getValue to choose
 * between insert and update. getRecord and asContentValues convert between a cursor row and a
 * two-element Object[] of key and value. insertRecords writes such arrays through asContentValues
 * into a database the caller supplies.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MapTable extends SQLiteTable {
	/**
	 * 該表格的名字 *
	 */
	public static final String TABLE_NAME = "MAP";
	/**
	 * Key *
	 */
	public static final String COLUMN_KEY = "KEY";
	/**
	 * Value *
	 */
	public static final String COLUMN_VALUE = "VALUE";

	/**
	 * 表格是否開啟 *
	 */
	private static boolean isOpened = false;

	/**
	 * 建立table的SQL命令 *
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			COLUMN_KEY + " TEXT NOT NULL, " +
			COLUMN_VALUE + " BLOB, " +
			"PRIMARY KEY (" + COLUMN_KEY + "));";

	/**
	 * 查詢value的command*
	 */
	private static final String QUERY_VALUE = "SELECT " + COLUMN_VALUE + " FROM " + TABLE_NAME + " WHERE " + COLUMN_KEY + " = ? ";

	/**
	 * 建構子，設定資料庫的連結與表格的名字 *
	 *
	 * @param helper    資料庫的連結 *
	 * @param tableName 表格的名字 *
	 */
	public MapTable(SQLiteOpenHelper helper, String tableName, int uniqueID) {
		super(helper, tableName, uniqueID);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * 設定第一次建立此表格時，要執行的工作 *
	 *
	 * @param db 開啟的資料庫 *
	 */
	@Override
	public boolean onCreate(SQLiteDatabase db) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");

		boolean success = true;

		try {
			db.execSQL(CREATE_TABLE);
		} catch (Exception e) {
			success = false;
			Log.e(tableName, "MapTable.onCreate exception", e);
		}

		return success;
	}

	/**
	 * 設定當表格更新時的工作 *
	 *
	 * @param db         開啟的資料庫 *
	 * @param oldVersion 原本的版本 *
	 * @param newVersion 新的版本 *
	 */
	@Override
	public boolean onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

		// Keeps every stored pair across any version change and always reports success.
		return true;
	}

	/**
	 * 清空整個資料表 *
	 */
	public void clear() {
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			// A null where clause deletes every row. Errors are only logged, so callers cannot
			// tell a failed clear from a successful one.
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(tableName, "MapTable.clear exception", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 刪除指定資料*
	 *
	 * @param key 指定的key值*
	 */
	public void deleteValue(String key) {
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			// A key with no row is a silent no-op.
			db.delete(TABLE_NAME, COLUMN_KEY + " = ?", new String[]{key});
		} catch (Exception e) {
			Log.e(tableName, "MapTable.deleteValue exception", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 抓出指定Key值的Value，沒抓到或發生異常時回傳null *
	 *
	 * @param key key值 *
	 * @return value值 *
	 */
	public byte[] getValue(String key) {
		// A missing key, a stored NULL value and a failed query all return null, and callers
		// cannot tell them apart.
		byte[] value = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(QUERY_VALUE, new String[]{key});

			if (cursor != null && cursor.moveToFirst())
				value = cursor.getBlob(0);
		} catch (Exception e) {
			// 查詢失敗時不記錄，直接回傳null
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return value;
	}

	/**
	 * 根據key值，設定value值 *
	 *
	 * @param key   key值 *
	 * @param value value值 *
	 */
	public boolean setValue(String key, byte[] value) {
		boolean success = true;
		// getValue opens and closes its own database before this one is opened, so the check and
		// the write are not one transaction.
		boolean dataExists = getValue(key) != null;
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_KEY, key);
			values.put(COLUMN_VALUE, value);
			long id = -1;

			if (!dataExists) {
				// A key whose stored value is NULL counts as absent, so the insert hits the
				// primary key and returns -1. The update fallback then rewrites that row. For
				// example, setValue("a", null) followed by setValue("a", bytes) takes this path
				// and returns true.
				id = db.insert(TABLE_NAME, null, values);
				if (id < 0)
					success = db.update(TABLE_NAME, values, COLUMN_KEY + " = ?", new String[]{key}) > 0;
			} else {
				// Returns false if the row was deleted between the check and this update.
				int count = db.update(TABLE_NAME, values, COLUMN_KEY + " = ?", new String[]{key});
				if (count <= 0)
					success = false;
			}
		} catch (Exception e) {
			Log.e(tableName, "MapTable.setValue exception", e);
			return false;
		} finally {
			if (db != null)
				db.close();
		}

		return success;
	}

	/**
	 * Returns null when the table is empty. If an exception occurs partway, it returns the rows
	 * read so far.
	 */
	public ArrayList<Hashtable<String, Object>> getAllValue() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<Hashtable<String, Object>> records = null;

		try {
			db = helper.getReadableDatabase();
			String sql = "SELECT * FROM " + TABLE_NAME;
			cursor = db.rawQuery(sql, null);

			if (cursor == null || cursor.getCount() == 0)
				return records;

			records = new ArrayList<Hashtable<String, Object>>();

			if (!cursor.isFirst())
				cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				Hashtable<String, Object> table = new Hashtable<String, Object>(cursor.getColumnCount());

				for (int j = 0; j < cursor.getColumnCount(); j++) {
					String columnName = cursor.getColumnName(j);

					// Only VALUE is read as a blob; every other column, KEY included, is read as
					// text.
					if (columnName.equals(COLUMN_VALUE))
						table.put(columnName, cursor.getBlob(j));
					else
						table.put(columnName, cursor.getString(j));
				}

				cursor.moveToNext();

				records.add(table);
			}
		} catch (Exception e) {
			Log.e(tableName, "MapTable.getValue exception", e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return records;
	}

	public ContentValues asContentValues(Object o) {
		ContentValues cv = new ContentValues();
		if(o == null)
			return cv;

		// Expects a two-element array of String key and byte[] value, the same shape getRecord
		// returns. Other shapes throw ClassCastException or ArrayIndexOutOfBoundsException. Both
		// parts go through CryptUtil before they are stored.
		Object[] objects = (Object[]) o;
		cv = new ContentValues();
		String key = (String) objects[0];
		byte[] value = (byte[]) objects[1];
		cv.put(COLUMN_KEY, CryptUtil.encString(key));
		cv.put(COLUMN_VALUE, CryptUtil.encByte(value));

		return cv;
	}

	@Override
	public Object getRecord(Cursor cursor) {
		// Reads the stored key and bytes as they are, without passing them through CryptUtil.
		String keyData = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
		byte[] valueData = cursor.getBlob(cursor.getColumnIndex(COLUMN_VALUE));

		return new Object[]{keyData, valueData};
	}

	/**
	 * 加密後，在新的版本建立table的動作 *
	 *
	 * @param db 資料庫 *
	 */
	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		// 檢查資料表是否存在
		if (countRows(db, TABLE_NAME) != -1) {
			convertTableDataEncrypt(db);
		} else {
			onCreate(db);
		}

		// Returns true whatever the conversion or creation did.
		return true;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> values) {
		// Each pair is inserted in its own transaction, and the result is the row id of the last
		// attempt. It is -1 for an empty list or when the last insert failed.
		int size = values.size();
		long rowId = -1;
		for (int i = 0; i < size; i++) {
			ContentValues mCv = asContentValues((Object[]) values.get(i));
			try {
				db.beginTransaction();
				rowId = db.insert(TABLE_NAME, null, mCv);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if (Logger.getDebug())
					Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
			} finally {
				db.endTransaction();
			}
		}
		return rowId;
	}

	/**
	 * 開啟table，如果已經開啟，就不重開
	 *
	 * @return 是否開啟成功
	 */
	@Override
	public boolean open() {
		// This class has its own static flag, separate from the other table classes. A failed open
		// leaves it false, so the next call tries again.
		if (isOpened)
			return true;

		isOpened = super.open();
		return isOpened;
	}
}
