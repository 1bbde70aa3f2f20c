/*
 * Lets a row ask its host to begin a drag for a given view holder.
 */
package com.drateto.trade.speedorder.financelist.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
