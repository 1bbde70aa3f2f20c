/*
 * Shows a stock's income statement, with columns per period from each item's yq, and lets the user
 * pick how percentages are computed. The chosen option index, changeSubjectPercent, decides the
 * extra request argument ("1" for 0, "2" otherwise) sent with "SpNewProfit". The left title cell
 * shows the current option with an arrow and opens a menu dialog on tap. Picking an entry stores
 * the index, relabels the cell and sends the request again. The spinner separately swaps between
 * typeAItems and typeBItems, and row labels come from INCOME_STATEMENT_ROW.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

/**
 * 個股基本資料-損益表
 * DayaKey INCOME_STATEMENT
 */
public class Stockinfo_Financical_income_statement extends Stockinfo_Financial_Base {
    /**
     * Index into subjectItem. It starts at 0, is changed only by the header menu, and is read by
     * getcommend and addTitleColumns.
     */
    private int changeSubjectPercent = 0;            // 選擇百分比計算方式
    private String[] subjectItem;                    // 百分比計算方式選項

    public Stockinfo_Financical_income_statement(Context context, String id) {
        super(context, id);
        // Only this constructor fills subjectItem. addTitleColumns reads it, and the
        // single-argument constructor leaves it null.
        subjectItem = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
    }

    public Stockinfo_Financical_income_statement(Context context) {
        super(context);
    }

    @Override
    protected String get_header() {
        return messageProperties.getProperty("INCOME_STATEMENT");
    }

    @Override
    protected void setupSpinner() {
        menuItems = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
        super.setupSpinner();
    }

    @Override
    protected String getcommend() {
        if (CommonInfo.isRDX()) {
            // Any index other than 0 sends "2", so a third menu option would request the same data
            // as the second.
            if (changeSubjectPercent == 0) {
                return FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewProfit", code, "1");
            } else {
                return FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewProfit", code, "2");
            }
        } else {
            if (changeSubjectPercent == 0) {
                return FunctionTelegram.getInstance().getSpStockAfter("SpNewProfit", code, "1");
            } else {
                return FunctionTelegram.getInstance().getSpStockAfter("SpNewProfit", code, "2");
            }
        }
    }

    @Override
    protected void addTitleColumns(FinancialItem[] data) {
        if (titles == null) {
            titles = new String[data.length];
        }
        for (int i = 0; i < data.length; i++) {
            titles[i] = data[i].yq;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
        titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        params.width = columnWidth;
        titleNameView.setBackgroundColor(0xff182125);
        // The text width is reduced by a scaled 20 so the label fits beside the arrow drawable set
        // just below.
        UICalculator.setAutoText(titleNameView, subjectItem[changeSubjectPercent],
                columnWidth - (int) UICalculator.getRatioWidth(activity, 20),
                UICalculator.getRatioWidth(activity, 12),
                0xffa3aeb2);

        titleNameView.setCompoundDrawables(null, null, openArrow, null);
        titleNameView.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
        // Each call to addTitleColumns installs a fresh listener, which replaces the previous one
        // on the same view.
        titleNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("title", messageProperties.getProperty("SUB_TITLE", ""));
                b.putStringArray("menu", subjectItem);
                menuDialog = DialogUtility.showMenuAlertDialog(activity, b, true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
                        // Dismissing first fires the dismiss listener, which puts the open arrow
                        // back.
                        menuDialog.dismiss();
                        // The new index is stored before resending, so getcommend builds the
                        // request with the matching "1" or "2" argument.
                        changeSubjectPercent = pos;
                        UICalculator.setAutoText(titleNameView, subjectItem[changeSubjectPercent],
                                columnWidth - (int) UICalculator.getRatioWidth(activity, 20),
                                UICalculator.getRatioWidth(activity, 12),
                                0xffa3aeb2);
                        if (CommonInfo.isRDX()) {
                            sendRDXtelegram();
                        } else {
                            sendtelegram();
                        }
                    }
                });
                menuDialog.show();
                // Registered right after show, before the user can pick an entry, so every
                // dismissal restores the open arrow.
                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        titleNameView.setCompoundDrawables(null, null, openArrow, null);
                    }
                });
                // The arrow switches to closeArrow only while the menu is showing.
                titleNameView.setCompoundDrawables(null, null, closeArrow, null);
            }
        });

        super.addTitleColumns(data);
        // Ten keys are bound for this table, set after the base has built the title columns.
        adapter.setKeys(new String[]{"a", "b", "c", "e", "f", "g", "h", "i", "j", "k"});
    }

    @Override
    protected void onFunctionItemSelected(int id) {
        if (id == 0) {
            adapter.setItemData(typeAItems);
        } else {
            adapter.setItemData(typeBItems);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String[] getRowtitle() {
        return messageProperties.getProperty("INCOME_STATEMENT_ROW", "").split(",");
    }
}
