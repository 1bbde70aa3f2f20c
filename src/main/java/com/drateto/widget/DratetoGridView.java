package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid that draws a one-pixel dark grey line under each cell after measuring how many columns fit.
 */
public class DratetoGridView extends GridView
{

    public DratetoGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public DratetoGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DratetoGridView(Context paramContext)
    {
        super(paramContext);
    }

    /**
     * 在每個格子下方畫分隔線
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        View localView1 = getChildAt(0);
        if (localView1 == null)
        {
            super.dispatchDraw(canvas);
            return;
        }

        // Columns come from grid width over the first cell's width; for example, 720 / 240 gives
        // 3. A grid narrower than one cell, or a cell of zero width, gives 0 and no lines are drawn.
        int i = localView1.getWidth() > 0 ? getWidth() / localView1.getWidth() : 0;
        // Children are drawn first so the lines stay on top of the cells.
        super.dispatchDraw(canvas);
        if (i == 0)
        {
            return;
        }
        int j = getChildCount();
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.DKGRAY);

        for (int k = 0; k < j; ++k)
        {
            View localView2 = getChildAt(k);
            // All three branches draw the same bottom line, so every visible cell is underlined.
            if (((k + 1) % i) == 0)
            {
                canvas.drawLine(localView2.getLeft(), localView2.getBottom(), localView2.getRight(),
                        localView2.getBottom(), mPaint);
            }
            else if (k + 1 > j - (j % i))
            {
                canvas.drawLine(localView2.getLeft(), localView2.getBottom(), localView2.getRight(),
                        localView2.getBottom(), mPaint);
            }
            else
            {
                canvas.drawLine(localView2.getLeft(), localView2.getBottom(), localView2.getRight(),
                        localView2.getBottom(), mPaint);
            }

        }

        // Fills the empty slots of a partial last row. With 7 cells in 3 columns, two lines are
        // drawn, one under each empty slot to the right of the last cell.
        if ((j % i) != 0)
        {
            for (int k = 0; k < i - (j % i); ++k)
            {
                View localView2 = getChildAt(j - 1);
                canvas.drawLine(localView2.getRight() + k * localView2.getWidth(), localView2.getBottom(),
                        localView2.getRight() + (k + 1) * localView2.getWidth(), localView2.getBottom(), mPaint);
            }
        }
    }
}
