/*
 * Click listener that forwards each tap to buttonEventPriceDec on the GoTradeV2 screen given to
 * its constructor.
 */
package com.drateto.trade.order;

import android.view.View;

class GoTradeV2$23
   implements View.OnClickListener
{
   GoTradeV2 this$0;

   GoTradeV2$23(GoTradeV2 gotradev2)
   {
      this.this$0 = gotradev2;
   }

   @Override
   public void onClick(View view)
   {
      this.this$0.buttonEventPriceDec();
   }
}
