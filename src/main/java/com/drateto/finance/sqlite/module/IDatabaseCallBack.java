/*
 * Callback that receives the open database and the old and new version numbers on upgrade.
 */
package com.drateto.finance.sqlite.module;

import android.database.sqlite.SQLiteDatabase;

public interface IDatabaseCallBack {
    public void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

}
