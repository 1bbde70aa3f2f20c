/*
 * Keeps search history in a version-2 database file that holds one table type, "SEARCH", built as
 * a SearchTable. Each history method fetches that table through findTable and returns early unless
 * open() succeeds, then passes strings through CryptUtil.encString before writing or matching and
 * through decString when reading back. On upgrade the existing table is upgraded first, and then a
 * context that is a DatabaseMediator is told that the upgrade finished.
 */
package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drateto.finance.sqlite.module.DatabaseMediator;
import com.drateto.finance.sqlite.module.ISQLiteHelper;
import com.drateto.finance.sqlite.table.SQLiteTable;
import com.drateto.finance.sqlite.table.SearchTable;
import com.drateto.finance.sqlite.util.CryptUtil;

public class SearchDatabase extends SQLiteHelperImpl {
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "drateto.searchdb";

    public SearchDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate builds the table schema directly; the object it gets is not cached, so later
        // calls still go through findTable.
        createAndInitTable(db, "SEARCH");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeExistingTable(db, "SEARCH", oldVersion, newVersion);

        // The mediator is called only after the table's own upgrade step has run.
        if (context instanceof DatabaseMediator) {
            ((DatabaseMediator) context).onDatabaseUpgradeComplete(this, db,
                    oldVersion, newVersion);
        }
    }

    @Override
    public ISQLiteHelper request() {
        request("SEARCH");
        return this;
    }

    @Override
    public SQLiteTable createTable(String tableType) {
        // Any name other than "SEARCH" yields null, which findTable passes back and the null
        // checks below catch.
        if (TextUtils.isEmpty(tableType))
            return null;
        SQLiteTable table = null;

        if (tableType.equals("SEARCH")) {
            table = new SearchTable(this, DATABASE_NAME, DATABASE_VERSION);
        }

        return table;
    }

    public boolean insertHistory(String aInfo) {
        boolean result = false;
        SearchTable mTable = (SearchTable) findTable("SEARCH");
        if (mTable == null || !mTable.open()) {
            return result;
        }
        // The text is encoded before the insert, so any value later matched against it has to go
        // through the same encString.
        result = mTable.insert(CryptUtil.encString(aInfo));
        return result;
    }

    public String[] queryHistory(String info, boolean flag) {
        String[] stockStr = null;

        SearchTable mTable = (SearchTable) findTable("SEARCH");
        if (mTable == null || !mTable.open()) {
            return stockStr;
        }

        SQLiteDatabase db = null;
        Cursor mCursor = null;
        try {
            db = getReadableDatabase();
            // The search term gets the same encString as insertHistory so it can be compared with
            // the stored values.
            mCursor = mTable.query(db, CryptUtil.encString(info), flag);

            if (mCursor != null) {
                final int COUNT = mCursor.getCount();
                // Reading starts at the cursor's current row and steps once per element, so this
                // relies on the cursor arriving on its first row; for 3 rows the array holds 3
                // decoded IDName values.
                final int NAME_Index = mCursor.getColumnIndex("IDName");
                stockStr = new String[COUNT];
                for (int i = 0; i < COUNT; i++) {
                    stockStr[i] = CryptUtil.decString(mCursor
                            .getString(NAME_Index));
                    mCursor.moveToNext();
                }

            }
        } catch (Exception e) {
            // Any failure returns null, and the finally block still closes the cursor and the
            // database.
            return null;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return stockStr;
    }

    public void clear() {
        SearchTable mTable = (SearchTable) findTable("SEARCH");
        if (mTable == null || !mTable.open()) {
            return;
        }
        mTable.clear();

    }

    @Override
    public void encryptAllTable(SQLiteDatabase db, int keyType) {
        // Only a SEARCH table already present in the file is processed.
        encryptExistingTable(db, "SEARCH");

    }
}
