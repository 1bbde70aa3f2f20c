/*
 * Computes three BIAS lines, each the percentage gap between a close and its simple moving average
 * over one of three periods. It draws them in a framed, dashed-grid panel with a selection marker
 * and a value axis symmetric about zero. calculate fills every series whenever setParam,
 * onDataInit or onDataChange runs, and the readers only index into values. measureValueScale
 * stores the symmetric bounds in the inherited middleBound and upperBound, and
 * measureValueScaleWidth reads them later, so the scale must be measured before its width is
 * requested.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BIAS extends TechFormula
{
	public static final int LayerId = 206;
	public static String name = "BIAS"; //技術指標的名稱
	private ParamBIAS param; //參數
	private TradeData data = null; //外部資料
	/**
	 * Row n holds the bias for period duration[n]; bars before duration[n] - 1 stay 0.
	 */
	private double values[][]; //加權後的數值
	private int duration[]; //BIAS的計算天數(三群組)
	private int size; //外部資料的大小
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat df_floatRound = new DecimalFormat("0.00");
	/**
	 * Stays 0 until setParam sets it to 3, so before then getAdvCount reports no readouts and the
	 * scale and draw loops skip every line.
	 */
	private int lines = 0;
	private Paint paint = new Paint();
	private int scaleLines = 4;
	
	public BIAS()
	{
		this.setParam(new ParamBIAS());
	}
	
	//計算BIAS
	synchronized private void calculate()
	{
		size = 0;
		
		//假如有外部資料才進行計算
		if (this.data != null)
		{
			this.size = this.data.size();
			// Three rows are allocated, one per period read from duration.
			values = new double[3][this.size];
			
			//計算三群組的BIAS
			for (int n = 0; n < duration.length; n++)
				//決計算的開始
				for (int i = duration[n] - 1; i < this.size; i++)
				{
					// The sum is kept in float, and so is the average below.
					float total = 0; //所有天股價相加的結果
					
					//計算從i日將前duration天的股價
					for (int j = i; j > i - duration[n]; j--)
						total += this.data.getClose(j);
					
					float average = total / duration[n];
					
					// A zero average gives 0 rather than a division by zero.
					if (average == 0)
						values[n][i] = 0;
					else
						values[n][i] = ((this.data.getClose(i) - average) * 100) / average;
				}
		}
	}
	
	//取得這次繪圖共有幾個技術指標
	@Override
	public int getAdvCount()
	{
		return this.lines;
	}
	
	//取得第幾個技術指標的上漲/下跌趨勢
	//-1表示下跌, 1表示上漲, 0表示持平
	@Override
	public int getAdvTend(int i, TimeScale x)
	{
		//假如還沒有外部資料
		if (this.data == null)
			return 0;
		
		//假如資料長度為0
		if (this.size <= 0)
			return 0;
		
		int select = x.select;
		
		//假如沒有選取資料
		if (select == -1)
			select = this.size - 1;
		
		// Values are precomputed, so this only reads row i at the selected bar and the bar before
		// it.
		double currAdv = values[i][select]; //抓登入報價時選取的技術指標值
		
		if (select > 0)
		{
			double prevAdv = values[i][select - 1]; //抓登入報價前一天的技術指標值
			return (prevAdv > currAdv) ? -1 : ((prevAdv < currAdv) ? 1 : 0);
		}
		
		return 0;
	}
	
	//取得第幾個技術指標的值
	@Override
	public String getAdvValue(int i, TimeScale x)
	{
		StringBuffer data = new StringBuffer();
		// The label is the period followed by T, e.g. "6T:1.25" for a period of 6.
		data.append(duration[i]);
		data.append("T:");
		//假如還沒有外部資料
		if (this.data == null)
			return data.toString();
		
		//假如資料長度為0
		if (this.size <= 0)
			return data.toString();
		
		int select = x.select;
		
		//假如沒有選取資料	
		if (select == -1)
			select = this.size - 1;
		
		double currAdv = values[i][select]; //抓登入報價時選取的技術指標值
		data.append(df_float.format(currAdv));
		return data.toString();
	}
	
	//取得技術指標的名稱
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public Param getParam()
	{
		return this.param;
	}

	//設定Y軸的上下界
	@Override
	public void measureValueScale(Layout container, Layout margin, TimeScale d, ValueScale v)
	{
		if (data != null)
			if (this.size > 0)
			{
				// The window starts at the left edge even where bars before a full period still
				// hold 0, so those zeros count toward the range.
				int start = Math.max(0, d.indexStart);
				int end = Math.min(this.size - 1, d.indexStart + container.width / d.unitWidth + 1);
				v.max = -Double.MAX_VALUE;
				v.min = Double.MAX_VALUE;
				
				for (int i = 0; i < this.lines; i++)
					for (int j = start; j <= end; j++)
					{
						v.max = Math.max(v.max, values[i][j]);
						v.min = Math.min(v.min, values[i][j]);
					}
				
				// -Double.MAX_VALUE remains only when no value was visited, so max then
				// falls back to 99.
				if (v.max == -Double.MAX_VALUE)
					v.max = 99;
				
				if (v.min == Double.MAX_VALUE)
					v.min = 0;
				
				// Mirrors the larger magnitude to both sides so zero sits in the middle; min -3
				// and max 8 become -8 and 8, and the fallback 0 and 99 becomes -99 and 99.
				if (Math.abs(v.min) > Math.abs(v.max))
				{
					v.min = Math.abs(v.min) * -1;
					v.max = Math.abs(v.min);
				}
				else
				{
					v.min = Math.abs(v.max) * -1;
					v.max = Math.abs(v.max);
				}
				
				// middleBound receives the positive bound and upperBound the negative one;
				// measureValueScaleWidth measures the labels for both.
				middleBound = v.max;
				upperBound = v.min;
			}
	}
	
	@Override
	public int measureValueScaleWidth()
	{
		paint.reset();
		paint.setTextSize(diagramTextSize);
		int w1 = (int)(paint.measureText(df_float.format(middleBound)) + 8);
		int w2 = (int)(paint.measureText(df_float.format(upperBound)) + 8);
		// Takes the wider of the two formatted bounds plus 8 pixels, so the minus sign on the
		// negative label is included.
		return Math.max(w1, w2);
	}
	
	@Override
	public Param newParam()
	{
		return new ParamBIAS();
	}

	@Override
	public void onDataChange(ChartData data, int flag)
	{
		if (data instanceof TradeData)
		{
			this.data = (TradeData) data;
			this.calculate();
		}
	}

	@Override
	public void onDataInit(ChartData data)
	{
		if (data instanceof TradeData)
		{
			this.data = (TradeData) data;
			this.calculate();
		}
	}
	
	@Override
	public void onDrawChart(Canvas canvas, Layout container, TimeScale d, ValueScale v)
	{
		paint.reset();
		paint.setColor(0xff3a3a3a);
		paint.setStyle(Paint.Style.STROKE);
		//畫矩形
		canvas.drawRect(0, 0, container.width - 1, container.height - 1, paint);
		//虛線
		paint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
		//間隔距離
		float x = (container.height - 1) / (scaleLines + 1);
		
		for (int i = 1; i <= scaleLines; i++)
		{
			float y = x * i;
			//畫橫線(虛線)
			canvas.drawLine(0, y, container.width, y, paint);
		}
		
		if (data != null)
			if (this.size > 0)
			{
				paint.reset();
				
				//畫三條線
				for (int i = 0; i < this.lines; i++)
					Render.drawLine(canvas, Render.getColor(i), container.width, container.height, d, v, values[i], duration[i]);
				
				int select = d.select;
				
				//假如有選取資料，則畫出選取線
				if (select != -1)
				{
					// Converts the selection to an offset from the first visible bar and centres
					// the line in that bar's slot, as in BBI.
					select -= d.indexStart;
					float x1 = (select * 2 * d.unitWidth + d.unitWidth - 1) / 2;
					float y1 = 0;
					float x2 = x1;
					float y2 = container.height;
					paint.setColor(0xffffb600);
					paint.setStrokeWidth(Render.selectLineThickness);
					canvas.drawLine(x1, y1, x2, y2, paint);
				}
			}
	}
	
	@Override
	public void onDrawScale(Canvas canvas, Layout container, TimeScale d, ValueScale v)
	{
		if (data != null)
		{
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, container, d, v, diagramTextSize, scaleLines, df_floatRound);
		}
	}
	
	@Override
	public void setParam(Param param)
	{
		this.param = (ParamBIAS) param;
		// All three lines are enabled from here; duration refers to the parameter's array rather
		// than a copy.
		this.lines = 3;
		this.duration = this.param.values;
		// Recomputes immediately; in the constructor no data exists yet, so this only resets size
		// to 0.
		this.calculate();
	}
	
	@Override
	public void setScaleLines(int scaleLines)
	{
		this.scaleLines = scaleLines;
	}
}
