/*
 * Backs a skinned filter list whose rows each pair a filter name with the label of its current
 * choice. Everything comes from a Properties configuration, loaded through CommonUtility when the
 * caller passes null. Construction reads the row names, the row codes and each filter's code array
 * once. mSelectedIndex then keeps one index per row: setSelectedValue writes it, getView turns it
 * into a label, and the typed getters turn it into a code. The publisher and product rows carry an
 * extra blank code and leading label at index 0, so their configured entries begin at 1. Rows get
 * the A03 skin background, white text, a fixed scaled height and a next-arrow icon.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.Properties;

public class WarrantFilterAdapterV3 extends BaseAdapter{

	private String[] mItems; // 功能選單的名稱
	private String[] mCodes; // 功能選單的codes
	private Context context;
	private Properties financeItem;
	/**
	 * One entry per row position; the same value indexes the row's label array in getView and its
	 * code array in the getters.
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
	 * These fixed slots assume the WARRANT_FILTER_Code rows are configured in this order.
	 */
	private final int PUBLISH_SECURITIES = 0, SELECTED_PRODUCT = 1, TYPE = 2, SIDE = 3,
					  DAYS = 4, RATION = 5, LEVERAGE = 6;

	public WarrantFilterAdapterV3(Context context, Properties item) {
		this.financeItem = item;
		this.context = context;
		
		initialVariable();
	}

	/**
	 * A comma-separated string splits into parts, so "1,2" gives {"1","2"}. A non-String entry
	 * makes getProperty return null, so the raw object is cast to String[]. An absent key yields
	 * null, and a cast failure is caught and also yields null.
	 */
	private String[] getConfigPropertyByKey(String key)
	{
		// Loads the configuration on first call, which happens before initialVariable's
		// containsKey, so financeItem is never null there.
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
		// All rows default to 0; mCodes is read with the name loop's index, so it needs at least
		// as many entries as the names.
		mSelectedIndex = new int[mItems.length];
		
		for (int i = 0; i < mItems.length; i++) {
			if (mCodes[i].equals("SOS")) {
				// An empty SOS_DEFAULT string splits to {""}, so both a missing and an empty
				// default keep index 0.
				if (!financeItem.containsKey("SOS_DEFAULT") || getConfigPropertyByKey("SOS_DEFAULT")[0].equals("")) {
					continue;
				} else {
					String[] stringCodes = getConfigPropertyByKey("SOS_Code");
					for (int j = 0; j < stringCodes.length; j++) {
						if (stringCodes[j].equals(getConfigPropertyByKey("SOS_DEFAULT")[0])) {
							// Offset by one for the blank at index 0. With SOS_Code "X,Y" and
							// default "Y", j is 1 and 2 is stored, pointing at "Y" in
							// {"","X","Y"}. If nothing matches, the index stays 0.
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
		// Keeps the publisher codes in step with the label getView inserts at index 0.
		mPublishedSecuritiesCodes = insertArrayElement(mPublishedSecuritiesCodes, "", 0);

		// 選擇商品
		mSelectedProductCodes = getConfigPropertyByKey("SOT_Code");
		// Keeps the product codes in step with getView's inserted label.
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
	 * Copies the part before insertIndex, shifts the rest one place right, and writes element into
	 * the gap. For example, {"X"} with "" at 0 gives {"","X"}. Needs non-null data and 0 <=
	 * insertIndex <= data.length.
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
	 * No padding in this array, so the index is the config position; a non-integer code throws
	 * NumberFormatException.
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
	 * Index 0 is the blank slot, so it returns "" without an array lookup.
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
		// Exposes the internal array; edits through it bypass notifyDataSetChanged.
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
		// Each call inflates a fresh row and ignores convertView.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.list_cht_ui_item4_widget_v3, null);
		// The row background comes from the skin's A03 color on every call.
		convertView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		
		TextView functionName = (TextView) convertView.findViewById(R.id.listitem4_textv01);
		TextView functionValue = (TextView) convertView.findViewById(R.id.listitem4_textv02);
		ImageView mImageV = (ImageView) convertView.findViewById(R.id.listitem4_image);
		
		functionName.setText(mItems[position]);
		functionName.setTextColor(Color.WHITE);
		// Sets the height on the existing layout params; UICalculator scales a base of 48, and the
		// cast needs an Activity context.
		functionName.getLayoutParams().height = (int)UICalculator.getRatioWidth((Activity) context, 48);
		functionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth((Activity) context, 18));

		// The key is the row code plus "_Name", so the SOT row reads "SOT_Name".
		String[] stringValues = getConfigPropertyByKey(mCodes[position] + "_Name");

		// Only the SOS and SOT rows get a leading label, mirroring the blank codes, so one stored
		// index selects the matching label and code.
		if (mCodes[position].equals("SOS")) {
			stringValues = insertArrayElement(stringValues, "不限", 0);
		} else if (mCodes[position].equals("SOT")) {
			stringValues = insertArrayElement(stringValues, "全部產業", 0);
		}
		
		// Throws when the stored index is beyond this row's label array.
		functionValue.setText(stringValues[mSelectedIndex[position]]);
		functionValue.setTextColor(Color.WHITE);
		functionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth((Activity) context, 18));
		
		// Sizes the arrow icon to a scaled 16 by 16 before setting its drawable.
		mImageV.getLayoutParams().height= (int)UICalculator.getRatioWidth((Activity) context, 16);
		mImageV.getLayoutParams().width= (int)UICalculator.getRatioWidth((Activity) context, 16);
		mImageV.setImageResource(R.drawable.icon_function_next);
		
		return convertView;
	}

	/**
	 * 設定功能選單在list中被選取的選項
	 */
	public void setSelectedValue(int type, int selectedIndex) {
		// type is the row position whose choice changes.
		mSelectedIndex[type] = selectedIndex;
		// Changed, not invalidated, so the list rebuilds its rows and keeps the selected row.
		notifyDataSetChanged();
	}
}
