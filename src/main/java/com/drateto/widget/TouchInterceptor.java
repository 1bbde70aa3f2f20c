/*
 * A ListView that starts a drag when a press lands on the right part of a row, then reports the
 * drag one row step at a time. onInterceptTouchEvent records the start row and claims the gesture.
 * onTouchEvent walks mDragPos toward the row under the finger, calling drag for each step and
 * auto-scrolling near the edges. On release or cancel it calls drop with the start and final rows
 * and resets both positions. Drags start only while at least one listener is set.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可拖曳排序的 ListView：按住列的右側(拖曳把手)上下移動，每經過一列就呼叫 DragListener.drag(from, to)
 * 讓呼叫端移動資料，放開時呼叫 DropListener.drop(起點, 終點)。拖到清單上下緣時自動捲動。
 */
public class TouchInterceptor extends ListView
{
	public interface DragListener
	{
		void drag(int from, int to);
	}

	public interface DropListener
	{
		void drop(int from, int to);
	}

	/** 列寬的這個比例以右算是拖曳把手 */
	private static final float GRABBER_RATIO = 0.8f;

	private DragListener mDragListener;
	private DropListener mDropListener;
	private int mFirstDragPos = AdapterView.INVALID_POSITION;
	private int mDragPos = AdapterView.INVALID_POSITION;

	public TouchInterceptor(Context context)
	{
		super(context);
	}

	public TouchInterceptor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TouchInterceptor(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setDragListener(DragListener l)
	{
		mDragListener = l;
	}

	public void setDropListener(DropListener l)
	{
		mDropListener = l;
	}

	public boolean isDragging()
	{
		// mDragPos stays valid from the grabbing press until release or cancel.
		return mDragPos != AdapterView.INVALID_POSITION;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (mDragListener != null || mDropListener != null))
		{
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A press is a grab when its x is past GRABBER_RATIO of the list width, for example
			// beyond 400px on a 500px list.
			if (position != AdapterView.INVALID_POSITION && ev.getX() > getWidth() * GRABBER_RATIO)
			{
				mFirstDragPos = position;
				mDragPos = position;
				// Returning true sends the rest of the gesture to this list's onTouchEvent instead
				// of to the row.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!isDragging())
			return super.onTouchEvent(ev);
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				int position = pointToPosition((int) ev.getX(), y);
				// Outside the list the drag targets the first or last visible row; over a gap
				// inside the list it stays on the current row.
				if (position == AdapterView.INVALID_POSITION)
					position = y < 0 ? getFirstVisiblePosition() : (y > getHeight() ? getLastVisiblePosition() : mDragPos);
				// 一次只移一格，讓呼叫端的資料跟著逐列交換
				while (position != mDragPos && position != AdapterView.INVALID_POSITION)
				{
					// Steps of one row: moving from row 2 to row 5 calls drag(2,3), drag(3,4) and
					// drag(4,5).
					int next = position > mDragPos ? mDragPos + 1 : mDragPos - 1;
					if (mDragListener != null)
						mDragListener.drag(mDragPos, next);
					mDragPos = next;
				}
				// 上下緣自動捲動
				int edge = getHeight() / 8;
				// The edge zone is an eighth of the height, for example 100px on an 800px list,
				// and each move inside it scrolls by half of that.
				if (y < edge)
					smoothScrollBy(-edge / 2, 0);
				else if (y > getHeight() - edge)
					smoothScrollBy(edge / 2, 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel is treated like release, so the caller always gets a drop for a drag that
				// started.
				if (mDropListener != null)
					mDropListener.drop(mFirstDragPos, mDragPos);
				mFirstDragPos = AdapterView.INVALID_POSITION;
				mDragPos = AdapterView.INVALID_POSITION;
				// Redraws the rows so they show the caller's reordered data.
				invalidateViews();
				return true;
		}
		// Other actions during a drag are consumed, so the list does not scroll or click.
		return true;
	}
}
