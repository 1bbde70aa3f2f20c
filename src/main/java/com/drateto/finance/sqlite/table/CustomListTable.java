/*
 * Stores custom-list groups as rows of TB_CUSTOM_LIST, each with an autoincrement _ID and tied to
 * a user through the uniqueID column. Group records go in through asContentValues, update and
 * insertMultiple, and come out through query, which uses getRecord to turn each cursor row into a
 * CustomListGroupData. The public read and write methods open their own database from helper and
 * close it before returning. onCreate, encryptedUpdate and insertRecords work on a database the
 * caller passes in and leave it open. A static flag shared by all instances stops open() from
 * calling the base open again after one success.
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
import com.drateto.finance.sqlite.record.CustomListGroupData;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustomListTable extends SQLiteTable {
	/**
	 * 表格的名字 *
	 */
	public static final String TABLE_NAME = "TB_CUSTOM_LIST";
	/**
	 * 自選股群組名稱 *
	 */
	public static final String COLUMN_GROUP_NAME = "GroupName";
	/**
	 * 自選股群組代號 *
	 */
	public static final String COLUMN_GROUP_CODE = "GroupCode";
	/**
	 * 自選股群組類型 *
	 */
	public static final String COLUMN_GROUP_TYPE = "GroupType";
	/**
	 * 自選股群組編號 *
	 */
	public static final String COLUMN_GROUP_INDEX = "GroupIndex";
	/**
	 * TP Type
	 */
	public static final String COLUMN_TP_TYPE = "tp";
	/**
	 * User ID
	 */
	public static final String COLUMN_USER_ID = "uniqueID";
	/**
	 * 表格是否開啟 *
	 */
	private static boolean isOpened = false;
	/**
	 * 建立整個表格的SQL命令 *
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_GROUP_NAME + " TEXT NOT NULL, "
			+ COLUMN_GROUP_CODE + " TEXT NOT NULL, "
			+ COLUMN_GROUP_TYPE + " TEXT NOT NULL, "
			+ COLUMN_GROUP_INDEX + " INTEGER, "
			+ COLUMN_TP_TYPE + " TEXT NOT NULL, "
			+ COLUMN_USER_ID + " TEXT NOT NULL);";

	/**
	 * 建構子，設定資料庫的連結與表格的名字 *
	 *
	 * @param helper    資料庫的連結 *
	 * @param tableName 表格的名字 *
	 */
	public CustomListTable(SQLiteOpenHelper helper, String tableName, int uniqueID) {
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
			// CREATE TABLE IF NOT EXISTS makes a repeat call a no-op that still returns true; only
			// a thrown exception yields false.
			db.execSQL(CREATE_TABLE);
		} catch (Exception e) {
			success = false;
			Log.e(tableName, "CustomListTable.onCreate exception", e);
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
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

		// Leaves the schema and rows untouched for any version pair and always reports success.
		return true;
	}

	/**
	 * 若版本有新增欄位時，要將舊表格的資料轉移到新的表格 *
	 *
	 * @param db         資料庫 *
	 * @param oldVersion 舊的版本 *
	 * @param newVersion 新的版本 *
	 * @param versionInt 舊新版本的差異狀態 *
	 */
	private void transferOldTableToNewTable(SQLiteDatabase db, int oldVersion, int newVersion, int versionInt) {
		// A versionInt of 0 discards every stored group instead of migrating it.
		if (versionInt == 0) {
			// 只需將所有資料刪除就好
			db.execSQL("DROP TABLE " + TABLE_NAME);
			onCreate(db);
			return;
		}

		// The rename must come before onCreate, because CREATE TABLE IF NOT EXISTS would otherwise
		// find the old table and do nothing. The copy leaves out _ID, so copied rows get new ids.
		final String TMP_TABLE = "TMP_" + TABLE_NAME;

		// 將舊表格改名為暫存表格
		db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TMP_TABLE);
		// 產生新版表格
		onCreate(db);
		// 將舊的資料複製到新表格
		db.execSQL("INSERT INTO " + TABLE_NAME +
				"( " + COLUMN_GROUP_NAME + " , " +
				COLUMN_GROUP_CODE + " , " +
				COLUMN_GROUP_TYPE + " , " +
				COLUMN_GROUP_INDEX + " , " +
				COLUMN_TP_TYPE + " , " +
				COLUMN_USER_ID +
				" ) SELECT " + COLUMN_GROUP_NAME + " , " +
				COLUMN_GROUP_CODE + " , " +
				COLUMN_GROUP_TYPE + " , " +
				COLUMN_GROUP_INDEX + " , " +
				" " + COLUMN_TP_TYPE + " , " +
				COLUMN_USER_ID +
				" FROM " + TMP_TABLE);
		// 刪除暫存表格
		db.execSQL("DROP TABLE " + TMP_TABLE);
	}

	public ContentValues asContentValues(Object o) {
		ContentValues cv = new ContentValues();
		// A null record gives an empty ContentValues rather than an error.
		if(o == null)
			return cv;

		// Any other type throws ClassCastException. _ID is not set, so an insert of this result
		// always gets a new id.
		CustomListGroupData data = (CustomListGroupData) o;
		cv = new ContentValues();
		cv.put(COLUMN_GROUP_NAME, data.getGroupName());
		cv.put(COLUMN_GROUP_CODE, data.getGroupCode());
		cv.put(COLUMN_GROUP_TYPE, data.getGroupType());
		cv.put(COLUMN_GROUP_INDEX, data.getIndex());
		cv.put(COLUMN_TP_TYPE, data.getTp());
		cv.put(COLUMN_USER_ID, data.getUserId());

		return cv;
	}

	/**
	 * 根據群組代號來更新自選股群組資料*
	 *
	 * @param group 自選股群組資料 *
	 */
	public boolean update(CustomListGroupData group) {
		boolean success = false;
		SQLiteDatabase db = null;

		try {
			// Each call opens its own writable database and closes it in finally, even when the
			// update throws.
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_GROUP_NAME, group.getGroupName());
			values.put(COLUMN_GROUP_CODE, group.getGroupCode());
			values.put(COLUMN_GROUP_TYPE, group.getGroupType());
			values.put(COLUMN_GROUP_INDEX, group.getIndex());
			values.put(COLUMN_TP_TYPE, group.getTp());
			values.put(COLUMN_USER_ID, group.getUserId());
			// Matches every row with this group code for this user, so that user's duplicates are
			// overwritten and count may exceed 1; success means at least one row changed.
			int count = db.update(TABLE_NAME, values, COLUMN_GROUP_CODE + " = ? AND " + COLUMN_USER_ID + " = ?", new String[]{String.valueOf(group.getGroupCode()), String.valueOf(group.getUserId())});
			if (count > 0)
				success = true;
		} catch (Exception e) {
			Log.e(tableName, "CustomListTable.update exception", e);
		} finally {
			if (db != null)
				db.close();
		}

		return success;
	}

	/**
	 * 回傳自選股群組*
	 *
	 * @return 自選股群組資料的列表，如果沒有相關群組，回傳null *
	 */
	public ArrayList<DataCrypt> query(String selection, String[] selectionArgs) {
		// No ORDER BY is passed, so callers must not rely on row order.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(TABLE_NAME);
			db = helper.getReadableDatabase();
			cursor = builder.query(db, null, selection, selectionArgs, null, null, null);
			// Returns null, never an empty list, both when nothing matches and when an exception
			// occurs, so callers must null-check. A null selection returns every row.
			if (cursor != null && cursor.moveToFirst()) {
				ArrayList<DataCrypt> list = new ArrayList<>();
				int count = cursor.getCount();

				for (int i = 0; i < count; i++) {
					CustomListGroupData data = getRecord(cursor);
					list.add(data);

					cursor.moveToNext();
				}

				return list;
			}
		} catch (Exception e) {
			Log.e(tableName, "CustomListTable.query exception", e);
		} finally {
			if (cursor != null)
				cursor.close();

			if (db != null)
				db.close();
		}

		return null;
	}

	@Override
	public CustomListGroupData getRecord(Cursor cursor) {
		// Columns are found by name, so the cursor must contain all of them; query passes a null
		// projection, which selects every column.
		CustomListGroupData data = new CustomListGroupData();
		data.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		data.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_NAME)));
		data.setGroupCode(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_CODE)));
		data.setGroupType(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_TYPE)));
		data.setIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_GROUP_INDEX)));
		data.setTp(cursor.getString(cursor.getColumnIndex(COLUMN_TP_TYPE)));
		data.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));

		return data;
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
		// Each record gets its own transaction, so a failing row does not undo earlier ones. The
		// result is the row id of the last attempt. For example, if three records are passed and
		// the third insert fails, the result is -1 even though two rows were stored. An empty list
		// also gives -1.
		int size = values.size();
		long rowId = -1;
		for (int i = 0; i < size; i++) {
			// The database belongs to the caller and is not closed here.
			ContentValues mCv = asContentValues((CustomListGroupData) values.get(i));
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

	public boolean insertMultiple(ArrayList<DataCrypt> hangQingForeignDataList) {
		boolean result = true;
		SQLiteDatabase db;
		try {
			// If the database cannot be opened, returns false before any transaction starts.
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(tableName, "CustomListTable.insertMultiple exception", e);
			return false;
		}
		// One transaction covers the whole list: any exception rolls back every insert, and insert
		// returning -1 is turned into an exception so it rolls back as well.
		db.beginTransaction();
		try {
			// An empty list commits nothing and still returns true.
			for (int i = 0; i < hangQingForeignDataList.size(); i++) {
				CustomListGroupData group = (CustomListGroupData) hangQingForeignDataList.get(i);
				ContentValues values = new ContentValues();
				values.put(COLUMN_GROUP_CODE, group.getGroupCode());
				values.put(COLUMN_GROUP_NAME, group.getGroupName());
				values.put(COLUMN_GROUP_TYPE, group.getGroupType());
				values.put(COLUMN_GROUP_INDEX, group.getIndex());
				values.put(COLUMN_TP_TYPE,group.getTp());
				values.put(COLUMN_USER_ID, group.getUserId());
				if (db.insert(TABLE_NAME, null, values) == -1)
					throw new SQLException("CustomListTable.insertMultiple insert returned -1");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			Log.e(tableName, "CustomListTable.insertMultiple exception", e);
		} finally {
			db.endTransaction();
			// The database is closed only after endTransaction, so the commit or rollback
			// completes first.
			db.close();
		}

		return result;
	}

	/**
	 * 開啟table，如果已經開啟，就不重開
	 *
	 * @return 是否開啟成功
	 */
	@Override
	public boolean open() {
		// The flag is static, so one success counts for every instance of this class. A failed
		// open leaves it false, so the next call tries again.
		if (isOpened)
			return true;

		isOpened = super.open();
		return isOpened;
	}
}
