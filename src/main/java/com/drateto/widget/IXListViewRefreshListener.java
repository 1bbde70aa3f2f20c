package com.drateto.widget;

/**
 * Signature of a refresh interface
 */
public interface IXListViewRefreshListener {
    /**
     * Called to refresh the list.
     */
    public void onRefresh();
}
