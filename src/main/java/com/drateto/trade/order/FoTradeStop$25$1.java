/*
 * Handles a pick in the price menu: the chosen label is mapped through getSelectPrice, applied
 * with initialPrice, and the menu dialog is then closed.
 */
package com.drateto.trade.order;

import android.view.View;
import android.widget.AdapterView;

class FoTradeStop$25$1 implements AdapterView.OnItemClickListener {
	
	final FoTradeStop$25 click;

	FoTradeStop$25$1 (FoTradeStop$25 click) {
		super();
		this.click = click;
	}
	
	 @Override 
	 public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
		 click.stop.initialPrice(click.stop.getSelectPrice(click.priceMenu[item]));
		 click.stop.caDialog.dismiss(); 
	 }

}
