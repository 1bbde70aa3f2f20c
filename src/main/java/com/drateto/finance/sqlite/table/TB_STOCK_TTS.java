/*
 * Defines a table of stock entries with a text column named tts, and turns a query cursor into a
 * list of STKTTSRecord by reading columns at fixed positions in the CREATE_TABLE order.
 */
package com.drateto.finance.sqlite.table;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.drateto.finance.sqlite.record.STKTTSRecord;

import java.util.ArrayList;

public class TB_STOCK_TTS implements BaseColumns{

	public static final String TABLE_NAME = "TB_STOCK_TTS";

	public static final String DATABASE_NAME = "drateto.financedb";

	public static final int VERSION = 1;

	public static final String COLUMN_PID          = "pid";
	public static final String COLUMN_GROUP        = "groupId";
	public static final String COLUMN_STOCK_NAME   = "sname";
	public static final String COLUMN_STOCK_ID     = "sid";
	public static final String COLUMN_STOCK_TTS    = "tts";

	/**
	 * Positions start at 1 because column 0 is the _id primary key, which getStockTTsInfoObject
	 * reads directly with index 0.
	 */
	public static final int IDX_PID                = 1;
	public static final int IDX_GROUP              = 2;
	public static final int IDX_STOCK_NAME         = 3;
	public static final int IDX_STOCK_ID           = 4;
	public static final int IDX_STOCK_TTS          = 5;

	public static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TB_STOCK_TTS.TABLE_NAME + " ("
			+ BaseColumns._ID           + " integer primary key autoincrement,"
			+ COLUMN_PID               + " text not null,"
			+ COLUMN_GROUP             + " text not null,"
			+ COLUMN_STOCK_NAME        + " text,"
			+ COLUMN_STOCK_ID          + " text not null,"
			+ COLUMN_STOCK_TTS         + " text default 0"
					+ ");";

	/**
	 * Unlike the profit table readers, this returns null rather than an empty list when the cursor
	 * is null or has no rows, so callers must check for null. Otherwise it rewinds to the first
	 * row if needed and builds one record per row, in cursor order.
	 */
	public static ArrayList< STKTTSRecord > getStockTTsInfoObject( Cursor c ) {

		ArrayList<STKTTSRecord> stokcTTSInfo = null;

		if ( c == null || c.getCount() == 0 ) {

		} else {

			stokcTTSInfo = new ArrayList< STKTTSRecord >();

			if( !c.isFirst() ) {

				c.moveToFirst();
			}

			int count = c.getCount();

			for ( int i = 0; i < count; i++ ) {

				STKTTSRecord stkTTSRecord = new STKTTSRecord();

				stkTTSRecord.setId( c.getInt( 0 ) );
				stkTTSRecord.setPid(c.getString( IDX_PID ) );
				stkTTSRecord.setGroup( c.getString( IDX_GROUP ) );
				stkTTSRecord.setSName( c.getString( IDX_STOCK_NAME ) );
				stkTTSRecord.setSId( c.getString( IDX_STOCK_ID ) );
				stkTTSRecord.setTTS( c.getString( IDX_STOCK_TTS ) );

				stokcTTSInfo.add(stkTTSRecord);

				c.moveToNext();
			}
		}

		return stokcTTSInfo;
	}
}
