/*
 * Feeds a filter list whose rows each show a filter's name and its current choice, all read from a
 * Properties configuration that is loaded through CommonUtility when none is passed in. The
 * constructor reads the row names, the row codes and each filter's code array once. After that,
 * mSelectedIndex holds one chosen index per row: setSelectedValue changes it, getView shows the
 * matching label, and the typed getters turn it into a configured code. For the publisher and
 * product rows, a blank code and a leading label are inserted at index 0, so configured entries
 * there start at index 1.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.Properties;

public class WarrantFilterAdapter extends BaseAdapter{

	private String[] mItems; // 功能選單的名稱
	private String[] mCodes; // 功能選單的codes
	private Context context;
	private Properties financeItem;
	/**
	 * Indexed by row position and sized from the name array; each value indexes that row's label
	 * array in getView and its code array in the getters.
	 */
	private int[] mSelectedIndex; // 功能選單list中被選取的選項
	private int screenWidth;

	// 發行單位 idx 0
	// 選擇商品 idx 1
	// 型態 idx 2
	// 方向 idx3
	// 價內天數 idx4
	// 價內比例 idx5
	// 有效槓桿 idx6
	private String[] mPublishedSecuritiesCodes, mSelectedProductCodes, mTypeCodes, mSideCodes,
					 mDaysCodes, mLeverageCodes, mRationCodes;
	
	/**
	 * The getters read mSelectedIndex at these fixed positions, so they assume the configured
	 * WARRANT_FILTER_Code rows come in this order.
	 */
	private final int PUBLISH_SECURITIES = 0, SELECTED_PRODUCT = 1, TYPE = 2, SIDE = 3,
					  DAYS = 4, RATION = 5, LEVERAGE = 6;

	public WarrantFilterAdapter(Context context, Properties item) {
		this.financeItem = item;
		this.context = context;
		
		initialVariable();
	}
	

	/**
	 * Splits a string value on commas, so "A,B,C" gives {"A","B","C"}. If the stored value is not
	 * a String, getProperty returns null and the raw entry is cast to String[]. A missing key
	 * gives null, and a failed cast is caught and also gives null.
	 */
	private String[] getConfigPropertyByKey(String key)
	{
		// Lazy load; because initialVariable calls this first, financeItem is non-null by the time
		// it uses containsKey.
		if(financeItem == null)
			financeItem = CommonUtility.getConfigProperties(context);
		
		String[] value = null;

		try {
			value = financeItem.getProperty(key) == null ? 
					(String[]) financeItem.get(key) : financeItem.getProperty(key).split(",");
		} catch (Exception e) {
			value = null;
		}
		
		return value;
	}
	
	private void initialVariable()
	{
		mItems = getConfigPropertyByKey("WARRANT_FILTER_Name");
		mCodes = getConfigPropertyByKey("WARRANT_FILTER_Code");
		// Every row starts at 0. The loop indexes mCodes with the same i it uses for the names, so
		// the code array must be at least as long as the name array.
		mSelectedIndex = new int[mItems.length];
		
		for (int i = 0; i < mItems.length; i++) {
			if (mCodes[i].equals("SOS")) {
				// A missing key or an empty first entry keeps index 0; an empty config string
				// splits to {""}, which the equals("") check catches.
				if (!financeItem.containsKey("SOS_DEFAULT") || getConfigPropertyByKey("SOS_DEFAULT")[0].equals("")) {
					continue;
				} else {
					String[] stringCodes = getConfigPropertyByKey("SOS_Code");
					for (int j = 0; j < stringCodes.length; j++) {
						if (stringCodes[j].equals(getConfigPropertyByKey("SOS_DEFAULT")[0])) {
							// Adds one for the blank slot at index 0. For SOS_Code "A,B,C" and
							// default "B", j is 1, so 2 is stored, which maps to "B" in the padded
							// array. With no match the index stays 0.
							mSelectedIndex[i] = j + 1;
							break;
						}
					}
				}
			} else {
				mSelectedIndex[i] = 0;
			}
		}

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		screenWidth = display.getWidth();

		// 發行單位
		mPublishedSecuritiesCodes = getConfigPropertyByKey("SOS_Code");
		// The blank at index 0 keeps these codes aligned with the labels getView pads for the SOS
		// row.
		mPublishedSecuritiesCodes = insertArrayElement(mPublishedSecuritiesCodes, "", 0);

		// 選擇商品
		mSelectedProductCodes = getConfigPropertyByKey("SOT_Code");
		// Same padding as above, matching the SOT row's labels.
		mSelectedProductCodes = insertArrayElement(mSelectedProductCodes, "", 0);

		// 型態
		mTypeCodes = getConfigPropertyByKey("WF_TYPE_Code");
		
		// 方向
		mSideCodes = getConfigPropertyByKey("WF_SIDE_Code");
		
		// 價內天數
		mDaysCodes = getConfigPropertyByKey("WF_DAY_Code");

		// 有效槓桿
		mLeverageCodes = getConfigPropertyByKey("WF_LEVERAGE_Code");

		// 價內比例
		mRationCodes = getConfigPropertyByKey("WF_RATIO_Code");
		
	}

	/**
	 * Returns a new array one element longer: entries before insertIndex are copied, the rest
	 * shift right by one, and element fills the gap. For example, {"A","B"} with "" at 0 becomes
	 * {"","A","B"}. data must be non-null and insertIndex must lie in 0..data.length.
	 */
	private String[] insertArrayElement(String[] data, String element, int insertIndex) {
		String[] tmpArray = new String[data.length + 1];
		// insert array 0~ index 的資料到 tmpArray
		System.arraycopy(data, 0, tmpArray, 0, insertIndex);
		// insert array index ~ last 到 tmpArray
		System.arraycopy(data, insertIndex, tmpArray, insertIndex + 1, data.length - insertIndex);
		tmpArray[insertIndex] = element;
		return tmpArray;
	}
	
	@Override
	public int getCount() {
		return mItems.length; // 有幾listitem
	}

	/**
	 * These code arrays are not padded, so the index maps straight to config order; a non-numeric
	 * code throws NumberFormatException.
	 */
	public int getDaysValue() {
		return Integer.parseInt(mDaysCodes[mSelectedIndex[DAYS]]);
	}
	
	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	public Object getItemCode(int position) {
		return mCodes[position];
	}
	
	public int getLeverageValue() {
		return Integer.parseInt(mLeverageCodes[mSelectedIndex[LEVERAGE]]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Index 0 is the padded blank slot and yields the empty string.
	 */
	public String getPublishedSecuritiesCode() {
		if (mSelectedIndex[PUBLISH_SECURITIES] == 0) {
			return "";
		} else {
			return mPublishedSecuritiesCodes[mSelectedIndex[PUBLISH_SECURITIES]];
		}
	}
	
	public int getRationValue() {
		return Integer.parseInt(mRationCodes[mSelectedIndex[RATION]]);
	}

	public String getSelectedProductCode() {
		if (mSelectedIndex[SELECTED_PRODUCT] == 0) {
			return "";
		} else {
			return mSelectedProductCodes[mSelectedIndex[SELECTED_PRODUCT]];
		}
	}

	public int[] getSelectedValuesIndex() {
		return mSelectedIndex;
	}
	
	public int getSideValue() {
		return Integer.parseInt(mSideCodes[mSelectedIndex[SIDE]]);
	}

	public int getTypeValue() {
		return Integer.parseInt(mTypeCodes[mSelectedIndex[TYPE]]);
	}

	/**
	 * return每個listItem的view
	 */
	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView, so each row reflects
		// the current mSelectedIndex.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.list_cht_ui_item4, null);
		TextView functionName = (TextView) convertView.findViewById(R.id.listitem4_textv01);
		TextView functionValue = (TextView) convertView.findViewById(R.id.listitem4_textv02);
		ImageView mImageV = (ImageView) convertView.findViewById(R.id.listitem4_image);
		
		functionName.setText(mItems[position]);
		// The cast needs the context to be an Activity; UICalculator scales the base size 18.
		functionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth((Activity) context, 18));

		// Labels come from the row code plus "_Name", for example "SOS_Name".
		String[] stringValues = getConfigPropertyByKey(mCodes[position] + "_Name");

		// Only the SOS and SOT rows get a leading label, matching the blanks inserted in
		// initialVariable, so one index selects both label and code.
		if (mCodes[position].equals("SOS")) {
			stringValues = insertArrayElement(stringValues, "不限", 0);
		} else if (mCodes[position].equals("SOT")) {
			stringValues = insertArrayElement(stringValues, "全部產業", 0);
		}
		
		// The stored index must lie within this row's label array, including any inserted label,
		// or this throws.
		functionValue.setText(stringValues[mSelectedIndex[position]]);
		functionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth((Activity) context, 16));
				
		return convertView;
	}

	/**
	 * 設定功能選單在list中被選取的選項
	 */
	public void setSelectedValue(int type, int selectedIndex) {
		// type is a row position, the same index the position constants use.
		mSelectedIndex[type] = selectedIndex;
		// Changed, not invalidated, so the list rebuilds its rows and keeps the selected row.
		notifyDataSetChanged();
	}
}
