/*
 * Computes the Commodity Channel Index of a trade series for the cycle lengths in its parameter
 * and draws one line per cycle on a scale centred on zero. setParam parses the cycles and label
 * patterns. Both setParam and the data callbacks then call calculate, which rebuilds valueLine
 * under the object's lock. The getters, scale and draw methods only read that table, using helpers
 * from TechFormula and Render.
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
 * <b>Name:</b> CCI <br>
 * <b>Description:</b> 順勢指標 <br>
 * <b>Calculating
 * formula:</b><br>TP: (最高價+最低價+收盤價)/3 <br>MA = SUM(TP, N) / N <br>MD = SUM(ABS(TP-MA), N) / N <br>CCI = (TP-MA) / (.015 * MD) <br>
 * 
 */
public class CCI extends TechFormula {

	/** Layer ID */
	public static final int LayerId = 100;

	/** Formula Name */
	public static String name = "CCI";

	/** 運算參數 */
	private int[] cycle;

	/** 各期CCI值 */
	private double[][] valueLine;

	/**
	 * 數值格式
	 */
	private DecimalFormat df_floatRound = new DecimalFormat("0.00");

	/** 重新計算 */
	private void calculate() {
		synchronized (this) {
			// startOffset holds the bar count here, and measureValueScaleWidth uses it as its scan
			// limit.
			startOffset = 0;
			if (chartData != null) {
				TradeData data = (TradeData) chartData;
				startOffset = data.size();
				valueLine = new double[lineCount][data.size()];

				// temp1 holds each window's mean typical price and temp2 its mean absolute
				// deviation, one row per cycle.
				double[][] temp1 = new double[lineCount][data.size()];
				double[][] temp2 = new double[lineCount][data.size()];

				for (int i = 0; i < lineCount; i++) {
					for (int j = 0; j < data.size(); j++) {
						// Only bars with j >= cycle - 1 have a full window, so with cycle 14 the
						// first value is at j = 13; earlier entries stay 0.
						if (j > cycle[i] - 2) {
							for (int k = 0; k < cycle[i]; k++) {
								if (temp1[i].length > j) {
									// The typical price is (high + low + close) / 3, summed over
									// the cycle bars ending at j and then divided by the cycle
									// length.
									temp1[i][j] += (data.getHi(j - k) + data.getLow(j - k) + data.getClose(j - k)) / 3.0;
								}
							}
							temp1[i][j] = temp1[i][j] / (double)cycle[i];
						}
					}
				}

				for (int i = 0; i < lineCount; i++) {
					for (int j = 0; j < data.size(); j++) {
						if (j > cycle[i] - 2) {
							for (int k = 0; k < cycle[i]; k++) {
								try {
									// This step uses temp1 at j, the average of the current window,
									// for every bar in that window.
									temp2[i][j] += Math.abs(temp1[i][j]
											- (data.getHi(j - k) + data.getLow(j - k) + data.getClose(j - k)) / 3.0);
								} catch (IndexOutOfBoundsException e) {
									// If a bar lookup throws, the running sum for that bar
									// restarts at 0 and the loop goes on with the remaining bars.
									e.printStackTrace();
									temp2[i][j] = 0.0;
								}
							}
							temp2[i][j] = temp2[i][j] / (double)cycle[i];
							// A zero deviation yields 0 instead of a division by zero.
							if (temp2[i][j] == 0) {
								valueLine[i][j] = 0.0;
							} else
								valueLine[i][j] = ((data.getHi(j) + data.getLow(j) + data.getClose(j)) / 3.0 - temp1[i][j]) / (0.015 * temp2[i][j]);
						}
					}
				}
			}
		}
	}

	public CCI() {
		valueFormat = defaultFormat;
		setParam(newParam());
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Override Methods
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getAdvCount() {
		return lineCount;
	}

	@Override
	public int getAdvTend(int index, TimeScale base) {
		return getTrend(index, base, valueLine);
	}

	@Override
	public String getAdvValue(int index, TimeScale base) {
		return getFormattedValue(index, base, valueLine);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void measureValueScale(Layout diagramLayout, Layout valueScaleLayout, TimeScale base, ValueScale valueScale) {
		measureValueScale(diagramLayout, valueScaleLayout, base, valueScale, valueLine);
		// Makes the scale symmetric around zero using the larger magnitude: min -5 and max 3
		// become -5 to 5, and min -2 and max 8 become -8 to 8.
		if (Math.abs(valueScale.min) > Math.abs(valueScale.max)) {
			valueScale.min = Math.abs(valueScale.min) * -1;
			valueScale.max = Math.abs(valueScale.min);
		} else {
			valueScale.min = Math.abs(valueScale.max) * -1;
			valueScale.max = Math.abs(valueScale.max);
		}

	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// Both extremes start at 0, so zero is always part of the width measurement; if there are
		// no bars, both format as zero.
		double max = 0.0;
		double min = 0.0;

		for (int index = 0; index < lineCount; index++) {
			for (int i = 0; i < startOffset; i++) {
				if (max < valueLine[index][i]) {
					max = valueLine[index][i];
				}
				if (min > valueLine[index][i]) {
					min = valueLine[index][i];
				}
			}
		}

		// Width is the wider formatted extreme plus 8 pixels of padding.
		int max_width = (int) (Math.max((paint.measureText(valueFormat.format(max)) + 8), (paint.measureText(valueFormat.format(min)) + 8)));
		return max_width;
	}

	@Override
	public Param newParam() {
		return new ParamCCI();
	}

	@Override
	public void onDataChange(ChartData data, int flag) {
		// Data of any other type is ignored, and the previous series and values stay in place.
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
	public void onDrawChart(Canvas canvas, Layout diagramLayout, TimeScale base, ValueScale valueScale) {
		Render.drawBackground(canvas, diagramLayout, scaleLines);

		if (chartData != null) {
			paint.reset();
			for (int index = 0; index < lineCount; index++) {
				Render.drawLine(canvas, Render.getColor(index), diagramLayout.width, diagramLayout.height, base, valueScale, valueLine[index], 0);
			}

			Render.drawTimeSelectLine(canvas, diagramLayout, base);
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout valueScaleLayout, TimeScale base, ValueScale valueScale) {
		if (chartData != null) {
			// HALF_UP rounding applies to the scale labels drawn by Render.onDrawScale.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, valueScaleLayout, base, valueScale, diagramTextSize, scaleLines, df_floatRound);
		}
	}

	@Override
	public void setParam(Param param) {
		// 變更參數的值
		this.param = param;
		// lineCount comes from the parameter, but cycle and formatPatterns always read values 0 to
		// 3, so each must parse as an integer or NumberFormatException is thrown.
		lineCount = param.getSize();
		cycle = new int[] { Integer.parseInt(param.getValue(0)), Integer.parseInt(param.getValue(1)), Integer.parseInt(param.getValue(2)),
				Integer.parseInt(param.getValue(3)) };
		// Each pattern puts the cycle in front of the value, e.g. a cycle of "14" gives "14T:%s".
		formatPatterns = new String[] { param.getValue(0) + "T:%s", param.getValue(1) + "T:%s", param.getValue(2) + "T:%s", param.getValue(3) + "T:%s" };
		calculate();
	}

}
