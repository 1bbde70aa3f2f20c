/*
 * Computes the two lines of a stochastic K/D oscillator from trade highs, lows and closes, and
 * draws them on a fixed 0 to 100 scale. setParam reads the window length and two smoothing
 * periods. Attaching TradeData through onDataInit or onDataChange stores it and reruns calculate,
 * which refills valueLine and size. getAdvValue, getAdvTend and onDrawChart then read valueLine at
 * the selected bar, or at the last bar when timeScale.select is -1.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class KD extends TechFormula {
    /**
     * Look-back window in bars for finding the highest high and the lowest low.
     */
    private int duration;
    /**
     * Smoothing period that turns RSV into K.
     */
    private int rsvt;
    /**
     * Smoothing period that turns K into D.
     */
    private int kt;
    /**
     * Bar count at the last calculation; it is 0 with no data and is the guard checked before
     * indexing valueLine.
     */
    private int size;
    private ParamKD param;
    private double[][] valueLine;
    private TradeData data = null;
    private DecimalFormat df_float = new DecimalFormat("0.00");
    private DecimalFormat df_value = new DecimalFormat("0");
    public static final int LayerId = 202;
    public static String name = "KD";
    /**
     * Number of lines drawn and reported, 0 until setParam sets it to 2.
     */
    private int lines = 0;
    private Paint paint = new Paint();
    private int scaleLines = 4;

    public KD() {
        setParam(new ParamKD());
    }

    @Override
    public int getAdvCount() {
        return lines;
    }

    @Override
    public int getAdvTend(int k, TimeScale timeScale) {
        // Returns 1 when the line rose into the selected bar, -1 when it fell, and 0 when it is
        // flat, on the first bar, or without data.
        if (data == null || size <= 0) {
            return 0;
        }
        int select = timeScale.select;
        if (select == -1) {
            select = size - 1;
        }
        double value0 = valueLine[k][select];
        double value1;
        if (select > 0) {
            value1 = valueLine[k][select - 1];
            if (value1 > value0) {
                return -1;
            } else if (value1 < value0) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String getAdvValue(int k, TimeScale timeScale) {
        int select = timeScale.select;
        if (select == -1) {
            select = size - 1;
        }
        StringBuffer buf = new StringBuffer();
        // Row 0 is labeled K and row 1 D, each prefixed by the window, so a window of 9 gives
        // "9K:"; any other row gets no prefix.
        switch (k) {
            case 0 :
                buf.append(duration);
                buf.append("K:");
                break;
            case 1 :
                buf.append(duration);
                buf.append("D:");
                break;
        }
        if (data != null && size > 0) {
            double value = valueLine[k][select];
            buf.append(df_float.format(value));
        }
        return buf.toString();
    }

    private synchronized void calculate() {
        size = 0;
        if (data == null)
            return;
        size = data.size();
        valueLine = new double[2][size];
        double k, d, RSV, maxH, minL;
        k = 50;
        d = 50;

        // Bars before duration-1 lack a full window and stay 0, and duration is passed to drawLine
        // as its offset.
        for (int i = duration - 1; i < size; i++) {
            // Double.MIN_VALUE is the smallest positive double, so any positive high replaces it.
            maxH = Double.MIN_VALUE;
            minL = Double.MAX_VALUE;
            for (int j = 0; j < duration; j++) {
                double H = data.getHi(i - j);
                double L = data.getLow(i - j);
                if (maxH < H)
                    maxH = H;
                if (minL > L)
                    minL = L;
            }
            // RSV places the close within the window's range as a percent: close 11 in a 10 to 14
            // range gives 25. A flat range gives 0 instead of dividing by zero.
            RSV = (maxH > minL)
                ? ((data.getClose(i) - minL) * 100.0) / (maxH - minL)
                : 0;
            // K and D start at 50 and carry across bars as running averages. With rsvt 3, K 50 and
            // RSV 80 give 50*2/3+80/3 = 60, and with kt 3, D becomes 50*2/3+60/3 ≈ 53.33.
            k = (k * (rsvt - 1) / rsvt + (RSV / rsvt));
            d = (d * (kt - 1) / kt + (k / kt));
            valueLine[0][i] = k;
            valueLine[1][i] = d;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Param getParam() {
        return param;
    }

    @Override
    public int getScaleLines() {
        return scaleLines;
    }

    @Override
    public void measureValueScale(Layout diagram, Layout valueScale,
            TimeScale timeScale, ValueScale scale) {
        // The scale is fixed at 0 to 100 whatever the data, and the inherited middleBound and
        // upperBound are set to 100 and 0.
        scale.max = 100.00f;
        scale.min = 0.0f;
        middleBound = 100.00f;
        upperBound = 0.0f;
    }

    @Override
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Width is the text width of "50" plus 8 pixels and is not measured from the data.
        return (int) paint.measureText("50") + 8;
    }

    @Override
    public Param newParam() {
        return new ParamKD();
    }

    @Override
    public void onDataChange(ChartData data, int changeType) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout diagram, TimeScale timeScale,
            ValueScale scale) {
        // 绘制背景框线
        // 锁定只画20-80的框线
        Render.drawBackground205080(canvas, diagram, scaleLines);
        // 绘制数据线
        if (data == null || size <= 0) {
            return;
        }
        paint.reset();
        for (int k = 0; k < lines; k++) {
            Render.drawLine(canvas, Render.getColor(k), diagram.width,
                diagram.height, timeScale, scale, valueLine[k], duration);
        }

        // 绘制选择栏
        if (timeScale.select != -1) {
            // Centre of the selected bar's slot, halved in integer math: select 10, indexStart 5
            // and unitWidth 6 give (60+5)/2 = 32.
            int x = ((timeScale.select - timeScale.indexStart)
                * timeScale.unitWidth * 2 + timeScale.unitWidth - 1) / 2;
            paint.setColor(-18944);
            paint.setStrokeWidth(Render.selectLineThickness);
            canvas.drawLine(x, 0, x, diagram.height, paint);
        }
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout valueScale,
            TimeScale timeScale, ValueScale scale) {
        if (data == null) {
            return;
        }
        Render.onDrawScale805020(canvas, valueScale, timeScale, scale,
            diagramTextSize, scaleLines, df_float);
    }

    @Override
    public void setParam(Param param) {
        // The argument must be a ParamKD or the cast throws ClassCastException; values holds the
        // window, the RSV period and the K period in that order.
        this.param = (ParamKD) param;
        int[] ints = this.param.values;
        this.duration = ints[0];
        this.rsvt = ints[1];
        this.kt = ints[2];
        lines = 2;
        // Recomputes at once so the new periods apply to any data already attached.
        calculate();
    }

    @Override
    public void setScaleLines(int scaleLines) {
        this.scaleLines = scaleLines;
    }

}
