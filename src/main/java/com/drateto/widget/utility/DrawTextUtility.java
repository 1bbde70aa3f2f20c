package com.drateto.widget.utility;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.object.FractionRect;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextUtils;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.R;
import java.text.DecimalFormat;
import org.json.JSONObject;

public class DrawTextUtility {
    private static final String TAG = "DrawTextUtility";
    private static final boolean DEBUG = false;
    /**
     * Written only by the UPDN_PRICE_RANGE and ODD_INTRA_UPDN_PRICE_RANGE columns. It holds the
     * width, truncated to an int, that the change-plus-range pair took at the font size that
     * finally fit, and it is public so a caller can read it after the draw. Every other path
     * leaves the last value in place.
     */
    public static int tmpWidth = 0;
    private final static int red_v3_simple = Color.argb(255,88,0,0);
    private final static int green_v3_simple = Color.argb(255,0,66,0);
    private final static int gray_dark_v3_simple = Color.argb(255,11,14,15);
    /**
     * Last number parsed by calculateFractionSize, drawFraction, drawFraction_land or
     * getFormattedFractionString. Each of them overwrites it before reading its scale and integer
     * part, so no value here is relied on from one call to the next.
     */
    private static BigDecimal bigDecimal;
    /**
     * A gap of 2 pixels scaled by screen density, set at the start of the main tick drawer and the
     * main column drawer. The fraction methods declare a local of the same name (a tenth of the
     * text size) that hides this field inside them, so the field does not reach their layout.
     */
    private static int fractionDistance;
    /**
     * Reused output box of calculateFractionSize for the two change-and-range columns. Its width
     * and height are read right after each call, so nothing stored in it outlives a single
     * measurement.
     */
    private static FractionRect fractionRect = new FractionRect();
    /**
     * The single bounds buffer that every measuring call in the class writes. Some drawing steps
     * do not measure again and instead place text from whatever bounds the previous getTextBounds
     * left here (drawNormal with checkIfOverflow false, for example), so the order of measure and
     * draw calls decides where text lands.
     */
    private static Rect rect = new Rect();
    /**
     * Filled by getFractionSize with the bounds of the numerator (lastUp*) and the denominator
     * (lastDown*), and read by drawFraction immediately after each call while it fits and places
     * the stacked fraction.
     */
    private static int lastUpHeight;
    private static int lastUpWidth;
    private static int lastDownHeight;
    private static int lastDownWidth;
    /**
     * Filled by getFractionSize_simple with the bounds of the whole inline "n/d" string that
     * drawFraction_land measures and draws.
     */
    private static int lastWidth;
    private static int lastHeight;
    /**
     * Text paint used whenever the caller passes no paint. It is reset at the top of the tick
     * drawer and of the column drawer, then given anti-aliasing, a color and the size. Inside the
     * column drawer a parameter with the same name hides it, which is why that method writes
     * DrawTextUtility.textPaint whenever it means this field.
     */
    private static Paint textPaint = new Paint();
    /**
     * Fill for the cell background rectangle. It is reset on every call and set to the Z04 skin
     * color (or the caller's colBgColor), then recolored by branches that flag limit prices or
     * that need a transparent background.
     */
    private static Paint bgPaint = new Paint();
    /**
     * Fill for the rounded box behind the *SIMPLE columns. It is never reset, so each of those
     * branches sets its color, fill style and anti-aliasing itself before drawing.
     */
    private static Paint bgSimplePaint = new Paint();
    /**
     * Set only by the drawTextByTick overload that takes it as a parameter, and it stays set for
     * every later call until that overload runs again. When true, the UPDN_PRICE tick shows the
     * size of the change without a sign, and the bracketed part of the combined-volume lines is
     * drawn in Z06.
     */
    static boolean absoluteMode = false;
    // Measures the text into fractionRect, splitting off the fraction part over item.cBuy when it applies.
    public static void calculateFractionSize(String srcString, STKItem item, float textSize, Paint paint, FractionRect fractionRect, String buy){
        // The bundle is read into a local, but the measurement below depends only on the text, the
        // paint, textSize, item.cBuy and buy.
        Bundle bundle = item.specialTag;
        try {
            // BigDecimal accepts a leading sign and an exponent but not "--" or grouping
            // separators; such strings go to the catch below and are measured as one piece.
            bigDecimal = new BigDecimal(srcString);
        }
        catch (NumberFormatException e){
            paint.setTextSize(textSize);
            paint.getTextBounds(srcString, 0, srcString.length(), rect);
            fractionRect.clear();
            fractionRect.width = rect.width();
            // For non-numeric text only width and height are filled. Height is the bounds height
            // minus the part below the baseline, e.g. top −20 and bottom 4 give 24 − 4 = 20.
            fractionRect.height = rect.height() - rect.bottom;
            return;
        }
        // A tenth of the text size, truncated: 25.0 gives 2 and 9.0 gives 0. This local hides the
        // static field of the same name for the rest of the method.
        int fractionDistance = (int)textSize / 10;

        String fractionUpDrawString = "";

        // The fraction layout applies only when the number has digits after the point and
        // item.cBuy is set and is neither empty nor "1". Unlike drawFraction, the input is not
        // stripped of trailing zeros first, so "12.50" keeps scale 2 and both digits.
        if (bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")) {
            // The whole part is the buy prefix (callers here pass a sign mark or an empty string)
            // followed by the absolute integer value; it is empty when the integer part is 0, so
            // "-0.25" yields only the prefix. Example: "12.25" with a null buy gives "12".
            String integerDrawString = (buy == null ? "" : buy) + (String.valueOf(bigDecimal.intValue() != 0 ? Math.abs(bigDecimal.intValue()) : ""));
            // The digits are the last scale() characters of the original string, so a sign never
            // reaches them: "12.25" gives "25" and "-3.5" gives "5".
            fractionUpDrawString = srcString.substring(srcString.length() - bigDecimal.scale(), srcString.length());
            try {
                // Digits that are all zero, such as "00", are kept as written. Other digits are
                // converted to a numerator over cBuy: 25 × 32 / 10² = 8, cut to at most 10 places
                // rounding toward zero and stripped, giving "8". Any parse or arithmetic failure
                // is swallowed and leaves the raw digits as the numerator.
                if (Float.valueOf(Float.parseFloat(fractionUpDrawString)) != 0) {
                    fractionUpDrawString = new BigDecimal(fractionUpDrawString).multiply(new BigDecimal(item.cBuy)).divide(new BigDecimal(10).pow(bigDecimal.scale()), 10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
                }
            }
            catch (Exception e) {
            }
            // All three pieces (whole part, numerator and cBuy as denominator) are measured with
            // the same paint at the full textSize.
            fractionRect.clear();
            paint.setTextSize(textSize);
            paint.getTextBounds(integerDrawString, 0, integerDrawString.length(), rect);
            fractionRect.integerWidth = rect.width();
            fractionRect.integerHeight = rect.height();
            fractionRect.integerBottom = rect.bottom;
            paint.setTextSize(textSize);
            paint.getTextBounds(fractionUpDrawString, 0, fractionUpDrawString.length(), rect);
            fractionRect.fractionUpHeight = rect.height();
            fractionRect.fractionUpWidth = rect.width();
            paint.setTextSize(textSize);
            paint.getTextBounds(item.cBuy, 0, item.cBuy.length(), rect);
            fractionRect.fractionDownWidth = rect.width();
            fractionRect.fractionDownHeight = rect.height();
            // The fraction's width is the wider of numerator and denominator; its height stacks
            // both with one gap between them.
            fractionRect.fractionWidth = fractionRect.fractionUpWidth > fractionRect.fractionDownWidth ? fractionRect.fractionUpWidth : fractionRect.fractionDownWidth;
            fractionRect.fractionHeight = fractionRect.fractionUpHeight + fractionRect.fractionDownHeight + fractionDistance;
            // Total width is whole part + fraction column + two gaps, the same spacing
            // drawFraction tests in its fit loop. Example at textSize 30 (gap 3): whole part 40
            // wide, numerator 10, denominator 20 → 40 + 20 + 6 = 66. Height is the taller of the
            // whole part and the stacked fraction.
            fractionRect.width = fractionRect.integerWidth + fractionRect.fractionWidth + 2 * fractionDistance;
            fractionRect.height = fractionRect.integerHeight >= fractionRect.fractionHeight ? fractionRect.integerHeight : fractionRect.fractionHeight;
        }
        else {
            // Plain numbers (no digits after the point, or no usable cBuy) are measured as one
            // string, and the reported height again excludes the descent below the baseline.
            paint.setTextSize(textSize);
            paint.getTextBounds(srcString, 0, srcString.length(), rect);
            fractionRect.clear();
            fractionRect.integerWidth = rect.width();
            fractionRect.integerHeight = rect.height();
            fractionRect.integerBottom = rect.bottom;
            fractionRect.width = fractionRect.integerWidth;
            fractionRect.height = fractionRect.integerHeight - fractionRect.integerBottom;
        }
    }

    /**
     * Returns the largest size, counting down by 1 from textSize, at which content's bounds fit
     * inside width × height. A null paint is replaced by a new Paint. The paint is left at the
     * returned size, or at the last size of at least 1 that was tried; when the size would reach 0
     * the loop stops and that value is returned, so a result ≤ 0 means nothing fitted. Example: 20
     * px text 110 wide in a 100-wide box is tried at 19, 18 … until its width is ≤ 100.
     */
    public static float calculateSize(String content, Paint paint, int width, int height, float textSize){
        float size = textSize;
        if(paint == null)paint = new Paint();
        paint.setTextSize(size);
        paint.getTextBounds(content, 0, content.length(), rect);
        while(rect.width() > width || rect.height() > height){
            size--;
            if(size <= 0)break;
            paint.setTextSize(size);
            paint.getTextBounds(content, 0, content.length(), rect);
        }
        return size;
    }


    /**
     * Same as the full drawFraction with no prefix before the whole part.
     */
    public static void drawFraction(Canvas canvas, String content, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity){
        drawFraction(canvas, content, item, x, y, width, height, textSize, paint, gravity, null);
    }

    /**
     * Same as the full drawFraction_land with no minus symbol.
     */
    public static void drawFraction_land(Canvas canvas, String content, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity){
        drawFraction_land(canvas, content, item, x, y, width, height, textSize, paint, gravity, null);
    }

    /**
     * Shorthand for the overflow-checking drawNormal, so the text is shrunk to fit before it is
     * drawn.
     */
    private static void drawNormal(Canvas canvas, String content, float x, float y, float width, float height, float textSize, int gravity, Paint paint){
        drawNormal(canvas, content, x, y, width, height, textSize, gravity, paint, true);
    }

    /**
     * Draws content vertically centered in the box given by the edges l, t, r and b after
     * shrinking textPaint by 1 unit at a time until its bounds fit. The paint passed in keeps the
     * shrunken size and the chosen alignment afterwards. context is not read, and null content
     * draws nothing.
     */
    public static void drawSimpleText(Context context,float l,float t,float r,float b,Canvas canvas,float textSize,Paint textPaint,String content,int align){
        if(content==null)return;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(content, 0, content.length(), rect);
        float w = r-l;
        float h = b-t;
        // Stops once the size would reach 0, leaving the paint at the last size of at least 1;
        // text that still overflows is then drawn at that size.
        while(rect.width() > w || rect.height() > h) {
            textSize--;
            if(textSize <= 0)break;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(content, 0, content.length(), rect);
        }
        // align is compared by equality, so only exact Gravity.RIGHT, CENTER or LEFT are
        // recognised; every other value, including combined flags, is drawn right-aligned like
        // RIGHT.
        if(align == Gravity.RIGHT) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // Baseline = t + h/2 + height/2 − bottom puts the middle of the glyph bounds at the
            // middle of the box. Example: t 0, h 40, bounds top −20 and bottom 4 (height 24):
            // baseline 20 + 12 − 4 = 28, so the glyphs span 8…32 and are centered at 20.
            canvas.drawText(content, r, t + h/2 + rect.height()/2 - rect.bottom, textPaint);
        } else if(align == Gravity.CENTER) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(content, l + w/2, t + h/2 + rect.height()/2 - rect.bottom, textPaint);
        } else if(align == Gravity.LEFT) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(content, l, t + h/2 + rect.height()/2 - rect.bottom, textPaint);
        } else {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(content, r, t + h/2 + rect.height()/2 - rect.bottom, textPaint);
        }
    }

    /**
     * Forwards with a null color array; the call resolves to the overload whose key and
     * minusSymbol parameters receive content and type.
     */
    public static void drawTextBySTK(Context context, STKItem item, String content, String type, float x, float y, float width, float height, Canvas canvas, float textSize, int flag, Paint paint){
        drawTextBySTK(context, item, content, type, x, y, width, height, canvas, textSize, flag, paint, null);
    }

    public static void drawTextByTick(Context context, String itemNo, String[] content, String type, STKItem item, float x, float y , float width, float height, Canvas canvas, float textSize, int flag, int text_color, boolean absoluteMode) {
        // The mode is written to the static field and never restored, so it also governs later
        // tick draws that do not pass it.
        DrawTextUtility.absoluteMode = absoluteMode;
        // Resolves to the overload with parameters (tickValue, arrowArray, key), so in the main
        // tick drawer itemNo becomes the type selector, content the data array and type the
        // prevPrice value.
        drawTextByTick(context, itemNo, content, type, item,  x, y, width, height, canvas, textSize, flag, text_color);
    }

    /**
     * 商品成交量以及單位的計算
     */
    public static String formatVolume(Context c, String nVolume, String marketType, String category, String afterDotCount){
        // Returns "--" for null, "0", empty or "--" input; the null test comes first so the other
        // tests never see null. afterDotCount is read only for market "06".
        String vol = "--";
        if (nVolume==null || nVolume.equals("0") || nVolume.length() == 0 || nVolume.equals("--")) return vol;

        // Category "ZZ" is tested before the market type, so a "ZZ" item in market "06" is
        // formatted without the division.
        if (category!=null && category.equals("ZZ")) {
            vol = FinanceFormat.formatVolume(c, marketType, nVolume);
        } else if (marketType!=null && marketType.equals("06")) {
            // The number of decimals for the division is the divisor string's length minus one,
            // e.g. "1000" gives 3; an empty divisor gives 0 instead of −1.
            int dotNum = afterDotCount.length()-1 <0 ? 0 : afterDotCount.length()-1;
            vol = FinanceFormat.formatVolume(c, marketType, MathUtility.div_down(nVolume, afterDotCount, dotNum));
        }else{
            // In every show mode the other markets pass nVolume to FinanceFormat.formatVolume
            // unchanged.
            vol = CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION ? FinanceFormat.formatVolume(c, marketType, nVolume) : FinanceFormat.formatVolume(c, marketType, nVolume);
        }
        return vol;
    }

    /**
     * Parses both values (0 when not numeric) and returns the matching background color.
     */
    public static int getFinanceBackgroundColor(String deal, String price){
        int bgColor;
        float dealValue = 0;
        float priceValue = 0;
        try{
            dealValue = Float.parseFloat(deal);
        }catch(NumberFormatException e){
            dealValue = 0.0f;
        }
        try{
            priceValue = Float.parseFloat(price);
        }catch(NumberFormatException e){
            priceValue = 0.0f;
        }

        // The first argument is the left side of the comparison; the *SIMPLE columns pass yClose
        // first and deal second. Example: deal "10.5" and price "--" compare 10.5 with 0.
        bgColor = DrawTextUtility.getFinanceBackgroundColor(dealValue,priceValue);
        return bgColor;
    }


    /**
     * The String overload below and the price columns reach FinanceFormat's color rule through
     * this method, with op as the reference value (yClose, or "0" for spreads, at the call sites)
     * and cp as the value being colored.
     */
    public static int getFinanceColor(double op, double cp) {
        return FinanceFormat.getFinanceColor(op, cp);
    }

    public static String getFormattedFractionString(double op, STKItem item, String buy){
        // String.valueOf always writes at least one decimal, so a whole double such as 12.0
        // becomes "12.0", scale 1, and with cBuy "32" the result is "12@0|32".
        String number = String.valueOf(op);
        return getFormattedFractionString(number, item, buy);
    }

    private static void getFractionSize(String max, String min, Paint paint){
        paint.getTextBounds(max, 0, max.length(), rect);
        lastUpHeight = rect.height();
        lastUpWidth = rect.width();
        paint.getTextBounds(min, 0, min.length(), rect);
        lastDownWidth = rect.width();
        lastDownHeight = rect.height();
    }

    /**
     * Measures the inline fraction string for drawFraction_land into lastWidth and lastHeight, at
     * the paint's current size.
     */
    private static void getFractionSize_simple(String srcString, Paint paint){
        paint.getTextBounds(srcString, 0, srcString.length(), rect);
        lastHeight = rect.height();
        lastWidth = rect.width();
    }

    /**
     * True when any character of item lies in U+4E00–U+9FA5; find() searches the whole string, so
     * one such character is enough. The pattern is compiled anew on every call.
     */
    private static boolean isChineseCharacter(String item){
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher mather = pattern.matcher(item);
        return mather.find();
    }

    /**
     * Builds a new DiagramNC for context, sets it to high/low prices, gives it the item and the
     * touched entry of dataList (or null data when the item or entry is missing), then requests a
     * redraw. The volume unit and its label come from the touched entry's maxVolumeText under the
     * item's marketType. touchIndex must be a valid index whenever dataList is non-null, because
     * get is called before the entry is checked for null.
     */
    public static void setNCData(Context context, STKItem item, ArrayList<NCData> dataList, int touchIndex)
    {
        DiagramNC d = new DiagramNC(context);
        d.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
        if(item!=null){
            if(dataList!=null&&dataList.get(touchIndex)!=null){
                d.setItem(item);
                d.setVolumeUnit(FinanceFormat.formatVolumeUnit(item.marketType, dataList.get(touchIndex).maxVolumeText));
                d.setVolumeUnitText(FinanceFormat.formatVolumeUnitText(context, item.marketType, dataList.get(touchIndex).maxVolumeText));
                d.setNCData(dataList.get(touchIndex));
                d.postInvalidate();
            }else{
                d.setItem(item);
                d.setNCData(null);
                d.postInvalidate();
            }
        } else{
            d.setItem(null);
            d.setNCData(null);
            d.postInvalidate();
        }
    }

    /**
     * Draws a price as a whole part followed by a stacked fraction over item.cBuy, or as plain
     * text when the value does not parse or has no fraction. Numerator and denominator use a bold
     * paint at half the main size, and the bar lies on the cell's vertical middle. buy is drawn
     * before the whole part, and the text shrinks until both the width and the stacked height fit.
     */
    public static void drawFraction(Canvas canvas, String content, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity, String buy) {
        int totalFractionHeight;
        Bundle bundle = item.specialTag;
        // Copying first means the setTextSize and setTextAlign calls below, and the drawNormal
        // fallback in the catch, act on a private paint; the caller's paint keeps its size and
        // alignment.
        paint = new Paint(paint);
        try {
            // Trailing zeros are removed before the scale is read: "12.50" becomes "12.5" (scale
            // 1) and "12.00" becomes "12" (scale 0, drawn as plain text). "100" strips to 1E+2,
            // but toPlainString writes "100" back into content.
            bigDecimal = new BigDecimal(content).stripTrailingZeros();
            content = bigDecimal.toPlainString();
        }
        catch (NumberFormatException e1){
            drawNormal(canvas, content, x, y, width, height, textSize, gravity, paint);
            return;
        }
        // The gap in pixels is a tenth of the starting size, truncated, and it is not recomputed
        // while the size shrinks below.
        int fractionDistance = (int)textSize / 10;
        if(bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")) {
            String fractionUpDrawText = "";
            // Example with content "12.5", cBuy "32", buy null: whole part "12", digits "5", and 5
            // × 32 / 10 = 16, so the fraction is 16 over 32.
            String integerDrawString = (buy == null ? "" : buy) + (String.valueOf(bigDecimal.intValue() != 0 ? Math.abs(bigDecimal.intValue()) : ""));
            fractionUpDrawText = content.substring(content.length() - bigDecimal.scale(),content.length());
            // Division by 10^scale keeps 10 decimals rounding toward zero and then drops trailing
            // zeros, so digits "2" over 32 give 6.4, printed as "6.4". Unlike
            // calculateFractionSize there is no catch here.
            fractionUpDrawText = new BigDecimal(fractionUpDrawText).multiply(new BigDecimal(item.cBuy)).divide(new BigDecimal(10).pow(bigDecimal.scale()),10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
            // A separate bold TextPaint for numerator and denominator, at half the main size and
            // taking color and alignment from the main paint.
            TextPaint fractionPaint = new TextPaint();
            fractionPaint.setAntiAlias(true);
            fractionPaint.setTypeface(Typeface.DEFAULT_BOLD);
            fractionPaint.setTextSize(paint.getTextSize() / 2);
            fractionPaint.setColor(paint.getColor());
            fractionPaint.setTextAlign(paint.getTextAlign());
            // Measured at the main paint's starting size; these values are replaced on each shrink
            // step.
            paint.getTextBounds(integerDrawString, 0, integerDrawString.length(), rect);
            int integerWidth = rect.width();
            int integerHeight = rect.height();
            int integerBottom = rect.bottom;
            // The numerator is measured as the upper string and cBuy as the lower one.
            getFractionSize(fractionUpDrawText, item.cBuy, fractionPaint);
            int fractionWidth = lastUpWidth > lastDownWidth ? lastUpWidth : lastDownWidth;
            // Shrinks by one unit until the whole part, the fraction column and two gaps fit the
            // width, and the two stacked lines plus two gaps fit the height; the fraction paint
            // always tracks half the main size. The loop stops once the size would reach 0,
            // leaving the last measured values.
            while ((integerWidth + fractionWidth + 2 * fractionDistance > width) || (lastUpHeight + lastDownHeight + 2 * fractionDistance > height)) {
                textSize--;
                if (textSize <= 0)break;
                paint.setTextSize(textSize);
                fractionPaint.setTextSize(paint.getTextSize() / 2);
                rect.setEmpty();
                paint.getTextBounds(integerDrawString, 0, integerDrawString.length(), rect);
                integerWidth = rect.width();
                integerHeight = rect.height();
                integerBottom = rect.bottom;
                getFractionSize(fractionUpDrawText,item.cBuy,fractionPaint);
                fractionWidth = lastUpWidth > lastDownWidth ? lastUpWidth : lastDownWidth;
            }
            // Bit test: LEFT is 0x03, so START-style values that contain those bits also take this
            // branch; CENTER (0x11) shares only bit 0x01 with LEFT and falls through to the
            // centered layout.
            if((gravity & Gravity.LEFT) == Gravity.LEFT ) {
                paint.setTextAlign(Align.LEFT);
                // The whole part is vertically centered in the cell by its own bounds, with the
                // same formula as drawSimpleText.
                canvas.drawText(integerDrawString, x, y + height/2 + integerHeight/2 - integerBottom, paint);
                fractionPaint.setTextAlign(Align.CENTER);
                // The numerator's baseline sits one gap above the middle line; the denominator's
                // baseline is the middle plus its height plus a gap, so its top lies about one gap
                // below the line. Both are centered on the fraction column, which starts two gaps
                // after the whole part.
                canvas.drawText(fractionUpDrawText, x + integerWidth + fractionWidth/2 + 2 * fractionDistance, y + height/2 - fractionDistance, fractionPaint);
                canvas.drawText(item.cBuy, x + integerWidth + fractionWidth/2 + 2 * fractionDistance, y + height/2 + lastDownHeight + fractionDistance, fractionPaint);
                // The bar's thickness is a tenth of the final, possibly shrunken, size, so it
                // thins with the text; it spans the fraction column's width along the middle line.
                fractionPaint.setStrokeWidth((int)textSize / 10);
                canvas.drawLine(x + integerWidth + 2 * fractionDistance, y + height/2, x + integerWidth + 2 * fractionDistance + fractionWidth, y + height/2, fractionPaint);
            } else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                // Right layout: the fraction column hugs the cell's right edge, and the
                // right-aligned whole part ends two gaps before it.
                paint.setTextAlign(Align.RIGHT);
                canvas.drawText(integerDrawString, x + width - fractionWidth - 2 * fractionDistance, y + height/2 + integerHeight/2 - integerBottom, paint);
                fractionPaint.setTextAlign(Align.CENTER);
                // The numerator's lift above the middle here is a tenth of the shrunken size, not
                // the fixed gap used by the other two layouts.
                canvas.drawText(fractionUpDrawText, x + width - fractionWidth/2, y + height/2 - textSize / 10, fractionPaint);
                canvas.drawText(item.cBuy, x + width - fractionWidth/2, y + height/2 + lastDownHeight + fractionDistance, fractionPaint);
                fractionPaint.setStrokeWidth((int)textSize / 10);
                canvas.drawLine(x + width - fractionWidth, y + height/2, x + width, y + height/2, fractionPaint);
            } else {
                // Centered layout: totalFractionHeight holds integerWidth + fractionWidth, and the
                // pair is placed around x + width/2 with one gap shifted on each side. Example:
                // width 100, whole part 40, fraction 20, gap 3 → the whole part starts at 50 − 30
                // − 3 = 17, the fraction column is centered at 50 + 30 − 10 + 3 = 73, and the bar
                // runs from 63 to 83.
                paint.setTextAlign(Align.LEFT);
                totalFractionHeight = integerWidth + fractionWidth;
                canvas.drawText(integerDrawString, x + width/2 - totalFractionHeight/2 - fractionDistance, y + height/2 + integerHeight/2 - integerBottom, paint);
                fractionPaint.setTextAlign(Align.CENTER);
                canvas.drawText(fractionUpDrawText, x + width/2 + totalFractionHeight/2 - fractionWidth/2 + fractionDistance, y + height/2 - fractionDistance , fractionPaint);
                canvas.drawText(item.cBuy, x + width/2 + totalFractionHeight/2 - fractionWidth/2 + fractionDistance, y + height/2 + lastDownHeight + fractionDistance, fractionPaint);
                fractionPaint.setStrokeWidth((int)textSize / 10);
                canvas.drawLine(x + width/2 - totalFractionHeight/2 + integerWidth + fractionDistance, y + height/2, x + width/2 + totalFractionHeight/2 + fractionDistance, y + height/2, fractionPaint);
            }
        } else
            drawNormal(canvas, content, x, y, width, height, textSize, gravity, paint);
    }

    /**
     * Landscape variant: instead of a stack, the fraction is written inline as "n/d" at two-thirds
     * of the size after the whole part. It draws with the caller's paint directly, so that paint
     * is left at two-thirds of the final size with its alignment changed. Only the width is
     * fitted; the height is not checked in the fraction case.
     */
    public static void drawFraction_land(Canvas c, String text, STKItem item, float startX, float startY, float maxWidth,
                                          float maxHeight, float textSize, Paint txtPaint, int gravity, String minusSymbol) {
        // The bundle is read into a local, but the layout depends only on the text, item.cBuy and
        // the sizes.
        Bundle specialTag = item.specialTag;
        try {
            bigDecimal = new BigDecimal(text).stripTrailingZeros(); //剝後零
            text = bigDecimal.toPlainString();
        } catch (NumberFormatException e) {
            drawNormal(c, text, startX, startY, maxWidth, maxHeight, textSize, gravity, txtPaint);
            return;
        }

        // A null minus symbol becomes empty so the prefix concatenation never adds the word null.
        minusSymbol = (minusSymbol == null) ? "" : minusSymbol;

        // The horizontal margin is a fifth of the size, truncated: 30 gives 6. It is recomputed on
        // each shrink step.
        int marginV = (int) textSize / 5;

        if (bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")) {
            // Example "-1.25", cBuy "4", minus "-": the prefix is "-1", the digits "25", and 25 ×
            // 4 / 100 = 1, drawn as "-1" followed by "1/4".
            String prefix = minusSymbol + ((bigDecimal.intValue() != 0) ? String.valueOf(Math.abs(bigDecimal.intValue())) : "");
            // The digits are the last scale() characters of the stripped text, so "2.50" gives
            // scale 1 and the single digit "5".
            String _string = text.substring(text.length() - bigDecimal.scale(), text.length());

            BigDecimal tmp1 = new BigDecimal(item.cBuy);
            BigDecimal tmp2 = new BigDecimal(10).pow(bigDecimal.scale());

            String _fraction = new BigDecimal(_string)
                    .multiply(tmp1)
                    .divide(tmp2, 10, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros().toPlainString();

            // Prefix
            txtPaint.setTextSize(textSize);
            // The prefix is measured at the full size, and its descent (preBottom) later shifts
            // both baselines.
            txtPaint.getTextBounds(prefix, 0, prefix.length(), rect);
            int preWidth = rect.width();
            int preHeight = rect.height();
            int preBottom = rect.bottom;

            // Fraction
            String _gvalue = _fraction + "/" + item.cBuy;
            // The fraction text is measured and drawn at two-thirds of the prefix size: 30 gives
            // 20.
            txtPaint.setTextSize(textSize * 2.0f / 3.0f);

            getFractionSize_simple(_gvalue, txtPaint);
            int fracturePartWidth = lastWidth;
            int fracturePartHeight = lastHeight;

            // Shrink the text until the prefix and the fraction fit in the width
            while (preWidth + fracturePartWidth + marginV * 2 > maxWidth) {
                // Both pieces are re-measured at each step; the loop stops once the size would
                // reach 0, leaving the last measured widths.
                textSize -= 1.0f;
                if (textSize <= 0)
                    break;
                marginV = (int) textSize / 5;
                txtPaint.setTextSize(textSize);
                rect.setEmpty();
                txtPaint.getTextBounds(prefix, 0, prefix.length(), rect);
                preWidth = rect.width();
                preHeight = rect.height();
                preBottom = rect.bottom;

                txtPaint.setTextSize(textSize * 2.0f / 3.0f);
                getFractionSize_simple(_gvalue, txtPaint);
                fracturePartWidth = lastWidth;
                fracturePartHeight = lastHeight;
            }

            // Back to full size for the prefix; each branch switches to two-thirds before drawing
            // the fraction.
            txtPaint.setTextSize(textSize);

            // Gravity is compared by equality, so anything other than exactly LEFT or RIGHT,
            // CENTER included, uses the left layout.
            if (gravity == Gravity.LEFT) {
                txtPaint.setTextAlign(Paint.Align.LEFT);
                // The prefix starts one margin in from the left, and the fraction follows after
                // the prefix's width and a second margin. Both baselines subtract the prefix's
                // descent, so the smaller fraction text sits on the same line.
                c.drawText(prefix, startX + marginV, startY + maxHeight / 2.0f + preHeight / 2 - preBottom, txtPaint);
                txtPaint.setTextSize(textSize * 2.0f / 3.0f);
                c.drawText(_gvalue, startX + preWidth + marginV * 2, startY + maxHeight / 2.0f + fracturePartHeight / 2 - preBottom, txtPaint);
            } else if (gravity == Gravity.RIGHT) {
                txtPaint.setTextAlign(Paint.Align.RIGHT);
                // Right layout: the fraction is right-aligned one margin from the cell's right
                // edge, and the right-aligned prefix ends two margins before the fraction's
                // measured width.
                c.drawText(prefix, startX + maxWidth - fracturePartWidth - marginV * 2, startY + maxHeight / 2.0f + preHeight / 2 - preBottom, txtPaint);
                txtPaint.setTextSize(textSize * 2.0f / 3.0f);
                c.drawText(_gvalue, startX + maxWidth - marginV, startY + maxHeight / 2.0f + fracturePartHeight / 2 - preBottom, txtPaint);
            } else {
                txtPaint.setTextAlign(Paint.Align.LEFT);
                c.drawText(prefix, startX + marginV, startY + maxHeight / 2.0f + preHeight / 2 - preBottom, txtPaint);
                txtPaint.setTextSize(textSize * 2.0f / 3.0f);
                c.drawText(_gvalue, startX + preWidth + marginV * 2, startY + maxHeight / 2.0f + fracturePartHeight / 2 - preBottom, txtPaint);
            }

        } else
            drawNormal(c, text, startX, startY, maxWidth, maxHeight, textSize, gravity, txtPaint);
    }

    /**
     * Draws one line of text in the box, aligned by gravity bits and vertically centered on its
     * bounds. With checkIfOverflow it first shrinks the paint by 1 unit until the bounds fit, also
     * requiring rect.right ≤ maxWidth for glyphs that extend past their measured width. Without it
     * nothing is measured, and the bounds already in the shared rect decide the vertical position.
     * Null text draws nothing.
     */
    private static void drawNormal(Canvas c, String text, float startX, float startY, float maxWidth, float maxHeight, float textSize, int gravity, Paint txtPaint, boolean checkIfOverflow) {
        if (text == null) return;

        if (checkIfOverflow) {
            // Measurement starts from textSize, not from the paint's current size, and the paint
            // keeps the fitted size afterwards.
            txtPaint.setTextSize(textSize);
            txtPaint.getTextBounds(text, 0, text.length(), rect);
            // The loop stops once the size would reach 0, so text that never fits is drawn at the
            // last size tried.
            while (rect.width() > maxWidth || rect.height() > maxHeight || rect.right > maxWidth) {
                textSize -= 1.0f;
                if (textSize <= 0)
                    break;
                txtPaint.setTextSize(textSize);
                txtPaint.getTextBounds(text, 0, text.length(), rect);
            }

            // Bit tests: LEFT is 0x03 and RIGHT 0x05. TOP|CENTER_HORIZONTAL (0x31) needs both bits
            // present, so plain CENTER (0x11) lands in the final branch.
            if((gravity & Gravity.LEFT) == Gravity.LEFT) {
                txtPaint.setTextAlign(Paint.Align.LEFT);
                c.drawText(text, startX, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            } else if((gravity & Gravity.RIGHT) == Gravity.RIGHT ) {
                txtPaint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(text, startX + maxWidth, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            } else if((gravity & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                float baseX = (startX + maxWidth / 2.0f);
                // Top-centered: the baseline comes from font metrics rather than the box height
                // (start Y, minus twice the bounds' center offset, minus the metrics top, plus the
                // ascent), and maxHeight is not used.
                float baseY = startY - rect.exactCenterY()*2 - txtPaint.getFontMetricsInt().top + txtPaint.getFontMetricsInt().ascent;
                c.drawText(text, baseX, baseY, txtPaint);
            } else {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                // The center x is shifted left by half of rect.left, the bounds' left offset from
                // the drawing origin.
                c.drawText(text, startX + maxWidth / 2.0f - (rect.left / 2), startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            }

        } else {
            // Here the paint's current size is used as is, and rect must already hold bounds for
            // this text from the caller; the DESCRIPTION column measures each piece right before
            // calling.
            if((gravity & Gravity.LEFT) == Gravity.LEFT) {
                txtPaint.setTextAlign(Paint.Align.LEFT);
                c.drawText(text, startX, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            } else if((gravity & Gravity.RIGHT) == Gravity.RIGHT ) {
                txtPaint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(text, startX + maxWidth, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            } else if((gravity & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                float baseX = (startX + maxWidth / 2.0f);
                float baseY = startY - rect.exactCenterY()*2 - txtPaint.getFontMetricsInt().top + txtPaint.getFontMetricsInt().ascent;
                c.drawText(text, baseX, baseY, txtPaint);
            } else {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                // This branch applies no rect.left correction, unlike its overflow-checking twin.
                c.drawText(text, startX + maxWidth / 2.0f, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            }
        }
    }

    /**
     * Forwards with a null color array to the overload that also takes centerSymbol.
     */
    public static void drawTextBySTK(Context context, STKItem item, String key, String minusSymbol, String centerSymbol, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint) {
        drawTextBySTK(context, item, key, minusSymbol, centerSymbol, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, null);
    }

    // Returns the value as "prefix@numerator|denominator" when the item uses fractional prices
    public static String getFormattedFractionString(String text, STKItem item, String minusSymbol) {
        // Non-numeric text is returned unchanged. Trailing zeros are not stripped here: "12.50"
        // with cBuy "32" has scale 2, 50 × 32 / 100 = 16, giving "12@16|32"; "0.25" with cBuy "4"
        // has an empty whole part and gives "@1|4".
        try {
            bigDecimal = new BigDecimal(text);
        } catch (NumberFormatException e) {
            return text;
        }

        if (bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")) {
            // The whole part drops its own sign through Math.abs, so any sign must come from
            // minusSymbol.
            String prefix = (minusSymbol == null ? "" : minusSymbol) + ((bigDecimal.intValue() != 0) ? String.valueOf(Math.abs(bigDecimal.intValue())) : "");
            String _string = text.substring(text.length() - bigDecimal.scale(), text.length());
            text = prefix + "@" + new BigDecimal(_string)
                    .multiply(new BigDecimal(item.cBuy))
                    .divide(new BigDecimal(10).pow(bigDecimal.scale()), 10, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros().toPlainString() + "|" + item.cBuy;
        }
        return text;
    }

    /**
     * Forwards with a null center symbol and a trailing false flag.
     */
    public static void drawTextBySTK(Context context, STKItem item, String key, String minusSymbol, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint, int[] colors) {
        drawTextBySTK(context, item, key, minusSymbol, null, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, colors, false);
    }

    /**
     * Forwards to the main tick drawer with a null paint, so it draws with the shared textPaint in
     * the given color. There tickValue becomes the type selector and key the prevPrice value.
     */
    public static void drawTextByTick(Context context, String tickValue, String[] arrowArray, String key, STKItem item, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, int color) {
        drawTextByTick(context, tickValue, arrowArray, key, item, startX, startY, maxWidth, maxHeight, c, textSize, gravity, null, color);
    }

    /**
     * Forwards with a trailing false flag.
     */
    public static void drawTextBySTK(Context context, STKItem item, String key, String minusSymbol, String centerSymbol, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint, int[] colors) {
        drawTextBySTK(context, item, key, minusSymbol, centerSymbol, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, colors, false);
    }

    /**
     * Forwards with the caller's paint and the Z06 skin color as the starting color of the shared
     * paint.
     */
    public static void drawTextByTick(Context context, String tickValue, String[] arrowArray, String key, STKItem item, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint) {
        drawTextByTick(context, tickValue, arrowArray, key, item, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, SkinUtility.getColor(SkinKey.Z06));
    }

    /**
     * With a null center symbol and a trailing false, this resolves to the 17-parameter overload
     * near the end of the class. So in the main column drawer key lands in columnValue,
     * minusSymbol in columnKey, colors in colors, onlyPlus in showRatio and onlyMinus in
     * isNameTwoLine, and showTriangle is false.
     */
    public static void drawTextBySTK(Context context, STKItem item, String key, String minusSymbol, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint, int[] colors, boolean onlyPlus, boolean onlyMinus) {
        drawTextBySTK(context, item, key, minusSymbol, null, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, colors, onlyPlus, onlyMinus, false);
    }

    public static int getFinanceColor(String cClose, String cBuyPrice) {
        // Null on either side compares 0 with 0. A side that does not parse as a double counts as
        // 0, so "--" against "10" compares 0 with 10.
        if (cClose == null || cBuyPrice == null)
            return getFinanceColor(0.0d,0.0d);
        double dClose = 0.0d;
        double dBuyPrice = 0.0d;
        try { dClose = Double.parseDouble(cClose); } catch(NumberFormatException e) {}
        try { dBuyPrice = Double.parseDouble(cBuyPrice); } catch(NumberFormatException e) {}
        return getFinanceColor(dClose, dBuyPrice);
    }

    /**
     * Draws one tick-table cell chosen by type. data holds the tick's string fields, and which
     * index is read depends on type (for example 0 time, 1 buy, 2 sell and 3 deal for the price
     * types, 1–6 for the counts and money, 7 for index price and spread); prevPrice carries the
     * value itself for the change, range and volume types. With a null paint the shared textPaint
     * is colored here and a background may be filled; with a paint, the caller's colors are mostly
     * kept.
     */
    public static void drawTextByTick(Context context, String type, String[] data, String prevPrice, STKItem item, float x, float y, float right, float bottom, Canvas canvas, float textSize, int gravity, Paint paint, int color){
        // A null item draws nothing, so every branch below may read item fields.
        if(item == null)
            return;
        // Without a type, prevPrice is drawn as plain text; right and bottom are edges, not sizes.
        if(type == null){
            String text = prevPrice;
            drawSimpleText(context, x, y, right, bottom, canvas, textSize, paint, text, gravity);
            return;
        }
        String text;
        float w = right - x;
        float h = bottom - y;

        int distance = 2;
        // spacing in pixels, scaled by the screen density
        fractionDistance = (int) (distance * context.getResources().getDisplayMetrics().density);

        // Both shared paints are reset on every call so the previous cell's colors and sizes do
        // not carry over. bgPaint then starts at Z04, and only the limit-price or change cases
        // recolor it.
        textPaint.reset();
        bgPaint.reset();
        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

        // The shared paint starts with anti-aliasing, the caller's color and the requested size;
        // branches that pick no color keep that color.
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        if (type.equals("DATE")) {
            // Because item is non-null past the guard above, each time part becomes "--", so a
            // missing or old-mode "--" time turns into "--:--:--" and the "00" defaults are never
            // used. The caller's data array is written in place.
            if(data[0] == null || (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && data[0].equals("--"))){
                String hour		= (item == null ? null : "--");
                String minute	= (item == null ? null : "--");
                String second	= (item == null ? null : "--");
                hour    = (hour   == null ? "00" : hour);
                minute  = (minute == null ? "00" : minute);
                second  = (second == null ? "00" : second);
                data[0] = hour + ":" + minute + ":" + second;
            }

            // Without a caller paint the time is drawn in Z06 on the shared paint; with one, the
            // caller's color is used.
            if(paint == null){
                textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                drawNormal(canvas, data[0].trim(), x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, data[0].trim(), x, y, w, h, textSize, gravity, paint);
            }
        } else if (type.equals("BUY")) {
            // The price is shown unless the old show mode reports "--"; it is then passed through
            // STKItemUtility.convertFractionFormat with item.specialTag.
            boolean isSetBuyPrice = !(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && data[1] != null && data[1].equals("--"));

            if (isSetBuyPrice)
                text = STKItemUtility.convertFractionFormat(item.specialTag, data[1]);
            else
                text = "--";

            // Items of type "ZZ" never show a buy price, whatever data holds.
            if(item.type != null &&  item.type.equals("ZZ")){
                text = "--";
            }

            if(paint == null){
                // Color choice, first match wins: old-mode "--" gives Z06; a real price equal to
                // upPrice gives Z06 on a Z01 background, one equal to downPrice Z06 on Z02;
                // otherwise the finance color of the price against yClose. Prices are compared as
                // strings before formatting, so "10.5" and "10.50" do not match.
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION  && text != null && text.equals("--")){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else if(text != null && !text.equals("0") && !text.equals("--")){
                    if(item.upPrice != null && item.upPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    }
                    else if(item.downPrice != null && item.downPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    }
                    else{
                        textPaint.setColor(getFinanceColor(item.yClose, text));
                    }

                    text = FinanceFormat.formatPriceCheckMarketPrice(item, text);
                    // When the formatted result equals this escaped literal, the text is drawn in
                    // Z06 over a Z04 background, replacing any limit-price colors chosen above.
                    if(text.equals("\u5e02\u50f9")){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                }
                else{
                    // Zero, null or new-mode "--" prices use Z06 in multiple-window mode and A08
                    // otherwise, over Z04, and go through plain formatPrice.
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    text = FinanceFormat.formatPrice(item.marketType, text);
                }

                // The background is inset by one density unit (1 dp in pixels) on each side so
                // neighboring cells keep a thin gap.
                float density = context.getResources().getDisplayMetrics().density;
                canvas.drawRect(x + density, y + density, x + w - density, y + h - density, bgPaint);

                // The fraction drawing is used when CommonUtility.isShowFraction says so for this
                // item; drawFraction itself falls back to plain text for non-numeric strings such
                // as "--".
                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, text, item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
                }
            }
            else{
                // With a caller paint no background is drawn. In the fraction case the text goes
                // through formatPrice instead of formatPriceCheckMarketPrice, and the caller's
                // color is kept.
                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, FinanceFormat.formatPrice(item.marketType, text), item, x, y, w, h, textSize, paint, gravity);
                }
                else{
                    text = FinanceFormat.formatPriceCheckMarketPrice(item, text);
                    if(text.equals("\u5e02\u50f9"))
                        paint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
                }
            }
        } else if (type.equals("SELL")) {
            // SELL follows the BUY rules with data[2], including the "ZZ" rule, the limit-price
            // backgrounds and the escaped-literal check.
            boolean isSetSellPrice = !(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && data[2] != null && data[2].equals("--"));

            if (isSetSellPrice)
                text = STKItemUtility.convertFractionFormat(item.specialTag, data[2]);
            else
                text = "--";

            if(item.type != null &&  item.type.equals("ZZ")){
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && text != null && text.equals("--")){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else if(text != null && !text.equals("0") && !text.equals("--")){
                    if(item.upPrice != null && item.upPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    }
                    else if(item.downPrice != null && item.downPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    }
                    else{
                        textPaint.setColor(getFinanceColor(item.yClose, text));
                    }

                    text = FinanceFormat.formatPriceCheckMarketPrice(item, text);
                    if(text.equals("\u5e02\u50f9")){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                }
                else{
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    text = FinanceFormat.formatPrice(item.marketType, text);
                }

                float density = context.getResources().getDisplayMetrics().density;
                canvas.drawRect(x + density, y + density, x + w - density, y + h - density, bgPaint);

                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, text, item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
                }
            }
            else{
                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, FinanceFormat.formatPrice(item.marketType, text), item, x, y, w, h, textSize, paint, gravity);
                }
                else{
                    text = FinanceFormat.formatPriceCheckMarketPrice(item, text);
                    if(text.equals("\u5e02\u50f9"))
                        paint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
                }
            }
        } else if (type.equals("DEAL")) {
            // DEAL reads data[3]. Unlike BUY and SELL, "ZZ" items still show the deal, and
            // formatPrice is applied only at draw time, so the limit-price comparison sees the
            // converted but unformatted value.
            boolean isSetDealPrice = !(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && data[3] != null && data[3].equals("--"));

            if (isSetDealPrice)
                text = STKItemUtility.convertFractionFormat(item.specialTag, data[3]);
            else
                text = "--";

            // Same color rules as BUY, without the escaped-literal check; the empty case keeps the
            // Z04 background.
            if(paint == null){
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && text != null && text.equals("--")){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else if(text != null && !text.equals("0") && !text.equals("--")){
                    if(item.upPrice != null && item.upPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    }
                    else if(item.downPrice != null && item.downPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    }
                    else{
                        textPaint.setColor(getFinanceColor(item.yClose, text));
                    }
                }
                else{
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                }

                float density = context.getResources().getDisplayMetrics().density;
                canvas.drawRect(x + density, y + density, x + w - density, y + h - density, bgPaint);

                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, FinanceFormat.formatPrice(item.marketType, text), item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, FinanceFormat.formatPrice(item.marketType, text), x, y, w, h, textSize, gravity, textPaint);
                }
            }
            else{
                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, FinanceFormat.formatPrice(item.marketType, text), item, x, y, w, h, textSize, paint, gravity);
                }
                else{
                    drawNormal(canvas, FinanceFormat.formatPrice(item.marketType, text), x, y, w, h, textSize, gravity, paint);
                }
            }
        } else if (type.equals("STARTDAY") || type.equals("ODD_STARTDAY") || type.equals("ODD_STARTDAY_AFTER")){
            // All three start-day types draw prevPrice as a volume. ODD_STARTDAY_AFTER uses a
            // fixed color constant; the others color by data[5]: "0" green, "1" red, old-mode "--"
            // Z06, any other value A18, and Z06 when data[5] is null.
            text = formatVolume(context, prevPrice, item.marketType, item.type, item.unit);
            if(paint == null){
                if (type.equals("ODD_STARTDAY_AFTER")) {
                    textPaint.setColor(-18944);
                } else {
                    if (data[5] == null){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        if(data[5].equals("0"))	{
                            textPaint.setColor(Color.GREEN);
                        }
                        else if(data[5].equals("1")){
                            textPaint.setColor(Color.RED);
                        }
                        else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && data[5].equals("--")){
                            textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        }
                        else{
                            textPaint.setColor(SkinUtility.getColor(SkinKey.A18));
                        }
                    }
                }
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if (type.equals("UPDN_PRICE")) {
            // prevPrice is the current price here and the change is prevPrice − yClose. For market
            // "06" a missing or "0" yClose also shows "--" in Z06.
            double countPrice	= 0;
            double upDownPrice = 0;
            if(prevPrice == null || prevPrice.equals("--") || prevPrice.equals("0") || prevPrice.equals("0.0") ||
                    (item.marketType != null && item.marketType.equals("06") && (item.yClose == null || (item.yClose != null && item.yClose.equals("0"))))){
                textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                text = "--";
            } else {
                // closePrice falls back to "0", but a null yClose is caught right after, so the
                // subtraction only runs with a real yClose.
                String closePrice = item.yClose==null ? "0" : item.yClose;
                if(item.yClose == null){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    text = "--";
                } else {
                    // Example: prevPrice "105.5" and yClose "100" give 5.5, drawn as "+" followed
                    // by formatPrice of "5.5". A fall gives a negative number whose "-" comes from
                    // the formatter, so no sign is added for it.
                    upDownPrice	= Double.parseDouble(prevPrice) - Double.parseDouble(closePrice);

                    if(0 != upDownPrice){
                        textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, prevPrice));
                        bgPaint.setColor(Color.TRANSPARENT);
                        // The pattern keeps up to nine fraction digits and drops trailing zeros,
                        // which removes binary floating-point noise from the subtraction before
                        // formatPrice sees it; it has no grouping separator.
                        String format = "#.#########";
                        DecimalFormat df = new DecimalFormat(format);
                        // absoluteMode is the static field, so the mode set by an earlier call
                        // applies here; it drops the sign and shows only the size of the change.
                        if(absoluteMode)
                        {
                            countPrice = Math.abs(upDownPrice);
                            text = FinanceFormat.formatPrice(item.marketType, df.format(countPrice));
                        }
                        else
                        {
                            String sy = "";
                            if(upDownPrice > 0)
                                sy = "+";
                            text = sy + FinanceFormat.formatPrice(item.marketType, df.format(upDownPrice));
                        }
                    }
                    else{
                        // No change shows "--", in A08 under absoluteMode and in Z06 otherwise;
                        // the background stays Z04.
                        if(absoluteMode)
                            textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                        else
                            textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

                        text = "--";
                    }
                }
            }

            // The background is filled only without a caller paint. Both arms draw with the shared
            // textPaint, so a caller's paint only decides whether the background is filled.
            if (paint == null){
                canvas.drawRect(x, y, x + w, y + h, bgPaint);

                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, text, item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
                }
            }
            else {
                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, text, item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
                }
            }
        } else if(type.equals("RANGE")){
            // The percent change against yClose is |prevPrice − yClose| × 100 / yClose, shown with
            // two decimals.
            double closePrice = 0;
            double upDownPrice = 0;
            if(prevPrice == null || prevPrice.equals("0") || prevPrice.equals("0.0") || prevPrice.equals("--")){
                textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                text = "--";
            } else{
                if(item.yClose == null || (item.marketType != null && item.marketType.equals("06") &&
                        (item.yClose != null && item.yClose.equals("0")))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    text = "--";
                } else {
                    // Example: prevPrice 95 and yClose 100 give −5, made positive and colored
                    // green; 5 × 100 / 100 = 5.00, shown as "-5.00%" in the new mode and "5.00%"
                    // in the old one.
                    closePrice	= Double.parseDouble(item.yClose);
                    upDownPrice	= Double.parseDouble(prevPrice) - closePrice;

                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

                    if (upDownPrice < 0){
                        upDownPrice *= -1;
                        textPaint.setColor(Color.GREEN);
                    }
                    else if (upDownPrice > 0){
                        textPaint.setColor(Color.RED);
                    }

                    upDownPrice = upDownPrice * 100.0;
                    upDownPrice = upDownPrice / closePrice;
                    // Zero change and results of 100000 or more show "--". A yClose of 0 outside
                    // market "06" turns a nonzero change into positive infinity, which fails the
                    // bound, and a zero change into NaN, which fails the > 0 test, so both show
                    // "--".
                    if(upDownPrice > 0 && upDownPrice < 100000){
                        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION){
                            String sy = "";
                            if(upDownPrice > 0)
                                sy = Double.parseDouble(prevPrice) < closePrice ? "-" : "+"; // upDownPrice was made positive above: the sign comes from the price against the close
                            text = sy + String.format("%1.2f", upDownPrice) + "%";
                        } else {
                            text = String.format("%1.2f", upDownPrice) + "%";
                        }
                    } else{
                        text = "--";
                    }
                }
            }
            if(paint == null)
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            else
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
        } else if(type.equals("VOLUME")){
            // prevPrice is the volume here; formatVolume applies the market and unit rules and
            // turns empty values into "--".
            text = formatVolume(context, prevPrice, item.marketType, item.type, item.unit);

            if(paint == null)
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            else
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
        } else if(type.equals("UP_STOCK_COUNT")){
            // In the old show mode a "--" prevPrice or a "0" count shows "--" in Z06; otherwise
            // data[1] is shown in A07.
            boolean isSetUpStockCount = !(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[1].equals("0")));
            if(isSetUpStockCount){
                text = data[1];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[1].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else {
                    textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("DN_STOCK_COUNT")){
            // Same rule with data[2], shown in A06.
            boolean isSetDownStockCount = !(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[2].equals("0")));
            if(isSetDownStockCount){
                text = data[2];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION  && ((prevPrice != null && prevPrice.equals("--")) || data[2].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else {
                    textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("UP_STOP_COUNT")){
            // Same rule with data[3]; the new mode colors it Z01 and the old mode A07.
            boolean isSetUpStopCount = !(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[3].equals("0")));
            if(isSetUpStopCount){
                text = data[3];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[3].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    }
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("DN_STOP_COUNT")){
            // Same rule with data[4]; the new mode colors it Z02 and the old mode A06.
            boolean IsSetDownstopCount = !(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[4].equals("0")));
            if(IsSetDownstopCount){
                text = data[4];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[4].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    }
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("MID_STOCK_COUNT")){
            // Same rule with data[5], shown in A08.
            boolean isSetFlatStockCount = !(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[5].equals("0")));
            if(isSetFlatStockCount){
                text = data[5];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[5].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("TOTAL_DEAL_MONEY") || type.equals("SIMPLE_TOTAL_DEAL_MONEY")){
            // Whether to show the amount is decided by data[6], even when the value shown comes
            // from data[4].
            boolean isSetTotaDealMoney = !(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[6].equals("0")));

            if(isSetTotaDealMoney){
                // For "ZZ" items in markets "07", "08" or "09", and for market "05" items of type
                // "02" or "03", the amount is read from data[4] instead of data[6]. The chosen
                // string is then formatted as a volume.
                if(item.marketType != null && item.type != null && ((item.type.equals("ZZ") &&
                        (item.marketType.equals("07") || item.marketType.equals("08") || item.marketType.equals("09"))) ||
                        (item.marketType.equals("05") && (item.type.equals("02") || item.type.equals("03"))))){
                    text = data[4];
                }
                else{
                    text = data[6];
                }
            } else {
                text = "--";
            }

            if(paint == null){
                // Both old-mode arms give Z06; the new mode uses Z13.
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((prevPrice != null && prevPrice.equals("--")) || data[6].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z13));
                }

                drawNormal(canvas, formatVolume(context, text, item.marketType, item.type, item.unit), x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, formatVolume(context, text, item.marketType, item.type, item.unit), x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("INDEX_PRICE")){
            // The index price needs more than 7 fields. With 7 or fewer the chosen "--" is not
            // what is drawn: both the color and the text calls receive an empty string instead.
            boolean isSetIndexPrice = !((CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) && (prevPrice != null && prevPrice.equals("--"))) &&
                (data.length > 7);
            if (isSetIndexPrice)
                text = data[7];
            else
                text = "--";

            if(paint == null){
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && prevPrice != null && prevPrice.equals("--")){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, data.length > 7 ? text : ""));
                }

                drawNormal(canvas, FinanceFormat.formatPrice(item.marketType, data.length > 7 ? text : ""), x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, FinanceFormat.formatPrice(item.marketType, data.length > 7 ? text : ""), x, y, w, h, textSize, gravity, paint);
            }
        } else if (type.equals("SIMPLE_VOLUME")) {
            String simpleVolume = formatVolume(context, prevPrice, item.marketType, item.type, item.unit);
            if(paint == null)
                drawNormal(canvas, simpleVolume, x, y, w, h, textSize, gravity, textPaint);
            else
                drawNormal(canvas, simpleVolume, x, y, w, h, textSize, gravity, paint);
        } else if(type.equals("COMBINE_VOLUME")){
            // A null prevPrice draws nothing for the combined types.
            if(prevPrice == null)
                return;

            // The first part is the item's start-day volume and the bracketed second part is
            // prevPrice; both go through formatVolume.
            String itemVolume = formatVolume(context, item.startDay, item.marketType, item.type, item.unit);

            String bracketVolume = " (" + formatVolume(context, prevPrice, item.marketType, item.type, item.unit) + ")";
            String combineVolume = itemVolume + bracketVolume;

            // One size is fitted for the whole combined string so both parts share it; the fit
            // uses the caller's paint when one is given.
            float newTxtSizePixel = calculateSize(combineVolume, paint == null ? textPaint : paint, (int) w, (int) h, textSize);

            if(paint == null){
                textPaint.setTextSize(newTxtSizePixel);
                // The first part is measured at that size to find where the bracketed part starts.
                textPaint.getTextBounds(itemVolume, 0, itemVolume.length(), rect);
                int itextVolumeWidth = rect.width();//itextVolumeWidth is total volume text width

                // The first part's color depends on whether ioDishFlag is "0"; the fixed color
                // constants apply only in the old show mode without NewStockDetailMode, the skin
                // colors otherwise. ioDishFlag must be non-null here.
                if(item.ioDishFlag.equals("0")){
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && CommonInfo.NewStockDetailMode == false)
                        textPaint.setColor(-16738048);
                    else
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
                }
                else{
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && CommonInfo.NewStockDetailMode == false)
                        textPaint.setColor(-6750208);
                    else
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
                }
                // The first part is drawn in a box exactly its measured width; the bracketed part
                // starts 5 px after that width, 1 px lower, in the remaining width.
                drawNormal(canvas, itemVolume, x, y, itextVolumeWidth, h, newTxtSizePixel, gravity, textPaint);

                textPaint.setTextSize(newTxtSizePixel);
                if(absoluteMode)
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                else if(CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                else
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z05));

                drawNormal(canvas, bracketVolume, x + itextVolumeWidth + 5, y + 1, w - itextVolumeWidth, h, newTxtSizePixel, gravity, textPaint);
            }
            else{
                // With a caller paint the combined string is drawn once, at the original size and
                // in the paint's color.
                drawNormal(canvas, combineVolume, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("COMBINE_ODD_VOLUME")){
            if(prevPrice == null)
                return;

            String itemVolume = "";
            // The odd-lot variant takes its first part from data[0] when data has entries, or else
            // from prevPrice, in which case both parts show the same value. Its color comes from
            // oddIntraIoDishFlag.
            if(data != null && data.length > 0){
                itemVolume = formatVolume(context, data[0], item.marketType, item.type, item.unit);
            }
            else{
                itemVolume = formatVolume(context, prevPrice, item.marketType, item.type, item.unit);
            }

            String bracketVolume = " (" + formatVolume(context, prevPrice, item.marketType, item.type, item.unit) + ")";
            String combineVolume = itemVolume + bracketVolume;

            float newTxtSizePixel = calculateSize(combineVolume, paint == null ? textPaint : paint, (int) w, (int) h, textSize);

            if(paint == null){
                textPaint.setTextSize(newTxtSizePixel);
                textPaint.getTextBounds(itemVolume, 0, itemVolume.length(), rect);
                int itextVolumeWidth = rect.width();//itextVolumeWidth is total volume text width

                if(item.oddIntraIoDishFlag.equals("0")){
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && CommonInfo.NewStockDetailMode == false)
                        textPaint.setColor(-16738048);
                    else
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
                }
                else{
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && CommonInfo.NewStockDetailMode == false)
                        textPaint.setColor(-6750208);
                    else {
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
                    }
                }
                drawNormal(canvas, itemVolume, x, y, itextVolumeWidth, h, newTxtSizePixel, gravity, textPaint);

                textPaint.setTextSize(newTxtSizePixel);
                if(absoluteMode)
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                else if(CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                else
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z05));

                drawNormal(canvas, bracketVolume, x + itextVolumeWidth + 5, y + 1, w - itextVolumeWidth, h, newTxtSizePixel, gravity, textPaint);
            }
            else{
                drawNormal(canvas, combineVolume, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("SPREAD")){
            // text becomes data[7] (after convertFractionFormat) when data has at least 8 fields
            // and either the show mode is new, data[7] is null, or data[7] is not "--"; otherwise
            // it is "--". The flag is true in the "--" case.
            boolean isSetBuySellPrice = !(data != null && data.length >= 8 &&
                    (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || data[7] == null || !data[7].equals("--")));

            if(isSetBuySellPrice)
                text = "--";
            else{
                text = data[7];
                text = STKItemUtility.convertFractionFormat(item.specialTag, text);
            }

            if(paint == null){
                if(text != null && !text.equals("0") && !text.equals("--")){
                    // The spread's color is taken against "0", so it follows the spread's sign.
                    textPaint.setColor(getFinanceColor("0", text));
                }
                else{
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                }

                float density = context.getResources().getDisplayMetrics().density;
                canvas.drawRect(x + density, y + density, x + w - density, y + h - density, bgPaint);

                // formatPrice with the extra true argument; a "0" result shows "--", and a result
                // that is neither "--" nor negative gets a leading "+", so "0.5" is drawn as "+"
                // plus its formatted text while "-0.5" stays as is.
                text = FinanceFormat.formatPrice(item.marketType, text, true);

                if(text.equals("0")){
                    text = "--";
                } else if (!text.equals("--") && !text.startsWith("-") && !text.equals("0")) {
                    text = "+" + text;
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                // With a caller paint the spread is drawn as chosen above, without formatPrice and
                // without the plus sign.
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        }
    }

    /**
     * Passes false for isCloseBefore and isSimpleMode.
     */
    public static void drawTextBySTK(Context context, STKItem item, String type, String headerTitle, String intraTitle, float x, float y, float right, float bottom, Canvas canvas, float textSize, int gravity, Paint paint, int[] data, boolean isHeader, boolean isLogicalSTK){
        // Resolves to the 18-parameter overload below.
        drawTextBySTK(context, item, type, headerTitle, intraTitle, x, y, right, bottom, canvas, textSize, gravity, paint, data, isHeader, isLogicalSTK, false, false);
    }

    public static void drawTextBySTK(Context context, STKItem item, String type, String headerTitle, float x, float y, float right, float bottom, Canvas canvas, float textSize, int gravity, Paint paint, int[] data, boolean isHeader, boolean isLogicalSTK, boolean isCloseBefore, boolean isSimpleMode){
        // Same chain with no info type: intraTitle is passed as null.
        drawTextBySTK(context, item, type, headerTitle, null, x, y, right, bottom, canvas, textSize, gravity, paint, data, isHeader, isLogicalSTK, isCloseBefore, isSimpleMode);
    }

    /**
     * Adds Color.WHITE as the column background and calls the main column drawer, where type
     * becomes columnValue, headerTitle columnKey, intraTitle infoType, data colors, isHeader
     * showRatio, isLogicalSTK isNameTwoLine, isCloseBefore showTriangle and isSimpleMode
     * isRangeWithParentheses. Color.WHITE has the int value −1, the value the main drawer reads as
     * no background given, so bgPaint starts at Z04 there.
     */
    public static void drawTextBySTK(Context context, STKItem item, String type, String headerTitle, String intraTitle, float x, float y, float right, float bottom, Canvas canvas, float textSize, int gravity, Paint paint, int[] data, boolean isHeader, boolean isLogicalSTK, boolean isCloseBefore, boolean isSimpleMode){
        drawTextBySTK(context, item, type, headerTitle, intraTitle, x, y, right, bottom, canvas, textSize, gravity, paint, data, Color.WHITE, isHeader, isLogicalSTK, isCloseBefore, isSimpleMode);
    }

    /**
     * Draws one quote-table cell chosen by columnKey, taking the value from columnValue or, when
     * that is null, from the matching STKItem field. Each branch picks the text and colors,
     * usually fills the cell with bgPaint, then draws through drawNormal, drawFraction or
     * drawFraction_land; a null textPaint parameter means the shared DrawTextUtility.textPaint is
     * used. startX through endY are edges, and width and height are derived from them. An unknown
     * key draws nothing.
     */
    public static void drawTextBySTK(Context context, STKItem item, String columnValue, String columnKey, String infoType,
            float startX, float startY, float endX, float endY, Canvas canvas, float fontSize, int align, Paint textPaint, int[] colors,
            int colBgColor, boolean showRatio, boolean isNameTwoLine, boolean showTriangle, boolean isRangeWithParentheses) {
        float width = endX - startX;
        float height = endY - startY;

        // 依據Density設定元件之間距
        Resources r = context.getResources();
        // Like the tick drawer, this sets the static gap to 2 density-scaled pixels.
        fractionDistance = (int) (2 * r.getDisplayMetrics().density);

        // The shared paints are reset for each cell; the shared text paint then gets
        // anti-aliasing, Z06 and fontSize, so branches that set no color draw in Z06.
        DrawTextUtility.textPaint.reset();
        bgPaint.reset();
        // −1 means no background was given and selects Z04. Color.WHITE has the same int value, so
        // the overloads that pass WHITE also get Z04.
        if (colBgColor != -1)
            bgPaint.setColor(colBgColor);
        else
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
        DrawTextUtility.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
        DrawTextUtility.textPaint.setTextSize(fontSize);
        // align: 3 靠左, 5 靠右, 其他置中
        if (columnKey == null) {
            // Without a key the value is drawn as plain text in the edge box, with the caller's
            // paint when one is given.
            if (textPaint == null) {
                drawSimpleText(context, startX, startY, endX, endY, canvas, fontSize, DrawTextUtility.textPaint, columnValue, align);
            } else {
                drawSimpleText(context, startX, startY, endX, endY, canvas, fontSize, textPaint, columnValue, align);
            }
        } else if (columnKey.equals("SIMPLE_PRICE_TEXT")) {
            // Here textPaint is the caller's paint and is used without a null check, so this key
            // needs a caller paint.
            textPaint.setTextSize(fontSize);
            String price = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = "--";
                }
                // Null, "0", "--" and "-" show "--"; a null item also leaves "--". The price is
                // drawn in the paint's current color, since this branch picks none.
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--") || columnValue.equals("-")) {
                    price = "--";
                } else {
                    price = FinanceFormat.formatPrice(item.marketType, columnValue);
                }
            }

            canvas.drawRect(startX, startY, endX, endY, bgPaint);

            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, price, item, startX, startY, width, height, fontSize, textPaint, align);
            } else {
                float finalStartX = startX, finalWidth = width;
                // showRatio shifts the text right by 25 ratio units (UICalculator.getRatioWidth)
                // and narrows the box by the same amount, for items whose classes is not "0". With
                // an empty status the shift always applies; otherwise it is skipped when (status ≤
                // 0 or bit 0x80, 0x100 or 0x200 set) and bit 0x400 is clear. Examples: 0x400
                // shifts, 0x80 does not, 0x480 shifts, and an unparsable status reads as 0 and
                // does not. context must be an Activity.
                if (item != null && showRatio) {
                    if (item.classes != null && !item.classes.equals("0")) {
                        if (item.productStatus == null || item.productStatus.equals("")) {
                            finalWidth = width - UICalculator.getRatioWidth((Activity) context, 25);
                            finalStartX = startX + UICalculator.getRatioWidth((Activity) context, 25);
                        } else {
                            long pS = 0;
                            try {
                                pS = Long.parseLong(item.productStatus);
                            } catch (Exception e) {
                                pS = 0;
                            }
                            if (!((pS <= 0 || (pS & 0x80) > 0 || (pS & 0x100) > 0 || (pS & 0x200) > 0) && (pS & 0x400) <= 0)) {
                                finalWidth = width - UICalculator.getRatioWidth((Activity) context, 25);
                                finalStartX = startX + UICalculator.getRatioWidth((Activity) context, 25);
                            }
                        }
                    }
                }
                drawNormal(canvas, price, finalStartX, startY, finalWidth, height, fontSize, align, textPaint);
            }
        } else if (columnKey.equals("RECOMMEND_NOTE")) {
            String columnShowValue = "--";
            // The note comes from the JSON string stored under "I_A0" in item.specialTag, field
            // "note"; a missing key, bad JSON or a missing field leaves "--".
            if (item != null && !TextUtils.isEmpty((String) item.specialTag.get("I_A0"))) {
                try {
                    JSONObject jobj = new JSONObject((String) item.specialTag.get("I_A0"));
                    String note = jobj.getString("note");
                    StringBuilder buf = new StringBuilder();
                    char[] noteChars = note.toCharArray();
                    int count = 0;
                    // Counts display width: characters in the CJK range add 2, others 1. A newline
                    // goes in when the running count is exactly 24 before the next character, e.g.
                    // after 12 CJK or 24 ASCII characters. The count keeps growing afterwards, so
                    // at most one break is added, and a count that steps from 23 to 25 adds none.
                    for (int i = 0; i < note.length(); i++) {
                        if (count == 24) {
                            buf.append("\n");
                        }
                        if (isChineseCharacter(String.valueOf(noteChars[i]))) {
                            count = count + 2;
                        } else {
                            count++;
                        }
                        buf.append(noteChars[i]);
                    }
                    columnShowValue = buf.toString();
                } catch (Exception e) {
                }
            }

            // The note is drawn in white over Z04, whatever the caller's paint.
            DrawTextUtility.textPaint.setColor(Color.WHITE);
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

            if (columnShowValue.contains("\n")) {
                // 多行顯示
                TextPaint paint = new TextPaint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(fontSize);

                canvas.drawRect(startX, startY, endX, endY, bgPaint);

                // Multi-line text is laid out by StaticLayout at the full canvas width and drawn
                // from the cell's top-left by translating the canvas; save and restore undo the
                // translation, and nothing clips the text to the cell.
                StaticLayout layout = new StaticLayout(columnShowValue, paint, canvas.getWidth(), Alignment.ALIGN_NORMAL, (float) 1.0,
                        (float) 0.0, true);
                canvas.save();
                paint.setTextAlign(Align.LEFT);
                canvas.translate(startX, startY);
                layout.draw(canvas);
                canvas.restore();
            } else {
                // 單行顯示
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("DEAL") || columnKey.equals("ODD_INTRA_DEAL")) {
            String columnShowValue = "--";
            // With no item the cell shows "--" in the empty-value colors. With an item, a null
            // value is read from deal, or from oddIntraDeal for the odd-lot key.
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            } else {
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_DEAL"))
                        columnValue = item.oddIntraDeal;
                    else
                        columnValue = item.deal;
                }
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--") || columnValue.equals("-")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                } else {
                    // Limit prices are matched as strings against the raw value; the finance color
                    // needs both yClose and the value, and otherwise only the background is reset
                    // to Z04.
                    if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    } else if (item.yClose != null && columnValue != null) {
                        DrawTextUtility.textPaint.setColor(getFinanceColor(item.yClose, columnValue));
                    } else {
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                }
            }
            float finalStartX = startX, finalWidth = width;
            canvas.drawRect(startX, startY, endX, endY, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                // The caller's paint is used for the fraction only in the old show mode; otherwise
                // the shared paint with the colors chosen above is used. The plain-text path
                // always uses the shared paint.
                if (textPaint == null || CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                    drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
                } else {
                    drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, textPaint, align);
                }
            } else {
                if (item != null && showRatio) {
                    if (item.classes != null && !item.classes.equals("0")) {
                        if (item.productStatus == null || item.productStatus.equals("")) {
                            finalWidth = width - UICalculator.getRatioWidth((Activity) context, 25);
                            finalStartX = startX + UICalculator.getRatioWidth((Activity) context, 25);
                        } else {
                            long pS = 0;
                            try {
                                pS = Long.parseLong(item.productStatus);
                            } catch (Exception e) {
                                pS = 0;
                            }
                            if (!((pS <= 0 || (pS & 0x80) > 0 || (pS & 0x100) > 0 || (pS & 0x200) > 0) && (pS & 0x400) <= 0)) {
                                finalWidth = width - UICalculator.getRatioWidth((Activity) context, 25);
                                finalStartX = startX + UICalculator.getRatioWidth((Activity) context, 25);
                            }
                        }
                    }
                }
                drawNormal(canvas, columnShowValue, finalStartX, startY, finalWidth, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("DEAL_LAND")) {
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            } else {
                if (columnValue == null) {
                    columnValue = item.deal;
                }
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--") || columnValue.equals("-")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                } else {
                    if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    } else if (item.yClose != null && columnValue != null) {
                        // Landscape colors come from item.upDnFlag rather than from comparing
                        // prices: "+" or "*" red, "-" or "/" green, "=" yellow, anything else or
                        // null white.
                        int color = Color.WHITE;
                        if (item.upDnFlag != null) {
                            if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*"))
                                color = Color.RED;
                            else if (item.upDnFlag.equals("-") || item.upDnFlag.equals("/"))
                                color = Color.GREEN;
                            else if (item.upDnFlag.equals("="))
                                color = Color.YELLOW;
                        }
                        DrawTextUtility.textPaint.setColor(color);
                    } else {
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                }
            }
            // finalStartX starts at 0 and gets startX only in the plain-text branch, the only
            // place that reads it.
            float finalStartX = 0, finalWidth = width;
            canvas.drawRect(startX, startY, endX, endY, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                if (textPaint == null || CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                    drawFraction_land(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
                } else {
                    drawFraction_land(canvas, columnShowValue, item, startX, startY, width, height, fontSize, textPaint, align);
                }
            } else {
                finalStartX = startX;
                if (item != null && showRatio) {
                    if (item.classes != null && !item.classes.equals("0")) {
                        if (item.productStatus == null || item.productStatus.equals("")) {
                            finalWidth = width - UICalculator.getRatioWidth((Activity) context, 25);
                            finalStartX = startX + UICalculator.getRatioWidth((Activity) context, 25);
                        } else {
                            long pS = 0;
                            try {
                                pS = Long.parseLong(item.productStatus);
                            } catch (Exception e) {
                                pS = 0;
                            }
                            if (!((pS <= 0 || (pS & 0x80) > 0 || (pS & 0x100) > 0 || (pS & 0x200) > 0) && (pS & 0x400) <= 0)) {
                                finalWidth = width - UICalculator.getRatioWidth((Activity) context, 25);
                                finalStartX = startX + UICalculator.getRatioWidth((Activity) context, 25);
                            }
                        }
                    }
                }
                drawNormal(canvas, columnShowValue, finalStartX, startY, finalWidth, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("DEAL_LAND_GRID")) {
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            } else {
                if (columnValue == null) {
                    columnValue = item.deal;
                }
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--") || columnValue.equals("-")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                } else {
                    // Grid colors: "*" and "/" white, "+" red, "-" green, "=" the constant marked
                    // yellow, anything else white. Limit prices get no special background in this
                    // variant.
                    int color = Color.WHITE;
                    if (item.upDnFlag != null) {
                        if (item.upDnFlag.equals("*") || item.upDnFlag.equals("/")) {
                            color = Color.WHITE;
                        } else if (item.upDnFlag.equals("+")) {
                            color = Color.RED;
                        } else if (item.upDnFlag.equals("-")) {
                            color = Color.GREEN;
                        } else if (item.upDnFlag.equals("=")) {
                            color = 0xFFFFB600; // YELLOW
                        }
                    }
                    DrawTextUtility.textPaint.setColor(color);
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                }
            }
            canvas.drawRect(startX, startY, endX, endY, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                if (textPaint == null || CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                    drawFraction_land(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
                } else {
                    drawFraction_land(canvas, columnShowValue, item, startX, startY, width, height, fontSize, textPaint, align);
                }
            } else {
                float finalStartX = startX, finalWidth = width;
                if (item != null && showRatio) {
                    if (item.classes != null && !item.classes.equals("0")) {
                        if (item.productStatus == null || item.productStatus.equals("")) {
                            finalWidth = width - UICalculator.getRatioWidth((Activity) context, 25);
                            finalStartX = startX + UICalculator.getRatioWidth((Activity) context, 25);
                        } else {
                            long pS = 0;
                            try {
                                pS = Long.parseLong(item.productStatus);
                            } catch (Exception e) {
                                pS = 0;
                            }
                            if (!((pS <= 0 || (pS & 0x80) > 0 || (pS & 0x100) > 0 || (pS & 0x200) > 0) && (pS & 0x400) <= 0)) {
                                finalWidth = width - UICalculator.getRatioWidth((Activity) context, 25);
                                finalStartX = startX + UICalculator.getRatioWidth((Activity) context, 25);
                            }
                        }
                    }
                }
                drawNormal(canvas, columnShowValue, finalStartX, startY, finalWidth, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("DEAL_MINUTE")) {
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            } else {
                // The value is converted (fraction format, then formatPrice) before it is tested
                // for "0" or "--", but the raw columnValue is what gets compared with upPrice and
                // downPrice. A null item leaves "--". Ordinary prices get a transparent
                // background.
                columnShowValue = FinanceFormat.formatPrice(item.marketType, STKItemUtility.convertFractionFormat(item.specialTag, columnValue));
                if (columnShowValue == null || columnShowValue.equals("0") || columnShowValue.equals("--")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                } else if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                } else {
                    bgPaint.setColor(Color.TRANSPARENT);
                    DrawTextUtility.textPaint.setColor(getFinanceColor(item.yClose, columnValue));
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("CODE")) {
            // Color 0 means no override, keeping the paint's current color. Market "05" gives A16
            // and "04" Z06; then a classes other than "0" gives red, or status bit 0x20 or 0x40
            // gives red and bit 0x400 white or yellow depending on CommonInfo.isNewLaw. An
            // unparsable status keeps the market color. item.code is drawn, so item must be
            // non-null.
            int color = 0;
            if (item != null) {
                if (item.marketType != null) {
                    if (item.marketType.equals("05")) {
                        color = SkinUtility.getColor(SkinKey.A16);
                    } else if (item.marketType.equals("04")) {
                        color = SkinUtility.getColor(SkinKey.Z06);
                    }
                }

                if (item.classes != null && !item.classes.equals("0")) {
                    color = Color.RED;
                } else if (item.productStatus != null && item.productStatus.length() > 0) {
                    try {
                        long pS = Long.parseLong(item.productStatus);
                        if ((pS & 0x20) > 0) {
                            color = Color.RED;
                        } else if ((pS & 0x40) > 0) {
                            color = Color.RED;
                        } else if ((pS & 0x400) > 0) {
                            color = CommonInfo.isNewLaw ? Color.WHITE : Color.YELLOW;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (textPaint == null) {
                if (color != 0)
                    DrawTextUtility.textPaint.setColor(color);
                drawSimpleText(context, startX, startY, endX, endY, canvas, fontSize, DrawTextUtility.textPaint, item.code, align);
            } else {
                if (color != 0)
                    textPaint.setColor(color);
                drawSimpleText(context, startX, startY, endX, endY, canvas, fontSize, textPaint, item.code, align);
            }
        } else if (columnKey.equals("UPDN_PRICE") || columnKey.equals("ODD_INTRA_UPDN_PRICE")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            String dieYMark = "";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_UPDN_PRICE"))
                        columnValue = item.oddIntraUpDnFlag;
                    else
                        columnValue = item.upDnFlag;
                }
                // The value here is an up/down flag, not a price: "=", "!" or null show "--". The
                // number itself comes from upDnPrice or oddIntraUpDnPrice.
                if (columnValue == null || columnValue.equals("=") || columnValue.equals("!")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else {
                    // The color compares the deal (or odd-lot deal) with yClose. The sign mark is
                    // "+" for "+" or "*", "-" for "-" or "/", empty otherwise. Example: flag "+"
                    // and upDnPrice "1.5" give "+" followed by the formatted price.
                    int color;
                    if (columnKey.equals("ODD_INTRA_UPDN_PRICE")) {
                        color = getFinanceColor(item.yClose, item.oddIntraDeal);
                    } else {
                        color = getFinanceColor(item.yClose, item.deal);
                    }
                    DrawTextUtility.textPaint.setColor(color);
                    if (columnValue.equals("+") || columnValue.equals("*")) {
                        dieYMark = "+";
                    } else if (columnValue.equals("-") || columnValue.equals("/")) {
                        dieYMark = "-";
                    }
                    if (columnKey.equals("ODD_INTRA_UPDN_PRICE")) {
                        columnShowValue = dieYMark + FinanceFormat.formatPrice(item.marketType, item.oddIntraUpDnPrice);
                    } else {
                        columnShowValue = dieYMark + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
                    }
                    // The triangle string is picked by comparing the chosen color with the skin's
                    // ColorDown and ColorUp, and any other color gets the circle. A prefixed
                    // string no longer parses as a number, so drawFraction then draws it as plain
                    // text.
                    if (showTriangle) {
                        StringBuilder sb = new StringBuilder(columnShowValue);
                        if (color == SkinUtility.getColor(SkinKey.ColorDown)) {
                            sb.insert(0, context.getResources().getString(R.string.TriangleDown));
                        } else if (color == SkinUtility.getColor(SkinKey.ColorUp)) {
                            sb.insert(0, context.getResources().getString(R.string.TriangleUp));
                        } else {
                            sb.insert(0, context.getResources().getString(R.string.Circle));
                        }
                        columnShowValue = sb.toString();
                    }
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                if (textPaint == null || CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                    // The sign mark is also passed as the prefix of the whole part, because
                    // drawFraction re-parses the string and keeps only the absolute integer:
                    // "+1.25" parses, its integer part is 1, and the "+" prefix gives "+1".
                    drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align,
                            dieYMark);
                } else {
                    drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, textPaint, align, dieYMark);
                }
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("ODD_INTRA_SPREAD")) {
            String columnShowValue = "--";
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    columnValue = item.oddIntraSpreadFlag;
                }
                if (columnValue == null || columnValue.equals("=") || columnValue.equals("!")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else {
                    // The color follows the flag itself: "+"/"*" ColorUp with a "+" sign, "-"/"/"
                    // ColorDown with "-", and other flags Z06 (multiple window) or ColorFlap with
                    // no sign. The number is item.oddIntraSpread.
                    int color;
                    String upDnSign;// 漲跌符號
                    if (columnValue.equals("+") || columnValue.equals("*")) {
                        color = SkinUtility.getColor(SkinKey.ColorUp);
                        upDnSign = "+";
                    } else if (columnValue.equals("-") || columnValue.equals("/")) {
                        color = SkinUtility.getColor(SkinKey.ColorDown);
                        upDnSign = "-";
                    } else {
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                            color = SkinUtility.getColor(SkinKey.Z06);
                        } else {
                            color = SkinUtility.getColor(SkinKey.ColorFlap);
                        }
                        upDnSign = "";
                    }
                    DrawTextUtility.textPaint.setColor(color);
                    columnShowValue = upDnSign + FinanceFormat.formatPrice(item.marketType, item.oddIntraSpread);
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("ODD_INTRA_SPREAD_RATE")) {
            String columnShowValue = "--";
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            if (item == null) {
                DrawTextUtility.textPaint.setColor(Color.YELLOW);
            } else {
                if (columnValue == null) {
                    columnValue = item.oddIntraSpreadRate;
                }
                // The regex matches strings made only of zeros with an optional all-zero fraction
                // ("0", "00", "0.00"), and all of them show "--".
                if (columnValue == null || columnValue.matches("^[0]+(\\.[0]+)?$")) {
                    columnShowValue = "--";
                    DrawTextUtility.textPaint.setColor(Color.YELLOW);
                } else {
                    String intraSpreadFlag = item.oddIntraSpreadFlag;
                    if (TextUtils.isEmpty(intraSpreadFlag) || intraSpreadFlag.equals("=") || intraSpreadFlag.equals("!")) {
                        columnShowValue = "--";
                        DrawTextUtility.textPaint.setColor(Color.YELLOW);
                    } else {
                        if (intraSpreadFlag.equals("+") || intraSpreadFlag.equals("*")) {
                            DrawTextUtility.textPaint.setColor(Color.RED);
                        } else if (intraSpreadFlag.equals("-") || intraSpreadFlag.equals("/")) {
                            DrawTextUtility.textPaint.setColor(0xFF00C800);
                        } else {
                            DrawTextUtility.textPaint.setColor(Color.YELLOW);
                        }
                        // The rate is shown as given with "%" appended; its color comes from
                        // oddIntraSpreadFlag, with a fixed constant for falling values.
                        columnShowValue = new StringBuffer().append(columnValue).append("%").toString();
                    }
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("UPDN_PRICE_LAND_GRID")) {

            String columnShowValue = "--";
            String dieYMark = "";
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    columnValue = item.upDnFlag;
                }
                if (columnValue == null || columnValue.equals("=") || columnValue.equals("!")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(0xFFFFB600);
                    }
                } else if (columnValue.equals("--") && item.upDnFlag != null && item.upDnFlag.equals("!")) {
                    columnShowValue = "--";
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    int color = Color.WHITE;
                    if (item.upDnFlag != null) {
                        if (item.upDnFlag.equals("*") || item.upDnFlag.equals("/")) {
                            color = Color.WHITE;
                        } else if (item.upDnFlag.equals("+")) {
                            color = Color.RED;
                        } else if (item.upDnFlag.equals("-")) {
                            color = Color.GREEN;
                        } else if (item.upDnFlag.equals("=")) {
                            color = 0xFFFFB600; // YELLOW
                        }
                    }
                    DrawTextUtility.textPaint.setColor(color);

                    if (columnValue.equals("+") || columnValue.equals("*")) {
                        dieYMark = "+";
                    } else if (columnValue.equals("-") || columnValue.equals("/")) {
                        dieYMark = "-";
                    }

                    // showMode 不為 0 時不顯示正負號
                    if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
                        dieYMark = "";

                    columnShowValue = dieYMark + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
                    if (showTriangle) {
                        StringBuilder sb = new StringBuilder(columnShowValue);
                        if (color == SkinUtility.getColor(SkinKey.ColorDown)) {
                            sb.insert(0, context.getResources().getString(R.string.TriangleDown));
                        } else if (color == SkinUtility.getColor(SkinKey.ColorUp)) {
                            sb.insert(0, context.getResources().getString(R.string.TriangleUp));
                        } else {
                            sb.insert(0, context.getResources().getString(R.string.Circle));
                        }
                        columnShowValue = sb.toString();
                    }
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                if (textPaint == null || CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                    // Landscape fractions take the sign mark as their minus symbol; in the new
                    // show mode that mark is empty.
                    drawFraction_land(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align,
                            dieYMark);
                } else {
                    drawFraction_land(canvas, columnShowValue, item, startX, startY, width, height, fontSize, textPaint, align, dieYMark);
                }
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }

        } else if (columnKey.equals("UPDN_PRICE_LAND") || columnKey.equals("ODD_INTRA_UPDN_PRICE_LAND")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            String dieYMark = "";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_UPDN_PRICE_LAND"))
                        columnValue = item.oddIntraUpDnFlag;
                    else
                        columnValue = item.upDnFlag;
                }
                if (columnValue == null || columnValue.equals("=") || columnValue.equals("!")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(Color.YELLOW);
                    }
                } else {
                    // The color here follows the flag value passed in, not item.upDnFlag as in the
                    // grid variant.
                    int color = Color.WHITE;
                    if (columnValue.equals("+") || columnValue.equals("*"))
                        color = Color.RED;
                    else if (columnValue.equals("-") || columnValue.equals("/"))
                        color = Color.GREEN;
                    else if (columnValue.equals("="))
                        color = Color.YELLOW;
                    DrawTextUtility.textPaint.setColor(color);
                    if (columnValue.equals("+") || columnValue.equals("*")) {
                        dieYMark = "+";
                    } else if (columnValue.equals("-") || columnValue.equals("/")) {
                        dieYMark = "-";
                    }
                    if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                        dieYMark = "";
                    }
                    // The odd-lot landscape value never carries a sign, in any show mode.
                    if (columnKey.equals("ODD_INTRA_UPDN_PRICE_LAND")) {
                        columnShowValue = "" + FinanceFormat.formatPrice(item.marketType, item.oddIntraUpDnPrice);
                        dieYMark = "";
                    } else {
                        columnShowValue = dieYMark + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
                    }
                    if (showTriangle) {
                        StringBuilder sb = new StringBuilder(columnShowValue);
                        if (color == SkinUtility.getColor(SkinKey.ColorDown)) {
                            sb.insert(0, context.getResources().getString(R.string.TriangleDown));
                        } else if (color == SkinUtility.getColor(SkinKey.ColorUp)) {
                            sb.insert(0, context.getResources().getString(R.string.TriangleUp));
                        } else {
                            sb.insert(0, context.getResources().getString(R.string.Circle));
                        }
                        columnShowValue = sb.toString();
                    }
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                if (textPaint == null || CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                    drawFraction_land(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align,
                            dieYMark);
                } else {
                    drawFraction_land(canvas, columnShowValue, item, startX, startY, width, height, fontSize, textPaint, align, dieYMark);
                }
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("RANGE") || columnKey.equals("ODD_INTRA_RANGE")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_RANGE"))
                        columnValue = item.oddIntraRange;
                    else
                        columnValue = item.range;
                }
                // Only null and "0" hide the range; the value is drawn as given, without
                // formatting.
                if (columnValue == null || columnValue.equals("0")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else {
                    if (columnKey.equals("ODD_INTRA_RANGE")) {
                        DrawTextUtility.textPaint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
                    } else {
                        DrawTextUtility.textPaint.setColor(getFinanceColor(item.yClose, item.deal));
                    }
                    // Example: "1.23" becomes "(1.23)".
                    if (isRangeWithParentheses) {
                        StringBuilder sb = new StringBuilder(columnValue);
                        sb.insert(0, "(").insert(sb.toString().length(), ")");
                        columnShowValue = sb.toString();
                    } else {
                        columnShowValue = columnValue;
                    }
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("FLAP") || columnKey.equals("ODD_INTRA_FLAP")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_FLAP"))
                        columnValue = item.oddIntraFlap;
                    else
                        columnValue = item.flap;
                }
                if (columnValue == null || columnValue.equals("0")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else {
                    // The value is shown as given, and its color does not depend on the value.
                    columnShowValue = columnValue;
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("VOLUME") || columnKey.equals("ODD_INTRA_VOLUME")) {
            // Volume defaults to A08 on Z04. For the odd-lot key the color is colors[0] when
            // colors is given, else a fixed constant; for "ZZ" items a null value is read from
            // item.buy instead of item.volume.
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else if (columnKey.equals("ODD_INTRA_VOLUME") && colors != null) {
                    DrawTextUtility.textPaint.setColor(colors[0]);
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_VOLUME")) {
                        if (colors != null) {
                            DrawTextUtility.textPaint.setColor(colors[0]);
                        } else {
                            // default 黃色
                            DrawTextUtility.textPaint.setColor(-18944);
                        }
                        columnValue = item.oddIntraVolume;
                    } else {
                        if (item.type != null && item.type.equals("ZZ")) {
                            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                            columnValue = item.buy;
                        } else {
                            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                            columnValue = item.volume;
                        }

                    }
                }
                if (columnValue == null || columnValue.equals("0")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else {
                    // formatVolume also turns "--" and empty input into "--".
                    columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("BUY")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    columnValue = item.buy;
                }
                // Empty values and "ZZ" items show "--". Otherwise limit prices get Z01/Z02
                // backgrounds, other prices the finance color, and formatPriceCheckMarketPrice
                // formats with the "buy" side; a 市價 result is drawn in Z06 over Z04.
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else if (item.type != null && item.type.equals("ZZ")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                } else {
                    if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    } else {
                        DrawTextUtility.textPaint.setColor(getFinanceColor(item.yClose, columnValue));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }

                    columnShowValue = FinanceFormat.formatPriceCheckMarketPrice(item, columnValue, "buy");

                    if (columnShowValue.equals("市價")) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("SELL")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    columnValue = item.sell;
                }
                // Same rules as BUY with item.sell and the "sell" side.
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else if (item.type != null && item.type.equals("ZZ")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                } else {
                    if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    } else {
                        DrawTextUtility.textPaint.setColor(getFinanceColor(item.yClose, columnValue));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                    columnShowValue = FinanceFormat.formatPriceCheckMarketPrice(item, columnValue, "sell");

                    if (columnShowValue.equals("市價")) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("OPEN") || columnKey.equals("ODD_INTRA_OPEN")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_OPEN"))
                        columnValue = item.oddIntraOpen;
                    else
                        columnValue = item.open;
                }
                // OPEN has no "ZZ" rule; the background stays Z04 unless a limit price matches.
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else {
                    if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    } else {
                        if (item.yClose != null && columnValue != null) {
                            int color = getFinanceColor(item.yClose, columnValue);
                            DrawTextUtility.textPaint.setColor(color);
                        } else {
                            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                        }
                    }
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("YCLOSE")) {
            // The starting color is A02 in multiple-window mode and A08 otherwise. The value is
            // formatted once to test for "0" or "--", and the formatted string is formatted again
            // for display.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
            } else {
                DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
            }
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    columnValue = item.yClose;
                }
                columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                if (columnShowValue == null || columnShowValue.equals("0") || columnShowValue.equals("--")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else {
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnShowValue);
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("YCLOSE_2")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04)); // 設定背景色
            String columnShowValue = "--"; // 待顯示的字串預設為--
            if (item == null) {
                DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
            } else {
                if (columnValue == null) {
                    columnValue = item.yClose;
                }
                columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                // YCLOSE_2 always uses A02, whatever the value.
                DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A02));

                if (columnShowValue == null || columnShowValue.equals("0") || columnShowValue.equals("--")) {
                    columnShowValue = "--";
                } else {
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnShowValue);
                }

            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("HI") || columnKey.equals("ODD_INTRA_HI")) {
            // HI and LOW follow the OPEN rules with hi/low, or their odd-lot fields.
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_HI"))
                        columnValue = item.oddIntraHi;
                    else
                        columnValue = item.hi;
                }
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else {
                    if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    } else {
                        if (item.yClose != null && columnValue != null) {
                            int color = getFinanceColor(item.yClose, columnValue);
                            DrawTextUtility.textPaint.setColor(color);
                        } else {
                            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                        }
                    }
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("LOW") || columnKey.equals("ODD_INTRA_LOW")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_LOW"))
                        columnValue = item.oddIntraLow;
                    else
                        columnValue = item.low;
                }
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    columnShowValue = "--";
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                } else {
                    if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    } else {
                        if (item.yClose != null && columnValue != null) {
                            int color = getFinanceColor(item.yClose, columnValue);
                            DrawTextUtility.textPaint.setColor(color);
                        } else {
                            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                        }
                    }
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                }
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("DATE") || columnKey.equals("ODD_INTRA_DATE")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

            String columnShowValue = "--";
            // With no value, the time is built from the item's hour, minute and second (the
            // odd-lot fields for the odd key), each defaulting to "00", so a null item shows
            // "00:00:00". A given value is shown as is, since columnShowValue is non-null at that
            // point.
            if (columnValue == null) {
                if (columnKey.equals("ODD_INTRA_DATE")) {
                    String hour = item == null ? null : item.oddIntraHour;
                    String minute = item == null ? null : item.oddIntraMinute;
                    String second = item == null ? null : item.oddIntraSecond;
                    if (hour == null)
                        hour = "00";
                    if (minute == null)
                        minute = "00";
                    if (second == null)
                        second = "00";
                    columnShowValue = hour + ":" + minute + ":" + second;
                } else {
                    String hour = item == null ? null : item.hour;
                    String minute = item == null ? null : item.minute;
                    String second = item == null ? null : item.second;
                    if (hour == null)
                        hour = "00";
                    if (minute == null)
                        minute = "00";
                    if (second == null)
                        second = "00";
                    columnShowValue = hour + ":" + minute + ":" + second;
                }
            } else if (columnShowValue != null) {
                columnShowValue = columnValue;
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (textPaint == null) {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            } else {
                // A caller paint gets fontSize before drawing, so a size left on it by an earlier
                // cell is replaced.
                textPaint.setTextSize(fontSize);
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, textPaint);
            }

        } else if (columnKey.equals("CB_VOLUME")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    // CB and CS volumes read cBVolume and cSVolume and are drawn in A08, or Z06
                    // with no item in multiple-window mode.
                    columnValue = item.cBVolume;
                }
                columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);

            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("CS_VOLUME")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
            String columnShowValue = "--";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                if (columnValue == null) {
                    columnValue = item.cSVolume;
                }
                columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("STARTDAY") || columnKey.equals("ODD_INTRA_STARTDAY")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

            String columnShowValue = "";
            if (item == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                columnShowValue = "--";
            } else {
                // For the odd-lot key, status bit 0x100 overrides the ioDishFlag color, and the
                // status string must parse as a long. Otherwise ioDishFlag "0" gives green, "1"
                // red, other values A08 and null Z06; a missing, "0" or "--" volume then resets
                // the color to A08.
                if (columnKey.equals("ODD_INTRA_STARTDAY") && item.oddIntraProductStatus != null
                        && (Long.valueOf(item.oddIntraProductStatus) & 0x100) > 0) {
                    // 零股產品狀態含 0x100 時以淺灰色顯示
                    DrawTextUtility.textPaint.setColor(0xFFE1E1E1);
                } else {
                    String ioDishFlag;
                    if (columnKey.equals("ODD_INTRA_STARTDAY"))
                        ioDishFlag = item.oddIntraIoDishFlag;
                    else
                        ioDishFlag = item.ioDishFlag;
                    if (ioDishFlag == null) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else if (ioDishFlag.equals("0")) {
                        DrawTextUtility.textPaint.setColor(Color.GREEN);
                    } else if (ioDishFlag.equals("1")) {
                        DrawTextUtility.textPaint.setColor(Color.RED);
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                }
                if (columnValue == null) {
                    if (columnKey.equals("ODD_INTRA_STARTDAY"))
                        columnValue = item.oddIntraStartDay;
                    else
                        columnValue = item.startDay;
                }
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("ADV_PRICE") || columnKey.equals("ODD_INTRA_ADV_PRICE")) {
            String columnShowValue = "--";
            // calAdveragePrice runs on the item before advDeal or oddIntraAdvDeal is read, so item
            // must be non-null on this path. The value is drawn as given, without formatPrice and
            // without a background.
            STKItemUtility.calAdveragePrice(item);
            if (columnValue == null) {
                if (columnKey.equals("ODD_INTRA_ADV_PRICE"))
                    columnValue = item.oddIntraAdvDeal;
                else
                    columnValue = item.advDeal;
            }
            if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                columnShowValue = "--";
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
            } else {
                int color = FinanceFormat.getFinanceColor(item.yClose, columnValue);
                DrawTextUtility.textPaint.setColor(color);
                columnShowValue = columnValue;
            }
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("RECKON")) {
            // RECKON also runs calAdveragePrice first and draws item.reckon in Z06.
            STKItemUtility.calAdveragePrice(item);
            String columnShowValue = "--";
            if (columnValue == null) {
                columnValue = item.reckon;
            }
            if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                columnShowValue = "--";
            } else {
                columnShowValue = columnValue;
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("NOFFSET")) {
            String columnShowValue = "--";
            // NOFFSET shows a white "--" when empty and a yellow value otherwise.
            if (columnValue == null)
                columnValue = item.nOffset;
            if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {

                columnShowValue = "--";
                DrawTextUtility.textPaint.setColor(Color.WHITE);
            } else {
                columnShowValue = columnValue;
                DrawTextUtility.textPaint.setColor(Color.YELLOW);
            }
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("INSIDE") || columnKey.equals("ODD_INTRA_INSIDE")) {
            // Inside volume is drawn green and outside volume red unless empty; formatVolume still
            // runs on empty values and yields "--".
            if (columnValue == null) {
                if (columnKey.equals("ODD_INTRA_INSIDE"))
                    columnValue = item.oddIntraInsideVolume;
                else
                    columnValue = item.insideVolume;
            }
            if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            } else {
                DrawTextUtility.textPaint.setColor(Color.GREEN);
            }
            String insideVolume = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            drawNormal(canvas, insideVolume, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("OUTSIDE") || columnKey.equals("ODD_INTRA_OUTSIDE")) {
            if (columnValue == null) {
                if (columnKey.equals("ODD_INTRA_OUTSIDE"))
                    columnValue = item.oddIntraOutsideVolume;
                else
                    columnValue = item.outsideVolume;
            }
            if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            } else {
                DrawTextUtility.textPaint.setColor(Color.RED);
            }
            String outsideVolume = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            drawNormal(canvas, outsideVolume, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("NAME")) {
            // Name color: Z06 by default, A16 for market "05". The classes and productStatus
            // overrides apply only when infoType is "Portfolio". A caller paint that is currently
            // yellow stays yellow.
            int color = SkinUtility.getColor(SkinKey.Z06);
            if (item != null) {
                if (item.marketType != null) {
                    if (item.marketType.equals("05")) {
                        color = SkinUtility.getColor(SkinKey.A16);
                    } else if (item.marketType.equals("04")) {
                        color = SkinUtility.getColor(SkinKey.Z06);
                    }
                }
                if (infoType != null && infoType.equals("Portfolio")) {
                    if (item.classes != null && !item.classes.equals("0")) {
                        color = Color.RED;
                    } else if (item.productStatus != null && item.productStatus.length() > 0) {
                        try {
                            long pS = Long.parseLong(item.productStatus);
                            if ((pS & 0x20) > 0) {
                                color = Color.RED;
                            } else if ((pS & 0x40) > 0) {
                                color = Color.RED;
                            } else if ((pS & 0x400) > 0) {
                                color = CommonInfo.isNewLaw ? Color.WHITE : Color.YELLOW;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (textPaint != null) {
                if (textPaint.getColor() != Color.YELLOW)
                    textPaint.setColor(color);
            } else {
                DrawTextUtility.textPaint.setColor(color);
            }
            if (item != null) {
                // Two-line names (item.name2 present and isNameTwoLine false) are fitted on the
                // shared paint. Each line of 4 or fewer characters is measured as four CJK sample
                // characters, so short names get one size; the wider line must fit the width and
                // the two heights together must fit the height.
                if (item.name2 != null && !isNameTwoLine) {
                    float size = fontSize;
                    DrawTextUtility.textPaint.setTextSize(size);
                    int nameWidth1 = 0, nameWidth2 = 0;
                    // 名稱不足四字時以四個全形字估算寬度
                    if (item.name2[0].length() > 4) {
                        DrawTextUtility.textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
                    } else {
                        DrawTextUtility.textPaint.getTextBounds("難難難難", 0, 4, rect);
                    }
                    nameWidth1 = rect.width();
                    int nameHeight = rect.height();
                    if (item.name2[1].length() > 4)
                        DrawTextUtility.textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);
                    else
                        DrawTextUtility.textPaint.getTextBounds("難難難難", 0, 4, rect);
                    nameWidth2 = rect.width();
                    if (nameWidth2 > nameWidth1)
                        nameWidth1 = rect.width();
                    nameHeight = nameHeight + rect.height();

                    // Shrinks by 1 per step, re-measuring both lines from scratch.
                    while ((nameWidth1 > width) || (nameHeight > height)) {
                        size = size - 1;
                        DrawTextUtility.textPaint.setTextSize(size);
                        nameWidth1 = 0;
                        nameWidth2 = 0;
                        if (item.name2[0].length() > 4)
                            DrawTextUtility.textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
                        else
                            DrawTextUtility.textPaint.getTextBounds("難難難難", 0, 4, rect);
                        nameWidth1 = rect.width();
                        nameHeight = rect.height();
                        if (item.name2[1].length() > 4)
                            DrawTextUtility.textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);
                        else
                            DrawTextUtility.textPaint.getTextBounds("難難難難", 0, 4, rect);
                        nameWidth2 = rect.width();
                        if (nameWidth2 > nameWidth1)
                            nameWidth1 = rect.width();
                        nameHeight = nameHeight + rect.height();
                    }

                    // Exact Gravity.LEFT/RIGHT comparisons, anything else centers. Line one is
                    // centered on a quarter of the height and line two on three quarters, each by
                    // its own bounds; line two moves down 2 px in multiple-window mode with a
                    // single column. A caller paint gets the fitted size, but line two's bounds
                    // are always measured with the shared paint.
                    if (align == Gravity.LEFT) {
                        if (textPaint == null) {
                            DrawTextUtility.textPaint.setTextAlign(Align.LEFT);
                            DrawTextUtility.textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
                            canvas.drawText(item.name2[0], startX, startY + height / 4 + rect.height() / 2 - rect.bottom,
                                    DrawTextUtility.textPaint);
                        } else {
                            textPaint.setTextSize(size);
                            textPaint.setTextAlign(Align.LEFT);
                            textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
                            canvas.drawText(item.name2[0], startX, startY + height / 4 + rect.height() / 2 - rect.bottom, textPaint);
                        }

                        DrawTextUtility.textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);
                        if ((CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) && !CommonInfo.isMultipleColumn) {
                            if (textPaint == null) {
                                canvas.drawText(item.name2[1], startX, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2,
                                        DrawTextUtility.textPaint);
                            } else {
                                canvas.drawText(item.name2[1], startX, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2, textPaint);
                            }
                        } else {
                            if (textPaint == null) {
                                canvas.drawText(item.name2[1], startX, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                        DrawTextUtility.textPaint);
                            } else {
                                canvas.drawText(item.name2[1], startX, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom, textPaint);
                            }
                        }
                    } else if (align == Gravity.RIGHT) {

                        if (textPaint == null) {
                            DrawTextUtility.textPaint.setTextAlign(Align.RIGHT);
                            DrawTextUtility.textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
                            canvas.drawText(item.name2[0], startX + width, startY + height / 4 + rect.height() / 2 - rect.bottom,
                                    DrawTextUtility.textPaint);
                        } else {
                            textPaint.setTextSize(size);
                            textPaint.setTextAlign(Align.RIGHT);
                            textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
                            canvas.drawText(item.name2[0], startX + width, startY + height / 4 + rect.height() / 2 - rect.bottom, textPaint);
                        }
                        DrawTextUtility.textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);
                        if ((CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) && !CommonInfo.isMultipleColumn) {
                            if (textPaint == null) {
                                canvas.drawText(item.name2[1], startX + width, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2,
                                        DrawTextUtility.textPaint);
                            } else {
                                canvas.drawText(item.name2[1], startX + width, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2,
                                        textPaint);
                            }
                        } else {
                            if (textPaint == null) {
                                canvas.drawText(item.name2[1], startX + width, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                        DrawTextUtility.textPaint);
                            } else {
                                canvas.drawText(item.name2[1], startX + width, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                        textPaint);
                            }
                        }
                    } else {

                        if (textPaint == null) {
                            DrawTextUtility.textPaint.setTextAlign(Align.CENTER);
                            DrawTextUtility.textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
                            canvas.drawText(item.name2[0], startX + width / 2, startY + height / 4 + rect.height() / 2 - rect.bottom,
                                    DrawTextUtility.textPaint);
                        } else {
                            textPaint.setTextSize(size);
                            textPaint.setTextAlign(Align.CENTER);
                            textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
                            canvas.drawText(item.name2[0], startX + width / 2, startY + height / 4 + rect.height() / 2 - rect.bottom,
                                    textPaint);
                        }

                        DrawTextUtility.textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);
                        if ((CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) && !CommonInfo.isMultipleColumn) {

                            if (textPaint == null) {
                                canvas.drawText(item.name2[1], startX + width / 2, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom
                                        + 2, DrawTextUtility.textPaint);
                            } else {
                                canvas.drawText(item.name2[1], startX + width / 2, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom
                                        + 2, textPaint);
                            }
                        } else {
                            if (textPaint == null) {
                                canvas.drawText(item.name2[1], startX + width / 2, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                        DrawTextUtility.textPaint);
                            } else {
                                canvas.drawText(item.name2[1], startX + width / 2, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                        textPaint);
                            }
                        }
                    }
                } else {
                    // Single-line names fall back to the code when there is no name. An item with
                    // an error shrinks the text to its own bounds. Otherwise the shared paint fits
                    // names of four or fewer characters as four CJK characters, so all short names
                    // get one size, while a caller paint still fits the text's own bounds.
                    String columnShowValue = item.name == null ? item.code : item.name;
                    if (item.error != null) {
                        if (textPaint != null) {
                            textPaint.setTextSize(fontSize);
                            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, textPaint);
                        } else {
                            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
                        }
                    } else {
                        if (textPaint != null) {
                            textPaint.setTextSize(fontSize);
                            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, textPaint, true);
                        } else {
                            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint,
                                    true, true);
                        }
                    }
                }
            }
        } else if (columnKey.equals("SIMPLE_VOLUME")) {
            // SIMPLE_VOLUME and TOTAL_VOLUME format the given value and need a non-null item;
            // TOTAL_VOLUME wraps it in parentheses in the new mode or in NewStockDetailMode.
            String columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            if (textPaint == null) {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, textPaint);
            }
        } else if (columnKey.equals("TOTAL_VOLUME")) {
            String columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || CommonInfo.NewStockDetailMode) {
                columnShowValue = String.format("(%s)", columnShowValue);
            }
            if (textPaint == null) {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, textPaint);
            }
        } else if (columnKey.equals("DESCRIPTION")) {
            // DESCRIPTION draws a comma-separated list in which colors[i] colors item i; items
            // beyond the shorter of the two lists are not drawn. Nothing is drawn when colors is
            // null.
            if (colors != null) {
                float textSize = fontSize;
                String colorsStr[] = columnValue.split(",");

                // One size is fitted for the whole string, commas included. calculateSize uses its
                // own Paint if textPaint is null, and a new Paint is made right after for drawing.
                textSize = calculateSize(columnValue, textPaint, (int) width, (int) height, fontSize);
                if (textPaint == null)
                    textPaint = new Paint();
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Align.LEFT);
                textPaint.getTextBounds(columnValue, 0, columnValue.length(), rect);
                int tmpHeight = rect.height();

                // The start x uses the whole string's width: the left edge, endX minus the width,
                // or centered.
                float sX;
                if (align == Gravity.LEFT) {
                    sX = startX;
                } else if (align == Gravity.RIGHT) {
                    sX = endX - rect.width();
                } else {
                    sX = (startX + endX) / 2 - rect.width() / 2;
                }

                int tmpColorsLength = colorsStr != null ? colorsStr.length : 0;
                int tmpLength = Math.min(tmpColorsLength, colors.length);
                for (int i = 0; i < tmpLength; i++) {
                    textPaint.setColor(colors[i]);
                    textPaint.setTextSize(textSize);
                    textPaint.getTextBounds(colorsStr[i], 0, colorsStr[i].length(), rect);
                    // Each item is drawn left-aligned at sX in a box exactly its width, using the
                    // bounds just measured in rect; sX then moves by its width plus a tenth of the
                    // size.
                    drawNormal(canvas, colorsStr[i], sX, startY, rect.width(), height, textSize, Gravity.LEFT, textPaint, false);
                    sX = sX + rect.width();

                    sX = sX + textSize / 10;
                    // Between items a Z06 comma is drawn after one more width-plus-gap step and
                    // followed by another, so at size 20 (gap 2) with a 4 px comma the next item
                    // starts 2 + 6 + 6 = 14 px after the previous one ends. The comma's height
                    // uses the whole string's bounds.
                    if (i < colorsStr.length - 1) {
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        textPaint.setTextSize(textSize);
                        textPaint.setTextAlign(Align.LEFT);
                        textPaint.getTextBounds(",", 0, 1, rect);
                        sX = sX + rect.width() + textSize / 10;
                        canvas.drawText(",", sX, startY + height / 2 + tmpHeight / 2 - rect.bottom, textPaint);
                        sX = sX + rect.width() + textSize / 10;
                    }

                }
            }
        } else if (columnKey.equals("UPDN_PRICE_RANGE")) {
            // The first part is the change with a sign from upDnFlag and the second the range in
            // parentheses; both use the finance color of deal against yClose.
            String[] columnShowValue = new String[2];
            String dieYMark = "";
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            if (item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!")) {

                int color = getFinanceColor(item.yClose, item.deal);

                DrawTextUtility.textPaint.setColor(color);

                if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                    dieYMark = "+";
                } else if (item.upDnFlag.equals("-") || item.upDnFlag.equals("/")) {
                    dieYMark = "-";
                }
                columnShowValue[0] = FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
            } else {
                dieYMark = "";
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                columnShowValue[0] = "--";
            }

            // With a range the second part is "(range)"; with a change but no range it is
            // "(0.00%)"; with no change it is "(--%)".
            if (item != null && item.range != null && !item.range.equals("0")) {
                columnShowValue[1] = String.format("(%s)", item.range);
                if (textPaint == null) {
                    DrawTextUtility.textPaint.setColor(getFinanceColor(item.yClose, item.deal));
                } else {
                    textPaint.setColor(getFinanceColor(item.yClose, item.deal));
                }
            } else if (item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!")) {
                columnShowValue[1] = "(0.00%)";
            } else {
                columnShowValue[1] = "(--%)";
            }
            DrawTextUtility.textPaint.setTextSize(fontSize);
            int upDnWidth;
            int rangeWidth;
            int upDnTextHeight;
            int rangeTextHeight;
            // In fraction mode the change is measured through calculateFractionSize as whole part
            // plus stacked fraction, with the sign as prefix.
            if (CommonUtility.isShowFraction(context, item)) {
                calculateFractionSize(columnShowValue[0], item, fontSize, DrawTextUtility.textPaint, fractionRect, dieYMark);
                DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                upDnWidth = fractionRect.width;
                rangeWidth = rect.width();
                upDnTextHeight = fractionRect.height;
                rangeTextHeight = rect.height();
            } else {
                DrawTextUtility.textPaint.getTextBounds(dieYMark + columnShowValue[0], 0, (dieYMark + columnShowValue[0]).length(), rect);
                upDnWidth = rect.width();
                upDnTextHeight = rect.height();
                DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                rangeWidth = rect.width();
                rangeTextHeight = rect.height();
            }

            float size = fontSize;
            // 逐步縮小字體直到漲跌與幅度能放入欄寬
            while (true) {
                // The gap is a tenth of the current size. Once both parts fit side by side and the
                // change fits the height, they are drawn left-aligned from startX and the loop
                // ends; otherwise the size drops by 1 and both are re-measured. Example: size 20,
                // widths 60 and 50, cell 110 → 60 + 50 + 2 = 112, too wide, so 19 is tried.
                float gap = size / 10;
                float totalWidth = upDnWidth + rangeWidth + gap;
                if (!(totalWidth > width) && !(upDnTextHeight > height)) {
                    if (CommonUtility.isShowFraction(context, item)) {
                        drawFraction(canvas, columnShowValue[0], item, startX, startY, upDnWidth, rangeTextHeight, size,
                                DrawTextUtility.textPaint, Gravity.LEFT, dieYMark);
                        // The range box starts one gap after the change's measured width. With
                        // checkIfOverflow false these draws reuse the bounds in rect, which at
                        // this point belong to the range text.
                        drawNormal(canvas, columnShowValue[1], startX + upDnWidth + gap, startY, rangeWidth, rangeTextHeight, size, Gravity.LEFT,
                                DrawTextUtility.textPaint, false);
                    } else {
                        drawNormal(canvas, dieYMark + columnShowValue[0], startX, startY, upDnWidth, height, size, Gravity.LEFT,
                                DrawTextUtility.textPaint, false);
                        drawNormal(canvas, columnShowValue[1], startX + upDnWidth + gap, startY, rangeWidth, height, size, Gravity.LEFT,
                                DrawTextUtility.textPaint, false);
                    }
                    // Records the total width drawn in the public static tmpWidth.
                    tmpWidth = (int) totalWidth;
                    break;
                }
                size -= 1;
                DrawTextUtility.textPaint.setTextSize(size);
                if (CommonUtility.isShowFraction(context, item)) {
                    calculateFractionSize(columnShowValue[0], item, size, DrawTextUtility.textPaint, fractionRect, dieYMark);
                    DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                    upDnWidth = fractionRect.width;
                    rangeWidth = rect.width();
                    upDnTextHeight = fractionRect.height;
                    rangeTextHeight = rect.height();
                } else {
                    DrawTextUtility.textPaint.getTextBounds(dieYMark + columnShowValue[0], 0, (dieYMark + columnShowValue[0]).length(),
                            rect);
                    upDnWidth = rect.width();
                    upDnTextHeight = rect.height();
                    DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                    rangeWidth = rect.width();
                    rangeTextHeight = rect.height();
                }
            }
        } else if (columnKey.equals("ODD_INTRA_UPDN_PRICE_RANGE")) {
            // Odd-lot variant: no sign mark, and the values come from the oddIntra fields.
            String[] columnShowValue = new String[2];
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            if (item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=") && !item.oddIntraUpDnFlag.equals("!")) {

                int color = getFinanceColor(item.yClose, item.oddIntraDeal);
                DrawTextUtility.textPaint.setColor(color);

                columnShowValue[0] = FinanceFormat.formatPrice(item.marketType, item.oddIntraUpDnPrice);
            } else {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                columnShowValue[0] = "--";
            }

            if (item != null && item.oddIntraRange != null && !item.oddIntraRange.equals("0")) {
                columnShowValue[1] = String.format("(%s)", item.oddIntraRange);
                if (textPaint == null) {
                    DrawTextUtility.textPaint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
                } else {
                    textPaint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
                }
            } else if (item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=") && !item.oddIntraUpDnFlag.equals("!")) {
                columnShowValue[1] = "(0.00%)";
            } else {
                columnShowValue[1] = "(--%)";
            }
            DrawTextUtility.textPaint.setTextSize(fontSize);
            int upDnWidth;
            int rangeWidth;
            int upDnTextHeight;
            int rangeTextHeight;
            if (CommonUtility.isShowFraction(context, item)) {
                calculateFractionSize(columnShowValue[0], item, fontSize, DrawTextUtility.textPaint, fractionRect, "");
                DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                upDnWidth = fractionRect.width;
                rangeWidth = rect.width();
                upDnTextHeight = fractionRect.height;
                rangeTextHeight = rect.height();
            } else {
                DrawTextUtility.textPaint.getTextBounds("" + columnShowValue[0], 0, ("" + (columnShowValue[0])).length(), rect);
                upDnWidth = rect.width();
                upDnTextHeight = rect.height();
                DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                rangeWidth = rect.width();
                rangeTextHeight = rect.height();
            }

            float size = fontSize;
            // 逐步縮小字體直到漲跌與幅度能放入欄寬
            while (true) {
                float gap = size / 10;
                float totalWidth = upDnWidth + rangeWidth + gap;
                if (!(totalWidth > width) && !(upDnTextHeight > height)) {
                    if (CommonUtility.isShowFraction(context, item)) {
                        drawFraction(canvas, columnShowValue[0], item, startX, startY, upDnWidth, rangeTextHeight, size,
                                DrawTextUtility.textPaint, Gravity.LEFT, "");
                        drawNormal(canvas, columnShowValue[1], startX + upDnWidth + gap, startY, rangeWidth, rangeTextHeight, size, Gravity.LEFT,
                                DrawTextUtility.textPaint, false);
                    } else {
                        // Right alignment anchors the pair to the cell's right edge: the change
                        // starts at right − changeWidth − rangeWidth, and the range one gap after
                        // right − rangeWidth.
                        if (align == Gravity.RIGHT) {
                            float rightEdge = startX + width;
                            drawNormal(canvas, "" + columnShowValue[0], rightEdge - upDnWidth - rangeWidth, startY, upDnWidth, height, size,
                                    Gravity.LEFT, DrawTextUtility.textPaint, false);
                            drawNormal(canvas, columnShowValue[1], rightEdge - rangeWidth + gap, startY, rangeWidth, height, size, Gravity.LEFT,
                                    DrawTextUtility.textPaint, false);
                        } else {
                            drawNormal(canvas, "" + columnShowValue[0], startX, startY, upDnWidth, height, size, Gravity.LEFT,
                                    DrawTextUtility.textPaint, false);
                            drawNormal(canvas, columnShowValue[1], startX + upDnWidth + gap, startY, rangeWidth, height, size, Gravity.LEFT,
                                    DrawTextUtility.textPaint, false);
                        }
                    }
                    tmpWidth = (int) totalWidth;
                    break;
                }
                size -= 1;
                DrawTextUtility.textPaint.setTextSize(size);
                if (CommonUtility.isShowFraction(context, item)) {
                    calculateFractionSize(columnShowValue[0], item, size, DrawTextUtility.textPaint, fractionRect, "");
                    DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                    upDnWidth = fractionRect.width;
                    rangeWidth = rect.width();
                    upDnTextHeight = fractionRect.height;
                    rangeTextHeight = rect.height();
                } else {
                    DrawTextUtility.textPaint.getTextBounds("" + columnShowValue[0], 0, ("" + (columnShowValue[0])).length(), rect);
                    upDnWidth = rect.width();
                    upDnTextHeight = rect.height();
                    DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                    rangeWidth = rect.width();
                    rangeTextHeight = rect.height();
                }
            }
        } else if (columnKey.equals("TRIANGLE_AND_UPDN_PRICE")) {
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            // The triangle prefix depends on upDnFlag. A non-empty triangle makes the string
            // non-numeric, so drawFraction draws it as plain text.
            String triangle = "";
            if (item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!")) {
                int color = getFinanceColor(item.yClose, item.deal);
                DrawTextUtility.textPaint.setColor(color);
                if (item.upDnFlag.equals("+") || item.upDnFlag.equals("*")) {
                    triangle = "▲";
                } else if (item.upDnFlag.equals("-") || item.upDnFlag.equals("/")) {
                    triangle = "▼";
                }
                columnShowValue = triangle + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
            } else {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                columnShowValue = "--";
            }
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align, triangle);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }

        } else if (columnKey.equals("SIMPLE_PRICE")) {
            // Without a caller paint the price is colored (limit prices, "ZZ", finance color) and
            // the background is filled; with one, only the formatted price is drawn. item must be
            // non-null.
            if (textPaint == null) {
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                } else {
                    if (item.type != null && item.type.equals("ZZ")) {
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    } else if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    } else {
                        DrawTextUtility.textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, columnValue));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                }
                canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
                String prc = FinanceFormat.formatPrice(item.marketType, columnValue);
                if (CommonUtility.isShowFraction(context, item)) {
                    drawFraction(canvas, prc, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
                } else {
                    drawNormal(canvas, prc, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
                }
            } else {
                String prc = FinanceFormat.formatPrice(item.marketType, columnValue);
                if (CommonUtility.isShowFraction(context, item)) {
                    drawFraction(canvas, prc, item, startX, startY, width, height, fontSize, textPaint, align);
                } else {
                    drawNormal(canvas, prc, startX, startY, width, height, fontSize, align, textPaint);
                }
            }
        } else if (columnKey.equals("RANGESIMPLE")) {
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            // The rounded box behind each *SIMPLE value takes its color from
            // getFinanceBackgroundColor(yClose, deal) when there is a real deal; otherwise it gets
            // 0xFF0B0E0F, the same value that method returns when the two are equal.
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.range;
                }
                if (columnValue == null || columnValue.equals("0")) {
                    columnShowValue = "--";
                } else {
                    columnShowValue = columnValue;
                }
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            // The rounded box is inset 10 px top and bottom with 4 px corners. The full-cell
            // bgPaint rectangle is drawn after it and covers it wherever bgPaint is not
            // transparent.
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("FLAPSIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.flap;
                }
                if (columnValue == null || columnValue.equals("0")) {
                    columnShowValue = "--";
                } else {
                    columnShowValue = columnValue;
                }
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("VOLUMESIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    if (item.type != null && item.type.equals("ZZ")) {
                        columnValue = item.buy;
                    } else {
                        columnValue = item.volume;
                    }
                }
                if (columnValue == null || columnValue.equals("0")) {
                    columnShowValue = "--";
                } else {
                    columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
                }
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("BUYSIMPLE")) {
            // BUYSIMPLE and SELLSIMPLE draw no full-cell rectangle, so the rounded box stays
            // visible; "ZZ" items show "--".
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.buy;
                }
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    columnShowValue = "--";
                } else {
                    if (item.type != null && item.type.equals("ZZ")) {
                        columnShowValue = "--";
                    } else {
                        columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                    }
                }
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("SELLSIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.sell;
                }
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    columnShowValue = "--";
                } else {
                    if (item.type != null && item.type.equals("ZZ")) {
                        columnShowValue = "--";
                    } else {
                        columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                    }
                }
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("OPENSIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.open;
                }
                // The OPEN, YCLOSE, HI and LOW SIMPLE variants format twice like YCLOSE and draw
                // in Z06.
                columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                if (columnShowValue == null || columnShowValue.equals("0") || columnShowValue.equals("--")) {
                    columnShowValue = "--";
                } else {
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnShowValue);
                }
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("YCLOSESIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.yClose;
                }
                columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                if (columnShowValue == null || columnShowValue.equals("0") || columnShowValue.equals("--")) {
                    columnShowValue = "--";
                } else {
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnShowValue);
                }
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("HISIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.hi;
                }
                columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                if (columnShowValue == null || columnShowValue.equals("0") || columnShowValue.equals("--")) {
                    columnShowValue = "--";
                } else {
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnShowValue);
                }
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("LOWSIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.low;
                }
                columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
                if (columnShowValue == null || columnShowValue.equals("0") || columnShowValue.equals("--")) {
                    columnShowValue = "--";
                } else {
                    columnShowValue = FinanceFormat.formatPrice(item.marketType, columnShowValue);
                }
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("DATESIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }

            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

            String columnShowValue = "--";
            // Same time composition as DATE, including the "00" defaults.
            if (columnValue == null) {
                String hour = item == null ? null : item.hour;
                String minute = item == null ? null : item.minute;
                String second = item == null ? null : item.second;
                if (hour == null)
                    hour = "00";
                if (minute == null)
                    minute = "00";
                if (second == null)
                    second = "00";
                columnShowValue = hour + ":" + minute + ":" + second;
            } else if (columnShowValue != null) {
                columnShowValue = columnValue;
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("CB_VOLUMESIMPLE")) {

            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.cBVolume;
                }
                columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("CS_VOLUMESIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

            String columnShowValue = "--";
            if (item != null) {
                if (columnValue == null) {
                    columnValue = item.cSVolume;
                }
                columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("STARTDAYSIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

            String columnShowValue = "";
            if (item == null) {
                columnShowValue = "--";
            } else {
                if (columnValue == null) {
                    columnValue = item.startDay;
                }
                columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("ADV_PRICESIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            // ADV_PRICESIMPLE runs calAdveragePrice and reads item fields, so item must be
            // non-null; the value is colored by the finance color against yClose.
            STKItemUtility.calAdveragePrice(item);
            if (columnValue == null) {
                columnValue = item.advDeal;
            }
            String columnShowValue = "--";

            if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                columnShowValue = "--";
            } else {
                columnShowValue = columnValue;
            }
            if (columnShowValue == null || columnShowValue.equals("0") || columnShowValue.equals("--")) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                columnShowValue = "--";
            } else {
                DrawTextUtility.textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, columnValue));
            }
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("INSIDESIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            // INSIDESIMPLE and OUTSIDESIMPLE read item fields without a null check and format the
            // volume in Z06.
            if (columnValue == null) {
                columnValue = item.insideVolume;
            }
            String columnShowValue = formatVolume(context, columnValue, item.marketType, item.type, item.unit);
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("OUTSIDESIMPLE")) {
            if (item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--")) {
                bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
            } else {
                // 深灰色
                bgSimplePaint.setColor(0xFF0B0E0F);
            }
            DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
            String outsideVolume = "--";
            if (columnValue == null) {
                columnValue = item.outsideVolume;
            }
            outsideVolume = columnValue;
            bgSimplePaint.setStyle(Style.FILL);
            bgSimplePaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(startX, startY + 10, startX + width, startY + height - 10), 4, 4, bgSimplePaint);
            drawNormal(canvas, formatVolume(context, outsideVolume, item.marketType, item.type, item.unit), startX, startY, width, height,
                    fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("SINGLE_NAME")) {
            // With a classes other than "0" the name is red unless the status parses to ≤ 0 or has
            // bit 0x80, 0x100 or 0x200 (then Z06); bit 0x400 is not considered here. Otherwise
            // market "05" gives A16.
            int color = SkinUtility.getColor(SkinKey.Z06);
            if (item != null) {
                if (item.classes != null && !item.classes.equals("0")) {
                    color = Color.RED;
                    if (item.productStatus != null && !item.productStatus.equals("")) {
                        long pS = 0;
                        try {
                            pS = Long.parseLong(item.productStatus);
                        } catch (Exception e) {
                            pS = 0;
                        }
                        if (pS <= 0 || (pS & 0x80) > 0 || (pS & 0x100) > 0 || (pS & 0x200) > 0) {
                            color = SkinUtility.getColor(SkinKey.Z06);
                        }
                    }
                } else if (item.marketType != null) {
                    if (item.marketType.equals("05")) {
                        color = SkinUtility.getColor(SkinKey.A16);
                    } else if (item.marketType.equals("04")) {
                        color = SkinUtility.getColor(SkinKey.Z06);
                    }
                }
            }
            DrawTextUtility.textPaint.setColor(color);
            if (item != null) {
                String columnShowValue = item.name == null ? item.code : item.name;
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("DEAL_ADV")) {
            // Ratio of volume to sell with two decimals, e.g. volume "300" and sell "120" give
            // "2.50"; a null or "0" sell gives "--". Both must parse as floats.
            String columnShowValue = item.sell != null && !item.sell.equals("0")
                    ? String.format("%1.2f", Float.parseFloat(item.volume) / Float.parseFloat(item.sell)) : "--";
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && columnShowValue.equals("--")) {
                DrawTextUtility.textPaint.setColor(Color.WHITE);
            } else {
                DrawTextUtility.textPaint.setColor(Color.YELLOW);
            }
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("BUY_ADV")) {
            String columnShowValue = "--";
            // calBuyAdvantageValue runs on the item before buyAdv is read; "--" is white in the
            // old mode and everything else yellow.
            STKItemUtility.calBuyAdvantageValue(item);
            if (item.buyAdv == null) {
                columnShowValue = "--";
            } else {
                columnShowValue = item.buyAdv;
            }
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && columnShowValue.equals("--")) {
                DrawTextUtility.textPaint.setColor(Color.WHITE);
            } else {
                DrawTextUtility.textPaint.setColor(Color.YELLOW);
            }
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("SELL_ADV")) {
            String columnShowValue = "--";
            STKItemUtility.calSellAdvantageValue(item);
            if (item.sellAdv == null) {
                columnShowValue = "--";
            } else {
                columnShowValue = item.sellAdv;
            }
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && columnShowValue.equals("--")) {
                DrawTextUtility.textPaint.setColor(Color.WHITE);
            } else {
                DrawTextUtility.textPaint.setColor(Color.YELLOW);
            }
            drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
        } else if (columnKey.equals("BEST_PRICE")) {
            String columnShowValue = "--";
            // BEST_PRICE needs the value passed in; it is not read from the item. The background
            // rectangle uses the edge coordinates directly.
            if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                columnShowValue = "--";
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                } else {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }
                bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
            } else {
                if (item.upPrice != null && item.upPrice.equals(columnValue)) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                } else if (item.downPrice != null && item.downPrice.equals(columnValue)) {
                    DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                } else {
                    DrawTextUtility.textPaint.setColor(getFinanceColor(item.yClose, columnValue));
                }
                columnShowValue = FinanceFormat.formatPrice(item.marketType, columnValue);
            }
            canvas.drawRect(startX, startY, endX, endY, bgPaint);
            if (CommonUtility.isShowFraction(context, item)) {
                drawFraction(canvas, columnShowValue, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            }
        } else if (columnKey.equals("NEAR_MONTH")) {
            // NEAR_MONTH and PRICE_DIFF always show "--".
            String columnShowValue = "--";
            if (textPaint == null) {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, textPaint);
            }
        } else if (columnKey.equals("PRICE_DIFF")) {
            String columnShowValue = "--";
            if (textPaint == null) {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            } else {
                drawNormal(canvas, columnShowValue, startX, startY, width, height, fontSize, align, textPaint);
            }
        } else if (columnKey.equals("NAME2")) {
            // columnValue must contain a newline: split with limit 2 yields the two lines, and any
            // further newlines stay in the second. The fit and layout match the two-line NAME
            // case.
            String columnShowValue[] = columnValue.split("\n", 2);
            float size = fontSize;
            int nameWidth1 = 0, nameWidth2 = 0;
            DrawTextUtility.textPaint.setTextSize(size);
            // 名稱不足四字時以四個全形字估算寬度
            if (columnShowValue[0].length() > 4)
                DrawTextUtility.textPaint.getTextBounds(columnShowValue[0], 0, columnShowValue[0].length(), rect);
            else
                DrawTextUtility.textPaint.getTextBounds("難難難難", 0, 4, rect);
            nameWidth1 = rect.width();
            int nameHeight = rect.height();
            if (columnShowValue[1].length() > 4)
                DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
            else
                DrawTextUtility.textPaint.getTextBounds("難難難難", 0, 4, rect);
            nameWidth2 = rect.width();
            if (nameWidth2 > nameWidth1)
                nameWidth1 = rect.width();
            nameHeight = nameHeight + rect.height();
            while ((nameWidth1 > width) || (nameHeight > height)) {
                size = size - 1;
                DrawTextUtility.textPaint.setTextSize(size);
                nameWidth1 = 0;
                nameWidth2 = 0;
                if (columnShowValue[0].length() > 4)
                    DrawTextUtility.textPaint.getTextBounds(columnShowValue[0], 0, columnShowValue[0].length(), rect);
                else
                    DrawTextUtility.textPaint.getTextBounds("難難難難", 0, 4, rect);
                nameWidth1 = rect.width();
                nameHeight = rect.height();
                if (columnShowValue[1].length() > 4)
                    DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                else
                    DrawTextUtility.textPaint.getTextBounds("難難難難", 0, 4, rect);
                nameWidth2 = rect.width();
                if (nameWidth2 > nameWidth1)
                    nameWidth1 = rect.width();
                nameHeight = nameHeight + rect.height();
            }

            if (align == Gravity.LEFT) {
                if (textPaint == null) {
                    DrawTextUtility.textPaint.setTextAlign(Align.LEFT);
                    DrawTextUtility.textPaint.getTextBounds(columnShowValue[0], 0, columnShowValue[0].length(), rect);
                    canvas.drawText(columnShowValue[0], startX, startY + height / 4 + rect.height() / 2 - rect.bottom,
                            DrawTextUtility.textPaint);
                } else {
                    textPaint.setTextSize(size);
                    textPaint.setTextAlign(Align.LEFT);
                    textPaint.getTextBounds(columnShowValue[0], 0, columnShowValue[0].length(), rect);
                    canvas.drawText(columnShowValue[0], startX, startY + height / 4 + rect.height() / 2 - rect.bottom, textPaint);
                }
                DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !CommonInfo.isMultipleColumn) {
                    if (textPaint == null) {
                        canvas.drawText(columnShowValue[1], startX, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2,
                                DrawTextUtility.textPaint);
                    } else {
                        canvas.drawText(columnShowValue[1], startX, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2, textPaint);
                    }
                } else {
                    if (textPaint == null) {
                        canvas.drawText(columnShowValue[1], startX, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                DrawTextUtility.textPaint);
                    } else {
                        canvas.drawText(columnShowValue[1], startX, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom, textPaint);
                    }
                }
            } else if (align == Gravity.RIGHT) {
                if (textPaint == null) {
                    DrawTextUtility.textPaint.setTextAlign(Align.RIGHT);
                    DrawTextUtility.textPaint.getTextBounds(columnShowValue[0], 0, columnShowValue[0].length(), rect);
                    canvas.drawText(columnShowValue[0], startX + width, startY + height / 4 + rect.height() / 2 - rect.bottom,
                            DrawTextUtility.textPaint);
                } else {
                    textPaint.setTextSize(size);
                    textPaint.setTextAlign(Align.RIGHT);
                    textPaint.getTextBounds(columnShowValue[0], 0, columnShowValue[0].length(), rect);
                    canvas.drawText(columnShowValue[0], startX + width, startY + height / 4 + rect.height() / 2 - rect.bottom, textPaint);
                }
                DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !CommonInfo.isMultipleColumn) {

                    if (textPaint == null)
                        canvas.drawText(columnShowValue[1], startX + width, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2,
                                DrawTextUtility.textPaint);
                    else
                        canvas.drawText(columnShowValue[1], startX + width, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2,
                                textPaint);
                } else {
                    if (textPaint == null)
                        canvas.drawText(columnShowValue[1], startX + width, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                DrawTextUtility.textPaint);
                    else
                        canvas.drawText(columnShowValue[1], startX + width, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                textPaint);

                }
            } else {

                if (textPaint == null) {
                    DrawTextUtility.textPaint.setTextAlign(Align.CENTER);
                    DrawTextUtility.textPaint.getTextBounds(columnShowValue[0], 0, columnShowValue[0].length(), rect);
                    canvas.drawText(columnShowValue[0], startX + width / 2, startY + height / 4 + rect.height() / 2 - rect.bottom,
                            DrawTextUtility.textPaint);
                } else {
                    textPaint.setTextSize(size);
                    textPaint.setTextAlign(Align.CENTER);
                    textPaint.getTextBounds(columnShowValue[0], 0, columnShowValue[0].length(), rect);
                    canvas.drawText(columnShowValue[0], startX + width / 2, startY + height / 4 + rect.height() / 2 - rect.bottom, textPaint);
                }

                DrawTextUtility.textPaint.getTextBounds(columnShowValue[1], 0, columnShowValue[1].length(), rect);
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !CommonInfo.isMultipleColumn) {

                    if (textPaint == null)
                        canvas.drawText(columnShowValue[1], startX + width / 2, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2,
                                DrawTextUtility.textPaint);
                    else
                        canvas.drawText(columnShowValue[1], startX + width / 2, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom + 2,
                                textPaint);
                } else {
                    if (textPaint == null)
                        canvas.drawText(columnShowValue[1], startX + width / 2, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                DrawTextUtility.textPaint);
                    else
                        canvas.drawText(columnShowValue[1], startX + width / 2, startY + 3 * height / 4 + rect.height() / 2 - rect.bottom,
                                textPaint);

                }
            }
        } else if (columnKey.equals("SIMPLE_UPDN_PRICE")) {
            if (textPaint == null) {
                if (columnValue == null || columnValue.equals("0") || columnValue.equals("--")) {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    } else {
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                } else {
                    if (item.type != null && item.type.equals("ZZ")) {
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                        DrawTextUtility.textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    } else {
                        // The color compares with "0", so it follows the sign of the change.
                        DrawTextUtility.textPaint.setColor(FinanceFormat.getFinanceColor("0", columnValue));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                }
                canvas.drawRect(startX, startY, startX + width, startY + height, bgPaint);
                String dieYRMark = "";
                String prc = FinanceFormat.formatPrice(item.marketType, columnValue);
                // A negative formatted value passes "-" as the fraction prefix, since drawFraction
                // keeps only the absolute whole part; "--" skips the parse.
                if (!TextUtils.equals("--", prc) && Double.parseDouble(prc) < 0) {
                    dieYRMark = "-";
                }
                if (CommonUtility.isShowFraction(context, item)) {
                    drawFraction(canvas, prc, item, startX, startY, width, height, fontSize, DrawTextUtility.textPaint, align, dieYRMark);
                } else {
                    drawNormal(canvas, prc, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
                }
            } else {
                String prc = FinanceFormat.formatPrice(item.marketType, columnValue);
                if (CommonUtility.isShowFraction(context, item)) {
                    drawFraction(canvas, prc, item, startX, startY, width, height, fontSize, textPaint, align);
                } else {
                    drawNormal(canvas, prc, startX, startY, width, height, fontSize, align, textPaint);
                }
            }

        } else if (columnKey.equals("TEXT")) {
            // TEXT draws columnValue as is.
            if (textPaint == null) {
                drawNormal(canvas, columnValue, startX, startY, width, height, fontSize, align, DrawTextUtility.textPaint);
            } else {
                drawNormal(canvas, columnValue, startX, startY, width, height, fontSize, align, textPaint);
            }
        }
    }

    /**
     * Draws text aligned by exact Gravity LEFT or RIGHT (else centered) and vertically centered on
     * its bounds. With streth it shrinks p by 1 per step until the bounds fit; with sampleBound,
     * text of four or fewer characters is fitted as four CJK sample characters, whose bounds then
     * also set the vertical position. The first measurement uses p's current size and textSize
     * only counts down, so p should already be at textSize. Without streth it only measures.
     */
    private static void drawNormal(
            Canvas canvas, String text,
            float left, float top, float width, float height,
            float textSize, int position, Paint p,
            boolean streth, boolean sampleBound) {

        if (text == null) {
            return;
        }

        if (streth) {
            if (sampleBound) {
                // 為了使所有的文字都能被顯示清楚，所以會用四字中文來計算字的邊框
                int length = text.length();
                if (length <= 4) {
                    String testString = "難難難難";
                    p.getTextBounds(testString, 0, 4, rect);

                    while (rect.width() > width || rect.height() > height) {
                        textSize--;
                        if (textSize <= 0) {
                            break;
                        }
                        p.setTextSize(textSize);
                        p.getTextBounds(testString, 0, 4, rect);
                    }
                } else {
                    p.getTextBounds(text, 0, text.length(), rect);

                    while (rect.width() > width || rect.height() > height) {
                        textSize--;
                        if (textSize <= 0) {
                            break;
                        }
                        p.setTextSize(textSize);
                        p.getTextBounds(text, 0, text.length(), rect);
                    }
                }
            } else {
                p.getTextBounds(text, 0, text.length(), rect);

                while (rect.width() > width || rect.height() > height) {
                    textSize--;
                    if (textSize <= 0) {
                        break;
                    }
                    p.setTextSize(textSize);
                    p.getTextBounds(text, 0, text.length(), rect);
                }
            }
        } else {
            p.getTextBounds(text, 0, text.length(), rect);
        }

        if (position == Gravity.LEFT) {
            p.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, left, top + height / 2 + rect.height() / 2 - rect.bottom, p);
        } else if (position == Gravity.RIGHT) {
            p.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, left + width, top + height / 2 + rect.height() / 2 - rect.bottom, p);
        } else {
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, left + width / 2, top + height / 2 + rect.height() / 2 - rect.bottom, p);
        }
    }

    /**
     * Delegates with no name (stkName null).
     */
    public static void drawTextBySTK(Context context, STKItem stk
            , String market, String stkNo
            , float left, float top, float width, float height
            , Canvas canvas, float textSize, int position, Paint p
            , int[] mark, boolean streth, boolean showMarket, boolean selected) {
        drawTextBySTK(context, stk, market, stkNo, null, left, top, width, height, canvas, textSize, position
                , p, mark, streth, showMarket, selected);
    }

    /**
     * Adds isSimpleMode false and calls the 18-parameter overload, so in the main column drawer
     * market becomes columnValue, stkNo columnKey, stkName infoType, mark colors, streth
     * showRatio, showMarket isNameTwoLine and selected showTriangle.
     */
    public static void drawTextBySTK(Context context, STKItem stk
            , String market, String stkNo, String stkName
            , float left, float top, float width, float height
            , Canvas canvas, float textSize, int position, Paint p
            , int[] mark, boolean streth, boolean showMarket, boolean selected) {
        drawTextBySTK(context, stk, market, stkNo, stkName, left, top, width, height, canvas, textSize, position
                , p, mark, streth, showMarket, selected, false);
    }

    /**
     * Delegates with no name.
     */
    public static void drawTextBySTK(Context context, STKItem stk
            , String market, String stkNo
            , float left, float top, float width, float height
            , Canvas canvas, float textSize, int position, Paint p
            , int[] mark, boolean streth) {
        drawTextBySTK(context, stk, market, stkNo, null, left, top, width, height, canvas, textSize, position
                , p, mark, streth, false);
    }

    /**
     * Adds showMarket and selected as false.
     */
    public static void drawTextBySTK(Context context, STKItem stk
            , String market, String stkNo, String stkName
            , float left, float top, float width, float height
            , Canvas canvas, float textSize, int position, Paint p
            , int[] mark, boolean streth) {

        drawTextBySTK(context, stk, market, stkNo, stkName
                , left, top, width, height, canvas, textSize, position
                , p, mark, streth, false, false);
    }

    /**
     * Compares value1 with value2 and returns one of three fixed ARGB constants: one when value1
     * is greater, one when it is smaller, and 0xFF0B0E0F when they are equal, including both 0
     * after failed parsing in the String overload. NaN is neither greater nor smaller, so it also
     * gives the equal case.
     */
    public static int getFinanceBackgroundColor(float value1, float value2) {
        if (value1 > value2) {
            return 0xFF004200;
        } else if (value1 < value2) {
            return 0xFF580000;
        }

        return 0xFF0B0E0F;
    }
}
