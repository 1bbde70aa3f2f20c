/*
 * Computes MACD from a TradeData series: a weighted price P, fast and slow exponential averages of
 * it, their difference DIF, a smoothed signal line stored in the MACD row, and the histogram DIF
 * minus signal. setParam takes three periods from ParamMACD and recomputes; onDataInit and
 * onDataChange store the series and recompute. measureValueScale makes the vertical range
 * symmetric around zero over the visible bars and sets middleBound and upperBound for
 * measureValueScaleWidth, and onDrawChart draws the histogram and both lines. getAdvValue and
 * getAdvTend expose the rows DIF through DIF_MACD as display items 0..2.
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

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MACD extends TechFormula {
	public final static int LayerId = 203;

	public static String name = "MACD";

	/**
	 * Row indices into values. DIF, MACD and DIF_MACD must stay consecutive in this order, because
	 * getAdvTend, getAdvValue and measureValueScale reach them as DIF plus an offset.
	 */
	private final static int EMA1 = 0;
	private final static int EMA2 = 1;
	private final static int DIF = 2;
	private final static int MACD = 3;
	private final static int DIF_MACD = 4;
	private final static int P = 5;

	private TradeData data = null;

	private double[][] values;

	/**
	 * [0] is the fast period, [1] the slow period and [2] the signal period; setParam stores a
	 * reference to the param's array, so edits to it show up here without recalculation.
	 */
	private int[] duration;

	// decimal
	private DecimalFormat df_float = new DecimalFormat("0.00");
	/**
	 * onDrawScale sets HALF_UP rounding on this format before each use.
	 */
	private DecimalFormat df_floatRound = new DecimalFormat("0.00");

	// for calculating textSize
	private Paint paint;

	private int size;
	private int scaleLines = 4;

	private ParamMACD param;

	public MACD() {
		paint = new Paint();

		Param param = new ParamMACD();
		this.setParam(param);
	}

	private synchronized void calculate() {
		size = 0;
		if (data != null) {
			size = data.size();
			values = new double[6][size];
			for (int i = 0; i < size; i++) {
				// Close counts twice. Example: high 12, low 8, close 10 gives P = (12 + 8 + 20) /
				// 4 = 10.
				values[P][i] = (data.getHi(i) + data.getLow(i) + data
						.getClose(i) * 2) / 4;

				// An exponential average moves a fraction 2 / (n + 1) of the gap toward the new
				// price each bar; a period of 12 gives about 0.154.
				double ema1Factor = 2.0 / (duration[0] + 1);
				double ema2Factor = 2.0 / (duration[1] + 1);

				// The first bar seeds both averages with P, so DIF starts at 0.
				if (i == 0) {
					values[EMA1][i] = values[P][i];
					values[EMA2][i] = values[P][i];
				} else {
					// 短期均線
					values[EMA1][i] = values[EMA1][i - 1] +
							(values[P][i] - values[EMA1][i - 1]) * ema1Factor;
					// 長期均線
					values[EMA2][i] = values[EMA2][i - 1] +
							(values[P][i] - values[EMA2][i - 1]) * ema2Factor;
				}
				// DIF=短期均線-長期均線
				values[DIF][i] = values[EMA1][i] - values[EMA2][i];

				// DEA=DIF持續n日的移動平均線
				if (i == 0) {
					// The signal line starts at 0 and then follows DIF with factor 2 /
					// (duration[2] + 1). Example: period 9 gives 0.2, so a DIF of 0.5 on the
					// second bar moves it from 0 to 0.1.
					values[MACD][i] = 0;
				} else{
					values[MACD][i] = values[MACD][i - 1] +
							(values[DIF][i] - values[MACD][i - 1]) * 2 / (duration[2] + 1);
				}
				
				values[DIF_MACD][i] = values[DIF][i] - values[MACD][i];
			}
		}
	}

	@Override
	public int getAdvCount() {
		return 3;
	}

	@Override
	public int getAdvTend(int index, TimeScale scale) {
		int ret = 0;
		if (data != null && size > 0) {
			int i = scale.select;
			if (i == -1) {
				i = size - 1;
			}
			// The offset DIF maps display items 0..2 onto the rows DIF, MACD and DIF_MACD.
			double val = values[index + DIF][i];
			if (i > 0) {
				double preVal = values[index + DIF][i - 1];
				if (preVal > val) {
					ret = -1;
				} else if (preVal < val) {
					ret = 1;
				}
			}
		}
		return ret;
	}

	@Override
	public String getAdvValue(int index, TimeScale scale) {

		StringBuffer sb = new StringBuffer();
		switch (index) {
		case 0:
			sb.append("DIF" + duration[0] + "-" + duration[1] + ":");
			break;
		case 1:
			sb.append("MACD" + duration[2] + ":");
			break;
		case 2:
			sb.append("DIF-MACD:");
			break;
		}

		if (data != null && size > 0) {
			int i = scale.select;
			if (i == -1) {
				i = size - 1;
			}

			double value = values[index + DIF][i];
			sb.append(df_float.format(value));
		}

		return sb.toString();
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
	public int getScaleLines() {
		return scaleLines;
	}

	@Override
	public void measureValueScale(Layout layoutView, Layout layoutDiagram,
			TimeScale scaleTime, ValueScale scaleValue) {
		if (data != null && size > 0) {
			// 找出現在所在的資料index
			int indexStart = Math.max(0, scaleTime.indexStart);
			// 判斷現在所在index加上顯示的index會不會超過資料,會的話從size扣1取得資料顯示
			int indexEnd = Math.min(size - 1, scaleTime.indexStart
					+ layoutView.width / scaleTime.unitWidth + 1);
			// 找出現在顯示的數值的最大最小值
			scaleValue.max = -Double.MAX_VALUE;
			scaleValue.min = Double.MAX_VALUE;
			for (int i = DIF; i < DIF_MACD + 1; i++) {
				for (int j = indexStart; j <= indexEnd; j++) {
					scaleValue.max = Math.max(scaleValue.max, values[i][j]);
					scaleValue.min = Math.min(scaleValue.min, values[i][j]);
				}
			}
			// The sentinels survive only when the visible window is empty, as when indexStart
			// exceeds indexEnd; the range then falls back to -1..1.
			if (scaleValue.max == -Double.MAX_VALUE) {
				scaleValue.max = 1;
			}
			if (scaleValue.min == Double.MAX_VALUE) {
				scaleValue.min = -1;
			}
		}
		// 以0为中心上下对称
		// upperBound这是下方区数
		// middleBound这是上方区数
		if (Math.abs(scaleValue.min) > Math.abs(scaleValue.max)) {
			scaleValue.min = Math.abs(scaleValue.min) * -1;
			scaleValue.max = Math.abs(scaleValue.min);
		} else {
			scaleValue.min = Math.abs(scaleValue.max) * -1;
			scaleValue.max = Math.abs(scaleValue.max);
		}

		// middleBound receives the top and upperBound the bottom of the range.
		middleBound = scaleValue.max;
		upperBound = scaleValue.min;
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		return Math.max(
				(int) (paint.measureText(df_float.format(middleBound)) + 8),
				(int) (paint.measureText(df_float.format(upperBound)) + 8));
	}

	@Override
	public Param newParam() {
		return new ParamMACD();
	}

	@Override
	public void onDataChange(ChartData mdata, int formulaDataChangeType) {
		if (mdata instanceof TradeData) {
			data = (TradeData) mdata;
			calculate();
		}
	}

	@Override
	public void onDataInit(ChartData mdata) {
		if (mdata instanceof TradeData) {
			data = (TradeData) mdata;
			calculate();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale scaleTime,
			ValueScale scaleValue) {
		paint.reset();
		paint.setColor(0xff3a3a3a);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, layout.width - 1, layout.height - 1, paint);

		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		int heightDis = layout.height - 1;
		// Integer division happens before conversion to float. Example: height 201 and 4 scale
		// lines give 200 / 5 = 40, so dashes are drawn at 40, 80, 120 and 160.
		float gap = heightDis / (scaleLines + 1);
		for (int i = 1; i <= scaleLines; i++) {
			canvas.drawLine(0, gap * i, layout.width, gap * i, paint);
		}

		if (data == null || size <= 0) {
			return;
		}

		paint.reset();

		int max = Math.max(duration[0], duration[1]);
		int min = duration[2];

		// 以0为中线的柱状体
		Render.drawMidBar(canvas, layout.width, layout.height, scaleTime,
				scaleValue, values[DIF_MACD], 0.0,
				1);

		// DIF线
		Render.drawLine(canvas, Render.getColor(0), layout.width, layout.height,
				scaleTime, scaleValue, values[DIF], 1);
		
		// MACD线
		Render.drawLine(canvas, Render.getColor(1), layout.width, layout.height,
				scaleTime, scaleValue, values[MACD], 1);

		// 显示被选取到的点
		if (scaleTime.select != -1) {
			int i = scaleTime.select - scaleTime.indexStart;
			float x = (i * scaleTime.unitWidth * 2 + scaleTime.unitWidth - 1) / 2;
			paint.setColor(Constant.COLOR_INQUIRY);
			paint.setStrokeWidth(Render.selectLineThickness);
			canvas.drawLine(x, 0, x, layout.height, paint);
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale scaleTime,
			ValueScale scaleValue) {
		if (data == null) {
			return;
		}

		df_floatRound.setRoundingMode(RoundingMode.HALF_UP);

		// Value labels come from Render.onDrawScale using scaleLines and the HALF_UP format set
		// above.
		Render.onDrawScale(canvas, layout, scaleTime, scaleValue,
				diagramTextSize, scaleLines, df_floatRound);
	}

	@Override
	public void setParam(Param param) {
		// The cast fails for anything other than a ParamMACD; recalculation then uses the new
		// periods with the current series.
		this.param = (ParamMACD) param;
		this.duration = this.param.values;
		calculate();
	}

	@Override
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}
}
