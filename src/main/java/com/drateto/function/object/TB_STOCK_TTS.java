/*
 * Defines a table of stock entries, each tagged with a pid and group, with a text value tts
 * defaulting to 0, and converts every cursor row into an STKTTSRecord. Unlike the profit helpers,
 * a null or empty cursor returns null instead of an empty list, so callers must check for null.
 */
package com.drateto.function.object;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.drateto.finance.sqlite.record.STKTTSRecord;

import java.util.ArrayList;

public class TB_STOCK_TTS implements BaseColumns {
    // 以下用法請參考 TB_STOCK_PROFIT
    public static final String DATABASE_NAME = "drateto.financedb";
    public static final int VERSION = 1;
    public static final String TABLE_NAME = "TB_STOCK_TTS";

    public static final String COLUMN_PID = "pid";
    public static final String COLUMN_GROUP = "groupId";
    public static final String COLUMN_STOCK_NAME = "sname";
    public static final String COLUMN_STOCK_ID = "sid";
    public static final String COLUMN_STOCK_TTS = "tts";

    public static final String CREATE_TABLE =   "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (" +
            _ID + " integer primary key autoincrement," +
            COLUMN_PID + " text not null," +
            COLUMN_GROUP + " text not null," +
            COLUMN_STOCK_NAME + " text," +
            COLUMN_STOCK_ID + " text not null," +
            COLUMN_STOCK_TTS + " text default 0" +
            ");";

    /**
     * Positions follow CREATE_TABLE order, after _id at 0.
     */
    public static final int IDX_PID = 1;
    public static final int IDX_GROUP = 2;
    public static final int IDX_STOCK_NAME = 3;
    public static final int IDX_STOCK_ID = 4;
    public static final int IDX_STOCK_TTS = 5;

    public static ArrayList<STKTTSRecord> getStockTTsInfoObject(Cursor cursor){
        ArrayList<STKTTSRecord> dataObjs = null;

        if(cursor == null || cursor.getCount() == 0) return dataObjs;

        dataObjs = new ArrayList<STKTTSRecord>();

        // Rewind so the loop starts at the first row.
        if(!cursor.isFirst())
            cursor.moveToFirst();

        int count = cursor.getCount();

        // Every row is converted with no filtering, and the cursor ends past the last row.
        for(int i = 0; i < count; ++i){
            STKTTSRecord dataObj = new STKTTSRecord();

            // 第 0 欄為 _id
            dataObj.setId(cursor.getInt(0));
            dataObj.setPid(cursor.getString(IDX_PID));
            dataObj.setGroup(cursor.getString(IDX_GROUP));
            dataObj.setSName(cursor.getString(IDX_STOCK_NAME));
            dataObj.setSId(cursor.getString(IDX_STOCK_ID));
            dataObj.setTTS(cursor.getString(IDX_STOCK_TTS));

            dataObjs.add(dataObj);

            cursor.moveToNext();
        }

        return dataObjs;
    }
}
