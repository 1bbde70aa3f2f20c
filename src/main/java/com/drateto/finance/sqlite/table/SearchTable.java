/*
 * Keeps a SEARCH table of IDName strings, each with a Count of how many times it was searched, on
 * top of SQLiteTable. insert first reads the current value through getCount, then adds a row with
 * Count 1 or rewrites the row to count + 1. query returns a cursor over prefix matches, optionally
 * highest count first. asContentValues, insertRecords and getRecord pass rows as two-element
 * Object[] arrays {IDName, Count}, and asContentValues encrypts through CryptUtil. getCount,
 * insert and clear open and close their own connection from helper, while query and the
 * SQLiteTable callbacks use the connection the caller passes in.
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

import java.util.Hashtable;
import java.util.List;

/**
 * 搜尋表，記錄搜尋過的IDName以及被搜尋的次數
 */
public class SearchTable extends SQLiteTable {
	/**搜尋表的表名字串*/
	public static final String TABLE_NAME = "SEARCH";
	/**搜尋表的資料表IDName欄位*/
	public static final String COLUMN_IDNAME = "IDName";
	/**搜尋表的資料表Count欄位*/
	public static final String COLUMN_COUNT = "Count";
	
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
			TABLE_NAME + " (" +
			COLUMN_IDNAME + " TEXT PRIMARY KEY, " +
			COLUMN_COUNT + " INTEGER);";
	
	/**查詢IDName的Count*/
	private static final String QUERY_COUNT = "SELECT " + COLUMN_COUNT + " FROM " + TABLE_NAME + " WHERE " +
			COLUMN_IDNAME + " = ? ;";
	
	/**紀錄資料表是否open過的Flag*/
	private static boolean isOpened = false;
	
	/**
	 * 根據傳入的SQLiteOpenHelper, 產生係數介面
	 * @param helper
	 * @param tableName
	 * @param newVersion
	 */
	public SearchTable(SQLiteOpenHelper helper, String tableName, int newVersion) {
		super(helper, tableName, newVersion);
	}

	/**將Object物件轉型為Object陣列，並將內部的資料加密後打包成ContentValues物件*/
	public ContentValues asContentValues(Object object) {
		// A null object yields this empty ContentValues rather than an exception.
		ContentValues value = new ContentValues();
		if(object == null){
			return value;
		}
		// The caller must pass an Object[] with IDName at index 0 and an Integer, a byte[] or null
		// at index 1; any other shape throws ClassCastException or ArrayIndexOutOfBoundsException.
		Object[] rowData = (Object[])object;
		ContentValues item = new ContentValues();
		item.put(COLUMN_IDNAME, CryptUtil.encString((String)rowData[0]));
		if(rowData[1] == null){
			item.putNull(COLUMN_COUNT);
		}else if(rowData[1] instanceof Integer){
			item.put(COLUMN_COUNT, (Integer)rowData[1]);
		}else{
			item.put(COLUMN_COUNT, CryptUtil.encByte((byte[])rowData[1]));
		}
		return item;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		int size = records.size();
		// Stays -1 for an empty list.
		long rowId = -1;
		for (int i = 0; i < size; i++) {
			// Each record is passed as is to asContentValues, which casts it to Object[].
			ContentValues values = asContentValues(records.get(i));
			try {
				// Each record gets its own transaction, so a failed insert is logged and skipped
				// while earlier and later records still commit.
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
		// Only the last record's rowId comes back: for three records where the second fails, the
		// third's rowId is returned, and -1 when the last insert fails.
		return rowId;
	}

	/**清除資料表裡面的所有資料*/
	public void clear() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// A null where clause deletes every row; a failure is only logged, since this method
			// returns nothing.
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(tableName, "SearchTable.clear exception", e);
		}finally {
			if(db != null){
				db.close();
			}
		}
	}
	
	/**資料表已存在時轉換其資料，否則建立資料表*/
	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		int count = countRows(db, TABLE_NAME);
		// Any value other than -1 converts the existing rows through convertTableDataEncrypt; -1
		// creates the table through onCreate instead. Either branch returns true.
		if(count != -1){
			convertTableDataEncrypt(db);
		}else{
			onCreate(db);
		}
		return true;
	}

	/**
	 * 取得IDName在搜尋表裡面的Count值
	 * @param idName
	 * @return Count值，查無資料或發生錯誤時回傳-1
	 */
	public int getCount(String idName){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = -1;
		try{
			db = helper.getReadableDatabase();
			// idName is bound as a parameter, so the match is exact; a row ("2330", 5) makes
			// getCount("2330") return 5.
			cursor = db.rawQuery(QUERY_COUNT, new String[] {idName});
			if(cursor != null && cursor.moveToFirst()){
				count = cursor.getInt(0);
				return count;
			}
		}catch (Exception e) {
			Log.e(tableName, "SearchTable.getCount exception", e);
		}finally {
			// finally runs before the early return, so the cursor and connection are closed on
			// every path.
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return count;
	}
	
	@Override
	public Object getRecord(Cursor cursor) {
		// Columns are found by name, so this works on any cursor holding IDName and Count, such as
		// the two-column one from query.
		String idName = cursor.getString(cursor.getColumnIndex(COLUMN_IDNAME));
		int count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));
		Object[] record = new Object[2];
		record[0] = idName;
		// Count is kept as an Integer, which asContentValues stores as it is.
		record[1] = count;
		return record;
	}
	
	/**用來將搜尋內容插入搜尋表裡面，如果已存在則將Count欄位的值加一，否則新增一筆資料到搜尋表裡面*/
	public boolean insert(String idName){
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		// getCount opens and closes its own readable connection before the writable one below is
		// obtained.
		int count = getCount(idName);
		try{
			db = helper.getWritableDatabase();
			// A negative result means no row was found or the lookup failed, and either way a new
			// row with Count 1 is inserted.
			if(count < 0){
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_IDNAME, idName);
				cv.put(COLUMN_COUNT, 1);
				long rowId = db.insert(TABLE_NAME, null, cv);
				if(rowId >= 0){
					isSuccess = true;
				}
			}else{
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_IDNAME, idName);
				// Example: a stored Count of 4 is written back as 5.
				cv.put(COLUMN_COUNT, count + 1);
				String whereClause = COLUMN_IDNAME + " = ?";
				String[] whereArgs = new String[] {idName};
				int rowsAffected = db.update(TABLE_NAME, cv, whereClause, whereArgs);
				if(rowsAffected > 0){
					isSuccess = true;
				}
			}
		}catch (Exception e) {
			Log.e(tableName, "SearchTable.insert exception", e);
		}finally {
			if(db != null){
				db.close();
			}
		}
		// True only when the insert returned a row id of 0 or more, or the update touched at least
		// one row.
		return isSuccess;
	}
	
	@Override
	public boolean onCreate(SQLiteDatabase db) {
		Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
		try {
			db.execSQL(CREATE_TABLE);
		} catch (Exception e) {
			Log.e(tableName, "SearchTable.onCreate exception", e);
			return false;
		}
		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
	 * 根據傳入的idName以前綴比對的方式在搜尋表裡面進行搜尋<br>
	 * 在查詢搜尋表的時候只需要查IDName欄位和Count欄位，所以並不會每個都將資料完全撈出來
	 * @param db SQLiteDatabase物件
	 * @param idName 
	 * @param orderByCount 結果是否要根據COUNT來排序
	 * @return 查詢結果所組成的Cursor，無資料或發生錯誤時回傳null，請記得使用完成後呼叫Cursor.close()
	 */
	public Cursor query(SQLiteDatabase db, String idName, boolean orderByCount){
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		Cursor cursor = null;
		String selection = COLUMN_IDNAME + " like ?";
		// A prefix match: "23" becomes "23%", which matches "2330" and "2303". A % or _ in idName
		// also acts as a wildcard.
		String[] selectionArgs = new String[]{ idName + "%" };
		String orderBy = null;
		if(orderByCount){
			// SQLite column names are case-insensitive, so "COUNT" sorts by the Count column.
			orderBy =  "COUNT" + " DESC";
		}
		String[] columns = new String[]{
				COLUMN_IDNAME, COLUMN_COUNT
		};
		try {
			cursor = builder.query(db, columns, selection, selectionArgs, null, null, orderBy);
			if(cursor != null){
				if(cursor.moveToFirst()){
					// The cursor is returned already on its first row. Its owner is the caller,
					// and db is not closed here.
					return cursor;
				}else{
					cursor.close();
				}
			}
		} catch (Exception e) {
			Log.e(tableName, "SearchTable.query exception", e);
		}
		return null;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
