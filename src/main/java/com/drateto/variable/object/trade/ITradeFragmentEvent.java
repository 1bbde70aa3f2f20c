/*
 * Fragment-level hooks: refresh by a title and receive key-down events.
 */
package com.drateto.variable.object.trade;

import android.view.KeyEvent;

public interface ITradeFragmentEvent {
    void refreshAll(String title);
    boolean onKeyDown(int keyCode, KeyEvent event);
}
