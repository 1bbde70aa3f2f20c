/*
 * Draws two series from an AfterData source: column 0 as a line on the shared valueScale and
 * column 1 as mid bars on valueScaleChange, a private scale this class fits itself. onDataInit and
 * onDataChange parse every cell into value and replace cells that do not parse with 0. They also
 * track the overall maximum for label width and set the inherited enabled flag when a last-row
 * cell fails, and that flag is passed to the line drawing. measureValueScale must run before
 * onDrawChart so both scales match the visible window, and an all-zero last row is kept out of
 * both minimums.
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

public class TotalOpen extends TechFormula {

	public static final int LayerId = 321;

	/**
	 * Column indexes into each value row; LINE_BUY also picks the line color.
	 */
	private static final int LINE_BUY = 0;
	private static final int LINE_SELL = 1;

	public static String name =
			messageProperties.getProperty("TotalOpen");
	public static String label1 =
			messageProperties.getProperty("TotalOpenLabel1");
	public static String label2 =
			messageProperties.getProperty("TotalOpenLabel2");

	private AfterData data = null;
	private int size;

	private double max = 0.0;
	private double value[][];

	private Paint paint = new Paint();

	private int lines = 2;
	private int scaleLines = 4;

	// scale of the sell line, drawn as mid bars
	private ValueScale valueScaleChange = new ValueScale();

	public TotalOpen() {
		// The inherited valueFormat keeps up to two decimals and drops trailing zeros, e.g. 12.50
		// prints as 12.5 and 3.0 as 3; it serves both the label width and the scale labels.
		valueFormat = new DecimalFormat("0.##");
		formatPatterns = new String[] {
				label1 + ":%s", label2 + ":%s" };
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
				// Same window as in OptionOpen: start is clamped into 0..size-2, and end adds the
				// units that fit the parent width plus one.
				int start = Math.max(0, Math.min(size - 2, timeScale.indexStart));
				int end = Math.min(size - 1, timeScale.indexStart + parent.width / timeScale.unitWidth + 1);
				// The two columns are fitted separately, buy to valueScale and sell to
				// valueScaleChange.
				valueScale.max = Long.MIN_VALUE;
				valueScale.min = Long.MAX_VALUE;
				valueScaleChange.max = Long.MIN_VALUE;
				valueScaleChange.min = Long.MAX_VALUE;
				for(int i = start; i <= end; i++) {
					// E.g. rows (5,2), (7,-1), (0,0) all in view give valueScale 5..7 and
					// valueScaleChange -1..2; counting the zero last row would pull the buy
					// minimum down to 0.
					if(valueScale.max < value[i][LINE_BUY]) {
						valueScale.max = value[i][LINE_BUY];
					}
					// an all-zero last row does not lower the minimum
					if(valueScale.min > value[i][LINE_BUY] &&
							!(i == size - 1 && value[i][LINE_BUY] == 0 && value[i][LINE_SELL] == 0)) {
						valueScale.min = value[i][LINE_BUY];
					}
					// valueScaleChange is reset on each call, so it follows the visible range.
					if(valueScaleChange.max < value[i][LINE_SELL]) {
						valueScaleChange.max = value[i][LINE_SELL];
					}
					if(valueScaleChange.min > value[i][LINE_SELL] &&
							!(i == size - 1 && value[i][LINE_BUY] == 0 && value[i][LINE_SELL] == 0)) {
						valueScaleChange.min = value[i][LINE_SELL];
					}
				}
				// These fallbacks cover valueScale and the minimum of valueScaleChange.
				if(valueScale.min == Long.MAX_VALUE) {
					valueScale.min = 0;
				}
				if(valueScaleChange.min == Long.MAX_VALUE) {
					valueScaleChange.min = 0;
				}
				if(valueScale.max == Long.MIN_VALUE) {
					valueScale.max = valueScale.min + 1;
				}
			}
		} catch (Exception ex) {
			// Only the shared scale is reset here; valueScaleChange keeps what the loop reached
			// before the exception.
			valueScale.min = 0;
			valueScale.max = 1;
		}
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// max covers both columns over all rows, so the label width does not follow scrolling.
		String tail = valueFormat.format(max);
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
			// Cleared before parsing so it reflects only the newest last row.
			enabled = false;
			for(int i = 0; i < size; i++) {
				for(int j = 0; j < lines; j++) {
					// A bad cell becomes 0; in the last row it also sets enabled.
					try {
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception ex) {
						value[i][j] = 0.0;
						if(i == size - 1) {
							enabled = true;
						}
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
			for(int i = 0; i < size; i++) {
				for(int j = 0; j < lines; j++) {
					try {
						value[i][j] = Double.parseDouble(data.getValue(i, j));
					} catch (Exception ex) {
						value[i][j] = 0.0;
						if(i == size - 1) {
							enabled = true;
						}
					}
					// max starts at 0.0, so when every cell is negative it stays 0.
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
			// Bars go first so the buy line paints over them, and they use valueScaleChange rather
			// than the valueScale argument.
			Render.drawMidBar(canvas, layout.width, layout.height, timeScale,
					valueScaleChange, value, LINE_SELL);
			// The enabled flag from parsing is handed on with the table.
			Render.drawLine(canvas, Render.getColor(LINE_BUY),
					layout.width, layout.height,
					timeScale, valueScale, value, LINE_BUY, enabled);
			int lastPos = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart)
					+ timeScale.unitWidth - 1) / 2;
			// Same selection mark as in OptionOpen, centred on the selected unit.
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
			// Only valueScale is passed, so the labels follow the buy line's range and the
			// valueFormat pattern.
			Render.onDrawScale(canvas, layout, timeScale,
					valueScale, diagramTextSize, scaleLines, valueFormat);
		}
	}

	@Override
	public void setScaleLines(int lineCount) {
		this.scaleLines = lineCount;
	}

}
