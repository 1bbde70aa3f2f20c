/*
 * A ScrollView whose measure pass catches and prints any exception from the normal measuring, then
 * sets its measured size from the incoming measure specs.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GubaScrollView extends ScrollView {

	private Context mContext;

	public GubaScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GubaScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs even after a caught failure, so the view always leaves onMeasure with a
		// measured dimension set.
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

}
