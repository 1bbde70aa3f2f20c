/*
 * Builds a single-series line chart from root.item in a JSON object, taking values from field b
 * and x labels from field a. No init override appears here, so the column cap is whatever the base
 * class sets. Items fill the arrays back to front, so the first JSON item becomes the last point.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAfterSpNewDepositLineChartView extends NativeAfterBaseChartView {

	public NativeAfterSpNewDepositLineChartView(Context context) {
		super(context);
		this.context = context;
	}

	public NativeAfterSpNewDepositLineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAfterSpNewDepositLineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(JSONObject jobj, int[] leftColors) {
		try {
			if(jobj == null || !jobj.has("root") || !jobj.getJSONObject("root").has("item"))
				return;
			JSONArray items = jobj.getJSONObject("root").getJSONArray("item");
			// Every item used needs the label field a; read it before any chart data is replaced.
			for (int i = 0; i < Math.min(items.length(), columnCount); i ++)
				items.getJSONObject(i).getString("a");
			dataItems = items;
			itemCount = dataItems.length() <= columnCount ? dataItems.length() : columnCount;
			xLabels = new String[itemCount];

			for (int i = 0; i < itemCount; i ++) {
				xLabels[itemCount - 1 - i] = dataItems.getJSONObject(i).getString("a").substring(5);
				// Only labels that end in "-1" stay visible, and one leading zero is removed from
				// them. After the first five characters are dropped, "07-1" becomes "7-1", "12-1"
				// stays as it is, and "07-2" becomes an empty label.
				if(!xLabels[itemCount - 1 - i].endsWith("-1"))        xLabels[itemCount - 1 - i] = "";
				else if(xLabels[itemCount - 1 - i].startsWith("0"))  xLabels[itemCount - 1 - i] = xLabels[itemCount - 1 - i].substring(1);
			}

			barSeriesCount = 1;
			float[][] leftData = new float[barSeriesCount][itemCount];
			leftValid = new boolean[barSeriesCount][itemCount];

			String temp = "";
			JSONObject json;
			for (int i = 0; i < itemCount; i ++) {
				json = dataItems.getJSONObject(i);

				temp = optValidString(json, "b");
				// A point whose value reads as "-" keeps valid false and value 0.
				if(!temp.equals("-")) {
					leftValid[0][itemCount - 1 - i] = true;
					leftData[0][itemCount - 1 - i] = Float.parseFloat(json.getString("b").replace(",", ""));
				}

			}

			setLeftData(leftData, leftColors, 2, 6, 0, "集保張數");

		} catch (JSONException e){
			e.printStackTrace();
		}
	}
}
