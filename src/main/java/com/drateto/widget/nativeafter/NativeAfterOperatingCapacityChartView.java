/*
 * Turns a list of quarterly rows into a left-axis bar chart on the base chart view, with the mode
 * choosing how many series each row holds and which unit is shown. setData caps the column count,
 * builds the x-axis labels with the newest row on the right, then fills one value array and one
 * validity array per series before handing both to setLeftData. Any exception sets dataLoaded
 * false, while fields assigned before the failure keep their new values.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class NativeAfterOperatingCapacityChartView extends NativeAfterBaseChartView {

	public NativeAfterOperatingCapacityChartView(Context context) {
		super(context);
		// Only the single-argument constructor assigns the context field here; the other two do
		// not.
		this.context = context;
	}
	
	public NativeAfterOperatingCapacityChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NativeAfterOperatingCapacityChartView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setData(ArrayList<NativeProfitLossItem> datas, int[] colors, int showMode) {
		
		try {
			
			if (datas != null) {
				
				dataLoaded = true;
				
				// Caps the plotted columns at columnCount; an empty list gives zero columns and
				// empty arrays below.
				itemCount = datas.size() > columnCount ? columnCount : datas.size();
				
				showSelection = true;
				// Each new data set enables selection and resets the selected line to -1.
				selectedLine = -1;
	
				// 標籤由右至左排列，隔一個顯示一個
				xLabels = new String[itemCount];
				for (int i = 0; i < itemCount; i++) {
					// Data index 0 lands at the right edge and labels fill leftwards, with text
					// only where the offset from the left edge is even, so the leftmost column is
					// always labelled; with 5 items, i = 4, 2, 0 fill positions 0, 2, 4 and
					// positions 1 and 3 stay empty.
					if (i % 2 == (itemCount-1) % 2) {
						try {
							// Reorders the quarter as the text from index 2, a dash, then the
							// first character, so "ABCD" becomes "CD-A". A quarter shorter than
							// two characters throws and falls back to the raw text, and a null
							// quarter leaves a null label.
							xLabels[itemCount-1-i] = datas.get(i).quarter.substring(2) + "-" + datas.get(i).quarter.substring(0, 1);
						} catch (Exception e) {
							e.printStackTrace();
							xLabels[itemCount-1-i] = datas.get(i).quarter;
						}
					} else {
						xLabels[itemCount-1-i] = "";
					}
				}
				
				if (showMode == 0) {
					barSeriesCount = 4;
					highlightOnLeft = true;
					
					lineItemCounts = new int[4];
					
					float[][] leftChartData = new float[barSeriesCount][itemCount];
					leftValid = new boolean[barSeriesCount][itemCount];
					
					for(int i=0;i<itemCount;i++) {
						
                    	//設一個暫存的data
                    	String[] data = datas.get(i).data;
                    	
                    	// Rows whose array is not exactly five long are skipped, leaving that
                    	// column invalid in every series; values are read from index
                    	// rightBarSeriesCount onward, a base-class field this method does not set.
                    	if(data != null && data.length==5){
	                        
	                        for(int j=0;j<barSeriesCount;j++) {
	                        	// Null, empty or "-" entries stay unmarked, so the chart treats
	                        	// them as missing rather than zero; otherwise commas are stripped,
	                        	// so "1,234.5" becomes 1234.5, and a non-numeric value throws into
	                        	// the outer catch.
	                        	if(data[j+rightBarSeriesCount] != null && data[j+rightBarSeriesCount].length() > 0 && !data[j + rightBarSeriesCount].equals("-")) {
	                        		leftValid[j][itemCount-1-i] = true;
	                                String chartData = data[j+rightBarSeriesCount].replace(",", "");
	                                leftChartData[j][itemCount-1-i] = Float.parseFloat(chartData);
	                        	}
	                        }
                    	}
                    }
					
					setLeftData(leftChartData, colors, 2, 5, 3, "%");
					
				} else if (showMode == 1) {
					barSeriesCount = 4;
					highlightOnLeft = true;
					
					lineItemCounts = new int[4];
					
					float[][] leftChartData = new float[barSeriesCount][itemCount];
					leftValid = new boolean[barSeriesCount][itemCount];

					for(int i=0;i<itemCount;i++) {
                    	
                    	//設一個暫存的data
                    	String[] data = datas.get(i).data;
                    	
                    	// Mode 1 repeats the mode 0 steps but accepts only four-entry rows and
                    	// labels the axis "次".
                    	if(data != null && data.length==4){
	                        
	                        for(int j=0;j<barSeriesCount;j++) {
	                        	if(data[j+rightBarSeriesCount] != null && data[j+rightBarSeriesCount].length() > 0 && !data[j + rightBarSeriesCount].equals("-")) {
	                        		leftValid[j][itemCount-1-i] = true;
	                                String chartData = data[j+rightBarSeriesCount].replace(",", "");
	                                leftChartData[j][itemCount-1-i] = Float.parseFloat(chartData);
	                        	}
	                        }
                    	}
                    }
					setLeftData(leftChartData, colors, 2, 5, 6, "次");
				} else if (showMode == 2) {
					
					barSeriesCount = 2;
					highlightOnLeft = true;
					
					
					lineItemCounts = new int[2];
					
					float[][] leftChartData = new float[barSeriesCount][itemCount];
					leftValid = new boolean[barSeriesCount][itemCount];

					for(int i=0;i<itemCount;i++) {
                    	
                    	//設一個暫存的data
                    	String[] data = datas.get(i).data;
                    	
                    	// Mode 2 has two series and accepts only two-entry rows, labelled "天"; any
                    	// other mode sets the labels and selection state but never calls
                    	// setLeftData.
                    	if(data != null && data.length==2){
	                        
	                        for(int j=0;j<barSeriesCount;j++) {
	                        	if(data[j+rightBarSeriesCount] != null && data[j+rightBarSeriesCount].length() > 0 && !data[j + rightBarSeriesCount].equals("-")) {
	                        		leftValid[j][itemCount-1-i] = true;
	                                String chartData = data[j+rightBarSeriesCount].replace(",", "");
	                                leftChartData[j][itemCount-1-i] = Float.parseFloat(chartData);
	                        	}
	                        }
                    	}
                    }
					setLeftData(leftChartData, colors, 2, 5, 6, "天");
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			dataLoaded = false;
		}
	}
	
	
	
}
