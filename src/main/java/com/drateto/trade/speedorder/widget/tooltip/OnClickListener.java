/*
 * Callback contract for a click, handed the non-null Tooltip involved.
 */
package com.drateto.trade.speedorder.widget.tooltip;

import androidx.annotation.NonNull;

public interface OnClickListener {

    void onClick(@NonNull Tooltip tooltip);
}
