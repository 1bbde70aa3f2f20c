/*
 * A text view that measures its text as one line and lowers the text size one pixel at a time
 * until it fits the width inside the padding, stopping at 6sp. originalTextSize holds the size the
 * caller set, and every refit starts from it, so the text can grow back when it gets shorter or
 * the view gets wider. Refits happen on text, width and size changes. Internal size changes go
 * through super.setTextSize so they do not overwrite originalTextSize.
 */
package com.drateto.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 單行放不下時自動縮小字級的 TextView(縮到剛好放得下，最小 6sp)；setResize(false) 時保持設定的字級
 */
public class TextFitTextView extends TextView
{
	private static final float MIN_TEXT_SIZE_SP = 6;

	private boolean resize = true;
	/** 設定的字級(像素)，縮小從這裡開始算 */
	private float originalTextSize;

	public TextFitTextView(Context context)
	{
		super(context);
		// Recorded after super so it reflects any size from XML attributes.
		originalTextSize = getTextSize();
	}

	public TextFitTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		originalTextSize = getTextSize();
	}

	public TextFitTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		originalTextSize = getTextSize();
	}

	public void setResize(boolean resize)
	{
		this.resize = resize;
		// Turning resizing off restores the caller's size exactly.
		if (!resize)
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
		else
			refitText(getWidth());
		requestLayout();
	}

	@Override
	public void setTextSize(int unit, float size)
	{
		super.setTextSize(unit, size);
		// A size set by the caller becomes the new starting point; getTextSize returns it in
		// pixels, whatever unit was used.
		originalTextSize = getTextSize();
		refitText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Only width matters for fitting, so height-only changes skip the work.
		if (w != oldw)
			refitText(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(getWidth());
	}

	/**
	 * 字級從設定值往下減，直到文字寬度放得進 width
	 */
	private void refitText(int width)
	{
		// Also covers calls made during construction, before originalTextSize is recorded, and
		// before the first layout, while the width is 0.
		if (!resize || width <= 0 || originalTextSize <= 0)
			return;
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0)
			return;
		String text = getText().toString();
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		// A copy, so measuring at trial sizes does not change the view's own paint.
		TextPaint paint = new TextPaint(getPaint());
		float size = originalTextSize;
		paint.setTextSize(size);
		// For example, with an original of 40px and 200px available, each pass drops 1px and
		// measures again, until the text measures at most 200px or the size reaches the 6sp floor.
		while (size > minSize && paint.measureText(text) > available)
		{
			size -= 1;
			paint.setTextSize(size);
		}
		// super is called so the override does not treat the fitted size as the new original.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
