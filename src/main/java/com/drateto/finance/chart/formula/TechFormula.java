/*
 * Base for chart indicator layers. It holds shared display state (param, labels, bounds, format
 * patterns, digit format, scale line count, stock) and helpers that subclasses call to read,
 * format and range their computed series. The helpers serve two series layouts: getTrend,
 * getFormattedValue and measureValueScale take values[line][bar], while getLineTrend and
 * getLineValue take values[bar][line]. The range helpers reset valueScale and then scan only the
 * visible window of bars. Subclasses supply newParam, setParam and getAdvValue and may override
 * the rest.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.variable.object.STKItem;

import java.text.DecimalFormat;
import java.util.Properties;

public abstract class TechFormula implements Layer {
	public static final String RATE = "%";

	/**
	 * Loaded once for the class; PAGE below is read from it.
	 */
	protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();

	public static final String PAGE = messageProperties.getProperty("PAGE");

	protected Param param = null;

	protected boolean enabled = false;

	protected boolean smallView = false;

	protected Paint paint = new Paint();

	protected String label1 = "";

	protected String label2 = "";

	protected String label3 = "";

	protected double lowerBound = 0;

	protected double middleBound = 0;

	protected double upperBound = 0;

	/**
	 * Number of lines that the measureValueScale helpers scan.
	 */
	protected int lineCount = 0;

	/**
	 * One String.format pattern per line, each filled with a single string argument; its length is
	 * the default getAdvCount.
	 */
	protected String[] formatPatterns;

	/**
	 * Used instead of formatPatterns for the two index stock codes tested in getLineValue.
	 */
	protected String[] indexFormatPatterns;

	protected int diagramTextSize;

	protected ChartData chartData;

	protected int scaleLines = 0;

	protected int startOffset = 0;
	
	// both fields start out sharing the same format instance
	protected DecimalFormat defaultFormat = new DecimalFormat("0.00"), valueFormat = defaultFormat;

	protected int digitShown=2;

	/**
	 * Uses the selected bar, or the last bar when nothing is selected. Any exception, such as
	 * select 0 reading index -1, gives 0.
	 */
	protected int getTrend(int line, TimeScale timeScale, double[][] values) {
		try {
			int select = 0;
			if (timeScale.wasSelected()) {
				select = timeScale.select;
			} else {
				select = values[0].length - 1;
			}

			double d1 = values[line][select];
			double d2 = values[line][select - 1];
			if (d2 > d1)
				return -1;
			else if (d2 < d1)
				return 1;
			else
				return 0;

		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * "--" is put into the line's pattern when there are no values, when select is negative, or
	 * when reading fails.
	 */
	protected String getFormattedValue(int line, TimeScale timeScale, double[][] values) {
		if (values == null || values.length == 0)
			return String.format(formatPatterns[line], "--");

		try {
			int select = 0;
			if (timeScale.wasSelected()) {
				select = timeScale.select;
			} else {
				select = values[0].length - 1;
			}
			if (select < 0) {
				return String.format(formatPatterns[line], "--");
			}

			double d1 = values[line][select];
			return String.format(formatPatterns[line], valueFormat.format(d1));
		} catch (Exception ex) {
			ex.printStackTrace();
			return String.format(formatPatterns[line], "--");
		}
	}

	/**
	 * Reads values[bar][line]; a select of -1 means the last row. Exceptions are swallowed and
	 * give 0.
	 */
	protected int getLineTrend(int line, TimeScale timeScale, double[][] values) {
		try {
			int select = timeScale.select;
			if (select == -1)
				select = values.length - 1;
			
			double d1 = values[select][line];
			
			if (select > 0) {
				double d2 = values[select - 1][line];

				if (d2 > d1)
					return -1;
				else if (d2 < d1)
					return 1;
			}
		} catch (Exception ex) {

		}

		return 0;
	}

	protected String getLineValue(int line, TimeScale timeScale, double[][] values) {
		try {
			int select = timeScale.select;
			if (select == -1)
				select = values.length - 1;
			double d1 = values[select][line];
			// The index patterns apply only when they are set, a stock is set, and its code is one
			// of the two listed codes.
			if (indexFormatPatterns != null && stock != null && (stock.code.equals("POW00")||stock.code.equals("OTC00")))
				return String.format(indexFormatPatterns[line], valueFormat.format(d1));
			else
				return String.format(formatPatterns[line], valueFormat.format(d1));
		} catch (Exception ex) {
			if (indexFormatPatterns != null && stock != null && (stock.code.equals("POW00")||stock.code.equals("OTC00")))
				return String.format(indexFormatPatterns[line], "--");
			else
				return String.format(formatPatterns[line], "--");
		}

	}

	protected Rect getBounds(Layout layout) {
		if (layout == null)
			return null;
		else
			return new Rect(0, 0, layout.width, layout.height);
	}

	public int getAdvCount() {
		return formatPatterns.length;
	}

	public Param getParam() {
		return param;
	}

	public int getScaleLines() {
		return scaleLines;
	}

	public void measureValueScale(Layout layout1, Layout layout2,
			TimeScale timeScale, ValueScale valueScale, double[][] value) {
		if (chartData != null) {
			
			int startIdx = Math.max(0, timeScale.indexStart);
			// The last visible bar is the first visible bar plus the bars that fit across layout1,
			// plus one, capped at the series length taken from row 0.
			int endIdx = Math.min(value[0].length - 1, timeScale.indexStart	+ (layout1.width / timeScale.unitWidth) + 1); // 展示Render In的結束值

			
			// The range restarts from the extremes on each call. -Double.MAX_VALUE is the most
			// negative value, so an all-negative series still yields its true max.
			valueScale.max = -Double.MAX_VALUE;
			valueScale.min = Double.MAX_VALUE;

			for (int j = 0; j < lineCount; j++) {

				for (int i = startIdx; i <= endIdx; i++) {
					try {
						valueScale.max = Math.max(valueScale.max, value[j][i]);
						valueScale.min = Math.min(valueScale.min, value[j][i]);
						
					} catch (Exception ex) {

						// On an out-of-range index the range becomes 0..1 and the rest of that
						// line is skipped; later lines keep widening from there.
						valueScale.min = 0;
						valueScale.max = 1;
						break;
					}

				}
			}
			
		}
	}
	
	/**
	 * Same scan for int series, but with no exception handling, so a short row throws to the
	 * caller.
	 */
	public void measureValueScale(Layout layout1, Layout layout2,
			TimeScale timeScale, ValueScale valueScale, int[][] value) {
		if (chartData != null) {
			
			int startIdx = Math.max(0, timeScale.indexStart);
			int endIdx = Math.min(value[0].length - 1, timeScale.indexStart	+ (layout1.width / timeScale.unitWidth) + 1); // 展示Render In的結束值

			
			valueScale.max = -Double.MAX_VALUE;
			valueScale.min = Double.MAX_VALUE;

			for (int j = 0; j < lineCount; j++) {

				for (int i = startIdx; i <= endIdx; i++) {
				
						valueScale.max = Math.max(valueScale.max, value[j][i]);
						valueScale.min = Math.min(valueScale.min, value[j][i]);
						

				}
			}

		}
	}

	public abstract Param newParam();

	

	/**
	 * Measures like measureValueScale, then makes the range symmetric around zero using the larger
	 * magnitude, e.g. min -3 and max 2 give -3..3, and min 1 and max 5 give -5..5.
	 */
	public void measureValueScale0Center(Layout layout1, Layout layout2, TimeScale timeScale, ValueScale valueScale, double[][] value) {
		if (chartData != null) {
			int startIdx = Math.max(0, timeScale.indexStart);
			int endIdx = Math.min(value[0].length - 1, timeScale.indexStart	+ (layout1.width / timeScale.unitWidth) + 1); // 展示Render In的結束值
			
			valueScale.max = -Double.MAX_VALUE;
			valueScale.min = Double.MAX_VALUE;

			for (int j = 0; j < lineCount; j++) {

				for (int i = startIdx; i <= endIdx; i++) {
					try {
						valueScale.max = Math.max(valueScale.max, value[j][i]);
						valueScale.min = Math.min(valueScale.min, value[j][i]);
					} catch (Exception ex) {

						valueScale.min = 0;
						valueScale.max = 1;
						break;
					}

				}
			}

			if (Math.abs(valueScale.min) > Math.abs(valueScale.max)) {
				valueScale.min = Math.abs(valueScale.min) * -1;
				valueScale.max = Math.abs(valueScale.min);
			} else {
				valueScale.max = Math.abs(valueScale.max);
				valueScale.min = Math.abs(valueScale.max) * -1;
			}

		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout chartlayout,
			TimeScale timeScale, ValueScale valueScale) {
		Render.onDrawScale(canvas, chartlayout, timeScale, valueScale,
				diagramTextSize, scaleLines,valueFormat);
	}

	public abstract void setParam(Param param);

	public void setDiagramTextSize(int size) {
		this.diagramTextSize = size;

	}
	
	/**
	 * Builds the value format from the digit count, e.g. 3 gives "0.000", 0 gives "0", and a
	 * negative count gives "0.00". defaultFormat keeps its original instance.
	 */
	public void setDigitShown(int digitShown) {
		this.digitShown = digitShown;
		if(digitShown==0)
			valueFormat = new DecimalFormat("0");
		else if(digitShown>0)
		{
			String dig="0.";
			for(int i=0;i<this.digitShown;i++)
				dig+="0";
			
			valueFormat = new DecimalFormat(dig);
		}
		else
			valueFormat = new DecimalFormat("0.00");
	}

	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}

	public void setSmallView(Boolean isSmallView) {
		this.smallView = isSmallView;
	}
	
	/**
	 * By default no trend arrow is reported.
	 */
	public int getAdvTend(int line, TimeScale timeScale){
		return 0;
	}
	
	/**
	 * By default a line's color slot equals its index.
	 */
	public int getColorIndex(int line)
	{
		return line;
	}
	
	public abstract String getAdvValue(int line, TimeScale timeScale);
	
	protected STKItem stock;
	
	public void setStk(STKItem stk)
	{	
		stock=stk;
	}
	
}
