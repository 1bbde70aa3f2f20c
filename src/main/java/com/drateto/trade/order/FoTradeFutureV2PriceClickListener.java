/*
 * Normalises FoTradeFutureV2's price input on click: an empty input is ignored, and "市價" text is
 * replaced by the deal price when a stockItem exists. The result is passed through masurePrice
 * with boundaryMode set to 1 before SetupPrePrice runs.
 */
package com.drateto.trade.order;

import android.view.View;

class FoTradeFutureV2PriceClickListener implements View.OnClickListener {
    FoTradeFutureV2 futureTrade;

    @Override
    public void onClick(View arg0) {
        if (futureTrade.priceInput.getText().toString().equals(""))
            return;
        if (futureTrade.priceInput.getText().toString().contains("市價") && futureTrade.stockItem != null)
            futureTrade.priceInput.setText(futureTrade.stockItem.deal);

        futureTrade.boundaryMode = 1;
        futureTrade.priceInput.setText(futureTrade.masurePrice(futureTrade.priceInput.getText().toString()));
        futureTrade.priceInput.setTextColor(0xFFFFFFFF);

        futureTrade.SetupPrePrice();
    }

}
