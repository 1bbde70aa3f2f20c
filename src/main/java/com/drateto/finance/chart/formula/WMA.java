/*
 * Declares a formula with its display name and layer id but computes and draws nothing: every
 * query returns 0, an empty string or null, the data and draw callbacks are empty, and setParam
 * only calls an empty calculate.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;

/**
 * WMA
 */
public class WMA extends TechFormula {

	/** The name. */
	public static String name = "WMA";

	// 圖層的ID
	public static final int LayerId = 51;

	/**
	 * Instantiates a new WMA.
	 */
	public WMA() {
		super();
		// Passes null, which setParam ignores apart from calling calculate, so getParam keeps
		// returning null.
		setParam(null);
	}

	private synchronized void calculate() {
	}

	@Override
	// 提供進階資訊的行數
	public int getAdvCount() {
		return 0;
	}

	@Override
	// 取得此日期的第i行進階資訊的趨勢
	public int getAdvTend(int index, TimeScale timeScale) {

		return 0;
	}

	@Override
	// 取得此日期的第i行進階資訊內容
	public String getAdvValue(int index, TimeScale timeScale) {

		return "";
	}

	@Override
	// 圖形名稱 給使用者看到的
	public String getName() {
		return name;
	}

	@Override
	// 回傳圖形的參數
	public Param getParam() {

		return null;
	}

	@Override
	// 算出價格尺標
	public void measureValueScale(Layout layoutTop, Layout layoutBottom,
			TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	// 價格尺標的寬度
	public int measureValueScaleWidth() {
		return 0;
	}

	@Override
	// 產生一個新的圖形參數
	public Param newParam() {
		// There is no parameter type for this formula, so a new parameter is null as well.
		return null;
	}

	@Override
	// //新增一點資料, addIndex為數據開始位移量
	public void onDataChange(ChartData data, int addIndex) {

	}

	@Override
	// 資料完成初始化後呼叫
	public void onDataInit(ChartData data) {

	}

	@Override
	// 畫出圖形
	public void onDrawChart(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	// 刻度的字畫好
	public void onDrawScale(Canvas canvas, Layout layout,
			TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	// 設定圖形的參數
	public void setParam(Param param) {
		calculate();
	}
}
