/*
 * Draws a single 50-pixel-high strip of twelve fixed labels from left to right, seen through a
 * window two cells wide that scrolls horizontally. move and reverse change the scroll amount, and
 * drawRightTitle clamps it before painting. The origin sits in static fields shared by every
 * instance.
 */
package com.drateto.widget.tframe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Region;

public class UnitRightTitle {
	protected float rowWidth;
	protected float rowOffset;
	protected float scrollOffset;
	public static float unit_X;
	public static float unit_Y;		
	private float range_X;		
	
	private static final String[] list = {
		"成交",
		"漲跌",
		"幅度",
		"買進",
		"賣出",
		"單量",
		"總量",
		"最高",
		"最低",
		"開盤",
		"昨收",
		"時間",
	};
	
	public UnitRightTitle(float x, float y) {	
		unit_X = x;
		unit_Y = y;	
	}
	
	public void move(float offset) {
		scrollOffset += offset;
	}
	
	public void reverse(float offset) {
		scrollOffset -= offset;
	}
	
	/**
	 * The offset stays between -range_X and 0, so scrolling can only pull the strip left.
	 */
	private void checkRange() {
		if(scrollOffset > 0)
			scrollOffset = 0;
		else if(scrollOffset < 0 - range_X)
			scrollOffset = 0 - range_X;
	}
	
	void drawRightTitle(Canvas canvas) {
		canvas.save();
		canvas.translate(unit_X, unit_Y);
		canvas.clipRect(0, 0, rowWidth * 2, 50);
		// With rowWidth 100, twelve cells minus the 200-wide window give a range of 1000.
		range_X = list.length * rowWidth - rowWidth * 2;
		checkRange();
		canvas.translate(scrollOffset, 0);
		canvas.clipRect(0, 0, list.length * rowWidth, 50, Region.Op.INTERSECT);
		Paint paint = new Paint();
		for(int i = 0; i < list.length; i++) {
			paint.setColor(Color.BLUE);
			// The first cell is drawn at the origin; each later cell shifts one width to the
			// right.
			if(i > 0) {
				canvas.translate(rowWidth, 0);
			}
			canvas.drawRect(new Rect(0, 0, (int)rowWidth, 50), paint);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(18);
			canvas.drawText(list[i], rowWidth / 2, 25, paint);
		}
		canvas.restore();
		rowOffset += 50;
	}
	
	public void setRowWidth(float width) {
		this.rowWidth = width;
	}
}
