/*
 * Draws a stacked bar chart of dividend data in twelve fixed columns, each bar stacking cash,
 * surplus and reserve segments, with value labels on the left axis and period labels along the
 * bottom. init derives all geometry once from the screen size. setdata parses a list of items into
 * per-column arrays and a value scale, and onDraw paints backgrounds, then labels, then bars,
 * drawing only backgrounds until setdata has filled the arrays. A tap maps through checkSelectItem
 * to a selected item index, which drawBackground highlights; list item 0 is drawn in the rightmost
 * filled column, so column and item indexes run in opposite directions.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class NativeDividendPicture extends View
{
	private Context activity;
	//===================繪圖使用================
	private int ScrHeight;				//繪圖高度
	private int ScrWidth;				//繪圖寬度
	private float picHeight;			//柱圖高度
	private float picWidth;				//柱圖寬度
	private float paddingTDHeight;		//註解高度
	private float paddingRLWidth;		//註解左右邊界距離
	/**
	 * Six horizontal grid lines, index 0 at the top; ycolumn[5] works out to picHeight, which is
	 * the bar baseline.
	 */
	private float[] ycolumn = new float[6];	//y軸座標
	/**
	 * Axis values matching ycolumn, index 0 the top value and index 5 always 0.
	 */
	private float[] yvalue = new float[6];	//被推算的y軸資料
	private float columnMargin; 		//每個直條柱子間隔
	private int columnNumber;			//直條柱子數目
	private float columnWidth;			//直條柱子寬度
	private float[] xcolumn;			//直條柱子x軸位置
	private final int[] color_column = {0xFF0C8BCF, 0xFFFF5608, 0xFFA9C413};	//直條柱子顏色
	private final int COLUMNBACKGROUNDCOLOR = 0xFF171B1D;						//直條柱子背景顏色
	private final int SELECTCOLUMNBACKGROUNDCOLOR = 0xFF283338;					//選擇直條柱子背景顏色
	//===================資料使用================
	private String[] year;				//顯示下方
	private float[]  cash;				//陣列柱狀表現現金
	private float[]  surplus;			//陣列柱狀表現盈餘
	private float[]  reserve;			//陣列柱狀表現公積
	//=========================================
	private ArrayList<NativeDividenditem> mDividend;
	/**
	 * Index into the data list, not a column; -1 means nothing selected.
	 */
	private int select_item = -1;
	private boolean isDividend;
		
	public NativeDividendPicture(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.activity = context;
		init();
	}

	public NativeDividendPicture(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.activity = context;
		init();
	}
	
	public NativeDividendPicture(Context activity)
	{
		super(activity);
		this.activity = activity;
		init();
	}
	
	private void init()
	{
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The chart takes a third of the screen height minus two ratio-14 bands.
		ScrHeight = (int)UICalculator.getHeight(activity) / 3 - (int)UICalculator.getRatioWidth(activity, 14) * 2;
		ScrWidth = (int)UICalculator.getWidth(activity);
		paddingRLWidth = (int)UICalculator.getRatioWidth(activity, 10) * 4;
		paddingTDHeight = (int)UICalculator.getRatioWidth(activity, 12) + 6;
		picHeight = ScrHeight - paddingTDHeight;
		picWidth = ScrWidth - paddingRLWidth * 2;
		//圖形初始化
		//柱狀圖
		columnMargin = 8;
		columnNumber = 12;
		// Example: picWidth 960 gives a step of 80 per column and a bar width of 72, leaving an 8
		// px gap after each bar.
		columnWidth = (picWidth / columnNumber) - columnMargin;
		
		xcolumn = new float[columnNumber];
		for(int i = 0; i < columnNumber; i++)
		{
			if(i == 0)
			{
				xcolumn[0] = paddingRLWidth;
			}
			else
			{
				xcolumn[i] = xcolumn[i - 1] + columnWidth + columnMargin;
			}
		}
		//y軸初始化
		float ydistance =  (picHeight - (int)UICalculator.getRatioWidth(activity, 10)) / 5;
		for(int i = 0; i < 6; i++)
		{
			if(i == 0)
			{
				ycolumn[i] = 0 + (int)UICalculator.getRatioWidth(activity, 10); 
			}
			else
			{
				ycolumn[i] = 0  + i * ydistance + (int)UICalculator.getRatioWidth(activity, 10);
			}
		}
	}
	public void setdata(ArrayList<NativeDividenditem> data)
	{
		isDividend = true;
		if(data == null) return;
		mDividend = data;
		// Bottom labels: fewer than six items give one label (the last date), twelve or more give
		// the dates of items 0, 6 and 11, and six to eleven give the dates six from the end and
		// the last.
		if(mDividend.size() < 6)
		{
			year =  new  String[1]; 
			year[0] = mDividend.isEmpty() ? "" : mDividend.get(mDividend.size()-1).date;
		}
		
		else if(mDividend.size() >= 12)
		{
			year =  new  String[3]; 
			year[0] = mDividend.get(0).date;
			year[1] = mDividend.get(6).date;
			year[2] = mDividend.get(11).date;
			
		}
		else
		{
			year =  new  String[2]; 
			year[0] = mDividend.get(mDividend.size()-6).date;
			year[1] = mDividend.get(mDividend.size()-1).date;
		}
		// Only the first twelve items fit the twelve columns.
		int count = Math.min(mDividend.size(), columnNumber);
		float yValue[] = new float[count];
		float max = 0;
		
		// The axis maximum comes from the total field; an unparsable total stays 0 and does not
		// raise the max.
		for(int i = 0; i < yValue.length; i++)
		{
			try 
			{
				yValue[i] = Float.parseFloat(mDividend.get(i).total);
				if(max < yValue[i])
				{
					max = yValue[i];
				}
			} 
			catch (Exception e) 
			{}
		}
		
		//找到最大值
		yvalue[1] =max;
		//找到最小值
		yvalue[5] = 0;
		//找到中間值
		yvalue[4] = yvalue[5] + (yvalue[1] - yvalue[5]) / 4;
		yvalue[3] = yvalue[5] + ((yvalue[1] - yvalue[5]) / 4)*2;
		yvalue[2] = yvalue[5] + ((yvalue[1] - yvalue[5]) / 4)*3;
		// The top line is a quarter above the max, e.g. max 8 gives yvalue {10, 8, 6, 4, 2, 0}.
		yvalue[0] = yvalue[5] + ((yvalue[1] - yvalue[5]) / 4)*5;
		
		
		// When every total is 0 or unparsable, or the list is empty, a fixed 0 to 5 scale is used
		// so drawStrip's value-per-pixel ratio is never zero.
		if(yvalue[1] == yvalue[5])
		{
			yvalue[4] = yvalue[5] + 1;
			yvalue[3] = yvalue[5] + 2;
			yvalue[2] = yvalue[5] + 3;
			yvalue[0] = yvalue[5] + 5;
			yvalue[1] = yvalue[5] + 4;
		}
		
		//初始化數字
		cash =  new float[count];
		surplus =  new float[count];
		reserve =  new float[count];
		
		// Null or unparsable components become 0, so every slot holds a number; all three arrays
		// have length count, which drawStrip relies on when indexing them together.
		for(int i = 0; i < cash.length; i++)
		{
			if(mDividend.get(i).cash != null)
			{
				cash[i] = parseValue(mDividend.get(i).cash);
			}
			else
			{
				cash[i] = 0;
			}
			if(mDividend.get(i).surplus != null)
			{
				surplus[i] = parseValue(mDividend.get(i).surplus);
			}
			else
			{
				surplus[i] = 0;
			}
			if(mDividend.get(i).reserve != null)
			{
				reserve[i] = parseValue(mDividend.get(i).reserve);
			}
			else
			{
				reserve[i] = 0;
			}
		}
	}
	/**
	 * Returns 0 for any string Float.parseFloat rejects, including null.
	 */
	private float parseValue(String s)
	{
		try
		{
			return Float.parseFloat(s);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	private void drawStrip(Canvas canvas) 
	{
		// 定義畫筆
		Paint[] strip_paint = new Paint[color_column.length];
		for(int i = 0 ; i < color_column.length ; i ++)
		{
			strip_paint[i] = new Paint();
			strip_paint[i].setColor(color_column[i]);// 設定畫筆顏色
			strip_paint[i].setStyle(Paint.Style.FILL);// 設定畫筆樣式 FILL為填滿
		}
		
		float bottomPos = 0 + picHeight;
		float yvalueDiff = yvalue[0] - yvalue[5];
		float ycolumnDiff = ycolumn[5] - ycolumn[0];
		// Value units per pixel from the top grid line down to the baseline; a segment's top y is
		// ycolumn[5] minus its stacked value divided by this.
		float sampling = yvalueDiff / ycolumnDiff;

		// 畫圖
		for(int i = 0; i < cash.length ; i ++)
		{
			float height  = 0;
			// Column i shows item count-1-i, so item 0 sits in the last filled column.
			float right   = xcolumn[i] + columnWidth;

			// Radii pairs for the top-left, top-right, bottom-right and bottom-left corners, so
			// indexes 0 to 3 are the top corners and 4 to 7 the bottom ones; the cash segment
			// squares its top when another segment sits above it.
			float round[] = new float[8];
			Path myPath=new Path();
			RectF rf;  // 你要繪製的矩形
			for(int j = 0 ; j < 8 ; j++)
			{
				round[j] = 15;
				if((surplus[surplus.length - i - 1] > 0 || reserve[reserve.length - i - 1] > 0) && j < 4)
				{
					round[j] = 0;
				}
			}
			height = (cash[cash.length - i - 1] - yvalue[5])*-1 / sampling + ycolumn[5];
			// A positive segment shorter than 2% of picHeight is stretched to 2% so it stays
			// visible; e.g. picHeight 300 gives at least 6 px.
			if(((bottomPos - height) / picHeight) < 0.02 && ((bottomPos - height) / picHeight) > 0)
			{
				height = (float) (bottomPos - picHeight*0.02);
			}
			// 下一段從現金段的頂端往上疊
			float cashTop = height;
    		right 		= (int)right;
    		rf = new RectF((int)xcolumn[i], (int)height, (int)right, (int)bottomPos);
			myPath.addRoundRect(rf, round, Path.Direction.CCW);
			// 畫出圓角
			canvas.drawPath(myPath, strip_paint[0]);


			// Surplus squares its bottom corners when cash lies below and its top corners when
			// reserve lies above.
			for(int j = 0 ; j < 8 ; j++)
			{
				round[j] = 15;
				if((cash[cash.length - i - 1] > 0) && (j > 3))
				{
					round[j] = 0;
				}
				else if((reserve[reserve.length - i - 1] > 0) && (j < 4))
				{
					round[j] = 0;
				}
			}
			// Heights use the running sum, so each segment's top is the stacked total and its
			// bottom is the previous segment's top.
			height = (cash[cash.length - i - 1]+surplus[surplus.length - i - 1] - yvalue[5])*-1 / sampling + ycolumn[5];
			if(((cashTop - height) / picHeight) < 0.02 && ((cashTop - height) / picHeight) > 0)
			{
				height = (float) (cashTop - picHeight*0.02);
			}
			// 下一段從盈餘段的頂端往上疊
			float surplusTop = height;
			
			rf = new RectF((int)xcolumn[i], (int)height, (int)right, (int)cashTop);
			myPath.reset();
			myPath.addRoundRect(rf, round, Path.Direction.CCW);
			
			canvas.drawPath(myPath, strip_paint[1]);
			
			// Reserve is the top segment, so only its bottom corners are squared, when anything
			// lies below it.
			for(int j = 0 ; j < 8 ; j++)
			{
				round[j] = 15;
				if((surplus[surplus.length - i - 1] > 0 || cash[cash.length - i - 1] > 0) && j > 3)
				{
					round[j] = 0;
				}
			}
			height = (cash[cash.length - i - 1]+surplus[surplus.length - i - 1] + reserve[reserve.length - i - 1] - yvalue[5])*-1 / sampling + ycolumn[5];
			// The reserve segment gets the 2% minimum whenever its value is positive.
			if(((surplusTop - height) / picHeight) < 0.02 && (reserve[cash.length - i - 1] > 0))
			{
				height = (float) (surplusTop - picHeight*0.02);
			}
    		rf = new RectF((int)xcolumn[i], (int)height, (int)right, (int)surplusTop);
			
			myPath.reset();
			myPath.addRoundRect(rf, round, Path.Direction.CCW);
			canvas.drawPath(myPath, strip_paint[2]);
		}
	}

	private void drawBackground(Canvas canvas)
	{
		Paint column_background_paint = new Paint();
		column_background_paint.setColor(0xFF171B1D);			// 顏色
		column_background_paint.setStyle(Paint.Style.FILL);		// 樣式
		
		float bottomPos = 0 + picHeight;
		// All twelve column backgrounds are drawn full height, however many items exist.
		for(int i = 0; i < columnNumber; i++)
		{
			float right = xcolumn[i] + columnWidth;
			
			int draw_startX 	= (int)xcolumn[i];
			int draw_startY 	= 0;
			int draw_finishX 	= (int)right;
			int draw_finishY 	= (int)bottomPos;

			
			canvas.drawRoundRect(new RectF(draw_startX, draw_startY, draw_finishX, draw_finishY),
					  15, 15, column_background_paint);
		}
		// Number of filled columns: the longest data array, capped at the twelve columns.
		int line_number = 0;
		
		if(cash != null)
		{
			line_number = cash.length;
		}
		if(reserve != null && line_number < reserve.length)
		{
			line_number = reserve.length;
		}
		if(surplus != null && line_number < surplus.length)
		{
			line_number = surplus.length;
		}
		
		if(line_number > xcolumn.length)
		{
			line_number = xcolumn.length;
		}

		// The item index maps back to its column in reverse, e.g. with 5 items select_item 0
		// highlights column 4, painted over its normal background.
		if(select_item != -1 && select_item < line_number)		// 點選中的資料
		{
			//選擇的背景顏色
    		column_background_paint.setColor(0xFF283338);
			
    		float right = xcolumn[line_number - select_item -1] + columnWidth;

			int draw_startX 	= (int)xcolumn[line_number - select_item -1];
			int draw_startY 	= 0;
			int draw_finishX 	= (int)(right);
			int draw_finishY 	= (int)bottomPos;
			
			canvas.drawRoundRect(new RectF(draw_startX, draw_startY, draw_finishX, draw_finishY),
					  15, 15, column_background_paint);
		}
	}
	
	private void drawLine(Canvas canvas)
	{
		// 定義畫筆
		Paint[] strip_paint = new Paint[color_column.length];
		for(int i = 0 ; i < color_column.length ; i ++)
		{
			strip_paint[i] = new Paint();
			strip_paint[i].setColor(color_column[i]);// 設定畫筆顏色
			strip_paint[i].setStyle(Paint.Style.FILL);// 設定畫筆樣式 FILL為填滿
		}
	}
	
	private void drawText(Canvas canvas)
	{
		// 定義畫筆
		int font_size = (int)UICalculator.getRatioWidth(activity, 12);
		Paint earnings_text_paint = new Paint();
		earnings_text_paint.setColor(0xFFE1E1E1);// 設定顏色
		earnings_text_paint.setTextSize(font_size);
		earnings_text_paint.setTextAlign(Paint.Align.RIGHT);
		
		//設定月的字體
		font_size = (int)UICalculator.getRatioWidth(activity, 10);
		earnings_text_paint.setTextSize(font_size);
		
		for(int i = 0;i < ycolumn.length;i++)
		{
			String test = String.valueOf(yvalue[i]);
			// More than two digits after the point is cut to one, e.g. "6.125" becomes "6.1";
			// "10.0" is kept as is and 0 becomes "0".
			if(test.length() - test.indexOf(".") > 3)
			{
				test = test.substring(0, test.indexOf(".") + 2);
			}
			else if(yvalue[i] == 0)
			{
				test = "0";
			}
			int width = (int) paddingRLWidth - 10 - 10; 
			int height = (int) (ycolumn[1] - ycolumn[0]);
			float maxTextSize = (float)font_size;
			// The limits passed to DrawTextUtility are the left margin less 20 px and one grid
			// step high, with font_size as the cap.
			earnings_text_paint.setTextSize(DrawTextUtility.calculateSize(test, earnings_text_paint, width, height, maxTextSize));
			// Right-aligned so the label ends 10 px left of the first column, with its baseline on
			// the grid line.
			canvas.drawText(test, paddingRLWidth - 10, ycolumn[i], earnings_text_paint);
		}

		
		//月份
		canvas.drawText("元", paddingRLWidth - 10, ScrHeight - font_size/2 + 10, earnings_text_paint);
		// Period labels are reversed and placed at columns 0, 5 and 11, so with twelve items
		// column 0 gets item 11's date, column 5 item 6's and column 11 item 0's, matching the
		// reversed bars.
		earnings_text_paint.setTextAlign(Paint.Align.LEFT);
		for(int i = 0; i < year.length; i++)
		{
			int j = 0;
			if(i > 0)
			{
				j = i * 6 - 1;
			}
			
			canvas.drawText(year[year.length - i - 1], xcolumn[j], ScrHeight - font_size/2 + 10, earnings_text_paint);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		drawBackground(canvas);
		// Without data from setdata only the empty columns are drawn; drawText also needs year,
		// which setdata fills.
		if(cash == null && reserve == null && surplus == null) return;
		drawText(canvas);
		drawStrip(canvas);
	}
	
	public int checkSelectItem(MotionEvent ev)
	{
		// x is measured from the left edge of the first column.
		float x = ev.getX() - xcolumn[0];


		int temp = select_item;
		int line_number = 0;
		// Returns -1 without changing select_item when no data is set.
		if(cash == null && reserve == null && surplus == null)
		{
			return -1;
		}
		line_number = cash.length;
		if(line_number < reserve.length)
		{
			line_number = reserve.length;
		}
		
		if(line_number < surplus.length)
		{
			line_number = surplus.length;
		}

		// Divides by the column step; e.g. step 80 and x 170 give slot 2, which with twelve items
		// becomes item 9. A tap left of the first column or past the filled columns keeps the
		// previous selection. Nothing here redraws; onDraw reads select_item on the next draw.
		select_item = (int)(x/(columnWidth + columnMargin));
		if(x > 0 && select_item < (line_number))
		{
			select_item = line_number - select_item - 1;
		}
		else
		{
			select_item = temp;
		}
		
		return select_item;
	}
	
	public void setSelectItem(int i)
	{
		// Stores the item index as given; onDraw picks it up on the next draw.
		select_item = i;
	}
	
	public int getSelectItem()
	{
		return select_item;
	}

}
