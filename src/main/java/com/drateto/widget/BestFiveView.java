/*
 * Draws a two-sided table of buy and sell prices and volumes for one STKItem: five levels, or ten
 * in ten-price mode. Around the levels it draws a header, a buy/sell ratio bar, total volumes,
 * optional virtual rows and, in the old-version layout, a rate bar. setItemData converts the
 * item's strings into BigDecimal fields once. onDraw then reads them with the layout fields set
 * through the setters, computes rowHeight and moves a shared nowY cursor down through the draw
 * helpers. A GestureDetector scrolls ten-level rows and reports single taps through
 * OnBuySellClick, while the static CommonInfo.showMode picks the old (V0) or newer layout on every
 * draw.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.ScrollerCompat;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

/**
 * No data reaches the view except through the setters, and setItemData does not call invalidate,
 * so the caller has to request a redraw after feeding new data. Flags such as isOrderPage and
 * isOddLotView are read later, at draw time or inside other setters, so they should be set first.
 */
public class BestFiveView extends View
{
    private final static String TAG = "BestFiveView";
    
    /**
     * Not null after construction: init puts an empty STKItem here and setItemData ignores a null
     * argument, so draw code can read its fields before real data arrives.
     */
    private STKItem mItemData;
    private Paint paint;
    private Paint textPaint;
    private Paint shaderPaint;
    /**
     * Created on the first onDraw from that frame's scale and reused on later frames; it shades
     * the 5*scale strip across the top.
     */
    private LinearGradient linearGradient;
    
    /**
     * Label texts looked up by key; most lookups pass a default, so a missing key still yields
     * text.
     */
    private Properties message;
    private Context context;
    private GestureDetector mGesture;
    
    private int width;
    private int height;
    /**
     * Replaced in init by the skin color; used for volume text in multiple-window mode and by the
     * header helpers.
     */
    private int volumeColor = Color.YELLOW;
    /**
     * Subtracted from the right edge of number boxes. It starts at 0, and onDraw assigns 15*scale
     * to it only in multiple-window mode.
     */
    private float rightPadding;
    
    private boolean DEBUG = false;
    
    /**
     * Header style switch: 3 fills the header as a plain rectangle in a fixed color and hides the
     * virtual label in drawTotalVolume; other values draw a rounded header.
     */
    private int stageMode = 2;
    private boolean isFraction;
    /**
     * Defaults to true; adds the virtual row or rows below the totals and changes the divisor
     * onDraw uses for rowHeight.
     */
    private boolean isVirtual = true;
    private boolean isNewStockDetail;
    /**
     * When true, ten levels are drawn and the rows can be scrolled; setItemData recomputes it from
     * the item unless isNewStockDetail is set.
     */
    private boolean isShowTenPrice = false;
    /**
     * Reserves half a row above the old-layout header for a notice, changes some rowHeight
     * divisors and shifts the tap bands down by half a row outside multiple-window mode.
     */
    private boolean isShowTradeTip = false;
    
    /**
     * Vertical offset added to every level row, kept between -(rowHeight*5) and 0 so that with ten
     * levels the lower five can be pulled into the five-row window. Example: rowHeight 30 gives a
     * range of -150 to 0.
     */
    private float scrollDistance = 0;
    /**
     * Runs fling animations; computeScroll copies its current Y back into scrollDistance each
     * frame.
     */
    private ScrollerCompat scrollerCompat;
    
    private static final String HIGH = "H";
    private static final String LOW = "L";
    
    private boolean isOrderPage = false;
    private boolean isOddLotView = false;
    
    /**
     * Reads and writes the outer view's fields directly, so gestures use the scrollDistance,
     * rowHeight and topHeight left by the last onDraw.
     */
    private class CustomGesture extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Y of the previous touch event, used to turn successive move events into deltas.
         */
        private float y;
        /**
         * Decided on each down event; only gestures that start inside the row window may scroll.
         */
        private boolean canScroll = false;
        
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning false on the down event reports it as unhandled, so the rest of this
            // gesture is not delivered to the view while the scroller is overscrolled.
            if (scrollerCompat.isOverScrolled())
            {
                return false;
            }
            
            // Stops a running fling so a touch freezes the rows where they are; otherwise
            // computeScroll would keep overwriting scrollDistance while the user drags.
            scrollerCompat.abortAnimation();
            
            y = e.getY();
            
            // Only the five-row window counts, measured with values from the last draw. Example:
            // topHeight 40 and rowHeight 30 arm scrolling for y strictly between 40 and 190.
            if (y > topHeight && y < topHeight + (rowHeight * 5))
            {
                canScroll = true;
            }
            else
            {
                canScroll = false;
            }
          
            return true;
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (canScroll)
            {
                if (isShowTenPrice)
                {
                    // The delta is measured against the stored y instead of using distanceY.
                    // Dragging down gives a positive delta and the clamp stops at 0, the
                    // unscrolled position; dragging up moves toward the -5-row limit.
                    scrollDistance += e2.getY() - y;
                    
                    if (scrollDistance > 0)
                    {
                        scrollDistance = 0;
                    }
                    else if (scrollDistance < -(rowHeight * 5))
                    {
                        scrollDistance = -(rowHeight * 5);
                    }
    
                    // Storing this event's y makes the next delta relative to it; without this
                    // each move would re-add the whole distance since the touch began.
                    y = e2.getY();
    
                    invalidate();
                }
            }
            
            return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (canScroll)
            {
                if (isShowTenPrice)
                {
                    // Starts from the current offset with X pinned to 0, lets Y run between -5
                    // rows and 0 and allows 50 pixels of overscroll. Vertical velocity is cut to
                    // two thirds in integer math, so -1000 becomes -666. The invalidate starts the
                    // draw cycle that calls computeScroll.
                    scrollerCompat.fling(0, (int)scrollDistance, (int)velocityX, 2 * (int)velocityY / 3, 0, 0,
                            (int)(-rowHeight * 5), 0, 0, 50);
    
                    invalidate();
                    
                    return true;
                }
            }
            
            // Outside the row window, or with five levels, the fling is left to the default
            // handler.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        
        /**
         * Forwards a double tap to the listener when one is set and consumes the event either way.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if (onDoubleClick != null)
            {
                onDoubleClick.onClick();
            }
            
            return true;
        }

        /**
         * GestureDetector calls this only after the double-tap timeout passes without a second
         * tap, so a double tap does not also count as a buy or sell tap. The left half of the view
         * maps to clickBuy and the right half to clickSell, with the level index taken from the
         * tapped row.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (onBuySellClick != null)
            {
                // Coordinates of the first pointer of the tap.
                float startX = e.getX(0);
                float startY = e.getY(0);
                
                // In show mode 3 the row bands are shifted by scrollDistance: the first row below
                // the header is index 0, and the remaining levels follow.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                {
                    // The band for index 0 is [topHeight, topHeight + rowHeight + scrollDistance).
                    // The lower edge is exclusive, so a point on the boundary belongs to the next
                    // row.
                    if (startX >= 0 && startX <= width && startY >= topHeight && startY < topHeight + rowHeight + scrollDistance)
                    {
                        // width is an int, so the split uses integer division: width 321 splits at
                        // 160.
                        if (startX < width / 2)
                        {
                            // Reading buyPrices throws when the array is null or empty; the catch
                            // still reports the tap at level 0, with a null price.
                            try
                            {
                                int index = 0;
                                onBuySellClick.clickBuy(mItemData, index, buyPrices[index]);
                            }
                            catch (Exception exception)
                            {
                                onBuySellClick.clickBuy(mItemData, 0, null);
                            }
                        }
                        else
                        {
                            try
                            {
                                int index = 0;
                                onBuySellClick.clickSell(mItemData, index, sellPrices[index]);
                            }
                            catch (Exception exception)
                            {
                                onBuySellClick.clickSell(mItemData, 0, null);
                            }
                        }
                    }
                    else
                    {
                        // Covers the remaining levels. A tap on the header or below the visible
                        // rows matches no band and is ignored.
                        for (int i = 0; i < bestCount - 1; i++)
                        {
                            // Bounds the tap to the visible rows: ten rows tall on an order page
                            // in ten-price mode, five rows otherwise.
                            if (startX >= 0 && startX <= width && startY >= topHeight
                                    && startY < topHeight + rowHeight * (isOrderPage && isShowTenPrice ? 10 : 5))
                            {
                                // The band for level i+1 runs from row i+1 to row i+2 below the
                                // header, moved by scrollDistance. Example: topHeight 40,
                                // rowHeight 30, scrollDistance 0 and a tap at y 105 match i = 1,
                                // the band 100 to 130, so level 2 is reported.
                                if (startY >= topHeight + rowHeight * (i + 1) + scrollDistance && startY < topHeight + rowHeight * (i + 2) + scrollDistance)
                                {
                                    if (startX < width / 2)
                                    {
                                        try
                                        {
                                            // Same null-price fallback as level 0 when the array
                                            // is missing or shorter than the level.
                                            onBuySellClick.clickBuy(mItemData, i + 1, buyPrices[i + 1]);
                                        }
                                        catch (Exception exception)
                                        {
                                            onBuySellClick.clickBuy(mItemData, i + 1, null);
                                        }
                                    }
                                    else
                                    {
                                        try
                                        {
                                            onBuySellClick.clickSell(mItemData, i + 1, sellPrices[i + 1]);
                                        }
                                        catch (Exception exception)
                                        {
                                            onBuySellClick.clickSell(mItemData, i + 1, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // yy and yy2 hold the top and bottom of each level, measured from the first
                    // row and shifted by scrollDistance, so yy[i] equals scrollDistance +
                    // i*rowHeight.
                    float[] yy = new float[bestCount];
                    float[] yy2 = new float[bestCount];

                    float initHeight = scrollDistance;

                    yy[0] = initHeight;
                    yy2[0] = initHeight + rowHeight;

                    for (int i = 1; i < bestCount; i++)
                    {
                        yy[i] = yy2[i - 1];
                        yy2[i] = yy[i] + rowHeight;
                    }

                    // The accepted area is ten rows tall whatever bestCount is, starting below the
                    // header and below the half-row notice when it is shown; a tap here that
                    // misses every level band is dropped further down.
                    if (startX >= 0 && startX <= width && startY >= topHeight + (isShowTradeTip ? rowHeight / 2f : 0)
                            && startY < topHeight + (rowHeight * 10) + (isShowTradeTip ? rowHeight / 2f : 0))
                    {
                        // Converts the tap into the same frame as yy and yy2.
                        float tmpY = startY - topHeight - (isShowTradeTip ? rowHeight / 2f : 0);
                        int whichOne = -1;

                        // The first band containing tmpY wins. Example: rowHeight 30,
                        // scrollDistance -45 and tmpY 20 skip -45..-15 and -15..15 and match
                        // 15..45, so whichOne is 2.
                        for (int i = 0; i < bestCount; i++)
                        {
                            if (tmpY >= yy[i] && tmpY < yy2[i])
                            {
                                whichOne = i;
                                break;
                            }
                        }

                        // whichOne stays -1 when tmpY lies past the last band, as in the lower
                        // five rows of the area when only five levels exist.
                        if (whichOne >= 0)
                        {
                            if (startX < width / 2)
                            {
                                try
                                {
                                    onBuySellClick.clickBuy(mItemData, whichOne, buyPrices[whichOne]);
                                }
                                catch (Exception exception)
                                {
                                    // In this branch the fallback reports whichOne with a null
                                    // price when the price lookup throws.
                                    onBuySellClick.clickBuy(mItemData, whichOne, null);
                                }
                            }
                            else
                            {
                                try
                                {
                                    onBuySellClick.clickSell(mItemData, whichOne, sellPrices[whichOne]);
                                }
                                catch (Exception exception)
                                {
                                    onBuySellClick.clickSell(mItemData, whichOne, null);
                                }
                            }
                        }
                    }
                }
            }
            
            return true;
        }
    }
    
    /**
     * All three constructors run init, so the paints, scroller and gesture detector exist before
     * the first draw or touch.
     */
    public BestFiveView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        
        init(context);
    }
    
    public BestFiveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        init(context);
    }
    
    public BestFiveView(Context context)
    {
        super(context);
        
        init(context);
    }
    
    /**
     * Called by the framework while drawing. During a fling computeScrollOffset returns true, the
     * scroller's Y becomes scrollDistance and invalidate asks for another frame; when the fling
     * ends the loop stops.
     */
    @Override
    public void computeScroll()
    {
        if (scrollerCompat != null)
        {
            if (scrollerCompat.computeScrollOffset())
            {
                scrollDistance = scrollerCompat.getCurrY();
 
                invalidate();
            }
        }
    }
    
    public int getStageMode()
    {
        return stageMode;
    }

    /**
     * Number of level rows drawn and hit-tested: 10 in ten-price mode, else 5; setItemData and
     * setShowTenPrice keep it in step with isShowTenPrice.
     */
    private int bestCount = 5;
    private float padding;
    /**
     * Header height. setTopHeight supplies it, but in the old layout onDraw overwrites it with
     * rowHeight unless the view is on an order page or the new stock detail screen.
     */
    private float topHeight;
    /**
     * Recomputed from the view height at the start of each onDraw; the gesture code reads the
     * value from the last draw.
     */
    private float rowHeight;
    /**
     * Thickness of the buy/sell ratio bar, 2*scale; the old layout draws the bar twice this thick.
     */
    private float bsHeight;
    /**
     * Running vertical cursor: each draw helper paints at nowY, and onDraw or the helper itself
     * moves it down past what was drawn.
     */
    private float nowY;
    /**
     * Scratch box edges shared by the draw helpers, plus halfX, the center line between the buy
     * and sell sides.
     */
    private float left, top, right, bottom, halfX;
    /**
     * Width reserved at each outer edge for the H or L marker: the measured width of H plus
     * 8*padding.
     */
    private float highLowWidth;
    /**
     * Layout unit based on a 320-wide design: width 640 gives scale 2, so padding is 2 and
     * bsHeight 4.
     */
    private float scale;
    /**
     * Scratch string reused for every piece of text drawn in a frame.
     */
    private String text;
    /**
     * Level text size; on an order page setTextSize replaces the caller's value with a ratio-based
     * size.
     */
    private float textSize;
    private float topTextSize;
    private float virtualtextSize;

    /**
     * Reused for text measurement, so a frame allocates no Rect.
     */
    private Rect rect, rect2;
    
    /**
     * Draws in a fixed order: background and top strip, row heights, level rows, header, ratio
     * bar, totals, virtual rows, then divider lines or the rate bar. Rows come before the header
     * and the bands below them, so rows shifted by scrolling are painted over where they overlap
     * those bands.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Re-read every frame from the context and the current item.
        isFraction = CommonUtility.isShowFraction(context, mItemData);
        width = getWidth();
        height = getHeight();

        paint.setStyle(Style.FILL_AND_STROKE);
        shaderPaint.setStyle(Style.FILL_AND_STROKE);
        
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
        {
            paint.setColor(0xFF1F1F1F);
            shaderPaint.setColor(paint.getColor());
        }
        else
        {
            paint.setColor(Color.BLACK);
            shaderPaint.setColor(paint.getColor());
        }
        
        // Full-view background, drawn first so every later band paints over it.
        canvas.drawRect(0, 0, width, height, paint);
        
        // Integer division happens before widening to float: width 321 gives halfX 160.0.
        halfX = width / 2;

        scale = width / 320f;
        
        // In multiple-window mode the number boxes keep 15*scale clear at their right edge.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            rightPadding = 15 * scale;
        }
        
        if (linearGradient == null)
        {
            linearGradient = new LinearGradient(0, 0, 0, 5 * scale, new int[] {
                    0xFF202020, 0xFF2D2D2D, 0xFF202020
            }, new float[] {
                    0, 0.5f, 1
            }, Shader.TileMode.CLAMP);
        }
        
        // In the old layout no shader is set, so the top strip is a flat fill in the background
        // color.
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
        {
            shaderPaint.setShader(linearGradient);
        }
        
        canvas.drawRect(0, 0, width, 5 * scale, shaderPaint);
        
        if (DEBUG)
        {
            Log.i(TAG, "Width:" + width);
            Log.i(TAG, "Height:" + height);
            Log.i(TAG, "Scale:" + scale);
            Log.i(TAG, "TextSize:" + textSize);
        }
        
        // Both scale with the width; padding equals scale.
        bsHeight = 2 * scale;
        padding = scale;
        
        // Picks rowHeight. The newer layouts split the height left after the header and bar into
        // row units: five levels plus the totals row plus, when virtual, the virtual row give 7,
        // or 6 without it; ten-level order pages give 12. Example: height 400, bsHeight 4,
        // topHeight 46 and 7 units give rowHeight 50.
        if (isVirtual)
        {
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail || isOrderPage)
            {
                if (isOrderPage)
                {
                    rowHeight = (height - bsHeight - topHeight) / (isShowTenPrice ? 12f : 7f);
                }
                else
                {
                    rowHeight = (height - bsHeight - topHeight) / 7f;
                }
            }
            else
            {
                // The old layout divides the whole height and counts every band in rows: header 1,
                // levels 5, totals 1, three virtual rows, a count row and the rate bar make 12.
                // Without virtual rows the total is 9, and ten levels add 5. The trade tip adds
                // half a row. Example: height 600 gives rowHeight 50.
                if (bestCount == 5)
                {
                    if (isShowTradeTip)
                    {
                        rowHeight = height / 12.5f;
                    }
                    else
                    {
                        rowHeight = height / 12f;
                    }
                }
                else
                {
                    if (isShowTradeTip)
                    {
                        rowHeight = height / 17.5f;
                    }
                    else
                    {
                        rowHeight = height / 17f;
                    }
                }
                
                // The old layout ignores setTopHeight here: its header is one row tall.
                topHeight = rowHeight;
            }
        }
        else
        {
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail || isOrderPage)
            {
                // On the new stock detail screen without virtual rows, ten levels divide by 11
                // (ten rows plus totals), or 11.5 with the trade tip; five levels use 6.
                if (isNewStockDetail)
                {
                    if (bestCount == 5)
                    {
                        rowHeight = (height - bsHeight - topHeight) / 6f;
                    }
                    else
                    {
                        if (isShowTradeTip)
                        {
                            rowHeight = (height - bsHeight - topHeight) / 11.5f;
                        }
                        else
                        {
                            rowHeight = (height - bsHeight - topHeight) / 11f;
                        }
                    }
                }
                else
                {
                    if (isOrderPage)
                    {
                        rowHeight = (height - bsHeight - topHeight) / (isShowTenPrice ? 11f : 6f);
                    }
                    else
                    {
                        rowHeight = (height - bsHeight - topHeight) / 6f;
                    }
                }
            }
            else
            {
                if (bestCount == 5)
                {
                    if (isShowTradeTip)
                    {
                        rowHeight = height / 9.5f;
                    }
                    else
                    {
                        rowHeight = height / 9f;
                    }
                }
                else
                {
                    if (isShowTradeTip)
                    {
                        rowHeight = height / 14.5f;
                    }
                    else
                    {
                        rowHeight = height / 14f;
                    }
                }
                
                topHeight = rowHeight;
            }
        }
        
        if (DEBUG)
        {
            Log.i(TAG, "RowHeight:" + rowHeight);
            Log.i(TAG, "BsHeight:" + bsHeight);
            Log.i(TAG, "TopHeight:" + topHeight);
        }
        
        // Measured at the current textSize, so highLowWidth follows the size the caller set.
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(HIGH, 0, 1, rect);
        
        highLowWidth = rect.width() + 8 * padding;
        
        // Level rows start directly under the header.
        nowY = topHeight;
        
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isOrderPage)
        {
            drawBody(canvas);
        }
        else
        {
            if (isShowTradeTip)
            {
                // Moves the rows below the half-row notice that drawTopV0 draws above the header.
                nowY += rowHeight / 2f;
            }
            
            drawBodyV0(canvas);
        }
        
        // Back to the top for the header; drawTopV0 may push nowY down by the same half row before
        // the bar offset is added below.
        nowY = 0;
        
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isOrderPage)
        {
            drawTop(canvas);
        }
        else
        {
            drawTopV0(canvas);
        }
        
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isOrderPage)
        {
            if (isOrderPage)
            {
                // The bar sits under the header and the visible rows: ten rows on a ten-level
                // order page, five otherwise, leaving levels six to ten of other screens to be
                // scrolled into the window.
                nowY += topHeight + (isShowTenPrice ? rowHeight * 10 : rowHeight * 5);
            }
            else
            {
                nowY += topHeight + rowHeight * 5;
            }
            
            drawBuySellBar(canvas);
        }
        else
        {
            if (bestCount == 5)
            {
                // The old layout shows all ten levels without a scroll window, so its bar goes
                // below ten rows.
                nowY += topHeight + rowHeight * 5;
            }
            else
            {
                nowY += topHeight + rowHeight * 10;
            }

            drawBuySellBarV0(canvas);
        }
        
        // Steps past the bar, which is twice as thick in the old layout.
        nowY += CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isOrderPage ? bsHeight : bsHeight * 2;
        
        drawTotalVolume(canvas);
        
        if (isVirtual)
        {
            // drawTotalVolume drew at nowY without moving it, so this steps past the totals row
            // before the virtual rows.
            nowY += rowHeight;
            
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail || isOrderPage)
            {
                drawVirtual(canvas);
            }
            else
            {
                drawVirtualV0(canvas);
            }
        }
        
        // Clears the style and stroke the helpers left on paint before the divider lines.
        paint.reset();
        paint.setColor(Color.BLACK);
        
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail || isOrderPage)
        {
            // One-pixel line along the bottom of the header.
            canvas.drawRect(0, topHeight, width, topHeight + 1, paint);
            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setStrokeWidth(2 * scale);
            
            float drawHeight;
            if (isOrderPage)
            {
                if (isShowTenPrice)
                {
                    drawHeight = rowHeight * 10;
                }
                else
                {
                    drawHeight = rowHeight * 5;
                }
            }
            else
            {
                drawHeight = rowHeight * 5;
            }
            
            // Center divider from the top through the header and visible rows, as tall as the rows
            // counted for the bar position above.
            canvas.drawLine(halfX, 0, halfX, topHeight + drawHeight, paint);
        }
        else
        {
            // drawTotalVolume, or the last row of drawVirtualV0, left nowY on the row just drawn;
            // this moves below it for the rate bar.
            nowY += rowHeight;
            drawRateBar(canvas);
        }
    }
    
    /**
     * Old-layout rows. Each level is split into six columns, left to right: buy marker, buy
     * volume, buy price, sell price, sell volume, sell marker, using offset = (halfX -
     * highLowWidth) / 2. Example: width 320 and highLowWidth 20 give offset 70, so buy volume
     * spans 20 to 90, buy price 90 to 160, sell price 160 to 230 and sell volume 230 to 300.
     */
    private void drawBodyV0(Canvas canvas)
    {
        paint.reset();
        
        paint.setStyle(Style.FILL_AND_STROKE);
        
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        for (int i = 0; i < bestCount; i++)
        {
            // Bottom edge of level i. Example: nowY 50, rowHeight 40, scrollDistance 0 and i = 2
            // give 170, so the row covers 130 to 170.
            float drawSquareY = nowY + i * rowHeight + rowHeight + scrollDistance;
            
            if (isNewStockDetail)
            {
                // Alternating stripes on the new stock detail screen; the other rows are plain and
                // get gray separators instead.
                paint.setColor(i % 2 == 1 ? 0xFF191919 : 0xFF131313);
            }
            else
            {
                paint.setColor(Color.BLACK);
            }
            
            canvas.drawRect(0, nowY + i * rowHeight + scrollDistance, width, nowY + (i + 1) * rowHeight + scrollDistance,
                    paint);
            
            // Separator along the bottom of every row except the last.
            if (!isNewStockDetail && i != bestCount - 1)
            {
                paint.reset();
                paint.setStyle(Style.FILL_AND_STROKE);
                paint.setColor(Color.GRAY);
                canvas.drawRect(0, drawSquareY - 1 * padding, width, drawSquareY, paint);
            }
            
            if (isNewStockDetail)
            {
                textPaint.setColor(Color.YELLOW);
            }
            else
            {
                textPaint.setColor(Color.WHITE);
            }
            
            textPaint.setTextSize(textSize);
            
            // A missing or short volume array shows -- instead of throwing.
            if (buyVolumes != null && buyVolumes.length > i)
            {
                text = buyVolumes[i];
            }
            else
            {
                text = "--";
            }
            
            float offset = (halfX - highLowWidth) / 2;
            
            textPaint.setTextAlign(Align.RIGHT);
            
            // drawTextBySTK formats the text with the SIMPLE_VOLUME key and right-aligns it inside
            // the buy volume column.
            DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", highLowWidth + 2 * padding,
                    drawSquareY - rowHeight + 2 * padding, halfX - offset - 2 * padding - rightPadding,
                    drawSquareY - 2 * padding, canvas, textSize, Gravity.RIGHT, textPaint);
            
            textPaint.setTextSize(textSize);
            
            if (sellVolumes != null && sellVolumes.length > i)
            {
                text = sellVolumes[i];
            }
            else
            {
                text = "--";
            }
            
            DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX + offset + 2 * padding,
                    drawSquareY - rowHeight + 2 * padding, halfX + offset * 2 - 2 * padding - rightPadding,
                    drawSquareY - 2 * padding, canvas, textSize, Gravity.RIGHT, textPaint);
            
            // Zero prices are skipped: setItemData stores 0 for unparseable prices, so an empty
            // level could otherwise match a highPrice or lowPrice that also fell back to 0. When a
            // price equals both highPrice and lowPrice, H is drawn.
            if (buyPriceValues != null && buyPriceValues.length > i)
            {
                if (buyPriceValues[i].compareTo(zero) != 0)
                {
                    textPaint.setTextAlign(Align.LEFT);
                    
                    if (buyPriceValues[i].compareTo(highPrice) == 0)
                    {
                        textPaint.setColor(Color.RED);
                        
                        DrawTextUtility.drawSimpleText(context, 2 * padding, drawSquareY - rowHeight + 2 * padding,
                                highLowWidth - 2 * padding, drawSquareY - 2 * padding, canvas, textSize, textPaint,
                                HIGH, Gravity.CENTER);
                    }
                    else if (buyPriceValues[i].compareTo(lowPrice) == 0)
                    {
                        textPaint.setColor(Color.GREEN);
                        
                        DrawTextUtility.drawSimpleText(context, 2 * padding, drawSquareY - rowHeight + 2 * padding,
                                highLowWidth - 2 * padding, drawSquareY - 2 * padding, canvas, textSize, textPaint,
                                LOW, Gravity.CENTER);
                    }
                }
            }
            
            textPaint.setTextSize(textSize);
            
            if (sellPriceValues != null && sellPriceValues.length > i)
            {
                if (sellPriceValues[i].compareTo(zero) != 0)
                {
                    textPaint.setTextAlign(Align.RIGHT);
                    
                    if (sellPriceValues[i].compareTo(highPrice) == 0)
                    {
                        textPaint.setColor(Color.RED);
                        
                        // The sell marker goes in the outer column, from halfX + 2*offset to the
                        // right edge.
                        DrawTextUtility.drawSimpleText(context, halfX + offset * 2, drawSquareY - rowHeight
                                + 2 * padding, width - 2 * padding, drawSquareY - 2 * padding, canvas,
                                textSize, textPaint, HIGH, Gravity.CENTER);
                    }
                    else if (sellPriceValues[i].compareTo(lowPrice) == 0)
                    {
                        textPaint.setColor(Color.GREEN);
                        
                        DrawTextUtility.drawSimpleText(context, halfX + offset * 2, drawSquareY - rowHeight
                                + 2 * padding, width - 2 * padding, drawSquareY - 2 * padding, canvas,
                                textSize, textPaint, LOW, Gravity.CENTER);
                    }
                }
            }
            
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Align.RIGHT);
            
            if (buyPrices != null && buyPrices.length > i)
            {
                // Only the first level goes through formatPriceCheckMarketPrice, tagged with the
                // side and odd-lot mode; it is passed -- when the array is missing, so that
                // level's text still comes from the formatter.
                if (i == 0)
                {
                    text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, buyPrices[i], isOddLotView ? "oddbuy" : "buy");
                }
                else
                {
                    text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[i]);
                }
            }
            else
            {
                if (i == 0)
                {
                    text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, "--", isOddLotView ? "oddbuy" : "buy");
                }
                else
                {
                    text = "--";
                }
            }
            
            paint.reset();
            paint.setStyle(Style.FILL_AND_STROKE);
            
            // Box and text colors come from comparing the parsed price with upPrice, downPrice and
            // previousClose; without parsed values the box is transparent and the text white.
            if (buyPriceValues != null && buyPriceValues.length > i)
            {
                paint.setColor(getBgColor(buyPriceValues[i]));
                textPaint.setColor(getTextColor(buyPriceValues[i]));
            }
            else
            {
                paint.setColor(Color.TRANSPARENT);
                textPaint.setColor(Color.WHITE);
            }
            
            // A formatted text equal to this fixed string is drawn in white, overriding the color
            // chosen above.
            if (text.equals("\u5e02\u50f9"))
            {
                textPaint.setColor(Color.WHITE);
            }
            
            left = halfX - offset + 2 * padding;
            top = drawSquareY - rowHeight + 2 * padding;
            right = halfX - 2 * padding;
            bottom = drawSquareY - 2 * padding;
            
            // The old layout insets the price box by 3 pixels from the row edges, not by 2*padding
            // as drawBody does.
            float boxBottom = drawSquareY - 3;
            
            canvas.drawRect(left, drawSquareY - rowHeight + 3, right, boxBottom, paint);
            
            if (isFraction)
            {
                // drawFraction is passed a width and a height, while drawSimpleText below is
                // passed right and bottom edges.
                DrawTextUtility.drawFraction(canvas, text, mItemData, left, top, right - left - rightPadding, bottom
                        - top, textSize, textPaint, Gravity.RIGHT);
            }
            else
            {
                DrawTextUtility.drawSimpleText(context, left, top, right - rightPadding, bottom, canvas, textSize,
                        textPaint, text, Gravity.RIGHT);
            }
            
            textPaint.setTextSize(textSize);
            
            if (buyPriceValues != null && buyPriceValues.length > i)
            {
                // The level matching the last dealPrice, when that price is not zero, gets a
                // 3-pixel yellow outline around its price box.
                if (buyPriceValues[i].compareTo(dealPrice) == 0 && buyPriceValues[i].compareTo(BigDecimal.ZERO) != 0)
                {
                    paint.reset();
                    paint.setStyle(Style.STROKE);
                    
                    paint.setStrokeWidth(3);
                    paint.setColor(Color.YELLOW);
                    
                    canvas.drawRect(left, drawSquareY - rowHeight + 3, right, boxBottom, paint);
                }
            }
            
            paint.reset();
            paint.setStyle(Style.FILL_AND_STROKE);
            
            // The sell side repeats the buy steps in the sell price column, halfX to halfX +
            // offset.
            if (sellPrices != null && sellPrices.length > i)
            {
                if (i == 0)
                {
                    text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, sellPrices[i], isOddLotView ? "oddsell" : "sell");
                }
                else
                {
                    text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[i]);
                }
            }
            else
            {
                if (i == 0)
                {
                    text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, "--", isOddLotView ? "oddsell" : "sell");
                }
                else
                {
                    text = "--";
                }
            }
            
            if (sellPriceValues != null && sellPriceValues.length > i)
            {
                paint.setColor(getBgColor(sellPriceValues[i]));
                textPaint.setColor(getTextColor(sellPriceValues[i]));
            }
            else
            {
                paint.setColor(Color.TRANSPARENT);
                textPaint.setColor(Color.WHITE);
            }
            
            if (text.equals("\u5e02\u50f9"))
            {
                textPaint.setColor(Color.WHITE);
            }

            left = halfX + 2 * padding;
            top = drawSquareY - rowHeight + 2 * padding;
            right = halfX + offset - 2 * padding;
            bottom = drawSquareY - 2 * padding;
            
            canvas.drawRect(left, drawSquareY - rowHeight + 3, right, boxBottom, paint);
            
            if (isFraction)
            {
                DrawTextUtility.drawFraction(canvas, text, mItemData, left, top, right - left - rightPadding, bottom
                        - top, textSize, textPaint, Gravity.RIGHT);
            }
            else
            {
                DrawTextUtility.drawSimpleText(context, left, top, right - rightPadding, bottom, canvas, textSize,
                        textPaint, text, Gravity.RIGHT);
            }
            
            textPaint.setTextSize(textSize);
            
            if (sellPriceValues != null && sellPriceValues.length > i)
            {
                if (sellPriceValues[i].compareTo(dealPrice) == 0 && sellPriceValues[i].compareTo(BigDecimal.ZERO) != 0)
                {
                    paint.reset();
                    paint.setStyle(Style.STROKE);
                    
                    paint.setStrokeWidth(3);
                    paint.setColor(Color.YELLOW);
                    
                    canvas.drawRect(left, drawSquareY - rowHeight + 3, right, boxBottom, paint);
                }
            }
        }
    }
    
    /**
     * Newer-layout rows with the same six-column split as drawBodyV0. Rows alternate two shades
     * instead of having separators, volume text uses volumeColor in multiple-window mode, price
     * boxes are inset by 2*padding and the deal level is marked by a strip under its box instead
     * of an outline.
     */
    private void drawBody(Canvas canvas)
    {
        paint.reset();
        
        paint.setStyle(Style.FILL_AND_STROKE);
        
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        for (int i = 0; i < bestCount; i++)
        {
            float drawSquareY = nowY + i * rowHeight + rowHeight + scrollDistance;
            
            paint.setColor(i % 2 == 1 ? 0xFF191919 : 0xFF131313);
            
            canvas.drawRect(0, nowY + i * rowHeight + scrollDistance, width, nowY + (i + 1) * rowHeight + scrollDistance,
                    paint);
            
            textPaint.setColor(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ? volumeColor : Color.YELLOW);
            textPaint.setTextSize(textSize);
            
            if (buyVolumes != null && buyVolumes.length > i)
            {
                text = buyVolumes[i];
            }
            else
            {
                text = "--";
            }
            
            float offset = (halfX - highLowWidth) / 2;
            
            textPaint.setTextAlign(Align.RIGHT);
            textPaint.getTextBounds(text, 0, text.length(), rect);
            
            DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", highLowWidth + 2 * padding,
                    drawSquareY - rowHeight + 2 * padding, halfX - offset - 2 * padding - rightPadding,
                    drawSquareY - 2 * padding, canvas, textSize, Gravity.RIGHT, textPaint);
            
            textPaint.setTextSize(textSize);
            
            if (sellVolumes != null && sellVolumes.length > i)
            {
                text = sellVolumes[i];
            }
            else
            {
                text = "--";
            }
            
            textPaint.getTextBounds(text, 0, text.length(), rect);
            
            DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX + offset + 2 * padding,
                    drawSquareY - rowHeight + 2 * padding, halfX + offset * 2 - 2 * padding - rightPadding,
                    drawSquareY - 2 * padding, canvas, textSize, Gravity.RIGHT, textPaint);
            
            if (buyPriceValues != null && buyPriceValues.length > i)
            {
                if (buyPriceValues[i].compareTo(zero) != 0)
                {
                    textPaint.setTextAlign(Align.LEFT);
                    
                    if (buyPriceValues[i].compareTo(highPrice) == 0)
                    {
                        textPaint.setColor(Color.RED);
                        
                        DrawTextUtility.drawSimpleText(context, 2 * padding, drawSquareY - rowHeight + 2 * padding,
                                highLowWidth - 2 * padding, drawSquareY - 2 * padding, canvas, textSize, textPaint,
                                HIGH, Gravity.CENTER);
                    }
                    else if (buyPriceValues[i].compareTo(lowPrice) == 0)
                    {
                        textPaint.setColor(Color.GREEN);
                        
                        DrawTextUtility.drawSimpleText(context, 2 * padding, drawSquareY - rowHeight + 2 * padding,
                                highLowWidth - 2 * padding, drawSquareY - 2 * padding, canvas, textSize, textPaint,
                                LOW, Gravity.CENTER);
                    }
                }
            }
            
            textPaint.setTextSize(textSize);
            
            if (sellPriceValues != null && sellPriceValues.length > i)
            {
                if (sellPriceValues[i].compareTo(zero) != 0)
                {
                    textPaint.setTextAlign(Align.RIGHT);
                    
                    if (sellPriceValues[i].compareTo(highPrice) == 0)
                    {
                        textPaint.setColor(Color.RED);
                        
                        DrawTextUtility.drawSimpleText(context, halfX + offset * 2, drawSquareY - rowHeight
                                + 2 * padding, width - 2 * padding, drawSquareY - 2 * padding, canvas,
                                textSize, textPaint, HIGH, Gravity.CENTER);
                    }
                    else if (sellPriceValues[i].compareTo(lowPrice) == 0)
                    {
                        textPaint.setColor(Color.GREEN);
                        
                        DrawTextUtility.drawSimpleText(context, halfX + offset * 2, drawSquareY - rowHeight
                                + 2 * padding, width - 2 * padding, drawSquareY - 2 * padding, canvas,
                                textSize, textPaint, LOW, Gravity.CENTER);
                    }
                }
            }
            
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Align.RIGHT);
            
            if (buyPrices != null && buyPrices.length > i)
            {
                if (i == 0)
                {
                    text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, buyPrices[i], isOddLotView ? "oddbuy" : "buy");
                }
                else
                {
                    text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[i]);
                }
            }
            else
            {
                if (i == 0)
                {
                    text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, "--", isOddLotView ? "oddbuy" : "buy");
                }
                else
                {
                    text = "--";
                }
            }
            
            if (buyPriceValues != null && buyPriceValues.length > i)
            {
                paint.setColor(getBgColor(buyPriceValues[i]));
                textPaint.setColor(getTextColor(buyPriceValues[i]));
            }
            else
            {
                paint.setColor(Color.TRANSPARENT);
                textPaint.setColor(Color.WHITE);
            }
            
            if (text.equals("\u5e02\u50f9"))
            {
                textPaint.setColor(Color.WHITE);
            }
            
            left = halfX - offset + 2 * padding;
            top = drawSquareY - rowHeight + 2 * padding;
            right = halfX - 2 * padding;
            bottom = drawSquareY - 2 * padding;
            
            // Fills the price box with the color from getBgColor, transparent for ordinary prices.
            canvas.drawRect(left, top, right, bottom, paint);
            
            if (isFraction)
            {
                DrawTextUtility.drawFraction(canvas, text, mItemData, left, top, right - left - rightPadding, bottom
                        - top, textSize, textPaint, Gravity.RIGHT);
            }
            else
            {
                DrawTextUtility.drawSimpleText(context, left, top, right - rightPadding, bottom, canvas, textSize,
                        textPaint, text, Gravity.RIGHT);
            }
            
            textPaint.setTextSize(textSize);
            
            if (buyPriceValues != null && buyPriceValues.length > i)
            {
                if (buyPriceValues[i].compareTo(dealPrice) == 0 && buyPriceValues[i].compareTo(BigDecimal.ZERO) != 0)
                {
                    paint.setColor(Color.YELLOW);
                    
                    // A yellow strip 2*padding tall, directly under the box, marks the dealPrice
                    // level.
                    canvas.drawRect(left, bottom, right, bottom + 2 * padding, paint);
                }
            }
            
            if (sellPrices != null && sellPrices.length > i)
            {
                if (i == 0)
                {
                    text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, sellPrices[i], isOddLotView ? "oddsell" : "sell");
                }
                else
                {
                    text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[i]);
                }
            }
            else
            {
                if (i == 0)
                {
                    text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, "--", isOddLotView ? "oddsell" : "sell");
                }
                else
                {
                    text = "--";
                }
            }
            
            if (sellPriceValues != null && sellPriceValues.length > i)
            {
                paint.setColor(getBgColor(sellPriceValues[i]));
                textPaint.setColor(getTextColor(sellPriceValues[i]));
            }
            else
            {
                paint.setColor(Color.TRANSPARENT);
                textPaint.setColor(Color.WHITE);
            }
            
            if (text.equals("\u5e02\u50f9"))
            {
                textPaint.setColor(Color.WHITE);
            }
            
            left = halfX + 2 * padding;
            top = drawSquareY - rowHeight + 2 * padding;
            right = halfX + offset - 2 * padding;
            bottom = drawSquareY - 2 * padding;
            
            canvas.drawRect(left, top, right, bottom, paint);
            
            if (isFraction)
            {
                DrawTextUtility.drawFraction(canvas, text, mItemData, left, top, right - left - rightPadding, bottom
                        - top, textSize, textPaint, Gravity.RIGHT);
            }
            else
            {
                DrawTextUtility.drawSimpleText(context, left, top, right - rightPadding, bottom, canvas, textSize,
                        textPaint, text, Gravity.RIGHT);
            }
            
            textPaint.setTextSize(textSize);
            
            if (sellPriceValues != null && sellPriceValues.length > i)
            {
                if (sellPriceValues[i].compareTo(dealPrice) == 0 && sellPriceValues[i].compareTo(BigDecimal.ZERO) != 0)
                {
                    paint.setColor(Color.YELLOW);
                    
                    canvas.drawRect(left, bottom, right, bottom + 2 * padding, paint);
                }
            }
        }
    }
    
    /**
     * Splits the bar in proportion to buyVolumeTotal over totalVolume, floored to two decimals.
     * Example: totals of 300 and 700 with width 320 give 0.30 and a 96-pixel buy part. The zero
     * check keeps divide from throwing, and the null check covers draws before setItemData.
     */
    private void drawBuySellBar(Canvas canvas)
    {
        paint.reset();
        
        if (totalVolume != null && totalVolume.compareTo(zero) != 0)
        {
            float buyWidth = buyVolumeTotal.divide(totalVolume, 2, RoundingMode.FLOOR).floatValue() * width;
            
            paint.setColor(Color.RED);
            canvas.drawRect(0, nowY, buyWidth, nowY + bsHeight, paint);
            
            paint.setColor(-16751078);
            canvas.drawRect(buyWidth, nowY, width, nowY + bsHeight, paint);
        }
        else
        {
            // With no volume the whole bar takes one neutral fill.
            paint.setColor(-6447459);
            canvas.drawRect(0, nowY, width, nowY + bsHeight, paint);
        }
    }
    
    /**
     * Same split as drawBuySellBar, drawn twice as thick and with a different color for the sell
     * part.
     */
    private void drawBuySellBarV0(Canvas canvas)
    {
        paint.reset();
        
        if (totalVolume != null && totalVolume.compareTo(zero) != 0)
        {
            float buyWidth = buyVolumeTotal.divide(totalVolume, 2, RoundingMode.FLOOR).floatValue() * width;
            
            paint.setColor(Color.RED);
            canvas.drawRect(0, nowY, buyWidth, nowY + bsHeight * 2, paint);
            
            paint.setColor(Color.GREEN);
            canvas.drawRect(buyWidth, nowY, width, nowY + bsHeight * 2, paint);
        }
        else
        {
            paint.setColor(-6447459);
            canvas.drawRect(0, nowY, width, nowY + bsHeight * 2, paint);
        }
    }
    
    /**
     * Old-layout header: an optional half-row notice, then the buy half and the sell half filled
     * in two colors with centered labels.
     */
    private void drawTopV0(Canvas canvas)
    {
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        paint.reset();
        paint.setStyle(Style.FILL_AND_STROKE);
        
        paint.setColor(Color.TRANSPARENT);
        
        if (isShowTradeTip)
        {
            textPaint.setColor(Color.YELLOW);
            text = message.getProperty("CLASSIC_BEST_FIVE_NOTICE",
                    "\u2605 \u9ede\u9078\u4ee5\u4e0b\u50f9\u683c\u6578\u503c\u53ef\u81ea\u52d5\u5e36\u5165\u50f9\u683c\u6b04\u4f4d");
            // The cast needs the view's context to be an Activity whenever the notice is shown, or
            // it throws.
            DrawTextUtility.drawSimpleText(context, 0, nowY, width, nowY + rowHeight / 2f, canvas,
                    UICalculator.getRatioWidth((Activity)context, 10), textPaint, text, Gravity.LEFT);
            
            // Pushes the header below the notice; onDraw adds the header and rows to this nowY to
            // place the bar.
            nowY += rowHeight / 2f;
        }
        
        RectF buyRect = new RectF();
        buyRect.left = 0;
        buyRect.top = nowY;
        buyRect.right = width / 2;
        buyRect.bottom = nowY + topHeight;
        
        RectF sellRect = new RectF();
        sellRect.left = width / 2;
        sellRect.top = nowY;
        sellRect.right = width;
        sellRect.bottom = nowY + topHeight;
        
        // 委買
        paint.setColor(0xFF990000);
        canvas.drawRect(buyRect, paint);
        // 委賣
        paint.setColor(0xFF000099);
        canvas.drawRect(sellRect, paint);
        
        textPaint.setColor(Color.WHITE);
        
        // 委買
        text = message.getProperty("CLASSIC_BEST_FIVE_BUY", "\u59d4  \u8cb7");
        // width / 6 is integer division; each label is centered in the middle two thirds of its
        // half.
        DrawTextUtility.drawSimpleText(context, width / 6, nowY, width / 2 - width / 6, nowY + topHeight, canvas,
                topTextSize, textPaint, text, Gravity.CENTER);
        // 委賣
        text = message.getProperty("CLASSIC_BEST_FIVE_SELL", "\u59d4  \u8ce3");
        DrawTextUtility.drawSimpleText(context, width / 2 + width / 6, nowY, width - width / 6, nowY + topHeight,
                canvas, topTextSize, textPaint, text, Gravity.CENTER);
    }
    
    /**
     * The newer layout's header is drawn by drawTopVL.
     */
    private void drawTop(Canvas canvas)
    {
        drawTopVL(canvas);
    }
    
    /**
     * Header variant that also shows the first level: labels beside the center line, first-level
     * volumes near the outer edges, H or L markers, and first-level prices at twice textSize
     * between halfX/5 and 4*halfX/5 of each half.
     */
    private void drawTopV2(Canvas canvas)
    {
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        paint.reset();
        paint.setStyle(Style.FILL_AND_STROKE);
        
        paint.setColor(Color.TRANSPARENT);
        
        RectF buyRect = new RectF();
        buyRect.left = 0;
        buyRect.top = nowY;
        buyRect.right = width;
        buyRect.bottom = nowY + topHeight;
        
        // With stageMode 3 the header gets an opaque rectangle; otherwise the round rectangle uses
        // the paint's current color, transparent at this point.
        if (stageMode == 3)
        {
            paint.setColor(Color.parseColor("#FF090A0B"));
            
            canvas.drawRect(buyRect, paint);
        }
        else
        {
            canvas.drawRoundRect(buyRect, 5, 5, paint);
        }
        
        textPaint.setColor(0xFFA9A9A9);
        // 委買
        text = message.getProperty("BEST_FIVE_BUY", "");
        
        // The buy label is right-aligned from 4/5 of the buy half to 4*padding short of the center
        // line.
        DrawTextUtility.drawSimpleText(context, halfX * 4 / 5, padding, halfX - padding * 4, rowHeight, canvas,
                topTextSize, textPaint, text, Gravity.RIGHT);
        
        // 委賣
        text = message.getProperty("BEST_FIVE_SELL", "");
        DrawTextUtility.drawSimpleText(context, halfX + padding * 4, padding, halfX + halfX / 5, rowHeight, canvas,
                topTextSize, textPaint, text, Gravity.LEFT);
        
        textPaint.setColor(Color.YELLOW);
        
        if (buyVolumes != null && buyVolumes.length >= 1)
        {
            text = buyVolumes[0];
        }
        else
        {
            text = "--";
        }
        
        DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", padding * 4, padding,
                halfX / 5, rowHeight, canvas, textSize, Gravity.LEFT, textPaint);
        
        if (sellVolumes != null && sellVolumes.length >= 1)
        {
            text = sellVolumes[0];
        }
        else
        {
            text = "--";
        }
        
        DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX + halfX * 4 / 5,
                padding, width - padding * 4, rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);
        
        if (buyPriceValues != null && buyPriceValues.length > 0)
        {
            if (buyPriceValues[0].compareTo(zero) != 0)
            {
                textPaint.setTextAlign(Align.LEFT);
                
                if (buyPriceValues[0].compareTo(highPrice) == 0)
                {
                    textPaint.setColor(Color.RED);
                    
                    DrawTextUtility.drawSimpleText(context, padding * 4, rowHeight * 2, halfX / 5, topHeight - padding,
                            canvas, textSize, textPaint, HIGH, Gravity.LEFT);
                }
                else if (buyPriceValues[0].compareTo(lowPrice) == 0)
                {
                    textPaint.setColor(Color.GREEN);
                    
                    DrawTextUtility.drawSimpleText(context, padding * 4, rowHeight * 2, halfX / 5, topHeight - padding,
                            canvas, textSize, textPaint, LOW, Gravity.LEFT);
                }
            }
        }
        
        if (sellPriceValues != null && sellPriceValues.length > 0)
        {
            if (sellPriceValues[0].compareTo(zero) != 0)
            {
                textPaint.setTextAlign(Align.RIGHT);
                
                if (sellPriceValues[0].compareTo(highPrice) == 0)
                {
                    textPaint.setColor(Color.RED);
                    
                    DrawTextUtility.drawSimpleText(context, halfX + halfX * 4 / 5, rowHeight * 2, width - padding,
                            topHeight - padding, canvas, textSize, textPaint, HIGH, Gravity.RIGHT);
                }
                else if (sellPriceValues[0].compareTo(lowPrice) == 0)
                {
                    textPaint.setColor(Color.GREEN);
                    
                    DrawTextUtility.drawSimpleText(context, halfX + halfX * 4 / 5, rowHeight * 2, width - padding,
                            topHeight - padding, canvas, textSize, textPaint, LOW, Gravity.RIGHT);
                }
            }
        }
        
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(textSize * 2);
        
        if (buyPrices != null && buyPrices.length >= 1)
        {
            text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[0]);
        }
        else
        {
            text = "--";
        }
        
        if (buyPriceValues != null && buyPriceValues.length >= 1)
        {
            paint.setColor(getBgColor(buyPriceValues[0]));
            textPaint.setColor(getTextColor(buyPriceValues[0]));
        }
        else
        {
            paint.setColor(Color.TRANSPARENT);
            textPaint.setColor(Color.WHITE);
        }
        
        // These fields hold the yellow deal highlight bounds; top and bottom are equal, so the
        // highlight's height is the padding*2 added where it is drawn.
        left = halfX / 5;
        top = topHeight - padding * 4;
        right = halfX * 4 / 5;
        bottom = topHeight - padding * 4;
        
        canvas.drawRect(halfX / 5, rowHeight, halfX * 4 / 5, topHeight - padding * 4, paint);
        
        if (isFraction)
        {
            // The virtual flag chooses where the large price text starts: 4*padding from the top,
            // or one row down.
            if (isVirtual)
            {
                DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5, padding * 4, halfX * 3 / 5, topHeight
                        - padding * 4 - rowHeight, textSize * 2, textPaint, Gravity.CENTER);
            }
            else
            {
                DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5, rowHeight, halfX * 3 / 5, topHeight
                        - padding * 4 - rowHeight, textSize * 2, textPaint, Gravity.CENTER);
            }
        }
        else
        {
            if (isVirtual)
            {
                DrawTextUtility.drawSimpleText(context, halfX / 5, padding * 4, halfX * 4 / 5, topHeight - padding * 4,
                        canvas, textSize * 2, textPaint, text, Gravity.CENTER);
            }
            else
            {
                DrawTextUtility.drawSimpleText(context, halfX / 5, rowHeight, halfX * 4 / 5, topHeight - padding * 4,
                        canvas, textSize * 2, textPaint, text, Gravity.CENTER);
            }
        }
        
        if (buyPriceValues != null && buyPriceValues.length > 0)
        {
            if (buyPriceValues[0].compareTo(dealPrice) == 0)
            {
                paint.setColor(Color.YELLOW);
                canvas.drawRect(left, top, right, bottom + padding * 2, paint);
            }
        }
        
        textPaint.setTextSize(textSize * 2);
        
        if (sellPrices != null && sellPrices.length >= 1)
        {
            text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[0]);
        }
        else
        {
            text = "--";
        }
        
        textPaint.getTextBounds(text, 0, text.length(), rect);
        
        if (sellPriceValues != null && sellPriceValues.length >= 1)
        {
            paint.setColor(getBgColor(sellPriceValues[0]));
            textPaint.setColor(getTextColor(sellPriceValues[0]));
        }
        else
        {
            paint.setColor(Color.TRANSPARENT);
            textPaint.setColor(Color.WHITE);
        }
        
        left = halfX + halfX / 5;
        top = topHeight - padding * 4;
        right = halfX + halfX * 4 / 5;
        bottom = topHeight - padding * 4;
        
        canvas.drawRect(halfX + halfX / 5, rowHeight, halfX + halfX * 4 / 5, topHeight - padding * 4, paint);
        if (isFraction)
        {
            if (isVirtual)
            {
                DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5 + halfX, padding * 4, halfX * 3 / 5,
                        topHeight - padding * 4 - rowHeight, textSize * 2, textPaint, Gravity.CENTER);
            }
            else
            {
                DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5 + halfX, rowHeight, halfX * 3 / 5,
                        topHeight - padding * 4 - rowHeight, textSize * 2, textPaint, Gravity.CENTER);
            }
        }
        else
        {
            if (isVirtual)
            {
                DrawTextUtility.drawSimpleText(context, halfX / 5 + halfX, padding * 4, halfX + halfX * 4 / 5, topHeight
                        - padding * 4, canvas, textSize * 2, textPaint, text, Gravity.CENTER);
            }
            else
            {
                DrawTextUtility.drawSimpleText(context, halfX / 5 + halfX, rowHeight, halfX + halfX * 4 / 5, topHeight
                        - padding * 4, canvas, textSize * 2, textPaint, text, Gravity.CENTER);
            }
        }
        
        if (sellPriceValues != null && sellPriceValues.length > 0)
        {
            if (sellPriceValues[0].compareTo(dealPrice) == 0)
            {
                paint.setColor(Color.YELLOW);
                canvas.drawRect(left, top, right, bottom + padding * 2, paint);
            }
        }
    }
    
    /**
     * Another header variant: labels in the outer tenth of each side, first-level volumes in the
     * columns drawBody uses for volumes, and large first-level prices in the upper band of the
     * header.
     */
    private void drawTopV3(Canvas canvas)
    {
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        paint.reset();
        paint.setStyle(Style.FILL_AND_STROKE);
        
        paint.setColor(Color.TRANSPARENT);
        
        RectF buyRect = new RectF();
        buyRect.left = 0;
        buyRect.top = nowY;
        buyRect.right = width;
        buyRect.bottom = nowY + topHeight;
        
        if (stageMode == 3)
        {
            paint.setColor(Color.parseColor("#FF090A0B"));
            
            canvas.drawRect(buyRect, paint);
        }
        else
        {
            canvas.drawRoundRect(buyRect, 5, 5, paint);
        }
        
        textPaint.setColor(0xFFA9A9A9);
        // 委買
        text = message.getProperty("BEST_FIVE_BUY", "");

        DrawTextUtility.drawSimpleText(context, 0, padding, width / 10 - padding * 4, rowHeight, canvas,
                textSize, textPaint, text, Gravity.RIGHT);

        // 委賣
        text = message.getProperty("BEST_FIVE_SELL", "");
        DrawTextUtility.drawSimpleText(context, width - width / 10, padding, width - padding * 4, rowHeight, canvas,
                textSize, textPaint, text, Gravity.LEFT);

        textPaint.setColor(volumeColor);

        if (buyVolumes != null && buyVolumes.length >= 1)
        {
            text = buyVolumes[0];
        }
        else
        {
            text = "--";
        }

        // The volume column repeats drawBody's, with offset written inline as (halfX -
        // highLowWidth) / 2.
        DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", 2 * padding + highLowWidth,
                topHeight - padding * 4 - rowHeight + padding * 3, halfX - (halfX - highLowWidth) / 2 - 2 * padding - rightPadding, topHeight - padding * 4 - rowHeight
                        + padding * 3 + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);

        if (sellVolumes != null && sellVolumes.length >= 1)
        {
            text = sellVolumes[0];
        }
        else
        {
            text = "--";
        }

        DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX + (halfX - highLowWidth) / 2 + 2 * padding,
                topHeight - padding * 4 - rowHeight + padding * 3, halfX + (halfX - highLowWidth) / 2 * 2 - 2 * padding - rightPadding, topHeight - padding * 4 - rowHeight
                        + padding * 3 + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);
        
        if (buyPriceValues != null && buyPriceValues.length > 0)
        {
            if (buyPriceValues[0].compareTo(zero) != 0)
            {
                textPaint.setTextAlign(Align.LEFT);
                
                if (buyPriceValues[0].compareTo(highPrice) == 0)
                {
                    textPaint.setColor(Color.RED);
                    
                    DrawTextUtility.drawSimpleText(context, padding * 4, rowHeight * 2, halfX / 5, topHeight - padding,
                            canvas, textSize, textPaint, HIGH, Gravity.LEFT);
                }
                else if (buyPriceValues[0].compareTo(lowPrice) == 0)
                {
                    textPaint.setColor(Color.GREEN);
                    
                    DrawTextUtility.drawSimpleText(context, padding * 4, rowHeight * 2, halfX / 5, topHeight - padding,
                            canvas, textSize, textPaint, LOW, Gravity.LEFT);
                }
            }
        }
        
        if (sellPriceValues != null && sellPriceValues.length > 0)
        {
            if (sellPriceValues[0].compareTo(zero) != 0)
            {
                textPaint.setTextAlign(Align.RIGHT);
                
                if (sellPriceValues[0].compareTo(highPrice) == 0)
                {
                    textPaint.setColor(Color.RED);
                    
                    DrawTextUtility.drawSimpleText(context, halfX + halfX * 4 / 5, rowHeight * 2, width - padding,
                            topHeight - padding, canvas, textSize, textPaint, HIGH, Gravity.RIGHT);
                }
                else if (sellPriceValues[0].compareTo(lowPrice) == 0)
                {
                    textPaint.setColor(Color.GREEN);
                    
                    DrawTextUtility.drawSimpleText(context, halfX + halfX * 4 / 5, rowHeight * 2, width - padding,
                            topHeight - padding, canvas, textSize, textPaint, LOW, Gravity.RIGHT);
                }
            }
        }
        
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(textSize * 2);
        
        if (buyPrices != null && buyPrices.length >= 1)
        {
            text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[0]);
        }
        else
        {
            text = "--";
        }
        
        if (buyPriceValues != null && buyPriceValues.length >= 1)
        {
            paint.setColor(getBgColor(buyPriceValues[0]));
            textPaint.setColor(getTextColor(buyPriceValues[0]));
        }
        else
        {
            paint.setColor(Color.TRANSPARENT);
            textPaint.setColor(Color.WHITE);
        }
        
        left = halfX / 5;
        top = topHeight - padding * 4 - rowHeight + padding;
        right = halfX * 4 / 5;
        bottom = topHeight - padding * 4 - rowHeight + padding;
        
        canvas.drawRect(halfX / 5, rowHeight, halfX * 4 / 5, topHeight - padding * 4, paint);
        
        if (isFraction)
        {
            // With fractions the highlight bounds are placed one row higher than for plain text.
            top = topHeight - padding * 4 - rowHeight - rowHeight + padding;
            bottom = topHeight - padding * 4 - rowHeight - rowHeight + padding;
            
            DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5, padding, halfX * 3 / 5, topHeight
                    - padding * 4 - rowHeight - rowHeight + padding, textSize * 2, textPaint, Gravity.CENTER);
        }
        else
        {
            top = topHeight - padding * 4 - rowHeight + padding;
            bottom = topHeight - padding * 4 - rowHeight + padding;
            
            DrawTextUtility.drawSimpleText(context, halfX / 5, padding, halfX * 4 / 5, topHeight - padding * 4
                    - rowHeight + padding, canvas, textSize * 2, textPaint, text, Gravity.CENTER);
        }
        
        if (buyPriceValues != null && buyPriceValues.length > 0)
        {
            if (buyPriceValues[0].compareTo(dealPrice) == 0)
            {
                paint.setColor(Color.YELLOW);
                canvas.drawRect(left, top, right, bottom + padding * 2, paint);
            }
        }
        
        textPaint.setTextSize(textSize * 2);
        
        if (sellPrices != null && sellPrices.length >= 1)
        {
            text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[0]);
        }
        else
        {
            text = "--";
        }
        
        textPaint.getTextBounds(text, 0, text.length(), rect);
        
        if (sellPriceValues != null && sellPriceValues.length >= 1)
        {
            paint.setColor(getBgColor(sellPriceValues[0]));
            textPaint.setColor(getTextColor(sellPriceValues[0]));
        }
        else
        {
            paint.setColor(Color.TRANSPARENT);
            textPaint.setColor(Color.WHITE);
        }
        
        left = halfX + halfX / 5;
        top = topHeight - padding * 4 - rowHeight + padding;
        right = halfX + halfX * 4 / 5;
        bottom = topHeight - padding * 4 - rowHeight + padding;
        
        canvas.drawRect(halfX + halfX / 5, padding, halfX + halfX * 4 / 5, topHeight - padding * 4 - rowHeight + padding, paint);
        
        if (isFraction)
        {
            top = topHeight - padding * 4 - rowHeight - rowHeight + padding * 2;
            bottom = topHeight - padding * 4 - rowHeight - rowHeight + padding * 2;
            
            DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5 + halfX, padding, halfX * 3 / 5, topHeight
                    - padding * 4 - rowHeight - rowHeight + padding, textSize * 2, textPaint, Gravity.CENTER);
        }
        else
        {
            top = topHeight - padding * 4 - rowHeight + padding * 2;
            bottom = topHeight - padding * 4 - rowHeight + padding * 2;
            
            DrawTextUtility.drawSimpleText(context, halfX / 5 + halfX, padding, halfX + halfX * 4 / 5, topHeight
                    - padding * 4 - rowHeight + padding, canvas, textSize * 2, textPaint, text, Gravity.CENTER);
        }
        
        if (sellPriceValues != null && sellPriceValues.length > 0)
        {
            if (sellPriceValues[0].compareTo(dealPrice) == 0)
            {
                paint.setColor(Color.YELLOW);
                canvas.drawRect(left, top, right, bottom + padding * 2, paint);
            }
        }
    }
    
    /**
     * Newer-layout header: a full-width band in the header color, then the buy label at the left
     * edge and the sell label at the right, each within the outer tenth of the width. Example:
     * width 320 and padding 1 put the buy label in 0 to 28 and the sell label in 288 to 316.
     */
    private void drawTopVL(Canvas canvas)
    {
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        paint.reset();
        paint.setStyle(Style.FILL_AND_STROKE);
        
        paint.setColor(Color.TRANSPARENT);
        
        RectF buyRect = new RectF();
        buyRect.left = 0;
        buyRect.top = nowY;
        buyRect.right = width;
        buyRect.bottom = nowY + topHeight;
        
        // stageMode 3 gets a square band in its own color; other modes get a rounded band.
        if (stageMode == 3)
        {
            paint.setColor(Color.parseColor("#FF090A0B"));

            canvas.drawRect(buyRect, paint);
        }
        else
        {
            paint.setColor(0xFF1F1F1F);
            canvas.drawRoundRect(buyRect, 5, 5, paint);
        }
        
        textPaint.setColor(0xFFA9A9A9);
        // 委買
        text = message.getProperty("BEST_FIVE_BUY", "");
        
        DrawTextUtility.drawSimpleText(context, 0, padding, width / 10 - padding * 4, topHeight, canvas,
                topTextSize, textPaint, text, Gravity.RIGHT);
        
        // 委賣
        text = message.getProperty("BEST_FIVE_SELL", "");
        DrawTextUtility.drawSimpleText(context, width - width / 10, padding, width - padding * 4, topHeight, canvas,
                topTextSize, textPaint, text, Gravity.LEFT);
        
        textPaint.setColor(volumeColor);
    }
    
    /**
     * One row holding the buy and sell total volumes in the two volume columns, read as raw
     * strings from the item (odd-lot totals in odd-lot view) and formatted with the TOTAL_VOLUME
     * key. nowY is left on this row for onDraw to advance.
     */
    private void drawTotalVolume(Canvas canvas)
    {
        paint.reset();
        textPaint.reset();
        
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
        {
            paint.setColor(0xFF131313);
        }
        else
        {
            paint.setColor(Color.BLACK);
        }
        
        canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
        
        float offset = (halfX - highLowWidth) / 2;
        
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Align.RIGHT);
        
        DrawTextUtility.drawTextBySTK(context, mItemData, isOddLotView ? mItemData.oddIntraBuyVolumeTotal : mItemData.buyVolumeTotal, "TOTAL_VOLUME", halfX
                - offset * 2 + 2 * padding, nowY, halfX - offset - 2 * padding - rightPadding, nowY + rowHeight, canvas,
                textSize, Gravity.RIGHT, textPaint);
        
        DrawTextUtility.drawTextBySTK(context, mItemData, isOddLotView ? mItemData.oddIntraSellVolumeTotal : mItemData.sellVolumeTotal, "TOTAL_VOLUME", halfX + offset + 2
                * padding, nowY, halfX + offset * 2 - 2 * padding - rightPadding, nowY + rowHeight, canvas, textSize,
                Gravity.RIGHT, textPaint);
        
        // The center label appears only in the newer layout or on the new stock detail screen, and
        // is empty when message is null, stageMode is 3 or the view is not virtual.
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail)
        {
            if (message != null && stageMode != 3 && isVirtual)
            {
                text = message.getProperty("BEST_FIVE_VIRTUAL", "");
            }
            else
            {
                text = "";
            }
            
            DrawTextUtility.drawSimpleText(context, halfX - offset + 2 * padding, nowY, halfX + offset - 2 * padding, nowY
                    + rowHeight, canvas, virtualtextSize, textPaint, text, Gravity.CENTER);
        }
        
        // The classic non-virtual layout draws a one-pixel line along the bottom of the totals
        // row.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isVirtual && !isNewStockDetail && !isOrderPage)
        {
            paint.setColor(Color.DKGRAY);
            
            canvas.drawRect(0, nowY + rowHeight - 1, width, nowY + rowHeight, paint);
        }
    }
    
    /**
     * Old-layout virtual block of three rows: a titled band, a colored buy/sell heading and the
     * values row. It advances nowY by two rows, leaving it on the values row.
     */
    private void drawVirtualV0(Canvas canvas)
    {
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        paint.reset();
        paint.setStyle(Style.FILL_AND_STROKE);
        
        paint.setColor(0xFF665544);
        canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
        
        if (message != null && isVirtual)
        {
            text = message.getProperty("BEST_FIVE_VIRTUAL", "");
        }
        else
        {
            text = "";
        }
        
        textPaint.setColor(Color.WHITE);
        
        DrawTextUtility.drawSimpleText(context, halfX - halfX / 2, nowY, halfX + halfX / 2, nowY + rowHeight,
                canvas, topTextSize, textPaint, text, Gravity.CENTER);
        
        nowY += rowHeight;
        
        RectF buyRect = new RectF();
        buyRect.left = 0;
        buyRect.top = nowY;
        buyRect.right = width / 2;
        buyRect.bottom = nowY + rowHeight;
        
        RectF sellRect = new RectF();
        sellRect.left = width / 2;
        sellRect.top = nowY;
        sellRect.right = width;
        sellRect.bottom = nowY + rowHeight;
        
        // 委買
        paint.setColor(0xFF990000);
        canvas.drawRect(buyRect, paint);
        // 委賣
        paint.setColor(0xFF000099);
        canvas.drawRect(sellRect, paint);
        
        textPaint.setColor(Color.WHITE);
        
        // 委買
        text = message.getProperty("CLASSIC_BEST_FIVE_BUY", "\u59d4  \u8cb7");
        DrawTextUtility.drawSimpleText(context, width / 6, nowY, width / 2 - width / 6, nowY + rowHeight, canvas,
                topTextSize, textPaint, text, Gravity.CENTER);
        // 委賣
        text = message.getProperty("CLASSIC_BEST_FIVE_SELL", "\u59d4  \u8ce3");
        DrawTextUtility.drawSimpleText(context, width / 2 + width / 6, nowY, width - width / 6, nowY + rowHeight,
                canvas, topTextSize, textPaint, text, Gravity.CENTER);
        
        nowY += rowHeight;
        
        paint.setColor(0xFF131313);
        canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
        
        float offset = (halfX - highLowWidth) / 2;
        
        textPaint.setColor(Color.WHITE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Align.RIGHT);
        
        // fictitious holds four values: 0 and 2 are prices, formatted and colored by virtualFirst
        // and virtualThird; 1 and 3 are volumes drawn as given. An entry of 0 shows --, and a null
        // or short array makes the lookup throw, which also yields --.
        String[] fictitious = mItemData.fictitious;
        for (int i = 0; i < 4; i++)
        {
            try
            {
                if (fictitious[i].equals("0"))
                {
                    text = "--";
                }
                else
                {
                    if (i != 1 && i != 3)
                    {
                        text = FinanceFormat.formatPrice(mItemData.marketType, fictitious[i]);
                    }
                    else
                    {
                        text = fictitious[i];
                    }
                }
            }
            catch (Exception exception)
            {
                text = "--";
            }
            
            textPaint.setTextSize(textSize);
            
            // Index 1 goes to the buy volume column, 0 to the buy price column, 2 to the sell
            // price column and 3 to the sell volume column, lining up with the level rows.
            if (i == 1)
            {
                textPaint.setColor(Color.WHITE);
                DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX
                        - offset * 2 + 2 * padding, nowY, halfX - offset - 2 * padding - rightPadding, nowY + rowHeight, canvas,
                        textSize, Gravity.RIGHT, textPaint);
            }
            else if (i == 0)
            {
                textPaint.setColor(getTextColor(virtualFirst));
                if (isFraction)
                {
                    DrawTextUtility.drawFraction(canvas, text, mItemData, halfX - offset + 2 * padding, nowY,
                            offset - 2 * padding - rightPadding, rowHeight, textSize, textPaint, Gravity.RIGHT);
                }
                else
                {
                    DrawTextUtility.drawSimpleText(context, halfX - offset + 2 * padding, nowY, halfX - 2 * padding - rightPadding,
                            nowY + rowHeight, canvas, textSize, textPaint, text, Gravity.RIGHT);
                }
            }
            else if (i == 2)
            {
                textPaint.setColor(getTextColor(virtualThird));
                if (isFraction)
                {
                    DrawTextUtility.drawFraction(canvas, text, mItemData, halfX + 2 * padding, nowY, offset
                            - rightPadding, rowHeight, textSize, textPaint, Gravity.RIGHT);
                }
                else
                {
                    DrawTextUtility.drawSimpleText(context, halfX + 2 * padding, nowY, halfX + offset - 2 * padding - rightPadding,
                            nowY + rowHeight, canvas, textSize, textPaint, text, Gravity.RIGHT);
                }
            }
            else if (i == 3)
            {
                textPaint.setColor(Color.WHITE);
                DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX + offset + 2
                        * padding, nowY, halfX + offset * 2 - 2 * padding, nowY + rowHeight, canvas,
                        textSize, Gravity.RIGHT, textPaint);
            }
        }
    }
    
    /**
     * Newer-layout virtual row, with the same four-value mapping as drawVirtualV0; volumes are
     * drawn in volumeColor in multiple-window mode and in yellow otherwise.
     */
    private void drawVirtual(Canvas canvas)
    {
        paint.reset();
        textPaint.reset();
        
        paint.setColor(0xFF131313);
        canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
        
        float offset = (halfX - highLowWidth) / 2;
        
        textPaint.setColor(Color.WHITE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Align.RIGHT);
        
        String[] fictitious = mItemData.fictitious;
        for (int i = 0; i < 4; i++)
        {
            try
            {
                if (fictitious[i].equals("0"))
                {
                    text = "--";
                }
                else
                {
                    if (i != 1 && i != 3)
                    {
                        text = FinanceFormat.formatPrice(mItemData.marketType, fictitious[i]);
                    }
                    else
                    {
                        text = fictitious[i];
                    }
                }
            }
            catch (Exception exception)
            {
                text = "--";
            }
            
            textPaint.setTextSize(textSize);
            
            if (i == 1)
            {
                textPaint.setColor(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ? volumeColor : Color.YELLOW);
                DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX
                        - offset * 2 + 2 * padding, nowY, halfX - offset - 2 * padding - rightPadding, nowY + rowHeight, canvas,
                        textSize, Gravity.RIGHT, textPaint);
            }
            else if (i == 0)
            {
                textPaint.setColor(getTextColor(virtualFirst));
                if (isFraction)
                {
                    DrawTextUtility.drawFraction(canvas, text, mItemData, halfX - offset + 2 * padding, nowY,
                            offset - 2 * padding - rightPadding, rowHeight, textSize, textPaint, Gravity.RIGHT);
                }
                else
                {
                    DrawTextUtility.drawSimpleText(context, halfX - offset + 2 * padding, nowY, halfX - 2 * padding - rightPadding,
                            nowY + rowHeight, canvas, textSize, textPaint, text, Gravity.RIGHT);
                }
            }
            else if (i == 2)
            {
                textPaint.setColor(getTextColor(virtualThird));
                if (isFraction)
                {
                    DrawTextUtility.drawFraction(canvas, text, mItemData, halfX + 2 * padding, nowY, offset
                            - rightPadding, rowHeight, textSize, textPaint, Gravity.RIGHT);
                }
                else
                {
                    DrawTextUtility.drawSimpleText(context, halfX + 2 * padding, nowY, halfX + offset - 2 * padding - rightPadding,
                            nowY + rowHeight, canvas, textSize, textPaint, text, Gravity.RIGHT);
                }
            }
            else if (i == 3)
            {
                textPaint.setColor(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ? volumeColor : Color.YELLOW);
                DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME", halfX + offset + 2
                        * padding, nowY, halfX + offset * 2 - 2 * padding, nowY + rowHeight, canvas,
                        textSize, Gravity.RIGHT, textPaint);
            }
        }
    }
    
    /**
     * Old-layout footer: a row showing the ioCount value (0 when missing or empty), then a bar
     * split by insideVolume over volume. Nothing is drawn when either string is null.
     */
    private void drawRateBar(Canvas canvas)
    {
        if (mItemData.insideVolume != null && mItemData.volume != null)
        {
            paint.reset();
            textPaint.reset();
            
            textPaint.setColor(Color.WHITE);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Align.CENTER);
            
            DrawTextUtility.drawSimpleText(context, width / 4, nowY, width / 2 + width / 4, nowY + rowHeight, canvas,
                    textSize, textPaint, message.getProperty("CLASSIC_BEST_FIVE_CONTINUES", "\u9023\u7e8c\u7b46\u6578 :")
                            + (mItemData.ioCount == null || mItemData.ioCount.length() == 0 ? "0" : mItemData.ioCount),
                    Gravity.CENTER);
            
            nowY += rowHeight;
            
            paint.setTextAlign(Align.LEFT);
            paint.setAntiAlias(true);
            paint.setStyle(Style.FILL);
            
            // The cast truncates toward zero. Example: insideVolume 350 and volume 1000 give 35,
            // so outsideRate is 65.
            int insideRate = (int)(Double.parseDouble(mItemData.insideVolume) * 100.0 / Double
                    .parseDouble(mItemData.volume));
            
            int outsideRate = 100 - insideRate;
            
            // Full bars cover the cases where one share is 0; otherwise green fills the bar and
            // red covers the right outsideRate percent. Example: outsideRate 65 and width 320
            // start the red part at 320 - 208 = 112.
            if (insideRate == 0)
            {
                paint.setColor(Color.RED);
                canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
            }
            else if (outsideRate == 0)
            {
                paint.setColor(Color.GREEN);
                canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
            }
            else
            {
                paint.setColor(Color.GREEN);
                canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
                
                paint.setColor(Color.RED);
                canvas.drawRect(width - (outsideRate * width / 100), nowY, width, nowY + rowHeight, paint);
            }
            
            // Black text sits on the colored bar: the title in the middle half, the percentages at
            // the two ends.
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Align.CENTER);
            DrawTextUtility.drawSimpleText(context, width / 4, nowY, width / 2 + width / 4, nowY + rowHeight, canvas,
                    textSize, textPaint, message.getProperty("BEST_FIVE_INOUT", "\u5167\u5916\u76e4\u6bd4"), Gravity.CENTER);
            
            textPaint.setTextAlign(Align.LEFT);
            DrawTextUtility.drawSimpleText(context, 0, nowY, width / 4, nowY + rowHeight, canvas, textSize, textPaint,
                    insideRate + "％", Gravity.LEFT);
            
            textPaint.setTextAlign(Align.RIGHT);
            DrawTextUtility.drawSimpleText(context, width - width / 4, nowY, width, nowY + rowHeight, canvas, textSize,
                    textPaint, outsideRate + "％", Gravity.RIGHT);
            
            // Gray 2-pixel outline, drawn last so it sits over the fills.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(0xFF909090);
            
            canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
        }
    }
    
    /**
     * Fill for a price box. Zero is checked before upPrice and downPrice, so when either failed to
     * parse and became 0 an empty level still stays transparent. Prices equal to upPrice or
     * downPrice get their own fills; any other price is transparent, and null gives white.
     */
    private int getBgColor(BigDecimal price)
    {
        if (price == null)
        {
            return Color.WHITE;
        }
        
        if (price.compareTo(zero) == 0)
        {
            return Color.TRANSPARENT;
        }
        else if (price.compareTo(upPrice) == 0)
        {
            return 0xFF930000;
        }
        else if (price.compareTo(downPrice) == 0)
        {
            return 0xFF007500;
        }
        else
        {
            return Color.TRANSPARENT;
        }
    }
    
    /**
     * Text is white for null, zero, upPrice and downPrice, which have their own fills; other
     * prices take the color FinanceFormat.getFinanceColor picks from previousClose and the price.
     * Every non-null price passed here is set in setItemData, which also sets previousClose.
     */
    private int getTextColor(BigDecimal price)
    {
        if (price == null)
        {
            return Color.WHITE;
        }
        
        if (price.compareTo(zero) == 0)
        {
            return Color.WHITE;
        }
        else if (price.compareTo(upPrice) == 0)
        {
            return Color.WHITE;
        }
        else if (price.compareTo(downPrice) == 0)
        {
            return Color.WHITE;
        }
        else
        {
            return FinanceFormat.getFinanceColor(previousClose.doubleValue(), price.doubleValue());
        }
    }
    
    /**
     * Shared setup for every constructor. It keeps the context for later lookups, reads
     * volumeColor and the message table, installs an empty STKItem so draws before setItemData
     * have an item, and creates the paints, Rects, gesture detector and scroller that the drawing
     * and touch code use.
     */
    private void init(Context context)
    {
        this.context = context;
        
        volumeColor = SkinUtility.getColor(SkinKey.A18);
        message = CommonUtility.getMessageProperties(this.context);
        mItemData = new STKItem();
        paint = new Paint();
        textPaint = new Paint();
        shaderPaint = new Paint();
        rect = new Rect();
        rect2 = new Rect();
        
        mGesture = new GestureDetector(context, new CustomGesture());
        
        // Default size for the virtual label; setVirtualTextSize can replace it.
        virtualtextSize = UICalculator.getRatioWidth(context, 20);
        
        scrollerCompat = ScrollerCompat.create(context);
    }
    

    /**
     * Every touch goes to the GestureDetector, and its result decides whether the view keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mGesture.onTouchEvent(event);
    }

    /**
     * Raw per-level strings from the item, regular or odd-lot, shared by drawing and by the tap
     * handler, which passes buyPrices or sellPrices entries to the listener.
     */
    String[] buyPrices;
    String[] sellPrices;
    String[] buyVolumes;
    String[] sellVolumes;

    /**
     * compareTo ignores scale, so a parsed 0.00 also counts as zero.
     */
    BigDecimal zero = new BigDecimal("0");
    
    /**
     * Parallel to buyPrices and sellPrices, with the same length; entries that fail to parse hold
     * 0.
     */
    BigDecimal[] buyPriceValues;
    BigDecimal[] sellPriceValues;
    
    BigDecimal previousClose;
    /**
     * Each is parsed in setItemData and falls back to 0 when the source string is missing or
     * unparseable; all are null until the first setItemData.
     */
    BigDecimal dealPrice, upPrice, downPrice, highPrice, lowPrice;
    BigDecimal buyVolumeTotal, sellVolumeTotal, totalVolume;
    BigDecimal virtualFirst, virtualThird;
    
    /**
     * setTextSize and setTopHeight read this flag when they are called, so it has to be set before
     * them; the draw code reads it on every frame.
     */
    public void setIsOrderPage(boolean isOrderPage)
    {
        this.isOrderPage = isOrderPage;
    }

    /**
     * setItemData reads this flag to choose the odd-lot arrays and totals, so it must be set
     * before setItemData.
     */
    public void setIsOddLotView(boolean isOddLotView)
    {
        this.isOddLotView = isOddLotView;
    }
    
    /**
     * Takes a new item (a null argument keeps the current one) and rebuilds every derived field:
     * ten-price mode and bestCount, the raw and parsed price arrays, the volume arrays, the
     * reference prices, the totals and the virtual values. It does not redraw.
     */
    public void setItemData(STKItem itemData)
    {
        if (itemData != null)
        {
            mItemData = itemData;
        }
        
        // On the new stock detail screen the caller controls ten-price mode through
        // setShowTenPrice; elsewhere the item decides it.
        if (!isNewStockDetail)
        {
            isShowTenPrice = CommonUtility.isShowTenPrice(getContext(), mItemData.marketType, mItemData.type);
        }
        
        bestCount = isShowTenPrice ? 10 : 5;
        // Leaving ten-price mode cancels any fling and resets the offset, since five rows have
        // nothing to scroll.
        if (!isShowTenPrice)
        {
            scrollerCompat.abortAnimation();
            scrollDistance = 0;
        }
        
        buyPrices = isOddLotView ? mItemData.oddIntraBuyPrice5 : mItemData.buyPrice5;
        
        if (buyPrices == null)
        {
            buyPriceValues = null;
        }
        else
        {
            buyPriceValues = new BigDecimal[buyPrices.length];
            for (int i = 0; i < buyPrices.length; i++)
            {
                try
                {
                    // new BigDecimal throws on null or malformed text; such levels become 0, which
                    // the drawing code treats as empty.
                    buyPriceValues[i] = new BigDecimal(buyPrices[i]);
                }
                catch (Exception exception)
                {
                    buyPriceValues[i] = new BigDecimal("0");
                }
            }
        }
        
        buyVolumes = isOddLotView ? mItemData.oddIntraBuyVolume5 : mItemData.buyVolume5;
        
        sellPrices = isOddLotView ? mItemData.oddIntraSellPrice5 : mItemData.sellPrice5;
        
        if (sellPrices == null)
        {
            sellPriceValues = null;
        }
        else
        {
            sellPriceValues = new BigDecimal[sellPrices.length];
            for (int i = 0; i < sellPrices.length; i++)
            {
                try
                {
                    sellPriceValues[i] = new BigDecimal(sellPrices[i]);
                }
                catch (Exception exception)
                {
                    sellPriceValues[i] = new BigDecimal("0");
                }
            }
        }
        
        sellVolumes = isOddLotView ? mItemData.oddIntraSellVolume5 : mItemData.sellVolume5;
        
        try
        {
            previousClose = new BigDecimal(mItemData.yClose);
        }
        catch (Exception exception)
        {
            previousClose = new BigDecimal("0");
        }
        
        try
        {
            // Odd-lot view reads the odd-lot deal, high, low and totals; upPrice, downPrice and
            // previousClose come from the same fields in both views.
            dealPrice = isOddLotView ? new BigDecimal(mItemData.oddIntraDeal) : new BigDecimal(mItemData.deal);
        }
        catch (Exception exception)
        {
            dealPrice = new BigDecimal("0");
        }
        
        try
        {
            upPrice = new BigDecimal(mItemData.upPrice);
        }
        catch (Exception exception)
        {
            upPrice = new BigDecimal("0");
        }
        
        try
        {
            downPrice = new BigDecimal(mItemData.downPrice);
        }
        catch (Exception exception)
        {
            downPrice = new BigDecimal("0");
        }
        
        try
        {
            highPrice = isOddLotView ? new BigDecimal(mItemData.oddIntraHi) : new BigDecimal(mItemData.hi);
        }
        catch (Exception exception)
        {
            highPrice = new BigDecimal("0");
        }
        
        try
        {
            lowPrice = isOddLotView ? new BigDecimal(mItemData.oddIntraLow) : new BigDecimal(mItemData.low);
        }
        catch (Exception exception)
        {
            lowPrice = new BigDecimal("0");
        }
        
        try
        {
            buyVolumeTotal = isOddLotView ? new BigDecimal(mItemData.oddIntraBuyVolumeTotal) : new BigDecimal(mItemData.buyVolumeTotal);
        }
        catch (Exception exception)
        {
            buyVolumeTotal = new BigDecimal("0");
        }
        
        try
        {
            sellVolumeTotal = isOddLotView ? new BigDecimal(mItemData.oddIntraSellVolumeTotal) : new BigDecimal(mItemData.sellVolumeTotal);
        }
        catch (Exception exception)
        {
            sellVolumeTotal = new BigDecimal("0");
        }
        
        // totalVolume is not null after this line; it is zero when both totals are 0 or failed to
        // parse, and drawBuySellBar then draws the neutral bar.
        totalVolume = buyVolumeTotal.add(sellVolumeTotal);
        
        try
        {
            // fictitious[0] and fictitious[2] are the two virtual prices; a null or short array
            // throws here and falls back to 0.
            virtualFirst = new BigDecimal(mItemData.fictitious[0]);
        }
        catch (Exception exception)
        {
            virtualFirst = new BigDecimal("0");
        }
        
        try
        {
            virtualThird = new BigDecimal(mItemData.fictitious[2]);
        }
        catch (Exception exception)
        {
            virtualThird = new BigDecimal("0");
        }
    }
    
    public void setVirtual(boolean isVirtual)
    {
        this.isVirtual = isVirtual;
    }
    
    public void setNewStockDetail(boolean isNewStockDetail)
    {
        this.isNewStockDetail = isNewStockDetail;
    }
    
    public void setStageMode(int stageMode)
    {
        this.stageMode = stageMode;
    }
    
    /**
     * On an order page the argument is ignored and a ratio-based size is used, so isOrderPage must
     * already be set.
     */
    public void setTextSize(float textSize)
    {
        if (isOrderPage)
            this.textSize = UICalculator.getRatioWidth(context, 18);
        else
            this.textSize = textSize;
    }
    
    public void setTopTextSize(float topTextSize)
    {
        this.topTextSize = topTextSize;
    }
    
    public void setVirtualTextSize(float virtualtextSize)
    {
        this.virtualtextSize = virtualtextSize;
    }
    
    /**
     * On an order page the header becomes two thirds of the given height, so 60 becomes 40. In the
     * old layout onDraw overwrites the value with rowHeight unless the view is on an order page or
     * the new stock detail screen.
     */
    public void setTopHeight(float topHeight)
    {
        if (isOrderPage)
        {
            this.topHeight = topHeight / 3f * 2f;
        }
        else
        {
            this.topHeight = topHeight;
        }
    }
    
    public void setOnBuySellClick(OnBuySellClick onBuySellClick)
    {
        this.onBuySellClick = onBuySellClick;
    }
    
    public void setOnDoubleClick(OnDoubleClick onDoubleClick)
    {
        this.onDoubleClick = onDoubleClick;
    }
    
    /**
     * Both listeners are optional; the gesture code checks each for null before calling it.
     */
    private OnBuySellClick onBuySellClick;
    private OnDoubleClick onDoubleClick;
    
    /**
     * Read by the old-layout notice, by several rowHeight divisors and by the tap mapping outside
     * multiple-window mode.
     */
    public void setShowTradeTip(boolean isShowTradeTip)
    {
        this.isShowTradeTip = isShowTradeTip;
    }
    
    /**
     * bestCount is updated together with the flag; setItemData recomputes both unless
     * isNewStockDetail is true.
     */
    public void setShowTenPrice(boolean isShowTenPrice)
    {
        this.isShowTenPrice = isShowTenPrice;
        bestCount = isShowTenPrice ? 10 : 5;
    }
    
    /**
     * Called on a double tap anywhere in the view.
     */
    public interface OnDoubleClick
    {
        void onClick();
    }
    
    /**
     * index is the 0-based level; price is that level's raw string, or null when the array lookup
     * threw.
     */
    public interface OnBuySellClick
    {
        void clickBuy(STKItem itemData, int index, String price);
        
        void clickSell(STKItem itemData, int index, String price);
    }
}
