/*
 * Fills a single-series line chart from the root.item array of a JSON object. setData plots field
 * g as percentages on the left axis, with labels from field a. setRightData plots field h on a
 * right axis. Both keep item slots in reverse order and scan the values for their min and max to
 * build axis ticks. setRightData reuses the itemCount left by setData, so it must be called after
 * setData, and only setData calls initLayout.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewLoanRatioLineChart extends NativeCommonLineChart {

	/**
	 * 左軸資料(欄位 g, 最多 12 筆, 單位 %)
	 * @param root
	 * @param colors
	 */
	@Override
	public void setData(JSONObject root, int[] colors)
	{
		try
		{
			// An empty item array returns before anything is changed.
			itemArray = root.getJSONObject("root").getJSONArray("item");
			if(itemArray == null || itemArray.length() == 0)
				return;
			// Every item used needs the label field a; read it before any chart data is replaced.
			for(int k = 0; k < Math.min(itemArray.length(), 12); k++)
				itemArray.getJSONObject(k).getString("a");
			leftColors = colors;
			seriesCount = 1;
			// Keeps at most the first 12 items, so a 20-item array gives itemCount 12 and items 12
			// to 19 are never read.
			itemCount = itemArray.length() <= 12 ? itemArray.length() : 12;
			leftDecimal = true;
			leftValues = new float[seriesCount][itemCount];
			leftValid = new boolean[seriesCount][itemCount];
			labels = new String[itemCount];

			for(int i = 0; i <itemCount;i++)
			{
				// Fills from the end so item 0 lands in the last slot: with 3 items, item 0 goes
				// to index 2 and item 2 to index 0. Commas are stripped, so "1,234.5" becomes
				// 1234.5, and an empty or missing g stores 0, which the next line flags invalid.
				leftValues[0][itemCount-1-i] = Float.parseFloat(itemArray.getJSONObject(i).optString("g").length()>0?  (itemArray.getJSONObject(i).optString("g").replace(",", ""))  :"0");
				leftValid[0][itemCount-1-i] = itemArray.getJSONObject(i).optString("g").length()>0;
				// The label is field a without its first three characters, stored in the same
				// reversed slot as its value.
				labels[labels.length-1-i] = itemArray.getJSONObject(i).getString("a").substring(3);
			}
			// Min and max run over every slot, including invalid ones held as 0, so one missing
			// value can pull min down to 0.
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
			leftUnit = "%";
			initLayout();

		}catch(JSONException exception)
		{
			exception.printStackTrace();
		}

	}
	/**
	 * 右軸資料(欄位 h), 沿用左軸的筆數
	 * @param root
	 * @param colors
	 */
	@Override
	public void setRightData(JSONObject root, int[] colors)
	{
		try{
			// Relies on the itemCount set by the last setData call rather than on this array's own
			// length.
			itemArray = root.getJSONObject("root").getJSONArray("item");
			if(itemArray == null || itemArray.length() == 0)
				return;
			// Sized by the left itemCount. If this array has fewer items, getJSONObject throws here,
			// before any right-axis field is changed.
			for(int k = 0; k < itemCount; k++)
				itemArray.getJSONObject(k);
			rightColors = colors;
			rightDecimal = true;
			rightSeriesCount = 1;
			rightValues = new float[1][itemCount];
			rightValid = new boolean[rightSeriesCount][itemCount];

			for(int i = 0; i <itemCount;i++)
			{
				rightValues[0][itemCount-1-i] = Float.parseFloat(itemArray.getJSONObject(i).optString("h").length()>0?  (itemArray.getJSONObject(i).optString("h").replace(",", ""))  :"0");
				rightValid[0][itemCount-1-i] = itemArray.getJSONObject(i).optString("h").length()>0;
			}
			float max = rightValues[0][0];
			float min = rightValues[0][0];
			for(int k =0;k<rightValues.length;k++)
				for(int l = 0;l<rightValues[k].length;l++)
				{
					if(max<rightValues[k][l])
						max=rightValues[k][l];
					if(min>rightValues[k][l])
						min=rightValues[k][l];
				}
			// 上下各留 1/20 的空間, 再平均分成五格
			float interval = (max-min)/20;
			// Example: max 110 and min 90 give a margin of 1, end ticks 111 and 89, and a step of
			// 4.4, so the ticks run 111, 106.6, 102.2, 97.8, 93.4, 89. When all values are equal,
			// every tick is that value.
			rightTicks = new float[6];
			rightTicks[0] = max+interval;
			rightTicks[5] = min-interval;
			interval = (rightTicks[0]-rightTicks[5])/5;
			rightTicks[4] = rightTicks[5]+interval*1;
			rightTicks[3] = rightTicks[5]+interval*2;
			rightTicks[2] = rightTicks[5]+interval*3;
			rightTicks[1] = rightTicks[5]+interval*4;
			rightUnit = "股價";
			// Unlike setData, this method does not call initLayout after filling the axis.
			hasRightAxis = true;
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public NativeSpNewLoanRatioLineChart(Context context, AttributeSet attrs,
                                         int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public NativeSpNewLoanRatioLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeSpNewLoanRatioLineChart(Context context) {
		super(context);
	}

}
