/*
 * Draws an intraday chart for one STKItem inside a custom View: a price line over a limit band on
 * top, and per-minute volume bars below. setData loads the series and the trading sessions (area)
 * and sums their minutes into totalTickCount. updateData then adds or overwrites the latest minute
 * from the item. Each onDraw calls calculateDiagramValues to rebuild the labels, panel rectangles
 * and price-to-pixel mapping, then draws the grid, time labels, line, bars and a readout for the
 * selected index col. Touch and D-pad handlers move col and repaint, and the first touch in
 * portrait asks the listener for landscape; setData must run before any drawing or updateData.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceView;

import java.util.Properties;

public class ClassicalDiagramV3 extends View
{   
    /**
     * Receives the landscape orientation request that onTouchEvent sends when the chart is touched
     * in portrait mode.
     */
    private IDiagramV1EventListener diagramV1EventListener;

    /**
     * Axis label strings indexed by the constants below; calculateDiagramValues and
     * calculateResizeLimit fill them and onDraw reads them.
     */
    private String[] X_Values = new String[6];
    
    /**
     * Slot indexes into X_Values: limits, previous close, volume maximum and the two half-way
     * labels.
     */
    private static int UP_PRICE = 0;
    private static int DOWN_PRICE = 1;
    private static int Y_CLOSE = 2;
    private static int VOLUMN = 3;
    private static int UP_MIDDLE_PRICE = 4;
    private static int DOWN_MIDDLE_PRICE = 5;
    
    //0:Standard limit-line;1:Normal Range limit-line.;2:Set max. limit-line;:3:Set min. limit-line.;4:Plot close data.
    private static int LINE_STANDARD = 0, LINE_PULL = 1, LINE_UP_MORE = 2, LINE_DOWN_MORE = 3, LINE_NO_DATA = 4;
    
    /**
     * Index [0] is the price panel and [1] the volume panel; drawX[p] holds the left and right
     * pixel edges, drawY[p] the top and bottom.
     */
    private int[][] drawX = new int[2][2], drawY = new int[2][2];
    
    /**
     * Parallel series arrays, all of length count, where index i is one minute: close price,
     * volume, and the hour and minute strings.
     */
    private double[] close;
    private long[] volum;
    /**
     * Largest volume in the series, used to scale the bars to the volume panel height and shown as
     * the volume axis label.
     */
    private long maxVol;
    /**
     * Set from stk.hi and stk.low in setData, then replaced by the max and min of close in
     * updateData; drives the resized band in calculateResizeLimit.
     */
    private double maxHi;
    private double minLow;
    /**
     * Cumulative volume seen at the last appended point; updateData compares new cumulative volume
     * with it to detect growth.
     */
    private long totalVolumn;
    private String[] hour, minute;
    
    private STKItem stk;
    /**
     * Previous close parsed from stk.yClose on every layout pass; it is the reference line the
     * band is built around.
     */
    private double middlePrice;
    
    /**
     * One row per session: start hour, start minute, end hour, end minute, parsed in setData.
     */
    private int[][] area;
    /**
     * Baseline x positions of the three readout texts (time, price, volume) that are drawn above
     * the volume panel.
     */
    private float[] searchLineX = new float[4];
    /**
     * Pixel heights of the price and volume panels. In the up-more and down-more modes top is
     * reduced by one font height.
     */
    private int top = 0, down = 0;

    /**
     * X pixel of each data point, rebuilt on every draw with count entries; touch handlers
     * hit-test against it.
     */
    private int[] tickPoint;

    /**
     * col is the selected point for the cursor and readout. totalTickCount is the total session
     * minutes and is the denominator of every x position.
     */
    private int col, totalTickCount;    
    private boolean touchLineArea = false;

    /**
     * Number of valid points in the series arrays.
     */
    private int count;
    private boolean landscapeMode;
    /**
     * Widest axis label in pixels; labels are right-aligned to it and the plot starts 10 pixels
     * after it.
     */
    private float maxXWidth = 0;
    
    /**
     * Price shown at pixel row datumY. Every price maps as y = datumY + (datumValues - price) *
     * top / def, where def is the price span covered by top pixels.
     */
    private double datumValues;
    /**
     * middleY is the pixel row of middlePrice, where the reference line is drawn.
     */
    private int datumY, middleY;
    private double def;

    /**
     * Holds one of the LINE_ constants; set by calculateDiagramValues or calculateResizeLimit and
     * read throughout onDraw.
     */
    private int limitLineMode;
    
    /**
     * Text size in pixels, recomputed from the screen width ratio at the start of every onDraw.
     */
    private int diagramFontSize;
    
    public ClassicalDiagramV3(Context context, IDiagramV1EventListener eventListener) 
    {
        super(context);
        
        diagramV1EventListener = eventListener;
    }
    
    /**
     * Chooses the price band, fills the labels, and lays out both panels for the given size. It
     * also decides datumY, middleY and top so that price maps to pixels. tempData ends up as the
     * price at the top edge, which is used for middleY in the standard and pull modes.
     */
    private void calculateDiagramValues(int viewWidth, int viewHeight)
    {
        double tempData = 0;

        this.middlePrice = Float.parseFloat(stk.yClose);
        
        {
            // 有成交資訊
            if((close != null) && (close.length > 0))
            {
                X_Values[Y_CLOSE] = String.format("%1.2f", this.middlePrice);
                
                limitLineMode = LINE_STANDARD;
                
                // For these types or market the band is always taken from the high and low, not
                // from upPrice and downPrice.
                if(stk.type.equals("0C") || stk.type.equals("ZZ") || stk.marketType.equals("06"))
                {
                    tempData = calculateResizeLimit();
                }
                else
                {
                    // Market "03" uses the high/low band unless upDnFlag is "*" or "/".
                    if((true == stk.marketType.equals("03")) &&
                       ((false == stk.upDnFlag.equals("*")) && (false == stk.upDnFlag.equals("/"))))
                    {
                        tempData = calculateResizeLimit();
                    }
                    else
                    {
                        if(stk.marketType.equals("04"))
                        {
                            tempData = calculateResizeLimit();
                        }
                        else
                        {
                            // 沒資料則重算
                            if((stk.upPrice.equals("0")) &&
                               (stk.downPrice.equals("0")))
                            {
                                tempData = calculateResizeLimit();
                            }
                            else
                            {
                                // Uses the published limits as the band. Example: yClose 100,
                                // upPrice 110, downPrice 90 gives def 20 and datumValues 110, so
                                // middleY = 0 + (110 - 100) * top / 20 = top / 2.
                                tempData = Float.parseFloat(stk.upPrice);
                                float downPrice_ = Float.parseFloat(stk.downPrice);
                                datumValues = tempData;
                                
                                X_Values[UP_PRICE] = String.format("%1.2f", tempData);
                                X_Values[DOWN_PRICE] = String.format("%1.2f", downPrice_);
                                def = tempData - downPrice_;
                                
                                // Percent distance of each limit from the previous close,
                                // truncated by the int cast, so 20.9% counts as 20 and is kept.
                                int up = (int)((tempData - this.middlePrice) / this.middlePrice * 100);
                                int down = (int)((this.middlePrice - downPrice_) / this.middlePrice * 100);
                                
                                // A limit more than 20% away is replaced by the high/low band; for
                                // example upPrice 130 against 100 gives up = 30.
                                if((up > 20) || (down > 20))
                                {
                                    tempData = calculateResizeLimit();
                                }
                            }
                        }
                    }
                }
                
                // For market "06" the volume label shows maxVol divided by 1000.
                if(true == stk.marketType.equals("06"))
                {   
                    X_Values[VOLUMN] = FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(maxVol / 1000));
                }
                else
                {
                    X_Values[VOLUMN] = FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(maxVol));
                }
            }
            // 沒成交資訊，表示須撈資訊畫近端線
            else
            {
                // With no points, the labels come straight from the item; a missing or "0" value
                // becomes the label "0", and the mode becomes LINE_NO_DATA.
                if((stk.upPrice != null) && (false == stk.upPrice.equals("0")))
                {
                    X_Values[UP_PRICE] = String.format("%1.2f", Float.parseFloat(stk.upPrice));
                }
                else
                {
                    X_Values[UP_PRICE] = "0";
                }
                
                if((stk.downPrice != null) && (false == stk.downPrice.equals("0")))
                {
                    X_Values[DOWN_PRICE] = String.format("%1.2f", Float.parseFloat(stk.downPrice));
                }
                else
                {
                    X_Values[DOWN_PRICE] = "0";
                }
                
                X_Values[VOLUMN] = "0";
                
                if((stk.yClose != null) && (false == stk.yClose.equals("0")))
                {
                    X_Values[Y_CLOSE] = String.format("%1.2f", Float.parseFloat(stk.yClose));
                }
                else
                {
                    X_Values[Y_CLOSE] = "0";
                }
                
                limitLineMode = LINE_NO_DATA;
                tempData = 0;
            }
        }
        
        // Parses the labels back into numbers; a "0" label gives 0, which blanks the matching
        // half-way label below.
        float upPrice = Float.parseFloat(X_Values[UP_PRICE]);
        float downPrice = Float.parseFloat(X_Values[DOWN_PRICE]);
        
        // Half-way label between the upper limit and the previous close; for example 110 and 100
        // give 105.00.
        if(upPrice != 0)
        	X_Values[UP_MIDDLE_PRICE] = String.format("%1.2f", upPrice - (upPrice - this.middlePrice) / 2);
        else
        	X_Values[UP_MIDDLE_PRICE] = "";
        
        if(downPrice != 0)
        	X_Values[DOWN_MIDDLE_PRICE] = String.format("%1.2f", this.middlePrice - (this.middlePrice - downPrice) / 2);
        else
        	X_Values[DOWN_MIDDLE_PRICE] = "";
        
        // Only the volume, limit and close labels set the label column width; the half-way labels
        // are not measured.
        maxXWidth = Math.max(
        		UICalculator.getTextWidth(X_Values[VOLUMN], diagramFontSize),
                Math.max(UICalculator.getTextWidth(X_Values[UP_PRICE], diagramFontSize),
                Math.max(UICalculator.getTextWidth(X_Values[DOWN_PRICE], diagramFontSize),
                UICalculator.getTextWidth(X_Values[Y_CLOSE], diagramFontSize))));
        
        // The price panel gets 70% of the height and the volume panel 30%; for example a height of
        // 400 gives top 280 and down 120.
        top = viewHeight * 70 / 100;
        down = viewHeight * 30 / 100;
        
        // The plot starts 10 pixels after the label column and ends 28 pixels before the view's
        // right edge.
        drawX[0][0] = (int)maxXWidth + 10;
        drawX[0][1] = drawX[0][0] + (viewWidth - drawX[0][0] - 28);
        
        drawY[0][0] = 0;
        drawY[0][1] = drawY[0][0] + top;
        
        drawX[1][0] = drawX[0][0];
        drawX[1][1] = drawX[0][1];
        // The volume panel starts one font height plus 4 pixels below the price panel; the readout
        // text is drawn in that gap at drawY[1][0] - 4.
        drawY[1][0] = drawY[0][1] + diagramFontSize + 4;
        drawY[1][1] = drawY[1][0] + down;
        
        int xSep = 3;
        
        // Slot 0 first holds the width of one third and is overwritten with the left edge only
        // after slots 1 and 2 use it. For example, edges 50..350 give 50, 150 and 250.
        searchLineX[0] = (drawX[0][1] - drawX[0][0]) / xSep;
        searchLineX[1] = drawX[0][0] + searchLineX[0];
        searchLineX[2] = drawX[0][0] + searchLineX[0] * 2;
        searchLineX[0] = drawX[0][0];
        
        // Down-more mode anchors the previous close one font height below the top edge. Shrinking
        // top by that height makes the lowest band price land on the bottom edge: fontSize + def *
        // (top - fontSize) / def = top.
        if(limitLineMode == LINE_DOWN_MORE)
        {
            datumY = drawY[0][0] + diagramFontSize;
            middleY = datumY;
            
            top -= diagramFontSize;
        }
        else if(limitLineMode == LINE_UP_MORE)
        {
            datumY = drawY[0][0];
            middleY = datumY + top - diagramFontSize;
            
            top -= diagramFontSize;
        }
        else if(limitLineMode == LINE_NO_DATA)
        {
            middleY = drawY[0][0] + top / 2;
        }
        else
        {
            datumY = drawY[0][0];
            middleY = (int)(drawY[0][0] + (tempData - this.middlePrice) * top / def);
        }
    }
    
    /**
     * Builds a band from maxHi and minLow padded by FinanceFormat.getTopButtomInterval of the
     * previous close. It sets the limit labels, datumValues and def, and picks the pull, up-more
     * or down-more mode. It returns the upper label's price.
     */
    private double calculateResizeLimit()
    {
        double temp = 0;
        limitLineMode = LINE_PULL;
        
        // All prices are at or below the previous close. The band runs from close plus the
        // interval down to minLow minus it, but the mapping is anchored at the previous close.
        if(maxHi <= this.middlePrice)
        {
            limitLineMode = LINE_DOWN_MORE;
            datumValues = this.middlePrice;
            temp = FinanceFormat.getTopButtomInterval(this.middlePrice) + this.middlePrice;
            double temp2 = minLow - FinanceFormat.getTopButtomInterval(this.middlePrice);
            X_Values[UP_PRICE] = String.format("%1.2f", temp);
            X_Values[DOWN_PRICE] = String.format("%1.2f", temp2);
            def = this.middlePrice - temp2;
        }
        else if(minLow >= this.middlePrice)
        {
            limitLineMode = LINE_UP_MORE;
            temp = maxHi + FinanceFormat.getTopButtomInterval(this.middlePrice);
            datumValues = temp;
            X_Values[UP_PRICE] = String.format("%1.2f", temp);
            X_Values[DOWN_PRICE] = String.format("%1.2f", this.middlePrice - FinanceFormat.getTopButtomInterval(this.middlePrice));
            def = temp - this.middlePrice;
        }
        else
        {
            temp = maxHi + FinanceFormat.getTopButtomInterval(this.middlePrice);
            double temp2 = minLow - FinanceFormat.getTopButtomInterval(this.middlePrice);
            datumValues = temp;
            X_Values[UP_PRICE] = String.format("%1.2f", temp);
            X_Values[DOWN_PRICE] = String.format("%1.2f", temp2);
            def = temp - temp2;
        }
        
        return temp;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {   
        int y = 0;
        
        super.onDraw(canvas);

        // The cast requires the view's context to be an Activity.
        diagramFontSize = (int)UICalculator.getRatioWidth((Activity)getContext(), 14);
        
        Properties ppt = CommonUtility.getMessageProperties();
        
        Paint paint = new Paint();
        paint.setTextAlign(Align.LEFT);
        paint.setAntiAlias(true);

        // The height passed in excludes two font lines plus 4 pixels: one line for the readout gap
        // and one for the hour labels under the volume panel.
        calculateDiagramValues(this.getWidth(), this.getHeight() - diagramFontSize * 2 - 4);
        y = drawY[0][0] + diagramFontSize;
        paint.setTextAlign(Align.LEFT);
        
        // 高
        if(stk.marketType.equals("07") ||
           stk.marketType.equals("08") ||
           stk.marketType.equals("09") || stk.type.equals("ZZ"))
        {
            paint.setColor(Color.WHITE);
            paint.setTextSize(diagramFontSize);
        }
        else
        {
            // In the standard mode the upper limit label gets a filled red box with white text on
            // it.
            if(limitLineMode == LINE_STANDARD)
            {
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(diagramFontSize);
                
                canvas.drawRect(0, drawY[0][0], maxXWidth + 5, drawY[0][0] + diagramFontSize, paint);
                paint.setColor(Color.WHITE);
            }
            else
            {
                paint.setColor(Color.RED);
                paint.setTextSize(diagramFontSize);
            }
        }
        
        paint.setStyle(Paint.Style.FILL);
        
        // Subtracting the text width from maxXWidth right-aligns each label against the plot's
        // left margin.
        canvas.drawText(X_Values[UP_PRICE],
        				maxXWidth - UICalculator.getTextWidth(X_Values[UP_PRICE], diagramFontSize),
        				y - 1, paint);
        
        if(stk.marketType.equals("07") ||
                stk.marketType.equals("08") ||
                stk.marketType.equals("09") || stk.type.equals("ZZ"))
            {
                paint.setColor(Color.WHITE);
            }
            else
            {
                paint.setColor(Color.RED);
            }
        
        // A one-pixel line across the top edge, extending 3 pixels left and 4 pixels right of the
        // plot so it meets the frame.
        canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][1] + 4, drawY[0][0] + 1, paint);
        
        // 低
        y = drawY[0][1];
        
        if(stk.marketType.equals("07") ||
           stk.marketType.equals("08") ||
           stk.marketType.equals("09") || stk.type.equals("ZZ"))
        {
            paint.setColor(Color.WHITE);
            paint.setTextSize(diagramFontSize);
        }
        else
        {
            if(limitLineMode == LINE_STANDARD)
            {
                paint.setColor(Color.rgb(0, 153, 0));
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(diagramFontSize);
                
                // In the standard mode the lower limit label gets a filled green box, aligned to
                // the bottom edge.
                canvas.drawRect(0, drawY[0][1] - diagramFontSize + 2, maxXWidth + 5, drawY[0][1] + 2, paint);
                paint.setColor(Color.WHITE);
            }
            else
            {
                paint.setColor(Color.GREEN);
                paint.setTextSize(diagramFontSize);
            }
        }
        
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(X_Values[DOWN_PRICE],
        				maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_PRICE], diagramFontSize),
        				y, paint);
        
        if(stk.marketType.equals("07") ||
                stk.marketType.equals("08") ||
                stk.marketType.equals("09") || stk.type.equals("ZZ"))
            {
                paint.setColor(Color.WHITE);
            }
            else
            {
                paint.setColor(Color.GREEN);
            }
        
        canvas.drawRect(drawX[0][0] - 3, drawY[0][1], drawX[0][1] + 4, drawY[0][1] + 1, paint);
        
        if(stk.marketType.equals("07") ||
                stk.marketType.equals("08") ||
                stk.marketType.equals("09") || stk.type.equals("ZZ"))
            {
                paint.setColor(Color.WHITE);
            }
            else
            {
                paint.setColor(Color.rgb(0, 153, 255));
            }
        
        paint.setStyle(Paint.Style.FILL);
        
        // The close label starts centred on middleY. It is nudged in steps of a fifth of the font
        // height until there is more than one font height between it and each limit label; with
        // font 15 each step is 3 pixels.
        y = middleY + diagramFontSize / 2;
        
        while(y - drawY[0][0] - diagramFontSize <= diagramFontSize)
        {
            y += diagramFontSize / 5;
        }
        
        while(drawY[0][1] - y <= diagramFontSize)
        {
            y -= diagramFontSize / 5;
        }
        
        canvas.drawText(X_Values[Y_CLOSE],
                        maxXWidth - UICalculator.getTextWidth(X_Values[Y_CLOSE], diagramFontSize),
                        y, paint);
        canvas.drawRect(drawX[0][0] - 3, middleY, drawX[0][1] + 4, middleY + 1, paint);
        
        // Dashed quarter lines between the top edge and the reference line; they are skipped in
        // down-more mode, where the reference line sits at the top.
        if(limitLineMode != LINE_DOWN_MORE)
        {
            // The pixel difference is divided as an int before it becomes a float, so the quarter
            // spacing is truncated.
            float temp = (middleY - drawY[0][0]) / 4;
            paint.setColor(Color.rgb(58, 58, 58));
            paint.setStyle(Paint.Style.FILL);
            
            for(int i = 1; i < 4; i++)
            {
                y = (int)(drawY[0][0] + i * temp);
                FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[0][0], y, drawX[0][1], y + 1);
                
                if(i==2)
                {
                	// The upper half-way label is drawn on the middle dashed line only when it is
                	// more than a font height below the space of the top label.
                	if((y - drawY[0][0] - diagramFontSize > diagramFontSize))
                	{
	            		if(stk.marketType.equals("07") ||
	                            stk.marketType.equals("08") ||
	                            stk.marketType.equals("09") || stk.type.equals("ZZ"))
	                	{
	                		paint.setColor(Color.WHITE);
	                	}
	                	else
	                	{
	                		paint.setColor(Color.RED);
	                	}	
	                	
	                	canvas.drawText(X_Values[UP_MIDDLE_PRICE],
	                			maxXWidth - UICalculator.getTextWidth(X_Values[UP_MIDDLE_PRICE], diagramFontSize),
	    	                    y + diagramFontSize / 2, paint);
                	}
                }
            }
        }
        
        // Dashed quarter lines from the reference line to the bottom edge, with the lower half-way
        // label on the middle one; they are skipped in up-more mode.
        if(limitLineMode != LINE_UP_MORE)
        {
            float temp = (drawY[0][1] - middleY) / 4;
            paint.setColor(Color.rgb(58, 58, 58));
            paint.setStyle(Paint.Style.FILL);
            
            for(int i = 1; i < 4; i++)
            {
                y = (int)(middleY + i * temp);
                FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[0][0], y, drawX[0][1], y + 1);
            
                if(i == 2)
                {
                	if((drawY[0][1] - y > diagramFontSize))
            		{
                		if(stk.marketType.equals("07") ||
                                stk.marketType.equals("08") ||
                                stk.marketType.equals("09") || stk.type.equals("ZZ"))
                    	{
                    		paint.setColor(Color.WHITE);
                    	}
                    	else
                    	{
                    		paint.setColor(Color.GREEN);
                    	}	
                		
                		canvas.drawText(X_Values[DOWN_MIDDLE_PRICE],
                				maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_MIDDLE_PRICE], diagramFontSize),
                                y + diagramFontSize / 2, paint);
            		}
                }
            }
        }
        
        // 量
        float temp = (drawY[1][1] - drawY[1][0]) / 3;
        
        // The volume panel is split into thirds by two dashed lines; drawX[0][1] equals
        // drawX[1][1] as the right edge.
        for(int i = 1; i < 3; i++)
        {
            y = (int)(drawY[1][0] + i * temp);
            FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[1][0], y, drawX[0][1], y + 1);
        }
        
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        
        // The maximum volume label sits at the top of the volume panel, and the unit caption from
        // the message properties sits at the bottom left.
        canvas.drawText(X_Values[VOLUMN],
        				maxXWidth - UICalculator.getTextWidth(X_Values[VOLUMN], diagramFontSize),
                        drawY[1][0] + diagramFontSize / 2, paint);
        
        if(stk.type != null)
        {
	        if(stk.type.equals("ZZ"))
	        {
	            canvas.drawText(ppt.getProperty("BAIWAN"), 2, drawY[1][1], paint);
	        }
	        else
	        {
	            canvas.drawText(ppt.getProperty("VOLUM_NAME"), 2, drawY[1][1], paint);
	        }
        }
        
        // - band x軸
        int color = 0;
        // volPoint[i] becomes the minute offset at which session i starts on the x scale;
        // volPoint[0] stays 0.
        int[] volPoint = new int[area.length];
        
        // Walks each session hour by hour, adding minutes to color to place hour labels and
        // vertical grid lines. Example: sessions 09:00-11:30 and 13:00-15:00 give labels 9, 10, 11
        // at 0, 60, 120, then volPoint[1] = 150. Labels 13, 14, 15 follow at 150, 210, 270, and
        // totalTickCount is 270.
        for(int i = 0, len = area.length; i < len; i++)
        {
            int hour = area[i][0];
            int count = area[i][2] - area[i][0] + 1;
        
            for(int j = 0; j < count; j++)
            {
                String num = Integer.toString(hour);
                // X position is the minute offset's share of the plot width; the multiplication
                // happens before the integer division.
                int x = drawX[1][0] + (drawX[1][1] - drawX[1][0]) * color / totalTickCount;

                // 非最後一段且結束於整點時，該整點留給下一段標示
                if(!(i != len - 1 && j == count - 1 && area[i][3] == 0))
                {
                	paint.setColor(Color.WHITE);
                	canvas.drawText(num, x - UICalculator.getTextWidth(num, diagramFontSize) / 2, 
                			drawY[1][1] + diagramFontSize, paint);
	                
	                paint.setColor(Color.rgb(58, 58, 58));
	                paint.setStyle(Paint.Style.FILL);
	
	                canvas.drawRect(x, drawY[0][0] + 1, x + 1, drawY[0][1], paint);
	                canvas.drawRect(x, drawY[1][0] + 1, x + 1, drawY[1][1], paint);
                }
                
                hour++;
                
                // On the first hour of a session that starts mid-hour, only the partial minutes
                // are added. For the first session that is 60 minus the start minute, so 09:30
                // puts the "10" label at offset 30.
                if(j == 0 && area[i][1] > 0)
                {
                    if(i == 0)
                    {
                        color += 60 - area[i][1];
                    }
                    else
                    {
                        color += area[i][1];
                    }
                }
                else if(j == count - 1)
                {
                    color += area[i][3];
                    
                    if(i != len - 1)
                    {
                        volPoint[i + 1] = color;
                    }
                }
                else
                {
                    color += 60;
                }
            }
        }
        
        // Data drawing and the readout run only when there are points; the frame below is drawn in
        // every case.
        if(count > 0)
        {
            tickPoint = new int[count];
            
            for(int i = 0; i < count; i++)
            {   
                int hour_ = Integer.parseInt(this.hour[i]);
                int minute_ = Integer.parseInt(minute[i]);
                
                // Finds the session that contains the point's time; a point outside every session
                // gets no line and its tickPoint stays 0.
                for(int j = 0, len = area.length; j < len; j++)
                {
                    int time = hour_ * 60 + minute_;
                    
                    if(!(time >= area[j][0] * 60 + area[j][1] &&
                       time <= area[j][2] * 60 + area[j][3]))
                    {
                        continue;
                    }
                    
                    // 找出當前索引是從0分至出第幾筆來
                    int index = volPoint[j] + (hour_ - area[j][0]) * 60 + (minute_ - area[j][1]);
                    tickPoint[i] = drawX[0][0] + (drawX[1][1] - drawX[1][0]) * index / totalTickCount;
                    paint.setAntiAlias(false);
                    paint.setColor(Color.rgb(255, 128, 0));
                    // Bar height is getVolumeY's share of the volume panel height, drawn upward
                    // from the panel bottom.
                    canvas.drawRect(tickPoint[i], (int)(drawY[1][1] - getVolumeY(volum[i], maxVol, down)), tickPoint[i] + 1, drawY[1][1], paint);
                    paint.setColor(Color.YELLOW);
                    int y_ = (int)(datumY + (datumValues - close[i]) * top / def);
                    
                    // A single point is drawn as a horizontal line from the left edge at the close
                    // level, then a vertical line to its price.
                    if(1 == count)
                    {                       
                        canvas.drawLine(drawX[0][0], middleY, tickPoint[i], middleY, paint);
                        canvas.drawLine(tickPoint[i], y_, tickPoint[i], middleY, paint);
                        break;
                    }
                    
                    // 看是否已到收盤，收盤時不再延伸最後一個值
                    if((i != count - 1) &&
                       ((area[j][2] * 60 + area[j][3])
                       >= Integer.parseInt(this.hour[i + 1]) * 60 + Integer.parseInt(minute[i + 1])))
                    {
                        // 每日的第一筆，前面如果沒資料，須畫直線到資料點
                        if(i == 0 && (hour_ > area[j][0] || minute_ > area[j][1]))
                        {
                            canvas.drawLine(drawX[0][0], middleY, tickPoint[i], middleY, paint);
                            canvas.drawLine(tickPoint[i], y_, tickPoint[i], middleY, paint);
                        }
                        
                        // _x is the next point's minute offset, and temp1 is the gap in minutes to
                        // it.
                        int _x = volPoint[j] + (Integer.parseInt(this.hour[i + 1]) - area[j][0]) * 60 + Integer.parseInt(minute[i + 1]) - area[j][1];
                        int y_2 = (int)(datumY + (datumValues - close[i + 1]) * top / def);
                        int x_ = drawX[0][0] + (drawX[1][1] - drawX[1][0]) * _x / totalTickCount;
                        int temp1 = _x - index;
                        
                        // Consecutive minutes are joined directly. A longer gap holds the price
                        // flat until the next minute and then steps vertically, and a gap of zero
                        // or less draws nothing.
                        if(temp1 == 1)
                        {
                            canvas.drawLine(tickPoint[i], y_, x_, y_2, paint);
                        }
                        else if(temp1 > 1)
                        {
                            canvas.drawLine(tickPoint[i], y_, x_, y_, paint);
                            canvas.drawLine(x_, y_, x_, y_2, paint);
                        }
                    }
                    else
                    {
                        // The last point, or one whose successor falls past its session end, is
                        // drawn as a zero-length line.
                        canvas.drawLine(tickPoint[i], y_, tickPoint[i], y_, paint);
                    }
                    
                    break;
                }
            }
            
            paint.setAntiAlias(true);
                       
            // Vertical white cursor line through the selected point in both panels, shown after a
            // touch or D-pad move.
            if(true == touchLineArea)
            {
                paint.setColor(Color.WHITE);
                canvas.drawRect(tickPoint[col], drawY[0][0] + 1, tickPoint[col] + 1, drawY[0][1], paint);
                canvas.drawRect(tickPoint[col], drawY[1][0], tickPoint[col] + 1, drawY[1][1], paint);
                
            }
            
            paint.setColor(Color.WHITE);
            // The readout shows the time, price and volume at col, so col must be below count;
            // screenOrientationChanged resets it to 0.
            canvas.drawText(ppt.getProperty("PRODUCT_RT_TIME") + this.hour[col] + ":" + minute[col],
                            searchLineX[0], drawY[1][0] - 4, paint);
            
            // Both branches colour the price against the previous close from yClose;
            // FinanceFormat.getFinanceColor picks the colour.
            if(col == 0)
            {
            	paint.setColor(FinanceFormat.getFinanceColor(this.middlePrice, close[col]));
            }
            else
            {
            	paint.setColor(FinanceFormat.getFinanceColor(Double.parseDouble(stk.yClose), close[col]));
            }
            
            // Long formatted prices shrink the text: 4 pixels smaller at 10 or more characters, 2
            // pixels at 9; the size is reset after drawing.
            if(FinanceFormat.formatPrice(stk.marketType, String.format("%1.4f", close[col])).length() >= 10) 
            {
            	paint.setTextSize(diagramFontSize - 4);
            }
            else if(FinanceFormat.formatPrice(stk.marketType, String.format("%1.4f", close[col])).length() >= 9) 
            {
            	paint.setTextSize(diagramFontSize - 2);
            }
            
            canvas.drawText(ppt.getProperty("PRODUCT_RT_PRICE")
            		        + FinanceFormat.formatPrice(stk.marketType, String.format("%1.4f", close[col])),
                            searchLineX[1], drawY[1][0] - 4, paint);
            paint.setColor(Color.YELLOW);
            paint.setTextSize(diagramFontSize);
            
            // Market "06" shows the volume divided by 1000, as in the axis label.
            if(true == stk.marketType.equals("06"))
            {              
            	canvas.drawText(ppt.getProperty("PRODUCT_RT_VOLUME")
            					+ FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(volum[col] / 1000)),
                                searchLineX[2], drawY[1][0] - 4, paint);
            }
            else
            {
                canvas.drawText(ppt.getProperty("PRODUCT_RT_VOLUME")
                				+ FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(volum[col])),
                                searchLineX[2], drawY[1][0] - 4, paint);
            }
        }
        
        // 加上框線
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Frame: left and right borders of the price panel, then the top, right, left and bottom
        // borders of the volume panel.
        canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][0] - 2, drawY[0][1] + 1, paint);
        canvas.drawRect(drawX[0][1] + 3, drawY[0][0], drawX[0][1] + 4, drawY[0][1] + 1, paint);
       
        canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][1] + 4, drawY[1][0] + 1, paint);
        canvas.drawRect(drawX[1][1] + 3, drawY[1][0], drawX[1][1] + 4, drawY[1][1] + 1, paint);
        
        canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][0] - 2, drawY[1][1] + 1, paint);
        canvas.drawRect(drawX[1][0] - 3, drawY[1][1], drawX[1][1] + 4, drawY[1][1] + 1, paint);
    }
    
    
    
    
    /**
     * Moves the cursor one point left and repaints; at index 0 or with no data nothing changes. It
     * always returns true.
     */
    public boolean onKeyDPadLeft()
    {
        if(count > 0 && (col - 1 > -1))
        {
            touchLineArea = true;
            col--;
            this.postInvalidate();
        }
        
        return true;
    }
    
    /**
     * Moves the cursor one point right and repaints, stopping at count - 1. It always returns
     * true.
     */
    public boolean onKeyDPadRight()
    {
        if(count > 0 && (col + 1 < count))
        {
            touchLineArea = true;
            col++;
            this.postInvalidate();
        }
        
        return true;
    }
    
    /**
     * Handles touches in the plot area, which spans both panels. In landscape a touch selects a
     * point; in portrait the first touch only requests landscape. Other actions are consumed,
     * except a press outside the area, which returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {   
        int x = (int)evt.getX();
        int y = (int)evt.getY();
        
        if(evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            if((count > 0) &&
               (x >= drawX[0][0] && x <= drawX[0][1]) &&
               (y >= drawY[0][0] && y <= drawY[1][1]))
            {
                if(true == landscapeMode)
                {
                    // A press selects the tick at exactly x, or the tick before the first one
                    // right of x. A press left of every tick, or right of the last one, selects
                    // nothing.
                    for(int i = 0, len = tickPoint.length; i < len; i++)
                    {
                        if(tickPoint[i] == x)
                        {
                            touchLineArea = true;
                            col = i;
                            this.postInvalidate();
                            
                            break;
                        }
                        else if(tickPoint[i] > x)
                        {
                            if(i - 1 > -1)
                            {
                                touchLineArea = true;
                                col = i - 1;
                                this.postInvalidate();
                                
                                break;
                            }
                        }
                    }
                }
                else
                {
                    landscapeMode = true;
                    diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                
                return true;
            }
        }
        else if(evt.getAction() == MotionEvent.ACTION_UP)
        {
            return true;
        }
        else if(evt.getAction() == MotionEvent.ACTION_CANCEL)
        {
            return true;
        }
        else if(evt.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Dragging selects a tick within one pixel of x; pixels between ticks leave the
            // selection unchanged.
            if((count > 0) &&
               (x >= drawX[0][0] && x <= drawX[0][1]) &&
               (y >= drawY[0][0] && y <= drawY[1][1]))
            {
                if(true == landscapeMode)
                {
                    if(tickPoint == null)
                    {
                        return true;
                    }
                    
                    for(int i = 0, len = tickPoint.length; i < len; i++)
                    {
                        if((tickPoint[i] == x) ||
                           (tickPoint[i] == x + 1) ||
                           (tickPoint[i] == x - 1))
                        {
                        	touchLineArea = true;
                            col = i;
                            this.postInvalidate();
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
            
            return true;
        }
        
        
        // Returning false for a press outside the area means Android sends no further events of
        // that gesture to this view.
        return false;
    }
    
    /**
     * Clears the cursor and selects the first point, then sets landscapeMode from the new
     * orientation; it always returns true.
     */
    public boolean screenOrientationChanged(int screenMode)
    {
        touchLineArea = false;
        col = 0;
        
        if(screenMode == Configuration.ORIENTATION_PORTRAIT)
        {
            landscapeMode = false;
        }
        else
        {
            landscapeMode = true;
        }
        
        return true;
    }
    
    /**
     * Scales a volume to a bar height: 500 of a 2000 maximum in a 120-pixel panel gives 30. It
     * returns 0 when the maximum is 0, and a negative result is made positive.
     */
    private float getVolumeY(float volume, float maxVolume, float height)
    {
        if(maxVolume == 0)
        {
            return 0;
        }
        
        float num = volume * height / maxVolume;
        
        return num < 0 ? num * -1 : num;
    }
    
    /**
     * Replaces the series and rebuilds the session table. maxHi and minLow default to 0 when the
     * item or its hi or low is null.
     */
    public void setData(STKItem stk, DiagramData d)
    {
        this.stk = stk;
        this.count = d.count;
        maxHi = 0.0f;
        minLow = 0.0f;
        if(stk != null){
            if(stk.hi != null)
                maxHi = Double.parseDouble(stk.hi);
            if(stk.low != null)
                minLow = Double.parseDouble(stk.low);
        }        
        maxVol = d.maxVol;
        hour = d.hour;
        minute = d.minute;
        close = d.close;
        volum = d.volume;
        
        // Sets the cumulative volume baseline that updateData compares against: the buy field for
        // type "ZZ", otherwise volume.
        if(stk.type.equals("ZZ"))
        {
            totalVolumn = Long.parseLong(stk.buy);
        }
        else
        {
            totalVolumn = (long)Double.parseDouble(stk.volume);
        }
        
        // dataRange[0] is the session count, and each following entry is read as HHmmHHmm. For
        // example, "09001130" becomes [9, 0, 11, 30] and adds (11 - 9) * 60 + 30 - 0 = 150
        // minutes.
        int range = Integer.parseInt(d.dataRange[0]);
        area = new int[range][4];
        totalTickCount = 0;
        
        for(int i = 0; i < range; i++)
        {
            area[i][0] = Integer.parseInt(d.dataRange[i + 1].substring(0, 2));
            area[i][1] = Integer.parseInt(d.dataRange[i + 1].substring(2, 4));
            area[i][2] = Integer.parseInt(d.dataRange[i + 1].substring(4, 6));
            area[i][3] = Integer.parseInt(d.dataRange[i + 1].substring(6, 8));
            
            totalTickCount += (area[i][2] - area[i][0]) * 60 + area[i][3] - area[i][1];
        }   
       
    }   
    
    /**
     * Takes the item's latest time and deal price as a minute point and repaints. Times outside
     * every session are ignored. A parse failure leaves time at 0, which then only matches a
     * session starting at 00:00.
     */
    public void updateData()
    {
        int time = 0;
        
        try
        {
            time = Integer.parseInt(stk.hour.trim()) * 60 + Integer.parseInt(stk.minute.trim());
        }
        catch(NumberFormatException ne)
        {
            ne.printStackTrace();
        }
        
        boolean result = false;
        
        for(int i = 0, len = area.length; i < len; i++)
        {
            if(time >= area[i][0] * 60 + area[i][1] &&
               time <= area[i][2] * 60 + area[i][3])
            {
                result = true;
                break;
            }
        }
        
        if(true == result)
        {
            boolean add = true;
            
            int i = 0;
            
            // The first point creates one-element arrays, and add stays true.
            if(count == 0)
            {
                count = 1;
                
                hour = new String[1];
                minute = new String[1];
                close = new double[1];
                volum = new long[1];
            }
            else if(hour[count - 1].equals(stk.hour) &&
                    minute[count - 1].equals(stk.minute))
            {
                add = false;
                i = count - 1;
            }
            else
            {
                // A new minute grows all four arrays by one, copying the old values; the new slot
                // is filled below.
                count++;
                i = count - 1;
                
                // copy新陣列
                String[] temp = hour;                
                hour = null;
                hour = new String[count];
                System.arraycopy(temp, 0, hour, 0, temp.length);
                
                temp = minute;
                minute = null;
                minute = new String[count];            
                System.arraycopy(temp, 0, minute, 0, temp.length);
                
                double[] temp1 = close;                
                close = null;
                close = new double[count];
                System.arraycopy(temp1, 0, close, 0, temp1.length); 
                
                long[] temp2 = volum;                
                volum = null;
                volum = new long[count];
                System.arraycopy(temp2, 0, volum, 0, temp2.length);
            }       
            
            hour[i] = stk.hour;
            minute[i] = stk.minute;
            close[i] = Float.parseFloat(stk.deal);
            
            // High and low are recomputed from all closes, replacing the values taken from the
            // item in setData.
            double tempHi = 0.0f;
            double tempLow = 0.0f;
            for(i = 0; i < count; i++)
            {
                if(i == 0)
                {
                	tempHi = close[i];
                	tempLow = close[i];
                }
                
                if(tempHi < close[i])
                {
                	tempHi = close[i];
                }
                
                if(tempLow > close[i])
                {
                	tempLow = close[i];
                }
            }
            
            this.maxHi = tempHi;
            this.minLow = tempLow;
            
            long vol = 0;
            
            if(stk.type.equals("ZZ"))
            {
                vol = Long.parseLong(stk.buy);
            }
            else
            {
                vol = Double.valueOf(stk.volume).longValue();
            }
            
            // Volume is only set when the cumulative volume has grown. For "ZZ" it is the growth
            // divided by 1,000,000, otherwise the item's minVolume. maxVol only ever grows.
            if(vol > totalVolumn)
            {
                if(stk.type.equals("ZZ"))
                {
                    volum[count - 1] = (vol - totalVolumn) / 1000000;
                }
                else
                {
                    volum[count - 1] = Double.valueOf(stk.minVolume).longValue();
                }
                
                if(volum[count - 1] > maxVol)
                {
                    maxVol = volum[count - 1];
                }
                
                // The baseline moves only when a point was appended. For "ZZ", later updates in
                // the same minute therefore measure growth since the update that appended it.
                if(add == true)
                {
                    totalVolumn = vol;
                }
            }
            
            // Repaints at once and again 1500 ms later.
            this.postInvalidate();
            this.postInvalidateDelayed(1500);
        }
    }
}
