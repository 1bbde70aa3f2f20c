/*
 * Click listener that opens a dialog titled by the MSG_SEC message and listing the entries from
 * getSeMmenu(1). It returns at once when there is no stock item or no emergingRecommendSecurities
 * table.
 */
package com.drateto.trade.order;

import android.view.View;

import com.drateto.trade.R;

class OddLotTrade$27
   implements View.OnClickListener
{
   OddLotTrade this$0;

   OddLotTrade$27(OddLotTrade oddlottrade)
   {
      this.this$0 = oddlottrade;
   }

   @Override
   public void onClick(View view)
   {
      if (this.this$0.stockItem == null || this.this$0.stockItem.emergingRecommendSecurities == null)
      {
         return;
      }
      else
      {
         String as[] = this.this$0.getSeMmenu(1);
         android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.this$0.activity);
		 builder.setTitle(com.drateto.securities.object.ACCInfo.getMessage("MSG_SEC")).setItems(as, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialoginterface, int i)
            {
               android.widget.TextView textview = (android.widget.TextView)this$0.orderView.findViewById(R.id.TV_Sec);
               // The dialog row index i indexes the table directly: column 0 becomes lastOrderNo
               // and column 1 is shown in TV_Sec if that view exists. The menu must therefore list
               // rows in table order.
               this$0.lastOrderNo = this$0.stockItem.emergingRecommendSecurities[i][0];
               
               if (textview != null)
               {
                  textview.setText(this$0.stockItem.emergingRecommendSecurities[i][1]);
                  return;
               }
            }
         }).show();
      }
   }
}
