/*
 * Supplies wheel item text by index, the item count and the maximum item length.
 */
package com.drateto.trade.widget.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
