/*
 * Click listener that forwards each tap to buttonEventPriceAdd on the GoTradeV2 screen given to
 * its constructor.
 */
package com.drateto.trade.order;

import android.view.View;

class GoTradeV2$22
   implements View.OnClickListener
{
   GoTradeV2 this$0;

   GoTradeV2$22(GoTradeV2 gotradev2)
   {
      this.this$0 = gotradev2;
   }

   @Override
   public void onClick(View view)
   {
      this.this$0.buttonEventPriceAdd();
   }
}
