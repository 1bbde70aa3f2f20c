/*
 * Layer that collects Line objects through addLine and, on each onDrawChart, draws every one as a
 * white straight segment across the visible time window. Its name comes from the "TrendLine"
 * message key, and its other Layer callbacks do nothing.
 */
package com.drateto.finance.chart.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.Line;

import java.util.ArrayList;

public class TrendLine extends Tools {
	private ArrayList<Line> lines = new ArrayList<Line>();
	private String name = messageProperties.getProperty("TrendLine");

	public void addLine(Line line) {
		lines.add(line);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void onDataInit(ChartData chartData) {}

	@Override
	public int measureValueScaleWidth() {
		return 0;
	}

	@Override
	public void measureValueScale(Layout layout, Layout scaleLayout, TimeScale timeScale, ValueScale valueScale) {}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
		// Canvas 原點在左上，right is plus
		final double heightRatio = layout.height / (valueScale.max - valueScale.min);

		for (Line line : lines) {
			// Runs one step before the first visible index and two past the last, so each segment
			// crosses both edges. Example: indexStart 10, width 300, unitWidth 10 gives steps 9
			// and 42.
			int leftStep = timeScale.indexStart - 1;
			int rightstep = timeScale.indexStart + layout.width / timeScale.unitWidth + 2;

			double left = line.calculateY(leftStep);
			double right = line.calculateY(rightstep);

			// x is measured from indexStart in units of unitWidth plus a centring offset, so the
			// left end lands at negative x, off the canvas.
			float leftX = (leftStep - timeScale.indexStart) * timeScale.unitWidth + (timeScale.unitWidth - 1) / 2;
			float rightX = (rightstep - timeScale.indexStart) * timeScale.unitWidth + (timeScale.unitWidth - 1) / 2;
			// Flips the axis because y grows downward: valueScale.min maps to layout.height and
			// valueScale.max maps to 0.
			float leftY = (float) (layout.height - (left - valueScale.min) * heightRatio);
			float rightY = (float) (layout.height - (right - valueScale.min) * heightRatio);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);

			canvas.drawLine(leftX, leftY, rightX, rightY, paint);

		}


	}

	@Override
	public void onDataChange(ChartData chartData, int index) {}

	@Override
	public void setDiagramTextSize(int size) {}

}
