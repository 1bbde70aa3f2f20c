/*
 * Plots four series from an AfterData source as lines on one shared value scale, with a vertical
 * mark at the selected index. onDataInit or onDataChange parses every cell into the value table,
 * turns cells that do not parse into 0 and tracks the largest value. measureValueScale then fits
 * valueScale to the rows in the visible window, so it has to run before onDrawChart and
 * onDrawScale draw from value and valueScale. The stored maximum only sizes the label column, and
 * getParam and newParam return null while setParam ignores its argument.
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

public class OptionOpen extends TechFormula {

	public static final int LayerId = 327;

	/**
	 * Column indexes into each value row, also passed to Render.getColor so each series keeps the
	 * same color.
	 */
	private static final int LINE_FOREIGN = 0;
	private static final int LINE_DEALERS = 1;
	private static final int LINE_INVESTMENT = 2;
	private static final int LINE_TOTAL = 3;

	public static String name =
			messageProperties.getProperty("OptionOpen");
	public static String label1 =
			messageProperties.getProperty("OptionOpenLabel1");
	public static String label2 =
			messageProperties.getProperty("OptionOpenLabel2");
	public static String label3 =
			messageProperties.getProperty("OptionOpenLabel3");
	public static String label4 =
			messageProperties.getProperty("OptionOpenLabel4");

	private AfterData data = null;
	private int size;

	private double max = 0.0;
	/**
	 * Holds size rows of lines columns and is rebuilt on each data load; it is null until data
	 * arrives or after a null onDataInit.
	 */
	private double value[][];

	private Paint paint = new Paint();

	/**
	 * Sets both the column count of value and the count getAdvCount reports, so it must equal the
	 * number of formatPatterns and LINE_ constants.
	 */
	private int lines = 4;
	private int scaleLines = 4;

	private DecimalFormat df = new DecimalFormat("0.00");

	public OptionOpen() {
		formatPatterns = new String[] {
				label1 + ":%s", label2 + ":%s",
				label3 + ":%s", label4 + ":%s" };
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
	public String getAdvValue(int index, TimeScale timeScale) {
		return getFormattedValue(index, timeScale, value);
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
		// Any exception while scanning, such as a unitWidth of 0 in the division below, falls back
		// to a 0..1 scale.
		try {
			if (data != null && size > 0) {
				// The first visible index is clamped to size - 2 and then to 0, so with one row
				// start is 0.
				int start = Math.max(0, Math.min(size - 2, timeScale.indexStart));
				// The window covers as many units as fit in the parent width plus one, clamped to
				// the last row; e.g. indexStart 10, width 300 and unitWidth 20 give end 10 + 15 +
				// 1 = 26 when there are at least 27 rows.
				int end = Math.min(size - 1, timeScale.indexStart + parent.width / timeScale.unitWidth + 1);
				valueScale.max = Long.MIN_VALUE;
				valueScale.min = Long.MAX_VALUE;
				for(int i = start; i <= end; i++) {
					for(int j = 0; j < lines; j++) {
						if(valueScale.max < value[i][j]) {
							valueScale.max = value[i][j];
						}
						if(valueScale.min > value[i][j]) {
							valueScale.min = value[i][j];
						}
					}
				}
				// When end falls below start the loop does not run, and these checks turn the
				// untouched extremes into a 0..1 scale.
				if(valueScale.min == Long.MAX_VALUE) {
					valueScale.min = 0;
				}
				if(valueScale.max == Long.MIN_VALUE) {
					valueScale.max = valueScale.min + 1;
				}
			}
		} catch (Exception ex) {
			valueScale.min = 0;
			valueScale.max = 1;
		}
	}

	@Override
	public int measureValueScaleWidth() {
		// Reset first so the selection color and stroke width left by onDrawChart do not carry
		// into the measurement.
		paint.reset();
		paint.setTextSize(diagramTextSize);
		String tail = df.format(max);
		// Width is the all-time maximum in 0.00 form plus 8 pixels, so it stays fixed while the
		// chart scrolls.
		return (int) (paint.measureText(tail) + 8);
	}

	@Override
	public void onDataChange(ChartData chartData, int type) {
		// Input of another type is ignored, and unlike onDataInit a null argument does not clear
		// the table.
		if (chartData instanceof AfterData) {
			data = (AfterData) chartData;
			size = data.size();
			max = 0.0;
			// As in onDataInit, a value that does not parse counts as zero.
			value = new double[size][lines];
			for(int i = 0; i < size; i++) {
				for(int j = 0; j < lines; j++) {
					try {
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception ex) {
						value[i][j] = 0.0;
					}
					if(max < value[i][j]) {
						max = value[i][j];
					}
				}
			}
		}
	}

	@Override
	public void onDataInit(ChartData chartData) {
		// A null source clears all state; the draw methods then paint only the background.
		if (chartData == null) {
			data = null;
			size = 0;
			max = 0.0;
			value = null;
		}
		else if (chartData instanceof AfterData) {
			data = (AfterData) chartData;
			size= data.size();
			max = 0.0;
			value = new double[size][lines];
			for(int i = 0; i < size; i++) {
				for(int j = 0; j < lines; j++) {
					try {
						// A throw from getValue or from parsing leaves that cell at 0, and because
						// max starts at 0.0 it never goes negative.
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception ex) {
						value[i][j] = 0.0;
					}
					if(max < value[i][j]) {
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
			Render.drawLine(canvas, Render.getColor(LINE_FOREIGN),
					layout.width, layout.height,
					timeScale, valueScale, value, LINE_FOREIGN);
			Render.drawLine(canvas, Render.getColor(LINE_DEALERS),
					layout.width, layout.height,
					timeScale, valueScale, value, LINE_DEALERS);
			Render.drawLine(canvas, Render.getColor(LINE_INVESTMENT),
					layout.width, layout.height,
					timeScale, valueScale, value, LINE_INVESTMENT);
			Render.drawLine(canvas, Render.getColor(LINE_TOTAL),
					layout.width, layout.height,
					timeScale, valueScale, value, LINE_TOTAL);
			int lastPos = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart)
					+ timeScale.unitWidth - 1) / 2;
			// A select of -1 means no selection; otherwise x is the centre of the selected unit in
			// integer math, e.g. unitWidth 20, select 12 and indexStart 10 give (80 + 19) / 2 =
			// 49.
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
		// Labels appear only once data is set and use the same 0.00 pattern that sized the label
		// column.
		if(data != null) {
			Render.onDrawScale(canvas, layout, timeScale,
					valueScale, diagramTextSize, scaleLines, df);
		}
	}

	@Override
	public void setScaleLines(int lineCount) {
		this.scaleLines = lineCount;
	}

}
