/*
 * Builds a four-series chart from quarterly items, taking at most columnCount of them and writing
 * item i to column itemCount-1-i. Every other column gets a rearranged quarter label, and values
 * 0–3 of each item become the four left series, drawn with the colors supplied by the caller. Any
 * exception while building marks the chart as not loaded.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class NativeAfterCaseFlowChartView extends NativeAfterBaseChartView {
    public NativeAfterCaseFlowChartView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public NativeAfterCaseFlowChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAfterCaseFlowChartView(Context context) {
        super(context);
        this.context = context;
        // Only this constructor sets 12; the other two constructors keep columnCount as inherited.
        columnCount = 12;
    }

    public void setData(ArrayList<NativeProfitLossItem> items, int[] colors) {
        try {
            if (items != null) {
                dataLoaded = true;
                itemCount = Math.min(items.size(),columnCount);

                xLabels = new String[itemCount];
                selectedLine = -1;
                // With an odd count the even i are labelled, with an even count the odd i, so
                // column 0 always gets a label.
                int chkNumber = (itemCount-1) % 2;
                for (int i = 0; i < itemCount; i++) {
                	if (i % 2 == chkNumber) {
	                	try {
	                		xLabels[itemCount -1 - i] = items.get(i).quarter.substring(2) + "-" + items.get(i).quarter.substring(0,1);
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                		xLabels[itemCount -1 - i] = items.get(i).quarter;
	                	}
                	}else
                		xLabels[itemCount -1 - i] = "";
                }
                barSeriesCount = 4;
                lineItemCounts = new int[4];
                float[][] data = new float[4][itemCount];
                leftValid = new boolean[barSeriesCount][itemCount];

                for (int i = 0; i < itemCount; i++) {
                    String[] values = items.get(i).data;
                    // Only null rows are skipped; a row with fewer than four values throws
                    // ArrayIndexOutOfBoundsException, which the catch below turns into dataLoaded
                    // false.
                    if(values == null)
                        continue;
                    for (int j = 0; j < barSeriesCount; j++) {
                        // Null, empty or "-" leaves the point invalid and zero; commas are removed
                        // before parsing.
                        if (values[j] != null && values[j].length() > 0 && !values[j].equals("-")) {
                            leftValid[j][itemCount - 1 - i] = true;
                            data[j][itemCount - 1 - i] = Float.parseFloat(values[j].replace(",", ""));
                        }
                    }
                }
                // colors goes straight to setLeftData with one entry expected per series.
                setLeftData(data, colors, 2, 6, 0, "百萬");
            }

        } catch (Exception e) {
            e.printStackTrace();
            dataLoaded = false;
        }
    }
}
