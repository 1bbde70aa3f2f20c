/*
 * Turns one column of after-hours rows into a single series and draws it as bars from a centre
 * baseline, on a value range that is symmetric around zero. onDataInit or onDataChange fill the
 * value array, size and max first. measureValueScale then sets the caller's scale from the visible
 * rows, and measureValueScaleWidth sizes the labels from max. onDrawScale and onDrawChart paint
 * with that scale. Both the labels and the label width use a two-decimal format, and the readouts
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
 * 多頭成交
 */
public class BullishDeal extends TechFormula {
    /**
     * 公式名稱
     */
    public static String name = TechFormula.messageProperties
            .getProperty("BullishDeal");
    /**
     * 第一個線名稱
     */
    public static String label1 = TechFormula.messageProperties
            .getProperty("BullishDealLabel1");

    /**
     * 圖層編號
     */
    public static final int LayerId = 313;

    // 線名稱
    private static final int LINE_DEAL = 0;

    // 資料
    private AfterData data = null;
    // 盤後買賣超資料
    private double[][] value;
    // 資料數量
    private int size;
    // 目前輸出的線個數
    private int lines = 1;
    // 最大值
    private double max = 0;
    // 繪圖用的變數
    private Paint paint = new Paint();
    // 刻度線數
    private int scaleLines = 4;
    /**
     * Two decimals. It is used instead of valueFormat for both the scale labels and the label
     * width, so the two agree.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * method: BullishDeal
     *
     * <p>
     * description: 多頭成交
     * </p>
     */
    public BullishDeal() {
        // A single pattern for the one series, with a %s slot and no unit suffix.
        formatPatterns = new String[]{label1 + ":%s"};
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
        // Data of any other type is ignored. A parse failure stores 0, as in onDataInit.
        if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            size = this.data.size();
            // Rebuilt from scratch as one column on each call. No flag is set when parsing fails;
            // the cell only gets 0.
            value = new double[size][lines];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < lines; j++) {
                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i, j));
                    } catch (Exception ex) {
                        value[i][j] = 0;
                    }
                    // max is the largest signed value, not the largest magnitude, and only
                    // measureValueScaleWidth reads it.
                    if (j == LINE_DEAL && max < value[i][j])
                        max = value[i][j];
                }
            }
        }
    }

    @Override
    public void onDataInit(ChartData data) {
        // Null clears the arrays, so onDrawChart paints only the background. A non-null object of
        // another type changes nothing.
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
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < lines; j++) {
                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i,
                                j));
                    } catch (Exception ex) {
                        value[i][j] = 0;
                    }
                    if (j == LINE_DEAL && max < value[i][j])
                        max = value[i][j];
                }
            }
        }
    }

    /*
     * 在可見範圍內尋找最大值，最小值取其負值。
     */
    public void measureValueScale(Layout layout,
                                  Layout expectedLayout, TimeScale scale, ValueScale valueScale) {
        int currentIndex, min, max;
        try {
            if (this.data != null && this.size > 0) {
                min = Math.max(0, scale.indexStart); // 最開始的值
                // Last row shown: indexStart plus the whole slots that fit, plus one, capped at
                // the final row.
                max = Math.min(size - 1, scale.indexStart + layout.width
                        / scale.unitWidth + 1);// 最後的值
                // Capped at size-2 so the seed row stays in range when the view starts past the
                // end, and at 0 so a single row reads row 0.
                currentIndex = Math.max(0, Math.min(size - 2, min)); // 位置在陣列中的
                // Magnitudes are compared so that a large negative value widens the range as much
                // as a positive one. Example: visible values 3, -7 and 5 give max 7, and below,
                // min -7.
                valueScale.max = Math.abs(value[currentIndex][0]);
                for (int i = scale.indexStart + 1; i <= max; i++) {
                    if (valueScale.max < Math.abs(value[i][0]))
                        valueScale.max = Math.abs(value[i][0]);
                }
                // The range is symmetric around zero, so the mid bars grow both ways from a centre
                // baseline.
                valueScale.min = valueScale.max * -1;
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

        // The label width is the formatted max plus 8 pixels of padding.
        String text = df.format(max);
        return (int) (paint.measureText(text) + 8);
    }

    public void onDrawScale(android.graphics.Canvas canvas, Layout layout,
                            TimeScale scale, ValueScale valueScale) {
        if (data != null) {
            Render.onDrawScale(canvas, layout, scale, valueScale,
                    diagramTextSize, scaleLines, df);
        }
    }

    public void onDrawChart(android.graphics.Canvas canvas, Layout layout,
                            TimeScale scale, ValueScale valueScale) {
        int x; // 現在要畫的數值在刻度軸上是在哪一個刻度上
        Render.drawBackground(canvas, layout, scaleLines);
        // The bars use the caller's scale directly, since measureValueScale has already made it
        // symmetric.
        if (data != null & size > 0 && value != null) {
            paint.reset();
            Render.drawMidBar(canvas, layout.width, layout.height, scale,
                    valueScale, value, 0);

            x = (2 * scale.unitWidth * ((size - 1) - scale.indexStart)
                    + scale.unitWidth - 1) / 2;
            if (scale.select != -1) {
                // Centre of the selected slot, rounded down. With unitWidth 10 and select two past
                // indexStart it is (40 + 9) / 2 = 24.
                x = (2 * scale.unitWidth * (scale.select - scale.indexStart)
                        + scale.unitWidth - 1) / 2;
                paint.setColor(0xFFFFB600);
                paint.setStrokeWidth(Render.selectLineThickness);
                canvas.drawLine(x, 0, x, layout.height, paint);
            }
        }
    }

    /**
     * One series, read from column 0.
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
