/*
 * Computes the rate-of-change indicator, the percentage move of each close against the close cycle
 * bars earlier, and draws it as one line. setParam reads cycle from the first parameter value and
 * recomputes, and onDataInit and onDataChange store new TradeData and recompute, so valueLine
 * follows the latest data and parameter. valueLine stays null until TradeData arrives, and
 * startOffset is then 0 so the width loop reads no row.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Chart ROC
 */
public class ROC extends TechFormula {

	public final static int LayerId = 105;

	private DecimalFormat df_floatRound = new DecimalFormat("0.00");

	/**
	 * Look-back distance in bars, parsed from the first parameter value.
	 */
	private int cycle = 0;

	private double[][] valueLine;

	public static String name = "ROC";

	public ROC() {
		lineCount = 1;
		this.setParam(newParam());
	}

	public synchronized void calculate() {
		startOffset = 0;
		if (chartData == null) {
			return;
		}

		TradeData tradeData = (TradeData) chartData;
		// startOffset holds the bar count, which bounds the scan in measureValueScaleWidth.
		startOffset = tradeData.size();
		valueLine = new double[lineCount][tradeData.size()];
		for (int i = cycle; i < tradeData.size(); i++) {
			// Indices below cycle keep their default 0. Example: cycle 12, close 110 now and 100
			// twelve bars earlier gives (110 - 100) * 100 / 100 = 10.0.
			valueLine[0][i] = ((tradeData.getClose(i) - tradeData.getClose(i - cycle)) * 100.0 / tradeData.getClose(i - cycle));
		}
	}

	@Override
	public String getAdvValue(int line, TimeScale timescale) {
		return getFormattedValue(line, timescale, valueLine);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void measureValueScale(Layout layout, Layout scaleLayout, TimeScale timescale, ValueScale diagramValueScale) {
		measureValueScale0Center(layout, scaleLayout, timescale, diagramValueScale, valueLine);
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// Both extremes start at 0, so the measured width always covers the label for 0. The wider
		// of the two labels plus 8 pixels is returned.
		double max_tmp = 0.0;
		double min_tmp = 0.0;
		for (int l = 0; l < lineCount; l++) {
			for (int i = 0; i < startOffset; i++) {
				if (max_tmp < valueLine[l][i]) {
					max_tmp = valueLine[l][i];
				}
				if (min_tmp > valueLine[l][i]) {
					min_tmp = valueLine[l][i];
				}
			}
		}
		return (int) Math.max(paint.measureText(valueFormat.format(max_tmp)) + 8, paint.measureText(valueFormat.format(min_tmp)) + 8);
	}

	@Override
	public Param newParam() {
		return new ParamROC();
	}

	@Override
	public void onDataChange(ChartData data, int shares) {
		if (data instanceof TradeData) {
			this.chartData = (TradeData) data;
			calculate();
		}
	}

	@Override
	public void onDataInit(ChartData data) {
		if (data instanceof TradeData) {
			this.chartData = (TradeData) data;
			calculate();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timescale, ValueScale diagramValueScale) {
		Render.drawBackground(canvas, layout, scaleLines);
		if (chartData != null) {
			paint.reset();
			for (int l = 0; l < lineCount; l++) {
				Render.drawLine(canvas, Render.getColor(l), layout.width, layout.height, timescale, diagramValueScale, valueLine[l], 0);
			}

			Render.drawTimeSelectLine(canvas, layout, timescale);
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timescale, ValueScale diagramValueScale) {
		if (chartData != null) {
			// The rounding mode is set to HALF_UP on every scale draw, before the two-decimal
			// labels are formatted.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, layout, timescale, diagramValueScale, diagramTextSize, scaleLines, df_floatRound);
		}
	}

	@Override
	public void setParam(Param param) {
		this.param = param;
		// A non-numeric first value makes Integer.parseInt throw NumberFormatException, and a
		// value of 12 gives the label pattern "12:%s".
		cycle = Integer.parseInt(param.getValue(0));
		this.formatPatterns = new String[] { param.getValue(0) + ":%s" };
		calculate();
	}
}
