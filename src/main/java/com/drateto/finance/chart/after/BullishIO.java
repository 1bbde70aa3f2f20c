/*
 * Turns two columns of after-hours rows into two series and draws both as lines on one shared
 * value scale. onDataInit or onDataChange must run first to fill the value array, size, max and
 * the enabled flag that drawing reads. measureValueScale scans both columns of the visible rows
 * for a single range, and measureValueScaleWidth sizes the labels from the largest value in either
 * column. onDrawScale and onDrawChart then paint against the resulting scale, and the readouts
 * pass the same array to base-class helpers.
 */
package com.drateto.finance.chart.after;

import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

/**
 * 籌碼異動
 */
public class BullishIO extends TechFormula {
    /**
     * 公式名稱
     */
    public static String name = TechFormula.messageProperties
            .getProperty("BullishIO");
    /**
     * 第一個線名稱
     */
    public static String label1 = TechFormula.messageProperties
            .getProperty("BullishIOLabel1");
    /**
     * 第二個線名稱
     */
    public static String label2 = TechFormula.messageProperties
            .getProperty("BullishIOLabel2");

    /**
     * 圖層編號
     */
    public static final int LayerId = 309;

    // 線名稱
    private static final int LINE_BUY = 0, LINE_SELL = 1;

    // 資料
    private AfterData data = null;
    // 盤後買賣超資料
    private double[][] value;
    // 資料數量
    private int size;
    // 目前輸出的線個數
    private int lines = 2;
    // 最大值
    private double max = 0;
    // 繪圖用的變數
    private Paint paint = new Paint();
    // 刻度線數
    private int scaleLines = 4;

    /**
     * method: BullishIO
     *
     * <p>
     * description: 籌碼異動
     * </p>
     */
    public BullishIO() {
        // At most three decimals, used for the scale labels and for the label width.
        valueFormat = new DecimalFormat("0.###");
        // One pattern per series, in column order, each with a %s slot and the TechFormula.PAGE
        // suffix.
        formatPatterns = new String[]{
            label1 + ":%s" + TechFormula.PAGE,
            label2 + ":%s" + TechFormula.PAGE
        };

        // The readout variant swaps the PAGE suffix for the HUNDMILLION message text.
        indexFormatPatterns = new String[]{
            label1 + ":%s" + TechFormula.messageProperties.getProperty("HUNDMILLION"),
            label2 + ":%s" + TechFormula.messageProperties.getProperty("HUNDMILLION")
        };
    }

    public int getScaleLines() {
        return scaleLines;
    }

    public void setScaleLines(int lines) {
        scaleLines = lines;
    }

    public String getName() {
        return name;
    }

    /**
     * This formula has no settings: getParam and newParam return null, and setParam ignores its
     * argument.
     */
    @Override
    public Param getParam() {
        return null;
    }

    /*
     * 解析資料，存到陣列value中
     */
    @Override
    public void onDataChange(ChartData data, int dataField) {
        if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            size = this.data.size();
            // A new two-column array on each call, so no rows from earlier data survive.
            value = new double[size][lines];
            // Cleared first and set only when a cell in the last row fails to parse;
            // Render.drawLine receives it for both lines. Example: with 10 rows, a bad cell in row
            // 9 sets it, but one in row 3 does not.
            enabled = false;
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < lines; j++) {
                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i, j));
                    } catch (Exception ex) {
                        value[i][j] = 0;
                        if (i == size - 1)
                            enabled = true;
                    }
                    // Both columns feed max, so the scale width fits the larger of buy and sell. A
                    // value that fails to parse is stored as 0, as in onDataInit.
                    if (max < value[i][j])
                        max = value[i][j];
                }
            }
        }
    }

    @Override
    public void onDataInit(ChartData data) {
        // Null clears the arrays, so onDrawChart paints only the background. Any other type that
        // is not AfterData changes nothing.
        if (data == null) {
            this.data = null;
            max = 0;
            size = 0;
            value = null;
        } else if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            size = this.data.size();
            value = new double[size][lines];
            enabled = false;
            for (int i = 0; i < size; i++) {

                for (int j = 0; j < lines; j++) {

                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i,
                                j));

                    } catch (Exception ex) {
                        value[i][j] = 0;
                        if (i == size - 1)
                            enabled = true;
                    }
                    // As in onDataChange, both columns feed max.
                    try {
                        if (max < value[i][j])
                            max = value[i][j];
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /*
     * 在可見範圍內尋找兩條線的最大與最小值。
     */
    public void measureValueScale(Layout layout,
                                  Layout expectedLayout, TimeScale scale, ValueScale valueScale) {
        int currentIndex, min, max;
        try {
            if (this.data != null && this.size > 0) {
                min = Math.max(0, scale.indexStart); // 最開始的值
                // Last row considered. With indexStart 20, width 200 and unitWidth 8 it is
                // min(size-1, 20+25+1), so 46 when size is 100.
                max = Math.min(size - 1, scale.indexStart + layout.width
                        / scale.unitWidth + 1);// 最後的值
                // This seed row is where the scan starts, not an initial value. When capped at
                // size-2 it begins one row before the view, and it never goes below row 0.
                currentIndex = Math.max(0, Math.min(size - 2, min)); // 位置在陣列中的
                // Sentinels start the search so the first cell that qualifies sets each bound. The
                // checks after the loop detect a bound that no cell changed.
                valueScale.max = (double) -Long.MAX_VALUE;
                valueScale.min = (double) Long.MAX_VALUE;
                for (; currentIndex <= max; currentIndex++) {
                    for (int i = 0; i < 2; i++) {
                        if (valueScale.max < value[currentIndex][i])
                            valueScale.max = value[currentIndex][i];
                        // The last row may not lower min when both of its columns are 0, yet it
                        // can still raise max.
                        if (valueScale.min > value[currentIndex][i]) {
                            if (currentIndex != size - 1
                                    || value[currentIndex][0] != 0.0
                                    || value[currentIndex][1] != 0.0)
                                valueScale.min = value[currentIndex][i];
                        }
                    }
                }
                // min becomes 0 when no cell could set it. Example: with one row of [0, 0], max
                // becomes 0 from that row, but min stays at the sentinel and is then set to 0. If
                // max is also untouched, it is placed one above min.
                if (valueScale.min == (double) Long.MAX_VALUE)
                    valueScale.min = 0.0;
                if (valueScale.max == (double) -Long.MAX_VALUE)
                    valueScale.max = valueScale.min + 1.0;
            }
        } catch (Exception ex) {
            // On any exception the scale falls back to 0 to 1.
            valueScale.min = 0.0;
            valueScale.max = 1.0;
        }
    }

    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);

        // The width uses the largest value from either column over all rows, plus 8 pixels of
        // padding.
        String text = valueFormat.format(max);
        return (int) (paint.measureText(text) + 8);
    }

    public void onDrawScale(android.graphics.Canvas canvas, Layout layout,
                            TimeScale scale, ValueScale valueScale) {
        if (data != null) {
            Render.onDrawScale(canvas, layout, scale, valueScale,
                    diagramTextSize, scaleLines, valueFormat);
        }
    }

    public void onDrawChart(android.graphics.Canvas canvas, Layout layout,
                            TimeScale scale, ValueScale valueScale) {
        int x; // 現在要畫的數值在刻度軸上是在哪一個刻度上
        // The background is drawn even when there is no data.
        Render.drawBackground(canvas, layout, scaleLines);
        if (data != null & size > 0 && value != null) {
            paint.reset();

            // Both lines share valueScale, so their heights compare directly; each line's colour
            // is picked by its line index.
            Render.drawLine(canvas, Render.getColor(LINE_BUY), layout.width,
                    layout.height, scale, valueScale, value, LINE_BUY, enabled);
            Render.drawLine(canvas, Render.getColor(LINE_SELL), layout.width,
                    layout.height, scale, valueScale, value, LINE_SELL, enabled);
            x = (2 * scale.unitWidth * ((size - 1) - scale.indexStart)
                    + scale.unitWidth - 1) / 2;
            if (scale.select != -1) {
                // Centre of the selected slot: the slot's left edge plus half a unit, rounded
                // down.
                x = (2 * scale.unitWidth * (scale.select - scale.indexStart)
                        + scale.unitWidth - 1) / 2;
                paint.setColor(0xFFFFB600);
                paint.setStrokeWidth(Render.selectLineThickness);
                canvas.drawLine(x, 0, x, layout.height, paint);
            }
        }
    }

    /**
     * Two series, matching the two columns and the two format patterns.
     */
    public int getAdvCount() {
        return lines;
    }

    public String getAdvValue(int line, TimeScale scale) {
        return getLineValue(line, scale, value);
    }

    public int getAdvTend(int line, TimeScale scale) {
        return getLineTrend(line, scale, value);
    }

    public Param newParam() {
        return null;
    }

    public void setParam(Param param) {
    }
}
