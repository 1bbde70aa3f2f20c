/*
 * Keeps one SQLite row per PID/UID pair in table CA, holding a CN, password, expiration date,
 * serial, private-key blob and type. Most public methods open a writable database from the shared
 * helper, do one statement and close it in a finally block, while query and queryALL work on a
 * database the caller supplies and return a cursor already on its first row, or null. The insert
 * and ClearALL methods use query to decide whether the row exists. Bulk records travel as maps,
 * through asContentValues on the way in and getRecord on the way out, and onCreate, onUpgrade and
 * encryptedUpdate manage the schema.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CATable extends SQLiteTable
{
	public static final String TABLE_NAME = "CA";

	public static final String COLUMN_PID = "PID";
	public static final String COLUMN_UID = "UID";
	public static final String COLUMN_CN = "CA_CN";
	public static final String COLUMN_PASSWORD = "CA_PASSWORD";
	public static final String COLUMN_EXPIRATION_DATE = "CA_EXPIRATION_DATE";
	public static final String COLUMN_SERIAL = "CA_SERIAL";
	public static final String COLUMN_PRIVATE_KEY = "CA_PRIVATE_KEY";
	public static final String COLUMN_TYPE = "CA_TYPE";

	/**
	 * Static, so one flag is shared by every CATable instance: after any instance opens
	 * successfully, open() on the others returns true without calling the superclass.
	 */
	private static boolean isOpened = false;
	
	//CA類型: TWCA、FSCA
	public static final String CATYPE_TWCA = "TWCA";
	public static final String CATYPE_FSCA = "FSCA";

	/**
	 * CA Table SQL
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
			TABLE_NAME +
			" (" +
			COLUMN_PID + " TEXT NOT NULL" +
			", " +
			COLUMN_UID + " TEXT NOT NULL" +
			", " +
			COLUMN_CN + " TEXT" +
			", " +
			COLUMN_PASSWORD + " TEXT" +
			", " +
			COLUMN_EXPIRATION_DATE + " TEXT" +
			", " +
			COLUMN_SERIAL + " TEXT" +
			", " +
			COLUMN_PRIVATE_KEY + " BLOB" +
			", " +
			COLUMN_TYPE + " TEXT" +
			", " +
			"PRIMARY KEY (" + COLUMN_PID + ", " + COLUMN_UID + ")" +
			");";


	public CATable(SQLiteOpenHelper helper, String tableName, int version)
	{
		super(helper, tableName, version);
	}

	private void transferOldTableToNewTable(SQLiteDatabase db, int oldVersion, int newVersion, int versionInt)
	{
		StringBuilder sql;
		if (versionInt == 0)
		{
			// With versionInt of 0 the old rows are discarded and the table is rebuilt empty.
			db.execSQL("DROP TABLE " + TABLE_NAME);

			onCreate(db);
		}
		else
		{
			// The rows are kept by renaming CA to TMP_CA, recreating CA from CREATE_TABLE, copying
			// the eight columns across and then dropping the temporary table, in that order, so
			// the data always lives in one of the two tables.
			String tmpTabelName = "TMP" + "_" + TABLE_NAME;
			
			sql = new StringBuilder();
			sql.append("ALTER TABLE ");
			sql.append(TABLE_NAME);
			sql.append(" RENAME TO ");
			sql.append(tmpTabelName);
			db.execSQL(sql.toString());

			onCreate(db);

			sql = new StringBuilder();
			sql.append("INSERT INTO ");
			sql.append(TABLE_NAME);
			sql.append("(");
			sql.append(" PID , UID , CA_CN , CA_PASSWORD , CA_EXPIRATION_DATE , CA_SERIAL , CA_PRIVATE_KEY , CA_TYPE");
			sql.append(" ) ");

			sql.append(" SELECT ");
			sql.append(" PID , UID , CA_CN , CA_PASSWORD , ");
			sql.append(" CA_EXPIRATION_DATE , CA_SERIAL , ");
			sql.append(" CA_PRIVATE_KEY , CA_TYPE ");			
			sql.append(" FROM ");
			sql.append(tmpTabelName);
			db.execSQL(sql.toString());

			sql = new StringBuilder();
			sql.append("DROP TABLE ");
			sql.append(tmpTabelName);
			db.execSQL(sql.toString());
		}
	}

	/**
	 * Blanks every column except PID and UID on an existing row (private key set to NULL) and
	 * returns false when no row matches, since query then returns null and no update runs.
	 */
	public boolean ClearALL(String pid, String uid)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean isSuccess = false;

		try
		{
			db = this.helper.getWritableDatabase();
			cursor = query(db, pid, uid);

			if (cursor != null)
			{
				ContentValues values = new ContentValues();
				values.put(COLUMN_PID, pid);
				values.put(COLUMN_UID, uid);
				values.put(COLUMN_CN, "");
				values.put(COLUMN_PASSWORD, "");
				values.put(COLUMN_EXPIRATION_DATE, "");
				values.put(COLUMN_SERIAL, "");
				values.putNull(COLUMN_PRIVATE_KEY);
				values.put(COLUMN_TYPE, "");
				
				long ret = db.update(TABLE_NAME, values, "PID = ? AND UID = ?", new String[] {pid, uid});
				
				isSuccess = ret > 0;
			}
		}
		catch(Exception ex)
		{
			Log.e(this.tableName, "CATable.insert exception", ex);
		}
		finally
		{
			if (cursor != null)			
				cursor.close();
			
			if (db != null)			
				db.close();
		}

		return isSuccess;
	}

	/**
	 * A null record gives an empty ContentValues. Otherwise each map entry is copied under its own
	 * key: the CA_PRIVATE_KEY value must be a byte[] and goes through CryptUtil.encByte, and every
	 * other value must be a String and goes through CryptUtil.encString, so a wrong value type
	 * throws ClassCastException.
	 */
	public ContentValues asContentValues(Object record)
	{
		ContentValues values = new ContentValues();

		if (record == null)
			return values;

		Map map = (Map)record;

		ContentValues cv = new ContentValues();
		Iterator iterator = map.entrySet().iterator();

		while (iterator.hasNext())
		{
			Map.Entry  me = (Map.Entry) iterator.next();

			String key = (String) me.getKey();

			if(key.equals(COLUMN_PRIVATE_KEY))// byte[]
			{
				byte[] value = (byte[]) me.getValue();
	
				byte[] encValue = CryptUtil.encByte(value);
				
				cv.put(key, encValue);
			}
			else
			{
				String value = (String) me.getValue();
	
				String encValue = CryptUtil.encString(value);
				
				cv.put(key, encValue);
			}
		}

		return cv;
	}

	/**
	 * Each record is inserted in its own transaction, so earlier rows stay committed if a later
	 * one fails. The result is only the last insert's return value: with three records where the
	 * third fails, it is -1 even though two rows were written, and an empty list also gives -1.
	 */
	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records)
	{
		long insertRecords = -1;

		final int listSize = records.size();

		for (int i = 0 ; i < listSize ; i++)
		{
			ContentValues cv = asContentValues((Map)records.get(i));

			try
			{
				db.beginTransaction();
				
				insertRecords = db.insert(TABLE_NAME, null, cv);
				db.setTransactionSuccessful();
			}
			catch(SQLException e)
			{
				e.printStackTrace();

				// Android's db.insert reports most failures by returning -1 rather than throwing,
				// so this branch catches only the SQLExceptions that do escape.
				if(Logger.getDebug())
				{
					Logger.debug("CA table insert encrypt data exception!");
				}
			}
			finally
			{
				db.endTransaction();
			}
		}

		return insertRecords;
	}

	public void clear()
	{
		SQLiteDatabase db = null;
		
		try
		{
			db = this.helper.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
		}
		catch(Exception ex)
		{
			Log.e(this.tableName, "CATable.clear exception", ex);
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}

	public void delete(String pid, String uid)
	{
		SQLiteDatabase db = null;
		
		try
		{
			db = this.helper.getWritableDatabase();
			db.delete(TABLE_NAME, "PID = ? AND UID = ?", new String[] {
				pid, uid
			});
		}
		catch (Exception ex)
		{
			Log.e(this.tableName, "CATable.delete exception", ex);
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}

	/**
	 * A countRows result of -1 is taken to mean the table cannot be read, so it is created.
	 * Otherwise the existing rows go to convertTableDataEncrypt. The method returns true on both
	 * paths.
	 */
	@Override
	public boolean encryptedUpdate(SQLiteDatabase db)
	{
		if (countRows(db, TABLE_NAME) != -1)
		{
			convertTableDataEncrypt(db);
		}
		else
		{
			onCreate(db);
		}

		return true;
	}

	/**
	 * These getters look columns up by name on a cursor the caller has already positioned, for
	 * example one returned by query.
	 */
	public String getColumn_CN(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndex(COLUMN_CN));
	}

	public String getColumn_ExpirationDate(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndex(COLUMN_EXPIRATION_DATE));
	}

	public String getColumn_PID(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndex(COLUMN_PID));
	}

	public String getColumn_Password(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndex(COLUMN_PASSWORD));
	}

	public byte[] getColumn_PrivateKey(Cursor cursor)
	{
		return cursor.getBlob(cursor.getColumnIndex(COLUMN_PRIVATE_KEY));
	}

	public String getColumn_Serial(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL));
	}

	public String getColumn_UID(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndex(COLUMN_UID));
	}
	
	public String getColumn_Type(Cursor cursor)
	{
		return cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
	}
	
	/**
	 * Builds a HashMap with all eight columns keyed by their column names, the private key as
	 * byte[] and the rest as String, which is the map shape asContentValues accepts.
	 */
	@Override
	public Object getRecord(Cursor c)
	{
		Object object = new HashMap();

		Map map = (Map)object;

		map.put(COLUMN_PID,  c.getString(c.getColumnIndex(COLUMN_PID)));
		map.put(COLUMN_UID, c.getString(c.getColumnIndex(COLUMN_UID)));
		map.put(COLUMN_CN, c.getString(c.getColumnIndex(COLUMN_CN)));
		map.put(COLUMN_PASSWORD, c.getString(c.getColumnIndex(COLUMN_PASSWORD)));
		map.put(COLUMN_EXPIRATION_DATE, c.getString(c.getColumnIndex(COLUMN_EXPIRATION_DATE)));
		map.put(COLUMN_SERIAL, c.getString(c.getColumnIndex(COLUMN_SERIAL)));
		map.put(COLUMN_PRIVATE_KEY, c.getBlob(c.getColumnIndex(COLUMN_PRIVATE_KEY)));
		map.put(COLUMN_TYPE, c.getString(c.getColumnIndex(COLUMN_TYPE)));

		return object;
	}
	
	/**
	 * Works as an upsert. When query finds the (PID, UID) row it updates all columns and succeeds
	 * if at least one row changed. Otherwise it inserts, and success means a row ID of 0 or more,
	 * since db.insert returns -1 on failure.
	 */
	public boolean insert(String pid, String uid, String cn, String password, String expiration_date, String serial, byte[] private_key, String type)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean isSuccess = false;

		try
		{
			db = this.helper.getWritableDatabase();
			
			cursor = query(db, pid, uid);

			ContentValues values = new ContentValues();
			values.put(COLUMN_PID, pid);
			values.put(COLUMN_UID, uid);
			values.put(COLUMN_CN, cn);
			values.put(COLUMN_PASSWORD, password);
			values.put(COLUMN_EXPIRATION_DATE, expiration_date);
			values.put(COLUMN_SERIAL, serial);
			values.put(COLUMN_PRIVATE_KEY, private_key);
			values.put(COLUMN_TYPE, type);
			
			long ret;
			
			if(cursor == null)
			{
				ret = db.insert(TABLE_NAME, null, values);
				
				isSuccess = ret >= 0;
			}
			else
			{
				long ret2 = db.update(TABLE_NAME, values, "PID = ? AND UID = ?", new String[] {pid, uid});
								
				isSuccess = ret2 > 0;
			}
		}
		catch(Exception ex)
		{
			Log.e(this.tableName, "CATable.insert exception", ex);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			
			if (db != null)
				db.close();
		}

		return isSuccess;
	}

	/**
	 * Returns false only when execSQL throws; the table already existing is not a failure.
	 */
	@Override
	public boolean onCreate(SQLiteDatabase db)
	{
		boolean isSuccess = true;		
		
		Log.i(this.tableName, this.tableName + " TABLE " + TABLE_NAME + " onCreate");
		
		try
		{
			db.execSQL(CREATE_TABLE);
		}
		catch(Exception ex)
		{
			Log.e(this.tableName, "CATable.onCreate exception", ex);
			
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Databases older than version 11 get the CA_TYPE column. If the column already exists the
	 * ALTER throws, the exception is logged and the method still returns true, as it does on every
	 * path.
	 */
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		boolean ret = true;
		
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);		
		
		if(oldVersion < 11)
		{
			try
			{
		    	db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TYPE + " TEXT ;");
			}
			catch(Exception ex)
			{
				Log.e(tableName, "CATable.onUpgrade exception", ex);
			}
		}
		
		return ret;
	}

	/**
	 * A failed super.open() leaves isOpened false, so the next call tries again.
	 */
	@Override
	public boolean open()
	{
		if(isOpened)
		{
			return true;
		}		
		else
		{
			isOpened = super.open();
			
			return isOpened;
		}
	}

	/**
	 * Returns the cursor positioned on the matching row, or null when no row matches or the query
	 * throws. An empty cursor is closed here, so a non-null result is open and the caller must
	 * close it.
	 */
	public Cursor query(SQLiteDatabase db, String pid, String uid)
	{
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);

		Cursor cursor = null;

		try
		{
			cursor = builder.query(db, null, "PID = ? AND UID = ?", new String[] {
				pid, uid
			}, null, null, null);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					return cursor;
				}

				if (cursor != null)
					cursor.close();

				return null;
			}
		}
		catch (Exception e)
		{
			Log.e(this.tableName, "CATable.query exception", e);
		}

		return null;
	}
	
	/**
	 * Same contract as query but over the whole table: null for an empty table or an error,
	 * otherwise an open cursor on the first row.
	 */
	public Cursor queryALL(SQLiteDatabase db)
	{
		Cursor cursor = null;

		try
		{
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					return cursor;
				}

				if (cursor != null)
					cursor.close();

				return null;
			}
		}
		catch (Exception e)
		{
			Log.e(this.tableName, "CATable.queryALL exception", e);
		}

		return null;
	}

	/**
	 * Rewrites only the private key and password. PID and UID are put back with the same values
	 * they are matched on, other columns keep their values, and success requires an existing row.
	 */
	public boolean updatePwd(String pid, String uid, byte[] privateKey, String password)
	{
		boolean isSuccess = false;
		SQLiteDatabase db = null;

		try
		{
			db = this.helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(COLUMN_PID, pid);
			values.put(COLUMN_UID, uid);
			values.put(COLUMN_PRIVATE_KEY, privateKey);
			values.put(COLUMN_PASSWORD, password);
			
			// Affects at most one row because (PID, UID) is the primary key, so a zero count means
			// no such row exists.
			long ret = db.update(TABLE_NAME, values, "PID = ? AND UID = ?", new String[] {pid, uid});
			isSuccess = ret > 0;
						
			return isSuccess;
		}
		catch(Exception ex)
		{
			Log.e(this.tableName, "CATable.updatePwd exception", ex);

			return false;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
	}	
	
	@Override
	public String getTableName()
	{
		return TABLE_NAME;	
	}
}
