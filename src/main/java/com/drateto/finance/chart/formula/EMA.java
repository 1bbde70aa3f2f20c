/*
 * Provides an EMA entry with the TechFormula interface but no behaviour: each method returns 0,
 * null or an empty string, or does nothing. Its only state is the name "EMA" and a
 * serialVersionUID.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;

public class EMA extends TechFormula {
	public static String name = "EMA";
	public static final long serialVersionUID = -4285620142995436468L;
	
	public EMA() {
		// Calling setParam(null) leads only to the empty calculate, so construction has no effect
		// beyond setting up the object.
		setParam(null);
	}
	
	private synchronized void calculate()
	{
	}
	
	//顯示在左上角的指標名稱的數量
	public int getAdvCount()
	{
		return 0;
	}
	
	public int getAdvTend(int index, TimeScale timeScale)
	{
		return 0;
	}
	
	//顯示左上角字樣的內容
	public String getAdvValue(int index, TimeScale timeScale)
	{
		return "";
	}
	
	//顯示最左上角指標的名字
	public String getName()
	{
		return name;
	}
	
	//param取得新的指標
	public Param getParam()
	{
		return null;
	}
	
	public void measureValueScale(Layout main, Layout valueScale, TimeScale timeScale, ValueScale vs)
	{
	}
	
	public int measureValueScaleWidth()
	{
		// A zero width tells the layout this formula needs no room for a value scale.
		return 0;
	}

	public Param newParam()
	{
		return null;
	}
	
	public void onDataChange(ChartData data, int start)
	{
	}

	public void onDataInit(ChartData data)
	{
	}
	
	public void onDrawChart(Canvas canvas, Layout main, TimeScale timeScale, ValueScale vs)
	{
	}
	
	public void onDrawScale(Canvas canvas, Layout valueScale, TimeScale timeScale, ValueScale vs)
	{
	}
	
	public void setParam(Param param)
	{
		calculate();
	}
}
