/*
 * Draws a horizontal bar split into two coloured parts by a fraction between 0 and 1. setData
 * clamps and stores the fraction, setColor changes the colours, and both trigger a redraw. onDraw
 * paints the left part up to width times fraction and the right part over the rest.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class InOutBar extends View {
    private Paint myPaint = new Paint();
    private int mLeftColor = Color.RED ;
    private int mRightColor = Color.GREEN;
    private int mNoneColor = Color.WHITE;
    private float inPercent;
    /**
     * Recomputed on every draw from the current width, so the split follows size changes.
     */
    private float inLenth = -1;

    public InOutBar(Context context) {
        this(context, null);
    }

    public InOutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        myPaint.setStyle(Paint.Style.FILL);
    }

    public InOutBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        inLenth = getWidth() * inPercent;
        // At 0 only the right part is drawn, and at 1 only the left. For example, a width of 200
        // at 0.65 splits the bar at 130.
        if (inPercent != 0) {
            myPaint.setColor(mLeftColor);
            canvas.drawRect(0, 0, inLenth, getHeight(), myPaint);
        }
        if (inPercent != 1) {
            myPaint.setColor(mRightColor);
            canvas.drawRect(inLenth, 0, getWidth(), getHeight(), myPaint);
        }
    }

    public void setColor(int mLeftColor, int mRightColor) {
        this.mLeftColor = mLeftColor;
        this.mRightColor = mRightColor;
        invalidate();
    }

    public void setColorLeft(int color) {
        setColor(color, mRightColor);
    }

    public void setColorRight(int color) {
        setColor(mLeftColor, color);
    }

    /**
     * Values below 0 become 0 and values above 1 become 1, so 1.4 fills the bar entirely with the
     * left colour.
     */
    public void setData(float in_percent) {
        if (0 > in_percent) in_percent = 0;
        else if (in_percent > 1) in_percent = 1;
        this.inPercent = in_percent;
        invalidate();
    }

}
