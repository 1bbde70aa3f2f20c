/*
 * Computes the BBI line, the mean of four simple moving averages of closing prices, and draws it
 * in a framed panel with dashed grid lines, a value axis and a selection marker. calculate
 * recomputes the whole series whenever setParam, onDataInit or onDataChange runs, and the other
 * methods only read the values array it fills. duration comes from the parameter object, so
 * setParam must run before data arrives, and the constructor makes sure of that. Until data is
 * set, size stays 0 and the readout and drawing methods skip their data work.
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

public class BBI extends TechFormula
{
	public static final int LayerId = 211;
	public static String name = "BBI";
	private ParamBBI param; //參數
	private TradeData data = null; //外部資料
	/**
	 * One BBI value per bar, indexed like the trade data; entries before the longest period minus
	 * one stay 0.
	 */
	private double values[]; //加權後的數值
	/**
	 * Refers to the parameter's values array itself, as assigned in setParam; four periods are
	 * read from it.
	 */
	private int duration[]; //BBI的計算天數(4群組)
	private int size; //外部資料的大小
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat df_floatRound = new DecimalFormat("0.00");
	/**
	 * Number of readouts that getAdvCount reports; BBI has a single line.
	 */
	private int lines = 1;
	private Paint paint = new Paint();
	/**
	 * Count of dashed horizontal grid lines inside the panel; setScaleLines replaces it.
	 */
	private int scaleLines = 4;
	
	public BBI()
	{
		this.setParam(new ParamBBI());
	}
	
	//計算BBI
	synchronized private void calculate()
	{
		// Reset first so that, with no data, readers see an empty series rather than a stale size.
		size = 0;
		
		//假如有外部資料才進行計算
		if (this.data != null)
		{
			this.size = this.data.size();
			// A new array on each run, so its length always matches size and values from earlier
			// data are dropped.
			values = new double[this.size];
			
			//相加各日的平均值(4群組)
			float weights[] = new float[4];
			
			//找最大的那個天期當作計算的開始
			int start = Math.max(0, Math.max(Math.max(duration[0], duration[1]), Math.max(duration[2], duration[3])) - 1);
			
			//計算各日的BBI(4群組取平均)
			for (int i = start; i < this.size; i++)
			{
				//重置相加各日的平均值
				weights[0] = 0;
				weights[1] = 0;
				weights[2] = 0;
				weights[3] = 0;
				
				//先計算各日的平均值
				if (i >= duration[0] - 1)
					for (int j = i; j > i - duration[0]; j--)
						weights[0] += this.data.getClose(j);
				
				// Calculation starts at the longest period, so all four averages are filled
				// before dividing by 4.
				weights[0] /= duration[0];
				
				if (i >= duration[1] - 1)
					for (int j = i; j > i - duration[1]; j--)
						weights[1] += this.data.getClose(j);
				
				weights[1] /= duration[1];
				
				if (i >= duration[2] - 1)
					for (int j = i; j > i - duration[2]; j--)
						weights[2] += this.data.getClose(j);
				
				weights[2] /= duration[2];
				
				if (i >= duration[3] - 1)
					for (int j = i; j > i - duration[3]; j--)
						weights[3] += this.data.getClose(j);
				
				weights[3] /= duration[3];
				
				// Example: with periods 3, 6, 12 and 24 the loop starts at index 23, and averages
				// of 10, 11, 12 and 13 there store 46 / 4 = 11.5.
				values[i] = (weights[0] + weights[1] + weights[2] + weights[3]) / 4;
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
		
		// select is the bar chosen on the time axis; -1 means none, and the last bar is used
		// instead.
		int select = x.select;
		
		//假如沒有選取資料	
		if (select == -1)
			select = this.size - 1;
		
		double currAdv = values[select]; //抓登入報價時選取的技術指標值
		
		if (select > 0)
		{
			double prevAdv = values[select - 1]; //抓登入報價前一天的技術指標值
			// Bars before the first computed index hold 0, so the first real value, if positive,
			// reads as rising against its predecessor.
			return (prevAdv > currAdv) ? -1 : ((prevAdv < currAdv) ? 1 : 0);
		}
		
		return 0;
	}
	
	//取得第幾個技術指標的值
	@Override
	public String getAdvValue(int i, TimeScale x)
	{
		StringBuffer data = new StringBuffer();
		data.append("BBI");
		data.append(":");
		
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
		
		double currAdv = values[select]; //抓登入報價時選取的技術指標值
		// Two decimals, e.g. 11.5 gives "BBI:11.50"; with no data only the "BBI:" label is
		// returned.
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
				// The window starts at the later of the left edge and the first computed bar, and
				// ends one bar past what fits in the width, capped at the final bar.
				int start = Math.max(Math.max(0, d.indexStart), Math.max(Math.max(duration[0], duration[1]), Math.max(duration[2], duration[3])) - 1);
				int end = Math.min(this.size - 1, d.indexStart + container.width / d.unitWidth + 1);
				// Double.MIN_VALUE is the smallest positive double, so an empty window, or one
				// with no value above it, leaves max there and it falls back to 100 below.
				v.max = Double.MIN_VALUE;
				v.min = Double.MAX_VALUE;

				for (int i = start; i <= end; i++)
				{
					v.max = Math.max(v.max, values[i]);
					v.min = Math.min(v.min, values[i]);
				}

				if (v.max == Double.MIN_VALUE)
					v.max = 100;
				
				if (v.min == Double.MAX_VALUE)
					v.min = 0;
			}
	}
	
	@Override
	public int measureValueScaleWidth()
	{
		paint.reset();
		paint.setTextSize(diagramTextSize);
		double value = 0;
		
		// Scans every bar, not only the visible ones, for the widest label; value starts at 0 and
		// 8 pixels of padding are added to the text width.
		for (int i = 0; i < size; i++)
			if (value < values[i])
				value = values[i];
		
		return (int)(paint.measureText(df_float.format(value)) + 8);
	}
	
	@Override
	public Param newParam()
	{
		return new ParamBBI();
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
		
		// The spacing splits the height into scaleLines + 1 bands; 4 lines in a height of 101 fall
		// at 20, 40, 60 and 80.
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
				//找最大的那個天期當作計算的開始
				int start = Math.max(Math.max(duration[0], duration[1]), Math.max(duration[2], duration[3]));
				//畫線
				Render.drawLine(canvas, Render.getColor(0), container.width, container.height, d, v, values, start);
				int select = d.select;
				
				//假如有選取資料，則畫出選取線
				if (select != -1)
				{
					// Converts the absolute index into an offset from the first visible bar, then
					// takes the middle of its slot; offset 3 with unit width 10 gives (60 + 9) /
					// 2, inside the slot from 30 to 39.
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
			// The rounding mode is set on every call, before the formatter goes to Render for the
			// axis labels.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, container, d, v, diagramTextSize, scaleLines, df_floatRound);
		}
	}
	
	@Override
	public void setParam(Param param)
	{
		// Any other Param subtype fails this cast with a ClassCastException.
		this.param = (ParamBBI) param;
		this.duration = this.param.values;
		// Recomputes at once so the series uses the new periods; before data is set this only
		// zeroes size.
		this.calculate();
	}
	
	@Override
	public void setScaleLines(int scaleLines)
	{
		this.scaleLines = scaleLines;
	}
}
