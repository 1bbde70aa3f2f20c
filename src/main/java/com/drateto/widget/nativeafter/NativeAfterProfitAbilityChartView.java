/*
 * Draws profitability figures for a list of quarterly rows, either as one left-axis series paired
 * with four right-axis series or as two left-axis series, depending on the mode. setData caps the
 * column count, builds alternating x-axis labels with the newest row on the right, then splits
 * each row's strings into per-series value and validity arrays. These go to setLeftData and, in
 * mode 0, also to setRightData. An exception anywhere sets dataLoaded false and leaves earlier
 * field changes in place.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class NativeAfterProfitAbilityChartView extends NativeAfterBaseChartView {

	/**
	 * Records the mode from the last setData call that received a non-null list.
	 */
	private int showMode;
	
	public NativeAfterProfitAbilityChartView(Context context) {
		super(context);
		this.context = context;
	}
	
	public NativeAfterProfitAbilityChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NativeAfterProfitAbilityChartView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setData(ArrayList<NativeProfitLossItem> datas, int[] colors, int showMode) {
		
		try {
			
			if (datas != null) {
				
				this.showMode = showMode;
				
				dataLoaded = true;
				
				itemCount = datas.size() > columnCount ? columnCount : datas.size();
				
				showSelection = true;
				// Line highlighting for the selection is switched off for both modes.
				selectedLineHighlight = false;
				selectedLine = -1;
	
				// 標籤由右至左排列，隔一個顯示一個
				xLabels = new String[itemCount];
				// Labels fill from the right with data index 0 rightmost, and every other
				// position, starting from the leftmost column, carries text.
				for (int i = 0; i < itemCount; i++) {
					if (i % 2 == (itemCount-1) % 2) {
						try {
							// For example "ABCD" becomes "CD-A"; a quarter too short to split
							// falls back to its raw text.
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
					barSeriesCount = 1;
					rightBarSeriesCount = 4;
					
					highlightOnLeft = false;
					
					lineItemCounts = new int[4];
					
					float[][] leftChartData = new float[barSeriesCount][itemCount];
					leftValid = new boolean[barSeriesCount][itemCount];
					
					float[][] rightChartData = new float[rightBarSeriesCount][itemCount];
					rightValid = new boolean[rightBarSeriesCount][itemCount];
					
					for(int i=0;i<itemCount;i++) {
                    	
                    	//設一個暫存的data
                    	String[] data = datas.get(i).data;
                    	
                    	// Mode 0 needs five-entry rows: with rightBarSeriesCount set to 4, entry 4
                    	// feeds the single left series and entries 0 to 3 feed the four right
                    	// series.
                    	if(data != null && data.length==5){
	                        
	                        for(int j=0;j<barSeriesCount;j++) {
	                        	if(data[j+rightBarSeriesCount] != null && data[j+rightBarSeriesCount].length() > 0 && !data[j + rightBarSeriesCount].equals("-")) {
	                        		leftValid[j][itemCount-1-i] = true;
	                                String chartData = data[j+rightBarSeriesCount].replace(",", "");
	                                leftChartData[j][itemCount-1-i] = Float.parseFloat(chartData);
	                        	}
	                        }
	                        
	                        for(int j=0;j<rightBarSeriesCount;j++) {
	                        	// Null, empty or "-" entries stay invalid; other entries have
	                        	// commas removed and are parsed, and a parse failure ends in the
	                        	// outer catch.
	                        	if(data[j] != null && data[j].length() > 0 && !data[j].equals("-")) {
	                        		rightValid[j][itemCount-1-i] = true;
	                                String chartData = data[j].replace(",", "");
	                                rightChartData[j][itemCount-1-i] = Float.parseFloat(chartData);
	                        	}
	                        }
                    	}
                    }
					
					// colors must hold at least five entries, because the fifth colours the left
					// EPS series and the first four colour the right series; with fewer entries
					// the index error is caught and dataLoaded becomes false.
					setLeftData(leftChartData, new int[]{colors[4]}, 1, 7, 5,"EPS(元)");
					setRightData(rightChartData, new int[]{colors[0],colors[1],colors[2],colors[3]}, 2, 6, 1, "%");
					
				} else if (showMode == 1) {
					
					barSeriesCount = 2;
					highlightOnLeft = true;
					
					lineItemCounts = new int[2];
					
					float[][] leftChartData = new float[barSeriesCount][itemCount];
					leftValid = new boolean[barSeriesCount][itemCount];

					for(int i=0;i<itemCount;i++) {
                    	
                    	//設一個暫存的data
                    	String[] data = datas.get(i).data;
                    	
                    	// Mode 1 reads entries 0 and 1 of two-entry rows; rows of any other length
                    	// stay invalid in both series.
                    	if(data != null && data.length==2){
	                        
	                        for(int j=0;j<barSeriesCount;j++) {
	                        	if(data[j] != null && data[j].length() > 0 && !data[j].equals("-")) {
	                        		leftValid[j][itemCount-1-i] = true;
	                                String chartData = data[j].replace(",", "");
	                                leftChartData[j][itemCount-1-i] = Float.parseFloat(chartData);
	                        	}
	                        }
                    	}
                    }
					setLeftData(leftChartData, colors, 2, 6,1,"%");
					
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			dataLoaded = false;
		}
	}

}
