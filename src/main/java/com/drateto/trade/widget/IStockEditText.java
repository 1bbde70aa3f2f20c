package com.drateto.trade.widget;

/**
 * Lets a host turn text editing on or off.
 */
public interface IStockEditText {

	/**
	 * true = 可編輯文字
	 * false = 禁止編輯
	 */
	void getImmAction(boolean show);
}
