package com.drateto.finance.chart;

import android.graphics.Canvas;

/**
 * 圖表圖層介面
 * 各圖層介面應實作此介面
 */
public interface Layer {

	/**
	 * 取得圖層名稱
	 * @return 圖層名稱
	 */
	public String getName();
	
	/**
	 * 當更新圖表資訊(時間捲軸及實際繪圖)發出此事件
	 * @param data
	 */
	public void onDataChange(ChartData data,int index);
	
	/**
	 * 當全部資料(含即時更新)改變時，發出此事件
	 * @param data
	 */
	public void onDataInit(ChartData data);
	
	/**
	 * Draws the layer's chart inside layout. The visible index range comes from timeScale and the
	 * vertical mapping comes from valueScale.
	 */
	public void onDrawChart(Canvas canvas,Layout layout,TimeScale timeScale,ValueScale valueScale);
	
	/**
	 * 繪制尺規
	 * @param canvas 繪圖物件參考
	 * @param layout 繪圖區域
	 * @param timeScale 時間尺規
	 * @param valueScale 數值尺規
	 */
	public void onDrawScale(Canvas canvas,Layout layout,TimeScale timeScale,ValueScale valueScale);
	
	/**
	 * 設定圖表文字大小
	 * @param size
	 */
	public void setDiagramTextSize(int size);
	
	/**
	 * 評估負責的尺規所要的區域
	 */
	public void measureValueScale(Layout paddingScaleArea,Layout scaleArea,TimeScale timeScale,ValueScale valueScale);
	/**
	 * 評估尺規所需寬度(px)
	 */
	public int  measureValueScaleWidth();

}
