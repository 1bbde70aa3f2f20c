/*
 * Computes two lines of ((close − highest high) / (highest high − lowest low)) × 100 over two
 * periods taken from ParamWMSR, so the values fall between 0 and −100. setParam stores the periods
 * and recomputes, and onDataInit or onDataChange binds the TradeData and recomputes every bar. The
 * readout and draw methods then read the precomputed values array. The value scale is fixed at 0
 * to −100 rather than measured from the data.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Constant;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

/**
 * The class WMSR. W.%R 威廉斯指標 W.%R =(C－H)÷（H－L）×100
 * 分兩線, 以H,L,C為資料來源, 值域為0~-100
 */
public class WMSR extends TechFormula {

	/** The layer id. */
	// 圖層的ID
	public static final int LayerId = 208;

	/** The name. */
	public static String name = messageProperties.getProperty("WMSR");

	/** The data. */
	private TradeData data = null;

	/** The df_float. */
	private DecimalFormat df_float = new DecimalFormat("0.00");

	/** The lines. 均線的條數 */
	private int lines = 0;

	/** The paint. */
	private Paint paint = new Paint();

	/** The scale lines. 在圖形中, 刻度的線數 */
	private int scaleLines = 4;

	/** The param. */
	// 參數
	private ParamWMSR param;

	/** The duration. */
	// 折線的週期
	private int[] duration;

	/** The size. */
	// 資料的個數
	private int size;
	
	/** 資料值. */
	private double[][] values;

	/**
	 * Instantiates a new WMSR
	 */
	public WMSR() {
		super();
		setParam(new ParamWMSR());
	}

	private synchronized void calculate() {
        // size is zeroed before the null check, so the readout and draw methods, which return
        // early on size <= 0, do nothing while no data is bound, as during the constructor's
        // setParam call.
        this.size = 0;
		if (this.data == null)
			return;
	        	this.size = data.size();
			// There is one row per period; indexes before a period's first full window stay 0.
			values = new double[2][size];
		for(int j = 0 ; j < duration.length ;j++)	{
			for(int i = duration[j] -1 ; i < size ; i++) {
				// The window of duration[j] bars ending at i is scanned for its highest high and
				// lowest low.
				double maxHi = Double.MIN_VALUE ;
				double minLow = Double.MAX_VALUE ;		
				
				for(int k = 0 ; k < duration[j] ; k++) {
				    if(data.getHi(i - k) > maxHi )
					maxHi = data.getHi(i - k);
					
				    if(data.getLow(i - k) < minLow )
					minLow = data.getLow(i - k);
				}
				
				// A flat window has no range, so its value stays 0; otherwise highs 10, 12, 11,
				// lows 8, 9, 7 and close 10 give (10 − 12) / (12 − 7) × 100 = −40.
				if(maxHi > minLow)
					values[j][i] = ((data.getClose(i) - maxHi) / (maxHi - minLow)) * 100;
			}
		}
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
		double value = values[index][select];
		// The first bar has no previous value, so its trend is neutral.
		if (select > 0) {
			double valueYesteryday = values[index][select - 1];
			if (valueYesteryday > value)
				return -1;
			if (valueYesteryday < value)
				return 1;
		} 
		return 0;
	}

	@Override
	// 取得此日期的第i行進階資訊內容
	public String getAdvValue(int index, TimeScale timeScale) {
		StringBuffer sb = new StringBuffer();
		// The label is the period, then "T:", then the value with two decimals, such as
		// "14T:-40.00".
		sb.append(duration[index]);
		sb.append("T:");

		if (data == null)
			return sb.toString();
		if (size <= 0)
			return sb.toString();

		int select = timeScale.select;
		if (select == -1)
			select = size - 1;

		double value = values[index][select];
		sb.append(df_float.format(value));
		return sb.toString();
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
	// 算出價格尺標
	public void measureValueScale(Layout layoutTop, Layout layoutBottom,
			TimeScale timeScale, ValueScale valueScale) {
		// The range is fixed and not taken from the data.
		valueScale.max = 0;
		valueScale.min = -100;
		middleBound = 0;
		upperBound = -100;
	}

	@Override
	// 價格尺標的寬度
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// The width is that of the text "-50" plus 8 pixels of padding, whatever the data.
		return (int) paint.measureText("-50") + 8;
	}

	@Override
	// 產生一個新的圖形參數
	public Param newParam() {
		return new ParamWMSR();
	}

	@Override
	// //新增一點資料, addIndex為數據開始位移量
	public void onDataChange(ChartData data, int addIndex) {
		if (data instanceof TradeData) {
			this.data = (TradeData) data;
				calculate();
		}
	}

	@Override
	// 資料完成初始化後呼叫
	public void onDataInit(ChartData data) {
		if (data instanceof TradeData) {
			this.data = (TradeData) data;
				calculate();
		}
	}

	@Override
	// 畫出圖形
	public void onDrawChart(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {		
		Render.drawBackground205080(canvas, layout, scaleLines);

		if (data == null)
			return;
		if (size <= 0)
			return;
		paint.reset();
		// 畫出各週期的折線
		for (int i = 0; i < lines; i++) {	
			// Each line is drawn with its period passed along, using one pixel less height than
			// the panel.
			Render.drawLine(canvas, Render.getColor(i), layout.width,
					layout.height - 1, timeScale, valueScale, values[i], duration[i]);
		}

		// 繪出選取日期的線
		int select = timeScale.select;
		// With no selected date, no selection line is drawn.
		if (select == -1)
			return;
		select -= timeScale.indexStart;

		// Integer arithmetic finds the middle of the selected bar's column: a unit width of 6 at
		// column 2 gives (24 + 5) / 2 = 14.
		float coords = ((timeScale.unitWidth * select *2) + timeScale.unitWidth - 1)/ 2;

		paint.setColor(Constant.COLOR_INQUIRY);
		paint.setStrokeWidth(Render.selectLineThickness);
		canvas.drawLine(coords, 0, coords, layout.height, paint);
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {
		if (data != null) {
			Render.onDrawScaleWMSR(canvas, layout, timeScale, valueScale,
					diagramTextSize, scaleLines, this.df_float, false);
		}
	}

	@Override
	// 設定圖形的參數
	public void setParam(Param param) {
		this.param = (ParamWMSR) param;
		this.lines = 2;
		// duration refers to the same array as param.values, and lines stays 2 whatever that array
		// holds.
		this.duration = this.param.values;
		calculate();
	}

	@Override
	// 設定在圖形中, 刻度的線數
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}

}
