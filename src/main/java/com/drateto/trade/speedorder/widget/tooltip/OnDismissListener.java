/*
 * Tooltip-package name for PopupWindow's dismiss callback, adding no methods of its own.
 */
package com.drateto.trade.speedorder.widget.tooltip;

import android.widget.PopupWindow;


public interface OnDismissListener extends PopupWindow.OnDismissListener {

}
