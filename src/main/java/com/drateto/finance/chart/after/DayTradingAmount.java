/*
 * Plots one numeric series from AfterData as bars over a value scale whose floor is fixed at 0. A
 * data load parses each row into value and keeps the overall maximum in max. measureValueScale
 * sets the scale top from the visible rows and measureValueScaleWidth sizes the axis from max.
 * onDrawChart and onDrawScale then draw the bars, the selection marker and the labels. Unlike the
 * two line-based formulas, nothing here touches enabled.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

public class DayTradingAmount extends TechFormula { 
	private AfterData data = null;
	private double max = 0;
	private Paint paint = new Paint();
	private int lines = 1;
	private static final int LINE_DEAL = 0;
	private int size;
	private double[][] value;
	private int scaleLines = 4;

	public static String name = messageProperties.getProperty("DayTradingAmount");
	public static String label1 = messageProperties.getProperty("DayTradingAmountLabel1");
	public static final int LayerId = 318;
	
	public DayTradingAmount() {
		// Up to three decimals with no trailing zeros, so 3.10 prints as "3.1".
		valueFormat = new DecimalFormat("0.###");
		formatPatterns = new String[] { label1 + ":%s" + PAGE };
	}

	public int getAdvCount() {
		return lines;
	}
	
	public int getAdvTend(int index, TimeScale timeScale) {
		return getLineTrend(index, timeScale, value);
	}

	public String getAdvValue(int index, TimeScale timeScale) {
		return getLineValue(index, timeScale, value); 
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getScaleLines() {
		return this.scaleLines;
	}

	/**
	 * get value scale for implementation
	 */
	@Override
	public void measureValueScale(Layout layout, Layout allLayout, TimeScale timeScale, ValueScale valueScale) {
		try {
			double min;
			if (data == null || size <= 0) return;
			min = 0;
			int ps, pe;
			// With one row ps is 0, so the single row seeds the maximum.
			ps = Math.max(0, Math.min(size-2, timeScale.indexStart));
			// pe is the first visible row plus the rows that fit plus one, clipped to the last
			// row; indexStart 0, width 240 and unitWidth 8 give 0 + 30 + 1 = 31.
			pe = Math.min(size-1, timeScale.indexStart + layout.width / timeScale.unitWidth + 1);
			// The top is seeded from row ps and raised by each later visible row, while min stays
			// 0 whatever the data.
			valueScale.max = value[ps][LINE_DEAL];
			for (int i=timeScale.indexStart+1; i<=pe; i++) {
				if (valueScale.max < value[i][LINE_DEAL]) valueScale.max = value[i][LINE_DEAL];
			}
			valueScale.min = min;
		} catch (Exception e) {
			// Any exception, such as an int division by zero when unitWidth is 0, falls back to a
			// 0 to 1 scale.
			valueScale.min = 0;
			valueScale.max = 1;
		}
	}

	/**
	 * measureValueScaleWidth() : measure value scale width for implementation
	 */
	@Override
	public int measureValueScaleWidth() {
		float width;
		paint.reset();
		paint.setTextSize(diagramTextSize);
		String label = valueFormat.format(max);
		width = paint.measureText(label) + 8;
		return (int) width;
	}

	/**
	 * onDataChange(Data, index) : reload data for implementation
	 */
	public void onDataChange(ChartData Data, int index) {
		// null also fails instanceof, so the previous state stays; index is unused and the whole
		// series is parsed again.
		if (!(Data instanceof AfterData)) return;
		data = (AfterData) Data;
		max = 0;
		size = data.size();
		value = new double[size][lines];
		for (int i=0; i<size; i++) {
			for (int j=0; j<lines; j++) {
				// A value that cannot be parsed is stored as 0, as in onDataInit.
				try {
					value[i][j] = Double.parseDouble(data.getValue(i,j));
				} catch (Exception ex) {
					value[i][j] = 0;
				}
				// max starts at 0, so negative values never lower it and the width estimate never
				// measures a negative label.
				if (j == LINE_DEAL) if (max < value[i][j]) max = value[i][j];
			}
		}
	}

	/**
	 * onDataInit(Data) : initialize data for implementation
	 */
	public void onDataInit(ChartData Data) {
		// null clears all state so drawing stops after the background; other non-AfterData input
		// is ignored.
		if (Data == null) {
			data = null;
			max = 0;
			size = 0;
			value = null;
		} else if (Data instanceof AfterData) {
			data = (AfterData) Data;
			max = 0;
			size = data.size();
			value = new double[size][lines];
			for (int i=0; i<size; i++) {
				for (int j=0; j<lines; j++) {
					try {
						value[i][j] = Double.parseDouble(data.getValue(i,j));
					} catch (Exception ex) {
						value[i][j] = 0;
					}
					if (j == LINE_DEAL) if (max < value[i][j]) max = value[i][j];
				}
			}
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale,
			ValueScale valueScale) {
		// The background is drawn before the data check, so an empty chart still shows its scale
		// lines.
		Render.drawBackground(canvas, layout, scaleLines);
		if (data == null || size <= 0 || value == null) return;
		paint.reset();
		
		int sx, ex;

		// Bars follow valueScale, which measureValueScale fitted to the visible rows.
		Render.drawBar(canvas, layout.width, layout.height, timeScale, valueScale, value, LINE_DEAL);
		// center x of the last item
		ex = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
		int select = timeScale.select;
		if (select != -1) {
			// Slot center: unitWidth 8, select 5 and indexStart 3 give (8*2*2 + 7) / 2 = 19 in
			// integer division.
			sx = ex = (timeScale.unitWidth * 2 * (select - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
			paint.setColor(0xFFFFB600);
			paint.setStrokeWidth(Render.selectLineThickness);
			canvas.drawLine(sx, 0, ex, layout.height, paint);
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale,
			ValueScale valueScale) {
		// Labels appear only once data has been loaded and use valueFormat.
		if (data == null) return;
		Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, scaleLines, valueFormat);
	}

	@Override
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}

	/**
	 * No adjustable parameters: newParam and getParam return null and setParam ignores its
	 * argument.
	 */
	public Param newParam() {
		return null;
	}
	public void setParam(Param param) {
	}
	public Param getParam() {
		return null;
	}
}
