/*
 * Builds a one-line bar panel from AfterData. onDataInit or onDataChange parse each sample's
 * single column into value and track its overall max and min. The scale, legend and drawing
 * methods then read that array. measureValueScale sets a range centred on zero from the largest
 * magnitude in the visible window, and onDrawChart draws the samples against it with
 * Render.drawMidBar, plus a marker at the selected sample. measureValueScaleWidth reads the stored
 * max and min, so it reflects the data only after a data callback has run.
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

public class LegalDeal extends TechFormula{
	private AfterData data = null;
	private double[][] value;
	private int size;
	/**
	 * Overall extremes of column 0. Both start at zero, so max never goes below 0 and min never
	 * above 0. They are read by measureValueScaleWidth, not by the range calculation.
	 */
	private double max = 0, min = 0;
	/**
	 * Column of value that is plotted as bars and scanned for the scale.
	 */
	private static final int LINE_DEAL = 0;
	public static final int LayerId = 308;
	public static String name = messageProperties.getProperty("LegalDeal");
	public static String label1 = messageProperties.getProperty("LegalDealLabel1");
	private Paint		paint      = new Paint();
	// lines
	private int			lines = 1;
	private int			scaleLines	= 4;
	
	private DecimalFormat		df    = new DecimalFormat("0.00");
	
	// Constructor
	public LegalDeal() {
		df = new DecimalFormat("0.00");
		// Holds one legend pattern, matching the single plotted line.
		formatPatterns = new String[] { label1 + ":%s" };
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
	            // The start index is capped at size - 2, but not below 0, so one sample reads
	            // index 0.
	            int dataStartIndex = Math.max(0, Math.min(size - 2, t.indexStart));
	            // The last visible sample is indexStart plus the whole units that fit across the
	            // chart width, plus one, capped at size - 1. Example: width 300, unitWidth 10,
	            // indexStart 50 and size 70 give min(69, 81) = 69.
	            int dataEndIndex = Math.min(size - 1, t.indexStart + cl.width / t.unitWidth+1);
				// Seeds the peak with the first visible sample's magnitude; the loop below
				// compares the rest against it.
				v.max = Math.abs(value[dataStartIndex][0]);
	            // The scan begins after the larger of t.indexStart and dataStartIndex, so a negative
	            // indexStart never reads below index 0, and a start past the end reads nothing.
	            for (int j = Math.max(dataStartIndex, t.indexStart); ++j <= dataEndIndex;) {
	            	if (v.max < Math.abs(value[j][LINE_DEAL])) {
	                    v.max = Math.abs(value[j][LINE_DEAL]);
	                }
	            }
	            // Mirrors the peak so the range is symmetric about zero. A largest magnitude of
	            // 12.5 gives -12.5..12.5.
	            v.min = v.max * (-1);
			}
		}catch(Exception e){
			// Any failure, such as a zero unitWidth or an index outside the array, falls back to
			// the range 0..1.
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
	    
		// Formats absolute values, so a negative minimum is measured without its sign; the wider
		// label plus 8 pixels of padding is returned.
		String maxText = df.format(Math.abs(max));
		String minText = df.format(Math.abs(min));
		
		int w1 = (int) (paint.measureText(maxText) +8);
		int w2 = (int) (paint.measureText(minText) +8);
		
	    return Math.max(w1, w2);
	}

	/**
	 * 新數據加入
	 */
	@Override
	public void onDataChange(ChartData data, int datasourceID) {
		if (data instanceof AfterData) {
			this.data = (AfterData) data;
			max = 0;
			min = 0;
			
			size = this.data.size();
			// Allocates a fresh size-by-lines array on each call. A zero size gives an empty array
			// and leaves max and min at 0.
			value = new double[size][lines];
			for (int i = 0; i < size; i++) {
                for (int l = 0; l < lines; l++) {
	                // As in onDataInit, a value that will not parse is plotted as zero.
	                try{
	                	value[i][l] = Double.parseDouble(this.data.getValue(i, l));
	                }catch(Exception e){
	                	value[i][l] = 0;
	                }
	                
	                // Only column 0 feeds max and min.
	                if(l==0 && max<value[i][l]){
	                	max = value[i][l];
	                }
	                if(l==0 && min>value[i][l]){
	                	min = value[i][l];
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
		// A null argument clears all state, so onDrawChart and onDrawScale return early. A
		// ChartData of any other type leaves the previous state in place.
		if(data == null){
			this.data = null;
			max = 0;
			min = 0;
			
			size = 0;
			value = null;
		}else if (data instanceof AfterData) {
			this.data = (AfterData) data;
			max = 0;
			min = 0;
			
			size = this.data.size();
			value = new double[size][lines];
			for (int i = 0; i < size; i++) {
                for (int l = 0; l < lines; l++) {
                	try{
                		value[i][l] = Double.parseDouble(this.data.getValue(i, l));
                	}catch(Exception e){
                		value[i][l] = 0;
                	}
	                if(l==0 && max<value[i][l]){
	                	max = value[i][l];
	                }
	                if(l==0 && min>value[i][l]){
	                	min = value[i][l];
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
	    // The background is drawn before the empty check, so an empty panel still shows it.
	    Render.drawBackground(canvas, cl, scaleLines );
		if(data == null || size<=0 || value==null){
			return;
		}else{
		    paint.reset();
		    Render.drawMidBar(canvas, cl.width, cl.height, t, v, value, LINE_DEAL);
			// x is the horizontal centre of a sample's slot: (2·unitWidth·offset + unitWidth −
			// 1)/2. With unitWidth 10 and offset 3 this is (60 + 9)/2 = 34.
			int x = (t.unitWidth * 2 * ((size - 1) - t.indexStart) + t.unitWidth - 1) / 2;
			// A select of -1 means no selection, so the marker is drawn only for a selected
			// sample, in a fixed colour.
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
		    // Tick labels use the two-decimal df.
		    Render.onDrawScale(canvas, vl, t, v, diagramTextSize, scaleLines, df);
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
