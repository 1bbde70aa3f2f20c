/*
 * Row object for the guideline-state table: an auto-increment id and the view id it belongs to,
 * stored through GuideStateDatabase.
 */
package com.drateto.appwidget.sqlite.object;

public class GuidelineState {
    private long            mId;
    private String          mViewId;

    public GuidelineState() {
    }

    public GuidelineState(String viewId) {
        // Starts the id at -1L, while the no-arg constructor leaves it at 0.
        mId         =   -1L;
        mViewId     =   viewId;
    }

    public long getId() {
        return mId;
    }

    public String getViewId() {
        return mViewId;
    }

    public void setId(long id) {
        this.mId    =   id;
    }

    public void setViewId(String viewId) {
        this.mViewId    =   viewId;
    }
}
