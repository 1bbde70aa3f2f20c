/*
 * Holds one row-click listener for adapters to fetch. The view itself never calls it, so an
 * adapter must read getOnItemClickListener() at click time and check for null.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 加上列點選監聽器的 RecyclerView：adapter 在列被點選時取 getOnItemClickListener() 通知
 */
public class DratetoRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until it is set. A replacement takes effect the next time the adapter looks it up.
     */
    private OnItemClickListener onItemClickListener;

    public DratetoRecyclerView(Context context) {
        super(context);
    }

    public DratetoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DratetoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
}
