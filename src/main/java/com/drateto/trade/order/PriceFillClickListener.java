/*
 * On click, copies the current item's deal price, formatted for its market type, into the linked
 * trade's price field, tags that field "M1", colours it white and moves focus to the quantity
 * field.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;

class PriceFillClickListener implements View.OnClickListener{
    /**
     * Must be assigned before the first click, since there is no constructor to set it.
     */
    SoTradeV2 soTrade;

    @Override
    public void onClick(View view) {
        STKItem stockItem = soTrade.stockItem;
        if (stockItem == null) {
            return;
        }

        if (stockItem != null && !TextUtils.isEmpty(stockItem.deal)) {
            BaseTrade trade = soTrade;
            EditText priceInput = trade.priceInput;
            STKItem tradeItem = trade.stockItem;
            priceInput.setText(FinanceFormat.formatPrice(tradeItem.marketType, tradeItem.deal));
        } else {
            soTrade.priceInput.setText("");
        }


        soTrade.priceInput.setTag("M1");
        soTrade.priceInput.setTextColor(Color.WHITE);

        soTrade.quantityInput.requestFocus();
    }
}
