/*
 * Plots three left-axis series from quarterly rows, labelled in millions when the mode is 0 and in
 * percent otherwise. setData caps the column count and writes alternating x-axis labels with the
 * newest row at the right. It then fills value and validity arrays from the first three strings of
 * each row and calls setLeftData; any exception sets dataLoaded false.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

/**
 * 基本面各別圖表 類別
 */
public class NativeAfterProfitLossChartView extends NativeAfterBaseChartView {

	public NativeAfterProfitLossChartView(Context context) {
		super(context);
	}
	
	public NativeAfterProfitLossChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NativeAfterProfitLossChartView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * @param datas 資料來源
	 * @param colors 顏色
	 * @param showMode 0:以百萬為單位 其他:以 % 為單位
	 */
	public void setData(ArrayList<NativeProfitLossItem> datas, int[] colors, int showMode) {
		
		try {
			
			if (datas != null) {
				
				dataLoaded = true;
				
				itemCount = datas.size() > columnCount ? columnCount : datas.size();
				
				// 標籤由右至左排列，隔一個顯示一個
				xLabels = new String[itemCount];
				// Positions 0, 2, 4 and so on from the left carry text; "ABCD" becomes "CD-A", and
				// a quarter that cannot be split falls back to the raw text.
				for (int i = 0; i < itemCount; i++) {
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
				lineItemCounts = new int[3];
				
				float[][] leftChartData = new float[barSeriesCount][itemCount];
				leftValid = new boolean[barSeriesCount][itemCount];
				
				for(int i=0;i<itemCount;i++) {
                	
                	//設一個暫存的data
                	String[] data = datas.get(i).data;
                	
                	// Rows are not length-checked, so a non-null row shorter than three entries
                	// throws an index error that ends in the outer catch with dataLoaded false.
                	if(data != null) {
	                    
	                    for(int j=0;j<barSeriesCount;j++) {
	                    	
	                    	// Null, empty or "-" entries stay invalid instead of plotting as zero.
	                    	if(data[j] != null && data[j].length() > 0 && !data[j].equals("-")) {
	                    		leftValid[j][itemCount-1-i] = true;
	                            String chartData = data[j].replace(",", "");
	                            leftChartData[j][itemCount-1-i] = Float.parseFloat(chartData);
	                    	}
	                    }
                	}
                }
				
				if (showMode == 0) {
					setLeftData(leftChartData, colors, 2, 6, 0, "百萬");
				}else {
					setLeftData(leftChartData, colors, 2, 6, 0, "%");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataLoaded = false;
		}
	}	
}
