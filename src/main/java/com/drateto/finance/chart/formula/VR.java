/*
 * Computes two volume-ratio lines from a TradeData series, one for each look-back period in
 * ParamVR.values, and draws them over a framed, dashed grid. setParam and both data callbacks call
 * calculate, which fills values in full. The readouts, the scale measurement and the drawing then
 * only read values and size. The constructor calls setParam before any data exists, so that first
 * calculate returns with size 0.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.lang.reflect.Array;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class VR extends TechFormula {
    public static final int LayerId = 214;
    public static String name = "VR";
    /**
     * Stays null until onDataInit or onDataChange supplies a TradeData, and every reader checks it
     * first.
     */
    private TradeData data = null;
    /**
     * Look-back period for each line, taken from param.values; it needs at least two entries
     * because lines is fixed at 2.
     */
    private int[] duration;
    private DecimalFormat df_float = new DecimalFormat("0.00");
    private DecimalFormat df_floatRound = new DecimalFormat("0.00");
    private int lines = 0;
    private ParamVR param;
    private Paint paint = new Paint();
    private int scaleLines = 4;
    private int size;
    private double[][] values;

    public VR() {
        setParam(new ParamVR());
    }

    /**
     * For each bar i from period - 1 onward, the window's volumes are split by how the close moved
     * against the previous bar: up goes into Ub, down into Dc and unchanged into Uc. The value is
     * (Ub + Uc/2) * 100 / (Dc + Uc/2). Example: Ub 300, Dc 100 and Uc 200 give 400 * 100 / 200 =
     * 200.
     */
    private synchronized void calculate() {
        this.size = 0;
        if (this.data != null) {
            this.size = this.data.size();
            // Always two rows, matching lines; bars before each period's first full window keep
            // the default 0.
            this.values = (double[][]) Array.newInstance(Double.TYPE, new int[]{2, this.size});
            for (int j = 0; j < this.lines; j++) {
                for (int i = this.duration[j] - 1; i < this.size; i++) {
                    float Ub = 0.0f;
                    float Dc = 0.0f;
                    float Uc = 0.0f;
                    for (int k = 0; k < this.duration[j]; k++) {
                        int p = i - k;
                        // Bar 0 has no previous close to compare with, so it adds to none of the
                        // sums.
                        if (p > 0) {
                            if (this.data.getClose(p) > this.data.getClose(p - 1)) {
                                Ub += (float) this.data.getVolume(p);
                            } else if (this.data.getClose(p) < this.data.getClose(p - 1)) {
                                Dc += (float) this.data.getVolume(p);
                            } else {
                                Uc += (float) this.data.getVolume(p);
                            }
                        }
                    }
                    // A window with only rising bars gives a zero denominator, so such a bar keeps
                    // its default 0.
                    if (Dc > 0.0f || Uc > 0.0f) {
                        this.values[j][i] = (double) (((Ub + (Uc / 2.0f)) * 100.0f) / (Dc + (Uc / 2.0f)));
                    }
                }
            }
        }
    }

    public Param newParam() {
        return new ParamVR();
    }

    public void setParam(Param param) {
        this.param = (ParamVR) param;
        this.lines = 2;
        this.duration = this.param.values;
        calculate();
    }

    public int getAdvCount() {
        return this.lines;
    }

    /**
     * Uses the selected bar, or the last bar when select is -1. It returns 1 if the value rose
     * from the bar before, -1 if it fell, and 0 when the value is flat, on the first bar or with
     * no data.
     */
    public int getAdvTend(int form, TimeScale scale) {
        int sel = 0;
        if (this.data != null && this.size > 0) {
            sel = scale.select == -1 ? this.size - 1 : scale.select;
            double selValue = this.values[form][sel];
            if (sel > 0) {
                double prevValue = this.values[form][sel - 1];
                if (prevValue > selValue) {
                    return -1;
                }
                if (prevValue < selValue) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Builds a label such as 26T:123.45, made of the period followed by the selected (or last)
     * bar's value to two decimals; with no data only the prefix is returned.
     */
    public String getAdvValue(int form, TimeScale scale) {
        double selValue;
        int sel = 0;
        StringBuffer szBuffer = new StringBuffer();
        szBuffer.append(this.duration[form]);
        szBuffer.append("T:");
        if (this.data != null && this.size > 0) {
            sel = scale.select == -1 ? this.size - 1 : scale.select;
            selValue = this.values[form][sel];
            szBuffer.append(this.df_float.format(selValue));
        }
        return szBuffer.toString();
    }

    public void onDataChange(ChartData data, int delta) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            calculate();
        }
    }

    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            calculate();
        }
    }

    public void onDrawChart(Canvas canvas, Layout layout, TimeScale scaleH, ValueScale scaleV) {
        this.paint.reset();
        this.paint.setColor(-12961222);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0.0f, 0.0f, (float) (layout.width - 1), (float) (layout.height - 1), this.paint);
        this.paint.setPathEffect(new DashPathEffect(new float[]{2.0f, 2.0f}, 0.0f));
        // Splits the height into scaleLines + 1 equal bands. With scaleLines 4 and height 101, hy
        // is 20 and the dashed lines fall at y 20, 40, 60 and 80.
        float hy = ((float) (layout.height - 1)) / ((float) (this.scaleLines + 1));
        for (int i = 1; i <= this.scaleLines; i++) {
            float y = ((float) i) * hy;
            canvas.drawLine(0.0f, y, (float) layout.width, y, this.paint);
        }
        if (this.data != null && this.size > 0) {
            this.paint.reset();
            for (int i = 0; i < this.lines; i++) {
                // The start index duration[i] skips the leading bars that calculate never filled.
                Render.drawLine(canvas, Render.getColor(i), layout.width, layout.height, scaleH, scaleV, this.values[i], this.duration[i]);
            }
            if (scaleH.select != -1) {
                // The position is worked out in half-pixel units so the line lands on a bar's
                // centre. With unitWidth 6 and the selection 3 bars past indexStart, sel is 3 * 12
                // + 5 = 41 and the line is drawn at x 20.
                int sel = ((scaleH.select - scaleH.indexStart) * (scaleH.unitWidth * 2)) + (scaleH.unitWidth - 1);
                this.paint.setColor(-18944);
                this.paint.setStrokeWidth(Render.selectLineThickness);
                canvas.drawLine((float) (sel / 2), 0.0f, (float) (sel / 2), (float) layout.height, this.paint);
            }
        }
    }

    public void onDrawScale(Canvas canvas, Layout layout, TimeScale scaleH, ValueScale scaleV) {
        if (this.data != null) {
            // HALF_UP makes the scale labels round a trailing 5 upward instead of using
            // DecimalFormat's default half-even rounding.
            this.df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
            Render.onDrawScale(canvas, layout, scaleH, scaleV, this.diagramTextSize, this.scaleLines, this.df_floatRound);
        }
    }

    public void measureValueScale(Layout ohlc, Layout line, TimeScale scaleH, ValueScale scaleV) {
        if (this.data != null && this.size > 0) {
            int firstIndex = Math.max(0, scaleH.indexStart);
            // The visible range runs from indexStart to indexStart + width / unitWidth + 1,
            // clamped to the series, so it includes one bar past those that fit in the width.
            int lastIndex = Math.min(this.size - 1, (ohlc.width / scaleH.unitWidth) + scaleH.indexStart + 1);
            scaleV.max = Double.MIN_VALUE;
            scaleV.min = Double.MAX_VALUE;
            for (int i = 0; i < this.lines; i++) {
                for (int j = firstIndex; j <= lastIndex; j++) {
                    scaleV.max = Math.max(scaleV.max, this.values[i][j]);
                    scaleV.min = Math.min(scaleV.min, this.values[i][j]);
                }
            }
            // If no value moved a bound away from its starting value, max falls back to 100 and
            // min falls back to 0.
            if (scaleV.max == Double.MIN_VALUE) {
                scaleV.max = 100.0d;
            }
            if (scaleV.min == Double.MAX_VALUE) {
                scaleV.min = 0.0d;
            }
        }
    }

    /**
     * Returns the width of the widest label: the largest value across both lines, printed with two
     * decimals, plus 8 pixels. Because max starts at 0, negative values never widen it.
     */
    public int measureValueScaleWidth() {
        if (this.data == null || this.size <= 0) {
            return 0;
        }
        this.paint.reset();
        this.paint.setTextSize((float) this.diagramTextSize);
        double max = 0.0d;
        for (int i = 0; i < this.lines; i++) {
            for (int j = 0; j < this.size; j++) {
                double value = this.values[i][j];
                if (max < value) {
                    max = value;
                }
            }
        }
        return (int) (this.paint.measureText(this.df_float.format(max)) + 8.0f);
    }

    public void setScaleLines(int scaleLines) {
        this.scaleLines = scaleLines;
    }

    public String getName() {
        return name;
    }

    public Param getParam() {
        return this.param;
    }
}
