/*
 * TextView that picks its text size from a sorted list of dp sizes read from a styleable array. It
 * chooses the largest size at which the whole text fits inside the padded bounds. The size is
 * recomputed on setText, on layout and on size change. Nothing changes while the view has no size,
 * or in edit mode, where the list is never loaded.
 */
package com.drateto.finance.chart.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.drateto.finance.chart.R;

import java.util.Arrays;

public class MutiSizeTextView extends TextView {
	/**
	 * Candidate sizes in dp, ascending after construction; null in edit mode.
	 */
	private int[] mMutiTextSize;

	public MutiSizeTextView(Context context) {
		this(context, null);
	}

	public MutiSizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.style.style_mutisize_textview);
	}

	public MutiSizeTextView(Context context, AttributeSet attrs, int defStyle) {
		// The superclass always gets the platform textViewStyle; defStyle only feeds the attribute
		// lookup below.
		super(context, attrs, android.R.attr.textViewStyle);
		// Read the candidate text sizes and sort them ascending.
		if (!this.isInEditMode()) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MutiSizeTextView, defStyle, R.style.style_mutisize_textview);
			// Falls back to R.array.mts_default when the attribute is not set.
			int tId = a.getResourceId(R.styleable.MutiSizeTextView_MutiTextSize, R.array.mts_default);
			mMutiTextSize = this.getResources().getIntArray(tId);
			Arrays.sort(this.mMutiTextSize);

			a.recycle();
		}
	}

	private void calculateSize(String input) {
		int width = this.getWidth();
		int height = this.getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (this.mMutiTextSize == null || this.mMutiTextSize.length <= 0) {
			return;
		}
		if (input == null || input.length() <= 0) {
			return;
		}

		// Largest size that fits, or the smallest size if none fits.
		int targetSize = 0;
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		int w = width - this.getPaddingRight() - this.getPaddingLeft();
		int h = height - this.getPaddingBottom() - this.getPaddingTop();
		TextPaint mPaint = this.getPaint();
		mPaint.setAntiAlias(true);
		float currentSize = mPaint.getTextSize();
		Rect rect = new Rect();
		// Scans from largest to smallest, so targetSize ends as the first size that fits, or the
		// smallest size if none fits. Example: sizes 12, 16, 20 with text fitting at 16 but not 20
		// gives 16.
		for (int i = this.mMutiTextSize.length - 1; i >= 0; i--) {
			int intSize = this.mMutiTextSize[i];
			targetSize = intSize;
			float pt = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, intSize, dm);
			mPaint.setTextSize(pt);
			mPaint.getTextBounds(input, 0, input.length(), rect);
			// Both comparisons are strict. getTextBounds measures one unwrapped line, so line
			// wrapping is not considered.
			if (w > rect.width() && h > rect.height()) {
				break;
			}

		}
		// Restores the paint's size after measuring; setTextSize then applies the chosen dp size.
		mPaint.setTextSize(currentSize);
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetSize);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.calculateSize(this.getText().toString());// 在layout的时候也能获取到宽高了
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.calculateSize(this.getText().toString());
	}

	@Override
	public void setText(CharSequence input, BufferType type) {
		// Sizing runs before super.setText so the new text is measured, not the old.
		this.calculateSize(input == null ? null : input.toString());
		super.setText(input, type);
	}

}
