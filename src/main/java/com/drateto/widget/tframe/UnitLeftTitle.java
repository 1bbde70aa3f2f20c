/*
 * Draws a single 50-pixel-high strip of twelve fixed labels in equal-width cells, laid out from
 * right to left, and shows only a window visableWidth wide that scrolls horizontally. Callers set
 * the cell width and shift the scroll amount with move or reverse; drawLeftTitle then clamps that
 * amount and paints the strip. The origin is kept in static fields, so every instance shares it.
 */
package com.drateto.widget.tframe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Region;

public class UnitLeftTitle {
	protected float rowWidth;
	protected float rowOffset;
	protected float scrollOffset;
	private float visableWidth;
	/**
	 * These are static, so constructing another instance moves the origin for all of them.
	 */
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
	
	public UnitLeftTitle(float x, float y, float w) {
		unit_X = x;
		unit_Y = y;
		visableWidth = w;
	}
	
	public void move(float offset) {
		scrollOffset += offset;
	}
	public void reverse(float offset) {
		scrollOffset -= offset;
	}
	/**
	 * The offset is clamped only here, at draw time, so move and reverse can leave it out of range
	 * until the next draw.
	 */
	private void checkRange() {
		if(scrollOffset < 0)
			scrollOffset = 0;
		else if(scrollOffset > range_X)
			scrollOffset = range_X;
	}
	void drawLeftTitle(Canvas canvas) {
		canvas.save();
		canvas.translate(unit_X, unit_Y);
		canvas.clipRect(0, 0, visableWidth, 50);
		// The scroll limit is the total strip width minus the window width. For example, rowWidth
		// 100 and a 200-wide window give 1200 - 200 = 1000.
		range_X = rowWidth * list.length - visableWidth;
		checkRange();
		// Drawing starts at the window's right edge. Each loop step moves one cell left before
		// drawing, so label 0 ends up rightmost.
		canvas.translate(visableWidth + scrollOffset, 0);
		canvas.clipRect(0 - list.length * rowWidth, 0, 0, 50, Region.Op.INTERSECT);
		Paint paint = new Paint();
		for(int i = 0; i < list.length; i++) {
			paint.setColor(Color.BLUE);
			canvas.translate(0 - rowWidth, 0);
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
