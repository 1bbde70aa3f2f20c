/*
 * A vertical ScrollView that reports each scroll change to one listener and can be told to ignore
 * touch gestures entirely. When paging is disabled, both interception and its own touch handling
 * return false, so gestures stay with child views and the view does not scroll by touch.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 個股詳細頁的直向捲動區：捲動時通知 ScrollViewListener，可暫停捲動(setPagingEnabled(false))。
 * scrollY 由使用端記錄目前(或要還原)的捲動位置。
 */
public class StockDetailScrollView extends ScrollView
{
	public interface ScrollViewListener
	{
		void onScrollChanged(StockDetailScrollView view, int x, int y, int oldX, int oldY);
	}

	/** 記錄的捲動位置 */
	public int scrollY = 0;
	private ScrollViewListener scrollViewListener;
	private boolean pagingEnabled = true;

	public StockDetailScrollView(Context context)
	{
		super(context);
	}

	public StockDetailScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StockDetailScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener listener)
	{
		this.scrollViewListener = listener;
	}

	/**
	 * @param enabled false 時不能捲動(內容的手勢交給子 View)
	 */
	public void setPagingEnabled(boolean enabled)
	{
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Short-circuits before super, so while disabled the scroll view does not even track the
		// gesture.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning false while disabled also declines the rest of the gesture.
		return pagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY)
	{
		super.onScrollChanged(x, y, oldX, oldY);
		// Called after super, so the listener sees the scroll position already updated.
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
	}
}
