/*
 * Computes a single line where each bar's value is (high + low + 2 × close) / 4 and draws it with
 * the shared Render helpers. onDataInit and onDataChange store the TradeData and recompute the
 * whole array at once; the drawing, scale and readout methods then read valueLine through
 * inherited helpers. It takes no parameters: newParam returns null and setParam does nothing.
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
 * WC
 */
public class WC extends TechFormula {

	/** The name. */
	public static String name = "WC";

	// 圖層的ID
	public static final int LayerId = 106;

	// 折線的資料值
	private double[][] valueLine;

	/**
	 * Used only for the scale labels, with two decimals and half-up rounding set before each scale
	 * draw.
	 */
	private DecimalFormat df_floatRound = new DecimalFormat("0.00");

	/**
	 * Instantiates a new WC.
	 */
	public WC() {
		super();
		// One line, labelled through the pattern "WC:%s" by the inherited formatting helpers.
		lineCount = 1;
		valueFormat = defaultFormat;
		formatPatterns = new String[] { "WC:%s" };
	}

	public synchronized void calculate() {
		// startOffset is reset first so that, with no data bound, measureValueScaleWidth loops
		// over nothing; afterwards it holds the bar count.
		startOffset = 0;
		if (chartData == null)
			return;

		TradeData data = (TradeData) chartData;

		startOffset =  data.size();
		valueLine = new double[lineCount][data.size()];

		for (int i = 0; i < data.size(); i++) {

			// WC=( H+L+2C) /4
			valueLine[0][i] =( (data.getClose(i)*2) + data.getHi(i) + data.getLow(i)) / 4;
		}
	}

	@Override
	// 取得此日期的第i行進階資訊內容
	public String getAdvValue(int index, TimeScale timeScale) {
		return getFormattedValue(index, timeScale, valueLine);
	}

	@Override
	// 圖形名稱 給使用者看到的
	public String getName() {
		return name;
	}

	@Override
	// 算出價格尺標
	public void measureValueScale(Layout layoutTop, Layout layoutBottom,
			TimeScale timeScale, ValueScale valueScale) {
		measureValueScale(layoutTop, layoutBottom, timeScale, valueScale,
				valueLine);
	}

	@Override
	// 價格尺標的寬度
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);

		// Both bounds start at 0, so the measured range always includes zero, and the width covers
		// the longer of the two formatted labels plus 8 pixels.
		double max = 0;
		double min = 0;
		for (int lineNum = 0; lineNum < lineCount; lineNum++) {
			for (int i = 0; i < startOffset; i++) {
				if (max < valueLine[lineNum][i])
					max = valueLine[lineNum][i];
				if (min > valueLine[lineNum][i])
					min = valueLine[lineNum][i];
			}
		}
		int widthUp = (int) (8 + paint.measureText(valueFormat.format(max)));
		int widthDown = (int) (8 + paint.measureText(valueFormat.format(min)));
		return Math.max(widthUp, widthDown);
	}

	@Override
	// 產生一個新的圖形參數
	public Param newParam() {
		return null;
	}

	@Override
	// //新增一點資料, addIndex為數據開始位移量
	public void onDataChange(ChartData data, int addIndex) {
		if (data instanceof TradeData) {
			// Every change recomputes all bars; addIndex is not used.
			chartData = (TradeData) data;
			calculate();

		}
	}

	@Override
	// 資料完成初始化後呼叫
	public void onDataInit(ChartData data) {
		if (data instanceof TradeData) {
			chartData = (TradeData) data;
			calculate();
		}
	}

	@Override
	// 畫出圖形
	public void onDrawChart(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {
		// 畫背景格線
		Render.drawBackground(canvas, layout, scaleLines);

		// The grid is drawn first, so an empty panel still shows it.
		if (chartData == null)
			return;

		paint.reset();

		// 畫線
		for (int lineNum = 0; lineNum < lineCount; lineNum++) {
			Render.drawLine(canvas, Render.getColor(lineNum), layout.width,
					layout.height, timeScale, valueScale, valueLine[lineNum], 0);
		}

		// 選取時間線
		Render.drawTimeSelectLine(canvas, layout, timeScale);

	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {
		if (chartData != null) {
			// HALF_UP rounds ties upward instead of using DecimalFormat's default half-even
			// rounding.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, layout, timeScale, valueScale,
					diagramTextSize, scaleLines,df_floatRound);
		}
	}

	@Override
	// 設定圖形的參數
	public void setParam(Param param) {

	}
}
