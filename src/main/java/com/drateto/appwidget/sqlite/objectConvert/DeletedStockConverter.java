/*
 * Maps the current row of a Cursor to a DeletedStock, copying its numeric id, view id and stock
 * id, each looked up by the name the helper's column enum gives through toString().
 */
package com.drateto.appwidget.sqlite.objectConvert;

import android.database.Cursor;

import com.drateto.appwidget.sqlite.object.DeletedStock;
import com.drateto.appwidget.sqlite.table.StockDeleteHelper;

public class DeletedStockConverter {

    public static DeletedStock toObject(Cursor cursor) {
        // The caller must already have moved the cursor onto a row; a null cursor returns null.
        if (cursor != null) {
            DeletedStock deletedStock = new DeletedStock();
            deletedStock.setId(cursor.getLong(cursor.getColumnIndex(StockDeleteHelper.StockDeletedTitle.ID.toString())));
            deletedStock.setViewId(cursor.getString(cursor.getColumnIndex(StockDeleteHelper.StockDeletedTitle.VIEW_ID.toString())));
            deletedStock.setStockId(cursor.getString(cursor.getColumnIndex(StockDeleteHelper.StockDeletedTitle.STOCK_ID.toString())));
            return deletedStock;
        } else {
            return null;
        }
    }
}
