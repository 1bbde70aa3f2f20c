/*
 * Keeps several ListViews at the same scroll position. A list registers followers with
 * addSyncScroll; on each of its own scroll callbacks it copies its first visible row and that
 * row's pixel offset to every follower through setSelectionFromTop. Following works in one
 * direction only, so lists that should move each other must each add the others.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 一起捲動的清單：T 字報價的履約價、買權、賣權三欄各是一個清單，捲動其中一個時其他的跟著捲到同一位置。
 */
public class SyncScrollListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Followers of this list, with no duplicates and never this list itself.
     */
    private final ArrayList<ListView> syncViews = new ArrayList<ListView>();
    /**
     * Set by the list that is driving the scroll while it moves this one, so this list does not
     * push the position straight back.
     */
    private boolean syncing = false;

    public SyncScrollListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public SyncScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public SyncScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    /** 加入一個跟著這個清單捲動的清單 */
    public void addSyncScroll(ListView view) {
        // Ignores null, this list itself, and views that are already registered.
        if (view != null && view != this && !syncViews.contains(view)) {
            syncViews.add(view);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Returns early while being moved by another list, and while no rows exist, because there
        // is then no first child to measure.
        if (syncing || getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        // Offset of the first visible row; for example, -30 means it is scrolled 30 px out of
        // view.
        int top = first == null ? 0 : first.getTop();
        for (ListView other : syncViews) {
            // 已在同一位置的不再設定 (設定會再排版、再回呼 onScroll，兩邊來回不停)
            if (other.getFirstVisiblePosition() == firstVisibleItem && other.getChildCount() > 0 && other.getChildAt(0).getTop() == top) {
                continue;
            }
            // Sets the follower's flag only for the duration of the call, so any onScroll it fires
            // during the call does not propagate back.
            if (other instanceof SyncScrollListView) {
                ((SyncScrollListView) other).syncing = true;
            }
            other.setSelectionFromTop(firstVisibleItem, top);
            if (other instanceof SyncScrollListView) {
                ((SyncScrollListView) other).syncing = false;
            }
        }
    }
}
