/*
 * Draws a two-panel intraday chart over a time axis that joins the trading sections in dataRange
 * and skips the gaps between them: the upper panel holds three lines (value, buy and sell of each
 * tick) and the lower panel holds the diff line. Callers call setData first, which parses the
 * sections into area and totalTickCount, then setDataType and dataChanged, which pick the tick
 * list and value range and build the axis labels; onDraw reads all of these. Each draw recomputes
 * the layout and tickPoint, the x pixel of every tick. The touch, long-press and D-pad handlers
 * search tickPoint to move col, the tick marked by the vertical price line and shown in the header
 * text. While the price line is on, a touch inside the panels in portrait asks the listener for
 * landscape instead of moving the line.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.JBData;
import com.drateto.variable.object.JBItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

public class JiangBoView extends View
{
	/**
	 * Source data; onTouchEvent reads its count, so setData must run before the view gets touches.
	 */
	public JBData diagramData = null;
	/**
	 * Header text lookups, read with the keys PRODUCT_RT_TIME, JB_BUY_TEXT, JB_SELL_TEXT,
	 * JB_DEAL_TEXT and JB_DIFF_TEXT.
	 */
	private Properties messageProperties = null;
	private Context mContext = null;
	private GestureDetector mGesture = null;
	
	/**
	 * Values for setDataType, choosing which of the three tick lists and ranges in JBData
	 * dataChanged copies.
	 */
	public static final int TYPE_DATA_NUMBER  = 0;
	public static final int TYPE_DATA_COUNT   = 1;
	public static final int TYPE_DATA_AVERAGE = 2;
	
	//------------------------Text------------------------
	private final int THRESHOLD = 5;
	/**
	 * Five axis labels indexed by TOP, DOWN, MIDDLE, DIFF_TOP and DIFF_DOWN; THRESHOLD sizes it,
	 * also sizes the second dimension of drawX and drawY (5 - 3 = 2), and is the drag tolerance in
	 * the touch handlers.
	 */
	private String[] X_Values = new String[THRESHOLD];
	/**
	 * One row per trading section: start hour, start minute, end hour, end minute, filled by
	 * setData.
	 */
	private int[][]  area;
	/**
	 * Width of the widest left label; labels are right-aligned to it and the panels start 10 px
	 * past it.
	 */
	private float maxXWidth;
	
	//---------------------timeLine---------------------
	private boolean isShowPriceLine;
	/**
	 * Index into tick and tickPoint of the tick the price line marks; onDraw resets it to the last
	 * tick while the line is hidden.
	 */
	private int col;
	/**
	 * Total minutes of all sections; the whole plot width maps to this many minutes, so it must be
	 * positive before drawing.
	 */
	private int totalTickCount;
	
	//------------------------父平台------------------------
	private IRotateEventListener diagramV1EventListener;
	
	/**
	 * Left and right x of each panel, row 0 the upper panel and row 1 the diff panel; drawY holds
	 * top and bottom the same way. Both are recomputed on every draw.
	 */
	private int[][]  drawX      = new int[2][THRESHOLD - 3];
	private int[][]  drawY      = new int[2][THRESHOLD - 3];
	private int      diagramFontSize;
    public double    maxHi;
    public double    minLow;
    public double    maxDiffHi;
    public double    minDiffLow;
    public int       count;
    private boolean  isIncreased;
    /**
     * Until this is set, a touch in the panels with the price line on requests landscape instead
     * of moving the line.
     */
    private boolean  landscapeMode;
    private boolean  touchLineArea = false;
    public ArrayList<JBItem> tick;
    /**
     * X pixel of each tick, rebuilt in onDraw; the touch handlers search it, so they see the
     * layout of the last draw.
     */
    private int[] tickPoint;
    private int dataType;
    /**
     * The context must be an Activity, since the font size and the drag tolerance are computed
     * from it through a cast.
     */
    public JiangBoView(Context context, IRotateEventListener diagramV1EventListener)
    {
        super(context);

        messageProperties = CommonUtility.getMessageProperties(context);
        mContext = context;
        diagramFontSize=(int) UICalculator.getRatioWidth(((Activity)mContext), 14);
        this.diagramV1EventListener = diagramV1EventListener;
        
        // Touches other than moves go through this detector, which calls the CustomGesture
        // handlers below.
        mGesture = new GestureDetector(getContext(), new CustomGesture());
        
    }

    /**
     * Copies the tick list and value ranges for the current dataType into this view's fields and
     * rebuilds the axis labels. An unknown dataType leaves the earlier list and ranges in place.
     * Call it after setData and setDataType, before the next draw.
     */
    public void dataChanged()
    {
    	count = diagramData.count;
    	
    	switch(dataType)
    	{    		   	
    		case TYPE_DATA_NUMBER:
				tick = diagramData.numberTickV3;
				maxHi        = diagramData.maxNumberHi;
				minLow       = diagramData.minNumberLow;
				maxDiffHi    = diagramData.maxNumberDiffHi;
				minDiffLow   = diagramData.minNumberDiffLow;
			break;
    		
    		case TYPE_DATA_COUNT:
				tick = diagramData.countTickV3;
				maxHi        = diagramData.maxCountHi;
				minLow       = diagramData.minCountLow;
				maxDiffHi    = diagramData.maxCountDiffHi;
				minDiffLow   = diagramData.minCountDiffLow;
			break;
			
			case TYPE_DATA_AVERAGE:
				tick = diagramData.averageTickV3;
				maxHi        = diagramData.maxAverageHi;
				minLow       = diagramData.minAverageLow;
				maxDiffHi    = diagramData.maxAverageDiffHi;
				minDiffLow   = diagramData.minAverageDiffLow;
			break;
    	}
    	
		if(count > 0)
		{
			// MIDDLE is cleared first so a label from earlier data cannot remain when maxHi is not
			// positive.
			X_Values[MIDDLE] = "";
			if(dataType == TYPE_DATA_AVERAGE)
			{
				X_Values[TOP]  		= String.format("%1.2f", maxHi);
				X_Values[DIFF_TOP]  = String.format("%1.2f", maxDiffHi);
				X_Values[DIFF_DOWN] = String.format("%1.2f", minDiffLow);
				
				// The middle label is set only for a positive maximum; otherwise it stays empty.
				if(maxHi > 0)
				{
					X_Values[MIDDLE] = String.format("%1.2f", maxHi - (maxHi - minLow) / 2);
				}
			}
			else
			{
				X_Values[TOP]  		= String.format("%1.2f", maxHi / 10000);
				X_Values[DIFF_TOP]  = String.format("%1.2f", maxDiffHi / 10000);
				X_Values[DIFF_DOWN] = String.format("%1.2f", minDiffLow / 10000);
				
				if(maxHi > 0)
				{
					// The midpoint of maxHi and minLow, scaled by 10000 like the other labels:
					// maxHi 250000 and minLow 50000 give (250000 - 100000) / 10000 = 15.00.
					X_Values[MIDDLE] = String.format("%1.2f", (maxHi - (maxHi - minLow) / 2) / 10000);
				}
			}
			
			// The bottom label reads 0 whatever minLow is, while the lines are still scaled down
			// to minLow.
			X_Values[DOWN]       = "0";
		}
		else
		{
			// With no ticks all labels are blank; onDraw then draws only the frame, grid and hour
			// marks.
			X_Values[TOP]       = "";
			X_Values[DOWN]      = "";
			X_Values[MIDDLE]    = "";
			X_Values[DIFF_TOP]  = "";
			X_Values[DIFF_DOWN] = "";
		}
    }
    
    public JBData getData()
    {
    	return diagramData;
    }
    
    //--------------------返回最后一笔资料的时间（HHmm）--------------------
    public String getLastTime()
    {
    	// Reads the last entry of numberTickV3 whatever dataType is, padding each part to two
    	// digits: 9 h 5 min gives 0905. It needs at least one tick, or the list index is -1.
    	StringBuffer buffer = new StringBuffer();
    	
		String hour = Integer.toString((int) diagramData.numberTickV3.get(diagramData.count - 1).item_Time_Hr);
		String min  = Integer.toString((int) diagramData.numberTickV3.get(diagramData.count - 1).item_Time_Min);	
		if (hour.length() == 1)
		{
			buffer.append("0").append(hour);
		}
		else
		{
			buffer.append(hour);
		}
		if (min.length() == 1)
		{
			buffer.append("0").append(min);
		}
		else
		{
			buffer.append(min);
		}
		
		return buffer.toString();
    }
    
    public boolean isIncreased()
    {
        return isIncreased;
    }

    public void setDataMode(boolean isIncreased)
    {
        this.isIncreased = isIncreased;
    }

    /**
     * Only stores the type; nothing changes on screen until dataChanged copies the matching data.
     */
    public void setDataType(int dataType)
    {
    	this.dataType = dataType;
    }
    
    /**
     * Element 0 of dataRange holds the section count n and elements 1 to n each hold an HHmmHHmm
     * start and end, so each needs at least 8 digits. Rebuilds area and totalTickCount, which the
     * x mapping in onDraw divides by.
     */
    public void setData(JBData dData)
    {
        this.diagramData = dData;
        
        int dataRangeTotal = Integer.parseInt(diagramData.dataRange[0]);
        area = new int[dataRangeTotal][4];
        totalTickCount = 0;
        
        for(int i = 0; i < dataRangeTotal; i++)
        {
        	//-------------------時间點-------------------
        	area[i][0] = Integer.parseInt(diagramData.dataRange[i + 1].substring(0, 2));     	//-整點小時
        	area[i][1] = Integer.parseInt(diagramData.dataRange[i + 1].substring(2, 4));		//-整點分鐘
        	
        	area[i][2] = Integer.parseInt(diagramData.dataRange[i + 1].substring(4, 6));		//-終點小時
        	area[i][3] = Integer.parseInt(diagramData.dataRange[i + 1].substring(6, 8));		//終點分鐘
			
			// Sums section lengths in minutes, e.g. "09001130" adds 150. The field is reset above,
			// so calling setData again starts from zero.
			totalTickCount += (area[i][2] - area[i][0]) * 60 + area[i][3] - area[i][1];
		}
    }
    
    /**
     * Lays out both panels for the given plot height, split 70/30, with font size + 4 px above
     * each panel for its header text. With font 14, width 480 and height 740, the upper panel
     * spans y 18 to 536, the diff panel y 554 to 776, and both end at x 452.
     */
    private void calculateDiagramValues(int width, int height)
    {
    	maxXWidth = Math.max(UICalculator.getTextWidth(X_Values[TOP], diagramFontSize), Math.max(UICalculator.getTextWidth(X_Values[DOWN], diagramFontSize), Math.max(UICalculator.getTextWidth(X_Values[DIFF_TOP], diagramFontSize), UICalculator.getTextWidth(X_Values[DIFF_DOWN], diagramFontSize))));
        
		upperPlotHeight = height * 70 / 100;
		diffPlotHeight = height * 30 / 100;
		    	
		drawX[0][0] = ((int)maxXWidth) + 10;
		// Works out to width - 28, leaving room for the right borders drawn at +3 and +4.
		drawX[0][1] = drawX[0][0] + width - drawX[0][0] - 28;
		
    	drawY[0][0] = diagramFontSize + 4; 
    	drawY[0][1] = drawY[0][0] + upperPlotHeight;
    	
    	drawX[1][0] = drawX[0][0];
		drawX[1][1] = drawX[0][1];
    	
    	drawY[1][0] = drawY[0][1] + diagramFontSize + 4; 
    	drawY[1][1] = drawY[1][0] + diffPlotHeight;
    }
    
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
        Paint paint = new Paint();
       	paint.setAntiAlias(true);
       	paint.setTextAlign(Align.LEFT);
		paint.setColor(Color.WHITE);
		paint.setTextSize(diagramFontSize);
		paint.setStyle(Style.FILL);
		
		// The reduced height leaves room for the header rows above each panel and the hour labels
		// below the diff panel.
		calculateDiagramValues(this.getWidth(), this.getHeight() - diagramFontSize * 4 - 4);
		
        // Labels start at maxXWidth minus their own width, so their right edges line up; TOP sits
        // just under the upper panel's top line.
        canvas.drawText(X_Values[TOP], maxXWidth - UICalculator.getTextWidth(X_Values[TOP],diagramFontSize), drawY[0][0] + diagramFontSize - 1, paint);
		canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][1] + 4, drawY[0][0] + 1, paint);
		
		canvas.drawText(X_Values[DOWN], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN],diagramFontSize), drawY[0][1], paint);
		canvas.drawRect(drawX[0][0] - 3, drawY[0][1], drawX[0][1] + 4, drawY[0][1] + 1, paint);
		
		// The integer division puts the three dashed quarter lines on whole pixels.
		float oneDivideFive = (drawY[0][1] - drawY[0][0]) / 4;
		paint.setColor(0xFF3A3A3A);
		for(int m = 1; m < 4; m++)
		{
			int y = (int) (drawY[0][0] + oneDivideFive * m);
			
			FinanceView.drawDashLine(canvas, 0xFF3A3A3A, drawX[0][0], y, drawX[0][1], y + 1);
			
			// MIDDLE is drawn only when half the panel is taller than two font heights, so it
			// cannot run into TOP; a 518 px panel gives 259 > 28.
			if (m == 2 && (y - drawY[0][0] - diagramFontSize > diagramFontSize))
			{
		        paint.setColor(Color.WHITE);
				canvas.drawText(X_Values[MIDDLE], maxXWidth - UICalculator.getTextWidth(X_Values[MIDDLE],diagramFontSize), y + diagramFontSize / 2, paint);
			}
		}
		
		// Two dashed lines split the diff panel into thirds.
		float halfDivideFour = (drawY[1][1] - drawY[1][0]) / 3;
		for(int m = 1; m < 3; m++)
		{
			int y = (int) (drawY[1][0] + halfDivideFour * m);
		
			FinanceView.drawDashLine(canvas, 0xFF3A3A3A, drawX[1][0], y, drawX[0][1], y + 1);
		}

		paint.setColor(Color.YELLOW);
		paint.setStyle(Style.FILL);
		// Diff labels are centred on the diff panel's top and bottom borders.
		canvas.drawText(X_Values[DIFF_TOP], maxXWidth - UICalculator.getTextWidth(X_Values[DIFF_TOP],diagramFontSize), drawY[1][0] + diagramFontSize / 2, paint);
		canvas.drawText(X_Values[DIFF_DOWN], maxXWidth - UICalculator.getTextWidth(X_Values[DIFF_DOWN],diagramFontSize), drawY[1][1] + diagramFontSize / 2, paint);
		
		// hourArray[m] ends as the minute offset where section m starts on the axis (0 for the
		// first), which the tick loop needs; totalTickCountTemp is the running offset of the
		// current hour mark.
		int hourArray[] = new int[area.length];
		int totalTickCountTemp = 0;
		for(int m = 0; m < area.length; m++)
		{
			int hourTemp = area[m][0];
			// Marks every whole hour from start hour to end hour inclusive.
			int hourTotal = area[m][2] - area[m][0] + 1;
			
			for(int n = 0; n < hourTotal; n++)
			{
				String s = Integer.toString(hourTemp);
				// Maps the minute offset to x in proportion to totalTickCount. A skipped mark
				// would share its x with the next section's first mark: with 09001100 then
				// 13001500, both 11 and 13 land at offset 120.
				int op = drawX[1][0] + (drawX[1][1] - drawX[1][0]) * totalTickCountTemp / totalTickCount;
				
				// the last hour of a section ending on the hour is left unlabeled
				if (m == area.length - 1 || n != hourTotal - 1 || area[m][3] != 0)
				{
					paint.setColor(Color.WHITE);
					canvas.drawText(s, op - UICalculator.getTextWidth(s, diagramFontSize) / 2.0F, drawY[1][1] + diagramFontSize, paint);
					
					paint.setColor(0xFF3A3A3A);
					paint.setStyle(Style.FILL);
					// A grey vertical grid line runs through both panels at each labelled hour.
					canvas.drawRect(op, drawY[0][0] + 1, op + 1, drawY[0][1], paint);
					canvas.drawRect(op, drawY[1][0] + 1, op + 1, drawY[1][1], paint);
				}
				
				hourTemp++;
				
				// Offsets grow by what is left of a part-hour at a section start, by the end
				// minutes at its last hour, else by 60. With 09301130 and 13001500 (240 minutes),
				// marks 9, 10, 11 fall at 0, 30, 90, marks 13, 14, 15 at 120, 180, 240, and
				// hourArray[1] is 120.
				if (n == 0 && area[m][1] > 0)
				{
					if (m == 0)
					{
						totalTickCountTemp = 60 - area[m][1];
					}
					else
					{
						totalTickCountTemp += 60 - area[m][1]; 
					}
				}
				else if (n == hourTotal - 1)
				{
					totalTickCountTemp += area[m][3];
					
					if (m != area.length - 1)
					{
						hourArray[m + 1] = totalTickCountTemp;
					}
				}
				else
				{
					totalTickCountTemp += 60;
				}
			}
		}
		
		if (count > 0)
		{
			// Each tick sits at its section's hourArray offset plus its minutes since the section
			// start: 13:05 with the sections above is offset 125, so x = left + width * 125 / 240.
			// A tick outside every section keeps x 0 and draws nothing.
			tickPoint = new int[count];

			for (int j = 0 ; j < count; j++)
			{
				int timeHrTemp = (int) tick.get(j).item_Time_Hr;
				int timeMinTemp = (int) tick.get(j).item_Time_Min;
				int areaTemp = area.length;
				
				for(int i = 0; i < areaTemp; i++)
				{
					// Section bounds are inclusive; the break below keeps the first matching
					// section.
					if(area[i][0] * 60 + area[i][1] <= (timeHrTemp * 60 + timeMinTemp) && area[i][2] * 60 + area[i][3] >= (timeHrTemp * 60 + timeMinTemp))
					{
						int op = hourArray[i] + (timeHrTemp - area[i][0]) * 60 + (timeMinTemp - area[i][1]);
						tickPoint[j] = drawX[0][0] + (drawX[1][1] - drawX[1][0]) * op / totalTickCount;
						
						paint.setAntiAlias(false);
						
						double maxHi2;
						double height;
						double range;
						int yTop;
						int yBottom;
						
						int currentValue = 0;
						int lastValue = 0;
						// k walks lineColor in order, with k + 2 matching TYPE_VALUE, TYPE_BUY,
						// TYPE_SELL, then TYPE_DIFF. The first three share the upper panel's scale
						// from maxHi down to minLow; the diff line uses its own range.
						for(int k = 0; k < 4; k++)
						{
							if (k < 3)
							{
								maxHi2  = maxHi;
								height  = upperPlotHeight;
								range   = maxHi2 - minLow;
								yTop    = drawY[0][0];
								yBottom = drawY[0][1];
							}
							else
							{
								maxHi2  = maxDiffHi;
								height  = diffPlotHeight;
								range   = Math.abs(maxHi2 - minDiffLow);
								yTop    = drawY[1][0];
								yBottom = drawY[1][1];
							}
							
							paint.setColor(lineColor[k]);
							if(k + 2 == TYPE_VALUE)
							{
								// y = top + (max - value) * height / range: with max 200, min 100
								// and a 518 px panel, 150 lands 259 px below the top.
								currentValue = (int) (yTop + (maxHi2 - tick.get(j).item_V) * height / range);
							}
							else if(k + 2 == TYPE_BUY)
							{
								currentValue = (int) (yTop + (maxHi2 - tick.get(j).item_Buy) * height / range);
							}
							else if(k + 2 == TYPE_SELL)
							{
								currentValue = (int) (yTop + (maxHi2 - tick.get(j).item_Sell) * height / range);
							}
							else if(k + 2 == TYPE_DIFF)
							{
								currentValue = (int) (yTop + (maxHi2 - tick.get(j).item_diff) * height / range);
							}
							
							// Joins to the next tick only when it falls in the same section, so no
							// segment crosses a break between sections; otherwise only the tick's
							// own point is drawn.
							if((j != count - 1) && (area[i][2] * 60 + area[i][3] >= (int) tick.get(j + 1).item_Time_Hr * 60 + (int) tick.get(j + 1).item_Time_Min))
							{
								// If the first tick comes after its section's start, a lead-in
								// line rises from the panel's bottom-left corner to it.
								if((j == 0 && ((timeHrTemp > area[i][0]) || timeMinTemp > area[i][1])))
								{
									canvas.drawLine(drawX[0][0], yBottom, tickPoint[j], currentValue, paint);
								}
								
								int op2 = hourArray[i] + (((int) tick.get(j + 1).item_Time_Hr - area[i][0]) * 60 + (int) tick.get(j + 1).item_Time_Min - area[i][1]);
								
								if(k + 2 == TYPE_VALUE)
								{
									lastValue = (int) (yTop + (maxHi2 - tick.get(j + 1).item_V) * height / range);
								}
								else if(k + 2 == TYPE_BUY)
								{
									lastValue = (int) (yTop + (maxHi2 - tick.get(j + 1).item_Buy) * height / range);
								}
								else if(k + 2 == TYPE_SELL)
								{
									lastValue = (int) (yTop + (maxHi2 - tick.get(j + 1).item_Sell) * height / range);
								}
								else if(k + 2 == TYPE_DIFF)
								{
									lastValue = (int) (yTop + (maxHi2 - tick.get(j + 1).item_diff) * height / range);
								}
								
								int nextTickPoint = drawX[0][0] + (drawX[1][1] - drawX[1][0]) * op2 / totalTickCount;
								// One minute apart gives a straight slope; a wider gap holds the
								// current value flat to the next tick's x and then steps
								// vertically; a gap of zero or less draws nothing.
								if (op2 - op == 1)
								{
									canvas.drawLine(tickPoint[j], currentValue, nextTickPoint, lastValue, paint);
									
								}
								else if(op2 - op > 1)
								{
									canvas.drawLine(tickPoint[j], currentValue, nextTickPoint, currentValue, paint);
									canvas.drawLine(nextTickPoint, currentValue, nextTickPoint, lastValue, paint);
								}
							}
							else
							{
								canvas.drawLine(tickPoint[j], currentValue, tickPoint[j], currentValue, paint);
							}
						}
						
						break;
					}
				}    
			}
			
			paint.setAntiAlias(true);

			//-------------是否出现价格线条，否则焦点移到最后一个资料坐标点-------------
			if (isShowPriceLine)
			{
				paint.setColor(Color.WHITE);
				canvas.drawRect(tickPoint[col], drawY[0][0] + 1, tickPoint[col] + 1, drawY[0][1], paint);
				canvas.drawRect(tickPoint[col], drawY[1][0], tickPoint[col] + 1, drawY[1][1], paint);
			}
			else
			{
				col = tickPoint.length - 1;
			}
			
			// The time label plus a fixed sample time is measured to get the x where the buy text
			// starts; the rest of the width less 8 px is split in three. With width 480 and 120
			// measured, buy, sell and value start at 120, 237 and 354.
			String atime = messageProperties.getProperty("PRODUCT_RT_TIME") + "99:9999";
			int length = UICalculator.getTextWidth(atime, (float) diagramFontSize);
			int split = (getWidth() - length - 8) / 3;
			
			StringBuilder builder = new StringBuilder();
			
			// The picked tick's time is padded to HH:mm, so 9 and 5 give 09:05.
			String hour = Integer.toString((int) tick.get(col).item_Time_Hr);
			String min = Integer.toString((int) tick.get(col).item_Time_Min);	
			builder.append(messageProperties.getProperty("PRODUCT_RT_TIME"));
			
			if (hour.length() == 1)
			{
				builder.append("0");
				builder.append(hour);
			}
			else
			{
				builder.append(hour);
			}
			builder.append(":");
			if (min.length() == 1)
			{
				builder.append("0");
				builder.append(min);
			}
			else
			{
				builder.append(min);
			}
			
			String info = builder.toString();
			
			double itemBuy = 0;
			double itemSell = 0;
			double itemV = 0;
			double itemDiff = 0;
			
			// Average values are shown as they are; the other types are scaled down by 10000 here,
			// the same as the axis labels in dataChanged.
			if(dataType == TYPE_DATA_AVERAGE)
			{
				itemBuy = tick.get(col).item_Buy;
				itemSell = tick.get(col).item_Sell;
				itemV = tick.get(col).item_V;
				itemDiff = tick.get(col).item_diff;
			}
			else
			{
				itemBuy = tick.get(col).item_Buy / 10000.0;
				itemSell = tick.get(col).item_Sell / 10000.0;
				itemV = tick.get(col).item_V / 10000.0;
				itemDiff = tick.get(col).item_diff / 10000.0;
			}
		
			paint.setColor(Color.WHITE);
			// Header text sits 4 px above each panel in the gap the layout leaves; each value
			// takes its line's colour through lineColor[type - 2].
			canvas.drawText(info, 4, drawY[0][0] - 4, paint);
			paint.setColor(lineColor[TYPE_BUY - 2]);
			canvas.drawText(messageProperties.getProperty("JB_BUY_TEXT") + String.format("%1.2f", itemBuy), length, drawY[0][0] - 4, paint);
			paint.setColor(lineColor[TYPE_SELL - 2]);
			canvas.drawText(messageProperties.getProperty("JB_SELL_TEXT") + String.format("%1.2f", itemSell), length + split, drawY[0][0] - 4, paint);	
			paint.setColor(lineColor[TYPE_VALUE - 2]);	
			canvas.drawText(messageProperties.getProperty("JB_DEAL_TEXT") + String.format("%1.2f", itemV), length + split * 2, drawY[0][0] - 4, paint);	
			
			paint.setColor(Color.WHITE);
			canvas.drawText(info, drawX[1][0], drawY[1][0] - 4, paint);
			paint.setColor(lineColor[TYPE_DIFF - 2]);
			canvas.drawText(messageProperties.getProperty("JB_DIFF_TEXT") + String.format("%1.2f", itemDiff), drawX[1][0] + length, drawY[1][0] - 4, paint);
		}
		
    	// Remaining frame edges are drawn last, over the plotted lines: the upper panel's sides
    	// and all four sides of the diff panel.
    	paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][0] - 2, drawY[0][1] + 1, paint);
		canvas.drawRect(drawX[0][1] + 3, drawY[0][0], drawX[0][1] + 4, drawY[0][1] + 1, paint);
		canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][1] + 4, drawY[1][0] + 1, paint);
		canvas.drawRect(drawX[1][1] + 3, drawY[1][0], drawX[1][1] + 4, drawY[1][1] + 1, paint);
		canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][0] - 2, drawY[1][1] + 1, paint);
		canvas.drawRect(drawX[1][0] - 3, drawY[1][1], drawX[1][1] + 4, drawY[1][1] + 1, paint);
	}
	
	/**
	 * Handles down, long press and tap; onTouchEvent handles moves itself and passes the other
	 * events here.
	 */
	private class CustomGesture extends GestureDetector.SimpleOnGestureListener
	{
		@Override
	    public boolean onDown(MotionEvent e)
	    { 
	    	// dX keeps the down position and mX the latest, which moves update; onLongPress
	    	// compares them to tell a still press from a drag.
	    	dX = (int) e.getX();
	    	mX = dX;
	    	if(isShowPriceLine)
	    	{
	    		int x = (int) e.getX();
	    		int y = (int) e.getY();
	    		
	    		// The hit area spans both panels in height and the upper panel's x range; in
	    		// landscape the tick within 1 px of the touch is picked.
	    		if (drawX[0][0] <= x && drawX[0][1] >= x && drawY[0][0] <= y && drawY[1][1]>= y)
	    		{
	    			if(true == landscapeMode)
	    			{
	    				for (int i = 0; i < tickPoint.length; i++)
	    				{
	    					if (tickPoint[i] == x || tickPoint[i] == x + 1 || tickPoint[i] == x - 1)
	    					{
	    						col = i;
	    						postInvalidate();
	    						break;
	    					}
	    				}
	    			}
	    			else
	    			{
	    				landscapeMode = true;
	    				diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    			}
	    		}
	    	}
	    	
	        // Returning true makes the detector report the down as handled, so onTouchEvent claims
	        // the gesture and later events reach this view.
	        return true;
	    }
	    
	    @Override
	    public void onLongPress(MotionEvent e)
	    {
	    	super.onLongPress(e);
	    	
	        // A long press without a drag beyond the scaled THRESHOLD toggles the price line.
	        if (Math.abs(dX - mX) <= UICalculator.getRatioWidth(((Activity)mContext), THRESHOLD))
	    	{
	        	isShowPriceLine = !isShowPriceLine;
	    	}
	    	
	        if (isShowPriceLine)
	    	{
	        	int x = (int) e.getX();
	    		int y = (int) e.getY();
	    		
	    		if(count > 0)
	    		{
		    		if (drawX[0][0] <= x && drawX[0][1] >= x && drawY[0][0] <= y && drawY[1][1]>= y)
		    		{
		    			// Picks the tick at x, or the last tick left of it; a touch right of every
		    			// tick leaves col as it was.
		    			for (int i = 0; i < tickPoint.length; i++)
		    			{
		    				if (tickPoint[i] == x)
		    				{
		    					col = i;
		    					postInvalidate();
		    					break;
		    				}
		    				else if (tickPoint[i] > x && i - 1 > -1) 
		    				{
		    					col = i - 1;
		    					postInvalidate();
		    					break;
		    				}
		    			}
		    		}
	    		}
	    		else
	    		{
	    			// With no ticks the line cannot show, so it is turned back off.
	    			isShowPriceLine = false;
	    		}
	    	}
	        
	        invalidate();
	    }	
	    
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e)
	    {
	    	return true;
	    }
	}
	
    //--------------------向左移动切换价格线--------------------
    public boolean onKeyDPadLeft()
    {
		// Moves col one tick left, stopping at 0. While the price line is off the next draw resets
		// col to the last tick, so the move only shows with the line on.
		if(count > 0 && col - 1 > -1)
		{
			touchLineArea = true;
			col = col - 1;
			postInvalidate();
		}
		
    	return true;
    }
    
    //--------------------向右移动切换价格线--------------------
    public boolean onKeyDPadRight()
    {
    	// Moves col one tick right, stopping at count - 1.
    	if(count > 0 && col + 1 < count)
		{
    		touchLineArea = true;
			col = col + 1;
			postInvalidate();

		}
    	
    	return true;
    }

    //--------------------横竖屏切换设置资料--------------------
	public boolean screenOrientationChanged(int value)
	{
		// Resets the picked tick to the first and records the mode; any value other than portrait
		// counts as landscape.
		touchLineArea = false;
		col = 0;
	
		if(value == Configuration.ORIENTATION_PORTRAIT)
		{
			landscapeMode = false;
		}
		else
		{
			landscapeMode = true;
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Ignores touches while there are no ticks by returning false.
		if (diagramData.count > 0)
		{
		    if (event.getAction() == MotionEvent.ACTION_MOVE)
		    {
		    	// With the price line off, a drag beyond the scaled THRESHOLD from the down point
		    	// turns it on and a smaller one keeps it off; once on, later moves leave it on.
		    	mX = event.getX();
		    	
		    	if(!isShowPriceLine)
		    	{
			    	if (Math.abs(dX - event.getX()) <= UICalculator.getRatioWidth(((Activity)mContext), THRESHOLD))
			    	{
			    		isScroll        = false;
			    		isShowPriceLine = false;  	
			    	}
			    	else
			    	{
			    		isScroll        = true;
			    		isShowPriceLine = true;
			    	}
		    	}
		    	
		    	if (isShowPriceLine)
					{
						int touchX = (int) event.getX();
						int touchY = (int) event.getY();
						// Same hit test and 1 px pick as onDown.
						if (drawX[0][0] <= touchX && drawX[0][1] >= touchX && drawY[0][0] <= touchY && drawY[1][1]>= touchY)
						{
							if(true == landscapeMode)
							{
								for (int i = 0; i < tickPoint.length; i++)
								{
									if (tickPoint[i] == touchX || tickPoint[i] == touchX + 1 || tickPoint[i] == touchX - 1)
									{
										col = i;
										postInvalidate();
										break;
									}
								}
							}
							else
							{
								landscapeMode = true;
								diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
						}
					}
		    	
		    	invalidate();
		    	return true;
		    }
		    else
		    {
		    	// Non-move events go to the detector, which runs the CustomGesture handlers.
		    	return mGesture.onTouchEvent(event);
		    }
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Line colours indexed by k in onDraw: value, buy, sell, diff.
	 */
	private int[] lineColor = new int[] {Color.YELLOW, Color.RED, Color.GREEN, Color.CYAN};
	private boolean isScroll = false;
	private double dX = 0;
	private double mX = 0;
	
	private int upperPlotHeight = 0;
	private int diffPlotHeight = 0;
	
	/**
	 * Indices into X_Values.
	 */
	private static int TOP = 0;
    private static int DOWN = 1;
    private static int MIDDLE = 2;
    private static int DIFF_TOP = 3;
    private static int DIFF_DOWN = 4;
    
    // line kinds, offset by 2 from their index in lineColor
    private static final int TYPE_VALUE = 2;
    private static final int TYPE_BUY   = 3;
    private static final int TYPE_SELL  = 4;
    private static final int TYPE_DIFF  = 5;
}
