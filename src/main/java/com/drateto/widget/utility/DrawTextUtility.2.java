package com.drateto.widget.utility;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;

public class DrawTextUtility {
    private static BigDecimal bigDecimal;
    private static Rect rect = new Rect();
    private static int lastWidth;
    private static int lastHeight;

    public static void drawFraction_land(Canvas c, String text, STKItem item, float startX, float startY, float maxWidth,
                                          float maxHeight, float textSize, Paint txtPaint, int gravity, String minusSymbol) {
        Bundle specialTag = item.specialTag;
        try {
            // Stripping trailing zeros makes the scale count only significant digits, so "12.50"
            // is treated like "12.5". Text that cannot be parsed falls back to a plain draw.
            bigDecimal = new BigDecimal(text).stripTrailingZeros(); //剝後零
            text = bigDecimal.toPlainString();
        } catch (NumberFormatException e) {
            drawNormal(c, text, startX, startY, maxWidth, maxHeight, textSize, gravity, txtPaint);
            return;
        }

        minusSymbol = (minusSymbol == null) ? "" : minusSymbol;

        // The gap between prefix and fraction is a fifth of the text size, truncated. For example,
        // size 24 gives a gap of 4.
        int marginV = (int) textSize / 5;

        // Fraction mode needs a fractional part and a denominator other than empty or "1". For
        // example, "12.5" with cBuy "8" draws "12" followed by a smaller "4/8".
        if (bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")) {
            // The integer part is taken as an absolute value, so the sign comes only from
            // minusSymbol. A zero integer part, as in "-0.5", leaves just the symbol.
            String prefix = minusSymbol + ((bigDecimal.intValue() != 0) ? String.valueOf(Math.abs(bigDecimal.intValue())) : "");
            // These are the last scale characters of the plain string, which are exactly the
            // fractional digits.
            String _string = text.substring(text.length() - bigDecimal.scale(), text.length());

            BigDecimal tmp1 = new BigDecimal(item.cBuy);
            BigDecimal tmp2 = new BigDecimal(10).pow(bigDecimal.scale());

            // Numerator = fractional digits × cBuy / 10^scale, truncated. For example, "5" × 8 /
            // 10 = 4, giving "4/8".
            String _fraction = new BigDecimal(_string)
                    .multiply(tmp1)
                    .divide(tmp2, 10, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros().toPlainString();

            // Prefix
            txtPaint.setTextSize(textSize);
            txtPaint.getTextBounds(prefix, 0, prefix.length(), rect);
            int preWidth = rect.width();
            int preHeight = rect.height();
            int preBottom = rect.bottom;

            // Fraction
            String _gvalue = _fraction + "/" + item.cBuy;
            // The fraction is drawn at two thirds of the prefix size, and it is measured at that
            // size too.
            txtPaint.setTextSize(textSize * 2.0f / 3.0f);

            getFractionSize_simple(_gvalue, txtPaint);
            int fracturePartWidth = lastWidth;
            int fracturePartHeight = lastHeight;

            // Shrink the text until the prefix and the fraction fit in the width
            while (preWidth + fracturePartWidth + marginV * 2 > maxWidth) {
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

            txtPaint.setTextSize(textSize);

            if (gravity == Gravity.LEFT) {
                txtPaint.setTextAlign(Paint.Align.LEFT);
                // The baseline centres the bounds box vertically. For example, maxHeight 40 with
                // bounds -20..4 (height 24) puts the baseline at startY + 20 + 12 - 4 = startY +
                // 28.
                c.drawText(prefix, startX + marginV, startY + maxHeight / 2.0f + preHeight / 2 - preBottom, txtPaint);
                txtPaint.setTextSize(textSize * 2.0f / 3.0f);
                // The fraction shares the prefix's bottom offset, so both parts rest on the same
                // line.
                c.drawText(_gvalue, startX + preWidth + marginV * 2, startY + maxHeight / 2.0f + fracturePartHeight / 2 - preBottom, txtPaint);
            } else if (gravity == Gravity.RIGHT) {
                txtPaint.setTextAlign(Paint.Align.RIGHT);
                // With right alignment the prefix ends where the fraction and its two gaps begin,
                // so the fraction ends one gap from the right edge.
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
     * With checkIfOverflow false, the text is not measured here. Positions then use whatever rect
     * already holds from an earlier measurement.
     */
    private static void drawNormal(Canvas c, String text, float startX, float startY, float maxWidth, float maxHeight, float textSize, int gravity, Paint txtPaint, boolean checkIfOverflow) {
        if (text == null) return;

        if (checkIfOverflow) {
            txtPaint.setTextSize(textSize);
            txtPaint.getTextBounds(text, 0, text.length(), rect);
            // Shrinking continues while the text is too wide, too tall, or its right bound
            // overruns the width. It stops at zero.
            while (rect.width() > maxWidth || rect.height() > maxHeight || rect.right > maxWidth) {
                textSize -= 1.0f;
                if (textSize <= 0)
                    break;
                txtPaint.setTextSize(textSize);
                txtPaint.getTextBounds(text, 0, text.length(), rect);
            }

            // LEFT is tested before RIGHT, so a gravity carrying both bits draws left-aligned.
            // CENTER_HORIZONTAL shares bits with LEFT and RIGHT, so plain centre gravity would
            // match the first branch.
            if((gravity & Gravity.LEFT) == Gravity.LEFT) {
                txtPaint.setTextAlign(Paint.Align.LEFT);
                c.drawText(text, startX, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            } else if((gravity & Gravity.RIGHT) == Gravity.RIGHT ) {
                txtPaint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(text, startX + maxWidth, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            } else if((gravity & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                float baseX = (startX + maxWidth / 2.0f);
                float baseY = (float) (startY - rect.exactCenterY()*2 - txtPaint.getFontMetricsInt().top + txtPaint.getFontMetricsInt().ascent);
                c.drawText(text, baseX, baseY, txtPaint);
            } else {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                // Half the left bearing is subtracted to offset glyphs whose bounds do not start
                // at zero.
                c.drawText(text, startX + maxWidth / 2.0f - (rect.left / 2), startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            }

        } else {
            if((gravity & Gravity.LEFT) == Gravity.LEFT) {
                txtPaint.setTextAlign(Paint.Align.LEFT);
                c.drawText(text, startX, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            } else if((gravity & Gravity.RIGHT) == Gravity.RIGHT ) {
                txtPaint.setTextAlign(Paint.Align.RIGHT);
                c.drawText(text, startX + maxWidth, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            } else if((gravity & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                float baseX = (startX + maxWidth / 2.0f);
                float baseY = (float) (startY - rect.exactCenterY()*2 - txtPaint.getFontMetricsInt().top + txtPaint.getFontMetricsInt().ascent);
                c.drawText(text, baseX, baseY, txtPaint);
            } else {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                c.drawText(text, startX + maxWidth / 2.0f, startY + maxHeight / 2.0f + rect.height() / 2 - rect.bottom, txtPaint);
            }
        }
    }

    public static void drawTextBySTK(Context context, STKItem item, String key, String minusSymbol, String centerSymbol, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint) {
        drawTextBySTK(context, item, key, minusSymbol, centerSymbol, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, null);
    }

    // Returns the value as "prefix@numerator|denominator" when the item uses fractional prices
    public static String getFormattedFractionString(String text, STKItem item, String minusSymbol) {
        try {
            // Trailing zeros are kept here, unlike in drawFraction_land. "12.50" with cBuy "8"
            // uses digits "50" over 100, which still gives 4.
            bigDecimal = new BigDecimal(text);
        } catch (NumberFormatException e) {
            return text;
        }

        if (bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")) {
            String prefix = (minusSymbol == null ? "" : minusSymbol) + ((bigDecimal.intValue() != 0) ? String.valueOf(Math.abs(bigDecimal.intValue())) : "");
            String _string = text.substring(text.length() - bigDecimal.scale(), text.length());
            text = prefix + "@" + new BigDecimal(_string)
                    .multiply(new BigDecimal(item.cBuy))
                    .divide(new BigDecimal(10).pow(bigDecimal.scale()), 10, BigDecimal.ROUND_DOWN)
                    .stripTrailingZeros().toPlainString() + "|" + item.cBuy;
        }
        return text;
    }

    public static void drawTextBySTK(Context context, STKItem item, String key, String minusSymbol, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint, int[] colors) {
        drawTextBySTK(context, item, key, minusSymbol, null, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, colors, false);
    }

    public static void drawTextByTick(Context context, String tickValue, String[] arrowArray, String key, STKItem item, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, int color) {
        drawTextByTick(context, tickValue, arrowArray, key, item, startX, startY, maxWidth, maxHeight, c, textSize, gravity, null, color);
    }

    public static void drawTextBySTK(Context context, STKItem item, String key, String minusSymbol, String centerSymbol, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint, int[] colors) {
        drawTextBySTK(context, item, key, minusSymbol, centerSymbol, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, colors, false);
    }

    public static void drawTextByTick(Context context, String tickValue, String[] arrowArray, String key, STKItem item, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint) {
        drawTextByTick(context, tickValue, arrowArray, key, item, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, SkinUtility.getColor(SkinKey.Z06));
    }

    public static void drawTextBySTK(Context context, STKItem item, String key, String minusSymbol, float startX, float startY, float maxWidth, float maxHeight, Canvas c, float textSize, int gravity, Paint txtPaint, int[] colors, boolean onlyPlus, boolean onlyMinus) {
        drawTextBySTK(context, item, key, minusSymbol, null, startX, startY, maxWidth, maxHeight, c, textSize, gravity, txtPaint, colors, onlyPlus, onlyMinus, false);
    }

    /**
     * Null inputs are compared as 0 and 0. Each unparsable value counts as 0 on its own.
     */
    public static int getFinanceColor(String cClose, String cBuyPrice) {
        if (cClose == null || cBuyPrice == null)
            return getFinanceColor(0.0d,0.0d);
        double dClose = 0.0d;
        double dBuyPrice = 0.0d;
        try { dClose = Double.parseDouble(cClose); } catch(NumberFormatException e) {}
        try { dBuyPrice = Double.parseDouble(cBuyPrice); } catch(NumberFormatException e) {}
        return getFinanceColor(dClose, dBuyPrice);
    }
}
