/*
 * Charts field c of each root.item entry as one left-axis series and field d as one right-axis
 * series, with x labels from field a after its first three characters. Unlike the other views
 * here, it detects missing values with optString and a default of "-" rather than optValidString.
 * init caps the chart at 15 columns, and the first JSON item ends up in the last column.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAfterSpNewMDealerView extends NativeAfterBaseChartView {

	public NativeAfterSpNewMDealerView(Context context) {
		super(context);
		this.context = context;
	}

	public NativeAfterSpNewMDealerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAfterSpNewMDealerView(Context context, AttributeSet attrs, int defStyle) {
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
			itemCount = dataItems.length() <= columnCount ? dataItems.length() : columnCount;
			xLabels = new String[itemCount];
			for (int i = 0; i < itemCount; i ++) {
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

				temp = json.optString("c","-");
				// An absent c defaults to "-". Both "-" and an empty string leave the slot
				// invalid; any other text is parsed after its commas are removed.
				if(!(temp.equals("-") || temp.equals(""))) {
					leftValid[0][itemCount - 1 - i] = true;
					leftData[0][itemCount - 1 - i] = Float.parseFloat(json.getString("c").replace(",", ""));
				}

				temp = json.optString("d","-");
				// d also rejects "--", so "--", "-", "" and an absent field all leave the
				// right-axis slot invalid with value 0.
				if(!(temp.equals("-") || temp.equals("") || temp.equals("--"))) {
					rightValid[0][itemCount - 1 - i] = true;
					rightData[0][itemCount - 1 - i] = Float.parseFloat(json.getString("d").replace(",", ""));
				}
			}

			setLeftData(leftData, leftColors, 2, 7, 0, "張");

			setRightData(rightData, rightColors, 3, 6, 1, "股價");

		} catch (JSONException e){
			e.printStackTrace();
		}
	}
}
