/*
 * Computes a positive volume index. The series starts at 100 and moves by the bar's percentage
 * price change only when volume rose from the previous bar; otherwise it carries the previous
 * value forward. The series lives in valueLine, and the base class's chartData, startOffset and
 * value helpers are reused. Scale measuring, readout and drawing are handed to TechFormula and
 * Render helpers.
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

public class PVI extends TechFormula {
    public static final int LayerId = 110;

    public static String name = "PVI";

    private double[][] valueLine;
    private DecimalFormat df_floatRound = new DecimalFormat("0.00");
    {
        valueFormat = defaultFormat;
        lineCount = 1;
        formatPatterns = new String[]{"%s"};
    }

    private synchronized void calculate() {
        // startOffset holds the number of computed values, equal to the data size, and is 0 with
        // no data.
        startOffset = 0;
        if (chartData == null) return;
        TradeData data = (TradeData) chartData;
        startOffset = data.size();

        valueLine = new double[1][data.size()];

        if (data.size() > 0) {
            valueLine[0][0] = 100;
        }
        for (int i = 1; i < data.size(); i++) {
            // A previous close of 0 gives 0 here to avoid dividing by it, and every later bar then
            // stays at 0. Example: at 100, a close moving from 10 to 11 on higher volume gives 100
            // + 1 * 100 / 10 = 110.
            if (data.getClose(i - 1) == 0) {
                valueLine[0][i] = 0;
            } else if (data.getVolume(i-1) < data.getVolume(i)){//若量變大
                valueLine[0][i] = valueLine[0][i-1] + (data.getClose(i) - data.getClose(i-1)) * valueLine[0][i-1] / data.getClose(i-1);
            }else {valueLine[0][i] = valueLine[0][i-1];}
        }
    }

    @Override
    public int getAdvCount() {
        return lineCount;
    }

    @Override
    public int getAdvTend(int valueIndex, TimeScale timeScale) {
        return getTrend(valueIndex, timeScale, valueLine);
    }

    @Override
    public String getAdvValue(int valueIndex, TimeScale timeScale) {
        return getFormattedValue(valueIndex, timeScale, valueLine);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void measureValueScale(Layout chartLayout, Layout dataLayout, TimeScale timeScale, ValueScale valueScale) {
        measureValueScale(chartLayout, dataLayout, timeScale, valueScale, valueLine);
    }

    @Override
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Both extremes start at 0, so the range always includes 0. The width is that of the wider
        // formatted extreme plus 8 pixels.
        double max = 0, min = 0;
        for (int i = 0; i < lineCount; i++) {
            for (int j = 0; j < startOffset; j++) {
                if (max < valueLine[i][j]) max = valueLine[i][j];
                if (min > valueLine[i][j]) min = valueLine[i][j];
            }
        }
        return Math.max((int) (paint.measureText(valueFormat.format(max)) + 8), (int) (paint.measureText(valueFormat.format(min)) + 8));
    }

    @Override
    public void onDataChange(ChartData data, int type) {
        if (data instanceof TradeData) {
            this.chartData = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            this.chartData = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
        Render.drawBackground(canvas, layout, scaleLines);
        if (chartData == null) return;
        paint.reset();
        for (int i = 0; i < lineCount; i++) {
            Render.drawLine(canvas, Render.getColor(i), layout.width, layout.height, timeScale, valueScale, valueLine[i], 0);
        }
        Render.drawTimeSelectLine(canvas, layout, timeScale);
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
        if (chartData == null) return;
        // Scale labels round half-up to two decimals.
        df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
        Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, scaleLines, df_floatRound);
    }

    /**
     * There are no parameters: setParam does nothing and newParam returns null.
     */
    @Override
    public void setParam(Param param) {

    }

    @Override
    public Param newParam() {
        return null;
    }
}
