/*
 * Draws a scrolling candlestick chart of TradeData bars with a dashed grid, labels for the visible
 * high and low, a last-close line and a crosshair on a selected bar. onDataInit rebuilds the
 * all-bar high and low through calculate, and onDataChange merges a single bar into them.
 * measureValueScale writes the padded price range of the visible window into the shared
 * ValueScale. onDrawChart and onDrawScale then map prices to pixels with whatever range that
 * ValueScale holds. The visible window and the selection come from TimeScale.indexStart, unitWidth
 * and select.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Constant;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class Candlestick extends TechFormula {
	public static final int LayerId = 2;
	public static String name = TechFormula.messageProperties.getProperty("FORMULA_NAME_CANDLESTICK");
	private int size;
	private TradeData data = null;
	/**
	 * Highest high and lowest low over all loaded bars, not only the visible ones;
	 * measureValueScaleWidth formats max to size the axis.
	 */
	private double max = 0;
	private double min = 0;
	private Paint paint = new Paint();
	private int scaleLines = 3;
	/**
	 * Padded range from the latest measureValueScale, kept so measureValueScaleWidth can size the
	 * axis for the end labels.
	 */
	private double valueScaleMax = 1, valueScaleMin = 0;

	/**
	 * Rescans every bar for the overall high and low; size is zeroed first, so a null data set
	 * leaves every drawing loop empty.
	 */
	private synchronized void calculate() {
		size = 0;
		if (data != null) {
			size = data.size();
			max = data.getHi(0);
			min = data.getLow(0);
			for (int i = 1; i < size; i++) {
				double hi = data.getHi(i);
				if (max < hi) max = hi;
				double low = data.getLow(i);
				if (min > low) min = low;
			}
		}
	}

	public String getName() {
		return name;
	}

	public int getScaleLines() {
		return scaleLines;
	}

	public void measureValueScale(Layout drawingRegion, Layout screenRegion, TimeScale timeScale, ValueScale valueScale) {
		TextPaint paint = new TextPaint();
		paint.setTextSize(diagramTextSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float textHeight = fontMetrics.bottom - fontMetrics.top;
		if (data != null && size > 0) {
			// The window runs from indexStart to one bar past the count that fits in the width,
			// clamped to 0 and size - 1, the same bounds onDrawChart uses.
			int index = Math.max(0, timeScale.indexStart);
			int last = Math.min(size - 1, timeScale.indexStart + drawingRegion.width / timeScale.unitWidth + 1);
			valueScale.max = data.getHi(index);
			valueScale.min = data.getLow(index);
			for (index++; index <= last; index++) {
				valueScale.max = Math.max(valueScale.max, data.getHi(index));
				valueScale.min = Math.min(valueScale.min, data.getLow(index));
			}
			// Pads each end by one text height in value units so the labels fit: with range 10,
			// height 220 and text height 10, offset = 10 * 10 / 200 = 0.5, the range becomes 11
			// over 220 px, and 0.5 is exactly 10 px.
			double offset = textHeight * ((valueScale.max - valueScale.min) / (drawingRegion.height - 2 * textHeight));
			valueScale.max += offset;
			valueScale.min -= offset;
			valueScaleMax = valueScale.max;
			valueScaleMin = valueScale.min;
		}			
	}

	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// double 計算後 強制 轉為 String
		String strMax   = valueFormat.format(max);
		String strMax2  = valueFormat.format(valueScaleMax);
		String strMin2  = valueFormat.format(valueScaleMin);
		
		// Width is the widest of the three formatted values plus 8 px of margin.
		return (int) (Math.max(paint.measureText(strMax),
				Math.max(
						paint.measureText(strMax2),
						paint.measureText(strMin2))) + 8);
	}

	/**
	 * Merges only the bar at offsetEnd into max and min, which fits one appended or updated bar; a
	 * null chartData clears everything through calculate.
	 */
	public void onDataChange(ChartData chartData, int offsetEnd) {
		if (chartData == null) {
			data = null;
			calculate();
		} else if (chartData instanceof TradeData) {
			if (data != chartData) {
				data = (TradeData) chartData;
			}
			double hi = data.getHi(offsetEnd);
			if (max < hi) max = hi;
			double low = data.getLow(offsetEnd);
			if (min > low) min = low;
			size = data.size();
		}
	}

	public void onDataInit(ChartData cd) {
		if (cd == null) {
			data = null;
			calculate();
		} else if (cd instanceof TradeData) {
			data = (TradeData) cd;
			calculate();
		}
	}

	public void onDrawChart(Canvas canvas, Layout drawingRegion, TimeScale timeScale, ValueScale valueScale) {
		paint.reset();
		paint.setColor(0xff3A3A3A);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, drawingRegion.width - 1, drawingRegion.height - 1, paint);
		paint.setPathEffect(new DashPathEffect(new float[]{2,2}, 0));
		// Splits the height into scaleLines + 1 equal bands; with the default 3, the lines fall at
		// one, two and three quarters of the height.
		float ruler = (drawingRegion.height - 1) /(scaleLines + 1);
		for (int i =1;i <=scaleLines;i++) {
			float sy = i * ruler;
			canvas.drawLine(0, sy, drawingRegion.width, sy, paint);
		}
		if (data != null && size > 0) {
			paint.reset();
			paint.setTextSize(diagramTextSize);
			// Pixels per price unit; y = height - (price - min) * ruleH puts valueScale.min at the
			// bottom edge and valueScale.max at the top.
			double ruleH = drawingRegion.height / (valueScale.max - valueScale.min);
			int offsetStart = Math.max(0, timeScale.indexStart);
			int offsetEnd   = Math.min(size - 1, timeScale.indexStart + drawingRegion.width / timeScale.unitWidth + 1);
			// -Double.MAX_VALUE is the most negative double, so any high in the window sets max,
			// including zero or negative highs.
			double max = -Double.MAX_VALUE; float maxX = 0;
			double min = Double.MAX_VALUE; float minX = 0;
			for (int index = offsetStart; index <= offsetEnd; index++) {
				// Offset is relative to indexStart, so the bar at indexStart starts at x = 0 and
				// each bar spans unitWidth pixels, with one pixel left blank on the right.
				int offset = index - timeScale.indexStart;
				float left = offset * timeScale.unitWidth;
				float right = (offset + 1) * timeScale.unitWidth - 1;
				double open = data.getOpen(index);
				int y1 = (int)(drawingRegion.height - (open - valueScale.min) * ruleH);
				double close= data.getClose(index);
				float x = (left + right) / 2;
				int y2 = (int)(drawingRegion.height - (close - valueScale.min) * ruleH);
				double hi = data.getHi(index);
				int yHi = (int)(drawingRegion.height - (hi - valueScale.min) * ruleH);
				double low = data.getLow(index);
				int yLow = (int)(drawingRegion.height - (low - valueScale.min) * ruleH);
				paint.setColor(0xffffffff);
				// The white wick is drawn before the body so that the body covers it.
				canvas.drawLine(x, yHi, x, yLow, paint);
				if (open < close) {
					paint.setColor(0xffff0000); // 紅 漲
					while (y1 - y2 < 3) y2--;
					canvas.drawRect(left, y2, right, y1, paint);
				} else if (open > close) {
					paint.setColor(0xff00ff00); // 綠 跌
					while (y2 - y1 < 3) y1--;
					canvas.drawRect(left, y1, right, y2, paint);
				} else {
					paint.setColor(0xffffffff);
					canvas.drawLine(left, y2, right, y2, paint);
				}
				// Records the highest high and lowest low in view and the centre x of the bar that
				// holds each, for the labels below.
				if (max < hi) {
					max = hi;
					maxX = x;
				}
				if (min > low) {
					min = low;
					minX = x;
				}
			}
			Rect clipRect = new Rect(drawingRegion.left, drawingRegion.top, drawingRegion.width, drawingRegion.height);
			// The labels are drawn only when the loop saw at least one bar: the high in red
			// hanging from the top, the low in green resting on the bottom.
			if (max != -Double.MAX_VALUE && min != Double.MAX_VALUE) {
				paint.setTextSize(diagramTextSize);
				Utility.drawText(canvas, paint, 4, 0xffff0000, 0, max, Utility.ALIGN_H_CENTER, maxX, Utility.ALIGN_V_TOP, 0, clipRect, null, valueFormat);
				paint.setTextSize(diagramTextSize);
				Utility.drawText(canvas, paint, 4, 0xff00ff00, 0, min, Utility.ALIGN_H_CENTER, minX, Utility.ALIGN_V_BOTTOM, drawingRegion.height, clipRect, null, valueFormat);
			}
			// 目前價位
			int offset = size - 1 - timeScale.indexStart;
			// Integer centre of the bar: with unitWidth 8 and offset 2, (32 + 7) / 2 = 19, the
			// midpoint of pixels 16 to 23 rounded down.
			int cursorX = ((offset * timeScale.unitWidth * 2 + timeScale.unitWidth - 1) / 2);
			double close = data.getClose(size - 1);
			int cursorY = (int)(drawingRegion.height - (close - valueScale.min) * ruleH);
			
			paint.setColor(Constant.COLOR_LAST);
			if (!smallView) canvas.drawLine(0, cursorY, drawingRegion.width, cursorY, paint);
			int select = timeScale.select;
			// A select of -1 means no selection; otherwise a horizontal line at that bar's close
			// and a vertical line through its centre form the crosshair.
			if (select != -1) {
				offset = select - timeScale.indexStart;
				cursorX = ((offset * timeScale.unitWidth * 2 + timeScale.unitWidth - 1) / 2);
				close = data.getClose(select);
				cursorY = (int)(drawingRegion.height - (close - valueScale.min) * ruleH);
				paint.setColor(Constant.COLOR_INQUIRY);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(0, cursorY, drawingRegion.width, cursorY, paint);
				canvas.drawLine(cursorX, 0, cursorX, drawingRegion.height, paint);
			}
		}
	}

	public void onDrawScale(Canvas canvas, Layout drawingRegion, TimeScale timeScale, ValueScale valueScale) {
		if (data != null) {
			// Draws the grid labels first and then overlays the last close and the selected close
			// as right-aligned tags at their y, using the same mapping as onDrawChart.
			Render.onDrawScale(canvas, drawingRegion, timeScale, valueScale, diagramTextSize, scaleLines, valueFormat, true);
			TextPaint tp = new TextPaint();
			tp.setTextSize(diagramTextSize);
			if (size > 0) {
				double ruleH = drawingRegion.height / (valueScale.max - valueScale.min);
				// 目前價位
				double close = data.getClose(size - 1);
				String labelStr = valueFormat.format(close);
				int y = (int)(drawingRegion.height - (close - valueScale.min) * ruleH);
				if (!smallView) {
					tp.setTextSize(diagramTextSize);
					// tp is reset to diagramTextSize before each tag and, when values are not
					// fractions, is passed with the label to Render.calculateSetYTextSize.
					if (!Utility.isFraction) 
						Render.calculateSetYTextSize(tp, labelStr, diagramTextSize, Utility.widthValueScale);
					Utility.drawText(canvas, tp, 4, 0xff000000, 0xffB8B8B8, close, Utility.ALIGN_H_RIGHT, drawingRegion.width, Utility.ALIGN_V_CENTER, y, null, new Rect[] {}, Utility.widthValueScale, true, valueFormat);
				}
				// 選擇價位
				int select = timeScale.select;
				if (select != -1) {
					close = data.getClose(select);
					labelStr = valueFormat.format(close); 
					y = (int)(drawingRegion.height - (close - valueScale.min) * ruleH);
					tp.setTextSize(diagramTextSize);
					if (!Utility.isFraction) 
						Render.calculateSetYTextSize(tp, labelStr, diagramTextSize, Utility.widthValueScale);
					Utility.drawText(canvas, tp, 4, 0xff000000, 0xffffb600, close, Utility.ALIGN_H_RIGHT, drawingRegion.width, Utility.ALIGN_V_CENTER, y, null, new Rect[] {}, Utility.widthValueScale, true, valueFormat);
				}
			}
		}
	}

	/**
	 * For n > 0 digits the pattern is "0." plus n zeros, so 3 gives "0.000"; 0 gives whole numbers
	 * and any negative count falls back to two decimals.
	 */
	public void setDigitShown(int digitShown) {
		this.digitShown = digitShown;
		if (digitShown == 0) {
			valueFormat = new DecimalFormat("0");
		}
		else if (digitShown > 0) {
			String str = "0.";
			for (int i = 0; i < this.digitShown; i++) {
				str += "0";
			}
	    	valueFormat = new DecimalFormat(str);
		}
		else {
			valueFormat = new DecimalFormat("0.00");
		}
	}

	public void setScaleLines(int number) {
		scaleLines = number;
	}

    public int getAdvCount() {
        return 0;
    }

    public String getAdvValue(int index, TimeScale timeScale) {
        return ("");
    }

    public int getAdvTend(int index, TimeScale timeScale) {
        return 0;
    }

	/**
	 * This chart has no parameters: getParam and newParam return null, and setParam ignores its
	 * argument.
	 */
	public Param getParam() {
		return null;
	}

	public Param newParam() {
		return null;
	}

	public void setParam(Param param) {
		
	}
	
}
