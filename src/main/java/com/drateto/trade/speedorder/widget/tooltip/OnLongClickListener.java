/*
 * Long-click callback handed the non-null Tooltip, returning a boolean to whoever invokes it.
 */
package com.drateto.trade.speedorder.widget.tooltip;

import androidx.annotation.NonNull;

public interface OnLongClickListener {

    boolean onLongClick(@NonNull Tooltip tooltip);
}
