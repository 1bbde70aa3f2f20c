/*
 * Opens a futures search window for the page and turns the chosen contract into a FinanceListItem
 * built from the quote's code and name. The item also carries the raw product name, the product
 * name and the contract date fields. When checkDelayTradingProduct flags the product, it is marked
 * as a full trade product, and the suffix "全" is added to its name unless the name already ends
 * with it. The item is then handed to the listener's onItemAdd. Nothing is added when the window
 * is cancelled.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;

import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.widget.search.FuturesSearchWindow;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

public class FuturesFinanceListViewPage extends FinanceListViewPage {

    public FuturesFinanceListViewPage(Context context, FinanceListHelper.GeneralFinanceListItem generalFinanceListItem, SpeedOrderMarket market) {
        super(context, generalFinanceListItem, market);
    }

    @Override
    protected void showSearch(final OnFinanceListItemSearchListener listener) {
        FuturesSearchWindow window = new FuturesSearchWindow(getContext(), new FuturesSearchWindow.OnFuturesSearchResult() {
            @Override
            public void onItemSelected(int position, String rawName, FuturesSearchWindow.FutureListItem futureListItem, STKItem stkItem) {
                if (listener != null) {
                    FinanceListHelper.FinanceListItem financeListItem = new FinanceListHelper.FinanceListItem(stkItem.code, stkItem.name, 0);
                    financeListItem.foProductCode = rawName;
                    financeListItem.foProductName = futureListItem.productName;
                    financeListItem.contractDate = futureListItem.date;
                    financeListItem.contractDateCode = futureListItem.dateCode;

                    // One result both sets isFullTradeProduct and decides the name suffix below.
                    boolean isDelayTradingProduct = financeListItem.isFullTradeProduct = FinanceListHelper.checkDelayTradingProduct(getContext(), rawName, BestFive.MODE_FO_F);

                    String name = stkItem.name;
                    if (isDelayTradingProduct && !name.endsWith("全")) {
                        financeListItem.name = name + "全";
                    }
                    listener.onItemAdd(stkItem, financeListItem);
                }
            }

            @Override
            public void onCancel() {

            }
        });

        window.show();
    }


}
