/*
 * Computes two AR lines over configurable window lengths from TradeData bars and draws them over a
 * framed, dashed grid with a selection marker. setParam supplies the window lengths, and
 * onDataInit or onDataChange supplies the bars; each reruns calculate. The getters, scale and
 * drawing methods then read values and size.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Constant;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 包含AR
 */
public class AR extends TechFormula{
	
	private int size;
	private int[] duration;
	private ParamAR param;

	public static String name="AR";
	public final static int LayerId=212;
	private double[][]values;
	private TradeData data=null;
	private DecimalFormat df_float=new DecimalFormat("0.00");
	private DecimalFormat df_floatRound=new DecimalFormat("0.00");
	private int lines=0;

	private Paint paint=new Paint();
	private int scaleLines=4;


	public AR()
	{
		setParam(new ParamAR());
	}

	/**
	 * Computes the AR values for each duration
	 */
	private synchronized void calculate()
	{
		size=0;
		if(data==null)
			return;

		size=data.size();

		// values always has two rows, so calculate relies on duration holding at most two lengths;
		// the first duration−1 entries of each row stay 0.
		values=new double[2][size];
		for(int rsi_i=0;rsi_i<duration.length;rsi_i++)
		{
			for(int i=duration[rsi_i]-1;i<size;i++)
			{
				if(i>duration[rsi_i]-2)
				{
					float dU = 0,dD = 0 ;
					for(int j=0;j<duration[rsi_i];j++)
					{
						// Sums high−open and open−low over the last n bars; with n=2 and bars
						// (open 10, high 12, low 9) and (open 11, high 12, low 10), dU=3 and dD=2,
						// giving 150.
						dU += data.getHi(i-j)-data.getOpen(i-j);//高價-開價
						dD += data.getOpen(i-j)-data.getLow(i-j);//開價-低價
					}

					// A zero denominator yields 0 instead of a division by zero.
					if(dD == 0)
						values[rsi_i][i] = 0;
					else
						values[rsi_i][i] = 100f*dU/dD;
				}
			}
		}
	}
	public int getAdvCount()
	{
		return lines;
	}
	public int getAdvTend(int lineNo,TimeScale ts)
	{
		if(data!=null && size>0)
		{
			// A select of -1 means no selection, so the latest bar is used; the result is -1 for
			// falling, 1 for rising, and 0 for equal values or the first bar.
			int index=ts.select;
			if(index==-1)
				index=size-1;
			double cur=values[lineNo][index];
			if(index>0)
			{
				double last=values[lineNo][index-1];
				if(last>cur)
					return -1;
				else if(last<cur)
					return 1;
			}
		}
		return 0;
	}
	public String getAdvValue(int lineNo,TimeScale ts)
	{
		StringBuffer sb=new StringBuffer();
		// The label is the window length followed by the two-decimal value, for example
		// 26T:123.46.
		sb.append(duration[lineNo]);
		sb.append("T:");
		if(data!=null && size>0)
		{
			int index=ts.select;
			if(index==-1)
				index=size-1;
			double v=values[lineNo][index];
			sb.append(df_float.format(v));
		}
		return sb.toString();
	}
	
	public String getName()
	{
		return name;
	}
	public Param getParam()
	{
		return param;
	}
	
	public void measureValueScale(Layout footRl,Layout drawRl,TimeScale ts,ValueScale vs)
	{
		if(data==null)
			return;

		if(size>0)
		{
			int start=Math.max(0, ts.indexStart);
			// Scans only the visible bars: indexStart 10, width 300 and unitWidth 10 give indices
			// 10 to 41, capped at size−1.
			int end=Math.min(size-1, ts.indexStart+footRl.width/ts.unitWidth+1);

			vs.max=Double.MIN_VALUE;
			vs.min=Double.MAX_VALUE;
			for(int l=0;l<lines;l++)
			{
				for(int i=start;i<=end;i++)
				{
					vs.max=Math.max(vs.max, values[l][i]);
					vs.min=Math.min(vs.min, values[l][i]);
				}
			}
			if(vs.max==Double.MIN_VALUE)
				vs.max=100;
			if(vs.min==Double.MAX_VALUE)
				vs.min=0;
		}
	}
	public int measureValueScaleWidth()
	{
		paint.reset();
		paint.setTextSize(diagramTextSize);
		double max=0;
		for(int l=0;l<lines;l++)
		{
			for(int i=0;i<size;i++)
			{
				if(max<values[l][i]) max=values[l][i];
			}
		}
		int maxT= (int)(paint.measureText(df_float.format(max))+8);
		return maxT;
	}
	
	public Param newParam()
	{
		return new ParamAR();
	}
	public void onDataChange(ChartData cd,int lastSize)
	{
		if(cd instanceof TradeData)
		{
			data=(TradeData)cd;
			calculate();
		}
	}
	public void onDataInit(ChartData cd)
	{
		if(cd instanceof TradeData)
		{
			data=(TradeData)cd;
			calculate();
		}
	}
	public void onDrawChart(Canvas canvas,Layout drawRl,TimeScale ts,ValueScale vs)
	{
		paint.reset();
		paint.setColor(0xFF3A3A3A);

		//边框
		paint.setStyle(Paint.Style.STROKE);
		float w = drawRl.width-1;
		float h = drawRl.height-1;
		canvas.drawRect(0, 0, w,h, paint);
		//水平虚线
		paint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		// Splits the height into scaleLines+1 bands: a height of 201 with 4 lines gives steps of
		// 40, with dashes at 40, 80, 120 and 160.
		float scaleHight=(drawRl.height-1) / (scaleLines+1);
		float y;
		for (int i = 1; i <= scaleLines ; i++){
			y = scaleHight*i;
			canvas.drawLine(0, y, drawRl.width, y, paint);
		}

		if(data!=null)
		{
			if(size>0)
			{
				paint.reset();
				for(int i=0;i<lines;i++)
				{
					Render.drawLine(canvas, Render.getColor(i), drawRl.width, drawRl.height, ts, vs, values[i], duration[i]);
				}
				
				// select
				int sel = ts.select;
				if(sel != -1)
				{
					int relativeSel = sel - ts.indexStart;
					// Centres the marker in the selected bar's slot: relative index 3 with
					// unitWidth 10 puts it near x 34, inside the slot 30..39.
					float selectX  = (relativeSel * ts.unitWidth * 2 + ts.unitWidth -1)/2;
					paint.setColor(Constant.COLOR_INQUIRY);					
					paint.setStrokeWidth(Render.selectLineThickness);
					canvas.drawLine(selectX, 0, selectX, drawRl.height, paint);
				}
			}
		}
	}
	public void onDrawScale(Canvas canvas,Layout scaleRl,TimeScale ts,ValueScale vs)
	{
		if(data!=null)
		{
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, scaleRl, ts, vs, diagramTextSize, scaleLines, df_floatRound);
		}
	}
	
	public void setParam(Param p)
	{
		param=(ParamAR)p;
		// Fixes the line count at two; duration refers to the same array held by the parameter,
		// and values is rebuilt for the new lengths.
		lines=2;
		duration=param.values;
		calculate();
	}
	@Override
	public void setScaleLines(int lines)
	{
		scaleLines=lines;
	}
	
}
