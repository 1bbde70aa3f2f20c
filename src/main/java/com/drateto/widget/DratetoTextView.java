/*
 * Shows a text or quote value whose drawing is done by DrawTextUtility.drawTextBySTK: the view
 * stores the text, STKItem, key and param, gravity, size, margin, paint, color array and display
 * flags, and onDraw hands all of them over. The three-argument constructor applies the XML size,
 * color, text, gravity and stkItemKey. onMeasure estimates the size from the text with its own
 * paint. The drawing paint is created lazily by the color, size, custom-text and SIMPLE_PRICE_TEXT
 * setters. Most setters only store a value; setText, setTextSize and setPaintTextSize request
 * layout, and only setText also redraws.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.utility.DrawTextUtility;

public class DratetoTextView extends View {

    /**
     * Paint handed to drawTextBySTK; null until a color, size, custom-text or SIMPLE_PRICE_TEXT
     * setter creates it, so a view from the one-argument constructor with no such call passes
     * null.
     */
    private Paint paint;

    private String text;
    private STKItem stk;

    private final String TAG = "DratetoTextView";
    private boolean DEBUG = false;

    /**
     * Inset in pixels that onDraw applies to the left and top and subtracts once from width and
     * height; 5 after init.
     */
    private int textMargin;

    private int gravity;

    private float textSize;

    /**
     * Last view size seen by onDraw, overwritten on each draw.
     */
    private int width;
    private int height;
    private String stkItemKey;
    private String stkItemKeyParam;
    /**
     * Passed unchanged to drawTextBySTK; only setTextColorArray sets it.
     */
    private int[] colorArray;
    private boolean isShowFraction;
    /**
     * Filled by createPaint, so it must exist before createPaint first runs; init creates it
     * before any setter is called.
     */
    private Rect bounds;
    private boolean mIsStockDetailTopQuoteFrame = false;
    private boolean isOneLineName = false;

    private boolean isShowUpDnArrow = false;
    private boolean isShowLeftRightRect = false;

    /**
     * init TextField's value.
     */
    private void init()
    {
        /**透過gravity來控制字的右對齊*/
        gravity = 0x05;
        textSize = 10;
        textMargin = 5;

        mIsStockDetailTopQuoteFrame = false;
        isOneLineName = false;
        isShowUpDnArrow = false;
        isShowLeftRightRect = false;
        bounds = new Rect();
    }

    public DratetoTextView(Context context) {
        super(context);
        init();
    }

    public DratetoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DratetoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        // Reads XML attributes, also for the two-argument constructor; the one-argument constructor
        // keeps the init defaults and never creates a paint.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DratetoTextView, 0, 0);
        try {
            //typeface 無用
            int typeface            = arr.getInt(R.styleable.DratetoTextView_android_typeface, -1);
            int textStyle           = arr.getInt(R.styleable.DratetoTextView_android_textStyle, -1);
            // The dimension is converted to whole pixels; without the attribute the size is 10
            // pixels.
            textSize                = arr.getDimensionPixelSize(R.styleable.DratetoTextView_android_textSize, 10);
            int textColor           = arr.getInt(R.styleable.DratetoTextView_android_textColor, -1);
            text                    = arr.getString(R.styleable.DratetoTextView_android_text);
            // Keeps the init gravity when no gravity attribute is given.
            int gravity             = arr.getInt(R.styleable.DratetoTextView_android_gravity, this.gravity);
            String stkItemKey_val   = arr.getString(R.styleable.DratetoTextView_stkItemKey);

            // stkItemKey is still null here, so setTextSize only stores the size; setTextColor is
            // the call that creates the paint.
            setTextSize(this.textSize);
            setTextColor(textColor);
            setGravity(gravity);
            // An empty or missing key leaves stkItemKey null.
            if(!TextUtils.isEmpty(stkItemKey_val)) {
                setStkItemKey(stkItemKey_val);
            }
            setText(text);
        }
        finally {
            arr.recycle();
        }
    }

    /**
     *
     * set text of view
     * @param text
     */
    public void setText(String text)
    {
        this.text = text;
        setContentDescription(text);
        // Requests layout and a redraw.
        requestLayout();
        invalidate();
    }

    public String getStkItemKey() {
        return stkItemKey;
    }

    /**
     * set the stkItemKey of view
     * @param stkItemKey
     */
    public void setStkItemKey(String stkItemKey)
    {
        // For SIMPLE_PRICE_TEXT, createPaint runs, which through setPaintTextSize creates the
        // field paint if null and sizes it to textSize; other keys leave the paint alone.
        this.stkItemKey = stkItemKey;

        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey))
            createPaint();
    }

    public void setStkItemKey(String stkItemKey, String stkItemKeyParam)
    {
        // The param is kept for drawTextBySTK; the one-argument overload leaves an earlier param
        // in place.
        this.stkItemKey = stkItemKey;
        this.stkItemKeyParam = stkItemKeyParam;
        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey))
            createPaint();
    }

    /**
     * @return stk.
     */
    public STKItem getStkItem() {
        return stk;
    }


    /**
     * set stkItem of viewer.
     * @param stk
     */
    public void setSTKItem(STKItem stk) {
        // No redraw is requested; the item is used on the next draw.
        this.stk = stk;
    }

    /**
     * set align gravity of view
     * @param gravity
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * set text size
     * @param textSize
     */
    public void setTextSize(float textSize)
    {
        // onMeasure sizes from this field; the drawing paint gets the size here only for the
        // SIMPLE_PRICE_TEXT key, otherwise through setPaintTextSize.
        this.textSize = textSize;
        if ("SIMPLE_PRICE_TEXT".equals(stkItemKey))
            setPaintTextSize(textSize);
        requestLayout();
    }

    /**
     * set whether show paired fraction.
     * @param showFraction.
     */
    public void setShowFraction(boolean showFraction) {
        this.isShowFraction = showFraction;
    }

    /**
     * get current text of view.
     * @return
     */
    public String getText() {
        // Never null, so onMeasure can measure a view with no text.
        return text == null ? "" : text;
    }

    /**
     * set the text color of view.
     * @param color
     */
    public void setTextColor(int color)
    {
        setTextColor(color, false);
    }

    /**
     * set color array of view.
     * @param colorArray
     */
    public void setTextColorArray(int[] colorArray) {
        setTextColorArray(colorArray, false);
    }

    /**
     * set the margin around the drawn text.
     *
     * @param margin
     */
    public void setTextMargin(int margin) {
        this.textMargin = margin;
    }

    public void setDebug(boolean debug) {
        this.DEBUG = debug;
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();

        if (DEBUG)
            Log.d(TAG, "Width=" + (width - textMargin) + ",Height=" + height + ",gravity=" + gravity);

        Context context = getContext();
        STKItem stkItem = stk;
        String text = this.text;
        String stkItemKey = this.stkItemKey;
        String stkItemKeyParam = this.stkItemKeyParam;
        // The drawing area starts at (textMargin, textMargin) and is the view size minus one
        // margin: a 200x40 view with margin 5 draws in a 195x35 area from (5,5).
        int x1 = textMargin;
        int x2 = x1;

        int y1 = x1;
        int y2 = y1;

        int width = this.width - x2;
        int height = this.height - y2;
        Canvas canvas1 = canvas;
        float textSize = this.textSize;
        int gravity = this.gravity;
        Paint paint = this.paint;
        int[] colorArray = this.colorArray;
        boolean isStockDetailTopQuoteFrame = mIsStockDetailTopQuoteFrame;
        boolean isOneLineName = this.isOneLineName;

        boolean isShowUpDnArrow = this.isShowUpDnArrow;
        boolean isShowLeftRightRect = this.isShowLeftRightRect;

        // The view draws nothing itself; every value gathered above goes to drawTextBySTK.
        DrawTextUtility.drawTextBySTK(context, stkItem, text, stkItemKey, stkItemKeyParam, x1, y1, width, height, canvas1, textSize, gravity, paint, colorArray, isStockDetailTopQuoteFrame, isOneLineName, isShowUpDnArrow, isShowLeftRightRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // A fresh paint at textSize is used for measuring, so the drawing paint's own size and
        // flags don't change the measured size.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(getText(), 0, getText().length(), bounds);

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            // UNSPECIFIED gets a fixed 100 pixels; height does the same.
            width = 100;
        } else {
            // Margins are only added when the parent gives MarginLayoutParams.
            width = getPaddingLeft() + getPaddingRight();
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                width += params.leftMargin + params.rightMargin;
            }

            // widest single character times the text length
            if (!TextUtils.isEmpty(getText()))
            {
                // Both branches take one character. Example: for "12.5" with "1" at 6, "2" and "5"
                // at 7 and "." at 3 pixels, the widest is 7 and the text adds 4 × 7 = 28 pixels.
                float widthMax = 0;
                String text = getText();
                for (int i = 0; i < text.length(); i++) {
                    String subText;
                    if (i == text.length() - 1)
                        subText = text.substring(i);
                    else
                        subText = text.substring(i, i + 1);
                    if (paint.measureText(subText) > widthMax)
                        widthMax = paint.measureText(subText);
                }
                width += (int) (widthMax * getText().length());
            }
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = 100;
        } else {
            // One line high: descent minus ascent at textSize, plus padding.
            height = getPaddingTop() + getPaddingBottom() + (int)(paint.descent() - paint.ascent());
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                height += params.topMargin + params.bottomMargin;
            }
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    public void setNormalText(String str)
    {
        setNormalText(str, false);
    }

    public void setNormalText(String str, boolean useAntiAlias) {
        // Unlike setText, these text setters request no layout or redraw and leave the content
        // description unchanged.
        text = str;
        gravity = Gravity.CENTER;
        if (paint == null)
            paint = createPaint();
        // Both branches end with a white paint color; the flag only picks the path.
        if (useAntiAlias)
            paint.setColor(Color.WHITE);
        else
            setTextColor(Color.WHITE, false);
    }

    public void setCustomText(String str, int gravity)
    {
        setCustomText(str, gravity, false);
    }

    public void setCustomText(String str, int gravity, boolean useAntiAlias)
    {
        this.text = str;
        this.gravity = gravity;
        if (paint == null)
        {
            // A paint made here is anti-aliased but gets no text size and doesn't fill bounds,
            // unlike createPaint.
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (useAntiAlias)
            paint.setColor(Color.WHITE);
        else
            setTextColor(Color.WHITE, false);
    }

    public void setCustomText(String str, int color, int gravity)
    {
        setCustomText(str, color, gravity, false);
    }

    public void setCustomText(String str, int color, int gravity, boolean useAntiAlias)
    {
        this.text = str;
        this.gravity = gravity;
        if (paint == null)
        {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (useAntiAlias)
            paint.setColor(color);
        else
            setTextColor(color, false);
    }

    public void setPaintTextSize(float size)
    {
        setPaintTextSize(size, false);
    }

    public void setPaintTextSize(float size, boolean useAntiAlias)
    {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (useAntiAlias) {
            // setFlags replaces all paint flags with anti-aliasing alone, so any flag set earlier
            // is dropped.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(size);
        }
        else {
            paint.setTextSize(size);
        }
        // Only the paint changes; onMeasure still sizes from the textSize field.
        requestLayout();
    }

    public void setTextColor(int color, boolean useAntiAlias)
    {
        if (paint == null)
            paint = createPaint();
        if (useAntiAlias)
        {
            // As in setPaintTextSize, setFlags clears every other flag; neither branch requests a
            // redraw.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
        }
        else
            paint.setColor(color);
    }

    public void setTextColorArray(int[] color, boolean useAntiAlias) {
        // The paint is touched only when useAntiAlias is true; it then becomes anti-aliased white,
        // and a paint created here skips createPaint.
        colorArray = color;
        if (useAntiAlias) {
            if (paint == null)
                paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
        }
    }

    private Paint createPaint()
    {
        // setPaintTextSize works on the field paint, creating and sizing it if null, not on the
        // local paint returned here.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        setPaintTextSize(textSize);
        paint.getTextBounds("Wg", 0, 2, bounds); // Using an example string for vertical bounds measurement
        return paint;
    }

    public void setIsOneLineName(boolean isOneLineName) {
        // These display flags are only stored and read by onDraw on the next draw.
        this.isOneLineName = isOneLineName;
    }
    public void setIsShowUpDnArrow(boolean isShowUpDnArrow) {
        this.isShowUpDnArrow = isShowUpDnArrow;
    }
    public void setIsShowLeftRightRect(boolean isShowLeftRightRect) {
        this.isShowLeftRightRect = isShowLeftRightRect;
    }
    public void setIsStockDetailTopQuoteFrame(boolean mIsStockDetailTopQuoteFrame) {
        this.mIsStockDetailTopQuoteFrame = mIsStockDetailTopQuoteFrame;

    }

}
