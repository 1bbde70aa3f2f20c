/*
 * Draws one candlestick for a single price bar. setData stores open, current price, high, low,
 * previous close and optional upper and lower limits, clears the cached auto-scale bounds and
 * requests a redraw. onDraw maps each price to a y position measured from the view's vertical
 * center, where the previous close sits, and colors the bar by whether price is above, below or
 * equal to open. It draws a wick from high to low and a body between open and price. When both
 * limits are positive their span sets the scale; otherwise a span around the previous close is
 * derived and cached in the virtual fields.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

public class KBar extends View
{
	private Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float open = 0.0f;
	private float price = 0.0f;
	private float high = 0.0f;
	private float low = 0.0f;
	private float yclose = 0.0f;
	private float up = 0.0f;
	private float down = 0.0f;
	
	/**
	 * Auto-scale bounds used when no limits are set; virtualHigh and virtualLow remember the high
	 * and low the bounds were built for, so the span is rebuilt only when a new extreme falls
	 * outside them.
	 */
	private float virtualUp = 0.0f;
	private float virtualDown = 0.0f;
	private float virtualHigh = 0.0f;
	private float virtualLow = 0.0f;
	
	public KBar(Context context)
    {
        this(context, null);
    }

    public KBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setStrokeWidth(1);
    }

    public KBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int height = getHeight();
        int width = getWidth();
        int xCenter = width / 2;
        int yCenter = height / 2;
        float range = 0.0f;
        float openY = 0.0f;
        float highY = 0.0f;
        float lowY = 0.0f;
        float nowY = 0.0f;
		
        // A zero in open, price, high or low, including text that failed to parse in setData,
        // means nothing is drawn.
        if (open != 0.0f && price != 0.0f && high != 0.0f && low != 0.0f)
        {
            // A missing previous close falls back to open; the field itself is overwritten, so the
            // substitute stays until the next setData.
            if(yclose == 0.0f)
            {
                yclose = open;
            }

            if (price > open)
                myPaint.setColor(SkinUtility.getColor(SkinKey.A00));
            else if (price < open)
                myPaint.setColor(SkinUtility.getColor(SkinKey.A01));
            else
                myPaint.setColor(Color.WHITE);
			
            if(up > 0.0f && down > 0.0f)
			{
				// Example: height 100, previous close 10 and limits 11 and 9 give range 2; a high
				// of 10.5 maps to 50 - (0.5 / 2) * 100 = 25, and a low of 9.8 maps to 60.
				range = up - down;

                openY = yCenter - ((open - yclose) / range) * height;
				highY = yCenter - ((high - yclose) / range) * height;
                lowY = yCenter - ((low - yclose) / range) * height;
                nowY = yCenter - ((price - yclose) / range) * height;
				
				// A wick of zero height is drawn one pixel long so it stays visible.
				if(Math.abs(highY - lowY) == 0)
				{
					canvas.drawLine(xCenter, highY, xCenter, highY + 1, myPaint);
				}
				else
				{
					canvas.drawLine(xCenter, highY, xCenter, lowY, myPaint);
				}
				
				// A smaller y is higher on screen, so the body runs from the upper of open and
				// price to the lower. (width - 2) / 2 leaves about a pixel on each side, so width
				// 11 gives x 1 to 9. Equal open and price draw a flat line.
				if(openY > nowY)
				{
					canvas.drawRect(xCenter - (width - 2)/2, nowY, xCenter + (width - 2)/2, openY, myPaint);
				}
				else if (openY < nowY)
				{
					canvas.drawRect(xCenter - (width - 2)/2, openY, xCenter + (width - 2)/2, nowY, myPaint);
				}
				else 
				{
					canvas.drawLine(xCenter - (width - 2)/2, nowY, xCenter + (width - 2)/2, nowY, myPaint);
				}
			}
            else
            {
                // no limits given: scale around the previous close with a quarter of margin
                if (high > virtualHigh || low < virtualLow)
                {
                    // The larger distance of high or low from the previous close, as a fraction of
                    // that close, plus a quarter of itself, sets a symmetric span. Example: close
                    // 100, high 104 and low 98 give 0.04, then 0.05, so the bounds are 105 and 95
                    // and the range is 10.
                    if (high - yclose > yclose - low)
                    {
                        range = ((high - yclose) / yclose);
                        range += (range / 4);
                        virtualUp = yclose * range + yclose;
                        virtualDown = yclose - yclose * range;
                        virtualHigh = high;
                        virtualLow = low;
                    } else
                    {
                        range = ((yclose - low) / yclose);
                        range += (range / 4);
                        virtualUp = yclose * range + yclose;
                        virtualDown = yclose - yclose * range;
                        virtualHigh = high;
                        virtualLow = low;
                    }
                }

                range = virtualUp - virtualDown;
                // The span is zero when high, low and close are equal; an infinite range makes
                // every offset divide to zero, so all marks land on the center line.
                if (range == 0.0f)
                {
                    range = Float.POSITIVE_INFINITY;
                }


                openY = yCenter - ((open - yclose) / range) * height;
                highY = yCenter - ((virtualHigh - yclose) / range) * height;
                lowY = yCenter - ((virtualLow - yclose) / range) * height;
                nowY = yCenter - ((price - yclose) / range) * height;

                // Here any wick shorter than one pixel is stretched to one.
                if (Math.abs(highY - lowY) < 1)
                {
                    canvas.drawLine(xCenter, highY, xCenter, highY + 1, myPaint);
                } else
                {
                    canvas.drawLine(xCenter, highY, xCenter, lowY, myPaint);
                }

                if (openY > nowY)
                {
                    canvas.drawRect(xCenter - (width - 2) / 2, nowY, xCenter + xCenter, openY, myPaint);
                } else if (openY < nowY)
                {
                    canvas.drawRect(xCenter - (width - 2) / 2, openY, xCenter + xCenter, nowY, myPaint);
                } else
                {
                    canvas.drawLine(xCenter - (width - 2) / 2, nowY, xCenter + (width - 2) / 2, nowY, myPaint);
                }
            }
        }
    }

    /**
     * Each value is parsed on its own; null or text that does not parse as a float becomes 0, and
     * a 0 in open, price, high or low suppresses drawing.
     */
    public void setData(String open, String price, String high, String low, String yclose, String up, String down)
    {
        try
        {
            this.open = Float.parseFloat(open);
        }
        catch (Exception e)
        {
            this.open = 0.0f;
        }
        
        try
        {
        	this.price = Float.parseFloat(price);
        }
        catch (Exception e)
        {
        	this.price = 0.0f;
        }
        
        try
        {
            this.high = Float.parseFloat(high);
        }
        catch (Exception e)
        {
        	this.high = 0.0f;
        }
        
        try
        {
            this.low = Float.parseFloat(low);
        }
        catch (Exception e)
        {
        	this.low = 0.0f;
        }
        
        try
        {
            this.yclose = Float.parseFloat(yclose);
        }
        catch (Exception e)
        {
        	this.yclose = 0.0f;
        }
		
		try
        {
			this.up = Float.parseFloat(up);
        }
        catch (Exception e)
        {
			this.up = 0.0f;
        }
		
		try
        {
			this.down = Float.parseFloat(down);
        }
        catch (Exception e)
        {
			this.down = 0.0f;
        }

        // Clearing the cached bounds makes the auto-scale branch rebuild its span on the next draw
        // whenever high is above 0 or low is below 0.
        virtualHigh = 0.0f;
        virtualLow = 0.0f;
        invalidate();
    }
	
	/**
	 * Same as the string form, without parsing.
	 */
	public void setData(float open, float price, float high, float low, float yclose, float up, float down)
    {
		this.open = open;
		this.price = price;
		this.high = high;
		this.low = low;
		this.yclose = yclose;
		this.up = up;
		this.down = down;
		
        virtualHigh = 0.0f;
        virtualLow = 0.0f;
        invalidate();
    }
}
