/*
 * Computes the Directional Movement Index from TradeData highs, lows and closes as three lines,
 * +DI, -DI and ADX, kept in values, and draws them with a grid, a selection line and a value
 * scale. The constructor and setParam fix duration and then recompute, while onDataInit and
 * onDataChange replace the data and rebuild the whole table. measureValueScale takes the range of
 * all three lines over the visible bars into vs and copies it to middleBound and upperBound for
 * measureValueScaleWidth. The legend methods report each line for the selected bar, or the last
 * one when nothing is selected.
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

public class DMI extends TechFormula
{
	public static String name = "DMI";
	public static final int LayerId = 205;
	
	private TradeData data = null;

	private ParamDMI param;

	//計算週期
	private int duration;

	//消除過多的位數與小數點: +DMI,-DMI,ADX
	private DecimalFormat df_float = new DecimalFormat("0.00");
	private DecimalFormat df_floatRound = new DecimalFormat("0.00");
	
	//lines: +DMI,-DMI,ADX
	private int lines = 3;
	
	//組內資料變動
	private int size;
	/**
	 * Rows are +DI, -DI and ADX, one column per bar; columns before the seed stay 0 (DI before
	 * duration, ADX before 2*duration).
	 */
	private double[][] values;// +DMI,-DMI,ADX
	
	private Paint paint = new Paint();
	private int scaleLines = 4;

	public DMI()
	{
		// Setting a default parameter here means duration is known before any data arrives.
		setParam(new ParamDMI());	
	}

	/**
	 * 資料變動時, 重設極值
	 */
	private synchronized void calculate()
	{
		size = 0;
		if(data != null)
		{
			size = data.size();
			values = new double[3][size];//運算+DMI,-DMI,ADX
			double[] computeValue = new double[3];
			double priceVar = 0;
			computeValue[0] = 0;
			computeValue[1] = 0;
			computeValue[2] = 0;
			double[] dx = new double[2];
			dx[0] = 0;
			dx[1] = 0;
			// With duration 14, DI values start at bar 14 and ADX at bar 28; each step reads bar
			// i-1, so the seed needs bars 0..duration.
			for(int i = duration ; i < size ; i++) {
				
				if(i==duration) {  //起始運算
					
					computeValue[0] = 0;
					computeValue[1] = 0;
					computeValue[2] = 0;
					
					for(int k = i ; k > i - duration ; k-- ) {
						
						// True range is the largest of high-low, high-previous close and previous
						// close-low, never below 0.
						priceVar = (data.getHi(k)-data.getLow(k)) > 0?(data.getHi(k)-data.getLow(k)):0;						
						// The seed range uses the previous close at k-1, as later bars use the
						// previous close at i-1.
						priceVar = (data.getHi(k)-data.getClose(k-1)) > priceVar?(data.getHi(k)-data.getClose(k-1)):priceVar;
						priceVar = (data.getClose(k-1)-data.getLow(k)) > priceVar?(data.getClose(k-1)-data.getLow(k)):priceVar;
						
						computeValue[0] += priceVar;
						
						// Up-move counts as +DM only when it is positive and larger than the
						// down-move; the -DM test mirrors this, so on a tie neither side gets the
						// move.
						if((data.getHi(k)-data.getHi(k-1))>0 && (data.getHi(k)-data.getHi(k-1)) > (data.getLow(k-1)-data.getLow(k))) {
							
							computeValue[1] = computeValue[1] + (data.getHi(k)-data.getHi(k-1));
							
						}	
						
						if((data.getLow(k-1)-data.getLow(k)) > 0 && (data.getHi(k)-data.getHi(k-1)) < (data.getLow(k-1)-data.getLow(k))) {
							
							computeValue[2] = computeValue[2] + (data.getLow(k-1)-data.getLow(k)); 
							
						}
										
					}
					
					//+DMI,-DMI運算
					computeValue[0] = computeValue[0]/duration;
					computeValue[1] = computeValue[1]/duration;
					computeValue[2] = computeValue[2]/duration;
					
					// A zero average range, such as flat prices, gives DI values of 0 here.
					values[0][i] = computeValue[0] > 0 ? computeValue[1]*100/computeValue[0] : 0;
					values[1][i] = computeValue[0] > 0 ? computeValue[2]*100/computeValue[0] : 0;
					
				} else {
					
					priceVar = (data.getHi(i)-data.getLow(i)) > 0?(data.getHi(i)-data.getLow(i)):0;
					priceVar = (data.getHi(i)-data.getClose(i-1)) > priceVar?(data.getHi(i)-data.getClose(i-1)):priceVar;
					priceVar = (data.getClose(i-1)-data.getLow(i)) > priceVar?(data.getClose(i-1)-data.getLow(i)):priceVar;

					// Wilder smoothing: new = (old*(n-1)+x)/n, so with n 14 an average of 2.0 and
					// a range of 3.0 give (26+3)/14 ≈ 2.07.
					computeValue[0] = ((computeValue[0]*(duration-1))+priceVar)/duration;

					//+DMI
					if((data.getHi(i)-data.getHi(i-1))>0 && (data.getHi(i)-data.getHi(i-1)) > (data.getLow(i-1)-data.getLow(i))) {

						computeValue[1] = (computeValue[1]*(duration-1) + (data.getHi(i)-data.getHi(i-1)))/duration;

					} else {

						// Without a qualifying move the average decays toward 0 instead of keeping
						// its old value.
						computeValue[1] = computeValue[1]*(duration-1)/duration;

					}
					//-DMI
					if((data.getLow(i-1)-data.getLow(i))>0 && (data.getHi(i)-data.getHi(i-1)) < (data.getLow(i-1)-data.getLow(i))) {

						computeValue[2] = (computeValue[2]*(duration-1) + (data.getLow(i-1)-data.getLow(i)))/duration;

					} else {

						computeValue[2] = computeValue[2]*(duration-1)/duration;

					}
					
					values[0][i] = computeValue[0] > 0 ? computeValue[1]*100/computeValue[0] : 0;  // + DMI
					values[1][i] = computeValue[0] > 0 ? computeValue[2]*100/computeValue[0] : 0;  // - DMI
					
					// ADX 運算

					if(i == (2*duration)) {  //起始運算
						dx[0] = 0;
						for(int p = i ; p > i - duration ; p--) {
							// DX is the absolute DI difference as a percent of their sum; both DIs
							// at zero give 0.
							dx[1] = (values[0][p]+values[1][p]) > 0 ? 100*(values[0][p]-values[1][p])/(values[0][p]+values[1][p]) : 0;
							dx[1] = dx[1]>0?dx[1]:(dx[1]*-1);
							dx[0] = dx[0] + dx[1];
							
						}
						//ADX
						dx[0] = dx[0]/ duration;
						values[2][i] = dx[0];
						
					} else if(i>(2*duration)) {
						
						dx[1] = (values[0][i]+values[1][i]) > 0 ? 100*(values[0][i]-values[1][i])/(values[0][i]+values[1][i]) : 0;
						dx[1] = dx[1]>0?dx[1]:(dx[1]*-1);
						// Later ADX values smooth each new DX into the previous ADX the same way.
						values[2][i] = (values[2][i-1]*(duration-1)+dx[1])/duration;
					}
				}		
			}
		}
	}
	
	//顯示在左上角的指標名稱(+DMI,-DMI,ADX)的數量
	public int getAdvCount()
	{
		return lines;
	}
	
	//這條K棒漲或跌(+DMI,-DMI,ADX)
	public int getAdvTend(int index, TimeScale timeScale)
	{
		if(data != null && size > 0)
		{
			int select = timeScale.select;
			if(select == -1)
			{
				select = size-1;
			}

			// v_before holds the selected bar's value and v_after the previous bar's; the result
			// is 1 if the value rose, -1 if it fell, 0 if unchanged or at bar 0.
			double v_before = values[index][select];

			if(select > 0)
			{
				select--;

				double v_after = values[index][select];

				if(v_after > v_before)
				{
					return -1;
				}
				else
				if(v_after < v_before)
				{
					return 1;
				}
			}
		}

		return 0;
	}
	
	//顯示左上角字樣(+DMI,-DMI,ADX)的內容
	public String getAdvValue(int index, TimeScale timeScale)
	{
		int select = timeScale.select;
		if(select == -1)
		{
			select = size-1;
		}

		StringBuffer buffer = new StringBuffer();

		switch(index)
		{
			case 0:
			{
				buffer.append("+DI");
				break;
			}
			case 1:
			{
				buffer.append("-DI");
				break;
			}
			case 2:
			{
				buffer.append("ADX");
				break;
			}
		}

		// Produces labels such as "+DI14:23.45"; the number is left off when there is no data.
		buffer.append(duration);
		buffer.append(":");

		if(data != null && size > 0)
		{
			double vo = values[index][select];

			buffer.append(df_float.format(vo));
		}
		return buffer.toString();
	}
	
	//顯示最左上角指標的名字
	public String getName()
	{
		return name;
	}
	
	public Param getParam()//param取得新的指標
	{
		return param;
	}
	
	public void measureValueScale(Layout main, Layout valueScale, TimeScale timeScale, ValueScale vs)
	{
		if(data != null && size > 0)
		{
			int i = Math.max(0, timeScale.indexStart);//找到i、j
			int j = Math.min(size-1, timeScale.indexStart + main.width / timeScale.unitWidth + 1);//資料多出的兩筆
			vs.max = Double.MIN_VALUE;//表示double的最小值
			vs.min = Double.MAX_VALUE;

			for(int k = 0; k < lines; ++k)//線資料是很多條線，所以有lines層
			{
				for(int m = i; m <= j; ++m)//依照畫面上看得到的資料
				{
					vs.max = Math.max(vs.max, values[k][m]);//尋找出i、j當中的max及min
					vs.min = Math.min(vs.min, values[k][m]);
				}
			}
			//若最大最小值改變過,往下一行指令,若無則直接給予預設值
			if(vs.max == Double.MIN_VALUE)
			{
				// Defaults apply only when no visible value changed the starting bounds.
				vs.max = 99;
			}
			if(vs.min == Double.MAX_VALUE)
			{
				vs.min = -0.0;
			}
			
			// Stored for measureValueScaleWidth, which measures both strings and keeps the wider
			// one.
			middleBound = vs.max;//middle bound，為最大值
			upperBound = vs.min;//upper bound為最小值
		}
	}
	
	public int measureValueScaleWidth()
	{
		paint.reset();
		paint.setTextSize(diagramTextSize);

		String str_1 = df_float.format(middleBound);
		String str_2 = df_float.format(upperBound);//看upper bound的值

		return Math.max((int)(paint.measureText(str_1)+8), (int)(paint.measureText(str_2)+8));
	}

	public Param newParam()
	{
		return new ParamDMI();
	}
	
	public void onDataChange(ChartData data, int start)
	{
		// Every change triggers a full recalculation, so the start index is not used.
		if(data instanceof TradeData)
		{
			this.data = (TradeData)data;
			calculate();
		}
	}

	public void onDataInit(ChartData data)
	{
		if(data instanceof TradeData)
		{
			this.data = (TradeData)data;
			calculate();
		}
	}
	
	public void onDrawChart(Canvas canvas, Layout main, TimeScale timeScale, ValueScale vs)
	{
		paint.reset();
		
		paint.setColor(-12961222);
		paint.setStyle(Paint.Style.STROKE);//Style為Enum，STROKE為畫範圍用的lation
		canvas.drawRect(0,0,main.width-1,main.height-1,paint);
		
		paint.setPathEffect(new DashPathEffect(new float[] {2,2}, 0));//DashPathEffect畫每一格與每一格
		float step = (main.height-1) / (scaleLines+1);
		float y = 0;
		for(int line=1;line<=scaleLines;line++){
			y = step*line;//每一格的y
			canvas.drawLine(0,y,main.width,y,paint);//畫出每一條格線
		}
		
		if(data != null && size > 0)//畫出指標線
		{
			paint.reset();

			for(int i = 0; i < lines; ++i)//共有lines條線
			{
				// Each row of values is drawn in its own colour from Render.getColor, and duration
				// is passed along with it.
				Render.drawLine(canvas,Render.getColor(i),main.width,main.height,timeScale,vs,values[i],duration);
			}
			
			//選取線
			int i = timeScale.select;
			if(i != -1)
			{
				// Integer centre of the selected cell: unitWidth 10 and offset 2 give (40+9)/2 =
				// 24.
				int x = (timeScale.unitWidth*2*(i-timeScale.indexStart)+timeScale.unitWidth-1)/2;//每一單位的x
				paint.setColor(Constant.COLOR_INQUIRY);
				paint.setStrokeWidth(Render.selectLineThickness);
    		    canvas.drawLine(x, 0, x, main.height, paint);
			}
		}
	}
	
	public void onDrawScale(Canvas canvas, Layout valueScale, TimeScale timeScale, ValueScale vs)
	{
		if(data != null)
		{
			// Scale labels round half up, while the legend uses df_float with its default
			// rounding.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
			Render.onDrawScale(canvas, valueScale, timeScale, vs, diagramTextSize, scaleLines, df_floatRound);
		}
	}
	
	public void setParam(Param param)
	{
		this.param = (ParamDMI)param;
		// The cast expects a ParamDMI; its value is the period used for every average.
		duration = this.param.value;
		calculate();
	}
	
	public void setScaleLines(int scaleLines)
	{
		this.scaleLines = scaleLines;
	}
}
