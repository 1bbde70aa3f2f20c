/*
 * Computes the Negative Volume Index from TradeData closes and volumes and draws it as one line.
 * onDataInit and onDataChange store the data in the inherited chartData and rebuild valueLine. The
 * index starts at 100 and changes only on bars whose volume is below the previous bar's volume.
 * Trend, tooltip text and the value range are delegated to TechFormula helpers that read
 * valueLine. The formula takes no parameters: newParam returns null and setParam does nothing.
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

public class NVI extends TechFormula {

	public final static int LayerId = 109;

	public static String name = "NVI";

	private double[][] valueLine;

	private DecimalFormat df_floatRound = new DecimalFormat("0.00");

	public NVI() {
		// The single line uses the inherited default format and the "%s" pattern.
		valueFormat = defaultFormat;
		lineCount = 1;
		formatPatterns = new String[] { "%s" };

	}

	private synchronized void calculate() {

		// startOffset is set to the number of computed points, which measureValueScaleWidth uses
		// as its loop bound; it stays 0 when there is no data.
		startOffset = 0;

		if (chartData == null) {
			return;
		}

		TradeData aData = (TradeData) chartData;

		startOffset = aData.size();
		valueLine = new double[1][aData.size()];

		// 成交量減少時:
		// NVI(N)=NVI(N-1)+(｛第N天收盤價－第(N-1)天收盤價｝×NVI(N-1)∕第(N-1)天收盤價
		if (aData.size() > 0) {
			valueLine[0][0] = 100;
		}
		for (int i = 1; i < aData.size(); i++) {
			final double previousClose = aData.getClose(i - 1);
			// A zero previous close would mean dividing by zero, so the point is written as 0;
			// every later point then also stays 0, since each step scales the previous value.
			if (previousClose == 0) {
				valueLine[0][i] = 0;
				continue;
			}
			final double previousVolume = aData.getVolume(i - 1);
			final double volume = aData.getVolume(i);
			// On a volume drop the index moves by the close's percentage change: previous 100,
			// close 50 to 55, gives 100 + 5 × 100 / 50 = 110.
			if (previousVolume > volume) {
				final double close = aData.getClose(i);
				final double previousNVI = valueLine[0][i - 1];
				final double nvi = previousNVI
						+ ((close - previousClose) * previousNVI / previousClose);
				valueLine[0][i] = nvi;
			} else {
				// When volume is equal or higher, the previous value is carried forward unchanged.
				final double previousNVI = valueLine[0][i - 1];
				valueLine[0][i] = previousNVI;
			}
		}
	}

	@Override
	public int getAdvCount() {
		return lineCount;
	}

	/**
	 * @return -1:down 0:flat 1: up
	 */
	@Override
	public int getAdvTend(int i, TimeScale timeScale) {
		return getTrend(i, timeScale, valueLine);
	}

	@Override
	public String getAdvValue(int i, TimeScale timeScale) {
		return getFormattedValue(i, timeScale, valueLine);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void measureValueScale(Layout outl/* 負責繪圖層 */,
			Layout valueScale/* 負責valueScale繪圖層 */, TimeScale timeScale,
			ValueScale vs/* 在這為空數據 */) {
		measureValueScale(outl, valueScale, timeScale, vs, valueLine);
	}

	@Override
	public int measureValueScaleWidth() {

		paint.reset();
		paint.setTextSize(this.diagramTextSize);
		double max = 0;
		double min = 0;

		for (int j = 0; j < lineCount; j++) {
			// Bounded by startOffset rather than the array length, so with no data valueLine is
			// never read.
			for (int i = 0; i < startOffset; i++) {
				final double value = valueLine[j][i];
				if (max < value) {
					max = value;
				}
				if (min > value) {
					min = value;
				}
			}
		}

		// max and min start at 0, so the axis is at least as wide as the label for 0, plus 8
		// pixels.
		return Math.max((int) (paint.measureText(valueFormat.format(max)) + 8),
				(int) (paint.measureText(valueFormat.format(min)) + 8));
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void onDataChange(ChartData d, int component) {
		if (d instanceof TradeData) {
			this.chartData = (TradeData) d;
			calculate();
		}
	}

	@Override
	public void onDataInit(ChartData cd) {
		if (cd instanceof TradeData) {
			this.chartData = (TradeData) cd;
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

		Render.drawBackground(canvas, layout, scaleLines);

		if (chartData != null) {
			paint.reset();
			for (int i = 0; i < lineCount; i++) {
				Render.drawLine(canvas /* 畫布 */
				, Render.getColor(i) /* 線的顏色 */
				, layout.width /* 可繪製的寬度 */
				, layout.height /* 可繪製的高度 */
				, timeScale /* 負責繪圖的時間刻度 */
				, valueScale /* 負責繪圖的Y軸刻度 */
				, valueLine[i] /* 繪製陣列 */
						, 0
				);
			}
			Render.drawTimeSelectLine(canvas, layout, timeScale);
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
		if (chartData != null) {
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, layout, timeScale, valueScale,
					this.diagramTextSize, this.scaleLines, df_floatRound);
		}
	}

	@Override
	public void setParam(Param newValue) {
	}

}
