/*
 * Describes an element that reports padding, measures itself, exposes its text value, size and
 * paint, and draws at a given start point.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.text.TextPaint;

public interface ViewDrawable
{
	public boolean isVisible();
	public int getPaddingTop();
	public int getPaddingBottom();
	public int getPaddingLeft();
	public int getPaddingRight();
	/**
	 * Takes top, bottom, left, right in that order, unlike `View.setPadding`.
	 */
	public void setPadding(int top, int bottom, int left, int right);
	public int getMeasuredWidth();
	public int getMeasuredHeight();
	public void measureSize(int widthSpecMode, int heightSpecMode);
	public String getValue();
	public float getTextWidth();
	public float getTextHeight();
	public void draw(Canvas canvas, float startX, float startY);
	public TextPaint getTextPaint();
}
