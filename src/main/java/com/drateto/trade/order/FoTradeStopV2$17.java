/*
 * Shows the price menu built by getPriceMenu for the current stopMode, in a dialog whose item
 * listener applies the pick.
 */
package com.drateto.trade.order;

import android.view.View;

import com.drateto.securities.object.ACCInfo;
import com.drateto.widget.utility.DialogUtility;

class FoTradeStopV2$17 implements View.OnClickListener {
	final FoTradeStopV2 tradeStop;

	String[] priceMenu;
	
	FoTradeStopV2$17 (FoTradeStopV2 tradeStop) {
		super();
		this.tradeStop = tradeStop;
	}
	
	 @Override
	 public void onClick(View v) 
	 {
		 // Kept in this field because the item listener indexes this same array with the tapped
		 // position.
		 priceMenu =tradeStop.getPriceMenu(tradeStop.stopMode); 
		 		 
		 tradeStop.caDialog = DialogUtility.showMenuAlertDialog(tradeStop.activity, priceMenu, ACCInfo.getMessage("MSG_FUNC"), false, new FoTradeStopV2$17$1(this));
		 tradeStop.caDialog.show();
	 }
}
