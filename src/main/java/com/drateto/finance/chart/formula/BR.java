/*
 * Computes the BR ratio of a trade series for the periods in a ParamBR and draws the results as
 * lines over a dashed grid with a selection marker. setParam and both data callbacks end in
 * calculate, which rebuilds the whole values table and the cached size. The getters, scale and
 * draw methods only read that table. getAdvValue and getAdvTend report the selected bar or, with
 * no selection, the last bar.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * <b>Name:</b> BR <br>
 * <b>Description:</b> 人氣指標<br>
 * <b>Calculating
 * formula:</b><br>BR(N) = (N日內(最高價 - 昨收)之累計 / N日內(昨收 - 最低價)之累計) * 100 <br>
 * 
 */
public class BR extends TechFormula {
	/** Layer ID */
	public static final int LayerId = 213;

	/** Formula Name */
	public static String name = "BR";

	/** 運算參數 */

	private int[] duration;
	private ParamBR param;

	/** 各期BR值 */
	private double[][] values;
	/**
	 * Bar count from the last calculate; it stays 0 until TradeData arrives, so the size > 0
	 * guards skip all work.
	 */
	private int size;

	/** K線資料 */
	private TradeData data = null;
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat df_floatRound = new DecimalFormat("0.00");
	/**
	 * Uses US symbols so the text always has a '.' decimal point that Float.parseFloat can read
	 * back, whatever the device locale.
	 */
	private DecimalFormat df_calc = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	private int lines = 0;
	private Paint paint = new Paint();
	private int scaleLines = 4;

	public BR() {
		setParam(new ParamBR());
	}

	/** 重新計算 */
	private synchronized void calculate() {
		size = 0;
		if (data != null) {
			size = data.size();
			// Entries below each period's start index are never written and keep the array default
			// of 0.
			values = new double[lines][size];
			float[] temp = new float[2]; // 0:分子,1:分母

			for (int i = 0; i < duration.length; i++) {
				// Starts at j = duration[i] because each window reads close(k - 1); with N = 2 the
				// first value is at j = 2, using bars 1 and 2 and the closes of bars 0 and 1.
				for (int j = duration[i]; j < size; j++) {
					temp[0] = 0.0f;
					temp[1] = 0.0f;
					for (int k = j; k > j - duration[i]; k--) {
						// The numerator sums high minus previous close and the denominator sums
						// previous close minus low over the N bars ending at j; totals of 3.0 and
						// 2.0 give 150.
						temp[0] = (float) (temp[0] + (data.getHi(k) - data.getClose(k - 1)));
						temp[1] = (float) (temp[1] + (data.getClose(k - 1) - data.getLow(k)));

					}
					// Rounds both sums to two decimals before dividing, so a residue such as 0.001
					// becomes 0 and takes the zero branch below.
					temp[0] = Float.parseFloat(df_calc.format(temp[0]));
					temp[1] = Float.parseFloat(df_calc.format(temp[1]));
					if (temp[1] != 0 && temp[0] != 0) {
						values[i][j] = ((temp[0] / temp[1]) * 100); // 把%去掉
					} else {
						values[i][j] = 0;
					}
				}

			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Override Methods
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getAdvCount() {
		return lines;
	}

	@Override
	public int getAdvTend(int index, TimeScale base) {
		if (data != null && size > 0) {
			// A select of -1 means no bar is selected, so the latest bar is used.
			int select = base.select == -1 ? size - 1 : base.select;
			double tempValue = values[index][select];
			// Returns -1 if the value fell from the previous bar, 1 if it rose, and 0 if it is
			// unchanged or this is the first bar.
			if (select > 0) {
				if (values[index][select - 1] > tempValue) {
					return -1;
				} else if (values[index][select - 1] < tempValue) {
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
		StringBuffer temp = new StringBuffer();
		// Builds text such as "26T:123.45"; without data only the "26T:" prefix is returned.
		temp.append(duration[index]);
		temp.append("T:");
		double r = 0.0;

		if (data != null && size > 0) {
			int select = base.select == -1 ? size - 1 : base.select;
			r = values[index][select];
			temp.append(df_float.format(r));
		}
		return temp.toString();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Param getParam() {
		return param;
	}

	@Override
	public void measureValueScale(Layout diagramLayout, Layout valueScaleLayout, TimeScale base, ValueScale valueScale) {
		if (data != null && size > 0) {
			int startIndex = Math.max(0, base.indexStart);
			// The visible range runs from indexStart to indexStart plus the bars that fit in the
			// width plus one, clamped to the last bar; width 300 and unitWidth 10 from index 40
			// give 40 to 71.
			int endIndex = Math.min(size - 1, (base.indexStart + (diagramLayout.width / base.unitWidth) + 1));
			// Double.MIN_VALUE is the smallest positive double, so if no value in range exceeds it
			// (all zeros, for example), the fallback below sets the top to 100.
			valueScale.max = Double.MIN_VALUE;
			valueScale.min = Double.MAX_VALUE;

			for (int index = 0; index < lines; index++) {
				for (int i = startIndex; i <= endIndex; i++) {
					valueScale.max = Math.max(valueScale.max, values[index][i]);
					valueScale.min = Math.min(valueScale.min, values[index][i]);
				}
			}
			if (valueScale.max == Double.MIN_VALUE) {
				valueScale.max = 100;
			}
			if (valueScale.min == Double.MAX_VALUE) {
				valueScale.min = 0;
			}
		}
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		double max = Double.MIN_VALUE;
		double min = Double.MAX_VALUE;

		for (int index = 0; index < lines; index++) {
			for (int i = 0; i < size; i++) {
				if (max < values[index][i]) {
					max = values[index][i];
				}
				if (min > values[index][i]) {
					min = values[index][i];
				}
			}
		}

		// Width is the wider of the two formatted extremes plus 8 pixels of padding.
		int max_width = (int) (Math.max(paint.measureText(df_float.format(max)), paint.measureText(df_float.format(min))) + 8);
		return max_width;
	}

	@Override
	public Param newParam() {
		return new ParamBR();
	}

	@Override
	public void onDataChange(ChartData data, int flag) {
		if (data instanceof TradeData) {
			this.data = (TradeData) data;
			calculate();
		}
	}

	@Override
	public void onDataInit(ChartData data) {
		if (data instanceof TradeData) {
			this.data = (TradeData) data;
			calculate();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout diagramLayout, TimeScale base, ValueScale valueScale) {
		paint.reset();
		paint.setColor(0xff3a3a3a);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, diagramLayout.width - 1, diagramLayout.height - 1, paint);

		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		// Spaces the grid evenly: with height 101 and 4 scale lines the step is 20, giving lines
		// at 20, 40, 60 and 80.
		float tempHeight = (diagramLayout.height - 1) / (scaleLines + 1);
		for (int i = 1; i <= scaleLines; i++) {
			float y = i * tempHeight;
			canvas.drawLine(0, y, diagramLayout.width, y, paint);
		}

		if (data != null && size > 0) {
			paint.reset();

			for (int index = 0; index < lines; index++) {
				// Passes the period as the last argument; this is the first index that calculate
				// fills for that row.
				Render.drawLine(canvas, Render.getColor(index), diagramLayout.width, diagramLayout.height, base, valueScale, values[index], duration[index]);
			}

			int select = base.select;
			if (select != -1) {
				int index = select - base.indexStart;
				int tempWidth = base.unitWidth;
				// Centres the marker in the selected bar's column, counted from the first visible
				// bar; with unitWidth 10 and relative index 3 this is (60 + 9) / 2.
				float left = (tempWidth * 2 * index + tempWidth - 1) / 2;
				paint.setColor(0xffffB600);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(left, 0, left, diagramLayout.height, paint);
			}

		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout valueScaleLayout, TimeScale base, ValueScale valueScale) {
		if (data != null) {
			// HALF_UP makes a scale label such as 0.125 round to 0.13 instead of following
			// DecimalFormat's default half-even rounding, which gives 0.12.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, valueScaleLayout, base, valueScale, diagramTextSize, scaleLines, df_floatRound);
		}
	}

	@Override
	public void setParam(Param param) {

		// Any Param that is not a ParamBR throws ClassCastException here.
		this.param = (ParamBR) param;
		lines = 2;
		duration = this.param.values;
		// Recomputes at once; when called from the constructor, data is still null, so only size
		// is reset.
		calculate();
	}

	@Override
	public void setScaleLines(int value) {
		scaleLines = value;
	}

}
