/*
 * Click listener for the odd-lot screen that does nothing without a stock item. Otherwise it fills
 * the price input with oddIntraDeal formatted for the item's market, or clears the input when that
 * value is empty. In both cases it then tags the input "M1", turns its text white and moves focus
 * to the quantity input.
 */
package com.drateto.trade.order;
import android.graphics.Color;

import android.view.View;

class OddLotTrade$26
   implements View.OnClickListener
{
   OddLotTrade this$0;

   OddLotTrade$26(OddLotTrade oddlottrade)
   {
      this.this$0 = oddlottrade;
   }

   @Override
   public void onClick(View view)
   {
      if (this.this$0.stockItem == null)
      {
         return;
      }
      else
      {
         com.drateto.variable.object.STKItem stkitem = this.this$0.stockItem;
         
         if (stkitem != null && !android.text.TextUtils.isEmpty(stkitem.oddIntraDeal))
         {
            this.this$0.priceInput.setText(com.drateto.variable.utility.FinanceFormat.formatPrice(this.this$0.stockItem.marketType, this.this$0.stockItem.oddIntraDeal));
         }
         else
         {
            this.this$0.priceInput.setText("");
         }
         
         this.this$0.priceInput.setTag("M1");
         this.this$0.priceInput.setTextColor(Color.WHITE);
         this.this$0.quantityInput.requestFocus();
         return;
      }
   }
}
