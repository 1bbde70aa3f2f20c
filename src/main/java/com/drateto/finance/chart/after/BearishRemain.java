/*
 * Turns after-hours rows into two numeric series and draws them in one chart panel: column 0 as a
 * line against the caller's value scale, and column 1 as bars from a centre baseline against a
 * private second scale. onDataInit or onDataChange must run first, since they fill the value
 * array, size, max and the enabled flag that every measuring and drawing method reads.
 * measureValueScale then sets both scales from the visible rows, and measureValueScaleWidth sizes
 * the label column from max. onDrawScale and onDrawChart paint using those results. The readout
 * methods hand the same array to base-class helpers.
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
 * 空頭剩餘
 */
public class BearishRemain extends TechFormula {
    /**
     * 公式名稱
     */
    public static String name = TechFormula.messageProperties
            .getProperty("BearishRemain");
    /**
     * 第一個線名稱
     */
    public static String label1 = TechFormula.messageProperties
            .getProperty("BearishRemainLabel1");
    /**
     * 第二個線名稱
     */
    public static String label2 = TechFormula.messageProperties
            .getProperty("BearishRemainLabel2");

    /**
     * 圖層編號
     */
    public static final int LayerId = 312;

    // 線名稱
    private static final int LINE_HOLD = 0, LINE_CHANGE = 1;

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
    // 第二條線(柱狀)使用的數值尺標
    private ValueScale valueScaleChange = new ValueScale();

    /**
     * method: BearishRemain
     *
     * <p>
     * description: 空頭剩餘
     * </p>
     */
    public BearishRemain() {
        // At most three decimals; used here for the scale labels and for the label width in
        // measureValueScaleWidth.
        valueFormat = new DecimalFormat("0.###");

        // One pattern per series, in column order, each with a single %s slot for the value and
        // the TechFormula.PAGE suffix.
        formatPatterns = new String[] {
                TechFormula.messageProperties.getProperty("BearishRemainLabel1") + ":%s" + TechFormula.PAGE,
                TechFormula.messageProperties.getProperty("BearishRemainLabel2") + ":%s" + TechFormula.PAGE
        };

        // Same layout as formatPatterns, but each pattern ends with the WANPAGE message text
        // instead of PAGE.
        indexFormatPatterns = new String[] {
                label1 + ":%s" + TechFormula.messageProperties.getProperty("WANPAGE"),
                label2 + ":%s" + TechFormula.messageProperties.getProperty("WANPAGE")
        };
    }

    public int getScaleLines() {
        return scaleLines;
    }

    /**
     * The count is not checked; a new value takes effect at the next onDrawScale or onDrawChart
     * call, since both pass it to Render.
     */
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

    @Override
    public void onDataChange(ChartData data, int dataField) {
        // Data of any other type is ignored and the earlier arrays stay in place. A value that
        // fails to parse is stored as 0, as in onDataInit.
        if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            size = this.data.size();
            // A fresh array on each call, so no rows from earlier data survive; lines fixes the
            // width at two columns.
            value = new double[size][lines];
            // Cleared first and set again only if a cell in the last row fails to parse; the flag
            // is then handed to Render.drawLine.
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
                    // Only column 0 feeds max, because measureValueScaleWidth sizes the labels of
                    // the line's scale and not those of the bar scale.
                    if (j == LINE_HOLD && max < value[i][j])
                        max = value[i][j];
                }
            }
        }
    }

    /*
     * 解析資料，存到陣列value中
     */
    @Override
    public void onDataInit(ChartData data) {
        // Null clears everything, so onDrawScale draws nothing and onDrawChart paints only the
        // background. A non-null object of another type leaves all state unchanged.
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
                        // Example: with 5 rows, a bad cell in row 4 sets enabled, while a bad cell
                        // in row 2 only stores 0.
                        if (i == size - 1)
                            enabled = true;
                    }
                    if (j == LINE_HOLD && max < value[i][j])
                        max = value[i][j];
                }
            }
        }
    }

    /*
     * 在可見範圍內尋找最大與最小值。
     */
    public void measureValueScale(Layout layout,
                                  Layout expectedLayout, TimeScale scale, ValueScale valueScale) {
        int currentIndex, min, max;
        try {
            if (this.data != null && this.size > 0) {
                min = Math.max(0, scale.indexStart); // 最開始的值
                // Last row considered. With indexStart 50, width 300 and unitWidth 10 this is
                // min(size-1, 50+30+1); for size 70 that gives 69. The +1 takes in one row past
                // the whole slots that fit.
                max = Math.min(size - 1, scale.indexStart + layout.width
                        / scale.unitWidth + 1);// 最後的值
                // The seed row is capped at size-2 so the start stays inside the data when
                // indexStart is past the end. With one row it stays at row 0.
                currentIndex = Math.max(0, Math.min(size - 2, min)); // 位置在陣列中的
                // Both scales are seeded from the same row and then widened by the loop. Inside
                // this method the locals max and min shadow the field max.
                valueScale.max = value[currentIndex][0];
                valueScale.min = value[currentIndex][0];
                valueScaleChange.max = value[currentIndex][1];
                valueScaleChange.min = value[currentIndex][1];
                for (int i = scale.indexStart + 1; i <= max; i++) {
                    if (valueScale.max < value[i][0])
                        valueScale.max = value[i][0];
                    // A last row whose two columns are both 0 may not lower the minimum, so an
                    // empty trailing row does not pull the scale down; it can still raise the
                    // maximum.
                    if (valueScale.min > value[i][0]) {
                        if (i != size - 1 || value[i][0] != 0.0
                                || value[i][1] != 0.0)
                            valueScale.min = value[i][0];
                    }
                    // The bar range is tracked apart from the line range, so each series is scaled
                    // to its own values.
                    if (valueScaleChange.max < value[i][1]) {
                        valueScaleChange.max = value[i][1];
                    }
                    if (valueScaleChange.min > value[i][1]) {
                        if (i != size - 1 || value[i][0] != 0.0
                                || value[i][1] != 0.0)
                            valueScaleChange.min = value[i][1];
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, such as an index outside value, sets both scales to 0 to 1 instead of
            // leaving them half-set.
            valueScale.min = 0.0;
            valueScale.max = 1.0;
            valueScaleChange.min = 0.0;
            valueScaleChange.max = 1.0;
        }
    }

    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);

        // The width comes from the largest column-0 value over all rows, not only the visible
        // ones, plus 8 pixels of padding.
        String text = valueFormat.format(max);
        return (int) (paint.measureText(text) + 8);
    }

    public void onDrawScale(android.graphics.Canvas canvas, Layout layout,
                            TimeScale scale, ValueScale valueScale) {
        // Labels follow the caller's scale, which is the line's scale, and nothing is drawn before
        // data arrives.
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
            // Bars are painted first so that the column-0 line drawn afterwards lies on top. The
            // bars read column 1 and use valueScaleChange rather than the caller's scale.
            Render.drawMidBar(canvas, layout.width, layout.height, scale,
                    valueScaleChange, value, 1);
            Render.drawLine(canvas, Render.getColor(LINE_HOLD), layout.width,
                    layout.height, scale, valueScale, value, LINE_HOLD,
                    enabled);

            x = (2 * scale.unitWidth * ((size - 1) - scale.indexStart)
                    + scale.unitWidth - 1) / 2;
            // No marker is drawn while select is -1; otherwise a vertical line spans the full
            // panel height.
            if (scale.select != -1) {
                // Centre of the selected slot, rounded down. With unitWidth 9 and select three
                // past indexStart, (54 + 8) / 2 gives 31, inside the slot that runs from 27 to 36.
                x = (2 * scale.unitWidth * (scale.select - scale.indexStart)
                        + scale.unitWidth - 1) / 2;
                paint.setColor(0xFFFFB600);
                paint.setStrokeWidth(Render.selectLineThickness);
                canvas.drawLine(x, 0, x, layout.height, paint);
            }
        }
    }

    /**
     * Two series, matching the columns in value and the two format patterns.
     */
    public int getAdvCount() {
        return lines;
    }

    /**
     * After onDataInit(null) value is null, and it is passed to the helper unchanged.
     */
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
