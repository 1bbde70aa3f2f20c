/*
 * Callback reporting a WheelView whose value changed, with its old and new values.
 */
package com.drateto.trade.widget.wheel;

import com.drateto.securities.widget.datetimepicker.WheelView;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
