/*
 * Draws one row of a warrant table straight onto a canvas, one text cell per column, without child
 * views. Callers supply the column x positions and widths, the cell strings, a StockWarrantListRow
 * whose mColor array gives each cell's color, and the number of columns to draw. onDraw then lays
 * each string into the rectangle between its column's padded edges and the row height. Cell i
 * reads its text and color from index i + 1, while its position and width come from index i. Sizes
 * start from base values scaled with UICalculator.getRatioWidth for the hosting activity.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.object.StockWarrantListRow;
import com.drateto.widget.utility.DrawTextUtility;

public class StockWarrantTextView extends View
{

    private final String TAG = "CrossExchangeTextView";
    private final boolean DEBUG = false;
    private String mContentValues[];
    /**
     * 表格每格的高,預設為 48 依螢幕寬度比例換算 <br>
     */
    private int mColumnHeight;
    private int mColumnWidth[];
    private int mFontSize;
    private int mGravity;//字的 gravity.
    private int mLeftPadding;
    private int mRightPadding;
    private Paint mPaint;
    private int mProductCount;
    private StockWarrantListRow mProductRow;
    private Context mContext;

    private int mColumnPosition[];

    /**
     * The context must be an Activity because it is cast for the ratio scaling; any other context
     * throws ClassCastException.
     */
    public StockWarrantTextView(Context context)
    {
        super(context);
        Activity activity = (Activity) context;
        int value;

        value = 48;
        mColumnHeight = (int) UICalculator.getRatioWidth(activity, value);
        value = 18;
        mFontSize = (int) UICalculator.getRatioWidth(activity, value);
        value = 5;
        mLeftPadding = (int) UICalculator.getRatioWidth(activity, value);
        mRightPadding = (int) UICalculator.getRatioWidth(activity, value);
        mGravity = Gravity.RIGHT;
        mPaint = new Paint();
        mProductCount = 0;
        this.mContext = context;

    }

    public StockWarrantTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public StockWarrantTextView(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, attrs);
        init(context, attrs);
    }

    /**
     * Sets the same defaults as the one-argument constructor: row height from 48, font size from
     * 18, and both paddings from 5, each scaled by UICalculator.getRatioWidth. Gravity starts
     * right-aligned, and nothing is drawn until setProductCount gives a count above 0.
     */
    private void init(Context context, AttributeSet attrs)
    {
        Activity activity = (Activity) context;
        int value;

        value = 48;
        mColumnHeight = (int) UICalculator.getRatioWidth(activity, value);
        value = 18;
        mFontSize = (int) UICalculator.getRatioWidth(activity, value);
        value = 5;
        mLeftPadding = (int) UICalculator.getRatioWidth(activity, value);
        mRightPadding = (int) UICalculator.getRatioWidth(activity, value);
        mGravity = Gravity.RIGHT;
        mPaint = new Paint();
        mProductCount = 0;
        this.mContext = context;

    }

    /**
     * @return the mColumnHeight
     */
    public int getColumnHeight()
    {
        return mColumnHeight;
    }

    /**
     * Returns the stored array itself, the same one passed to setColumnPosition.
     */
    public int[] getColumnPosition()
    {
        return mColumnPosition;
    }

    /**
     * @return the mColumnWidth
     */
    public int[] getColumnWidth()
    {
        return mColumnWidth;
    }

    /**
     * @return the mFontSize
     */
    public int getFontSize()
    {
        return mFontSize;
    }

    public int getGravity()
    {
        return mGravity;
    }

    /**
     * @return the mLeftPadding
     */
    public int getLeftPadding()
    {
        return mLeftPadding;
    }

    /**
     * @return the mRightPadding
     */
    public int getRightPadding()
    {
        return mRightPadding;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Draws nothing while mProductCount is 0. Otherwise mColumnPosition and mColumnWidth need
        // at least mProductCount entries, and mContentValues and mProductRow.mColor need one more,
        // since index 0 of those two is skipped.
        for(int i=0;i<mProductCount;i++)
        {
            // column 6 is drawn underlined and centered
            if(i==6)
            {
                try
                {
                    // Only the color lookup is guarded here, with white as the fallback. The draw
                    // below still needs valid content and column arrays.
                    this.mPaint.setColor(mProductRow.mColor[i+1]);
                }
                catch(Exception e)
                {
                    this.mPaint.setColor(Color.WHITE);
                }
                // setFlags replaces all flags, so underline is the only flag until anti-aliasing
                // is added on the next line.
                this.mPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                this.mPaint.setAntiAlias(true);
                // With position 100, width 80 and paddings of 5, the text is laid out between x =
                // 105 and x = 175, from 0 down to the row height.
                DrawTextUtility.drawSimpleText(this.mContext, mColumnPosition[i] + mLeftPadding, 0, mColumnPosition[i] + this.mColumnWidth[i] - mRightPadding, mColumnHeight, canvas, mFontSize, this.mPaint, this.mContentValues[i+1] , Gravity.CENTER);
                // Resetting clears the underline flag and the color, so the following columns draw
                // plain.
                this.mPaint.reset();
            }
            else
            {
                // Gravity is reassigned for every column other than 6, so a value passed to
                // setGravity is overwritten at the next draw. Column 0 is centered and the rest
                // are right-aligned.
                if(i==0)
                    mGravity = Gravity.CENTER;
                else
                    mGravity = Gravity.RIGHT;
                
                try
                {
                	this.mPaint.setColor(mProductRow.mColor[i+1]);
                    this.mPaint.setAntiAlias(true);
                    DrawTextUtility.drawSimpleText(this.mContext, mColumnPosition[i] + mLeftPadding, 0, mColumnPosition[i] + this.mColumnWidth[i] - mRightPadding, mColumnHeight, canvas, mFontSize, this.mPaint, this.mContentValues[i+1] , mGravity);
                }
                catch(Exception e)
                {
                    // Any failure while coloring or drawing this cell, such as a missing array
                    // entry, draws a yellow "-" in its place.
                    e.printStackTrace();
                	this.mPaint.setColor(Color.YELLOW);
                    this.mPaint.setAntiAlias(true);
                	DrawTextUtility.drawSimpleText(this.mContext, mColumnPosition[i] + mLeftPadding, 0, mColumnPosition[i] + this.mColumnWidth[i] - mRightPadding, mColumnHeight, canvas, mFontSize, this.mPaint, "-" , mGravity);
                }
            }
        }        
   }

    /**
     * @param mColumnHeight the mColumnHeight to set
     */
    public void setColumnHeight(int mColumnHeight)
    {
        this.mColumnHeight = mColumnHeight;
    }

    /**
     * Stored by reference, so the caller's array is read again on every draw.
     */
    public void setColumnPosition(int[] positions)
    {
        this.mColumnPosition = positions;
    }

    /**
     * @param widths the mColumnWidth to set
     */
    public void setColumnWidth(int[] widths)
    {
        this.mColumnWidth = widths;
    }

    /**
     * Index 0 is not drawn; cell i shows values[i + 1].
     */
    public void setContentValues(String[] values)
    {
        this.mContentValues = values;
    }

    /**
     * @param mFontSize the mFontSize to set
     */
    public void setFontSize(int mFontSize)
    {
        this.mFontSize = mFontSize;
    }

    public void setGravity(int gravity)
    {
        mGravity = gravity;
    }

    /**
     * @param mLeftPadding the mLeftPadding to set
     */
    public void setLeftPadding(int mLeftPadding)
    {
        this.mLeftPadding = mLeftPadding;
    }

    /**
     * @param value the mProductCount to set
     */
    public void setProductCount(int value)
    {
        this.mProductCount = value;
    }

    /**
     * @param value the mProductRow to set
     */
    public void setProductRow(StockWarrantListRow value)
    {
        // Only its mColor array is read, with the same i + 1 offset as the content values.
        this.mProductRow = value;
    }

    /**
     * @param mRightPadding the mRightPadding to set
     */
    public void setRightPadding(int mRightPadding)
    {
        this.mRightPadding = mRightPadding;
    }

}
