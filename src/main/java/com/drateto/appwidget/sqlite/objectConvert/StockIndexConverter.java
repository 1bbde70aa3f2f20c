/*
 * Reads the row a Cursor points at into a StockIndex: row id, view id, stock id and the stored
 * sort position, each column found by the name its enum constant prints as.
 */
package com.drateto.appwidget.sqlite.objectConvert;

import android.database.Cursor;

import com.drateto.appwidget.sqlite.object.StockIndex;
import com.drateto.appwidget.sqlite.table.StockSortHelper;

public class StockIndexConverter {


    public static StockIndex toObject(Cursor cursor) {
        if (cursor != null) {
            StockIndex stockIndex = new StockIndex();
            stockIndex.setId(cursor.getLong(cursor.getColumnIndex(StockSortHelper.SortedStockTitle.ID.toString())));
            stockIndex.setViewId(cursor.getString(cursor.getColumnIndex(StockSortHelper.SortedStockTitle.VIEW_ID.toString())));
            stockIndex.setStockId(cursor.getString(cursor.getColumnIndex(StockSortHelper.SortedStockTitle.STOCK_ID.toString())));
            // Index is read as a long, so the stored position is not narrowed to an int.
            stockIndex.setIndex(cursor.getLong(cursor.getColumnIndex(StockSortHelper.SortedStockTitle.INDEX.toString())));
            return stockIndex;
        } else {
            return null;
        }
    }
}
