/*
 * Contract for a page that serializes its list and saves it.
 */
package com.drateto.trade.speedorder.financelist;

public interface IFinanceListViewPage {
    String getJsonString();

    void saveChange();
}
