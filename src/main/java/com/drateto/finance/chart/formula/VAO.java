/*
 * Computes a volume-weighted close-location line for each bar of a TradeData series and draws it
 * as a single line on a chart layer. onDataInit and onDataChange store the data and call
 * calculate, which rebuilds valueLine and sets startOffset to the bar count. Drawing, the trend
 * and value readouts and the scale measurements all read that array afterwards. The formula takes
 * no parameters, so newParam returns null and setParam ignores its argument.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class VAO extends TechFormula {
    public static final int LayerId = 111;
    public static String name = "VAO";
    private DecimalFormat df_Scale = new DecimalFormat("0");
    /**
     * One row per line (lineCount is 1) and one entry per bar; each calculate call replaces the
     * whole array.
     */
    private double[][] valueLine;

    public VAO() {
        this.valueFormat = defaultFormat;
        this.lineCount = 1;
        this.formatPatterns = new String[]{"%s"};
    }

    /**
     * Each bar's value is ((close - low) - (high - close)) / (high - low) times volume, so it runs
     * from -volume for a close on the low to +volume for a close on the high. Example: high 12,
     * low 10, close 11.5 and volume 1000 give (23 - 10 - 12) / 2 = 0.5, then 500.
     */
    private synchronized void calculate() {
        double range;
        this.startOffset = 0;
        if (this.chartData == null) {
            return;
        }
        TradeData td = (TradeData) this.chartData;
        // startOffset bounds the loop in measureValueScaleWidth, so it has to match the array
        // length set next; with no data it stays 0 and that loop reads nothing.
        this.startOffset = td.size();
        this.valueLine = new double[this.lineCount][td.size()];
        for (int i = 0; i < td.size(); i++) {
            range = td.getHi(i) - td.getLow(i);
            // A bar whose high equals its low would divide by zero, so it gets 0 instead.
            if (range == 0.0d) {
                this.valueLine[0][i] = 0.0d;
            } else {
                this.valueLine[0][i] = (((2.0d * td.getClose(i)) - td.getLow(i)) - td.getHi(i)) / range;
                this.valueLine[0][i] = this.valueLine[0][i] * ((double) td.getVolume(i));
            }
        }
    }

    public Param newParam() {
        return null;
    }

    public void setParam(Param param) {
    }

    public int getAdvCount() {
        return this.lineCount;
    }

    public int getAdvTend(int param, TimeScale scale) {
        return getTrend(param, scale, this.valueLine);
    }

    public String getAdvValue(int param, TimeScale scale) {
        return getFormattedValue(param, scale, this.valueLine);
    }

    public void onDataChange(ChartData data, int delta) {
        if (data instanceof TradeData) {
            this.chartData = (TradeData) data;
            calculate();
        }
    }

    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            this.chartData = (TradeData) data;
            calculate();
        }
    }

    public void onDrawChart(Canvas canvas, Layout layout, TimeScale scaleH, ValueScale scaleV) {
        Render.drawBackground(canvas, layout, this.scaleLines);
        if (this.chartData != null) {
            this.paint.reset();
            for (int i = 0; i < this.lineCount; i++) {
                // Start index 0, because calculate gives every bar a value, including zero-range
                // bars.
                Render.drawLine(canvas, Render.getColor(i), layout.width, layout.height, scaleH, scaleV, this.valueLine[i], 0);
            }
            Render.drawTimeSelectLine(canvas, layout, scaleH);
        }
    }

    public void onDrawScale(Canvas canvas, Layout layout, TimeScale scaleH, ValueScale scaleV) {
        if (this.chartData != null) {
            Render.onDrawScale(canvas, layout, scaleH, scaleV, this.diagramTextSize, this.scaleLines, this.df_Scale);
        }
    }

    /**
     * Both extremes start at 0, so the measured range always includes zero. The result is the
     * wider of the formatted max and min labels plus 8 pixels of padding, and df_Scale prints
     * whole numbers.
     */
    public int measureValueScaleWidth() {
        double min = 0.0d;
        this.paint.reset();
        this.paint.setTextSize((float) this.diagramTextSize);
        double max = 0.0d;
        for (int j = 0; j < this.lineCount; j++) {
            for (int i = 0; i < this.startOffset; i++) {
                double value = this.valueLine[j][i];
                if (max < value) {
                    max = value;
                }
                if (min > value) {
                    min = value;
                }
            }
        }
        return Math.max((int) (this.paint.measureText(this.df_Scale.format(max)) + 8.0f), (int) (this.paint.measureText(this.df_Scale.format(min)) + 8.0f));
    }

    public void measureValueScale(Layout ohlc, Layout line, TimeScale scaleH, ValueScale scaleV) {
        measureValueScale(ohlc, line, scaleH, scaleV, this.valueLine);
    }

    public String getName() {
        return name;
    }
}
