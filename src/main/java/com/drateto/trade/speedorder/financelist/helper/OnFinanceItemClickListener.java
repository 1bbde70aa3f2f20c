/*
 * Lets rows of the finance-list edit adapter hand events back to their host: removal requests,
 * marking or unmarking a row for removal, drag start and history restores, each given with the
 * row's position or view holder.
 */
package com.drateto.trade.speedorder.financelist.helper;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.trade.speedorder.financelist.FinanceListEditItemAdapter;

public interface OnFinanceItemClickListener {

    void onRemove(RecyclerView.Adapter adapter, int position);

    void onStartDrag(FinanceListEditItemAdapter.FinanceListEditItemViewHolder viewHolder );

    void onHistoryBack(FinanceListHelper.FinanceListItem item, int position);

    void onItemRemoveSelected(FinanceListEditItemAdapter.FinanceListEditItemViewHolder viewHolder, int position);

    void onItemRemoveCanceled(FinanceListEditItemAdapter.FinanceListEditItemViewHolder viewHolder, int position);
}
