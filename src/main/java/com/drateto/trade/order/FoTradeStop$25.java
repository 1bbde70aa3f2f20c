/*
 * Opens the price menu for the owning order screen. The menu is chosen by the screen's MODE, and a
 * listener is wired in to apply the entry the user picks.
 */
package com.drateto.trade.order;

import android.view.View;

import com.drateto.securities.object.ACCInfo;
import com.drateto.widget.utility.DialogUtility;

class FoTradeStop$25 implements View.OnClickListener {
	
	final FoTradeStop stop;
	String[] priceMenu;

	FoTradeStop$25 (FoTradeStop stop) {
		super();
		this.stop = stop;
	}
	
	 @Override
	 public void onClick(View arg0) {
		// Kept in this field because the item listener indexes it by the tapped position, so it
		// must be the same array the dialog shows; a MODE other than 0 to 3 leaves it null.
		priceMenu = null;
		// 依交易模式選擇價格選單
		if(stop.MODE==0){
			priceMenu = stop.PriceMenuFuture;
		}
		else if(stop.MODE==1){
			priceMenu = stop.PriceMenuMove;
		}
		else if(stop.MODE==2){
			priceMenu = stop.PriceMenuOption;
		}
		else if(stop.MODE==3){
			priceMenu = stop.PriceMenuTwo;
		}
		 stop.caDialog = DialogUtility.showMenuAlertDialog(stop.activity, priceMenu, ACCInfo.getMessage("MSG_FUNC"), false, new FoTradeStop$25$1(this));
		 stop.caDialog.show();
	 }

}
