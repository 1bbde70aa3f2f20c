/*
 * Callbacks that report when scrolling of a given WheelView starts and when it finishes.
 */
package com.drateto.trade.widget.wheel;

import com.drateto.securities.widget.datetimepicker.WheelView;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
