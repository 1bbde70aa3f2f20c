package com.drateto.finance.sqlite;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Creates SQLiteHelper instances for the supported database types.
 */
public class SQLiteHelperFactory {

    /**
     * Creates a new helper for the requested database type.
     * 
     * @param context
     *            the context
     * @param database
     *            the requested database type
     * @return a new helper, or null for an unknown type
     */
    public static synchronized SQLiteHelperImpl getSQLiteHelper( Context context , Database database ) {
        // Every call builds a new helper; the weak references below are never read here, so two
        // calls never share one instance.
        SQLiteHelperImpl sqLiteHelper = null ;
        if ( database == Database.DratetoDatabase ) {
            sqLiteHelper = new DratetoDatabase(context);
        } else if ( database == Database.FinanceDatabase ) {
            sqLiteHelper = new FinanceDatabase(context);
        } else if ( database == Database.SearchDatabase ) {
            sqLiteHelper = new SearchDatabase(context);
        }
        return sqLiteHelper ;
    }

    /**
     * Filled only by the private create methods, which nothing here calls; a weakly held helper
     * may be collected at any time.
     */
    private static WeakReference< SQLiteHelperImpl > dratetoDatabaseWeakReference ;
    private static WeakReference< SQLiteHelperImpl > financeDatabaseWeakReference ;
    private static WeakReference< SQLiteHelperImpl > searchDatabaseWeakReference ;

    private static void createDratetoDatabase( Context context ) {
        SQLiteHelperImpl sqLiteHelper = new DratetoDatabase(context);
        dratetoDatabaseWeakReference = new WeakReference< SQLiteHelperImpl >(
                sqLiteHelper);
    }

    private static void createFinanceDatabase( Context context ) {
        SQLiteHelperImpl sqLiteHelper = new FinanceDatabase(context);
        financeDatabaseWeakReference = new WeakReference< SQLiteHelperImpl >(
                sqLiteHelper);
    }

    private static void createSearchDatabase( Context context ) {
        SQLiteHelperImpl sqLiteHelper = new SearchDatabase(context);
        searchDatabaseWeakReference = new WeakReference< SQLiteHelperImpl >(
                sqLiteHelper);
    }

    /**
     * The supported database types.
     */
    public enum Database {
        DratetoDatabase,
        FinanceDatabase,
        SearchDatabase,
    }
}
