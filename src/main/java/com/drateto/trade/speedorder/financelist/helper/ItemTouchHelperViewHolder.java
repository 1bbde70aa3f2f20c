/*
 * Row hooks that SimpleItemTouchHelperCallback calls when a drag or swipe starts and ends.
 */
package com.drateto.trade.speedorder.financelist.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
