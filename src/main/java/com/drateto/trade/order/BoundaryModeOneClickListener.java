/*
 * Switches the order screen in tradeFuture to boundary mode 1 when clicked, then calls
 * setMasurePrice and SetupPrePrice in that order.
 */
package com.drateto.trade.order;

import android.view.View;

class BoundaryModeOneClickListener implements View.OnClickListener{
    EoTradeFutureV2 tradeFuture;
    @Override
    public void onClick(View v) {

        String priceString = tradeFuture.priceInput.getText().toString();
        if(priceString.equals("")){
            return;   //都沒有報價，勞什麼動！
        }else if(priceString.contains("市價")){
            if(tradeFuture.stockItem != null)
                tradeFuture.setDealPrice(tradeFuture.priceInput,tradeFuture.stockItem);
        }
        tradeFuture.boundaryMode = 1;
        tradeFuture.setMasurePrice();
        tradeFuture.SetupPrePrice();
    }
}
