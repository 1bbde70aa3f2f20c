/*
 * Computes Bollinger bands over closing prices (mean, upper band, lower band and the standard
 * deviation) and draws the three lines with a marker under the first bar of the latest averaging
 * window. Values are filled lazily: readers call calculate for each index they need, and
 * isCalculate records which indices are done. reset runs from setParam, onDataInit and
 * onDataChange; it reallocates both arrays and so discards every cached value. Before data arrives
 * the arrays are not allocated and size is 0, and callers check size before indexing.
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

public class BBand extends TechFormula
{
	public static final int LayerId = 102;
	public static String name = "BBand";
	private ParamBBand param; // 參數
	private TradeData data = null; // 外部資料
	private double value[][]; // 各日的布林通道（0：平均，1：上界，2：下界，3：標準差）
	private int duration; // 布林通道的平均天數
	private int size; // 外部資料的大小
	private DecimalFormat df_int = new DecimalFormat("0");
	private boolean isCalculate[]; // value陣列，哪些索引値有被算過
	public static String up = TechFormula.messageProperties.getProperty("UP");
	public static String down = TechFormula.messageProperties.getProperty("DOWN");
	Paint linePaint = new Paint();
	
	public BBand()
	{
		this.setParam(new ParamBBand());
	}
	
	// 計算各日的布林通道
	private void calculate(int index)
	{
		// Negative indices are ignored, because onDrawChart starts one bar left of the window and
		// that can be -1.
		if (index < 0)
			return;
		
		if (isCalculate[index] == true)
			return;
		
		// Bars before the first full window are marked done but keep 0 in every row.
		if (index >= duration - 1)
		{
			double total = 0; // 所有天收盤價相加的結果

			double total2 = 0; // 所有天收盤價平方和相加的結果

			for (int i = 0; i < duration; i++)
			{
				double close = data.getClose(index - i);
				total += close;
				total2 += Math.pow(close, 2);
			}

			value[0][index] = total / duration; // 平均
			// Population deviation from the mean of squares minus the squared mean, clamped at 0
			// so rounding cannot make the root negative; closes 10, 12 and 14 give mean 12 and
			// 440/3 - 144 ≈ 2.67, so the deviation is ≈ 1.63.
			value[3][index] = Math.sqrt(Math.max(0, (total2 / duration) - Math.pow(value[0][index], 2))); // 標準差
			// Upper and lower widths use separate multipliers, k[0] and k[1]; with both at 2 the
			// example gives about 15.27 and 8.73.
			value[1][index] = value[0][index] + param.k[0] * value[3][index];
			value[2][index] = value[0][index] - param.k[1] * value[3][index];
		}
		
		isCalculate[index] = true;
	}
	
	private void reset()
	{
		size = 0;
		
		if (data != null)
		{
			size = data.size();
			value = new double[4][size];
			isCalculate = new boolean[size];
		}
	}
	
	// 取得這次繪圖共有幾個技術指標
	@Override
	public int getAdvCount()
	{
		return 3;
	}
	
	// 取得第幾個技術指標的上漲/下跌趨勢
	// -1表示下跌, 1表示上漲, 0表示持平
	@Override
	public int getAdvTend(int i, TimeScale x)
	{
		if (data != null && size > 0)
		{
			int select = x.select;
			if (select == -1) select = size - 1;
			// Row i is 0 for the mean, 1 for upper and 2 for lower; this bar and the previous one
			// are both computed on demand before they are compared.
			calculate(select);
			double currAdv = value[i][select];
			if (select > 0)
			{
				calculate(select - 1);
				double prevAdv = value[i][select - 1];
				return (prevAdv > currAdv) ? -1 : ((prevAdv < currAdv) ? 1 : 0);
			}
		}
		return 0;
	}
	
	// 取得第幾個技術指標的値
	@Override
	public String getAdvValue(int i, TimeScale x)
	{
		StringBuffer data = new StringBuffer();
		
		switch (i)
		{
			case 0 :
				data.append(duration + "T:");
				break;
			
			case 1 :
				data.append(up + ":");
				break;
			
			case 2 :
				data.append(down + ":");
				break;
		}
		
		if (this.data != null && size > 0)
		{
			int select = x.select;
			if (select == -1) select = size - 1;
			calculate(select);
			double currAdv = value[i][select]; // 抓登入報價時選取的技術指標値
			// Values of 10000 or more are shown without decimals; smaller ones use the inherited
			// valueFormat.
			if (currAdv < 10000)
				data.append(valueFormat.format(currAdv));
			else
				data.append(df_int.format(currAdv));
		}
		return data.toString();
	}

	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public Param getParam()
	{
		return param;
	}

	@Override
	public void measureValueScale(Layout container, Layout margin, TimeScale d, ValueScale v)
	{
		// This only widens the bounds already in v, so the range covers whatever other layers set
		// as well as the three bands over the visible bars from index duration on.
		if (data != null && size > 0)
			for (int i = 0; i < 3; i++)
			{
				int start = Math.max(duration, d.indexStart);
				int end = Math.min(size - 1, d.indexStart + container.width / d.unitWidth + 1);
				for (int j = start; j <= end; j++)
				{
					calculate(j);
					v.max = Math.max(v.max, value[i][j]);
					v.min = Math.min(v.min, value[i][j]);
				}
			}
	}
	
	@Override
	public int measureValueScaleWidth()
	{
		// Draws no value axis of its own, so it asks for no width, and onDrawScale is empty.
		return 0;
	}
	
	@Override
	public Param newParam()
	{
		return new ParamBBand();
	}

	@Override
	public void onDataChange(ChartData data, int flag)
	{
		if (data instanceof TradeData)
		{
			this.data = (TradeData) data;
			reset();
		}
	}

	@Override
	public void onDataInit(ChartData data)
	{
		if (data instanceof TradeData)
		{
			this.data = (TradeData) data;
			reset();
		}
	}
	
	@Override
	public void onDrawChart(Canvas canvas, Layout container, TimeScale d, ValueScale v)
	{
		if (data != null && size > 0)
		{
			int end = Math.min(size - 1, d.indexStart + container.width / d.unitWidth + 1);
			for (int i = d.indexStart - 1; i <= end; i++)
				calculate(i);
			
			linePaint.reset();
			linePaint.setStrokeWidth(2);			
			Render.drawLine(canvas, Render.getColor(0), container.width, container.height, d, v, value[0], duration);
			Render.drawLine(canvas, Render.getColor(1), container.width, container.height, d, v, value[1], duration);
			Render.drawLine(canvas, Render.getColor(2), container.width, container.height, d, v, value[2], duration);
			
			// cur is the first bar of the last duration-bar window, relative to the left edge;
			// size 100, duration 20 and indexStart 60 give 20, and with unit width 10 the marker
			// spans x 200 to 209 and peaks at 204.5, five pixels above the bottom.
			int cur = (size -1 - duration + 1) - d.indexStart;
			
			// 在最後一個計算區間的起點畫出標記
			float x1 = cur * d.unitWidth;
			float x2 = ((cur + 1) * d.unitWidth) - 1;
			float x3 = (x1 + x2) / 2;
			float y2 = container.height;
			float y1 = y2 - (d.unitWidth / 2);
			
			linePaint.setColor(Render.getColor(1));
			canvas.drawLine(x1, y2, x3, y1, linePaint);
			canvas.drawLine(x2, y2, x3, y1, linePaint);
		}
	}
	
	@Override
	public void onDrawScale(Canvas canvas, Layout container, TimeScale d, ValueScale v)
	{
	}
	
	@Override
	public void setParam(Param param)
	{
		this.param = (ParamBBand) param;
		this.duration = this.param.duration;
		// Cached values depend on the period and the multipliers, so they are discarded here.
		this.reset();
	}
}
