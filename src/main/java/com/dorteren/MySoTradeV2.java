/*
 * Regular-order screen that changes when the account shortcut buttons show and what they do. Each
 * button saves the entry fields before opening the order, deal or modify view.
 */
package com.dorteren;

import android.view.View;

import com.drateto.securities.object.Message;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.order.SoTradeV4;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;

public class MySoTradeV2 extends SoTradeV4 {

    @Override
    protected void showStockOrderBtn() {
        // The condition parses as (product ID is KGI and product type is not telecom) or the
        // account enables the buttons. A KGI account on the telecom product type shows them only
        // when isSTOCK_ORDER_BUTTONS() is true.
        if (accInfo.getTPProdID().equals("KGI") && CommonInfo.productType != CommonInfo.VERSION_TELECOM || accInfo.isSTOCK_ORDER_BUTTONS()) {
            orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry fields are saved first so they survive the switch to the list
                    // view.
                    saveInputFields();
                    AccountDetailHelper.create((IFunction)activity).doFuncCommand("Btn_Account_entrust", "LIST");
                }
            });
            orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInputFields();
                    AccountDetailHelper.create((IFunction)activity).doFuncCommand("Btn_Account_deal", "LIST");
                }
            });
            orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInputFields();
                    AccountDetailHelper.create((IFunction)activity).doSpecialCommad(Message.getInstance().getMessage("Btn_Account_modify"));
                }
            });
        }
    }
}
