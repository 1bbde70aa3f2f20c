/*
 * Draws one series from an AfterData source as a line whose scale always starts at zero, with a
 * vertical mark at the selected index. onDataInit and onDataChange parse column 0 of each row into
 * value, use 0 for cells that do not parse, set the inherited enabled flag when the last row fails
 * and track the largest value for label width. measureValueScale then takes the visible window's
 * maximum as the top of valueScale, and onDrawChart and onDrawScale draw from it.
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

public class TotalRate extends TechFormula {

	public static final int LayerId = 315;

	/**
	 * The only column index; it also picks the line color.
	 */
	private static final int LINE_DEAL = 0;

	public static String name =
			messageProperties.getProperty("TotalRate");
	public static String label1 =
			messageProperties.getProperty("TotalRateLabel1");

	private AfterData data = null;
	private int size;

	private double max = 0.0;
	private double value[][];

	private Paint paint = new Paint();

	/**
	 * With one column, each value row holds a single cell and getAdvCount reports one readout.
	 */
	private int lines = 1;
	private int scaleLines = 4;

	/**
	 * Two fixed decimals for both label width and scale labels, e.g. 3 prints as 3.00.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	public TotalRate() {
		formatPatterns = new String[] {
				label1 + ":%s" };
	}

	@Override
	public Param getParam() {
		return null;
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void setParam(Param param) {
	}

	@Override
	public int getAdvCount() {
		return lines;
	}

	@Override
	public int getAdvTend(int index, TimeScale timeScale) {
		return getLineTrend(index, timeScale, value);
	}

	@Override
	public String getAdvValue(int index, TimeScale timeScale) {
		return getLineValue(index, timeScale, value);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getScaleLines() {
		return scaleLines;
	}

	@Override
	public void measureValueScale(Layout parent, Layout self,
			TimeScale timeScale, ValueScale valueScale) {
		try {
			if (data != null && size > 0) {
				// Same clamp as the other charts, kept at 0 or above so a single row gives start 0.
				int start = Math.max(0, Math.min(size - 2, timeScale.indexStart));
				// E.g. indexStart 0, width 200 and unitWidth 10 give end 21, or size - 1 if that
				// is smaller.
				int end = Math.min(size - 1, timeScale.indexStart + parent.width / timeScale.unitWidth + 1);
				// Only the maximum is searched, because the minimum is fixed afterwards.
				valueScale.max = Long.MIN_VALUE;
				for(int i = start; i <= end; i++) {
					for(int j = 0; j < lines; j++) {
						if(valueScale.max < value[i][j]) {
							valueScale.max = value[i][j];
						}
					}
				}
				// the scale always starts at zero
				valueScale.min = 0;
				// With no row in range the scale becomes 0..1; otherwise it runs from 0 to the
				// window's largest value, e.g. 0..4.5.
				if(valueScale.max == Long.MIN_VALUE) {
					valueScale.max = valueScale.min + 1;
				}
			}
		} catch (Exception ex) {
			// A failure such as a unitWidth of 0 leaves a 0..1 scale.
			valueScale.min = 0;
			valueScale.max = 1;
		}
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// max never drops below 0, so the column is at least as wide as the text 0.00 plus 8
		// pixels.
		String tail = df.format(max);
		return (int) (paint.measureText(tail) + 8);
	}

	@Override
	public void onDataChange(ChartData chartData, int type) {
		// Other input is ignored, and a null argument does not clear the table.
		if (chartData instanceof AfterData) {
			data = (AfterData) chartData;
			size = data.size();
			max = 0.0;
			value = new double[size][lines];
			// set when a value of the last row cannot be parsed
			enabled = false;
			for(int i = 0; i < size; i++) {
				for(int j = 0; j < lines; j++) {
					// Parsing is guarded as in onDataInit, so a bad cell reads as 0.
					try {
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception ex) {
						value[i][j] = 0.0;
						if(i == size - 1) {
							enabled = true;
						}
					}
					// The j == 0 test limits max to the first column; with one column every cell
					// passes.
					if(j == 0 && max < value[i][j]) {
						max = value[i][j];
					}
				}
			}
		}
	}

	@Override
	public void onDataInit(ChartData chartData) {
		// A null source clears all state, leaving only the background to draw.
		if (chartData == null) {
			data = null;
			size = 0;
			max = 0.0;
			value = null;
		}
		else if (chartData instanceof AfterData) {
			data = (AfterData) chartData;
			size = data.size();
			max = 0.0;
			value = new double[size][lines];
			// set when a value of the last row cannot be parsed
			enabled = false;
			for(int i = 0; i< size; i++) {
				for(int j = 0; j < lines; j++) {
					try {
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception ex) {
						value[i][j] = 0.0;
						if(i == size - 1) {
							enabled = true;
						}
					}
					if(j == 0 && max < value[i][j]) {
						max = value[i][j];
					}
				}
			}
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {
		Render.drawBackground(canvas, layout, scaleLines);
		if(data != null && size > 0 && value != null) {
			paint.reset();
			// Draws with valueScale from measureValueScale and the enabled flag set during
			// parsing.
			Render.drawLine(canvas, Render.getColor(LINE_DEAL),
					layout.width, layout.height,
					timeScale, valueScale, value, LINE_DEAL, enabled);
			int lastPos = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart)
					+ timeScale.unitWidth - 1) / 2;
			// Same selection mark as in the other charts in this package.
			if (timeScale.select != -1) {
				float selectPosX = (timeScale.unitWidth * 2 *
						(timeScale.select - timeScale.indexStart) +
						timeScale.unitWidth - 1) / 2;
				paint.setColor(-18944);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(selectPosX, 0, selectPosX, layout.height, paint);
			}
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {
		if(data != null) {
			// Labels need data and use the same 0.00 pattern that sized the column.
			Render.onDrawScale(canvas, layout, timeScale,
					valueScale, diagramTextSize, scaleLines, df);
		}
	}

	@Override
	public void setScaleLines(int lineCount) {
		// The count reaches drawBackground and onDrawScale unchecked.
		this.scaleLines = lineCount;
	}

}
