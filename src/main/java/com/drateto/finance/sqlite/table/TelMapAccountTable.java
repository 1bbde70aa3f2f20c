/*
 * Stores Tel and Account text pairs in one SQLite table keyed on both columns, using the helper
 * held by the SQLiteTable base class. addValue, getValue, deleteValue and clear each open a
 * database and close it before returning, and they log failures instead of throwing. The bulk
 * paths work on Hashtable maps: insertRecords writes maps built by asContentValues, which passes
 * values through CryptUtil.encString, and getRecord reads a cursor back into a Tel-to-Account
 * Hashtable.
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

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TelMapAccountTable extends SQLiteTable {

	public static final String TABLE_NAME = "TelMapAccountTable";

	public static final String COLUMN_TEL = "Tel";
	public static final String COLUMN_ACCOUNT = "Account";
	private static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS "+TABLE_NAME + " ("
			+ COLUMN_TEL + " TEXT NOT NULL, "
			+ COLUMN_ACCOUNT+ " TEXT NOT NULL, PRIMARY KEY ("
			+ COLUMN_TEL + ", "
			+ COLUMN_ACCOUNT+ ")"
			+ ");";

	/**
	 * Static, so every instance shares it: once any instance opens successfully, open on every
	 * instance returns true without calling super.open again.
	 */
	static private boolean isOpened = false;

	// Log 標籤：建構時傳入的資料表名稱
	private final String tag;

	public TelMapAccountTable(SQLiteOpenHelper helper, String tableName, int tableVersion){
		super(helper, tableName, tableVersion);
		this.tag = tableName;
	}

	/**
	 * Inserts each Hashtable in its own transaction, so a failing row is logged and skipped while
	 * the other rows stay committed. Returns the row id from the last insert attempted, which is
	 * -1 if that insert failed, and returns -1 for an empty list.
	 */
	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> list){
		long t = -1;
		int pos = 0;
		for(pos=0; pos<list.size(); pos++){
			ContentValues values = asContentValues((Hashtable)list.get(pos));
			try{
				db.beginTransaction();
				t = db.insert(getTableName(), null, values);
				db.setTransactionSuccessful();
			}catch (SQLException e) {
				e.printStackTrace();
				if(Logger.getDebug())
					Logger.debug(getTableName() + " table insert encrypt data exception!");
			}finally{
				db.endTransaction();
			}
		}

		return t;
	}

	/**
	 * Deletes any existing row for tel before inserting, so after a success one Tel maps to one
	 * Account even though the key covers both columns. getValue and deleteValue each open and
	 * close their own database before this method opens its own. Returns true when insert gives a
	 * row id of 0 or more.
	 */
	public boolean addValue(String tel, String account){
		if(getValue(tel)!=null)
			deleteValue(tel);

		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_TEL, tel);
			values.put(COLUMN_ACCOUNT, account);

			long t = db.insert(getTableName(), null, values);
			if(t>=0){
				return true;
			}else{
				return false;
			}
		}catch (Exception e) {
			Log.e(tag, "TelMapAccountTable.setValue exception", e);
			return false;
		}finally{
			if(db!=null)
				db.close();
		}
	}

	public String getValue(String tel){
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = helper.getReadableDatabase();
			c = db.rawQuery("SELECT "
					+ COLUMN_ACCOUNT
					+ " FROM "+getTableName()+" WHERE "+COLUMN_TEL+" = ? ", new String[]{tel});
			// moveToFirst is false when no row matches, so an unknown tel gives null.
			if(c!=null && c.moveToFirst()){
				return c.getString(0);
			}else{
				return null;
			}
		}catch(Exception e){
			Log.e(tag, "TelMapAccountTable.getValue exception", e);
			return null;
		}finally{
			if(c!=null)
				c.close();
			if(db!=null)
				db.close();
		}
	}

	public boolean deleteValue(String tel){
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			int t = db.delete(getTableName(), COLUMN_TEL + " = ?", new String[]{tel});
			// delete returns a row count, which is never negative, so this returns true whenever
			// no exception is thrown, including when no row matched.
			if(t>=0){
				return true;
			}else{
				return false;
			}
		}catch (Exception e) {
			Log.e(tag, "TelMapAccountTable.deleteValue exception", e);
			return false;
		}finally{
			if(db!=null)
				db.close();
		}
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {

		Log.i(tag, tag+" "+"TABLE TelMapAccountTable onCreate");

		try{
			db.execSQL(CREATE_TABLE);
			return true;
		}catch(Exception e){
			Log.e(tag, "TelMapAccountTable.onCreate exception", e);
			return false;
		}
	}

	/**
	 * Only logs the two versions and reports success; the schema is left unchanged.
	 */
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(tag, tag + " TABLE TelMapAccountTable onUpgrade oldVersion="+oldVersion + " newVersion="+newVersion);
		return true;
	}

	/**
	 * For oldVersion 0 the table is dropped and recreated empty. Otherwise the table is renamed
	 * first, so that the IF NOT EXISTS create in onCreate builds a fresh table. Tel and Account
	 * are then copied across and the temporary table is dropped.
	 */
	private void transferOldTableToNewTable(SQLiteDatabase db, int oldVersion){
		if(oldVersion == 0) {
			db.execSQL("DROP TABLE TelMapAccountTable");
			onCreate(db);
		}else {
			String tmpName = "TMP_TelMapAccountTable";
			db.execSQL("ALTER TABLE TelMapAccountTable RENAME TO " + tmpName);
			//create new table
			onCreate(db);

			db.execSQL("INSERT INTO TelMapAccountTable("
					+ COLUMN_TEL + " , "
					+ COLUMN_ACCOUNT
					+ " ) "
					+ "SELECT "
					+ COLUMN_TEL + " , "
					+ COLUMN_ACCOUNT
					+ " FROM " + tmpName
			);

			db.execSQL("DROP TABLE " + tmpName);
		}
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		// When countRows returns -1 the table is created; any other result runs
		// convertTableDataEncrypt on the existing table.
		if(countRows(db, getTableName()) == -1) {
			onCreate(db);
		}else {
			convertTableDataEncrypt(db);
		}
		return true;
	}

	@Override
	public Object getRecord(Cursor cursor) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		if(cursor!=null && cursor.moveToFirst()){
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				// If a Tel repeats across rows, the map keeps only the Account of the last such
				// row.
				ht.put(cursor.getString(cursor.getColumnIndex(COLUMN_TEL)), cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT)));
				cursor.moveToNext();
			}
		}
		return ht;
	}

	public ContentValues asContentValues(Object obj) {
		ContentValues values = new ContentValues();
		if(obj==null)
			return values;
		Hashtable<String, String> ht = (Hashtable<String, String>)obj;
		ContentValues cv = new ContentValues();
		// Every entry writes the same two keys, so with several entries only the last entry's pair
		// stays in cv. An empty map gives empty values.
		for (Map.Entry<String, String> entry : ht.entrySet()) {
			String key	= entry.getKey();
			String value= entry.getValue();
			cv.put(COLUMN_TEL, CryptUtil.encString(key));
			cv.put(COLUMN_ACCOUNT, CryptUtil.encString(value));
		}
		return cv;
	}

	public void clear(){
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			db.delete(getTableName(), null, null);
		}catch (Exception e) {
			Log.e(tag, "TelMapAccountTable.clear exception", e);
		}finally{
			if(db!=null)
				db.close();
		}
	}

	@Override
	public boolean open() {
		if(isOpened)
			return true;
		else
			return (isOpened = super.open());
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
