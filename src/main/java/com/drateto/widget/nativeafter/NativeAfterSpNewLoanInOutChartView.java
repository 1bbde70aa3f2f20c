/*
 * Reads root.item from a JSON object and draws fields b and c as two left-axis series and field h
 * as one right-axis series. The x labels are field a after its first three characters. init sets a
 * 15-column cap and lays out the chart. setData replaces the inherited fields dataItems,
 * itemCount, xLabels, leftValid and rightValid, then passes the value arrays to setLeftData and
 * setRightData.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAfterSpNewLoanInOutChartView extends NativeAfterBaseChartView {

	public NativeAfterSpNewLoanInOutChartView(Context context) {
		super(context);
		this.context = context;
	}

	public NativeAfterSpNewLoanInOutChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAfterSpNewLoanInOutChartView(Context context, AttributeSet attrs, int defStyle) {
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
			// With 9 items, itemCount is 9 and every item is drawn; with 30 items, only the first
			// 15 are.
			itemCount = dataItems.length() <= columnCount ? dataItems.length() : columnCount;
			xLabels = new String[itemCount];
			for (int i = 0; i < itemCount; i ++) {
				xLabels[itemCount - 1 - i] = dataItems.getJSONObject(i).getString("a").substring(3);
			}

			barSeriesCount = 2;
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
					// itemCount - 1 - i reverses the order in all three series alike: for 9 items,
					// item 0 goes to slot 8 and item 8 to slot 0.
					leftValid[0][itemCount - 1 - i] = true;
					leftData[0][itemCount - 1 - i] = Float.parseFloat(json.getString("b").replace(",", ""));
				}

				temp = optValidString(json, "c");
				if(!temp.equals("-")) {
					leftValid[1][itemCount - 1 - i] = true;
					leftData[1][itemCount - 1 - i] = Float.parseFloat(json.getString("c").replace(",", ""));
				}

				temp = optValidString(json, "h");
				if(!temp.equals("-")) {
					rightValid[0][itemCount - 1 - i] = true;
					// Commas are stripped before parsing, as for the left series.
					rightData[0][itemCount - 1 - i] = Float.parseFloat(json.getString("h").replace(",", ""));
				}

			}

			// Both axes are set only after every item is parsed. An exception inside the loop
			// skips both calls, even though dataItems, itemCount, xLabels and the validity arrays
			// have already been replaced.
			setLeftData(leftData, leftColors, 1, 7, 0, "張");

			setRightData(rightData, rightColors, 3, 6, 1, "股價");

		} catch (JSONException e){
			e.printStackTrace();
		}
	}
}
