/*
 * Draws a horizontal strip of equally wide cards, one for each STKItem in the list given to
 * setStkItem. Each card is a filled, skin-colored rectangle with the item's name drawn inside it
 * by DrawTextUtility. Touches pass through a GestureDetector, and a confirmed single tap is turned
 * into a card index from its x position and reported to the OnSelectListener. The row height is
 * captured in onDraw and reused by the tap handler, so taps are judged against the last drawn
 * height.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class StockCardView extends View
{
    private ArrayList<STKItem> list;

    private int cardWidth = 40;
    private int height;
    private int padding = 5;

    private float textSizeName;
    private float textSizePrice;

    private int select;

    private final String up = "\u25B2";
    private final String down = "\u25BC";

    private Paint bgPaint;
    private Paint textPaint;

    private Rect rect;

    private GestureDetector mGesture;

    private OnSelectListener listener;

    public  interface   OnSelectListener
    {
        public void onSelect(int index);
    }

    public StockCardView(Context context)
    {
        super(context);
        init();
    }

    public StockCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public StockCardView(Context context,AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        mGesture = new GestureDetector(getContext(), new CustomGesture());

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(SkinUtility.getColor(SkinKey.A15));

        textPaint = new Paint();
        rect = new Rect();
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        height = getHeight();

        // height is stored before the empty check, so taps are tested against the current size
        // even when no cards are drawn.
        if (this.list == null || this.list.isEmpty()) return;

        int size = this.list.size();

        for (int i = 0;i < size;i++)
        {
            STKItem item = this.list.get(i);

            // Card i spans x from cardWidth * i + padding to cardWidth * (i + 1) - padding. With
            // the defaults 40 and 5, card 1 covers 45 to 75. The name box is inset by one more
            // padding on the sides and the top, which gives 50 to 70 for card 1.
            canvas.drawRect(cardWidth * i + padding, padding, cardWidth * (i + 1) - padding, height - padding, bgPaint);

            DrawTextUtility.drawTextBySTK(getContext(), item, null, "SINGLE_NAME", (i * cardWidth) + 2 * padding, 2 * padding, (cardWidth * (i + 1)) - 2 * padding, height - padding, canvas, textSizeName, Gravity.CENTER, null);
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return mGesture.onTouchEvent(event);
    }

    /**
     * Keeps the caller's list by reference, and the list appears on the next redraw.
     */
    public void setStkItem(ArrayList<STKItem> list)
    {
        this.list = list;
    }

    public void setOnSelectListener(OnSelectListener listener)
    {
        this.listener = listener;
    }

    private class CustomGesture extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Returning true for the down event makes the view keep receiving the rest of the gesture;
         * otherwise no tap could be confirmed.
         */
        public boolean onDown(MotionEvent event)
        {
            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Taps are ignored when there is no listener or when they fall within padding of the
            // top or bottom edge. True is returned either way, so the gesture is consumed.
            if (listener == null || y <= padding || y >= (height - padding)) return true;

            // Example with cardWidth 40 and padding 5: x = 87 gives card 2 with offset 7, which
            // lies inside the card. x = 83 gives offset 3, which lies in the gap.
            int i = x / cardWidth;
            int r = x % cardWidth;

            // Offsets inside the side padding fall in the gap between cards and select nothing.
            // Taps right of the last card, or while there are no cards, select nothing.
            if (list != null && i < list.size() && r >= padding && r <= (cardWidth - padding))
            {
                if (r == 0)
                {
                    if (i > 0)
                    {
                        listener.onSelect(i - 1);
                        select = i - 1;
                    }
                    else
                    {
                        listener.onSelect(i);
                        select = i;
                    }
                }
                else
                {
                    listener.onSelect(i);
                    select = i;
                }
            }
            return true;
        }
    }

    /**
     * The width affects both drawing and tap mapping. A width of 0 makes the tap division throw
     * ArithmeticException.
     */
    public void setCardWidth(int width)
    {
        cardWidth = width;
    }

    public void setTextSizeName(float size)
    {
        textSizeName = size;
    }

    public void setTextSizePrice(float size)
    {
        textSizePrice = size;
    }
}
