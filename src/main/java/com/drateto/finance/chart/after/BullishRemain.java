/*
 * Plots two series from AfterData, a holding line and a change column shown as bars around the
 * middle, each on its own value scale. A data load parses both columns into value and keeps the
 * largest holding in max. measureValueScale fits valueScale to the holding column and the private
 * valueScaleChange to the change column over the visible rows. onDrawChart draws the bars with the
 * change scale and the line with the holding scale. The change scale is only updated by
 * measureValueScale, so that call must precede onDrawChart for the bars to match the current view.
 * The axis labels follow the holding scale.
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

public class BullishRemain extends TechFormula {
	private AfterData data = null;
	private double max = 0;
	private Paint paint = new Paint();
	private int lines = 2;
	private static final int LINE_HOLD = 0;
	private static final int LINE_CHANGE = 1;
	private int size;
	private double[][] value;
	private int scaleLines = 4;
	/**
	 * Scale for the change bars; it holds default values until the first measureValueScale and is
	 * handed only to Render.drawMidBar.
	 */
	private ValueScale valueScaleChange = new ValueScale();

	public static String name = messageProperties.getProperty("BullishRemain");
	public static String label1 = messageProperties.getProperty("BullishRemainLabel1");
	public static String label2 = messageProperties.getProperty("BullishRemainLabel2");
	public static final int LayerId = 311;
	
	public BullishRemain() {
		// Up to three decimals with no trailing zeros, so 1234.5678 formats as "1234.568" and 2.5
		// as "2.5".
		valueFormat = new DecimalFormat("0.###");
		formatPatterns = new String[] { label1 + ":%s" + PAGE, label2 + ":%s" + PAGE };
		// Both pattern arrays hold one entry per column in column order, the second set using a
		// different unit suffix.
		indexFormatPatterns = new String[] { label1 + ":%s" + messageProperties.getProperty("HUNDMILLION"), label2 + ":%s" + messageProperties.getProperty("HUNDMILLION") };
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
			if (data == null || size <= 0) return;
			int ps, pe;
			// ps is at most size-2 but never below 0, so one row reads row 0.
			ps = Math.max(0, Math.min(size-2, timeScale.indexStart));
			pe = Math.min(size-1, timeScale.indexStart + layout.width / timeScale.unitWidth + 1);
			// Both scales are seeded from row ps and then widened, so neither floor is fixed at 0,
			// unlike the single-series formulas.
			valueScale.max = value[ps][LINE_HOLD];
			valueScale.min = value[ps][LINE_HOLD];
			valueScaleChange.max = value[ps][LINE_CHANGE];
			valueScaleChange.min = value[ps][LINE_CHANGE];
			// The scan starts after indexStart, not after ps; when indexStart is size-1 the loop
			// is empty and only the seed row at size-2 counts.
			for (int i=timeScale.indexStart+1; i<=pe; i++) {
				if (valueScale.max < value[i][LINE_HOLD]) valueScale.max = value[i][LINE_HOLD];
				// A last row with both values exactly 0, which is what a row that failed to parse
				// holds, can still raise max but never lowers min; holdings 5, 7 and such a row
				// keep min at 5.
				if (valueScale.min > value[i][LINE_HOLD])
					if (!(i==size-1 && value[i][LINE_HOLD]==0 && value[i][LINE_CHANGE]==0))
						valueScale.min = value[i][LINE_HOLD];

				if (valueScaleChange.max < value[i][LINE_CHANGE]) valueScaleChange.max = value[i][LINE_CHANGE];
				if (valueScaleChange.min > value[i][LINE_CHANGE])
					if (!(i==size-1 && value[i][LINE_HOLD]==0 && value[i][LINE_CHANGE]==0))
						valueScaleChange.min = value[i][LINE_CHANGE];
			}
		} catch (Exception e) {
			// Any exception, such as unitWidth 0, resets both scales to 0 to 1.
			valueScale.min = 0;
			valueScale.max = 1;
			valueScaleChange.min = 0;
			valueScaleChange.max = 1;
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
		if (!(Data instanceof AfterData)) return;
		data = (AfterData) Data;
		max = 0;
		size = data.size();
		value = new double[size][lines];
		// enabled ends true when either column of the last row fails to parse; it goes to
		// Render.drawLine.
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
				// Only the holding column feeds max, so the axis width ignores change values.
				if (j == LINE_HOLD) if (max < value[i][j]) max = value[i][j];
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
					if (j == LINE_HOLD) if (max < value[i][j]) max = value[i][j];
				}
			}
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale,
			ValueScale valueScale) {
		Render.drawBackground(canvas, layout, scaleLines);
		if (data == null || size <= 0 || value == null) return;
		paint.reset();
		
		// The bars are drawn before the line, so where they overlap the line is painted on top.
		int sx, ex;
		
		// change as bars around the middle, on its own scale
		Render.drawMidBar(canvas, layout.width, layout.height, timeScale, valueScaleChange, value, LINE_CHANGE);
		// holding as a line
		Render.drawLine(canvas, Render.getColor(0), layout.width, layout.height, timeScale, valueScale, value, LINE_HOLD, this.enabled);

		// center x of the last item
		ex = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
		
		int select = timeScale.select;
		if (select != -1) {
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
		// Labels use valueScale, the holding scale, and valueFormat; the change scale gets no axis
		// labels.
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
