/*
 * Base for chart layers that report per-line values: it keeps the text size given to
 * setDiagramTextSize and a message Properties shared by all subclasses, and subclasses supply
 * getAdvCount and getAdvValue, while the scale-line accessors default to 0 and a no-op.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.tools.ChartMessageUtility;

import java.util.Properties;

public abstract class RtFormula implements Layer {
	public static final long serialVersionUID = 7872086296437176343L;

	protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();

	protected int diagramTextSize;

	@Override
	public void setDiagramTextSize(int size) {
		this.diagramTextSize = size;
	}

	public abstract int getAdvCount();

	public abstract String getAdvValue(int line, TimeScale timescale);

	public int getScaleLines() {
		return 0;
	}

	public void setScaleLines(int scaleLines) {};
}
