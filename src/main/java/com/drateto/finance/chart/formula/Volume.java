/*
 * Draws volume bars coloured by price direction, plus moving-average lines of volume, one for each
 * period selected in ParamVolume. Per-bar results are computed lazily. The data callbacks
 * reallocate valueBar, valueTend, valueLine and the isCalculate cache, and calculate(i) fills bar
 * i the first time drawing or a readout needs it. setParam decides how many lines exist and which
 * period and colour slot each one uses; the arrays take their row count from lines, so it has to
 * run before they are sized. The value scale is measured from the visible bars only, and its
 * minimum is fixed at 0.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Constant;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.variable.utility.FinanceFormat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Volume extends TechFormula {
    public static final int LayerId = 201;
    public static String name = "VOL";
    private TradeData data = null;
    private DecimalFormat df = new DecimalFormat("0");
    private DecimalFormat df_float = new DecimalFormat("0.00");
    /**
     * Period of each drawn line, in the order of the selected slots.
     */
    private int[] cycle;
    /**
     * Set to true once calculate has filled bar i; every reallocation resets all entries to false.
     */
    private boolean[] isCalculate;
    private int lines;
    /**
     * Largest volume in the whole series, found when data arrives; onDataInit uses it to build
     * label1 and possibly label3.
     */
    private double max = 0.0d;
    /**
     * Maps each drawn line to its ParamVolume slot, so a line keeps its slot's colour even when
     * other slots are turned off.
     */
    private int[] colorIndex;
    private ParamVolume param;
    private Paint paint = new Paint();
    private int scaleLines = 4;
    private int size;
    private double[] valueBar;
    private double[][] valueLine;
    /**
     * Direction for each bar: -1 when the close fell from the previous bar, 1 when it rose, and 0
     * when it was flat or the bar is the first one.
     */
    private byte[] valueTend;

    public Volume() {
        setParam(new ParamVolume());
    }

    /**
     * Fills bar i only once, using isCalculate as the cache, and ignores negative indices, which
     * lets onDrawChart start one bar before indexStart. For line j the value is the mean volume of
     * the cycle[j] bars ending at i, and earlier bars keep 0. Example: cycle 5 at i = 4 with
     * volumes 100, 200, 300, 400 and 500 gives 300.
     */
    private void calculate(int i) {
        if (i >= 0 && !this.isCalculate[i]) {
            this.valueBar[i] = (double) this.data.getVolume(i);
            if (i == 0) {
                this.valueTend[i] = (byte) 0;
            } else if (this.data.getClose(i - 1) > this.data.getClose(i)) {
                this.valueTend[i] = (byte) -1;
            } else if (this.data.getClose(i - 1) < this.data.getClose(i)) {
                this.valueTend[i] = (byte) 1;
            } else {
                this.valueTend[i] = (byte) 0;
            }
            for (int j = 0; j < this.lines; j++) {
                if (i >= this.cycle[j] - 1) {
                    double sum = 0.0d;
                    for (int l = 0; l < this.cycle[j]; l++) {
                        sum += (double) this.data.getVolume(i - l);
                    }
                    this.valueLine[j][i] = sum / ((double) this.cycle[j]);
                }
            }
            this.isCalculate[i] = true;
        }
    }

    public Param newParam() {
        return new ParamVolume();
    }

    public void setParam(Param param) {
        this.param = (ParamVolume) param;
        this.lines = 0;
        for (boolean b : this.param.selects) {
            if (b) {
                this.lines++;
            }
        }
        this.colorIndex = new int[this.lines];
        this.cycle = new int[this.lines];
        int pos = 0;
        for (int i = 0; i < ParamVolume.SIZE; i++) {
            if (this.param.selects[i]) {
                this.colorIndex[pos] = i;
                this.cycle[pos] = this.param.values[i];
                pos++;
            }
        }
        if (this.data != null) {
            this.size = this.data.size();
            this.valueBar = new double[this.size];
            this.valueTend = new byte[this.size];
            this.valueLine = new double[this.lines][this.size];
            this.isCalculate = new boolean[this.size];
        }
    }

    public int getAdvCount() {
        return this.lines;
    }

    /**
     * Computes on demand the selected bar, or the last bar when select is -1, and the bar before
     * it. It returns 1 for a rising average, -1 for a falling one, and 0 when the average is flat,
     * on the first bar or with no data.
     */
    public int getAdvTend(int form, TimeScale scale) {
        int sel = 0;
        if (this.data != null && this.size > 0) {
            sel = scale.select == -1 ? this.size - 1 : scale.select;
            calculate(sel);
            double selValue = this.valueLine[form][sel];
            if (sel > 0) {
                calculate(sel - 1);
                double prevValue = this.valueLine[form][sel - 1];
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

    public String getAdvValue(int form, TimeScale scale) {
        double selValue;
        // sel is worked out before the data check, but it is only used inside that check.
        int sel = scale.select == -1 ? this.size - 1 : scale.select;
        StringBuffer szBuffer = new StringBuffer();
        szBuffer.append(this.cycle[form]);
        szBuffer.append("T:");
        if (this.data != null && this.size > 0) {
            calculate(sel);
            selValue = this.valueLine[form][sel];
            // df rounds the average to a whole number, then formatVolume shapes it by the stock's
            // market type, or with null when no stock is set.
            szBuffer.append(FinanceFormat.formatVolume(this.stock != null ? this.stock.marketType : null, this.df.format(selValue)));
        }
        return szBuffer.toString();
    }

    /**
     * Replaces the data and reallocates every per-bar array, which clears the cache so later calls
     * recompute lazily; it also rescans the series for the largest volume.
     */
    public void onDataChange(ChartData data, int delta) {
        if (data instanceof TradeData) {
            int i;
            this.data = (TradeData) data;
            this.size = this.data.size();
            this.valueBar = new double[this.size];
            this.valueTend = new byte[this.size];
            this.valueLine = new double[this.lines][this.size];
            this.isCalculate = new boolean[this.size];
            if (this.size > 0) {
                this.max = (double) this.data.getVolume(0);
                for (i = 1; i < this.size; i++) {
                    this.max = Math.max(this.max, (double) this.data.getVolume(i));
                }
            }
        }
    }

    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            int i;
            this.data = (TradeData) data;
            this.size = this.data.size();
            this.valueBar = new double[this.size];
            this.valueTend = new byte[this.size];
            this.valueLine = new double[this.lines][this.size];
            this.isCalculate = new boolean[this.size];
            if (this.size > 0) {
                this.max = (double) this.data.getVolume(0);
                this.lowerBound = this.data.getHi(0);
                this.data.getLow(0);
                for (i = 1; i < this.size; i++) {
                    this.max = Math.max(this.max, (double) this.data.getVolume(i));
                    this.lowerBound = Math.max(this.lowerBound, this.data.getClose(i));
                    Math.min(this.lowerBound, this.data.getLow(i));
                }
            }
            // label3 takes the longer of the two strings and is printed without grouping
            // separators; measureValueScaleWidth sizes the scale from it. Example: max 1234567
            // makes label1 "1234567.0", which has nine characters.
            this.label1 = Double.toString(this.max);
            this.label2 = this.df_float.format(this.lowerBound);
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            if (this.label1.length() > this.label2.length()) {
                this.label3 = nf.format(this.max);
            } else {
                this.label3 = nf.format(this.lowerBound);
            }
        }
    }

    public void onDrawChart(Canvas canvas, Layout layout, TimeScale scaleH, ValueScale scaleV) {
        this.paint.reset();
        this.paint.setColor(-12961222);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0.0f, 0.0f, (float) (layout.width - 1), (float) (layout.height - 1), this.paint);
        this.paint.setPathEffect(new DashPathEffect(new float[]{2.0f, 2.0f}, 0.0f));
        float hy = ((float) (layout.height - 1)) / ((float) (this.scaleLines + 1));
        for (int i = 1; i <= this.scaleLines; i++) {
            float y = ((float) i) * hy;
            canvas.drawLine(0.0f, y, (float) layout.width, y, this.paint);
        }
        if (this.data != null && this.size > 0) {
            this.paint.reset();
            // Only bars from one before indexStart through the last visible bar are computed, so
            // the cost follows the visible window instead of the series length.
            int lastIndex = Math.min(this.size - 1, (layout.width / scaleH.unitWidth) + scaleH.indexStart + 1);
            for (int i = scaleH.indexStart - 1; i <= lastIndex; i++) {
                calculate(i);
            }
            Render.drawBar(canvas, layout.width, layout.height, scaleH, scaleV, this.valueBar, this.valueTend);
            for (int i = 0; i < this.lines; i++) {
                Render.drawLine(canvas, Render.getColor(this.colorIndex[i]), layout.width, layout.height, scaleH, scaleV, this.valueLine[i], this.cycle[i]);
            }
            if (scaleH.select != -1) {
                int sel = ((scaleH.select - scaleH.indexStart) * (scaleH.unitWidth * 2)) + (scaleH.unitWidth - 1);
                this.paint.setColor(Constant.COLOR_INQUIRY);
                this.paint.setStrokeWidth(Render.selectLineThickness);
                canvas.drawLine((float) (sel / 2), 0.0f, (float) (sel / 2), (float) layout.height, this.paint);
                // Height of the selected bar's volume on the value scale. With height 100, min 0,
                // max 1000 and volume 250, this is 100 - 250 * 100 / 1000 = 75.
                float remark_y = (float) ((int) (((double) layout.height) - (((((double) this.data.getVolume(scaleH.select)) - scaleV.min) * ((double) layout.height)) / (scaleV.max - scaleV.min))));
                canvas.drawLine(0.0f, remark_y, (float) layout.width, remark_y, this.paint);
            }
        }
    }

    public void onDrawScale(Canvas canvas, Layout layout, TimeScale scaleH, ValueScale scaleV) {
        if (this.data != null) {
            Render.onDrawVolScale(canvas, layout, scaleH, scaleV, this.diagramTextSize, this.scaleLines, this.df, this.stock != null ? this.stock.marketType : null);
            Paint paint = new Paint();
            paint.setTextSize((float) this.diagramTextSize);
            if (this.size > 0 && scaleH.select != -1) {
                new Rect(0, 0, layout.width, layout.height);
                long value = this.data.getVolume(scaleH.select);
                String volumeText = FinanceFormat.formatVolume(this.stock != null ? this.stock.marketType : null, String.valueOf(new BigDecimal(value)));
                // The label sits at the same height as the horizontal selection line drawn by
                // onDrawChart and is right-aligned; a formatted result of "--" is shown as 0.
                Utility.drawText(canvas, paint, 4, Color.BLACK, -18944, volumeText.equals("--") ? "0" : volumeText, Utility.ALIGN_H_RIGHT, layout.width, Utility.ALIGN_V_CENTER, (int) (((double) layout.height) - ((((double) layout.height) * (((double) value) - scaleV.min)) / (scaleV.max - scaleV.min))), getBounds(layout), null, Utility.widthValueScale, false);
            }
        }
    }

    public void measureValueScale(Layout ohlc, Layout line, TimeScale scaleH, ValueScale scaleV) {
        if (this.data != null && this.size > 0) {
            int firstIndex = Math.max(0, scaleH.indexStart);
            int lastIndex = Math.min(this.size - 1, (ohlc.width / scaleH.unitWidth) + scaleH.indexStart + 1);
            scaleV.max = (double) this.data.getVolume(firstIndex);
            // The loop starts at indexStart+1, and firstIndex already covers the first bar; min is
            // pinned at 0 so bars grow from the base.
            for (int i = scaleH.indexStart + 1; i <= lastIndex; i++) {
                scaleV.max = Math.max(scaleV.max, (double) this.data.getVolume(i));
            }
            scaleV.min = 0.0d;
        }
    }

    /**
     * Depends on label3 having been set by onDataInit. A label longer than six characters never
     * gets a width narrower than "999999" plus 8 pixels; otherwise the width of the formatted
     * label plus 8 pixels is returned.
     */
    public int measureValueScaleWidth() {
        this.paint.reset();
        this.paint.setTextSize((float) this.diagramTextSize);
        if (this.label3.length() != 0) {
            if (this.label3.length() > 6) {
                float labelLenght = (float) ((int) Math.max(this.paint.measureText(FinanceFormat.formatVolume(this.stock != null ? this.stock.marketType : null, this.label3)) + 8.0f, this.label3.startsWith("1") ? this.paint.measureText(FinanceFormat.formatVolume(this.stock != null ? this.stock.marketType : null, this.label3)) + 8.0f : 0.0f));
                return (int) Math.max(this.paint.measureText("999999") + 8.0f, labelLenght);
            }
            return (int) Math.max(this.paint.measureText(FinanceFormat.formatVolume(this.stock != null ? this.stock.marketType : null, this.label3)) + 8.0f, this.label3.startsWith("1") ? this.paint.measureText(FinanceFormat.formatVolume(this.stock != null ? this.stock.marketType : null, this.label3)) + 8.0f : 0.0f);
        }
        return (int) (this.paint.measureText(this.label3) + 8.0f);
    }

    public void setScaleLines(int scaleLines) {
        this.scaleLines = scaleLines;
    }

    public String getName() {
        return name;
    }

    public int getColorIndex(int form) {
        return this.colorIndex[form];
    }

    public int getScaleLines() {
        return this.scaleLines;
    }

    public Param getParam() {
        return this.param;
    }
}
