/*
 * Placeholder chart tool named by the "PriceVolumeAnalysis" message key. It claims zero scale
 * width and leaves data, measuring and drawing callbacks empty, so adding it changes nothing on
 * the chart.
 */
package com.drateto.finance.chart.tools;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;

public class PriceVolumeAnalysis extends Tools {
	/**
	 * Read at class initialization from the shared table. It stays null when the key is missing.
	 */
	public static String name = messageProperties.getProperty("PriceVolumeAnalysis");

	@Override
	public void setDiagramTextSize(int size) {}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void onDataInit(ChartData chartData) {
	}

	@Override
	public int measureValueScaleWidth() {
		return 0;
	}

	@Override
	public void measureValueScale(Layout layout, Layout scaleLayout, TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
	}

	@Override
	public void onDataChange(ChartData chartData, int index) {
	}


}
