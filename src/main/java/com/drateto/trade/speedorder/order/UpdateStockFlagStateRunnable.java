/*
 * When run, redraws the stock state flags inside the given view from the STKItem, then invalidates
 * the speedorder_function child and requests a new layout so the change shows; a null view or item
 * makes it do nothing.
 */
package com.drateto.trade.speedorder.order;

import android.view.View;

import com.drateto.trade.R;
import com.drateto.trade.speedorder.helper.StockStateViewHelper;
import com.drateto.variable.object.STKItem;

/**
 * 類別說明:設定商品狀態更新;
 */
public class UpdateStockFlagStateRunnable implements Runnable {

	/** 商品資料物件;*/
	STKItem stockItem;
	
	/** 執行runnable的view物件;*/
	View view;
	
	/**
	 * constructor;
	 * @param stockItem
	 */
	public UpdateStockFlagStateRunnable(STKItem stockItem , View view) {
		this.stockItem = stockItem;
		this.view = view;
	}
	
	@Override
	public void run() {
		
		if(view != null && stockItem != null){
			View flagView = view.findViewById(R.id.stock_state_layout);
			StockStateViewHelper.updateStockFlagState(flagView , stockItem);
			view.findViewById(R.id.speedorder_function).invalidate();
			view.findViewById(R.id.speedorder_function).requestLayout();
		}
		
	}

}
