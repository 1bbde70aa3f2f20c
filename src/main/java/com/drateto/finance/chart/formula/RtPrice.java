/*
 * Draws a real-time price line around the previous close (data.yClose), with a gradient fill under
 * it, a dashed grid, price labels and an optional select line with an info box. onDataInit and
 * onDataChange store the RtData in the shared data field. measureValueScale sets the axis range
 * and measureValueScaleWidth predicts the top label from the same rules. onDrawChart and
 * onDrawScale then place the line, fill and labels within that range. With no RtData, only the
 * grid and a single zero label are drawn. One Paint object is shared by all drawing methods and
 * reset at the start of each drawing step.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.InfoMoment;
import com.drateto.finance.chart.data.RtData;
import com.drateto.finance.chart.data.Section;

import java.text.DecimalFormat;

public class RtPrice extends RtFormula {
    public static final long serialVersionUID = 7593039523729434754L;
    public static String name = messageProperties.getProperty("RtPrice");
    /** 即時走勢標籤 */
    public static String label1 = messageProperties.getProperty("PRICE");
    public static String label2 = messageProperties.getProperty("VOLUME");

    /**
     * COLOR_UP is used for labels above yClose and COLOR_MD for the centre line and the close
     * label. COLOR_DN_TXT is used for labels below yClose, and COLOR_DN_BG is the second colour of
     * the lower-limit label.
     */
    public static final int COLOR_UP = 0xffff0000, COLOR_MD = 0xff2B60DE,
            COLOR_DN_TXT = 0xff00ff00, COLOR_DN_BG = 0xff008000;
    protected RtData data = null;
    /**
     * onDataInit replaces the fraction digits with the data's minimumFractionDigits, or with two
     * when no RtData is given.
     */
    protected DecimalFormat df = new DecimalFormat("0.00");
    protected int lineColor = 0xf0f4b800;
    /**
     * When true, measureValueScale ignores the price limits and fits the axis symmetrically to the
     * observed prices around yClose.
     */
    protected boolean scaleMax = false;

    protected Paint paint = new Paint();
    /**
     * scaleLines is the number of dashed grid lines and labels on each side of the centre line.
     * valueScalePadding is added on both sides of a measured label.
     */
    protected int scaleLines = 0, valueScalePadding = 8;
    protected int selectColor = 0xffFFFFFF, splitColor = 0x88888888;

    @Override
    public int getAdvCount() {
        return 0;
    }

    @Override
    public String getAdvValue(int index, TimeScale timeScale) {
        return "";
    }

    /**
     * This only flips the flag, so the axis changes the next time measureValueScale runs.
     */
    public void changeScaleMax() {
        this.scaleMax = !this.scaleMax;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getScaleLines() {
        return this.scaleLines;
    }

    public boolean getScaleMax() {
        return scaleMax;
    }

    @Override
    public void measureValueScale(Layout layout, Layout plotLayout, TimeScale timeScale, ValueScale valueScale) {
        // CATEGORY_HALF runs the axis from zero to 1.25 times the highest price, so yClose is not
        // centred. For example, maxPrice 40 gives an axis of 0..50.
        if (data.category == RtData.CATEGORY_HALF) {
            valueScale.max = data.maxPrice * 5 / 4;
            valueScale.min = 0;
        }
        else {
            if (scaleMax) {
                // The width is the larger distance from yClose to either extreme, plus a quarter.
                // For example, yClose 100, max 104 and min 97 give max(4, 3) * 1.25 = 5, so the
                // axis is 95..105.
                double width = Math.max(Math.abs(data.maxPrice - data.yClose),
                        Math.abs(data.yClose - data.minPrice)) * 5 / 4;
                valueScale.max = data.yClose + width;
                valueScale.min = data.yClose - width;
            }
            else {
                // When both limits are known, the axis uses the limits, unless there are no prices
                // yet (still the limits) or a price lies outside them (fit to the prices).
                if (!Double.isNaN(data.maxLimit) && !Double.isNaN(data.minLimit)) {
                    if (Double.isNaN(data.maxPrice) || Double.isNaN(data.minPrice)) {
                        valueScale.max = data.maxLimit;
                        valueScale.min = data.minLimit;
                    }
                    else if (data.maxLimit < data.maxPrice || data.minLimit > data.minPrice) {
                        double width = Math.max(Math.abs(data.maxPrice - data.yClose),
                                Math.abs(data.yClose - data.minPrice)) * 5 / 4;
                        valueScale.max = data.yClose + width;
                        valueScale.min = data.yClose - width;
                    }
                    else {
                        valueScale.max = data.maxLimit;
                        valueScale.min = data.minLimit;
                    }
                }
                else {
                    // With no limits and no prices, the axis is a ±7% band around yClose. For
                    // example, yClose 50 gives 46.5..53.5.
                    if (Double.isNaN(data.maxPrice) || Double.isNaN(data.minPrice)) {
                        valueScale.max = data.yClose * 1.07;
                        valueScale.min = data.yClose * 0.93;
                    }
                    else {
                        double width = Math.max(Math.abs(data.maxPrice - data.yClose),
                                Math.abs(data.yClose - data.minPrice)) * 5 / 4;
                        valueScale.max = data.yClose + width;
                        valueScale.min = data.yClose - width;
                    }
                }
            }
        }
    }

    @Override
    public int measureValueScaleWidth() {
        // The width must fit the widest label the price scale will draw. These branches mirror
        // measureValueScale to predict valueScale.max without a ValueScale. Category 5 and
        // scaleMax are applied after them, as measureValueScale checks those first.
        if (data == null) {
            // With no data, the measured text is zero in the current format, the same label
            // onDrawScale draws in that case.
            String s = df.format(0);
            paint.reset();
            paint.setTextSize(diagramTextSize);
            return (int) paint.measureText(s) + valueScalePadding * 2;
        }
        else {
            paint.reset();
            paint.setTextSize(diagramTextSize);
            double price;
            if (Double.isNaN(data.maxLimit) || Double.isNaN(data.minLimit)) {
                if (Double.isNaN(data.maxPrice) || Double.isNaN(data.minPrice)) {
                    price = data.yClose * 1.07;
                }
                else {
                    double width = Math.max(Math.abs(data.maxPrice - data.yClose),
                            Math.abs(data.yClose - data.minPrice)) * 5 / 4;
                    price = data.yClose + width;
                }
            }
            else {
                if (Double.isNaN(data.maxPrice) || Double.isNaN(data.minPrice)) {
                    price = data.maxLimit;
                }
                else {
                    if (data.maxLimit < data.maxPrice || data.minLimit > data.minPrice) {
                        double width = Math.max(Math.abs(data.maxPrice - data.yClose),
                                Math.abs(data.yClose - data.minPrice)) * 5 / 4;
                        price = data.yClose + width;
                    }
                    else {
                        price = data.maxLimit;
                    }
                }
            }

            if (data.category == RtData.CATEGORY_HALF) price = data.maxPrice * 5 / 4;
            else if (scaleMax) price = data.yClose + Math.max(Math.abs(data.maxPrice - data.yClose),
                    Math.abs(data.yClose - data.minPrice)) * 5 / 4;

            // Only the predicted top value is formatted and measured, and the padding is added on
            // both sides.
            String s = df.format(price);
            return (int) paint.measureText(s) + valueScalePadding * 2;
        }
    }

    @Override
    public void onDataChange(ChartData data, int type) {
        // The reference changes only when a different RtData instance arrives. The fraction digits
        // set in onDataInit are kept.
        if (data instanceof RtData && this.data != data)
            this.data = (RtData) data;
    }

    @Override
    public void onDataInit(ChartData data) {
        if (data instanceof RtData) {
            this.data = (RtData) data;
            // Setting both the minimum and maximum to the same count gives every label exactly
            // that many decimals.
            df.setMinimumFractionDigits(this.data.minimumFractionDigits);
            df.setMaximumFractionDigits(this.data.minimumFractionDigits);
        }
        else {
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);
            //- display default coordinates
            this.data = null;
        }
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
        if (data != null) {
            paint.reset();
            float step = (layout.height - 1) / (scaleLines+1) / 2;
            float y = layout.height / 2;
            paint.setColor(COLOR_MD);
            canvas.drawLine(0, y, layout.width, y, paint);
            paint.setColor(splitColor);
            // The dash pattern is 2 pixels on and 2 off. The centre line was drawn before it was
            // set, so that line stays solid.
            paint.setPathEffect(new android.graphics.DashPathEffect(new float[] { 2, 2 }, 0));
            for (int i = 1; i <= scaleLines; i++) {
                float a = y - step * i, b = y + step * i;
                canvas.drawLine(0, a, layout.width, a, paint);
                canvas.drawLine(0, b, layout.width, b, paint);
            }
            //- grid

            paint.reset();
            paint.setTextSize(diagramTextSize);
            int split = data.getSectionSplit(), total = data.size();
            // unit is the width of one index. When sections are split, split pixels per section
            // are removed first. For example, width 300, 2 sections, split 10 and total 140 give
            // (300-20)/140 = 2.
            float shift = 0, unit = (split == -1 ? layout.width : (float) layout.width - data.getSectionSize() * split)
                    / total; //- section
            // Each half has its own scale, from max-yClose above and yClose-min below, matching
            // the price labels. This keeps yClose on the centre line even if the axis is
            // asymmetric, which happens in the category 5 mode.
            float scale = (float) (layout.height / 2 / (valueScale.max - data.yClose)),
                    dnScale = (float) (layout.height / 2 / (data.yClose - valueScale.min));
            //- y-axis

            Path path = new Path();
            // The path and the first line segment start at the left edge on the centre line, that
            // is at yClose.
            path.moveTo(0, y);
            paint.setColor(lineColor);
            // min tracks the smallest y reached, which is the highest price, and the gradient
            // starts there. lastX and lastY hold the previous point.
            float min = y, lastX = 0, lastY = min;
            int j = 0, last = -1;
            Section section = data.getSection(j);
            //- paths
            for (int i = 0; i < data.lst_info.size(); i++) {
                InfoMoment moment = data.lst_info.get(i);
                // This moves forward to the section whose range covers the moment. Each step adds
                // split minus the unit width of the index gap to shift, so a gap becomes split
                // pixels. For example, unit 2, previous end 120, next start 150 and split 10 give
                // shift += 10 - 60 = -50.
                while (moment.index > section.index_end) {
                    j++;
                    if (j >= data.getSectionSize()) {
                        section = null;
                        break;
                    }
                    else {
                        Section section2 = data.getSection(j);
                        if (split >= 0) shift += -(unit * (section2.index_start - section.index_end)) + split;
                        section = section2;
                    }
                }
                // Moments after the last section end the loop.
                if (section == null) break;

                if (section.isInsideIndex(moment.index)) {
                    // The point sits at the right edge of its slot. Prices above yClose use scale,
                    // those below use dnScale, and an equal price maps to y. For example, height
                    // 200, yClose 50 and max 55 give scale 20, so price 52 is drawn at y = 100 -
                    // 2*20 = 60.
                    float x = unit * (moment.index+1) + shift,
                            price = (float) (y - (moment.price - data.yClose) * (moment.price > data.yClose ? scale
                                    : moment.price < data.yClose ? dnScale : 0));
                    if (moment.index - last == 1) {
                        canvas.drawLine(lastX, lastY, x, price, paint);
                        path.lineTo(x, price);
                    }
                    else {
                        canvas.drawLine(lastX, lastY, x, price, paint);
                        path.lineTo(x, price);
                    }
                    last = moment.index;
                    // min keeps the topmost y, so the gradient below starts at the line's highest
                    // point.
                    if (min > price) lastY = min = price;
                    else lastY = price;
                    lastX = x;
                }
            }
            //- lines
            path.lineTo(lastX, layout.height - 2);
            path.lineTo(0, layout.height - 2);
            // The gradient runs down over three quarters of the height from min. CLAMP holds the
            // end colours beyond that span.
            Shader shader = new LinearGradient(0, min, 0, min + layout.height * 3 / 4,
                    0xc8d16813, 0x7f140e0b, Shader.TileMode.CLAMP);
            paint.reset();
            paint.setShader(shader);
            canvas.drawPath(path, paint);
            //- shadow

            if (timeScale.select != -1) onDrawSelectLine(canvas, layout, timeScale, split, unit);
        }
        else {
            // With no data, only the solid centre line and the dashed grid are drawn, using the
            // same spacing as above.
            paint.reset();
            float step = (layout.height - 1) / (scaleLines+1) / 2;
            float y = layout.height / 2;
            paint.setColor(COLOR_MD);
            canvas.drawLine(0, y, layout.width, y, paint);
            paint.setColor(splitColor);
            paint.setPathEffect(new android.graphics.DashPathEffect(new float[] { 2, 2 }, 0));
            for (int i = 1; i <= scaleLines; i++) {
                float a = y - step * i, b = y + step * i;
                canvas.drawLine(0, a, layout.width, a, paint);
                canvas.drawLine(0, b, layout.width, b, paint);
            }
            //- grid
        }
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
        // With no data, one zero label is drawn at the vertical centre.
        if (data == null) {
            paint.reset();
            paint.setTextSize(diagramTextSize);
            float y = layout.height / 2;
            int color = COLOR_MD;
            Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0, df.format(0), 2,
                    layout.width, 0, y);
        }
        else {
            paint.reset();
            paint.setTextSize(diagramTextSize);
            // Each half gets its own label step, matching the separate upper and lower scales in
            // onDrawChart. For example, yClose 100, max 105, min 95 and scaleLines 4 give labels
            // 101..104 above and 99..96 below.
            double up_step = (valueScale.max - data.yClose) / (scaleLines + 1);
            double dn_step = (data.yClose - valueScale.min) / (scaleLines + 1);
            float y_step = layout.height / (scaleLines + 1) / 2;
            float y = layout.height / 2;
            // When yClose equals the axis minimum, the lower half has no range, so its labels and
            // the bottom label are skipped.
            boolean basePriceShow = data.yClose != valueScale.min;
            int color;
            for (int i = 1; i <= scaleLines; i++) {
                String s;
                s = df.format(data.yClose + up_step * i);
                color = COLOR_UP;
                Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0, s, 2,
                        layout.width, 0, y - y_step * i);
                if (basePriceShow) {
                    s = df.format(data.yClose - dn_step * i);
                    color = COLOR_DN_TXT;
                    Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0, s, 2,
                            layout.width, 0, y + y_step * i);
                }
            }
            String s;
            // When the top equals maxLimit, the label is drawn with white and COLOR_UP as its
            // colour pair instead of COLOR_UP and zero, which sets the limit apart.
            if (valueScale.max == data.maxLimit) {
                s = df.format(valueScale.max);
                color = COLOR_UP;
                Utility.drawScaleText(canvas, paint, valueScalePadding, 0xFFFFFFFF, color, s, 2,
                        layout.width, 1, 0);
            }
            else {
                s = df.format(valueScale.max);
                color = COLOR_UP;
                Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0, s, 2,
                        layout.width, 1, 0);
            }
            s = df.format(data.yClose);
            color = COLOR_MD;
            Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0, s, 2, layout.width,
                    0, y);
            if (basePriceShow) {
                // The lower limit is marked the same way, with white and COLOR_DN_BG.
                if (valueScale.min == data.minLimit) {
                    s = df.format(valueScale.min);
                    color = COLOR_DN_BG;
                    Utility.drawScaleText(canvas, paint, valueScalePadding, 0xFFFFFFFF, color, s, 2,
                            layout.width, 2, layout.height);
                }
                else {
                    s = df.format(valueScale.min);
                    color = COLOR_DN_TXT;
                    Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0, s, 2,
                            layout.width, 2, layout.height);
                }
            }
        }
    }

    /** 畫上選取線 */
    public void onDrawSelectLine(Canvas canvas, Layout layout, TimeScale timeScale, int split, float unit) {
        // Shift is recomputed by walking the sections from the first, with the same gap rule as
        // onDrawChart. The walk stops at the section containing the selected index.
        try {
            paint.reset();
            paint.setColor(selectColor);
            paint.setTextSize(diagramTextSize);
            Section section = null;
            float shift = 0;
            for (int i = 0; i < data.getSectionSize(); i++) {
                Section section2 = data.getSection(i);
                if (section != null) shift += split -(unit * (section2.index_start - section.index_end));
                if (section2.isInsideIndex(timeScale.select)) {
                    // x is the centre of the selected slot. For example, unit 5, select 10 and
                    // shift 0 give x = 50 + 2 = 52.
                    float x = unit * timeScale.select + (unit - 1) / 2 + shift;
                    canvas.drawLine(x, 0, x, layout.height, paint);
                    InfoMoment moment = data.getInfo(timeScale.select);
                    if (moment != null) {
                        // The price uses two fixed decimals here rather than df, and the volume
                        // goes through Utility.formatVolumnStyle.
                        String[] adv = {
                                label1 + ":" + String.format("%.2f", moment.price),
                                label2 + ":" + com.drateto.finance.chart.Utility.formatVolumnStyle(String.valueOf(moment.volume))
                        };
                        // The box is right-aligned at x in the right half of the chart and
                        // left-aligned at x otherwise.
                        if (x > (layout.width / 2))
                            Utility.drawText(canvas, paint, valueScalePadding, 0xffcccccc, 0x307f7f7f,
                                    adv, Utility.ALIGN_H_RIGHT, x, Utility.ALIGN_V_TOP, 0);
                        else Utility.drawText(canvas, paint, valueScalePadding, 0xffcccccc, 0x307f7f7f,
                                adv, Utility.ALIGN_H_LEFT, x, Utility.ALIGN_V_TOP, 0);
                    }
                    break;
                }
                else section = section2;
            }
        }
        catch (Exception e) {
            // Any exception is printed and ends the select drawing for this pass.
            e.printStackTrace();
        }
    }

    @Override
    public void setScaleLines(int lines) {
        this.scaleLines = lines;
    }

    public void setScaleMax(boolean b) {
        this.scaleMax = b;
    }

}
