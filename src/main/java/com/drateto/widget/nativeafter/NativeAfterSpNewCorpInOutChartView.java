/*
 * Turns the root.item array of a JSON object into a two-axis chart: fields b, c and d become three
 * left-axis series, field m becomes one right-axis series, and field a gives the x labels. init
 * caps the chart at 15 columns and then calls layoutChart. setData fills the inherited fields
 * dataItems, itemCount, xLabels, leftValid and rightValid, then hands the value arrays to
 * setLeftData and setRightData. Items are placed in reverse order, so the first JSON item ends up
 * in the last column.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAfterSpNewCorpInOutChartView extends NativeAfterBaseChartView {

	public NativeAfterSpNewCorpInOutChartView(Context context) {
		super(context);
		this.context = context;
	}

	public NativeAfterSpNewCorpInOutChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAfterSpNewCorpInOutChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		columnCount = 15;
		layoutChart();
	}

	public void setData(JSONObject jobj, int[] leftColors, int[] rightColors) {
		if(jobj == null)
			return;
		try {
			if(!jobj.has("root") || !jobj.getJSONObject("root").has("item"))
				return;
			JSONArray items = jobj.getJSONObject("root").getJSONArray("item");
			// Every item used needs the label field a; read it before any chart data is replaced.
			for (int i = 0; i < Math.min(items.length(), columnCount); i ++)
				items.getJSONObject(i).getString("a");
			dataItems = items;
			// Clamped to the cap: 20 items give itemCount 15, and items 15 to 19 are ignored; 4
			// items give 4.
			itemCount = dataItems.length() <= columnCount ? dataItems.length() : columnCount;
			xLabels = new String[itemCount];
			for (int i = 0; i < itemCount; i ++) {
				// The index is reversed: with itemCount 15, item 0 lands in column 14 and item 14
				// in column 0. substring(3) drops the first three characters, so a shorter label
				// throws StringIndexOutOfBoundsException, which the JSONException handler does not
				// catch.
				xLabels[itemCount - 1 - i] = dataItems.getJSONObject(i).getString("a").substring(3);
			}

			barSeriesCount = 3;
			rightBarSeriesCount = 1;
			float[][] leftData = new float[barSeriesCount][itemCount];
			leftValid = new boolean[barSeriesCount][itemCount];
			float[][] rightData = new float[rightBarSeriesCount][itemCount];
			rightValid = new boolean[rightBarSeriesCount][itemCount];

			String temp = "";

			JSONObject json;
			for (int i = 0; i < itemCount; i ++) {
				json = dataItems.getJSONObject(i);

				temp = optValidString(json, "b");
				if(!temp.equals("-")) {
					leftValid[0][itemCount - 1 - i] = true;
					leftData[0][itemCount - 1 - i] = Float.parseFloat(json.getString("b").replace(",", ""));
				}

				temp = optValidString(json, "c");
				if(!temp.equals("-")) {
					leftValid[1][itemCount - 1 - i] = true;
					leftData[1][itemCount - 1 - i] = Float.parseFloat(json.getString("c").replace(",", ""));
				}

				temp = optValidString(json, "d");
				if(!temp.equals("-")) {
					leftValid[2][itemCount - 1 - i] = true;
					leftData[2][itemCount - 1 - i] = Float.parseFloat(json.getString("d").replace(",", ""));
				}

				temp = optValidString(json, "m");
				if(!temp.equals("-")) {
					rightValid[0][itemCount - 1 - i] = true;
					// Like the left series, thousands separators are stripped before parsing.
					rightData[0][itemCount - 1 - i] = Float.parseFloat(json.getString("m").replace(",", ""));
				}
			}

			setLeftData(leftData, leftColors, 1, 7, 0, "張");

			setRightData(rightData, rightColors, 3, 6, 1, "股價");

		} catch (JSONException e){
			e.printStackTrace();
		}
	}
}
