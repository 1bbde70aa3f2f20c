/*
 * Measures a RecyclerView's size from all of its items, so the list can wrap its content instead
 * of taking its parent's size. onMeasure builds each item through measureScrapChild, which writes
 * that item's size plus margins into the shared mMeasuredDimension array. onMeasure then sums
 * those sizes along the scroll axis and takes the cross size from the first item only. An EXACTLY
 * spec from the parent overrides the summed size on its axis.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FinanceListViewLinearLayoutManager extends LinearLayoutManager {
    /**
     * Scratch output for measureScrapChild: index 0 holds the width and index 1 the height,
     * margins included. It is overwritten for each measured item.
     */
    private int[] mMeasuredDimension = new int[2];

    public FinanceListViewLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Leaves measuredDimension untouched when no view can be obtained for the position, so the
     * caller then reads the values the array already held.
     */
    private void measureScrapChild (RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        View view = null;
        try {
            view =recycler.getViewForPosition(position);
        } catch (Exception e) {
            // position not available; nothing to measure
        }

        if (view != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Child specs subtract this layout manager's padding from the given spec and honor the
            // item's own layout width and height.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), layoutParams.width);
            view.measure(childWidthSpec,
                    ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), layoutParams.height));
            measuredDimension[0] = view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + layoutParams.bottomMargin + layoutParams.topMargin;
            // Returns the temporary view to the recycler, so measuring does not keep extra item
            // views.
            recycler.recycleView(view);
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int sizeWidth = View.MeasureSpec.getSize(widthSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightSpec);
        for (int i =0; i < getItemCount(); i++) {
            // Every item in the adapter is built and measured here, so this loop's cost grows with
            // the item count.
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), this.mMeasuredDimension);
            // A non-zero orientation is VERTICAL. For example, vertical items 40, 50 and 60 high
            // give a height of 150, and the width of item 0.
            if (getOrientation() != 0) {
                height += this.mMeasuredDimension[1];
                if (i == 0)
                    width = this.mMeasuredDimension[0];
            } else {
                // A horizontal list adds the widths instead and takes the height of item 0.
                width += this.mMeasuredDimension[0];
                if (i == 0)
                    height = this.mMeasuredDimension[1];
            }
        }

        // An exact parent size overrides the summed content size on that axis.
        if (widthMode == View.MeasureSpec.EXACTLY)
            width = sizeWidth;
        // For example, a summed height of 150 under an EXACTLY spec of 300 is measured as 300.
        if (heightMode == View.MeasureSpec.EXACTLY)
            height = sizeHeight;
        setMeasuredDimension(width, height);
    }
}
