/*
 * Declares three actions for a trade screen: sendOrder, pushStockData and RunSignData.
 */
package com.drateto.trade.order;

import com.drateto.variable.object.STKItem;

public interface ITradeAction {

	public void sendOrder();

	public void pushStockData(final STKItem stkItem);

	void RunSignData();
}
