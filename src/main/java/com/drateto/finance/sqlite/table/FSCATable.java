/*
 * Stores certificate data for each PID and UID pair in an SQLite table, with methods to insert or
 * update, clear, change single fields and read rows through cursors. Each write method gets the
 * writable database from the helper, checks for the row through query, inserts or updates, and
 * closes the cursor and database in finally. Write methods report success as a boolean and log
 * exceptions instead of throwing them. Reads return an open cursor already on its first row, which
 * getRecord and the column getters read and the caller must close. asContentValues and
 * insertRecords write map records back with every value passed through CryptUtil, while onCreate,
 * onUpgrade and encryptedUpdate keep the schema matched to the database version.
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
import java.util.List;
import java.util.Map;

/**
 * Extends SQLiteTable, which supplies helper, tableName, open, countRows and
 * convertTableDataEncrypt used here. This class adds the FSCA schema and the row operations keyed
 * by PID and UID.
 */
public class FSCATable extends SQLiteTable {

    /**
     * These names are shared by CREATE_TABLE, every WHERE clause and the map keys of getRecord and
     * asContentValues, so renaming one changes the stored column and the record key together. PID
     * and UID form the primary key, so each pair has at most one row.
     */
    public static final String TABLE_NAME = "FSCA";
    public static final String COLUMN_PID = "PID";
    public static final String COLUMN_UID = "UID";
    public static final String COLUMN_CA_CN = "CA_CN";
    public static final String COLUMN_CA_PASSWORD = "CA_PASSWORD";
    public static final String COLUMN_CA_EXPIRATION_DATE = "CA_EXPIRATION_DATE";
    public static final String COLUMN_CA_SERIAL = "CA_SERIAL";
    public static final String COLUMN_CA_PRIVATE_KEY = "CA_PRIVATE_KEY";
    public static final String COLUMN_CA_CSR = "CA_CSR";
    public static final String COLUMN_CA_RSA_KEY = "CA_RSA_KEY";
    public static final String COLUMN_CA_CERT = "CA_CERT";
    public static final String COLUMN_CA_OU = "CA_OU";
    public static final String COLUMN_CA_PFX = "CA_PFX";
    public static final String COLUMN_CA_TYPE = "CA_TYPE";
    public static final String COLUMN_CA_STATUS = "CA_STATUS";
    public static final String COLUMN_CA_ISS_USER = "CA_ISS_USER";
    public static final String COLUMN_CA_SUBJECT = "CA_SUBJECT";
    public static final String COLUMN_CA_SDATE = "CA_SDATE";

    //=========================================================================
    private static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
        COLUMN_PID + " TEXT NOT NULL, " +
        COLUMN_UID + " TEXT NOT NULL, " +
        COLUMN_CA_CN + " TEXT, " +
        COLUMN_CA_PASSWORD + " TEXT, " +
        COLUMN_CA_EXPIRATION_DATE + " TEXT, " +
        COLUMN_CA_SERIAL + " TEXT, " +
        COLUMN_CA_PRIVATE_KEY + " BLOB, " +
        COLUMN_CA_CSR + " TEXT, " +
        COLUMN_CA_RSA_KEY + " TEXT, " +
        COLUMN_CA_CERT + " TEXT, " +
        COLUMN_CA_OU + " TEXT, " +
        COLUMN_CA_PFX + " BLOB, " +
        COLUMN_CA_TYPE + " TEXT, " +
        COLUMN_CA_STATUS + " TEXT, " +
        COLUMN_CA_ISS_USER + " BLOG, " +
        COLUMN_CA_SUBJECT + " BLOG, " +
        COLUMN_CA_SDATE + " TEXT, " +
        "PRIMARY KEY (" + COLUMN_PID + ", " + COLUMN_UID + ")" +
        ");";

    /**
     * Static, so one flag covers every FSCATable instance in the process: once any instance opens,
     * later open calls on any instance return true without calling super.open.
     */
    private static boolean isOpened = false;

    // ==============================================================================
    // private methods.
    // ==============================================================================
    private boolean EmptyChk(String string){
        // Returns true when the string has content and false for null or "", so callers use it as
        // a "has a value" test.
        return (string == null || string.equals("")) ? false : true;
    }

    /**
     * The same "has a value" test for byte arrays: null or zero length gives false.
     */
    private boolean EmptyChk(byte[] byteArray){
        return (byteArray == null || byteArray.length == 0) ? false : true;
    }

    /**
     * Rebuilds the table with the current CREATE_TABLE columns. With oldVer 0 the old table and
     * its rows are dropped and an empty table is created; otherwise the rows are carried over
     * through a temporary table.
     */
    private void transferOldTableToNewTable(SQLiteDatabase db, int oldVer){
        final String TAG_TMP = "TMP_" + TABLE_NAME;

        if(oldVer == 0){
            db.execSQL("DROP TABLE " + TABLE_NAME);

            onCreate(db);
        } else {
            // Renaming first frees the name FSCA. onCreate uses IF NOT EXISTS, so without this
            // step it would do nothing instead of creating the new table.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TAG_TMP);
            onCreate(db);    // 使用最新欄位建立新 table

            // Copies all 17 columns by name from TMP_FSCA into the new table. The old table must
            // already have every one of these columns; otherwise execSQL throws and the temporary
            // table stays in place.
            String sqlInsert = "INSERT INTO " + TABLE_NAME +
                "( PID ," +
                " UID ," +
                " CA_CN ," +
                " CA_PASSWORD ," +
                "CA_EXPIRATION_DATE ," +
                " CA_SERIAL ," +
                " CA_PRIVATE_KEY ," +
                " CA_CSR ," +
                " CA_RSA_KEY ," +
                " CA_CERT ," +
                " CA_OU ," +
                " CA_PFX ," +
                " CA_TYPE ," +
                " CA_STATUS ," +
                " CA_ISS_USER ," +
                " CA_SUBJECT ," +
                " CA_SDATE ) " +
                "SELECT PID ," +
                " UID ," +
                " CA_CN ," +
                " CA_PASSWORD ," +
                "  CA_EXPIRATION_DATE ," +
                " CA_SERIAL ," +
                " CA_PRIVATE_KEY ," +
                "  CA_CSR ," +
                " CA_RSA_KEY ," +
                " CA_CERT ," +
                " CA_OU ," +
                " CA_PFX ," +
                " CA_TYPE ," +
                " CA_STATUS ," +
                " CA_ISS_USER ," +
                " CA_SUBJECT ," +
                " CA_SDATE " +
                "FROM " + TAG_TMP;
            db.execSQL(sqlInsert);

            // The temporary copy is dropped only after the insert has finished, so the rows stay
            // in at least one of the two tables the whole time.
            db.execSQL("DROP TABLE " + TAG_TMP);
        }
    }

    // ==============================================================================
    // public methods.
    // ==============================================================================
    public FSCATable(SQLiteOpenHelper helper, String pass, int newVersion) {
        super(helper, pass, newVersion);
    }

    /**
     * Inserts or updates the row for pid and uid. When query finds no row, every argument is
     * written, nulls included. When a row exists, only non-empty arguments are written, so null or
     * "" leaves the stored value as it was. For example, calling it on an existing row with only
     * pid, uid and a new cert changes CA_CERT and rewrites PID and UID with their own values.
     * Returns true when the insert gives a row id of 0 or more or the update touches a row, and
     * false after logging any exception.
     */
    public boolean insert(String pid,
                          String uid,
                          String cn,
                          String password,
                          String expiration_date,
                          String serial,
                          byte[] private_key,
                          String csr,
                          String rsa_key,
                          String cert,
                          String ou,
                          byte[] pfx,
                          String type,
                          String status,
                          byte[] iss_user,
                          byte[] subject,
                          String sDate){
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            db = helper.getWritableDatabase();
            // The cursor is used only to test whether the row exists; finally closes it together
            // with the database.
            cursor = query(db, pid, uid); // 查詢 PID 與 UID
            if(cursor == null){
                // On the new-row path, null arguments are stored as NULL and "" is stored as an
                // empty string.
                ContentValues values = new ContentValues();
                values.put(COLUMN_PID, pid);
                values.put(COLUMN_UID, uid);
                values.put(COLUMN_CA_CN, cn);
                values.put(COLUMN_CA_PASSWORD, password);
                values.put(COLUMN_CA_EXPIRATION_DATE, expiration_date);
                values.put(COLUMN_CA_SERIAL, serial);
                values.put(COLUMN_CA_PRIVATE_KEY, private_key);
                values.put(COLUMN_CA_CSR, csr);
                values.put(COLUMN_CA_RSA_KEY, rsa_key);
                values.put(COLUMN_CA_CERT, cert);
                values.put(COLUMN_CA_OU, ou);
                values.put(COLUMN_CA_PFX, pfx);
                values.put(COLUMN_CA_TYPE, type);
                values.put(COLUMN_CA_STATUS, status);
                values.put(COLUMN_CA_ISS_USER, iss_user);
                values.put(COLUMN_CA_SUBJECT, subject);
                values.put(COLUMN_CA_SDATE, sDate);
                // SQLiteDatabase.insert returns -1 on failure, so the >= 0 test turns that into
                // false.
                result = db.insert(TABLE_NAME, null, values) >= 0;
            }  else {
                ContentValues values = new ContentValues();
                if (EmptyChk(pid))values.put(COLUMN_PID, pid);
                if (EmptyChk(uid))values.put(COLUMN_UID, uid);
                if (EmptyChk(cn))values.put(COLUMN_CA_CN, cn);
                if (EmptyChk(password))values.put(COLUMN_CA_PASSWORD, password);
                if (EmptyChk(expiration_date))values.put(COLUMN_CA_EXPIRATION_DATE, expiration_date);
                if (EmptyChk(serial))values.put(COLUMN_CA_SERIAL, serial);
                if (EmptyChk(private_key))values.put(COLUMN_CA_PRIVATE_KEY, private_key);
                if (EmptyChk(csr))values.put(COLUMN_CA_CSR, csr);
                if (EmptyChk(rsa_key))values.put(COLUMN_CA_RSA_KEY, rsa_key);
                if (EmptyChk(cert))values.put(COLUMN_CA_CERT, cert);
                if (EmptyChk(ou))values.put(COLUMN_CA_OU, ou);
                if (EmptyChk(pfx))values.put(COLUMN_CA_PFX, pfx);
                if (EmptyChk(type))values.put(COLUMN_CA_TYPE, type);
                if (EmptyChk(status))values.put(COLUMN_CA_STATUS, status);
                if (EmptyChk(iss_user))values.put(COLUMN_CA_ISS_USER, iss_user);
                if (EmptyChk(subject))values.put(COLUMN_CA_SUBJECT, subject);
                if (EmptyChk(sDate))values.put(COLUMN_CA_SDATE, sDate);
                // The WHERE clause binds pid and uid, which together form the primary key, so at
                // most one row changes and the result is true when that row matched.
                result = db.update(TABLE_NAME, values, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?", new String[]{ pid, uid }) > 0;
            }
        }
        catch (Exception e){
            Log.e(tableName, "FSCATable.insert exception", e);
        }
        finally{
            // The cursor is closed before the database, and both are closed on every path, so this
            // method never hands an open handle to the caller.
            if(cursor != null) cursor.close();
            if(db != null) db.close();
        }

        return result;
    }

    /**
     * Shorter form for callers without issuer, subject or start-date data: it passes null for both
     * byte arrays and "" for sDate. On a new row these are stored as NULL, NULL and "". On an
     * existing row the empty checks skip them, so those three columns keep their values.
     */
    public boolean insert(String pid,
                          String uid,
                          String cn,
                          String password,
                          String expiration_date,
                          String serial,
                          byte[] private_key,
                          String csr,
                          String rsa_key,
                          String cert,
                          String ou,
                          byte[] pfx,
                          String type,
                          String status){
        return insert(pid,
                uid,
                cn,
                password,
                expiration_date,
                serial,
                private_key,
                csr,
                rsa_key,
                cert,
                ou,
                pfx,
                type,
                status,null,null,
                "");
    }

    /**
     * Deletes every row, since a null WHERE clause matches all rows. Failures are logged and not
     * reported to the caller.
     */
    public void clear(){
        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        }
        catch (Exception e){
            Log.e(tableName, "FSCATable.clear exception", e);
        }
        finally{
            if(db != null) db.close();
        }
        return;
    }

    //清除該 PID 與 UID 的所有憑證欄位，與DelCSR不一樣
    public boolean ClearALL(String pid,String uid){
        // Both branches leave the pid/uid row with "" in every text column and NULL in the four
        // blob columns. A missing row is created in that blank state rather than skipped, unlike
        // DelCSR. Success is tested the same way as in insert.
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            db = helper.getWritableDatabase();
            cursor = query(db, pid, uid); // 查詢 PID 與 UID
            if(cursor == null){
                ContentValues values = new ContentValues();
                values.put(COLUMN_PID, pid);
                values.put(COLUMN_UID, uid);
                values.put(COLUMN_CA_CN, "");
                values.put(COLUMN_CA_PASSWORD, "");
                values.put(COLUMN_CA_EXPIRATION_DATE, "");
                values.put(COLUMN_CA_SERIAL, "");
                values.putNull(COLUMN_CA_PRIVATE_KEY);
                values.put(COLUMN_CA_CSR, "");
                values.put(COLUMN_CA_RSA_KEY, "");
                values.put(COLUMN_CA_CERT, "");
                values.put(COLUMN_CA_OU, "");
                values.putNull(COLUMN_CA_PFX);
                values.put(COLUMN_CA_TYPE, "");
                values.put(COLUMN_CA_STATUS, "");
                values.putNull(COLUMN_CA_ISS_USER);
                values.putNull(COLUMN_CA_SUBJECT);
                values.put(COLUMN_CA_SDATE, "");
                result = db.insert(TABLE_NAME, null, values) >= 0;
            }
            else {
                ContentValues values = new ContentValues();
                    values.put(COLUMN_PID, pid);
                    values.put(COLUMN_UID, uid);
                    values.put(COLUMN_CA_CN, "");
                    values.put(COLUMN_CA_PASSWORD, "");
                    values.put(COLUMN_CA_EXPIRATION_DATE, "");
                    values.put(COLUMN_CA_SERIAL, "");
                    values.putNull(COLUMN_CA_PRIVATE_KEY);
                    values.put(COLUMN_CA_CSR, "");
                    values.put(COLUMN_CA_RSA_KEY, "");
                    values.put(COLUMN_CA_CERT, "");
                    values.put(COLUMN_CA_OU, "");
                    values.putNull(COLUMN_CA_PFX);
                    values.put(COLUMN_CA_TYPE, "");
                    values.put(COLUMN_CA_STATUS, "");
                    values.putNull(COLUMN_CA_ISS_USER);
                    values.putNull(COLUMN_CA_SUBJECT);
                    values.put(COLUMN_CA_SDATE, "");
                result = db.update(TABLE_NAME, values, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?", new String[]{ pid, uid }) > 0;
            }
        }
        catch (Exception e){
            Log.e(tableName, "FSCATable.insert exception", e);
        }
        finally{
            if(cursor != null) cursor.close();
            if(db != null) db.close();
        }

        return result;
    }

    public boolean DelCSR(String pid,String uid) {
        // Sets only CA_CSR to "", and only when query finds a row. A missing pair returns false
        // and nothing is inserted; all other columns keep their values.
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            cursor = query(db, pid, uid); // 查詢 PID 與 UID
            if (cursor != null) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_CA_CSR, "");
                result = db.update(TABLE_NAME, values, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?", new String[]{pid, uid}) > 0;
            }
        } catch (Exception e) {
            Log.e(tableName, "FSCATable Clear CSR exception", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return result;
    }

    public void delete(String pid,String uid){
        // Removes the row that matches pid and uid. No match deletes nothing and is not reported,
        // and exceptions are only logged.
        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ? ", new String[] {pid, uid});
        }
        catch (Exception e){
            Log.e(tableName, "FSCATable.delete exception", e);
        }
        finally{
            if(db != null) db.close();
        }
        return;
    }

    public Cursor query(SQLiteDatabase db, String pid, String uid){
        // Runs on the caller's database handle and does not close it. When a match exists it
        // returns a cursor already moved to the first row. When there is no match, the cursor is
        // closed and null is returned, which insert, ClearALL and DelCSR read as "no row". If the
        // query call throws, the exception is logged and null is returned. A non-null cursor stays
        // open, and the caller must close it.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        Cursor cursor = null;
        try{
            cursor = qb.query(db, null, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ? ", new String[] {pid, uid}, null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    return cursor;
                }
                else{
                    cursor.close();
                    cursor = null;
                }
            }
        }
        catch (Exception e){
            Log.e(tableName, "FSCATable.query exception", e);
        }
        finally {
            // 考慮到 query 的邏輯需要保持 cursor 為 open 狀態供外部存取，所以無法直接在這邊 close.
        }
        return cursor;
    }

    public Cursor queryALL(SQLiteDatabase db)
    {
        // Same contract as query, but over every row: the returned cursor sits on the first row,
        // and an empty table gives null rather than an empty cursor. The caller can move on with
        // moveToNext and must close the cursor.
        Cursor cursor = null;
        try{
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    return cursor;
                }
                else{
                    cursor.close();
                    cursor = null;
                }
            }
        }
        catch (Exception e){
            Log.e(tableName, "FSCATable.queryALL exception", e);
        }
        finally {
            // 考慮到 query 的邏輯需要保持 cursor 為 open 狀態供外部存取，所以無法直接在這邊 close.
        }
        return cursor;
    }

    //=========================================================================
    public boolean updateCert(String pid,String uid,String cert) {
        // Writes cert into the existing pid/uid row. PID and UID are set to the same values used
        // for matching, so the key does not change. With no matching row nothing is inserted and
        // the result is false.
        boolean result = false;
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_PID, pid);
            values.put(COLUMN_UID, uid);
            values.put(COLUMN_CA_CERT, cert);
            result = db.update(TABLE_NAME, values, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?", new String[]{pid, uid}) > 0;
        } catch (Exception e) {
            Log.e(tableName, "FSCATable.updateCert exception", e);
        } finally {
            if (db != null) db.close();
        }

        return result;
    }

    public boolean updatePwd(String pid,String uid,byte[] pfx,String newPwd) {
        // Replaces PFX and password in one update statement, so the two values change together. A
        // null pfx or newPwd is written as NULL, and no matching row gives false.
        boolean result = false;
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_CA_PFX, pfx);
            values.put(COLUMN_CA_PASSWORD, newPwd);
            result = db.update(TABLE_NAME, values, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?", new String[]{pid, uid}) > 0;
        } catch (Exception e) {
            Log.e(tableName, "FSCATable.updatePwd exception", e);
        } finally {
            if (db != null) db.close();
        }

        return result;
    }

    /**
     * Reads the cursor's current row into a map keyed by the column constants, using getBlob for
     * the four blob columns and getString for the rest. The cursor must already be on a row, as
     * query and queryALL leave it. The map has the shape that asContentValues takes back.
     */
    @Override
    public Map<String, Object> getRecord(Cursor cursor){
        HashMap<String, Object> result = new HashMap<String, Object>();

        result.put(COLUMN_PID, cursor.getString(cursor.getColumnIndex(COLUMN_PID)));
        result.put(COLUMN_UID, cursor.getString(cursor.getColumnIndex(COLUMN_UID)));
        result.put(COLUMN_CA_CN, cursor.getString(cursor.getColumnIndex(COLUMN_CA_CN)));
        result.put(COLUMN_CA_PASSWORD, cursor.getString(cursor.getColumnIndex(COLUMN_CA_PASSWORD)));
        result.put(COLUMN_CA_EXPIRATION_DATE, cursor.getString(cursor.getColumnIndex(COLUMN_CA_EXPIRATION_DATE)));
        result.put(COLUMN_CA_SERIAL, cursor.getString(cursor.getColumnIndex(COLUMN_CA_SERIAL)));
        result.put(COLUMN_CA_PRIVATE_KEY, cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_PRIVATE_KEY)));
        result.put(COLUMN_CA_CSR, cursor.getString(cursor.getColumnIndex(COLUMN_CA_CSR)));
        result.put(COLUMN_CA_RSA_KEY, cursor.getString(cursor.getColumnIndex(COLUMN_CA_RSA_KEY)));
        result.put(COLUMN_CA_CERT, cursor.getString(cursor.getColumnIndex(COLUMN_CA_CERT)));
        result.put(COLUMN_CA_OU, cursor.getString(cursor.getColumnIndex(COLUMN_CA_OU)));
        result.put(COLUMN_CA_PFX, cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_PFX)));
        result.put(COLUMN_CA_TYPE, cursor.getString(cursor.getColumnIndex(COLUMN_CA_TYPE)));
        result.put(COLUMN_CA_STATUS, cursor.getString(cursor.getColumnIndex(COLUMN_CA_STATUS)));
        result.put(COLUMN_CA_ISS_USER, cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_ISS_USER)));
        result.put(COLUMN_CA_SUBJECT, cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_SUBJECT)));
        result.put(COLUMN_CA_SDATE, cursor.getString(cursor.getColumnIndex(COLUMN_CA_SDATE)));

        return result;
    }

    /**
     * Each record gets its own transaction, so a record that fails is rolled back alone and the
     * loop goes on. The return value comes only from the last insert attempt, or is -1 for an
     * empty list. For example, with three records where the third insert fails, db.insert gives -1
     * and that is returned even though two rows were stored.
     */
    @Override
    protected long insertRecords(SQLiteDatabase db, List<?> records) {
        long result = -1;
        int total = records.size();
        ContentValues cv;
        for (int i = 0; i < total ; i++) {
            // cast record object to the same structure as getRecord.
            cv = asContentValues((HashMap) records.get(i));
            try {
                db.beginTransaction();
                result = db.insert(TABLE_NAME, null, cv);
                db.setTransactionSuccessful();
            } catch (SQLException sqlE) {
                sqlE.printStackTrace();
                if (Logger.getDebug()) {
                    Logger.debug("FSCA table insert encrypt data exception!");
                }
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; after an
                // exception it rolls back just that record.
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Turns a map record into insert values with every value encrypted: the four blob columns
     * through CryptUtil.encByte and all other keys through CryptUtil.encString. Only keys present
     * in the map are set, so missing columns are left out of the insert. A null record gives empty
     * values.
     */
    public ContentValues asContentValues(Object record) {
        ContentValues result = new ContentValues();

        if (record == null) {
            return result;
        }

        Map<String, Object> recMap = (Map<String, Object>) record;
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Object> entry : recMap.entrySet()) {
            final String key = entry.getKey();
            if (key.equals(COLUMN_CA_PRIVATE_KEY) ||
                    key.equals(COLUMN_CA_PFX) ||
                    key.equals(COLUMN_CA_ISS_USER) ||
                    key.equals(COLUMN_CA_SUBJECT)) {
                // blob columns are encrypted as bytes, null stays null
                byte[] recordValue = (byte[]) recMap.get(key);
                if (recordValue == null) {
                    cv.putNull(key);
                } else {
                    cv.put(key, CryptUtil.encByte(recordValue));
                }
            } else {
                // Values of non-blob keys are cast to String, so a record holding another type
                // under such a key throws ClassCastException.
                cv.put(key, CryptUtil.encString(((String) recMap.get(key))));
            }
        }

        return cv;
    }

    /**
     * Creates the table with the full current column set. IF NOT EXISTS makes this do nothing when
     * the table already exists. Returns false only when execSQL throws, after logging.
     */
    @Override
    public boolean onCreate(SQLiteDatabase db){
        boolean result = false;
        Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
        try{
            db.execSQL(CREATE_TABLE);
            result = true;
        }
        catch (Exception e){
            Log.e(tableName, "FSCATable.onCreate exception", e);
        }
        return result;
    }
    /**
     * Runs each schema step whose threshold is above oldVersion, in ascending order, so older
     * databases get every later column. For example, oldVersion 12 skips the step below 11 and
     * runs the steps for 13 and 14, while oldVersion 10 runs all three. A failing step sets the
     * result to false, but later steps still run; newVersion is only logged.
     */
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        boolean result = true;
        Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        if(oldVersion < 11){
            try{
                // Uses ADD without the COLUMN keyword, which SQLite accepts as the same statement.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_CA_TYPE + " TEXT ;");
            }
            catch (Exception e){
                result = false;
                Log.e(tableName, "FSCATable.onUpgrade exception", e);
            }
        }

        if(oldVersion < 13){
            try{
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CA_OU + " TEXT ;");
            }
            catch (Exception e){
                result = false;
                Log.e(tableName, "FSCATable.onUpgrade exception", e);
            }
        }

        // The three columns are added inside one try, so if the first ALTER throws, the other two
        // are not attempted.
        if(oldVersion < 14){
            try{
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CA_ISS_USER + " BLOG;");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CA_SUBJECT + " BLOG;");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CA_SDATE + " TEXT;");
            }
            catch (Exception e){
                result = false;
                Log.e(tableName, "FSCATable.onUpgrade 14 exception", e);
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Calls SQLiteTable.open only until one call succeeds. A failed open leaves the flag false, so
     * the next call tries again.
     */
    @Override
    public boolean open(){
        if(isOpened){
            return true;
        }

        isOpened = super.open();
        return isOpened;
    }

    /**
     * Returns FSCA, the same name every statement in this class uses.
     */
    @Override
    public String getTableName(){
        return TABLE_NAME;
    }

    // for encrypted data
    @Override
    public boolean encryptedUpdate(SQLiteDatabase db) {
        // When countRows reports -1, the table is created empty instead of converted; otherwise
        // convertTableDataEncrypt rewrites the existing data. Exceptions from either path are
        // printed and turned into false.
        boolean result;
        try {
            if (countRows(db, TABLE_NAME) == -1) {    // 判断表不存在，创建想要的表
                onCreate(db);
            } else {
                convertTableDataEncrypt(db);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    // ==============================================================================
    // column getters
    // ==============================================================================

    public String getColumn_PID(Cursor cursor){
        // Each getter reads one column by name from the cursor's current row, so the cursor must
        // already be positioned, as query and queryALL return it. Text columns come back as String
        // and the four blob columns as byte[].
        return cursor.getString(cursor.getColumnIndex(COLUMN_PID));
    }

    public String getColumn_UID(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_UID));
    }

    public String getColumn_CA_CN(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_CN));
    }

    public String getColumn_CA_Password(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_PASSWORD));
    }

    public String getColumn_CA_ExpirationDate(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_EXPIRATION_DATE));
    }

    public String getColumn_CA_Serial(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_SERIAL));
    }

    /**
     * CA_PRIVATE_KEY is read with getBlob, matching how insert and ClearALL store it, as bytes or
     * NULL.
     */
    public byte[] getColumn_CA_PrivateKey(Cursor cursor){
        return cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_PRIVATE_KEY));
    }

    public String getColumn_CA_CSR(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_CSR));
    }

    public String getColumn_CA_RSA_KEY(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_RSA_KEY));
    }

    public String getColumn_CA_CERT(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_CERT));
    }

    public String getColumn_CA_OU(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_OU));
    }

    public byte[] getColumn_CA_PFX(Cursor cursor){
        return cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_PFX));
    }

    public String getColumn_CA_TYPE(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_TYPE));
    }

    public String getColumn_CA_STATUS(Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_STATUS));
    }

    public byte[] getColumnCaIssUser(Cursor cursor){
        return cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_ISS_USER));
    }

    public byte[] getColumnCaSubject(Cursor cursor){
        return cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_SUBJECT));
    }

    public String getColumnCaSDate(Cursor cursor){
        // Rows created by the shorter insert or by ClearALL hold "" here, so callers get an empty
        // string rather than null for them.
        return cursor.getString(cursor.getColumnIndex(COLUMN_CA_SDATE));
    }
}
