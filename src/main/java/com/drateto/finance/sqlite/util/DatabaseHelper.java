/*
 * Wraps an SQLiteOpenHelper subclass, DatabaseManager, that creates tables by running
 * caller-supplied schema statements, and keeps one shared SQLiteDatabase handle in the database
 * field for simple query, insert, update and delete helpers. A caller builds the helper with a
 * Context and must then call one initialDatabaseHelper overload before anything else, because
 * every data method falls back to databaseManager when the handle is null. Each data method
 * reopens the handle lazily: reads accept any handle, while writes replace a null or read-only one
 * with a writable handle. closeDB clears both fields, after which open() rebuilds them from the
 * name, tables, schema and version saved during initialisation.
 */
package com.drateto.finance.sqlite.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.module.IDatabaseCallBack;

import java.io.WriteAbortedException;
import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper {
	public static final String DATABASE_NAME = "drateto.financedb";
	/**
	 * Default schema version, 10, used when a caller gives no version or, in open(), a saved
	 * version of zero or less.
	 */
	private static final int mDBVersion = 10;
	protected SQLiteDatabase database = null;
	protected DatabaseManager databaseManager = null;
	private String[] mTableSchema = null;
	private Context context = null;
	private String[] mTableName = null;
	private String mDatabaseName = null;
	private int mVersion = 0;
	/**
	 * When set, onUpgrade hands schema changes to this callback instead of the built-in drop rule.
	 */
	private IDatabaseCallBack callbackHandler = null;
	
	/**
	 * Inner, non-static exception, so it can only be created with an enclosing DatabaseHelper; it
	 * carries a message and no detail exception.
	 */
	public class WipeDataException extends WriteAbortedException{
		private static final long serialVersionUID = 1L;
		
		public WipeDataException(String s) {
			super(s, null);
		}
	}
	
	/**
	 * Non-static so its callbacks can reach the outer database and callbackHandler fields.
	 */
	public class DatabaseManager extends SQLiteOpenHelper {
		private final static int INITIAL_DB_VERSION = DatabaseHelper.mDBVersion;
		private String DATABASE_NAME = null;
		/**
		 * Table names used by onUpgrade and wipeData, while sqlStatement holds the schema
		 * statements onCreate runs; the two constructors without table arguments leave both null.
		 */
		private String tbName[] = null;
		private String sqlStatement[] = null;

		public DatabaseManager(Context context, String databaseName,
				SQLiteDatabase.CursorFactory factory) {
			super(context, databaseName, factory, INITIAL_DB_VERSION);
			DATABASE_NAME = databaseName;
		}

		public DatabaseManager(Context context, String databaseName,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, databaseName, factory, version);
			DATABASE_NAME = databaseName;
		}

		public DatabaseManager(Context context, String databaseName,
				String tbName, String sqlStatement,
				SQLiteDatabase.CursorFactory factory) {
			super(context, databaseName, factory, INITIAL_DB_VERSION);
			DATABASE_NAME = databaseName;
			this.sqlStatement = new String[] { sqlStatement };
			this.tbName = new String[] { tbName };
		}
		
		public DatabaseManager(Context context, String databaseName,
				String tbName, String sqlStatement,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, databaseName, factory, version);
			DATABASE_NAME = databaseName;
			this.sqlStatement = new String[] { sqlStatement };
			this.tbName = new String[] { tbName };
		}

		public DatabaseManager(Context context, String databaseName,
				String[] tbName, String[] sqlStatement,
				SQLiteDatabase.CursorFactory factory) {
			super(context, databaseName, factory, INITIAL_DB_VERSION);
			DATABASE_NAME = databaseName;
			this.sqlStatement = sqlStatement;
			this.tbName = tbName;
		}
		
		public DatabaseManager(Context context, String databaseName,
				String[] tbName, String[] sqlStatement,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, databaseName, factory, version);
			DATABASE_NAME = databaseName;
			this.sqlStatement = sqlStatement;
			this.tbName = tbName;
		}

		private void dropTables() {
			for (int i = 0; i < tbName.length; i++) {
				String table_name = tbName[i];
				database.execSQL("DROP TABLE IF EXISTS " + table_name);
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs every schema statement in array order; because initialDatabaseHelper and
			// onUpgrade both call this on an existing database, each statement must succeed when
			// its table already exists, for example CREATE TABLE IF NOT EXISTS, or execSQL throws.
			for (int i = 0; i < this.sqlStatement.length; i++) {
				if (Logger.getDebug()) {
					Logger.debug("[DatabaseManager] Create Database : "
							+ sqlStatement[i]);
				}
				db.execSQL(sqlStatement[i]);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
			if (Logger.getDebug()) {
				Logger.debug("[DatabaseManager] Upgrade Database to version "
						+ newVersion);
			}

			// With no table names the upgrade does nothing at all, not even onCreate.
			if (tbName != null && tbName.length != 0) {
				if (callbackHandler == null) {
					// Without a callback, only an upgrade whose target is version 2 drops
					// anything; moving from 9 to 10, for example, drops nothing and only reruns
					// the schema statements below.
					if(newVersion==2)
					{
						db.execSQL("DROP TABLE IF EXISTS TB_STOCK_PROFIT");
						db.execSQL("DROP TABLE IF EXISTS TB_STOCK_TTS");
					}
					
				} else {
					callbackHandler.onUpgradeDatabase(db, oldversion,
							newVersion);
				}
				
				// Recreates the tables dropped above and adds any table new to the schema.
				onCreate(db);
	
			}
		}

		/**
		 * Empties every named table but keeps the schema, then closes the writable handle and clears
		 * the outer database field, which may be the same handle.
		 */
		public void wipeData() throws WipeDataException {
			SQLiteDatabase db = getWritableDatabase();

			if (db == null) {
				throw new WipeDataException("No writable database can be wipe.");
			}

			if (tbName != null) {
				for (String name : tbName) {
					db.execSQL("DELETE FROM " + name + ";");
				}
			}
			// Clearing the outer field makes the next query, insert, update or delete reopen
			// through this manager.
			db.close();
			database = null;
		}
	}

	/**
	 * Stores only the context; no database is opened until initialDatabaseHelper runs.
	 */
	public DatabaseHelper(Context context) {
		this.context = context;
	}

	public DatabaseHelper(Context context, IDatabaseCallBack callbackHandler) {
		this(context);
		this.callbackHandler = callbackHandler;
	}

	public boolean initialDatabaseHelper(String databaseName,
			String[] tableName, String[] tableSchema) {
		return initialDatabaseHelper(databaseName, mDBVersion, tableName,
				tableSchema);
	}

	public boolean initialDatabaseHelper(String databaseName,
			String[] tableName, String[] tableSchema, int version) {
		return initialDatabaseHelper(databaseName, version, tableName,
				tableSchema);
	}

	/**
	 * Returns the class default, 10, not the version a given instance was initialised with.
	 */
	public static int getDatabaseVersion() {
		return mDBVersion;
	}

	public boolean initialDatabaseHelper(String databaseName,
			String tableName, String tableSchema) {
		return initialDatabaseHelper(databaseName, tableName, tableSchema,
				mDBVersion);
	}

	public boolean initialDatabaseHelper(String databaseName,
			String tableName, String tableSchema, int version) {
		return initialDatabaseHelper(databaseName, version,
				new String[] { tableName }, new String[] { tableSchema });
	}

	/**
	 * All public overloads end here; a single table name and schema are first wrapped into
	 * one-element arrays.
	 */
	private boolean initialDatabaseHelper(String databaseName, int version,
			String[] tableName, String[] tableSchema) {
		boolean result = true;
		// Saved so open() can rebuild the manager after closeDB.
		mDatabaseName = databaseName;
		mVersion = version;
		mTableName = tableName;
		mTableSchema = tableSchema;

		// A version of zero or less falls back to the default through the constructor that uses
		// INITIAL_DB_VERSION.
		if (version > 0) {
			databaseManager = new DatabaseManager(context, databaseName,
					tableName, tableSchema, null, version);
		} else {
			databaseManager = new DatabaseManager(context, databaseName,
					tableName, tableSchema, null);
		}
		try {
			// Falls back to a read-only handle when a writable one cannot be opened; the write
			// methods later see isReadOnly and retry getWritableDatabase.
			database = databaseManager.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			database = databaseManager.getReadableDatabase();
		}

		if (database == null) {
			result = false;
		}

		// Runs the schema statements even when SQLiteOpenHelper has just run them on first
		// creation, so on a new file they execute twice.
		databaseManager.onCreate(database);
		return result;
	}

	/**
	 * After this call databaseManager is null, so open() must run before any other data method.
	 */
	public void closeDB() {
		
		if (database != null) {
			database.close();
			database = null;
		}
		
		if(databaseManager != null) {
			databaseManager.close();
			databaseManager = null;
		}

	}

	/**
	 * Executes whatever statement it is given; the result is false only when execSQL throws
	 * SQLException.
	 */
	public boolean wipeTable(String sql) {
		if (database == null) {
			database = databaseManager.getReadableDatabase();
			if (database == null) {
				Log.e("DBContentProvider", "[wipeTable]No readable database.");
				return false;
			}
		}

		boolean result = true;
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
	
	public boolean wipeTable(String table, String groupId, String pid) {
		if (database == null) {
			database = databaseManager.getReadableDatabase();
			if (database == null) {
				Log.e("DBContentProvider", "[wipeTable]No readable database.");
				return false;
			}
		}

		boolean result = true;
		try {
			// Only groupId and pid are bound as arguments; the table name is joined into the SQL
			// text.
			database.execSQL("DELETE FROM " + table + " Where groupId = ? And pid = ?",
					new Object[] { groupId, pid });
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Rebuilds the helper from the names and version saved at initialisation.
	 */
	public synchronized void open() {
		// Keeps an existing manager; a saved version of zero or less becomes the default 10.
		if (databaseManager == null) {
			databaseManager = new DatabaseManager(context, mDatabaseName,
					mTableName, mTableSchema, null,
					mVersion > 0 ? mVersion : mDBVersion);
		}

		// Also reopens a handle closed elsewhere, such as by wipeData.
		if (database == null || !database.isOpen()) {
			try {
				database = databaseManager.getWritableDatabase();
			} catch (Exception e) {
				database = databaseManager.getReadableDatabase();
			}
		}
	}

	public HashMap<String, String> tbEntrityProjectionMap = null;

	public Cursor query(String tableName, String[] projection, String whereStr,
			String[] selectionArgs, String groupBy, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);

		Cursor result = null;
		if (database == null) {
			database = databaseManager.getReadableDatabase();
			if (database == null) {
				Log.e("DBContentProvider-query", "No readable database.");
				return null;
			}
		}

		result = qb.query(database, projection, whereStr, selectionArgs, null,
				null, sortOrder);

		// A non-empty cursor comes back already on its first row, so callers can read it without
		// moveToFirst; an empty one stays before the first row.
		if (result.getCount() > 0) {
			result.moveToFirst();
		}

		return result;
	}

	public long insert(String tableName, String nullColumnHank,
			ContentValues initialValues) {
		// A handle left read-only by the fallback during initialisation is replaced with a
		// writable one before writing.
		if (database == null || database.isReadOnly()) {
			database = databaseManager.getWritableDatabase();
			long rtl = -1;
			if (database == null) {
				Log.e("DBContentProvider", "No wirtable Database..");
				return rtl;
			}
		}

		// -1 means no handle, null or empty values, or a failed insert; otherwise it is the new
		// row ID from SQLiteDatabase.insert.
		long rtl = -1;

		if (initialValues == null || initialValues.size() == 0) {
			return rtl;
		}

		rtl = database.insert(tableName, nullColumnHank, initialValues);

		return rtl;
	}

	public long insertWithTransaction(String tableName, String nullColumnHack,
			ContentValues initialValues) {
		if (database == null || database.isReadOnly()) {
			database = databaseManager.getWritableDatabase();
			long rtl = -1;
			if (database == null) {
				Log.e("DBContentProvider", "No wirtable Database..");
				return rtl;
			}
		}

		long rtl = -1;

		if (initialValues == null || initialValues.size() == 0) {
			return rtl;
		}

		try {
			// The insert commits only if setTransactionSuccessful is reached; endTransaction in
			// finally rolls back otherwise.
			database.beginTransaction();
			rtl = database.insert(tableName, nullColumnHack, initialValues);
			database.setTransactionSuccessful();// 設置程式碼已完整執行
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("MITAKEAPI", "DATABASE INSERT EXCEPTION!");
		} finally {
			database.endTransaction();
		}
		return rtl;
	}

	public long insertWithTransaction(String tableName, String nullColumnHack,
			ArrayList<ContentValues> initialValues) {
		if (database == null || database.isReadOnly()) {
			database = databaseManager.getWritableDatabase();
			long rtl = -1;
			if (database == null) {
				Log.e("DBContentProvider", "No wirtable Database..");
				return rtl;
			}
		}

		// -1 is kept for a null or empty list so callers can tell it apart from zero successful
		// inserts.
		long rtl = -1;

		if (initialValues == null || initialValues.size() == 0) {
			return rtl;
		}

		try {
			rtl = 0;
			database.beginTransaction();
			// SQLiteDatabase.insert returns -1 instead of throwing for a failed row, so the loop
			// goes on and the transaction still commits the rest: with three values and one
			// failing, the result is 2.
			for (int i = 0; i < initialValues.size(); i++) {
				long count;
				count = database.insert(tableName, nullColumnHack,
						initialValues.get(i));

				if (count != -1) {
					rtl++;
				}
			}
			database.setTransactionSuccessful();// 設置程式碼已完整執行
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("MITAKEAPI", "DATABASE INSERT EXCEPTION!");
		} finally {
			database.endTransaction();
		}
		return rtl;
	}

	public int update(String tableName, ContentValues values, String where,
			String[] whereArgs) {
		int rowCount = 0;

		if (database == null || database.isReadOnly()) {
			database = databaseManager.getWritableDatabase();
			if (database == null) {
				Log.e("DBContentProvider", "[update]No writable database.");
				return 0;
			}
		}

		// whereArgs fill the ? placeholders in where in order; the result is the number of rows
		// changed, 0 when none matched.
		rowCount = database.update(tableName, values, where, whereArgs);

		return rowCount;
	}

	public int updateWithTransaction(String tableName, ContentValues values,
			String where, String[] whereArgs) {
		int rowCount = 0;

		if (database == null || database.isReadOnly()) {
			database = databaseManager.getWritableDatabase();
			if (database == null) {
				Log.e("DBContentProvider",
						"[updateWithTransaction]No writable database.");
				return 0;
			}
		}

		try {
			database.beginTransaction();
			// The row count stays 0 when the update throws and the transaction rolls back.
			rowCount = database.update(tableName, values, where, whereArgs);
			database.setTransactionSuccessful();// 設置程式碼已完整執行
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("MITAKEAPI", "DATABASE UPDATE FAILED!");
		} finally {
			database.endTransaction();
		}

		return rowCount;
	}

	public long delete(String tableName, String where, String[] whereArgs) {
		long rowCount = 0;

		if (database == null || database.isReadOnly()) {
			database = databaseManager.getWritableDatabase();
			if (database == null) {
				Log.e("DBContentProvider", "[delete]No wirtable Database..");
				return 0;
			}
		}

		// Returns the row count from SQLiteDatabase.delete widened to long; 0 also means no
		// writable handle.
		rowCount = database.delete(tableName, where, whereArgs);

		return rowCount;
	}

	/**
	 * Reports closed when the database was never opened or closeDB has run, since the field is then null.
	 */
	public boolean isDatabaseClosed() {
		return (database == null || !database.isOpen());
	}
}
