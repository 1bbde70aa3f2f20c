/*
 * Parses fields e and f of up to 12 JSON rows into two series that share one left scale, leaving
 * all drawing to NativeCommonLineChart. The rows are stored in reverse order, the shared max and
 * min feed computeTicks, and initLayout runs last so the layout matches the new counts.
 * leftDecimal is not set here, so tick formatting follows whatever value that field already holds.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 資券互抵凾信持股指數
 */
public class NativeSpNewLoanHoldLineChart extends NativeCommonLineChart {

    public NativeSpNewLoanHoldLineChart(Context context) {
        super(context);
    }

    public NativeSpNewLoanHoldLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NativeSpNewLoanHoldLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty item array returns early and keeps earlier data; a row among the first 12 without a
     * throws JSONException before any series data is replaced, and the exception is printed.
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
            this.seriesCount = 2;
            this.itemCount = itemArray.length() > 12 ? 12 : itemArray.length();
            leftValues = new float[seriesCount][itemCount];
            this.leftValid = new boolean[seriesCount][itemCount];

            this.labels = new String[itemCount];

            // Row j goes to column itemCount - 1 - j, so the first JSON row ends up rightmost; an
            // empty field gives 0 with leftValid false, and each label drops the first three
            // characters of a.
            for (int j = 0; j < itemCount; j++) {
                 {
                    leftValues[0][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                            .optString("e").length() > 0 ? Float.parseFloat(itemArray
                            .getJSONObject(j).optString("e").replace(",", "")) : 0);
                }

                 {
                    leftValues[1][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                            .optString("f").length() > 0 ? Float.parseFloat(itemArray
                            .getJSONObject(j).optString("f").replace(",", "")) : 0);
                }

                this.leftValid[0][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                        .optString("e").length() > 0);
                this.leftValid[1][itemCount - 1 - j] = (itemArray.getJSONObject(j)
                        .optString("f").length() > 0);

                // 橫軸放日期
                labels[labels.length - 1 - j] = itemArray.getJSONObject(j)
                        .getString("a").substring(3);

            }

            // 計算左邊刻度值
            NativeCommonLineChart chart = this;
            // The range spans both series, so one set of ticks covers e and f.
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
            leftUnit = "張";

            // initLayout runs after the ticks are set so positions are rebuilt for the new data.
            initLayout();
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

   
}
