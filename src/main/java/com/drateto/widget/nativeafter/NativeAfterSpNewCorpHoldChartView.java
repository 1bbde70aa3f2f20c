/*
 * Charts JSON items as three left-axis series from fields f, h and j and one right-axis series
 * from m, with one column per item up to fifteen and the newest item at the right. setData checks
 * the label field and stores the item array. It then builds the labels and fills the value and
 * validity arrays. Finally it sets the left data, the right axis colour and the right data, in
 * that order.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 股權分佈圖表
 *
 */
public class NativeAfterSpNewCorpHoldChartView extends NativeAfterBaseChartView {

	public NativeAfterSpNewCorpHoldChartView(Context context) {
		super(context);
		this.context = context;
	}
	
	public NativeAfterSpNewCorpHoldChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NativeAfterSpNewCorpHoldChartView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init() {
		
		// Sets the column limit to 15 before calling layoutChart; setData caps its columns at this
		// value.
		columnCount = 15;
		layoutChart();
	}
	
	public void setData(JSONObject root, int[] colors, int[] rightColors) {
		
		try {
			
			if (root != null && root.has("root") && root.getJSONObject("root").has("item")) {
				
				JSONArray items = root.getJSONObject("root").getJSONArray("item");
				// Every item used needs the label field a; read it before any chart data is replaced.
				for (int i = 0; i < Math.min(items.length(), columnCount); i ++)
					items.getJSONObject(i).getString("a");
				dataItems = items;
				
				itemCount = dataItems.length() > columnCount ? columnCount : dataItems.length();
				
				// 標籤由右至左排列
				xLabels = new String[itemCount];
				for (int i = 0; i < itemCount; i++) {
					// Every column gets a label, taken from the fourth character of a onward, so
					// "ABCDEF" shows "DEF"; a value shorter than three characters throws an
					// exception that this method does not catch.
					xLabels[itemCount-1-i] = dataItems.getJSONObject(i).getString("a").substring(3);
				}
				
				barSeriesCount = 3;
				float[][] leftChartData = new float[barSeriesCount][itemCount];
				leftValid = new boolean[barSeriesCount][itemCount];
				
				rightBarSeriesCount = 1;
				float[][] rightChartData = new float[rightBarSeriesCount][itemCount];
				rightValid = new boolean[rightBarSeriesCount][itemCount];
				
				JSONObject data = null;
				
				for(int i=0; i<itemCount; i++) {
					
					data = dataItems.getJSONObject(i);
					
					// A field that optValidString reports as "-" leaves its cell invalid. Any
					// other value is parsed after its commas are removed, and a non-numeric value
					// throws NumberFormatException, which the JSONException catch here does not
					// handle.
					if (!optValidString(data, "f").equals("-")) {
						leftValid[0][itemCount-1-i] = true;
						leftChartData[0][itemCount-1-i] = Float.parseFloat(data.getString("f").replace(",", ""));
					}
					
					if (!optValidString(data, "h").equals("-")) {
						leftValid[1][itemCount-1-i] = true;
						leftChartData[1][itemCount-1-i] = Float.parseFloat(data.getString("h").replace(",", ""));
					}
					
					if (!optValidString(data, "j").equals("-")) {
						leftValid[2][itemCount-1-i] = true;
						leftChartData[2][itemCount-1-i] = Float.parseFloat(data.getString("j").replace(",", ""));
					}
					
					if (!optValidString(data, "m").equals("-")) {
						rightValid[0][itemCount-1-i] = true;
						// As with the other fields, commas are stripped before parsing.
						rightChartData[0][itemCount-1-i] = Float.parseFloat(data.getString("m").replace(",", ""));
					}
				}
				
				setLeftData(leftChartData, colors, 2, 7, 0, "張");
				// The right axis colour is taken from the first right colour, so rightColors must
				// be non-empty.
				rightAxisColor = rightColors[0];
				setRightData(rightChartData, rightColors, 3, 6, 1, "股價");
			}
		} catch(JSONException e) {e.printStackTrace();}
	}
}
