/*
 * Draws real-time volume as bars rising from the bottom, one per data index, with a dashed grid,
 * volume labels from zero to the maximum, and a select line. Bars are placed with the same
 * per-index unit, and the same shift that turns section gaps into split pixels, as RtPrice uses.
 * onDataInit and onDataChange store the RtData. measureValueScale sets the range 0..maxVolume,
 * which onDrawChart and onDrawScale then use. Without data, only the grid and a zero label appear.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.InfoMoment;
import com.drateto.finance.chart.data.RtData;
import com.drateto.finance.chart.data.Section;

import java.text.DecimalFormat;

public class RtVolume extends RtFormula {
    public static final long serialVersionUID = 1180932679761318304L;
    public static String name = messageProperties.getProperty("RtVolume");

    private RtData data = null;
    /**
     * Volume labels are whole numbers.
     */
    private DecimalFormat df = new DecimalFormat("0");
    private int infoColor = 0xff21B8FF;
    private Paint paint = new Paint();
    /**
     * The default is three grid lines and three intermediate labels.
     */
    private int scaleLines = 3, valueScalePadding = 4;
    private int selectColor = 0xffFFFFFF, splitColor = 0x88888888;

    @Override
    public int getAdvCount() {
        return 0;
    }

    @Override
    public String getAdvValue(int index, TimeScale timeScale) {
        return "";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getScaleLines() {
        return scaleLines;
    }

    @Override
    public void measureValueScale(Layout layout, Layout plotLayout, TimeScale timeScale, ValueScale valueScale) {
        // With no data, both bounds are zero, so onDrawScale draws only the bottom label.
        if (data == null) valueScale.max = valueScale.min = 0;
        else {
            valueScale.max = data.maxVolume;
            valueScale.min = 0;
        }
    }

    @Override
    public int measureValueScaleWidth() {
        if (data == null) {
            String s = df.format(0);
            paint.reset();
            paint.setTextSize(diagramTextSize);
            return (int) paint.measureText(s) + valueScalePadding * 2;
        }
        else {
            paint.reset();
            paint.setTextSize(diagramTextSize);
            double volume = data != null ? data.maxVolume : 0;
            String s = df.format(volume);
            return (int) paint.measureText(s) + valueScalePadding * 2;
        }
    }

    @Override
    public void onDataChange(ChartData data, int type) {
        if (data instanceof RtData && this.data != data) this.data = (RtData) data;
    }

    @Override
    public void onDataInit(ChartData data) {
        if (data instanceof RtData) {
            this.data = (RtData) data;
            for (int i = 0; i < this.data.size(); i++) {
                //- nothing to do
            }
        }
        else {
            //- display default coordinates
            this.data = null;
        }
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
        if (data != null) {
            paint.reset();
            paint.setColor(splitColor);
            paint.setPathEffect(new android.graphics.DashPathEffect(new float[] { 2, 2 }, 0));
            // The whole height is split into scaleLines+1 bands. For example, height 201 and 3
            // lines give lines at 50, 100 and 150.
            float step = (layout.height - 1) / (scaleLines+1);
            for (int i = 1; i <= scaleLines; i++) {
                float y = step * i;
                canvas.drawLine(0, y, layout.width, y, paint);
            }         //- grids

            paint.setPathEffect(null);
            paint.setTextSize(diagramTextSize);
            int split = data.getSectionSplit(), total = data.size();
            float unit = (split == -1 ? layout.width :
                    (float) layout.width - data.getSectionSize() * split) / total; //- section
            // This is pixels per unit of volume. For example, height 200 and maxVolume 4000 give
            // 0.05, so volume 1000 has its top at 150.
            float scale = (float) (layout.height / (valueScale.max - valueScale.min));
            //- y-axis

            int j = 0;
            float shift = 0;
            Section section = data.getSection(j);
            paint.setColor(infoColor);
            for (int i = 0; i < data.lst_info.size(); i++) {
                InfoMoment moment = data.lst_info.get(i);
                while (moment.index > section.index_end) {
                    j++;
                    if (j >= data.getSectionSize()) {
                        section = null;
                        break;
                    }
                    else {
                        Section section2 = data.getSection(j);
                        // The gap between sections becomes split pixels, as in RtPrice.
                        if (split >= 0) shift += split - (section2.index_start - section.index_end) * unit;
                        section = section2;
                    }
                }
                if (section == null) break;

                if (section.isInsideIndex(moment.index)) {
                    // Each bar fills its slot and leaves a one-pixel gap on the right.
                    float x1 = moment.index * unit + shift,
                            x2 = (moment.index + 1) * unit - 1 + shift;
                    // The bar is kept at least one pixel wide. For example, unit 1.5 and index 10
                    // give x1 15 and x2 15.5, which is widened to 16.
                    if (x2 < x1 + 1) x2 = x1 + 1;
                    float top = (float) (layout.height - (moment.volume - valueScale.min) * scale);
                    canvas.drawRect(x1, top, x2, layout.height, paint);
                }
            }
            //- volumes

            if (timeScale.select != -1) {
                // The select line uses the same section walk and slot-centre x as
                // RtPrice.onDrawSelectLine. Any exception is printed and the line is skipped.
                try {
                    paint.reset();
                    paint.setColor(selectColor);
                    Section section2 = null;
                    shift = 0;
                    for (int i = 0; i < data.getSectionSize(); i++) {
                        Section section3 = data.getSection(i);
                        if (section2 != null) shift += split -
                                (unit * (section3.index_start - section2.index_end));
                        if (section3.isInsideIndex(timeScale.select)) {
                            float x = unit * timeScale.select + (unit - 1) / 2 + shift;
                            canvas.drawLine(x, 0, x, layout.height, paint);
                            break;
                        }
                        else section2 = section3;
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } //- select
        }
        else {
            paint.reset();
            paint.setColor(splitColor);
            paint.setPathEffect(new android.graphics.DashPathEffect(new float[] { 2, 2 }, 0));
            float step = (layout.height - 1) / (scaleLines+1);
            for (int i = 1; i <= scaleLines; i++) {
                float y = step * i;
                canvas.drawLine(0, y, layout.width, y, paint);
            }
            //- grids
        }
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
        if (data == null) {
            paint.reset();
            paint.setTextSize(diagramTextSize);

            int color = 0xff05C5DB;
            Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0, df.format(0), 2,
                    layout.width, 2, layout.height);
        }
        else {
            paint.reset();
            paint.setTextSize(diagramTextSize);
            // Intermediate labels need a non-zero range. They count down from max in equal steps.
            // For example, max 4000 and 3 lines give 3000, 2000 and 1000.
            if (valueScale.max != valueScale.min) {
                int color = 0xff05C5DB;
                Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0,
                        df.format(valueScale.max), 2, layout.width, 1, 0);
                double step = (valueScale.max - valueScale.min) / (scaleLines + 1);
                float y_step = layout.height / (scaleLines + 1);
                for (int i = 1; i <= scaleLines; i++) {
                    String s = df.format(valueScale.max - step * i);
                    Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0, s,
                            2, layout.width, 0, y_step * i);
                }
            }
            int color = 0xff05C5DB;
            // The minimum label is always drawn at the bottom edge.
            Utility.drawScaleText(canvas, paint, valueScalePadding, color, 0, df.format(valueScale.min),
                    2, layout.width, 2, layout.height);
        }
    }

    @Override
    public void setScaleLines(int lines) {
        this.scaleLines = lines;
    }

}
