/*
 * Receives the drag moves and swipe dismissals that SimpleItemTouchHelperCallback forwards, by
 * adapter position.
 */
package com.drateto.trade.speedorder.financelist.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
