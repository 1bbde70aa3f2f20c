/*
 * Plots portfolio amounts as left-axis bar series, with one series per entry in the first item's
 * list and one column per item, newest at the right. setData builds alternating date labels and
 * scales each amount by 1/1000 into the value arrays. It then passes them with the fixed colour
 * table to setLeftData; any exception sets dataLoaded false.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.PMPortfolio;

public class NativeAfterProtfolioChartView extends NativeAfterBaseChartView{
	
	public NativeAfterProtfolioChartView(Context context) {
		super(context);
		this.context = context;
	}
	
	public NativeAfterProtfolioChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NativeAfterProtfolioChartView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fixed 30-entry colour table that setLeftData receives for the series, whatever the caller
	 * passes.
	 */
	private final int[] color_column = new int[]{-20736, -15954993, -1684162,
			-8761180, -5651437, -43512, -5627830, -16727878, -14894269, -10132517,
			-1516223, -11479785, -15754556, -14266675, -5540864, -3332435, -10587506,
			-5570560, -4153698, -3332514, -2904463, -2918799, -9317441, -4886061,
			-7573037, -2897039, -2920028, -9317505, -9328173, -6571326 };
	
	public void setData(PMPortfolio data) {
		
		try {
			
			if (data != null) {
				dataLoaded = true;
				
				itemCount = Math.min(data.items.size(), columnCount);
	
				// 標籤由右至左排列，隔一個顯示一個
				xLabels = new String[itemCount];
				for (int i = 0; i < itemCount; i++) {
					if (i % 2 == (itemCount-1) % 2) {
						try {
							// Labels use each item's first date from index 4 on, so "ABCDEFGH"
							// shows "EFGH"; a shorter date falls back to the full text.
							xLabels[itemCount-1-i] = data.items.get(i).list.get(0).date.substring(4);
						} catch (Exception e) {
							e.printStackTrace();
							xLabels[itemCount-1-i] = data.items.get(i).list.get(0).date;
						}
					} else {
						xLabels[itemCount-1-i] = "";
					}
				}
				
				// The series count comes from the first item, so an empty items list throws here,
				// and every plotted item must have at least that many list entries.
				barSeriesCount = data.items.get(0).list.size();
				float[][] leftChartData = new float[barSeriesCount][itemCount];
				leftValid = new boolean[barSeriesCount][itemCount];
				
				for(int i=0;i<itemCount;i++) {
                    for(int j=0;j<barSeriesCount;j++) {
                    	if(data.items.get(i).list.get(j).money != null && data.items.get(i).list.get(j).money.length() > 0 && !data.items.get(i).list.get(j).money.equals("-")) {
                    		leftValid[j][itemCount-1-i] = true;
                    		String chartData = data.items.get(i).list.get(j).money.replace(",", "");
                    		
                    		// Commas are removed and the value divided by 1000, so "12,345" plots
                    		// as 12.345.
                    		leftChartData[j][itemCount-1-i] = Float.parseFloat(chartData)/1000;
                    	}
                    }
                }
				
				setLeftData(leftChartData, color_column, 2, 6, 0, "百萬");
	        }
		} catch (Exception e) {
			e.printStackTrace();
			dataLoaded = false;
		}
	}
	
}
