/*
 * Lets the user reorder a grid by long-pressing a cell and sliding it over others. The long-click
 * listener records the start position and hides the drop item. Each move swaps the dragged entry
 * into the cell under the finger through the adapter's exchange. Lifting or cancelling ends the
 * drag and shows the drop item again. The drag only runs when the adapter is a DragAdapter, and
 * measuring asks for an unbounded height so that every row is laid out.
 */
package com.drateto.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可長按拖曳排序的 GridView(使用者頻道)。拖曳經過其他格子時以 DragAdapter.exchange 交換位置，
 * 放開後顯示落點項目。setLimit(true) 時前兩格固定，不能拖曳也不能被換掉。
 */
public class DragGrid extends GridView {

    /** 拖曳中的位置，-1 表示沒有在拖曳 */
    private int dragPosition = AdapterView.INVALID_POSITION;
    /**
     * When true, positions 0 and 1 are neither drag sources nor drop targets, because isMovable is
     * checked both on long press and on each move.
     */
    private boolean isLimit = false;

    public DragGrid(Context context) {
        super(context);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false lets the long press fall through, so a fixed or invalid cell
                // starts no drag.
                if (!isMovable(position))
                    return false;
                dragPosition = position;
                if (getAdapter() instanceof DragAdapter)
                    ((DragAdapter) getAdapter()).setShowDropItem(false);
                // Consuming the long press sets dragPosition, which makes later move events go to
                // the swap logic in onTouchEvent.
                return true;
            }
        });
    }

    /**
     * @param isLimit true 時前兩格固定
     */
    public void setLimit(boolean isLimit) {
        this.isLimit = isLimit;
    }

    private boolean isMovable(int position) {
        return position != AdapterView.INVALID_POSITION && !(isLimit && position < 2);
    }

    public boolean isDragging() {
        return dragPosition != AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDragging() && getAdapter() instanceof DragAdapter) {
            DragAdapter adapter = (DragAdapter) getAdapter();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // pointToPosition gives INVALID_POSITION over gaps or empty space, and
                    // isMovable rejects it, so the entry stays put until the finger is over a real
                    // cell.
                    int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (isMovable(position) && position != dragPosition) {
                        adapter.exchange(dragPosition, position);
                        // Tracking follows the swap. For example, dragging from 3 over 5 calls
                        // exchange(3, 5), and the next swap then starts from 5.
                        dragPosition = position;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cleared first so that isDragging turns false and later touches go back to
                    // normal GridView handling.
                    dragPosition = AdapterView.INVALID_POSITION;
                    adapter.setShowDropItem(true);
                    // Refreshes every cell so the drop item, hidden since the long press, is drawn
                    // again.
                    adapter.notifyDataSetChanged();
                    return true;
            }
        }
        // Reached when no drag is active, when the adapter is not a DragAdapter, or for other
        // actions such as ACTION_DOWN during a drag.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, and AT_MOST with that
        // bound lets the grid take the full height of its rows instead of scrolling inside its
        // parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
