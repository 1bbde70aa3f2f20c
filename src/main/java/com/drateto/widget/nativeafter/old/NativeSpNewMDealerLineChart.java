/*
 * Fills a single-series line chart from the root.item array of a JSON object. The left axis shows
 * field c as whole numbers in 張, and the right axis shows field d. setData keeps at most 12 items
 * in reverse order, labels them with field a minus its first three characters, and calls
 * initLayout. setRightData reuses that itemCount, so it must run after setData. Ticks for both
 * axes come from the inherited computeTicks, applied to the min and max of each axis.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewMDealerLineChart extends NativeCommonLineChart {

	/**
	 * 左軸資料(欄位 c, 最多 12 筆, 單位 張)
	 * @param root
	 * @param colors
	 */
	@Override
	public void setData(JSONObject root, int[] colors)
	{
		try
		{
			itemArray = root.getJSONObject("root").getJSONArray("item");
			if(itemArray == null || itemArray.length() == 0)
				return;
			// Every item used needs the label field a; read it before any chart data is replaced.
			for(int k = 0; k < Math.min(itemArray.length(), 12); k++)
				itemArray.getJSONObject(k).getString("a");
			leftColors = colors;
			seriesCount = 1;
			// At most 12 items are plotted, and any later ones are ignored.
			itemCount = itemArray.length() <= 12 ? itemArray.length() : 12;
			// Left values are drawn without decimals, unlike the right axis, which sets
			// rightDecimal to true.
			leftDecimal = false;
			leftValues = new float[seriesCount][itemCount];
			leftValid = new boolean[seriesCount][itemCount];
			labels = new String[itemCount];

			for(int i = 0; i <itemCount;i++)
			{
				// Reversed so item 0 fills the last slot. Commas are stripped, and an empty c
				// stores 0, which the next line flags invalid.
				leftValues[0][itemCount-1-i] = Float.parseFloat(itemArray.getJSONObject(i).optString("c").length()>0?  (itemArray.getJSONObject(i).optString("c").replace(",", ""))  :"0");
				leftValid[0][itemCount-1-i] = itemArray.getJSONObject(i).optString("c").length()>0;
				labels[labels.length-1-i] = itemArray.getJSONObject(i).getString("a").substring(3);
			}
			// Invalid slots hold 0 and still count toward the min and max.
			float max = leftValues[0][0];
			float min = leftValues[0][0];
			for(int k =0;k<leftValues.length;k++)
				for(int l = 0;l<leftValues[k].length;l++)
				{
					if(max<leftValues[k][l])
						max=leftValues[k][l];
					if(min>leftValues[k][l])
						min=leftValues[k][l];
				}
			leftTicks = computeTicks(max, min);
			leftUnit = "張";
			initLayout();

		}catch(JSONException exception)
		{
			exception.printStackTrace();
		}

	}
	/**
	 * 右軸資料(欄位 d), 沿用左軸的筆數
	 * @param root
	 * @param colors
	 */
	@Override
	public void setRightData(JSONObject root, int[] colors)
	{
		try{
			itemArray = root.getJSONObject("root").getJSONArray("item");
			if(itemArray == null || itemArray.length() == 0)
				return;
			// Uses the left itemCount. A right array shorter than that throws JSONException, which
			// is caught before any right-axis field is changed.
			float[][] newRightValues = new float[1][itemCount];
			boolean[][] newRightValid = new boolean[1][itemCount];

			for(int i = 0; i <itemCount;i++)
			{
				newRightValues[0][itemCount-1-i] = Float.parseFloat(itemArray.getJSONObject(i).optString("d").length()>0?  (itemArray.getJSONObject(i).optString("d").replace(",", ""))  :"0");
				newRightValid[0][itemCount-1-i] = itemArray.getJSONObject(i).optString("d").length()>0;
			}
			// The min and max come from the new local arrays, with any missing d value counted as
			// 0.
			float max = newRightValues[0][0];
			float min = newRightValues[0][0];
			for(int k =0;k<newRightValues.length;k++)
				for(int l = 0;l<newRightValues[k].length;l++)
				{
					if(max<newRightValues[k][l])
						max=newRightValues[k][l];
					if(min>newRightValues[k][l])
						min=newRightValues[k][l];
				}
			// Right-axis fields are written only here, after every item has parsed, so a call that
			// throws earlier leaves the previous right axis unchanged.
			rightColors = colors;
			rightDecimal = true;
			rightSeriesCount = 1;
			rightValues = newRightValues;
			rightValid = newRightValid;
			rightTicks = computeTicks(max,min);
			rightUnit = "股價";
			// No initLayout call follows here, unlike in setData.
			hasRightAxis = true;

		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public NativeSpNewMDealerLineChart(Context context, AttributeSet attrs,
                                       int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public NativeSpNewMDealerLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeSpNewMDealerLineChart(Context context) {
		super(context);
	}

}
