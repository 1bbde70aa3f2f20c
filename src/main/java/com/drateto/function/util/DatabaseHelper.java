/*
 * Wraps an Android SQLite database behind one shared connection field that every read and write
 * method reuses, opening it on demand through the inner SQLiteOpenHelper subclass. A caller first
 * calls initialDatabaseHelper to record the name, table names, CREATE statements and version; this
 * builds the manager, opens the connection and runs the CREATE statements. insert does this itself
 * with a two-table default schema. open and query rebuild the manager from those remembered
 * values, while delete, update and the transaction methods expect it to exist. Upgrades go either
 * to the caller's IDatabaseCallBack or to a built-in table drop.
 */
package com.drateto.function.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.function.object.IDatabaseCallBack;
import com.drateto.variable.object.CommonInfo;

import java.io.WriteAbortedException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * DatabaseHelper 產生與控管 sqlite 之類別
 */
public class DatabaseHelper {

	/** 預設資料庫名稱 */
	public static final String DATABASE_NAME = "drateto.financedb";
	/** Database 連接後 */
	protected SQLiteDatabase database;
	/**
	 * Kept so the manager can be built later, including when open or query recreates it after
	 * closeDB.
	 */
	private Context context;
	/** 資料庫管理物件，處理資料庫連接、斷開 */
	protected DatabaseManager databaseManager;
	/** 資料庫名稱 */
	private String mDatabaseName;
	/** 表格名稱 */
	private String[] mTableName;
	/** 表格建立語法 */
	private String[] mTableSchema;
	public HashMap<String, String> tbEntrityProjectionMap;
	/** 資料庫升版時之回呼 */
	private IDatabaseCallBack callbackHandler;
	/** 現階段資料庫的 version */
	private final static int mDBVersion = 10;
	/** 初始化時指定的 version */
	private int mVersion = mDBVersion;
	/**
	 * 建構子中設定基本 context 即可，均為繼承 {@link SQLiteOpenHelper} 之衍生屬性
	 * @param context
	 */
	public DatabaseHelper(Context context)
	{
		this.context = context;
	}

	public DatabaseHelper(Context context, IDatabaseCallBack callbackHandler)
	{
		this(context);
		this.callbackHandler = callbackHandler;
	}

	/** 中斷 database、databaseManager 之連線 */
	public void closeDB()
	{
		// Nulling both references makes isDatabaseClosed return true and lets open rebuild the
		// manager from the remembered name, tables and version; delete, update and the transaction
		// methods need that manager rebuilt first.
		if (database != null)
		{
			database.close();
			database = null;
		}
		if (databaseManager != null)
		{
			databaseManager.close();
			databaseManager = null;
		}
	}

	/**
	 * 刪除可寫入之資料表內符合條件之資料
	 * @param dbName
	 * @param where
	 * @param arg
	 * @return 回傳刪除之筆數；無可寫入之資料庫時回傳 0
	 */
	public long delete(String dbName, String where, String[] arg){
		// 如目前尚未取得資料庫則連接資料庫
		// 透過判斷是否為可寫入、讀取資料庫決定
		if ((database == null || database.isReadOnly()) && (database = databaseManager.getWritableDatabase()) == null){
			DratetoLogger.log("DBContentProvider-delete", "No wirtable Database..");
			return 0;
		}

		// The writable connection obtained in the check above stays in database for later calls; a
		// null where deletes every row, and the result is the count SQLite reports.
		return database.delete(dbName, where, arg);
	}

	/**
	 * 新增資料，如尚未初始化則以預設資料庫與資料表初始化
	 * @param dbName
	 * @param nullColumnHack
	 * @param values
	 * @return 新增資料之 row id，失敗時回傳 -1
	 */
	public long insert(String dbName, String nullColumnHack, ContentValues values){
		// Unlike the other write methods, insert can set up the helper itself: with no manager it
		// initialises the default database with TB_STOCK_PROFIT and TB_CHARGE_INFO, whose CREATE
		// statements use IF NOT EXISTS so re-running them on an existing file raises no error.
		if (database == null || database.isReadOnly())
		{
			if (databaseManager == null)
			{
				initialDatabaseHelper(DATABASE_NAME, new String[]{"TB_STOCK_PROFIT", "TB_CHARGE_INFO"},
						new String[]{"CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);",
						"CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);"});
			}
			if ((database = databaseManager.getWritableDatabase()) == null)
			{
				Log.e("DBContentProvider", "No wirtable Database..");
				return -1;
			}
		}

		// Checked only after the connection is ready, so an empty ContentValues still triggers the
		// default setup but inserts nothing and returns -1.
		if (values == null || values.size() == 0)
			return -1;

		return database.insert(dbName, nullColumnHack, values);
	}

	/**
	 * 透過 database manager 初始化各個物件<br>
	 * 禁止刪除各個用於初始化 database 之物件內容，否則將可能會無法存取 db 內容
	 * @param dbName
	 * @param tabName
	 * @param tabSchema
	 * @return
	 */
	public boolean initialDatabaseHelper(String dbName, String tabName, String tabSchema){
		return initialDatabaseHelper(dbName, tabName, tabSchema, mDBVersion);
	}

	public boolean initialDatabaseHelper(String dbName, String[] tabName, String[] tabSchema){
		return initialDatabaseHelper(dbName, tabName, tabSchema, mDBVersion);
	}

	public boolean initialDatabaseHelper(String dbName, String tabName, String tabSchema, int DBVersion){
		// Wraps the single table and schema into one-element arrays; the private overload takes
		// the version second so its signature differs from the public array-plus-version one.
		return initialDatabaseHelper(dbName, DBVersion, new String[]{tabName}, new String[]{tabSchema});
	}

	public boolean initialDatabaseHelper(String dbName, String[] tabName, String[] tabSchema, int DBVersion){
		return initialDatabaseHelper(dbName, DBVersion, tabName, tabSchema);
	}

	private boolean initialDatabaseHelper(String dbName, int DBVersion, String[] tabName, String[] tabSchema){
		boolean success = false;

		// 設定各參數內容
		mDatabaseName = dbName;
		mTableName = tabName;
		mTableSchema = tabSchema;
		// A version of 0 or less falls back to mDBVersion for mVersion, and the manager then uses
		// its own INITIAL_DB_VERSION, also 10; e.g. DBVersion -1 ends as version 10 in both
		// places.
		mVersion = DBVersion > 0 ? DBVersion : mDBVersion;
		if (DBVersion > 0)
			databaseManager = new DatabaseManager(context, dbName, mTableName, mTableSchema, null, DBVersion);
		else
			databaseManager = new DatabaseManager(context, dbName, mTableName, mTableSchema, null);
		try
		{
			// If opening for writing throws, a readable connection is used instead.
			database = databaseManager.getWritableDatabase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			database = databaseManager.getReadableDatabase();
		}
		// Called by hand so the CREATE statements run on every initialisation, not only when the
		// file is first made; a table added to the schema list then appears in an existing
		// database without a version change, which requires each statement to accept an existing
		// table, as IF NOT EXISTS does.
		databaseManager.onCreate(database);
		success = database == null ? false : true;

		return success;
	}

	/**
	 * 判斷 database 是否已被關閉
	 * @return
	 */
	public boolean isDatabaseClosed(){
		// Also true after closeDB or wipeData, which null the field.
		return database == null || !database.isOpen();
	}

	/** database 連接後 */
	public synchronized void open(){
		// 如目前尚未取得資料庫則申請資料庫
		if (databaseManager == null)
		{
			// Built from the fields set by the last initialDatabaseHelper call; if none ran, the
			// name is null, which SQLiteOpenHelper treats as an in-memory database.
			databaseManager = new DatabaseManager(context, mDatabaseName, mTableName, mTableSchema, null, mVersion);
		}
		// 透過判斷是否為可寫入、讀取資料庫決定
		if (database == null || !database.isOpen())
		{
			// Only a missing or closed connection is replaced; an open read-only connection is
			// kept as it is.
			try
			{
				database = databaseManager.getWritableDatabase();
			}
			catch (Exception e)
			{
				database = databaseManager.getReadableDatabase();
			}
		}
	}

	/**
	 * 透過 query 連接資料庫之 retri data
	 * @param dbName
	 * @param projection
	 * @param where
	 * @param whereArgs
	 * @param groupBy 未使用
	 * @param sortOrder
	 * @return
	 */
	public Cursor query(String dbName, String[] projection, String where, String[] whereArgs, String groupBy, String sortOrder){

		Cursor c = null;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// dbName is what the builder selects from; groupBy is not passed on, so the query always
		// runs with no GROUP BY or HAVING.
		qb.setTables(dbName);

		// Only a null connection triggers reopening here, since a read-only one is enough for
		// reading.
		if (database == null)
		{
			if (databaseManager == null){
				databaseManager = new DatabaseManager(context, mDatabaseName, mTableName, mTableSchema, null, mVersion);
			}
			if ((database = databaseManager.getReadableDatabase()) == null)
			{
				Log.e("DBContentProvider-query", "No readable database.");          // 透過 Log 顯示資料庫狀況
				return null;
			}
		}

		c = qb.query(database, projection, where, whereArgs, null, null, sortOrder);

		// Moving to the first row lets callers read columns straight away; an empty cursor stays
		// before its first row, so callers check getCount. The caller owns the returned cursor and
		// closes it.
		if (c.getCount() > 0){
			c.moveToFirst();
		}

		return c;
	}

	/**
	 * 更新資料庫內容
	 * @param dbName
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @return 回傳更新之筆數；無可寫入之資料庫時回傳 0
	 */
	public int update(String dbName, ContentValues values, String where, String[] whereArgs){
		// 如目前尚未取得資料庫則申請資料庫並且更新內容
		if ((database != null && !database.isReadOnly()) || (database = databaseManager.getWritableDatabase()) != null){
			// Reached either with an existing writable connection or after getWritableDatabase
			// replaced database, including when an open read-only connection was there before.
			return database.update(dbName, values, where, whereArgs);
		}else{                              // 不成功時透過 Log 顯示資料庫狀況
			DratetoLogger.log("DBContentProvider-update", "No writable database.");
		}
		return 0;
	}

	/**
	 * 利用 Transaction 機制完成 update 動作
	 * @param dbName
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @return 回傳更新之筆數；失敗時回傳 0
	 */
	public int updateWithTransaction(String dbName, ContentValues values, String where, String[] whereArgs){
		int result = 0;

		if ((database == null || database.isReadOnly()) && (database = databaseManager.getWritableDatabase()) == null){
			Log.e("DBContentProvider-updateWithTransaction", "No writable database.");
			return 0;
		}

		try
		{
			// If update throws SQLException, setTransactionSuccessful is skipped, so
			// endTransaction rolls the change back and 0 is returned.
			database.beginTransaction();
			result = database.update(dbName, values, where, whereArgs);
			database.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Log.e("MITAKEAPI", "DATABASE UPDATE FAILED!");
		}
		finally
		{
			database.endTransaction();
		}

		return result;
	}

	/** 取得資料庫版本號碼 */
	public static int getDatabaseVersion(){
		return mDBVersion;
	}

	/**
	 * 利用 Transaction 機制完成多資料 insert 動作<br>
	 * 另外，須注意各 dbName 與 nullColumnHack 對應值
	 * @param dbName
	 * @param nullColumnHack
	 * @param values
	 * @return 成功新增之筆數
	 */
	public long insertWithTransaction(String dbName, String nullColumnHack, ArrayList<ContentValues> values){
		long result = 0;

		// 若未指定各參數或 資料庫為可寫入，則無法執行 insert 動作
		if ((database == null || database.isReadOnly()) && (database = databaseManager.getWritableDatabase()) == null){
			Log.e("DBContentProvider", "No wirtable Database..");
			// -1 marks that nothing could be attempted, as opposed to 0 rows inserted; a null or
			// empty list below also gives -1.
			return -1;
		}

		if (values == null || values.size() == 0)
			return -1;

		try
		{
			database.beginTransaction();
			for(int i = 0; i < values.size(); i++){
				// SQLiteDatabase.insert reports a rejected row by returning -1 instead of
				// throwing, so that row is not counted while the others still commit; e.g. three
				// rows with one rejected by a constraint return 2.
				if (database.insert(dbName, nullColumnHack, values.get(i)) != -1){
					result++;
				}
			}
			database.setTransactionSuccessful();

		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Log.e("MITAKEAPI", "DATABASE INSERT EXCEPTION!");
		}
		finally
		{
			database.endTransaction();
		}

		return result;
	}

	/**
	 * 利用 Transaction 機制完成單筆資料 insert 動作<br>
	 * 另外，須注意各 dbName 與 nullColumnHack 對應值
	 * @param dbName
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public long insertWithTransaction(String dbName, String nullColumnHack, ContentValues values){
		// Same as insert but inside a transaction and without the default setup, so the manager
		// must already exist.
		long result = -1;

		// 若未指定各參數或 資料庫為可寫入，則無法執行 insert 動作
		if ((database == null || database.isReadOnly()) && (database = databaseManager.getWritableDatabase()) == null){
			Log.e("DBContentProvider", "No wirtable Database..");
			return -1;
		}

		if (values == null || values.size() == 0)
			return -1;

		try
		{
			database.beginTransaction();
			// Holds the new row id, or -1 when SQLite rejects the row; the transaction is marked
			// successful either way.
			result = database.insert(dbName, nullColumnHack, values);
			database.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Log.e("MITAKEAPI", "DATABASE INSERT EXCEPTION!");
		}
		finally
		{
			database.endTransaction();
		}

		return result;
	}

	/**
	 * 完全比對作業，透過查詢條件 pid groupId 完成刪除
	 * @param dbName 資料庫名稱
	 * @param groupId 對應資料內容之 groupId
	 * @param pid 對應資料內容之 pid
	 */
	public boolean wipeTable(String dbName, String groupId, String pid){
		// Only a null connection is reopened, through getReadableDatabase, which returns a
		// writable connection when one can be opened.
		if (database == null)
			if ((database = databaseManager.getReadableDatabase()) == null)
			{
				Log.e("DBContentProvider-wipeTable", "No readable database.");          // 透過 Log 顯示資料庫狀況
				return false;
			}

		try
		{
			//清空資料內容，但仍保留資料表結構
			database.execSQL("DELETE FROM " + dbName + " Where groupId = ? And pid = ?", new Object[] {groupId, pid});
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 執行指定之 SQL 語法
	 * @param sql SQL statement
	 */
	public boolean wipeTable(String sql){
		if (database == null)
			if ((database = databaseManager.getReadableDatabase()) == null)
			{
				Log.e("DBContentProvider-wipeTable", "No readable database.");          // 透過 Log 顯示資料庫狀況
				return false;
			}

		try
		{
			// Runs any single statement that returns no rows, not only deletes; a SQL error is
			// reported as false.
			database.execSQL(sql);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * DB exception
	 *
	 */
	public class WipeDataException extends WriteAbortedException{

		private static final long serialVersionUID = 1L;

		/**
		 * Passes a null detail exception to WriteAbortedException; as an inner class it needs an
		 * enclosing DatabaseHelper, as in wipeData.
		 */
		public WipeDataException(String s) {
			super(s, null);
		}
	}

	/**
	 * Manager to handle the sqlite functions<br>
	 * Function has been overides
	 *<br>
	 */
	public class DatabaseManager extends SQLiteOpenHelper
	{

		/**
		 * Table names read by onUpgrade and wipeData; null when a constructor without tables was
		 * used.
		 */
		private String[] tbName;
		private String[] sqlStatement;
		private String DATABASE_NAME;
		/**
		 * Version for the constructors that take none; equal to the outer mDBVersion.
		 */
		private static final int INITIAL_DB_VERSION = 10;

		public DatabaseManager(Context context, String dbName, SQLiteDatabase.CursorFactory factory)
		{
			super(context, dbName, factory, INITIAL_DB_VERSION);
			DATABASE_NAME = dbName;
		}

		public DatabaseManager(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int DBVersion)
		{
			super(context, dbName, factory, DBVersion);
			DATABASE_NAME = dbName;
		}

		public DatabaseManager(Context context, String dbName, String tabName, String tabSchema, SQLiteDatabase.CursorFactory factory)
		{
			super(context, dbName, factory, INITIAL_DB_VERSION);
			DATABASE_NAME = dbName;
			this.sqlStatement = new String[] {tabSchema};
			tbName = new String[] {tabName};
		}

		public DatabaseManager(Context context, String dbName, String tabName, String tabSchema, SQLiteDatabase.CursorFactory factory, int DBVersion)
		{
			super(context, dbName, factory, DBVersion);
			DATABASE_NAME = dbName;
			this.sqlStatement = new String[] {tabSchema};
			tbName = new String[] {tabName};
		}

		public DatabaseManager(Context context, String dbName, String[] tabName, String[] tabSchema, SQLiteDatabase.CursorFactory factory)
		{
			super(context, dbName, factory, INITIAL_DB_VERSION);
			DATABASE_NAME = dbName;
			this.sqlStatement = tabSchema;
			tbName = tabName;
		}

		public DatabaseManager(Context context, String dbName, String[] tabName, String[] tabSchema, SQLiteDatabase.CursorFactory factory, int DBVersion)
		{
			super(context, dbName, factory, DBVersion);
			DATABASE_NAME = dbName;
			this.sqlStatement = tabSchema;
			tbName = tabName;
		}

		private void dropTables()
		{
			for(int i = 0; i < tbName.length; i++)
			{
				String tabName = tbName[i];
				database.execSQL("DROP TABLE IF EXISTS " + tabName);
			}
		}

		/**
		 * 依序執行各資料表之建立語法
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs the statements in array order, so a table that a later statement refers to must
			// be created earlier.
			for(int i = 0; i < sqlStatement.length; i ++)
			{
				db.execSQL(sqlStatement[i]);
			}
		}

		/**
		 * DB 升降版
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// A manager with no table names skips the whole upgrade, including re-running
			// onCreate.
			if(tbName == null || tbName.length == 0)
				return;

			if(callbackHandler == null){
				// Without a callback, only an upgrade whose target version is 2 does anything
				// extra: for product ids FEA and FE1 it drops these tables so onCreate below
				// rebuilds them empty, and TB_STOCK_TTS comes back only if its statement is in the
				// schema list.
				if (newVersion == 2)
				{
					// FEA、FE1 產品刪除舊資料表後重新產生
					String prefix = CommonInfo.prodID;
					if (prefix.equals("FEA") || prefix.equals("FE1"))
					{
						db.execSQL("DROP TABLE IF EXISTS TB_STOCK_PROFIT");
						db.execSQL("DROP TABLE IF EXISTS TB_STOCK_TTS");
					}
				}
			}else{
				callbackHandler.onUpgradeDatabase(db, oldVersion, newVersion);
			}

			// Re-runs every CREATE statement after the upgrade step, so tables dropped above or by
			// the callback are rebuilt.
			onCreate(db);
		}

		/**
		 * 清空已產生之資料表內容
		 * @throws WipeDataException
		 */
		public void wipeData() throws WipeDataException{
			// Deletes every row of each known table but keeps the tables; closing this connection
			// and clearing the outer database field makes the helper's next call open a new one.
			SQLiteDatabase db = getWritableDatabase();
			if(db == null)
				throw new WipeDataException("No writable database can be wipe.");

			//清空資料內容，但仍保留資料表結構
			if (tbName != null)
			{
				for (String tabName : tbName)
				{
					db.execSQL("DELETE FROM " + tabName + ";");
				}
			}
			db.close();
			database = null;
		}
	}

}
