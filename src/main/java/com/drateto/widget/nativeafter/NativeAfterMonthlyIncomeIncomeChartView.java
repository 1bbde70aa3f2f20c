/*
 * Builds a monthly chart with one left series and one right series taken from fields of each
 * month-income item, writing item i to column itemCount-1-i. showMode 0 pairs income on the left
 * with add_rate on the right; mode 1 pairs total_income with month_price. Every third column gets
 * a label cut from the item's date, and any exception while building marks the chart as not
 * loaded.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;

import java.util.ArrayList;

public class NativeAfterMonthlyIncomeIncomeChartView extends NativeAfterBaseChartView {
    public NativeAfterMonthlyIncomeIncomeChartView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public NativeAfterMonthlyIncomeIncomeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAfterMonthlyIncomeIncomeChartView(Context context) {
        super(context);
        this.context = context;
    }

    public void setData(ArrayList<NativeMISMonthIncomeItem> items, int[]leftColor, int[]rightcolor, int showMode) {
        try {
            if (items != null) {
                dataLoaded = true;
                // Caps the plotted items at columnCount, keeping the first items of the list.
                itemCount = items.size()>columnCount?columnCount:items.size();

                xLabels = new String[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    // With 12 items, i = 2, 5, 8, 11 are labelled, i.e. columns 9, 6, 3, 0; with
                    // 10 items, i = 1, 4, 7 fill columns 8, 5, 2, so column 0 is labelled only
                    // when itemCount is a multiple of 3.
                    if(i % 3 == 2-itemCount % 3)
                        xLabels[itemCount -1 - i] = items.get(i).date.substring(5);
                    else
                        xLabels[itemCount -1 - i] = "";
                }

                float[][] data;
                if (showMode == 0) {
                    barSeriesCount = 1;
                    rightBarSeriesCount = 1;
                    data = new float[1][itemCount];
                    leftValid = new boolean[barSeriesCount][itemCount];

                    float[][] rightTmp = new float[rightBarSeriesCount][itemCount];
                    rightValid = new boolean[rightBarSeriesCount][itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        // "-" marks a missing value and leaves the column invalid; a null field
                        // throws NullPointerException, caught below.
                        if (!items.get(i).income.equals("-")){
                            leftValid[0][itemCount - 1 - i] = true;
                            data[0][itemCount - 1 - i] = Float.parseFloat(items.get(i).income.replace(",", ""));
                        }

                        if (!items.get(i).add_rate.equals("-")){
                            rightValid[0][itemCount - 1 - i] = true;
                            // Commas are stripped before parsing, so "1,234" becomes 1234.
                            rightTmp[0][itemCount - 1 - i] = Float.parseFloat(items.get(i).add_rate.replace(",", ""));
                        }
                    }
                    setLeftData(data, leftColor, 0, 6, 0, "百萬");
                    setRightData(rightTmp, rightcolor, 2, 6, 0, "月增率%");
                } else if (showMode == 1) {//月收盤價
                    barSeriesCount = 1;
                    rightBarSeriesCount = 1;
                    data = new float[1][itemCount];
                    leftValid = new boolean[barSeriesCount][itemCount];

                    float[][] rightTmp = new float[rightBarSeriesCount][itemCount];
                    rightValid = new boolean[rightBarSeriesCount][itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        // Same missing-value rule as mode 0, applied to total_income and
                        // month_price.
                        if (!items.get(i).total_income.equals("-")){
                            leftValid[0][itemCount - 1 - i] = true;
                            data[0][itemCount - 1 - i] = Float.parseFloat(items.get(i).total_income.replace(",", ""));
                        }
                        if (!items.get(i).month_price.equals("-")){
                            rightValid[0][itemCount - 1 - i] = true;
                            rightTmp[0][itemCount - 1 - i] = Float.parseFloat(items.get(i).month_price.replace(",", ""));
                        }
                    }
                    setLeftData(data, leftColor, 0, 6, 0, "百萬");
                    setRightData(rightTmp, rightcolor, 2, 6, 0, "月收盤價");
                }
            }
        } catch (Exception e) {
            // A parse failure in any field lands here and sets dataLoaded false, keeping whatever
            // fields were already assigned.
            e.printStackTrace();
            dataLoaded = false;
        }
    }
}
