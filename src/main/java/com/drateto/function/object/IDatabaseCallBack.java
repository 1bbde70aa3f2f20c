package com.drateto.function.object;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called with the old and new schema version when the database needs an upgrade.
 */
public interface IDatabaseCallBack {
    /**
     * sql update
     *
     * @param database
     * @param oldversion
     * @param newversion
     */
    void onUpgradeDatabase(SQLiteDatabase database, int oldversion,
                           int newversion);

}
