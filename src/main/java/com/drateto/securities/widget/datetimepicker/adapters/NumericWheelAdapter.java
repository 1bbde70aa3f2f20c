/*
 * Maps index 0..count-1 to the values minValue..maxValue, where count is maxValue - minValue + 1;
 * for 1..12 there are 12 items and index 0 shows "1". getItem reuses or builds a view, inflating
 * itemResourceId if it is set and otherwise creating a TextView, then writes the value into the
 * TextView found by itemTextResourceId or into the root view.
 */
package com.drateto.securities.widget.datetimepicker.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滾輪的數值項目（minValue 到 maxValue）。項目畫面可由 setItemResource / setItemTextResource 指定，
 * 沒有指定時用一個置中的 TextView。
 */
public class NumericWheelAdapter {
	protected final Context context;
	private final int minValue;
	private final int maxValue;
	private int itemResourceId = 0;
	private int itemTextResourceId = 0;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// If maxValue is below minValue the count is zero or negative, and getItem returns null
		// for every index.
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			// Null for an out-of-range index; WheelView puts a blank placeholder in its place.
			return null;
		}
		View view = cachedView;
		if (view == null) {
			if (itemResourceId != 0) {
				view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
			} else {
				view = new TextView(context);
			}
		}
		// With itemTextResourceId 0 the root view itself must be a TextView. With an id set, a
		// missing child gives null and the text is skipped.
		TextView text = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId) : (TextView) view;
		if (text != null) {
			text.setText(getItemText(index));
			// The default styling applies only to the built-in TextView; inflated layouts keep
			// their own style.
			if (itemResourceId == 0) {
				configureTextView(text);
			}
		}
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(20);
		view.setLines(1);
	}
}
