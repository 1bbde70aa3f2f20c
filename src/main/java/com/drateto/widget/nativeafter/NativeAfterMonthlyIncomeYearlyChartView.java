/*
 * Overlays one series per year on a fixed 12-month axis. Each NativeMISMonthIncome in items
 * becomes a series, up to as many as colors has entries, and each of its month items goes into the
 * column whose two-digit label its date ends with. showMode 0 plots income and mode 1 plots
 * total_income. A legend built from a resource string plus the first four characters of each
 * year's first date is passed to setRightYCustomize. Any exception while building marks the chart
 * as not loaded.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.widget.R;

import java.util.ArrayList;

public class NativeAfterMonthlyIncomeYearlyChartView extends NativeAfterBaseChartView {
    public NativeAfterMonthlyIncomeYearlyChartView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public NativeAfterMonthlyIncomeYearlyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAfterMonthlyIncomeYearlyChartView(Context context) {
        super(context);
        this.context = context;
    }

    public void setData(ArrayList<NativeMISMonthIncome> items, int[] colors, int showMode) {
        try {
            if (items != null) {
                dataLoaded = true;
                itemCount = 12;
                showSelection = true;
                xLabels = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
                // Series count is the smaller of items and colors, e.g. 5 years with 3 colors
                // plots only the first 3; leftRlabel below is still sized to every item.
                lineItemCounts = new int[Math.min(items.size(), colors.length)];
                String[] leftRlabel = new String[items.size()];
                for (int i = 0; i < leftRlabel.length; i++) {
                    // Reads the first month item of every year, so each year needs at least one
                    // item with a date of four or more characters, or the catch below marks the
                    // chart unloaded.
                    leftRlabel[i] = context.getResources().getString(R.string.Circle) + " "+items.get(i).items.get(0).date.substring(0,4);
                }

                float[][] data;
                if (showMode == 0) {
                    barSeriesCount = lineItemCounts.length;
                    data = new float[barSeriesCount][itemCount];
                    leftValid = new boolean[barSeriesCount][itemCount];

                    for (int i = 0; i < barSeriesCount; i++) {
                        ArrayList<NativeMISMonthIncomeItem> dataItem = items.get(i).items;
                        // Records how many month items the year holds, not how many were plotted.
                        lineItemCounts[i] = dataItem.size();
                        for (int j = 0; j < dataItem.size(); j++) {
                            // Months marked "-" are skipped, so their leftValid entries stay
                            // false.
                            if (dataItem.get(j).income.equals("-"))
                                continue;
                            for (int k=0; k<xLabels.length; k++) {
                                // Matches by suffix: a date ending in "03" fills column 2 (label
                                // "03"); a date that matches no label is dropped, and a null date
                                // never matches.
                                if(dataItem.get(j).date != null && dataItem.get(j).date.endsWith(xLabels[k])) {
                                    leftValid[i][k] = true;
                                    data[i][k] = Float.parseFloat(dataItem.get(j).income.replace(",", ""));
                                    break;
                                }
                            }
                        }
                    }
                    setLeftData(data, colors, 2, 6, 0, "百萬");
                    // The legend lists every year in items, even when fewer series were plotted.
                    setRightYCustomize(leftRlabel, colors, 8, "圖例(年)");
                } else if (showMode == 1) {
                    barSeriesCount = lineItemCounts.length;
                    data = new float[barSeriesCount][itemCount];
                    leftValid = new boolean[barSeriesCount][itemCount];

                    for (int i = 0; i < barSeriesCount; i++) {
                        ArrayList<NativeMISMonthIncomeItem> dataItem = items.get(i).items;

                        lineItemCounts[i] = dataItem.size();
                        for (int j = 0; j < dataItem.size(); j++) {
                        	// Same skipping rule as mode 0, applied to total_income.
                        	if (dataItem.get(j).total_income.equals("-"))
                        		continue;
                            for (int k=0; k<xLabels.length; k++) {
                                if(dataItem.get(j).date != null && dataItem.get(j).date.endsWith(xLabels[k])) {
                                    leftValid[i][k] = true;
                                    // Commas are removed first, so "1,234" parses as 1234.
                                    data[i][k] = Float.parseFloat(dataItem.get(j).total_income.replace(",", ""));
                                    break;
                                }
                            }
                        }

                    }
                    setLeftData(data, colors, 2, 6, 0, "百萬");
                    setRightYCustomize(leftRlabel, colors, 8, "圖例(年)");
                }
            }

        } catch (Exception e) {
            // A parse or index failure anywhere above lands here and sets dataLoaded false; fields
            // already assigned keep their new values.
            e.printStackTrace();
            dataLoaded = false;
        }
    }
}
