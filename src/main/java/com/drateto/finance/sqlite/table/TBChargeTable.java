/*
 * Maps charge-setting records to rows of one SQLite table and back, with every rate column stored
 * as text. Writes turn a record into ContentValues, and reads rebuild a record from named cursor
 * columns in getRecord. insert keeps the settings in the row with _id 1, updating that row when
 * hasRecord finds it and inserting it otherwise, while insertMultiple applies a batch of deletes
 * and upserts in one transaction. The public write and query methods open their own database
 * through the shared helper and close it before returning; hasRecord, getRecord and the lifecycle
 * hooks use a database or cursor the caller passes in.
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
import com.drateto.finance.sqlite.record.TBChargeRecord;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TBChargeTable extends SQLiteTable {

	public static final String TABLE_NAME = "TB_CHARGE_INFO";

	public static final String COLUMN_CHARGE = "charge"; // 委託手續費
	public static final String COLUMN_CHARGE_DISCOUNT = "charge_discount"; // 委託手續費折扣
	public static final String COLUMN_CHARGE_TRADE_RATE = "charge_trade_rate"; // 交易稅
	public static final String COLUMN_CHARGE_LOAN_RATE = "charge_loan_rate"; // 融資利率

	/**
	 * Each rate column is TEXT with a numeric default, so a row inserted without a value for a
	 * column gets that default; getRecord reads all of them back as strings.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_CHARGE + " TEXT DEFAULT 0.001425,"
			+ COLUMN_CHARGE_DISCOUNT + " TEXT DEFAULT 10.0,"
			+ COLUMN_CHARGE_TRADE_RATE + " TEXT DEFAULT 0.003,"
			+ COLUMN_CHARGE_LOAN_RATE + " TEXT DEFAULT 0.0008);";

	/**
	 * Parameterised lookup for hasRecord; only _id is selected because only whether the row exists
	 * matters.
	 */
	private static final String QUERY_ID = "SELECT " + "_id" + " FROM " + TABLE_NAME
			+ " WHERE " + "_id" + " = ? ;";

	/**
	 * Static, so one successful open is shared by every instance of this class in the process.
	 */
	private static boolean isOpened = false;

	public TBChargeTable(SQLiteOpenHelper helper, String tableName, int version) {
		super(helper, tableName, version);
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		// Each record is inserted in its own transaction, so a record whose insert throws is
		// logged and skipped while earlier rows stay committed; the result is whatever the last
		// insert returned, or -1 for an empty list.
		long result = -1;
		int size = records.size();

		for (int i = 0; i < size; i++) {
			// Each element is cast to TBChargeRecord outside the try, so any other type throws
			// ClassCastException out of the loop.
			ContentValues values = asContentValues((TBChargeRecord)records.get(i));
			try {
				db.beginTransaction();
				result = db.insert(TABLE_NAME, null, values);
				db.setTransactionSuccessful();
	
			} catch (SQLException e) {
				e.printStackTrace();
				if (Logger.getDebug()){
					Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
				}
			} finally {
				db.endTransaction();
			}
		}

		return result;
	}

	public ContentValues asContentValues(Object val) {
		ContentValues values = new ContentValues();
		// A null record yields an empty ContentValues instead of an exception.
		if (val == null)
			return values;

		TBChargeRecord record = (TBChargeRecord) val;
		values = new ContentValues();

		values.put(COLUMN_CHARGE, record.getCharge());
		values.put(COLUMN_CHARGE_DISCOUNT, record.getDiscount());
		values.put(COLUMN_CHARGE_TRADE_RATE, record.getTradeRate());
		values.put(COLUMN_CHARGE_LOAN_RATE, record.getLoanRate());

		return values;
	}

	public boolean delete(TBChargeRecord key) {
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			// Rows are matched by the record's id; the affected-row count is not checked, so
			// deleting an id that does not exist still returns true.
			db.delete(TABLE_NAME, "_id" + " = ?", new String[] { String.valueOf(key.getId()) });

		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.delete exception", e);
			return false;

		} finally {
			if (db != null)
				db.close();
		}

		return true;
	}

	@Override
	public TBChargeRecord getRecord(Cursor cursor) {
		TBChargeRecord record = new TBChargeRecord();
		record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		record.setCharge(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE)));
		record.setDiscount(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE_DISCOUNT)));
		record.setTradeRate(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE_TRADE_RATE)));
		record.setLoanRate(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE_LOAN_RATE)));

		return record;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		// When countRows gives anything other than -1, the existing rows are passed to
		// convertTableDataEncrypt; on -1 the table is created instead. Both paths return true.
		if (countRows(db, TABLE_NAME) != -1) {
			convertTableDataEncrypt(db);
		} else
			onCreate(db);

		return true;
	}

	public boolean hasRecord(SQLiteDatabase db, String id) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(QUERY_ID, new String[] { id });
			if (cursor != null && cursor.moveToFirst())
				return true;

		} catch (Exception e) {
			Log.e(tableName, "StockTTSTable.hasRecord exception", e);

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;
	}

	public boolean insert(TBChargeRecord data) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_CHARGE, data.getCharge());
			values.put(COLUMN_CHARGE_DISCOUNT, data.getDiscount());
			values.put(COLUMN_CHARGE_TRADE_RATE, data.getTradeRate());
			values.put(COLUMN_CHARGE_LOAN_RATE, data.getLoanRate());

			// The settings live in one row with the fixed _id 1. The first call inserts that row
			// with the explicit id, and later calls overwrite it; for example, a second call
			// updates row 1, gets one affected row and returns true.
			boolean updateFlag = hasRecord(db, "1");
			if (!updateFlag) {
				values.put("_id", 1);
				long row = db.insert(TABLE_NAME, null, values);
				// db.insert returns -1 on failure, so any row id of 0 or more counts as success.
				return (row >= 0) ? true : false;

			} else {
				int row = db.update(TABLE_NAME, values, "_id" + " = ?", new String[] { "1" });
				return (row > 0) ? true : false;
			}
		} catch (Exception e) {
			Log.e(tableName, "TBChargeTable.insert exception", e);

		} finally {
			if (db != null)
				db.close();
		}
		// Reached only after an exception has been logged.
		return false;
	}

	public boolean insertMultiple(ArrayList<DataCrypt> chargeRecords) {
		SQLiteDatabase db = null;

		try {
			// If the database cannot be opened, the method returns before any transaction is
			// started, so there is none to end.
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(tableName, "TBChargeTable.insertMultiple exception", e);
			return false;
		}

		// All deletes and upserts share this transaction: an exception on any record skips
		// setTransactionSuccessful, so the whole batch is rolled back.
		db.beginTransaction();

		try {
			for (int i = 0; i < chargeRecords.size(); i++) {
				TBChargeRecord data = (TBChargeRecord) chargeRecords.get(i);
				String key = String.valueOf(data.getId());
				
				if (data.isDelete()) {
					db.delete(TABLE_NAME, "_id" + " = ?", new String[] { key });
					
				} else {

					ContentValues values = new ContentValues();
					values.put(COLUMN_CHARGE, data.getCharge());
					values.put(COLUMN_CHARGE_DISCOUNT, data.getDiscount());
					values.put(COLUMN_CHARGE_TRADE_RATE, data.getTradeRate());
					values.put(COLUMN_CHARGE_LOAN_RATE, data.getLoanRate());

					// hasRecord runs on the same database inside the transaction, so rows written
					// earlier in this batch are visible to it.
					boolean updateFlag = hasRecord(db, key);
					if (!updateFlag) {
						// No _id is put in the values here, so SQLite assigns a new autoincrement
						// id instead of using key.
						db.insert(TABLE_NAME, null, values);

					} else {
						db.update(TABLE_NAME, values, "_id" + " = ?", new String[] { key });
					}
				}
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e(tableName, "TBChargeTable.insertMultiple exception", e);
			return false;

		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; the database is
			// closed in both cases.
			db.endTransaction();
			db.close();
		}

		return true;
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " " + "onCreate");

		try {
			// IF NOT EXISTS leaves an existing table and its rows untouched when this runs again.
			db.execSQL(CREATE_TABLE);
		} catch (Exception e) {
			Log.e(tableName, "TBChargeTable.onCreate exception", e);
			return false;
		}

		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " " + "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

		// No schema change is made between versions; only the transition is logged.
		return true;
	}

	@Override
	public boolean open() {
		if (isOpened) {
			return true;
		}
		// A failed open leaves isOpened false, so the next call tries super.open again.
		isOpened = super.open();

		return isOpened;
	}

	/**
	 * Reads every row of the table and returns them as TBChargeRecord objects in cursor order;
	 * returns null when there are no rows or an exception occurs.
	 */
	public ArrayList<DataCrypt> query(String condition, String[] args) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = queryBuilder.query(db, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				ArrayList<DataCrypt> records = new ArrayList<DataCrypt>();
				int size = cursor.getCount();
				// The loop runs getCount times and moves to the next row after each record,
				// because moveToFirst has already placed the cursor on the first row.
				for (int i = 0; i < size; i++) {
					records.add(getRecord(cursor));
					cursor.moveToNext();
				}

				return records;
			}

		} catch (Exception e) {
			Log.e(tableName, "TBChargeTable.query exception", e);

		} finally {
			if (cursor != null)
				cursor.close();

			if (db != null)
				db.close();
		}

		return null;
	}
}
