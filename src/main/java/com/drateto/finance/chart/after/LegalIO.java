/*
 * Builds a two-series panel from AfterData. Column 0 (LINE_HOLD) is drawn as a line against the
 * caller's ValueScale, and column 1 (LINE_CHANGE) as bars against valueScaleChange. The sample
 * count is kept in the inherited startOffset instead of a size field; onDataInit and onDataChange
 * set it, and measureValueScale and onDrawChart read it. Parsing sets enabled on any failed value
 * and tracks max over column 0, which measureValueScaleWidth uses to choose the text it measures.
 * measureValueScale is the only writer of valueScaleChange, so it must run before onDrawChart.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

public class LegalIO extends TechFormula {
	private AfterData data = null;
	private double[][] value;
	private double max = 0;
	private static final int LINE_HOLD = 0;
	private static final int LINE_CHANGE = 1;
	public static final int LayerId = 304;
	public static String name = messageProperties.getProperty("LegalIO");
	public static String label1 = messageProperties.getProperty("LegalIOLabel1");
	public static String label2 = messageProperties.getProperty("LegalIOLabel2");
	
	// lines
	private int			lines;
	private int			scaleLines	= 4;
	
	private ValueScale valueScaleChange = new ValueScale();
	// Constructor
	public LegalIO() {
		valueFormat = new DecimalFormat("0.###");
		// Legend patterns append PAGE, while indexFormatPatterns append the HUNDMILLION property
		// instead.
		formatPatterns = new String[] { label1 + ":%s" + PAGE, label2 + ":%s" + PAGE };
		indexFormatPatterns = new String[] { label1 + ":%s" + messageProperties.getProperty("HUNDMILLION"), label2 + ":%s" + messageProperties.getProperty("HUNDMILLION") };
		// The line count follows the pattern array, which gives 2 columns per sample.
		lines = formatPatterns.length;
	}

	/**
	 * 取得顯示個數
	 */
	@Override
	public int getAdvCount() {
		return lines;
	}

	/**
	 * 取得指數
	 */
	@Override
	public int getAdvTend(int pos, TimeScale t) {
		return getLineTrend(pos, t, value);
	}

	/**
	 * 取得指數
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
			// startOffset holds the sample count here, so with no samples the range is left
			// unchanged.
			if(data != null && startOffset>0){
				int size = startOffset;
	            // The start index is capped at size - 2 and kept at 0 or above, so a single sample
	            // reads value[0].
	            int dataStartIndex = Math.max(0, Math.min(size - 2, t.indexStart));
	            // The last visible sample is indexStart plus the whole units that fit in the
	            // width, plus one, capped at the last sample. Example: width 200, unitWidth 8,
	            // indexStart 10 and 20 samples give min(19, 36) = 19.
	            int dataEndIndex = Math.min(size - 1, t.indexStart + cl.width / t.unitWidth+1);
			    v.max = value[dataStartIndex][LINE_HOLD];
				// This overwrites the value just read.
				v.max =-Long.MAX_VALUE;
				// Sentinels that any real value replaces; the checks after the loop catch any that
				// remain.
				v.min = Long.MAX_VALUE;
				valueScaleChange.max = -Long.MAX_VALUE;
				valueScaleChange.min = Long.MAX_VALUE;
	            for (int j = dataStartIndex; j <= dataEndIndex; j++) {
	                if (v.max < value[j][LINE_HOLD]) {
	                    v.max = value[j][LINE_HOLD];
	                }
	                // The final sample is left out of both minimums when both of its columns are
	                // zero, so an empty trailing entry does not drag either minimum to 0.
	                if (v.min > value[j][LINE_HOLD] && (j != startOffset-1 || value[j][LINE_HOLD] != 0 || value[j][LINE_CHANGE] != 0)) {
	                    v.min = value[j][LINE_HOLD];
	                }	                
	                // valueScaleChange is reset on each call, so its range follows the visible
	                // samples.
	                if (valueScaleChange.max < value[j][LINE_CHANGE]) {
	                	valueScaleChange.max = value[j][LINE_CHANGE];
	                }
	                if (valueScaleChange.min > value[j][LINE_CHANGE] && (j != startOffset-1 || value[j][LINE_HOLD] != 0 || value[j][LINE_CHANGE] != 0)) {
	                	valueScaleChange.min = value[j][LINE_CHANGE];
	                }	                
	            }
				// The casts compare against the same double value that the long sentinel became
				// when it was stored.
				if(v.min == (double) Long.MAX_VALUE){
					v.min = 0;
				}
				if(v.max == -(double) Long.MAX_VALUE){
					v.max = v.min+1;
				}
				if(valueScaleChange.min == (double) Long.MAX_VALUE){
					valueScaleChange.min = 0;
				}
				if(valueScaleChange.max == -(double) Long.MAX_VALUE){
					valueScaleChange.max = valueScaleChange.min+1;
				}
			}
		}catch(Exception e){
			// Any failure, such as a zero unitWidth, resets the line range to 0..1.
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
	    
		float w1;
		// max is truncated to int first. A million or more measures a fixed six-digit string;
		// anything smaller measures label3. Either way the width does not follow the actual digits
		// of max.
		if(((int)max)>=1000000){
			w1 = paint.measureText("999999");
		}else{
			w1 = paint.measureText(label3);
		}
	    // Adds 8 pixels of padding to the measured text.
	    return (int) (w1 +8);
	}

	/**
	 * 新數據加入
	 */
	@Override
	public void onDataChange(ChartData data, int datasourceID) {
		if (data instanceof AfterData) {
			this.data = (AfterData) data;
			max = 0;
			
			startOffset = this.data.size();
			int size = lines;
			// Allocates one row per sample, each with lines columns.
			value = new double[startOffset][size];
			enabled = false;
			for (int i = 0; i < startOffset; i++) {
				for(int l = 0; l < lines; l++) {
					// As in onDataInit, a value that fails to parse is stored as zero and sets
					// enabled.
					try{
						value[i][l] = Double.parseDouble(this.data.getValue(i, l));
					}catch(Exception e){
						value[i][l] = 0;
						// A parse failure in any sample sets enabled, which is then passed to
						// Render.drawLine with the hold line.
						enabled = true;
					}
					// Only column 0 feeds max.
					if(l==0 && max<value[i][l]){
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
			
			startOffset = 0;
			value = null;
		}else if (data instanceof AfterData) {
			this.data = (AfterData) data;
			max = 0;
			
			startOffset = this.data.size();
			int size = lines;
			value = new double[startOffset][size];
			enabled = false;
			for (int i = 0; i < startOffset; i++) {
	                for (int l = 0; l < lines; l++) {
	                	try{
	                		value[i][l] = Double.parseDouble(this.data.getValue(i, l));
	                	}catch(Exception e){
	                		value[i][l] = 0;
	                		enabled = true;
	                	}
		                if(l==0 && max<value[i][l]){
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
		// The background is drawn before the empty check, so an empty panel still shows it.
		if(data == null || startOffset<=0 || value==null){
			return;
		}else{
		    paint.reset();
		    // Draws the change bars first against their own range, then the hold line over them
		    // against v.
		    Render.drawMidBar(canvas, cl.width, cl.height, t, valueScaleChange, value, LINE_CHANGE);
			Render.drawLine(canvas, Render.getColor(LINE_HOLD),cl.width,cl.height,t,v, value,LINE_HOLD, enabled);
			// x is the centre of a sample's slot: (2·unitWidth·offset + unitWidth − 1)/2. With
			// unitWidth 8 and offset 2 this is (32 + 7)/2 = 19.
			int x = (t.unitWidth * 2 * ((startOffset - 1) - t.indexStart) + t.unitWidth - 1) / 2;
			// A select of -1 means no selection; otherwise a marker line is drawn at the selected
			// sample.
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
		    // Ticks are drawn through Render.onDrawVolScale with the 0.### format.
		    Render.onDrawVolScale(canvas, vl, t, v, diagramTextSize, scaleLines, valueFormat);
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
