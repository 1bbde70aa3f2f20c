/*
 * Contract for an element that measures itself from parent specs, carries padding and a text
 * paint, reports its text size, visibility and value, and draws itself at a given offset and line
 * top.
 */
package com.drateto.widget;

import android.graphics.Canvas;
import android.text.TextPaint;

public interface ViewDrawable {
	void measureSize(int parentWidthMeasureSpec, int parentHeightMeasureSpec);
	int getMeasuredWidth();
	int getMeasuredHeight();
	float getTextWidth();
	float getTextHeight();
	int getPaddingLeft();
	int getPaddingRight();
	int getPaddingTop();
	int getPaddingBottom();
	void setPadding(int left, int top, int right, int bottom);
	TextPaint getTextPaint();
	void draw(Canvas canvas, float offsetLeft, float lineTop);
	boolean isVisible();
	String getValue();
}
