/*
 * Hooks for custom file transfer, preference encryption through a SharePreferenceManager, and work
 * after a database upgrade, each returning a boolean.
 */
package com.drateto.finance.sqlite.module;

import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.util.SharePreferenceManager;

public interface DatabaseMediator {
    boolean  doCustomizeFileTransfer();
    boolean  doCustomizeSharePreferenceEncrypt(SharePreferenceManager spManager);
    boolean onDatabaseUpgradeComplete(ISQLiteHelper sqliteHelper , SQLiteDatabase db , int oldVersion, int newVersion);
}
