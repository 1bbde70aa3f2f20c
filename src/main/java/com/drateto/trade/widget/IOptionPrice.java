/*
 * Defines the contract for a price panel that is filled from two stock items and a Bundle,
 * cleared, and given one click listener.
 */
package com.drateto.trade.widget;

import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.STKItem;

public interface IOptionPrice {

    public void settingUpData(STKItem stkItem, STKItem otherStkItem, Bundle bundle);

    public void setOrderPriceListener(View.OnClickListener orderPriceListener);

    public void clearUpData();
}
