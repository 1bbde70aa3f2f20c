/*
 * Plots one left-axis series from field g, passed with the unit "%", and one right-axis series
 * from field h, against x labels cut from field a. init fixes 15 columns before layoutChart, and
 * setData clamps the number of items to that count. Values and validity flags are stored in
 * reverse item order before both axes are set.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAfterSpNewLoanRatioChartView extends NativeAfterBaseChartView {

	public NativeAfterSpNewLoanRatioChartView(Context context) {
		super(context);
		this.context = context;
	}

	public NativeAfterSpNewLoanRatioChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAfterSpNewLoanRatioChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		columnCount = 15;
		layoutChart();
	}

	public void setData(JSONObject jobj, int[] leftColors, int[] rightColors) {
		// A null argument returns before any field is touched.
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
			itemCount = dataItems.length() <= columnCount ? dataItems.length() : columnCount;
			xLabels = new String[itemCount];

			for (int i = 0; i < itemCount; i ++) {
				// Dropping three characters from a needs each label to be at least three
				// characters long; a shorter one throws an exception that the JSONException
				// handler does not catch.
				xLabels[itemCount - 1 - i] = dataItems.getJSONObject(i).getString("a").substring(3);
			}

			barSeriesCount = 1;
			rightBarSeriesCount = 1;
			float[][] leftData = new float[barSeriesCount][itemCount];
			leftValid = new boolean[barSeriesCount][itemCount];
			float[][] rightData = new float[rightBarSeriesCount][itemCount];
			rightValid = new boolean[rightBarSeriesCount][itemCount];

			String temp = "";
			JSONObject json;
			for (int i = 0; i < itemCount; i ++) {
				json = dataItems.getJSONObject(i);

				temp = optValidString(json, "g");
				// g and h are handled on their own, so a column can have a valid ratio and no
				// price, or the reverse.
				if(!temp.equals("-")) {
					leftValid[0][itemCount - 1 - i] = true;
					leftData[0][itemCount - 1 - i] = Float.parseFloat(json.getString("g").replace(",", ""));
				}

				temp = optValidString(json, "h");
				if(!temp.equals("-")) {
					rightValid[0][itemCount - 1 - i] = true;
					rightData[0][itemCount - 1 - i] = Float.parseFloat(json.getString("h").replace(",", ""));
				}
			}

			setLeftData(leftData, leftColors, 2, 7, 0, "%");

			setRightData(rightData, rightColors, 3, 6, 1, "股價");

		} catch (JSONException e){
			e.printStackTrace();
		}
	}
}
