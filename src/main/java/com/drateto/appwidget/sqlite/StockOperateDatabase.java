/*
 * Keeps two per-view stock tables in one SQLite file: stocks a user removed, and manual sort
 * positions. Each table has its own helper, a StockDeleteHelper and a StockSortHelper. Both are
 * built with this open helper and the same name and version, so they share one database. Lifecycle
 * callbacks are sent to both helpers in turn. Data calls go to one helper each, deleting by row ID
 * or by VIEW_ID, querying by VIEW_ID, and inserting lists. Single-row inserts wrap their item in a
 * one-element list first.
 */
package com.drateto.appwidget.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.appwidget.sqlite.object.DeletedStock;
import com.drateto.appwidget.sqlite.object.StockIndex;
import com.drateto.appwidget.sqlite.table.StockDeleteHelper;
import com.drateto.appwidget.sqlite.table.StockSortHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**********************************
 * ApplicationDatabase:
 *      drateto.finance.easy.stockoperate.db
 *
 * DatabaseTable:
 *      SortedStock (VIEW_ID, STOCK_ID, INDEX)
 *      DeletedStock (VIEW_ID, STOCK_ID)
 **********************************/
public class StockOperateDatabase extends SQLiteOpenHelper {
    /** The database name */
    private static final String DATABASE_NAME       =   "drateto.finance.easy.stockoperate.db";
    /** The database version */
    private static final int    DATABASE_VERSION    =   1;

    /**
     * Shared object, created lazily by getInstance.
     */
    private static StockOperateDatabase instance;

    /**
     * Both helpers get this same open helper, so their tables live in one file and share one
     * create and upgrade pass.
     */
    private final StockDeleteHelper mStockDeleteHelper   =   new StockDeleteHelper(
            StockOperateDatabase.this, DATABASE_NAME, DATABASE_VERSION);
    private final StockSortHelper mStockSortHelper      =   new StockSortHelper(
            StockOperateDatabase.this, DATABASE_NAME, DATABASE_VERSION);

    public StockOperateDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call's context is used; later calls return the cached object.
     */
    public static StockOperateDatabase getInstance(Context context) {
        if (instance == null)
            instance    =   new StockOperateDatabase(context);
        return instance;
    }

    public boolean deleteAllDeletedStock() {
        // Passes null as both column and value, rather than the ID or VIEW_ID filters used
        // elsewhere.
        return mStockDeleteHelper.delete(null, null);
    }

    public boolean deleteAllStockIndex() {
        return mStockSortHelper.delete(null, null);
    }

    /**
     * Removes by the auto-increment row ID; the String overload below removes by VIEW_ID instead.
     */
    public boolean deleteDeletedStock(long id) {
        return mStockDeleteHelper.delete(StockDeleteHelper.StockDeletedTitle.ID.toString(), String.valueOf(id));
    }

    public boolean deleteStockIndex(long id) {
        // The long id is turned into its decimal string, for example 42 gives "42", to match the
        // helper's string-valued delete.
        return mStockSortHelper.delete(StockSortHelper.SortedStockTitle.ID.toString(), String.valueOf(id));
    }

    public boolean insertDeletedStock(DeletedStock deletedStock) {
        List<DeletedStock> deletedStocks    =   new ArrayList<>(1);
        deletedStocks.add(deletedStock);
        return mStockDeleteHelper.insert(deletedStocks);
    }

    public boolean insertMultiStockIndex(List<StockIndex> stockIndices) {
        return mStockSortHelper.insert(stockIndices);
    }

    public boolean insertStockIndex(StockIndex stockIndex) {
        List<StockIndex>    stockIndices    =   new ArrayList<>(1);
        stockIndices.add(stockIndex);
        return mStockSortHelper.insert(stockIndices);
    }

    public boolean insertMultiDeletedStock(List<DeletedStock> deletedStocks) {
        return mStockDeleteHelper.insert(deletedStocks);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both helpers receive the same database, so each creates its own table in this file; the
        // deleted-stock table is handled first, then the sort table.
        mStockDeleteHelper.onCreate(sqLiteDatabase);
        mStockSortHelper.onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // Each helper gets the same old and new version numbers and upgrades its own table.
        mStockDeleteHelper.onUpgrade(sqLiteDatabase, oldVer, newVer);
        mStockSortHelper.onUpgrade(sqLiteDatabase, oldVer, newVer);
    }

    public List<DeletedStock> queryDeletedStock(String viewId) {
        // Returns the helper's list for that view unchanged, including a null result.
        return mStockDeleteHelper.query(
                new BasicNameValuePair(StockDeleteHelper.StockDeletedTitle.VIEW_ID.toString(), viewId));
    }

    public List<StockIndex> queryStockIndex(String viewId) {
        return mStockSortHelper.query(
                new BasicNameValuePair(StockSortHelper.SortedStockTitle.VIEW_ID.toString(), viewId));
    }

    /**
     * Removes every deleted-stock row whose VIEW_ID equals viewId, not a single row by ID.
     */
    public boolean deleteDeletedStock(String viewId) {
        return mStockDeleteHelper.delete(StockDeleteHelper.StockDeletedTitle.VIEW_ID.toString(), viewId);
    }

    public boolean deleteStockIndex(String viewId) {
        return mStockSortHelper.delete(StockSortHelper.SortedStockTitle.VIEW_ID.toString(), viewId);
    }

    public boolean insertDeletedStock(String viewId, String stockId) {
        List<DeletedStock> deletedStocks    =   new ArrayList<>(1);
        deletedStocks.add(new DeletedStock(viewId, stockId));
        return mStockDeleteHelper.insert(deletedStocks);
    }

    public boolean insertStockIndex(String viewId, String stockId, long index) {
        List<StockIndex>    stockIndices    =   new ArrayList<>(1);
        // The constructor sets the row id to -1L and stores the given sort position.
        stockIndices.add(new StockIndex(viewId, stockId, index));
        return mStockSortHelper.insert(stockIndices);
    }
}
