package com.drateto.widget.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import com.drateto.variable.object.STKItem;

/**
 * Holds the last measured bounds; it is static and shared, so all calls must run on one thread,
 * normally the UI draw thread.
 */
public class DrawTextUtility {
    private static Rect rect = new Rect();

    /**
     * Draws text vertically centred in the box; with streth it shrinks the paint's text size until
     * the text fits.
     */
    private static void drawNormal(
            Canvas canvas, String text,
            float left, float top, float width, float height,
            float textSize, int position, Paint p,
            boolean streth, boolean sampleBound) {

        if (text == null) {
            return;
        }

        // The shrink loops set the size on p and leave it there, so callers sharing a Paint see
        // the smaller size afterwards. The textSize argument is only applied to p when a shrink
        // happens.
        if (streth) {
            if (sampleBound) {
                // 為了使所有的文字都能被顯示清楚，所以會用四字中文來計算字的邊框
                int length = text.length();
                // Labels of four characters or fewer are sized against the same four-character
                // sample, so short labels all get the same size whatever their content.
                if (length <= 4) {
                    String testString = "難難難難";
                    p.getTextBounds(testString, 0, 4, rect);

                    while (rect.width() > width || rect.height() > height) {
                        textSize--;
                        // Stops before a zero or negative size; p keeps the last positive size and
                        // rect keeps the bounds measured at that size, even if they still
                        // overflow.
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

        // Baseline = box middle + half the text height - rect.bottom. For example, top 0, height
        // 40, bounds height 20 and bottom 4 give a baseline of 0 + 20 + 10 - 4 = 26. rect.height()
        // / 2 is integer division.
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

    public static void drawTextBySTK(Context context, STKItem stk
            , String market, String stkNo
            , float left, float top, float width, float height
            , Canvas canvas, float textSize, int position, Paint p
            , int[] mark, boolean streth, boolean showMarket, boolean selected) {
        drawTextBySTK(context, stk, market, stkNo, null, left, top, width, height, canvas, textSize, position
                , p, mark, streth, showMarket, selected);
    }

    public static void drawTextBySTK(Context context, STKItem stk
            , String market, String stkNo, String stkName
            , float left, float top, float width, float height
            , Canvas canvas, float textSize, int position, Paint p
            , int[] mark, boolean streth, boolean showMarket, boolean selected) {
        // Passes false as the final flag.
        drawTextBySTK(context, stk, market, stkNo, stkName, left, top, width, height, canvas, textSize, position
                , p, mark, streth, showMarket, selected, false);
    }

    public static void drawTextBySTK(Context context, STKItem stk
            , String market, String stkNo
            , float left, float top, float width, float height
            , Canvas canvas, float textSize, int position, Paint p
            , int[] mark, boolean streth) {
        drawTextBySTK(context, stk, market, stkNo, null, left, top, width, height, canvas, textSize, position
                , p, mark, streth, false);
    }

    public static void drawTextBySTK(Context context, STKItem stk
            , String market, String stkNo, String stkName
            , float left, float top, float width, float height
            , Canvas canvas, float textSize, int position, Paint p
            , int[] mark, boolean streth) {

        drawTextBySTK(context, stk, market, stkNo
                , left, top, width, height, canvas, textSize, position
                , p, mark, streth, false);
    }

    /**
     * Returns one colour when value1 is greater, another when it is smaller, and a third when they
     * are equal.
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
