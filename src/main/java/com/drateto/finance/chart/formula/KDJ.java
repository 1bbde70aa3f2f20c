/*
 * Computes the K, D and J stochastic lines from a TradeData series and draws them in a sub-chart
 * with dashed guides at 80, 50 and 20. setParam copies the period, the two smoothing factors and
 * the J formula choice from ParamKDJ and recalculates; onDataInit and onDataChange store the
 * series and recalculate too, filling valueLine. The host then calls measureValueScale to fix the
 * vertical range, which also sets middleBound and upperBound for measureValueScaleWidth, and
 * onDrawChart and onDrawScale render within that range. getAdvValue and getAdvTend report the
 * value and direction at the selected bar, or at the last bar when nothing is selected.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Constant;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class KDJ extends TechFormula {
	public final static int LayerId = 215;

	public static String name = "KDJ";

	/**
	 * factor[0] smooths K and factor[1] smooths D; each is a divisor in calculate, so a zero
	 * factor gives non-finite results.
	 */
	private int[] factor;
	private int lines;

	private ParamKDJ param;
	private int duration;
	private TradeData data = null;

	// decimal
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat scale_df_float = new DecimalFormat("0");

	/**
	 * Rows 0, 1 and 2 hold K, D and J per bar; bars before index duration-1 are never written and
	 * stay 0.
	 */
	private double[][] valueLine;

	private Paint paint; // for calculating textSize
	private int size;
	private int scaleLines = 4;

	// 0: J=3K-2D
	// 1: J=3D-2K
	private int formulaType = 0;

	public static int mParamKDJ = 1;

	public KDJ() {
		// factor must exist before setParam runs below, because setParam writes into it.
		factor = new int[2];
		lines = 3;

		paint = new Paint();

		Param param = new ParamKDJ();
		this.setParam(param);
	}

	/**
	 * K and D carry from bar to bar, starting at 50, so each value depends on every earlier bar.
	 * Example with factors 3 and 3, previous K and D of 50 and an RSV of 80: K = 50*2/3 + 80/3 =
	 * 60, D = 50*2/3 + 60/3 = 53.33, and with formulaType 0, J = 180 - 106.67 = 73.33.
	 */
	private synchronized void calculate() {
		size = 0;
		if (data != null) {
			size = data.size();
			valueLine = new double[3][size];

			double hh, ll;
			double k = 50, d = 50, rsv;
			// Starts at duration-1 so the window i-duration+1..i never reaches below index 0; a
			// series shorter than duration yields no values.
			for (int i = duration - 1; i < size; i++) {
				// 最後X日最高價
				hh = Double.MIN_VALUE;
				// 最後X日最低價
				ll = Double.MAX_VALUE;

				// 根據參數取得最高與最低價
				for (int j = 0; j < duration; j++) {
					double maxH = data.getHi(i - j);
					double minL = data.getLow(i - j);
					if (hh < maxH)
						hh = maxH;
					if (ll > minL)
						ll = minL;
				}

				// 依據以下公式計算
				// RSV = (收盤價-N日內（含當日）的最低價)/(N日內的最高價-N日內的最低價)*100
				// K值=(factor[0]-1)/factor[0]×昨日K值+1/factor[0]×今日RSV
				// D值=(factor[1]-1)/factor[1]×昨日D值+1/factor[1]×今日K值;若無前一日K或D值，用50取代
				rsv = 0;
				// A flat window, where high equals low, leaves RSV at 0 instead of dividing by
				// zero.
				if (hh > ll) {
					rsv = (data.getClose(i) - ll) * 100 / (hh - ll);
				}

				k = (k * (factor[0] - 1) / factor[0]) + (rsv / factor[0]);
				d = (d * (factor[1] - 1) / factor[1]) + (k / factor[1]);

				valueLine[0][i] = k;
				valueLine[1][i] = d;
				if (formulaType == 0) {
					valueLine[2][i] = 3 * k - 2 * d;
				} else {
					valueLine[2][i] = 3 * d - 2 * k;
				}
			}
		}
	}

	@Override
	public int getAdvCount() {
		return lines;
	}

	@Override
	public int getAdvTend(int index, TimeScale scale) {
		int ret = 0;
		if (data != null && size > 0) {
			int i = scale.select;
			if (i == -1) {
				i = size - 1;
			}
			double val = valueLine[index][i];
			if (i > 0) {
				double preVal = valueLine[index][i - 1];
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
		int i = scale.select;
		if (i == -1) {
			i = size - 1;
		}

		StringBuffer sb = new StringBuffer();
		// An index outside 0..2 gets no label.
		switch (index) {
		case 0:
			sb.append("K:");
			break;
		case 1:
			sb.append("D:");
			break;
		case 2:
			sb.append("J:");
			break;
		}

		// Without data only the label is returned, so the legend still shows K:, D: and J:.
		if (data != null && size > 0) {
			double value = valueLine[index][i];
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
		scaleValue.max = 100;
		scaleValue.min = 0;
		if (data != null && size > 0) {
			// 找出現在所在的資料index
			int indexStart = Math.max(0, scaleTime.indexStart);
			// 判斷現在所在index加上顯示的index會不會超過資料,會的話從size扣1取得資料顯示
			int indexEnd = Math.min(size - 1, scaleTime.indexStart
					+ layoutView.width / scaleTime.unitWidth + 1);

			for (int index = 0; index < lines; index++) {
				for (int i = indexStart; i <= indexEnd; i++) {
					scaleValue.max = Math.max(scaleValue.max,
							((int) valueLine[index][i]) + 1);
					scaleValue.min = Math.min(scaleValue.min,
							((int) valueLine[index][i]) - 1);
				}
			}
		}

		// After widening, the range is made symmetric around 50 so the 50 guide stays centred.
		// Example: max 120, min -10 gives line = max(70, 60) = 70, so the range becomes -20..120.
		if (scaleValue.max > 100 || scaleValue.min < 0) {
			double line = Math.max(scaleValue.max - 50,
					Math.abs(scaleValue.min) + 50);
			// 上方最大值
			scaleValue.max = line + 50;
			// 下方最大值
			scaleValue.min = 50 - line;
		}

		// middleBound receives the top of the range and upperBound the bottom;
		// measureValueScaleWidth measures both.
		middleBound = scaleValue.max;
		upperBound = scaleValue.min;
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// 根据上下范围的文字宽度计算刻度区宽度
		return Math.max(
				(int) (paint.measureText(scale_df_float.format(middleBound)) + 8),
				(int) (paint.measureText(scale_df_float.format(upperBound)) + 8));
	}

	@Override
	public Param newParam() {
		return new ParamKDJ();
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
		// 画外框与指示线
		paint.reset();
		paint.setColor(0xff3a3a3a);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, layout.width - 1, layout.height - 1, paint);

		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		// A value v maps to y = (max - v) * height / (max - min). Example: range 0..100 and height
		// 200 put the 80 guide at y = 40.
		canvas.drawLine(0, (float) ((scaleValue.max - 80) * layout.height
				/ (scaleValue.max - scaleValue.min)), layout.width, (float) ((scaleValue.max - 80)
						* layout.height / (scaleValue.max - scaleValue.min)),
				paint);
		canvas.drawLine(0, (float) ((scaleValue.max - 50) * layout.height
				/ (scaleValue.max - scaleValue.min)), layout.width, (float) ((scaleValue.max - 50)
						* layout.height / (scaleValue.max - scaleValue.min)),
				paint);
		canvas.drawLine(0, (float) ((scaleValue.max - 20) * layout.height
				/ (scaleValue.max - scaleValue.min)), layout.width, (float) ((scaleValue.max - 20)
						* layout.height / (scaleValue.max - scaleValue.min)),
				paint);

		if (data == null || size <= 0) {
			return;
		}

		paint.reset();

		for (int i = 0; i < lines; i++) {
			// duration is passed as the last argument, matching the first bar calculate fills.
			Render.drawLine(canvas, Render.getColor(i), layout.width,
					layout.height, scaleTime, scaleValue, valueLine[i],
					duration);
		}

		// 显示被选取到的点
		if (scaleTime.select != -1) {
			int i = scaleTime.select - scaleTime.indexStart;
			// x lands at about the middle of the selected bar's slot, i * unitWidth plus
			// (unitWidth - 1) / 2, with i relative to the first visible bar.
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

		TextPaint paint = new TextPaint();
		paint.setTextSize(diagramTextSize);
		Rect[] rectUpper = new Rect[1];
		Rect rect;

		double scaleRange = scaleValue.max - scaleValue.min;

		paint.setTextSize(diagramTextSize);
		// The labels 80, 50 and 20 use the same y formula as the dashed guides in onDrawChart, so
		// each sits on its line.
		rect = Utility.drawText(canvas, paint, 4,
				Color.WHITE, 0, "80", Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, (float) ((scaleValue.max - 80)
						* layout.height / scaleRange), null, rectUpper,
				Utility.widthValueScale, false);
		rectUpper[0] = rect;
		if (rect != null) {
			if (rectUpper[0].left > rect.left)
				rectUpper[0].left = rect.left;
			if (rectUpper[0].right < rect.right)
				rectUpper[0].right = rect.right;
			if (rectUpper[0].top > rect.top)
				rectUpper[0].top = rect.top;
			if (rectUpper[0].bottom < rect.bottom)
				rectUpper[0].bottom = rect.bottom;
		}

		paint.setTextSize(diagramTextSize);
		rect = Utility.drawText(canvas, paint, 4,
				Color.WHITE, 0, "50", Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, (float) ((scaleValue.max - 50)
						* layout.height / scaleRange), null, rectUpper,
				Utility.widthValueScale, false);
		// rectUpper[0] starts as the first label's box and is widened here to enclose each later
		// non-null box; it is handed to every later drawText call.
		if (rect != null) {
			if (rectUpper[0].left > rect.left)
				rectUpper[0].left = rect.left;
			if (rectUpper[0].right < rect.right)
				rectUpper[0].right = rect.right;
			if (rectUpper[0].top > rect.top)
				rectUpper[0].top = rect.top;
			if (rectUpper[0].bottom < rect.bottom)
				rectUpper[0].bottom = rect.bottom;
		}

		paint.setTextSize(diagramTextSize);
		rect = Utility.drawText(canvas, paint, 4,
				Color.WHITE, 0, "20", Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, (float) ((scaleValue.max - 20)
						* layout.height / scaleRange), null, rectUpper,
				Utility.widthValueScale, false);
		if (rect != null) {
			if (rectUpper[0].left > rect.left)
				rectUpper[0].left = rect.left;
			if (rectUpper[0].right < rect.right)
				rectUpper[0].right = rect.right;
			if (rectUpper[0].top > rect.top)
				rectUpper[0].top = rect.top;
			if (rectUpper[0].bottom < rect.bottom)
				rectUpper[0].bottom = rect.bottom;
		}
	}

	@Override
	public void setParam(Param param) {
		// values[0] is the window length, values[1] and values[2] the K and D factors, and
		// values[3] selects the J formula; the cast fails for anything other than a ParamKDJ.
		this.param = (ParamKDJ) param;

		int[] values = this.param.values;
		duration = values[0];
		factor[0] = values[1];
		factor[1] = values[2];

		this.formulaType = this.param.values[3];

		// Recalculates with the current series; with no data yet, as in the constructor, calculate
		// only resets size to 0.
		calculate();
	}

	@Override
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}
}
