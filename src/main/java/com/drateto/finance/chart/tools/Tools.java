/*
 * Base for chart tool layers, giving each subclass the shared message table and a no-op text-size
 * setter.
 */
package com.drateto.finance.chart.tools;

import com.drateto.finance.chart.Layer;

import java.util.Properties;

public abstract class Tools implements Layer {

	protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();

	@Override
	public void setDiagramTextSize(int size) {}
}
