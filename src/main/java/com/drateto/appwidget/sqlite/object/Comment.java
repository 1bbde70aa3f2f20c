/*
 * Pairs a stock id with a free-text comment through plain accessors.
 */
package com.drateto.appwidget.sqlite.object;

public class Comment {
    private String mStockId;

    private String mComment;

    public String getComment() {
        return mComment;
    }

    public String getStockId() {
        return mStockId;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public void setStockId(String stockId) {
        this.mStockId = stockId;
    }
}
