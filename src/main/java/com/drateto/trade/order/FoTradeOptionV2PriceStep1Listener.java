/*
 * Click handler for a FoTradeOptionV2 screen that does nothing on an empty price, sets
 * pendingPriceStep to 1, reformats the typed price with masurePrice and refreshes through
 * SetupPrePrice.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;

class FoTradeOptionV2PriceStep1Listener implements OnClickListener {

	FoTradeOptionV2 target;

	@Override
	public void onClick(View v) {
		if (target.priceInput.getText().toString().equals("")) {
			return;// 價格為空,不做動作
		}

		if (target.priceInput.getText().toString().contains("\u5e02\u50f9")) {// 若價格輸入為"市價"則將價格部分用現價取代
			// Without a stockItem the marker text stays in the field and goes to masurePrice
			// unchanged.
			if (target.stockItem != null)
				target.priceInput.setText(target.stockItem.deal);
		}
		target.pendingPriceStep = 1;
		target.priceInput.setText(target.masurePrice(target.priceInput.getText().toString()));
		target.priceInput.setTextColor(Color.WHITE);
		target.SetupPrePrice();
	}
}
