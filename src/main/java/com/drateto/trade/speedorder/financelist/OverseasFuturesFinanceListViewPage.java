/*
 * Lets the user pick an overseas futures contract from a search window built on the
 * EOCatalogHelper singleton, and forwards it to the caller's listener. No quote query is sent,
 * because the window already supplies the STKItem, whose code and name make up the new list entry.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;

import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.widget.search.OptionSearchWindow;
import com.drateto.trade.speedorder.widget.search.OsfSearchWindow;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

public class OverseasFuturesFinanceListViewPage extends FinanceListViewPage {
    public OverseasFuturesFinanceListViewPage(Context context, FinanceListHelper.GeneralFinanceListItem financeListItem, SpeedOrderMarket speedOrderMarket) {
        super(context, financeListItem, speedOrderMarket);
    }

    private OptionSearchWindow.OptionItem currentSearchItem;

    @Override
    protected void showSearch(OnFinanceListItemSearchListener listener) {
        OsfSearchWindow osfSearchWindow = new OsfSearchWindow(getContext(),
                EOCatalogHelper.getInstance(),
                new OsfSearchWindow.OnItemSelectedListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onItemSelected(OsfSearchWindow.TradeMarketInfo tradeMarketInfo,
                                               EOCatalogEntry.EntryItem entryItem,
                                               OsfSearchWindow.FutureListItem contractItem,
                                               STKItem stkItem) {
                        // With a null listener the selection is dropped silently. The market,
                        // catalog entry and contract arguments play no part in building the entry.
                        if (listener != null) {
                            FinanceListHelper.FinanceListItem optionItem = new FinanceListHelper.FinanceListItem(stkItem.code, stkItem.name, 0);
                            listener.onItemAdd(stkItem, optionItem);
                        }
                    }
                });

        osfSearchWindow.show();
    }
}
