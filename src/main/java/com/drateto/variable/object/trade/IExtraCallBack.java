/*
 * Callback passed to ITradeCloud.doExtraAction; implementers receive string data through assign.
 */
package com.drateto.variable.object.trade;

public interface IExtraCallBack {
	void assign(String data);
}
