/*
 * Applies a pick from the price menu: the label is mapped to a price mode through getSelectPrice,
 * setPrice runs only when that differs from the current priceMode, and the dialog is closed either
 * way.
 */
package com.drateto.trade.order;

import android.view.View;
import android.widget.AdapterView;

class FoTradeStopV2$17$1 implements AdapterView.OnItemClickListener {
	
	final FoTradeStopV2$17 click;

	FoTradeStopV2$17$1 (FoTradeStopV2$17 click) {
		super();
		this.click = click;
	}
	
	 @Override 
	 public void onItemClick(AdapterView<?> parent, View view, int item, long id) 
	 {
		 int select  = click.tradeStop.getSelectPrice(click.priceMenu[item]);
		if(click.tradeStop.priceMode != select)
		{
			click.tradeStop.setPrice(select);
		 }
		 click.tradeStop.caDialog.dismiss(); 
	 } 

}
