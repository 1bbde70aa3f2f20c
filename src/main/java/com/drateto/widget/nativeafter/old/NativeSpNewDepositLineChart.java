/*
 * Draws a single-series line chart of field b from up to 12 JSON rows, using the
 * NativeCommonLineChart scale and drawing code and overriding only the axis text and data parsing.
 * setData fills leftValues in reverse row order, sets ticks and the unit, and calls initLayout;
 * drawAxisLabels then reads those ticks, labels and pixel rows. The constructors do not call
 * initLayout, so the layout is first built when setData gets past its checks.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewDepositLineChart extends NativeCommonLineChart {

    public NativeSpNewDepositLineChart(Context context) {
        super(context);
    }

    public NativeSpNewDepositLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NativeSpNewDepositLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws left tick texts right-aligned inside leftMargin, the unit near the bottom-left and a
     * subset of column labels, with no right axis. The size 12 is replaced by the 10-unit base
     * size before any text is drawn, and each text is then sized by DrawTextUtility.calculateSize.
     */
    @Override
    protected void drawAxisLabels(Canvas canvas) {
        int textSize = (int) UICalculator.getRatioWidth(context, 12);

        Paint text = new Paint();
        text.setColor(0xffe1e1e1);
        text.setTextSize(textSize);
        text.setTextAlign(Paint.Align.RIGHT);

        int margin = (int) UICalculator.getRatioWidth(context, 10);
        float _textSize = margin;
        text.setTextSize(_textSize);
        text.setTextAlign(Paint.Align.RIGHT);

        // 畫左邊刻度
        for (int i = 0; i < leftPixelY.length; i++) {
            String t;
            if (leftDecimal) {
                // Truncates to two decimals rather than rounding: 12.349 becomes 12.34.
                t = String.valueOf((int) (leftTicks[i] * 100) / (float) 100);
            } else {
                t = CommonUtility.formatVolume("01", String.valueOf((int) leftTicks[i])).replace(
                        "--", "0");
            }
            text.setTextSize(DrawTextUtility.calculateSize(t, text,
                    (int) leftMargin - 10 - 10, (int) (leftPixelY[1] - leftPixelY[0]), _textSize));
            canvas.drawText(t, leftMargin - 10, leftPixelY[i], text);
        }

        // 畫左邊單位
        text.setTextSize(DrawTextUtility.calculateSize(leftUnit, text, (int) leftMargin - 10 - 10,
                (int) (leftPixelY[1] - leftPixelY[0]), _textSize));
        canvas.drawText(leftUnit, leftMargin - 10, chartHeight - margin / 2 + 10, text);

        // 畫下方label
        text.setTextAlign(Paint.Align.LEFT);

        for (int i = 0; i < labels.length; i++) {

            // 只顯示結尾為-1的label
            if (labels[i].endsWith("-1")) {
                text.setTextSize(DrawTextUtility.calculateSize(labels[i], text, (int) itemWidth,
                        (int) labelHeight, _textSize));
                float[] w = new float[labels[i].length()];
                // span is an int, so the running sum is truncated at each glyph, and centring can
                // shift by under a pixel per glyph.
                int span = 0;
                int count = text.getTextWidths(labels[i], w);
                for (int j = 0; j < count; j++) {
                    span += w[j];
                }
                canvas.drawText(labels[i], columnX[i] + ((itemWidth) - span) / 2, chartHeight
                        - margin / 2 + 10, text);
            }


        }
    }

    /**
     * Reads field b into one series. An empty item array returns early; a row among the first 12
     * without a throws JSONException before any series data is replaced, and the exception is
     * printed.
     */
    @Override
    public void setData(JSONObject json, int[] colors) {
        try {
            itemArray = json.getJSONObject("root").getJSONArray("item");
            if (itemArray == null || itemArray.length() == 0) {
                return;
            }
            // Every row used needs the label field a; read it before any chart data is replaced.
            for (int k = 0; k < Math.min(itemArray.length(), 12); k++)
                itemArray.getJSONObject(k).getString("a");

            this.leftColors = colors;
            this.seriesCount = 1;

            this.itemCount = itemArray.length() > 12 ? 12 : itemArray.length();

            this.leftDecimal = false;
            leftValues = new float[seriesCount][itemCount];
            this.leftValid = new boolean[seriesCount][itemCount];

            this.labels = new String[itemCount];

            // Row j goes to column itemCount - 1 - j, so the first JSON row ends up rightmost. An
            // empty b gives 0 with leftValid false, and each label drops the first five characters
            // of a.
            for (int j = 0; j < itemCount; j++) {
                 {
                    leftValues[0][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                            .optString("b").length() > 0 ? Float.parseFloat(itemArray
                            .getJSONObject(j).optString("b").replace(",", "")) : 0);
                }

                this.leftValid[0][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                        .optString("b").length() > 0);

                // 橫軸放日期
                labels[labels.length - 1 - j] = itemArray.getJSONObject(j)
                        .getString("a").substring(5);

            }

            // 計算左邊刻度值
            NativeCommonLineChart chart = this;
            // max and min scan the whole series before the inherited computeTicks sets the six
            // ticks.
            float max = chart.leftValues[0][0];
            float min = chart.leftValues[0][0];
            for (int i = 0; i < chart.leftValues.length; i++) {
                for (int j = 0; j < chart.leftValues[i].length; j++) {
                    if (max < chart.leftValues[i][j])
                        max = chart.leftValues[i][j];
                    if (min > chart.leftValues[i][j])
                        min = chart.leftValues[i][j];
                }
            }

            leftTicks = computeTicks(max, min);
            leftUnit = "集保張數";

            // initLayout runs last so the layout matches the new itemCount and ticks.
            initLayout();
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
