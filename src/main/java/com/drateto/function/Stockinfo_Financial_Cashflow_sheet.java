/*
 * Shows a cash-flow table with six data rows keyed "a" through "f" and two period views.
 * addTitleColumns fills the period titles from each item's yq and labels the title cell, then
 * calls the base class. getcommend builds the SpNewCashFlow request through either the RDX builder
 * or the standard builder. The spinner choice switches the adapter between typeAItems and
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

public class Stockinfo_Financial_Cashflow_sheet extends Stockinfo_Financial_Base {
    public Stockinfo_Financial_Cashflow_sheet(Context activity) {
        super(activity);
    }

    public Stockinfo_Financial_Cashflow_sheet(Context activity, String code) {
        super(activity, code);
    }

    @Override
    protected void addTitleColumns(FinancialItem[] titileData) {
        // titles is allocated only on the first call, sized to that call's item count, and reused
        // after that.
        if (titles == null) {
            titles = new String[titileData.length];
        }
        for (int i = 0; i < titileData.length; i++) {
            titles[i] = titileData[i].yq;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
        titleNameView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        params.width = columnWidth;
        titleNameView.setBackgroundColor(0xff182125);
        titleNameView.setTextColor(0xffa3aeb2);
        UICalculator.setAutoText(titleNameView, "科目(絕對值)", columnWidth, UICalculator.getRatioWidth(activity, 12), 0xffffffff);
        super.addTitleColumns(titileData);

        // There are six letter keys: char code 97 plus i gives "a" for i=0 through "f" for i=5.
        String[] StockItem = new String[6];
        for (int i = 0; i < 6; i++) {
            StockItem[i] = (char)(i+97)+"";
        }
        adapter.setKeys(StockItem);
    }

    @Override
    protected String[] getRowtitle() {
        return messageProperties.getProperty("CASHFLOWLIST_ROW", "").split(",");
    }

    @Override
    protected String get_header() {
        return messageProperties.getProperty("CASH_FLOW_SHEET");
    }

    @Override
    protected String getcommend() {
        if (CommonInfo.isRDX()) {
            // The branch on isRDX() only picks the request builder; both branches pass the same
            // procedure name and stock code.
            return FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewCashFlow", code);
        } else {
            return FunctionTelegram.getInstance().getSpStockAfter("SpNewCashFlow", code);
        }
    }

    @Override
    protected void setupSpinner() {
        // When the setting is missing, this falls back to two built-in entries, which matches the
        // two cases handled in onFunctionItemSelected.
        menuItems = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
        super.setupSpinner();
    }

    @Override
    protected void onFunctionItemSelected(int position) {
        // Position 0 shows typeAItems and any other position shows typeBItems;
        // notifyDataSetChanged makes the list redraw with the new data.
        if (position == 0) {
            adapter.setItemData(typeAItems);
        } else {
            adapter.setItemData(typeBItems);
        }
        adapter.notifyDataSetChanged();
    }
}
