/*
 * Defines the contract for best-quote panels: fill or clear the display, update the in/out bar,
 * toggle the join and cover elements, and set separate buy and sell click listeners.
 */
package com.drateto.trade.widget;

import android.view.View;

import com.drateto.variable.object.STKItem;

public interface IBestQuote {
	/**
	 * 設定揭示資料
	 */
	public void settingUpData(STKItem model, int HLFlag, int topWindowTipFlag);

	/**
	 * 清空畫面
	 */
	public void clearUpData();

	/**
	 * 設定內外盤
	 */
	public void updateInOutBar(STKItem item);

	/**
	 * 設定join,cover要不要顯示
	 */
	public void setVisible(boolean joinIsVisible, boolean coverIsVisible);

	/**
	 * 設定點選事件
	 */
	public void setOrderBuyListener(View.OnClickListener orderPriceListener);
	/**
	 * The sell-side counterpart of setOrderBuyListener.
	 */
	public void setOrderSellListener(View.OnClickListener orderPriceListener);
}
