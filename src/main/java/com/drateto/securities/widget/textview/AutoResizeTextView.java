/*
 * After each layout, resizeText lowers the text size 1px at a time from maxTextSize until a
 * StaticLayout at the available width fits the line limit and the height recorded in onMeasure,
 * and it stops at minTextSize. maxTextSize follows the public setTextSize, while resizeText calls
 * super.setTextSize, so shrinking never lowers the ceiling for later text.
 */
package com.drateto.securities.widget.textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 文字放不下時自動縮小字級（不小於最小字級），讓內容在可用寬度、高度與行數內顯示
 */
public class AutoResizeTextView extends AppCompatTextView {
	private float maxTextSize;
	/**
	 * Default floor of 8px.
	 */
	private float minTextSize = 8;
	/** 版面給的高度上限（像素），不限時為 Integer.MAX_VALUE */
	private int maxHeight = Integer.MAX_VALUE;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The starting size, such as one set in XML, becomes the largest size resizing will use.
		maxTextSize = getTextSize();
	}

	/** 最小字級（像素） */
	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		requestLayout();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// getTextSize returns pixels after unit conversion, so the ceiling is kept in px whatever
		// unit was passed.
		maxTextSize = getTextSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// UNSPECIFIED height means no limit; otherwise the limit is the offered height minus the
		// top and bottom compound padding.
		maxHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Width is the laid-out width minus the left and right compound padding.
		resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
	}

	private void resizeText(int width) {
		CharSequence text = getText();
		if (width <= 0 || text == null || text.length() == 0) {
			return;
		}
		// A limit that is not positive and finite counts as one line, so text without a maxLines
		// setting is shrunk to fit on a single line.
		int maxLines = getMaxLines() > 0 && getMaxLines() < Integer.MAX_VALUE ? getMaxLines() : 1;
		// Measuring uses a copy, so trial sizes never touch the view's own paint.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > minTextSize) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
			if (layout.getLineCount() <= maxLines && layout.getHeight() <= maxHeight) {
				break;
			}
			// Whole-pixel steps: going from 40px to a fit at 33px builds seven layouts.
			size -= 1;
		}
		// The loop can stop below the floor: from 20.5px with floor 8 it ends at 7.5px, which is
		// raised to 8px.
		size = Math.max(size, minTextSize);
		// Setting a size asks for another layout, so the size is set only when it changed; this
		// lets the next pass settle.
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
