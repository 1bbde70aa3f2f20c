/*
 * Builds a two-series panel from AfterData. Column 1 (LINE_SELL) is drawn as bars against its own
 * range in valueScaleChange, and column 0 (LINE_BUY) as a line against the ValueScale that is
 * passed in. onDataInit or onDataChange parse both columns into value, keep one max over every
 * parsed value, and set enabled when a value in the last sample fails to parse. measureValueScale
 * is the only writer of valueScaleChange, so it must run before onDrawChart for the bars to get a
 * range. measureValueScaleWidth sizes the axis from the stored max.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

public class LegalFutures extends TechFormula {
	private AfterData data = null;
	private double[][] value;
	private int size;
	/**
	 * Largest parsed value across both columns. It starts at 0, so all-negative data leaves it at
	 * 0.
	 */
	private double max = 0;
	private static final int LINE_BUY = 0;
	private static final int LINE_SELL = 1;
	public static final int LayerId = 320;
	public static String name = messageProperties.getProperty("LegalFutures");
	public static String label1 = messageProperties.getProperty("LegalFuturesLabel1");
	public static String label2 = messageProperties.getProperty("LegalFuturesLabel2");
	private Paint		paint      = new Paint();
	// lines
	private int			lines = 2;
	private int			scaleLines	= 4;
	
	/**
	 * Separate range for the LINE_SELL bars, so they scale independently of the caller's
	 * ValueScale used by the buy line.
	 */
	private ValueScale valueScaleChange = new ValueScale();

	// Constructor
	public LegalFutures() {
		// Formats with up to two decimals and drops trailing zeros; it is used for both the axis
		// width and the tick labels.
		valueFormat = new DecimalFormat("0.##");
		formatPatterns = new String[] { label1 + ":%s", label2 + ":%s" };
	}

	/**
	 * 取得顯示個數
	 */
	@Override
	public int getAdvCount() {
		return lines;
	}

	/**
	 * 取得指数
	 */
	@Override
	public int getAdvTend(int pos, TimeScale t) {
		return getLineTrend(pos, t, value);
	}

	/**
	 * 取得指数
	 */
	@Override
	public String getAdvValue(int pos, TimeScale t) {
		return getLineValue(pos, t, value);
	}

	/**
	 * 取得ＦＯＲＭＵＬＡ　ＮＡＭＥ
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * 取得座標刻度ＬＩＮＥ
	 */
	@Override
	public int getScaleLines() {
		return scaleLines;
	}
	
	/**
	 * 量
	 */
	@Override
	public void measureValueScale(Layout cl, Layout vl, TimeScale t, ValueScale v) {
		try{
			if(data != null && size>0){
	            int dataStartIndex = Math.max(0, Math.min(size - 2, t.indexStart));
	            int dataEndIndex = Math.min(size - 1, t.indexStart + cl.width / t.unitWidth+1);
	            // Sentinels that any real value replaces; if none is replaced, the checks after
	            // the loop detect it.
	            v.max = -Long.MAX_VALUE;
	            v.min = Long.MAX_VALUE;
	            valueScaleChange.max = -Long.MAX_VALUE;
	            valueScaleChange.min = Long.MAX_VALUE;
	            for (int j = dataStartIndex; j <= dataEndIndex; j++) {
	               	if (v.max < value[j][LINE_BUY]) {
	                    v.max = value[j][LINE_BUY];
	                }
	                // The last sample is left out of the minimum when both of its columns are
	                // zero, so an empty trailing entry does not pull the minimum to 0. Example:
	                // buys 5 and 8 followed by a 0/0 entry give a minimum of 5.
	                if (v.min > value[j][LINE_BUY] && (j != size-1 || value[j][LINE_BUY] != 0 || value[j][LINE_SELL] != 0)) {
	                    v.min = value[j][LINE_BUY];
	                }
	               	// valueScaleChange is reset on each call, so its range follows the visible
	               	// samples.
	               	if (valueScaleChange.max < value[j][LINE_SELL]) {
	               		valueScaleChange.max = value[j][LINE_SELL];
	                }
	                if (valueScaleChange.min > value[j][LINE_SELL] && (j != size-1 || value[j][LINE_BUY] != 0 || value[j][LINE_SELL] != 0)) {
	                	valueScaleChange.min = value[j][LINE_SELL];
	                }
	            }
	            // If the minimum is still at its sentinel, it falls back to 0; if the maximum is
	            // still at its sentinel, the maximum is set one above the minimum.
	            if(v.min == Long.MAX_VALUE){
	            	v.min = 0;
	            }
	            if(v.max == -Long.MAX_VALUE){
	            	v.max = v.min+1;
	            }
	            if(valueScaleChange.min == Long.MAX_VALUE){
	            	valueScaleChange.min = 0;
	            }
	            if(valueScaleChange.max == -Long.MAX_VALUE){
	            	valueScaleChange.max = valueScaleChange.min+1;
	            }
			}
		}catch(Exception e){
			// Any failure, such as a zero unitWidth, resets the line range to 0..1;
			// valueScaleChange keeps whatever it held.
			v.min = 0;
			v.max = 1;
		}
	}

	/**
	 * 量之最大寬度
	 */
	@Override
	public int measureValueScaleWidth() {
	    paint.reset();
	    paint.setTextSize(diagramTextSize);
	    
		// Only max is measured, because no minimum is kept, so negative values do not widen the
		// axis.
		String maxText = valueFormat.format(max);
		
	    return (int) (paint.measureText(maxText) +8);
	}

	/**
	 * 新數據加入
	 */
	@Override
	public void onDataChange(ChartData data, int datasourceID) {
		if (data instanceof AfterData) {
			this.data = (AfterData) data;
			max = 0;
			
			size = this.data.size();
			value = new double[size][lines];
			// enabled starts false and becomes true only when a value in the final sample fails to
			// parse. It is passed to Render.drawLine with the buy line.
			enabled = false;
			for (int i = 0; i < size; i++) {
                for (int l = 0; l < lines; l++) {
                	try{
                		value[i][l] = Double.parseDouble(this.data.getValue(i, l));
                	}catch(Exception e){
                		value[i][l] = 0;
                		// A failure in an earlier sample just stores zero and leaves enabled
                		// unchanged.
                		if(i == size-1){
                			enabled = true;
                		}
                	}
	                
	                // Both columns feed max, unlike the bar range, which measureValueScale
	                // recomputes per call from the visible samples.
	                if(max<value[i][l]){
	                	max = value[i][l];
	                }
                }
			}
		}
	}

	/**
	 * 換商品並有新數據加入
	 */
	@Override
	public void onDataInit(ChartData data) {
		// A null argument clears all state so drawing returns early; a ChartData of another type
		// changes nothing.
		if(data == null){
			this.data = null;
			max = 0;
			
			size = 0;
			value = null;
		}else if (data instanceof AfterData) {
			this.data = (AfterData) data;
			max = 0;
			
			size = this.data.size();
			value = new double[size][lines];
			enabled = false;
			for (int i = 0; i < size; i++) {
                for (int l = 0; l < lines; l++) {
                	try{
                		value[i][l] = Double.parseDouble(this.data.getValue(i, l));
                	}catch(Exception e){
                		value[i][l] = 0;
                		if(i == size-1){
                			enabled = true;
                		}
                	}
	                if(max<value[i][l]){
	                	max = value[i][l];
	                }
                }
			}
		}
	}

	/**
	 * 繪製背景&線
	 */
	@Override
	public void onDrawChart(Canvas canvas, Layout cl, TimeScale t, ValueScale v) {
	    Render.drawBackground(canvas, cl, scaleLines );
		if(data == null || size<=0 || value==null){
			return;
		}else{
		    paint.reset();
		    // Draws the bars first against valueScaleChange, then the buy line on top against v.
		    Render.drawMidBar(canvas, cl.width, cl.height, t, valueScaleChange, value, LINE_SELL);
			Render.drawLine(canvas, Render.getColor(LINE_BUY), cl.width, cl.height, t, v, value,
						LINE_BUY, enabled);
			// x is the centre of a sample's slot, as in (2·unitWidth·offset + unitWidth − 1)/2.
			int x = (t.unitWidth * 2 * ((size - 1) - t.indexStart) + t.unitWidth - 1) / 2;
			// A select of -1 means no selection; otherwise a marker line is drawn down the full
			// chart height at that sample.
			if (t.select != -1) {
				x = (t.unitWidth * 2 * (t.select - t.indexStart) + t.unitWidth - 1) / 2;
				paint.setColor(0xFFFFB600);
		        paint.setStrokeWidth(Render.selectLineThickness);
		        canvas.drawLine(x, 0, x, cl.height, paint);
			}
		}
	}

	/**
	 * 繪製座標刻度
	 */
	@Override
	public void onDrawScale(Canvas canvas, Layout vl, TimeScale t, ValueScale v) {
		if(data == null){
			return;
		}else{
		    Render.onDrawScale(canvas, vl, t, v, diagramTextSize, scaleLines, valueFormat);
	    }
	}	
	
	// getter / setter
	@Override
	public void setScaleLines(int scaleLines){
		this.scaleLines = scaleLines;
	}

	/**
	 * Takes no parameters: setParam ignores its input, and getParam and newParam return null.
	 */
	@Override
	public void setParam(Param p) {

	}

	@Override
	public Param getParam() {
		return null;
	}

	@Override
	public Param newParam() {
		return null;
	}
}
