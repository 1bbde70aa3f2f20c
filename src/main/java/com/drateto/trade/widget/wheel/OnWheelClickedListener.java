/*
 * Callback reporting which item index was clicked on a given WheelView.
 */
package com.drateto.trade.widget.wheel;

import com.drateto.securities.widget.datetimepicker.WheelView;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
