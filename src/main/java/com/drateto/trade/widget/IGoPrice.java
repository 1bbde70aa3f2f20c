/*
 * Defines the contract for a price panel that is filled from a stock item and a GOItem, cleared,
 * and given one click listener.
 */
package com.drateto.trade.widget;

import android.view.View;

import com.drateto.securities.object.GOItem;
import com.drateto.variable.object.STKItem;

public interface IGoPrice {

    public void settingUpData(STKItem stkItem, GOItem goItem);

    public void setOrderPriceListener(View.OnClickListener orderPriceListener);

    public void clearUpData();
}
