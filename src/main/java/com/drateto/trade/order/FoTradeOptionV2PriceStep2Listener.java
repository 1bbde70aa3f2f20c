/*
 * Step-2 version of the step-1 handler: it swaps in the current deal price for the marker text,
 * sets pendingPriceStep to 2, then formats the price and refreshes.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;

class FoTradeOptionV2PriceStep2Listener implements OnClickListener {

	FoTradeOptionV2 target;

	@Override
	public void onClick(View v) {
		String price = target.priceInput.getText().toString();
		if (price.equals("")) {
			return;// 價格為空,不做動作
		}

		if (price.contains("\u5e02\u50f9")) {// 若價格輸入為"市價"則將價格部分用現價取代
			if (target.stockItem != null) {
				target.priceInput.setText(target.stockItem.deal);
				// Read the field again so that masurePrice gets the deal text rather than the
				// marker.
				price = target.priceInput.getText().toString();
			}
		}
		target.pendingPriceStep = 2;
		price = target.masurePrice(price);
		target.priceInput.setText(price);
		target.priceInput.setTextColor(Color.WHITE);
		target.SetupPrePrice();
	}
}
