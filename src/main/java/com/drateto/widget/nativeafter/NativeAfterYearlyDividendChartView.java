/*
 * Draws up to columnCount dividend entries as three left-axis series: cash, surplus and reserve,
 * read from the string fields of NativeDividenditem. Only a few x positions get a date label, and
 * the rest are blank. The list is reversed, so the first entry becomes the last column. dataLoaded
 * is true after a call that parses without an exception.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeDividenditem;

import java.util.ArrayList;

public class NativeAfterYearlyDividendChartView extends NativeAfterBaseChartView {

	public NativeAfterYearlyDividendChartView(Context context) {
		super(context);
		this.context = context;
	}

	public NativeAfterYearlyDividendChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAfterYearlyDividendChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(ArrayList<NativeDividenditem> dividen, int[] leftColors) {
		if(dividen == null)
			return;

		try {
			// Set before any parsing; cleared again if a parse failure below is caught.
			dataLoaded = true;
			itemCount = dividen.size() <= columnCount ? dividen.size() : columnCount;
			xLabels  = new String[itemCount];
			for(int i=0; i<itemCount; i++){
				// With exactly 12 entries, i = 0, 5 and 11 are labelled, landing in columns 11, 6
				// and 0. Any other count labels only the first and last entries; for example, 8
				// entries label columns 7 and 0.
				if(itemCount == 12){
					if((i == 0 || i == 5 || i == 11))
						 xLabels[itemCount - 1 - i] = dividen.get(i).date;
					else xLabels[itemCount - 1 - i] = "";
				}
				else{
					if(i == 0 || i == itemCount - 1)
						 xLabels[itemCount - 1 - i] = dividen.get(i).date;
					else xLabels[itemCount - 1 - i] = "";
				}
			}

			barSeriesCount = 3;
			float[][] leftData  = new float[barSeriesCount][itemCount];
			leftValid = new boolean[barSeriesCount][itemCount];

			NativeDividenditem item;
			for (int i = 0; i < itemCount; i ++) {
				item = dividen.get(i);
				// Null entries are skipped here, but the label loop above has already read date at
				// every labelled index. A null entry there throws, and the catch below clears
				// dataLoaded.
				if(item == null) continue;

				if(item.cash != null && item.cash.length() > 0 && !item.cash.equals("-")){
					leftValid[0][itemCount - 1 - i] = true;
					leftData[0][itemCount - 1 - i] = Float.parseFloat(item.cash.replace(",", ""));
				}
				if(item.surplus != null && item.surplus.length() > 0 && !item.surplus.equals("-")){
					leftValid[1][itemCount - 1 - i] = true;
					leftData[1][itemCount - 1 - i] = Float.parseFloat(item.surplus.replace(",", ""));
				}
				if(item.reserve != null && item.reserve.length() > 0 && !item.reserve.equals("-")){
					leftValid[2][itemCount - 1 - i] = true;
					leftData[2][itemCount - 1 - i] = Float.parseFloat(item.reserve.replace(",", ""));
				}
			}

			setLeftData(leftData, leftColors, 0, 6, 5, "元");
		} catch (Exception e){
			dataLoaded = false;
			e.printStackTrace();
		}
	}
}
