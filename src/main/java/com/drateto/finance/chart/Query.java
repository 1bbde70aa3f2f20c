package com.drateto.finance.chart;

/**
 * 可視範圍繪圖資訊
 */
public class Query {
	/**
	 * 繪圖圖層
	 */
	public Layer layer = null;
	/**
	 * 圖表資料類別
	 */
	public Class dataClass = null;
	/**
	 * view目標物件
	 */
	public ChartView view = null;
}
