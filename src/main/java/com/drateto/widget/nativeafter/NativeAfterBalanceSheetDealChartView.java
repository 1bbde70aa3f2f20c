/*
 * Fills the base chart's fields from a list of quarterly items, with the layout picked by
 * showMode. Item i is written to column itemCount-1-i, so the list's first item ends up in the
 * last column. Mode 0 plots values 2–4 of each five-value row on the left and values 0–1 on the
 * right; modes 1 and 2 plot values 0–1 on the left and differ only in the arguments passed to
 * setLeftData. Any exception while building marks the chart as not loaded, and showMode is kept so
 * setSelectLineIndex can shift indexes in mode 0.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class NativeAfterBalanceSheetDealChartView extends NativeAfterBaseChartView {
    /**
     * Layout from the last setData call; setSelectLineIndex reads it to decide whether to shift
     * the index.
     */
    private int showMode;
    public NativeAfterBalanceSheetDealChartView(Context context, AttributeSet attrs,
                                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public NativeAfterBalanceSheetDealChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAfterBalanceSheetDealChartView(Context context) {
        super(context);
        this.context = context;
    }

    public void setData(ArrayList<NativeProfitLossItem> items, int showMode) {
        try {
            if (items != null) {
            	this.showMode = showMode;
                dataLoaded = true;
                // Caps the plotted items at columnCount; e.g. 20 items with a columnCount of 8
                // plot only the first 8 items of the list.
                itemCount = items.size()>columnCount?columnCount:items.size();
                showSelection = true;
                selectedLine = -1;
                rightEnabled = false;

                xLabels = new String[itemCount];
                // Labels every other column, chosen so column 0 always gets one: with 5 items, i =
                // 0, 2, 4 fill columns 4, 2, 0; with 4 items, i = 1, 3 fill columns 2, 0.
                int chkNumber = (itemCount-1) % 2;
                for (int i = 0; i < itemCount; i++) {
                	if(i % 2 == chkNumber) {
	                	try {
	                		// Rebuilds the quarter text as the part from index 2, a dash, then the
	                		// first character, e.g. "abcd" becomes "cd-a"; text shorter than 2
	                		// characters throws and the catch falls back to the raw quarter.
	                		xLabels[itemCount -1 - i] = items.get(i).quarter.substring(2) + "-" + items.get(i).quarter.substring(0,1);
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                		xLabels[itemCount -1 - i] = items.get(i).quarter;
	                	}
                	}else
                		xLabels[itemCount -1 - i] = "";
                }

                float[][] data;
                if (showMode == 0) {//資產負債表
                    barSeriesCount = 3;//長期負債(-)/股東權益
                    lineItemCounts = new int[3];
                    rightBarSeriesCount = 2;//股東權益/負債與股東權益總計
                    data = new float[3][itemCount];
                    leftValid = new boolean[barSeriesCount][itemCount];

                    float[][] rightTmp = new float[rightBarSeriesCount][itemCount];
                    rightValid = new boolean[rightBarSeriesCount][itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        String[] values = items.get(i).data;
                        // Rows that are null or do not hold exactly five values are skipped,
                        // leaving their columns zero in data and false in both valid arrays.
                        if(values == null || values.length!=5)
                            continue;
                        for (int j = 0; j < barSeriesCount; j++) {
                            // Left series j reads values[j+2]; null, empty or "-" leaves the point
                            // invalid, and commas are stripped so "1,234" parses as 1234.
                            if (values[j + 2] != null && values[j + 2].length() > 0 && !values[j + 2].equals("-")) {
                                leftValid[j][itemCount - 1 - i] = true;
                                data[j][itemCount - 1 - i] = Float.parseFloat(values[j + 2].replace(",", ""));
                            }
                        }
                        // Right series read values 0 and 1 of the same row.
                        for (int j = 0; j < rightBarSeriesCount; j++) {
                        	if(values[j] != null && values[j].length() > 0 && !values[j].equals("-")) {
                        		rightValid[j][itemCount - 1 - i] = true;
                                rightTmp[j][itemCount - 1 - i] = Float.parseFloat(values[j].replace(",", ""));
                        	}
                        }
                    }

                    int[] colors = {0xffffaf00, 0xff7a50a4,0xffe74c3b};
                    setLeftData(data, colors, 2, 6, 6, "百萬");
                    setRightData(rightTmp, new int[]{0xff0c8bcf,0xffa9c413}, 0, 0, 2, "");
                } else if (showMode == 1 || showMode == 2) {
                	barSeriesCount = 2;
                    lineItemCounts = new int[2];
                    data = new float[2][itemCount];
                    leftValid = new boolean[barSeriesCount][itemCount];

                    for (int i = 0; i < itemCount; i++) {
                        String[] values = items.get(i).data;
                        // Rows with fewer than two values are skipped; values past the second are
                        // ignored.
                        if(values == null || values.length < barSeriesCount)
                            continue;
                        for (int j = 0; j < barSeriesCount; j++) {
                            if (values[j] != null && values[j].length() > 0 && !values[j].equals("-")) {
                                leftValid[j][itemCount - 1 - i] = true;
                                data[j][itemCount - 1 - i] = Float.parseFloat(values[j].replace(",", ""));
                            }
                        }
                    }

                    // A showMode outside 0–2 updates only the shared fields set above and passes
                    // no series data.
                    if (showMode == 1) {
                        int[] colors = {0xffffaf00, 0xff0c8bcf};
                        setLeftData(data, colors, 2, 5, 0, "百萬");
                    } else if (showMode == 2) {
                        int[] colors = {0xffffaf00, 0xff0c8bcf};
                        setLeftData(data, colors, 2, 5, 3, "%");
                    }
                }
            }

        } catch (Exception e) {
            // Any non-numeric text in a value lands here and sets dataLoaded false; fields already
            // assigned before the failure keep their new values.
            e.printStackTrace();
            dataLoaded = false;
        }
    }

    /**
     * In mode 0 the index is lowered by 2 before the base class handles it, e.g. 3 becomes 1; the
     * other modes pass it unchanged.
     */
    @Override
    public void setSelectLineIndex(int idx){
    	if(showMode == 0)
    		super.setSelectLineIndex(idx - 2);//修正index
    	else
    		super.setSelectLineIndex(idx);
    }
}
