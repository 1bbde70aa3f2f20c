/*
 * Computes the relative strength index for each period in the parameter's values array, using a
 * sum-seeded Wilder-style smoothing, and draws two lines on a fixed 0–100 scale with a selection
 * marker. setParam and the data callbacks refresh duration or data and then call calculate, which
 * rebuilds values and size. The getters and draw methods read those arrays at the selected bar, or
 * at the last bar when timescale.select is -1.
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
 * 相對強弱指標
 * */
public class RSI extends TechFormula {

	public final static int LayerId = 204;
	public static String name = "RSI";

	/**
	 * Rows are indexed by period position, and the row for duration[k] is filled from index
	 * duration[k] onward while earlier entries stay 0.
	 */
	private double[][] values;
	private TradeData data = null;
	private int[] duration;
	private ParamRSI param;
	private int size;
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private int lines = 0;
	/**
	 * These private paint and scaleLines fields hide the inherited ones that ROC uses, so this
	 * class draws with and sets its own copies.
	 */
	private Paint paint = new Paint();
	private int scaleLines = 4;

	public RSI() {
		this.setParam(new ParamRSI());
	}

	private synchronized void calculate() {
		size = 0;
		if (data != null) {
			size = data.size();
			values = new double[3][size];
			for (int k = 0; k < duration.length; k++) {
				// A period not smaller than the bar count leaves its row all zeros.
				if (duration[k] < size) {
					float posAlpha = 0, negBeta = 0;
					// The seed sums duration differences, from index 0 to duration, and the
					// result is stored at index duration.
					for (int i = 0; i < duration[k]; i++) {
						if (data.getClose(i + 1) > data.getClose(i)) {
							posAlpha += data.getClose(i + 1) - data.getClose(i);
						} else if (data.getClose(i + 1) < data.getClose(i)) {
							negBeta += data.getClose(i) - data.getClose(i + 1);
						}
					}
					// A flat seed window gives the neutral 50; otherwise a zero up-move sum gives 0.
					if (posAlpha == 0 && negBeta == 0) {
						values[k][duration[k]] = 50;
					} else if (posAlpha == 0) {
						values[k][duration[k]] = 0;
					} else if (negBeta == 0) {
						values[k][duration[k]] = 100;
					} else {
						// Example: period 6 with up-move sum 3 and down-move sum 1 gives 100 - 100
						// / (1 + 3) = 75.
						values[k][duration[k]] = 100 - (100 / (1 + posAlpha / negBeta));
					}

					// Averages start as the seed sums divided by the period. Each later bar folds
					// its change into one average and decays the other by (n-1)/n, and a flat bar
					// takes the else branch, so it adds 0 to negB and decays posA. Continuing the
					// example, posA 0.5 and negB 1/6 with a next bar up 0.7 give posA (0.5*5 +
					// 0.7)/6 ≈ 0.533, negB ≈ 0.139, and an RSI of about 79.3.
					float posA = 0, negB = 0;
					posA = posAlpha / duration[k];
					negB = negBeta / duration[k];
					for (int i = duration[k] + 1; i < size; i++) {
						if (data.getClose(i) > data.getClose(i - 1)) {
							posA = (float) ((posA * (duration[k] - 1) + (data.getClose(i) - data.getClose(i - 1))) / duration[k]);
							negB = negB * (duration[k] - 1) / duration[k];
						} else {
							negB = (float) ((negB * (duration[k] - 1) + (data.getClose(i - 1) - data.getClose(i))) / duration[k]);
							posA = posA * (duration[k] - 1) / duration[k];
						}
						float sum = posA + negB;
						if (sum != 0) {
							// 100 * posA / (posA + negB) equals the seed's 100 - 100 / (1 + posA /
							// negB). A zero sum falls back to the neutral 50.
							values[k][i] = 100 * posA / sum;
						} else {
							values[k][i] = 50;
						}
					}
				}
			}
		}
	}

	@Override
	public int getAdvCount() {
		return lines;
	}

	@Override
	public int getAdvTend(int line, TimeScale timescale) {
		// The method returns 1 when the value rose from the previous bar and -1 when it fell. It
		// returns 0 when the value is unchanged, at bar 0, or when there is no data.
		if (data != null && size > 0) {
			int select;
			select = timescale.select;
			if (select == -1) {
				select = size - 1;
			}
			double value0 = 0, value1 = 0;
			value1 = values[line][select];
			if (select > 0) {
				value0 = values[line][select - 1];
				if (value0 > value1) {
					return -1;
				} else if (value0 < value1) {
					return 1;
				}
			}
		}
		return 0;
	}

	@Override
	public String getAdvValue(int line, TimeScale timescale) {
		// A period of 6 yields a label such as "6T:75.00", and only the "6T:" prefix appears
		// without data.
		StringBuffer buffer = new StringBuffer();
		int select;
		double trade;
		buffer.append(duration[line]);
		buffer.append("T:");
		if (data != null && size > 0) {
			select = timescale.select;
			if (select == -1) {
				select = size - 1;
			}
			trade = values[line][select];
			buffer.append(df_float.format(trade));
		}
		return buffer.toString();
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
	public void measureValueScale(Layout layout, Layout scaleLayout, TimeScale timescale, ValueScale diagramValueScale) {
		// The range is fixed because every RSI value lies in 0–100, which is why the width is
		// measured from the label "50".
		diagramValueScale.max = 100.0;
		diagramValueScale.min = 0.0;
		this.middleBound = 100d;
		this.upperBound = 0d;
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(this.diagramTextSize);
		return (int) paint.measureText("50") + 8;
	}

	@Override
	public Param newParam() {
		return new ParamRSI();
	}

	@Override
	public void onDataChange(ChartData data, int shares) {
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
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timescale, ValueScale diagramValueScale) {
		Render.drawBackground205080(canvas, layout, scaleLines);

		if (data != null && size > 0) {
			paint.reset();
			for (int l = 0; l < lines; l++) {
				// duration[l] is the first index calculate fills for that row.
				Render.drawLine(canvas, Render.getColor(l), layout.width, layout.height, timescale, diagramValueScale, values[l], duration[l]);
			}

			int select = timescale.select;
			if (select != -1) {
				// This centres the marker in the selected bar's column, at (select - indexStart) *
				// unitWidth plus half of (unitWidth - 1).
				float x = ((select - timescale.indexStart) * 2 * timescale.unitWidth + timescale.unitWidth - 1) / 2;
				paint.setColor(0xFFFFB600);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(x, 0, x, layout.height, paint);
			}
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timescale, ValueScale diagramValueScale) {
		if (data != null) {
			Render.onDrawScale805020(canvas, layout, timescale,
					diagramValueScale, diagramTextSize, scaleLines, df_float);
		}
	}

	@Override
	public void setParam(Param param) {
		// A Param that is not a ParamRSI throws ClassCastException. lines is fixed at 2, so only
		// the first two periods are drawn and reported, although calculate fills a row for each
		// duration entry.
		this.param = (ParamRSI) param;
		lines = 2;
		duration = this.param.values;
		calculate();
	}

	@Override
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}
}
