/*
 * Keeps per-stock text-to-speech settings in the TB_STOCK_TTS table, which the constructor creates
 * when it is missing. The two finders fetch rows by product id, alone or together with a group id,
 * turn the cursor into records through TB_STOCK_TTS.getStockTTsInfoObject and close it. The
 * writers pick insert or update by checking whether a row with the record's _id already exists.
 * The batch writer does this inside one transaction on a writable handle and routes records
 * flagged as deleted to delete.
 */
package com.drateto.function.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.function.object.TB_STOCK_TTS;

import java.util.ArrayList;

public class TTSDatabaseHelper extends DatabaseHelper{

	public TTSDatabaseHelper(Context mContext) {
		super(mContext);
		// A failed initialisation is only logged, so the helper is still built; the tts column is
		// text and defaults to 0.
		if (!initialDatabaseHelper("drateto.financedb", "TB_STOCK_TTS", "CREATE TABLE IF NOT EXISTS TB_STOCK_TTS (_id integer primary key autoincrement,pid text not null,groupId text not null,sname text,sid text not null,tts text default 0);")) {
			Log.e("MITAKEAPI", ">>>> Initial TTS Database failed! <<<<");
		}
	}

	public long delete(STKTTSRecord mSTKCfgRecord) {
		if (mSTKCfgRecord == null) 
			return -1L;
		// Rows are matched by primary key, so the record's getId must hold the stored _id.
		delete("TB_STOCK_TTS", "_id = ?",  new String[] { String.valueOf(mSTKCfgRecord.getId()) });
		return -1L;
	}
	
	public ArrayList<STKTTSRecord> findSTKTTSByGroup(String pid, String group){
		Cursor cursor = query("TB_STOCK_TTS", null, "pid= ? AND groupId= ?", new String[] {pid, group}, null, null);
		ArrayList<STKTTSRecord> aryTTSRecord = TB_STOCK_TTS.getStockTTsInfoObject(cursor);
		cursor.close();
		return aryTTSRecord;
	}
	
	public ArrayList<STKTTSRecord> findSTKTTSByPId(String pid){
		Cursor cursor = query("TB_STOCK_TTS", null, "pid= ?", new String[] {pid}, "pid", null);
		ArrayList<STKTTSRecord> aryTTSRecords = TB_STOCK_TTS.getStockTTsInfoObject(cursor);
		cursor.close();
		return aryTTSRecords;
	}

	public long saveOrUpdate(STKTTSRecord sttsRecord) {
		if (sttsRecord == null)
			return -1L;

		
			long rowNumber = -1L;
			ContentValues initialValues = new ContentValues();
			initialValues.put("pid", sttsRecord.getPid());
			initialValues.put("groupId", sttsRecord.getGroup());
			initialValues.put("sname", sttsRecord.getSName());
			initialValues.put("sid", sttsRecord.getSId());
			initialValues.put("tts", sttsRecord.getTTS());

			// The values never include _id, so when no row matches the id, the insert gets a fresh
			// autoincrement id rather than the record's id.
			Cursor c = query("TB_STOCK_TTS", null, "_id=" + sttsRecord.getId(), null, null, null);
			try {
				if (c == null || c.getCount() == 0) {
					rowNumber = insert("TB_STOCK_TTS", null, initialValues);
				} else {
					// rowNumber keeps -1 when an SQLException is caught and printed, and that
					// value is returned.
					rowNumber = update("TB_STOCK_TTS", initialValues, "_id=" + sttsRecord.getId(), null);
				}
			} catch (SQLException ex) {
				ex.printStackTrace();

			} finally {
				c.close();
			}

			return rowNumber;
		}	
	
	public boolean saveOrUpdateByTransaction(ArrayList<STKTTSRecord> updatetList){
		if (updatetList == null || updatetList.size() == 0)
			return false;	
		
		// Inserts and updates need write access, so a missing or read-only handle is swapped for a
		// writable one first.
		if (database == null || database.isReadOnly())
			database = databaseManager.getWritableDatabase();
		if (database == null) {
			Log.e("DBContentProvider", "No wirtable Database..");
			return false;
		}
		
		try {
			//mark transaction start
			database.beginTransaction();
		for(int i =0; i < updatetList.size(); i++)
		{
			// Records not flagged as deleted are upserted directly on the transaction's handle
			// using the same existence check as saveOrUpdate.
			if(!updatetList.get(i).isDelete())
			{		  
			ContentValues initialValues = new ContentValues();
			STKTTSRecord record = updatetList.get(i);
			
			initialValues.put("pid", record.getPid());
			initialValues.put("groupId", record.getGroup());
			initialValues.put("sname", record.getSName());
			initialValues.put("sid", record.getSId());
			initialValues.put("tts", record.getTTS());
			
			Cursor cursor = query("TB_STOCK_TTS", null, "_id=" + record.getId(), null, null, null);
			try {
			if (cursor == null || cursor.getCount() == 0)
				database.insert("TB_STOCK_TTS", null, initialValues);
			else {
				String selection = "_id=" + record.getId();
				database.update("TB_STOCK_TTS", initialValues, selection, null);
			}		
			} finally {
			cursor.close();
			}
			}
			else
				if(updatetList.get(i).isDelete())
					delete(updatetList.get(i));
			}//end for loop
			//mark commit successful
			database.setTransactionSuccessful();
			return true;
			
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("MITAKEAPI" , "INSERT/UPDATE TTS SETTING FAILED.TRANSACTION ROLL BACK !");
		} finally {
			//commits if marked successful, otherwise rolls back
			database.endTransaction();
		}	
		
		return false;
	}

}
