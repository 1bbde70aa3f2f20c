/*
 * Draws an open-high-low-close bar chart from trade data. calculate scans every bar for the
 * overall high and low, which only size the value-scale labels. measureValueScale fits the value
 * range to the bars in view, and onDrawChart and onDrawScale then map values to pixels with that
 * range. onDataInit and onDataChange keep data, size, max and min in step, so measureValueScale
 * must run before each draw for the pixel mapping to match the visible bars.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class OHLC extends TechFormula {
	public static final int LayerId = 3;
	/**
	 * Display name read from the shared message properties, not a literal.
	 */
	public static String name = messageProperties.getProperty("FORMULA_NAME_OHLC");

	private TradeData data = null;
	private DecimalFormat df_float = new DecimalFormat("0.00");

	/**
	 * Extremes over all bars, not just the visible ones; max sets the width of the value-scale
	 * labels.
	 */
	private double max = 0, min = 0;

    private Paint paint = new Paint();
    private int scaleLines = 3;

	/**
	 * Cached bar count; it is 0 whenever there is no data, and the drawing methods check it before
	 * reading any bar.
	 */
	private int size;

	/**
	 * Resets size first, so a null data reference leaves size 0. The extremes are seeded from bar
	 * 0, and the loop from 1 then widens them with each later high and low.
	 */
	private synchronized void calculate() {
		size = 0;
		if (data == null) return;
		size = data.size();

		max = data.getHi(0);
		min = data.getLow(0);

		for (int i = 1; i < size; i++) {
			double value = data.getHi(i);
			if (max < value) max = value;

			value = data.getLow(i);
			if (min > value) min = value;
		}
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
	public void measureValueScale(Layout chartLayout, //图表布局
								  Layout dataLayout, //数据图布局
								  TimeScale timeScale, //时间刻度尺
								  ValueScale valueScale//价格刻度尺
	) {
		// With no data, the caller's valueScale is left as it was.
		if (data == null || size <= 0) return;
        TextPaint paint = new TextPaint();
		paint.setTextSize(diagramTextSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float h = fm.bottom - fm.top;

		// Visible window: the first index is clamped to 0 and the last is the first index plus the
		// bars that fit in the width plus one, clamped to the last bar. Example: indexStart 10,
		// width 300, unitWidth 6 gives end = min(size-1, 61).
		int start = Math.max(0, timeScale.indexStart);
		int end = Math.min(size - 1, timeScale.indexStart + chartLayout.width
				/ timeScale.unitWidth + 1);

		valueScale.max = data.getHi(start);
		valueScale.min = data.getLow(start);
		for (start = start + 1; start <= end; start++) {
			valueScale.max = Math.max(valueScale.max, data.getHi(start));
			valueScale.min = Math.min(valueScale.min, data.getLow(start));
		}

		// Pads the range by one text-line height in value units so the max and min labels fit
		// inside. Example: range 90..110, height 220, h 10 gives rate 20/200 = 0.1 and dif 1, so
		// the scale becomes 89..111.
		double rate = (valueScale.max - valueScale.min)
				/ (chartLayout.height - 2 * h);
		double dif = (h * rate);

		valueScale.max += dif;
		valueScale.min -= dif;
	}

	@Override
	public int measureValueScaleWidth() {
		// Label width is the formatted overall max plus 4 pixels of margin on each side.
		paint.reset();
        paint.setTextSize(diagramTextSize);
        String str = df_float.format(max);
		return (int) (paint.measureText(str) + 8);
	}

	@Override
	public void onDataChange(ChartData data, int type) {
		if (data == null) {
			this.data = null;
			calculate();
		} else if (data instanceof TradeData) {
			// Recalculates only when a different data object arrives. Then type is used as a bar
			// index whose high and low can only widen max and min, never narrow them.
			if (this.data != data) {
				this.data = (TradeData) data;
				calculate();
			}

			double value = this.data.getHi(type);
			if (max < value) max = value;
			value = this.data.getLow(type);
			if (min > value) min = value;
			size = this.data.size();
		}
	}

	@Override
	public void onDataInit(ChartData data) {
		if (data == null) {
			this.data = null;
			calculate();
		} else if (data instanceof TradeData) {
			this.data = (TradeData) data;
			calculate();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
		paint.reset();
		paint.setColor(0xff3a3a3a);//深灰色
		paint.setStyle(Paint.Style.STROKE);
		// The frame and dashed grid are drawn even when there is no data.
		canvas.drawRect(0, 0, layout.width-1, layout.height-1, paint);
		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		// scaleLines lines split the height into scaleLines + 1 bands; with the default 3, lines
		// fall at 1/4, 2/4 and 3/4 of the height.
		float distance = (layout.height - 1) / (scaleLines + 1);
		for (int i = 1; i <= scaleLines; i++) {
			float y = distance * i;
			canvas.drawLine(0, y, layout.width, y, paint);
		}

		if (data == null || size <= 0) return;
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// Pixels per value unit; y = height - (v - min) * heightDif puts valueScale.min at the
		// bottom edge and valueScale.max at the top.
		double heightDif = layout.height / (valueScale.max - valueScale.min);

		int start = Math.max(0, timeScale.indexStart);
		int end = Math.min(size - 1, timeScale.indexStart + layout.width / timeScale.unitWidth + 1);

		//max
		float maxX = 0;
		// Seeded with the most negative double so any visible high, zero or negative included,
		// replaces it.
		double dataMax = -Double.MAX_VALUE;
		//min
		double dataMin = Double.MAX_VALUE;
		float minX = 0;

		for (int i = start; i <= end; i++) {

			// Bar i fills the slot x1..x2 and is drawn at its centre x. Example: unitWidth 6 and i
			// - indexStart = 2 give x1 12, x2 17 and x 14.5.
			float x1 = (i - timeScale.indexStart) * timeScale.unitWidth;
			float x2 = (i - timeScale.indexStart + 1) * timeScale.unitWidth - 1;
			float x = (x1 + x2) / 2;

			double open = data.getOpen(i);
			int y1 = (int) (layout.height - (open - valueScale.min)
					* heightDif);
			double close = data.getClose(i);
			int y2 = (int) (layout.height - (close - valueScale.min)
					* heightDif);
			double high = data.getHi(i);
			int y3 = (int) (layout.height - (high - valueScale.min)
					* heightDif);
			double low = data.getLow(i);
			int y4 = (int) (layout.height - (low - valueScale.min)
					* heightDif);

			// The colour marks the direction: rising bars red, falling bars green, unchanged bars
			// white.
			if (open < close) {//開盤<收盤
				paint.setColor(0xffff0000);//紅色
			} else if (open > close) {//開盤> 收盤
				paint.setColor(0xff00ff00);//綠色
			} else {//開盤== 收盤
				paint.setColor(0xffffffff);//white
			}
			// Vertical stroke from high to low, a left tick at the open and a right tick at the
			// close.
			canvas.drawLine(x, y3, x, y4, paint);
			canvas.drawLine(x1, y1, x, y1, paint);
			canvas.drawLine(x, y2, x2, y2, paint);
			// Strict comparisons keep the first visible bar that reaches the extreme, whose x
			// anchors the label.
			if (dataMax < high) {
				maxX = x;
				dataMax = high;
			}
			if (dataMin > low) {
				dataMin = low;
				minX = x;
			}
		}
		// The visible high is labelled at the top edge above its bar and the visible low at the
		// bottom edge below its bar, each formatted with df_float.
		Rect bounds = new Rect(layout.left, layout.top, layout.width, layout.height);
		// draw.Max
		Utility.drawText(canvas, paint, 4, 0xffff0000, 0,
				df_float.format(dataMax), Utility.ALIGN_H_CENTER, maxX, Utility.ALIGN_V_TOP, 0, bounds, null);
		// draw.Min
		Utility.drawText(canvas, paint, 4, 0xff00ff00, 0,
				df_float.format(dataMin), Utility.ALIGN_H_CENTER, minX, Utility.ALIGN_V_BOTTOM, layout.height,
				bounds, null);

		// draw.LastValue
		float x = (size - 1 - timeScale.indexStart) * 2 * timeScale.unitWidth
				+ timeScale.unitWidth - 1;
		x /= 2;
		// The latest close gets a grey line across the full width, whatever the scroll position.
		double closeValue = data.getClose(size - 1);
		int y = (int) (layout.height - (closeValue - valueScale.min)
				* heightDif);

		paint.setColor(0xffb8b8b8);
		canvas.drawLine(0, y, layout.width, y, paint);
		//draw.SelectLine
		int select = timeScale.select;
		// A select of -1 means nothing is selected; otherwise a crosshair passes through the
		// selected bar's centre and its close.
		if (select != -1) {
			x = ((select - timeScale.indexStart) * 2 * timeScale.unitWidth
					+ timeScale.unitWidth - 1) / 2;
			closeValue = data.getClose(select);
			y = (int) (layout.height - (closeValue - valueScale.min) * heightDif);
			paint.setColor(0xffffb600);
			paint.setStrokeWidth(Render.selectLineThickness);
			canvas.drawLine(0, y, layout.width, y, paint);
			canvas.drawLine(x, 0, x, layout.height, paint);
		}

	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
		if (data == null) return;
		// Render draws the scale ticks first, so the close labels below are painted over them.
		Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, scaleLines, df_float);
        TextPaint paint = new TextPaint();
        paint.setTextSize(diagramTextSize);
		if (size <= 0) return;
		double heightDif = layout.height / (valueScale.max - valueScale.min);
		int y;
		String str;
		Rect[] rects;
		if ((data != null)&&(size > 0)) {
			double value = data.getClose(size - 1);
			int color = 0xffb8b8b8;
			str = df_float.format(value);
			y = (int) (layout.height - (value - valueScale.min) * heightDif);
			rects = new Rect[2];
			rects[0] = new Rect(0, -1, layout.width, -2);
			int height = layout.height;
			rects[1] = new Rect(0, height+1, layout.width, height+2);
			// Right-aligned, grey-backed label for the latest close, vertically centred on that
			// close's y.
			Utility.drawText(canvas, paint, 4, 0xff000000, color, str,
					Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y, getBounds(layout), rects, Utility.widthValueScale, true);
		}
		int selectIdx = timeScale.select;
		// The selected-bar label is drawn last, so it covers the latest-close label where they
		// overlap.
		if (selectIdx != -1) {
			double value = data.getClose(selectIdx);
			int color = 0xffffb600;
			str = df_float.format(value);
			y = (int) (layout.height - (value - valueScale.min) * heightDif);
			Utility.drawText(canvas, paint, 4, 0xff000000, color, str,
					Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y, getBounds(layout),
					null, Utility.widthValueScale, true);
		}
	}

	@Override
	public void setDigitShown(int digitShown) {
		// Builds the value pattern: 0 gives "0", n > 0 gives "0." followed by n zeros (3 gives
		// "0.000"), and a negative n falls back to two decimals.
		this.digitShown = digitShown;
		if (digitShown == 0) {
			df_float = new DecimalFormat("0");
		} else if (digitShown > 0) {
			String str = "0.";
			for (int i = 0; i < this.digitShown; i++) {
				str += "0";
			}
			df_float = new DecimalFormat(str);
		} else {
			df_float = new DecimalFormat("0.00");
		}
	}

	@Override
	public void setParam(Param param) {
		// The parameter is ignored; the call only recomputes the extremes.
		calculate();
	}

	@Override
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}

	/**
	 * No parameters and no readout values: getParam and newParam return null, the count is 0 and
	 * the value text is empty.
	 */
	@Override
	public Param getParam() {
		return null;
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public int getAdvCount() {
		return 0;
	}

	@Override
	public String getAdvValue(int valueIndex, TimeScale timeScale) {
		return "";
	}

	@Override
	public int getAdvTend(int valueIndex, TimeScale timeScale) {
		return 0;
	}
}
