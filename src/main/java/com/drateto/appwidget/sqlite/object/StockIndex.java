/*
 * Row object for the sort table. It records a view id, a stock id and the manual position given to
 * that stock. StockOperateDatabase inserts and queries it through its sort helper.
 */
package com.drateto.appwidget.sqlite.object;

/* ------------------------------
 * Description:
 * 1. 手動刪除的股票在此table進行記錄("STOCK_DELETE")
 * 2. 有手動搬移排列過的股票排序記錄("STOCK_SORT")
 *
 *                          sqlite datatable
 * ID               ->      (自動遞增)_id (int)
 * ViewID           ->      (view id)    (string)
 * StockId          ->      (股票代號)    (string)
 * Index            ->      (index)    (int)
 * ------------------------------ */
public class StockIndex {
    private long            mId;
    private String          mViewId;
    private String          mStockId;
    /**
     * Sort position of the stock within its view.
     */
    private long            mIndex;

    public StockIndex() {
    }

    /**
     * Starts the id at -1L; the no-arg constructor leaves every field at its default, id 0 and
     * index 0.
     */
    public StockIndex(String viewId, String stockId, long index) {
        mId         =   -1L;
        mViewId     =   viewId;
        mStockId    =   stockId;
        mIndex      =   index;
    }

    public long getId() {
        return mId;
    }

    public long getIndex() {
        return mIndex;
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

    public void setIndex(long index) {
        this.mIndex     =   index;
    }

    public void setStockId(String stockId) {
        this.mStockId   =   stockId;
    }

    public void setViewId(String viewId) {
        this.mViewId    =   viewId;
    }
}
