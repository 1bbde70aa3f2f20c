package com.drateto.widget.object;

/**
 * 線圖物件
 * 
 */
public class DiagramObject {	
	/**
	 * The percent fields are fractions of the chart size, not pixels. Multiply by the drawing
	 * width or height to place a point.
	 */
	public int idx;//資料索引
	public float percentPriceY;//價格y座標在走勢圖上的百分比
	public float percentHighY;//最高價的y座標
	public float percentLowY;//最低價的y座標
	public float percentVolumeY;//y座標在量圖上的百分比
	public float percentX;//x座標在線圖上的百分比
	
	public DiagramObject()
	{
		
	}
}
