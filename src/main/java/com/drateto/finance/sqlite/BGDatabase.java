/*
 * Creates and versions a local SQLite file that holds one table of code, name, type and market
 * text columns plus an autoincrement _id. SQLiteOpenHelper calls onCreate the first time the file
 * is opened, and onUpgrade when DATABASE_VERSION is above the stored version.
 */
package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BGDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1 ;
    public static final String TABLE_NAME = "search_tab" ;

    private static final String DATABASE_NAME = "search_data.db" ;
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String MARKET = "market";


    public BGDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "" ;
        sql += "CREATE TABLE " + TABLE_NAME + " (" ;
        sql += "_id INTEGER PRIMARY KEY AUTOINCREMENT, " ;
        sql += CODE + " CHAR, " ;
        sql += NAME + " CHAR, " ;
        sql += TYPE + " CHAR, " ;
        sql += MARKET + " CHAR);" ;
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade drops the table and builds it again, so every stored row is lost when the
        // version changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
