/*
 * Draws up to six simple moving averages of close prices, each with a period and color slot chosen
 * in the param. Averages are computed lazily. A data or param change only allocates zeroed arrays
 * and clears the per-bar flags, and each reader calls calculate(idx) for the bars it touches
 * before reading value[line][idx]. setParam must run before data arrives so that lines, duration
 * and colorIndex exist; the constructor does this. Each line also gets a small caret at the bottom
 * edge marking where its latest averaging window begins.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class SMA extends TechFormula {
	
	public static String name="MA";
	public static final int LayerId = 101;
	private ParamSMA param;
	/**
	 * Averages indexed as [line][bar]; bars below a line's period minus one stay 0.
	 */
	private double[][] value= null;
	private int size,lines;
	/**
	 * One flag per bar covering all lines at once, set after calculate(idx) fills that bar.
	 */
	private boolean[] isCalculate;
	/**
	 * colorIndex holds each line's slot number in the param, which picks its color; duration holds
	 * each line's period.
	 */
	private int[] colorIndex,duration;
	private TradeData data = null;
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat df_int=new DecimalFormat("0");
	Paint linePaint=new Paint();
	
	public SMA() {
		super();
		setParam(new ParamSMA());
	}

	public int getAdvCount() {
		return lines;
	}

	/**
	 * Produces the period, then "T:", then the average, e.g. period 5 with average 123.456 gives
	 * "5T:123.46". Values of 10000 or more use the integer format.
	 */
	public String getAdvValue(int line, TimeScale timeScale) {
		
		StringBuffer value = new StringBuffer();
		value.append(duration[line]);
		value.append("T:");
		if (data != null && size > 0) {
			int select = timeScale.select;
			if (select == -1)
				select = size - 1;
			if(select>=size)
				return "";
			calculate(select);
			double v =this.value[line][select];
			if(v<10000)
			{
				value.append(df_float.format(v));
			}
			else
			{	
				value.append(df_int.format(v));
			}	
		}
		
		return value.toString();
	}

	public int getAdvTend(int line, TimeScale timeScale) {
		if (data != null && size > 0) {
			int select = timeScale.select;
			if (select == -1)
				select = size - 1;
			if(select>=size)
				return 0;
			// Both the selected bar and the previous one are computed before they are compared.
			calculate(select);
			double v =this.value[line][select];
			if(select>0){
				calculate(select-1);
				double v1 = this.value[line][select-1];
				if(v1>v)
					return -1;
				else if(v1<v)
					return 1;
 			}
		}
		return 0;
	}
	
	@Override
	public int getColorIndex(int line) {
		return colorIndex[line];
	}
	public String getName() {
		return name;
	}

	public Param getParam() {
		return param;
	}
	
	@Override
	public void measureValueScale(Layout diagramLayout, Layout valueScaleLayout, TimeScale timeScale, ValueScale valueScale) {
		if (data != null && size > 0) {
			for (int l = 0; l < lines; l++) {
				// Per line, the scan starts at its period so the zero-filled leading bars are
				// skipped. The loop widens whatever range valueScale already holds and does not
				// reset it.
				int startIdx = Math.max(duration[l], timeScale.indexStart);
				// 展示Render In的開始值
				int endIdx = Math.min(size - 1, timeScale.indexStart
						+ (diagramLayout.width / timeScale.unitWidth) + 1);
				// 展示Render In的結束值
				
				for (int i = startIdx; i <= endIdx; i++) {
					calculate(i);
					valueScale.max = Math.max(valueScale.max, value[l][i]);
					valueScale.min = Math.min(valueScale.min,  value[l][i]);
				}
			}
		}
	}

	

	public Param newParam() {
		return new ParamSMA();
	}

	public void onDataChange(ChartData chartData, int obIdx) {
		if(chartData instanceof TradeData){
			data = (TradeData)chartData;
			calculate();
		}
	}
	
	@Override
	public void setDigitShown(int digitshown)
	{
		// Only df_float is replaced here, not the base valueFormat; e.g. 3 digits gives the
		// pattern "0.000", and a negative count restores "0.00".
		this.digitShown = digitshown;
		if(digitShown==0)
			df_float = new DecimalFormat("0");
		else if(digitShown>0)
		{
			String dig="0.";
			for(int i=0;i<this.digitShown;i++)
				dig+="0";
			
			df_float = new DecimalFormat(dig);
		}
		else
			df_float = new DecimalFormat("0.00");
	}
	
	@Override
	public void onDataInit(ChartData chartData) {
		if(chartData instanceof TradeData){
			data = (TradeData)chartData;
			calculate();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout chartlayout,
			TimeScale timeScale, ValueScale valueScale) {
		
		if (data != null && size > 0) {
			int endIdx = Math.min(size - 1, timeScale.indexStart
					+ (chartlayout.width / timeScale.unitWidth) + 1);
			// Starting one bar before the view lets the line segment entering from the left be
			// computed; calculate(idx) ignores a negative index.
			for (int i = timeScale.indexStart - 1; i <= endIdx; i++) {
				calculate(i);
			}
			linePaint.reset();
			linePaint.setStrokeWidth(2);
			
			// A local size that shadows the field and holds the last bar index.
			int size = this.size - 1;
			
			for (int l = 0; l < lines; l++) {
				Render.drawLine(canvas, Render.getColor(colorIndex[l]),
						chartlayout.width, chartlayout.height, timeScale,
						valueScale, value[l], duration[l]);
				
				//draw triangle
				int offset=size-duration[l]+1-timeScale.indexStart;
				float px_start = offset * timeScale.unitWidth;
				float px_end = (offset + 1) * timeScale.unitWidth - 1;
				float px_mid = (px_start + px_end) / 2;
				
				float py_start = chartlayout.height;
				// The caret's apex sits half a bar width above the bottom, centred over that bar.
				float py_mid = chartlayout.height-timeScale.unitWidth/2;
				linePaint.setColor(Render.getColor(colorIndex[l]));
				canvas.drawLine(px_start, py_start, px_mid, py_mid, linePaint);
				canvas.drawLine(px_end, py_start, px_mid, py_mid, linePaint);
			}
		}
	}
	
	@Override
	public int measureValueScaleWidth() {
		return 0;
	}
	
	@Override
	public void onDrawScale(Canvas canvas, Layout chartlayout,
			TimeScale timeScale, ValueScale valueScale) {
		
	}
	@Override
	public void setParam(Param param) {
		this.param = (ParamSMA)param;
		// lines counts the selected slots; the loop below reads six slots, so selects and values
		// need at least six entries.
		lines = 0;
		boolean[] boos = this.param.selects;

		for (boolean b : boos)
			if (b)
				lines++;

		colorIndex = new int[lines];
		duration = new int[lines];
		
		
		int idx = 0;
		
		for (int i = 0; i < 6; i++) {

			
			if (this.param.selects[i]) {
				colorIndex[idx] = i;
				duration[idx] = this.param.values[i];
				idx++;
			}
		}
		calculate();
	}
	/**
	 * Reallocating drops every cached average, so each bar is recomputed on its next read.
	 */
	private synchronized void calculate() {
		size =0;
		if (data != null) {
			size = data.size();
			value = new double[lines][size];
			isCalculate = new boolean[size];
		}
	}
	private void calculate(int idx) {
		// isCalculate exists only after data has been set; callers guard this with data != null
		// and size > 0.
		if (idx >= 0 && !isCalculate[idx]) {
			for (int l = 0; l < lines; l++) {
				if (idx >= duration[l] - 1) {
					double ary = 0;
					for (int i = 0; i < duration[l]; i++){
						// Sums the period's closes ending at idx, e.g. period 5 at idx 4 averages
						// closes 0 to 4.
						ary += data.getClose(idx - i);
					}
					value[l][idx] = ary / duration[l];
				}
			}
			isCalculate[idx] = true;
		}
	}


}
