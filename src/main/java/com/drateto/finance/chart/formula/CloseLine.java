/*
 * Draws closing prices from TradeData as a line chart, with a boxed dashed grid, labels for the
 * visible high and low, a line at the last close and a crosshair on the selected bar. onDataInit
 * rescans every close into max/min, and onDataChange only merges one new close into them.
 * measureValueScale sets the vertical range vs from the visible bars, and onDrawChart and
 * onDrawScale map prices to pixels with that range. The class takes no parameters, so setParam
 * only triggers a rescan, and it adds no legend entries.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Constant;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class CloseLine extends TechFormula
{
	public static String name = messageProperties.getProperty("FORMULA_NAME_CLOSE_LINE");
	/**
	 * Passed to Utility.drawText for every price label this class draws.
	 */
	public static final int LayerId = 4;

	private TradeData data = null;
	
	//消除過多的位數與小數點
    private DecimalFormat df_float = new DecimalFormat("0.00");
	
    //最小值,最大值
	private double max = 0;
	/**
	 * Extremes over the whole data set, unlike vs.max/vs.min which cover only the visible bars;
	 * measureValueScaleWidth sizes the scale from max.
	 */
	private double min = 0;
    
    //組內資料變動
    private int size;
    
	private Paint paint = new Paint();
	private int scaleLines = 3;
	
	/**
	 * 資料變動時, 重設極值
	 */
	private synchronized void calculate()
	{
		// Reset first so that with no data size stays 0 and every drawing method skips its
		// data-dependent part.
		size = 0;
		if(data != null)
		{
			size = data.size();
			max = data.getClose(0);
			min = data.getClose(0);

			// Starts at 1 because index 0 already seeded max and min.
			for(int i = 1; i < size; ++i)
			{
				double close = data.getClose(i);

				if(max < close)
					max = close;
				if(min > close)
					min = close;
			}
		}
	}
	
	//設定公式名稱
	public String getName()
	{
		return name;
	}
	
	public int getScaleLines()
	{
		return this.scaleLines;
	}

	public void measureValueScale(Layout main, Layout valueScale, TimeScale timeScale, ValueScale vs)
	{
		TextPaint paint = new TextPaint();//畫筆
		
		paint.setTextSize(diagramTextSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float textHeight = metrics.bottom-metrics.top;
		
		if(data != null && size > 0)
		{
			int i = Math.max(0, timeScale.indexStart);//找到i、j
			// The window runs from indexStart to one bar past what fits in main.width, so a partly
			// shown bar still counts, clamped to 0..size-1.
			int j = Math.min(size-1, timeScale.indexStart + main.width / timeScale.unitWidth + 1);

			vs.max = data.getClose(i);
			vs.min = data.getClose(i);

			while(++i <= j)
			{
				vs.max = Math.max(vs.max, data.getClose(i));//尋找出i、j當中的max及min
				vs.min = Math.min(vs.min, data.getClose(i));
			}

			double priceWidth = vs.max - vs.min;//此區間的收盤價距
			// Pads each end by one text height in price units: closes 100..110, height 200 and
			// textHeight 20 give 10*20/160 = 1.25, so the range 98.75..111.25 puts exactly 20 px
			// above the top close and below the bottom close for labels.
			double price = priceWidth*textHeight/(main.height-2*textHeight);

			vs.max = (vs.max + price);//拉大上界限與下界限
			vs.min = (vs.min - price);
		}
	}
	
	public int measureValueScaleWidth()
	{
		paint.reset();
		paint.setTextSize(diagramTextSize);
		String str_diagram = df_float.format(max);
		
		// Adds 8 px of margin to the width of the formatted all-time high.
		return (int)(paint.measureText(str_diagram)+8);
	}

	public void onDataChange(ChartData data, int start)
	{
		if(data == null)
		{
			this.data = null;
			calculate();
		}
		else if(data instanceof TradeData)
		{
			// Extremes only widen here, since just the close at start is merged; a shrinking or
			// rewritten series needs onDataInit for a full rescan.
			if(this.data != data)
			{
				this.data = (TradeData)data;
			}

			double close = this.data.getClose(start);
			if(max < close)
				max = close;
			if(min > close)
				min = close;
			this.size = this.data.size();
		}
	}

	public void onDataInit(ChartData data)
	{
		if(data == null)
		{
			this.data = null;
			calculate();
		}
		else if(data instanceof TradeData)
		{
			this.data = (TradeData)data;
			calculate();
		}
	}

	public void onDrawChart(Canvas canvas, Layout main, TimeScale timeScale, ValueScale vs)
	{
		paint.reset();
		
		paint.setColor(-12961222);
		paint.setStyle(Paint.Style.STROKE);//畫範圍用的lation
		canvas.drawRect(0,0,main.width-1,main.height-1,paint);
		
		paint.setPathEffect(new DashPathEffect(new float[] {2,2}, 0));//畫每一格與每一格
		float step = (main.height-1) / (scaleLines+1);
		float y = 0;
		for(int line=1;line<=scaleLines;line++){
			y = step*line;//每一格的y
			canvas.drawLine(0,y,main.width,y,paint);//畫出每一條格線
		}
		
		if(data != null && size > 0)//畫出收盤線
		{
			paint.reset();
			paint.setTextSize(diagramTextSize);//Diagram plot_right_label 字體大小

			double priceScale = main.height/(vs.max-vs.min);

			// Starts one bar left of the window so the first segment enters from the left edge
			// instead of starting at the first visible bar.
			int i = Math.max(0,timeScale.indexStart-1);//找到i、j
			int j = Math.min(this.size-1, timeScale.indexStart + main.width / timeScale.unitWidth + 1);
			
			int x = 0;
			float startX = 0, startY = 0;
			float endX = 0, endY = 0;
			
			//設定close收盤價
			while(i <= j)
			{
				// Centre of the bar's cell: unitWidth 10 and i-indexStart 2 give (20+30-1)/2 =
				// 24.5.
				endX = (timeScale.unitWidth*(i-timeScale.indexStart)+timeScale.unitWidth*(i+1-timeScale.indexStart)-1)/2.0F;//每一單位的x
				endY = (float)(main.height-(data.getClose(i)-vs.min)*priceScale);//每一單位的y(price)
				
				// The first bar drawn has no previous point; startX and startY hold the previous
				// bar's position only after the first pass.
				if(i > Math.max(0,timeScale.indexStart-1))
				{
					// Y grows downward, so a smaller endY means the close rose: rising segments
					// are red, falling ones green, flat ones white.
					if(startY > endY)
					{
						paint.setColor(Color.RED);
					}
					else
					if(startY < endY)
					{
						paint.setColor(Color.GREEN);
					}
					else
					{
						paint.setColor(Color.WHITE);
					}
					
					canvas.drawLine(startX,startY,endX,endY,paint);
				}
				i++;
				
				// The current point becomes the start of the next segment.
				startX = endX;
				startY = endY;
			}
			//畫出最大，最小值
			i = Math.max(0, timeScale.indexStart);
			j = Math.min(this.size-1, timeScale.indexStart + main.width / timeScale.unitWidth + 1);

			//最大,最小價
			double max = -Double.MAX_VALUE;
			double min = Double.MAX_VALUE;
			int maxIndex = 0;
			int minIndex = 0;
			
			while(i <= j)
			{
				double cls = data.getClose(i);
				x = timeScale.unitWidth*(i-timeScale.indexStart)+(timeScale.unitWidth-1)/2;//每一單位的x
				
				if(max < cls)
				{
					max = cls;
					// Holds the pixel x of the bar, not its data index, since drawText needs a
					// position.
					maxIndex = x;//紀錄最大值的x
				}

				if(min > cls)
				{
					min = cls;
					minIndex = x;//紀錄最小值的x
				}
				
				i++;
			}
			
			//畫出最大,最小值及箭頭
			Rect bounds = new Rect(main.left, main.top, main.width, main.height);
			// The high label hangs from the top edge above its bar and the low label sits on the
			// bottom edge under its bar.
			Utility.drawText(canvas,paint,LayerId,Color.RED,0,df_float.format(max),Utility.ALIGN_H_CENTER,maxIndex,Utility.ALIGN_V_TOP,0,bounds,null);
			Utility.drawText(canvas,paint,LayerId,Color.GREEN,0,df_float.format(min),Utility.ALIGN_H_CENTER,minIndex,Utility.ALIGN_V_BOTTOM,main.height,bounds,null);
			
			//最新收盤價的水平線
			
			double lastScale = main.height/(vs.max-vs.min);
			
			// Uses the last bar even when it is scrolled off screen; the line always spans the
			// full width.
			i = size-1;
			x = (timeScale.unitWidth*(i-timeScale.indexStart)+timeScale.unitWidth*(i+1-timeScale.indexStart)-1)/2;//每一單位的x
			double lastData = data.getClose(i);
			int y_last = (int)(main.height-(lastData-vs.min)*lastScale);

			paint.setColor(Constant.COLOR_LAST);//close
		    canvas.drawLine(0, y_last, main.width, y_last, paint);
						
			//選取線
			i = timeScale.select;
			// A select of -1 means no bar is chosen; otherwise a horizontal and a vertical line
			// cross at that bar's close.
			if(i != -1)
			{
				x = (timeScale.unitWidth*(i-timeScale.indexStart)+timeScale.unitWidth*(i+1-timeScale.indexStart)-1)/2;//每一單位的x
				double cls = data.getClose(i);
				y = (int)(main.height-(cls-vs.min)*lastScale);
				
				paint.setColor(Constant.COLOR_INQUIRY);
				paint.setStrokeWidth(Render.selectLineThickness);
    		    canvas.drawLine(0, y, main.width, y, paint);
    		    canvas.drawLine(x, 0, x, main.height, paint);
			}
		}
	}
	
	public void onDrawScale(Canvas canvas, Layout valueScale, TimeScale timeScale, ValueScale vs) {
		if(data != null) {
			// Grid values are drawn first so the close tags painted afterwards lie on top of them.
			Render.onDrawScale(canvas, valueScale, timeScale, vs, diagramTextSize, scaleLines, df_float);
			TextPaint paint = new TextPaint();
	
			paint.setTextSize(diagramTextSize);
			if(size > 0) {
				double priceScale = valueScale.height/(vs.max-vs.min);
	
				if(data != null) {
					String str_close = "";
					double lastClose = 0;
					Rect[] marks = null;
					int y_last = 0;
					lastClose = data.getClose(size-1);
					str_close = df_float.format(lastClose);
					y_last = (int)(valueScale.height-(lastClose-vs.min)*priceScale);
					marks = new Rect[]{new Rect(0,-1,valueScale.width,-2), new Rect(0,valueScale.height+1,valueScale.width,valueScale.height+2)};
					Utility.drawText(canvas, paint, LayerId, Color.BLACK, -4671304, str_close, Utility.ALIGN_H_RIGHT, valueScale.width, Utility.ALIGN_V_CENTER, y_last, getBounds(valueScale), marks, Utility.widthValueScale, true);
					
					// The selected-bar tag is drawn after the last-close tag, so it covers it
					// where they overlap.
					int select = timeScale.select;
					if(select != -1) {
						str_close = "";
						lastClose = 0;
						y_last = 0;
						lastClose = data.getClose(select);
						str_close = df_float.format(lastClose);
						y_last = (int)(valueScale.height-(lastClose-vs.min)*priceScale);
						Utility.drawText(canvas, paint, LayerId, Color.BLACK, -18944, str_close, Utility.ALIGN_H_RIGHT, valueScale.width, Utility.ALIGN_V_CENTER, y_last, getBounds(valueScale), null, Utility.widthValueScale, true);						
					}
				}
			}
		}
	}

	public void setDigitShown(int digitShown)
	{
		// Builds the format from the digit count: 3 gives "0.000", 0 gives "0", and any negative
		// count falls back to "0.00".
		this.digitShown = digitShown;
		if(this.digitShown == 0) {
			this.df_float = new DecimalFormat("0");
		} else if(this.digitShown > 0) {
			String str = "0.";
			for(int i=0;i<this.digitShown;i++) {
				str += "0";
			}
			this.df_float = new DecimalFormat(str);
		} else {
			this.df_float = new DecimalFormat("0.00");
		}
	}
	
	/**
	 * The argument is ignored; the call only rescans the extremes.
	 */
	public void setParam(Param param)
	{
		calculate();
	}
	
	public void setScaleLines(int scaleLines)
	{
		this.scaleLines = scaleLines;
	}

	/* (non-Javadoc)
	 * @see com.drateto.finance.chart.formula.TechFormula#getAdvCount()
	 */
	@Override
	public int getAdvCount() {
		// No legend entries, so the tend and value lookups below return neutral values.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.drateto.finance.chart.formula.TechFormula#getAdvTend(int, com.drateto.finance.chart.TimeScale)
	 */
	@Override
	public int getAdvTend(int index, TimeScale timeScale) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.drateto.finance.chart.formula.TechFormula#getAdvValue(int, com.drateto.finance.chart.TimeScale)
	 */
	@Override
	public String getAdvValue(int index, TimeScale timeScale) {
		return "";
	}

	/**
	 * @see com.drateto.finance.chart.formula.TechFormula#getParam()
	 */
	public Param getParam()
	{
		// This formula has no parameters to read or create.
		return null;
	}
	
	/**
	 * @see com.drateto.finance.chart.formula.TechFormula#newParam()
	 */
	public Param newParam()
	{
		return null;
	}
}
