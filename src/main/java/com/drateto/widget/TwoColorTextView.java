/*
 * Draws two strings on one line, each with its own color and size. The first string starts at the
 * left edge and the second starts after the first's measured width plus a fixed gap. The
 * constructor reads both text sizes and the gap from dimension resources. The setters only store
 * values, so new text shows on the next draw.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.utility.UICalculator;

public class TwoColorTextView extends View {

	private String mText = "";
	private int mTextColor = Color.BLACK;
	
	private String mText2 = "";
	private int mTextColor2 = Color.BLACK;

	private Paint paint = new Paint();
	
	private int mTextSize2;
	private int mTextSize;
	/**
	 * Horizontal space in pixels between the end of the first string and the start of the second.
	 */
	private int gap;

	public TwoColorTextView(Context context) {
		this(context, null);
	}

	public TwoColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		
		mTextSize2 = context.getResources().getDimensionPixelSize(R.dimen.PANEL_VOL_TICK_TEXT_SIZE);
		mTextSize = mTextSize2;
		gap = context.getResources().getDimensionPixelSize(R.dimen.PANEL_VOL_TICK_TEXT_GAP_WIDTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stays 0 when the first string is empty, so the second string then starts at the left
		// edge; e.g. a first string 40 px wide with a 6 px gap puts the second at x = 46.
		int x = 0;
		if(mText.length() > 0){
			paint.setColor(mTextColor);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(mTextSize);
			// The baseline y equals the text size, so the glyphs sit just below the top edge.
			canvas.drawText(mText, 0, mTextSize, paint);
			x = UICalculator.getTextWidth(mText, mTextSize);
			x += gap;
		}
		
		if(mText2.length() > 0){
			paint.setColor(mTextColor2);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(mTextSize2);
			canvas.drawText(mText2, x, mTextSize2, paint);
		}
	}

	public void setText(String text) {
		this.mText = text;
	}
	
	public void setText2(String text) {
		this.mText2 = text;
	}
	
	public void setText(String text, int textColor) {
		this.mText = text;
		this.mTextColor = textColor;
	}
	
	public void setText2(String text, int textColor) {
		this.mText2 = text;
		this.mTextColor2 = textColor;
	}

}
