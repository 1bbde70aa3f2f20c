/*
 * Vertical LinearLayout that rebuilds three child views (the item above, the current one, the item
 * below) from a NumericWheelAdapter whenever the adapter, cyclic mode or current index changes.
 * onTouchEvent turns vertical drags into whole item steps and feeds them to setCurrentItem.
 * setCurrentItem ignores or wraps an out-of-range index, notifies listeners and then rebuilds.
 */
package com.drateto.securities.widget.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.securities.widget.datetimepicker.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滾輪選擇器：顯示目前項目與上下各一項，上下拖曳一個項目高度即換一項。
 * cyclic 時頭尾相接；換項時通知 OnWheelChangedListener。
 */
public class WheelView extends LinearLayout {
	/**
	 * With 3, the loop in rebuild covers offsets -1, 0 and +1.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items, the index is left as it was.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps into 0..count-1 in both directions: with 10 items, -1 becomes 9 and 12 becomes
			// 2. When not cyclic, an out-of-range index is ignored.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run before rebuild, so during the callback the children still show the old
			// item.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			rebuild();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void rebuild() {
		// Every rebuild recreates all children, since no cached view is passed to the adapter.
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		for (int offset = -(VISIBLE_ITEMS / 2); offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			View item = adapter.getItem(index, null, this);
			// The adapter returns null outside its range, as at a non-cyclic end, so a blank view
			// keeps three slots and the current item centered.
			if (item == null) {
				item = new View(getContext());
				item.setMinimumHeight(itemHeight());
			}
			// Neighbors are faded so the centered item stands out.
			item.setAlpha(offset == 0 ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
		}
	}

	private int itemHeight() {
		// 36dp per item, e.g. 72px at density 2.
		return (int) (36 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Claims every touch so that child views never get one and the whole wheel handles drags.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * A drag is applied in whole item heights, and the rest of the movement is kept for the next
	 * move event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops scrolling parents from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			// Truncates toward zero. At 72px per item an 80px downward drag is one step, and
			// moving down lowers the index so the item above moves to the center.
			int steps = (int) (dy / itemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem - steps);
				// lastY moves only by the steps used, so in the example above the leftover 8px
				// counts toward the next step.
				lastY += steps * itemHeight();
			}
			return true;
		case MotionEvent.ACTION_UP:
			performClick();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
