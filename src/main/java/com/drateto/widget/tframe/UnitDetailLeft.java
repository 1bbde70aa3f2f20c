/*
 * Scrollable left grid that lays out its columns right to left from the right edge of its visible
 * box. It starts with 20 rows that each hold the same 12 labels. draw clamps the scroll offsets
 * and then paints rows 50 px high.
 */
package com.drateto.widget.tframe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

public class UnitDetailLeft extends UnitDetail {

	/**
	 * Static, so every instance shares the position set by the latest constructor.
	 */
	public static float unit_X;
	public static float unit_Y;
	protected float rowOffset;
	protected float columnOffset;
	protected float columnWidth;
	protected float scrollX;
	protected float scrollY;
	private float visableWidth;
	private float visableHeight;
	protected List<String[]> rows;
	private static final String[] list = new String[] { "成交", "漲跌", "幅度",
		"買進", "賣出", "單量", "總量", "最高", "最低", "開盤", "昨收", "時間" };
	private float range_X;
	private float range_Y;
	
	public UnitDetailLeft(float unit_X, float unit_Y, float visableWidth,
			float visableHeight) {
		this.unit_X = unit_X;
		this.unit_Y = unit_Y;
		this.visableWidth = visableWidth;
		this.visableHeight = visableHeight;
		rows = new ArrayList<String[]>();
		for (int i = 0; i < 20; i++) {
			rows.add(list);
		}
	}

	private void checkRange() {
		// scrollX stays within 0 to range_X. scrollY stays within range_Y to 0, where range_Y is
		// visibleHeight minus rows·50; for example, 700 - 1000 = -300. Content shorter than the
		// box pins scrollY at 0.
		if (scrollX < 0) {
			scrollX = 0;
		} else if (scrollX > range_X) {
			scrollX = range_X;
		}
		range_Y = 0 - rows.size() * 50 + visableHeight;
		if (range_Y > 0) {
			scrollY = 0;
		} else if (scrollY > 0) {
			scrollY = 0;
		} else if (scrollY < range_Y) {
			scrollY = range_Y;
		}
	}

	void draw(Canvas canvas) {
		canvas.translate(unit_X, unit_Y);
		canvas.clipRect(0, 0, visableWidth, visableHeight);
		// For example, 12 columns of 216 px in a 432 px box give a range_X of 2160.
		range_X = columnWidth * rows.get(0).length - visableWidth;
		checkRange();
		canvas.translate(visableWidth + scrollX, scrollY);
		canvas.clipRect(0 - rows.get(0).length * columnWidth, 0, 0,
				rows.size() * 50, Region.Op.INTERSECT);
		Paint paint = new Paint();
		for (int i = 0; i < rows.size(); i++) {
			String[] columns = rows.get(i);
			for (int j = 0; j < columns.length; j++) {
				paint.setColor(Color.BLACK);
					// Shift left one column before drawing, so cell j spans from -(j+1)·width to
					// -j·width.
					canvas.translate(0 - columnWidth, 0);
					columnOffset += columnWidth;
				canvas.drawRect(new Rect(0, 0, (int) columnWidth, 50), paint);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(18);
				canvas.drawText(columns[j], columnWidth / 2, 25, paint);
			}
			// Undo the row's leftward shifts, then step down one 50 px row.
			canvas.translate(columnOffset, 50);
			// 初始化columnOffset
			columnOffset = 0;
			rowOffset += 50;
		}
	}

	public void move(float variableX, float variableY) {
		scrollX += variableX;
		scrollY += variableY;
	}

	public void reverse(float variableX, float variableY) {
		scrollX -= variableX;
		scrollY += variableY;
	}
	
	/**設定每欄單位*/
	public void setRowWidth(float width) {
		columnWidth = width;
	}
}
