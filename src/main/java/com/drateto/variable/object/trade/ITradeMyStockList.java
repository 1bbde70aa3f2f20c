/*
 * Declares stock-list operations, including a query driven by MyStockParams and access to the last
 * query's parameters.
 */
package com.drateto.variable.object.trade;

public interface ITradeMyStockList {
    boolean isTrade3099();
    void getStockAccount();
    String getStocks();
    void clearStocks();
    MyStockParams getLastQueryStockParams();
    void queryStockBackList(MyStockParams params);
}
