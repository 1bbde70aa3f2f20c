/*
 * Computes a parabolic stop-and-reverse series over TradeData bars and draws it as points. Setting
 * a param or receiving data (init or change) runs calculate(), which rebuilds values[] for every
 * bar from the high, low and close series and the param's acceleration step. The display, range
 * and trend methods only read values[] and size afterwards. Bars before index duration-1 hold 0,
 * which is why range measuring starts at index duration. Until data arrives size stays 0, so every
 * reader returns its empty result.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class SAR extends TechFormula{
	public static String name = "SAR";
	public static final int LayerId = 104;
	private ParamSAR param;
	/**
	 * One SAR level per bar, with the same length as the data at the last calculate().
	 */
	private double[] values;
	private int size;
	private TradeData data = null;
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat df_int=new DecimalFormat("0");
	
	
	/**
	 * Seed window length: the first real SAR is placed at index duration-1 (3 here), derived from
	 * the bars before it.
	 */
	private int duration = 4;
	
	public SAR() {
		setParam(new ParamSAR());
	}
	
	public int getAdvCount() {
		return 1;
	}

	public String getAdvValue(int line, TimeScale timeScale) {
		StringBuffer value = new StringBuffer();
		
		if (data != null && size > 0) {
			// A select of -1 means no bar is picked, so the last bar is shown.
			int select = timeScale.select;
			if (select == -1)
				select = size - 1;
			
			double v = values[select];
			
			if(v<10000)
				value.append(df_float.format(v));
			else
				value.append(df_float.format(v));
		}
		return String.valueOf(value);
		
	}

	/**
	 * Returns -1 if the previous bar's SAR was higher, 1 if it was lower, and 0 when they are
	 * equal or the bar is the first; e.g. 10.2 then 10.5 gives 1.
	 */
	public int getAdvTend(int line, TimeScale timeScale) {
		if (data != null && size > 0) {
			int select = timeScale.select;
			if (select == -1)
				select = size - 1;
			double v =values[select];
			if(select>0){
				double v1 = values[select-1];
				if(v1>v)
					return -1;
				else if(v1<v)
					return 1;
 			}
		}
		return 0;
	}

	public String getName() {
		return name;
	}

	public Param getParam() {
		return param;
	}

	@Override
	public void measureValueScale(Layout chartlayout, Layout adjlayout,
			TimeScale timeScale, ValueScale valueScale) {
		if (data != null && size > 0) {
			
			// Starting at duration keeps the zero-filled seed bars out of the range. The end is
			// the first visible bar plus the number of whole bars that fit (width/unitWidth), plus
			// one for a partial bar, capped at the last bar. Only max is raised here.
			int startIdx = Math.max(duration, timeScale.indexStart);
			// 展示Render In的開始值
			int endIdx = Math.min(size - 1, timeScale.indexStart
					+ (chartlayout.width / timeScale.unitWidth) + 1);
			// 展示Render In的結束值
			
			for (int i = startIdx; i <= endIdx; i++) {
				valueScale.max = Math.max(valueScale.max, values[i]);
			}
		}
	}
	
	@Override
	public int measureValueScaleWidth() {
		return 0;
	}

	public Param newParam() {
		return new ParamSAR();
	}

	public void onDataChange(ChartData chartData, int index) {
		if(chartData instanceof TradeData){
			data = (TradeData)chartData;
			calculate();
		}
	}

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
				Render.drawSarPoint(canvas, chartlayout.width, chartlayout.height,
						 timeScale, valueScale, values);
		}

	}
	/**
	 * Synchronized so that size and values are rebuilt together under the object lock. l_af holds
	 * the acceleration factor, l_tend whether the trend is up, and l_prsar the extreme point the
	 * SAR moves toward.
	 */
	private synchronized void calculate() {
		size=0;
		if (data != null) {
		
			size = data.size();
			values = new double[size];
			
		
			double[] l_af = new double[size];
			boolean[] l_tend = new boolean[size];
			// 記錄是否上漲
			double[] l_prsar = new double[size];
			// 前一個點最高或最低
			
			for (int i = 0; i < size; i++) {
				
				if (i > (duration-1)) {
					
					if(l_tend[i-1]){
						
						// In an uptrend, a close below the previous SAR flips the trend to down.
						if(data.getClose(i-1)<values[i-1]){
							
							//空格反轉
							l_tend[i] = false;
						}else l_tend[i] = true;
						
						if(l_tend[i]!=l_tend[i-1]){
						
							// On a flip the new extreme starts at the prior bar's low, the factor
							// resets to 0.02, and the SAR jumps to the old extreme.
							l_prsar[i]=data.getLow(i-1);
							l_af[i]=0.02;
							values[i]=l_prsar[i-1];
						}else{
							// While the trend holds, the extreme rises to the prior high if that
							// is higher. The factor grows by param.factor on a new high and is
							// capped at 0.2.
							l_prsar[i]=Math.max(data.getHi(i-1), l_prsar[i-1]);
							if(data.getHi(i)>data.getHi(i-1)){
						
								l_af[i]=l_af[i-1]+param.factor;
								if(l_af[i]>0.2)l_af[i]=0.2;
							}else l_af[i]=l_af[i-1];
							// The step uses the previous bar's factor and extreme, e.g. SAR 10,
							// extreme 12, factor 0.02 gives 10 + 0.02*2 = 10.04.
							values[i] =values[i-1]+l_af[i-1]*(l_prsar[i-1]-values[i-1]);
						}
						
					}else{
						
						// Mirror of the uptrend branch: in a downtrend, a close above the previous
						// SAR flips the trend up.
						if(data.getClose(i-1)>values[i-1]){
							l_tend[i] = true;
						}else
							l_tend[i] = false;
						if(l_tend[i]!=l_tend[i-1]){
						
							l_prsar[i]=data.getHi(i-1);
							l_af[i]=0.02;
							values[i]=l_prsar[i-1];
						}else{
							// In a downtrend the extreme falls to the prior low when that is
							// lower, and a new low grows the factor.
							l_prsar[i]=Math.min(data.getLow(i-1), l_prsar[i-1]);
							if(data.getLow(i)<data.getLow(i-1)){
							
								l_af[i]=l_af[i-1]+param.factor;
								if(l_af[i]>0.2)l_af[i]=0.2;
							}else l_af[i]=l_af[i-1];
							values[i] =values[i-1]+l_af[i-1]*(l_prsar[i-1]-values[i-1]);
						}
					}
				} else if (i == duration-1) {//第一個值
					double startSAR=0.0;
					double lastSAR=0.0;
					
					l_af[i]=0.02;
					
					// The seed trend is up when the close at bar duration-2 is not below the close
					// at bar 0; with duration 4 this compares bar 2 with bar 0.
					if(data.getClose(i-1)-data.getClose(0)>=0){
						l_tend[i] = true;//up
					}else{
						l_tend[i] = false;//down
					}
					startSAR = data.getHi(0);//init sar
					lastSAR = data.getLow(0);//init sar
					// Scans bars 0 to duration-2 for the highest high and the lowest low.
					for(int c = 1;c<duration-1;c++ ){
						startSAR = Math.max(startSAR, data.getHi(c));
						lastSAR = Math.min(lastSAR, data.getLow(c));
					}
					// An up seed starts the SAR at the lowest low and aims at the highest high; a
					// down seed does the reverse.
					if(l_tend[i]){
						l_prsar[i] = startSAR;
						values[i] = lastSAR;
					}
					else{
						l_prsar[i] = lastSAR;
						values[i] = startSAR;	
					}
			
				} else values[i] = 0;
			}
		}
	}
	
	private double getMax(int idx) {
		double max = Double.MIN_VALUE;

		for (int i = 0; i < duration; i++) {
			double val = data.getHi(idx - i);
			if (max < val)
				max = val;

		}
		return max;
	}
	
	private double getMin(int idx) {
		double min = Double.MAX_VALUE;

		for (int i = 0; i < duration; i++) {
			double val = data.getLow(idx - i);
			if (min > val)
				min = val;
		}
		return min;
	}
	/**
	 * Left empty, so this layer draws no value scale of its own.
	 */
	@Override
	public void onDrawScale(Canvas canvas, Layout chartlayout,
			TimeScale timeScale, ValueScale valueScale) {
	
		
	}
	@Override
	public void setParam(Param param) {
		// The cast requires a ParamSAR. The series is rebuilt with the new factor; the constructor
		// reaches here before any data is set, so it only zeroes size.
		this.param = (ParamSAR)param;
		calculate();
	}
	
	
}
