/*
 * Contract for a database helper that finds table definitions by name and runs queries, inserts,
 * updates, deletes and table wipes. It also offers insert and update variants that run inside a
 * transaction. It converts values between encoded and plain forms in bulk, for string arrays,
 * lists of string arrays, lists of DataCrypt records and hashtables. Callers can therefore encode
 * query arguments and decode results around the same calls.
 */
package com.drateto.finance.sqlite.module;

import android.content.ContentValues;
import android.database.Cursor;

import com.drateto.finance.sqlite.table.SQLiteTable;

import java.util.ArrayList;
import java.util.Hashtable;

public interface ISQLiteHelper {
    public SQLiteTable findTable(String tableName);
    /**
     * Both request overloads return an ISQLiteHelper, so calls can be chained, as in
     * request().query(...); the second overload also takes a string argument.
     */
    public ISQLiteHelper request();
    public ISQLiteHelper request(String encodePs);
    //get database target by param
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having);
    public long insert(String table, String nullColumnHack, ContentValues values);
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    public long delete(String table, String whereClause, String[] whereArgs);
    public boolean wipeTable(String table);
    public long insertWithTransaction(String table, String nullColumnHack, ContentValues values);
    public long insertWithTransaction(String table, String nullColumnHack, ArrayList<ContentValues> values);
    public int updateWithTransaction(String table, ContentValues values, String whereClause, String[] whereArgs);
    //get database decode title with String[]
    public String[] encryptStringArgs(String[] decodeParams);
    public String[] decryptStringResults(String[] decodeParams);
    public ArrayList<String[]> decryptStringArrayListResult(ArrayList<String[]> decodeParams);
    public ArrayList<DataCrypt> decryptResultGroup(ArrayList<DataCrypt> decodeParams);
    public ArrayList<DataCrypt> encryptResultGroup(ArrayList<DataCrypt> encodeParams);
    public ArrayList<Hashtable<String, Object>> decrptyHashtableList(ArrayList<Hashtable<String, Object>> decodeParams);
    public Hashtable<String,Object> decrptyHashtable(Hashtable<String, Object> encodeParams);
    public String getDatabaseName();
}
