/*
 * Shows and edits one of two linked lists of finance items held by a shared
 * GeneralFinanceListItem: either the online list or the history list, chosen once at construction.
 * Online rows have a remove icon, which opens a confirm button, and a drag handle, which starts
 * ItemTouchHelper reordering. History rows have an add icon, shown only while the online list
 * holds fewer than 10 items. The adapter itself only swaps entries on a move and appends in
 * onNewItem. Removing an item and bringing one back from history are left to the
 * OnFinanceItemClickListener, which changes the shared lists. One adapter-wide isReadyRemove flag
 * links the remove, cancel and drag handlers of all rows.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.trade.R;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.financelist.helper.ItemTouchHelperAdapter;
import com.drateto.trade.speedorder.financelist.helper.ItemTouchHelperViewHolder;
import com.drateto.trade.speedorder.financelist.helper.OnFinanceItemClickListener;
import com.drateto.trade.speedorder.financelist.helper.OnStartDragListener;
import com.drateto.widget.utility.DialogUtility;

import java.util.Collections;
import java.util.LinkedList;

public class FinanceListEditItemAdapter extends RecyclerView.Adapter<FinanceListEditItemAdapter.FinanceListEditItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Picks both the list that is shown and the row mode in onBindViewHolder; it never changes
     * after construction.
     */
    private boolean isHistory;
    private Context context;
    /**
     * This is the list object taken from generalFinanceListItem, not a copy, so changes the page
     * makes through generalFinanceListItem show up here.
     */
    private LinkedList<FinanceListHelper.FinanceListItem> itemList;
    private OnStartDragListener startDragListener;
    private FinanceListHelper.GeneralFinanceListItem generalFinanceListItem;
    OnFinanceItemClickListener financeItemClickListener;
    /**
     * Set when any online row's remove icon is tapped and cleared when a row name is tapped; while
     * it is set, pressing a drag handle does not start a drag.
     */
    boolean isReadyRemove;

    public FinanceListEditItemAdapter(Context context, OnStartDragListener startDragListener, FinanceListHelper.GeneralFinanceListItem generalFinanceListItem, boolean isHistory) {
        this.context = context;
        this.startDragListener = startDragListener;
        this.generalFinanceListItem = generalFinanceListItem;
        itemList = isHistory ? generalFinanceListItem.historyItemList : generalFinanceListItem.onlineItemList;
        this.isHistory = isHistory;
        this.isReadyRemove = false;
    }

    /**
     * Matches on code alone, so an item whose code is already listed counts as a duplicate even if
     * its name differs; a null or empty list gives false.
     */
    private boolean hasItem(FinanceListHelper.FinanceListItem financeListItem) {
        if (itemList == null || itemList.isEmpty()) {
            return false;
        }

        for (FinanceListHelper.FinanceListItem item : itemList) {
            if (item.code.equals(financeListItem.code)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so an item's id changes when it is swapped or when a row above it
        // is removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // The listener removes the entry from the list, so notifyItemRemoved runs afterwards
        // against the already shortened list.
        if (financeItemClickListener != null) {
            financeItemClickListener.onRemove(this, position);
        }
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the shared list so the saved order matches the drag; for
        // example, moving from 2 to 3 exchanges those two entries.
        Collections.swap(itemList, fromPosition, toPosition); // adjust item on same list.
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    /**
     * A null item is ignored; a code already in this list shows an alert naming the item and its
     * code, and the list is left unchanged.
     */
    public void onNewItem(FinanceListHelper.FinanceListItem item) {
        if (item == null) {
            return;
        }
        if (hasItem(item)) {
            DialogUtility.showSimpleAlertDialog(context, "商品重複[" + item.name + "(" + item.code + ")]").show();
            return;
        }
        // An item coming back from history is flagged as online before it is appended at the end.
        if (item.isHistory == 1) {
            item.isHistory = 0;
        }

        itemList.addLast(item);
        notifyDataSetChanged();


    }

    public void setOnFinanceItemClickListener(OnFinanceItemClickListener listener) {
        financeItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final FinanceListEditItemViewHolder holder, final int position) {

        // History rows never offer removal or dragging, so their icons and touch handler are
        // cleared here for recycled views.
        if (isHistory) {

            int onlineItemCount = generalFinanceListItem.onlineItemList == null ? 0 : generalFinanceListItem.onlineItemList.size();
            holder.removeImage.setVisibility(View.GONE);

            holder.move.setVisibility(View.INVISIBLE);
            holder.move.setOnTouchListener(null);

            // The add icon depends on the online count when the row is bound; at 10 online items
            // it is hidden and the name is dimmed, so the page must rebind history rows when that
            // count changes.
            if (onlineItemCount < 10) {
                holder.addImage.setVisibility(View.VISIBLE);
                holder.stockName.setTextColor(Color.WHITE);

                holder.addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (financeItemClickListener != null) {
                            // Uses the position captured at bind time, which the page uses to
                            // remove the entry from history.
                            financeItemClickListener.onHistoryBack(itemList.get(position), position);
                        }
                    }
                });

            } else {
                holder.addImage.setVisibility(View.INVISIBLE);
                holder.addImage.setOnClickListener(null);
                holder.stockName.setTextColor(0xFF82898C);
            }
        } else {
            holder.removeImage.setVisibility(View.VISIBLE);

            holder.addImage.setVisibility(View.GONE);
            holder.move.setVisibility(View.VISIBLE);
            holder.removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping remove enters the confirm state and tells the listener, which turns
                    // dragging off until the removal is confirmed or cancelled.
                    isReadyRemove = true;
                    holder.btnRemove.setVisibility(View.VISIBLE);

                    holder.itemView.requestLayout();
                    translate(holder.itemView, true);

                    holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the holder's current position instead of the bound one,
                            // because rows may have shifted since binding; NO_POSITION during a
                            // layout change skips the removal.
                            int currentPosition = holder.getAdapterPosition();
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                onItemDismiss(currentPosition);
                            }
                        }
                    });

                    if (financeItemClickListener != null) {
                        financeItemClickListener.onItemRemoveSelected(holder, position);
                    }
                }
            });

            holder.move.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only ACTION_DOWN starts a drag; returning false lets the rest of the touch
                    // sequence reach other handlers.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        if (isReadyRemove) {
                            return false;
                        }

                        if (financeItemClickListener != null) {
                            financeItemClickListener.onStartDrag(holder);
                        }
                        // startDragListener is null for the history adapter, but this handler is
                        // installed only on online rows.
                        startDragListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }
        // Hidden on every bind so a recycled view does not keep the confirm button of the row it
        // showed before.
        holder.btnRemove.setVisibility(View.GONE);

        holder.stockName.setText(itemList.get(position).name);
        holder.stockName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the name while a removal is pending cancels it and tells the listener,
                // which turns dragging back on.
                if (isReadyRemove) {

                    isReadyRemove = false;
                    holder.btnRemove.setVisibility(View.GONE);

                    translate(holder.itemView, false);

                    if (financeItemClickListener != null) {
                        financeItemClickListener.onItemRemoveCanceled(holder, position);
                    }
                }
            }
        });
    }

    final void translate(View target, boolean dragAllow) {
    }

    @Override
    public FinanceListEditItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(context).inflate(R.layout.speedorder_finance_list_edit_item, viewGroup, false);
        return new FinanceListEditItemViewHolder(layout, isHistory);
    }

    /**
     * Caches the row's views once per inflated layout; during a drag the selected row gets a light
     * gray background, which is cleared afterwards.
     */
    public class FinanceListEditItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private TextView stockName;
        private ImageView addImage;
        private ImageView removeImage;
        private ImageView move;
        Button btnRemove;

        public FinanceListEditItemViewHolder(View itemView, boolean isHistory) {
            super(itemView);

            addImage = itemView.findViewById(R.id.speedorder_finance_edit_list_item_add);
            removeImage = itemView.findViewById(R.id.speedorder_finance_edit_list_item_delete);
            stockName = itemView.findViewById(R.id.speedorder_finance_edit_list_item_stock_name);
            move = itemView.findViewById(R.id.speedorder_finance_edit_list_item_order);
            btnRemove = itemView.findViewById(R.id.speedorder_finance_edit_list_item_btn_confirm_delete);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
