/*
 * Draws every TradeData bar squeezed across the full width, with no scrolling, and shades the
 * columns from rangeStart to rangeEnd in translucent yellow. onDataInit and setParam rebuild the
 * overall high and low through calculate, and onDataChange merges newly appended bars.
 * measureValueScale sets the shared ValueScale to the range of all bars with no padding.
 * onDrawChart derives the bar width from the section layout instead of from TimeScale. setRange
 * only stores the indices, so the highlight changes on the next draw.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class CandlestickFull extends TechFormula {
	public static final int LayerId = 2;
	public static String name = TechFormula.messageProperties.getProperty("CandlestickFull");
	private int size;
	private TradeData data = null;
	/**
	 * Fixed two-decimal format, used only to measure the axis width from max.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private double max = 0;
	private double min = 0;
	private Paint paint = new Paint();
	/**
	 * Inclusive bar indices of the highlighted span; both are -1 until setRange is called.
	 */
	private int rangeEnd = -1;
	private int rangeStart = -1;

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

	public int getRangeEnd() {
		return rangeEnd;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public void measureValueScale(Layout drawingRegion, Layout screenRegion, TimeScale timeScale, ValueScale valueScale) {
		if (data != null && size > 0) {
			data.length();
            if(data.getSectionSplit() >= 0){
                data.getSectionSize();
                data.getSectionSplit();
            }
            // Scans all bars rather than a visible window, because the whole series is always
            // drawn.
            int index = 0;
			int last = size - 1;
			valueScale.max = data.getHi(0);
			valueScale.min = data.getLow(0);
			for (index++; index <= last; index++) {
				valueScale.max = Math.max(valueScale.max, data.getHi(index));
				valueScale.min = Math.min(valueScale.min, data.getLow(index));
			}
		}
	}

	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		String s = df.format(max);
		return (int) (paint.measureText(s) + 8);
	}

	/**
	 * The loop merges the high/low of each newly added bar; a
	 * negative offsetEnd is skipped.
	 */
	public void onDataChange(ChartData chartData, int offsetEnd) {
		if (chartData instanceof TradeData) {
			if (data != chartData) {
				data = (TradeData) chartData;
			}
			for (int i = size; i < data.size(); i++) {
				if (offsetEnd >= 0) {
					double hi = data.getHi(i);
					if (max < hi) max = hi;
					double low = data.getLow(i);
					if (min > low) min = low;
				}
			}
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
		if (data != null && size > 0) {
			paint.reset();
			paint.setTextSize(diagramTextSize);
			int length = data.length();
			float unitWidth;

			// With a section split, the width left after (getSectionSize() - 1) gaps of
			// getSectionSplit() pixels is shared by the loaded bars: width 300, 3 sections and
			// split 10 give 280 / size per bar. Otherwise the width is divided by data.length()
			// rather than by size.
			if(data.getSectionSplit() >= 0){
				float factWidth = drawingRegion.width - (data.getSectionSize() - 1) * data.getSectionSplit();
				int fullCount = size;
                unitWidth =  (factWidth / fullCount);
            }
			else{
				unitWidth = (float)drawingRegion.width / length;
			}
			
			// valueScale.min maps to the bottom edge and valueScale.max to the top, which
			// measureValueScale sets to the lowest low and highest high.
			double ruleH = drawingRegion.height / (valueScale.max - valueScale.min);
			int offsetEnd   = size - 1;
			
			for (int i = 0; i <= offsetEnd; i++) {
				float left = unitWidth * i;
				float right = (i + 1) * unitWidth - 1;
				float x = (left + right) / 2;
				double open = data.getOpen(i);
				int y1 = (int)(drawingRegion.height - (open - valueScale.min) * ruleH);
				double close= data.getClose(i);
				int y2 = (int)(drawingRegion.height - (close - valueScale.min) * ruleH);
				double hi = data.getHi(i);
				int yHi = (int)(drawingRegion.height - (hi - valueScale.min) * ruleH);
				double low = data.getLow(i);
				int yLow = (int)(drawingRegion.height - (low - valueScale.min) * ruleH);

				// Unlike Candlestick, each wick takes the body colour and there is no minimum body
				// height, so an open very near the close can render as a thin line.
				if (open < close) {
					paint.setColor(0xffff0000); // 紅 漲
					canvas.drawLine(x, yHi, x, yLow, paint);
					canvas.drawRect(left, y1, right, y2, paint);
				} else if (open > close) {
					paint.setColor(0xff00ff00); // 綠 跌
					canvas.drawLine(x, yHi, x, yLow, paint);
					canvas.drawRect(left, y1, right, y2, paint);
				} else {
					paint.setColor(0xffffffff);
					canvas.drawLine(x, yHi, x, yLow, paint);
					canvas.drawLine(left, y2, right, y2, paint);
				}
			}

			// highlight the selected range
			float fact = unitWidth * rangeStart;
			// The highlight spans from the left edge of rangeStart's column to the right edge of
			// rangeEnd's; with both at -1 it runs from -unitWidth to -1, entirely left of the
			// view.
			float faxe = unitWidth * (rangeEnd + 1) - 1;
			paint.reset();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x50ffff00);
			canvas.drawRect(fact, 0, faxe, drawingRegion.height, paint);
		}
	}

	public void onDrawScale(Canvas canvas, Layout drawingRegion, TimeScale timeScale, ValueScale valueScale) {
	}

	public void setParam(Param param) {
		calculate();
	}

	public void setRange(int start, int end) {
		rangeStart = start;
		rangeEnd = end;
	}

	/**
	 * Scale lines do not apply here: this chart draws no grid, and onDrawScale draws nothing.
	 */
	public void setScaleLines( int number) {
	}

	public int getScaleLines() {
		return 0;
	}

	public Param getParam() {
		return null;
	}

    /**
     * No advanced values are reported, and getParam and newParam return null.
     */
    public int getAdvCount() {
        return 0;
    }

    public String getAdvValue(int index, TimeScale timeScale) {
        return ("");
    }

	public Param newParam() {
		return null;
	}

    public int getAdvTend(int index, TimeScale timeScale) {
        return 0;
    }
	
}
