/*
 * Computes the Accumulation/Distribution line from the bars of a TradeData and draws it as one
 * line. onDataInit or onDataChange stores the data and reruns calculate over every bar. The
 * drawing and scale methods then read the valueLine that calculate built.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AD extends TechFormula
{
	public static String name="AD";
	public final static int LayerId=107;
	private double[][]valueLine;
	private DecimalFormat df_floatRound=new DecimalFormat("0.00");
	/**
	 * Accumulation/Distribution line
	 */
	private synchronized void calculate()
	{
		if(chartData==null)
			return;
		TradeData cd=(TradeData)chartData;
		// startOffset takes the bar count and later bounds the scan in measureValueScaleWidth.
		startOffset=cd.size();
		try
		{
			valueLine=new double[lineCount][cd.size()];
			
			for(int i=0;i<cd.size();i++)
			{
				//(close– low) – (high– close) / (high– low)*Volume
				double ratio = cd.getHi(i) == cd.getLow(i) ? 0 : (2*cd.getClose(i)-cd.getHi(i)-cd.getLow(i))/(cd.getHi(i)-cd.getLow(i));
				if( i == 0)
					valueLine[0][i] = ratio * cd.getVolume(i);
				else
					valueLine[0][i]=valueLine[0][i-1] + ratio * cd.getVolume(i);
			}
		}
		catch(Exception ex)
		{
			// The exception is printed and swallowed, leaving valueLine filled only up to the
			// failing bar.
			ex.printStackTrace();
		}
	}
	public int getAdvCount()
	{
		return lineCount;
	}
	public int getAdvTend(int lineNo,TimeScale ts)
	{
		return getTrend(lineNo, ts, valueLine);
	}
	public String getAdvValue(int lineNo,TimeScale ts)
	{
		return getFormattedValue(lineNo, ts, valueLine);
	}
	public String getName()
	{
		return name;
	}
	public Param newParam()
	{
		return null;
	}
	public void measureValueScale(Layout footRl,Layout drawRl,TimeScale ts,ValueScale vs)
	{
		measureValueScale(footRl,drawRl,ts,vs,valueLine);
	}
	public int measureValueScaleWidth()
	{
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// Both extremes start at 0, so zero always lies in the measured range; the widest of the
		// max, lowerBound and min labels plus 8 pixels sets the width.
		double max=0,min=0;
		for(int l=0;l<lineCount;l++)
		{
			for(int i=0;i<startOffset;i++)
			{
				if(max<valueLine[l][i]) max=valueLine[l][i];
				if(min>valueLine[l][i]) min=valueLine[l][i];
			}			
		}
		int maxT= (int)(paint.measureText(valueFormat.format(max))+8);
		int lowerT= (int)(paint.measureText(valueFormat.format(lowerBound))+8);
		int minT= (int)(paint.measureText(valueFormat.format(min))+8);
		
		int tmax=Math.max(maxT, lowerT);
		return Math.max(tmax, minT);
	}
	/**
	 * lastSize is not read; the whole line is recomputed.
	 */
	public void onDataChange(ChartData cd,int lastSize)
	{
		if(cd instanceof TradeData)
		{
			chartData=(TradeData)cd;
			calculate();
		}
	}
	public void onDataInit(ChartData cd)
	{
		if(cd instanceof TradeData)
		{
			TradeData d=(TradeData)cd;
			chartData=d;
			if(cd.size()>0)
			{
				// Each pass keeps the largest value of high and close seen so far, so lowerBound
				// ends as the largest across all bars.
				lowerBound=Math.max(d.getHi(0),d.getClose(0));
				for(int i=0;i<cd.size();i++)
				{
					lowerBound=Math.max(lowerBound,Math.max(d.getHi(i),d.getClose(i)));
				}
			}
			calculate();
		}
	}
	public void onDrawChart(Canvas canvas,Layout drawRl,TimeScale ts,ValueScale vs)
	{
		Render.drawBackground(canvas, drawRl, scaleLines);
		if(chartData!=null)
		{
			paint.reset();
			for(int i=0;i<lineCount;i++)
			{
				Render.drawLine(canvas, Render.getColor(i), drawRl.width, drawRl.height, ts, vs, valueLine[i], 0);
			}
			Render.drawTimeSelectLine(canvas, drawRl, ts);
		}
	}
	public void onDrawScale(Canvas canvas,Layout scaleRl,TimeScale ts,ValueScale vs)
	{
		if(chartData!=null)
		{
			// Half-up rounding prints 0.125 as 0.13, where DecimalFormat's default half-even would
			// give 0.12.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, scaleRl, ts, vs, diagramTextSize, scaleLines, df_floatRound);
		}
	}
	
	public void setParam(Param p)
	{
	}
	public AD()
	{
		lineCount=1;
		valueFormat=defaultFormat;
		formatPatterns=new String[]{"AD:%s"};
	}
}
