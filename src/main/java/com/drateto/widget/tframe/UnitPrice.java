/*
 * Draws a header cell and, below it, a vertically scrollable column of price strings, one 50-pixel
 * cell per entry. The list comes from setPriceList, or from setData when option data changes. move
 * accumulates a vertical scroll amount, which drawPriceList clamps before painting. The origin
 * lives in static fields of TFrameUnit, so other units share it, and offset replaces it rather
 * than adding to it.
 */
package com.drateto.widget.tframe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Region;

import com.drateto.variable.object.OptionData;

public class UnitPrice extends TFrameUnit implements IDataChangeListener {
	private String[] priceList;
	private int height = 50;
	private float draw_X;
	private float draw_Y;
	private float width;
	private float motion_Y;
	private float visableHeight;
	private float range_Y;
	private Paint paint;
	/**
	 * Holds the most recently drawn cell. contains tests against it, so it is set only after a
	 * draw has run.
	 */
	private Rect rect;
	
	
	public UnitPrice() {
		
	}
	
	public UnitPrice(float x, float y, float h) {
		TFrameUnit.unit_X = x;
		TFrameUnit.unit_Y = y;
		draw_X = x;
		draw_Y = y;
		visableHeight = h;
	}
	
	/**
	 * Assigns the origin outright, replacing the values the constructor stored.
	 */
	public void offset(int x_offset, int y_offset) {
		unit_X = x_offset;
		unit_Y = y_offset;
	}
	
	public void setWidth(float w) {
		this.width = w;
	}
	
	public void move(float offset) {
		motion_Y += offset;
	}
	
	private void checkRange() {
		// The scroll runs from 0 down to visibleHeight - rows*50. For example, 10 prices in a
		// 300-pixel window give -200. If every row fits, the range is positive and the scroll
		// stays at 0.
		range_Y = 0 - priceList.length * 50 + visableHeight;
		if(range_Y > 0) {
			motion_Y = 0;
		} else if(motion_Y > 0) {
			motion_Y = 0;
		} else if(motion_Y < range_Y) {
			motion_Y = range_Y;
		}
	}
	
	private void drawTitle(Canvas canvas) {
		canvas.save();
		canvas.translate(unit_X, unit_Y);		
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		rect = new Rect(0, 0, (int)width, height);
		canvas.drawRect(rect, paint);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(18);
		canvas.drawText("履約價", width / 2, height / 2, paint);
		canvas.restore();
	}
	
	void drawPriceList(Canvas canvas) {
		// A new Paint must exist before drawTitle runs, because drawTitle paints with this field.
		paint = new Paint();
		drawTitle(canvas);
		canvas.save();
		// The list area begins one 50-pixel cell below the header.
		canvas.translate(unit_X, unit_Y + 50);
		canvas.clipRect(0, 0, width * 2, visableHeight);
		// Clamping needs priceList to be set, so setPriceList or setData must run before the first
		// draw.
		checkRange();
		canvas.translate(0, motion_Y);
		canvas.clipRect(0, 0, width, priceList.length * 50, Region.Op.INTERSECT);
		boolean isBeginning = true;
		for(String str : priceList) {
			System.err.println("Robin test price x: " + draw_X + ", y: " + draw_Y);
			if(isBeginning) {
				isBeginning = false;
			} else {
				// Each row after the first is drawn one cell below the previous one.
				canvas.translate(0, height);
				draw_Y += height;
			}
			paint.setAntiAlias(true);
			paint.setColor(Color.BLUE);
			rect = new Rect(0, 0, (int)width, height);
			canvas.drawRect(rect, paint);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(18);
			canvas.drawText(str, width / 2, height / 2, paint);
		}
		canvas.restore();
	}
	
	public void setPriceList(String[] prices) {
		this.priceList = prices;
	}
	
	public String[] getPriceList() {
		return this.priceList;
	}
	
	/**
	 * Compares the point with the last cell's rectangle, which spans 0..width by 0..height in that
	 * cell's local space, not its position on screen.
	 */
	public boolean contains(int x, int y) {
		return rect.contains(x, y);
	}
	
	@Override
	public void setData(OptionData data) {
		priceList = data.getExercisePriceList();
	}

	

	
}
