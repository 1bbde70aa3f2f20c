/*
 * Computes an ease-of-movement style line from each bar's high, low and volume, and draws it as a
 * chart layer with its own value scale. Calling setParam, or attaching TradeData through
 * onDataInit or onDataChange, reruns calculate. calculate rebuilds valueLine and startOffset.
 * getAdvValue, getAdvTend, the measuring methods and the drawing methods then read those fields
 * together with lineCount, which setParam sets from the parameter size.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 
 * 
 * name =<br> 简易波动指标
 */
public class EOM extends TechFormula {
    /**
     * Averaging window length in bars, held in a one-element array. setParam takes it from
     * parameter 0, and calculate falls back to 14 when it is still unset.
     */
    private int[] cycle;
    /**
     * One row per line and one value per bar; bars before the first full window keep the default
     * 0.
     */
    private double[][] valueLine;
    public static final int LayerId = 108;
    private DecimalFormat df_floatRound = new DecimalFormat("0.00");
    public static String name = "EOM";

    public EOM() {
        valueFormat = new DecimalFormat("0.0000");
        setParam(newParam());
    }

    /**
     * Rebuilds valueLine from the attached TradeData. The midpoint move (hi+low)/2 minus the
     * previous bar's midpoint is divided by volume/(10000*(hi-low)). Example: hi 12, low 10,
     * previous hi 11 and low 9, volume 20000 give a move of 1 divided by a ratio of 1, so 1. A
     * zero range gives 0, and a zero volume is treated as 1.
     */
    private synchronized void calculate() {
        this.startOffset = 0;
        if (chartData == null)
            return;
        final TradeData data = (TradeData) chartData;
        // startOffset becomes the bar count, which measureValueScaleWidth uses as its loop bound.
        this.startOffset = data.size();
        try {
            if (null == cycle) {
                cycle = new int[] { 14 };
            }
            valueLine = new double[1][data.size()];
            int i, j;
            // Bar 0 has no previous bar to compare with, so temp[0] keeps its default 0.
            double[] temp = new double[this.startOffset];
            // Warm-up bars only fill temp; their valueLine entries stay 0 because a full window is
            // not available yet.
            for (i = 1; i < cycle[0]; i++) {
                if ((data.getHi(i) - data.getLow(i)) == 0) {
                    temp[i] = 0;
                } else if (data.getVolume(i) == 0) {
                    temp[i] = (((data.getHi(i) + data.getLow(i)) / 2) - ((data
                            .getHi(i - 1) + data.getLow(i - 1)) / 2))
                            / (1 / (10000 * (data.getHi(i) - data.getLow(i))));
                } else {
                    temp[i] = (((data.getHi(i) + data.getLow(i)) / 2) - ((data
                            .getHi(i - 1) + data.getLow(i - 1)) / 2))
                            / (data.getVolume(i) / (10000 * (data.getHi(i) - data
                                    .getLow(i))));
                }
            }
            for (i = cycle[0]; i < data.size(); i++) {
                if ((data.getHi(i) - data.getLow(i)) == 0) {
                    temp[i] = 0;
                } else if (data.getVolume(i) == 0) {
                    temp[i] = (((data.getHi(i) + data.getLow(i)) / 2) - ((data
                            .getHi(i - 1) + data.getLow(i - 1)) / 2))
                            / (1 / (10000 * (data.getHi(i) - data.getLow(i))));
                } else {
                    temp[i] = (((data.getHi(i) + data.getLow(i)) / 2) - ((data
                            .getHi(i - 1) + data.getLow(i - 1)) / 2))
                            / (data.getVolume(i) / (10000 * (data.getHi(i) - data
                                    .getLow(i))));
                }
                valueLine[0][i] = 0;
                // Simple mean of the last cycle values ending at bar i; with cycle 14, bar 14
                // averages temp[1] through temp[14].
                for (j = 0; j < cycle[0]; j++) {
                    valueLine[0][i] += temp[i - j];
                }
                valueLine[0][i] = valueLine[0][i] / cycle[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getAdvCount() {
        return lineCount;
    }

    @Override
    public int getAdvTend(int k, TimeScale timeScale) {
        return getTrend(k, timeScale, valueLine);
    }

    @Override
    public String getAdvValue(int k, TimeScale timeScale) {
        return getFormattedValue(k, timeScale, valueLine);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void measureValueScale(Layout diagram, Layout valueScale,
            TimeScale timeScale, ValueScale scale) {
        // Delegates the range calculation to the inherited helper, passing the single valueLine
        // row set.
        measureValueScale0Center(diagram, valueScale, timeScale, scale,
                valueLine);
    }

    @Override
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Both bounds start at 0, so the measured labels always include zero even when every value
        // has the same sign.
        double maxValue = 0;
        double minValue = 0;
        double value;
        for (int k = 0; k < lineCount; k++) {
            for (int i = 0; i < startOffset; i++) {
                value = valueLine[k][i];
                if (maxValue < value)
                    maxValue = value;
                if (minValue > value)
                    minValue = value;
            }
        }
        // Width is the wider of the formatted max and min labels plus 8 pixels of padding.
        int ret = (int) (paint.measureText(valueFormat.format(maxValue)) + 8);
        ret = Math.max(ret, (int) (paint.measureText(valueFormat
                .format(minValue)) + 8));
        return ret;
    }

    @Override
    public Param newParam() {
        return new ParamEOM();
    }

    @Override
    public void onDataChange(ChartData data, int changeType) {
        if (data instanceof TradeData) {
            super.chartData = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            super.chartData = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout diagram, TimeScale timeScale,
            ValueScale scale) {
        Render.drawBackground(canvas, diagram, scaleLines);
        if (chartData == null) {
            return;
        }
        paint.reset();
        for (int k = 0; k < lineCount; k++) {
            Render.drawLine(canvas, Render.getColor(k), diagram.width,
                    diagram.height, timeScale, scale, valueLine[k], 0);
        }
        Render.drawTimeSelectLine(canvas, diagram, timeScale);
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout valueScale,
            TimeScale timeScale, ValueScale scale) {
        if (chartData == null) {
            return;
        }
        // Scale labels use two decimals with half-up rounding, while measureValueScaleWidth sizes
        // the column with the four-decimal valueFormat.
        df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
        Render.onDrawScale(canvas, valueScale, timeScale, scale,
                diagramTextSize, scaleLines, df_floatRound);
    }

    @Override
    public void setParam(Param param) {
        this.param = param;
        // Parameter 0 must parse as an integer, or Integer.parseInt throws NumberFormatException;
        // a period of 14 gives the label pattern "14EOM:%s".
        this.cycle = new int[] { Integer.parseInt(param.getValue(0)) };
        lineCount = param.getSize();
        formatPatterns = new String[] { param.getValue(0) + "EOM:%s" };
        calculate();
    }
}
