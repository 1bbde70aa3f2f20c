/*
 * Fills the inherited centre up/down bar chart from a JSON object: up to twelve entries of
 * root.item become columns, each holding three signed integer series from fields b, c and d and a
 * label from field a. Values and labels are stored in reverse, so the first JSON entry lands in
 * the last column, and the axis range comes from the largest positive and most negative per-column
 * stacked sums.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.widget.nativeafter.NativeCommonCenterUpDnBarChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewCorpInOutChart extends NativeCommonCenterUpDnBarChart {

	public NativeSpNewCorpInOutChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public NativeSpNewCorpInOutChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	public NativeSpNewCorpInOutChart(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	
	/**
	 * Without root or root.item the chart data is left as it was and only the title is set; a
	 * JSONException is printed, and the title is then not set.
	 */
	@Override
	public void setData(JSONObject object, int[] color) {
		try {
			if (object != null && object.has("root")) {
				if (object.getJSONObject("root").has("item")) {
					JSONArray src = object.getJSONObject("root").getJSONArray("item");
					// Every item used needs the label field a; read it before any chart data is replaced.
					for (int k = 0; k < Math.min(src.length(), 12); k++)
						src.getJSONObject(k).getString("a");
					items = src;
					this.colors = color;
					this.seriesCount = 3;
					this.itemCount = items.length() > 12 ? 12 : items.length();
					this.values = new int[this.seriesCount][this.itemCount];
					this.labels = new String[this.itemCount];	
					// Both bounds start at 0, so the axis always spans zero.
					int max = 0;
					int min = 0;

					for(int i = 0; i < this.itemCount; i++) {
						
						// A missing field counts as 0; commas are stripped before parsing, so
						// "1,234" reads as 1234.
						if (items.getJSONObject(i).has("b")) 
							this.values[0][this.itemCount - 1 - i] = Integer.parseInt(items.getJSONObject(i).getString("b").replace(",", ""));
						else
							this.values[0][this.itemCount - 1 - i] = 0;
						
						if (items.getJSONObject(i).has("c")) 
							this.values[1][this.itemCount - 1 - i] = Integer.parseInt(items.getJSONObject(i).getString("c").replace(",", ""));
						else
							this.values[1][this.itemCount - 1 - i] = 0;
						
						if (items.getJSONObject(i).has("d")) 
							this.values[2][this.itemCount - 1 - i] = Integer.parseInt(items.getJSONObject(i).getString("d").replace(",", ""));
						else
							this.values[2][this.itemCount - 1 - i] = 0;
						
						// The label drops the first three characters of field a.
						this.labels[this.itemCount - 1 - i] = items.getJSONObject(i).getString("a").substring(3);
							
						// Positive and negative values are summed apart, as stacked bars grow both
						// ways from the centre: 5, -3 and 2 give 7 above and -3 below.
						int sum_plus = 0;
						int sum_negative = 0;
						for (int j = 0; j < this.seriesCount ; j++) {
							if (this.values[j][this.itemCount - 1 - i] >= 0) {
								sum_plus += this.values[j][this.itemCount - 1 - i];
							} else {
								sum_negative += this.values[j][this.itemCount - 1 - i];
							}
						}
						
						max = Math.max(max, sum_plus);
						min = Math.min(min, sum_negative);
					}
					
					this.axisValues = computeAxisValues(max, min);
					
				}
			}
			
			this.title = "張";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
