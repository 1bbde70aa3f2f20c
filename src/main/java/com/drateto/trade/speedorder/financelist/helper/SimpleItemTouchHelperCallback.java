/*
 * Drives drag-to-reorder and swipe-to-dismiss for a RecyclerView by turning ItemTouchHelper events
 * into ItemTouchHelperAdapter calls and ItemTouchHelperViewHolder hooks. Grid layouts get four-way
 * drag with no swipe; other layouts get vertical drag and horizontal swipe. During a swipe the row
 * fades with distance, and clearView restores full opacity when the gesture ends. Long-press drag
 * can be turned off at runtime through setDragEnable, while swiping stays on.
 */
package com.drateto.trade.speedorder.financelist.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.securities.utility.Logger;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;

    private final ItemTouchHelperAdapter mAdapter;

    /**
     * The helper reads this each time it checks for long-press drag, so a toggle takes effect on
     * the next press.
     */
    private boolean isDragEnable = true;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        // Only logs the auto-scroll inputs; the scroll amount is left to the default behaviour.
        Logger.debug(">>>>> interpolateOutOfBoundsScroll() == " + viewSize + "," + viewSizeOutOfBounds + "," + totalSize + "," + msSinceStartScroll);
        return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isDragEnable;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap; returning false keeps the dragged row in place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The adapter's boolean result is ignored, and true tells the helper the move was made.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The swipe direction is ignored, so swiping toward the start or the end both dismiss the
        // row.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag or swipe reaches onItemSelected; the end is handled in
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Undoes the fade applied in onChildDraw; without this, a reused row view could keep a
        // partial alpha.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The fade is linear in distance: with a 400 px wide row and dX of -100, alpha is 1 -
            // 100/400 = 0.75, and at a full-width swipe it reaches 0.
            float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // The translation is set here rather than by super, so the swipe branch fully replaces
            // the default drawing, while drags still use it.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    public void setDragEnable(boolean enable) {
        isDragEnable = enable;
    }
}
