/*
 * Plots three left-axis percentage series from quarterly rows. setData caps the column count,
 * resets the selection and builds alternating x-axis labels with the newest row rightmost. It then
 * fills per-series value and validity arrays and passes them to setLeftData; any exception sets
 * dataLoaded false.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class NativeAfterSolvencyChartView extends NativeAfterBaseChartView {
	
	public NativeAfterSolvencyChartView(Context context) {
		super(context);
		this.context = context;
	}
	
	public NativeAfterSolvencyChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NativeAfterSolvencyChartView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setData(ArrayList<NativeProfitLossItem> datas, int[] colors) {
		
		try {
			
			if (datas != null) {
				dataLoaded = true;
				
				itemCount = datas.size() > columnCount ? columnCount : datas.size();
				
				showSelection = true;
				selectedLine = -1;
	
				// 標籤由右至左排列，隔一個顯示一個
				xLabels = new String[itemCount];
				for (int i = 0; i < itemCount; i++) {
					// With data index 0 at the right edge, text goes to every other position
					// starting from the leftmost, and "ABCD" becomes "CD-A"; a quarter that cannot
					// be split falls back to its raw text.
					if (i % 2 == (itemCount-1) % 2) {
						try {
							xLabels[itemCount-1-i] = datas.get(i).quarter.substring(2) + "-" + datas.get(i).quarter.substring(0, 1);
						} catch (Exception e) {
							e.printStackTrace();
							xLabels[itemCount-1-i] = datas.get(i).quarter;
						}
					} else {
						xLabels[itemCount-1-i] = "";
					}
				}
				
				barSeriesCount = 3;
				highlightOnLeft = true;
				
				lineItemCounts = new int[3];
				
				float[][] leftChartData = new float[barSeriesCount][itemCount];
				leftValid = new boolean[barSeriesCount][itemCount];
				
				for(int i=0;i<itemCount;i++) {
                	
                	//設一個暫存的data
                	String[] data = datas.get(i).data;
                	
                	// Only three-entry rows are read, starting at index rightBarSeriesCount, a
                	// base-class field this method leaves unchanged; rows of any other length stay
                	// invalid in all series.
                	if(data != null && data.length==3){
	                        
	                        for(int j=0;j<barSeriesCount;j++) {
	                        	// Null, empty or "-" entries stay invalid; other values have
	                        	// commas removed before parsing, and a parse failure lands in the
	                        	// outer catch.
	                        	if(data[j+rightBarSeriesCount] != null && data[j+rightBarSeriesCount].length() > 0 && !data[j + rightBarSeriesCount].equals("-")) {
	                        		leftValid[j][itemCount-1-i] = true;
	                                String chartData = data[j+rightBarSeriesCount].replace(",", "");
	                                leftChartData[j][itemCount-1-i] = Float.parseFloat(chartData);
	                        	}
	                        }
                	}
                }
				
				setLeftData(leftChartData, colors, 2, 7, 3, "%");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataLoaded = false;
		}
	}	
}
