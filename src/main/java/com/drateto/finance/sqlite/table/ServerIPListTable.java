/*
 * Stores server entries in TB_SERVERIP_LIST, each a PID with a server type and an IP, and maps
 * rows to and from ServerIP objects. insert(ServerIP) and insertMultiple skip any entry whose PID,
 * IP and TYPE all match an existing row, checked through hasRecord on the same connection.
 * insert(String, String, String) only wraps its arguments in a ServerIP first. query and getRecord
 * read full rows back into ServerIP objects. clear, query, hasRecord(String), insert and
 * insertMultiple get their own connection from helper and close it, while hasRecord(db, ...) and
 * the SQLiteTable callbacks leave the caller's connection open.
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
import com.drateto.finance.sqlite.record.ServerIP;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>TB_SERVERIP_LIST表</p>
 * <p>此表用來存放各PID的伺服器類型與IP</p>
 */
public class ServerIPListTable extends SQLiteTable {
	/**TB_SERVERIP_LIST表的表名*/
	public static final String TABLE_NAME = "TB_SERVERIP_LIST";
	/**TB_SERVERIP_LIST表TYPE欄位*/
	public static final String COLUMN_SERVER_TYPE = "TYPE";
	public static final String COLUMN_PID = "PID";
	public static final String COLUMN_SERVER_IP = "IP";
	
	/**
	 * These positions follow the column order in CREATE_TABLE (_id, PID, TYPE, IP), so they line
	 * up with a cursor that selects all columns.
	 */
	public static final int IDX_ID = 0;
	public static final int IDX_PID = 1;
	public static final int IDX_TYPE = 2;
	public static final int IDX_IP = 3;
	
	/**建立表格的字串*/
	private static final String CREATE_TABLE ="CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
			" (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_PID + " TEXT NOT NULL, " +
			COLUMN_SERVER_TYPE + " TEXT NOT NULL, " +
			COLUMN_SERVER_IP + " TEXT NOT NULL);";
	
	/**紀錄資料表是否open過的Flag*/
	private static boolean isOpened = false;
	
	/**
	 * 根據傳入的SQLiteOpenHelper, 產生係數介面
	 * @param helper
	 * @param tableName
	 * @param newVersion
	 */
	public ServerIPListTable(SQLiteOpenHelper helper, String tableName, int newVersion) {
		super(helper, tableName, newVersion);
	}

	/**將Object物件轉型為ServerIP，並將內部的資料打包成ContentValues物件*/
	public ContentValues asContentValues(Object object) {
		ContentValues value = new ContentValues();
		if(object == null){
			return value;
		}
		// Any non-null object other than a ServerIP throws ClassCastException.
		ServerIP item = (ServerIP) object;
		ContentValues records = new ContentValues();
		records.put(COLUMN_PID, item.getpId());
		records.put(COLUMN_SERVER_TYPE, item.getType());
		records.put(COLUMN_SERVER_IP, item.getIp());
		return records;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		long rowId = -1;
		int size = records.size();
		for (int i = 0; i < size; i++) {
			// The cast runs outside the try, so a non-ServerIP record throws out of the loop
			// instead of being logged and skipped.
			ContentValues values = asContentValues((ServerIP) records.get(i));
			try {
				db.beginTransaction();
				rowId = db.insert(TABLE_NAME, null, values);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if(Logger.getDebug()){
					Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
				}
			}finally {
				db.endTransaction();
			}
		}
		// Holds the last record's rowId: -1 for an empty list or when that last insert failed.
		return rowId;
	}

	/**清除資料表裡面的所有資料*/
	public boolean clear() {
		SQLiteDatabase db = null;
		boolean isClear = true;
		try {
			db = helper.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(tableName, "ServerIPListTable.clear exception", e);
			// Any failure in getting the connection or deleting turns the result to false.
			isClear = false;
		}finally {
			if(db != null){
				db.close();
			}
		}
		return isClear;
	}
	
	/**資料表已存在時轉換其資料，否則建立資料表*/
	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		int count = countRows(db, TABLE_NAME);
		// Any value other than -1 converts the existing data; -1 creates the table instead. True
		// is returned in both cases.
		if(count != -1){
			convertTableDataEncrypt(db);
		}else{
			onCreate(db);
		}
		return true;
	}

	/**
	 * 檢查此PID是否存在於資料表裡面
	 * @param id
	 * @return 如果存在此PID則回傳true , 否則回傳false
	 */
	public boolean hasRecord(String id){
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// The PID is bound as a parameter. finally closes db after this result has been
			// computed.
			return hasRecord(db, COLUMN_PID + " = " + "? ", new String[] {id});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(db != null){
				db.close();
			}
		}
		return false;
	}
	
	public boolean insert(String pId, String ip, String type) {
		ServerIP serverIP = new ServerIP();
		serverIP.setIp(ip);
		serverIP.setpId(pId);
		serverIP.setType(type);
		return insert(serverIP);
	}

	/**
	 * Elements must be ServerIP instances even though the list holds DataCrypt; any other type
	 * ends the loop with false.
	 */
	public boolean insertMultiple(ArrayList<DataCrypt> records) {
		SQLiteDatabase db = null;
		try {
			// Getting the connection in its own try keeps the finally below from ever seeing a
			// null db.
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(tableName, "ServerIPListTable.insertMultiple exception", e);
			return false;
		}
		try {
			for (int i = 0; i < records.size(); i++) {
				ServerIP record = (ServerIP) records.get(i);
				String selection = COLUMN_PID + "=? AND "
						+ COLUMN_SERVER_IP + "=? AND "
						+ COLUMN_SERVER_TYPE + "=?";
				String[] selectionArgs = { record.getpId(),
						record.getIp(), record.getType() };
				// The check runs on the same connection, so a duplicate later in the same list is
				// skipped. For example, two identical entries insert only one row.
				boolean isContain = hasRecord(db, selection, selectionArgs);
				if(!isContain){
					ContentValues values = new ContentValues();
					values.put(COLUMN_PID, record.getpId());
					values.put(COLUMN_SERVER_TYPE, record.getType());
					values.put(COLUMN_SERVER_IP,
							record.getIp());
					// No transaction wraps the loop, so rows inserted before an exception stay in
					// the table. A -1 result from insert is not checked, so true is still
					// returned.
					db.insert(TABLE_NAME, null,
							values);
				}
			}
		} catch (Exception e) {
			Log.e(tableName, "ServerIPListTable.insertMultiple exception", e);
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	
	@Override
	public boolean onCreate(SQLiteDatabase db) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
		try {
			db.execSQL(CREATE_TABLE);
		} catch (Exception e) {
			Log.e(tableName, "ServerIPListTable.onCreate exception", e);
			return false;
		}
		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs and reports success, leaving the schema unchanged.
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion +" newVersion=" + newVersion);
		return true;
	}
	
	@Override
	public boolean open() {
		//只需要成功open一次
		if(isOpened){
			return true;
		}
		isOpened = super.open();
		return isOpened;
	}
	
	/**
	 * 根據傳入的參數進行選擇是ServerIPList Table裡面的資料
	 * @param selection 選擇的欄位
	 * @param selectionArgs 選擇的內容(等號或like右邊的東西)
	 * @return 資料的阿列，發生錯誤無資料均會回傳null
	 */
	public ArrayList<DataCrypt> query(String selection, String[] selectionArgs){
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Null columns select every column, which getRecord needs because it reads _id as
			// well.
			cursor = builder.query(db, null, selection, selectionArgs, null, null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					ArrayList<DataCrypt> res = new ArrayList<DataCrypt>();
					int count = cursor.getCount();
					// Walks exactly getCount() rows, building one ServerIP per row. The list holds
					// plain objects, so it stays valid after the cursor closes in finally.
					for (int i = 0; i < count; i++) {
						ServerIP item = getRecord(cursor);
						res.add(item);
						cursor.moveToNext();
					}
					return res;
				}
			}
		} catch (Exception e) {
			Log.e(tableName, "ServerIPListTable.query exception", e);
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return null;
	}

	@Override
	public ServerIP getRecord(Cursor cursor) {
		ServerIP serverIP = new ServerIP();
		// Each column is found by name, so the cursor must contain _id, PID, TYPE and IP.
		serverIP.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		serverIP.setpId(cursor.getString(cursor.getColumnIndex(COLUMN_PID)));
		serverIP.setType(cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_TYPE)));
		serverIP.setIp(cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_IP)));
		return serverIP;
	}
	
	/**
	 * <p>如果該PID、TYPE和IP不存在於此資料表裡面的話，則將其新增到資料表裡</p>
	 * @param serverIP 伺服器的資料
	 * @return 發生錯誤則回傳false, 否則回傳true
	 */
	public boolean insert(ServerIP serverIP){
		SQLiteDatabase db = null;
		boolean isSuccess = true;
		try {
			// Getting the connection in its own try means the finally below always has a non-null
			// db to end and close.
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(tableName, "ServerIPListTable.insertMultiple exception", e);
			isSuccess = false;
			return isSuccess;
		}
		try {
			// The transaction is marked successful only when a row is actually inserted. When the
			// row already exists or serverIP is null, endTransaction rolls back an empty
			// transaction and true is still returned.
			db.beginTransaction();
			if(serverIP != null){
				String selection = COLUMN_PID + "=? AND "
						+ COLUMN_SERVER_IP + "=? AND "
						+ COLUMN_SERVER_TYPE + "=?";
				String[] selectionArgs = { serverIP.getpId(),
						serverIP.getIp(), serverIP.getType() };
				// The existence check and the insert share one connection and one transaction.
				boolean isContain = hasRecord(db, selection, selectionArgs);
				if(!isContain){
					ContentValues values = new ContentValues();
					values.put(COLUMN_PID, serverIP.getpId());
					values.put(COLUMN_SERVER_TYPE, serverIP.getType());
					values.put(COLUMN_SERVER_IP,
							serverIP.getIp());
					db.insert(TABLE_NAME, null,
							values);
					db.setTransactionSuccessful();
				}
			}
		} catch (Exception e) {
			Log.e(tableName, "ServerIPListTable.insertMultiple exception", e);
			isSuccess = false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return isSuccess;
	}
	
	/**
	 * <p>判斷此資料庫裡面是否有選取條件內的資料</p>
	 * @param db 欲取用的資料表的SQLiteDatabase
	 * @param selection 選取sql，類似where叫什麼和where右邊放的東西 
	 * @param selectionArgs 帶入的where裡面語法的代入值
	 * @return 如果有資料的話則回傳true , 否則回傳false
	 */
	public boolean hasRecord(SQLiteDatabase db, String selection, String[] selectionArgs){
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		Cursor cursor = null;
		try {
			// Does not close db, whose owner is the caller. Any matching row gives true; an error
			// is logged and gives false, so insert and insertMultiple then go on to insert the
			// entry.
			cursor = builder.query(db, null, selection, selectionArgs, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				return true;
			}
		} catch (Exception e) {
			Log.e(tableName, "ServerIPListTable.hasRecord exception", e);
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
