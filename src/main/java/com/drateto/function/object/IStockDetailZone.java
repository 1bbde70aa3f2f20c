/*
 * Contract for a stock-detail section that supplies its View, accepts an STKItem and can refresh
 * its display.
 */
package com.drateto.function.object;

import android.view.View;

import com.drateto.variable.object.STKItem;

/**
 * detail zone interface
 */

public interface IStockDetailZone {
    View getView();

    void refreshData();

    void setStockData(STKItem data);
}
