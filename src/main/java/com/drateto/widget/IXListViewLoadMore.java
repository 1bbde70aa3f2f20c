package com.drateto.widget;

/**
 * Signature of a loadmore interface
 */
public interface IXListViewLoadMore {
    /**
     * Called to load the next page.
     */
    public void onLoadMore();
}
