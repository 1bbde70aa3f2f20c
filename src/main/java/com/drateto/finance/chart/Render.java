/*
 * Static helpers that paint chart layers onto an Android Canvas: a dashed background grid, value
 * bars, line series, SAR lines and points, a selection cursor and right-aligned axis labels. Every
 * data painter uses one mapping: TimeScale.indexStart is the first visible index, each index owns
 * a slot unitWidth pixels wide, and values scale linearly from ValueScale min..max onto the panel
 * height. The background, SAR, cursor and line painters share one static Paint and overwrite its
 * colour and stroke width on each call. The bar and label painters build their own paints. Label
 * painters size each string with calculateSetYTextSize, then hand it to Utility.drawText along
 * with the wm array of rectangles returned by earlier labels.
 */
package com.drateto.finance.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;

import java.text.DecimalFormat;

public abstract class Render<T> {
    /**
     * Shared by drawBackground, drawBackground205080, both SAR painters, drawTimeSelectLine and
     * the drawLine overloads, so settings left by one call carry into the next unless overwritten
     * or reset.
     */
    private static Paint paint = new Paint();

    /**
     * Stroke width applied to the shared paint by the background frame, SAR painters and every
     * drawLine overload; being public and static, a change affects all charts at once.
     */
    public static float lineThickness = 2.0f;
    /**
     * Stroke width for the vertical cursor drawn by drawTimeSelectLine, kept apart from
     * lineThickness.
     */
    public static float selectLineThickness = 2.0f;

    public static void setLineThickness(float f) {}

    /**
     * Looks up a palette entry by position; an index outside Constant.COLORS throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getColor(int index) {
        return Constant.COLORS[index];
    }


    /**
     * Draws a frame around the panel plus divisions evenly spaced dashed horizontal lines; for
     * divisions 3, lines fall at 1/4, 2/4 and 3/4 of (height - 1).
     */
    public static void drawBackground(Canvas canvas, Layout layout, int divisions) {
        paint.reset();

        paint.setColor(0xFF3A3A3A);
        paint.setStrokeWidth(lineThickness);
        paint.setStyle(Paint.Style.STROKE);

        // The right and bottom edges sit at width - 1 and height - 1 so the frame stays inside the
        // drawable pixels.
        canvas.drawRect(0, 0, layout.width - 1, layout.height - 1, paint);

        // Dash pattern of 2 pixels on, 2 off, applied only to the grid lines, after the solid
        // frame has been drawn.
        paint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));

        // Splitting into divisions + 1 bands gives divisions interior lines and leaves the top and
        // bottom to the frame.
        float yDelta = (layout.height - 1) / (divisions + 1);

        for (int i = 1; i <= divisions; i++) {
            float y = yDelta * i;
            canvas.drawLine(0, y, layout.width, y, paint);
        }

        // Clears the dash effect from the shared paint; without this, later drawLine or SAR calls
        // would draw dashed.
        paint.reset();
    }

    /**
     * Same frame as drawBackground but with fixed dashed lines at 2/10, 5/10 and 8/10 of the
     * height, the positions the 20/50/80 label painters use; divisions is not read, and the stroke
     * width stays at the post-reset default.
     */
    public static void drawBackground205080(Canvas canvas, Layout layout, int divisions) {
        paint.reset();

        paint.setColor(0xFF3A3A3A);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(0, 0, layout.width - 1, layout.height - 1, paint);

        paint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));

        float yStart = 0;
        // One tenth of the drawable height; the three lines below sit at 2, 5 and 8 tenths from
        // the top.
        float yDelta = (layout.height - 1) / 10;

        // The first argument is the x start, fixed at 0, despite its name.
        canvas.drawLine(yStart, yDelta * 2, layout.width, yDelta * 2, paint);
        canvas.drawLine(yStart, yDelta * 5, layout.width, yDelta * 5, paint);
        canvas.drawLine(yStart, yDelta * 8, layout.width, yDelta * 8, paint);

        paint.reset();
    }

    /**
     * Draws one bar per visible index, rising from the bottom edge with height proportional to the
     * absolute value of column index; negatives are green, positives red, zero yellow.
     */
    public static void drawAbsBar(Canvas canvas, int width, int height, TimeScale timeScale, ValueScale valueScale,
                                  double[][] datas, int index) {

        Paint paint = new Paint();
        // Scaling uses the larger magnitude of max and min so the tallest bar fills the panel.
        // Example: max 50, min -20, height 100 gives k = 2, so a value of -10 draws a green bar
        // from y 80 to 100.
        double max = Math.max(Math.abs(valueScale.max), Math.abs(valueScale.min));
        double k = height / max;

        int i = Math.max(0, timeScale.indexStart);
        // unitWidth is an int, so width / unitWidth truncates; with width 300 and unitWidth 7 the
        // last index considered is indexStart + 43, capped at the final row.
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);

        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x = n * timeScale.unitWidth;
            float w = (n + 1) * timeScale.unitWidth - 1;
            // The bar top is measured up from the bottom; the rectangle spans x to the slot end
            // minus one pixel, leaving a 1-pixel gap between neighbours.
            float y = (float) (height - Math.abs(datas[i][index]) * k);
            // Colour follows the sign of the raw value, not its magnitude.
            if (datas[i][index] < 0) {
                paint.setColor(0xFF00ff00);
            } else if (datas[i][index] > 0) {
                paint.setColor(0xFFff0000);
            } else {
                paint.setColor(0xFFffff00);
            }
            canvas.drawRect(x, y, w, height, paint);
        }
    }

    /**
     * Draws bars that grow from the level of midPriceValue towards each value, green when the
     * value is below it, red when above, white when equal; drawing starts one index before bIndex
     * or at indexStart, whichever is later.
     */
    public static void drawMidBar(Canvas canvas, int width, int height, TimeScale timeScale, ValueScale valueScale,
                                  double[] datas, double midPriceValue, int bIndex) {

        Paint paint = new Paint();
        double h = height;
        // Linear map of min..max onto height..0; values outside the range are clamped just below.
        double k = h / (valueScale.max - valueScale.min);

        // Starting at bIndex - 1 lets the bar for the index just before bIndex be painted as well.
        int i = Math.max(bIndex - 1, timeScale.indexStart);
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);

        // Pixel row of the reference level, computed once, since every bar is anchored to it.
        float midY = (float) (h - (midPriceValue - valueScale.min) * k);
        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x = n * timeScale.unitWidth;
            float w = (n + 1) * timeScale.unitWidth - 1;
            float y = (float) (h - (datas[i] - valueScale.min) * k);
            // Keeps the bar end within 1..height-1 so a value beyond the scale still draws a bar
            // ending at the panel edge.
            if (y <= 0)
                y = 1;
            if (y >= height)
                y = height - 1;
            // A value below the reference maps to a larger y, so the rectangle runs from midY down
            // to y; above it, from y down to midY, keeping top above bottom in both cases.
            if (midPriceValue > datas[i]) {
                paint.setColor(0xFF00ff00);
                canvas.drawRect(x, midY, w, y, paint);
            } else if (midPriceValue < datas[i]) {
                paint.setColor(0xFFff0000);
                canvas.drawRect(x, y, w, midY, paint);
            } else {
                paint.setColor(0xFFffffff);
                canvas.drawRect(x, y, w, midY, paint);
            }
        }
    }

    /**
     * Draws bars from each value's y to the bottom edge, coloured by the parallel flags array;
     * flags must be at least as long as the visible range of datas.
     */
    public static void drawBar(Canvas canvas, int width, int height, TimeScale timeScale, ValueScale valueScale,
                               double[] datas, byte[] flags) {

        Paint paint = new Paint();
        double h = height;
        // With min 0, max 200 and height 100, k is 0.5 and a value of 120 puts the bar top at y
        // 40.
        double k = h / (valueScale.max - valueScale.min);

        int i = Math.max(0, timeScale.indexStart);
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);

        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x = n * timeScale.unitWidth;
            float w = (n + 1) * timeScale.unitWidth - 1;
            // Unlike drawAbsBar the value is offset by min, so a value equal to min yields a
            // zero-height bar.
            float y = (float) (h - (datas[i] - valueScale.min) * k);
            // flag: -1 falling, 1 rising, otherwise unchanged
            if (flags[i] == -1) {
                paint.setColor(0xFF00ff00);
            } else if (flags[i] == 1) {
                paint.setColor(0xFFff0000);
            } else {
                paint.setColor(0xFFffff00);
            }
            canvas.drawRect(x, y, w, height, paint);
        }
    }

    /**
     * Joins consecutive points of two series, datas[0] and datas[1], with red segments; a segment
     * is skipped when either end holds the series' gap marker, Double.MAX_VALUE for the first and
     * Double.MIN_VALUE for the second.
     */
    public static void drawSarLines(Canvas canvas, int width, int height, TimeScale timeScale,
                                    ValueScale valueScale, double[][] datas) {

        double h = height;
        double k = h / (valueScale.max - valueScale.min);

        paint.setColor(0xFFff0000);
        paint.setStrokeWidth(lineThickness);

        float px1 = 0;
        float py11 = 0;
        float py12 = 0;
        // Starting the previous values at the gap markers stops a segment being drawn into the
        // first point.
        double pv1 = Double.MAX_VALUE;
        double pv2 = Double.MIN_VALUE;
        // Beginning one index before indexStart gives the first visible point a predecessor at n =
        // -1, left of x 0, so the line enters from the left edge.
        int i = Math.max(0, timeScale.indexStart - 1);
        int j = Math.min(datas[0].length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);
        // Integer half of the slot width; unitWidth 7 gives 3, placing points at the slot centre.
        float middleUnitWidth = (timeScale.unitWidth - 1) / 2;
        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x = n * timeScale.unitWidth + middleUnitWidth;
            double v1 = datas[0][i];
            double v2 = datas[1][i];
            float y1 = (float) (h - (v1 - valueScale.min) * k);
            float y2 = (float) (h - (v2 - valueScale.min) * k);
            // Both the previous and the current value must be real for the segment to be drawn;
            // otherwise the line breaks at that index.
            if (pv1 != Double.MAX_VALUE && v1 != Double.MAX_VALUE) {
                canvas.drawLine(px1, py11, x, y1, paint);
            }
            if (pv2 != Double.MIN_VALUE && v2 != Double.MIN_VALUE) {
                canvas.drawLine(px1, py12, x, y2, paint);
            }
            px1 = x;
            py11 = y1;
            py12 = y2;
            pv1 = v1;
            pv2 = v2;
        }
    }

    /**
     * Marks each visible value with a short horizontal dash in the first palette colour, spanning
     * from a quarter to three quarters of its slot.
     */
    public static void drawSarPoint(Canvas canvas, int width, int height, TimeScale timeScale,
                                    ValueScale valueScale, double[] datas) {

        paint.setColor(getColor(0));
        paint.setStrokeWidth(lineThickness);

        int i = Math.max(0, timeScale.indexStart - 1);
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);
        double h = height;
        double k = h / (valueScale.max - valueScale.min);
        // Integer arithmetic: unitWidth 7 gives offsets 1 and 5, so the dash for slot n runs from
        // 7n + 1 to 7n + 5.
        float unitWidth_1_4 = timeScale.unitWidth / 4;
        float unitWidth_3_4 = timeScale.unitWidth * 3 / 4;
        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x1 = n * timeScale.unitWidth + unitWidth_1_4;
            float x2 = n * timeScale.unitWidth + unitWidth_3_4;
            // Same min..max to height..0 mapping as the bar painters.
            float y = (float) (h - (datas[i] - valueScale.min) * k);
            canvas.drawLine(x1, y, x2, y, paint);
        }
    }

    /**
     * Draws a full-height amber vertical line through the centre of the selected slot; a select of
     * -1 means no selection and draws nothing.
     */
    public static void drawTimeSelectLine(Canvas canvas, Layout layout, TimeScale timeScale) {
        if (timeScale.select != -1) {
            int select = timeScale.select - timeScale.indexStart;
            // Centre of the selected slot in integer arithmetic: unitWidth 7 and a slot two places
            // after indexStart give (28 + 6) / 2 = 17.
            float x = (timeScale.unitWidth * 2 * select + timeScale.unitWidth - 1) / 2;
            paint.setColor(0xFFFFB600);
            paint.setStrokeWidth(selectLineThickness);
            canvas.drawLine(x, 0, x, layout.height, paint);
        }
    }

    /**
     * Convenience overload that forwards with isJapanLanguage false.
     */
    public static void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale,
                                   int fontSize, int divisions, DecimalFormat decimalFormat) {
        onDrawScale(canvas, layout, timeScale, valueScale, fontSize, divisions, decimalFormat, false);
    }

    /**
     * Draws fixed labels "-20", "-50" and "-80" at 2/10, 5/10 and 8/10 of the height,
     * right-aligned against layout.width; the value scale only decides whether anything is drawn.
     */
    public static void onDrawScaleWMSR(Canvas canvas, Layout layout, TimeScale timeScale,
                                       ValueScale valueScale, int fontSize, int divisions, DecimalFormat decimalFormat,
                                       boolean isJapanLanguage) {

        // A scale with max and min both 0 is treated as having no data, and no labels appear.
        if (valueScale.max == 0 && valueScale.min == 0) {
            return;
        }
        TextPaint paint = new TextPaint();

        Rect[] wm = new Rect[1];
        Rect r;

        // Tenth of the panel height, the unit for all three label positions.
        float yDelta10 = layout.height / 10;

        String[] wmsrlabel = new String[]{"20", "50", "80"};

        // labels sit at 2/10, 5/10 and 8/10 of the height
        int label = 0;
        float y = 0;

        // label * 3 + 2 yields 2, 5 and 8 for labels 0, 1 and 2, matching the lines drawn by
        // drawBackground205080.
        String text5 = "-" + wmsrlabel[label];
        y = yDelta10 * (label * 3 + 2);
        calculateSetYTextSize(paint, text5, fontSize, layout.width);
        r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, text5, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y,
                null, wm, Utility.widthValueScale, isJapanLanguage);

        // The first returned rectangle becomes wm[0]; later labels widen it so it covers every
        // label drawn so far.
        wm[0] = r;
        if (r != null) {
            if (wm[0].left > r.left)
                wm[0].left = r.left;
            if (wm[0].right < r.right)
                wm[0].right = r.right;
            if (wm[0].top > r.top)
                wm[0].top = r.top;
            if (wm[0].bottom < r.bottom)
                wm[0].bottom = r.bottom;
        }

        label = 1;

        String text6 = "-" + wmsrlabel[label];
        y = yDelta10 * (label * 3 + 2);
        calculateSetYTextSize(paint, text6, fontSize, layout.width);
        r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, text6, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y,
                null, wm, Utility.widthValueScale, isJapanLanguage);

        // Expands wm[0] to the union of itself and the new label's rectangle, side by side.
        if (r != null) {
            if (wm[0].left > r.left)
                wm[0].left = r.left;
            if (wm[0].right < r.right)
                wm[0].right = r.right;
            if (wm[0].top > r.top)
                wm[0].top = r.top;
            if (wm[0].bottom < r.bottom)
                wm[0].bottom = r.bottom;
        }

        label = 2;

        String text7 = "-" + wmsrlabel[label];
        y = yDelta10 * (label * 3 + 2);
        calculateSetYTextSize(paint, text7, fontSize, layout.width);
        r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, text7, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y,
                null, wm, Utility.widthValueScale, isJapanLanguage);

        if (r != null) {
            if (wm[0].left > r.left)
                wm[0].left = r.left;
            if (wm[0].right < r.right)
                wm[0].right = r.right;
            if (wm[0].top > r.top)
                wm[0].top = r.top;
            if (wm[0].bottom < r.bottom)
                wm[0].bottom = r.bottom;
        }
    }

    /**
     * Convenience overload that forwards with isJapanLanguage false.
     */
    public static void onDrawScale255075(Canvas canvas, Layout layout, TimeScale timeScale,
                                         ValueScale valueScale, int fontSize, int divisions, DecimalFormat decimalFormat) {
        onDrawScale255075(canvas, layout, timeScale, valueScale, fontSize, divisions, decimalFormat, false);
    }

    /**
     * Draws fixed labels "75", "50" and "25" at 2.5/10, 5/10 and 7.5/10 of the height, returning
     * early when the scale is empty.
     */
    public static void onDrawScale255075(Canvas canvas, Layout layout, TimeScale timeScale,
                                         ValueScale valueScale, int fontSize, int divisions, DecimalFormat decimalFormat, boolean isJapanLanguage) {

        if (valueScale.max == 0 && valueScale.min == 0) {
            return;
        }

        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);

        Rect[] wm = new Rect[1];
        Rect r;

        // A tenth of the height despite the name; the labels land at 2.5, 5 and 7.5 of these
        // units.
        float yDelta2 = layout.height / 10;

        // 75 50 25
        calculateSetYTextSize(paint, "75", fontSize, layout.width);
        // Each label is fitted to the panel width first, so the shared TextPaint holds the fitted
        // size when drawText runs.
        r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, "75", Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, yDelta2 * 2.5f,
                null, wm, Utility.widthValueScale, isJapanLanguage);
        wm[0] = r;
        if (r != null) {
            if (wm[0].left > r.left)
                wm[0].left = r.left;
            if (wm[0].right < r.right)
                wm[0].right = r.right;
            if (wm[0].top > r.top)
                wm[0].top = r.top;
            if (wm[0].bottom < r.bottom)
                wm[0].bottom = r.bottom;
        }

        calculateSetYTextSize(paint, "50", fontSize, layout.width);
        float y = yDelta2 * 5;
        r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, "50", Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y,
                null, wm, Utility.widthValueScale, isJapanLanguage);
        if (r != null) {
            if (wm[0].left > r.left)
                wm[0].left = r.left;
            if (wm[0].right < r.right)
                wm[0].right = r.right;
            if (wm[0].top > r.top)
                wm[0].top = r.top;
            if (wm[0].bottom < r.bottom)
                wm[0].bottom = r.bottom;
        }

        calculateSetYTextSize(paint, "25", fontSize, layout.width);
        y = yDelta2 * 7.5f;
        r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, "25", Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y,
                null, wm, Utility.widthValueScale, isJapanLanguage);
        if (r != null) {
            if (wm[0].left > r.left)
                wm[0].left = r.left;
            if (wm[0].right < r.right)
                wm[0].right = r.right;
            if (wm[0].top > r.top)
                wm[0].top = r.top;
            if (wm[0].bottom < r.bottom)
                wm[0].bottom = r.bottom;
        }
    }

    /**
     * Convenience overload that forwards with isJapanLanguage false.
     */
    public static void onDrawScale805020(Canvas canvas, Layout layout, TimeScale timeScale,
                                         ValueScale valueScale, int fontSize, int divisions, DecimalFormat decimalFormat) {
        onDrawScale805020(canvas, layout, timeScale, valueScale, fontSize, divisions, decimalFormat, false);
    }

    public static void onDrawScale805020(Canvas canvas, Layout layout, TimeScale timeScale,
                                         ValueScale valueScale, int fontSize, int divisions, DecimalFormat decimalFormat, boolean isJapanLanguage) {

        if (valueScale.max == 0 && valueScale.min == 0) {
            return;
        }

        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);

        Rect[] wm = new Rect[1];
        Rect r;

        // A tenth of the height; labels 80, 50 and 20 go at 2, 5 and 8 tenths, in line with
        // drawBackground205080.
        float yDelta2 = layout.height / 10;

        // 20 50 80
        calculateSetYTextSize(paint, "80", fontSize, layout.width);
        // The top label is "80", so larger values sit higher on the axis, as in the value mapping.
        r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, "80", Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, yDelta2 * 2, null, wm, Utility.widthValueScale, isJapanLanguage);
        wm[0] = r;
        if (r != null) {
            if (wm[0].left > r.left)
                wm[0].left = r.left;
            if (wm[0].right < r.right)
                wm[0].right = r.right;
            if (wm[0].top > r.top)
                wm[0].top = r.top;
            if (wm[0].bottom < r.bottom)
                wm[0].bottom = r.bottom;
        }

        calculateSetYTextSize(paint, "50", fontSize, layout.width);
        float y = yDelta2 * 5;
        r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, "50", Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y, null, wm, Utility.widthValueScale, isJapanLanguage);
        if (r != null) {
            if (wm[0].left > r.left)
                wm[0].left = r.left;
            if (wm[0].right < r.right)
                wm[0].right = r.right;
            if (wm[0].top > r.top)
                wm[0].top = r.top;
            if (wm[0].bottom < r.bottom)
                wm[0].bottom = r.bottom;
        }

        calculateSetYTextSize(paint, "20", fontSize, layout.width);
        y = yDelta2 * 8;
        r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, "20", Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y, null, wm, Utility.widthValueScale, isJapanLanguage);
        if (r != null) {
            if (wm[0].left > r.left)
                wm[0].left = r.left;
            if (wm[0].right < r.right)
                wm[0].right = r.right;
            if (wm[0].top > r.top)
                wm[0].top = r.top;
            if (wm[0].bottom < r.bottom)
                wm[0].bottom = r.bottom;
        }
    }

    /**
     * Convenience overload that forwards with check false.
     */
    public static void drawLine(Canvas canvas, int color, int width, int height, TimeScale timeScale,
                                ValueScale valueScale, double[] datas, int bIndex) {
        drawLine(canvas, color, width, height, timeScale, valueScale, datas, bIndex, false);

    }

    /**
     * Draws a polyline through the centre of each visible slot, drawing segments only for indices
     * from bIndex on; with check true the segment into the last considered index is left out.
     */
    public static void drawLine(Canvas canvas, int color, int width, int height, TimeScale timeScale,
                                ValueScale valueScale, double[] datas, int bIndex, boolean check) {
        // Using height - 1 maps max to row 0 and min to the last pixel row, so extreme values stay
        // visible.
        double h = height - 1;
        double k = h / (valueScale.max - valueScale.min);

        paint.setColor(color);
        paint.setStrokeWidth(lineThickness);

        float px = 0;
        float py = 0;
        int i = Math.max(0, timeScale.indexStart - 1);
        // The range reaches one index before indexStart and one past the last whole slot, so
        // segments cross both edges of the panel.
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);
        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            // Slot centre as a float: unitWidth 7 and n 0 give (0 + 7 - 1) / 2 = 3.0.
            float x = (n * timeScale.unitWidth + (n + 1) * timeScale.unitWidth - 1) / 2.f;
            // Equivalent to (height - 1) - (value - min) * k; with max 10, min 0, height 101 a
            // value of 4 maps to y 60.
            float y = (float) ((valueScale.max - datas[i]) * k);
            // px stays 0 until a point has been stored, so the first point only sets the start;
            // points at n = -1 get a negative x, never 0.
            if (i >= bIndex && px != 0) {
                // When check is true the segment ending at j is skipped, leaving the final point
                // unconnected.
                if (check == true && i == j) {
                }
                else
                    canvas.drawLine(px, py, x, y, paint);
            }
            px = x;
            py = y;
        }
    }

    /**
     * Convenience overload that forwards with isDayKLine false.
     */
    public static void drawLine(Canvas canvas, int color, int width, int height, TimeScale timeScale,
                                ValueScale valueScale, double[][] datas, int index) {
        drawLine(canvas, color, width, height, timeScale, valueScale, datas, index, false);
    }

    /**
     * Same polyline as the single-array version, reading column index of each row; every segment
     * from the second point on is drawn, and isDayKLine true drops the one ending at the last
     * considered index.
     */
    public static void drawLine(Canvas canvas, int color, int width, int height, TimeScale timeScale,
                                ValueScale valueScale, double[][] datas, int index, boolean isDayKLine) {
        double h = height - 1;
        double k = h / (valueScale.max - valueScale.min);

        paint.setColor(color);
        paint.setStrokeWidth(lineThickness);

        float px = 0;
        float py = 0;
        int i = Math.max(0, timeScale.indexStart - 1);
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);
        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x = (n * timeScale.unitWidth + (n + 1) * timeScale.unitWidth - 1) / 2.f;
            float y = (float) ((valueScale.max - datas[i][index]) * k);
            if (i >= 0 && px != 0) {
                if (isDayKLine == true && i == j) {
                }
                else
                    canvas.drawLine(px, py, x, y, paint);
            }
            px = x;
            py = y;
        }
    }

    /**
     * Draws value labels on the right edge: max at the top, min at the bottom and one label for
     * each interior grid line, using a decimal count chosen from the spread of the scale;
     * decimalFormat is not used.
     */
    public static void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale,
                                   ValueScale valueScale, int fontSize, int divisions, DecimalFormat decimalFormat, boolean isJapanLanguage) {

        // Nothing is drawn for an empty scale with max and min both 0.
        if (valueScale.max == 0.0d && valueScale.min == 0.0d) {
            return;
        }

        TextPaint paint = new TextPaint();

        paint.setTextSize(fontSize);

        double max = valueScale.max;
        double min = valueScale.min;
        // Value step between labels; with max 110, min 10 and 3 divisions it is 25, giving
        // interior labels 85, 60 and 35.
        double priceDelta = (max - min) / (divisions + 1);
        float yDelta = layout.height / (divisions + 1);

        Rect[] wm = new Rect[2];
        Rect r;

        DecimalFormat pf;
        double price = max - min;
        // Fewer decimals for wider spreads: a spread of 2.2 uses "0.0", 0.03 uses "0.000", and
        // anything from 5 up shows whole numbers.
        if (price >= 5)
            pf = new DecimalFormat("0");
        else if (price >= 0.5)
            pf = new DecimalFormat("0.0");
        else if (price >= 0.05)
            pf = new DecimalFormat("0.00");
        else if (price >= 0.005)
            pf = new DecimalFormat("0.000");
        else
            pf = new DecimalFormat("0.0000");
        // Long whole-number labels may be shortened with a unit suffix by calculateDecimalRange.
        String text = pf.format(valueScale.max);
        text = calculateDecimalRange(text, valueScale);

        calculateSetYTextSize(paint, text, fontSize, layout.width);
        // The top label is drawn against an empty rectangle array, since nothing has been placed
        // before it.
        wm[0] = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, text, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_TOP, 0,
                null, new Rect[0], Utility.widthValueScale, isJapanLanguage);

        text = pf.format(valueScale.min);
        text = calculateDecimalRange(text, valueScale);

        calculateSetYTextSize(paint, text, fontSize, layout.width);
        // The bottom label receives wm, which at this point holds the top label's rectangle.
        wm[1] = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, text, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_BOTTOM, layout.height,
                null, wm, Utility.widthValueScale, isJapanLanguage);

        for (int i = 1; i <= divisions; i++) {

            // Labels count down from max in steps of priceDelta, one per interior line drawn by
            // drawBackground.
            text = pf.format((valueScale.max - priceDelta * i));
            text = calculateDecimalRange(text, valueScale);
            calculateSetYTextSize(paint, text, fontSize, layout.width);
            float y = yDelta * (i);
            r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, text, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y,
                    null, wm, Utility.widthValueScale, isJapanLanguage);

            // Each interior label's rectangle is merged into wm[0] so later labels see the
            // combined area.
            if (r != null) {
                if (wm[0].left > r.left)
                    wm[0].left = r.left;
                if (wm[0].right < r.right)
                    wm[0].right = r.right;
                if (wm[0].top > r.top)
                    wm[0].top = r.top;
                if (wm[0].bottom < r.bottom)
                    wm[0].bottom = r.bottom;
            }
        }
    }

    /**
     * Volume axis labels without a unit: max at the top, min at the bottom and interior values
     * stepped down by (max - min) / (divisions + 1); there is no early return for an empty scale.
     */
    public static void onDrawVolScale(Canvas canvas, Layout layout, TimeScale timeScale,
                                      ValueScale valueScale, int fontSize, int divisions, DecimalFormat decimalFormat) {

        TextPaint paint = new TextPaint();

        paint.setTextSize(fontSize);
        double max = valueScale.max;
        double min = valueScale.min;
        double priceDelta = (max - min) / (divisions + 1);
        float yDelta = layout.height / (divisions + 1);

        Rect[] wm = new Rect[2];
        Rect r;

        // Values are formatted by decimalFormat first and then by FinanceFormat.formatVolume; a
        // "--" result is shown as "0".
        String maxText = FinanceFormat.formatVolume(null, decimalFormat.format(valueScale.max));
        if (maxText.equals("--"))
            maxText = "0";

        calculateSetYTextSize(paint, maxText, fontSize, layout.width);
        // This overload of drawText takes no width limit or language flag.
        wm[0] = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, maxText, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_TOP, 0, null, new Rect[0]);

        String minText = FinanceFormat.formatVolume(null, decimalFormat.format(valueScale.min));
        if (minText.equals("--"))
            minText = "0";
        calculateSetYTextSize(paint, minText, fontSize, layout.width);
        // The bottom label is drawn with wm holding only the top label's rectangle, and its own
        // rectangle fills wm[1].
        wm[1] = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, minText, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_BOTTOM, layout.height, null, wm);

        for (int i = 1; i <= divisions; i++) {

            String text = FinanceFormat.formatVolume(null, decimalFormat.format(valueScale.max - priceDelta * i));

            if (text.equals("--"))
                text = "0";

            calculateSetYTextSize(paint, text, fontSize, layout.width);
            float y = yDelta * (i);
            r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, text, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y, null, wm);

            if (r != null) {
                if (wm[0].left > r.left)
                    wm[0].left = r.left;
                if (wm[0].right < r.right)
                    wm[0].right = r.right;
                if (wm[0].top > r.top)
                    wm[0].top = r.top;
                if (wm[0].bottom < r.bottom)
                    wm[0].bottom = r.bottom;
            }
        }
    }

    /**
     * Same volume axis as the overload above, but passes unit to FinanceFormat.formatVolume and
     * returns early when max and min are both 0.
     */
    public static void onDrawVolScale(Canvas canvas, Layout layout, TimeScale timeScale,
                                      ValueScale valueScale, int fontSize, int divisions, DecimalFormat decimalFormat, String unit) {

        // Nothing is drawn for an empty scale.
        if (valueScale.max == 0.0d && valueScale.min == 0.0d) {
            return;
        }

        TextPaint paint = new TextPaint();

        paint.setTextSize(fontSize);
        double max = valueScale.max;
        double min = valueScale.min;
        double priceDelta = (max - min) / (divisions + 1);
        float yDelta = layout.height / (divisions + 1);

        Rect[] wm = new Rect[2];
        Rect r;

        // Appending "" leaves the formatted string unchanged.
        String maxText = FinanceFormat.formatVolume(unit, (decimalFormat.format(valueScale.max)) + "");
        if (maxText.equals("--"))
            maxText = "0";

        calculateSetYTextSize(paint, maxText, fontSize, layout.width);
        wm[0] = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, maxText, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_TOP, 0, null, new Rect[0]);

        String minText = FinanceFormat.formatVolume(unit, (decimalFormat.format(valueScale.min)) + "");
        if (minText.equals("--"))
            minText = "0";
        calculateSetYTextSize(paint, minText, fontSize, layout.width);
        // wm[1] keeps the bottom label's rectangle while interior labels widen wm[0].
        wm[1] = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, minText, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_BOTTOM, layout.height, null, wm);

        for (int i = 1; i <= divisions; i++) {

            String text = FinanceFormat.formatVolume(unit, decimalFormat.format(valueScale.max - priceDelta * i));

            if (text.equals("--"))
                text = "0";

            calculateSetYTextSize(paint, text, fontSize, layout.width);
            float y = yDelta * (i);
            r = Utility.drawText(canvas, paint, 4, Color.WHITE, 0, text, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, y, null, wm);

            if (r != null) {
                if (wm[0].left > r.left)
                    wm[0].left = r.left;
                if (wm[0].right < r.right)
                    wm[0].right = r.right;
                if (wm[0].top > r.top)
                    wm[0].top = r.top;
                if (wm[0].bottom < r.bottom)
                    wm[0].bottom = r.bottom;
            }
        }
    }

    /**
     * Polyline of column index from long rows, mapped exactly like the double versions, with no
     * bIndex and no skipped last segment.
     */
    public static void drawLine(Canvas canvas, int color, int width, int height, TimeScale timeScale,
                                ValueScale valueScale, long[][] datas, int index) {

        double h = height - 1;
        double k = h / (valueScale.max - valueScale.min);

        paint.setColor(color);
        paint.setStrokeWidth(lineThickness);

        float px = 0;
        float py = 0;
        int i = Math.max(0, timeScale.indexStart - 1);
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);
        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x = (n * timeScale.unitWidth + (n + 1) * timeScale.unitWidth - 1) / 2.f;
            float y = (float) ((valueScale.max - datas[i][index]) * k);
            if (i >= 0 && px != 0) {
                canvas.drawLine(px, py, x, y, paint);
            }
            px = x;
            py = y;
        }
    }

    /**
     * Yellow bars from the bottom edge with height |value| * k, where k is height over the scale
     * spread; min is not subtracted, so the spread alone sets the scale.
     */
    public static void drawBar(Canvas canvas, int width, int height, TimeScale timeScale,
                               ValueScale valueScale, long[][] datas, int index) {

        Paint paint = new Paint();
        double h = height;
        double k = h / (valueScale.max - valueScale.min);

        int i = Math.max(0, timeScale.indexStart);
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);

        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x = n * timeScale.unitWidth;
            float w = (n + 1) * timeScale.unitWidth - 1;
            // Example: height 100, max 1000, min 0 gives k 0.1, and a value of -400 draws from y
            // 60 to the bottom.
            float y = (float) (h - Math.abs(datas[i][index]) * k);

            paint.setColor(0xFFffff00);
            canvas.drawRect(x, y, w, height, paint);
        }
    }

    /**
     * Bars of column index grow from the vertical middle, up for positive values and down for
     * negative ones, scaled so the largest magnitude of max or min fills half the height; green
     * for negative, red for positive, white for zero.
     */
    public static void drawMidBar(Canvas canvas, int width, int height, TimeScale timeScale,
                                  ValueScale valueScale, long[][] datas, int index) {

        Paint paint = new Paint();
        double max = Math.max(Math.abs(valueScale.max), Math.abs(valueScale.min));
        // When both max and min are 0 nothing is drawn, which also keeps k from becoming a
        // division by zero.
        if (max > 0) {
            // height is an int, so the midpoint truncates: height 101 puts the zero line at 50.
            double h = height / 2;
            double k = h / max;
            int i = Math.max(0, timeScale.indexStart);
            int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);
            float midY = (float) h;
            for (; i <= j; i++) {
                int n = i - timeScale.indexStart;
                float x = n * timeScale.unitWidth;
                float w = (n + 1) * timeScale.unitWidth - 1;
                // With midY 50, max 200 and a value of 100, k is 0.25 and the bar rises to y 25.
                float y = (float) (midY - ((datas[i][index]) * k));
                // Only the bottom side is clamped; a positive value beyond the scale can reach
                // above row 0.
                if (y >= height)
                    y = height - 1;
                if (datas[i][index] < 0) {
                    paint.setColor(0xFF00ff00);
                } else if (datas[i][index] > 0) {
                    paint.setColor(0xFFff0000);
                } else {
                    paint.setColor(0xFFffffff);
                }
                canvas.drawRect(x, y, w, midY, paint);
            }
        }
    }

    /**
     * Same centred bars as the long version, but without the max > 0 check; negative values draw
     * from midY down to y, positive ones from y down to midY.
     */
    public static void drawMidBar(Canvas canvas, int width, int height, TimeScale timeScale,
                                  ValueScale valueScale, double[][] datas, int index) {

        Paint paint = new Paint();
        double max = Math.max(Math.abs(valueScale.max), Math.abs(valueScale.min));
        // Integer halving, then the zero line sits at that row.
        double h = height / 2;
        double k = h / max;
        int i = Math.max(0, timeScale.indexStart);
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);
        float midY = (float) h;
        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x = n * timeScale.unitWidth;
            float w = (n + 1) * timeScale.unitWidth - 1;
            // Positive values move up from the middle, negative values down, each by value * k
            // pixels.
            float y = (float) (midY - ((datas[i][index]) * k));
            if (y >= height)
                y = height - 1;
            // Rectangle corners are ordered so that the top is never below the bottom for either
            // sign.
            if (datas[i][index] < 0) {
                paint.setColor(0xFF00ff00);
                canvas.drawRect(x, midY, w, y, paint);
            } else if (datas[i][index] > 0) {
                paint.setColor(0xFFff0000);
                canvas.drawRect(x, y, w, midY, paint);
            } else {
                paint.setColor(0xFFffffff);
                canvas.drawRect(x, y, w, midY, paint);
            }
        }
    }

    /**
     * Yellow bars from the bottom edge like the long version, reading column index of each row.
     */
    public static void drawBar(Canvas canvas, int width, int height, TimeScale timeScale,
                               ValueScale valueScale, double[][] datas, int index) {

        Paint paint = new Paint();
        double h = height;
        double k = h / (valueScale.max - valueScale.min);

        int i = Math.max(0, timeScale.indexStart);
        int j = Math.min(datas.length - 1, timeScale.indexStart + width / timeScale.unitWidth + 1);

        for (; i <= j; i++) {
            int n = i - timeScale.indexStart;
            float x = n * timeScale.unitWidth;
            float w = (n + 1) * timeScale.unitWidth - 1;
            // The magnitude is truncated to an int before scaling, so 3.7 draws the same height as
            // 3.
            float y = (float) (h - (int) Math.abs(datas[i][index]) * k);
            paint.setColor(0xFFffff00);
            canvas.drawRect(x, y, w, height, paint);
        }
    }

    /**
     * Sets the paint to SetTextSiz, then lowers it in steps of 2 until the summed glyph widths of
     * text fit within 95% of Width; a Width of 0 disables the fit. The reduced size stays on the
     * paint for the caller's next draw.
     */
    public static void calculateSetYTextSize(Paint paint, String text, float SetTextSiz, int Width) {
        int CharCount = text.length();
        // One width per character; after measuring, the widths are summed into element 0.
        float[] charXSiz = new float[CharCount];
        paint.setTextSize(SetTextSiz);
        // getTextWidths rewrites every element, so each re-measure below starts from fresh widths
        // before summing again.
        paint.getTextWidths(text, charXSiz);
        for (int i = 1; i < CharCount; i++)
            charXSiz[0] += charXSiz[i];

        // Example: Width 100 allows 95 pixels; text measuring 104 at size 20 is re-measured at 18,
        // then 16, until it fits.
        while ((Width != 0) && (charXSiz[0] > (Width * 0.95))) {
            paint.setTextSize(paint.getTextSize() - 2);
            paint.getTextWidths(text, charXSiz);
            for (int i = 1; i < CharCount; i++)
                charXSiz[0] += charXSiz[i];

        }
    }

    /**
     * Shortens long whole-number labels by dropping trailing digits and appending the MILLION or
     * BILLION message property, chosen by string length; spreads under 5 and strings under 7
     * characters come back unchanged.
     */
    public static String calculateDecimalRange(String text, ValueScale valueScale) {
        // Narrow spreads carry decimals from onDrawScale, so they are never shortened.
        if ((valueScale.max - valueScale.min) < 5)
            return text;

        int length = text.length();

        // Strings of up to 6 characters are short enough to show as they are.
        if (length < 7)
            return text;
        else if (length < 9) {
            // For 7 or 8 characters the last 4 are dropped: "12345678" becomes "1234" followed by
            // the MILLION text.
            length = length - 4;
            return text.substring(0, length) + CommonUtility.getMessageProperties().getProperty("MILLION");
        } else if (length < 10) {
            length = length - 6;
            StringBuilder tempStr = new StringBuilder(text.substring(0, length));
            // For 9 characters the first 3 are kept and a point goes before the last 2 of them:
            // "123456789" becomes "1.23" followed by the BILLION text.
            tempStr.insert(tempStr.length() - 2, ".");
            return tempStr.append(CommonUtility.getMessageProperties().getProperty("BILLION")).toString();
        } else if (length < 11) {
            length = length - 7;
            StringBuilder tempStr = new StringBuilder(text.substring(0, length));
            // For 10 characters the first 3 are kept with a point before the last: "1234567890"
            // becomes "12.3" followed by the BILLION text.
            tempStr.insert(tempStr.length() - 1, ".");
            return tempStr.append(CommonUtility.getMessageProperties().getProperty("BILLION")).toString();
        }
        // 11 characters or more drop the last 8: "12345678901" becomes "123" followed by the
        // BILLION text.
        length = length - 8;
        return text.substring(0, length) + CommonUtility.getMessageProperties().getProperty("BILLION");
    }

}
