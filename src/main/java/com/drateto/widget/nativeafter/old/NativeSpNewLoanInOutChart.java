/*
 * Parses fields b and c of up to 12 JSON items into two integer series for the bar chart
 * superclass. It also computes the largest positive and most negative per-column sums, which
 * computeAxisValues turns into axisValues. Nothing is parsed unless the JSON has root and root has
 * item, but title is set to 張 in either case.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.widget.nativeafter.NativeCommonCenterUpDnBarChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 資券餘額增減
 */
public class NativeSpNewLoanInOutChart extends NativeCommonCenterUpDnBarChart {

    /**
     * Only this constructor assigns the context field itself before initLayout; the other two do
     * not assign it here.
     */
    public NativeSpNewLoanInOutChart(Context context) {
        super(context);
        this.context  = context;
        initLayout();
    }

    public NativeSpNewLoanInOutChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public NativeSpNewLoanInOutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * A missing root or item skips parsing and keeps earlier data. An item among the first 12
     * without a throws JSONException before items or values change; the exception is printed.
     */
    @Override
    public void setData(JSONObject json, int[] colors) {
        try {
            if (json != null && json.has("root")
                    && json.getJSONObject("root").has("item")) {
                JSONArray src = json.getJSONObject("root").getJSONArray("item");
                // Every item used needs the label field a; read it before any chart data is replaced.
                for (int k = 0; k < Math.min(src.length(), 12); k++)
                    src.getJSONObject(k).getString("a");
                items = src;
                
                this.colors = colors;
                this.seriesCount = 2;
                this.itemCount = items.length() > 12 ? 12 : items.length();
                this.values = new int[seriesCount][itemCount];
                this.labels = new String[itemCount];

                int positiveMax = 0;
                int negativeMax = 0;
                for (int i = 0; i < itemCount; i++) {
                     {
                        // Values are parsed with Integer.parseInt after removing commas; an empty
                        // or missing field gives 0. Item i goes to column itemCount - 1 - i, so
                        // the first JSON item ends up rightmost.
                        values[0][itemCount - 1 - i] = items
                                .getJSONObject(i).optString("b").length() > 0 ? Integer
                                .parseInt(items.getJSONObject(i).optString("b").replace(",", ""))
                                : 0;
                    }
                     {
                        values[1][itemCount - 1 - i] = items
                                .getJSONObject(i).optString("c").length() > 0 ? Integer
                                .parseInt(items.getJSONObject(i).optString("c").replace(",", ""))
                                : 0;
                    }

                    // Each label drops the first three characters of a.
                    labels[itemCount - 1 - i] = items.getJSONObject(i)
                            .getString("a").substring(3);
                    

                    // Each column's values are summed by sign: b 120 and c -30 give totals 120 and
                    // -30, while b -50 and c -40 give 0 and -90.
                    int positiveTotal = 0;
                    int negativeTotal = 0;
                    for (int j = 0; j < seriesCount; j++) {
                        if (values[j][itemCount - 1 - i] >= 0) {
                            positiveTotal += values[j][itemCount - 1 - i];
                        } else {
                            negativeTotal += values[j][itemCount - 1 - i];
                        }
                    }
                    // Both extremes start at 0, so positiveMax is never below 0 and negativeMax
                    // never above 0, even when every value has the same sign.
                    positiveMax = Math.max(positiveMax, positiveTotal);
                    negativeMax = Math.min(negativeMax, negativeTotal);
                }

                this.axisValues = computeAxisValues(positiveMax, negativeMax);
            }
            // Set outside the check above, so the title changes even when no data was parsed.
            title = "張";
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
