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

public class DrawTextUtility {
    private static final String TAG = "DrawTextUtility";
    private static final boolean DEBUG = false;
    public static int tmpWidth = 0;
    private final static int red_v3_simple = Color.argb(255,88,0,0);
    private final static int green_v3_simple = Color.argb(255,0,66,0);
    private final static int gray_dark_v3_simple = Color.argb(255,11,14,15);
    private static BigDecimal bigDecimal;
    private static int fractionDistance;
    private static FractionRect fractionRect = new FractionRect();
    private static Rect rect = new Rect();
    private static int lastUpHeight;
    private static int lastUpWidth;
    private static int lastDownHeight;
    private static int lastDownWidth;
    private static int lastWidth;
    private static int lastHeight;
    private static Paint textPaint = new Paint();
    private static Paint bgPaint = new Paint();
    private static Paint bgSimplePaint = new Paint();
    static boolean absoluteMode = false;
    // Measures the text into fractionRect, splitting off the fraction part over item.cBuy when it applies.
    public static void calculateFractionSize(String srcString, STKItem item, float textSize, Paint paint, FractionRect fractionRect, String buy){
        Bundle bundle = item.specialTag;
        try {
            bigDecimal = new BigDecimal(srcString);
        }
        catch (NumberFormatException e){
            paint.setTextSize(textSize);
            paint.getTextBounds(srcString, 0, srcString.length(), rect);
            fractionRect.clear();
            fractionRect.width = rect.width();
            // Non-numeric text is measured whole, with height taken above the baseline only.
            fractionRect.height = rect.height() - rect.bottom;
            return;
        }
        int fractionDistance = (int)textSize / 10;

        String fractionUpDrawString = "";

        // Fraction form is used only when the value has decimal places and cBuy is a denominator
        // other than "1"; an empty or "1" cBuy measures the whole string as plain text.
        if (bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")) {
            // The whole part drops its sign and is left empty when it is zero, so 0.25 with no buy
            // prefix measures just the fraction.
            String integerDrawString = (buy == null ? "" : buy) + (String.valueOf(bigDecimal.intValue() != 0 ? Math.abs(bigDecimal.intValue()) : ""));
            // Takes the last scale() characters of the original string, so the digits measured are
            // exactly the decimal digits as written, trailing zeros included.
            fractionUpDrawString = srcString.substring(srcString.length() - bigDecimal.scale(), srcString.length());
            try {
                // A zero fraction is kept as its literal digits; only a non-zero one is converted
                // to a numerator over cBuy.
                if (Float.valueOf(Float.parseFloat(fractionUpDrawString)) != 0) {
                    // Numerator = decimal digits × cBuy / 10^scale, cut to 10 places; e.g. "12.25"
                    // with cBuy "4" gives 25 × 4 / 100 = 1.
                    fractionUpDrawString = new BigDecimal(fractionUpDrawString).multiply(new BigDecimal(item.cBuy)).divide(new BigDecimal(10).pow(bigDecimal.scale()), 10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
                }
            }
            catch (Exception e) {
            }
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
            fractionRect.fractionWidth = fractionRect.fractionUpWidth > fractionRect.fractionDownWidth ? fractionRect.fractionUpWidth : fractionRect.fractionDownWidth;
            // The stacked fraction is numerator over denominator with one gap between them.
            fractionRect.fractionHeight = fractionRect.fractionUpHeight + fractionRect.fractionDownHeight + fractionDistance;
            // Total width leaves a gap on each side of the fraction column.
            fractionRect.width = fractionRect.integerWidth + fractionRect.fractionWidth + 2 * fractionDistance;
            fractionRect.height = fractionRect.integerHeight >= fractionRect.fractionHeight ? fractionRect.integerHeight : fractionRect.fractionHeight;
        }
        else {
            paint.setTextSize(textSize);
            paint.getTextBounds(srcString, 0, srcString.length(), rect);
            fractionRect.clear();
            fractionRect.integerWidth = rect.width();
            fractionRect.integerHeight = rect.height();
            fractionRect.integerBottom = rect.bottom;
            fractionRect.width = fractionRect.integerWidth;
            // Bottom is subtracted so the height covers only the part above the baseline.
            fractionRect.height = fractionRect.integerHeight - fractionRect.integerBottom;
        }
    }

    /**
     * Shrinks the size one unit at a time until the bounds fit width and height; stops at 0, so
     * the returned size may be 0 or negative-free but still not fit.
     */
    public static float calculateSize(String content, Paint paint, int width, int height, float textSize){
        float size = textSize;
        // A null paint is replaced by a new default one, so the caller's paint is not required.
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


    public static void drawFraction(Canvas canvas, String content, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity){
        drawFraction(canvas, content, item, x, y, width, height, textSize, paint, gravity, null);
    }

    public static void drawFraction_land(Canvas canvas, String content, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity){
        drawFraction_land(canvas, content, item, x, y, width, height, textSize, paint, gravity, null);
    }

    private static void drawNormal(Canvas canvas, String content, float x, float y, float width, float height, float textSize, int gravity, Paint paint){
        drawNormal(canvas, content, x, y, width, height, textSize, gravity, paint, true);
    }

    /**
     * A null content draws nothing; the caller's paint keeps the reduced size and new alignment
     * afterwards.
     */
    public static void drawSimpleText(Context context,float l,float t,float r,float b,Canvas canvas,float textSize,Paint textPaint,String content,int align){
        if(content==null)return;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(content, 0, content.length(), rect);
        float w = r-l;
        float h = b-t;
        while(rect.width() > w || rect.height() > h) {
            textSize--;
            if(textSize <= 0)break;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(content, 0, content.length(), rect);
        }
        if(align == Gravity.RIGHT) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // Vertical centering: half the box height plus half the text height, less the descent
            // below the baseline.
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

    public static void drawTextBySTK(Context context, STKItem item, String content, String type, float x, float y, float width, float height, Canvas canvas, float textSize, int flag, Paint paint){
        drawTextBySTK(context, item, content, type, x, y, width, height, canvas, textSize, flag, paint, null);
    }

    public static void drawTextByTick(Context context, String itemNo, String[] content, String type, STKItem item, float x, float y , float width, float height, Canvas canvas, float textSize, int flag, int text_color, boolean absoluteMode) {
        // Sets the shared static flag read by the overload below, so it stays in effect for later
        // calls.
        DrawTextUtility.absoluteMode = absoluteMode;
        drawTextByTick(context, itemNo, content, type, item,  x, y, width, height, canvas, textSize, flag, text_color);
    }

    /**
     * 商品成交量以及單位的計算
     */
    public static String formatVolume(Context c, String nVolume, String marketType, String category, String afterDotCount){
        String vol = "--";
        // Null, empty, "0" and "--" all show as "--".
        if (nVolume==null || nVolume.equals("0") || nVolume.length() == 0 || nVolume.equals("--")) return vol;

        if (category!=null && category.equals("ZZ")) {
            vol = FinanceFormat.formatVolume(c, marketType, nVolume);
        } else if (marketType!=null && marketType.equals("06")) {
            // Decimal places are one less than the length of afterDotCount, never below zero; e.g.
            // "100" gives 2.
            int dotNum = afterDotCount.length()-1 <0 ? 0 : afterDotCount.length()-1;
            vol = FinanceFormat.formatVolume(c, marketType, MathUtility.div_down(nVolume, afterDotCount, dotNum));
        }else{
            // Both branches call the same formatter, so showMode does not change the result here.
            vol = CommonInfo.showMode == 0 ? FinanceFormat.formatVolume(c, marketType, nVolume) : FinanceFormat.formatVolume(c, marketType, nVolume);
        }
        return vol;
    }

    /**
     * Parses both values (0 when not numeric) and returns the matching background color.
     */
    public static int getFinanceBackgroundColor(String deal, String price){
        int bgColor;
        float ff = 0;
        float ff1 = 0;
        try{
            ff = Float.parseFloat(deal);
        }catch(NumberFormatException e){
            ff = 0.0f;
        }
        try{
            ff1 = Float.parseFloat(price);
        }catch(NumberFormatException e){
            ff1 = 0.0f;
        }

        bgColor = DrawTextUtility.getFinanceBackgroundColor(ff,ff1);
        return bgColor;
    }


    public static int getFinanceColor(double op, double cp) {
        return FinanceFormat.getFinanceColor(op, cp);
    }

    public static String getFormattedFractionString(double op, STKItem item, String buy){
        String number = String.valueOf(op);
        return getFormattedFractionString(number, item, buy);
    }

    /**
     * Stores the numerator size in lastUp* and the denominator size in lastDown*; results live in
     * shared statics, so calls must not interleave.
     */
    private static void getFractionSize(String max, String min, Paint paint){
        paint.getTextBounds(max, 0, max.length(), rect);
        lastUpHeight = rect.height();
        lastUpWidth = rect.width();
        paint.getTextBounds(min, 0, min.length(), rect);
        lastDownWidth = rect.width();
        lastDownHeight = rect.height();
    }

    private static void getFractionSize_simple(String srcString, Paint paint){
        paint.getTextBounds(srcString, 0, srcString.length(), rect);
        lastHeight = rect.height();
        lastWidth = rect.width();
    }

    /**
     * True when the string holds at least one character in the range U+4E00 to U+9FA5.
     */
    private static boolean isChineseCharacter(String item){
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher mather = pattern.matcher(item);
        return mather.find();
    }

    public static void setNCData(Context context, STKItem item, ArrayList<NCData> dataList, int touchIndex)
    {
        // A new view is built on each call and not returned, so the updates apply only to this
        // instance.
        DiagramNC d = new DiagramNC(context);
        d.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
        if(item!=null){
            // get(touchIndex) runs before the null check on the element, so touchIndex must be
            // inside the list.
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

    public static void drawFraction(Canvas canvas, String content, STKItem item, float x, float y, float width, float height, float textSize, Paint paint, int gravity, String buy) {
        int totalFractionHeight;
        Bundle bundle = item.specialTag;
        // Works on a copy so the size and alignment changes below do not leak into the caller's
        // paint.
        paint = new Paint(paint);
        try {
            // Trailing zeros are removed first, so "12.50" takes the fraction path with scale 1
            // and "12.00" draws as plain "12".
            bigDecimal = new BigDecimal(content).stripTrailingZeros();
            content = bigDecimal.toPlainString();
        }
        catch (NumberFormatException e1){
            drawNormal(canvas, content, x, y, width, height, textSize, gravity, paint);
            return;
        }
        int fractionDistance = (int)textSize / 10;
        if(bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")) {
            String fractionUpDrawText = "";
            String integerDrawString = (buy == null ? "" : buy) + (String.valueOf(bigDecimal.intValue() != 0 ? Math.abs(bigDecimal.intValue()) : ""));
            fractionUpDrawText = content.substring(content.length() - bigDecimal.scale(),content.length());
            // Unlike the measuring method, no catch here: a non-numeric cBuy throws out of this
            // method.
            fractionUpDrawText = new BigDecimal(fractionUpDrawText).multiply(new BigDecimal(item.cBuy)).divide(new BigDecimal(10).pow(bigDecimal.scale()),10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
            TextPaint fractionPaint = new TextPaint();
            fractionPaint.setAntiAlias(true);
            fractionPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // The fraction is drawn at half the main size in bold.
            fractionPaint.setTextSize(paint.getTextSize() / 2);
            fractionPaint.setColor(paint.getColor());
            fractionPaint.setTextAlign(paint.getTextAlign());
            paint.getTextBounds(integerDrawString, 0, integerDrawString.length(), rect);
            int integerWidth = rect.width();
            int integerHeight = rect.height();
            int integerBottom = rect.bottom;
            getFractionSize(fractionUpDrawText, item.cBuy, fractionPaint);
            int fractionWidth = lastUpWidth > lastDownWidth ? lastUpWidth : lastDownWidth;
            // Shrinks both paints together until integer, fraction column and two gaps fit the
            // width and the stacked fraction with two gaps fits the height.
            while ((integerWidth + fractionWidth + 2 * fractionDistance > width) || (lastUpHeight + lastDownHeight + 2 * fractionDistance > height)) {
                textSize--;
                // At size 0 the loop stops and draws at whatever size was reached, even if it
                // overflows.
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
            // LEFT is tested before RIGHT, so a gravity holding both bits is drawn left-aligned.
            if((gravity & Gravity.LEFT) == Gravity.LEFT ) {
                paint.setTextAlign(Align.LEFT);
                canvas.drawText(integerDrawString, x, y + height/2 + integerHeight/2 - integerBottom, paint);
                fractionPaint.setTextAlign(Align.CENTER);
                canvas.drawText(fractionUpDrawText, x + integerWidth + fractionWidth/2 + 2 * fractionDistance, y + height/2 - fractionDistance, fractionPaint);
                // The numerator sits above the center line and the denominator below it, both
                // centered over the fraction column.
                canvas.drawText(item.cBuy, x + integerWidth + fractionWidth/2 + 2 * fractionDistance, y + height/2 + lastDownHeight + fractionDistance, fractionPaint);
                fractionPaint.setStrokeWidth((int)textSize / 10);
                // The fraction bar spans the column width at the vertical center of the box.
                canvas.drawLine(x + integerWidth + 2 * fractionDistance, y + height/2, x + integerWidth + 2 * fractionDistance + fractionWidth, y + height/2, fractionPaint);
            } else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                paint.setTextAlign(Align.RIGHT);
                canvas.drawText(integerDrawString, x + width - fractionWidth - 2 * fractionDistance, y + height/2 + integerHeight/2 - integerBottom, paint);
                fractionPaint.setTextAlign(Align.CENTER);
                // textSize / 10 here is a float, while the other rows use the int
                // fractionDistance, so the numerator can sit slightly differently.
                canvas.drawText(fractionUpDrawText, x + width - fractionWidth/2, y + height/2 - textSize / 10, fractionPaint);
                canvas.drawText(item.cBuy, x + width - fractionWidth/2, y + height/2 + lastDownHeight + fractionDistance, fractionPaint);
                fractionPaint.setStrokeWidth((int)textSize / 10);
                canvas.drawLine(x + width - fractionWidth, y + height/2, x + width, y + height/2, fractionPaint);
            } else {
                paint.setTextAlign(Align.LEFT);
                // Despite its name this holds the combined width of the integer and fraction, used
                // to center the whole group.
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
}
