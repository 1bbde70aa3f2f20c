/*
 * Derives five pivot levels (AH, NH, CDP, NL, AL) for each bar from the previous bar's high, low
 * and close, and draws them as five lines. The values are computed lazily. reset allocates empty
 * tables whenever the data or parameters change, and each reader calls calculate for the indexes
 * it needs. isCalculate records which indexes are already filled. The formula has no parameters,
 * so getParam and newParam return null and setParam only resets.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

/**
 * <b>Name:</b> CDP <br>
 * <b>Description:</b> 以前一日的最高價(H)、最低價(L)、收盤價(C)計算 <br>
 * CDP = (H + L + 2C) / 4 <br>
 * AH = (5H - 3L + 2C) / 4 <br>
 * NH = (H - L + 2C) / 2 <br>
 * NL = (-H + L + 2C) / 2 <br>
 * AL = (-3H + 5L + 2C) / 4
 */
public class CDP extends TechFormula {

	/**
	 * Layer ID
	 */
	public static final int LayerId = 103;

	/** Formula Name */
	public static String name = "CDP";

	/** K線資料 */
	private TradeData data = null;

	/** 是否已計算 */
	private boolean[] isCalculate;
	/**
	 * Bar count from the last reset; it is 0 until TradeData arrives.
	 */
	private int size;

	/** 各線數值 */
	private double[][] value;

	private DecimalFormat df_int = new DecimalFormat("0");

	Paint paint2 = new Paint();

	public CDP() {
		setParam(null);
	}

	/**
	 * 以前一日資料計算指定位置的各線數值
	 * 
	 * @param startIndex
	 */
	private void calculate(int startIndex) {

		// Index 0 has no previous bar and stays 0; negative indexes, which onDrawChart can pass,
		// and indexes already filled also return at once.
		if (startIndex <= 0 || isCalculate[startIndex]) {
			return;
		}

		double close = data.getClose(startIndex - 1);
		double hi = data.getHi(startIndex - 1);
		double low = data.getLow(startIndex - 1);
		// With H 110, L 90 and C 100 the levels are AH 120, NH 110, CDP 100, NL 90 and AL 80.
		value[0][startIndex] = (hi * 5 - low * 3 + close * 2) / (double) 4; // AH
		value[1][startIndex] = (hi - low + close * 2) / (double) 2; // NH
		value[2][startIndex] = (hi + low + close * 2) / (double) 4; // CDP
		value[3][startIndex] = (-hi + low + close * 2) / (double) 2; // NL
		value[4][startIndex] = (hi * -3 + low * 5 + close * 2) / (double) 4; // AL
		isCalculate[startIndex] = true;
	}

	/** 重設資料 */
	private void reset() {
		size = 0;
		if (data != null) {
			size = data.size();
			value = new double[5][size];
			// A new flag array marks every index as not computed, so later reads recompute from
			// the new data.
			isCalculate = new boolean[size];
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Override Methods
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getAdvCount() {
		return 5;
	}

	@Override
	public int getAdvTend(int index, TimeScale base) {
		if (data != null && size > 0) {
			int select = base.select == -1 ? size - 1 : base.select;
			// Fills the selected bar, and the bar before it when comparing, since neither may have
			// been computed yet.
			calculate(select);
			double tempValue = value[index][select];
			if (select > 0) {
				calculate(select - 1);
				if (value[index][select - 1] > tempValue) {
					return -1;
				} else if (value[index][select - 1] < tempValue) {
					return 1;
				} else {
					return 0;
				}
			}
		}
		return 0;
	}

	@Override
	public String getAdvValue(int index, TimeScale base) {
		// A select of -1 means no selection, so the last bar is used.
		int select = base.select == -1 ? size - 1 : base.select;

		StringBuffer temp = new StringBuffer();
		switch (index) {
		case 0:
			temp.append("AH");
			break;
		case 1:
			temp.append("NH");
			break;
		case 2:
			temp.append("CDP");
			break;
		case 3:
			temp.append("NL");
			break;
		case 4:
			temp.append("AL");
			break;
		}

		double r = 0.0;
		temp.append(":");

		// Without data the label ends at the colon, e.g. "AH:".
		if (data != null && size > 0) {
			calculate(select);
			r = value[index][select];

			if (r < 10000) {
				temp.append(valueFormat.format(r));
			} else {
				temp.append(valueFormat.format(r));
			}
		}
		return temp.toString();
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
	public int measureValueScaleWidth() {
		return 0;
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void measureValueScale(Layout diagramLayout, Layout valueScaleLayout, TimeScale base, ValueScale valueScale) {
		if (data != null && size > 0) {
			for (int i = 0; i < value.length; i++) {
				// Starts at index 1 since index 0 has no value; max and min are not reset first,
				// so this only widens whatever range valueScale already holds.
				int start = Math.max(1, base.indexStart);
				int end = Math.min(size - 1, (base.indexStart + (diagramLayout.width / base.unitWidth) + 1));

				for (int index = start; index <= end; index++) {
					calculate(index);
					valueScale.max = Math.max(valueScale.max, value[i][index]);
					valueScale.min = Math.min(valueScale.min, value[i][index]);
				}
			}
		}
	}

	@Override
	public void onDataChange(ChartData data, int flag) {
		if (data instanceof TradeData) {
			this.data = (TradeData) data;
			reset();
		}
	}

	@Override
	public void onDataInit(ChartData data) {
		if (data instanceof TradeData) {
			this.data = (TradeData) data;
			reset();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout diagramLayout, TimeScale base, ValueScale valueScale) {
		if (data != null && size > 0) {
			// Fills from one bar before the first visible bar through the last visible one;
			// calculate skips indexes below 1.
			int start = base.indexStart - 1;
			int end = Math.min(size - 1, (base.indexStart + (diagramLayout.width / base.unitWidth) + 1));

			for (int index = start; index <= end; index++) {
				calculate(index);
			}

			paint2.reset();
			paint2.setStrokeWidth(2.0f);

			for (int i = 0; i < 5; i++) {
				Render.drawLine(canvas, Render.getColor(i), diagramLayout.width, diagramLayout.height, base, valueScale, value[i], 2);
			}
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout valueScaleLayout, TimeScale base, ValueScale valueScale) {

	}

	@Override
	public void setParam(Param param) {

		// The argument is ignored; the call only rebuilds empty tables for the current data.
		reset();
	}
}
