/*
 * Plots one line of values loaded from AfterData. onDataInit or onDataChange first parses each
 * row's string value into the value array, tracks the largest value for the label width, and sets
 * enabled when the last row cannot be parsed. measureValueScale then fits the vertical range to
 * the rows visible in the TimeScale. onDrawChart draws the background, the line and the selection
 * marker, and onDrawScale draws the labels. Until data is loaded, drawing shows only the
 * background and measuring leaves the scale untouched.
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

public class YearlyIncrease extends TechFormula {

	/**
	 * Column 0 of value; it is the only column because lines is 1.
	 */
	private static final int LINE_DEAL=0;

	public static String name = messageProperties.getProperty("YearlyIncrease");
	public final static int LayerId=324;
	public static String label1=messageProperties.getProperty("YearlyIncreaseLabel1");

	private AfterData data=null;
	/**
	 * One row per data index and one column per line; a value that fails to parse is held as 0.
	 */
	private double[][] value;
	/**
	 * max is the largest column-0 value and sets the width of the scale labels.
	 */
	private double max=0, min=0;
	private int size;
	private Paint paint=new Paint();
	private int lines=1;
	private int scaleLines=4;
	private DecimalFormat df=new DecimalFormat("0.00");
	
	public YearlyIncrease(){
		
		// One pattern per line: the label, then the value in place of %s.
		formatPatterns=new String[]{
			label1+":%s"
		};

	}
	
	@Override
	public int getAdvCount() {
		return lines;
	}
	
	@Override
	public int getAdvTend(int lineIndex, TimeScale index) {

		return getLineTrend(lineIndex, index, value);
	}

	@Override
	public String getAdvValue(int lineIndex, TimeScale index) {

		return getLineValue(lineIndex, index, value);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getScaleLines() {
		return scaleLines;
	}

	@Override
	public void measureValueScale(Layout chartLayout, Layout volumeLayout,TimeScale tscale, ValueScale vscale){

		try {
			if (data != null && size > 0) {  

				// range_start is clamped to [0, size-2]: with size 10 and indexStart 12 it becomes
				// 8. range_end adds the visible unit count plus one and caps at size-1: width 300,
				// unitWidth 10 and indexStart 5 give 36, capped to 19 when size is 20.
				int range_start = Math.max(0, Math.min(size - 2,
						tscale.indexStart));
				int range_end = Math.min(size - 1, tscale.indexStart
						+ (chartLayout.width / tscale.unitWidth) + 1);

				// Sentinels that any real value replaces; a sentinel still in place afterwards
				// means no value was taken.
				vscale.max=Long.MIN_VALUE;
				vscale.min=Long.MAX_VALUE;
				

				for (int i = range_start; i <= range_end; i++) { 

					for (int j = 0; j < lines; j++) { 

						if (vscale.max < value[i][j]) vscale.max = value[i][j];

						// A last row whose value is 0, which includes an unparsable last value, is
						// left out of the minimum so that it does not pull the scale down.
						if (vscale.min > value[i][j] && (i != size - 1 || value[i][LINE_DEAL] != 0)) vscale.min = value[i][j];
					}
				}

				// No value qualified for the minimum, so the scale starts at 0.
				if (vscale.min == Long.MAX_VALUE) { 
					vscale.min=0;
				}

				// The loop ran no rows; max = min + 1 keeps the range from having zero height.
				if (vscale.max == Long.MIN_VALUE) {
					vscale.max = vscale.min + 1;
				}
			}
		}catch(Exception e){
			// Any failure, such as a unitWidth of 0 making the division throw, falls back to a
			// range of 0 to 1.
			vscale.min=0;
			vscale.max=1;
		}
	}
	
	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// Text width of max in two-decimal form plus 8 pixels of padding.
		int max_size=(int) (paint.measureText(df.format(this.max)) + 8);
		return max_size;
	}
	
	@Override
	public void onDataChange(ChartData data, int action) {

		// Data that is not AfterData is ignored and the last loaded values stay. A value that
		// cannot be parsed is stored as 0, as in onDataInit.
		if(data instanceof AfterData){
			this.data=(AfterData)data;
			max=0;
			min=0;
			size = this.data.size();
			value=new double[size][lines];
			// Reset before parsing; only an unparsable last row turns it on, and it is passed to
			// Render.drawLine.
			enabled = false;

			for(int i=0;i<size;i++){
				
				for(int j=0;j<lines;j++){ 
					try{
						value[i][j]=Double.parseDouble(this.data.getValue(i, j));
					}catch (Exception e) {
						value[i][j]=0;
						if (i==size-1) enabled=true;
					}
					
					// Only column 0 feeds max.
					if (j==LINE_DEAL) {
						if (max < value[i][j])	max = value[i][j];
					} 

					if (j==LINE_DEAL) {
						if (max > value[i][j]) min = value[i][j];
					} 
				}

			}
		}
	}
	
	@Override
	public void onDataInit(ChartData data) {
		
		// Null clears all state, so later measuring and drawing skip. Data of any other type
		// leaves the previous state in place.
		if(data==null){
			this.data=null;
			max=0;
			min=0;
			size=0;
			value=null;
		}else if(data instanceof AfterData){
			this.data=(AfterData)data;
			max=0;
			min=0;
			size = this.data.size();
			value=new double[size][lines];
			
			enabled = false; 

			for(int i=0;i<size;i++){ 
				
				for(int j=0;j<lines;j++){
					try{
						value[i][j]=Double.parseDouble(this.data.getValue(i, j));
					}catch (Exception e) {
						value[i][j]=0;
						if (i==size-1) enabled=true;
					}

					if (j==LINE_DEAL) {
						if (max < value[i][j])	max = value[i][j];
					} 
					
					if (j==LINE_DEAL) {
						if (max > value[i][j]) min = value[i][j];
					} 

				}
			}
		}
	}
	
	@Override
	public void onDrawChart(Canvas canvas, Layout chartLayout, TimeScale tscale, ValueScale vscale) {
		// The background is drawn even when there is no data.
		Render.drawBackground(canvas, chartLayout, scaleLines);

		if(data!=null && size>0 && value!=null){
			
			paint.reset();
			
			// Line Render
			Render.drawLine(canvas, Render.getColor(LINE_DEAL), chartLayout.width, chartLayout.height, tscale, vscale, value, LINE_DEAL, enabled);
			
			// Selection
			int index=size-1; 
			
			int sx = (tscale.unitWidth*2*(index- tscale.indexStart)+ tscale.unitWidth-1)/2;
			
			// A select of -1 means nothing is selected.
			if(tscale.select!=-1){
				// Centre of the selected unit, found with integer division before the float
				// conversion: unitWidth 10, select 7 and indexStart 5 give (10*2*2+9)/2 = 24.
				float x = (tscale.unitWidth*2*(tscale.select- tscale.indexStart)+ tscale.unitWidth-1)/2;

				paint.setColor(-18944);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(x, 0, x, chartLayout.height, paint);
			}
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout scaleLayout, TimeScale tscale, ValueScale vscale) {
		if(data!=null){
			// Labels appear only after data is loaded and use the two-decimal format.
			Render.onDrawScale(canvas, scaleLayout, tscale,	vscale, diagramTextSize, scaleLines, df);
		}
	}

	@Override
	public void setScaleLines(int scaleLines) {
		this.scaleLines=scaleLines;
	}

	@Override
	public Param getParam() {

		// This formula has no parameters, so getParam and newParam return null and setParam
		// ignores its input.
		return null;
	}

	@Override
	public void setParam(Param param) {
	}

	@Override
	public Param newParam() {
		return null;
	}
}
