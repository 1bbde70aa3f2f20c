/*
 * Detail page for brokers' entry and exit that picks its content fragment by stock type: warrant
 * items get NativeSpNewWDealer, and all other items get NativeBrokerageBuySell.
 */
package com.drateto.function.nativeAfter;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;

public class NewStockDetail_NativeSpBroker extends NewStockDetail_NativeStockInfo_V2{
    @Override
    protected String getHeaderTitle() {
        return getMessageProperties(activity).getProperty("BROKERS_ENTRY_EXIT");
    }

    @Override
    protected BaseFragment createItemFragment(STKItem item) {
        if(MarketType.isWarrantItem(activity, item.type)){
            return new NativeSpNewWDealer();
        } else {
            return new NativeBrokerageBuySell();
        }
    }
}
