/*
 * Shows a stock's solvency ratios, built the same way as the other period-column tables on
 * Stockinfo_Financial_Base. It requests "SpNewFinRatio2" for the stock code, labels each column
 * from an item's yq, binds only keys a, b and c, and takes row labels from SOLVENCY_ROW. A spinner
 * choice selects typeAItems for position 0 and typeBItems otherwise, then hands control to the
 * base handler.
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
 * 個股基本資料-償債能力
 * DayaKey SOLVENCY
 */
public class Stockinfo_Financial_Solvency extends Stockinfo_Financial_Base{
	public Stockinfo_Financial_Solvency(Context context, String id) {
		super(context, id);
	}

	public Stockinfo_Financial_Solvency(Context context) {
		super(context);
	}

	@Override
	protected String get_header() {
		return messageProperties.getProperty("SOLVENCY");
	}

	@Override
	protected void setupSpinner() {
		menuItems = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
		super.setupSpinner();
	}

	@Override
	protected String getcommend() {
		if (CommonInfo.isRDX())
			return FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewFinRatio2", code);
		else
			return FunctionTelegram.getInstance().getSpStockAfter("SpNewFinRatio2", code);
	}
	
	@Override
	protected void addTitleColumns(FinancialItem[] data) {
		// Allocated only on the first call, with that call's length; later calls reuse the same
		// array.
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
		super.addTitleColumns(data);
		// Only three keys are bound for this table, after the base has laid out the title columns.
		adapter.setKeys(new String[]{"a", "b", "c"});
	}

	@Override
	protected void onFunctionItemSelected(int id) {
		if (id == 0) {
			adapter.setItemData(typeAItems);
		} else {
			adapter.setItemData(typeBItems);
		}
		// Unlike the sibling tables, no notify call appears here; refreshing is left to the base
		// handler.
		super.onFunctionItemSelected(id);
	}

	@Override
	protected String[] getRowtitle() {
		return messageProperties.getProperty("SOLVENCY_ROW","").split(",");
	}
}
