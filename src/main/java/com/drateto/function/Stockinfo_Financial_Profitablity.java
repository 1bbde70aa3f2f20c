/*
 * Shows a stock's profitability ratios on top of Stockinfo_Financial_Base, with one column per
 * period taken from each item's yq field. It requests "SpNewFinRatio1" for the stock code, fixes
 * the data keys to a, b, c, d, g, e, f after the base lays out the titles, and reads row labels
 * from PROFITABLITY_ROW. Spinner position 0 shows typeAItems and any other position shows
 * typeBItems.
 */
package com.drateto.function;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.UICalculator;

/**
 * 個股基本資料-獲利能力
 * DayaKey PROFITABLITY
 */
public class Stockinfo_Financial_Profitablity extends Stockinfo_Financial_Base{

	public Stockinfo_Financial_Profitablity(Context context, String id) {
		super(context, id);
	}

	public Stockinfo_Financial_Profitablity(Context context) {
		super(context);
	}

	@Override
	protected String get_header() {
		return messageProperties.getProperty("PROFITABILITY");
	}

	@Override
	protected void setupSpinner() {
		menuItems = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
		super.setupSpinner();
	}

	@Override
	protected String getcommend() {
		if (CommonInfo.isRDX())
			return FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewFinRatio1", code);
		else
			return FunctionTelegram.getInstance().getSpStockAfter("SpNewFinRatio1", code);
	}
	
	@Override
	protected void addTitleColumns(FinancialItem[] data) {
		// titles is created only once, sized by the first data array; later calls overwrite its
		// entries in place.
		if (titles == null) {
			titles = new String[data.length];
		}
		for (int i = 0; i < data.length; i++) {
			titles[i] = data[i].yq;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
		titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		params.width = columnWidth;
		titleNameView.setBackgroundColor(0xff090a0b);
		UICalculator.setAutoText(titleNameView, "科目" ,
				columnWidth, UICalculator.getRatioWidth(activity, 12), 0xffa3aeb2);
		// The keys are set after the base call, so they are fixed by the time the rows bind.
		super.addTitleColumns(data);
		adapter.setKeys(new String[]{"a", "b", "c", "d", "g", "e", "f"});
	}

	@Override
	protected void onFunctionItemSelected(int id) {
		// Here the spinner swaps the whole data set, not the column keys.
		if (id == 0) {
			adapter.setItemData(typeAItems);
		} else {
			adapter.setItemData(typeBItems);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected String[] getRowtitle() {
		return messageProperties.getProperty("PROFITABLITY_ROW","").split(",");
	}
}
