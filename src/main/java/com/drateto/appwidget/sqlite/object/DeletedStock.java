/*
 * Row object for the deleted-stock table, holding a row id, a view id and a stock id, with plain
 * accessors.
 */
package com.drateto.appwidget.sqlite.object;

/* ------------------------------
 * Description:
 * 2. 手動刪除的股票在此table進行記錄("STOCK_DELETE")
 *
 *                          sqlite datatable
 * ID           ->      (自動遞增)_id (int)
 * ViewID       ->      (view id)    (string)
 * StockId      ->      (股票代號)    (string)
 * ------------------------------ */
public class DeletedStock {
    private long            mId;
    private String          mViewId;
    private String          mStockId;

    /**
     * Leaves the id at 0 and both strings null, for filling through the setters.
     */
    public DeletedStock() {
    }

    public DeletedStock(String viewId, String stockId) {
        // Starts the id at -1L, unlike the no-arg constructor, which leaves it at 0.
        mId         =   -1L;
        mViewId     =   viewId;
        mStockId    =   stockId;
    }

    public long getId() {
        return mId;
    }

    public String getStockId() {
        return mStockId;
    }

    public String getViewId() {
        return mViewId;
    }

    public void setId(long id) {
        this.mId    =   id;
    }

    public void setStockId(String stockId) {
        this.mStockId   =   stockId;
    }

    public void setViewId(String viewId) {
        this.mViewId    =   viewId;
    }

}
