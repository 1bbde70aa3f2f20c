/*
 * Shows a balance-sheet table whose title cell also works as a subject picker. The two-argument
 * constructor loads the subject names from configuration. addTitleColumns fills the period titles,
 * styles the title cell and wires its menu, then calls the base class and sets keys "a" through
 * "r" on the adapter. Picking a subject stores its index in changeSubjectPercent, relabels the
 * title and resends the request. getcommend reads that same index to choose the request's last
 * argument, so the index is stored before the resend is made.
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

public class Stockinfo_Financial_Balance_sheet extends Stockinfo_Financial_Base {

    /**
     * Subject names shown in the title menu, split on commas from the STOCK_PERCENT_SUBJECT
     * setting; only the two-argument constructor fills this array.
     */
    private String[] subjectItem;
    /**
     * Index into subjectItem of the chosen subject, starting at the first entry; getcommend turns
     * 0 into request argument "1" and any other index into "2".
     */
    private int changeSubjectPercent = 0;

    public Stockinfo_Financial_Balance_sheet(Context activity) {
        super(activity);
    }

    public Stockinfo_Financial_Balance_sheet(Context activity, String code) {
        super(activity, code);

        subjectItem = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
    }

    @Override
    protected String[] getRowtitle() {
        return messageProperties.getProperty("BALANCE_SHEET_ROW").split(",");
    }

    @Override
    protected void addTitleColumns(FinancialItem[] titileData) {
        // titles is created only on the first call, sized to that call's item count, and the same
        // array is reused on later calls.
        if (titles == null) {
            titles = new String[titileData.length];
        }
        for (int i = 0; i < titileData.length; i++) {
            // Each column title is the item's yq value, kept in the order the items arrive.
            titles[i] = titileData[i].yq;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
        titleNameView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        params.width = columnWidth;

        titleNameView.setBackgroundColor(0xff182125);
        // The text width leaves room for the arrow drawable: columnWidth minus a ratio-scaled 20,
        // with a ratio-scaled 5 set below as drawable padding.
        UICalculator.setAutoText(titleNameView,
                subjectItem[changeSubjectPercent],
                columnWidth - (int) UICalculator.getRatioWidth(activity, 20),
                UICalculator.getRatioWidth(activity, 12),
                0xffa3aeb2);
        titleNameView.setCompoundDrawables(null, null, openArrow, null);
        titleNameView.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity,5));

        // tapping the title opens a menu to pick the subject
        titleNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", messageProperties.getProperty("SUB_TITLE", ""));
                bundle.putStringArray("menu", subjectItem);
                menuDialog = DialogUtility.showMenuAlertDialog(activity, bundle, true,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                                menuDialog.dismiss();
                                // arg2 is the tapped menu row; for example, tapping the second
                                // subject stores 1, and getcommend then builds its request with
                                // "2".
                                changeSubjectPercent = arg2;
                                UICalculator.setAutoText(titleNameView,
                                        subjectItem[changeSubjectPercent], columnWidth - (int) UICalculator.getRatioWidth(activity, 20),
                                        UICalculator.getRatioWidth(activity, 12),
                                        0xffa3aeb2);
                                // This uses the same isRDX() branch that getcommend uses to pick
                                // its request builder.
                                if (CommonInfo.isRDX()) {
                                    sendRDXtelegram();
                                } else {
                                    sendtelegram();
                                }
                            }
                        });
                menuDialog.show();
                // The arrow shows closeArrow while the menu is open, and this listener puts
                // openArrow back; it also runs after the dismiss() call in the item handler.
                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        titleNameView.setCompoundDrawables(null, null,
                                openArrow, null);
                    }
                });
                titleNameView.setCompoundDrawables(null, null, closeArrow, null);

            }
        });

        super.addTitleColumns(titileData);

        // Keys are letters counted up from char code 97, so i=0 gives "a" and i=17 gives "r"; the
        // eighteen keys are set only after the base call.
        String[] StockItem = new String[18];
        for (int i = 0; i < 18; i++) {
            StockItem[i] = (char)(i+97)+"";
        }
        adapter.setKeys(StockItem);
    }

    @Override
    protected String get_header() {
        return messageProperties.getProperty("BALANCE_SHEET");
    }

    @Override
    protected String getcommend() {
        if (CommonInfo.isRDX()) {
            if (changeSubjectPercent == 0) {
                // Only the first subject maps to "1"; any other subject sends "2".
                return FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewAsset", code, "1");
            } else {
                return FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewAsset", code, "2");
            }
        } else {
            if (changeSubjectPercent == 0) {
                return FunctionTelegram.getInstance()
                        .getSpStockAfter("SpNewAsset", code, "1");
            } else {
                return FunctionTelegram.getInstance()
                        .getSpStockAfter("SpNewAsset", code, "2");
            }
        }

    }

    @Override
    protected void setupSpinner() {
        // A single fixed period choice replaces the menu list before the base spinner setup runs.
        menuItems = new String[]{"當季合併"};
        super.setupSpinner();
    }
}
