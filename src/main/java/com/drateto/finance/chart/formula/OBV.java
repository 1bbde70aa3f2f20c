/*
 * Computes On-Balance Volume from a TradeData series and draws it as a single line. calculate
 * builds a running total that adds each bar's volume when its close rises and subtracts it when
 * its close falls. The first bar is 0. onDataInit, onDataChange and setParam all recompute that
 * total. The tooltip, trend, value range and drawing methods then read values and size. The panel
 * is drawn as a border, dashed scale lines, the line and an optional selection marker.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Constant;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.variable.utility.FinanceFormat;

import java.text.DecimalFormat;

/**
 * OBV 能量潮指標
 * 收盤價比前一筆高時加上當筆成交量,比前一筆低時減去當筆成交量,持平則不變
 */
public class OBV extends TechFormula {

	public final static int LayerId = 209;
		
	/**
	 * One entry per bar, rebuilt whole by calculate; entry 0 stays 0, the start of the running
	 * total.
	 */
	private double[] values;

	private int size;

	public static String name = "OBV";

	private TradeData data = null;

	/**
	 * Whole-number pattern used for scale labels and for sizing the axis width.
	 */
	private DecimalFormat df_float = new DecimalFormat("0");
	
	private Paint paint = new Paint();

	private int scaleLines = 4;


	@Override
	public int getAdvCount() {
		return 1 ;
	}

	/**
	 * @return -1:down 0:flat 1: up
	 */
	@Override
	public int getAdvTend(int i, TimeScale timeS) {
		if (data != null && size > 0) {
			// A select of -1 means no bar is picked, so the trend is taken at the last bar.
			int select = (timeS.select == -1 ? (size - 1) : timeS.select)  ;

			double v2 = values[select];
			if (select > 0) {
				double v1 = values[select - 1];
				if (v1 > v2)
					return -1;
				else if (v1 < v2)
					return 1;
			}
		}
		return 0;
	}

	@Override
	public String getAdvValue(int i, TimeScale timeS) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("OBV");
		buffer.append(":");
		if (data != null && size > 0) {
			final int select = timeS.select == -1 ? (size - 1) : timeS.select;
			double value = values[select];
			// The raw total goes through the inherited valueFormat and is then formatted as a
			// volume for the stock's market type.
			buffer.append(FinanceFormat.formatVolume(stock.marketType,valueFormat.format(value)));
		}
		return buffer.toString();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Param getParam() {
		return null;
	}

	@Override
	public void measureValueScale(Layout outl/* 負責繪圖層 */,
			Layout valueScale/* 負責valueScale繪圖層 */, TimeScale timeScale,
			ValueScale vs/* 在這為空數據 */) {
		// Unlike MTM, the range is not made symmetric around zero, since OBV can stay on one side
		// of zero.
		if (data != null && size > 0) {

			int start = Math.max(0, timeScale.indexStart);
			// The division binds before the additions, so the window spans the bars that fit in
			// the width plus one, clamped to the last bar.
			int end = Math.min(size - 1, timeScale.indexStart
					+ outl.width/* 以可繪製的寬度 */
					/ timeScale.unitWidth/* 除每一刻度的寬度 */
					+ 1/* 最後一筆資料 */);

			// -Double.MAX_VALUE is the lowest double, so a window that is negative
			// throughout still yields its true maximum.
			vs.max = -Double.MAX_VALUE;
			vs.min = Double.MAX_VALUE;

			for (int i = start; i <= end; i++) {
				vs.max = Math.max(vs.max, values[i]);
				vs.min = Math.min(vs.min, values[i]);
			}
			// These defaults apply only when the loop saw no value, such as when start is past
			// end.
			if (vs.max == -Double.MAX_VALUE) {
				vs.max = 100;
			}
			if (vs.min == Double.MAX_VALUE) {
				vs.min = 0;
			}
		}
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(this.diagramTextSize);
		// Both the largest and the smallest value are measured, so a negative minimum with a
		// longer label is considered.
		double max = 0;
		double min = 0;
		// With no data, size is 0 and this loop does not run, so the width is that of "0" plus 8
		// pixels.
		for (int i = 0; i < size; i++) {
			double value = values[i];
			if (max < value) {
				max = value;
			}
			if (min > value) {
				min = value;
			}
		}
		return (int) (Math.max(paint.measureText(this.df_float.format(max)),
				paint.measureText(this.df_float.format(min))) + 8);
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void onDataChange(ChartData d,
			int component/* Stock Component */) {
		if (d instanceof TradeData) {
			this.data = (TradeData) d;
			calculate();
		}
	}

	@Override
	public void onDataInit(ChartData cd) {
		if (cd instanceof TradeData) {
			this.data = (TradeData) cd;
			calculate();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas,
			// 可繪製的版面
			Layout layout,
			// 負責繪圖的時間刻度
			TimeScale timeScale,
			// 負責繪圖的Y軸刻度
			ValueScale valueScale) {

		paint.reset();
		paint.setColor(0xFF3A3A3A);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, layout.width - 1, layout.height - 1, paint);

		// draw  scale line
		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		// Gaps are spaced evenly between the border lines: height 201 and 4 scale lines give lines
		// at y = 40, 80, 120 and 160.
		int diff = (layout.height - 1)
				/ (scaleLines + 1);
		for (int i = 1; i <= scaleLines; i++) {
			int y = diff * i;
			canvas.drawLine(0, y, layout.width, y, paint);
		}
				
		if (data != null && size > 0) {
			paint.reset();
			// The loop runs once because OBV has a single line.
			for (int i = 0; i < 1 ; i++) {
				Render.drawLine(canvas /* 畫布 */
				, Render.getColor(i) /* 線的顏色 */
				, layout.width /* 可繪製的寬度 */
				, layout.height /* 可繪製的高度 */
				, timeScale /* 負責繪圖的時間刻度 */
				, valueScale /* 負責繪圖的Y軸刻度 */
				, values /* 繪製陣列 */
				, 1);
			}
			if (timeScale.select != -1) {// -1 資料最後一筆被選取
				final int indexInView = (timeScale.select - timeScale.indexStart);
				// Puts x near the middle of the selected slot: unitWidth 6 and the bar 3 slots
				// into the view give (36 + 6 - 1) / 2.
				final float x = ((timeScale.unitWidth * 2 * indexInView
						+ timeScale.unitWidth - 1) / 2);
				paint.setColor(Constant.COLOR_INQUIRY);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(x, 0, x, layout.height, paint);
			}
		}
	}

	@Override
	public void onDrawScale(Canvas canvas,
			// 可繪製的版面
			Layout layout,
			// 負責繪圖的時間刻度
			TimeScale timeScale,
			// 負責繪圖的Y軸刻度
			ValueScale valueScale) {
		if (data != null) {
			Render.onDrawScale(canvas, layout, timeScale, valueScale,
					this.diagramTextSize, this.scaleLines, this.df_float);
		}
	}

	@Override
	public void setParam(Param newValue) {
		// OBV has no parameters, so the argument is ignored and the total is only recomputed.
		calculate();
	}

	@Override
	public void setScaleLines(int val) {
		this.scaleLines = val;
	}

	private synchronized void calculate() {

		this.size = 0;
		if (data != null) {
			this.size = data.size();
			// A new zeroed array is made each time, so values[0] is 0 and a close that compares
			// neither way, such as NaN, also leaves its entry at 0.
			values = new double[this.size];
			for (int i = 1; i < size; i++) {
				double close = data.getClose(i);
				// Example: closes 10, 11, 11, 9 with volumes 100, 200, 300, 400 give 0, 200, 200,
				// -200.
				if (close> data.getClose(i-1)) {
					values[i] = values[i - 1] + data.getVolume(i);
				} else if (data.getClose(i) < data.getClose(i-1)) {
					values[i] = values[i - 1] - data.getVolume(i);
				}else if (data.getClose(i) == data.getClose(i-1)) {
					values[i] = values[i - 1];
				}
			}
		}
	}
}
