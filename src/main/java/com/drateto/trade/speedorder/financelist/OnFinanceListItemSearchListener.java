/*
 * Callback that hands a chosen search result to the page for adding.
 */
package com.drateto.trade.speedorder.financelist;

import com.drateto.variable.object.STKItem;

public interface OnFinanceListItemSearchListener {
    void onItemAdd(STKItem stkItem, Object data);
}
