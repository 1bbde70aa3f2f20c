/*
 * Draws trading volume as colored bars, each bar colored by whether the close rose, fell or stayed
 * flat against the previous bar, and keeps up to three simple moving averages of volume for the
 * advanced-info readout. setParam picks the averaging periods from ParamVolume, onDataInit or
 * onDataChange binds the TradeData and allocates per-index caches, and calculate fills one index
 * at a time only when a draw or a readout asks for it. Drawing ignores the shared ValueScale and
 * uses a private scale that onDrawChart rebuilds from the visible bars on every draw.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.lang.reflect.Array;
import java.text.DecimalFormat;

/**
 * The class VolumeInCandlestick.
 */
public class VolumeInCandlestick extends TechFormula {

	/** The layer id. */
	// 圖層的ID
	public static final int LayerId = 1001;

	/** The Constant name. */
	public static String name = "VOLSTICK";

	/** The data. */
	private TradeData data = null;

	/** The df. */
	private DecimalFormat df = new DecimalFormat("0");

	/** The df_float. */
	private DecimalFormat df_float = new DecimalFormat("0.00");

	/** The max. */
	private double max = 0;

	/** The paint. */
	private Paint paint = new Paint();

	/** The lines. 均線的條數 */
	private int lines;

	/** The param. */
	// 參數
	private ParamVolume param;

	/** The color index. */
	// 折線的顏色代碼
	private int[] colorIndex;

	/** The scale lines. 在圖形中, 刻度的線數 */
	private int scaleLines = 4;

	/** The cycle. */
	// 折線的週期
	private int[] cycle;

	/** The size. */
	// 資料的個數
	private int size;

	/** The value bar. */
	private double[] valueBar;

	/** The value line. */
	private double[][] valueLine;

	/** The is calculate. */
	// 資料計算過了沒有
	private boolean[] isCalculate;

	/** The m value scale. */
	private ValueScale mValueScale = new ValueScale();

	/** The value tend. */
	private byte[] valueTend;

	/**
	 * Instantiates a new volume.
	 */
	public VolumeInCandlestick() {
		super();
		// Runs setParam before any data is bound, so only the period and color arrays are filled
		// here; the value caches are allocated later by onDataInit or onDataChange.
		setParam(new ParamVolume());
	}

	/**
	 * Calculate.
	 *
	 * @param index
	 *            the index
	 */
	// 計算指定day的資料
	private void calculate(int index) {
		if (index < 0)
			return;
		// Each index is computed at most once until onDataInit, onDataChange or setParam
		// reallocates the caches.
		if (isCalculate[index] == true)
			return;

		valueBar[index] = data.getVolume(index);

		// Tend is -1 when the close fell from the previous bar, 1 when it rose, and 0 when
		// unchanged or at the first bar; drawDarkBar picks the bar color from it.
		if (index == 0)
			valueTend[index] = 0;// 今天第一價, 昨天無收盤 中立
		else {
			double closeYesterday = data.getClose(index - 1);
			double closeToday = data.getClose(index);

			if (closeYesterday > closeToday)
				valueTend[index] = -1;
			else if (closeYesterday < closeToday)
				valueTend[index] = 1;
			else
				valueTend[index] = 0;
		}

		for (int i = 0; i < lines; i++) {
			// An average exists only once a full period of bars is available: for a period of 5,
			// index 4 averages the volumes of indexes 0 to 4, while indexes 0 to 3 stay at 0.
			if (index >= cycle[i] - 1) {
				double total = 0;
				for (int j = 0; j < cycle[i]; j++)
					total += data.getVolume(index - j);
				valueLine[i][index] = total / cycle[i];
			}
		}
		isCalculate[index] = true;
	}

	@Override
	// 提供進階資訊的行數
	public int getAdvCount() {
		return lines;

	}

	@Override
	// 取得此日期的第i行進階資訊的趨勢
	public int getAdvTend(int index, TimeScale timeScale) {
		if (data == null)
			return 0;
		if (size <= 0)
			return 0;

		int select = timeScale.select;
		if (select == -1) {
			select = size - 1;
		}
		// The readout can ask for an index the view never drew, so it is computed here on demand.
		this.calculate(select);

		double value = valueLine[index][select];
		// The first bar has no earlier average to compare against, so its trend is neutral.
		if (select <= 0)
			return 0;

		this.calculate(select - 1);
		double value2 = valueLine[index][select - 1];
		if (value2 > value)
			return -1;
		if (value2 < value)
			return 1;
		return 0;
	}

	@Override
	// 取得此日期的第i行進階資訊內容
	public String getAdvValue(int index, TimeScale timeScale) {
		int select = timeScale.select;
		if (select == -1)
			select = size - 1;

		StringBuffer sb = new StringBuffer();
		// The label is the period, then "T:", then the average as a whole number, so period 5 with
		// an average of 1234.6 gives "5T:1235".
		sb.append(cycle[index]);
		sb.append("T:");

		if (data == null)
			return sb.toString();
		if (size <= 0)
			return sb.toString();

		this.calculate(select);

		double value = valueLine[index][select];
		sb.append(df.format(value));
		return sb.toString();
	}

	@Override
	// 第i條折線的顏色代碼
	public int getColorIndex(int index) {
		return colorIndex[index];
	}

	@Override
	// 圖形名稱 給使用者看到的
	public String getName() {
		return name;
	}

	@Override
	// 回傳圖形的參數
	public Param getParam() {
		return param;
	}

	@Override
	// 在圖形中, 刻度的線數
	public int getScaleLines() {
		return scaleLines;
	}

	/**
	 * My measure value scale.
	 *
	 * @param layout
	 *            the layout
	 * @param timeScale
	 *            the time scale
	 */
	private void myMeasureValueScale(Layout layout, TimeScale timeScale) {
		if (data == null)
			return;
		if (size <= 0)
			return;

		// The visible range runs from indexStart over as many bars as fit in the width plus one,
		// clipped to the data.
		int indexFirst = Math.max(0, timeScale.indexStart);
		int indexLast = Math.min(size - 1, timeScale.indexStart
				+ layout.width / timeScale.unitWidth + 1);

		mValueScale.max = this.data.getVolume(indexFirst);
		for (int index = timeScale.indexStart + 1; index <= indexLast; index++) {
			double val = this.data.getVolume(index);
			mValueScale.max = Math.max(mValueScale.max, val);
		}

		// Multiplying the peak by five makes the tallest visible bar reach only one fifth of the
		// panel height; a peak of 2000 gives a scale top of 10000.
		mValueScale.max *= 5;
		mValueScale.min = 0;
	}

	/**
	 * Left empty because the shared scale is not used; onDrawChart measures its own private scale
	 * from the visible volumes.
	 */
	@Override
	// 算出價格尺標
	public void measureValueScale(Layout layoutTop, Layout layoutBottom,
			TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	// 價格尺標的寬度
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// The width comes from the largest volume in all the data, formatted as an integer, plus 8
		// pixels of padding.
		String text = df.format(max);
		return (int) (8 + paint.measureText(text));

	}

	@Override
	// 產生一個新的圖形參數
	public Param newParam() {
		return new ParamVolume();
	}

	@Override
	// //新增一點資料, addIndex為數據開始位移量
	public void onDataChange(ChartData data, int addIndex) {
		// Rebinding reallocates every cache, so all earlier lazy results are dropped and
		// recomputed on the next draw; addIndex is not used.
		if (data instanceof TradeData) {
			this.data = (TradeData) data;
			this.size = this.data.size();

			valueBar = new double[size];
			valueTend = new byte[size];

			valueLine = new double[lines][size];
			isCalculate = new boolean[size];

			if (size > 0) {
				// The overall maximum volume feeds only measureValueScaleWidth.
				this.max = this.data.getVolume(0);
				for (int i = 1; i < size; i++) {
					this.max = Math.max(max, this.data.getVolume(i));
				}
			}
		}

	}

	@Override
	// 資料完成初始化後呼叫
	public void onDataInit(ChartData data) {
		// Same setup as onDataChange: caches reallocated and the overall maximum recomputed.
		if (data instanceof TradeData) {
			this.data = (TradeData) data;
			this.size = this.data.size();

			valueBar = new double[size];
			valueTend = new byte[size];

			valueLine = new double[lines][size];
			isCalculate = new boolean[size];

			if (size > 0) {
				this.max = this.data.getVolume(0);
				for (int i = 1; i < size; i++) {
					this.max = Math.max(max, this.data.getVolume(i));
				}
			}
		}

	}

	@Override
	// 畫出圖形
	public void onDrawChart(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {

		// The private scale is rebuilt on each draw so it follows scrolling.
		myMeasureValueScale(layout, timeScale);

		// 畫背景格線
		paint.reset();
		// Height and scaleLines are integers, so the spacing is an integer division: a height of
		// 101 with 4 scale lines gives 20, putting lines at y 20, 40, 60 and 80.
		float linesSpace = (layout.height - 1) / (scaleLines + 1);
		for (int i = 1; i <= scaleLines; i++) {
			float y = linesSpace * i;
			canvas.drawLine(0, y, layout.width, y, paint);
		}

		// The grid is drawn even when no data is bound; only the bars need data.
		if (data == null)
			return;
		if (size <= 0)
			return;
		paint.reset();

		// 算出會程式一次繪圖完的區域
		int indexFirst = timeScale.indexStart - 1;
		int indexLast = Math.min(size - 1, timeScale.indexStart
				+ layout.width / timeScale.unitWidth + 1);

		// 計算可視範圍內的資料
		for (int i = indexFirst; i <= indexLast; i++) {
			// calculate ignores negative indexes, so starting one bar before indexStart is
			// harmless at the left edge.
			this.calculate(i);
		}

		// Passes the private scale, not the valueScale argument.
		drawDarkBar(canvas, layout.width, layout.height, timeScale,
				mValueScale, valueBar, valueTend);

	}

	/**
	 * 畫出黑底的成交量圖.
	 *
	 * @param canvas
	 *            the canvas
	 * @param layoutWidth
	 *            the layout width
	 * @param layoutHeight
	 *            the layout height
	 * @param timeScale
	 *            the time scale
	 * @param valueScale
	 *            the value scale
	 * @param valueBar
	 *            繪製的成交張數
	 * @param valueTend
	 *            每日成交量的趨勢
	 */
	// 畫出黑底的成交量圖
	public void drawDarkBar(Canvas canvas, int layoutWidth, int layoutHeight,
			TimeScale timeScale, ValueScale valueScale, double[] valueBar,
			byte[] valueTend) {
		Paint paint = new Paint();
		int offset = 1;
		// Pixels per unit of volume: with a height of 100 and a scale of 0 to 10000, a volume of
		// 2000 maps to y = 100 - 0.01 * 2000 = 80.
		double scale = layoutHeight / (valueScale.max - valueScale.min);

		int indexFirst1 = Math.max(0, timeScale.indexStart);
		int indexLast1 = Math.min(valueBar.length - 1, timeScale.indexStart
				+ layoutWidth / timeScale.unitWidth + offset);
		for (int index1 = indexFirst1; index1 <= indexLast1; index1++) {
			int index2 = index1 - timeScale.indexStart;
			int unitWidth = timeScale.unitWidth;
			double value = valueBar[index1];

			float x1 = unitWidth * index2;
			// Each bar fills its column minus offset pixels on the right, leaving a one-pixel gap
			// between neighbors.
			float x2 = unitWidth * (index2 + 1) - offset;
			float y = (float) (layoutHeight - scale
					* (value - valueScale.min));

			// Falling, rising and unchanged closes each get their own fixed color.
			if (valueTend[index1] == -1)
				paint.setColor(0xFF004000);
			else if (valueTend[index1] == 1)
				paint.setColor(0xFF540000);
			else
				paint.setColor(0xFFD18401);

			canvas.drawRect(x1, y, x2, layoutHeight, paint);

		}
	}

	@Override
	// 設定圖形的參數
	public void setParam(Param param) {
		this.param = (ParamVolume) param;
		lines = 0;
		// lines counts every selected flag, while the loop below reads only the first three slots.
		boolean[] selects = this.param.selects;
		for (boolean b : selects)
			if (b == true)
				lines++;

		colorIndex = new int[lines];
		cycle = new int[lines];

		int index = 0;
		// For selects {true, false, true} with values {5, 10, 20}, this gives colorIndex {0, 2}
		// and cycle {5, 20}, so each line keeps the color of its original slot.
		for (int i = 0; i < 3; i++) {
			if (this.param.selects[i]) {
				colorIndex[index] = i;
				cycle[index] = this.param.values[i];
				index++;
			}
		}

		// Changing the periods invalidates cached averages, so the caches are reallocated when
		// data is already bound.
		if (data != null) {
			size = data.size();
			valueBar = new double[size];
			valueTend = new byte[size];

			valueLine = new double[lines][size];
			isCalculate = new boolean[size];
		}

	}

	@Override
	// 設定在圖形中, 刻度的線數
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {
	}

}
