/*
 * Computes a psychological-line indicator: for each of two periods, the share of the last n bars
 * whose close beat the previous close, scaled to 0–100. The constructor calls setParam, so the
 * periods exist before data arrives, and each data init or change rebuilds both series in
 * calculate. The chart uses a fixed 0–100 scale. getAdvValue and getAdvTend read the selected bar,
 * or the last bar when nothing is selected.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Constant;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

public class PSY extends TechFormula {

    public static final int LayerId = 207;
    public static String name = "PSY";
    private int       size; //資料筆數
    private int[]     duration; //週期
    private int       lines; //線條數
    private double[][] values; //各週期的PSY值
    private TradeData  data = null;
    private ParamPSY param;
    private java.text.DecimalFormat df_float = new java.text.DecimalFormat("0.00");

    private Paint paint = new Paint();

    private int scaleLines = 4;

    public PSY() {
        setParam(new ParamPSY());
    }

    //计算PSY值
    private synchronized void calculate() {
        size = 0;
        if (data == null) return;
        size = data.size();
        // Always two rows, one per period, each as long as the data. Entries before index
        // duration[j] are never written and stay 0.
        values = new double[2][size];

        float rising;
        for (int j = 0; j < duration.length; j++) {
            // Starting at duration[j] keeps k - 1 at or above 0. Example: with n = 3 and i = 3,
            // the comparisons are close 3 > 2, 2 > 1 and 1 > 0.
            for (int i = duration[j]; i < size; i++) {
                rising = 0;
                for (int k = i; k > i - duration[j]; k--) {
                    if (data.getClose(k) > data.getClose(k - 1)) ++rising;
                }
                //计算公式:(n日內上涨天數/n)*100
                values[j][i] = rising * 100 / duration[j];
            }
        }
    }

    @Override
    public int getAdvCount() {
        return lines;
    }

    @Override
    public int getAdvTend(int valueIndex, TimeScale timeScale) {
        if (data == null || size <= 0) return 0;
        // Returns 1 if the value rose from the previous bar, -1 if it fell, and 0 if it is
        // unchanged or this is the first bar.
        int index = (timeScale.select == -1) ? (size - 1) : timeScale.select;
        double value = values[valueIndex][index];
        if (index > 0) {
            double lastValue = values[valueIndex][index - 1];
            if (lastValue > value) return -1;
            if (lastValue < value) return 1;
        }
        return 0;
    }

    @Override
    public String getAdvValue(int valueIndex, TimeScale timeScale) {
        StringBuffer sb = new StringBuffer();
        // Readout label: the period followed by "T:", then the value once data exists.
        sb.append(duration[valueIndex]);
        sb.append("T:");
        if (data == null || size <= 0) return sb.toString();
        int index = (timeScale.select == -1) ? size - 1 : timeScale.select;
        double value = values[valueIndex][index];

        sb.append(df_float.format(value));

        return sb.toString();//显示:10T:35.00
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
    public void measureValueScale(Layout chartLayout, //图表布局
                                  Layout dataLayout, //数据图布局
                                  TimeScale timeScale, //时间刻度尺
                                  ValueScale valueScale//价格刻度尺
    ) {
        // The range is fixed at 0–100 regardless of the data; middleBound and upperBound are
        // base-class fields set here.
        valueScale.max = 100;
        valueScale.min = 0;
        middleBound = 100;
        upperBound = 0;
    }

    @Override
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        return (int) (paint.measureText("50") + 8);  //判断刻度宽度,为后面画图作准备,用"50"当作宽度计算标准,+8是左右各加4个像素作为左右边距
    }

    @Override
    public Param newParam() {
        return new ParamPSY();
    }

    @Override
    public void onDataChange(ChartData data, int type) {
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
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
        Render.drawBackground(canvas, layout, scaleLines);
        if (data == null || size <= 0) return;
        paint.reset();

        //画各週期的线
        for (int i = 0; i < lines; i++) {
            // Each series is drawn with its period; the values before that index are the unwritten
            // zeros from calculate.
            Render.drawLine(canvas, Render.getColor(i), layout.width, layout.height, timeScale, valueScale, values[i], duration[i]);
        }
        //draw.SelectLine
        int selectIdx = timeScale.select;
        if (selectIdx != -1) {
            // Same centre formula as the bar slots: ((index offset) * 2 * unitWidth + unitWidth -
            // 1) / 2.
            float x = ((selectIdx - timeScale.indexStart) * 2 * timeScale.unitWidth + timeScale.unitWidth - 1) / 2;
            paint.setColor(Constant.COLOR_INQUIRY);
            paint.setStrokeWidth(Render.selectLineThickness);
            canvas.drawLine(x, 0, x, layout.height, paint);
        }
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
        if (data == null) return;
        // Labels are placed by Render's 25/50/75 scale helper.
        Render.onDrawScale255075(canvas, layout, timeScale, valueScale, diagramTextSize, scaleLines, df_float);

    }

    @Override
    public void setParam(Param param) {
        this.param = (ParamPSY) param;
        // lines must stay at 2 to match the two rows of values. duration is the same array as
        // param.values, so later edits to it are seen here, but the series is not rebuilt until
        // calculate runs.
        lines = 2;  //兩條線
        duration = this.param.values; //各線的週期
        calculate();
    }

    @Override
    public void setScaleLines(int scaleLines) {
        this.scaleLines = scaleLines;
    }
}
