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

    public DratetoGridView(Context context)
    {
        super(context);
    }

    /**
     * 在每個格子下方畫分隔線
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        View firstChild = getChildAt(0);
        if (firstChild == null)
        {
            super.dispatchDraw(canvas);
            return;
        }

        // Columns come from grid width over the first cell's width; for example, 720 / 240 gives
        // 3. A grid narrower than one cell, or a cell of zero width, gives 0 and no lines are drawn.
        int columnCount = firstChild.getWidth() > 0 ? getWidth() / firstChild.getWidth() : 0;
        // Children are drawn first so the lines stay on top of the cells.
        super.dispatchDraw(canvas);
        if (columnCount == 0)
        {
            return;
        }
        int childCount = getChildCount();
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.DKGRAY);

        for (int k = 0; k < childCount; ++k)
        {
            View child = getChildAt(k);
            // All three branches draw the same bottom line, so every visible cell is underlined.
            if (((k + 1) % columnCount) == 0)
            {
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom(), linePaint);
            }
            else if (k + 1 > childCount - (childCount % columnCount))
            {
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom(), linePaint);
            }
            else
            {
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom(), linePaint);
            }

        }

        // Fills the empty slots of a partial last row. With 7 cells in 3 columns, two lines are
        // drawn, one under each empty slot to the right of the last cell.
        if ((childCount % columnCount) != 0)
        {
            for (int k = 0; k < columnCount - (childCount % columnCount); ++k)
            {
                View lastChild = getChildAt(childCount - 1);
                canvas.drawLine(lastChild.getRight() + k * lastChild.getWidth(), lastChild.getBottom(),
                        lastChild.getRight() + (k + 1) * lastChild.getWidth(), lastChild.getBottom(), linePaint);
            }
        }
    }
}
