/*
 * Plots one numeric series from AfterData as a line over a value scale whose floor is fixed at 0.
 * A data load parses every row into value and keeps the largest entry in max. measureValueScale
 * then fits valueScale to the rows in view, and measureValueScaleWidth sizes the axis from max.
 * onDrawChart and onDrawScale draw the line, the selection marker and the labels, and they read
 * the value and size set by the last load, so a load must come first for more than the background
 * to appear.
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

public class BullishRate extends TechFormula {
	private AfterData data = null;
	private double max = 0;
	private Paint paint = new Paint();
	/**
	 * Columns read per row; getAdvCount reports it and formatPatterns holds one entry per column.
	 */
	private int lines = 1;
	private static final int LINE_DEAL = 0;
	private int size;
	private double[][] value;
	private int scaleLines = 4;
	/**
	 * Two fixed decimals for axis labels and the width estimate, so 12.5 becomes "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	public static String name = messageProperties.getProperty("BullishRate");
	public static String label1 = messageProperties.getProperty("BullishRateLabel1");
	public static final int LayerId = 316;
	
	public BullishRate() {
		formatPatterns = new String[] { label1 + ":%s" };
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
			// With no data the scale is left unchanged; a single row gives ps = 0.
			if (data == null || size <= 0) return;
			min = 0;
			
			int ps, pe;
			ps = Math.max(0, Math.min(size-2, timeScale.indexStart));
			// pe is the first visible row plus the rows that fit in the width plus one, clipped to
			// the last row; indexStart 10, width 300 and unitWidth 6 give 10 + 50 + 1 = 61 when at
			// least 62 rows exist.
			pe = Math.min(size-1, timeScale.indexStart + layout.width / timeScale.unitWidth + 1);
			// The sentinel makes the first visible value the maximum; if the loop runs zero times
			// it survives and the check below turns it into min + 1 = 1.
			valueScale.max = Long.MIN_VALUE;
			for (int i=ps; i<=pe; i++) {
				for(int j=0;j<lines;j++)
					if (valueScale.max < value[i][j]) valueScale.max = value[i][j];
			}
			valueScale.min = min;
			if (valueScale.max == Long.MIN_VALUE)
				valueScale.max = min + 1;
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
		String label = df.format(max);
		// The 8 pads past the label for max, the largest value of the whole series rather than
		// only the visible part.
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
		// enabled ends true only when the last row fails to parse; it goes to Render.drawLine with
		// the series.
		this.enabled = false;
		for (int i=0; i<size; i++) {
			for (int j=0; j<lines; j++) {
				// A value that cannot be parsed is stored as 0, as in onDataInit.
				try {
					value[i][j] = Double.parseDouble(data.getValue(i,j));
				} catch (Exception ex) {
					value[i][j] = 0;
					if (i == size-1) this.enabled = true;
				}
				// max starts at 0, so an all-negative series still measures as "0.00".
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
			this.enabled = false;
			for (int i=0; i<size; i++) {
				for (int j=0; j<lines; j++) {
					try {
						value[i][j] = Double.parseDouble(data.getValue(i,j));
					} catch (Exception ex) {
						value[i][j] = 0;
						if (i == size-1) this.enabled = true;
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

		Render.drawLine(canvas, Render.getColor(0), layout.width, layout.height, timeScale, valueScale, value, LINE_DEAL, this.enabled);
		
		// center x of the last item
		ex = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
		
		int select = timeScale.select;
		if (select != -1) {
			// Slot center: unitWidth 6, select 12 and indexStart 10 give (6*2*2 + 5) / 2 = 14 in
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
		if (data == null) return;
		Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, scaleLines, df);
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
