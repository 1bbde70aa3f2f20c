/*
 * Renders a futures price as a whole part followed by a small stacked fraction: the numerator sits
 * over a divider line, which sits over the denominator. The price is parsed from text such as
 * "1@2|3" or "1|2". setText splits the text with extractNumberText and stores the three parts in
 * FuturesLayout children in mChildViews. onMeasure sizes each child and then the view, and onDraw
 * places the whole part by gravity and draws the fraction to its right. The static draw, measure
 * and getRealText methods apply the same parsing and layout to any canvas or string. All instances
 * share the static paints and sRealText, and invalidate does nothing until the first onDraw.
 */
package com.drateto.finance.chart;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class FuturesNumberChartView extends View {
    /**
     * These are keys into mChildViews and indexes into the array from extractNumberText, in which
     * the second slot is the denominator and the third is the numerator.
     */
    public static final int NUMBER_VIEW = 0;
    public static final int DENOMINATOR_VIEW = 1;
    public static final int NUMERATOR_VIEW = 2;

    /**
     * Constant value for the sans-serif font family
     */
    private final static int SANS = 1;
    /**
     * Constant value for the serif font family
     */
    private final static int SERIF = 2;
    /**
     * Constant value for the monospace font family
     */
    private final static int MONOSPACE = 3;
    /**
     * setupView uses this to hide a fraction part whose numeric value is zero. A leading plus sign
     * does not match, so a part such as "+0" keeps its previous visibility.
     */
    private static final String REGULAR_EXPRESSION = "^(-?\\d+)(\\.\\d+)?$"; // 正負整數或浮點數
    /**
     * Pixels between the divider line and the numerator baseline. The same gap is added to every
     * stacked fraction height.
     */
    private static final int VERTICAL_GAP_HEIGHT = 2;
    /**
     * Pixels between the end of the whole part and the start of the fraction block.
     */
    private static final int NUMBER_GAP_WIDTH = 1;
    /**
     * Extra divider length beyond the wider fraction text. drawSpecialNumber adds it once, while
     * onDraw and the width measures add it on both sides.
     */
    private static final int DIVIDER_EXTEND_SPACE = 2;
    /**
     * 分隔線寬度
     */
    private static final int DIVIDER_HEIGHT = 1;
    private static final int DEFAULT_COLOR = Color.BLACK;
    public static final int DEFAULT_TEXT_SIZE = 14;
    /**
     * The divider and fraction paints are shared by every instance and by the static
     * drawSpecialNumber. That method sets their color, size and alignment on each call, so a value
     * set for one use stays in place for the next.
     */
    private static Paint sDividerPaint;
    private static TextPaint sTextPaint;
    /**
     * This field is static, so every instance and every static measure or draw call overwrites the
     * same value. setText copies the value into mRealText, which getRealText() returns.
     */
    private static String sRealText;//分數換成小數紀錄用
    /**
     * Decimal value of the last text given to setText, e.g. "0.75" for "3|4". onValueUpdate and
     * setFuturesNumber leave it unchanged.
     */
    private String mRealText;

    /**
     * drawComponent sets these when it draws the whole part, and onDraw reads them to place the
     * fraction next to it.
     */
    private float baselineX, baselineY;

    /**
     * Pixel size from XML or the last setTextSize(float). setTextSize(int, float) resizes the
     * children without updating it.
     */
    private float mTextSize;
    private int mGravity = Gravity.TOP | Gravity.LEFT;
    /**
     * setText stores this as given. onValueUpdate and setFuturesNumber change only the children,
     * so getText can then describe older values.
     */
    private String mText;//原始資料 , like "1|2" , "1@2|3"
    /**
     * Only setUnFormatText writes this and only getUnFormatText reads it. The drawing never uses
     * it.
     */
    private String mRealValue;
    /**
     * Both stay -1 when the XML attribute is absent. setTypefaceByIndex then keeps the default
     * family, and applyTypefaceStyle treats any style at or below 0 as plain.
     */
    private int mTypeFace;
    private int mTextStyle;
    private int mPaintColor = DEFAULT_COLOR;

    /**
     * Most methods cast these entries to FuturesLayout and call them without a null check, so all
     * three keys must hold a child before measuring, drawing or initPaint.
     */
    private Map<Integer, ViewDrawable> mChildViews = new HashMap<>();
    /**
     * This flag gates invalidate. It is false until the first onDraw, and onValueUpdate clears it
     * while applying several values so that only one redraw is requested.
     */
    private boolean draw = false;
    /**
     * getMinimumLayoutWidth writes this for the measured width, and onDraw overwrites it with the
     * length of the divider line it draws.
     */
    private int mDividerWidth;

    static {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.measureText("H");

        // The stroke width of DIVIDER_HEIGHT gives a one-pixel divider line.
        sDividerPaint = new Paint();
        sDividerPaint.setAntiAlias(true);
        sDividerPaint.setStyle(Style.FILL_AND_STROKE);
        sDividerPaint.setStrokeWidth(DIVIDER_HEIGHT);

        // Fraction text paint for drawSpecialNumber, which sets its size to half the caller's size
        // before each use.
        sTextPaint = new TextPaint();
        sTextPaint.setAntiAlias(true);
        sTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public FuturesNumberChartView(Context context) {
        this(context, null);
    }

    public FuturesNumberChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are read first, then gravity is set, and setFuturesNumber creates the three
     * children. Non-blank android:text then replaces their values, and initPaint runs last because
     * it walks mChildViews to apply color, size and typeface. Any invalidate here is dropped,
     * since draw is still false.
     */
    public FuturesNumberChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FuturesNumberChartView, 0, 0);
        String numberStr;
        String denominatorStr;
        String numeratorStr;
        int gravity;
        String text;
        try {
            numberStr = a.getString(R.styleable.FuturesNumberChartView_numberChart);
            denominatorStr = a.getString(R.styleable.FuturesNumberChartView_denominatorChart);
            numeratorStr = a.getString(R.styleable.FuturesNumberChartView_numeratorChart);
            mTypeFace = a.getInt(R.styleable.FuturesNumberChartView_android_typeface, -1);
            mTextStyle = a.getInt(R.styleable.FuturesNumberChartView_android_textStyle, -1);
            // The default of 14 is taken as 14 pixels, not scaled by screen density.
            mTextSize = a.getDimensionPixelSize(R.styleable.FuturesNumberChartView_android_textSize, DEFAULT_TEXT_SIZE);
            mPaintColor = a.getInt(R.styleable.FuturesNumberChartView_android_textColor, DEFAULT_COLOR);
            gravity = a.getInt(R.styleable.FuturesNumberChartView_android_gravity, Gravity.TOP | Gravity.LEFT);
            text = a.getString(R.styleable.FuturesNumberChartView_android_text);
        } finally {
            a.recycle();
        }
        // Children are created before any text is applied, because setText and initPaint both look
        // up the existing entries in mChildViews.
        setGravity(gravity);
        setFuturesNumber(numberStr, denominatorStr, numeratorStr);
        if (text != null && !text.trim().equals("")) {
            setText(text);
        }
        initPaint();
    }

    /**
     * extractNumberText also overwrites the shared sRealText as a side effect. The returned width
     * is the same as in the seven-argument form.
     */
    public static float drawSpecialNumber(Canvas canvas, Paint paint, float x, float y, String text) {
        String[] values = extractNumberText(text);
        return drawSpecialNumber(canvas, paint, x, y, values[NUMBER_VIEW], values[DENOMINATOR_VIEW], values[NUMERATOR_VIEW]);
    }

    /**
     * This returns the horizontal extent drawn. That is the whole-part width, plus the fraction
     * block width when both fraction strings are non-blank. A whole part of "0" before a fraction
     * adds no width. The left, right and center cases place the fraction after, before, or around
     * x to match the paint's alignment.
     */
    public static float drawSpecialNumber(Canvas canvas, Paint paint, float x, float y, String numberText,
                                          String denominatorText, String remainderText) {
        // The whole-part width comes from its ink bounds via getTextBounds, not its advance. It
        // stays 0 when a "0" whole part is skipped before a fraction.
        float right = 0;
        String leftText = numberText;
        // Both fraction strings must be non-null, since trim is called on them. extractNumberText
        // returns "" rather than null for missing parts.
        boolean hasFraction = denominatorText.trim().length() > 0 && remainderText.trim().length() > 0;
        if (!leftText.equals("0") || !hasFraction) { //為零時不顯示
            if (leftText.equals("+0") || leftText.equals("-0")) { //為"+0"或"-0"時只顯示正負號
                leftText = leftText.substring(0, 1);
            }

            Rect rect = new Rect();
            paint.getTextBounds(leftText, 0, leftText.length(), rect);
            right = rect.width();
        }
        if (hasFraction) { //有小數值才顯示
            // The fraction text is half the main size, e.g. 14 px for a 28 px paint. It copies the
            // main paint's color and alignment, so each x below refers to the same edge as x does
            // for the whole part.
            float dividerTextSize = paint.getTextSize() / 2; //設定文字大小
            sDividerPaint.setColor(paint.getColor());
            sTextPaint.setTextSize(dividerTextSize);
            sTextPaint.setColor(paint.getColor());
            sTextPaint.setTextAlign(paint.getTextAlign());
            float w1 = getTextWidth(sTextPaint, denominatorText); //計算文字寬度
            float w2 = getTextWidth(sTextPaint, remainderText); //計算文字寬度
            // Example: a denominator 8 wide and a numerator 6 wide give a divider 10 long and a
            // fraction block 11 wide, including the one-pixel gap.
            float dividerWidth = Math.max(w1, w2) + DIVIDER_EXTEND_SPACE;
            float dividerRight = dividerWidth + NUMBER_GAP_WIDTH;
            float left;
            float divX;
            float divXStart;

            float totalDividerWidth = right + dividerRight;
            switch (paint.getTextAlign()) {
                // With left alignment, x is the left edge of the whole part. Example: x 10 and
                // whole width 20 give start 30, a numerator x of 30 + (11 - 6) / 2 = 32.5, a
                // denominator x of 31.5, and a line from 31 to 41.
                case LEFT: {
                    float start = right + x;
                    left = start + (dividerRight - w2) / 2;
                    divX = start + (dividerRight - w1) / 2;
                    divXStart = start + NUMBER_GAP_WIDTH;
                    break;
                }
                // With right alignment, x is the right edge of the whole result. The fraction
                // fills x - dividerRight to x and its positions are right edges. x then moves to
                // start, so the whole part ends where the fraction begins.
                case RIGHT: {
                    float start = x - dividerRight;
                    left = x - (dividerRight - w2) / 2;
                    divXStart = NUMBER_GAP_WIDTH + start;
                    divX = x - (dividerRight - w1) / 2;
                    x = start;
                    break;
                }
                case CENTER: {
                    // 整數與分數整體置中
                    float numberX;
                    float centerDiff;
                    // Example: whole width 20 and block 10 give a total of 30 and centerDiff 5.
                    // The whole part is centered at x - 5 and spans x - 15 to x + 5, and the
                    // fraction is centered at x + 10 and spans x + 5 to x + 15.
                    if (right > dividerRight) {
                        centerDiff = right - totalDividerWidth / 2;
                        numberX = x - (right / 2 - centerDiff);
                        left = x + centerDiff + dividerRight / 2;
                    } else if (right < dividerRight) {
                        // Example: whole width 4 and block 10 give a total of 14 and centerDiff
                        // -3. This centers the whole part at x - 5 and the fraction at x + 2, so
                        // together they span x - 7 to x + 7.
                        centerDiff = totalDividerWidth / 2 - dividerRight;
                        numberX = x + centerDiff - right / 2;
                        left = x + (dividerRight / 2 + centerDiff);
                    } else {
                        numberX = x - right / 2;
                        left = x + dividerRight / 2;
                        centerDiff = 0f;
                    }
                    // In every branch, x + centerDiff is the boundary between the whole part and
                    // the fraction, and the line starts one gap pixel after it.
                    divXStart = x + centerDiff + NUMBER_GAP_WIDTH;
                    x = numberX;
                    divX = left;
                    break;
                }
                default:
                    divX = 0;
                    left = 0;
                    divXStart = 0;
                    break;
            }
            if (!leftText.equals("0")) { //為零時不顯示
                canvas.drawText(leftText, x, y, paint); //使用 paint
            }
            // The denominator baseline sits one fraction descent below the main baseline y. The
            // divider is one fraction text size above that, and the numerator baseline is
            // VERTICAL_GAP_HEIGHT pixels above the divider.
            float dividerY = sTextPaint.descent();
            canvas.drawText(denominatorText, divX, dividerY + y, sTextPaint); //分母, 使用 sTextPaint
            float numeratorY = dividerY + y - sTextPaint.getTextSize();
            canvas.drawLine(divXStart, numeratorY, divXStart + dividerWidth, numeratorY, sDividerPaint); //分隔線,使用 sDividerPaint
            canvas.drawText(remainderText, left, numeratorY - VERTICAL_GAP_HEIGHT, sTextPaint); //分子,使用 sTextPaint
            // The returned width includes the gap and the fraction block. With a "0" whole part it
            // is the block plus gap alone, since right stayed 0.
            right = totalDividerWidth;
        } else {
            // Without a fraction a "0" is drawn as is, while "+0" and "-0" were already cut to
            // their sign above.
            canvas.drawText(leftText, x, y, paint);
        }
        return right;
    }

    /**
     * @param text
     * @return new String[]{整數部份, 分母部份, 分子部份};
     */
    private static String[] extractNumberText(String text) {
        // Examples: "123@6|11" gives {"123", "11", "6"}, "3|4" gives {"", "4", "3"} and "5" gives
        // {"5", "", ""}. Null gives three "" and sets sRealText to null.
        String[] result = new String[3];
        String numeratorText = "", denominatorText = "", numberText = "";
        if (text != null) {
            if (text.contains("@")) {
                // Only parts[0] and parts[1] are read. "123@" splits to one element and leaves the
                // fraction empty, and "@" alone splits to an empty array, which the else branch
                // treats as an empty whole part.
                String[] parts = text.split("\\@"); //"123@6|11"
                if (parts != null && parts.length > 0) {
                    numberText = parts[0];
                    if (parts.length > 1 && parts[1] != null && !parts[1].trim().equals("") && parts[1].contains("|")) {
                        String[] numbers = parts[1].split("\\|"); //"6|11"
                        // numbers[1] requires a "|" between the two parts. "1@2|" splits to a
                        // single element and leaves the fraction parts "".
                        if (numbers.length > 1) {
                            numeratorText = numbers[0];
                            denominatorText = numbers[1];
                        }
                    }
                } else {
                    numberText = "";
                }

                // If the part after "@" is missing or has no "|", the denominator and numerator
                // stay "", and the value is the whole part alone. An empty whole part counts as 0.
                BigDecimal left = new BigDecimal(numberText.equals("") ? "0" : numberText);
                // Each non-empty part must be a decimal literal that BigDecimal accepts, such as
                // "12" or "-0.5". Other text makes the BigDecimal constructor throw
                // NumberFormatException, and that exception leaves this method.
                BigDecimal bottom = new BigDecimal(denominatorText.equals("") ? "1" : denominatorText);
                BigDecimal top = new BigDecimal(numeratorText.equals("") ? "0" : numeratorText);
                try {
                    // An exact divide throws ArithmeticException for non-terminating quotients
                    // such as 6/11. The fallback rounds to 10 decimal places with HALF_UP, so 6/11
                    // becomes 0.5454545455. A zero denominator adds nothing to the whole part.
                    sRealText = left.add(top.divide(bottom)).toString();
                } catch (ArithmeticException e) {
                    sRealText = bottom.signum() == 0 ? left.toString() : left.add(top.divide(bottom, 10, RoundingMode.HALF_UP)).toString();
                }
            } else if (text.contains("|")) {
                // Example: "3|4" gives numerator 3 and denominator 4, and the exact divide sets
                // sRealText to "0.75".
                String[] parts = text.split("\\|");
                // Any split that is not exactly two parts, such as "1|2|3", leaves both strings
                // "". A missing part counts as 0, or 1 for the denominator.
                if (parts.length == 2) {
                    numeratorText = parts[0];
                    denominatorText = parts[1];
                }
                BigDecimal bottom = new BigDecimal(denominatorText.equals("") ? "1" : denominatorText);
                BigDecimal top = new BigDecimal(numeratorText.equals("") ? "0" : numeratorText);
                try {
                    sRealText = top.divide(bottom).toString();
                } catch (ArithmeticException e) {
                    // A zero denominator, as in "1|0", makes the exact divide throw and yields
                    // "0". A non-terminating quotient such as "1|3" yields "0.3333333333".
                    sRealText = bottom.signum() == 0 ? "0" : top.divide(bottom, 10, RoundingMode.HALF_UP).toString();
                }
            } else {
                // Text without "@" or "|" is the whole part alone and is copied to sRealText with
                // no numeric check.
                sRealText = text;
                numberText = text;
            }
        } else {
            sRealText = null;
        }
        result[0] = numberText;
        result[1] = denominatorText;
        result[2] = numeratorText;
        return result;
    }

    /**
     * Content height without padding, from font metrics: the larger of the whole part's line
     * height and the stacked fraction, which is both line heights plus the gap and divider.
     * getExtendedPaddingTop and onDraw use it.
     */
    private int getComponentHeight() {
        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);

        float dividerViewHeight;
        if (denominatorLayout.isVisible() && numeratorLayout.isVisible()) {
            float denominatorViewHeight = denominatorLayout.getTextHeight();
            float numeratorViewHeight = numeratorLayout.getTextHeight();
            float splitLineHeight = DIVIDER_HEIGHT;
            dividerViewHeight = denominatorViewHeight + numeratorViewHeight + VERTICAL_GAP_HEIGHT + splitLineHeight;
        } else {
            dividerViewHeight = 0;
        }
        float numberViewHeight = numberLayout.getTextHeight();
        return (int) Math.max(numberViewHeight, dividerViewHeight);
    }

    /**
     * Content width from text advances: the whole part plus the wider fraction part, one divider
     * pixel and DIVIDER_EXTEND_SPACE on each side. getExtendedPaddingLeft uses it for horizontal
     * gravity.
     */
    private int getComponentWidth() {
        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);
        float dividerViewWidth;
        if (denominatorLayout.isVisible() && numeratorLayout.isVisible()) {
            float denominatorViewWidth = denominatorLayout.getTextWidth();
            float numeratorViewWidth = numeratorLayout.getTextWidth();
            float splitLineWidth = DIVIDER_HEIGHT;
            float diff = Math.max(denominatorViewWidth, numeratorViewWidth);
            float gap = DIVIDER_EXTEND_SPACE * 2;
            dividerViewWidth = diff + splitLineWidth + gap;
        } else {
            dividerViewWidth = 0;
        }
        float numberViewWidth = numberLayout.getTextWidth();
        return (int) (numberViewWidth + dividerViewWidth);
    }

    /**
     * Returns the extended left padding of the view.
     *
     * @return the left padding including inside padding.
     */
    private int getExtendedPaddingLeft() {
        int left = getPaddingLeft(), right = getPaddingRight();

        int availableWidth = getWidth() - left - right;
        int width = getComponentWidth();

        // Example: width 100 with no padding and content 40 gives 0 for LEFT, 60 for RIGHT and 30
        // for anything else. Content wider than the space gives a negative offset for RIGHT and
        // for centering.
        int gravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (gravity == Gravity.LEFT) {
            return left;
        } else if (gravity == Gravity.RIGHT) {
            return left + availableWidth - width;
        } else {
            return left + (availableWidth - width) / 2;
        }
    }

    /**
     * Returns the extended top padding of the view.
     *
     * @return the top padding including inside padding.
     */
    private int getExtendedPaddingTop() {
        int top = getPaddingTop(), bottom = getPaddingBottom();

        int availableHeight = getHeight() - top - bottom;
        int height = getComponentHeight();

        // Any vertical gravity other than TOP or BOTTOM, including CENTER_VERTICAL, centers the
        // content in the space left after padding.
        int gravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (gravity == Gravity.TOP) {
            return top;
        } else if (gravity == Gravity.BOTTOM) {
            return top + availableHeight - height;
        } else {
            return top + (availableHeight - height) / 2;
        }
    }

    /**
     * Returns 0 for null or blank text. Otherwise it sums advances, unlike the ink bounds that
     * drawSpecialNumber uses for the whole part.
     */
    public static float getTextWidth(Paint paint, String text) {
        float width = 0f;
        if (text != null && !text.trim().equals("")) {
            // The width array holds the untrimmed text, but only the first trim-length characters
            // are summed. Leading spaces are counted, and the same number of trailing characters
            // are left out.
            int length = text.trim().length();
            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);

            for (int i = 0; i < length; i++) {
                width += widths[i];
            }
        }
        return width;
    }

    /**
     * Needs the children to exist already. It pushes mPaintColor to them and to the divider paint,
     * then applies mTextSize with the XML typeface and style.
     */
    private final void initPaint() {
        if (sDividerPaint == null) {
            sDividerPaint = new Paint();
            sDividerPaint.setAntiAlias(true);
            sDividerPaint.setStyle(Style.FILL_AND_STROKE);
            sDividerPaint.setStrokeWidth(DIVIDER_HEIGHT);
        }
        setTextColor(mPaintColor);
        setChildViewPaintFormat(mTextSize);
    }

    /**
     * 計算分數字串所需高度
     *
     * @param str 分數字串
     * @param tS  文字大小
     */
    public static int measureLayoutHeight(String str, float tS) {
        // Returns 0 for null or blank text. Parsing through extractNumberText also overwrites the
        // shared sRealText.
        if (str == null || str.trim().equals("")) {
            return 0;
        }
        Rect bounds = new Rect();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(tS);

        // get the two part of text and split line
        String[] numberStrs = extractNumberText(str);

        // The whole-part height is its ink height at size tS, and stays 0 when the whole part is
        // blank, as for "3|4".
        float textHeight = 0;
        if (!numberStrs[NUMBER_VIEW].trim().equals("")) {
            textPaint.getTextBounds(numberStrs[NUMBER_VIEW], 0, numberStrs[NUMBER_VIEW].length(), bounds);
            textHeight = bounds.bottom - bounds.top;
        }

        float dividerViewHeight = 0;
        if (!numberStrs[DENOMINATOR_VIEW].trim().equals("") && !numberStrs[NUMERATOR_VIEW].trim().equals("")) {
            Rect rect = new Rect();
            // Both fraction parts are measured at half size. The stacked height is their two ink
            // heights plus the 2 px gap and the 1 px divider.
            textPaint.setTextSize(tS / 2);
            textPaint.getTextBounds(numberStrs[DENOMINATOR_VIEW], 0, numberStrs[DENOMINATOR_VIEW].length(), rect);
            float denominatorViewHeight = rect.bottom - rect.top;

            textPaint.getTextBounds(numberStrs[NUMERATOR_VIEW], 0, numberStrs[NUMERATOR_VIEW].length(), rect);
            float numeratorViewHeight = rect.bottom - rect.top;
            dividerViewHeight = denominatorViewHeight + numeratorViewHeight + VERTICAL_GAP_HEIGHT + DIVIDER_HEIGHT;
        }
        return (int) Math.max(textHeight, dividerViewHeight);
    }

    /**
     * 處理字串長度計算
     *
     * @param str 分數字串
     * @param tS  文字大小
     */
    public static int measureLayoutWidth(String str, float tS) {
        if (str == null || str.trim().equals("")) {
            return 0;
        }

        Rect bounds = new Rect();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(tS);

        // get the two part of text and split line
        String[] numberStrs = extractNumberText(str);
        textPaint.getTextBounds(numberStrs[NUMBER_VIEW], 0, numberStrs[NUMBER_VIEW].length(), bounds);
        // The whole-part width is its advance sum, which is 0 when that part is blank.
        float textWidth = getTextWidth(textPaint, numberStrs[NUMBER_VIEW]);

        float dividerViewWidth = 0;
        if (numberStrs.length > 1 && !numberStrs[1].trim().equals("") && !numberStrs[2].trim().equals("")) {
            // set divider text size for measuring
            textPaint.setTextSize((textPaint.descent() - textPaint.ascent() - DIVIDER_HEIGHT - VERTICAL_GAP_HEIGHT) / 2);
            float denominatorViewWidth = getTextWidth(textPaint, numberStrs[DENOMINATOR_VIEW]);
            float numeratorViewWidth = getTextWidth(textPaint, numberStrs[NUMERATOR_VIEW]);
            // The block is the wider fraction part plus one divider pixel and DIVIDER_EXTEND_SPACE
            // on both sides, as in getComponentWidth.
            dividerViewWidth = Math.max(denominatorViewWidth, numeratorViewWidth) + DIVIDER_HEIGHT + DIVIDER_EXTEND_SPACE * 2;
        }

        return (int) (textWidth + dividerViewWidth);
    }

    /**
     * Stores the size and hands it to each child with the XML typeface and style.
     * FuturesLayout.setTextSize then shrinks the size further for the two fraction children.
     */
    private void setChildViewPaintFormat(float textSize) {
        mTextSize = textSize;
        for (int index : mChildViews.keySet()) {
            FuturesLayout vd = (FuturesLayout) mChildViews.get(index);
            vd.setTextSize(mTextSize);
            setTypefaceByIndex(vd.getTextPaint(), mTypeFace, mTextStyle);
        }
    }

    /**
     * 設定字型大小
     *
     * @param textSize
     */
    private void setRawTextSize(float textSize) {
        // Unlike setChildViewPaintFormat, this leaves mTextSize and the typefaces as they are.
        // Layout and redraw are requested once per visible child, and invalidate still does
        // nothing before the first onDraw.
        for (int idx : mChildViews.keySet()) {
            ViewDrawable vd = mChildViews.get(idx);
            ((FuturesLayout) vd).setTextSize(textSize);
            if (vd.isVisible()) {
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * 決定文字字型
     *
     * @param paint
     * @param typefaceIndex
     * @param style
     */
    private void setTypefaceByIndex(TextPaint paint, int typefaceIndex, int style) {
        // Index values 1 to 3 pick a family. The -1 from missing XML, or any other value, leaves
        // tf null, which applyTypefaceStyle handles.
        Typeface tf = null;
        switch (typefaceIndex) {
            case SANS:
                tf = Typeface.SANS_SERIF;
                break;
            case SERIF:
                tf = Typeface.SERIF;
                break;
            case MONOSPACE:
                tf = Typeface.MONOSPACE;
                break;
        }

        applyTypefaceStyle(paint, tf, style);
    }

    /**
     * Returns the child to store, or null when the value equals the child's current text, which
     * setSpecialValue reads as nothing to store. A child is created when vd is null.
     */
    private FuturesLayout setupView(FuturesLayout vd, int id, String value) {
        if (vd == null) {
            vd = new FuturesLayout(id);
        }

        if (vd != null && value != null && vd.getText() != null && vd.getText().equals(String.valueOf(value))) {
            return null;
        }
        // FuturesLayout.setText may shorten the value, turning "0" into "" and "+0" into "+". The
        // stored text can therefore differ from the raw value compared on later calls.
        vd.setText(value);

        // visibility
        if (id == 0) { // the number view must be always visible
            vd.visible = true;
        } else if (value == null || value.trim().equals("")) {
            vd.visible = false;
        } else {
            // Numeric parts are visible only when non-zero, so "0" or "0.00" hides that part. Text
            // that does not match, such as "+0", keeps the current visibility, which starts true.
            if (value.matches(REGULAR_EXPRESSION)) {
                vd.visible = (Float.parseFloat(value) != 0);
            }
        }
        // This calls the overridden invalidate, so it does nothing before the first onDraw or
        // while onValueUpdate runs.
        invalidate();
        return vd;
    }

    /**
     * 負責畫圖
     *
     * @param canvas
     * @param vd
     */
    protected void drawComponent(Canvas canvas, ViewDrawable vd) {
        if (vd.isVisible()) {
            // The coordinates are saved in baselineX and baselineY because onDraw lays out the
            // fraction from them after the whole part is drawn. The baseline is |ascent| below the
            // gravity-adjusted top, so the line box starts at that top.
            float xStart = baselineX = getExtendedPaddingLeft() + vd.getPaddingLeft();
            float yStart = baselineY = getExtendedPaddingTop() + Math.abs(vd.getTextPaint().ascent());
            vd.draw(canvas, xStart, yStart);
        }
    }

    /**
     * 決定視窗高度
     *
     * @param measureSpec
     */
    protected int measureHeight(int measureSpec) {
        // Example: content 60 gives 50 under AT_MOST 50 and 60 under UNSPECIFIED, while EXACTLY 80
        // gives 80. The content height comes from getMinimumLayoutHeight, so the children must be
        // measured first, as onMeasure does.
        int specSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            specSize = getMinimumLayoutHeight();

            switch (specMode) {
                case MeasureSpec.UNSPECIFIED:
                    break;
                case MeasureSpec.AT_MOST:
                    specSize = Math.min(specSize, size);
            }
        } else {
            specSize = size;
        }
        return specSize;
    }

    /**
     * 決定視窗寬度
     *
     * @param widthMeasureSpec
     */
    protected int measureWidth(int widthMeasureSpec) {
        // Follows the same rules as measureHeight, with the content width taken from
        // getMinimumLayoutWidth.
        int specSize;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            specSize = getMinimumLayoutWidth();
            switch (specMode) {
                case MeasureSpec.UNSPECIFIED:
                    break;
                case MeasureSpec.AT_MOST:
                    specSize = Math.min(specSize, size);
            }
        } else {
            specSize = size;
        }
        return specSize;
    }

    /**
     * Compares references, so only a different Typeface object changes the paint and requests a
     * redraw.
     */
    protected void setPaintTypeface(TextPaint paint, Typeface tf) {
        if (paint.getTypeface() != tf) {
            paint.setTypeface(tf);
            invalidate();
        }
    }

    /**
     * Apply a text style to the text paint.
     *
     * @param textStyle Constant value from {@link android.graphics.Typeface}
     */
    protected void applyTypefaceStyle(TextPaint paint, Typeface tf, int textStyle) {
        // A null typeface means the default font family
        if (textStyle > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(textStyle);
            } else {
                tf = Typeface.create(tf, textStyle);
            }
            setPaintTypeface(paint, tf);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            // Style bits that were requested but are missing from the typeface are faked. Example:
            // BOLD_ITALIC (3) on a face whose style is BOLD (1) leaves need at 2, so only the
            // -0.25 skew is applied.
            int need = textStyle & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            // A style of -1 or 0 clears any faked bold or skew left from a previous style.
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setPaintTypeface(paint, tf);
        }
    }

    /**
     * Returns the denominator as FuturesLayout.setText stored it, e.g. "" when "0" was given, or
     * null when no entry exists.
     */
    public String getDenomatorString() {
        if (mChildViews != null && mChildViews.containsKey(DENOMINATOR_VIEW)) {
            return mChildViews.get(DENOMINATOR_VIEW).getValue();
        }
        return null;
    }

    public int getGravity() {
        return mGravity;
    }

    /**
     * 處理畫面大小確定
     */
    protected int getMinimumLayoutHeight() {
        // Unlike getComponentHeight, this uses the children's measured heights, which include
        // their own padding, and adds the view's top and bottom padding.
        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);

        int desired = 0;

        if (numberLayout.isVisible()) {
            // If the whole-part view is visible, its height sets the desired height.
            desired = numberLayout.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }

        if (denominatorLayout.isVisible() && numeratorLayout.isVisible()) {
            int splitLineHeight = DIVIDER_HEIGHT;
            desired = Math.max(desired, denominatorLayout.getMeasuredHeight() + numeratorLayout.getMeasuredHeight() + VERTICAL_GAP_HEIGHT
                    + splitLineHeight + getPaddingTop() + getPaddingBottom());
        }
        return Math.round(desired);
    }

    protected int getMinimumLayoutWidth() {

        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);

        int desired = 0;

        if (numberLayout.isVisible()) {
            desired += numberLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        }

        if (denominatorLayout.isVisible() && numeratorLayout.isVisible()) {
            // Example: whole part 30 px, denominator 10, numerator 12 and no padding give
            // mDividerWidth = 12 + 1 + 1 + 2 = 16 and a result of 30 + 16 + 1 = 47.
            mDividerWidth = Math.max(denominatorLayout.getMeasuredWidth(), numeratorLayout.getMeasuredWidth()) + DIVIDER_HEIGHT
                    + NUMBER_GAP_WIDTH + DIVIDER_EXTEND_SPACE;

            desired += mDividerWidth + NUMBER_GAP_WIDTH;
        }

        return desired;
    }

    /**
     * Returns the number string
     *
     * @return the number view string
     */
    public String getNumberString() {
        // Returns the whole part after FuturesLayout.setText normalized it, e.g. "+" for "+0".
        if (mChildViews != null && mChildViews.containsKey(NUMBER_VIEW)) {
            return mChildViews.get(NUMBER_VIEW).getValue();
        }
        return null;
    }

    /**
     * Returns the numerator string
     *
     * @return the numerator text string
     */
    public String getNumeratorString() {
        if (mChildViews != null && mChildViews.containsKey(NUMERATOR_VIEW)) {
            return mChildViews.get(NUMERATOR_VIEW).getValue();
        }
        return null;
    }

    /**
     * The decimal form set by setText, such as "2.25" for "2@1|4".
     */
    public String getRealText() {
        return mRealText;
    }

    public String getText() {
        return mText;
    }

    public String getUnFormatText() {
        return mRealValue;
    }

    /**
     * Invalidate the view
     */
    @Override
    public void invalidate() {
        // Before the first onDraw, and while onValueUpdate applies values, repeated invalidate
        // calls from the constructor and setters request no redraw.
        if (draw) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw enables invalidate, so changes made after it redraw the view.
        if (!draw) {
            draw = true;
        }
        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);

        // number draw
        drawComponent(canvas, mChildViews.get(NUMBER_VIEW));

        // divider draw
        if (denominatorLayout.isVisible() && numeratorLayout.isVisible()) {
            int numberWidth = (int) numberLayout.getTextWidth();
            float denominatorWidth = denominatorLayout.getTextWidth();
            float numeratorWidth = numeratorLayout.getTextWidth();

            // The fraction begins after the whole part's advance width, plus one gap pixel when
            // the whole part is visible. baselineX was set when the whole part was drawn just
            // before.
            int left = (int) (baselineX + numberWidth);
            if (numberLayout.isVisible()) {
                left += NUMBER_GAP_WIDTH;
            }

            int top = getExtendedPaddingTop();

            int space = (getComponentHeight() - getPaddingTop() - getPaddingBottom() - DIVIDER_HEIGHT) / 2;
            // Example: a denominator 10 wide and a numerator 14 wide give a divider 18 long, so
            // the denominator is drawn at left + 4 and the numerator at left + 2.
            int newDiff = (int) (Math.max(denominatorWidth, numeratorWidth) + DIVIDER_EXTEND_SPACE * 2);
            mDividerWidth = newDiff;

            // Positions are truncated to whole pixels. The denominator baseline is one descent
            // below the main baseline, the divider is one denominator text size above that, and
            // the numerator baseline is 2 px above the divider.
            float denominatorYPos = (int) (baselineY + denominatorLayout.mTextPaint.descent());
            float dividerPos = (int) (denominatorYPos - denominatorLayout.mTextPaint.getTextSize());
            float numeratorYPos = dividerPos - VERTICAL_GAP_HEIGHT;

            denominatorLayout.draw(canvas, (int) (left + ((newDiff - denominatorWidth) / 2)),
                    denominatorYPos);

            // draw divider line
            sDividerPaint.setColor(mPaintColor);
            float dividerEnd = left + mDividerWidth;
            canvas.drawLine(left, dividerPos, dividerEnd, dividerPos, sDividerPaint);

            // numerator drawing
            numeratorLayout.draw(canvas, (int) (left + ((mDividerWidth - numeratorWidth) / 2)),
                    numeratorYPos);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // measure runs again after every layout with exact specs for the laid-out size. That
        // refreshes the children's measured sizes on each layout pass and keeps
        // getMeasuredWidth and getMeasuredHeight equal to the bounds.
        measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because measureWidth and measureHeight read their measured
        // sizes through getMinimumLayoutWidth and getMinimumLayoutHeight.
        for (int index : mChildViews.keySet()) {
            FuturesLayout vd = (FuturesLayout) mChildViews.get(index);
            vd.measureSize(widthMeasureSpec, heightMeasureSpec);
        }

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        // A background can only enlarge the measured size, never shrink it.
        Drawable d = getBackground();
        if (d != null) {
            width = Math.max(width, d.getMinimumWidth());
            height = Math.max(height, d.getMinimumHeight());
        }
        // An exact spec keeps its size. Otherwise the suggested minimum is applied.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : Math.max(width, getSuggestedMinimumWidth()),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : Math.max(height, getSuggestedMinimumHeight()));

    }

    public void onValueUpdate(String numberStr, String denominatorStr, String numeratorStr) {
        // Clearing draw drops the invalidate calls made inside setSpecialValue. It is set again
        // before the single invalidate below, which enables redraws even if onDraw has not run
        // yet.
        draw = false;
        boolean needDraw = false;

        // This assumes all three children exist, which the constructor ensures. A stored value of
        // null, which setText allows, is compared safely here.
        if (!TextUtils.equals(mChildViews.get(NUMBER_VIEW).getValue(), numberStr)) {
            setSpecialValue(numberStr, mChildViews, NUMBER_VIEW);
            needDraw = true;
        }

        if (!TextUtils.equals(mChildViews.get(DENOMINATOR_VIEW).getValue(), denominatorStr)) {
            setSpecialValue(denominatorStr, mChildViews, DENOMINATOR_VIEW);
            needDraw = true;
        }

        if (!TextUtils.equals(mChildViews.get(NUMERATOR_VIEW).getValue(), numeratorStr)) {
            setSpecialValue(numeratorStr, mChildViews, NUMERATOR_VIEW);
            needDraw = true;
        }
        // Only the children change here, so getText and getRealText still report the last setText.
        draw = true;
        if (needDraw) {
            invalidate();
        }
    }

    /**
     * Sets the three parts as given, without parsing and without changing mText or mRealText.
     * Unlike setText, it requests no layout.
     */
    public void setFuturesNumber(String numberStr, String denominatorStr, String numeratorStr) {
        setSpecialValue(numberStr, mChildViews, NUMBER_VIEW);
        setSpecialValue(denominatorStr, mChildViews, DENOMINATOR_VIEW);
        setSpecialValue(numeratorStr, mChildViews, NUMERATOR_VIEW);
    }

    /**
     * Describes how the text should be positioned in a larger container.
     *
     * @param gravity {@link android.view.Gravity#TOP}, {@link android.view.Gravity#BOTTOM},
     *                {@link android.view.Gravity#LEFT}, {@link android.view.Gravity#RIGHT},
     *                {@link android.view.Gravity#CENTER_VERTICAL}, {@link android.view.Gravity#CENTER_HORIZONTAL} or {@link android.view.Gravity#CENTER}
     */
    public void setGravity(int gravity) {
        // Equal values return early, so the constructor's default of TOP | LEFT changes nothing.
        // Example: CENTER_HORIZONTAL alone becomes CENTER_HORIZONTAL | TOP.
        if (mGravity != gravity) {
            // Default to left when no horizontal gravity is given
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.NO_GRAVITY) {
                gravity |= Gravity.LEFT;
            }

            // Default to top when no vertical gravity is given
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.NO_GRAVITY) {
                gravity |= Gravity.TOP;
            }
            mGravity = gravity;
            // x position of baseline can be changed according to the gravity
            requestLayout();
            invalidate();
        }

    }

    /**
     * setupView updates an existing child in place, so the map only gets a new entry when the slot
     * was empty.
     */
    public void setSpecialValue(String value, Map<Integer, ViewDrawable> childViews, int viewType) {
        FuturesLayout vd = (FuturesLayout) childViews.get(viewType);
        vd = setupView(vd, viewType, value);
        if (childViews.get(viewType) == null) {
            childViews.put(viewType, vd);
        }
    }

    /**
     * @param str 分數字串, (ex:"1|2" , "1@2|3")
     */
    public void setText(String str) {
        // extractNumberText writes the static sRealText, so the value is read right after the
        // call, before any other parse can overwrite it.
        mText = str;
        String values[] = extractNumberText(str);
        mRealText = sRealText;
        setSpecialValue(values[NUMBER_VIEW], mChildViews, NUMBER_VIEW);
        setSpecialValue(values[DENOMINATOR_VIEW], mChildViews, DENOMINATOR_VIEW);
        setSpecialValue(values[NUMERATOR_VIEW], mChildViews, NUMERATOR_VIEW);
        requestLayout();
        invalidate();
    }

    /**
     * Set the text color for the text view.
     *
     * @param color the text color
     */
    public void setTextColor(int color) {
        // The divider paint is static, so this color also reaches other instances. onDraw sets it
        // again from mPaintColor before drawing each line.
        for (int idx : mChildViews.keySet()) {
            FuturesLayout vd = (FuturesLayout) mChildViews.get(idx);
            vd.getTextPaint().setColor(color);
        }
        sDividerPaint.setColor(color);
        mPaintColor = color;
        invalidate();
    }

    /**
     * Set the text size of all child views, in pixels.
     *
     * @param size the pixel size.
     */
    public void setTextSize(float size) {
        // This also reapplies the XML typeface and style to each child, so a face given through
        // setTypeface is replaced.
        setChildViewPaintFormat(size);
        requestLayout();
        invalidate();
    }

    /**
     * Set the text size in the given unit.
     *
     * @param unit a {@link android.util.TypedValue} complex unit
     * @param size the size in the given unit
     */
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        // The size is converted with the display metrics, e.g. 10 dp at a density of 2 becomes 20
        // px, and then passed to setRawTextSize.
        Resources r = c == null ? Resources.getSystem() : c.getResources();
        setRawTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    /**
     * 改字型type
     *
     * @param tf
     */
    public void setTypeface(Typeface tf) {
        // Sets the face on each child without any faked bold or skew. The layout request and
        // redraw only happen after the first onDraw.
        for (int index : mChildViews.keySet()) {
            FuturesLayout vd = (FuturesLayout) mChildViews.get(index);
            TextPaint tf_p = vd.getTextPaint();
            if (tf_p.getTypeface() != tf) {
                tf_p.setTypeface(tf);
            }
        }
        if (draw) {
            requestLayout();
            invalidate();
        }
    }

    public void setUnFormatText(String value) {
        mRealValue = value;
    }

    public static String getRealText(String str) {//取得分數換算成小數的值
        // Returns "0" for null or blank text. For example, "2@1|4" gives "2.25" and "3|4" gives
        // "0.75". The parse also overwrites sRealText.
        String result = "0";
        if (str != null && !str.trim().equals("")) {
            try {
                String valueStrings[] = extractNumberText(str);

                String x = valueStrings[0].equals("") ? "0" : valueStrings[0];// 整數部份
                String y = valueStrings[1].equals("") ? "1" : valueStrings[1];// 分母
                String z = valueStrings[2].equals("") ? "0" : valueStrings[2];// 分子
                BigDecimal b1 = new BigDecimal(y);
                BigDecimal b2 = new BigDecimal(z);
                // This adds numerator/denominator to the whole part. A non-terminating quotient is
                // rounded as in extractNumberText, and a "" denominator counts as 1. Errors, such as
                // a zero denominator, are caught and leave the result "0".
                BigDecimal b3;
                try {
                    b3 = b2.divide(b1);
                } catch (ArithmeticException e) {
                    b3 = b2.divide(b1, 10, RoundingMode.HALF_UP);
                }
                result = new BigDecimal(x).add(b3).toString();//小數點後的值

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Holds one part's text, paint, padding, visibility and measured size. The outer view decides
     * where each part is drawn.
     */
    private class FuturesLayout implements ViewDrawable {
        private TextPaint mTextPaint;
        private int id;
        private int width;
        private int height;
        private String mText;
        private int mPaddingTop;
        private int mPaddingBottom;
        private int mPaddingLeft;
        private int mPaddingRight;
        private boolean visible;
        private int orignalMeasuredWidthSpec;
        private int orignalMeasuredHeightSpec;
        private Rect bounds;
        /**
         * Set by the first draw of a visible, non-null text. setPadding only remeasures and
         * redraws after that.
         */
        private boolean isDrawComplete;

        /**
         * 分數中各部份的顯示元件
         *
         * @param id NUMBER_VIEW, DENOMINATOR_VIEW or NUMERATOR_VIEW
         */
        public FuturesLayout(int id) {
            this.id = id;
            visible = true;
            width = 0;
            height = 0;
            mText = "";
            mPaddingTop = 0;
            mPaddingBottom = 0;
            mPaddingLeft = 0;
            mPaddingRight = 0;
            orignalMeasuredWidthSpec = -1;
            orignalMeasuredHeightSpec = -1;
            isDrawComplete = false;
            // Creates mTextPaint and bounds up front, since setText, setTextSize and measureSize
            // use them without a null check.
            getTextPaint();
        }

        @Override
        public void draw(Canvas canvas, float xStart, float yStart) {
            getTextPaint();
            // Hidden parts and null text are skipped, and isDrawComplete only turns true for a
            // part that was drawn.
            if (visible && mText != null) {
                canvas.drawText(mText, xStart, yStart, mTextPaint);
                isDrawComplete = true;
            }
        }

        @Override
        public int getMeasuredHeight() {
            return height;
        }

        @Override
        public int getMeasuredWidth() {

            return width;
        }

        @Override
        public int getPaddingBottom() {
            return mPaddingBottom;
        }

        @Override
        public int getPaddingLeft() {
            return mPaddingLeft;
        }

        @Override
        public int getPaddingRight() {
            return mPaddingRight;
        }

        @Override
        public int getPaddingTop() {
            return mPaddingTop;
        }

        public String getText() {
            return mText;
        }

        @Override
        public float getTextHeight() {
            if (visible) {
                if (mText != null && !mText.trim().equals("")) {
                    // The height comes from font metrics, so any non-blank text gives the same
                    // height at a given size. Hidden or blank text gives 0.
                    return getTextPaint().descent() - getTextPaint().ascent();
                }
            }
            return 0f;
        }

        @Override
        public final TextPaint getTextPaint() {
            if (mTextPaint == null) {
                mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                mTextPaint.setTypeface(Typeface.DEFAULT);
                mTextPaint.setAntiAlias(true);
                bounds = new Rect();
            }
            return mTextPaint;
        }

        @Override
        public float getTextWidth() {
            float width = 0f;
            if (visible && mText != null && !mText.trim().equals("")) {
                int length = mText.trim().length();
                float[] widths = new float[mText.length()];
                // The array holds the untrimmed text, but only the trimmed length is summed, as in
                // the static getTextWidth.
                getTextPaint().getTextWidths(mText, widths);

                for (int i = 0; i < length; i++) {
                    width += widths[i];
                }
            }
            return width;
        }

        @Override
        public String getValue() {

            return mText;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void measureSize(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            if (visible) {
                if (mText != null && !mText.trim().equals("")) {
                    // Uses the advance of the full untrimmed text plus horizontal padding. The
                    // spec size caps it only in AT_MOST mode.
                    width = (int) mTextPaint.measureText(mText) + mPaddingLeft + mPaddingRight;
                    if (widthSpecMode == MeasureSpec.AT_MOST) {
                        width = Math.min(widthSpecSize, width);
                    }
                    height = (int) (getTextHeight() + mPaddingTop + mPaddingBottom);
                    if (heightSpecMode == MeasureSpec.AT_MOST) {
                        height = Math.min(heightSpecSize, height);
                    }
                } else {
                    // Blank or hidden text still reserves its padding.
                    width = mPaddingLeft + mPaddingRight;
                    height = mPaddingTop + mPaddingBottom;
                }
            } else {
                width = mPaddingLeft + mPaddingRight;
                height = mPaddingTop + mPaddingBottom;
            }
        }

        @Override
        public void setPadding(int left, int top, int right, int bottom) {
            boolean needRequestLayout = false;
            if (left != mPaddingLeft) {
                needRequestLayout = true;
                mPaddingLeft = left;
            }
            if (right != mPaddingRight) {
                needRequestLayout = true;
                mPaddingRight = right;
            }
            if (top != mPaddingTop) {
                needRequestLayout = true;
                mPaddingTop = top;
            }
            if (bottom != mPaddingBottom) {
                needRequestLayout = true;
                mPaddingBottom = bottom;
            }
            if (isDrawComplete) {
                if (needRequestLayout) {
                    measureSize(orignalMeasuredWidthSpec, orignalMeasuredHeightSpec);
                }
                FuturesNumberChartView.this.invalidate();
            }
        }

        /**
         * Example: "0" is stored as "", "-0" as "-", "+0" as "+" and "-05" unchanged. Null is
         * stored as null, and the bounds keep their previous value.
         */
        public void setText(String s) {
            mText = s;
            if (mText != null) {
                if (mText.equals("0")) {// 為零時不顯示
                    mText = "";
                } else if (mText.length() == 2) {// 為"+0"或"-0"時只顯示正負號
                    if ((mText.charAt(0) == '+' || mText.charAt(0) == '-') && mText.charAt(1) == '0') {

                        mText = mText.substring(0, 1);
                    }
                }
                TextPaint mTextPaint = getTextPaint();
                // This refreshes the bounds for the current text. setTextSize measures them again
                // at the new size.
                mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
            }

        }

        public void setTextSize(float size) {
            if (this.id == 0) {
                this.getTextPaint().setTextSize(size);
            } else {
                this.getTextPaint().setTextSize(size);
                if (mText == null || mText.trim().equals("")) {// 可能會發生被清空的時候
                    getTextPaint().getTextBounds("Wg", 0, 2, bounds);
                } else {
                    getTextPaint().getTextBounds(mText, 0, mText.length(), bounds);
                }
                // Fraction parts get half the ink height of their text at the full size, using
                // integer division: an ink height of 29 at size 40 gives 14. Blank text is
                // measured as "Wg" instead. The size depends on the text at the time of the call,
                // and later setText calls do not resize it.
                float factor = (bounds.bottom - bounds.top) / 2;
                size = factor;
                this.getTextPaint().setTextSize(size);
            }
        }

        @Override
        public String toString() {
            return mText;
        }
    }
}
