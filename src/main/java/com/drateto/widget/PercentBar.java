/*
 * Draws a horizontal bar made of three filled rectangles: the background color before the start
 * fraction, the bar color between start and end, and the background color after the end. setData,
 * the color setters and the padding setters store their values in fields and call invalidate.
 * onDraw recomputes every length from the current width on each pass, so the segments follow
 * resizes with no extra calls.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PercentBar extends View {

	private Paint myPaint = new Paint();
	
	private int mBackgroundColor = 0xFF292F32;
	private int mBarColor = 0xFFFF0000;
	/**
	 * Fractions of the inner width. setData is the only writer and leaves start no greater than
	 * end.
	 */
	private float mStartPercent = 0;
	private float mEndPercent = 0;
	/**
	 * Segment lengths in pixels, written by onDraw on each pass and read only there.
	 */
	private float leftBackgroundLength = 0;
	private float barLength = 0;
	private float rightBackgroundLength = 0;
	/**
	 * Copies of the padding, assigned only in the setPadding override; onDraw reads these, not the
	 * View getters.
	 */
	private int paddingTop = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	
	public PercentBar(Context context) {
		this(context, null);
	}

	public PercentBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		myPaint.setStyle(Paint.Style.FILL);
	}
	
    public PercentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        myPaint.setStyle(Paint.Style.FILL);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Example: width 200, padding 10 on each side, data (0.25, 0.75) gives total 180, left 45,
		// right 45 and bar 90, so the rectangles span x 10..55, 55..145 and 145..190.
		int totalLength = getWidth()-paddingLeft-paddingRight;
		this.leftBackgroundLength = totalLength*this.mStartPercent;
		this.rightBackgroundLength = totalLength*(1-this.mEndPercent);
		this.barLength = totalLength-leftBackgroundLength-rightBackgroundLength;
		
		// Draw Left Background
		if (this.leftBackgroundLength != 0) {
			this.myPaint.setColor(this.mBackgroundColor);
			canvas.drawRect(paddingLeft, paddingTop, paddingLeft+leftBackgroundLength, getHeight()-paddingBottom, myPaint);
		}
		
		// Draw Bar
		if (this.barLength != 0) {
			this.myPaint.setColor(this.mBarColor);
			canvas.drawRect(paddingLeft+leftBackgroundLength, paddingTop, paddingLeft+leftBackgroundLength+barLength, getHeight()-paddingBottom, myPaint);
		}
		
		// Draw Right Background
		if (this.rightBackgroundLength != 0) {
			this.myPaint.setColor(this.mBackgroundColor);
			canvas.drawRect(paddingLeft+leftBackgroundLength+barLength, paddingTop, paddingLeft+totalLength, getHeight()-paddingBottom, myPaint);
		}
	}
	
	@Override
	public void setBackgroundColor(int backgroundColor) {
		// Routes through setColor and does not call the View implementation, so the color only
		// fills the unfilled segments and the view's own background is left unchanged.
		this.setColor(this.mBarColor, backgroundColor);
	}
	
	public void setBarColor(int barColor) {
		this.setColor(barColor, this.mBackgroundColor);
	}
	
	public void setColor(int barColor, int backgroundColor) {
		this.mBarColor = barColor;
		this.mBackgroundColor = backgroundColor;
		invalidate();
	}
	
	public void setData(float startPercent, float endPercent) {
		
		// Only start's lower bound and end's upper bound are clamped. The swap then orders the
		// pair, so (0.8, 0.3) is stored as start 0.3 and end 0.8.
		if (startPercent < 0) {
			startPercent = 0;
		}
		if (endPercent > 1) {
			endPercent = 1;
		}
		
		if (startPercent > endPercent) {
			float temp = startPercent;
			startPercent = endPercent;
			endPercent = temp;
		}
		
		this.mStartPercent = startPercent;
		this.mEndPercent = endPercent;
		invalidate();
	}
	
	// Argument order is left, top, right, bottom
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		this.paddingTop = top;
		this.paddingBottom = bottom;
		this.paddingLeft = left;
		this.paddingRight = right;
		invalidate();
	}
	
	public void setPaddingAll(int padding) {
		this.setPadding(padding, padding, padding, padding);
	}
	
	public void setPaddingTopBottom(int padding) {
		// Reuses the cached left and right values, so only top and bottom change.
		this.setPadding(this.paddingLeft, padding, this.paddingRight, padding);
	}
	
	public void setPaddingLeftRight(int padding) {
		this.setPadding(padding, this.paddingTop, padding, this.paddingBottom);
	}
}
