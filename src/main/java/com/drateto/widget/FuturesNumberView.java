/*
 * Draws a futures price inside a custom View as an integer part followed by a small stacked
 * fraction, with the numerator above a thin line and the denominator below it. Text such as
 * "12@3|8" (integer, then numerator|denominator) is split by extractNumberText into three strings,
 * which are held by three FuturesLayout entries in mChildViews. The same parse sets the decimal
 * value, 12.375 here, through the static sRealText. onMeasure sizes each entry first and then the
 * view from those sizes. onDraw draws the integer part, stores its baseline in fields, and places
 * the fraction from that baseline. Static helpers parse, measure and draw the same format on any
 * Canvas with shared static paints, with no view instance needed.
 */
package com.drateto.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 顯示期貨報價的元件，整數部分之後以分數（分子在上、分母在下）的方式呈現。
 */
public class FuturesNumberView extends View
{

    /**
     * Keys of mChildViews; FuturesLayout.setTextSize sizes key 0, the integer part, differently
     * from the two fraction parts.
     */
    public final static int NUMBER_VIEW = 0;

    public final static int DENOMINATOR_VIEW = 1;

    public final static int NUMERATOR_VIEW = 2;

    /**
     * Fallback for android:textSize, passed to getDimensionPixelSize and so taken as 14 raw
     * pixels, not scaled.
     */
    public static final int DEFAULT_TEXT_SIZE = 14;

    /**
     * Matches a plain decimal with an optional minus sign, such as "-3" or "0.50"; setupView uses
     * it to hide a fraction part whose value is zero. A leading "+" does not match.
     */
    private static final String REGULAR_EXPRESSION = "^(-?\\d+)(\\.\\d+)?$";

    /**
     * Pixel gap between the integer part and the start of the fraction line.
     */
    private static final int NUMBER_GAP_WIDTH = 1;

    /**
     * Extra line length beyond the wider fraction part; the view adds it on both sides,
     * drawSpecialNumber once.
     */
    private static final int DIVIDER_EXTEND_SPACE = 2;

    /**
     * Pixels between the line and the numerator's baseline, also counted in fraction heights
     * together with DIVIDER_HEIGHT.
     */
    private static final int VERTICAL_GAP_HEIGHT = 2;

    private static final int DIVIDER_HEIGHT = 1;

    private static final int DEFAULT_COLOR = Color.BLACK;

    /**
     * Shared by every instance and by drawSpecialNumber; setTextColor and drawSpecialNumber
     * overwrite its color, and onDraw sets it from mPaintColor just before drawing the line.
     */
    private static Paint sDividerPaint;

    /**
     * This field is static, so every instance and every static helper that parses text overwrites
     * it. setText copies the value into mRealText, which getRealText() returns.
     */
    private static String sRealText;
    /**
     * Stays null until setText runs; setFuturesNumber and onValueUpdate do not change it.
     */
    private String mRealText;

    /**
     * Used only by drawSpecialNumber for the fraction parts; its size is reset on each call to
     * half the caller's paint size, and it draws in the default bold typeface set in the static
     * block.
     */
    private static TextPaint sTextPaint;

    /**
     * Creates the shared paints once per class load, so the null check in initPaint finds
     * sDividerPaint already set.
     */
    static
    {
        Paint reference = new Paint();
        reference.setAntiAlias(true);
        reference.measureText("H");

        sDividerPaint = new Paint();
        sDividerPaint.setAntiAlias(true);
        sDividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sDividerPaint.setStrokeWidth(1);

        sTextPaint = new TextPaint();
        sTextPaint.setAntiAlias(true);
        sTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Index values of android:typeface handled by setTypefaceByIndex; any other value, including
     * the -1 default, leaves the typeface null, which applyTypefaceStyle then resolves.
     */
    private static final int SANS = 1;

    private static final int SERIF = 2;

    private static final int MONOSPACE = 3;

    /**
     * Baseline of the integer part, written by drawChildLayout and read by onDraw to place the
     * fraction, so the integer part must be drawn first.
     */
    private float baselineX;

    private float baselineY;

    /** 分數線的寬度 */
    private int mDividerWidth;

    /**
     * Defaults to top-left, so the constructor's setGravity call changes nothing when no gravity
     * attribute is set.
     */
    private int mGravity = (Gravity.TOP | Gravity.LEFT);

    /**
     * Raw text from the last setText call, e.g. "12@3|8".
     */
    private String mText;

    /**
     * Set and returned only through setUnFormatText and getUnFormatText; nothing else here reads
     * it.
     */
    private String mRealValue;

    /**
     * Holds the integer, denominator and numerator layouts under the keys above. Most methods cast
     * and dereference these entries without null checks, so the constructor's setFuturesNumber
     * call, which adds the entries, must run before any of them.
     */
    private Map<Integer, ViewDrawable> mChildViews = new HashMap<Integer, ViewDrawable>();

    /**
     * Current text color; onDraw copies it into the shared divider paint because other instances
     * may have changed that paint's color.
     */
    private int mPaintColor = DEFAULT_COLOR;

    /**
     * Gate for invalidate: false until the first onDraw and while onValueUpdate runs, so repaint
     * requests made meanwhile are dropped.
     */
    private boolean draw = false;

    /**
     * Text size in pixels from the attributes or the last setTextSize(float); setTextSize(int,
     * float) does not update it.
     */
    private float mTextSize;

    /**
     * Raw android:typeface and android:textStyle values, -1 when absent; reapplied to every part
     * each time setChildViewPaintFormat runs.
     */
    private int mTypeFace;

    private int mTextStyle;

    public FuturesNumberView(Context context)
    {
        this(context, null, 0);
    }

    public FuturesNumberView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Reads the attributes, then creates the three part layouts through setFuturesNumber, lets a
     * non-blank android:text replace them, and finally applies color, size and typeface with
     * initPaint, which needs the layouts to exist. invalidate calls during construction do nothing
     * because draw is still false.
     */
    public FuturesNumberView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.FuturesNumberView, 0, 0);
        int gravity = -1;
        String text = null;
        String numberString = null;
        String denominatorString = null;
        String numeratorString = null;
        try
        {
            numberString = appearance.getString(R.styleable.FuturesNumberView_numbers);
            denominatorString = appearance.getString(R.styleable.FuturesNumberView_denominator);
            numeratorString = appearance.getString(R.styleable.FuturesNumberView_numerator);

            mTypeFace = appearance.getInt(R.styleable.FuturesNumberView_android_typeface, -1);
            mTextStyle = appearance.getInt(R.styleable.FuturesNumberView_android_textStyle, -1);
            mTextSize = appearance.getDimensionPixelSize(R.styleable.FuturesNumberView_android_textSize, DEFAULT_TEXT_SIZE);
            mPaintColor = appearance.getInt(R.styleable.FuturesNumberView_android_textColor, DEFAULT_COLOR);

            gravity = appearance.getInt(R.styleable.FuturesNumberView_android_gravity, Gravity.TOP | Gravity.LEFT);
            text = appearance.getString(R.styleable.FuturesNumberView_android_text);
        }
        finally
        {
            appearance.recycle();
        }

        setGravity(gravity);
        // An absent attribute passes null, which hides a fraction part; the integer part stays
        // visible with null text.
        setFuturesNumber(numberString, denominatorString, numeratorString);

        // android:text in the "integer@numerator|denominator" form replaces those parts and also
        // sets the decimal value.
        if (text != null && !text.trim().equals(""))
        {
            setText(text);
        }

        initPaint();
    }

    /**
     * Parses the display string and draws it, returning the drawn width; the parse also overwrites
     * the shared sRealText.
     */
    public static float drawSpecialNumber(Canvas canvas, Paint paint, float x, float y, String string)
    {
        String[] numbers = extractNumberText(string);

        return drawSpecialNumber(canvas, paint, x, y, numbers[0], numbers[1], numbers[2]);
    }

    /**
     * Draws the integer part with the caller's paint and, when both fraction parts are non-blank,
     * the fraction at half that text size, positioned by the paint's text alignment: x is the left
     * edge, right edge or centre of the whole block for LEFT, RIGHT or CENTER. Returns the
     * integer's ink width plus the fraction width, or only the ink width without a fraction. Null
     * part strings throw from trim or equals.
     */
    public static float drawSpecialNumber(Canvas canvas, Paint paint, float x, float y, String numberString, String denominatorString,
            String numeratorString)
    {
        String number = numberString;
        float length = 0;
        // An integer part of exactly "0" is neither measured nor drawn when a fraction follows.
        // "+0" and "-0" are reduced to their sign, so "-0 1/4" shows as "- 1/4".
        boolean hasFraction = denominatorString.trim().length() > 0 && numeratorString.trim().length() > 0;
        if (!number.equals("0") || !hasFraction)
        {
            if (number.equals("+0") || number.equals("-0"))
            {
                number = number.substring(0, 1);
            }

            // Width comes from the glyphs' ink bounds, which can be narrower than the advance
            // widths used for the fraction parts.
            Rect rect = new Rect();
            paint.getTextBounds(number, 0, number.length(), rect);

            length = rect.width();
        }

        if (hasFraction)
        {
            float size = paint.getTextSize();

            sDividerPaint.setColor(paint.getColor());

            // Fraction parts copy the caller's color and alignment, so they anchor at their x the
            // same way the integer part does.
            sTextPaint.setTextSize(size / 2);
            sTextPaint.setColor(paint.getColor());
            sTextPaint.setTextAlign(paint.getTextAlign());

            float denominatorWidth = getTextWidth(sTextPaint, denominatorString);
            float numeratorWidth = getTextWidth(sTextPaint, numeratorString);
            // Example: fraction widths 10 and 6 give vWidth 12, the line length, and dividerWidth
            // 13, which adds the gap before the line.
            float vWidth = Math.max(denominatorWidth, numeratorWidth);
            vWidth += DIVIDER_EXTEND_SPACE;

            float dividerWidth = vWidth + NUMBER_GAP_WIDTH;

            float totalWidth = length + dividerWidth;

            float nominatorBaseLineX = 0;

            float numeratorBaseLineX = 0;

            float lineStartX = 0;

            switch (paint.getTextAlign())
            {
                // LEFT: the integer starts at x and the fraction right after its width. With x 0,
                // length 20 and dividerWidth 13, the line runs from 21 to 33, and a part 6 wide
                // starts at 20 + (13 - 6) / 2 = 23.5, centred over the fraction area.
                case LEFT:
                    {
                        float fractionStartX = length + x;

                        lineStartX = fractionStartX + NUMBER_GAP_WIDTH;

                        numeratorBaseLineX = fractionStartX + (dividerWidth - numeratorWidth) / 2;

                        nominatorBaseLineX = fractionStartX + (dividerWidth - denominatorWidth) / 2;
                        break;
                    }

                // RIGHT: x is the right edge of the block; each right-aligned part ends at x minus
                // half its leftover space, and the integer is moved to end one gap before the
                // line. With x 100 and dividerWidth 13 the line starts at 88 and the integer ends
                // at 87.
                case RIGHT:
                    lineStartX = x - dividerWidth + NUMBER_GAP_WIDTH;
                    nominatorBaseLineX = x - (dividerWidth - denominatorWidth) / 2;

                    numeratorBaseLineX = x - (dividerWidth - numeratorWidth) / 2;

                    x = lineStartX - NUMBER_GAP_WIDTH;
                    break;

                // CENTER: x is the centre of the whole block. All three branches give the same
                // placement: the fraction starts at x + length - totalWidth / 2 and the integer is
                // centred length / 2 before that. With x 100, length 20 and dividerWidth 10,
                // totalWidth is 30, the fraction starts at 105 and the integer is centred at 95,
                // spanning 85 to 105.
                case CENTER:
                    {
                        float diff = 0;
                        if (length > dividerWidth)
                        {
                            diff = length - totalWidth / 2f;
                            lineStartX = x + diff + NUMBER_GAP_WIDTH;
                            nominatorBaseLineX = x + diff + dividerWidth / 2f;
                            numeratorBaseLineX = nominatorBaseLineX;
                            x -= (length / 2f - diff);
                        }
                        else if (length < dividerWidth)
                        {
                            diff = totalWidth / 2f - dividerWidth;
                            lineStartX = x + diff + NUMBER_GAP_WIDTH;
                            nominatorBaseLineX = x + (dividerWidth / 2f + diff);
                            numeratorBaseLineX = nominatorBaseLineX;
                            x = x + diff - length / 2f;
                        }
                        else
                        {
                            lineStartX = x + NUMBER_GAP_WIDTH;
                            nominatorBaseLineX = x + dividerWidth / 2f;
                            numeratorBaseLineX = nominatorBaseLineX;
                            x -= length / 2;
                        }
                        break;
                    }
            }

            // An integer part of "0" is skipped here too, matching the zero width it got above.
            if (!number.equals("0"))
            {
                canvas.drawText(number, x, y, paint);
            }

            // The denominator baseline sits one small-font descent below the caller's baseline and
            // the line one small text size above that, so the denominator fills the space under
            // the line and the numerator is drawn VERTICAL_GAP_HEIGHT above it.
            final float baseLineY = y + sTextPaint.descent();
            canvas.drawText(denominatorString, nominatorBaseLineX, baseLineY, sTextPaint);

            final float lineY = baseLineY - sTextPaint.getTextSize();
            canvas.drawLine(lineStartX, lineY, lineStartX + vWidth, lineY, sDividerPaint);

            canvas.drawText(numeratorString, numeratorBaseLineX, lineY - VERTICAL_GAP_HEIGHT, sTextPaint);

            length = totalWidth;
        }
        else
        {
            // Without a fraction the integer is drawn as given, "0" included, and the returned
            // width is its ink width.
            canvas.drawText(number, x, y, paint);
        }

        return length;
    }

    /**
     * @param string 金融物件的顯示值
     * @return [0] 為整數 [1] 為分母 [2] 為分子
     */
    private static String[] extractNumberText(String string)
    {
        // Accepts "integer@numerator|denominator", "numerator|denominator" or a plain value, and
        // stores the decimal value in the static sRealText as a side effect, so callers that want
        // the value must read it before another parse runs. Missing parts stay empty strings.
        String numbers = "";

        String numerator = "";

        String denominator = "";

        if (string != null)
        {
            // Example: "12@3|8" gives integer "12", numerator "3" and denominator "8"; the text
            // order numerator|denominator is reversed in the returned array.
            if (string.contains("@"))
            {
                String numbersSet[] = string.split("\\@");

                if (numbersSet != null && numbersSet.length > 0)
                {
                    numbers = numbersSet[0];

                    // A part after "@" without "|", or with only one side such as "3|" (split
                    // drops the trailing empty piece), leaves both fraction parts empty.
                    if (numbersSet.length > 1 && numbersSet[1] != null && !numbersSet[1].trim().equals("") && numbersSet[1].contains("|"))
                    {
                        String numberSet[] = numbersSet[1].split("\\|");

                        if (numberSet.length > 1)
                        {
                            numerator = numberSet[0];

                            denominator = numberSet[1];
                        }
                    }
                }

                // A missing part counts as 0, or 1 for the denominator, so the value is the
                // integer part alone.
                BigDecimal bigNumbers = new BigDecimal(numbers.equals("") ? "0" : numbers);
                // A part that is not a number makes the BigDecimal constructor throw
                // NumberFormatException, which is not caught here.
                BigDecimal bigDenominator = new BigDecimal(denominator.equals("") ? "1" : denominator);
                BigDecimal bigNumerator = new BigDecimal(numerator.equals("") ? "0" : numerator);
                try
                {
                    // Exact division throws ArithmeticException for a non-terminating quotient or
                    // a zero divisor. For 1/3 the fallback rounds to ten places, so "1@1|3" gives
                    // 1.3333333333; a zero denominator leaves just the integer part.
                    sRealText = bigNumbers.add(bigNumerator.divide(bigDenominator)).toString();
                }
                catch (ArithmeticException e)
                {
                    sRealText = bigDenominator.signum() == 0 ? bigNumbers.toString() : bigNumbers.add(bigNumerator.divide(bigDenominator, 10, RoundingMode.HALF_UP)).toString();
                }
            }
            else if (string.contains("|"))
            {
                // Without "@" the text is a bare fraction, split only when it yields exactly two
                // pieces; the returned integer part stays empty, and "3|8" gives 0.375.
                String numberSet[] = string.split("\\|");
                if (numberSet.length == 2)
                {
                    numerator = numberSet[0];

                    denominator = numberSet[1];
                }

                BigDecimal bigDenominator = new BigDecimal(denominator.equals("") ? "1" : denominator);
                BigDecimal bigNumerator = new BigDecimal(numerator.equals("") ? "0" : numerator);
                try
                {
                    sRealText = bigNumerator.divide(bigDenominator).toString();
                }
                catch (ArithmeticException e)
                {
                    sRealText = bigDenominator.signum() == 0 ? "0" : bigNumerator.divide(bigDenominator, 10, RoundingMode.HALF_UP).toString();
                }
            }
            else
            {
                // Any other text, numeric or not, is used unchanged both as the value and as the
                // integer part.
                sRealText = string;
                numbers = string;
            }
        }
        else
        {
            // Null input gives three empty parts and a null value.
            sRealText = null;
            numbers = "";
            numerator = "";
        }

        return new String[] { numbers, denominator, numerator };
    }

    /**
     * Height of the drawn content without padding: the font line height of the integer part, or
     * the two stacked fraction line heights plus gap and line when both fraction parts are
     * visible, whichever is larger.
     */
    private int getComponentHeight()
    {
        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);

        float fractionHeight = 0.0f;

        if (denominatorLayout.isVisible() && numeratorLayout.isVisible())
        {
            fractionHeight = denominatorLayout.getTextHeight() + numeratorLayout.getTextHeight() + VERTICAL_GAP_HEIGHT + DIVIDER_HEIGHT;
        }

        return (int) Math.max(numberLayout.getTextHeight(), fractionHeight);
    }

    /**
     * Width of the drawn content without padding: integer width plus, when the fraction shows, the
     * wider fraction part plus NUMBER_GAP_WIDTH and twice DIVIDER_EXTEND_SPACE. Each width comes
     * from that part's own paint.
     */
    private int getComponentWidth()
    {
        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);

        float fractionWidth = 0.0f;

        if (denominatorLayout.isVisible() && numeratorLayout.isVisible())
        {
            fractionWidth = Math.max(denominatorLayout.getTextWidth(), numeratorLayout.getTextWidth()) + NUMBER_GAP_WIDTH + DIVIDER_EXTEND_SPACE * 2;
        }

        return (int) (numberLayout.getTextWidth() + fractionWidth);
    }

    /**
     * Left edge of the content after horizontal gravity. Example: width 100, padding 5 and 5,
     * content 40 gives 5 for LEFT, 55 for RIGHT and 30, centred, for any other value. Content
     * wider than the space gives a smaller or negative offset.
     */
    private int getExtendedPaddingLeft()
    {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int availableWidth = getWidth() - paddingLeft - paddingRight;
        int componentWidth = getComponentWidth();
        int horizontalGravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;

        if (horizontalGravity == Gravity.LEFT)
        {
            return paddingLeft;
        }

        if (horizontalGravity == Gravity.RIGHT)
        {
            return paddingLeft + availableWidth - componentWidth;
        }

        return paddingLeft + (availableWidth - componentWidth) / 2;
    }

    /**
     * Top of the content after vertical gravity, computed like getExtendedPaddingLeft from the
     * height, with TOP, BOTTOM and any other value centring.
     */
    private int getExtendedPaddingTop()
    {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int availableHeight = getHeight() - paddingTop - paddingBottom;
        int componentHeight = getComponentHeight();
        int verticalGravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;

        if (verticalGravity == Gravity.TOP)
        {
            return paddingTop;
        }

        if (verticalGravity == Gravity.BOTTOM)
        {
            return paddingTop + availableHeight - componentHeight;
        }

        return paddingTop + (availableHeight - componentHeight) / 2;
    }

    /**
     * Sums the per-character advance widths. Null or whitespace-only text returns 0, even though
     * spaces have width.
     */
    public static float getTextWidth(Paint paint, String text)
    {
        float value = 0;

        if (text != null && !text.trim().equals(""))
        {
            // The widths array is sized from the full text, which getTextWidths measures.
            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);

            for (float width : widths)
            {
                value += width;
            }
        }

        return value;
    }

    /**
     * Applies the stored color, size and typeface to the part layouts; the null check only
     * recreates the divider paint if the static block's paint is missing.
     */
    private final void initPaint()
    {
        if (sDividerPaint == null)
        {
            sDividerPaint = new Paint();
            sDividerPaint.setAntiAlias(true);
            sDividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            sDividerPaint.setStrokeWidth(1);
        }

        setTextColor(mPaintColor);
        setChildViewPaintFormat(mTextSize);
    }

    /**
     * Height needed to draw text in the parsed format at textSize, from glyph ink bounds: the
     * integer part at full size, or both fraction parts at half size plus gap and line, whichever
     * is larger. Blank or null text gives 0. Parsing overwrites sRealText.
     */
    public static int measureLayoutHeight(String text, float textSize)
    {
        int height = 0;

        if (text != null && !text.trim().equals(""))
        {
            Rect textBound = new Rect();
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);

            String[] numbers = extractNumberText(text);

            float numberHeight = 0.0f;

            float unitNumberHeight = 0.0f;

            if (!numbers[0].trim().equals(""))
            {
                textPaint.getTextBounds(numbers[0], 0, numbers[0].length(), textBound);
                numberHeight = textBound.bottom - textBound.top;
            }

            // The fraction counts only when both parts are non-blank, the same condition
            // drawSpecialNumber uses.
            if (!numbers[1].trim().equals("") && !numbers[2].trim().equals(""))
            {
                textBound = new Rect();
                textPaint.setTextSize(textSize / 2);

                textPaint.getTextBounds(numbers[1], 0, numbers[1].length(), textBound);
                unitNumberHeight = textBound.bottom - textBound.top;

                textPaint.getTextBounds(numbers[2], 0, numbers[2].length(), textBound);
                unitNumberHeight += textBound.bottom - textBound.top;
                unitNumberHeight += VERTICAL_GAP_HEIGHT + DIVIDER_HEIGHT;
            }

            height = (int) Math.max(numberHeight, unitNumberHeight);
        }

        return height;
    }

    /**
     * Width needed for the parsed format: the integer part's advance width plus, with a full
     * fraction, the wider fraction part plus NUMBER_GAP_WIDTH and twice DIVIDER_EXTEND_SPACE.
     * Blank or null text gives 0, and parsing overwrites sRealText.
     */
    public static int measureLayoutWidth(String text, float textSize)
    {
        int width = 0;

        if (text != null && !text.trim().equals(""))
        {
            Rect textBound = new Rect();
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);

            String[] numbers = extractNumberText(text);

            float numberWidth = 0.0f;

            float unitNumberWidth = 0.0f;

            textPaint.getTextBounds(numbers[0], 0, numbers[0].length(), textBound);
            numberWidth = FuturesNumberView.getTextWidth(textPaint, numbers[0]);

            if (numbers.length > 1)
            {
                if (!numbers[1].trim().equals("") && !numbers[2].trim().equals(""))
                {
                    // The fraction size here is half of the full font's line height minus gap and
                    // line, not half of textSize as in drawSpecialNumber. Example: a line height
                    // of 23 gives (23 - 2 - 1) / 2 = 10.
                    textSize = (textPaint.descent() - textPaint.ascent() - VERTICAL_GAP_HEIGHT - DIVIDER_HEIGHT) / 2;
                    textPaint.setTextSize(textSize);

                    float denominatorWidth = getTextWidth(textPaint, numbers[1]);
                    float numeratorWidth = getTextWidth(textPaint, numbers[2]);

                    unitNumberWidth = Math.max(denominatorWidth, numeratorWidth);
                    unitNumberWidth += NUMBER_GAP_WIDTH + DIVIDER_EXTEND_SPACE * 2;
                }
            }

            width = (int) (numberWidth + unitNumberWidth);
        }

        return width;
    }

    /**
     * Stores the size and passes it to every part, whose setTextSize derives a smaller size for
     * the fraction parts, then reapplies the attribute typeface and style because
     * applyTypefaceStyle replaces the paint's typeface.
     */
    private void setChildViewPaintFormat(float textSize)
    {
        mTextSize = textSize;
        Iterator<Integer> iterator = mChildViews.keySet().iterator();
        while (iterator.hasNext())
        {
            int key = iterator.next();
            FuturesLayout futuresLayout = (FuturesLayout) mChildViews.get(key);
            futuresLayout.setTextSize(mTextSize);
            setTypefaceByIndex(futuresLayout.getTextPaint(), mTypeFace, mTextStyle);
        }
    }

    /**
     * Sets the pixel size on every part without updating mTextSize or the typeface; any visible
     * part is enough to request layout and redraw.
     */
    private void setRawTextSize(float size)
    {
        Iterator<Integer> iterator = mChildViews.keySet().iterator();
        while (iterator.hasNext())
        {
            int key = iterator.next();
            FuturesLayout futuresLayout = (FuturesLayout) mChildViews.get(key);
            futuresLayout.setTextSize(size);
            if (futuresLayout.isVisible())
            {
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * Maps the android:typeface index to a system typeface, leaving null for unknown values, then
     * applies the style.
     */
    private void setTypefaceByIndex(TextPaint target, int index, int style)
    {
        Typeface typeface = null;

        switch (index)
        {
            case SANS:
                typeface = Typeface.SANS_SERIF;
                break;

            case SERIF:
                typeface = Typeface.SERIF;
                break;

            case MONOSPACE:
                typeface = Typeface.MONOSPACE;
                break;
        }

        applyTypefaceStyle(target, typeface, style);
    }

    /**
     * Creates the layout when absent, stores the value and sets visibility. It returns null when
     * the value equals the stored text, so an unchanged value does nothing; the stored text is
     * normalized, so "0" (stored as "") is applied again each time.
     */
    private FuturesLayout setupView(FuturesLayout futuresLayout, int key, String value)
    {
        if (futuresLayout == null)
        {
            futuresLayout = new FuturesLayout(key);
        }

        if (futuresLayout != null && value != null)
        {
            if (futuresLayout.getText() != null && futuresLayout.getText().equals(String.valueOf(value)))
            {
                return null;
            }
        }

        futuresLayout.setText(value);

        // The integer part is always shown. A fraction part is hidden when null or blank, or when
        // it is a plain number equal to zero such as "0" or "0.00"; other text, such as "+3",
        // keeps the previous visibility.
        if (key == NUMBER_VIEW)
        {
            futuresLayout.visible = true;
        }
        else
        {
            if (value == null || value.trim().equals(""))
            {
                futuresLayout.visible = false;
            }
            else if (value.matches(REGULAR_EXPRESSION))
            {
                futuresLayout.visible = Float.parseFloat(value) == 0 ? false : true;
            }
        }

        invalidate();
        return futuresLayout;
    }

    /**
     * Places a part at the gravity-adjusted content origin plus its own left padding, with the
     * baseline one ascent below the top so the tallest glyphs start at the content top. Hidden
     * parts leave baselineX and baselineY unchanged.
     */
    protected void drawChildLayout(Canvas canvas, ViewDrawable layout)
    {
        if (layout.isVisible())
        {
            baselineX = getExtendedPaddingLeft() + layout.getPaddingLeft();
            baselineY = getExtendedPaddingTop() + Math.abs(layout.getTextPaint().ascent());

            layout.draw(canvas, baselineX, baselineY);
        }
    }

    /**
     * EXACTLY uses the given size; AT_MOST caps getMinimumLayoutHeight at it; UNSPECIFIED uses the
     * content height as is.
     */
    protected int resolveHeightSpec(int measureSpec)
    {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        }
        else
        {
            result = getMinimumLayoutHeight();

            if (specMode == MeasureSpec.AT_MOST)
            {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Same rule as resolveHeightSpec, using getMinimumLayoutWidth.
     */
    protected int resolveWidthSpec(int measureSpec)
    {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        }
        else
        {
            result = getMinimumLayoutWidth();

            if (specMode == MeasureSpec.AT_MOST)
            {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Sets the typeface and redraws only when it is a different object, so repeated calls with the
     * same typeface do nothing.
     */
    protected void applyTypeface(TextPaint target, Typeface typeface)
    {
        if (target.getTypeface() != typeface)
        {
            target.setTypeface(typeface);

            invalidate();
        }
    }

    /**
     * With a positive style, picks a typeface carrying it and fakes any style bits the chosen font
     * lacks: bold with fake bold text, italic with a -0.25 skew. Example: BOLD_ITALIC on a font
     * whose style is BOLD gives need = 3 & ~1 = 2, so only the skew is added. A zero or negative
     * style clears both effects and sets the typeface as given, possibly null.
     */
    protected void applyTypefaceStyle(TextPaint target, Typeface typeface, int style)
    {
        if (style > 0)
        {
            if (typeface == null)
            {
                typeface = Typeface.defaultFromStyle(style);
            }
            else
            {
                typeface = Typeface.create(typeface, style);
            }

            applyTypeface(target, typeface);

            // Now compute what (if any) algorithmic styling is needed
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int need = style & ~typefaceStyle;
            target.setFakeBoldText((need & Typeface.BOLD) != 0);
            target.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        }
        else
        {
            target.setFakeBoldText(false);
            target.setTextSkewX(0);

            applyTypeface(target, typeface);
        }
    }

    /**
     * Returns the normalized stored text, so a denominator set as "0" reads back as "".
     */
    public String getDenomatorString()
    {
        if (mChildViews != null && mChildViews.containsKey(DENOMINATOR_VIEW))
        {
            return mChildViews.get(DENOMINATOR_VIEW).getValue();
        }

        return null;
    }

    public int getGravity()
    {
        return mGravity;
    }

    /**
     * View padding plus the larger of the integer part's measured height and both fraction parts'
     * measured heights plus gap and line; valid only after each part's measureSize ran in
     * onMeasure.
     */
    protected int getMinimumLayoutHeight()
    {
        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);

        int height = 0;

        if (numberLayout.isVisible())
        {
            height = getPaddingTop() + getPaddingBottom() + numberLayout.getMeasuredHeight();
        }

        if (denominatorLayout.isVisible() && numeratorLayout.isVisible())
        {
            int subHeight = 0;

            subHeight = denominatorLayout.getMeasuredHeight() + numeratorLayout.getMeasuredHeight();
            subHeight += VERTICAL_GAP_HEIGHT + DIVIDER_HEIGHT;
            subHeight += getPaddingTop() + getPaddingBottom();

            height = Math.max(height, subHeight);
        }

        return Math.round(height);
    }

    /**
     * View padding plus integer measured width plus, with a visible fraction, the wider fraction
     * part, twice DIVIDER_EXTEND_SPACE and DIVIDER_HEIGHT. It also stores the line width in
     * mDividerWidth, which onDraw recomputes.
     */
    protected int getMinimumLayoutWidth()
    {
        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);

        int upWidth = 0;

        if (numberLayout.isVisible())
        {
            upWidth += getPaddingLeft() + getPaddingRight() + numberLayout.getMeasuredWidth();
        }

        if (denominatorLayout.isVisible() && numeratorLayout.isVisible())
        {
            mDividerWidth = DIVIDER_EXTEND_SPACE * 2;
            mDividerWidth += Math.max(denominatorLayout.getMeasuredWidth(), numeratorLayout.getMeasuredWidth());
            upWidth += mDividerWidth;

            upWidth += DIVIDER_HEIGHT;
        }

        return upWidth;
    }

    /**
     * Returns the normalized stored text, so "-0" reads back as "-".
     */
    public String getNumberString()
    {
        if (mChildViews != null && mChildViews.containsKey(NUMBER_VIEW))
        {
            return mChildViews.get(NUMBER_VIEW).getValue();
        }

        return null;
    }

    public String getNumeratorString()
    {
        if (mChildViews != null && mChildViews.containsKey(NUMERATOR_VIEW))
        {
            return mChildViews.get(NUMERATOR_VIEW).getValue();
        }

        return null;
    }

    /**
     * Value parsed by the last setText; null before any setText call.
     */
    public String getRealText()
    {
        return mRealText;
    }

    public String getText()
    {
        return mText;
    }

    public String getUnFormatText()
    {
        return mRealValue;
    }

    /**
     * Drops repaint requests while draw is false; requestLayout calls still go through.
     */
    @Override
    public void invalidate()
    {
        if (draw)
        {
            super.invalidate();
        }
    }

    /**
     * Draws the integer part first, which sets baselineX and baselineY, then the fraction to its
     * right. The line starts one pixel past the truncated integer width and is as long as the
     * wider fraction part plus twice DIVIDER_EXTEND_SPACE, with each part centred on it. Example:
     * widths 10 and 6 give a 14-pixel line, the denominator starting 2 and the numerator 4 pixels
     * in.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The first draw opens the invalidate gate for later updates.
        if (!draw)
        {
            draw = true;
        }

        FuturesLayout numberLayout = (FuturesLayout) mChildViews.get(NUMBER_VIEW);
        FuturesLayout denominatorLayout = (FuturesLayout) mChildViews.get(DENOMINATOR_VIEW);
        FuturesLayout numeratorLayout = (FuturesLayout) mChildViews.get(NUMERATOR_VIEW);

        drawChildLayout(canvas, mChildViews.get(NUMBER_VIEW));

        if (denominatorLayout.isVisible() && numeratorLayout.isVisible())
        {
            float numberWidth = (int) numberLayout.getTextWidth();

            float denominatorWidth = denominatorLayout.getTextWidth();

            float numeratorWidth = numeratorLayout.getTextWidth();

            int startX = (int) (baselineX + numberWidth);

            if (numberLayout.isVisible())
            {
                startX++;
            }

            int lineY = getExtendedPaddingTop();

            int height = (getComponentHeight() - getPaddingTop() - getPaddingBottom() - 1) / 2;

            mDividerWidth = (int) (Math.max(denominatorWidth, numeratorWidth) + DIVIDER_EXTEND_SPACE * 2);

            float lineStartX = startX;
            // The denominator baseline is one descent of its own paint below the integer baseline;
            // the line sits one fraction text size above that, and the numerator's baseline
            // VERTICAL_GAP_HEIGHT above the line. Positions are truncated to whole pixels.
            float denominatorBaseLineY = (int) (baselineY + denominatorLayout.mTextPaint.descent());
            denominatorLayout.draw(canvas, (int) (lineStartX + (mDividerWidth - denominatorWidth) / 2), denominatorBaseLineY);
            int intLineY = (int) (denominatorBaseLineY - denominatorLayout.mTextPaint.getTextSize());

            // Reset each time because another instance may have changed the shared paint's color.
            sDividerPaint.setColor(mPaintColor);

            canvas.drawLine(lineStartX, intLineY, startX + mDividerWidth, intLineY, sDividerPaint);
            numeratorLayout.draw(canvas, (int) (lineStartX + (mDividerWidth - numeratorWidth) / 2), intLineY - VERTICAL_GAP_HEIGHT);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Remeasuring with exact specs for the laid-out size refreshes the child sizes after every
        // layout pass, and keeps the measured size equal to the bounds. Those sizes are what the
        // positioning code reads.
        measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
    }

    /**
     * Measures each part with the view's own specs first, because resolveWidthSpec and
     * resolveHeightSpec read those part sizes. The background's minimum size always applies; the
     * suggested minimum applies only to a dimension that is not exact.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Iterator<Integer> iterator = mChildViews.keySet().iterator();

        while (iterator.hasNext())
        {
            int key = iterator.next();

            mChildViews.get(key).measureSize(widthMeasureSpec, heightMeasureSpec);
        }

        int w;
        int h;

        int widthSize = resolveWidthSpec(widthMeasureSpec);
        int heightSize = resolveHeightSpec(heightMeasureSpec);

        w = widthSize;
        h = heightSize;

        final Drawable dr = getBackground();

        if (dr != null)
        {
            w = Math.max(w, dr.getMinimumWidth());
            h = Math.max(h, dr.getMinimumHeight());
        }

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
        {
            w = Math.max(w, getSuggestedMinimumWidth());
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
        {
            h = Math.max(h, getSuggestedMinimumHeight());
        }

        setMeasuredDimension(w, h);
    }

    /**
     * Updates only the parts whose value differs from the stored one, using the null-safe
     * TextUtils.equals, with draw cleared so their individual invalidates are dropped, then
     * redraws once. No layout is requested, so a wider value keeps the old measured size until the
     * next layout pass. Because stored text is normalized, passing "0" counts as a change every
     * time. draw ends true even if the view has not been drawn yet; mText and mRealText stay
     * unchanged.
     */
    public void onValueUpdate(String numbers, String denominator, String numerator)
    {
        boolean isUpdate = false;
        draw = false;

        if (!TextUtils.equals(mChildViews.get(NUMBER_VIEW).getValue(), numbers))
        {
            setSpecialValue(numbers, mChildViews, NUMBER_VIEW);

            isUpdate = true;
        }

        if (!TextUtils.equals(mChildViews.get(DENOMINATOR_VIEW).getValue(), denominator))
        {
            setSpecialValue(denominator, mChildViews, DENOMINATOR_VIEW);
            isUpdate = true;
        }

        if (!TextUtils.equals(mChildViews.get(NUMERATOR_VIEW).getValue(), numerator))
        {
            setSpecialValue(numerator, mChildViews, NUMERATOR_VIEW);
            isUpdate = true;
        }

        draw = true;

        if (isUpdate)
        {
            invalidate();
        }
    }

    /**
     * Sets the three parts directly, without parsing, requesting layout or changing mText and
     * mRealText.
     */
    public void setFuturesNumber(String numberString, String denominatorString, String numeratorString)
    {
        setSpecialValue(numberString, mChildViews, NUMBER_VIEW);
        setSpecialValue(denominatorString, mChildViews, DENOMINATOR_VIEW);
        setSpecialValue(numeratorString, mChildViews, NUMERATOR_VIEW);
    }

    /**
     * A missing axis is filled in, e.g. CENTER_VERTICAL alone becomes CENTER_VERTICAL | LEFT. The
     * comparison uses the value before filling.
     */
    public void setGravity(int gravity)
    {
        if (mGravity != gravity)
        {
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0)
            {
                gravity |= Gravity.LEFT;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
            {
                gravity |= Gravity.TOP;
            }

            mGravity = gravity;

            requestLayout();
            invalidate();
        }
    }

    /**
     * setupView updates an existing layout in place, so its result is stored only when the key had
     * no entry; for such a key and the value "", setupView returns null, and null is what gets
     * stored.
     */
    public void setSpecialValue(String value, Map<Integer, ViewDrawable> map, int key)
    {

        FuturesLayout futuresLayout = setupView((FuturesLayout) map.get(key), key, value);

        if (map.get(key) == null)
        {
            map.put(key, futuresLayout);
        }
    }

    /**
     * Copies the parsed value right after parsing, before any other parse can overwrite the shared
     * sRealText, and requests layout because the parts' sizes change.
     */
    public void setText(String text)
    {
        mText = text;

        String[] numbers = extractNumberText(mText);
        mRealText = sRealText;

        setSpecialValue(numbers[0], mChildViews, NUMBER_VIEW);
        setSpecialValue(numbers[1], mChildViews, DENOMINATOR_VIEW);
        setSpecialValue(numbers[2], mChildViews, NUMERATOR_VIEW);

        requestLayout();
        invalidate();
    }

    /**
     * Colors every part's paint and the shared divider paint; other instances reset the divider
     * color from their own mPaintColor in onDraw.
     */
    public void setTextColor(int color)
    {
        Iterator<Integer> iterator = mChildViews.keySet().iterator();

        while (iterator.hasNext())
        {
            int key = iterator.next();

            mChildViews.get(key).getTextPaint().setColor(color);
        }

        sDividerPaint.setColor(color);

        mPaintColor = color;

        invalidate();
    }

    /**
     * The size is in pixels and also becomes mTextSize.
     */
    public void setTextSize(float textSize)
    {
        setChildViewPaintFormat(textSize);
        requestLayout();
        invalidate();
    }

    /**
     * Converts the size in the given unit to pixels with the display metrics, e.g. 14 sp at a
     * scaled density of 2 gives 28 px, then applies it through setRawTextSize, which leaves
     * mTextSize and the typeface unchanged.
     */
    public void setTextSize(int unit, float size)
    {
        Context context = getContext();
        Resources r;

        if (context == null)
            r = Resources.getSystem();
        else
            r = context.getResources();
        setRawTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    /**
     * Sets the typeface on every part without any style handling; layout and redraw are requested
     * only once draw is true, after the first onDraw or an onValueUpdate.
     */
    public void setTypeface(Typeface typeface)
    {
        Iterator<Integer> iterator = mChildViews.keySet().iterator();

        while (iterator.hasNext())
        {
            int key = iterator.next();

            TextPaint textPaint = mChildViews.get(key).getTextPaint();

            if (textPaint.getTypeface() != typeface)
            {
                textPaint.setTypeface(typeface);
            }
        }

        if (draw)
        {
            requestLayout();
            invalidate();
        }
    }

    public void setUnFormatText(String unFormatText)
    {
        mRealValue = unFormatText;
    }

    /**
     * Returns integer + numerator / denominator. A non-terminating quotient is rounded as in
     * extractNumberText. Any parse or division failure, such as a zero denominator, is caught and
     * gives "0".
     */
    public static String getRealText(String numberString)
    {
        // Example: "2@1|4" parses to integer 2, denominator 4 and numerator 1 and returns 2.25;
        // "5" returns 5. The parse also overwrites sRealText.
        String string = "0";

        if (numberString != null && !numberString.trim().equals(""))
        {
            try
            {
                String[] numbers = extractNumberText(numberString);
                // Missing parts become "0", or "1" for the denominator, so BigDecimal can parse
                // them and an absent fraction adds nothing.
                numbers[0] = numbers[0].equals("") ? "0" : numbers[0];
                numbers[1] = numbers[1].equals("") ? "1" : numbers[1];
                numbers[2] = numbers[2].equals("") ? "0" : numbers[2];

                BigDecimal bigDenomiator = new BigDecimal(numbers[1]);
                BigDecimal bigNumerator = new BigDecimal(numbers[2]);
                BigDecimal fraction;

                try
                {
                    fraction = bigNumerator.divide(bigDenomiator);
                }
                catch (ArithmeticException e)
                {
                    fraction = bigNumerator.divide(bigDenomiator, 10, RoundingMode.HALF_UP);
                }
                string = new BigDecimal(numbers[0]).add(fraction).toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return string;
    }

    /**
     * Holds one part of the number: its text, its own TextPaint, padding, measured size and
     * visibility. The outer view measures, positions and draws it; padding is zero unless
     * setPadding is called.
     */
    private class FuturesLayout implements ViewDrawable
    {

        /**
         * Key of this part in mChildViews; setTextSize sizes key 0 differently.
         */
        private int id;

        /**
         * Set by setupView; hidden parts measure as padding only and are not drawn.
         */
        private boolean visible;

        /**
         * Results of measureSize, padding included.
         */
        private int width;

        private int height;

        private String mText;

        /**
         * Scratch rectangle for getTextBounds, created together with the paint.
         */
        private Rect bounds;

        private TextPaint mTextPaint;

        private int mPaddingTop;

        private int mPaddingLeft;

        private int mPaddingRight;

        private int mPaddingBottom;

        /**
         * Initialized to -1 and passed to measureSize by setPadding.
         */
        private int orignalMeasuredWidthSpec;

        private int orignalMeasuredHeightSpec;

        /**
         * Set after the first draw of non-null visible text; setPadding remeasures and redraws
         * only after that.
         */
        private boolean isDrawComplete;

        /**
         * Creates the paint and bounds at once so setText can measure straight away.
         */
        public FuturesLayout(int index)
        {
            id = index;
            visible = true;
            width = 0;
            height = 0;
            mText = "";
            mPaddingTop = 0;
            mPaddingLeft = 0;
            mPaddingRight = 0;
            mPaddingBottom = 0;

            orignalMeasuredWidthSpec = -1;
            orignalMeasuredHeightSpec = -1;

            isDrawComplete = false;

            this.getTextPaint();
        }

        /**
         * Draws nothing when hidden or when the text is null; an empty string draws nothing
         * visible but still marks the draw complete.
         */
        @Override
        public void draw(Canvas canvas, float baseLineX, float baseLineY)
        {
            this.getTextPaint();

            if (visible && mText != null)
            {
                canvas.drawText(mText, baseLineX, baseLineY, mTextPaint);

                isDrawComplete = true;
            }
        }

        @Override
        public int getMeasuredHeight()
        {
            return height;
        }

        @Override
        public int getMeasuredWidth()
        {
            return width;
        }

        @Override
        public int getPaddingBottom()
        {
            return mPaddingBottom;
        }

        @Override
        public int getPaddingLeft()
        {
            return mPaddingLeft;
        }

        @Override
        public int getPaddingRight()
        {
            return mPaddingRight;
        }

        @Override
        public int getPaddingTop()
        {
            return mPaddingTop;
        }

        public String getText()
        {
            return mText;
        }

        /**
         * Font line height (descent minus ascent) at the current size, independent of the actual
         * characters; 0 when hidden or blank.
         */
        @Override
        public float getTextHeight()
        {
            if (visible && mText != null && !mText.trim().equals(""))
            {
                return this.getTextPaint().descent() - this.getTextPaint().ascent();
            }

            return 0;
        }

        /**
         * Lazily creates the anti-aliased paint with the default typeface, together with the
         * bounds rectangle.
         */
        @Override
        public final TextPaint getTextPaint()
        {
            if (mTextPaint == null)
            {
                mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                mTextPaint.setTypeface(Typeface.DEFAULT);
                mTextPaint.setAntiAlias(true);
                bounds = new Rect();
            }

            return mTextPaint;
        }

        /**
         * Sum of advance widths, 0 when hidden or blank, like the outer static getTextWidth.
         */
        @Override
        public float getTextWidth()
        {
            float value = 0f;

            if (visible)
            {
                if (mText != null && !mText.trim().equals(""))
                {
                    float[] widths = new float[mText.length()];
                    getTextPaint().getTextWidths(mText, widths);

                    for (float width : widths)
                    {
                        value += width;
                    }
                }
            }

            return value;
        }

        @Override
        public String getValue()
        {
            return mText;
        }

        @Override
        public boolean isVisible()
        {
            return visible;
        }

        /**
         * Width is the advance width plus horizontal padding, and height the font line height plus
         * vertical padding; AT_MOST caps each at the spec size, while EXACTLY and UNSPECIFIED
         * leave them as measured. Hidden or blank parts take only their padding.
         */
        @Override
        public void measureSize(int widthMeasureSpec, int heightMeasureSpec)
        {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            if (visible)
            {
                if (mText != null && !mText.trim().equals(""))
                {
                    // Figure out how big we need to be
                    width = (int) mTextPaint.measureText(mText) + mPaddingLeft + mPaddingRight;
                    if (widthMode == MeasureSpec.AT_MOST)
                    {
                        width = Math.min(widthSize, width);
                    }

                    height = (int) (getTextHeight() + mPaddingTop + mPaddingBottom);
                    if (heightMode == MeasureSpec.AT_MOST)
                    {
                        height = Math.min(heightSize, height);
                    }
                    return;
                }
            }

            width = mPaddingLeft + mPaddingRight;

            height = mPaddingTop + mPaddingBottom;
        }

        /**
         * Remeasures with the stored specs only when a value changed and the part has already been
         * drawn.
         */
        @Override
        public void setPadding(int left, int top, int right, int bottom)
        {
            boolean needRequestLayout = false;

            if (left != mPaddingLeft)
            {
                needRequestLayout = true;
                mPaddingLeft = left;
            }

            if (right != mPaddingRight)
            {
                needRequestLayout = true;
                mPaddingRight = right;
            }

            if (top != mPaddingTop)
            {
                needRequestLayout = true;
                mPaddingTop = top;
            }

            if (bottom != mPaddingBottom)
            {
                needRequestLayout = true;

                mPaddingBottom = bottom;
            }

            if (isDrawComplete)
            {
                if (needRequestLayout)
                {
                    measureSize(orignalMeasuredWidthSpec, orignalMeasuredHeightSpec);
                }

                invalidate();
            }
        }

        /**
         * Normalizes before storing: "0" becomes "" and "+0" or "-0" keeps only the sign, the same
         * rule drawSpecialNumber applies. Other zeros such as "0.0" stay as they are. Null is
         * stored as null and the bounds are left unchanged.
         */
        public void setText(String text)
        {
            mText = text;

            if (mText != null)
            {
                if (mText.equals("0"))
                {
                    mText = "";
                }
                else if (mText.length() == 2)
                {
                    if ((mText.charAt(0) == '+' || mText.charAt(0) == '-'))
                    {
                        if (mText.charAt(1) == '0')
                        {
                            mText = mText.substring(0, 1);
                        }
                    }
                }

                // The bounds are computed for the current text; setTextSize measures them again at
                // the new size.
                getTextPaint().getTextBounds(mText, 0, mText.length(), bounds);
            }
        }

        /**
         * The integer part (id 0) takes the size directly. A fraction part sets the full size,
         * measures the ink height of its text, or of "Wg" when blank, and then uses half that
         * height as its size. Example: an ink height of 21 gives 21 / 2 = 10 in integer division.
         */
        public void setTextSize(float textSize)
        {
            if (id == 0)
            {
                getTextPaint().setTextSize(textSize);
            }
            else
            {
                getTextPaint().setTextSize(textSize);

                if (mText == null || mText.trim().equals(""))
                {
                    getTextPaint().getTextBounds("Wg", 0, 2, bounds);
                }
                else
                {
                    getTextPaint().getTextBounds(mText, 0, mText.length(), bounds);
                }

                textSize = (bounds.bottom - bounds.top) / 2;

                getTextPaint().setTextSize(textSize);
            }
        }

        /**
         * Returns the stored text, which may be null.
         */
        @Override
        public String toString()
        {
            return mText;
        }

    }
}
