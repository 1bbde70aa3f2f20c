/*
 * Detail page headed "institutional investors" whose content fragment depends on the item:
 * warrants get NativeSpNewWCorp, and every other type gets NativeSpNewCorp.
 */
package com.drateto.function.nativeAfter;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;

public class NewStockDetail_NativeSpCorp extends NewStockDetail_NativeStockInfo_V2{
    @Override
    protected String getHeaderTitle() {
        return getMessageProperties(activity).getProperty("INSTITUTIONAL_INVESTORS");
    }

    @Override
    protected BaseFragment createItemFragment(STKItem item) {
        if(MarketType.isWarrantItem(activity, item.type)){
            return new NativeSpNewWCorp();
        } else {
            return new NativeSpNewCorp();
        }
    }
}
