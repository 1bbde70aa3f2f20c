/*
 * Computes a momentum indicator from closing prices and draws it in its own chart panel. Row 0 of
 * values holds each close minus the close duration[0] bars earlier, and row 1 holds the moving
 * average of row 0 over duration[1] bars. setParam takes both lengths from a ParamMTM, and
 * onDataInit/onDataChange store the TradeData; each of these calls recomputes both rows. The
 * tooltip, trend, value scale and drawing methods only read the arrays that calculate last built.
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

/**
 * MTM 顯示個股股價在一定時間內的波動情形及平均值
 * 需要給予兩個值,第一個是一段時間,第二個是用來計算波動平均值的時間
 */
public class MTM extends TechFormula {

	public final static int LayerId = 210;
	
	/**
	 * Three rows are allocated, but only rows 0 and 1 are filled and drawn; entries before a row's
	 * first computable index stay 0.
	 */
	private double[][] values;

	private int size;

	public static String name = "MTM";

	private TradeData data = null;

	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat df_floatRound = new DecimalFormat("0.00");
	
	/**
	 * Number of indicator lines reported to the chart and scanned when sizing the scale; setParam
	 * sets it back to 2.
	 */
	private int lines = 2;

	private Paint paint = new Paint();

	private int scaleLines = 4;

	private ParamMTM param;

	/**
	 * The same array object as param.values, so a change to that array is seen by the next
	 * calculate.
	 */
	private int[] duration;

	public MTM() {
		// Runs setParam, so duration is set before any calculate; with no data yet, calculate only
		// sets size to 0.
		setParam(new ParamMTM());
	}

	private synchronized void calculate() {

		this.size = 0;
		if (data != null) {
			this.size = this.data.size();
			values = new double[3][this.size];
			// The loop starts at duration[0] so that i - duration[0] is never negative; with 10,
			// values[0][10] is close[10] - close[0].
			for (int i = duration[0]; i < size; i++) {
				values[0][i] = data.getClose(i) - data.getClose(i - duration[0]);
			}
			// Row 1 averages the last duration[1] momentum values, so it starts only where every
			// value in the window is a real momentum; e.g. 10 and 6 give the first average at
			// index 15.
			for (int i = (duration[0] + duration[1] - 1); i < size; i++) {
				double value = 0;

				for (int j = 0; j < duration[1]; j++) {
					value += values[0][i - j];
				}
				values[1][i] = value / duration[1];
			}
		}
	}
	
	@Override
	public int getAdvCount() {
		return lines;
	}

	/**
	 * @return -1:down 0:flat 1: up
	 */
	@Override
	public int getAdvTend(int i, TimeScale timeS) {
		if (data != null && size > 0) {
			// A select of -1 means no bar is picked, so the last bar is used.
			int select = timeS.select == -1 ? (size - 1) : timeS.select;

			double v2 = values[i][select];
			// The first bar has no previous value, so it is reported as flat.
			if (select > 0) {
				double v1 = values[i][select - 1];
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
		// The label is "MTM" or "MA" followed by that line's length, then the value with two
		// decimals, e.g. "MTM10:1.25".
		int select = timeS.select == -1 ? (size - 1) : timeS.select;
		StringBuffer buffer = new StringBuffer();
		switch (i) {
		case 0:
			buffer.append("MTM");
			break;
		case 1:
			buffer.append("MA");
			break;
		}
		buffer.append(duration[i]);
		buffer.append(":");
		if (data != null && size > 0) {
			double value = values[i][select];
			buffer.append(df_float.format(value));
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
	public void measureValueScale(Layout outl/* 負責繪圖層 */,
			Layout valueScale/* 負責valueScale繪圖層 */, TimeScale timeScale,
			ValueScale vs/* 在這為空數據 */) {
		if (data != null && size > 0) {

			int start = Math.max(0, timeScale.indexStart);
			// The division binds before the additions: indexStart 20, width 300 and unitWidth 6
			// give 20 + 50 + 1 = 71, clamped to the last bar.
			int end = Math.min(size - 1, timeScale.indexStart
					+ outl.width/* 以可繪製的寬度 */
					/ timeScale.unitWidth/* 除每一刻度的寬度 */
					+ 1/* 最後一筆資料 */);

			// Max starts at the most negative double so an all-negative window keeps its real max.
			vs.max = -Double.MAX_VALUE;
			vs.min = Double.MAX_VALUE;
						
			for (int j = 0; j < lines; j++) {
				for (int i = start; i <= end; i++) {
					vs.max = Math.max(vs.max, values[j][i]);
					vs.min = Math.min(vs.min, values[j][i]);
				}
			}
			// These defaults apply only when the loops saw no value, such as when start is past
			// end.
			if (vs.max == -Double.MAX_VALUE) {
				vs.max = 100;
			}
			if (vs.min == Double.MAX_VALUE) {
				vs.min = 0;
			}
			// The range is made symmetric around zero from the larger magnitude, so zero stays
			// centred: max 3 and min -5 become -5 to 5.
			if(Math.abs(vs.min) > Math.abs(vs.max)){
				vs.min = Math.abs(vs.min)* -1.0 ;
				vs.max = Math.abs(vs.min);
			}else{
				vs.min = Math.abs(vs.max)* -1.0 ;
				vs.max = Math.abs(vs.max);
			}
		}
	}

	@Override
	public int measureValueScaleWidth() {

		if (data != null && size > 0) {
			paint.reset();
			paint.setTextSize(this.diagramTextSize);
			// Starting both at 0 keeps zero inside the measured range, so the "0.00" label width
			// is the minimum.
			double max = 0;
			double min = 0;
			for (int j = 0; j < lines; j++) {
				for (int i = 0; i < size; i++) {
					double value = values[j][i];
					if (max < value) {
						max = value;
					}
					if (min > value) {
						min = value;
					}
				}
			}
			// The axis is as wide as the wider of the two labels plus 8 pixels.
			return (int) Math.max(paint.measureText(df_float.format(max)) + 8,
					paint.measureText(df_float.format(min)) + 8);
		} else {
			return 0;
		}
	}

	@Override
	public Param newParam() {
		return new ParamMTM();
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

		// draw scale line
		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		// Gaps are spaced evenly between the border lines: height 201 and 4 scale lines give a gap
		// of 40, with lines at y = 40, 80, 120 and 160.
		int diff = (layout.height - 1)
				/ (scaleLines + 1);
		for (int i = 1; i <= scaleLines; i++) {
			int y = diff * i;
			canvas.drawLine(0, y, layout.width, y, paint);
		}
				
		if (data != null && size > 0) {
			paint.reset();
			Render.drawLine(canvas /* 畫布 */
			, Render.getColor(0) /* 線的顏色 */
			, layout.width /* 可繪製的寬度 */
			, layout.height /* 可繪製的高度 */
			, timeScale /* 負責繪圖的時間刻度 */
			, valueScale /* 負責繪圖的Y軸刻度 */
			, values[0] /* 繪製陣列 */
			, duration[0]
			);
			Render.drawLine(canvas /* 畫布 */
			, Render.getColor(1) /* 線的顏色 */
			, layout.width /* 可繪製的寬度 */
			, layout.height /* 可繪製的高度 */
			, timeScale /* 負責繪圖的時間刻度 */
			, valueScale /* 負責繪圖的Y軸刻度 */
			, values[1] /* 繪製陣列 */
			, duration[0] + duration[1]
			);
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
			// Half-up rounding is set again on each call before the shared formatter labels the
			// scale.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, layout, timeScale, valueScale,
					this.diagramTextSize, this.scaleLines, df_floatRound);
		}
	}

	@Override
	public void setParam(Param newValue) {
		param = (ParamMTM) newValue;
		lines = 2;
		duration = param.values;
		// Recomputes right away, so the new lengths take effect before the next draw.
		calculate();
	}

	@Override
	public void setScaleLines(int val) {
		this.scaleLines = val;
	}
}
