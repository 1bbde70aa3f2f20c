/*
 * Scrollable right grid, drawn left to right from its origin inside a box two columns wide. It
 * starts with 20 rows of the same 12 labels. draw clamps the offsets and paints rows 50 px high,
 * while move and reverse adjust the offsets from touch deltas.
 */
package com.drateto.widget.tframe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Region;

import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UnitDetailRight extends UnitDetail implements IDataChangeListener { 
	
	/**
	 * Static, so all instances share it and each constructor overwrites it.
	 */
	public static float unit_X;
	public static float unit_Y;
	protected float rowOffset;
	protected float columnOffset;
	protected float columnWidth;
	protected float scrollX;
	protected float scrollY;
	private float visableHeight;
	protected List<String[]> rows;
	private static final String[] list = new String[] { "成交", "漲跌", "幅度",
			"買進", "賣出", "單量", "總量", "最高", "最低", "開盤", "昨收", "時間" };
	private float range_X;
	private float range_Y;
	
	public UnitDetailRight(float unit_X, float unit_Y,
			float visableHeight) {
		this.unit_X = unit_X;
		this.unit_Y = unit_Y;
		this.visableHeight = visableHeight;
		rows = new ArrayList<String[]>();
		for (int i = 0; i < 20; i++) {
			rows.add(list);
		}
	}

	private void checkRange() {
		// scrollX is zero or negative, and a more negative value shows later columns. For example,
		// 12 columns of 216 px minus the 432 px box give a limit of -2160.
		if (scrollX > 0) {
			scrollX = 0;
		} else if (scrollX < 0 - range_X) {
			scrollX = 0 - range_X;
		}
		// Same vertical rule as the left grid: 20 rows of 50 px in a 700 px box allow scrollY down
		// to -300.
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
		canvas.clipRect(0, 0, columnWidth * 2, visableHeight);
		range_X = columnWidth * rows.get(0).length - columnWidth * 2;
		checkRange();
		canvas.translate(scrollX, scrollY);
		canvas.clipRect(0, 0, rows.get(0).length * columnWidth,
				rows.size() * 50, Region.Op.INTERSECT);
		Paint paint = new Paint();
		for (int i = 0; i < rows.size(); i++) {
			String[] columns = rows.get(i);
			for (int j = 0; j < columns.length; j++) {
				paint.setColor(Color.BLACK);
				// Column 0 draws at the origin; each later column first shifts right one width,
				// which columnOffset accumulates.
				if (j > 0) {
					canvas.translate(columnWidth, 0);
					columnOffset += columnWidth;
				}
				canvas.drawRect(new Rect(0, 0, (int) columnWidth, 50), paint);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(18);
				canvas.drawText(columns[j], columnWidth / 2, 25, paint);
			}
			// Return to the row's left edge, then step down one 50 px row.
			canvas.translate(0 - columnOffset, 50);
			// 初始化columnOffset
			columnOffset = 0;
			rowOffset += 50;
		}
	}

	public void move(float variableX, float variableY) {
		scrollX += variableX;
		scrollY += variableY;
	}

	/**
	 * reverse mirrors horizontal motion but keeps vertical motion, so rows stay aligned with the
	 * other grid.
	 */
	public void reverse(float variableX, float variableY) {
		scrollX -= variableX;
		scrollY += variableY;
	}
	
	/**設定每欄單位*/
	public void setRowWidth(float width) {
		columnWidth = width;
	}

	@Override
	public void setData(OptionData data) {
		LinkedHashMap<String, STKItem> stkitems = data.getOptionList();
		rows = new ArrayList<String[]>();
		for(Map.Entry<String, STKItem> entry: stkitems.entrySet()) {
			
		}
	}
}
